/*
 * Shows a device application that has already been shipped, read-only, with no ship or reject
 * actions. onCreate reads the "id" from the "result" bundle, binds the views in MyFindByID, and
 * then getApplyDetails posts the id to common/devApplyDetails. PostString fills the payer,
 * receiver, address, time, voucher image and item list from a 200 reply; every other case shows a
 * toast. A loading dialog opened by the request is dismissed on each path through PostString and
 * PostNoString. Tapping the voucher opens a full-screen preview of the same image path.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sbslspyfActivity extends AppCompatActivity {

    private ListView List;
    private ImageView voucherImage;
    private TextView Name;
    private TextView Phone;
    private TextView name;
    private TextView phone;
    private TextView dz;
    private TextView time;
    private ImageView backButton;
    private String ID;
    private String Path;
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sbslspyfActivity.this.getSupportActionBar().hide();//去掉title
        setContentView(R.layout.activity_sbslspyf);
        //沉浸状态栏
        StatusBarUtil.setColorNoTranslucent(sbslspyfActivity.this, this.getResources().getColor(R.color.blue, this.getTheme()));
        Bundle result = getIntent().getBundleExtra("result");
        // Without the bundle there is no id to load, so the screen closes before binding views or
        // sending a request.
        if (result == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = result.getString("id");
            // Must run before getApplyDetails, because the reply handler writes into the fields
            // bound here.
            MyFindByID();
            getApplyDetails();
        }
    }

    /**
     * Binds the six labels, the voucher image and the list. The voucher opens the preview, and the
     * back image closes the screen.
     */
    public void MyFindByID() {
        dz = (TextView) sbslspyfActivity.this.findViewById(R.id.dz6);
        Name = (TextView) sbslspyfActivity.this.findViewById(R.id.name1);
        Phone = (TextView) sbslspyfActivity.this.findViewById(R.id.phone1);
        name = (TextView) sbslspyfActivity.this.findViewById(R.id.name3);
        phone = (TextView) sbslspyfActivity.this.findViewById(R.id.phone3);
        time = (TextView) sbslspyfActivity.this.findViewById(R.id.time);
        voucherImage = (ImageView) sbslspyfActivity.this.findViewById(R.id.dkpz);
        voucherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
        backButton = (ImageView) sbslspyfActivity.this.findViewById(R.id.sbslxq_fanhui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List = (ListView) sbslspyfActivity.this.findViewById(R.id.sbslxq_list);

    }

    //ListView适配器
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        // One map per item with itemName and buyCounts read as strings. An empty array leaves the
        // list empty, and a missing key throws to PostString's catch.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();

            JSONObject jsonObjectUser = jsonArray.getJSONObject(i);
            item.put("itemName", jsonObjectUser.getString("itemName"));
            item.put("buyCounts", jsonObjectUser.getString("buyCounts"));
            data.add(item);
        }
        // The key and view-id arrays pair by index: itemName fills R.id.title and buyCounts fills
        // R.id.sl in each jfdhsb_list row.
        SimpleAdapter adapter = new SimpleAdapter(sbslspyfActivity.this,
                data,
                R.layout.jfdhsb_list,
                new String[]{"itemName", "buyCounts"},
                new int[]{R.id.title, R.id.sl}
        );
        List.setAdapter(adapter);
    }

    //网络请求
    public void getApplyDetails() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框
        dialog = new CustomDialog(sbslspyfActivity.this);
        dialog.show();
        //请求JSON数据包
        JSONObject jObjstr = new JSONObject();
        try {
            // Under Android's org.json, a null id removes the key instead of sending a null value.
            jObjstr.put("id", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success goes to PostString and failure to PostNoString on this same activity.
        okhttpUtils.httpAppPost("common/devApplyDetails", jObjstr, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                sbslspyfActivity.this.PostString(result);
            }

            @Override
            public void No(Exception e) {
                sbslspyfActivity.this.PostNoString(e);
            }
        });
    }

    //请求成功回调
    public void PostString(String responseText) {
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            Log.i("成功：<<<<<<<<<<<<", "MyMenDianActivity PostString: " + jsonObject);
            // Compared as a string, so a numeric or a quoted 200 both match "200".
            String code = jsonObject.get("code").toString();
            Log.i("验证码：", code);
            String msg = jsonObject.get("msg").toString();
            // Only 200 fills the screen. 301, 500 and every other code take the same path: close
            // the dialog and show the server's msg.
            if (code.equals("200")) {
                //读取缓存
                mySharedPreferences = new MySharedPreferences();
                JSONObject data = (JSONObject) jsonObject.get("data");
                //凭证图片路径
                Path = data.getString("voucher");
                // Path is kept so the preview shows the same image that was loaded here.
                Picasso.with(this).load(Path).into(voucherImage);
                //付款人
                Name.setText(data.getString("trueName"));
                Phone.setText(data.getString("phone"));
                //收货人
                name.setText(data.getString("receiver"));
                //收货人电话
                phone.setText(data.getString("mobile"));
                time.setText(data.getString("createTime"));
                //收货地址
                dz.setText(data.getString("address"));
                //ListView赋值
                MyListAdapter((JSONArray) data.get("items"));
                // Reached only after every view is filled. If a key is missing, the catch
                // dismisses the dialog instead.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Any parse failure or missing key ends here with a generic message.
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    //请求失败回调
    public void PostNoString(Exception e) {
        // Network failure: nothing is parsed and the views keep their layout contents.
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    //预览凭证图片
    public void onViewClicked() {
        BGAPhotoPreviewActivity.IntentBuilder photoPreviewIntentBuilder = new BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(null);

        // Previews the voucher path from the last successful reply. Before that reply arrives,
        // Path is still null.
        photoPreviewIntentBuilder.previewPhoto(Path);
        startActivity(photoPreviewIntentBuilder.build());
    }
}
