/*
 * Shows a merchant's verification summary: subject type, full name, and whether both identity
 * fields named positive and otherSide are filled. It loads this from common/getMerchantDetails for
 * the stored account id. getMyShopData sends the request and hands its two callbacks to PostString
 * and PostNoString, which close the dialog it created. The identity screen and the edit screen are
 * both started for result with code 10, and onActivityResult reloads on that code, so returning
 * from either shows fresh data.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.merchanthomepage.my.RenZhengXiuGaiActivity;
import com.zalletra.miandian.merchanthomepage.my.ShenFenXinXiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RenZhengXinXiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private Button XiuGai;
    private TextView Ztlx;
    private TextView Ztmc;
    private TextView Sfrz;
    private RelativeLayout SFRZ;

    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_renzhengxinxi);

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange,getTheme()));//动态改变状态栏

        // Must exist before getMyShopData, which reads the account id from it.
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();

        getMyShopData();
    }

    public void MyFindByID(){
        Ztlx = findViewById(R.id.ztlx);
        Ztmc = findViewById(R.id.ztmc);
        Sfrz = findViewById(R.id.tsfrz);
        FanHui = findViewById(R.id.rzxx_fanhui);
        FanHui.setOnClickListener(this);
        XiuGai = findViewById(R.id.xiugai);
        XiuGai.setOnClickListener(this);
        SFRZ = findViewById(R.id.sfrz);
        SFRZ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rzxx_fanhui:
                finish();
                break;
            case R.id.sfrz:
                Intent intentShenFen = new Intent(this, ShenFenXinXiActivity.class);
                // Both screens share request code 10, so onActivityResult cannot tell them apart;
                // either one simply causes a reload.
                startActivityForResult(intentShenFen,10);
                break;
            case R.id.xiugai:
                Intent intentXiuGai = new Intent(this, RenZhengXiuGaiActivity.class);
                startActivityForResult(intentXiuGai,10);
                break;
        }
    }

    public void getMyShopData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject params = new JSONObject();
        try {
            params.put("id",mySharedPreferences.getAccountId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getMerchantDetails", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String postResult) {
                PostString(postResult);
            }
            @Override
            public void No(Exception exception) {
                PostNoString(exception);
            }
        });
    }

    /**
     * Parses the response. On code 200 it fills the three views; on any other code it shows the
     * server's msg. The dialog is dismissed on every path.
     */
    public void PostString(String postResult) {
        try {
            JSONObject jsonObject = new JSONObject(postResult);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                JSONObject jsonObjectInfor = jsonObject.getJSONObject("data");
                // subjectType 0 selects the personal label and 1 the enterprise label; any other
                // number leaves Ztlx unchanged.
                if(jsonObjectInfor.getInt("subjectType") == 0){
                    Ztlx.setText("个人");
                }
                if(jsonObjectInfor.getInt("subjectType") == 1){
                    Ztlx.setText("企业");
                }
                Ztmc.setText(jsonObjectInfor.getString("fullName"));

                // Verified is shown only when both positive and otherSide are non-empty and not
                // the text "null". Example: positive set but otherSide null shows unverified.
                if(jsonObjectInfor.getString("positive").equals("null")||jsonObjectInfor.getString("positive").equals("")){
                    Sfrz.setText("未认证");
                }else{
                    if(jsonObjectInfor.getString("otherSide").equals("null")||jsonObjectInfor.getString("otherSide").equals("")){
                        Sfrz.setText("未认证");
                    }else{
                        Sfrz.setText("已认证");
                    }
                }

                dialog.dismiss();

            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached for a non-JSON body, a missing field, or a subjectType that getInt cannot
            // read as a number.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The exception is not inspected; any network failure produces the same toast.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==10){
            getMyShopData();
        }

    }
}
