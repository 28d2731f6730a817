/*
 * Shows the details of one store and offers actions on it: signing a merchant, editing the store,
 * editing prices and deleting it. The store id comes from the launch intent and is posted to
 * "common/getStoreDetails". PostString keeps the parsed reply in the jsonObject field, fills three
 * cards and hides any card whose fields fail to parse. The click handlers read the reply's "data"
 * object through storeData, so those buttons do nothing until a reply has arrived. Deleting asks
 * for confirmation, posts to "edit/storeDel" and on success closes this screen and the details
 * screen.
 */
package com.zalletra.miandian.mystore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.newstore.JiaGeXinXiActivity;
import com.zalletra.miandian.newstore.MenDianXiuGaiActivity;
import com.zalletra.miandian.newstore.QianYueShangHuActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Objects;

import org.json.JSONException;

public class MenDianXinXiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private LinearLayout XGMD, XGJG, QianYueShangHu, SCMD;
    private TextView mdid, mdzt, name, mddq, mddz, mdpl, sfls, rjxf,
            cjsj, qyshsj, mdlxrlx, mdlxrxx, mdphone, jfdj, fdjf, mfsc,
            xyxs, xsxs, xwxs, xesxs, shztlx, shztmc, shphone, shfcbl;
    private ImageView MTZP;
    /**
     * Whole parsed reply from the last detail load, written by PostString. It is null until the
     * first reply, and storeData uses that to turn the navigation buttons into no-ops.
     */
    private JSONObject jsonObject;
    /**
     * Progress dialog shared by loading and deleting. Each request replaces it with a new
     * instance, and each reply path dismisses whichever instance is current.
     */
    private CustomDialog dialog;
    /**
     * Store id from the launch intent, sent as "storeId" by both the detail request and the delete
     * request.
     */
    private String ID;
    //控制隐藏页面
    private CardView mengdianxiangqing_l6, mengdianxiangqing_l7, mengdianxiangqing_l4;   //计费规则、消毒服务、商户信息

    //实例化MenDianXiangQingActivity
    private MenDianXiangQingActivity menDianXiangQingActivity = new MenDianXiangQingActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mendianxinxi);

        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));

        //获取传递的门店ID值
        Bundle bundle = getIntent().getBundleExtra("result");
        // The launcher must put a Bundle under "result" holding "SHOPID". getBundleExtra returns
        // null without it, and this line then throws.
        this.ID = bundle.getString("SHOPID");

        // Views must be bound before the request starts, because PostString writes straight into
        // these fields.
        MyFindByID();
        getMyShopData();
    }

    //获取控件的实例方法
    public void MyFindByID(){
        //实例化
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
        jfdj = (TextView) findViewById(R.id.jfdj);
        fdjf = (TextView) findViewById(R.id.fdjf);
        mfsc = (TextView) findViewById(R.id.mfsc);
        xyxs = (TextView) findViewById(R.id.xyxs);
        xsxs = (TextView) findViewById(R.id.xsxs);
        xwxs = (TextView) findViewById(R.id.xwxs);
        xesxs = (TextView) findViewById(R.id.xesxs);
        shztlx = (TextView) findViewById(R.id.shztlx);
        shztmc = (TextView) findViewById(R.id.shztmc);
        shphone = (TextView) findViewById(R.id.shlxdh);
        shfcbl = (TextView) findViewById(R.id.shfcbl);

        mengdianxiangqing_l6 = (CardView) findViewById(R.id.mengdianxiangqing_l6);
        mengdianxiangqing_l7 = (CardView) findViewById(R.id.mengdianxiangqing_l7);
        mengdianxiangqing_l4 = (CardView) findViewById(R.id.mengdianxiangqing_l4);

        MTZP = (ImageView) findViewById(R.id.mtzp);

        //返回
        FanHui = (ImageView) findViewById(R.id.mengdianxiangqing_fanhui);
        FanHui.setOnClickListener(this);

        //签约商户
        QianYueShangHu = (LinearLayout) findViewById(R.id.mendianxiangqing_qianyueshanghu);
        QianYueShangHu.setOnClickListener(this);

        //修改门店信息
        XGMD = (LinearLayout) findViewById(R.id.mendianxiangqing_xgmdxx);
        XGMD.setOnClickListener(this);

        //修改价格
        XGJG = (LinearLayout) findViewById(R.id.mendianxiangqing_xgjg);
        XGJG.setOnClickListener(this);

        //删除门店
        SCMD = (LinearLayout) findViewById(R.id.mendianxiangqing_scmd);
        SCMD.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each of the three navigation cases first calls storeData and breaks silently while no
        // store data is loaded.
        switch (v.getId()){
            //返回按钮
            case R.id.mengdianxiangqing_fanhui:
                finish();
                break;
            //签约商户
            case R.id.mendianxiangqing_qianyueshanghu:
                JSONObject jsonObject1s = storeData();
                if (jsonObject1s == null) break;
                String STOREID = jsonObject1s.getString("id");
                Intent qianyue = new Intent(this, QianYueShangHuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msg",STOREID);
                bundle.putString("code", "1");      //判断返回值
                qianyue.putExtra("result",bundle);
                startActivity(qianyue);
                break;
            //修改门店信息
            case R.id.mendianxiangqing_xgmdxx:
                JSONObject storeId = storeData();
                if (storeId == null) break;
                String STOREID1 = storeId.getString("id");
                Intent xgmd = new Intent(this,MenDianXiuGaiActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("storeId",STOREID1);
                xgmd.putExtra("result",bundle1);
                // Request code 11 is matched in onActivityResult, so the edit screen can trigger a
                // reload by replying with result 22.
                startActivityForResult(xgmd,11);
                break;
            //修改价格
            case R.id.mendianxiangqing_xgjg:
                JSONObject shopprice = storeData();
                if (shopprice == null) break;
                // Passes the raw pricing values from the reply. It is started without a request
                // code, so returning from it does not reload this screen.
                Intent jiage = new Intent(this,JiaGeXinXiActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("code", "1");
                bundle2.putString("storeId",shopprice.getString("id"));
                bundle2.putString("lineMeal",shopprice.getString("lineMeal"));
                bundle2.putString("price",shopprice.getString("price"));
                bundle2.putString("unitTime",shopprice.getString("unitTime"));
                bundle2.putString("freeM",shopprice.getString("freeM"));
                bundle2.putString("dayMax",shopprice.getString("dayMax"));
                jiage.putExtra("result",bundle2);

                startActivity(jiage);
                break;
            //删除门店
            case R.id.mendianxiangqing_scmd:
                //提示框
                AlertDialog mdialog = new AlertDialog.Builder(this)
                        .setTitle("删除门店")
                        .setMessage("您确定要删除该门店吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                StoreDel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create();
                mdialog.setCanceledOnTouchOutside(false);  //点击对话框以外时，对话框不消失
                mdialog.setCancelable(false);   //点击返回键，对话框不消失
                mdialog.show();
                break;
            default:
                break;
        }
    }

    //当前门店数据（未加载时为null）
    private JSONObject storeData(){
        // Returns the "data" object of the last reply. This is null before any reply, and also
        // when that reply carried no "data", because fastjson's getJSONObject yields null for a
        // missing key.
        return jsonObject == null ? null : jsonObject.getJSONObject("data");
    }

    //获取门店详情数据
    public void getMyShopData(){
        // A new dialog is created on every call, including the reload after editing, so the field
        // always points at the one now showing.
        dialog = new CustomDialog(this);
        dialog.show();

        //new 一个OKHTTP
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //创建请求体对象
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            // A null ID is not rejected here: org.json's put with a null value removes the key, so
            // the body is sent without "storeId".
            jsonObject.put("storeId", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //提交数据
        okhttpUtils.httpAppPost("common/getStoreDetails",jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostString(response);
            }

            @Override
            public void No(Exception E) {
                PostNoString(E);
            }
        });
    }

    //解析后返回的数据
    public void PostString(String response){
        // The field is overwritten with the full reply whatever its code, so storeData reads from
        // this reply afterwards even when the load was not successful.
        jsonObject = JSON.parseObject(response);
        // The reply must carry both "code" and "msg", because both are turned into strings without
        // a null check.
        String code = jsonObject.get("code").toString();
        String msg = jsonObject.get("msg").toString();

        //1.如果成功，就显示数据
        if (code.equals("200")){
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

            // The basic-info block has its own try. A failure stops the rest of this block only,
            // and the pricing and merchant blocks below still run.
            try {

                mdid.setText(jsonObject1.getString("id"));  //店铺id

                //这里要做出判断来显示门店状态（后台合作商户id为空）
                if(jsonObject1.getString("merchantId") == null || jsonObject1.getString("merchantId").equals("") || jsonObject1.getString("merchantId").equals("null")){
                    mdzt.setText("未签约");
                }else{
                    mdzt.setText("已签约");
                }

                name.setText(jsonObject1.getString("storeName"));   //门店名称
                mddq.setText(jsonObject1.getString("location"));    //门店地区
                mddz.setText(jsonObject1.getString("address"));     //门店地址
                mdpl.setText(jsonObject1.getString("siteName"));    //门店片区
                // isChain values other than "0" and "1" leave the text view unchanged.
                if(jsonObject1.getString("isChain").equals("0")){
                    sfls.setText("否");
                }
                if(jsonObject1.getString("isChain").equals("1")){
                    sfls.setText("是");
                }
                rjxf.setText(jsonObject1.getString("perConsume"));  //人均消费
                cjsj.setText(jsonObject1.getString("createTime"));  //创建时间
                qyshsj.setText(jsonObject1.getString("signingTime"));   //签约商户时间

                // Only pType "1", "2" and "3" are mapped. Any other value leaves the contact-type
                // view unchanged.
                if(jsonObject1.getString("pType").equals("1")){
                    mdlxrlx.setText("老板");   //门店联系人类型
                }
                if(jsonObject1.getString("pType").equals("2")){
                    mdlxrlx.setText("店长");   //门店联系人类型
                }
                if(jsonObject1.getString("pType").equals("3")){
                    mdlxrlx.setText("店员");   //门店联系人类型
                }
                mdlxrxx.setText(jsonObject1.getString("tName"));    //门店联系人姓名
                mdphone.setText(jsonObject1.getString("sPhone"));   //门店联系方式

            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The pricing card stays visible only if every line here succeeds. If unitTime is
            // missing, fastjson's getInteger returns null, unboxing into int throws, and the catch
            // hides the card.
            try {
                //计费规则
                int pric = jsonObject1.getInteger("unitTime");   //单位时间（15分钟/半小时/一小时）
                String unitP = jsonObject1.getString("price");   //单位时间价格

                String price = null;
                // Example: unitTime 30 with price "5" gives "5元/半小时". Any unit other than 15 or
                // 30, such as 60 or 45, falls through to the per-hour label.
                if (pric == 15){
                    price = unitP + "元/15分钟";
                }
                else if(pric == 30){
                    price = unitP + "元/半小时";
                }else{
                    price = unitP + "元/小时";
                }
                jfdj.setText(price);    //单价
                fdjf.setText(jsonObject1.getString("dayMax"));      //封顶价格
                mfsc.setText(jsonObject1.getString("freeM"));       //免费时长
                mengdianxiangqing_l6.setVisibility(View.VISIBLE);
            }catch (Exception e ){
                e.printStackTrace();
                mengdianxiangqing_l6.setVisibility(View.GONE);  //不显示该模块
            }

            try {
                //按时长的套餐价格
                JSONArray xddj = jsonObject1.getJSONArray("lineMeal");
                for (int k = 0; k < xddj.size(); k++) {
                    JSONObject type = xddj.getJSONObject(k);
                    // Objects.equals compares the raw value with a String. Only entries whose
                    // "min" is the string "60", "180", "300" or "720" fill the four fields; a
                    // numeric 60 parses as Integer and does not match.
                    if(Objects.equals(type.get("min"),"60")){
                        xyxs.setText(type.getString("money"));
                    }
                    if(Objects.equals(type.get("min"),"180")){
                        xsxs.setText(type.getString("money"));
                    }
                    if(Objects.equals(type.get("min"),"300")){
                        xwxs.setText(type.getString("money"));
                    }
                    if(Objects.equals(type.get("min"),"720")){
                        xesxs.setText(type.getString("money"));
                    }
                }
                mengdianxiangqing_l7.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
                mengdianxiangqing_l7.setVisibility(View.GONE);  //不显示该模块
            }

            try {
                //商户信息
                Picasso.with(this).load(jsonObject1.getString("img")).into(MTZP);   //门头照片
                // sType "1" is shown as 企业 and "0" as 个人. Other values leave the view unchanged.
                if(jsonObject1.getString("sType").equals("1")){
                    shztlx.setText("企业");    //商户主体类型
                }
                if(jsonObject1.getString("sType").equals("0")){
                    shztlx.setText("个人");    //商户主体类型
                }
                shztmc.setText(jsonObject1.getString("fullName"));    //商户主体名称
                shphone.setText(jsonObject1.getString("mPhone"));    //商户联系电话
                shfcbl.setText(jsonObject1.getString("ratio"));    //门店分成比例
                mengdianxiangqing_l4.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
                mengdianxiangqing_l4.setVisibility(View.GONE);  //不显示该模块
            }

            // The dialog is dismissed only after all three blocks have run, so the loading
            // indicator covers the whole fill.
            dialog.dismiss();
        }
        else if (code.equals("301")){    //提示错误信息
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }
        else if (code.equals("500")){   //提示错误信息
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }else {
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }

    }

    //返回值失败处理
    public void PostNoString(Exception E){
        // Called for a failed request, as opposed to a reply with an error code. It logs the
        // exception and shows a generic retry message.
        dialog.dismiss();
        Log.i("错误：",E.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    //门店删除
    public void StoreDel(){
        //new 一个OKHTTP
        OkhttpUtils okhttpUtils = new OkhttpUtils();

        // Replaces the dialog field, so the delete reply handlers dismiss this instance rather
        // than the one used for loading.
        dialog = new CustomDialog(this);
        dialog.show();

        //创建请求体对象
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("storeId", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //提交数据
        okhttpUtils.httpAppPost("edit/storeDel",jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostDelString(response);
            }

            @Override
            public void No(Exception E) {
                PostDelNoString(E);
            }
        });
    }

    //门店删除后获得的值的结果
    public void PostDelString(String response){
        // This local shadows the field, so a delete reply never replaces the store data held by
        // the field.
        JSONObject jsonObject = JSON.parseObject(response);
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");

        //1.成功
        if(code.equals("200")){
            dialog.dismiss();
            Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
            //关闭指定页面方法
            menDianXiangQingActivity.MenDianXiangQing.finish();
            finish();
        }
        else if (code.equals("301")){    //提示错误信息
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }
        else if (code.equals("500")){   //提示错误信息
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }else {
            dialog.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }
    }

    public void PostDelNoString(Exception E){
        dialog.dismiss();
        Log.i("错误：",E.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen started with request code 11 replies with result 22.
        // Any other request or result leaves the shown data as it is.
        if (requestCode == 11 && resultCode == 22)
        {
            getMyShopData();
        }
    }
}
