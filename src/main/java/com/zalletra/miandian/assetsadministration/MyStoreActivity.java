/*
 * Loads one store's details by id and fills a read-only detail screen with them. The id comes from
 * the "SHOPID" entry of the "result" bundle and is posted to common/getStoreDetails. PostString
 * then maps fields of the returned data object onto the text views that MyFindByID set up. Coded
 * fields (the chain flag, the contact role and the minute-based prices) are translated or matched
 * before display. Each of the two phone rows opens a confirmation dialog and then the dialer with
 * the number currently shown.
 */
package com.zalletra.miandian.assetsadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Objects;

import org.json.JSONException;

/**
 * One handler serves the back arrow and both phone rows, which it tells apart by view id.
 */
public class MyStoreActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private TextView mdid, mdzt, name, mddq, mddz, mdpl, sfls, rjxf, cjsj, qyshsj, mdlxrlx, mdlxrxx, mdphone, jfdj, fdjf, mfsc, xyxs, xlxs, xsxs, xwxs, xesxs, shztlx, shztmc, shphone, shfcbl;
    private ImageView MTZP;
    private CustomDialog dialog;
    private String ID;
    /**
     * Holds the whole last response as parsed by fastjson; the org.json classes are used only to
     * build the request.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_my_store);
        StatusBarUtil.setColorNoTranslucent(MyStoreActivity.this, getResources().getColor(R.color.blue, getTheme()));
        Bundle bundle = getIntent().getBundleExtra("result");
        ID = bundle.getString("SHOPID");
        // MyFindByID runs before the request so the views exist when PostString writes into them.
        MyFindByID();
        getMyShopData();
    }

    public void MyFindByID() {
        mdid = (TextView) findViewById(R.id.mdid);
        mdzt = (TextView) findViewById(R.id.mdzt);
        name = (TextView) findViewById(R.id.mengdianxingxi_name);
        mddq = (TextView) findViewById(R.id.mddq);
        mddz = (TextView) findViewById(R.id.mddz);
        mdpl = (TextView) findViewById(R.id.mdpl);
        sfls = (TextView) findViewById(R.id.sfls);
        rjxf = (TextView) findViewById(R.id.rjxf);
        cjsj = (TextView) findViewById(R.id.cjsj);
        qyshsj = (TextView) findViewById(R.id.qyshsj);
        mdlxrlx = (TextView) findViewById(R.id.mdlxrlx);
        mdlxrxx = (TextView) findViewById(R.id.mdlxrxx);
        mdphone = (TextView) findViewById(R.id.mdphone);
        mdphone.setOnClickListener(this);
        jfdj = (TextView) findViewById(R.id.jfdj);
        fdjf = (TextView) findViewById(R.id.fdjf);
        mfsc = (TextView) findViewById(R.id.mfsc);
        xyxs = (TextView) findViewById(R.id.xyxs);
        xlxs = (TextView) findViewById(R.id.xlxs);
        xsxs = (TextView) findViewById(R.id.xsxs);
        xwxs = (TextView) findViewById(R.id.xwxs);
        xesxs = (TextView) findViewById(R.id.xesxs);
        shztlx = (TextView) findViewById(R.id.shztlx);
        shztmc = (TextView) findViewById(R.id.shztmc);
        shphone = (TextView) findViewById(R.id.shlxdh);
        shphone.setOnClickListener(this);
        shfcbl = (TextView) findViewById(R.id.shfcbl);
        MTZP = (ImageView) findViewById(R.id.mtzp);
        FanHui = (ImageView) findViewById(R.id.mengdianxiangqing_fanhui);
        FanHui.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mengdianxiangqing_fanhui:
                finish();
                break;
            case R.id.mdphone:
                // The number is read from the view at click time, so before the details arrive it
                // is whatever text the layout shows.
                final String storePhone = mdphone.getText().toString();
                AlertDialog mydialog1 = new AlertDialog.Builder(this)
                        .setTitle("提示").setMessage("拨打该门店联系人电话？\n电话：" + storePhone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {
                                Uri uri = Uri.parse("tel:" + storePhone);
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves the call to the user, so it needs no call permission.
                                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(it);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {

                            }
                        }).create();
                // Neither back nor an outside tap closes the dialog; only its buttons do, and
                // cancel just closes it.
                mydialog1.setCanceledOnTouchOutside(false);
                mydialog1.setCancelable(false);
                mydialog1.show();
                break;
            case R.id.shlxdh:
                // Same flow as the store phone, but using the merchant contact number.
                final String phone = shphone.getText().toString();
                AlertDialog mydialog2 = new AlertDialog.Builder(this)
                        .setTitle("提示").setMessage("拨打商户联系人电话？\n电话：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {
                                Uri uri = Uri.parse("tel:" + phone);
                                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(it);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {

                            }
                        }).create();
                mydialog2.setCanceledOnTouchOutside(false);
                mydialog2.setCancelable(false);
                mydialog2.show();
                break;
        }
    }


    //获取门点详情
    public void getMyShopData() {
        new OkhttpUtils();
        // The progress dialog stays up until PostString or PostNoString dismisses it.
        dialog = new CustomDialog(this);
        dialog.show();
        //json{}请求参数
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("storeId", ID);
            Log.i("storeId",ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getStoreDetails", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {     //成功回调信息
                PostString(str);
            }

            @Override
            public void No(Exception e) {     //失败回调信息
                PostNoString(e);
            }
        });
    }

    //OKHttp网络请求成功
    public void PostString(String str) {
        // code and msg are read with toString whatever their JSON type, so a numeric 200 turns
        // into "200" and still matches.
        jsonObject = JSON.parseObject(str);
        String code = jsonObject.get("code").toString();
        String msg = jsonObject.get("msg").toString();
        // Only code 200 fills the screen. Every other code just shows the server's msg, and the
        // views keep their layout text.
        if (code.equals("200")) {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            mdid.setText(jsonObject1.getString("id"));
            mdzt.setText(jsonObject1.getString("merchantId"));
            name.setText(jsonObject1.getString("storeName"));
            mddq.setText(jsonObject1.getString("location"));
            mddz.setText(jsonObject1.getString("address"));
            mdpl.setText(jsonObject1.getString("siteName"));
            // isChain "0" shows 否 and "1" shows 是; getString also turns a numeric 0 into "0". Any
            // other value leaves the field as laid out.
            if (jsonObject1.getString("isChain").equals("0")) {
                sfls.setText("否");
            }
            if (jsonObject1.getString("isChain").equals("1")) {
                sfls.setText("是");
            }
            rjxf.setText(jsonObject1.getString("perConsume"));
            cjsj.setText(jsonObject1.getString("createTime"));
            qyshsj.setText(jsonObject1.getString("signingTime"));
            // The contact role is read from pType: 1, 2, 3 give 老板, 店长, 店员. Any other value
            // leaves the role unchanged.
            if (jsonObject1.getString("pType").equals("1")) {
                mdlxrlx.setText("老板");
            }
            if (jsonObject1.getString("pType").equals("2")) {
                mdlxrlx.setText("店长");
            }
            if (jsonObject1.getString("pType").equals("3")) {
                mdlxrlx.setText("店员");
            }
            mdlxrxx.setText(jsonObject1.getString("tName"));
            mdphone.setText(jsonObject1.getString("sPhone"));
            jfdj.setText(jsonObject1.getString("price"));
            fdjf.setText(jsonObject1.getString("dayMax"));
            mfsc.setText(jsonObject1.getString("freeM"));
            // Each lineMeal entry pairs a minute count with a money value. The money goes to the
            // row for 60, 120, 180, 300 or 1440 minutes, which are 1, 2, 3 and 5 hours and a full
            // day.
            JSONArray jsonArray = jsonObject1.getJSONArray("lineMeal");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonArray1 = jsonArray.getJSONObject(i);
                // get returns the raw value, and Objects.equals is false across types, so min must
                // arrive as a JSON string: "60" matches, but a numeric 60 sets nothing. A later
                // entry with the same min overwrites an earlier one.
                if (Objects.equals(jsonArray1.get("min"), "60")) {
                    xyxs.setText(jsonArray1.getString("money"));
                }
                if (Objects.equals(jsonArray1.get("min"), "120")) {
                    xlxs.setText(jsonArray1.getString("money"));
                }
                if (Objects.equals(jsonArray1.get("min"), "180")) {
                    xsxs.setText(jsonArray1.getString("money"));
                }
                if (Objects.equals(jsonArray1.get("min"), "300")) {
                    xwxs.setText(jsonArray1.getString("money"));
                }
                if (Objects.equals(jsonArray1.get("min"), "1440")) {
                    xesxs.setText(jsonArray1.getString("money"));
                }
            }
            // Picasso fetches the img URL asynchronously and puts the image into the store photo
            // view.
            Picasso.with(MyStoreActivity.this).load(jsonObject1.getString("img")).into(MTZP);
            shztlx.setText(jsonObject1.getString("sType"));
            shztmc.setText(jsonObject1.getString("fullName"));
            shphone.setText(jsonObject1.getString("mPhone"));
            shfcbl.setText(jsonObject1.getString("ratio"));
            // The progress dialog is dismissed only after every field above has been set.
            dialog.dismiss();
        } else if (code.equals("301")) {
            dialog.dismiss();
            Toast.makeText(MyStoreActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (code.equals("500")) {
            dialog.dismiss();
            Toast.makeText(MyStoreActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            Toast.makeText(MyStoreActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    //OKHttp网络请求失败
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Toast.makeText(MyStoreActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
