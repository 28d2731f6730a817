/*
 * Loads and shows the details of one record, fetched by the id passed in, and offers two follow-up
 * actions on it. onCreate reads "id" from the "result" bundle extra, binds the views and calls
 * getPointsDetails, which posts the id to "common/pointsDetails" behind a loading CustomDialog.
 * Its callback hands the body to PostString or the failure to PostNoString, and both dismiss that
 * dialog. On code "200", PostString fills the text views from "data" and builds the item list from
 * "data.list"; any other code shows the server's "msg". FaHuo forwards the id to
 * AllocationDevActivity, and JuJue opens a RejectDialog that closes this screen when it passes.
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

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.RejectDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jfdhspfhActivity extends AppCompatActivity {

    /**
     * Comes from the "result" bundle and is sent as the request body, forwarded to
     * AllocationDevActivity and passed to RejectDialog; it is null if the bundle has no "id".
     */
    private String ID;
    private TextView FaHuo;
    private TextView JuJue;
    private ImageView FanHui;
    private TextView jf,sqfs,name0,phone0,name1,phone1,name2,phone2,dz,time;
    private ListView List;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Set to this instance in onCreate and cleared in onDestroy, so other code can reach the
     * screen while it is alive.
     */
    public static Activity activity;
    /**
     * Static, so it is shared by every instance and outlives the screen; it holds the "list" array
     * of the last "200" response and is exposed through getJsonArray and setJsonArray.
     */
    public static JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme supplies no action bar, and this call
        // then throws, so the theme must provide one.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhspfh);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        // Assigned before the bundle check, so it is set even when the screen finishes straight
        // away for lack of a bundle.
        activity=this;
        MyFindByID();
        Bundle myBundle0 =getIntent().getBundleExtra("result");
        // Without the "result" bundle nothing is requested: a toast is shown, the screen finishes
        // and ID stays null.
        if (myBundle0 == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = myBundle0.getString("id");
            MyFindByID();
            // Runs only after ID is set, because the id is the whole request body.
            getPointsDetails();
        }
    }

    public void MyFindByID() {

        FaHuo = findViewById(R.id.dingdansaixuan_fh);
        FaHuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id goes under the same "result" key this screen reads, with "why" set to 2.
                Intent intent=new Intent(jfdhspfhActivity.this, AllocationDevActivity.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("id",ID);
                myBundle.putInt("why",2);
                intent.putExtra("result",myBundle);
                startActivity(intent);
            }
        });

        JuJue = findViewById(R.id.dingdansaixuan_jj);
        JuJue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets 0 and the current ID; this screen finishes only when the
                // listener reports true, and stays open on false.
                RejectDialog dialog = new RejectDialog(jfdhspfhActivity.this,0,ID);
                dialog.show();
                dialog.VerifyListener(new RejectDialog.RejectVerifyListener() {
                    @Override
                    public void RejectVerifyPassBack(boolean isPass) {
                        if (isPass){
                            finish();
                        }
                    }
                });
            }
        });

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
     * Builds one row map per array element, bound by key to R.id.title and R.id.sl in jfdhsb_list.
     * getString turns numbers into text, so {"itemName":"A","buyCounts":3} shows "A" and "3". An
     * element missing either key throws, and PostString's catch handles it.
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

        SimpleAdapter adapter=new SimpleAdapter(jfdhspfhActivity.this,
                DataList,R.layout.jfdhsb_list,
                new String[]{ "itemName" ,"buyCounts" },
                new int[]{ R.id.title, R.id.sl , });

        List.setAdapter(adapter);
    }

    /**
     * The dialog is shown before the post so both callbacks have a dialog to dismiss; each call
     * replaces the field.
     */
    public void getPointsDetails() {
        OkhttpUtils Okhttp=new OkhttpUtils();
        dialog = new CustomDialog(jfdhspfhActivity.this);
        dialog.show();
        JSONObject object=new JSONObject();
        try {
            object.put("id",ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success goes to PostString with the raw body, and failure goes to PostNoString.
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
     * "code" is compared as text, so both 200 and "200" count as success. The 301, 500 and other
     * branches all do the same thing: dismiss the dialog and toast "msg". A malformed body or a
     * missing key lands in the catch.
     */
    public  void PostString(String results) {
        try {
            JSONObject jsonData = new JSONObject(results);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+jsonData);
            String errcode = jsonData.get("code").toString();
            Log.i("验证码：",errcode);
            // Read before branching, so a response without "msg" fails into the catch even when
            // the code is "200".
            String exception = jsonData.get("msg").toString();
            if (errcode.equals("200")) {
                mySharedPreferences = new MySharedPreferences();
                JSONObject myDataObject=(JSONObject)jsonData.get("data");
                // Only "0" and "1" pick a label; any other convertType leaves sqfs with its layout
                // text.
                if (myDataObject.getString("convertType").equals("0")){
                    sqfs.setText("向平台兑换");
                }
                if (myDataObject.getString("convertType").equals("1")){
                    sqfs.setText("向其他合作商兑换");
                }
                jf.setText(myDataObject.getString("realPayAmount"));
                // The first name and phone come from local preferences, not from the response.
                name0.setText(mySharedPreferences.getTrueName(jfdhspfhActivity.this));
                phone0.setText(mySharedPreferences.getPhone(jfdhspfhActivity.this));
                name1.setText(myDataObject.getString("fullName"));
                phone1.setText(myDataObject.getString("fullPhone"));
                name2.setText(myDataObject.getString("trueName"));
                phone2.setText(myDataObject.getString("phone"));
                time.setText(myDataObject.getString("createTime"));
                dz.setText(myDataObject.getString("addressId"));
                // The static copy is stored before the list is built, so it is updated even if
                // building the list then throws.
                jsonArray=myDataObject.getJSONArray("list");
                MyListAdapter(jsonArray);
                // The dialog is dismissed only after every field is filled; if a step throws
                // first, the catch dismisses it instead.
                dialog.dismiss();

            } else if (errcode.equals("301")) {
                dialog.dismiss();
                Toast.makeText(jfdhspfhActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
            else if (errcode.equals("500")) {
                dialog.dismiss();
                Toast.makeText(jfdhspfhActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
            else {
                dialog.dismiss();
                Toast.makeText(jfdhspfhActivity.this, exception, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(jfdhspfhActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Called for transport failures; the exception is logged and a fixed toast is shown.
     */
    public  void PostNoString(Exception results) {
        dialog.dismiss();
        Log.i("错误：",results.toString());
        Toast.makeText(jfdhspfhActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance that has already taken the
        // field keeps it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public static JSONArray getJsonArray() {
        return jsonArray;
    }

    public static void setJsonArray(JSONArray jsonArray) {
        jfdhspfhActivity.jsonArray = jsonArray;
    }
}
