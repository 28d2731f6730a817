/*
 * Shows and edits two settings, "free" and "count", for the logged-in account. getVIPSet loads
 * them from "common/getVipFree" into two fields that start read-only. The button toggles SZ: the
 * first press unlocks the fields, and the second checks that both are non-empty and sends them
 * through putVIPSet to "edit/setMember". A successful save locks the fields again and reloads them
 * from the server. In both requests, code "200" means success.
 */
package com.zalletra.miandian.mycenter.vipadministration;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPSheZhiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private EditText time;
    private EditText dan;
    private Button BTN;

    /**
     * True means the fields are locked and the button unlocks them; false means editing, and the
     * button saves. It returns to true only after a save succeeds.
     */
    private boolean SZ = true;//true设置 ，false保存

    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_vipshezhi);

        //设置状态栏 为 纯色状态栏
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        // The views must be found first, because getVIPSet's callback writes into time and dan.
        MyFindByID();
        getVIPSet();
    }
    public void MyFindByID(){

        FanHui = findViewById(R.id.vipsz_fanhui);
        FanHui.setOnClickListener(this);

        time = findViewById(R.id.vipsz_time);
        // Making the field non-focusable keeps it read-only until edit mode turns focus back on.
        time.setFocusable(false);
        time.setFocusableInTouchMode(false);

        dan = findViewById(R.id.vipsz_dan);
        dan.setFocusable(false);
        dan.setFocusableInTouchMode(false);

        BTN = findViewById(R.id.shezhi);
        BTN.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vipsz_fanhui:
                finish();
                break;
            case R.id.shezhi:
                // Enters edit mode. The second requestFocus runs last, so dan ends up holding the
                // focus.
                if (SZ){
                    SZ = false;
                    BTN.setText("保存");
                    time.setFocusableInTouchMode(true);
                    time.setFocusable(true);
                    time.requestFocus();
                    dan.setFocusableInTouchMode(true);
                    dan.setFocusable(true);
                    dan.requestFocus();
                } else {
                    // Only emptiness is checked, with time checked first, so when both are empty
                    // the minutes prompt appears. Values are sent as typed.
                    if (!time.getText().toString().equals("")){
                        if (!dan.getText().toString().equals("")){
                            putVIPSet(time.getText().toString(),dan.getText().toString());
                        } else {
                            Toast.makeText(this,"输入每天免费订单数",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this,"输入VIP前几分钟免费",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }
    /**
     * Sends free and count as strings together with the account id, and shows a new dialog that
     * the callback dismisses.
     */
    public void putVIPSet(String TIME,String DAN){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出对话框
        dialog = new CustomDialog(VIPSheZhiActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(VIPSheZhiActivity.this));
            jsonObject.put("free", TIME);
            jsonObject.put("count", DAN);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("edit/setMember", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {

                try {
                    JSONObject jsob = new JSONObject(str);
                    Log.i("成功：<<<<<<<<<<<<","PostString: "+ jsob);
                    String yan = jsob.get("code").toString();//验证码

                    Log.i("验证码：",yan);
                    String ms = jsob.get("msg").toString();

                    // On success the fields are locked again and the button label changes to "编辑".
                    // Every other code leaves edit mode on, so the user can correct the values and
                    // press save again.
                    if (yan.equals("200")){
                        SZ = true;
                        BTN.setText("编辑");
                        time.setFocusable(false);
                        time.setFocusableInTouchMode(false);
                        dan.setFocusable(false);
                        dan.setFocusableInTouchMode(false);

                        Toast.makeText(VIPSheZhiActivity.this,"保存成功",Toast.LENGTH_SHORT).show();

                        dialog.dismiss();
                        // Reloads the stored values; this opens a new dialog and reassigns dialog,
                        // which is why the save dialog is dismissed first.
                        getVIPSet();
                    } else {
                        if (yan.equals("301")){
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else if (yan.equals("500")){
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    //关闭对话框
                    dialog.dismiss();
                    Toast.makeText(VIPSheZhiActivity.this,"发起请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
            @Override
            public void No(Exception exception) {
                //关闭对话框
                dialog.dismiss();
                Log.i("错误：",exception.toString());
                Toast.makeText(VIPSheZhiActivity.this,"联网发起请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the stored settings and fills the fields from the reply's data.free and data.count.
     */
    public void getVIPSet(){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出对话框
        dialog = new CustomDialog(VIPSheZhiActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(VIPSheZhiActivity.this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getVipFree", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {

                try {
                    JSONObject jsob = new JSONObject(str);
                    Log.i("成功：<<<<<<<<<<<<","PostString: "+ jsob);
                    String yan = jsob.get("code").toString();//验证码

                    Log.i("验证码：",yan);
                    String ms = jsob.get("msg").toString();

                    // Only code "200" fills the fields; any other code shows the server's msg and
                    // leaves the current text as it is.
                    if (yan.equals("200")){

                        JSONObject jsobb = (JSONObject) jsob.get("data");
                        time.setText(jsobb.getString("free"));
                        dan.setText(jsobb.getString("count"));

                        dialog.dismiss();
                    } else {
                        if (yan.equals("301")){
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else if (yan.equals("500")){
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(VIPSheZhiActivity.this,ms,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    //关闭对话框
                    dialog.dismiss();
                    Toast.makeText(VIPSheZhiActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
            @Override
            public void No(Exception exception) {
                //关闭对话框
                dialog.dismiss();
                Log.i("错误：",exception.toString());
                Toast.makeText(VIPSheZhiActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
