/*
 * Displays one staff member's name, phone and time as passed in the result bundle by the list
 * page, and deletes that member on confirmation. onCreate reads the bundle and its id before
 * MyFindByID fills the text views from it. staffDel posts only that id to edit/staffDel. A 200
 * reply closes the page, and any other outcome keeps it open with a toast.
 */
package com.zalletra.miandian.mycenter.staffadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 页面：员工信息
 */
public class YuanGongXinXiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private Button ShanChu;

    private TextView name;
    private TextView phone;
    private TextView time;

    /**
     * Created per delete request and dismissed on every reply path.
     */
    private CustomDialog dialog;//加载框

    /**数据瓶*/
    private Bundle bundle;
    /**员工ID*/
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_yuangongxinxi);

        StatusBarUtil.setColorNoTranslucent(YuanGongXinXiActivity.this, getResources().getColor(R.color.blue, getTheme()));

        //获取数据
        bundle = getIntent().getBundleExtra("result");
        // The page must be started with a result bundle; getBundleExtra returns null without one,
        // and this line would then throw.
        ID = bundle.getString("id");

        /**初始化控件*/
        MyFindByID();
    }

    public void MyFindByID(){

        FanHui = findViewById(R.id.yuangongxinxi_fanhui);
        FanHui.setOnClickListener(this);

        ShanChu = findViewById(R.id.yuangongxinxi_ShanChu);
        ShanChu.setOnClickListener(this);

        name = findViewById(R.id.yuangongxinxi_name);
        // The texts are set once from the bundle and are not reloaded from the server.
        name.setText(bundle.getString("name"));

        phone = findViewById(R.id.yuangongxinxi_phone);
        phone.setText(bundle.getString("phone"));

        time = findViewById(R.id.yuangongxinxi_time);
        time.setText(bundle.getString("time"));
    }

    @Override
    public void onClick(View v){

        switch (v.getId()){

            case R.id.yuangongxinxi_fanhui:

                finish();
                break;
            case R.id.yuangongxinxi_ShanChu:

                // Deletion happens only from the positive button, and the two cancel flags below
                // force an explicit choice.
                AlertDialog alertDialog = new AlertDialog.Builder(YuanGongXinXiActivity.this)
                        .setTitle("提示")
                        .setMessage("您确定要删除该员工吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                /**删除帐号*/
                                staffDel();

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**接口：删除账户*/
    public void staffDel(){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Assigned before the request so the callbacks below can dismiss it.
        dialog = new CustomDialog(YuanGongXinXiActivity.this);
        dialog.show();

        JSONObject Params = new JSONObject();
        try {

            // The member id from the bundle is the only parameter sent.
            Params.put("id", ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/staffDel", Params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {

                try {

                    JSONObject jsonObject = new JSONObject(str);

                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();

                    // Only 200 finishes the page after showing the server's msg; 301, 500 and
                    // other codes just dismiss the dialog and show msg, keeping the page open.
                    if (code.equals("200")){

                        dialog.dismiss();
                        Toast.makeText(YuanGongXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // The list page does not reload on return, so the deleted entry stays
                        // visible there until a pull-down.
                        finish();
                    }else if (code.equals("301")){

                        dialog.dismiss();
                        Toast.makeText(YuanGongXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else if (code.equals("500")){

                        dialog.dismiss();
                        Toast.makeText(YuanGongXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else {

                        dialog.dismiss();
                        Toast.makeText(YuanGongXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                    // An unparsable reply dismisses the spinner silently and leaves the page open.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {

                // A transport failure shows a generic toast, and the member stays displayed for a
                // retry.
                Toast.makeText(YuanGongXinXiActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
}
