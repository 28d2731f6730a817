/*
 * Shows the details of one device application, chosen by the id in the "result" bundle of the
 * launching intent. onCreate binds the views, then getApplyDetails posts that id to
 * "common/devApplyDetails" with a loading dialog showing. The success callback goes to PostString,
 * which fills the applicant and receiver fields, the time, the address, the voucher image and the
 * item list, or shows the server's message. The failure callback goes to PostNoString. Tapping the
 * voucher image opens a full preview of the voucher URL from the response.
 */
package com.zalletra.miandian.mycenter.myapplication;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sbslxqActivity extends AppCompatActivity {

    private ImageView backButton;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Item list filled by MyListAdapter from the response's "items" array.
     */
    private ListView List;
    private ImageView voucherImage;
    /**
     * Id from the intent bundle, sent as the only field of the detail request.
     */
    private String applyId;
    /**
     * Voucher image URL from the response. It is only set after a "200" reply, and onViewClicked
     * passes it to the preview.
     */
    private String Path;
    /**
     * The capitalised Name and Phone show "trueName" and "phone". The lower-case name and phone
     * show "receiver" and "mobile".
     */
    private TextView Name;
    private TextView Phone;
    private TextView name;
    private TextView phone;
    private TextView time;
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sbslxq);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        // Without the bundle there is no id to ask for, so the screen shows a toast and closes.
        // Views are bound and the request sent only when the bundle exists.
        Bundle b=getIntent().getBundleExtra("result");
        if (b==null){
            Toast.makeText(this,"加载申领信息失败",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            applyId=b.getString("id");
            MyFindByID();//加载界面ID
            getApplyDetails();//加载信息
        }
    }
    public void MyFindByID(){
        addressView = (TextView) findViewById(R.id.dz6);
        Name = (TextView) findViewById(R.id.name1);
        Phone = (TextView) findViewById(R.id.phone1);
        name = (TextView) findViewById(R.id.name3);
        phone = (TextView) findViewById(R.id.phone3);
        time = (TextView) findViewById(R.id.time);
        voucherImage = (ImageView) findViewById(R.id.dkpz);
        voucherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
        //返回键
        backButton=(ImageView)findViewById(R.id.sbslxq_fanhui);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List=(ListView) this.findViewById(R.id.sbslxq_list);
    }
    /**
     * Turns each element of the array into a row with "itemName" in R.id.title and "buyCounts" in
     * R.id.sl. For example, [{"itemName":"A","buyCounts":"2"}] gives one row showing A and 2. A
     * missing key throws JSONException, which is caught in PostString.
     */
    public void MyListAdapter(JSONArray requestData) throws JSONException {
        // 生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<requestData.length();i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            JSONObject obj = requestData.getJSONObject(i);
            map.put("itemName",obj.getString("itemName"));
            map.put("buyCounts",obj.getString("buyCounts"));
            listItem.add(map);
        }
        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(sbslxqActivity.this,listItem,
                R.layout.jfdhsb_list,
                new String[] {"itemName","buyCounts"},//map对应的key
                new int[] {R.id.title,R.id.sl}   //对应的控件
        );
        List.setAdapter(listItemAdapter);
    }
    /**
     * The dialog is created and shown before the request, and each branch of PostString and
     * PostNoString dismisses it. If adding the id fails, the error is only printed and the request
     * is still sent.
     */
    public void getApplyDetails(){
        dialog=new CustomDialog(this);
        dialog.show();
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("id",applyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/devApplyDetails", objJson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                //成功回调
                PostString(response);
            }
            @Override
            public void No(Exception obj) {
                //失败回调
                PostNoString(obj);
            }
        });
    }
    public void PostString(String msg){
        try {
            JSONObject Obj = new JSONObject(msg);//转换JSON
            // get throws JSONException when "code" or "msg" is missing, so a malformed body ends
            // in the generic error toast.
            String code=Obj.get("code").toString();//提取返回参数
            String massage=Obj.get("msg").toString();
            // Only "200" fills the screen. "301", "500" and any other code all dismiss the dialog
            // and show the server's "msg".
            if(code.equals("200")){
                mySharedPreferences =new MySharedPreferences();
                //获取数据
                JSONObject data=(JSONObject)Obj.get("data");
                Path=data.getString("voucher");//凭证
                Picasso.with(sbslxqActivity.this).load(Path).into(voucherImage);
                Name.setText(data.getString("trueName"));
                Phone.setText(data.getString("phone"));
                name.setText(data.getString("receiver"));
                phone.setText(data.getString("mobile"));
                time.setText(data.getString("createTime"));
                addressView.setText(data.getString("address"));
                // The dialog is dismissed only after every field and the list are filled. If any
                // read fails first, the catch block dismisses it instead.
                MyListAdapter((JSONArray) data.get("items"));//商品明细
                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(sbslxqActivity.this,massage
                        ,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(sbslxqActivity.this,massage
                        ,Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(sbslxqActivity.this,massage,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(sbslxqActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Network failure: the dialog is dismissed, the exception is logged, and a fixed retry message
     * is shown.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(sbslxqActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a preview of the voucher at Path. Before a successful response, Path has not been
     * assigned yet.
     */
    public void onViewClicked() {
        BGAPhotoPreviewActivity.IntentBuilder photoPreviewIntentBuilder = new BGAPhotoPreviewActivity.IntentBuilder(this)
                .saveImgDir(null);
            photoPreviewIntentBuilder.previewPhoto(Path);
        startActivity(photoPreviewIntentBuilder.build());
    }
}
