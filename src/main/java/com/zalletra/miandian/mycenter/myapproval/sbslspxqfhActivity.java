/*
 * Shows one device application that is waiting to be shipped, and lets the user ship it or reject
 * it. onCreate reads the "id" from the "result" bundle. MyFindByID then binds the views and click
 * handlers, and getApplyDetails posts that id to common/devApplyDetails. The reply goes to
 * PostString or PostNoString, which fill the labels, voucher image and item list or show a
 * message, and dismiss the loading dialog. The item array and the live instance sit in static
 * fields that are reachable from outside through public static members. Shipping opens
 * AllocationDevActivity with the same id, and a rejection that passes closes the screen.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.app.Activity;
import android.content.Intent;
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

public class sbslspxqfhActivity extends AppCompatActivity {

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
    /**
     * Static, so one value is shared by every instance. It is overwritten by each successful
     * detail reply and is not cleared when the screen closes.
     */
    public static JSONArray jsonArray;
    /**
     * Points at the newest instance from onCreate until that instance is destroyed.
     */
    public static Activity activity;
    private TextView shipButton;
    private CustomDialog dialog;
    private TextView rejectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sbslspxqfhActivity.this.getSupportActionBar().hide();//去掉title
        setContentView(R.layout.activity_sbslspxq);
        //沉浸状态栏
        StatusBarUtil.setColorNoTranslucent(sbslspxqfhActivity.this, this.getResources().getColor(R.color.blue, this.getTheme()));
        // Set before the bundle check, so even an instance that finishes at once is reachable here
        // until its onDestroy runs.
        activity = sbslspxqfhActivity.this;
        Bundle result = getIntent().getBundleExtra("result");
        // Without the bundle there is no id to query, so the screen closes before any view binding
        // or request.
        if (result == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = result.getString("id");
            // Binding must come first, because PostString writes into the fields that MyFindByID
            // fills.
            MyFindByID();
            getApplyDetails();
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this instance. If a newer instance has
        // already replaced it, an older instance's teardown leaves the newer one's reference in
        // place.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Every later method reads these view fields. Calling this after the request could let
     * PostString reach null fields.
     */
    public void MyFindByID() {
        //发货
        shipButton = (TextView) sbslspxqfhActivity.this.findViewById(R.id.dingdansaixuan_fh);
        shipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sbslspxqfhActivity.this, AllocationDevActivity.class);
                Bundle result = new Bundle();
                // The next screen gets this application's id and "why" = 1 in a bundle under
                // "result", the same key this screen reads its own id from.
                result.putString("id", ID);
                result.putInt("why", 1);
                intent.putExtra("result", result);
                sbslspxqfhActivity.this.startActivity(intent);
            }
        });
        //拒绝
        rejectButton = (TextView) sbslspxqfhActivity.this.findViewById(R.id.dingdansaixuan_jj);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives 1 and the current application id.
                RejectDialog rejectDialog = new RejectDialog(sbslspxqfhActivity.this, 1, ID);
                rejectDialog.show();
                rejectDialog.VerifyListener(new RejectDialog.RejectVerifyListener() {
                    @Override
                    public void RejectVerifyPassBack(boolean isPass) {
                        // Only a passed rejection closes this screen. A false result leaves it
                        // open so the user can try again.
                        if (isPass) finish();
                    }
                });
            }
        });
        dz = (TextView) sbslspxqfhActivity.this.findViewById(R.id.dz6);
        Name = (TextView) sbslspxqfhActivity.this.findViewById(R.id.name1);
        Phone = (TextView) sbslspxqfhActivity.this.findViewById(R.id.phone1);
        name = (TextView) sbslspxqfhActivity.this.findViewById(R.id.name3);
        phone = (TextView) sbslspxqfhActivity.this.findViewById(R.id.phone3);
        time = (TextView) sbslspxqfhActivity.this.findViewById(R.id.time);
        voucherImage = (ImageView) sbslspxqfhActivity.this.findViewById(R.id.dkpz);
        voucherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
        backButton = (ImageView) sbslspxqfhActivity.this.findViewById(R.id.sbslxq_fanhui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List = (ListView) sbslspxqfhActivity.this.findViewById(R.id.sbslxq_list);
    }

    //ListView适配器
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        // Builds one map per array entry holding only itemName and buyCounts as strings. A missing
        // key throws JSONException, which PostString catches. An empty array gives an empty list.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();

            JSONObject jsonObjectUser = jsonArray.getJSONObject(i);
            item.put("itemName", jsonObjectUser.getString("itemName"));
            item.put("buyCounts", jsonObjectUser.getString("buyCounts"));
            data.add(item);
        }
        // The key and view-id arrays pair by index: itemName goes to R.id.title and buyCounts goes
        // to R.id.sl in each jfdhsb_list row.
        SimpleAdapter adapter = new SimpleAdapter(sbslspxqfhActivity.this,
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
        dialog = new CustomDialog(sbslspxqfhActivity.this);
        dialog.show();
        //请求JSON数据包
        JSONObject jObjstr = new JSONObject();
        try {
            // Under Android's org.json, putting a null id removes the key, so the body would be an
            // empty object.
            jObjstr.put("id", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both outcomes are sent back to this activity's own methods. The listener keeps a
        // reference to the activity until one of them runs.
        okhttpUtils.httpAppPost("common/devApplyDetails", jObjstr, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                sbslspxqfhActivity.this.PostString(result);
            }

            @Override
            public void No(Exception e) {
                sbslspxqfhActivity.this.PostNoString(e);
            }
        });
    }

    //请求成功回调
    public void PostString(String responseText) {
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            Log.i("成功：<<<<<<<<<<<<", "MyMenDianActivity PostString: " + jsonObject);
            // The code is turned into a string before it is compared, so a numeric 200 and the
            // text "200" both match.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：", code);
            String msg = jsonObject.get("msg").toString();
            // Only 200 fills the screen. 301, 500 and every other code take the same path: close
            // the dialog and show the server's msg.
            if (code.equals("200")) {
                JSONObject data = (JSONObject) jsonObject.get("data");
                //凭证图片路径
                Path = data.getString("voucher");
                // Path is kept so onViewClicked can show the same image full size.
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
                jsonArray = data.getJSONArray("items");
                MyListAdapter(jsonArray);
                // Reached only after every label and the list are set. If a key is missing, the
                // catch below dismisses the dialog instead.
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
            // A malformed body or any missing key lands here, so the dialog is always dismissed
            // and a generic message replaces the server's msg.
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    //请求失败回调
    public void PostNoString(Exception e) {
        // Transport failure: no body is parsed and the labels keep their layout text.
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    //预览凭证图片
    public void onViewClicked() {
        BGAPhotoPreviewActivity.IntentBuilder photoPreviewIntentBuilder = new BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(null);

        // Previews the single voucher path stored by PostString. Before a successful reply, Path
        // is still null.
        photoPreviewIntentBuilder.previewPhoto(Path);
        startActivity(photoPreviewIntentBuilder.build());
    }

    /**
     * Returns the items from the latest successful reply of any instance, or null if none has
     * arrived yet.
     */
    public static JSONArray getJsonArray() {
        return jsonArray;
    }

    public static void setJsonArray(JSONArray jsonArray) {
        sbslspxqfhActivity.jsonArray = jsonArray;
    }
}
