/*
 * Shows the details of one purchase order: buyer, amounts, payment, delivery and the items bought.
 * onCreate reads the order id from the "result" bundle, finds the views and posts the id to
 * "common/purchaseDetails" while a progress dialog shows. A reply goes to PostString, which fills
 * the text views and the item list when the code is "200" and otherwise shows the server's
 * message; a failed request goes to PostNoString. Both paths dismiss the dialog that
 * getOrderDetails opened, so they must run only after it.
 */
package com.zalletra.miandian.onlineprocurement;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanXiangQingActivity extends AppCompatActivity {
    private ImageView FanHui;

    private TextView Name,Phone,Xxdz,Hej,Ddhao,Huok,Youf,YouH,Sjzf,Zftime,ZfFs,Zfdh,Kdis,Wldh,Kddh;

    private RecyclerView recyclerView;
    private CustomDialog dialog;
    private CGlistAdapter cGlistAdapter;
    /**
     * Rebuilt by each MyListAdapter call and shown through CGlistAdapter.
     */
    private List<Map<String, Object>> List;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_dingdanxiangqing);

        StatusBarUtil.setColorNoTranslucent(DingDanXiangQingActivity.this, getResources().getColor(R.color.blue));

        // The caller must put a Bundle under "result" whose "id" is the order id; without the
        // bundle the screen shows a toast and closes without finding views or sending a request.
        Bundle bundle = this.getIntent().getBundleExtra("result");
        if (bundle==null) {
            Toast.makeText(this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            OrderID=bundle.getString("id");
            MyFindByID();

            getOrderDetails(OrderID);
        }
    }

    private String OrderID;
    public void MyFindByID()
    {
        recyclerView=findViewById(R.id.ddxq_recycler);

        FanHui=findViewById(R.id.dingdanxiangqing_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Name=findViewById(R.id.wodedingan_list_b0);
        Phone=findViewById(R.id.wodedingan_list_b);
        Xxdz=findViewById(R.id.wodedingan_list_time0);
        Hej=findViewById(R.id.hjje);
        Ddhao=findViewById(R.id.ddh);
        Huok=findViewById(R.id.huok);
        Youf=findViewById(R.id.youf);
        YouH=findViewById(R.id.youh);
        Sjzf=findViewById(R.id.sjzf);
        Zftime=findViewById(R.id.zftime);
        ZfFs=findViewById(R.id.zffs);
        Zfdh=findViewById(R.id.zfdh);
        Kdis=findViewById(R.id.kds);
        Wldh=findViewById(R.id.wldh);
        Kddh=findViewById(R.id.kddh);


    }

    /**
     * Parses each array element into a map with the four string keys that CGlistAdapter reads,
     * then installs a new adapter on the one-column list. A missing key throws JSONException
     * before the adapter is set, and PostString turns that into a failure toast.
     */
    public void  MyListAdapter(JSONArray jsonArray ) throws JSONException {
        List = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            map.put("itemImg",jsonObject.getString("itemImg"));
            map.put("itemName",jsonObject.getString("itemName"));
            map.put("price",jsonObject.getString("price"));
            map.put("buyCounts",jsonObject.getString("buyCounts"));
            List.add(map);
        }
        cGlistAdapter = new CGlistAdapter(this, List);

        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        // space is 0, so this decoration adds no gap above or below items.
        recyclerView.addItemDecoration(new space_item(space));
        recyclerView.setAdapter(cGlistAdapter);

    }
    private int space =0;
    class space_item extends RecyclerView.ItemDecoration{
        private int space = 0;

        public space_item(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            outRect.top = space;
        }

    }

    public void getOrderDetails(String id) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(DingDanXiangQingActivity.this);
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is a JSON object whose "id" is the order id; Ok receives the reply text
        // and No the exception.
        okhttpUtils.httpAppPost("common/purchaseDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(final String string) {
                PostString(string);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }
    public void PostString(String string)
    {
        try {
            // Dismissed first, so the dialog closes even when parsing below throws before any
            // branch runs.
            dialog.dismiss();
            JSONObject jsonObject=new JSONObject(string);
            String msg= jsonObject.get("msg").toString();
            String code=jsonObject.get("code").toString();
            // code is compared as text, so a numeric 200 and a string "200" both match.
            if(code.equals("200")){

                JSONObject jsonObject1=jsonObject.getJSONObject("data");

                Name.setText(jsonObject1.getString("trueName"));
                Phone.setText(jsonObject1.getString("phone"));
                Xxdz.setText(jsonObject1.getString("address"));
                Hej.setText("￥"+jsonObject1.getString("totalAmount"));
                Ddhao.setText(jsonObject1.getString("id"));
                Double Hj,Yf;
                // getDouble accepts either a number or a numeric string.
                Hj= Double.valueOf(jsonObject1.getDouble("totalAmount"));
                Yf=Double.valueOf(jsonObject1.getDouble("postAmount"));
                // The goods amount is totalAmount minus postAmount; BigDecimal.valueOf uses each
                // double's shortest decimal text, so 25.3 and 5.1 give exactly 20.2.
                BigDecimal Dfk=BigDecimal.valueOf(Hj).subtract(BigDecimal.valueOf(Yf));
                Huok.setText(Dfk.toPlainString());
                Youf.setText(jsonObject1.getString("postAmount"));
                YouH.setText(jsonObject1.getString("discountAmount"));

                Sjzf.setText(jsonObject1.getString("realPayAmount"));

                // The updatedTime text is shown as the payment time, unformatted.
                Zftime.setText(jsonObject1.getString("updatedTime"));

                ZfFs.setText(jsonObject1.getString("payMethod"));

                // "purchaseStatus" must be an object; it is read here but used only for the
                // payment number below.
                JSONObject jsonObject2=jsonObject1.getJSONObject("purchaseStatus");

                Kdis.setText(jsonObject1.getString("expressName"));
                Wldh.setText(jsonObject1.getString("expressNumber"));
                // Wldh and Kddh both show the same expressNumber value.
                Kddh.setText(jsonObject1.getString("expressNumber"));
                // The fields above are already filled when this runs, so an error in the item
                // array leaves them shown while the failure toast appears.
                MyListAdapter(jsonObject1.getJSONArray("purchaseItems"));
                if (jsonObject2.getString("outOrder").equals(null)) {
                    Zfdh.setText("null");
                } else {
                    Zfdh.setText(jsonObject2.getString("outOrder"));
                }

                dialog.dismiss();
            }else  if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else  if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
            else {
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(DingDanXiangQingActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void PostNoString(Exception e)
    {
        dialog.dismiss();
        // Logs with the Chinese text as the tag and the exception text as the message.
        Log.i("错误：" , e.toString());
        Toast.makeText(DingDanXiangQingActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

}
