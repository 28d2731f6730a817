/*
 * Edits a merchant's details. It loads the current values, lets the user change the account type,
 * the detail setting, the text fields and the two ID-card images, and posts the result. onCreate
 * reads merchantId into ID and calls getMyShopData, whose PostString fills the form and seeds
 * ztlxt, zdmxt, SFZZT and SFZFT. Tapping an image sets SFZ to 0 or 1 and opens the picture
 * selector; onActivityResult gets the file path, and putImger uploads it and stores the returned
 * URL in the slot that SFZ chose. putMerchent checks the form and posts it to edit/MerchantUpdate;
 * on code 200 it returns result 123 so the caller reloads.
 */
package com.zalletra.miandian.mymerchant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShangHuXinXiXiuGaiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui,SFZZ,SFZF;//身份证正反面

    private RelativeLayout ztlx,zdmx;//账号类型，明细展示
    private EditText name,phone,fcbl,bz,yff;//名称，手机号，分成比例，备注,预付费
    private Button bc;//保存

    private TextView lx,mx;//类型 明细展示
    /**
     * Sent as "type" and "detail" on save, and set either by the loaded data or by a choice in
     * mytype. Both start at 0, so a loaded value other than 0 or 1 is saved as 0.
     */
    private int ztlxt=0,zdmxt=0;//账号类型  0，个人  1，企业    //明细展示 0，开启  1，关闭

    private String ID;
    private  CustomDialog dialog;

    private Bundle bundle;


    /**
     * Set before the selector opens and read again in onActivityResult, so it decides which image
     * the next upload fills; it defaults to 0.
     */
    private int SFZ;//0是身份证正面，1是身份证反面
    /**
     * An empty string means no image is known, and putMerchent then leaves the matching key out of
     * the request.
     */
    private String SFZZT="",SFZFT="";//身份证正反面图片地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shanghuxinxixiugai);
        StatusBarUtil.setColorNoTranslucent(ShangHuXinXiXiuGaiActivity.this,getResources().getColor(R.color.blue));

        Intent intent = getIntent();
        //把bundle数据从intent中取出
        bundle = intent.getBundleExtra("result");
        //从bundle数据包中取出数据
        String URL = bundle.getString("merchantId");
        ID=URL;

        // Views must be bound first, because getMyShopData's callback writes to them.
        // getMyShopData also creates the dialog that putImger later reuses.
        MyFindByID();

        getMyShopData();//获取商户信息

    }

    public void MyFindByID(){
        SFZZ= (ImageView) findViewById(R.id.shenfenzhengz);
        // Every clickable view uses this activity as its listener, and onClick dispatches on the
        // view id.
        SFZZ.setOnClickListener(this);
        SFZF= (ImageView) findViewById(R.id.shenfenzhengf);
        SFZF.setOnClickListener(this);
        FanHui= (ImageView) findViewById(R.id.shanghuxinxixiugai_fanhui);
        FanHui.setOnClickListener(this);

        ztlx= (RelativeLayout) findViewById(R.id.shanghuxinxixiugai_ztlx);
        ztlx.setOnClickListener(this);
        zdmx= (RelativeLayout) findViewById(R.id.shanghuxinxixiugai_zdmx);
        zdmx.setOnClickListener(this);
        lx=(TextView) findViewById(R.id.shanghuxinxixiugai_lx);
        mx=(TextView) findViewById(R.id.shanghuxinxixiugai_mx);
        name= (EditText) findViewById(R.id.shanghuxinxixiugai_name);
        phone= (EditText) findViewById(R.id.shanghuxinxixiugai_phone);
        fcbl= (EditText) findViewById(R.id.shanghuxinxixiugai_fcbl);
        bz= (EditText) findViewById(R.id.shanghuxinxixiugai_bz);
        bc= (Button) findViewById(R.id.shanghuxinxixiugai_bc);
        yff= (EditText) findViewById(R.id.yff);
        bc.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each id maps to one action, and an unmatched id does nothing. The two image ids set SFZ
        // before selectPicture so the result can be routed later.
        switch (view.getId()){
            case R.id.shenfenzhengz://身份证正面
                SFZ=0;
                selectPicture(view);
                break;
            case R.id.shenfenzhengf://身份证反面
                SFZ=1;
                selectPicture(view);
                break;
            case R.id.shanghuxinxixiugai_fanhui://返回
                finish();
                break;
            case R.id.shanghuxinxixiugai_ztlx://账号类型
                mytype(0);
                break;
            case R.id.shanghuxinxixiugai_bc://保存
                putMerchent();
                break;
            case R.id.shanghuxinxixiugai_zdmx://明细展示
                mytype(1);
                break;

        }

    }

    /*账号类型  明细展示*/
    public  void mytype(int type){

        // Type 0 opens the account-type list and type 1 the detail-display list. Each choice
        // stores its position as the code and shows the matching label; positions past the second
        // change nothing.
        if(type==0) {
            new AlertDialog.Builder(this)
                    .setItems(R.array.shanghuleixing, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ztlxt=0;
                                lx.setText("\u4e2a\u4eba");
                            }
                            if (which == 1) {
                                ztlxt=1;
                                lx.setText("\u4f01\u4e1a");
                            }
                        }
                    })
                    .show();

        }

        if(type==1) {
            new AlertDialog.Builder(this)
                    .setItems(R.array.qianyueshanghu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                zdmxt=0;
                                mx.setText("\u5f00\u542f");
                            }
                            if (which == 1) {
                                zdmxt=1;
                                mx.setText("\u5173\u95ed");
                            }
                        }
                    })
                    .show();

        }

    }

    /*图片上传*/
    public  void putImger(String path, final int SFZ){
        // Reuses the dialog from the last request instead of creating one, so a request method
        // must have run before this. SFZ is a final copy taken at call time, so tapping the other
        // image while the upload runs cannot redirect this result.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog.show();
        // The dialog is dismissed first in both callbacks, so it never outlives the upload,
        // whatever the response.
        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u56fe\u7247\u4e0a\u4f20\u4e2d", Toast.LENGTH_SHORT).show();

        okhttpUtils.uploadMultiFile(path, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                JSONObject response;
                try {
                    dialog.dismiss();
                    response=new JSONObject(result);
                    // Reading msg throws if the key is missing, which sends the response to the
                    // failure toast even when a url is present.
                    response.get("msg").toString();
                    // With SFZ 0 the returned url goes to SFZZT and SFZZ, with 1 to SFZFT and
                    // SFZF. An empty url is still stored, which empties that slot, but nothing is
                    // loaded.
                    if(SFZ==0){
                        SFZZT=response.get("url").toString();
                        if(!SFZZT.equals("")){
                            Picasso.with(ShangHuXinXiXiuGaiActivity.this)
                                    .load(SFZZT)
                                    .into(SFZZ);//加载图片
                        }



                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }
                    if(SFZ==1){
                        SFZFT=response.get("url").toString();
                        if(!SFZFT.equals("")){
                            Picasso.with(ShangHuXinXiXiuGaiActivity.this)
                                    .load(SFZFT)
                                    .into(SFZF);//加载图片
                        }
                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens the picture selector with request code 21, which onActivityResult matches. Cropping is
     * off, and the ratio and size arguments are all 0.
     */
    public void selectPicture(View view) {
        PictureSelector
                .create(this, 21)
                // 是否裁剪
                .selectPicture(false
                        // 裁剪宽高比
                        , 0, 0
                        // 裁剪输出大小
                        , 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
        if (requestCode == 21) {
            // Without result data nothing is uploaded, and the current image and URL stay.
            if (data != null) {
                PictureBean picture = data.getParcelableExtra("picture_result");

                //  拿到图片地址(拿到图片绝对路径)
                String imagePath = ImageUtils.getImagePath(ShangHuXinXiXiuGaiActivity.this, picture.getUri());
                Log.i("<<<<<<<<<<", "\u56fe\u7247\u7684\u7edd\u5bf9\u8def\u5f84: " + imagePath);
                // SFZ still holds the value set by the tap that opened the selector.
                putImger(imagePath,SFZ);
            }
        }
    }

    /*获取商户详情*/
    public  void getMyShopData(){
        // Creates the dialog that putImger later reuses, and posts {"id": ID} to the same details
        // endpoint as the details screen.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(ShangHuXinXiXiuGaiActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("id", ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getMerchantDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostString(result);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);

            }
        });
    }

    /**
     * Fills editable fields and also seeds the saved codes and image URLs, so saving without
     * changes sends the loaded values back.
     */
    public void PostString(String result) {
        final String number;
        JSONObject response;
        try {
            response=new JSONObject(result);
            number=response.get("code").toString();
            String msg=response.get("msg").toString();

            if(number.equals("200")){
                JSONObject data=response.getJSONObject("data");
                // subjectType 0 and 1 set both the label and ztlxt; other values leave ztlxt at
                // its current value.
                if(data.getInt("subjectType")==0){
                    lx.setText("\u4e2a\u4eba");
                    ztlxt=0;
                }
                if(data.getInt("subjectType")==1){
                    lx.setText("\u4f01\u4e1a");
                    ztlxt=1;
                }

                name.setText(data.getString("fullName"));
                phone.setText(data.getString("phone"));
                fcbl.setText(data.getString("shareRatio"));


                if(data.getInt("deatilAbility")==0){
                    mx.setText("\u5f00\u542f");
                    zdmxt=0;
                }
                if(data.getInt("deatilAbility")==1){
                    mx.setText("\u5173\u95ed");
                    zdmxt=1;
                }

                // Only the text "null" is cleared here; an empty remarks string is set directly,
                // which has the same result.
                if(data.getString("remarks").equals("null")){
                    bz.setText("");
                }else {
                    bz.setText(data.getString("remarks"));
                }

                // For example preCost 12.5 shows "12.5" and 50 shows "50.0"; putMerchent later
                // sends this text back unchanged as preCost.
                yff.setText(""+data.getDouble("preCost"));


                /*正面图片*/
                if(!data.getString("positive").equals("null")&&!data.getString("positive").equals("")){
                    SFZZT=data.getString("positive");
                    Picasso.with(ShangHuXinXiXiuGaiActivity.this)
                            .load(SFZZT)
                            .into(SFZZ);//加载图片
                }
                /*反面图片*/
                if(!data.getString("otherSide").equals("null")&&!data.getString("otherSide").equals("")){
                    SFZFT=data.getString("otherSide");
                    Picasso.with(ShangHuXinXiXiuGaiActivity.this)
                            .load(SFZFT)
                            .into(SFZF);//加载图片
                }

                // Reached only after every field is set; a missing key instead goes to the catch,
                // which dismisses the dialog and shows a parse-error toast.
                dialog.dismiss();

            }else if(number.equals("301")){
                dialog.dismiss();
                Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }else if(number.equals("500")){
                dialog.dismiss();
                Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }else {
                dialog.dismiss();
                Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u6570\u636e\u89e3\u6790\u5f02\u5e38", Toast.LENGTH_SHORT).show();
        }
    }


    /*失败*/
    public void PostNoString(Exception e) {
        // Failure handler for the details request: dismisses the dialog, logs the exception and
        // shows a fixed message.
        dialog.dismiss();
        Log.i("\u9519\u8bef\uff1a", e.toString()+"");
        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
    }

    /*保存*/
    public  void  putMerchent(){
        // Checks run in order: preCost first, then name, phone and share ratio. The first failing
        // check shows a toast and returns before any dialog is shown or request is sent.
        String hospital_name=name.getText().toString();//商户名称
        String hospital_phone=phone.getText().toString();//手机号
        String hospital_address=fcbl.getText().toString();//分成比例
        String business_license=bz.getText().toString();//备注
        String PHONE=yff.getText().toString();//预付费

        try {
            // Empty preCost is rejected; any text that Double.parseDouble accepts passes, e.g.
            // "12.5" or "1e3", while "12,5" goes to the catch.
            if(TextUtils.isEmpty(PHONE)){
                ToastUtils.toast("\u9884\u4ed8\u8d39\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // 只校验格式，提交的仍是原始文本
            Double.parseDouble(PHONE);
        }catch (Exception  e){
            e.getMessage();
            ToastUtils.toast("\u9884\u4ed8\u8d39\u683c\u5f0f\u4e0d\u5bf9");
            return;
        }




        // These checks compare with the empty string only, so input made only of spaces passes.
        if(hospital_name.equals("")){
            Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u8bf7\u8f93\u5165\u5546\u6237\u540d\u79f0", Toast.LENGTH_SHORT).show();
            return;
        }
        if(hospital_phone.equals("")){
            Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u8bf7\u8f93\u5165\u5546\u6237\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        if(hospital_address.equals("")){
            Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u8bf7\u8f93\u5165\u5206\u6210\u6bd4\u4f8b", Toast.LENGTH_SHORT).show();
            return;
        }
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(ShangHuXinXiXiuGaiActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        // Keys differ from the ones read in PostString: fullName goes back as name, shareRatio as
        // radio, subjectType as type and deatilAbility as detail. Image keys are added only when a
        // URL is known.
        try {
            object.put("id", ID);
            object.put("type", ztlxt);
            object.put("name", hospital_name);
            object.put("phone", hospital_phone);
            object.put("radio", hospital_address);
            object.put("remarks", business_license);

            if(!SFZZT.equals("")){
                object.put("positive", SFZZT);
            }
            if(!SFZFT.equals("")){
                object.put("otherSide", SFZFT);
            }
            object.put("preCost", PHONE);
            object.put("detail", zdmxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code 200 closes this screen with result 123. Any other code keeps the form open and
        // shows the server's msg.
        okhttpUtils.httpAppPost("edit/MerchantUpdate", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                JSONObject response;
                try {
                    response=new JSONObject(result);
                    Log.i("\u6210\u529f\uff1a<<<<<<<<<<<<", "PostString: "+response);
                    String number=response.get("code").toString();
                    Log.i("\u9a8c\u8bc1\u7801\uff1a",number);
                    String msg=response.get("msg").toString();

                    if(number.equals("200")){
                        dialog.dismiss();
                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                        Intent data=new Intent();
                        // 123 must match the check in the caller's onActivityResult, or the
                        // details screen will not reload.
                        setResult(123,data);
                        finish();
                    }else if(number.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }else if(number.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        dialog.dismiss();
                        Toast.makeText(ShangHuXinXiXiuGaiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (JSONException e) {
                    // A response that cannot be parsed is reported as a failed save, and the form
                    // stays open with the user's input.
                    dialog.dismiss();
                    Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                // A failed request also keeps the form and its input, so the user can tap save
                // again.
                dialog.dismiss();
                Toast.makeText(ShangHuXinXiXiuGaiActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();

            }
        });

    }


}
