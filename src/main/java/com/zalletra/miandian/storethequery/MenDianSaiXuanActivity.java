/*
 * Edits the shared store filters of MenDianChaXunActivity in place: each picker writes its choice
 * straight into that activity's static fields and updates its own label, and the confirm button
 * adds the region text before finishing. On open it prefills the labels from those same fields,
 * turning the status and sort codes back into text. The store name comes back from
 * MenDianXuanZeActivity through onActivityResult, and the category list is fetched over the
 * network before a two-level picker appears. No result is set when it finishes; the query screen
 * reloads on its own once this screen closes.
 */
package com.zalletra.miandian.storethequery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mystore.MenDianXuanZeActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.List;

/**
 * Clicks on every control go through the single onClick below, which switches on the view id.
 */
public class MenDianSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the store picker; onActivityResult takes a name only when that screen
     * returns under this code with data.
     */
    private static final int REQUEST_STORE = 1458;

    private RelativeLayout Rname, Rztai, Rtype, Rpaix;
    private ImageView FanHui;
    private TextView name, pxfs, mdzt, mdpl, CZ, QD;
    private EditText mdqy;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.getSupportActionBar().hide();
        //设置布局
        setContentView(R.layout.activity_mdcxsx);
        //顶部状态栏设置
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));

        //获取控件ID
        MyFindByID();
    }

    /**
     * Binds views and prefills each label from the current static filter; a null filter leaves the
     * layout's default text. Status code 0 maps to 已部署 and 1 to 未部署, and sort codes 0 to 4 map to
     * five labels. The pickers in onClick write the same mapping, so both places must change
     * together; a code outside these sets leaves the label unchanged.
     */
    public void MyFindByID() {
        mdqy = findViewById(R.id.mdqy);
        if (MenDianChaXunActivity.getRegion() != null) {
            mdqy.setText(MenDianChaXunActivity.getRegion());
        }
        name = (TextView) findViewById(R.id.mendiansaixuan_mdmc);
        if (MenDianChaXunActivity.getStoreName() != null) {
            name.setText(MenDianChaXunActivity.getStoreName());
        }
        Rname = (RelativeLayout) findViewById(R.id.rname);
        mdzt = (TextView) findViewById(R.id.mendiansaixuan_mdzt);
        if (MenDianChaXunActivity.getStatus() != null) {
            if (MenDianChaXunActivity.getStatus().equals("0")) {
                mdzt.setText("已部署");
            }
            if (MenDianChaXunActivity.getStatus().equals("1")) {
                mdzt.setText("未部署");
            }
        }
        Rname.setOnClickListener(this);
        Rztai = (RelativeLayout) findViewById(R.id.rztai);
        Rztai.setOnClickListener(this);
        mdpl = (TextView) findViewById(R.id.mendiansaixuan_mdpl);
        if (MenDianChaXunActivity.getSite() != null) {
            mdpl.setText(MenDianChaXunActivity.getSite());
        }
        Rtype = (RelativeLayout) findViewById(R.id.rtype);
        Rtype.setOnClickListener(this);
        pxfs = (TextView) findViewById(R.id.mendiansaixuan_pxfs);
        if (MenDianChaXunActivity.getSort() != null) {
            if (MenDianChaXunActivity.getSort().equals("0")) {
                pxfs.setText("门店收益排序");
            }
            if (MenDianChaXunActivity.getSort().equals("1")) {
                pxfs.setText("创建时间排序");
            }
            if (MenDianChaXunActivity.getSort().equals("2")) {
                pxfs.setText("充电设备总量排序");
            }
            if (MenDianChaXunActivity.getSort().equals("3")) {
                pxfs.setText("充电线总量排序");
            }
            if (MenDianChaXunActivity.getSort().equals("4")) {
                pxfs.setText("收益排序");
            }
        }

        Rpaix = (RelativeLayout) findViewById(R.id.rpaix);
        Rpaix.setOnClickListener(this);
        FanHui = (ImageView) findViewById(R.id.mdsx_fanhui);
        FanHui.setOnClickListener(this);
        CZ = (TextView) findViewById(R.id.mdsx_cz);
        CZ.setOnClickListener(this);
        QD = (TextView) findViewById(R.id.mdsx_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mdsx_fanhui:
                finish();
                break;
            case R.id.rname:
                Intent intent = new Intent(this, MenDianXuanZeActivity.class);
                startActivityForResult(intent, REQUEST_STORE);
                break;
            case R.id.rztai:
                //选择门店状态
                new AlertDialog.Builder(this).setItems(R.array.bushu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog item index becomes the status code: item 0 stores "0" and
                        // item 1 stores "1". The order of R.array.bushu must match this and the
                        // prefill in MyFindByID.
                        if (which == 0) {
                            MenDianChaXunActivity.setStatus("0");
                            mdzt.setText("已部署");
                        }
                        if (which == 1) {
                            MenDianChaXunActivity.setStatus("1");
                            mdzt.setText("未部署");
                        }
                    }
                }).show();
                break;
            case R.id.rtype:
                //选择门店品类
                gettype();
                break;
            case R.id.rpaix:
                //选择排序方式
                new AlertDialog.Builder(this).setItems(R.array.mdpaixType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item index is stored as the sort code, from 0 to 4, so
                        // R.array.mdpaixType must list its entries in the same order as these
                        // labels and the prefill in MyFindByID.
                        if (which == 0) {
                            MenDianChaXunActivity.setSort("0");
                            pxfs.setText("门店收益排序");
                        }
                        if (which == 1) {
                            MenDianChaXunActivity.setSort("1");
                            pxfs.setText("创建时间排序");
                        }
                        if (which == 2) {
                            MenDianChaXunActivity.setSort("2");
                            pxfs.setText("充电设备总量排序");
                        }
                        if (which == 3) {
                            MenDianChaXunActivity.setSort("3");
                            pxfs.setText("充电线总量排序");
                        }
                        if (which == 4) {
                            MenDianChaXunActivity.setSort("4");
                            pxfs.setText("收益排序");
                        }
                    }
                }).show();
                break;
            case R.id.mdsx_qd:
                // Region is the only filter taken from a text field, so it is stored here on
                // confirm; the text is stored as it is, even when empty, and is not cleared to
                // null.
                MenDianChaXunActivity.setRegion(mdqy.getText().toString());
                this.finish();
                break;
            case R.id.mdsx_cz:
                // Reset clears the labels and five of the filters, then closes; the phone filter
                // set from the query screen's search box is left as it is.
                name.setText("");
                mdpl.setText("");
                mdzt.setText("");
                pxfs.setText("");
                mdqy.setText("");
                MenDianChaXunActivity.setSort(null);
                MenDianChaXunActivity.setStatus(null);
                MenDianChaXunActivity.setRegion(null);
                MenDianChaXunActivity.setSite(null);
                MenDianChaXunActivity.setStoreName(null);
                this.finish();
                break;
        }
    }

    /**
     * Shows the loading dialog and fetches the category list. On success, myPickerView builds the
     * picker and dismisses the dialog; on failure the dialog is dismissed and a toast is shown.
     */
    public String gettype() {
        OkhttpUtils util = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        final String[] mystr = new String[1];
        util.getStoreType(new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                mystr[0] = result;
                myPickerView(result);
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast toast = Toast.makeText(MenDianSaiXuanActivity.this, "获取品类列表失败", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        return mystr[0];
    }

    /**
     * Builds a two-wheel picker from the parsed categories: the first list holds the top-level
     * names, and the second holds one sub-list per top-level index.
     */
    public void myPickerView(String Json) {
        //一级品类
        final List carTypeBig = OkhttpUtils.getTypeBig(this, Json);
        //各一级品类下的二级品类
        final List carType = OkhttpUtils.getTypeSmall(this, Json);
        //条件选择器初始化
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = carTypeBig.get(options1) + "-" + ((List) carType.get((int) options1)).get(options2);
                MenDianChaXunActivity.setSite(tx);
                mdpl.setText(tx);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("门店品类")//标题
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
                .setLineSpacingMultiplier(3.0f)//设置两横线之间的间隔倍数
                .build();

        // Passing the nested list to setPicker ties the second wheel to the first wheel's
        // position, so carType must have one sub-list for each entry of carTypeBig.
        pvNoLinkOptions.setPicker(carTypeBig, carType);
        pvNoLinkOptions.show();
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the store picker closes without returning anything, so the current
        // name is kept. A returned intent without a "name" extra gives null from getStringExtra,
        // which clears the store name filter.
        if (requestCode == REQUEST_STORE && data != null) {
            String value = data.getStringExtra("name");
            MenDianChaXunActivity.setStoreName(value);
            name.setText(value);
        }
    }
}
