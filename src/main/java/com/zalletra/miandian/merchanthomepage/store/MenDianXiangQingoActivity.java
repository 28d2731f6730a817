/*
 * Loads one store's details from the server into this screen, and lets the user replace the store
 * photo, dial the store phone, or open ChongDianXianMXActivity for the store. onCreate reads the
 * store id from the launching intent and binds the views. getMyShopData then posts that id, and
 * PostString fills the labels from the reply. Picking a photo goes from selectPicture through
 * onActivityResult (request code 21) to putImger, which uploads the file and hands a non-empty url
 * to ChangePhotos. The shared dialog field holds whichever progress dialog was created last, and
 * each callback branch dismisses it.
 */
package com.zalletra.miandian.merchanthomepage.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;

/**
 * One onClick serves the back image, ghmtzp and cdxmx, which MyFindByID registers with this
 * activity as their listener.
 */
public class MenDianXiangQingoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each request replaces this with a fresh CustomDialog, so a dismiss always acts on the dialog
     * created most recently.
     */
    private CustomDialog dialog;

    /**
     * Url from the last upload reply; an empty value counts as a failed upload, and then no photo
     * change is posted.
     */
    private String magerUrl;

    /**
     * Labels filled by PostString; ghmtzp and cdxmx also take clicks.
     */
    private TextView mdid, name, mddq, mddz, mdpl, sfls, rjxf, cjsj, mdlxrlx, mdlxrxx, mdphone, fdjf, jfdj, ghmtzp,cdxmx;
    private ImageView FanHui, MTZP;
    /**
     * Whole parsed reply of the details request; only PostString reads it.
     */
    private JSONObject jsonObject;
    /**
     * Store id from the launching bundle: sent as storeId for the details, as id for the photo
     * change, and as id in the bundle given to ChongDianXianMXActivity.
     */
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mendianxiangqingo);

        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.orange,getTheme()));

        // Views must be bound after setContentView, or findViewById finds nothing to attach
        // listeners to.
        MyFindByID();

        // The launcher must wrap storeId in a Bundle stored under the key "result"; without that
        // bundle the screen shows a toast and closes.
        Bundle bundle = getIntent().getBundleExtra("result");

        if (bundle==null){
            Toast.makeText(this,"加载门店信息失败",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            ID = bundle.getString("storeId");
            MyFindByID();
            // Asynchronous; the labels keep their layout text until PostString runs.
            getMyShopData();
        }
    }
    /**
     * The phone label gets its click listener later, in PostString, once a number has been loaded.
     */
    public void MyFindByID() {

        mdid = (TextView) findViewById(R.id.mdid);

        name = (TextView) findViewById(R.id.mengdianxingxi_name);

        mddq = (TextView) findViewById(R.id.mddq);

        mddz = (TextView) findViewById(R.id.mddz);

        mdpl = (TextView) findViewById(R.id.mdpl);

        sfls = (TextView) findViewById(R.id.sfls);

        rjxf = (TextView) findViewById(R.id.rjxf);

        cjsj = (TextView) findViewById(R.id.cjsj);

        mdlxrlx = (TextView) findViewById(R.id.mdlxrlx);

        mdlxrxx = (TextView) findViewById(R.id.mdlxrxx);

        mdphone = (TextView) findViewById(R.id.mdphone);

        fdjf = (TextView) findViewById(R.id.fdjf);

        jfdj = (TextView) findViewById(R.id.jfdj);

        MTZP = (ImageView) findViewById(R.id.mtzp);
        FanHui = (ImageView) findViewById(R.id.mengdianxiangqing_fanhui);
        FanHui.setOnClickListener(this);

        ghmtzp = (TextView) findViewById(R.id.ghmtzp);
        ghmtzp.setOnClickListener(this);

        cdxmx = (TextView) findViewById(R.id.cdxmx);
        cdxmx.setOnClickListener(this);
    }

    /**
     * Dispatch by view id; cdxmx wraps the store id in a "result" bundle, the same shape this
     * screen reads in onCreate.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.mengdianxiangqing_fanhui:
                finish();
                break;
            case R.id.ghmtzp:
                selectPicture(v);
                break;
            case R.id.cdxmx:
                Intent intent = new Intent(this,ChongDianXianMXActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",ID);
                intent.putExtra("result",bundle);
                startActivity(intent);
                break;
        }
    }

    //门店详情
    public void getMyShopData(){

        OkhttpUtils okhttpUtils = new OkhttpUtils();

        // Dismissed by whichever of PostString or PostNoString runs.
        dialog = new CustomDialog(this);
        dialog.show();

        org.json.JSONObject jsonObject1 = new org.json.JSONObject();

        try {
            jsonObject1.put("storeId",ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PostString and PostNoString touch views and show Toasts, which Android allows only on
        // the main thread, so the listener must be invoked there.
        OkhttpUtils.httpAppPost("common/getStoreDetails", jsonObject1, new OkhttpUtils.OkhttpListener() {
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

    /**
     * Parses the reply with fastjson and branches on its code. Only "200" fills the labels from
     * the data object. Codes 301, 500 and every other code behave alike: they close the dialog and
     * show msg.
     */
    public void PostString(String response){

        jsonObject = JSON.parseObject(response);

        // get returns null for a missing key, so the reply must carry both code and msg before
        // toString is called.
        String code = jsonObject.get("code").toString();

        String msg = jsonObject.get("msg").toString();

        if (code.equals("200")){
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            mdid.setText(jsonObject1.getString("id"));
            name.setText(jsonObject1.getString("storeName"));
            mddq.setText(jsonObject1.getString("location"));
            mddz.setText(jsonObject1.getString("address"));
            mdpl.setText(jsonObject1.getString("siteName"));

            // isChain "0" and "1" each pick one text; any other value leaves sfls as the layout
            // set it.
            if (jsonObject1.getString("isChain").equals("0")){
                sfls.setText("否");
            }
            if (jsonObject1.getString("isChain").equals("1")){
                sfls.setText("是");
            }
            // Example: perConsume "25" shows "25" followed by the currency suffix.
            rjxf.setText(jsonObject1.getString("perConsume")+"元");
            cjsj.setText(jsonObject1.getString("createTime"));

            // pType "1", "2" and "3" choose three role texts; any other value leaves mdlxrlx
            // unchanged.
            if (jsonObject1.getString("pType").equals("1")){
                mdlxrlx.setText("老板");
            }
            if (jsonObject1.getString("pType").equals("2")){
                mdlxrlx.setText("店长");
            }
            if (jsonObject1.getString("pType").equals("3")){
                mdlxrlx.setText("店员");
            }
            mdlxrxx.setText(jsonObject1.getString("tName"));
            mdphone.setText(jsonObject1.getString("sPhone"));
            // Set only after a successful load. The handler reads mdphone's text at click time, so
            // it always uses the number currently shown.
            mdphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local dialog hides the progress-dialog field inside the listener; the
                    // field is not touched here.
                    AlertDialog dialog = new AlertDialog.Builder(MenDianXiangQingoActivity.this)
                            // 设置对话框标题
                            .setTitle("提示")
                            // 设置对话框消息
                            .setMessage("拨打门店联系电话？"+"\n门店联系电话："+mdphone.getText().toString())
                            // 设置确定按钮，并给按钮设置一个点击侦听
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("tel:"+mdphone.getText().toString());
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves placing the call to the user.
                                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();            //创建AlertDialog对象
                    // Both flags stop touch-outside and back from closing the prompt, so the user
                    // must pick a button; AlertDialog buttons close the dialog themselves, which
                    // is why the negative handler can be empty.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();                    //显示对话框
                }
            });
            // Example: price "3" shows "3" followed by the per-hour suffix; dayMax gets only the
            // currency suffix.
            jfdj.setText(jsonObject1.getString("price")+"元/小时");
            fdjf.setText(jsonObject1.getString("dayMax")+"元");
            // Picasso loads asynchronously, so the dialog below closes without waiting for the
            // image.
            Picasso.with(this).load(jsonObject1.getString("img")).into(MTZP);

            dialog.dismiss();
        }else if (code.equals("301")) {
            dialog.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        }else if (code.equals("500")) {
            dialog.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }else {
            dialog.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on any transport failure; the exception is not shown, only a generic retry toast.
     */
    public void PostNoString(Exception e){

        dialog.dismiss();

        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the file at pathUrl and expects a JSON reply with msg and url. A non-empty url is
     * shown in MTZP and passed to ChangePhotos. An empty url, an unparsable reply or a network
     * failure shows a failure toast and changes nothing on the server.
     */
    public void putImger(String pathUrl){

        OkhttpUtils okhttpUtils = new OkhttpUtils();

        // This dialog stays up during the upload; ChangePhotos later replaces the field with its
        // own dialog.
        dialog = new CustomDialog(this);
        dialog.show();
        Toast.makeText(this,"图片上传中",Toast.LENGTH_SHORT).show();
        OkhttpUtils.uploadMultiFile(pathUrl, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                try {
                    org.json.JSONObject jsonObject11 = new org.json.JSONObject(response);
                    // org.json get throws JSONException when msg or url is missing, and the catch
                    // then treats the reply as a failed upload.
                    String msg = jsonObject11.get("msg").toString();
                    magerUrl = jsonObject11.get("url").toString();
                    if (magerUrl.equals("")) {
                        dialog.dismiss();
                        Toast.makeText(MenDianXiangQingoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Picasso.with(MenDianXiangQingoActivity.this).load(magerUrl).into(MTZP);
                    Toast.makeText(MenDianXiangQingoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // Must come before ChangePhotos, which overwrites the dialog field; in the
                    // reverse order this dialog would lose its only reference while still showing.
                    dialog.dismiss();
                    ChangePhotos(magerUrl);
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(MenDianXiangQingoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Log.i("图片", "No: "+e);
                Toast.makeText(MenDianXiangQingoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the store id with the uploaded url to edit/changePhotos. Code "200" shows a success
     * toast and any other code shows the reply's msg. A reply that can't be parsed or has no code
     * only closes the dialog.
     */
    public void ChangePhotos(String upUrl){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("id",ID);
            jsonObject.put("img",upUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/changePhotos", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                try {
                    org.json.JSONObject jsonObject1 = new org.json.JSONObject(response);
                    String code = jsonObject1.getString("code");
                    if (code.equals("200")){
                        dialog.dismiss();
                        Toast.makeText(MenDianXiangQingoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        String msg = jsonObject1.getString("msg");
                        Toast.makeText(MenDianXiangQingoActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(MenDianXiangQingoActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Request code 21 must match the check in onActivityResult, or the picked image is never
     * uploaded.
     */
    public void selectPicture(View view) {
        PictureSelector.create(this, 21)
                .selectPicture(false, 0, 0, 0, 0);//参数1 isCamera:是否直接调起相机；参数2、3：裁剪宽高比；参数4、5：裁剪输出宽高
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 21 is handled, and a null data uploads nothing.
        if (requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                //选择图片后调用获取图片路径的方法，这样就能获取到真正的图片路径了
                String imagePath = ImageUtils.getImagePath(this, pictureBean.getUri());
                Log.i("<<<<<<<<<<", "图片的绝对路径: " + imagePath);
                // Starts the chain: upload first, then the photo change with the returned url.
                putImger(imagePath);
            }
        }
    }
}
