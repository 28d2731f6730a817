/*
 * Runs the staff home screen, which shows income, order and device counts and links to the other
 * work screens. On creation it binds the views and posts the account id and type to
 * "common/getDevInfo". PostString then writes eight counters into the text views, and
 * pull-to-refresh repeats that request. Clicks open the device list, the store screens or asset
 * management, start a camera-gated QR scan whose text goes to the device check screen, or log out.
 * Creation also fetches a system notice and opens a password dialog when no password is stored.
 */
package com.zalletra.miandian.staffhomepage;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.assetsadministration.SheBetActivity;
import com.zalletra.miandian.assetsadministration.ZiChanGuanLiActivity;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.newstore.NewMendianActivity;
import com.zalletra.miandian.richscan.CheckDevActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.NoticeDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.PassWordDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffHomePageActivity extends AppCompatActivity implements View.OnClickListener {

    private RefreshLayout refreshLayout;
    /**
     * Counter views filled by PostString from the data keys icome, order, mouthIcome, mouthOrder,
     * countIcome, countOrder, onLine and offLine, in that order.
     */
    private TextView JRSY,JRCGDD,BYSY,BZCGDD,LJSY,LJCGDD,ZXSB,LXSB;
    private ImageView SheBeiZ,SheBeiL,Sao;
    private LinearLayout Xinjianmendian,Wodemengdian,Zichanguanli;
    private Button TuiChu;
    private MySharedPreferences mySharedPreferences;
    /**
     * Loading dialog shared by getYGSYData, which shows it, and PostString and PostNoString, which
     * dismiss it; each pull-to-refresh replaces it with a new one.
     */
    private CustomDialog dialog ;
    private OkhttpUtils okhttpUtils;
    /**
     * Request code that onActivityResult checks to tell a scan result apart from other results.
     */
    private int REQUEST_CODE_SCAN = 111;///二维码扫描请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) this).getSupportActionBar().hide();
        setContentView(R.layout.activity_yuangongshouye);
        // The status bar is tinted with the app's blue colour.
        StatusBarUtil.setColorNoTranslucent(StaffHomePageActivity.this,this.getResources().getColor(R.color.blue));
        mySharedPreferences = new MySharedPreferences();
        dialog = new CustomDialog(StaffHomePageActivity.this);
        // Views must be bound before getYGSYData runs, because its response handlers write into
        // them.
        MyFindByID();
        getYGSYData();
        // Both request callbacks call finishRefresh on this field, so it must be set by the time a
        // reply arrives.
        refreshLayout = (RefreshLayout) findViewById(R.id.home_smartRefreshLayout);
        //刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // A new dialog is created before each refresh because getYGSYData shows whatever
                // the dialog field holds.
                dialog = new CustomDialog(StaffHomePageActivity.this);
                getYGSYData();
            }
        });
        getNotice();
        setPassword();
    }

    //控件绑定
    public void MyFindByID(){
        SheBeiZ = (ImageView) findViewById(R.id.home_shebeiz);
        SheBeiZ.setOnClickListener(this);
        SheBeiL = (ImageView) findViewById(R.id.home_shebeil);
        SheBeiL.setOnClickListener(this);
        JRSY = (TextView) findViewById(R.id.home_jrsy);
        JRCGDD = (TextView) findViewById(R.id.home_jrcgdd);
        BYSY = (TextView) findViewById(R.id.home_bysy);
        BZCGDD = (TextView) findViewById(R.id.home_bzcgdd);
        LJSY = (TextView) findViewById(R.id.home_ljsy);
        LJCGDD = (TextView) findViewById(R.id.home_ljcgdd);
        ZXSB = (TextView) findViewById(R.id.home_zxsb);
        LXSB = (TextView) findViewById(R.id.home_lxsb);
        Sao = (ImageView) findViewById(R.id.home_sao);
        Sao.setOnClickListener(this);
        Xinjianmendian = (LinearLayout) findViewById(R.id.xinjianmendian);
        Xinjianmendian.setOnClickListener(this);
        Wodemengdian = (LinearLayout) findViewById(R.id.wodemengdian);
        Wodemengdian.setOnClickListener(this);
        Zichanguanli = (LinearLayout) findViewById(R.id.zichanguanli);
        Zichanguanli.setOnClickListener(this);
        TuiChu = (Button) findViewById(R.id.yuangong_tuichu);
        TuiChu.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
            // Each case is chosen by the clicked view's id; views without a case do nothing.
            switch (v.getId()){
                case R.id.home_shebeiz://总设备
                    // Opens the device list with int "s" = 0 inside a Bundle stored under the
                    // extra "result"; the home_shebeil case below sends s = 1 the same way.
                    Intent intent_home_shebeiz = new Intent(StaffHomePageActivity.this, SheBetActivity.class);
                    Bundle bundle_home_shebeiz = new Bundle();
                    bundle_home_shebeiz.putInt("s",0);
                    intent_home_shebeiz.putExtra("result", bundle_home_shebeiz);
                    startActivity(intent_home_shebeiz);
                    break;
                case R.id.home_shebeil:
                    Intent intent_home_shebeil = new Intent(StaffHomePageActivity.this, SheBetActivity.class);
                    Bundle bundle_home_shebeil = new Bundle();
                    bundle_home_shebeil.putInt("s",1);
                    intent_home_shebeil.putExtra("result", bundle_home_shebeil);
                    startActivity(intent_home_shebeil);
                    break;
                case R.id.home_sao:
                    // Without camera permission this asks for it, and onRequestPermissionsResult
                    // starts the scan only if it is granted; otherwise the scan starts at once.
                    if (ContextCompat.checkSelfPermission(StaffHomePageActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StaffHomePageActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                    } else {
                        Scan();
                    }
                    break;
                case R.id.xinjianmendian://跳转到新建门店界面
                    startActivity(new Intent(StaffHomePageActivity.this,NewMendianActivity.class));
                    break;
                case R.id.wodemengdian://跳转到我的门店
                    startActivity(new Intent(StaffHomePageActivity.this,MyMenDianActivity.class));
                    break;
                case R.id.zichanguanli://跳转到资产管理
                    startActivity(new Intent(StaffHomePageActivity.this,ZiChanGuanLiActivity.class));
                    break;
                case R.id.yuangong_tuichu://退出按钮
                    // Logging out clears every entry in the "UserData" preferences, and commit
                    // writes that synchronously. Only then does the login screen start, and finish
                    // removes this screen so Back does not return to it.
                    SharedPreferences prefs = getSharedPreferences("UserData",MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.commit();
                    startActivity(new Intent(StaffHomePageActivity.this, LoginActivity.class));
                    finish();
                default: break;
            }
    }

    public void Scan(){
        Intent intent = new Intent(this, CaptureActivity.class);
        // Scanner options: bottom bar, beep, album picker and flashlight on, vibration off, passed
        // under the extra "zxingConfig".
        ZxingConfig zx_config = new ZxingConfig();
        zx_config.setShowbottomLayout(true);
        zx_config.setPlayBeep(true);
        zx_config.setShake(false);
        zx_config.setShowAlbum(true);
        zx_config.setShowFlashLight(true);
        intent.putExtra("zxingConfig",zx_config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
    /**
     * 扫码结果跳转到设备检查页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_SCAN that carries data is handled; a cancelled
        // scan does nothing.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if(data != null){
                // The decoded text is read from "codedContent", shown briefly, and forwarded to
                // CheckDevActivity as "content" inside the "result" Bundle.
                String scanResult = data.getStringExtra("codedContent");
                Toast.makeText(StaffHomePageActivity.this,scanResult,Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(StaffHomePageActivity.this, CheckDevActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content", scanResult);
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        }
    }
    /**
     * Permission request code shared by the camera request in onClick and the check in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CAMERA:
                // A denied request, or one with an empty result array, leaves the scan unstarted
                // and shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Scan();
                }
        }
    }



    /**
     * 获取员工首页的数据
     */
    public void getYGSYData(){
        okhttpUtils = new OkhttpUtils();
        // The dialog is shown before the request and stays up until PostString or PostNoString
        // dismisses it.
        dialog.show();
        String id = mySharedPreferences.getAccountId(StaffHomePageActivity.this);
        String type = mySharedPreferences.getAccountType(StaffHomePageActivity.this);
        JSONObject postjson = new JSONObject();
        try
        {
            // The body is {"id": account id, "type": account type}, both read from stored
            // preferences; if put fails the trace is printed and the request is still sent.
            postjson.put("id",id);
            postjson.put("type",type);
        }catch (JSONException e){
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getDevInfo", postjson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                // On success the JSON is parsed and the refresh indicator ends as successful; on
                // failure it ends as failed.
                PostString(response);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    public void PostString(String response){
        try {
            // The dialog is dismissed first so it closes even when parsing throws below.
            dialog.dismiss();
            JSONObject IDTypejson = new JSONObject(response);
            // Code is compared as a string: "200" fills the counters, and any other code,
            // including "301" and "500", only toasts the server's msg.
            String code = IDTypejson.get("code").toString();
            String msg = IDTypejson.get("msg").toString();
            if(code.equals("200")){
                // A "data" value that is missing or null throws JSONException, which is caught
                // below and reported with the generic network-failure toast.
                JSONObject Datajson = (JSONObject) IDTypejson.get("data");
                String Icome = Datajson.get("icome").toString();
                JRSY.setText(Icome);
                // This local string shares the field's name, so the field must be reached through
                // this.JRCGDD; ZXSB and LXSB below follow the same pattern.
                String JRCGDD = Datajson.get("order").toString();
                this.JRCGDD.setText(JRCGDD);
                String MouthIcome = Datajson.get("mouthIcome").toString();
                BYSY.setText(MouthIcome);
                String MouthOrder = Datajson.get("mouthOrder").toString();
                BZCGDD.setText(MouthOrder);
                String countIcome = Datajson.get("countIcome").toString();
                LJSY.setText(countIcome);
                String countOrder = Datajson.get("countOrder").toString();
                LJCGDD.setText(countOrder);
                String ZXSB = Datajson.get("onLine").toString();
                this.ZXSB.setText(ZXSB);
                String LXSB = Datajson.get("offLine").toString();
                this.LXSB.setText(LXSB);
                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(StaffHomePageActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(StaffHomePageActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(StaffHomePageActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(StaffHomePageActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }
    public void PostNoString(Exception e){
        // The exception is only logged; the user sees a generic "request failed, try again later"
        // toast.
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(StaffHomePageActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * 密码为空时弹出设置密码对话框
     */
    public void setPassword(){
        String psWord = mySharedPreferences.getPassWord(StaffHomePageActivity.this);
        // An empty stored password or the literal text "null" opens PassWordDialog.
        if(psWord.equals("") || psWord.equals("null") || psWord.equals(null)){
            new PassWordDialog(StaffHomePageActivity.this).show();
        }
    }

    /**
     * 获取系统公告
     */
    public void getNotice(){
        okhttpUtils = new OkhttpUtils();
        JSONObject postjson = new JSONObject();
        try
        {
            // The server receives a fixed body {"notice":"notice"}.
            postjson.put("notice","notice");
        }catch (JSONException e){
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("common/getNotice", postjson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                try {
                    JSONObject IDTypejson = new JSONObject(response);
                    Log.i("公告：<<<<<<<<<<<<","PostString: "+IDTypejson);
                    String code = IDTypejson.get("code").toString();
                    Log.i("验证码：",code);
                    String msg = IDTypejson.get("msg").toString();
                    // Only code "200" opens a NoticeDialog with the title, content and publisher
                    // strings. Other codes are ignored, and a parse error is only printed.
                    if(code.equals("200")){
                        JSONObject data = IDTypejson.getJSONObject("data");
                        String title = data.getString("title");
                        String content = data.getString("content");
                        String publisher = data.getString("publisher");
                        // This local dialog is separate from the loading dialog field, so showing
                        // the notice leaves the loading dialog untouched.
                        NoticeDialog dialog = new NoticeDialog(StaffHomePageActivity.this,title,content,publisher);
                        dialog.show();
                    }else if(code.equals("301")){

                    }else if(code.equals("500")){
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {
                // A failed notice request is only logged, with no message to the user.
                Log.i("错误：",e.toString());
            }
        });
    }



}
