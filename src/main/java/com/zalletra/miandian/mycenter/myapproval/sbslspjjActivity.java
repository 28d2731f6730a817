/*
 * Shows the same application details as sbslspActivity in read-only form, with no approve or
 * reject controls. onCreate reads the id from the "result" bundle of the launching intent, binds
 * the views, then getApplyDetails posts the id to "common/devApplyDetails". PostString fills the
 * labels, the voucher image and the item list from a 200 reply, and shows the server's msg for any
 * other code. PostNoString reports a network failure. Path keeps the voucher URL for the
 * full-screen preview.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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

/**
 * The activity is marked for API level N, which is enough for the themed getColor call below.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class sbslspjjActivity extends AppCompatActivity {

    /**
     * Id taken from the intent bundle and sent as the only field of the details request.
     */
    private String ID;

    private ImageView backButton;

    private ImageView voucherView;
    private TextView Name;
    private TextView Phone;
    private TextView name;
    private TextView phone;
    private TextView addressText;
    private TextView time;
    private ListView List;
    private MySharedPreferences mySharedPreferences;
    /**
     * Voucher URL stored by PostString; it is null until a 200 reply has been handled, and
     * onViewClicked previews whatever is here.
     */
    private String Path;
    /**
     * Loading dialog shown by getApplyDetails and dismissed on every path of PostString and
     * PostNoString.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sbslspjj);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));

        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getBundleExtra("result");
        // With no bundle there is no id, so the screen closes and skips binding and loading.
        if (mBundle == null){
            Toast.makeText(this,"加载申领信息失败",Toast.LENGTH_SHORT).show();
            this.finish();
        }else {
            ID = mBundle.getString("id");
            // Binding comes first because the reply handler writes directly into these view
            // fields.
            MyFindByID();
            getApplyDetails();
        }
    }

    public void MyFindByID(){
        addressText = (TextView) findViewById(R.id.dz6);
        Name = (TextView) findViewById(R.id.name1);
        Phone = (TextView) findViewById(R.id.phone1);
        name = (TextView) findViewById(R.id.name3);
        phone = (TextView) findViewById(R.id.phone3);
        time = (TextView) findViewById(R.id.time);

        voucherView = (ImageView) findViewById(R.id.dkpz);
        voucherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });

        backButton = (ImageView) findViewById(R.id.sbslxq_fanhui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List = (ListView) findViewById(R.id.sbslxq_list);

    }

    /**
     * Builds one row per element of items, mapping itemName and buyCounts to R.id.title and
     * R.id.sl. getString turns numeric counts into text, for example 3 becomes "3". A missing key
     * throws to the caller's catch, and an empty array shows no rows.
     */
    public void MyListAdapter(JSONArray array) throws JSONException {
        List<Map<String,Object>> myList = new ArrayList<>();
        for (int i = 0;i<array.length();i++){
            Map<String,Object> item = new HashMap<>();
            JSONObject objectItem = array.getJSONObject(i);
            item.put("itemName",objectItem.getString("itemName"));
            item.put("buyCounts",objectItem.getString("buyCounts"));
            myList.add(item);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,myList,R.layout.jfdhsb_list,new String[]
                {"itemName","buyCounts"},new int[]{R.id.title,R.id.sl});
        List.setAdapter(simpleAdapter);
    }

    /**
     * Shows the loading dialog, then posts {"id": ID}; the success text goes to PostString and any
     * exception goes to PostNoString.
     */
    public void getApplyDetails(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "common/devApplyDetails";
        okhttpUtils.httpAppPost(url, jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String String) {
                sbslspjjActivity.this.PostString(String);
            }
            @Override
            public void No(Exception No) {
                sbslspjjActivity.this.PostNoString(No);
            }
        });

    }

    /**
     * Parses the reply and compares code as text, so 200 matches whether the server sends it as a
     * number or a string. Codes 301, 500 and any other non-200 value all close the dialog and show
     * msg. A JSON error anywhere, including a missing field in a 200 reply, closes the dialog and
     * shows a generic toast.
     */
    public void PostString(String String){
        try {
            JSONObject object = new JSONObject(String);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+object);

            String code = object.get("code").toString();
            Log.i("验证码：",code);
            String msg = object.get("msg").toString();
            if (code.equals("200")){
                mySharedPreferences = new MySharedPreferences();
                JSONObject data = (JSONObject) object.get("data");
                Path=data.getString("voucher");
                Picasso.with(this).load(Path).into(voucherView);
                Name.setText(data.getString("trueName"));
                Phone.setText(data.getString("phone"));
                name.setText(data.getString("receiver"));
                phone.setText(data.getString("mobile"));
                time.setText(data.getString("createTime"));
                addressText.setText(data.getString("address"));
                JSONArray array = (JSONArray) data.get("items");
                MyListAdapter(array);
                // The dialog closes last so that an exception from any field above reaches the
                // catch with the dialog still to be dismissed there.
                dialog.dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Network failure path: closes the dialog, logs the exception text and shows a retry toast.
     */
    public void PostNoString(Exception Error){
        dialog.dismiss();
        Log.i("错误：",Error.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the photo preview activity for the one voucher URL in Path.
     */
    public void onViewClicked() {
        BGAPhotoPreviewActivity.IntentBuilder photoPreviewIntentBuilder = new BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(null);
        photoPreviewIntentBuilder.previewPhoto(Path);
        startActivity(photoPreviewIntentBuilder.build());
    }
}
