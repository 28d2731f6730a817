/*
 * Fragment showing the merchant's store summary: four order and refund counters and a list of
 * stores for the logged-in account. onCreateView binds the views, sets up pull-to-refresh and
 * fetches common/getMerStoreList with the account id read from MySharedPreferences. PostString
 * fills the counters from "data" and builds a new RecyclerView adapter over its "list" array on
 * every load. Tapping a store opens MenDianXiangQingoActivity with that store's id.
 */
package com.zalletra.miandian.merchanthomepage.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的店铺页面
public class MenDianActivity extends Fragment {
    private View view;
    private TextView Bdd, Xdd, Btk, Xtk;
    // 列表
    private RecyclerView recyclerView;
    private RecycAdapter recycAdapter;
    /**
     * Gap passed to space_item. At 0 the decoration adds no spacing.
     */
    private int space = 0;
    private JSONArray jsonArray;
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mendian, container, false);
        MyFindByID();
        getMerStoreList();
        return view;
    }

    public void MyFindByID() {
        Bdd = (TextView) view.findViewById(R.id.bdd);
        Xdd = (TextView) view.findViewById(R.id.xdd);
        Btk = (TextView) view.findViewById(R.id.btk);
        Xtk = (TextView) view.findViewById(R.id.xtk);
        refreshLayout = view.findViewById(R.id.mendian_smartRefreshLayout);
        //设置 Header 为 经典 样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMerStoreList();
            }
        });
        recyclerView = view.findViewById(R.id.mendian_recyclerview);
        // 设置布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.addItemDecoration(new space_item(space));
    }

    public void getMerStoreList(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A fresh loading dialog is shown for each request, including every pull-to-refresh, and
        // the reply handlers dismiss it.
        dialog=new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        String accountid=mySharedPreferences.getAccountId(getContext());
        JSONObject json = new JSONObject();
        try {
            json.put("id", accountid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getMerStoreList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String info) {
                // The reply can arrive after the fragment is detached. getContext() is then null,
                // so skip touching views or showing toasts.
                if (getContext() == null) return;//页面已关闭
                PostString(info);
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostString(String info){
        JSONObject result=null;
        try {
            result=new JSONObject(info);
            String code=result.get("code").toString();
            String msg=result.get("msg").toString();
            // Here success is code "200". "data" must contain devOrder, lineOrder, devrefund,
            // lineRefund and list, or a JSONException goes to the catch below.
            if (code.equals("200")){
                JSONObject data=result.getJSONObject("data");
                Bdd.setText(data.getString("devOrder"));
                Xdd.setText(data.getString("lineOrder"));
                Btk.setText(data.getString("devrefund"));
                Xtk.setText(data.getString("lineRefund"));
                jsonArray =data.getJSONArray("list");
                recycAdapter =new RecycAdapter(getContext(), jsonArray);
                recyclerView.setAdapter(recycAdapter);
                // The click listener reads the jsonArray field. After each refresh that field and
                // the adapter are replaced together, so positions match the list being shown.
                recycAdapter.setOnViewClickListener(new RecycAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int position) {
                        try {
                            // position indexes straight into jsonArray. The store's "id" is
                            // forwarded as "storeId" inside a "result" bundle.
                            JSONObject json= jsonArray.getJSONObject(position);
                            Intent intent = new Intent(getContext(),MenDianXiangQingoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("storeId",json.get("id").toString());
                            intent.putExtra("result", bundle);
                            startActivity(intent);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onTextClickListener(int position) {
                        // A text click only redraws the list. No data changes.
                        recycAdapter.notifyDataSetChanged();
                    }
                });
                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    // 设置RecyclerView每一项item间距
    static class space_item extends RecyclerView.ItemDecoration {
        private int space = 0;

        public space_item(int space) {
            this.space = space;
        }

        // 获取每个item偏移量
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
