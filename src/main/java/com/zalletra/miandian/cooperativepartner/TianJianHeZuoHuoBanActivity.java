/*
 * Collects a new cooperative partner's name, phone, profit-share ratio, remarks and a
 * personal/company type, asks the user to confirm, then posts them as JSON to "edit/partnerAdd".
 * onCreate binds the views and creates the progress dialog. onClick checks the fields and opens a
 * confirmation whose positive button calls putCooperative. The request's callbacks go to
 * PostString or PostNoString, and each of these dismisses that dialog. The hzlx field is shared by
 * the type picker and the request body, and on code 200 the screen returns RESULT_OK and finishes.
 */
package com.zalletra.miandian.cooperativepartner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class TianJianHeZuoHuoBanActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private EditText name, phone, ratio, comment;
    private TextView lx;
    private Button QueDing;
    private RelativeLayout hzslx;
    /**
     * Partner type sent as "type": 0 goes with the label "个人" and 1 with "企业". It starts at 0, so
     * a user who never opens the picker sends 0.
     */
    private int hzlx = 0;

    private MySharedPreferences mySharedPreferences;
    private OkhttpUtils okhttpUtils;
    /**
     * Progress dialog shown in putCooperative and dismissed in every branch of PostString and
     * PostNoString.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tianjianhezuohuoban);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        mySharedPreferences = new MySharedPreferences();
        // Created before MyFindByID registers the click listeners, because putCooperative calls
        // dialog.show() and must find it already built.
        dialog = new CustomDialog(this);
        MyFindByID();
    }

    public void MyFindByID() {
        name = findViewById(R.id.tianjiahezuohuoban_name);
        phone = findViewById(R.id.tianjiahezuohuoban_phone);
        ratio = findViewById(R.id.tianjiahezuohuoban_fcbl);
        comment = findViewById(R.id.tianjiahezuohuoban_bz);
        lx = findViewById(R.id.tianjiahezuohuoban_lx);
        hzslx = findViewById(R.id.tianjiahezuohuoban_hzslx);
        hzslx.setOnClickListener(this);
        FanHui = findViewById(R.id.tianjiahezuohuoban_fanhui);
        FanHui.setOnClickListener(this);
        QueDing = findViewById(R.id.tianjiahezuohuoban_bc);
        QueDing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tianjiahezuohuoban_fanhui:
                finish();
                break;
            case R.id.tianjiahezuohuoban_bc:
                String getname = name.getText().toString();
                String getphone = phone.getText().toString();
                String getratio = ratio.getText().toString();
                String getbz = comment.getText().toString();


                // Name, phone and ratio are checked in that order, so only the first empty one is
                // reported; remarks may be empty. Only equality with "" is tested, so text made of
                // spaces passes.
                if(!getname.equals("")){
                    if(!getphone.equals("")){
                        if(!getratio.equals("")){
                            // The dialog cannot be dismissed by a back press or an outside touch.
                            // Only 确定 sends the request; 取消 does nothing.
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TianJianHeZuoHuoBanActivity.this)
                                    .setTitle("添加合作商")
                                    .setMessage("您确定要添加该合作商？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends the values read when 保存 was tapped, so edits
                                            // made while the dialog is open are not included.
                                            putCooperative(getname, getphone, getratio, getbz);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }else {
                            Toast.makeText(this, "请输入分润比例", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请输入合作商姓名", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tianjiahezuohuoban_hzslx:
                // This local dialog hides the CustomDialog field inside this case only.
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setItems(R.array.shanghuleixing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row of R.array.shanghuleixing. Row 0 sets
                                // type 0 and "个人", row 1 sets type 1 and "企业", and any other row
                                // changes nothing.
                                if (which == 0) {
                                    hzlx = 0;
                                    lx.setText("个人");
                                }
                                if (which == 1) {
                                    hzlx = 1;
                                    lx.setText("企业");
                                }
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Shows the progress dialog first; it stays up until one of the request callbacks dismisses
     * it.
     */
    public void putCooperative(String getname, String getphone, String getratio, String getbz) {
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        String accountType = mySharedPreferences.getAccountType(this);
        JSONObject jsonObject = new JSONObject();
        String partnerAccountId = "0";
        // Account type "1" sends accountId "0", and any other type sends the stored account id.
        // For example, type "2" with stored id "15" gives "accountId":"15".
        if(accountType.equals("1")) {
            partnerAccountId = "0";
        } else {
            partnerAccountId = mySharedPreferences.getAccountId(this);
        }
        try{
            // With org.json, putting null removes the key, so this body has no "id" field, unlike
            // the edit screen, which sends one.
            jsonObject.put("id", null);
            jsonObject.put("accountId", partnerAccountId);
            jsonObject.put("type", hzlx);
            jsonObject.put("name", getname);
            jsonObject.put("phone", getphone);
            // The ratio is sent as the typed string and is not parsed into a number.
            jsonObject.put("ratio", getratio);
            jsonObject.put("remarks", getbz);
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
     * "code" and "msg" are read through toString, so a numeric 200 and the string "200" both
     * match. A reply without either key, or one that is not JSON, ends in the catch with "未知错误".
     * Only 200 closes the screen; 301, 500 and any other code dismiss the dialog, toast msg and
     * leave the form open to try again.
     */
    public void PostString(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String zhuangtai = jsonObject.get("code").toString();
            String zhengwen = jsonObject.get("msg").toString();
            if (zhuangtai.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                // Sets RESULT_OK before finishing, so the screen that started this one gets the
                // success code.
                setResult(RESULT_OK);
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
     * The exception's content is not shown; every network failure gets the same retry message.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


}
