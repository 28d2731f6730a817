/*
 * Shows one merchant's details loaded from the server and offers edit and delete actions. onCreate
 * reads merchantId from the "result" bundle into ID and binds the views and listeners in
 * MyFindByID. It then calls getMyShopData, which posts ID to common/getMerchantDetails; PostString
 * fills the views on code 200, and PostNoString handles a failed request. Each request method
 * creates a new dialog, and every outcome dismisses it. Editing starts ShangHuXinXiXiuGaiActivity
 * with request code 123, and onActivityResult reloads the details when that screen returns result
 * 123.
 */
package com.zalletra.miandian.mymerchant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*商户详情*/
public class ShangHuXiangQingActivity extends AppCompatActivity {

    /**
     * Display fields filled by PostString; SC is not a data field but the delete trigger.
     */
    private TextView SHBH,ZTLX,NAME,PHONE,FCBL,ZDMX,SHBZ,SC,YFF;
    private ImageView FanHui;
    private Button XiuGai;

    /**
     * Merchant id from the launching intent, sent as "id" by both requests and passed on to the
     * edit screen.
     */
    private String ID;


    private ImageView SFZZ,SFZF;//正面，反面
    /**
     * Image URLs of the front and back pictures, set only when the server returns a value that is
     * neither empty nor the text "null".
     */
    private String SFZ="",SFF="";//正面，反面


    /**
     * Replaced by each request method, so the callbacks dismiss whichever dialog was made last.
     */
    private  CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shanghuxiangqing);
        StatusBarUtil.setColorNoTranslucent(ShangHuXiangQingActivity.this,getResources().getColor(R.color.blue));

        Intent intent = getIntent();
        //把bundle数据从intent中取出
        Bundle bundle = intent.getBundleExtra("result");
        //从bundle数据包中取出数据
        String URL = bundle.getString("merchantId");
        ID=URL;
        // Views must be bound before getMyShopData, because its callback writes into them.
        MyFindByID();

        getMyShopData();
    }

    public void  MyFindByID(){
        SC= (TextView) findViewById(R.id.wodeshanghu_shanchu);
        SHBH= (TextView) findViewById(R.id.shbh);
        ZTLX= (TextView) findViewById(R.id.ztlx);
        NAME= (TextView) findViewById(R.id.shanghuxiangqing_name);
        PHONE= (TextView) findViewById(R.id.phone);
        FCBL= (TextView) findViewById(R.id.fcbl);
        ZDMX= (TextView) findViewById(R.id.zdmx);
        SHBZ= (TextView) findViewById(R.id.shbz);
        YFF= (TextView) findViewById(R.id.yff);
        SFZZ= (ImageView) findViewById(R.id.shenfenzhengz);
        SFZF= (ImageView) findViewById(R.id.shenfenzhengf);
        FanHui= (ImageView) findViewById(R.id.shanghuxiangqing_fanhui);
        XiuGai= (Button) findViewById(R.id.shanghuxiangqing_xiugai);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantDel();
            }
        });

        XiuGai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 123 is checked in onActivityResult together with result code 123,
                // which the edit screen sets after a successful save.
                Intent intent =new Intent(ShangHuXiangQingActivity.this,ShangHuXinXiXiuGaiActivity.class);
                Bundle bundle =new Bundle();
                bundle.putString("merchantId",ID);
                intent.putExtra("result",bundle);
                startActivityForResult(intent,123);
            }
        });
    }

    /*获取商户详情*/
    public  void getMyShopData(){
        // Builds {"id": ID} and posts it; a JSONException from put is only printed, and the
        // request is still sent.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(ShangHuXiangQingActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("id", ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getMerchantDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostString(result);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);

            }
        });
    }

    /**
     * The code is compared as text, so a numeric 200 and the string "200" both match. Any code
     * other than 200 shows msg and leaves the views as they were.
     */
    public void PostString(String result) {
        final String number;
        JSONObject response;
        try {
            response=new JSONObject(result);
            number=response.get("code").toString();
            String msg=response.get("msg").toString();

            if(number.equals("200")){
                JSONObject data=response.getJSONObject("data");
                SHBH.setText(data.getString("id"));//编号
                // subjectType 0 and 1 each choose a fixed label; any other value leaves ZTLX
                // unchanged.
                if(data.getInt("subjectType")==0){
                    ZTLX.setText("\u4e2a\u4eba");
                }
                if(data.getInt("subjectType")==1){
                    ZTLX.setText("\u4f01\u4e1a");
                }
                NAME.setText(data.getString("fullName"));
                PHONE.setText(data.getString("phone"));
                FCBL.setText(data.getString("shareRatio"));
                // The key is spelled deatilAbility as it stands; 0 and 1 choose the two labels,
                // and other values change nothing.
                if(data.getInt("deatilAbility")==0){
                    ZDMX.setText("\u5f00\u542f");
                }
                if(data.getInt("deatilAbility")==1){
                    ZDMX.setText("\u5173\u95ed");
                }



                // A JSON null comes back from getString as the text "null", so that value and the
                // empty string both clear SHBZ.
                if(data.getString("remarks")==null ||data.getString("remarks").equals("null")||data.getString("remarks").equals("")){
                    SHBZ.setText("");
                }else {
                    SHBZ.setText(data.getString("remarks"));
                }

                /*预付费*/
               YFF.setText(""+data.getDouble("preCost"));


                /*正面图片*/
                if(!data.getString("positive").equals("null")&&!data.getString("positive").equals("")){
                    SFZ=data.getString("positive");
                    Picasso.with(ShangHuXiangQingActivity.this)
                            .load(data.getString("positive"))
                            .into(SFZZ);//加载图片
                }
                /*反面图片*/
               if(!data.getString("otherSide").equals("null")&&!data.getString("otherSide").equals("")){
                   SFF=data.getString("otherSide");
                   Picasso.with(ShangHuXiangQingActivity.this)
                           .load(data.getString("otherSide"))
                           .into(SFZF);//加载图片
               }


                // Runs only after every field is set; a missing key throws JSONException, and the
                // catch then dismisses the dialog and shows a parse-error toast.
                dialog.dismiss();

            }else if(number.equals("301")){
                dialog.dismiss();
                Toast.makeText(ShangHuXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }else if(number.equals("500")){
                dialog.dismiss();
                Toast.makeText(ShangHuXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }else {
                dialog.dismiss();
                Toast.makeText(ShangHuXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(ShangHuXiangQingActivity.this, "\u6570\u636e\u89e3\u6790\u5f02\u5e38", Toast.LENGTH_SHORT).show();
        }
    }


    /*失败*/
    public void PostNoString(Exception e) {
        // Shared failure handler for the detail and delete requests: dismisses the dialog, logs
        // the exception and shows a fixed message.
        dialog.dismiss();
        Log.i("\u9519\u8bef\uff1a", e.toString()+"");
        Toast.makeText(ShangHuXiangQingActivity.this, "\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen returned 123; leaving that screen by back returns no
        // match, so the view is not refreshed.
        if(requestCode==123&&resultCode==123){
            getMyShopData();
        }
    }

    /*商户删除*/
    public  void merchantDel(){
        // Posts {"id": ID} to edit/merchantDel. Code 200 closes this screen, and any other code
        // shows the server's msg.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(ShangHuXiangQingActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("id", ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/merchantDel", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                JSONObject response;
                try {
                    // Dismissed before parsing, so a response that is not valid JSON still closes
                    // the dialog and only prints the exception.
                    dialog.dismiss();
                    response=new JSONObject(result);
                   String number=response.get("code").toString();
                    if(number.equals("200")){
                        finish();
                    }else {
                        ToastUtils.toast(response.get("msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

}
