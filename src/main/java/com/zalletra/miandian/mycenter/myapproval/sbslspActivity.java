/*
 * Shows one application's details for review and lets the reviewer approve or reject it. onCreate
 * takes an id from the "result" bundle of the launching intent, binds views in MyFindByID, then
 * getApplyDetails posts that id to "common/devApplyDetails". The reply goes to PostString, which
 * fills the text fields, loads the voucher image with Picasso and builds the item list; a network
 * failure goes to PostNoString instead. ID and the voucher URL in Path are shared by the details
 * request, the image preview and the approval call. Approval passes a confirmation dialog before
 * setFinish posts to "edit/isApproval", rejection is handed to RejectDialog, and a successful
 * result from either closes the activity.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalletra.miandian.uitls.RejectDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole activity is marked as needing API level N, which also covers the themed getColor call
 * in onCreate (that call needs M).
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class sbslspActivity extends AppCompatActivity {

    private TextView TongG;
    private TextView rejectButton;
    /**
     * Application id from the intent; sent in the details request and the approval request, and
     * passed to RejectDialog.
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
     * Voucher image URL from the details reply; it stays null until a 200 reply has been parsed,
     * so tapping the image earlier previews null.
     */
    private String Path;
    /**
     * Loading dialog, replaced by each request; every callback dismisses whatever dialog the field
     * holds at that moment, so the last request started owns it.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sbslsp);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));

        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getBundleExtra("result");
        // Without the bundle there is no id to load, so the activity closes; views are not bound
        // and no request is sent.
        if (mBundle == null){
            Toast.makeText(this,"加载申领信息失败",Toast.LENGTH_SHORT).show();
            this.finish();
        }else {
            ID = mBundle.getString("id");
            // Views must be bound before the request starts, because PostString writes straight
            // into these fields.
            MyFindByID();
            getApplyDetails();
        }
    }

    public void MyFindByID(){
        TongG = (TextView) findViewById(R.id.dingdansaixuan_tg);
        TongG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval is only sent after this dialog's positive button; the negative button
                // does nothing beyond closing it.
                AlertDialog alertDialog = new AlertDialog.Builder(sbslspActivity.this)
                        .setTitle("提示")
                        .setMessage("你确定要通过这条积分兑换申请吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFinish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                // With both flags off, neither the back key nor an outside touch dismisses the
                // dialog, so one of the two buttons must be chosen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });

        rejectButton = (TextView) findViewById(R.id.dingdansaixuan_jj);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given this application's id; only a true result closes this
                // screen, and false leaves it open for another try.
                RejectDialog rejectDialog = new RejectDialog(sbslspActivity.this,1,ID);
                rejectDialog.show();
                rejectDialog.VerifyListener(new RejectDialog.RejectVerifyListener() {
                    @Override
                    public void RejectVerifyPassBack(boolean Verify) {
                        if (Verify){
                            sbslspActivity.this.finish();
                        }
                    }
                });
            }
        });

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

        // The field named List does not clash with java.util.List in MyListAdapter, because Java
        // looks up type names and variable names separately.
        List = (ListView) findViewById(R.id.sbslxq_list);

    }

    /**
     * Turns each element of the items array into a row map and binds itemName to R.id.title and
     * buyCounts to R.id.sl in the jfdhsb_list layout. getString also turns numbers into text, so
     * {"itemName":"A","buyCounts":2} shows as the row A, "2". An empty array gives an empty list,
     * and a missing key throws, which PostString catches.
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
     * Shows the loading dialog, then posts {"id": ID}; the listener forwards the raw reply text to
     * PostString and any failure to PostNoString.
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
                sbslspActivity.this.PostString(String);
            }
            @Override
            public void No(Exception No) {
                sbslspActivity.this.PostNoString(No);
            }
        });

    }

    /**
     * The code is compared as text after toString, so a numeric 200 and the string "200" both
     * match. Only 200 fills the screen; 301, 500 and every other code all get the same handling:
     * the dialog closes and the server's msg is shown. Any missing field in a 200 reply jumps to
     * the catch, which closes the dialog and shows a generic failure toast.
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
                // The dialog is dismissed only after every field and the list are filled, so a
                // parsing error part way through is left to the catch block to close it.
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
     * Handles a failed request: closes the loading dialog, logs the exception and shows a network
     * failure toast.
     */
    public void PostNoString(Exception Error){
        dialog.dismiss();
        Log.i("错误：",Error.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a full-screen preview of the single voucher URL held in Path.
     */
    public void onViewClicked() {
        BGAPhotoPreviewActivity.IntentBuilder photoPreviewIntentBuilder = new BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(null);
        photoPreviewIntentBuilder.previewPhoto(Path);
        startActivity(photoPreviewIntentBuilder.build());
    }

    /**
     * Sends the approval for ID with status "1". Android's org.json removes a key when it is put
     * with a null value, so remark is left out of the body. A 200 reply shows a success toast and
     * closes the screen. Any other code shows the server's msg and keeps the screen open. A parse
     * error or network failure shows a generic failure toast.
     */
    public void setFinish(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",ID);
            jsonObject.put("status","1");
            jsonObject.put("remark",null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "edit/isApproval";
        okhttpUtils.httpAppPost(url, jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String String) {
                try {
                    JSONObject object = new JSONObject(String);

                    String code = object.get("code").toString();
                    String msg = object.get("msg").toString();
                    if (code.equals("200")){
                        dialog.dismiss();
                        Toast.makeText(sbslspActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                        sbslspActivity.this.finish();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(sbslspActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(sbslspActivity.this,"操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception No) {
                dialog.dismiss();
                Toast.makeText(sbslspActivity.this,"操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
