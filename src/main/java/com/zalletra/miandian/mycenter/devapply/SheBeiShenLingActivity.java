/*
 * Runs the first step of a device application: it fetches the item list from common/getItems,
 * shows it in a two-column grid through SBSLAdapter, and opens QueRenShenLingActivity once at
 * least one unit is chosen. The raw reply array is kept in the static jsonArray. Its index i lines
 * up with adapter position i and with count-map key i, which the confirm screen reads.
 * Pull-to-refresh repeats the request and builds a new adapter, which resets every count to zero.
 */
package com.zalletra.miandian.mycenter.devapply;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBeiShenLingActivity extends AppCompatActivity {
    private ImageView FanHui;
    private Button XiaYiBu;
    private RecyclerView recyclerView1;
    private RefreshLayout refreshLayout;
    private SBSLAdapter sbslAdapter;
    private CustomDialog dialog;
    /**
     * Static so QueRenShenLingActivity can read item ids and names by the same index as the
     * counts.
     */
    public static JSONArray jsonArray;
    private List<Map<String, Object>> List;
    /**
     * Stays 0 here, so the item decoration adds no spacing.
     */
    private int space = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shebeishenling);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        MyFindByID();
        getProduct();
    }

    public void MyFindByID() {
        refreshLayout = findViewById(R.id.shebeishenling_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getProduct();
            }
        });
        FanHui = findViewById(R.id.shebeishenling_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SheBeiShenLingActivity.this.finish();
            }
        });
        XiaYiBu = findViewById(R.id.shebeishenling_xiayibu);
        XiaYiBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total over all items must be positive, so one unit of any item is enough.
                if (getAmount() > 0) {
                    Intent I = new Intent(SheBeiShenLingActivity.this, QueRenShenLingActivity.class);
                    startActivity(I);
                } else {
                    Toast.makeText(SheBeiShenLingActivity.this, "请选择你要申领的设备", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sums the adapter's counts; for example, {0:2, 1:0, 2:3} gives 5. Skipping zeros does not
     * change the sum.
     */
    public int getAmount() {
        // the list may not have been loaded yet
        if (sbslAdapter == null) {
            return 0;
        }
        Map<Integer, Integer> map = sbslAdapter.getMap();
        int sum = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) != 0) {
                sum = sum + map.get(i);
            }
        }
        return sum;
    }


    /**
     * Adds the same space above and below each item and nothing at the sides.
     */
    static class space_item extends RecyclerView.ItemDecoration {

        private int space = 0;

        public space_item(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            outRect.bottom = space;
            outRect.top = space;
        }
    }


    /**
     * Shows a new progress dialog, posts {"pose":"1"} and routes the reply to PostString or
     * PostNoString. The refresh header is marked successful whenever a reply arrives, even one
     * carrying an error code.
     */
    public void getProduct() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject post = new JSONObject();
        try {
            post.put("pose", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getItems", post, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String Date) {
                PostString(Date);
                refreshLayout.finishRefresh(true);//传入false表示刷新失败
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);//传入false表示刷新失败
            }
        });
    }

    /**
     * On "200" the "data" array is stored and rendered, and MyListAdapter closes the dialog; any
     * other code closes it and shows the server's message. A missing "code" or "msg", or a row
     * without the expected fields, ends in the catch.
     */
    public void PostString(String Date) {
        try {
            JSONObject jsonObject = new JSONObject(Date);
            String strCode = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (strCode.equals("200")) {
                this.jsonArray = (JSONArray) jsonObject.get("data");
                MyListAdapter(jsonArray);
            } else if (strCode.equals("301")) {
                dialog.dismiss();
                Toast.makeText(SheBeiShenLingActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (strCode.equals("500")) {
                dialog.dismiss();
                Toast.makeText(SheBeiShenLingActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(SheBeiShenLingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(SheBeiShenLingActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(SheBeiShenLingActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one row per array element with "imger" and "title", then a fresh adapter, which also
     * replaces the static count map. Plus and minus call notifyDataSetChanged so every row rebinds
     * and shows its new count. A typed change needs no refresh because the field already shows the
     * value. The dialog is dismissed only after the grid is set up.
     */
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        List = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            map.put("imger", jsonObject.getString("imgUrl"));
            map.put("title", jsonObject.getString("itemName"));
            List.add(map);
        }
        sbslAdapter = new SBSLAdapter(SheBeiShenLingActivity.this, List);
        recyclerView1 = findViewById(R.id.shebeishenling_rl);
        recyclerView1.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView1.addItemDecoration(new space_item(space));
        recyclerView1.setAdapter(sbslAdapter);
        sbslAdapter.setOnViewClickListener(new SBSLAdapter.OnItemClickListener() {

            @Override
            public void onImgeroClickListener(int position) {
                sbslAdapter.notifyDataSetChanged();

            }

            @Override
            public void onImgertClickListener(int position) {
                sbslAdapter.notifyDataSetChanged();
            }

            @Override
            public void onImgersClickListener(int position) {
            }
        });
        dialog.dismiss();
    }


}
