/*
 * Loads an existing store's details from the server using the storeId passed in the launching
 * intent. It fills an edit form with them and lets the user change the chain status, contact type,
 * category, location and photo, then posts the whole form back. SFLS and MDLXRLX are set alongside
 * their labels both when details load and when the user picks. MDPL, the coordinates and magerUrl
 * are set only by the category picker, MapActivity (request code 1) and the photo upload (request
 * code 21). A successful save returns result code 22 and finishes the activity.
 */
package com.zalletra.miandian.newstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MapActivity;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenDianXiuGaiActivity extends AppCompatActivity implements View.OnClickListener {
    //图片   门店名称  所在地区  门店地址 门店品类 联系人类型  联系人信息
    private ImageView MTZP,FanHui;
    private TextView mddq,cxdw;
    private EditText name,mddz,rjxf,mdlxrxx,phone;
    private TextView sfls,mdlxrlx,mdpl;
    private Button BC;
    /**
     * Coded values sent on save. SFLS is 1 for yes and 0 for no. MDLXRLX is 1, 2 or 3 in the order
     * of the contact-type list, and stays 0 until loaded data or a choice sets it.
     */
    private int MDLXRLX,SFLS;
    //经度
    private String longitude="";
    //纬度
    private String latitude="";
    //url
    private  String magerUrl="";
    /**
     * Subcategory name chosen in the category picker; it is null until the user picks one, because
     * loading details fills only the label.
     */
    private String MDPL;
    /**
     * Progress dialog shared by the detail load, category fetch and save. Each starter replaces it
     * with a new instance, and the matching callback dismisses whichever instance the field holds
     * at that moment.
     */
    private CustomDialog dialog;
    /**
     * Store id read from the launching intent and sent with both the detail request and the save.
     */
    private String  ID ;
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mendianxiugai);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        mySharedPreferences=new MySharedPreferences();
        // Expects a bundle under "result" carrying "storeId", and the id must be set before
        // getMyShopData sends it.
        Bundle bun=getIntent().getBundleExtra("result");
        ID=bun.getString("storeId");
        // Views must be bound before the load starts, because its callback writes into them.
        MyFinDbyID();
        getMyShopData();
    }

    public void MyFinDbyID() {
        cxdw=findViewById(R.id.mendianxiugai_cdw);
        cxdw.setOnClickListener(this);
        mdlxrlx = this.findViewById(R.id.malxrlx);
        mdlxrlx.setOnClickListener(this);
        sfls = this.findViewById(R.id.sfls);
        sfls.setOnClickListener(this);
        rjxf = this.findViewById(R.id.rjxf);
        mdlxrxx = this.findViewById(R.id.malxrxm);
        phone = this.findViewById(R.id.newmendian_phone);
        name = this.findViewById(R.id.newmendian_name);
        mddq = this.findViewById(R.id.newmendian_dw0);
        mddz = this.findViewById(R.id.newmendian_dw1);
        mdpl = this.findViewById(R.id.newmendian_mdpl);
        mdpl.setOnClickListener(this);
        MTZP = this.findViewById(R.id.newmendian_xuantu);
        MTZP.setOnClickListener(new MenDianTu());
        FanHui=this.findViewById(R.id.mendianxiugai_fanhui);
        FanHui.setOnClickListener(this);
        BC=this.findViewById(R.id.mendianxiugai_bc);
        BC.setOnClickListener(this);
    }



    /**
     * Dispatches clicks for the views registered in MyFinDbyID; the photo view uses MenDianTu
     * instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sfls:{
                // Item 0 of the yes/no array maps to SFLS 1 and item 1 to SFLS 0, so the array
                // order must match these branches.
                new AlertDialog.Builder(MenDianXiuGaiActivity.this).setItems(R.array.shifou, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            //是
                            SFLS = 1;
                            sfls.setText("是");
                        }
                        if (which == 1) {
                            //否
                            SFLS = 0;
                            sfls.setText("否");
                        }
                    }
                }).show();
                break;
            }
            case R.id.malxrlx:{
                // List positions 0, 1 and 2 become MDLXRLX 1, 2 and 3, the same codes the loaded
                // pType uses.
                new AlertDialog.Builder(MenDianXiuGaiActivity.this).setItems(R.array.mdlxrlx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            MDLXRLX = 1;
                            mdlxrlx.setText("老板");
                        }
                        if (which == 1) {
                            MDLXRLX = 2;
                            mdlxrlx.setText("店长");
                        }
                        if (which == 2) {
                            MDLXRLX = 3;
                            mdlxrlx.setText("店员");
                        }
                    }
                }).show();
                break;
            }
            case R.id.newmendian_mdpl:{
                gettype();
                break;
            }
            case R.id.mendianxiugai_cdw:{
                // Request code 1 pairs with the branch in onActivityResult that expects result
                // code 2 and a "map" bundle.
                Intent in=new Intent(MenDianXiuGaiActivity.this,MapActivity.class);
                startActivityForResult(in,1);
                break;
            }
            case R.id.mendianxiugai_fanhui:{
                finish();
                break;
            }
            case R.id.mendianxiugai_bc:{
                // Confirmation that cannot be cancelled by touch or back. Only the positive button
                // triggers the save, and the negative button just closes the dialog.
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                        .setTitle("提示")//设置对话框标题
                        .setMessage("您确定保存修改吗？")//设置显示的内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                AmendMyShopData();
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件

                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
        }
    }

    //获取门店门店信息
    public void getMyShopData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Shows the progress dialog, which PostString or PostNoString dismisses on every outcome.
        dialog = new CustomDialog(MenDianXiuGaiActivity.this);
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("storeId", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts storeId as JSON; the listener routes the response body to PostString and failures
        // to PostNoString.
        OkhttpUtils.httpAppPost("common/getStoreDetails",json,new OkhttpUtils.OkhttpListener(){

            @Override
            public void Ok(String st) {
                PostString(st);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });

    }

    /**
     * Parses the detail response with fastjson. Code "200" fills the form from data, and any other
     * code only shows msg.
     */
    public void PostString(String st){
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(st);
        String code = json.getString("code");
        String msg = json.getString("msg");
        if (code.equals("200")) {
            com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
            name.setText(data.getString("storeName"));
            mddq.setText(data.getString("location"));
            mddz.setText(data.getString("address"));
            mdpl.setText(data.getString("siteName"));
            rjxf.setText(data.getString("perConsume"));
            // isChain "0"/"1" and pType "1"/"2"/"3" set both the label and the coded field, so a
            // field the user leaves alone still saves the loaded value. Any other value leaves
            // both as they were.
            if (data.getString("isChain").equals("0")) {
                SFLS = 0;
                sfls.setText("否");
            }
            if (data.getString("isChain").equals("1")) {
                SFLS = 1;
                sfls.setText("是");
            }
            if(data.getString("pType").equals("1")){
                MDLXRLX=1;
                mdlxrlx.setText("老板");
            }
            if(data.getString("pType").equals("2")){
                MDLXRLX=2;
                mdlxrlx.setText("店长");
            }
            if(data.getString("pType").equals("3")){
                MDLXRLX=3;
                mdlxrlx.setText("店员");
            }
            mdlxrxx.setText(data.getString("tName"));
            phone.setText(data.getString("sPhone"));
            // Picasso shows the current photo URL. magerUrl stays empty here, so this picture is
            // not resent on save.
            Picasso.with(MenDianXiuGaiActivity.this).load(data.getString("img")).into(MTZP);
            dialog.dismiss();
        } else if(code.equals("301")){
            // Codes 301, 500 and all others behave the same way: dismiss the dialog and show the
            // server's msg.
            dialog.dismiss();
            Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
        }else if(code.equals("500")){
            dialog.dismiss();
            Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network-failure path for the detail load: dismisses the dialog, logs the exception and shows
     * a retry message.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(MenDianXiuGaiActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 门店图片点击事件
     */
    public class MenDianTu implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the picture selector; the chosen file comes back in onActivityResult with
            // request code 21.
            selectPicture(v);
        }
    }

    //改变图像
    public void putImger(String str){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        Toast.makeText(MenDianXiuGaiActivity.this, "图片上传中", Toast.LENGTH_SHORT).show();
        // Uploads the file at the given path. The reply must be JSON with msg and url fields, and
        // a non-empty url is stored in magerUrl for the next save and shown in the image view.
        okhttpUtils.uploadMultiFile(str,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str1) {
                try {
                    Log.i("数据：",""+str1);
                    JSONObject json = new JSONObject(str1);
                    Log.i("MSG",""+json.get("msg").toString());
                    magerUrl=json.get("url").toString();
                    Log.i("URL",""+magerUrl);
                    // An empty url counts as a failure and leaves magerUrl empty, so the save
                    // sends no img.
                    if (!magerUrl.equals("")) {
                        Picasso.with(MenDianXiuGaiActivity.this).load(magerUrl).into(MTZP);
                        Toast.makeText(MenDianXiuGaiActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MenDianXiuGaiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MenDianXiuGaiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                Toast.makeText(MenDianXiuGaiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the progress dialog and fetches the category list. On success myPickerView builds the
     * picker and dismisses the dialog; on failure the dialog is dismissed here.
     */
    public String gettype(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        final String[] result = new String[1];
        okhttpUtils.getStoreType(new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                result[0] =str;
                myPickerView(str);
            }
            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(MenDianXiuGaiActivity.this,"获取品类列表失败",Toast.LENGTH_SHORT).show();
            }
        });
        return result[0];
    }

    public void myPickerView(String str) {
        // Splits the category response into a top-level list and a per-parent list of
        // subcategories, so carType.get(i) must hold the children of carTypeBig.get(i).
        final List<String> carTypeBig = OkhttpUtils.getTypeBig(this,str);
        final List<List<String>> carType = OkhttpUtils.getTypeSmall(this,str);
        OptionsPickerView pvOptions = new OptionsPickerBuilder(MenDianXiuGaiActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                String data = carTypeBig.get(options1)+"-"+ carType.get(options1).get(options2);
                Toast.makeText(MenDianXiuGaiActivity.this,data,Toast.LENGTH_SHORT).show();
                // The label shows "parent-child"; for example, options1 0 and options2 1 give the
                // first parent, a hyphen and that parent's second child. Only the child name goes
                // into MDPL for the save.
                MDPL=carType.get(options1).get(options2);
                mdpl.setText(data);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("门店品类")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(0xFF000000)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false) //是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();
        // Passing two lists builds a two-level picker in which the second wheel follows the
        // selection of the first.
        pvOptions.setPicker(carTypeBig, carType);//二级选择器
        pvOptions.show();
        // The dialog from gettype is dismissed only once the picker is showing.
        dialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片裁切
        if (requestCode == 21) {
            // Request code 21 is the PictureSelector reply; a null intent means nothing was
            // returned, so nothing changes.
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                // A cropped picture is only shown locally and not uploaded, so magerUrl stays
                // unchanged. An uncropped one is resolved to a file path and uploaded.
                if (pictureBean.isCut()) {
                    //是否裁切成功
                    //用法一：通过 UI 控件直接显示
                    MTZP.setImageBitmap(BitmapFactory.decodeFile(pictureBean.getPath()));
                } else {
                    //直接上传图片
                    String imagePath = ImageUtils.getImagePath(this, pictureBean.getUri());
                    Log.i("<<<<<<<<<<", "图片的绝对路径: " + imagePath);
                    putImger(imagePath);
                }
            }
        }
        // Request code 1 with result code 2 is MapActivity's reply. The coordinates are kept for
        // the save, and the area and address fields are overwritten with DQ and DZ.
        if(requestCode==1 && resultCode==2 ){
            Bundle bundle = data.getBundleExtra("map");
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
            Log.i("经度0",longitude);
            Log.i("纬度0",latitude);
            String DQ=bundle.getString("DQ");
            String DZ=bundle.getString("DZ");
            mddq.setText(DQ);
            mddz.setText(DZ);
        }
    }

    /**
     * 跳转至PictureSelector选择图片
     */
    public void selectPicture(View view) {
        // Request code 21 must match the check in onActivityResult. The first argument, false,
        // asks for no cropping.
        PictureSelector
                .create(MenDianXiuGaiActivity.this, 21)//参数值随便指定，但是要保证全局唯一性
                .selectPicture(
                        false,
                        0,
                        0,
                        0,
                        0);
    }

    //修改门店信息
    public void AmendMyShopData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Reads every text field as shown and sends them with the coded fields. Several keys
        // differ from the detail response; for example, storeName is loaded but the value is sent
        // as name.
        dialog = new CustomDialog(MenDianXiuGaiActivity.this);
        dialog.show();
        String mdm=name.getText().toString();
        String mdddq=mddq.getText().toString();
        String mdmddz=mddz.getText().toString();
        String mdlxrxm=mdlxrxx.getText().toString();
        String mdlxrnb=phone.getText().toString();
        String rj=rjxf.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("name", mdm);
            json.put("location", mdddq);
            json.put("address", mdmddz);
            json.put("phone", mdlxrnb);
            json.put("pName", mdlxrxm);
            json.put("perConsume", rj);
            Log.i("perConsume",rj);
            json.put("isChain", SFLS);
            json.put("pType", MDLXRLX);
            json.put("type", MDPL);
            // The image and coordinates are added only when set during this visit, so an unchanged
            // photo or location is left out of the request.
            if(!magerUrl.equals("")) {
                json.put("img", magerUrl);
            }
            if(!longitude.equals("")) {
                json.put("longitude", longitude);
            }
            if(!latitude.equals("")) {
                json.put("latitude", latitude);
            }
            json.put("storeId", ID);
            // account_id comes from the value stored in MySharedPreferences.
            json.put("account_id", mySharedPreferences.getAccountId(MenDianXiuGaiActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to edit/storeAdd. Code 200 sets result 22 for the caller and finishes; any other
        // code or a network failure dismisses the dialog and keeps the form open for another try.
        OkhttpUtils.httpAppPost("edit/storeAdd",json,new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String str) {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(str);
                String code = json.getString("code");
                String msg = json.getString("msg");
                if (code.equals("200")) {
                    Toast.makeText(MenDianXiuGaiActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    Intent intent = new Intent();
                    setResult(22, intent);

                    MenDianXiuGaiActivity.this.finish();
                } else if(code.equals("301")){
                    dialog.dismiss();
                    Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                }else if(code.equals("500")){
                    dialog.dismiss();
                    Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    Toast.makeText(MenDianXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(MenDianXiuGaiActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
