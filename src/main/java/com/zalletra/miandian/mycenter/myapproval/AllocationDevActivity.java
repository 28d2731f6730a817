/*
 * Lets a user pick devices to dispatch against a request and then submits them. onCreate reads id
 * and why from the intent bundle, shows the requested items from a JSONArray held by the previous
 * screen in the top list, and loads the account's idle devices from the server into Idlejson.
 * Devices are added to listItem, the data behind the bottom list, either by scanning a code
 * matched on sn or through BatchAllotDialog matched on id, and each row can be removed with its
 * own button. The confirm button sends the selected serial numbers in one request, and on success
 * closes both this screen and the screen that opened it.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.BatchAllotDialog;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.ScreenUitls;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocationDevActivity extends AppCompatActivity {

    private ImageView FanHui;
    private ListView List0, List1;
    private TextView Pil, Sao, QueDing;
    private CustomDialog dialog;
    /**
     * Requested items (itemName, buyCounts) shown read-only in List0, taken from the opening
     * activity's static getter.
     */
    private JSONArray Stayjson;
    /**
     * Idle devices returned by common/getidleList; both ways of adding a device search this array,
     * so it stays null until that request succeeds.
     */
    private JSONArray Idlejson;
    private OnSimpleAdapter mSimpleAdapter;
    private MySharedPreferences mySharedPreferences;
    /**
     * Rows picked for dispatch, each holding sn, itemName (the device's devType) and buyCounts
     * fixed at "1"; it is the data source of mSimpleAdapter and List1.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private String ID;
    /**
     * Either 1 or 2 in the branches below; it picks which opening activity supplies Stayjson and
     * is closed on success, and it is sent as "type" in devDivide.
     */
    private int why;
    /**
     * Passed to startActivityForResult and checked again in onActivityResult to pick out the
     * scanner's result.
     */
    private final int REQUEST_CODE_SCAN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_allocation_dev);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        Bundle bundle = getIntent().getBundleExtra("result");

        // Without the bundle there is no request id to dispatch against, so the screen closes
        // straight away.
        if (bundle == null) {
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = bundle.getString("id");
            why = bundle.getInt("why");
            //加载组件
            MyfindByID();
            if (why == 2) {
                Stayjson = jfdhspfhActivity.getJsonArray();
            }
            if (why == 1) {
                Stayjson = sbslspxqfhActivity.getJsonArray();
            }

            //数据加入List0
            MyListAdapter(Stayjson);

            //获取空闲设备
            getIdleDev();
        }


    }

    //带移除按钮的适配器
    static class OnSimpleAdapter extends SimpleAdapter {
        /**
         * Null until setOnViewClickListener is called; getView checks for null, so a remove tap
         * before then does nothing.
         */
        OnItemClickListener onItemClickListener;

        public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private Context context;

        public OnSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        /**
         * The remove listener is attached on every call rather than only when the view is
         * inflated, because a recycled convertView can come back for a different row and must
         * report the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                //把布局赋值为View
                convertView = LinearLayout.inflate(context, R.layout.yixuan_list, null);
            }

            ((TextView) convertView.findViewById(R.id.yichu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onImgerClickListener(position);
                    }
                }
            });

            // The base class fills the title and sl text views from the row's map into the view
            // prepared above.
            return super.getView(position, convertView, parent);
        }

        public interface OnItemClickListener {
            void onImgerClickListener(int position);
        }
    }

    private void MyfindByID() {

        // Joins the sn of every row with a trailing comma, so rows "A1" and "B2" give "A1,B2,",
        // and sends that string as "list".
        QueDing = findViewById(R.id.alldev_qdfp);
        QueDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItem.size() == 0) {
                    Toast.makeText(AllocationDevActivity.this, "请先录入设备！", Toast.LENGTH_SHORT).show();
                } else {
                    String sn = "";
                    for (int i = 0; i < listItem.size(); i++) {
                        sn += listItem.get(i).get("sn") + ",";
                    }
                    devDivide(sn);
                }
            }
        });
        Sao = findViewById(R.id.alldev_saoma);
        Sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态申请权限
                if (ContextCompat.checkSelfPermission(AllocationDevActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AllocationDevActivity.this, new String[]{Manifest.permission.CAMERA}, 123);
                } else {
                    Scan();
                }
            }
        });
        Pil = findViewById(R.id.alldev_piliang);
        Pil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the dialog the idle device array; the callback returns a list of selected
                // values that MyList1Adapter compares against each device's id.
                BatchAllotDialog dialog = new BatchAllotDialog(AllocationDevActivity.this, Idlejson);
                dialog.show();
                dialog.VerifyListener(new BatchAllotDialog.BatchAllotListener() {
                    @Override
                    public void BatchAllotPassBack(List counts) {
                        MyList1Adapter(Idlejson, counts);
                    }
                });
            }
        });

        FanHui = findViewById(R.id.alldev_fanhui);
        FanHui.setOnClickListener(v -> finish());

        List0 = findViewById(R.id.alldev_list0);
        List1 = findViewById(R.id.alldev_list1);

        //实例化集合类
        listItem = new ArrayList<HashMap<String, Object>>();

        mSimpleAdapter = new OnSimpleAdapter(this, listItem,
                //listItem作为要绑定的数据源
                R.layout.yixuan_list,
                //每行使用的布局文件
                new String[]{"itemName", "buyCounts"},
                //每行分别填入该map对象的itemName和buyCounts
                new int[]{R.id.title, R.id.sl});
        List1.setAdapter(mSimpleAdapter);
        mSimpleAdapter.setOnViewClickListener(new OnSimpleAdapter.OnItemClickListener() {
            @Override
            public void onImgerClickListener(int position) {
                // Removes by the position captured in getView and redraws List1; the list is not
                // sent to the server until the confirm button is tapped.
                listItem.remove(position);
                mSimpleAdapter.notifyDataSetChanged();

            }
        });
    }

    //数据加入到List0
    public void MyListAdapter(JSONArray mylist) {

        // Rows are collected first and the adapter is attached only after the loop, so a
        // JSONException on any element leaves List0 without an adapter instead of showing only
        // part of the list.
        try {
            ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (int i = 0; i < mylist.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jObject = null;
                jObject = mylist.getJSONObject(i);
                map.put("itemName", jObject.getString("itemName"));
                map.put("buyCounts", jObject.getString("buyCounts"));
                data.add(map);
            }
            SimpleAdapter simpleAdapter =
                    new SimpleAdapter(AllocationDevActivity.this,
                            data,
                            R.layout.jfdhsb_list,
                            new String[]{"itemName", "buyCounts"},
                            new int[]{R.id.title, R.id.sl});
            List0.setAdapter(simpleAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //数据加入到List1
    public void MyList1Adapter(JSONArray Idlejson, List counts) {

        // Nested loop: every idle device whose id equals any entry of counts adds one row, so an
        // id listed twice in counts adds two rows before the deduplication call.
        try {
            for (int i = 0; i < Idlejson.length(); i++) {
                JSONObject jObject = null;
                jObject = Idlejson.getJSONObject(i);
                for (int j = 0; j < counts.size(); j++) {
                    if (counts.get(j).equals(jObject.getString("id"))) {
                        //实例化HashMap对象，添加数据
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("sn", jObject.getString("sn"));
                        map.put("itemName", jObject.get("devType"));
                        map.put("buyCounts", "1");
                        listItem.add(map);
                    }
                }
            }
            // listItem is replaced by whatever ScreenUitls.RemoveDuplicate returns, and then the
            // adapter is told to redraw.
            listItem = ScreenUitls.RemoveDuplicate(this, listItem);
            mSimpleAdapter.notifyDataSetChanged();
            // The success toast is shown even when no id matched and nothing was added.
            Toast.makeText(AllocationDevActivity.this, "录入成功", Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //数据加入到List1
    public void MyList1Adapter(JSONArray Idlejson, String counts) {

        // Linear search over the idle devices by sn; the first match adds one row and returns, so
        // only one device is added per scan.
        try {
            for (int i = 0; i < Idlejson.length(); i++) {
                JSONObject jObject = null;
                jObject = Idlejson.getJSONObject(i);
                if (counts.equals(jObject.getString("sn"))) {
                    //实例化HashMap对象，添加数据
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("sn", jObject.getString("sn"));
                    map.put("itemName", jObject.get("devType"));
                    map.put("buyCounts", "1");
                    listItem.add(map);
                    listItem = ScreenUitls.RemoveDuplicate(this, listItem);
                    //通知适配器内容有所更新
                    mSimpleAdapter.notifyDataSetChanged();
                    Toast.makeText(AllocationDevActivity.this, "录入成功", Toast.LENGTH_SHORT).show();
                    return;
                }


            }
            // Reached only when no idle device has the scanned sn.
            Toast.makeText(AllocationDevActivity.this, "设备不在背包", Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取空闲设备
    public void getIdleDev() {

        new OkhttpUtils();

        //对话框
        dialog = new CustomDialog(this);
        dialog.show();

        //创建共享参数集合对象
        mySharedPreferences = new MySharedPreferences();
        //读取用户ID
        String accountId = mySharedPreferences.getAccountId(this);

        //json打包
        JSONObject object = new JSONObject();
        try {
            // The request body carries only the stored account id, and a failed put is only
            // logged, so the request is still sent.
            object.put("accountId", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加载获取空闲设备
        OkhttpUtils.httpAppPost("common/getidleList", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                PostDevString(string);
            }

            @Override
            public void No(Exception e) {
                PostDevNoString(e);
            }
        });

    }

    //获取空闲设备
    public void PostDevString(String String) {

        try {

            JSONObject jsonObject = new JSONObject(String);
            Log.i("成功：<<<<<<<<<<<<", "PostString: " + jsonObject);
            // The code is compared as text, so a numeric 200 and a string "200" in the response
            // both pass.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：", code);
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {

                // The screen stays open only on success; a non-200 code, a parse failure or a
                // network error each show a message and close it, because nothing can be
                // dispatched without the idle list.
                Idlejson = jsonObject.getJSONArray("data");
                dialog.dismiss();

            } else {

                dialog.dismiss();
                Toast.makeText(AllocationDevActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();

            }


        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(AllocationDevActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //获取空闲设备
    public void PostDevNoString(Exception string) {

        dialog.dismiss();
        Log.i("错误：", string.toString());
        Toast.makeText(AllocationDevActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        finish();


    }

    //设备分发
    public void devDivide(String list) {

        // Unlike the loading error paths, every failure here only dismisses the dialog and keeps
        // the screen open, so the user can tap confirm again with the same rows.
        new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        //json打包
        JSONObject object = new JSONObject();
        try {
            // ID and why come from the bundle read in onCreate, and list is the comma-joined sn
            // string built by the confirm button.
            object.put("id", ID);
            object.put("type", why);
            object.put("list", list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加载
        OkhttpUtils.httpAppPost("edit/devDivide", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {

                try {

                    JSONObject jsonObject = new JSONObject(string);
                    Log.i("成功：<<<<<<<<<<<<", "PostString: " + jsonObject);
                    String code = jsonObject.get("code").toString();
                    Log.i("验证码：", code);
                    String msg = jsonObject.get("msg").toString();
                    if (code.equals("200")) {
                        dialog.dismiss();
                        Toast.makeText(AllocationDevActivity.this, "发货成功", Toast.LENGTH_SHORT).show();
                        //关闭上个页面
                        if (why == 2) {
                            jfdhspfhActivity.activity.finish();
                        }
                        if (why == 1) {
                            sbslspxqfhActivity.activity.finish();
                        }
                        finish();

                    } else {

                        dialog.dismiss();
                        Toast.makeText(AllocationDevActivity.this, msg, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(AllocationDevActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {

                dialog.dismiss();
                Log.i("错误：", e.toString());

                Toast.makeText(AllocationDevActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //启动相机
    public void Scan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        /*ZxingConfig是配置类
         *可以设置是否显示底部布局，闪光灯，相册，
         * 是否播放提示音  震动
         * */
        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(true);//底部布局（包括闪光灯和相册）
        config.setPlayBeep(false);//是否播放提示音
        config.setShake(false);//是否震动
        config.setShowAlbum(true);//是否显示相册
        config.setShowFlashLight(true);//是否显示闪光灯
        // The scanner reads its options from the "zxingConfig" extra; the decoded text comes back
        // as "codedContent".
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");

                //完整SN码：最后一个“/”之后的部分
                String sn = content.substring(content.lastIndexOf("/") + 1);
                MyList1Adapter(Idlejson, sn);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the same code 123 that the scan button uses, and starts scanning only when the
        // camera permission was granted.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Scan();
        }
    }

}
