/*
 * Online procurement screen that loads the pose-2 products from common/getItems on creation and on
 * pull-to-refresh. It shows them in a two-column grid through ZXCGAdapter and keeps the total
 * selected quantity in the piece text. A successful reply is stored in the static jsonArray and
 * turned into row maps and a new adapter. The adapter's callbacks recompute the total from its
 * quantity map. The submit button opens TiJiaoDingDanActivity only when that total is above zero.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线采购窗口
 */
public class ZaiXianCaiGouActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private RecyclerView recyclerView;
    private TextView piece;     //合计数量
    private Button TiJiao;      //提交订单
    private TextView WDDD;      //我的订单

    /**
     * Public and static, so other classes can read the last loaded product array; each successful
     * load replaces it.
     */
    public static JSONArray jsonArray;  //商品信息

    private ZXCGAdapter zxcgAdapter;


    private List<Map<String, Object>> List;

    /**
     * Passed to the item decoration, so with 0 rows get no extra top or bottom gap.
     */
    private int space = 0;

    private RefreshLayout refreshLayout;


    private CustomDialog dialog; //缓冲器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_zaixiancaigou);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        MyFindByID();

        // The first load runs right after the views are found, because the response handlers use
        // refreshLayout and the dialog.
        getProduct();
    }

    public void MyFindByID(){
        refreshLayout = (RefreshLayout)findViewById(R.id.zaixiancaigou_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //具體對刷新源進行設置
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // A pull reruns the same request, and the response callbacks end the refresh animation
            // as a success or a failure.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                /**
                 * 從這邊進行源數據的刷新
                 */
                getProduct();
            }
        });

        piece = findViewById(R.id.zaixiancaigou_t);

        FanHui = findViewById(R.id.zaixiancaigou_fanhui);
        FanHui.setOnClickListener(this);
        TiJiao = findViewById(R.id.zaixiancaigou_tjdd);
        TiJiao.setOnClickListener(this);
        WDDD = findViewById(R.id.zaixiancaigou_dingdan);
        WDDD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.zaixiancaigou_fanhui:
                finish();
                break;
            case R.id.zaixiancaigou_tjdd:
                // Reads the total that getAmount last wrote into piece, so the order screen opens
                // only after at least one item has a quantity.
                int unm = Integer.parseInt(piece.getText().toString());
                if (unm > 0){
                    startActivity(new Intent(this, TiJiaoDingDanActivity.class));
                }else {
                    Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zaixiancaigou_dingdan:
                startActivity(new Intent(this, CGWoDeDingDanActivity.class));
                break;
        }
    }

    /**
     * 获取总的数量
     */
    public void getAmount(){
        int num = 0;
        // Walks keys 0 to size-1, which matches how the adapter's constructor filled the map.
        // Example: {0:2, 1:0, 2:3} gives a total of 5.
        Map<Integer,Integer> list = zxcgAdapter.getMap();
        for (int i = 0; i<list.size(); i++){
            if (list.get(i) != 0){
                num = num + list.get(i);
            }
        }
        piece.setText(Integer.toString(num));
    }

    /**
     * 获取商品信息接口
     */
    public void getProduct(){
        new OkhttpUtils();

        //缓冲器
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pose","2");    //商品位置 2为线上采购
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("common/getItems", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                // The refresh is marked successful even when PostString meets a non-200 code or
                // bad JSON, because only the transport result decides it.
                PostString(s);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);

                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * 网络请求成功结果
     * @param str
     */
    public void PostString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            // On 200 the dialog is dismissed at the end of MyListAdapter, so a JSONException
            // thrown while building the rows lands in the catch below instead.
            if (code.equals("200")){
                jsonArray = (JSONArray) jsonObject.get("data");
                MyListAdapter(jsonArray);
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(ZaiXianCaiGouActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(ZaiXianCaiGouActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(ZaiXianCaiGouActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            dialog.dismiss();
            Toast.makeText(ZaiXianCaiGouActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 网络请求结果失败
     * @param e
     */
    public void PostNoString(Exception e){
        dialog.dismiss();

        Log.i("错误：",e.toString());
        Toast.makeText(ZaiXianCaiGouActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置商品属性
     * @param mList
     */
    public void MyListAdapter(JSONArray mList)throws JSONException {
        // Rebuilt from scratch on each load, mapping imgUrl, itemName and price onto the imger,
        // title and jg keys that the adapter reads; getString throws if any of them is missing.
        List = new ArrayList<>();
        for (int i=0; i<mList.length(); i++){
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObject = mList.getJSONObject(i);
            map.put("imger",jsonObject.getString("imgUrl"));
            map.put("title", jsonObject.getString("itemName"));
            map.put("jg", jsonObject.getString("price"));
            List.add(map);
        }

        // A new adapter resets the static quantity map to zeros, so a refresh clears earlier
        // selections; piece is not recomputed here and keeps its previous text.
        zxcgAdapter = new ZXCGAdapter(this, List);
        recyclerView = findViewById(R.id.zaixiancaigou_rl);
        recyclerView.setLayoutManager(new GridLayoutManager(ZaiXianCaiGouActivity.this, 2));
        recyclerView.addItemDecoration(new space_item(space));
        recyclerView.setAdapter(zxcgAdapter);

        zxcgAdapter.setOnViewClickListener(new ZXCGAdapter.OnItemClickListener() {
            @Override
            public void onImgeroClickListener(int p) {
                // Plus and minus rebind every row so each box shows the updated map, and then the
                // total is recomputed.
                zxcgAdapter.notifyDataSetChanged();
                getAmount();
            }

            @Override
            public void onImgertClickListener(int p) {
                zxcgAdapter.notifyDataSetChanged();
                getAmount();
            }

            @Override
            public void onImgersClickListener(int p) {
                // A text edit only recomputes the total and does not rebind the rows.
                getAmount();
            }
        });
        dialog.dismiss();
    }

    /**
     * Gives every item equal top and bottom offsets of the given size and leaves the left and
     * right offsets at zero.
     */
    static class space_item extends RecyclerView.ItemDecoration {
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
