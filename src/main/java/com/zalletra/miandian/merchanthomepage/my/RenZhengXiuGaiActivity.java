/*
 * Lets a merchant view and change the subject type and the subject name on their account. On
 * create, the views are bound and the current details are fetched with the stored account id. The
 * reply fills the type label, the ZTLX field and the name view. Tapping the type row opens a list
 * dialog that overwrites the label and ZTLX. The save button asks for confirmation, then posts
 * ZTLX and the name text to the update endpoint. The dialog field holds the loading dialog shown
 * most recently, and the network callbacks dismiss it.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RenZhengXiuGaiActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView ztlx;
    private RelativeLayout Ztlx;
    private TextView name;
    private Button BC;
    private ImageView FanHui;
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    /**
     * Subject type sent on save: 0 goes with the personal label and 1 with the enterprise label.
     * It starts at 0 and is set both by the server reply and by the picker, so whichever of the
     * two ran last wins.
     */
    private int ZTLX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_renzhengxiugai);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        // Runs after MyFindByID because the reply handler writes into ztlx and name, and those
        // views must already be bound.
        getMyShopData();
    }

    public void MyFindByID() {
        Ztlx = (RelativeLayout) findViewById(R.id.rztlx);
        Ztlx.setOnClickListener(this);
        ztlx = (TextView) findViewById(R.id.ztlx);
        name = (TextView) findViewById(R.id.name);
        FanHui = (ImageView) findViewById(R.id.rzxx_fanhui);
        FanHui.setOnClickListener(this);
        BC = (Button) findViewById(R.id.xiugaibc);
        BC.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rztlx:
                /*选择商户类型*/
                new androidx.appcompat.app.AlertDialog.Builder(RenZhengXiuGaiActivity.this).setItems(R.array.shanghuleixing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点的是哪个 which下标从0开始
                        if (which == 0) {
                            ZTLX = 0;
                            ztlx.setText("个人");
                        }
                        // Only item indexes 0 and 1 are handled. Picking any other item in the
                        // array leaves ZTLX and the label unchanged.
                        if (which == 1) {
                            ZTLX = 1;
                            ztlx.setText("企业");
                        }
                    }
                }).show();
                break;
            case R.id.rzxx_fanhui:
                finish();
                break;
            case R.id.xiugaibc:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示").setMessage("您确定保存当前信息吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The name is checked only after the user confirms. An empty name
                                // still shows the confirmation first, then only a toast, and no
                                // request is sent.
                                if (!name.getText().toString().equals("")) {
                                    // ZTLX is sent as a string; for example, picking the second
                                    // item sends "1" as the type.
                                    putMyShopData(String.valueOf(ZTLX),name.getText().toString());
                                } else {
                                    Toast.makeText(RenZhengXiuGaiActivity.this, "请输入商户主体名称", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                // These two calls make the confirmation closable only through its two buttons, not
                // by tapping outside or pressing back.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
                break;
            default:
                break;

        }
    }


    /*获取商家资料*/
    public void getMyShopData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // The loading dialog is kept in the field so that PostString or PostNoString can dismiss
        // it when the request finishes.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject requestObject = new JSONObject();
        try {
            // If putting the id throws, the error is only printed and the request is still sent.
            requestObject.put("id", mySharedPreferences.getAccountId(RenZhengXiuGaiActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getMerchantDetails", requestObject, new OkhttpUtils.OkhttpListener() {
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
            JSONObject resultObject = new JSONObject(str);
            // Both code and msg are read before the code is checked. A reply that has no msg key
            // therefore lands in the JSONException branch even when its code is 200.
            String code = resultObject.get("code").toString();
            String msg = resultObject.get("msg").toString();
            if (code.equals("200")) {
                JSONObject resultData = resultObject.getJSONObject("data");
                // A subjectType other than 0 or 1 leaves the label and ZTLX as they were.
                if (resultData.getInt("subjectType") == 0) {
                    ztlx.setText("个人");
                    ZTLX=0;
                }
                if (resultData.getInt("subjectType") == 1) {
                    ztlx.setText("企业");
                    ZTLX =1;
                }
                name.setText(resultData.getString("fullName"));
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(RenZhengXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(RenZhengXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(RenZhengXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(RenZhengXiuGaiActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void PostNoString(Exception e) {
        dialog.dismiss();
        Toast.makeText(RenZhengXiuGaiActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /*修改商家基本资料*/
    public void putMyShopData(String type,String fullName) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("id", mySharedPreferences.getAccountId(RenZhengXiuGaiActivity.this));
            // The type and name values come from the save confirmation, which passes ZTLX and the
            // name view's text.
            requestObject.put("type",type);
            requestObject.put("name",fullName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/MerchantUpdate", requestObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    JSONObject resultObject = new JSONObject(str);
                    String code = resultObject.getString("code");
                    if (code.equals("200")) {
                        dialog.dismiss();
                        Toast.makeText(RenZhengXiuGaiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // On code 200 the screen closes after the toast.
                        finish();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(RenZhengXiuGaiActivity.this, resultObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON only closes the dialog and shows no message.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(RenZhengXiuGaiActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
