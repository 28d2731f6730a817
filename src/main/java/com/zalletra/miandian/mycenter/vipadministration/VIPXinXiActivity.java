/*
 * Shows one VIP customer's details and lets the user unbind that customer. onCreate reads a
 * "result" Bundle from the launching Intent, binds the views, then posts the bundle's "id" to
 * common/getVIPDetails; the reply fills the text views through PostString, or a failure ends in a
 * toast through PostNoString. When the bundle's "why" is 0 the unbind button is shown; tapping it
 * asks for confirmation and then posts the same id to common/relieveVIP, closing the screen on
 * code "200". Both requests share the dialog field, which is shown before each post and dismissed
 * on every reply path.
 */
package com.zalletra.miandian.mycenter.vipadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class VIPXinXiActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Progress dialog that each request reassigns; the callbacks dismiss whichever instance was
     * created last.
     */
    private CustomDialog dialog;
    private TextView Mdname,Viply,MdID,Mdlxr,Mdlxp,Devid,Userid,UserName,UserP;
    private ImageView FanHui;
    private Button JieBang;
    /**
     * Customer id taken from the launching bundle and sent as "id" both for the details query and
     * for unbinding.
     */
    private String VIPID;

    /**
     * Read with Bundle.getInt, so a bundle without a "why" key also yields 0 and shows the button.
     */
    private int why;//0 时显示解绑按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vipxinxi);
        StatusBarUtil.setColorNoTranslucent(VIPXinXiActivity.this,getResources().getColor(R.color.blue, this.getTheme()));// 通知栏所需颜色

        final Bundle bundle = this.getIntent().getBundleExtra("result");
        // Without the bundle there is no id to query, so the screen toasts and closes before any
        // view lookup or request.
        if (bundle == null){
            Toast.makeText(VIPXinXiActivity.this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // Views must be bound before JieBang's visibility is set and before the reply writes
            // into the text views.
            MyFindByID();
            VIPID = bundle.getString("id");
            why = bundle.getInt("why");
            // Any other value leaves the button at whatever visibility the layout gives it.
            if (why == 0){
                JieBang.setVisibility(View.VISIBLE);
            }
            getVipUserInfo(VIPID);
        }
    }

    public void MyFindByID(){
        Mdname = (TextView) findViewById(R.id.wodedingan_list_n);
        Viply = (TextView) findViewById(R.id.ly);
        MdID = (TextView) findViewById(R.id.mdid);
        Mdlxr = (TextView) findViewById(R.id.mdlxr);
        Mdlxp = (TextView) findViewById(R.id.mdlxp);
        Devid = (TextView) findViewById(R.id.devid);
        Userid = (TextView) findViewById(R.id.userid);
        UserName = (TextView) findViewById(R.id.name);
        UserP = (TextView) findViewById(R.id.userp);

        FanHui = (ImageView) findViewById(R.id.vipxx_fanhui);
        FanHui.setOnClickListener(this);
        JieBang = (Button) findViewById(R.id.vipxx_jiebang);
        JieBang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views were given this activity as their listener in MyFindByID, so dispatch is by
        // view id.
        switch (v.getId()){
            case R.id.vipxx_jiebang:

                AlertDialog alertDialog = new AlertDialog.Builder(VIPXinXiActivity.this)
                        .setTitle("提示")//设置对话框标题
                        .setMessage("您确定解绑该VIP客户吗？")//设置显示的内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                // Sends the id stored by onCreate, the same one whose details are
                                // shown.
                                relieveVIP(VIPID);
                            }
                        }).setNegativeButton("取消",  new DialogInterface.OnClickListener() {//添加取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件

                            }

                        }).create();
                // With both settings, outside touches and the back key do not close the dialog, so
                // it ends only through its two buttons and unbinding needs an explicit confirm.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();

                break;
            case R.id.vipxx_fanhui:
                finish();
                break;
            default:break;
        }
    }

    /**
     * 发起POST请求  获取VIP用户详情   参数：String VIPID
     */
    public void getVipUserInfo(String VIPID){
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(VIPXinXiActivity.this);
        dialog.show();

        // The request body is {"id": VIPID}.
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIPID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok receives the response body as text and No the failure; each just hands off to
        // PostString or PostNoString.
        OkhttpUtils.httpAppPost("common/getVIPDetails", object, new OkhttpUtils.OkhttpListener() {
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

    public void PostString(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            Log.i("成功：<<<<<<<<<<<<","PostString: " + jsonObject);
            // The code is compared as text: "200" fills the views, while "301", "500" and any
            // other code all behave alike, dismissing the dialog and toasting the server's msg.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：",code);
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")){
                // getString throws JSONException for a missing key, which jumps to the catch
                // below, so fields set before the missing one stay filled.
                JSONObject data = jsonObject.getJSONObject("data");
                Mdname.setText(data.getString("storeName"));
                // userType "1" shows WeChat and "2" Alipay; any other value leaves Viply's text as
                // it was.
                if (data.getString("userType").equals("1")){
                    Viply.setText("微信");
                }
                if (data.getString("userType").equals("2")){
                    Viply.setText("支付宝");
                }
                MdID.setText(data.getString("storeId"));
                Mdlxr.setText(data.getString("storeContacts"));
                Mdlxp.setText(data.getString("storePhone"));
                Devid.setText(data.getString("devSN"));
                Userid.setText(data.getString("id"));
                UserName.setText(data.getString("name"));
                UserP.setText(data.getString("phone"));
                // Dismissed only after every field is set; a failure partway through is dismissed
                // by the catch instead.
                dialog.dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Covers an unparsable body or a missing "code", "msg", "data" or field read above.
            dialog.dismiss();
            Toast.makeText(VIPXinXiActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Transport failure: dismisses the dialog, logs the exception and shows a generic retry toast;
     * no view is filled.
     */
    public void PostNoString(Exception error){
        dialog.dismiss();
        Log.i("错误：",error.toString());
        Toast.makeText(VIPXinXiActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 发起POST请求  解除VIP用户绑定   参数：String id (VIPID)
     */
    public void relieveVIP(String id){
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(VIPXinXiActivity.this);
        dialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/relieveVIP", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("成功：<<<<<<<<<<<<","PostString: " + jsonObject);
                    String code = jsonObject.get("code").toString();
                    Log.i("验证码：",code);
                    String msg = jsonObject.get("msg").toString();
                    if (code.equals("200")){
                        Toast.makeText(VIPXinXiActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();//返回上个页面
                    }else if (code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else if (code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(VIPXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(VIPXinXiActivity.this, "发起请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                // Unlike PostNoString, the exception is not logged here.
                dialog.dismiss();
                Toast.makeText(VIPXinXiActivity.this, "联网发起请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
