/*
 * Confirms a device identified by a scanned code. onCreate extracts a serial number from the scan
 * text, and estimateDev posts it with the stored account id and type to the server. Depending on
 * the reply, the device id and serial number are handed to SheBeiXinXiActivity and this page
 * closes, or this page is filled with store, contact and device details. Pull-to-refresh repeats
 * the same request with the same serial number. A non-200 code, an unparsable reply or a network
 * failure shows a toast and closes the page.
 */
package com.zalletra.miandian.richscan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.assetsadministration.SheBeiXinXiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：设备信息
 * 类：确认设备信息
 */
public class CheckDevActivity extends AppCompatActivity {

    // 控件
    private TextView storeName,storeId,HName,Hphone,Name,Phone,DevSn,DevXH,DevZT,DevBSTime;
    /**
     * Pull-to-refresh container. Every reply path of estimateDev ends its refresh with success or
     * failure, including the first load that no pull started.
     */
    private RefreshLayout refreshLayout;
    /**
     * Holds the raw scan text only until onCreate trims it; after that, both the first request and
     * every pull-to-refresh send the trimmed value.
     */
    private String DevSN = null;
    private ImageView FanHui;

    //数据缓存
    private MySharedPreferences mySharedPreferences;

    // 加载动画
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_checkdevl);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // Views must be bound before estimateDev runs, because its callback writes to
        // refreshLayout and the text views.
        MyFindByID();

        //获取上一个页面发送的数据(设备SN)
        Bundle extras = getIntent().getBundleExtra("result");
        // The scan text arrives as the string content inside a bundle stored under the extra
        // result.
        DevSN = extras.getString("content");
        if (DevSN != null && !DevSN.equals("")){
            //取最后一个"/"之后的部分作为SN
            DevSN = DevSN.substring(DevSN.lastIndexOf("/")+1);
            estimateDev(DevSN);
        }else {
            // Null or empty scan text closes the page before any request is made.
            Toast.makeText(CheckDevActivity.this,"扫描信息异常",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * 关联控件
    * */
    public void MyFindByID(){
        // 顶部标题文本
        storeName = findViewById(R.id.wodedingan_list_0);
        storeId = findViewById(R.id.wodedingan_list_1);

        // 相关负责人文本
        HName = findViewById(R.id.hnmme);
        Hphone = findViewById(R.id.hphone);
        Name = findViewById(R.id.sname);
        Phone = findViewById(R.id.sphone);

        // 设备相关信息
        DevSn = findViewById(R.id.devsn);
        DevXH = findViewById(R.id.devxh);
        DevZT = findViewById(R.id.devzt);
        DevBSTime = findViewById(R.id.devtime);

        //菜单布局控件
        refreshLayout = findViewById(R.id.ckdev_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//设置 Header 为 经典 样式
        // A pull reruns estimateDev with the trimmed SN in the field, so it shows a new dialog and
        // sends the same request again.
        refreshLayout.setOnRefreshListener(refreshlayout->{
            //下拉刷新触发
            estimateDev(DevSN);
        });

        // 左上角返回
        FanHui=findViewById(R.id.ckdev_fanhui);
        FanHui.setOnClickListener(view -> finish());
    }

    /**
     * 核实设备
     * 通过SN
    * */
    public void estimateDev(String SN){

        new OkhttpUtils();
        // A new dialog replaces the field on every call. The callback dismisses it for any reply
        // with code 200, for other codes, for parse errors and for network failure.
        dialog = new CustomDialog(this);
        dialog.show();

        //获取缓存数据
        mySharedPreferences = new MySharedPreferences();
        // Account id and type are read from preferences on every call, so a refresh sends whatever
        // values are stored at that moment.
        String AccountId = mySharedPreferences.getAccountId(this);//缓存取账号ID
        String AccountType = mySharedPreferences.getAccountType(this);//缓存取账号类型

        //账号ID、账号类型和设备SN封存
        JSONObject map = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing it, so a missing
        // account id or type is simply absent from the request.
        try {
            map.put("id",AccountId);
            map.put("type",AccountType);
            map.put("sn",SN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //向服务端请求数据
        OkhttpUtils.httpAppPost("common/getScanDevDetails", map, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String gets) {
                try {
                    //如果请求成功
                    JSONObject jsonObj = new JSONObject(gets);
                    String code = jsonObj.getString("code");
                    String msg = jsonObj.getString("msg");
                    // Under code 200, msg is a mode flag. "0" hands DEVID and SN to
                    // SheBeiXinXiActivity and closes this page. "1" fills this page. Any other
                    // value only ends the refresh and dismisses the dialog.
                    if (code.equals("200")){
                        refreshLayout.finishRefresh(true);//刷新成功
                        dialog.dismiss();
                        if (msg.equals("0")){
                            //打开设备信息页面
                            dialog.dismiss();
                            JSONObject dataobj = jsonObj.getJSONObject("data");

                            Intent intent = new Intent(CheckDevActivity.this, SheBeiXinXiActivity.class);
                            Bundle extras = new Bundle();
                            // get(...).toString() accepts any JSON type for id and sn, so a
                            // numeric id is passed on in its text form.
                            extras.putString("DEVID",dataobj.get("id").toString());
                            extras.putString("SN",dataobj.get("sn").toString());
                            intent.putExtra("result", extras);
                            startActivity(intent);
                            // Finishing right after startActivity means Back from the device page
                            // does not return to this confirmation page.
                            finish();
                        }
                        if (msg.equals("1")){
                            //在当前页展示设备信息
                            dialog.dismiss();
                            JSONObject dataobj = jsonObj.getJSONObject("data");
                            // Each field uses getString, so a missing key throws and sends the
                            // whole reply to the catch block, which closes the page even if some
                            // views were already filled.
                            storeName.setText(dataobj.getString("storeName"));
                            storeId.setText(dataobj.getString("storeId"));
                            HName.setText(dataobj.getString("fullName"));
                            Hphone.setText(dataobj.getString("fullPhone"));
                            Name.setText(dataobj.getString("contactsName"));
                            Phone.setText(dataobj.getString("contactsPhone"));
                            DevSn.setText(dataobj.getString("sn"));
                            DevXH.setText(dataobj.getString("csq"));

                            //设备状态判断操作(状态0在线1离线)
                            String Zt = dataobj.getString("status");
                            // A status other than 0 or 1 leaves the previous status text in place.
                            if (Zt.equals("0")){
                                DevZT.setText("在线");
                            }
                            if (Zt.equals("1")){
                                DevZT.setText("离线");
                            }
                            DevBSTime.setText(dataobj.getString("deployTime"));
                        }

                    }else {
                        // For a non-200 code, the server's msg is shown to the user as the error
                        // text before the page closes.
                        dialog.dismiss();
                        Toast.makeText(CheckDevActivity.this,msg,Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh(false);//刷新失败
                        finish();
                    }
                } catch (JSONException e) {
                    // Covers a body that is not JSON and a reply missing any key read above,
                    // including a 200 reply without data.
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(CheckDevActivity.this,"请求数据失败",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishRefresh(false);//刷新失败
                    finish();
                }
            }
            @Override
            public void No(Exception e) {
                // No reply at all: show a network error and close, as the other failure paths do.
                dialog.dismiss();
                Toast.makeText(CheckDevActivity.this,"联网请求数据失败",Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh(false);//刷新失败
                finish();
            }
        });
    }

}
