/*
 * Shows and replaces the front and back photos of the merchant's identity card. On create, both
 * image views are set to a quarter of the screen height with placeholder drawables. Then the
 * merchant details are fetched, and any photo URL that is present is loaded with Picasso. Tapping
 * a photo records its side in IMG and opens the picture selector under request code 21.
 * onActivityResult turns the returned uri into a file path and passes it to putImger with IMG.
 * putImger uploads the file, and when a url comes back it calls putMerchantUpdate, which posts
 * that url under the key for the same side.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenFenXinXiActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView FanHui;
    private ImageView Sfzz;
    private ImageView Sfzf;
    /**
     * Side chosen by the last tap: 0 for the front view Sfzz, 1 for the back view Sfzf. It must be
     * set before selectPicture, because onActivityResult reads it only after the selector returns.
     */
    private int IMG;
    private MySharedPreferences mySharedPreferences;
    /**
     * Holds the loading dialog shown most recently. Each callback dismisses whatever dialog this
     * field points to at the moment it runs.
     */
    private CustomDialog dialog;
    /**
     * Front-side URL from the last successful upload.
     */
    private String magerUrl0;
    /**
     * Back-side URL from the last successful upload.
     */
    private String magerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shenfenxinxi);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        getMyShopData();
    }

    public void MyFindByID() {
        FanHui = (ImageView) findViewById(R.id.rzxx_fanhui);
        FanHui.setOnClickListener(this);
        Sfzz = (ImageView) findViewById(R.id.sfzz);
        Sfzz.setOnClickListener(this);
        ViewGroup.LayoutParams params = Sfzz.getLayoutParams();
        // Each card image gets a height of one quarter of the screen; for example, a 1920 px tall
        // screen gives 480 px.
        params.height = getHeightInPx(this) / 4;
        Sfzz.setLayoutParams(params);
        // This placeholder stays until a stored URL is loaded over it.
        Sfzz.setImageResource(R.drawable.shenfenzhengz);
        Sfzf = (ImageView) findViewById(R.id.sfzf);
        Sfzf.setOnClickListener(this);
        ViewGroup.LayoutParams params1 = Sfzf.getLayoutParams();
        params1.height = getHeightInPx(this) / 4;
        Sfzf.setLayoutParams(params1);
        Sfzf.setImageResource(R.drawable.shenfenzhengf);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rzxx_fanhui:
                finish();
                break;
            case R.id.sfzz:
                // IMG is set before the selector opens so that the result can later be matched to
                // the tapped side.
                IMG = 0;
                selectPicture(v);
                break;
            case R.id.sfzf:
                IMG = 1;
                selectPicture(v);
                break;
            default:
                break;
        }
    }


    /*获取商家资料*/
    public void getMyShopData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("id", mySharedPreferences.getAccountId(ShenFenXinXiActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getMerchantDetails", requestObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                PostString(str);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String str) {
        try {
            JSONObject resultObject = new JSONObject(str);
            // msg is read before the code is checked, so a reply without msg goes to the
            // JSONException branch even when its code is 200.
            String code = resultObject.get("code").toString();
            String msg = resultObject.get("msg").toString();
            if (code.equals("200")) {
                JSONObject resultData = resultObject.getJSONObject("data");
                /*身份证正面*/
                if(!resultData.getString("positive").equals("null")&&!resultData.getString("positive").equals("")){
                    // The check above skips a value that is empty or is the text null, which is
                    // how getString renders a JSON null. In that case the placeholder stays.
                    Picasso.with(ShenFenXinXiActivity.this).load(resultData.getString("positive")).into(Sfzz);
                }
                /*身份证反面*/
                if(!resultData.getString("otherSide").equals("null")&&!resultData.getString("otherSide").equals("")){
                    // Same check for the back side; each side loads independently of the other.
                    Picasso.with(ShenFenXinXiActivity.this).load(resultData.getString("otherSide")).into(Sfzf);
                }
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(ShenFenXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(ShenFenXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(ShenFenXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(ShenFenXinXiActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(ShenFenXinXiActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * type is the side copied from IMG at the time the picture returned. A new loading dialog
     * replaces the field before the upload starts.
     */
    public void putImger(String path, int type) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        Toast.makeText(ShenFenXinXiActivity.this, "图片上传中", Toast.LENGTH_SHORT).show();
        okhttpUtils.uploadMultiFile(path, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    Log.i("数据：", "" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    Log.i("MSG", "" + jsonObject.get("msg").toString());
                    // An empty url counts as a failed upload and returns early, so no update
                    // request is made.
                    if (jsonObject.get("url").toString().equals("")) {
                        dialog.dismiss();
                        Toast.makeText(ShenFenXinXiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    /*身份证正面*/
                    if (type == 0) {
                        magerUrl0 = jsonObject.get("url").toString();
                        Toast.makeText(ShenFenXinXiActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before putMerchantUpdate because that call
                        // replaces the dialog field; dismissing afterwards would close the new
                        // dialog instead.
                        dialog.dismiss();
                        putMerchantUpdate(magerUrl0, type);
                    }
                    /*身份证反面*/
                    if (type == 1) {
                        magerUrl = jsonObject.get("url").toString();
                        // The back side is shown as soon as the upload returns and loaded again
                        // once the update succeeds; the front side waits for the update.
                        Picasso.with(ShenFenXinXiActivity.this).load(magerUrl).into(Sfzf);
                        Toast.makeText(ShenFenXinXiActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        putMerchantUpdate(magerUrl, type);
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON, or one without msg or url, is reported as a
                    // failed upload.
                    dialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(ShenFenXinXiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Log.i("图片", "No: " + e);
                Toast.makeText(ShenFenXinXiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*修改商家基本资料*/
    public void putMerchantUpdate(String imgUrl, int type) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("id", mySharedPreferences.getAccountId(ShenFenXinXiActivity.this));
            // Only the key for the given side is added, so one call changes one photo. A type
            // other than 0 or 1 sends only the id.
            if (type == 0) {
                requestObject.put("positive", imgUrl);
            }
            if (type == 1) {
                requestObject.put("otherSide", imgUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/MerchantUpdate", requestObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    JSONObject resultObject = new JSONObject(str);
                    // msg is read before code, so a reply without msg ends in the catch branch
                    // with the failure toast.
                    String msg = resultObject.get("msg").toString();
                    String code = resultObject.get("code").toString();
                    if (code.equals("200")) {
                        dialog.dismiss();
                        if (type == 0) {
                            // The card view shows imgUrl only after the server reports code 200.
                            Picasso.with(ShenFenXinXiActivity.this).load(imgUrl).into(Sfzz);
                        }
                        if (type == 1) {
                            Picasso.with(ShenFenXinXiActivity.this).load(imgUrl).into(Sfzf);
                        }
                        Toast.makeText(ShenFenXinXiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                    } else {
                        dialog.dismiss();
                        Toast.makeText(ShenFenXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ShenFenXinXiActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ShenFenXinXiActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 开启图片选择
     */
    public void selectPicture(View view) {

        // This value must match the request code checked in onActivityResult; results with any
        // other code are ignored there.
        int requestCode = 21;

        boolean isCamera = false;
        int outputX = 0;
        int outputY = 0;
        int aspectX = 0;
        int aspectY = 0;


        PictureSelector.create(ShenFenXinXiActivity.this, requestCode)
                .selectPicture(isCamera, outputX, outputY, aspectX, aspectY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only the request code and a non-null intent are checked; resultCode is not.
        if (requestCode == 21 && resultIntent != null) {
            // picture_result is the extra key under which the selector's PictureBean is read.
            PictureBean pictureBean = resultIntent.getParcelableExtra("picture_result");

            /* 由uri解析出图片的真实路径 */
            String getPicPath = ImageUtils.getImagePath(this, pictureBean.getUri());
            // The absolute path is built from the bean's uri by ImageUtils, and the upload uses
            // the side stored in IMG.
            Log.i("<<<<<<<<<<", "图片的绝对路径: " + getPicPath);
            /*上传图片*/
            putImger(getPicPath, IMG);

        }
    }

    /**
     * 获取屏幕高度(px)
     */
    public static int getHeightInPx(Context context) {
        // Full display height in pixels, taken from the resource display metrics.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return height;
    }
}
