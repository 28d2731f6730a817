/*
 * Shows the points store. It reads the available and frozen point totals from the launching
 * intent's "result" bundle, fetches the item list from "common/getItems", and shows the items in a
 * two-column grid. getProduct posts the request behind a CustomDialog. Its callback hands the
 * reply to PostString or PostNoString, and each of those paths dismisses the dialog and ends the
 * pull-to-refresh. The next-step button opens one of two exchange screens, chosen by a pair of
 * checkboxes. The point totals, the last item array and the current instance sit in public static
 * fields that other classes can read. onDestroy clears the instance field only while it still
 * points to this activity.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiFenShangChengActivity extends AppCompatActivity {

    private TextView djjf,kyjf,jfmx;
    private RefreshLayout refreshLayout;
    private ImageView FanHui;
    private Button XiaYiBu;
    /**
     * Holds one map per item under the keys "imger", "title" and "integral". It is rebuilt from
     * scratch on each successful load.
     */
    private List<Map<String,Object>> List ;
    /**
     * True selects XiangPingtaiDHActivity and false selects XiangHeZuoShangDHActivity. It starts
     * true to match XPT being checked in MyFindByID.
     */
    private boolean XUAN = true;
    private CheckBox XPT,HZS;
    private RecyclerView recyclerView1;
    private MySharedPreferences mySharedPreferences;
    /**
     * Stays 0, so space_item adds no gap between rows.
     */
    private int space = 0;
    private JFSCApadpter jfscApadpter;
    private CustomDialog dialog;
    /**
     * Filled in onCreate. Each new instance overwrites whatever an earlier one stored.
     */
    public static int Integral,DIntegral;
    public static JSONArray jsonArray;
    public static Activity jfsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jifenshangcheng);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));
        // The launcher must supply a "result" bundle. A missing "point" or "icePoint" key reads as
        // 0 from Bundle.getInt.
        Bundle bundle = getIntent().getBundleExtra("result");
        Integral = bundle.getInt("point");
        DIntegral = bundle.getInt("icePoint");
        jfsc = this;

        MyFindByID();
        getProduct();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if no newer instance has replaced it, so a later store
        // screen keeps its own entry.
        if (jfsc == this) {
            jfsc = null;
        }
        super.onDestroy();
    }

    public void MyFindByID(){
        refreshLayout = findViewById(R.id.jifenshangcheng_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh re-runs the full load, including a fresh loading dialog and a new
        // adapter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getProduct();
            }
        });
        FanHui = findViewById(R.id.jifenshangcheng_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        XiaYiBu = findViewById(R.id.jifenshangcheng_xiayibu);
        XiaYiBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAmount returns 0 both before the first load finishes and when every quantity
                // is 0. Either case ends in the toast.
                if (getAmount() > 0){
                    if (XUAN){
                        Intent intent = new Intent(JiFenShangChengActivity.this,XiangPingtaiDHActivity.class);
                        Bundle bundle = new Bundle();
                        // Both branches pass only the available points under "point".
                        bundle.putInt("point",Integral);
                        intent.putExtra("result",bundle);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(JiFenShangChengActivity.this,XiangHeZuoShangDHActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("point",Integral);
                        intent.putExtra("result",bundle);
                        startActivity(intent);
                    }
                }else {
                    Toast.makeText(JiFenShangChengActivity.this,"请选择要兑换的商品",Toast.LENGTH_SHORT).show();
                }
            }
        });
        XPT = findViewById(R.id.checkbox0);
        // The box is checked before its listener is attached. This keeps the listener, which
        // touches HZS, from running while HZS is still unassigned.
        XPT.setChecked(true);
        // The two boxes act as a radio pair: checking one unchecks the other. Unchecking a box by
        // hand does nothing, so both can end up unchecked while XUAN keeps its last value.
        XPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    XUAN = true;
                    HZS.setChecked(false);
                }
            }
        });
        HZS = findViewById(R.id.checkbox1);
        HZS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    XUAN = false;
                    XPT.setChecked(false);
                }
            }
        });
        jfmx = findViewById(R.id.jifenshangcheng_jfmi);
        jfmx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiFenShangChengActivity.this,JiFenMiXiActivity.class);
                startActivity(intent);
            }
        });
        kyjf = findViewById(R.id.kyjf);
        // Shows the totals read in onCreate. A refresh does not update them.
        kyjf.setText(String.valueOf(Integral));
        djjf = findViewById(R.id.djjf);
        djjf.setText(String.valueOf(DIntegral));
    }

    /**
     * Sums the quantities in the adapter's map by visiting keys 0 through size-1, so it relies on
     * the keys being those consecutive positions. For example, {0:2, 1:0, 2:1} gives 3.
     */
    public int getAmount(){
        if (jfscApadpter == null){
            return 0;
        }
        Map<Integer,Integer> map = jfscApadpter.getMap();
        int Total = 0;
        for (int key = 0;key < map.size();key++){
            if (map.get(key) != 0){
                Total = Total + map.get(key);
            }
        }
        return Total;
    }

    //获取商品列表
    public void getProduct(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new dialog is made on every call. PostNoString, a non-200 reply, a parse failure or
        // the end of MyListAdapter dismisses it.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("pose","3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is {"pose":"3"}.
        OkhttpUtils.httpAppPost("common/getItems", object,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                PostString(string);
                // The refresh is marked successful whenever the request itself succeeds, even if
                // the server's code is not 200.
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    //处理POST后的数据,成功
    public void PostString(String string){
        try {
            JSONObject object = new JSONObject(string);
            // A reply without "code" or "msg" throws here and drops into the catch below.
            String code = object.get("code").toString();
            String msg = object.get("msg").toString();
            // The code is compared as a string. Only "200" loads data; "301", "500" and every
            // other value just dismiss the dialog and toast the server's msg.
            if (code.equals("200")){
                // The array is kept in the static jsonArray before it is rendered.
                jsonArray = (JSONArray) object.get("data");
                MyListAdapter(jsonArray);
            }else {
                if (code.equals("301")){
                    dialog.dismiss();
                    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                }else {
                    if (code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //联网请求数据失败
    public void PostNoString(Exception exception){
        dialog.dismiss();
        Log.i("错误：",exception.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    //展示商品
    public void MyListAdapter(final JSONArray jsonArray) throws JSONException {
        // Each load replaces the list and the adapter. Quantities picked earlier are therefore
        // lost, and getAmount starts again from the new adapter.
        List = new ArrayList<>();
        for (int i = 0;i < jsonArray.length();i++){
            Map<String,Object> objectMap = new HashMap<>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // getString throws if any item lacks a field, which aborts the whole load into
            // PostString's catch.
            objectMap.put("imger",jsonObject.getString("imgUrl"));
            objectMap.put("title",jsonObject.getString("itemName"));
            objectMap.put("integral",jsonObject.getString("integral"));
            List.add(objectMap);
        }
        jfscApadpter = new JFSCApadpter(this,List);
        recyclerView1 = findViewById(R.id.jifenshangcheng_rl);
        recyclerView1.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView1.addItemDecoration(new space_item(space));
        recyclerView1.setAdapter(jfscApadpter);
        // Two of the three adapter callbacks redraw the whole list. onImgersClickListener does
        // nothing.
        jfscApadpter.setOnViewClickListener(new JFSCApadpter.OnItemClickListener() {
            @Override
            public void onImgeroClickListener(int po) {
                jfscApadpter.notifyDataSetChanged();
            }

            @Override
            public void onImgersClickListener(int po) {

            }

            @Override
            public void onImgertClickListener(int po) {
                jfscApadpter.notifyDataSetChanged();
            }
        });
        // On the success path the dialog closes only here, after the adapter is attached.
        dialog.dismiss();
    }

    /**
     * Sets only the top and bottom offsets of each item and leaves left and right at their
     * defaults.
     */
    static class space_item extends RecyclerView.ItemDecoration{
        private int space = 0;
        public space_item(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.bottom = space;
            outRect.top = space;
        }
    }

}
