/*
 * Filter screen for the bill list: it fills its inputs from ZhangDanMingXiActivity's static Order
 * and Type and writes the user's choices back to them. A type picked in the dialog is stored at
 * once, the order number only on confirm, and reset clears both. Each button closes the screen,
 * and the list reloads page 1 when it regains control.
 */
package com.zalletra.miandian.mycenter.mybill;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class ZhangDanMingXiSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private EditText DID;
    private RelativeLayout rel;
    private TextView type;
    private String Type;
    private TextView CZ;
    private TextView QD;
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_zhangdanmingxisaixuan);
        //为状态栏设置状态
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));
        MyFindByID();
    }

    public void MyFindByID (){
        //返回上个页面
        FanHui=findViewById(R.id.ddmxsx_fanhui);
        FanHui.setOnClickListener(this);

        DID=findViewById(R.id.ddh);
        // Pre-fills the order number box with the filter already in force.
        if (ZhangDanMingXiActivity.getOrder()!=null){
            DID.setText(ZhangDanMingXiActivity.getOrder());
        }

        //选择订单类型跳出选择条

        rel=findViewById(R.id.rl);
        rel.setOnClickListener(this);

        type=findViewById(R.id.type);
        if (ZhangDanMingXiActivity.getType()!=null){
            // Labels here map 3 to commission and 4 to commission refund, as the bill list shows
            // them, and must stay in step with the selection dialog below.
            if (ZhangDanMingXiActivity.getType().equals("1")){
                type.setText("收入");
            }if (ZhangDanMingXiActivity.getType().equals("2")){
                type.setText("退款");
            }if (ZhangDanMingXiActivity.getType().equals("4")){
                type.setText("平台抽成退款");
            }if (ZhangDanMingXiActivity.getType().equals("3")){
                type.setText("平台抽成");
            }
        }

        CZ=findViewById(R.id.ddmxsx_cz);
        CZ.setOnClickListener(this);
        QD=findViewById(R.id.ddmxsx_qd);
        QD.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ddmxsx_fanhui:
                finish();
                break;
            // The row opens a list dialog built from R.array.ddtype.
            case R.id.rl:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                // The position in R.array.ddtype maps to codes "1", "2", "4", "3", so the array
                // order must match these branches.
                builder1.setItems(R.array.ddtype, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which==0){
                            ZhangDanMingXiActivity.setType("1");
                            type.setText("收入");
                        }
                        if (which==1){
                            ZhangDanMingXiActivity.setType("2");
                            type.setText("退款");
                        }
                        if (which==2){
                            ZhangDanMingXiActivity.setType("4");
                            type.setText("平台抽成退款");
                        }
                        if (which==3){
                            ZhangDanMingXiActivity.setType("3");
                            type.setText("平台抽成");
                        }
                    }
                }).show();
                break;
            case R.id.ddmxsx_cz:
                // Reset clears both filters, so the list's next request sends neither order nor
                // type.
                ZhangDanMingXiActivity.setType(null);
                ZhangDanMingXiActivity.setOrder(null);
                finish();
                break;
            case R.id.ddmxsx_qd:
                // An empty order box is stored as null rather than an empty string, so the order
                // filter is turned off instead of matching an empty order number.
                ID=DID.getText().toString();
                ZhangDanMingXiActivity.setOrder(ID);
                if (ID.equals("")){
                    ZhangDanMingXiActivity.setOrder(null);
                }
                finish();
                break;
        }
    }


}
