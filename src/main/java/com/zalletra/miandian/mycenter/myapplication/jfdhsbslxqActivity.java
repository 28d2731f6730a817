/*
 * Shows one points-redemption request. onCreate takes "id" from the "result" bundle and calls
 * getPointsDetails, which posts {"id": ID} to "common/pointsDetails". The response goes to
 * PostString on success and to PostNoString on failure. PostString fills the views from "data",
 * taking the applicant's name and phone from MySharedPreferences rather than from the reply. It
 * then hands the "list" array to MyListAdapter, which builds the item rows. The loading dialog is
 * created in getPointsDetails and dismissed by whichever handler runs.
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

public class jfdhsbslxqActivity extends AppCompatActivity {

    /**
     * A fresh MySharedPreferences is made in MyFindByID and again in PostString; its getters take
     * the Context, so each instance reads the same stored values.
     */
    private MySharedPreferences mySharedPreferences;
    /**
     * Set only when the bundle is present; getPointsDetails reads it as the request id.
     */
    private String ID;
    private TextView jf;
    private TextView name1;
    private TextView phone1;
    private TextView dz;
    private TextView name2;
    private TextView phone2;
    private TextView time;
    private TextView name0;
    private TextView phone0;
    private TextView sqfs;
    private ImageView FanHui;
    private ListView List;
    //加载框
    private CustomDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//去除上方标题栏
        setContentView(R.layout.activity_jfdhsbslxq);
        StatusBarUtil.setColorNoTranslucent(jfdhsbslxqActivity.this, getResources().getColor(R.color.blue, getTheme()));//全局设置
        //控件绑定ID
        MyFindByID();

        //打开当前页面传递进来的数据
        Bundle bundle = getIntent().getBundleExtra("result");
        // With no bundle the activity toasts and finishes, and no request is sent, because the
        // call sits in the else branch.
        if (bundle == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = bundle.getString("id");
            //控件绑定ID
            MyFindByID();
            //获取当前数据请求接口
           getPointsDetails();
        }
    }

    public void MyFindByID() {
        mySharedPreferences = new MySharedPreferences();
        jf=findViewById(R.id.jf);
        // Each field is bound to the id one number higher: name0 uses name1, name1 uses name2, and
        // name2 uses name3; the phone views follow the same pattern.
        name0=findViewById(R.id.name1);
        phone0=findViewById(R.id.phone1);
        name1=findViewById(R.id.name2);
        phone1=findViewById(R.id.phone2);
        name2=findViewById(R.id.name3);
        phone2=findViewById(R.id.phone3);
        sqfs=findViewById(R.id.sqfs);
        // dz (R.id.dz6) shows the raw addressId value from the reply, not a formatted address.
        dz=findViewById(R.id.dz6);
        time=findViewById(R.id.time);

        //返回键
        FanHui=findViewById(R.id.jfdhsbslxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         * 列表数据
         * */
        List=findViewById(R.id.jfdhsbslxq_list);//列表
    }
/**
 * 列表数据
 * */
    public void MyListAdapter(JSONArray arrayJason) throws JSONException {
        // Each array element becomes one map that holds only "itemName" and "buyCounts"; for
        // example [{"itemName":"A","buyCounts":"2"}] gives one row with title "A" and quantity
        // "2". An empty array gives an empty list.
        List<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();//设置数据源

        for(int i=0;i<arrayJason.length();i++){
            Map<String, Object> mPerson = new HashMap<String, Object>();
            // getJSONObject and getString throw if an element is not an object or lacks a key; the
            // exception goes up to PostString's catch.
            JSONObject jsonObject = arrayJason.getJSONObject(i);
            mPerson.put("itemName", jsonObject.getString("itemName"));
            mPerson.put("buyCounts",jsonObject.getString("buyCounts"));
            mListData.add(mPerson);
        }
        // 配置适配器
        SimpleAdapter mAdapter = new SimpleAdapter(jfdhsbslxqActivity.this, mListData,
                R.layout.jfdhsb_list,new String[] { "itemName", "buyCounts" },
                new int[] { R.id.title, R.id.sl });

        // A new adapter replaces the old one on each call, so the rows always match the latest
        // reply.
        List.setAdapter(mAdapter);
    }

    /**
     * common/pointsDetails
     * {
     * "id":"1"
     * }
     */
    public void getPointsDetails(){
        // The request runs asynchronously; the two callbacks only pass results on to PostString
        // and PostNoString, which hold the real handling.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框图
        dialog = new CustomDialog(jfdhsbslxqActivity.this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            // ID comes from the bundle; a put failure is only logged.
            object.put("id", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求接口
        OkhttpUtils.httpAppPost("common/pointsDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String Msg){
                //成功返回接口，调用Ok方法，将返回的字符串内容带给post 进一步做json 解析
                PostString(Msg);
            }

            @Override
            public void No(Exception exception) {
                //失败返回接口
                PostNoString(exception);
            }
        });
    }

    /**
     * 解析请求返回的数据
     * @param msg
     */
    public void PostString(String msg){
        try {
            JSONObject jsonObject_one = new JSONObject(msg);
            String code = jsonObject_one.get("code").toString();
            String msg1 = jsonObject_one.get("msg").toString();
            // Codes "301", "500" and any other non-200 value all dismiss the dialog and toast the
            // server's msg; the branches differ only in which code they test.
            if (code.equals("200")) {
                //请求回的数据
                mySharedPreferences = new MySharedPreferences();
                JSONObject jsonObject = (JSONObject)(jsonObject_one.get("data"));
                // convertType "0" means redemption from the platform, "1" redemption from another
                // partner; any other value leaves sqfs as laid out.
                if (jsonObject.getString("convertType").equals("0")) {//申领条件---积分类型
                    sqfs.setText("向平台兑换");
                }

                if (jsonObject.getString("convertType").equals("1")) {//申领条件---积分类型
                    sqfs.setText("向其他合作商兑换");
                }

                jf.setText(jsonObject.getString("realPayAmount"));//所需要消耗的积分数
                // The applicant's name and phone come from local stored preferences, not from the
                // reply; the contact and requester fields come from "data".
                name0.setText(mySharedPreferences.getTrueName(this));  //申领人
                phone0.setText(mySharedPreferences.getPhone(this));//申领人联系方式
                name1.setText(jsonObject.getString("fullName"));//联系人
                phone1.setText(jsonObject.getString("fullPhone"));//联系方式
                name2.setText(jsonObject.getString("trueName"));//申请人
                phone2.setText(jsonObject.getString("phone"));//申请人联系方式
                time.setText(jsonObject.getString("createTime"));//申领时间
                dz.setText(jsonObject.getString("addressId"));//物流地址

                // "list" must be a JSON array, as the cast requires; the dialog is dismissed only
                // after the list is built, so a parse error there is handled by the catch.
                JSONArray arrays = (JSONArray)(jsonObject.get("list"));
                MyListAdapter(arrays);//加载列表数据

                //消除等待框
                dialog.dismiss();
            } else if (code.equals("301")) {
                //消除等待框
                dialog.dismiss();
                //弹出提示
                Toast.makeText(this,msg1, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                //消除等待框
                dialog.dismiss();
                //弹出提示
                Toast.makeText(this,msg1, Toast.LENGTH_SHORT).show();
            } else {
                //消除等待框
                dialog.dismiss();
                //弹出提示
                Toast.makeText(this,msg1, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            //消除等待框
            dialog.dismiss();
            //弹出提示
            Toast.makeText(this,"请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            // Parse errors show a generic retry message; views already set before the error keep
            // their values.
            e.printStackTrace();
        }
    }

    /**
     * 失败返回的信息提示
     * @param exception
     */
    public void PostNoString(Exception exception){
        //消除等待框
        dialog.dismiss();
        // Failures are logged with the exception text before the generic network message is shown.
        Log.i("错误：", exception.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
