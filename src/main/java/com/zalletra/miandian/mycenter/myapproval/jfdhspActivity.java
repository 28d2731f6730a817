/*
 * Shows the details of one points-exchange request and lets the approver pass or reject it.
 * onCreate reads the request id from the "result" bundle of the launching Intent. getPointsDetails
 * then posts that id to common/pointsDetails, and PostString fills the text views and the item
 * list from the reply. Passing goes through a confirm dialog to setFinish, which posts status 1 to
 * edit/integralApproval; rejecting hands the id to RejectDialog. Each request shows the shared
 * loading dialog field and each outcome dismisses it, and the screen closes after a successful
 * pass or reject.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:积分兑换审批的详情界面
 */
public class jfdhspActivity extends AppCompatActivity {

    private ImageView FanHui;
    private CustomDialog dialog;
    /**
     * Views of the detail form. name0 and phone0 show the locally stored user, name1 to phone2
     * show two people from the reply, and TongG and JuJue are the pass and reject buttons.
     */
    private TextView TongG, JuJue, jf, name0, phone0, name1, phone1, name2, phone2, sqfs, dz, time;
    private ListView List;
    private MySharedPreferences mySharedPreferences;

    /**
     * Id of the request being viewed. Both the detail lookup and the approval post send it, so it
     * must be set before either runs.
     */
    private String ID;

    //==========================================页面方法===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhsp);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        MyFindByID();

        Bundle bundle = getIntent().getBundleExtra("result");
        // Without the bundle there is no id to look up, so the screen shows an error and closes.
        // The else branch keeps the network call from running in that case.
        if (bundle == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = bundle.getString("id");

            MyFindByID();

            getPointsDetails();
        }
    }

    public void MyFindByID() {
        TongG = (TextView) findViewById(R.id.dingdansaixuan_tg);
        TongG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This confirm dialog cannot be dismissed by touching outside it or by the back
                // key, so the approver must choose. Only the positive button leads to setFinish.
                AlertDialog alertDialog = new AlertDialog.Builder(jfdhspActivity.this)
                        .setTitle("提示")
                        .setMessage("你确定要通过这条积分兑换申请吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setFinish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel does nothing more: the dialog closes itself and no request is
                            // sent.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);    //false-点击其它地方不消失
                alertDialog.setCancelable(false);    //true-按回退键取消dialog，false-按回退键不取消dialog。
                alertDialog.show();
            }
        });
        JuJue = (TextView) findViewById(R.id.dingdansaixuan_jj);
        JuJue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RejectDialog is given this activity, 0 and the request id. The screen closes
                // only when it reports true, so a rejection that fails or is abandoned leaves the
                // details open.
                RejectDialog rejectDialog = new RejectDialog(jfdhspActivity.this, 0, ID);
                rejectDialog.show();
                rejectDialog.VerifyListener(new RejectDialog.RejectVerifyListener() {
                    @Override
                    public void RejectVerifyPassBack(boolean result) {
                        if (result) {
                            finish();
                        }
                    }
                });
            }
        });

        mySharedPreferences = new MySharedPreferences();
        jf = (TextView) findViewById(R.id.jf);
        name0 = (TextView) findViewById(R.id.name1);
        phone0 = (TextView) findViewById(R.id.phone1);
        name1 = (TextView) findViewById(R.id.name2);
        phone1 = (TextView) findViewById(R.id.phone2);
        name2 = (TextView) findViewById(R.id.name3);
        phone2 = (TextView) findViewById(R.id.phone3);
        sqfs = (TextView) findViewById(R.id.sqfs);
        dz = (TextView) findViewById(R.id.dz6);
        time = (TextView) findViewById(R.id.time);

        FanHui = (ImageView) findViewById(R.id.sbslxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List = (ListView) findViewById(R.id.jfdhsbslxq_list);
    }

    /**
     * Builds one row per array element and maps itemName to R.id.title and buyCounts to R.id.sl by
     * their positions in from and to. A missing key makes getString throw JSONException, which
     * reaches the catch in PostString. An empty array gives an empty list.
     */
    public void MyListAdapter(JSONArray array) throws JSONException {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = array.getJSONObject(i);
            map.put("itemName", object.getString("itemName"));
            map.put("buyCounts", object.getString("buyCounts"));
            list.add(map);
        }
        String[] from = {"itemName", "buyCounts"};
        int[] to = {R.id.title, R.id.sl};

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                this,
                list,
                R.layout.jfdhsb_list,
                from,
                to
        );
        List.setAdapter(simpleAdapter);
    }


    //==============================回调方法=================================
    //获取页面数据
    public void getPointsDetails() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each call replaces the field with a new loading dialog, and the callbacks dismiss
        // whatever dialog the field holds at that moment.
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Ok passes the raw reply body to PostString and No passes the failure to PostNoString;
        // both of those dismiss the dialog.
        okhttpUtils.httpAppPost("common/pointsDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                PostString(data);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.i("成功：<<<<<<<<<<<<", "MyMenDianActivity PostString: " + jsonObject);
            // code is compared as text, so a numeric 200 in the JSON also matches after toString.
            String Code = jsonObject.get("code").toString();
            Log.i("验证码：", Code);
            String Msg = jsonObject.get("msg").toString();
            if (Code.equals("200")) {
                mySharedPreferences = new MySharedPreferences();
                JSONObject jsonObject2 = (JSONObject) jsonObject.get("data");
                // convertType 0 and 1 choose the method shown. Any other value leaves sqfs with
                // its layout text.
                if (jsonObject2.getString("convertType").equals("0")) {
                    sqfs.setText("向平台兑换");
                }
                if (jsonObject2.getString("convertType").equals("1")) {
                    sqfs.setText("向其他合作商兑换");
                }
                // A missing field throws JSONException partway through. Views set before it keep
                // their new values, later views and the list stay unfilled, and the catch below
                // closes the dialog.
                jf.setText(jsonObject2.getString("realPayAmount"));
                // The first contact shows the name and phone stored on this device through
                // MySharedPreferences, not values from the reply.
                name0.setText(mySharedPreferences.getTrueName(jfdhspActivity.this));
                phone0.setText(mySharedPreferences.getPhone(jfdhspActivity.this));
                name1.setText(jsonObject2.getString("fullName"));
                phone1.setText(jsonObject2.getString("fullPhone"));
                name2.setText(jsonObject2.getString("trueName"));
                phone2.setText(jsonObject2.getString("phone"));
                time.setText(jsonObject2.getString("createTime"));
                // The address id is shown exactly as received, with no further lookup.
                dz.setText(jsonObject2.getString("addressId"));
                MyListAdapter((JSONArray) jsonObject2.get("list"));

                dialog.dismiss();
            } else if (Code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(jfdhspActivity.this, Msg, Toast.LENGTH_SHORT).show();
            } else if (Code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(jfdhspActivity.this, Msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(jfdhspActivity.this, Msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Replies that cannot be parsed, or that lack a field, end here, and dismissing the
            // dialog keeps it from staying on screen.
            dialog.dismiss();
            Toast.makeText(jfdhspActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A network failure only logs and notifies. No retry is made, so the user must reopen the
     * screen to load again.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(jfdhspActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    public void setFinish() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", ID);
            // Status 1 marks the request as passed.
            jsonObject.put("status", "1");
            // org.json removes a key whose value is put as null, so the posted body carries only
            // id and status.
            jsonObject.put("remark", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/integralApproval", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String Code = jsonObject.get("code").toString();
                    String Msg = jsonObject.get("msg").toString();
                    // Only a 200 reply closes the screen. Any other code keeps it open and shows
                    // the server's msg, so the approver can try again.
                    if (Code.equals("200")) {
                        dialog.dismiss();
                        Toast.makeText(jfdhspActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(jfdhspActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(jfdhspActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(jfdhspActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
