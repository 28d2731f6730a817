/*
 * Detail screen for one VIP record. onCreate takes the record id from the "result" bundle extra,
 * getVipUserInfo posts it to "common/getVIPDetails" through OkhttpUtils, and PostString fills ten
 * text views from the response's "data" object. The dialog field is created and shown when the
 * request starts and dismissed on every outcome in PostString or PostNoString, so those two must
 * run only after getVipUserInfo. Without the bundle the screen shows a toast and closes before any
 * request is made.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class vipspjjActivity extends AppCompatActivity {

    /**
     * The Md views show the store's name, id, contact and phone, Viply the user type label, and
     * the User views the record's id, name, phone and remark.
     */
    private TextView Mdname, Viply, MdID, Mdlxr, Mdlxp, Devid;
    private TextView Userid, UserName, UserP, UserBz;
    private ImageView FanHui;
    /**
     * Record id from the launching Intent; null when the bundle has no "id" entry.
     */
    private String ID;
    /**
     * Created in getVipUserInfo and dismissed by whichever response handler runs.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vipspjj);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        MyFindByID();
        Bundle bundle = getIntent().getBundleExtra("result");
        if (bundle != null) {
            ID = bundle.getString("id");
            MyFindByID();
            getVipUserInfo(ID);
        } else {
            Toast.makeText(this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Looks up the views and wires the back icon to finish; calling it again only binds the same
     * views once more.
     */
    public void MyFindByID() {
        Mdname = (TextView) findViewById(R.id.wodedingan_list_n);
        Viply = (TextView) findViewById(R.id.ly);
        MdID = (TextView) findViewById(R.id.mdid);
        Mdlxr = (TextView) findViewById(R.id.mdlxr);
        Mdlxp = (TextView) findViewById(R.id.mdlxp);
        Devid = (TextView) findViewById(R.id.devid);
        Userid = (TextView) findViewById(R.id.userid);
        UserName = (TextView) findViewById(R.id.name);
        UserP = (TextView) findViewById(R.id.userp);
        UserBz = (TextView) findViewById(R.id.userbz);
        FanHui = (ImageView) findViewById(R.id.sbslxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getVipUserInfo(String varID) {
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("id", varID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok receives the raw response body and No the failure, and both hand off to this
        // activity's own methods.
        okhttpUtils.httpAppPost("common/getVIPDetails", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                PostString(str);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String str) {
        try {
            JSONObject jsonResult = new JSONObject(str);
            Log.i("成功：<<<<<<<<<<<<", "PostString: " + jsonResult);
            // Calling toString on the "code" value makes a numeric 200 and a string "200" compare
            // the same.
            String resultCode = jsonResult.get("code").toString();
            Log.i("验证码：", resultCode);
            String resultDetails = jsonResult.get("msg").toString();

            // Only 200 fills the views; 301, 500 and any other code dismiss the dialog and toast
            // the server's "msg" text.
            if (resultCode.equals("200")) {
                JSONObject object = jsonResult.getJSONObject("data");
                Mdname.setText(object.getString("storeName"));
                // userType "1" and "2" choose between the two label strings; any other value
                // leaves the layout's text.
                if (object.getString("userType").equals("1")) {
                    Viply.setText("微信");
                }
                if (object.getString("userType").equals("2")) {
                    Viply.setText("支付宝");
                }
                MdID.setText(object.getString("storeId"));
                Mdlxr.setText(object.getString("storeContacts"));
                Mdlxp.setText(object.getString("storePhone"));
                Devid.setText(object.getString("devSN"));
                Userid.setText(object.getString("id"));
                UserName.setText(object.getString("name"));
                UserP.setText(object.getString("phone"));
                UserBz.setText(object.getString("remark"));
                // The dialog is dismissed only after every field is set. A missing field jumps to
                // the catch below, which also dismisses it.
                dialog.dismiss();
            } else if (resultCode.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, resultDetails, Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, resultDetails, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, resultDetails, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed request by dismissing the dialog, logging the exception and showing a
     * network error toast.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
