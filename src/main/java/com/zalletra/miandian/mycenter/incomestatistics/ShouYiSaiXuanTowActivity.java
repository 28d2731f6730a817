/*
 * Holds the partner filter screen, which works like the store filter screen but uses the
 * "t"-suffixed static state on ShouYiTongJiActivity. Fields are prefilled from those getters, and
 * each choice is written back at once through the matching setters. The first row opens
 * HeZuoShangLieBiaoActivity for a result carrying "name" and "id". Each of the other rows opens a
 * one-column picker that stores its selected index as text. Confirm finishes with RESULT_OK. Reset
 * clears the six partner values and finishes without setting a result.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.cooperativepartner.HeZuoShangLieBiaoActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Arrays;
import java.util.List;

public class ShouYiSaiXuanTowActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout R0,R1,R2,R4;
    private ImageView FanHui;
    private TextView CZ,QD,store,whether,refund,sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shouyisaixuantow);

        //修改状态栏颜色
        StatusBarUtil.setColorNoTranslucent(ShouYiSaiXuanTowActivity.this ,getResources().getColor(R.color.blue, getTheme()));

        //绑定ID
        MyFindByID();
    }

    public void MyFindByID(){
        store= findViewById(R.id.mendiansaixuan_mdmc);
        // Only values that are not null are shown, so a cleared value keeps whatever text the
        // layout starts with.
        if(ShouYiTongJiActivity.getCooper()!=null){
            store.setText(ShouYiTongJiActivity.getCooper());
        }

        whether = findViewById(R.id.mendiansaixuan_mdzt);
        if(ShouYiTongJiActivity.getWhethert()!=null){
            // The stored value is the Whether list index as text, so "0" shows 否 and "1" shows 是.
            if(ShouYiTongJiActivity.getWhethert().equals("0")){
                whether.setText("否");
            }if(ShouYiTongJiActivity.getWhethert().equals("1")){
                whether.setText("是");
            }
        }

        refund= findViewById(R.id.mendiansaixuan_mdm);
        if(ShouYiTongJiActivity.getRefundt()!=null){
            if(ShouYiTongJiActivity.getRefundt().equals("0")){
                refund.setText("否");
            }if(ShouYiTongJiActivity.getRefundt().equals("1")){
                refund.setText("是");
            }
        }

        sort= findViewById(R.id.mendiansaixuan_pxfs);
        if(ShouYiTongJiActivity.getSortt()!=null){
            sort.setText(ShouYiTongJiActivity.getSortt());
        }

        R0 = findViewById(R.id.r0);
        R0.setOnClickListener(this);//点击事件
        R1 = findViewById(R.id.r1);
        R1.setOnClickListener(this);//点击事件
        R2 = findViewById(R.id.r2);
        R2.setOnClickListener(this);//点击事件
        R4 = findViewById(R.id.r4);
        R4.setOnClickListener(this);//点击事件

        FanHui = findViewById(R.id.sytj_fanhui);
        FanHui.setOnClickListener(this);

        CZ = findViewById(R.id.sytj_cz);
        CZ.setOnClickListener(this);
        QD = findViewById(R.id.sytj_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r0:
                Intent intent0 = new Intent(ShouYiSaiXuanTowActivity.this, HeZuoShangLieBiaoActivity.class);
                // Request code 1458 is the one checked in onActivityResult below.
                startActivityForResult(intent0, 1458);// 跳转到合作商列表
                break;
            case R.id.r1:
                setPickerView(1);
                break;
            case R.id.r2:
                setPickerView(2);
                break;
            case R.id.r4:
                setPickerView(3);
                break;
            case R.id.sytj_qd:
                // Picks are already saved in the static state by this point, so RESULT_OK only
                // tells the caller to reload.
                setResult(RESULT_OK);//返回成功
                finish();// 确定
                break;
            // Reset clears the screen and all partner values. No result is set, so the caller sees
            // the default RESULT_CANCELED.
            case R.id.sytj_cz:
                store.setText("");
                whether.setText("");
                refund.setText("");
                sort.setText("");
                ShouYiTongJiActivity.setCooper(null);
                ShouYiTongJiActivity.setWhethert(null);
                ShouYiTongJiActivity.setRefundt(null);
                ShouYiTongJiActivity.setSortt(null);
                ShouYiTongJiActivity.setSortiedt(null);
                ShouYiTongJiActivity.setCooperId(null);
                finish();// 重置
                break;
            case R.id.sytj_fanhui:
                // Back keeps any choices already made, because the pickers saved them when they
                // were chosen.
                finish();// 返回
                break;
        }
    }

    //下拉框选择是
    private void setPickerView(int i) {
        // Stored values are positions in these lists. Changing the order would change how earlier
        // stored indices are shown by the prefill code.
        List<String> Sort = Arrays.asList("收益升序", "收益降序","营业额升序","营业额降序");
        List<String> Whether = Arrays.asList("否","是");
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(ShouYiSaiXuanTowActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                switch (i){
                    case 1:
                        String tx = Whether.get(options1);
                        // Choosing 否 (index 0) stores "0", and the next open of this screen shows
                        // 否 again.
                        ShouYiTongJiActivity.setWhethert(String.valueOf(options1));
                        whether.setText(tx);
                        break;
                    case 2:
                        String tx2 = Whether.get(options1);
                        ShouYiTongJiActivity.setRefundt(String.valueOf(options1));
                        refund.setText(tx2);
                        break;
                    case 3://排序方式
                        String px = Sort.get(options1);
                        ShouYiTongJiActivity.setSortt(px);
                        // The sort label and its index are kept separately: setSortt for the text
                        // shown, and setSortiedt for the position.
                        ShouYiTongJiActivity.setSortiedt(String.valueOf(options1));
                        sort.setText(px);
                        break;
                }
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后一列显示。
                .setCyclic(false, false, false)//前三个分别对应：左、中、右，循环与否，默认都不循环
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .setLineSpacingMultiplier(3f)//设置两横线之间的间隔倍数
                .build();
        // The list set here has to be the same one onOptionsSelect reads with options1 for the
        // same case.
        switch (i){
            case 1://只显示第一个选择器
                pvNoLinkOptions.setPicker(Whether);
                break;
            case 2://只显示第一个选择器
                pvNoLinkOptions.setPicker(Whether);
                break;
            case 3://排序方式 只显示第一个选择器
                pvNoLinkOptions.setPicker(Sort);
                break;
        }
        pvNoLinkOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data are checked, so any returned intent with data
        // replaces the partner name and id.
        if (requestCode == 1458 && data != null) {// 合作商选择
            String userName = data.getStringExtra("name");
            String licensed = data.getStringExtra("id");
            ShouYiTongJiActivity.setCooper(userName);
            ShouYiTongJiActivity.setCooperId(licensed);
            store.setText(userName);
        }
    }
}
