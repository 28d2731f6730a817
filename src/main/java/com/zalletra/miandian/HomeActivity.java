/*
 * Home dashboard screen for an Android app. On creation it binds eight counter text views and a
 * set of navigation tiles, then POSTs the stored account id and type to "common/getDevInfo" and
 * fills the counters from the JSON reply. Pulling down re-runs the same request, and each network
 * callback ends the refresh. Tapping a tile opens another screen. The scan icon first checks the
 * camera permission, then launches a QR capture screen and forwards the decoded text to a
 * device-check screen. Startup also fetches a notice to show in a dialog and prompts for a
 * password when none is stored.
 */
package com.zalletra.miandian;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.assetsadministration.SheBetActivity;
import com.zalletra.miandian.assetsadministration.ZiChanGuanLiActivity;
import com.zalletra.miandian.cooperativepartner.HeZuohuobanActivity;
import com.zalletra.miandian.mycenter.MyCenterActivity;
import com.zalletra.miandian.mycenter.incomestatistics.ShouYiTongJiActivity;
import com.zalletra.miandian.mycenter.mybill.WoDeZhangDanActivity;
import com.zalletra.miandian.mymerchant.WoDeShangHuActivity;
import com.zalletra.miandian.myorder.WoDeDingDanActivity;
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.newstore.NewMendianActivity;
import com.zalletra.miandian.revenuechart.ShouYiZouShiTuActivity;
import com.zalletra.miandian.richscan.CheckDevActivity;
import com.zalletra.miandian.storethequery.MenDianChaXunActivity;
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

public class HomeActivity extends AppCompatActivity  implements View.OnClickListener {
    /**
     * Navigation tiles; onClick maps each tile's view id to the screen it opens.
     */
    private LinearLayout Xinjianmendian, Wodemengdian, Hezhuohuoban, Zichanguanli, Wodeshanghu, Wodedingdan,
            Mendianchaxun, Zaixiancaigou, Shouyizoushitu, Huodongzhongxin, Gerenzhopngxin;
    private ImageView SheBeiZ;
    private ImageView SheBeiL;
    private ImageView Sao;

    /**
     * Display-only counters filled by PostString: JRSY from "icome", JRCGDD from "order", BYSY
     * from "mouthIcome", BZCGDD from "mouthOrder", LJSY from "countIcome", LJCGDD from
     * "countOrder", ZXSB from "onLine", LXSB from "offLine".
     */
    private TextView JRSY;
    private TextView JRCGDD;
    private TextView BYSY;
    private TextView BZCGDD;
    private TextView LJSY;
    private TextView LJCGDD;
    private TextView ZXSB;
    private TextView LXSB;
    private MySharedPreferences mySharedPreferences;
    /**
     * Loading dialog shown by getHOMEData and dismissed by the reply handlers; a pull-to-refresh
     * replaces it with a new instance before re-requesting.
     */
    private CustomDialog dialog;

    /**
     * Static handle to the live home screen, set in onCreate and cleared in onDestroy so other
     * code can reach or finish it.
     */
    public static Activity Home;
    private RefreshLayout refreshLayout;
    /**
     * Request code passed to the scanner and checked again in onActivityResult to pick out scan
     * results.
     */
    private final int REQUEST_CODE_SCAN = 111;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.acitivity_home);
        // Publish this instance through the static field before any other setup runs.
        Home = this;
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        mySharedPreferences = new MySharedPreferences();
        dialog = new CustomDialog(this);
        // Views are bound before the first data request so the counters exist when PostString
        // writes into them.
        HomeViewByID();
        getHOMEData();
        refreshLayout = (RefreshLayout) findViewById(R.id.home_smartRefreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        // Each pull re-shows a fresh loading dialog and repeats the dashboard request; the
        // callbacks in getHOMEData stop the refresh animation.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // 下拉刷新
            dialog = new CustomDialog(this);
            getHOMEData();
        });
        OkhttpUtils.UpDataInitialize(this);
        // The notice request and the password check run independently of the dashboard request;
        // either may show a dialog over the home screen.
        getNotice();
        setPassword();
    }

    @Override
    protected void onDestroy() {
        // Clear the static handle only if it still points at this instance, so destroying an older
        // copy cannot null out a newer home screen.
        if (Home == this) {
            Home = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up the views and registers this activity as their click listener: the two device
     * icons, the scan icon and every tile. The counter text views get no listener.
     */
    private void HomeViewByID() {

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
        Hezhuohuoban = (LinearLayout) findViewById(R.id.hezhuohuoban);
        Hezhuohuoban.setOnClickListener(this);
        Zichanguanli = (LinearLayout) findViewById(R.id.zichanguanli);
        Zichanguanli.setOnClickListener(this);
        Wodeshanghu = (LinearLayout) findViewById(R.id.wodeshanghu);
        Wodeshanghu.setOnClickListener(this);
        Wodedingdan = (LinearLayout) findViewById(R.id.wodedingdan);
        Wodedingdan.setOnClickListener(this);
        Mendianchaxun = (LinearLayout) findViewById(R.id.mendianchaxun);
        Mendianchaxun.setOnClickListener(this);
        Zaixiancaigou = (LinearLayout) findViewById(R.id.zaixiancaigou);
        Zaixiancaigou.setOnClickListener(this);
        Shouyizoushitu = (LinearLayout) findViewById(R.id.shouyizoushitu);
        Shouyizoushitu.setOnClickListener(this);
        Huodongzhongxin = (LinearLayout) findViewById(R.id.huodongzhongxin);
        Huodongzhongxin.setOnClickListener(this);
        Gerenzhopngxin = (LinearLayout) findViewById(R.id.gerenzhopngxin);
        Gerenzhopngxin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            // Both device icons open the same screen and differ only in the int "s" inside the
            // "result" bundle: 0 for home_shebeiz, 1 for home_shebeil.
            case R.id.home_shebeiz:
                Intent intent = new Intent(HomeActivity.this, SheBetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("s", 0);
                intent.putExtra("result", bundle);
                startActivity(intent);
                break;
            case R.id.home_shebeil:
                Intent intent2 = new Intent(HomeActivity.this, SheBetActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("s", 1);
                intent2.putExtra("result", bundle2);
                startActivity(intent2);
                break;
            case R.id.home_sao:
                // Without camera permission, request it with code 123 instead of scanning; the
                // scan then starts from onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//申请相机权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                } else {
                    Scan();
                }
                break;
            // The store-creation screen receives its title text in the "result" bundle under
            // "title".
            case R.id.xinjianmendian:
                Intent intent4 = new Intent(HomeActivity.this, NewMendianActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("title", "新建门店");
                intent4.putExtra("result", bundle3);
                startActivity(intent4);
                break;
            case R.id.wodemengdian:
                startActivity(new Intent(HomeActivity.this, MyMenDianActivity.class));
                break;
            case R.id.hezhuohuoban:
                startActivity(new Intent(HomeActivity.this, HeZuohuobanActivity.class));
                break;
            case R.id.zichanguanli:
                startActivity(new Intent(HomeActivity.this, ZiChanGuanLiActivity.class));
                break;
            case R.id.wodeshanghu:
                startActivity(new Intent(HomeActivity.this, WoDeShangHuActivity.class));
                break;
            case R.id.wodedingdan:
                startActivity(new Intent(HomeActivity.this, WoDeDingDanActivity.class));
                break;
            case R.id.mendianchaxun:
                startActivity(new Intent(HomeActivity.this, MenDianChaXunActivity.class));
                break;
            // Tile ids and target class names do not follow the same naming here; this switch
            // alone decides which screen each tile opens.
            case R.id.zaixiancaigou:
                startActivity(new Intent(HomeActivity.this, WoDeZhangDanActivity.class));
                break;
            case R.id.shouyizoushitu:
                startActivity(new Intent(HomeActivity.this, ShouYiZouShiTuActivity.class));
                break;
            case R.id.huodongzhongxin:
                startActivity(new Intent(HomeActivity.this, ShouYiTongJiActivity.class));
                break;
            case R.id.gerenzhopngxin:
                startActivity(new Intent(HomeActivity.this, MyCenterActivity.class));
                break;
        }
    }

    //扫码二维码
    public void Scan(){
        // Scanner options: the bottom bar, album picker and flashlight toggle are shown, while
        // beep and vibration are off. The config travels under the "zxingConfig" extra, and the
        // screen is started for a result tagged REQUEST_CODE_SCAN.
        Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(true);
        config.setPlayBeep(false);
        config.setShake(false);
        config.setShowAlbum(true);
        config.setShowFlashLight(true);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**处理扫描结果（在界面上显示）*/
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // Only an OK result for the scan request gets here, so a cancelled scan is ignored.
            // The decoded text under "codedContent" is toasted and then passed to CheckDevActivity
            // in a "result" bundle under "content".
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(HomeActivity.this, CheckDevActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the camera request made in onClick. The length check covers an
        // interrupted request that returns an empty array. On denial nothing happens until the
        // icon is tapped again.
        if (requestCode == 123 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Scan();
        }
    }

    //--------------------------------------------------------------------------------------网络请求数据--------------------------------------------------------------------------------------------------------
    /**
     * 获取首页数据
     */
    public void getHOMEData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // The dialog is shown before the request so it stays up until Ok or No dismisses it
        // through PostString or PostNoString.
        dialog.show();
        // The account id and type from shared preferences form the request body, e.g.
        // {"id":"...","type":"..."}.
        String id = mySharedPreferences.getAccountId(HomeActivity.this);
        String type = mySharedPreferences.getAccountType(HomeActivity.this);

        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the raw body goes to PostString and the refresh is marked successful; on a
        // network error PostNoString runs and the refresh is marked failed.
        OkhttpUtils.httpAppPost("common/getDevInfo", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostString(response);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception error) {
                PostNoString(error);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * 首页数据请求成功
     */
    public void PostString(String response) {
        // "msg" is read before the code is checked, so a reply lacking it throws JSONException
        // even when the code is 200. Codes are compared as text, so a numeric 200 and "200" both
        // match. Example: {"code":200,"msg":"ok","data":{"icome":12.5,...}} shows "12.5" in JRSY.
        // A missing data key also throws; the catch then dismisses the dialog and shows a generic
        // retry toast.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                JSONObject data = (JSONObject) jsonObject.get("data");
                JRSY.setText(data.get("icome").toString());
                JRCGDD.setText(data.get("order").toString());
                BYSY.setText(data.get("mouthIcome").toString());
                BZCGDD.setText(data.get("mouthOrder").toString());
                LJSY.setText(data.get("countIcome").toString());
                LJCGDD.setText(data.get("countOrder").toString());
                ZXSB.setText(data.get("onLine").toString());
                LXSB.setText(data.get("offLine").toString());
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            } else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(HomeActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 首页数据联网请求失败
     */
    public void PostNoString(Exception error) {
        // Network failure: close the dialog, log the exception and tell the user to retry; the
        // counters keep their previous text.
        dialog.dismiss();
        Log.i("错误：", error.toString());
        Toast.makeText(HomeActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置密码
     */
    public void setPassword(){
        // Shows the password dialog when the stored password is empty or is the literal text
        // "null".
        if (mySharedPreferences.getPassWord(this).equals("")||mySharedPreferences.getPassWord(this).equals("null")||mySharedPreferences.getPassWord(this)==null){
            PassWordDialog passWordDialog = new PassWordDialog(this);
            passWordDialog.show();
        }
    }

    /**
     * 获取公告
     */
    public void getNotice() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // The request body is always the fixed pair {"notice":"notice"}.
        String notice = "notice";
        JSONObject params = new JSONObject();
        try {
            params.put("notice", notice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getNotice", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                // Only a 200 reply with title, content and publisher in "data" shows the notice.
                // Any other code shows nothing, and a missing field throws JSONException, which is
                // only printed, so no dialog appears.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.get("code").toString();
                    if (code.equals("200")) {
                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                        String title = jsonObj.getString("title");
                        String content = jsonObj.getString("content");
                        String publisher = jsonObj.getString("publisher");
                        NoticeDialog noticeDialog = new NoticeDialog(HomeActivity.this,title,content,publisher);
                        noticeDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception error) {
                // Notice network failures are only logged; the user sees nothing.
                Log.i("错误：", error.toString());
            }
        });
    }
}
