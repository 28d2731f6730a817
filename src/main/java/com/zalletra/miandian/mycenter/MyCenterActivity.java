/*
 * Shows the signed-in user's personal center and routes to its sub-screens. On create it fills the
 * name, phone and customer-service number from values cached through MySharedPreferences, then
 * posts the account id and type to common/getUserInfo and overwrites those fields with the
 * server's data. The parsed data object is kept in json and read later by the click handler to
 * dial the service number and to pass points to the points store; pull-to-refresh repeats the same
 * request. Every clickable view goes through the one onClick switch, and the logout button clears
 * the stored user data before closing this and the home screen.
 */
package com.zalletra.miandian.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.activitycenter.HuoDongZhongXinActivity;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mycenter.aboutus.GuanYuWoMenActivity;
import com.zalletra.miandian.mycenter.accountsetting.ZhangHuSheZhiActivity;
import com.zalletra.miandian.mycenter.devapply.SheBeiShenLingActivity;
import com.zalletra.miandian.mycenter.financeadministration.CaiWuGuanLiActivity;
import com.zalletra.miandian.mycenter.integralstore.JiFenShangChengActivity;
import com.zalletra.miandian.mycenter.myapplication.FaQiDeShenQingActivity;
import com.zalletra.miandian.mycenter.myapproval.ShenPiDeShenQingActivity;
import com.zalletra.miandian.mycenter.staffadministration.YuanGongGuanLiActivity;
import com.zalletra.miandian.mycenter.vipadministration.VIPGuanLiActivity;
import com.zalletra.miandian.onlineprocurement.ZaiXianCaiGouActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every button and row, so adding a clickable view
 * needs both a setOnClickListener(this) call in MyFindByID and a matching case in onClick.
 */
public class MyCenterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A new loading dialog is created on each getData call; the field holds only the latest one,
     * which PostString and PostNoString dismiss.
     */
    private CustomDialog dialog;
    /**
     * Stays null until the first response with code 200, and onClick checks it before reading tel
     * or point from it.
     */
    private JSONObject json;//获取到的数据保存
    private RefreshLayout refreshLayout;
    private TextView FRBL,LXKF,WDSP,WDJF,WOSQ,KFDH,NAME,PHONE;
    private LinearLayout FQDSQ,SPDSQ;
    private RelativeLayout R1,R2,R3,R4,R5,R6,R7,R8;
    private Button Tlogin;
    private ImageView FanHui,XiuGai;

    private MySharedPreferences mySharedPreferences;

    /**
     * mySharedPreferences must be created before MyFindByID, which reads cached values from it,
     * and getData runs last because its callbacks write into the views MyFindByID looks up.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_gerenzhongxin);
        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        //SP存储类初始化
        mySharedPreferences =  new MySharedPreferences();
        //界面组件的初始化
        MyFindByID();
        //数据
        getData();
    }
    /**
     * Cached name, phone and service number are shown right away, so the page is filled before the
     * network reply arrives.
     */
    public void MyFindByID(){

        FRBL = (TextView) findViewById(R.id.gerenzhongxin_frbl);//分润比例
        WDSP  = (TextView) findViewById(R.id.gerenzhongxin_wdsp);//我的审批
        WOSQ = (TextView) findViewById(R.id.gerenzhongxin_wdsq);//我的申请
        WDJF  = (TextView) findViewById(R.id.gerenzhongxin_wdjf);//我的积分
        KFDH  = (TextView) findViewById(R.id.kfphone);//客服电话
        KFDH.setText(mySharedPreferences.getKFphone(this));
        NAME  = (TextView) findViewById(R.id.gerenzhongxin_name);//姓名
        String trueName = mySharedPreferences.getTrueName(this);
        NAME.setText(trueName);
        PHONE  = (TextView) findViewById(R.id.gerenzhongxin_phone);//手机号码
        String phone = mySharedPreferences.getPhone(this);
        PHONE.setText(phone);

        refreshLayout = (RefreshLayout)findViewById(R.id.grzx_smartRefreshLayout);
        //设置 Header 为 经典 样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Each pull runs the full request again; its Ok or No callback ends the refresh animation
        // as success or failure.
        refreshLayout.setOnRefreshListener(layout -> {
            getData();
        });

        LXKF = (TextView) findViewById(R.id.lxkf);
        FanHui = (ImageView) findViewById(R.id.gerenzhongxin_fanhui);//返回按钮
        FanHui.setOnClickListener(this);

        LXKF.setOnClickListener(this);

        XiuGai = (ImageView) findViewById(R.id.gerenzhongxin_xiugai);//修改按钮
        XiuGai.setOnClickListener(this);

        FQDSQ = (LinearLayout) findViewById(R.id.gerenzhongxin_fqsq);//发起的申请
        FQDSQ.setOnClickListener(this);
        SPDSQ = (LinearLayout) findViewById(R.id.gerenzhongxin_spsq);//审批的申请
        SPDSQ.setOnClickListener(this);

        Tlogin = (Button) findViewById(R.id.gerenzhongxin_tloginButton);
        Tlogin.setOnClickListener(this);

        R1 = (RelativeLayout) findViewById(R.id.geren_tixianguanli);
        R1.setOnClickListener(this);

        R2 = (RelativeLayout) findViewById(R.id.geren_yuangongguanli);
        R2.setOnClickListener(this);

        R3 = (RelativeLayout) findViewById(R.id.geren_wodezhangdan);
        R3.setOnClickListener(this);

        R4 = (RelativeLayout) findViewById(R.id.geren_wodejifen);
        R4.setOnClickListener(this);

        R5= (RelativeLayout) findViewById(R.id.geren_wodevip);
        R5.setOnClickListener(this);

        R6 = (RelativeLayout) findViewById(R.id.geren_mendianshouyitongji);
        R6.setOnClickListener(this);

        R7 = (RelativeLayout) findViewById(R.id.geren_guanyuwomeng);
        R7.setOnClickListener(this);

        R8 = (RelativeLayout) findViewById(R.id.geren_sebeishenling);
        R8.setOnClickListener(this);

    }
    //获取数据的方法
    public void getData() {
        new OkhttpUtils();
        //设置加载动画
        dialog = new CustomDialog(this);
        // Shown before the request is sent; every branch of PostString and PostNoString dismisses
        // it.
        dialog.show();

        //2.设置上传数据
        JSONObject PostJson = new JSONObject();
        try {
            // If a put fails, the exception is only logged and the request is still sent with
            // whatever fields were already set.
            PostJson.put("id", mySharedPreferences.getAccountId(this));
            PostJson.put("type", mySharedPreferences.getAccountType(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Ok hands the body to PostString and then finishes the refresh as successful; No hands
        // the exception to PostNoString and finishes it as failed.
        OkhttpUtils.httpAppPost("common/getUserInfo", PostJson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                PostString(data);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });

    }
    // Post请求返回后的显示
    public void PostString(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            // code and msg are read through get().toString(), so a numeric 200 and the string
            // "200" both pass the check below; a missing code or msg throws and lands in the catch
            // branch.
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                //1.保存数据
                json = (JSONObject) jsonObject.get("data");
                NAME.setText(json.getString("name"));
                PHONE.setText(json.getString("phone"));
                FRBL.setText("分润比例:"+json.getString("shareRatio")+"%");
                WDSP.setText(json.getString("approval"));
                WOSQ.setText(json.getString("apply"));
                WDJF.setText(json.getString("point"));
                KFDH.setText(json.getString("tel"));
                //2.将客服电话保存到SP
                mySharedPreferences.setKFphone(this,json.getString("tel"));
                dialog.dismiss();

            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            // Reached when the body is not valid JSON or an expected key is missing; any earlier
            // view updates stay as they are.
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    /**
     * Called when the request itself fails. json is not touched, so data from an earlier
     * successful load stays usable by onClick.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; ids without a case fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.gerenzhongxin_fanhui:
                finish();
                break;
            case R.id.gerenzhongxin_xiugai:
                startActivity(new Intent(this,ZhangHuSheZhiActivity.class));
                break;
             case R.id.lxkf:
                 // The message shows KFDH, which may be the cached number; the dial uses tel from
                 // json, or the shown number while json is not loaded.
                 AlertDialog dialog1 = new AlertDialog.Builder(this)
                         .setTitle("提示")
                         .setMessage("拨打客服电话？\n客服电话："+KFDH.getText().toString())
                         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 //数据未加载成功时使用显示的缓存电话号码
                                 if (json == null) {
                                     // Without loaded data the dial falls back to the number on
                                     // screen, which MyFindByID set from the cached value.
                                     startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + KFDH.getText().toString())));
                                     return;
                                 }
                                 try {
                                     // With data loaded, the dialed number comes from the latest
                                     // response, which can differ from the text shown in the
                                     // prompt if KFDH was changed after loading.
                                     Uri data = Uri.parse("tel:" + json.getString("tel"));
                                     Intent intent = new Intent(Intent.ACTION_DIAL, data);
                                     startActivity(intent);
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         })
                         .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {

                             }
                         })
                         .create();
                 // Together with setCancelable(false), the prompt can only be closed with one of
                 // its two buttons, not by touching outside it or pressing back.
                 dialog1.setCanceledOnTouchOutside(false);
                 dialog1.setCancelable(false);
                 dialog1.show();
                 break;
            case R.id.gerenzhongxin_fqsq:
                startActivity(new Intent(this, FaQiDeShenQingActivity.class));
                break;
            case R.id.gerenzhongxin_spsq:
                startActivity(new Intent(this, ShenPiDeShenQingActivity.class));
                break;
            case R.id.gerenzhongxin_tloginButton:
                // Logout clears every key in the "UserData" preferences file; commit writes
                // synchronously, so the data is gone before the login screen starts.
                SharedPreferences sp = getSharedPreferences("UserData",MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                startActivity(new Intent(this, LoginActivity.class));   //执行跳转
                // The home activity held in HomeActivity.Home is finished along with this one, so
                // pressing back from the login screen does not return to either.
                HomeActivity.Home.finish();
                finish();
                break;
            case R.id.geren_tixianguanli:
                startActivity(new Intent(this, CaiWuGuanLiActivity.class));
                break;
            case R.id.geren_yuangongguanli:
                startActivity(new Intent(this,YuanGongGuanLiActivity.class));
                break;
            case R.id.geren_wodezhangdan:
                startActivity(new Intent(this,ZaiXianCaiGouActivity.class));
                break;
            case R.id.geren_wodejifen:
                //数据未加载成功时没有积分信息
                if (json == null) {
                    break;
                }
                try {
                    Intent intent = new Intent(this, JiFenShangChengActivity.class);
                    Bundle bundle = new Bundle();
                    //当前积分
                    bundle.putInt("point", json.getInt("point"));
                    //冰川币
                    bundle.putInt("icePoint", json.getInt("icePoint"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.geren_wodevip:
                startActivity(new Intent(this,VIPGuanLiActivity.class));
                break;
            case R.id.geren_sebeishenling:
                startActivity(new Intent(this, SheBeiShenLingActivity.class));
                break;
            case R.id.geren_mendianshouyitongji:
                startActivity(new Intent(this, HuoDongZhongXinActivity.class));
                break;
            case R.id.geren_guanyuwomeng:
                Intent intent = new Intent(this,GuanYuWoMenActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same "result" extra key as the points store, here carrying a single
                // int, color, set to 0.
                bundle.putInt("color",0);
                intent.putExtra("result",bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
