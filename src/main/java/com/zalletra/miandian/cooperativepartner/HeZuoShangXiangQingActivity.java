/*
 * Shows one partner's detail screen. onCreate reads the partner id from the "result" bundle and
 * posts it to common/partnerDetails, and getData then fills two groups of text views: the shop and
 * device counts, and the profile fields. The shared CustomDialog is shown before each request and
 * dismissed on every outcome branch. The edit button forwards the displayed profile text to the
 * edit screen under request code 10, and the details reload when that screen returns. The delete
 * button asks for confirmation, posts to edit/partnerDel and, on code 200, returns RESULT_OK and
 * closes.
 */
package com.zalletra.miandian.cooperativepartner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoShangXiangQingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView YQYMD,WQYMD,XZSBS,YBSSB,CDSBS,CDXS,ZXSBS,LXSBS;
    private TextView HZSID,HZSLX,NAME,PHONE,FRBL,BEIZ;
    private ImageView FanHui;
    private TextView XiuGai,JieChu;
    private OkhttpUtils okhttpUtils;
    private CustomDialog dialog;
    /**
     * Partner id taken from the launching intent; it is used again to reload after editing and as
     * the id sent for deletion.
     */
    private String ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hezuoshangxiangqing);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        dialog = new CustomDialog(this);
        // Views must be bound before the request is sent, since getData writes into them.
        MyFindByID();
        Bundle bundle = getIntent().getBundleExtra("result");
        // Without the bundle there is no id to load, so the screen closes at once; the return
        // keeps onCreate from reading the absent bundle.
        if (bundle == null){
            Toast.makeText(this, "加载合作商信息失败", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        ID = bundle.getString("HZSID");
        getPartnerData(ID);
    }

    public void MyFindByID(){
        YQYMD = (TextView)findViewById(R.id.yqymd);
        WQYMD = (TextView)findViewById(R.id.wqymd);
        XZSBS = (TextView)findViewById(R.id.xzsbs);
        YBSSB = (TextView)findViewById(R.id.ybssb);
        CDSBS = (TextView)findViewById(R.id.cdsb);
        CDXS = (TextView)findViewById(R.id.cdx);
        ZXSBS = (TextView)findViewById(R.id.zxsb);
        LXSBS = (TextView)findViewById(R.id.lxsb);

        HZSID = (TextView)findViewById(R.id.hezuoshangxiangqing_id);
        HZSLX = (TextView)findViewById(R.id.hezuoshangxiangqing_lx);
        NAME = (TextView)findViewById(R.id.hezuoshangxiangqing_name);
        PHONE = (TextView)findViewById(R.id.hezuoshangxiangqing_phone);
        FRBL = (TextView)findViewById(R.id.hezuoshangxiangqing_fcbl);
        BEIZ = (TextView)findViewById(R.id.hezuoshangxiangqing_bz);
        FanHui = (ImageView)findViewById(R.id.hezuoshangxiangqing_fanhui);
        FanHui.setOnClickListener(this);
        XiuGai = (TextView)findViewById(R.id.hezuoshangxiangqing_xgzl);
        XiuGai.setOnClickListener(this);
        JieChu = (TextView)findViewById(R.id.hezuoshangxiangqing_jchzs);
        JieChu.setOnClickListener(this);
    }

    /**
     * 合作商详情
     */
    public void getPartnerData(String partnerId){
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("partnerId",partnerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok hands the raw body to PostString and No hands the failure to PostNoString; every path
        // through either one dismisses the dialog.
        okhttpUtils.httpAppPost("common/partnerDetails", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                    PostString(response);
            }
            @Override
            public void No(Exception e) {
                    PostNoString(e);
            }
        });
    }

    public void PostString(String response){
        try {
            JSONObject Object = new JSONObject(response);
            // Both code and msg are read before branching, so a reply lacking either key throws
            // and lands in the catch, even when it would have been a success.
            String code = Object.get("code").toString();
            String msg = Object.get("msg").toString();
            // Only 200 carries usable data, and getData dismisses the dialog itself; 301, 500 and
            // any other code all dismiss and show the server's msg.
            if (code.equals("200")){
                getData((JSONObject)Object.get("data"));
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(HeZuoShangXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
        }
    }

    public void PostNoString(Exception e){
        dialog.dismiss();
        Toast.makeText(HeZuoShangXiangQingActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public void getData(JSONObject object){
        try {
            Log.i("合作商信息:",""+object);
            YQYMD.setText(object.get("signed").toString());
            WQYMD.setText(object.get("noSigned").toString());
            XZSBS.setText(object.get("idle").toString());
            // Derived count: for devAll 10 and idle 3 this shows 7. getInt throws for a missing or
            // non-numeric field, which ends in the catch and closes the screen.
            int i = object.getInt("devAll") - object.getInt("idle");
            YBSSB.setText(String.valueOf(i));
            CDSBS.setText(object.get("devAll").toString());
            CDXS.setText(object.get("lineAll").toString());
            ZXSBS.setText(object.get("onDev").toString());
            // Second derived count: devAll 10 and onDev 6 gives 4.
            i = object.getInt("devAll") - object.getInt("onDev");
            LXSBS.setText(String.valueOf(i));

            HZSID.setText(object.get("id").toString());
            // tt 0 shows 个人 and tt 1 shows 企业; any other value leaves HZSLX with whatever text it
            // already had.
            if (object.get("tt").toString().equals("0")){
                HZSLX.setText("个人");
            }if (object.get("tt").toString().equals("1")){
                HZSLX.setText("企业");
            }
            NAME.setText(object.get("fullName").toString());
            PHONE.setText(object.get("phone").toString());
            FRBL.setText(object.get("shareRatio").toString());
            BEIZ.setText(object.get("remarks").toString());
            // Dismissed only after every field is set; a failure before this point is handled in
            // the catch.
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(HeZuoShangXiangQingActivity.this, "加载合作商信息失败", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hezuoshangxiangqing_fanhui:
                finish();
                break;
            case R.id.hezuoshangxiangqing_xgzl:
                // The edit screen gets the values as displayed, so type arrives as the label 个人 or
                // 企业 rather than the tt code.
                Intent intent = new Intent(HeZuoShangXiangQingActivity.this,XiuGaiHeZuoShangActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("HZSID",HZSID.getText().toString());
                bundle.putString("type",HZSLX.getText().toString());
                bundle.putString("name",NAME.getText().toString());
                bundle.putString("phone",PHONE.getText().toString());
                bundle.putString("ratio",FRBL.getText().toString());
                bundle.putString("remarks",BEIZ.getText().toString());
                intent.putExtra("result",bundle);
                // Request code 10 is the one onActivityResult checks to reload the details.
                startActivityForResult(intent,10);
                break;
            case R.id.hezuoshangxiangqing_jchzs:
                // This local AlertDialog named dialog hides the CustomDialog field only within
                // this case.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定要解除该合作商？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes by ID from the intent, not by the id text shown on
                                // screen.
                                partnerDel(ID);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                // Neither an outside touch nor back dismisses it, so the user must pick confirm or
                // cancel.
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    public void partnerDel(String id){
        okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failures go to PostNoString, so a network error while deleting shows the same message as
        // one while loading.
        okhttpUtils.httpAppPost("edit/partnerDel", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostDelString(response);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostDelString(String response) {
        try {
            JSONObject Object = new JSONObject(response);
            String code = Object.get("code").toString();
            String msg = Object.get("msg").toString();
            // On 200 the caller receives RESULT_OK and this screen closes; every other code keeps
            // the screen open and shows the server's msg.
            if (code.equals("200")){
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, "解除成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(HeZuoShangXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(HeZuoShangXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the edit screen, whatever its result code, sets this screen's result to
        // RESULT_OK and reloads the details with the same ID.
        if (requestCode == 10){
            setResult(RESULT_OK);
            getPartnerData(ID);
        }
    }
}
