/*
 * Edits a store's pricing: a per-unit charge, a daily cap, a free period, a billing unit of 15, 30
 * or 60 minutes, and optional fixed prices for 60, 180, 300 and 720 minutes. onCreate reads the
 * current values from the "result" bundle, and showData puts them into the form. The submit button
 * asks for confirmation, getPrice checks the fields, and putPrice posts them as JSON to
 * "edit/setMeal". PostString or PostNoString then handles the reply. The JGLX field links the unit
 * picker to the posted "unit" value, and the Code extra chooses between setup mode and edit mode.
 */
package com.zalletra.miandian.newstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Objects;

import org.json.JSONException;

/**
 * The screen works in two modes. When Code is "1" it edits an existing setup, and when Code is
 * anything else or null it is a setup step that opens QianYueShangHuActivity after a successful
 * save.
 */
public class JiaGeXinXiActivity extends AppCompatActivity {
    /**
     * Each checkbox is paired with the EditText that has the same digit: Xian0 with Xianj0 (60
     * min), Xian2 with Xianj2 (180), Xian3 with Xianj3 (300) and Xian4 with Xianj4 (720).
     */
    private CheckBox Xian0,Xian2,Xian3,Xian4;

    private OkhttpUtils okhttpUtils;
    /**
     * All of these come from the "result" bundle in onCreate. lineMeal holds a JSON array of
     * objects with "min" and "money" keys.
     */
    private String storeId,Code,lineMeal,price,unitTimeStr,freeM,dayMax;
    private TextView Title, DanJia;
    private Button XiaYiBu;
    private EditText Xianj0, Xianj2, Xianj3, Xianj4, JFDJ, FDJF, QXMF;
    private ImageView XiaLa, FanHui;
    private RelativeLayout  djlx;
    private FrameLayout Fl;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jiagexinxi);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        dialog = new CustomDialog(JiaGeXinXiActivity.this);
        okhttpUtils = new OkhttpUtils();
        // Views must be bound before showData runs, because showData writes straight into these
        // fields.
        MyFindByID();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("result");
        storeId = bundle.getString("storeId");
        Code = bundle.getString("code");
        lineMeal = bundle.getString("lineMeal");
        price = bundle.getString("price");
        unitTimeStr = bundle.getString("unitTime");
        freeM = bundle.getString("freeM");
        dayMax = bundle.getString("dayMax");
        // Only the exact string "1" switches to edit mode. This changes the title and button text
        // here, and it stops the forward navigation in PostString.
        if (Code != null){
            boolean equals = Code.equals("1");
            if (equals){
                Title.setText("修改价格");
                XiaYiBu.setText("保存");
            }
        }

        showData();
    }

    /**
     * Fills the form from the intent strings. A null or empty unitTimeStr leaves JGLX at 0, and an
     * empty lineMeal leaves every checkbox unchecked.
     */
    public void showData(){
        JFDJ.setText(price);
        if (!TextUtils.isEmpty(unitTimeStr)){
            // A value that is not a number makes parseInt throw a NumberFormatException here,
            // before the rest of the form is filled.
            int i = Integer.parseInt(unitTimeStr);
            if (i == 15){
                JGLX = 0;
                DanJia.setText("15分钟");
            }else if(i == 30){
                JGLX = 1;
                DanJia.setText("30分钟");
            }else {
                JGLX = 2;
                DanJia.setText("1小时");
            }
        }

        FDJF.setText(dayMax);
        QXMF.setText(freeM);
        if (!TextUtils.isEmpty(lineMeal)){
            JSONArray jsonArray = JSONArray.parseArray(lineMeal);
            for (int i = 0 ; i < jsonArray.size(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The match compares against String values, so an entry whose "min" is numeric
                // rather than a string fills no field. Entries with other durations are skipped.
                if (Objects.equals(jsonObject.get("min"), "60")){
                    Xianj0.setText(jsonObject.getString("money"));
                    Xian0.setChecked(true);
                }
                if (Objects.equals(jsonObject.get("min"), "180")){
                    Xianj2.setText(jsonObject.getString("money"));
                    Xian2.setChecked(true);
                }
                if (Objects.equals(jsonObject.get("min"), "300")){
                    Xianj3.setText(jsonObject.getString("money"));
                    Xian3.setChecked(true);
                }
                if (Objects.equals(jsonObject.get("min"), "720")){
                    Xianj4.setText(jsonObject.getString("money"));
                    Xian4.setChecked(true);
                }
            }
        }
    }

    /**
     * Tracks whether the Fl panel is expanded: 0 means hidden and 1 means shown. The XiaLa click
     * handler toggles it.
     */
    private int XIALA = 0;
    /**
     * Billing-unit index shared by showData, DanjiaLeixin and putPrice: 0 is 15 minutes, 1 is 30
     * minutes and 2 is 60 minutes.
     */
    private int JGLX = 0;
    public void MyFindByID() {
        Title = findViewById(R.id.jiagexinxi_Title);
        Xian0 = findViewById(R.id.cb0);
        Xian2 = findViewById(R.id.cb2);
        Xian3 = findViewById(R.id.cb3);
        Xian4 = findViewById(R.id.cb4);
        Xianj0 = findViewById(R.id.jg0);
        Xianj2 = findViewById(R.id.jg2);
        Xianj3 = findViewById(R.id.jg3);
        Xianj4 = findViewById(R.id.jg4);
        JFDJ = findViewById(R.id.jfdj);
        FDJF = findViewById(R.id.fdjf);
        QXMF = findViewById(R.id.qxmf);
        XiaLa = findViewById(R.id.jiagexinxi_xiala);
        djlx = findViewById(R.id.jiagexinxi_djlx);
        Fl = findViewById(R.id.jiagexinxi_fl);
        DanJia = findViewById(R.id.jiagexinxi_danjia);
        XiaYiBu = findViewById(R.id.jiagexinxi_xiayibu);

        XiaLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (XIALA == 0){
                    XIALA = 1;
                    Fl.setVisibility(View.VISIBLE);
                    XiaLa.setImageResource(R.drawable.xiangshang);
                }else if (XIALA == 1){
                    XIALA = 0;
                    Fl.setVisibility(View.GONE);
                    XiaLa.setImageResource(R.drawable.xiangxia);
                }
            }
        });
        djlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DanjiaLeixin();
            }
        });

        XiaYiBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation comes first, and only the positive button calls getPrice. Cancel
                // does nothing, and the form keeps its contents.
                AlertDialog setPositiveButton = new AlertDialog.Builder(JiaGeXinXiActivity.this)
                        .setTitle("提示")
                        .setMessage("您确定提交价格信息吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“确定”后的操作
                                getPrice();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“取消”后不做任何操作
                            }
                        }).create();

                // Together with setCancelable(false), this means the dialog can be closed only
                // through one of its two buttons.
                setPositiveButton.setCanceledOnTouchOutside(false); // 设置为触摸屏幕不会使对话框消失

                setPositiveButton.setCancelable(false); // 设置为false屏蔽回退按键

                setPositiveButton.show();
            }
        });

        FanHui = findViewById(R.id.jiagexinxi_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JiaGeXinXiActivity.this.finish();
            }
        });
    }

    /**
     * Lets the user pick the billing unit from a list. Index "which" 0 to 2 sets JGLX and the
     * label to match, so the list's order must stay 15 minutes, 30 minutes, 1 hour.
     */
    public void DanjiaLeixin() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setItems(R.array.jiagexinxi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    Log.i("DanjiaLeixin ", "onClick: which == 0");
                    JGLX = 0;
                    DanJia.setText("15分钟");
                }
                if (which == 1) {
                    Log.i("DanjiaLeixin ", "onClick: which == 1");
                    JGLX = 1;
                    DanJia.setText("30分钟");
                }
                if (which == 2) {
                    Log.i("DanjiaLeixin ", "onClick: which == 2");
                    JGLX = 2;
                    DanJia.setText("1小时");
                }
            }
        }).show();
    }

    /**
     * Validation goes in this order: the unit price, the daily cap, the free period, then the tier
     * prices. Only the first failing check shows its toast, and putPrice runs only when all of
     * them pass.
     */
    public void getPrice() {
        if (!JFDJ.getText().toString().equals("")){
            if (!FDJF.getText().toString().equals("")){
                if (!QXMF.getText().toString().equals("")){
                    // This passes when no checked tier has an empty price. For example, if Xian2
                    // is checked with Xianj2 blank, the check fails. An unchecked tier with a
                    // blank price is ignored.
                    if (!(Xian0.isChecked() && Xianj0.getText().toString().equals("")) & !(Xian2.isChecked() && Xianj2.getText().toString().equals("")) & !(Xian3.isChecked() && Xianj3.getText().toString().equals("")) & !(Xian4.isChecked() && Xianj4.getText().toString().equals(""))){
                        // At least one tier must be checked. The prices of unchecked tiers are
                        // still passed in, but putPrice leaves them out.
                        if (Xian0.isChecked() | Xian2.isChecked() | Xian3.isChecked()| Xian4.isChecked()){
                            putPrice(JFDJ.getText().toString(), FDJF.getText().toString(), QXMF.getText().toString(),
                                    Xianj0.getText().toString(), Xianj2.getText().toString(),
                                    Xianj3.getText().toString(), Xianj4.getText().toString());
                        }else {
                            Toast.makeText(this, "请输入至少选择一个线单价", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "请输入至少输入一个线单价", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请输入免费时间", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this, "请输入封顶计费", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "请输入计费单价", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameters shadow the EditText fields of the same name, so inside this method JFDJ, FDJF
     * and QXMF are the text values. The progress dialog is shown before the request, and
     * PostString or PostNoString dismiss it.
     */
    public void putPrice(String JFDJ, String FDJF, String QXMF, String Xjg0, String Xjg2, String Xjg3, String Xjg4){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog.show();
        org.json.JSONObject jsonObjectPost = new org.json.JSONObject();
        try {
            jsonObjectPost.put("storeId",storeId);
            jsonObjectPost.put("price",JFDJ);//计费单价
            jsonObjectPost.put("dayMax",FDJF);//封顶计费
            jsonObjectPost.put("free",QXMF);//免费时间
            // Translates JGLX into minutes for the server. For example, JGLX 1 is posted as "30".
            if (JGLX == 0){
                jsonObjectPost.put("unit","15");
            }
            if (JGLX == 1){
                jsonObjectPost.put("unit","30");
            }
            if (JGLX == 2){
                jsonObjectPost.put("unit","60");
            }
            // The "charger" array lists only the checked tiers, always in the order 60, 180, 300,
            // 720. This uses the same "min"/"money" shape that showData reads back.
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            if (Xian0.isChecked()){
                org.json.JSONObject min0 = new org.json.JSONObject();
                min0.put("min","60");
                min0.put("money",Xjg0);
                jsonArray.put(min0);
            }
            if (Xian2.isChecked()){
                org.json.JSONObject min2 = new org.json.JSONObject();
                min2.put("min","180");
                min2.put("money",Xjg2);
                jsonArray.put(min2);
            }
            if (Xian3.isChecked()){
                org.json.JSONObject min3 = new org.json.JSONObject();
                min3.put("min","300");
                min3.put("money",Xjg3);
                jsonArray.put(min3);
            }
            if (Xian4.isChecked()){
                org.json.JSONObject min4 = new org.json.JSONObject();
                min4.put("min","720");
                min4.put("money",Xjg4);
                jsonArray.put(min4);
            }
            jsonObjectPost.put("charger",jsonArray);

            Log.i("线价格：", "putPrice: "+ jsonObjectPost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok receives the raw response body, and No receives the failure exception. Both are
        // handed off to the handlers below.
        OkhttpUtils.httpAppPost("edit/setMeal", jsonObjectPost, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                PostString(data);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }
    /**
     * Expects a JSON body with "code" and "msg". The dialog is dismissed on every path, including
     * a parse failure.
     */
    public void PostString(String data) {
        org.json.JSONObject json_back = null;
        try {
            json_back = new org.json.JSONObject(data);
            String code = json_back.get("code").toString();
            String msg = json_back.get("msg").toString();
            // Only code "200" counts as success. Every other code, including "301" and "500", just
            // shows the server's msg and leaves the form open for another try.
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(JiaGeXinXiActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                // In setup mode (Code null or not "1"), the server msg is forwarded to
                // QianYueShangHuActivity with code "0". In edit mode, the screen just closes.
                if ((Code == null) || !(Code.equals("1"))) {
                    Intent intent = new Intent(JiaGeXinXiActivity.this, QianYueShangHuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", msg);
                    bundle.putString("code","0");
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
                // This closes the screen after every success, whether or not the next activity was
                // started.
                JiaGeXinXiActivity.this.finish();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(JiaGeXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(JiaGeXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(JiaGeXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException  e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(JiaGeXinXiActivity.this, "error" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Covers transport failures where no response body arrived. The form stays filled so the user
     * can submit again.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: "+e);
        Toast.makeText(JiaGeXinXiActivity.this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
