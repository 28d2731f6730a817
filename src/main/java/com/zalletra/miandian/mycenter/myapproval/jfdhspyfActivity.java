/*
 * Shows the details of one record fetched by the id passed in, with a back button and no actions.
 * onCreate reads "id" from the "result" bundle extra, binds views and calls getPointsDetails,
 * which shows a CustomDialog and posts the id to "common/pointsDetails". The result goes to
 * PostString or PostNoString, and each dismisses the dialog. On code "200" the text views are
 * filled from "data" and the list from "data.list"; otherwise the server's "msg" is toasted.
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

public class jfdhspyfActivity extends AppCompatActivity {

    /**
     * Read from the "result" bundle and used as the sole request field; it is null if the bundle
     * lacks "id".
     */
    private String ID;
    private ImageView FanHui;
    private TextView jf,sqfs,name0,phone0,name1,phone1,name2,phone2,dz,time;
    private ListView List;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is null without a theme action bar, and this call then throws.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhspyf);
        // The two-argument getColor resolves the color against the current theme, and it requires
        // API 23 or later.
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();
        Bundle myBundle0 =getIntent().getBundleExtra("result");
        // If the bundle is absent, a toast is shown and the screen finishes without sending any
        // request.
        if (myBundle0 == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = myBundle0.getString("id");
            MyFindByID();
            // The request goes out only once ID has been read.
            getPointsDetails();
        }
    }

    public void MyFindByID() {
        mySharedPreferences=new MySharedPreferences();
        jf=findViewById(R.id.jf);
        name0=findViewById(R.id.name1);
        phone0=findViewById(R.id.phone1);
        name1=findViewById(R.id.name2);
        phone1=findViewById(R.id.phone2);
        name2=findViewById(R.id.name3);
        phone2=findViewById(R.id.phone3);
        sqfs=findViewById(R.id.sqfs);
        dz=findViewById(R.id.dz6);
        time=findViewById(R.id.time);

        FanHui=findViewById(R.id.sbslxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List=findViewById(R.id.jfdhsbslxq_list);
    }

    /**
     * Creates one row map per element with keys itemName and buyCounts, bound to R.id.title and
     * R.id.sl in jfdhsb_list. getString returns numbers as text, so {"itemName":"C","buyCounts":1}
     * shows "C" and "1". A missing key throws, and PostString's catch handles it.
     */
    public void MyListAdapter(JSONArray json) throws JSONException {

        ArrayList<HashMap<String, String>> DataList=new ArrayList<>();
        for (int i=0;i<json.length();i++){
            HashMap<String, String> map= new HashMap<>();
            JSONObject Object = json.getJSONObject(i);
            String itemName =Object.getString("itemName");
            String buyCounts =Object.getString("buyCounts");
            map.put("itemName",itemName);
            map.put("buyCounts",buyCounts);
            DataList.add(map);
        }

        SimpleAdapter adapter=new SimpleAdapter(jfdhspyfActivity.this,
                DataList,R.layout.jfdhsb_list,
                new String[]{ "itemName" ,"buyCounts" },
                new int[]{ R.id.title, R.id.sl , });

        List.setAdapter(adapter);
    }

    public void getPointsDetails() {
        OkhttpUtils Okhttp=new OkhttpUtils();
        // Created and shown before the post so both callbacks can dismiss it.
        dialog = new CustomDialog(jfdhspyfActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("id",ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/pointsDetails", object,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String results) {
                PostString(results);
            }

            @Override
            public void No(Exception results) {
                PostNoString(results);
            }
        });
    }

    /**
     * "code" is compared as a string, so numeric and text 200 both succeed. The 301, 500 and
     * fallback branches are identical: dismiss the dialog and toast "msg". Parse errors and
     * missing keys go to the catch, which dismisses the dialog and shows a fixed message.
     */
    public  void PostString(String results) {
        try {
            JSONObject jsonData = new JSONObject(results);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+jsonData);
            String errcode = jsonData.get("code").toString();
            Log.i("验证码：",errcode);
            // Read before the branch, so a reply without "msg" fails into the catch even on "200".
            String exception = jsonData.get("msg").toString();
            if (errcode.equals("200")) {
                mySharedPreferences = new MySharedPreferences();
                JSONObject myDataObject=(JSONObject)jsonData.get("data");
                // Any convertType other than "0" or "1" leaves sqfs with its layout text.
                if (myDataObject.getString("convertType").equals("0")){
                    sqfs.setText("向平台兑换");
                }
                if (myDataObject.getString("convertType").equals("1")){
                    sqfs.setText("向其他合作商兑换");
                }
                jf.setText(myDataObject.getString("realPayAmount"));
                // This name and phone come from local preferences, while the other pairs come from
                // the response.
                name0.setText(mySharedPreferences.getTrueName(jfdhspyfActivity.this));
                phone0.setText(mySharedPreferences.getPhone(jfdhspyfActivity.this));
                name1.setText(myDataObject.getString("fullName"));
                phone1.setText(myDataObject.getString("fullPhone"));
                name2.setText(myDataObject.getString("trueName"));
                phone2.setText(myDataObject.getString("phone"));
                time.setText(myDataObject.getString("createTime"));
                dz.setText(myDataObject.getString("addressId"));
                // The list is handed to the adapter directly and not stored.
                MyListAdapter((JSONArray) myDataObject.get("list"));
                // Dismissed last; if an earlier step throws, the catch dismisses the dialog.
                dialog.dismiss();

            } else if (errcode.equals("301")) {
                dialog.dismiss();
                Toast.makeText(jfdhspyfActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
            else if (errcode.equals("500")) {
                dialog.dismiss();
                Toast.makeText(jfdhspyfActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
            else {
                dialog.dismiss();
                Toast.makeText(jfdhspyfActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(jfdhspyfActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Runs on transport failure: it dismisses the dialog, logs the exception and shows a fixed
     * toast.
     */
    public  void PostNoString(Exception results) {
        dialog.dismiss();
        Log.i("错误：",results.toString());
        Toast.makeText(jfdhspyfActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
