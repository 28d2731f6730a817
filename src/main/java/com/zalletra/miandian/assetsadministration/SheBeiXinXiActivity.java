/*
 * Shows one device's details on two swipeable pages: device info and an order list. It also offers
 * three server actions: edit the remark, restart, or recover the device. Header taps and swipes
 * both restyle the two tab titles. Each action first asks for confirmation in an AlertDialog, then
 * goes through putDevMessage, which shows a loading CustomDialog and posts JSON. The reply comes
 * back to PostString or PostNoString, and every path through them dismisses the shared loading
 * dialog.
 */
package com.zalletra.miandian.assetsadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheBeiXinXiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private TextView Title0,Title1;
    private LinearLayout xgbz,sbcq,sbhs;
    private ViewPager myViewPager;
    private List<Fragment> list;
    private TabFragmentPagerAdapter adapter;
    /**
     * Loading dialog created anew by each putDevMessage call and dismissed by PostString or
     * PostNoString; a second request replaces the reference, so callbacks can dismiss only the
     * latest one.
     */
    private CustomDialog dialog;
    /**
     * Both come from the launching intent; DEVID feeds the remark and recovery requests and both
     * pages, SN feeds the restart request and the info page.
     */
    private String DEVID,SN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shebeixinxi);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));
        Bundle result =getIntent().getBundleExtra("result");
        // The intent must carry a "result" bundle; without it getBundleExtra returns null and
        // getString here throws.
        DEVID=result.getString("DEVID");SN=result.getString("SN");
        // A missing DEVID closes the screen with an error toast, but finish() only requests
        // closing, so the view setup below still runs for this instance.
        if (DEVID==null){
            finish();
            Toast.makeText(SheBeiXinXiActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
        }
        MyFindByID();
        initView();
    }

    public void MyFindByID(){
        myViewPager=(ViewPager)findViewById(R.id.shebeixinxi_viewpager);
        Title0=(TextView)findViewById(R.id.shebeixinxi_title0);Title0.setOnClickListener(this);
        Title1=(TextView)findViewById(R.id.shebeixinxi_title1);Title1.setOnClickListener(this);
        xgbz=(LinearLayout)findViewById(R.id.shebeixinxi_xgbz);xgbz.setOnClickListener(this);
        sbcq=(LinearLayout)findViewById(R.id.shebeixinxi_sbcq);sbcq.setOnClickListener(this);
        sbhs=(LinearLayout)findViewById(R.id.shebeixinxi_sbhs);sbhs.setOnClickListener(this);
        FanHui=(ImageView)findViewById(R.id.shebeixinxi_fanhui);FanHui.setOnClickListener(this);
    }

    /**
     * The order of list defines the page indices: 0 is the info fragment and 1 is the order list;
     * both onPageSelected and onClick assume this order.
     */
    public void initView(){
        myViewPager.addOnPageChangeListener(new SheBeiXinXiActivity.MyPagerChangeListener());
        list=new ArrayList<>();
        list.add(new Fragment_shebeiixnxi(DEVID,SN));
        list.add(new Fragment_dingdanliebiao(DEVID));
        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    /**
     * 自定义滑动页面适配监听器
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int i) {
            // The selected header gets the _0 drawable and white text, the other gets _1 and blue;
            // onClick repeats the same styling, so both must be changed together.
            switch (i){
                case 0:
                    Title0.setBackground(getDrawable(R.drawable.shezhuo_0));Title1.setBackground(getDrawable(R.drawable.sheyou_1));
                    Title0.setTextColor(getResources().getColor(R.color.white,getTheme()));Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
                case 1:
                    Title0.setBackground(getDrawable(R.drawable.shezhuo_1));Title1.setBackground(getDrawable(R.drawable.sheyou_0));
                    Title1.setTextColor(getResources().getColor(R.color.white,getTheme()));Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int i) {}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shebeixinxi_fanhui:
                finish();
            break;
            // A tap styles the headers at once; when the page actually changes, the page listener
            // applies the same styling again.
            case R.id.shebeixinxi_title0:
                myViewPager.setCurrentItem(0);
                Title0.setBackground(getDrawable(R.drawable.shezhuo_0));Title1.setBackground(getDrawable(R.drawable.sheyou_1));
                Title0.setTextColor(getResources().getColor(R.color.white,getTheme()));Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
            break;
            case R.id.shebeixinxi_title1:
                myViewPager.setCurrentItem(1);
                Title0.setBackground(getDrawable(R.drawable.shezhuo_1));Title1.setBackground(getDrawable(R.drawable.sheyou_0));
                Title1.setTextColor(getResources().getColor(R.color.white,getTheme()));Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
            break;
            case R.id.shebeixinxi_xgbz:
                // LengthFilter caps the remark at 10 characters, so at most 10 reach
                // putDevMessage; an empty remark is not blocked and is sent as is.
                final EditText et = new EditText(this);
                et.setHint("输入新的备注(限10字)");
                et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                // This local variable shadows the field of the same name, so the field still holds
                // the loading dialog used by the network callbacks.
                AlertDialog dialog=new AlertDialog.Builder(this).setTitle("修改备注")
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String Remarks=et.getText().toString();
                                //提交服务器
                                putDevMessage(0,DEVID,Remarks);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).create();
                // With both cancel options off, the dialog closes only through its buttons; the
                // negative button does nothing beyond closing it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            break;
            case R.id.shebeixinxi_sbcq:
                AlertDialog exit =new AlertDialog.Builder(this)
                        .setTitle("重启设备")
                        .setMessage("您确定要重启该设备吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restart passes an empty remark; putDevMessage sends the SN field
                                // for this type, not the DEVID argument.
                                putDevMessage(1,DEVID,"");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).create();
                exit.setCanceledOnTouchOutside(false);
                exit.setCancelable(false);
                exit.show();
            break;
            case R.id.shebeixinxi_sbhs:
                AlertDialog xc =new AlertDialog.Builder(this)
                        .setTitle("设备回收")
                        .setMessage("您确定要回收该设备吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                putDevMessage(2,DEVID,"");//DEVID=ID
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).create();
                xc.setCanceledOnTouchOutside(false);
                xc.setCancelable(false);
                xc.show();
            break;
            default:
            break;
        }
    }

    //服务器,0备注/1重启/2回收
    public void putDevMessage(final int type, String DEVID, String Remarks){
        new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        String url="";
        JSONObject jobj=new JSONObject();
        try {
            if (type==0) {
                url = "edit/devRemarks";
                jobj.put("remarks",Remarks);
                jobj.put("devId",DEVID);
            }
            if (type==1){
                url = "edit/devReset";
                jobj.put("sn",SN);
            }
            if (type==2){
                url = "edit/devRecovery";
                jobj.put("id",DEVID);
            }
        } catch (JSONException e) {e.printStackTrace();}
        OkhttpUtils.httpAppPost(url, jobj, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                SheBeiXinXiActivity.this.PostString(type,result);
            }
            @Override
            public void No(Exception e) {
                SheBeiXinXiActivity.this.PostNoString(e);
            }
        });
    }

    /**
     * Reads code via toString, so a numeric 200 and the string "200" both count as success; a
     * reply that is not JSON or lacks code or msg lands in the catch block with a generic toast.
     */
    public void PostString(int i,String result){
        try {
            JSONObject jobj = new JSONObject(result);
            String code = jobj.get("code").toString();
            String msg = jobj.get("msg").toString();
            // On success the toast depends on the action type, and only recovery (2) also closes
            // this screen.
            if (code.equals("200")) {
                dialog.dismiss();
                switch (i){
                    case 0:Toast.makeText(SheBeiXinXiActivity.this,"备注修改成功",Toast.LENGTH_SHORT).show();
                    break;
                    case 1:Toast.makeText(SheBeiXinXiActivity.this,"设备重启成功",Toast.LENGTH_SHORT).show();
                    break;
                    case 2:Toast.makeText(SheBeiXinXiActivity.this,"设备回收成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
            } else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(SheBeiXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(SheBeiXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(SheBeiXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(SheBeiXinXiActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Runs for transport failures only. It logs, toasts and dismisses the loading dialog.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(SheBeiXinXiActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}
