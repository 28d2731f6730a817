/*
 * Edits an existing partner whose details arrive in the "result" bundle extra. It fills in the
 * type, name, ratio and remarks, lets the user change them, and posts them with the partner's id
 * to "edit/partnerAdd". The phone cannot be edited here; tapping it opens
 * HeZuoShangPhoneXGActivity with the id and current phone. onCreate must read the bundle before
 * MyFindByID, which fills the views from those fields. Saving asks for confirmation and then calls
 * upDate, whose callbacks go to PostString or PostNoString, and each of these dismisses the
 * progress dialog.
 */
package com.zalletra.miandian.cooperativepartner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiHeZuoShangActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private TextView BaoCun, type,PHOXG;
    private EditText name, ratio, beiz;
    private RelativeLayout hzslx;
    /**
     * Copies of the bundle values. TYPE holds the display label ("个人" or "企业"), not the numeric
     * code sent to the server.
     */
    private String ID, TYPE, NAME, PHONE, RATIO, BEIZ;
    private int hzlx = 0;

    private OkhttpUtils okhttpUtils;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_xiugaihezuoshang);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("result");
        // Without an incoming bundle the screen closes at once. The return is needed because
        // finish() does not stop onCreate, and MyFindByID would otherwise run with the fields
        // still null.
        if (bundle == null) {
            Toast.makeText(this, "加载合作商信息失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // These keys must match the ones the starting screen puts into the "result" bundle;
        // getString gives null for any key that is missing.
        ID = bundle.getString("HZSID");
        TYPE = bundle.getString("type");
        NAME = bundle.getString("name");
        PHONE = bundle.getString("phone");
        RATIO = bundle.getString("ratio");
        BEIZ = bundle.getString("remarks");
        dialog = new CustomDialog(this);
        MyFindByID();
    }

    public void MyFindByID() {
        type = findViewById(R.id.tianjiahezuohuoban_lx);
        type.setText(TYPE);
        // Turns the label back into the code: "企业" gives hzlx 1. Any label other than the two
        // known ones is still displayed, but hzlx stays 0.
        if(TYPE.equals("个人")){
            hzlx = 0;
        }
        if(TYPE.equals("企业")){
            hzlx = 1;
        }
        name = findViewById(R.id.tianjiahezuohuoban_name);
        name.setText(NAME);
        ratio = findViewById(R.id.tianjiahezuohuoban_fcbl);
        ratio.setText(RATIO);
        beiz = findViewById(R.id.tianjiahezuohuoban_bz);
        beiz.setText(BEIZ);
        FanHui = findViewById(R.id.xiugaihezuoshang_fanhui);
        FanHui.setOnClickListener(this);
        BaoCun = findViewById(R.id.xiugaihezuoshang_bc);
        BaoCun.setOnClickListener(this);
        PHOXG = findViewById(R.id.xiugaihezuoshang_phone);
        PHOXG.setOnClickListener(this);
        hzslx = findViewById(R.id.tianjiahezuohuoban_hzslx);
        hzslx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.xiugaihezuoshang_fanhui:
                finish();
                break;

            case R.id.xiugaihezuoshang_phone:
                // Builds the same "result" bundle shape, with HZSID and phone, that the phone
                // screen reads. It is started without asking for a result.
                Intent intent = new Intent(this, HeZuoShangPhoneXGActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("HZSID", ID);
                bundle.putString("phone", PHONE);
                intent.putExtra("result", bundle);
                startActivity(intent);
                break;

            case R.id.xiugaihezuoshang_bc:
                // The fields are read when 保存 is tapped, before the confirmation dialog appears.
                final String xname = name.getText().toString();
                final String xfrbl = ratio.getText().toString();
                final String xbeiz = beiz.getText().toString();

                AlertDialog alertDialog = new AlertDialog.Builder(XiuGaiHeZuoShangActivity.this)
                        .setTitle("提示")//设置对话框标题
                        .setMessage("保存信息？")//设置显示的内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the add screen, this validation runs only after the user
                                // confirms. Name is checked before ratio, and remarks may be
                                // empty.
                                if(!xname.equals("")){
                                    if(!xfrbl.equals("")){
                                        upDate(xname, xfrbl, xbeiz);
                                    }else {
                                        Toast.makeText(XiuGaiHeZuoShangActivity.this, "请输入分润比例", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(XiuGaiHeZuoShangActivity.this, "请输入合作商姓名", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();

                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
                break;

            case R.id.tianjiahezuohuoban_hzslx:
                // This local dialog hides the CustomDialog field inside this case only.
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setItems(R.array.shanghuleixing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    hzlx = 0;
                                    type.setText("个人");
                                }
                                if (which == 1) {
                                    hzlx = 1;
                                    type.setText("企业");
                                }
                            }
                        })
                        .show();
                break;

        }
    }

    /**
     * Posts id, type, name, ratio and remarks to the same endpoint the add screen uses. Phone and
     * accountId are not sent, and the progress dialog stays up until a callback dismisses it.
     */
    private void upDate(final String xname, final String xfrbl, final String xbeiz) {
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try{
            // This runs before any put, so the logged object is always empty.
            Log.i("<<<<<<", "upDate: "+jsonObject);
            // ID is the "HZSID" value from the incoming bundle, and it is the only field that
            // identifies which partner to change.
            jsonObject.put("id", ID);
            jsonObject.put("type", hzlx);
            jsonObject.put("name", xname);
            jsonObject.put("ratio", xfrbl);
            jsonObject.put("remarks", xbeiz);
        }catch (JSONException e){
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/partnerAdd", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                PostString(string);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Works like the add screen's reply handler: code and msg are read as strings and only "200"
     * closes the screen. Every other code, including 301 and 500, dismisses the dialog and toasts
     * the server's msg. A JSONException shows "未知错误".
     */
    public void PostString(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String zhuangtai = jsonObject.get("code").toString();
            String zhengwen = jsonObject.get("msg").toString();
            if (zhuangtai.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                // Finishes without calling setResult.
                finish();
            } else if (zhuangtai.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, zhengwen, Toast.LENGTH_SHORT).show();
            } else if (zhuangtai.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, zhengwen, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, zhengwen, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the same retry message whatever exception arrives, after dismissing the progress
     * dialog.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}
