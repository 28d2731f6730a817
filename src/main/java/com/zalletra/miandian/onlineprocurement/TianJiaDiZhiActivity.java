/*
 * Screen for adding a delivery address: a name, a phone number, a province-city-district region
 * picked from a three-level wheel picker, and a street address. Tapping the region field fills
 * Province, City and Areas from the picker and shows the joined text in DQ. Tapping save asks for
 * confirmation and then runs addSite. addSite checks the four text fields, posts them with the
 * stored account id to common/addressAdd, and closes the screen only when the reply code is 200.
 * The picker and the request share the loading-dialog field, and each of them creates a fresh
 * dialog.
 */
package com.zalletra.miandian.onlineprocurement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品购买地址页面
 */
public class TianJiaDiZhiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private EditText Name;          //收货人信息
    private EditText Phone;         //收货人电话
    private TextView DQ;            //收货人地区
    private EditText DZ;            //收货人地址
    private Button BC;              //保存收货人信息

    /**
     * Set only by the picker's select callback; addSite sends these three fields rather than DQ's
     * joined text, so they stay empty until a region is picked.
     */
    private String Province = "";       //省
    private String City = "";           //市
    private String Areas = "";          //县

    /**
     * Reassigned each time cityPickerView or addSite runs, so the request callbacks dismiss
     * whichever instance the field holds when the reply arrives.
     */
    private CustomDialog dialog; //缓冲器
    private com.zalletra.miandian.uitls.MySharedPreferences mySharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_tianjiadizhi);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        // Must run after setContentView, because the lookups search the layout that call inflated.
        MyFindByID();
    }

    public void MyFindByID(){
        FanHui = findViewById(R.id.tianjiashouhuodizhi_fanhui);
        FanHui.setOnClickListener(this);

        Name = findViewById(R.id.tianjiashouhuodizhi_name);
        Phone = findViewById(R.id.tianjiashouhuodizhi_phone);
        DQ = findViewById(R.id.tianjiashouhuodizhi_dq);
        DQ.setOnClickListener(this);
        DZ = findViewById(R.id.tianjiashouhuodizhi_dz);
        BC = findViewById(R.id.tianjiashouhuodizhi_bc);
        BC.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tianjiashouhuodizhi_fanhui:
                finish();
                break;
            case R.id.tianjiashouhuodizhi_dq:
                cityPickerView();
                break;
            case R.id.tianjiashouhuodizhi_bc:
                // Only the positive button leads to addSite; the negative button's listener is
                // empty, so it just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定添加该地址吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                addSite();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                // With both outside touches and the back key disabled, the user has to press one
                // of the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    /**
     * 地址选择器
     */
    public void cityPickerView(){
        dialog = new CustomDialog(this);
        dialog.show();
        // The call returns its lists directly, so the loading dialog is dismissed as soon as the
        // picker is shown. Index 0 holds province names, index 1 a list of city names per
        // province, and index 2 a list per province of district lists per city, matching how the
        // select callback indexes them.
        List<Object> objectList = OkhttpUtils.getCityDataOne(TianJiaDiZhiActivity.this);
        final List cityTypeOne = (List) objectList.get(0);
        final List cityTypeTwo = (List) objectList.get(1);
        final List cityTypeThree = (List) objectList.get(2);

        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Example: indices 2, 0, 3 give province[2] + "-" + cities[2][0] + "-" +
                // districts[2][0][3].
                String tx = (String) cityTypeOne.get(options1) + "-" + ((List)cityTypeTwo.get(options1)).get(options2) + "-" +
                        ((List)((List)cityTypeThree.get(options1)).get(options2)).get(options3);

                Toast.makeText(TianJiaDiZhiActivity.this, tx, Toast.LENGTH_SHORT).show();

                // Each level is also kept on its own so addSite can send it as a separate JSON
                // field.
                Province = (String) cityTypeOne.get(options1);
                City = (String) ((List)cityTypeTwo.get(options1)).get(options2);
                Areas = (String) ((List)((List)cityTypeThree.get(options1)).get(options2)).get(options3);

                DQ.setText(tx);
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("地区选择")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .setLineSpacingMultiplier((float) 3)
                .build();
        // The three lists must line up by index at every level, because the callback uses the same
        // indices to read all three.
        pickerView.setPicker(cityTypeOne, cityTypeTwo, cityTypeThree);//三级选择器
        pickerView.show();
        dialog.dismiss();
    }

    /**
     * 提交收货对个人信息
     */
    public void addSite(){
        String name = Name.getText().toString();            //联系人姓名
        String phone = Phone.getText().toString();          //联系人电话
        String province = DQ.getText().toString();          //联系人地区
        String region = DZ.getText().toString();            //联系人地址

        // The checks run in field order and stop at the first empty field, so only one toast
        // appears; only the exact empty string is rejected, so whitespace passes.
        if (name.equals("")){
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.equals("")){
            Toast.makeText(this, "请输入收货人联系方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // DQ is only written by the picker callback, so this check in effect requires that a
        // region has been picked.
        if (province.equals("")){
            Toast.makeText(this, "请选择收货地区", Toast.LENGTH_SHORT).show();
            return;
        }
        if (region.equals("")){
            Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
            return;
        }

        new OkhttpUtils();

        //缓冲器
        dialog = new CustomDialog(this);
        dialog.show();

        mySharedPreferences = new MySharedPreferences();

        // If a put throws, the catch only logs it, and the request still goes out with whatever
        // fields were already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",mySharedPreferences.getAccountId(this));    //账号id
            jsonObject.put("province",Province);    //省
            jsonObject.put("city",City);       //市
            jsonObject.put("district",Areas);   //区
            jsonObject.put("phone",phone);      //联系方式
            jsonObject.put("name",name);        //联系人
            jsonObject.put("detail",region);    //地址
            jsonObject.put("default",0);        //默认收货地址
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //执行请求
        OkhttpUtils.httpAppPost("common/addressAdd", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                try {
                    JSONObject jsonObject= new JSONObject(s);
                    // get throws JSONException when code or msg is missing, which sends control to
                    // the catch below.
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();

                    // Every branch dismisses the dialog and shows the server's msg; only code 200
                    // also finishes the activity, returning to the previous screen.
                    if (code.equals("200")){
                        dialog.dismiss();
                        Toast.makeText(TianJiaDiZhiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(TianJiaDiZhiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else if (code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(TianJiaDiZhiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(TianJiaDiZhiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    // Reached when the reply is not valid JSON or lacks code or msg; a generic
                    // retry message is shown instead of msg.
                    dialog.dismiss();
                    Toast.makeText(TianJiaDiZhiActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                // A transport failure leaves the screen open, so the user can retry with the
                // entered values still in place.
                Log.i("错误:", e + "");
                Toast.makeText(TianJiaDiZhiActivity.this, "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            }
        });
    }
}
