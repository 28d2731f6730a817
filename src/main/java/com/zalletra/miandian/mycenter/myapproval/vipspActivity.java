/*
 * Shows one VIP application and lets the user approve or reject it. onCreate binds the views and
 * reads the "id" from the "result" bundle; getVipUserInfo then posts that id to
 * common/getVIPDetails, and PostString fills the store, device and user labels. Approving asks for
 * confirmation and then setFinish posts the id with status "1" to edit/approvalVIP, closing the
 * screen on a 200 reply. Rejecting opens RejectDialog with 2 and the id, and closes the screen
 * when it reports a pass. The id field is the only request input kept between these steps, and the
 * dialog field is replaced by each request.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalletra.miandian.uitls.RejectDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class vipspActivity extends AppCompatActivity {
    private TextView TongG;
    private TextView JuJue;
    private ImageView backButton;
    private TextView Viply;
    private TextView storeIdLabel;
    private TextView storeContactLabel;
    private TextView storePhoneLabel;
    /**
     * Labels filled from the detail reply: store name, device SN, user id, user name, phone and
     * remark.
     */
    private TextView Mdname, Devid, Userid, UserName, UserP, UserBz;

    private CustomDialog dialog;
    /**
     * Read once in onCreate. It is used by the detail request and by both the approve and reject
     * actions.
     */
    private String ID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vipspActivity.this.getSupportActionBar().hide();//去掉title
        setContentView(R.layout.activity_vipsp);
        //沉浸状态栏
        StatusBarUtil.setColorNoTranslucent(vipspActivity.this, this.getResources().getColor(R.color.blue, this.getTheme()));
        MyFindByID();
        Bundle result = getIntent().getBundleExtra("result");
        // With no bundle there is no id, so the screen closes before any request.
        if (result == null) {
            Toast.makeText(this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Stored in the field because setFinish and the reject dialog read ID, not the
            // parameter passed to getVipUserInfo.
            ID = result.getString("id");
            MyFindByID();
            getVipUserInfo(ID);
        }
    }

    public void MyFindByID() {
        Mdname = (TextView) vipspActivity.this.findViewById(R.id.wodedingan_list_n);
        Viply = (TextView) vipspActivity.this.findViewById(R.id.ly);
        storeIdLabel = (TextView) vipspActivity.this.findViewById(R.id.mdid);
        storeContactLabel = (TextView) vipspActivity.this.findViewById(R.id.mdlxr);
        storePhoneLabel = (TextView) vipspActivity.this.findViewById(R.id.mdlxp);
        Devid = (TextView) vipspActivity.this.findViewById(R.id.devid);
        Userid = (TextView) vipspActivity.this.findViewById(R.id.userid);
        UserName = (TextView) vipspActivity.this.findViewById(R.id.name);
        UserP = (TextView) vipspActivity.this.findViewById(R.id.userp);
        UserBz = (TextView) vipspActivity.this.findViewById(R.id.userbz);
        //通过
        TongG = (TextView) vipspActivity.this.findViewById(R.id.dingdansaixuan_tg);
        TongG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The approval request goes out only from the positive button. Cancel does nothing
                // and leaves the screen as it was.
                AlertDialog alertDialog = new AlertDialog.Builder(vipspActivity.this).setTitle("提示")
                        .setMessage("你确定要通过这条VIP申请吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //通过
                                setFinish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                // With both outside touches and back disabled, only one of the two buttons can
                // close the dialog.
                alertDialog.setCanceledOnTouchOutside(false);//禁止外部点击取消
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

        });
        //拒绝
        JuJue = (TextView) vipspActivity.this.findViewById(R.id.dingdansaixuan_jj);
        JuJue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives 2 and this application's id.
                RejectDialog rejectDialog = new RejectDialog(vipspActivity.this, 2, ID);
                rejectDialog.show();
                rejectDialog.VerifyListener(new RejectDialog.RejectVerifyListener() {
                    @Override
                    public void RejectVerifyPassBack(boolean isPass) {
                        // Only a passed rejection closes the screen. A false result keeps it open.
                        if (isPass) finish();
                    }
                });
            }
        });
        backButton = (ImageView) vipspActivity.this.findViewById(R.id.sbslxq_fanhui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the given id as the only field. The reply is handled by PostString or PostNoString.
     */
    public void getVipUserInfo(String id) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框
        dialog = new CustomDialog(vipspActivity.this);
        dialog.show();
        //请求JSON数据包
        JSONObject jObjstr = new JSONObject();
        try {
            jObjstr.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getVIPDetails", jObjstr, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                vipspActivity.this.PostString(result);
            }

            @Override
            public void No(Exception e) {
                vipspActivity.this.PostNoString(e);
            }
        });
    }

    //请求成功回调
    public void PostString(String responseText) {
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            Log.i("成功：<<<<<<<<<<<<", "PostString: " + jsonObject);
            // Compared as a string, so a numeric or a quoted 200 both match "200".
            String code = jsonObject.get("code").toString();
            Log.i("验证码：", code);
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                JSONObject data = jsonObject.getJSONObject("data");
                //店铺名称
                Mdname.setText(data.getString("storeName"));
                //登陆方式
                if (data.getString("userType").equals("1")) {
                    Viply.setText("微信");
                }
                if (data.getString("userType").equals("2")) {
                    Viply.setText("支付宝");
                }
                //店铺ID
                storeIdLabel.setText(data.getString("storeId"));
                //联系人
                storeContactLabel.setText(data.getString("storeContacts"));
                //联系电话
                storePhoneLabel.setText(data.getString("storePhone"));
                //设备SN码
                Devid.setText(data.getString("devSN"));
                //用户ID
                Userid.setText(data.getString("id"));
                //用户名称
                UserName.setText(data.getString("name"));
                //用户电话
                UserP.setText(data.getString("phone"));
                //备注
                UserBz.setText(data.getString("remark"));
                // Reached only after every label is set. A missing key jumps to the catch, which
                // also dismisses the dialog.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed body or any missing key ends here with a generic message.
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    //请求失败回调
    public void PostNoString(Exception e) {
        // Network failure: nothing is parsed and the labels keep their layout text.
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Approves the application held in ID. On success the screen closes; any other reply leaves it
     * open so the user can act again.
     */
    public void setFinish() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框
        dialog = new CustomDialog(vipspActivity.this);
        dialog.show();
        //请求JSON数据包
        JSONObject jObjstr = new JSONObject();
        try {
            jObjstr.put("id", ID);
            // status is sent as the string "1", not as a number.
            jObjstr.put("status", "1");
            // Under Android's org.json, putting null removes the key, so the body carries only id
            // and status.
            jObjstr.put("remark", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/approvalVIP", jObjstr, new OkhttpUtils.OkhttpListener() {
                    @Override
                    public void Ok(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.get("code").toString();
                            String msg = jsonObject.get("msg").toString();
                            // On 200 the dialog is dismissed before the toast and finish, so it
                            // does not outlive the activity.
                            if (code.equals("200")) {
                                dialog.dismiss();
                                Toast.makeText(vipspActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(vipspActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is treated like a failed request: the
                            // dialog closes and the screen stays open.
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(vipspActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void No(Exception e) {
                        // A network failure shows the same message as a parse failure, and the
                        // screen stays open.
                        dialog.dismiss();
                        Toast.makeText(vipspActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

        );
    }
}
