/*
 * Deploys devices to a store in two ways: one device by a serial number that is typed or scanned
 * from a QR code, or several idle devices checked in a list. The store and merchant ids come from
 * the launching intent's "result" bundle, and the account id comes from MySharedPreferences. Two
 * tabs switch between F0 (single entry) and F1 (list). Opening the list tab or pulling to refresh
 * clears the selection and calls getIdleDev, whose reply MyAdapter(JSONArray) turns into rows;
 * checking a row adds or removes its device id in the shared list field. Each request stores a new
 * CustomDialog in the shared dialog field for its reply handler to dismiss, and a successful batch
 * deployment calls autoRefresh to reload the idle list.
 */
package com.zalletra.miandian.newstore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBeiBuShuActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView SaoMa,ShebeiZ,ShebeiL;
    private ImageView FanHui,SaoMa0;
    private Button XiaYiBu0,XiaYiBu1;
    private FrameLayout F0,F1;
    /**
     * Passed to startActivityForResult in Scan and checked in onActivityResult, so results from
     * any other started activity are ignored.
     */
    private int REQUEST_CODE_SCAN = 111;
    private MySharedPreferences mySharedPreferences;
    /**
     * ID is sent as storeId and merchantID as merchantId; both are read from the intent bundle in
     * onCreate.
     */
    private String ID,merchantID;
    private EditText ShebeiBianHao;
    private CustomDialog dialog;
    private OkhttpUtils okhttpUtils;
    /**
     * Rows shown in the list tab, each a map with keys "sn" and "lx" (the device type); rebuilt on
     * every idle-list reply.
     */
    private ArrayList<HashMap<String, Object>> ListData;
    /**
     * The field is named List, but in type positions such as the next line and the deployments
     * parameter, List still means java.util.List.
     */
    private ListView List;
    /**
     * Raw list of device id strings checked in the list tab; deployments sends it as "list", and
     * it is cleared before each reload so ids from old rows are not carried over.
     */
    private List list= new ArrayList();
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shebeibushu);
        StatusBarUtil.setColorNoTranslucent(SheBeiBuShuActivity.this,getResources().getColor(R.color.blue));
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        // Without a "result" bundle there is no store to deploy to, so the screen toasts and
        // closes; the return keeps ID from being read from a null bundle.
        Bundle bundle = getIntent().getBundleExtra("result");
        if(bundle == null){
            Toast.makeText(SheBeiBuShuActivity.this, "加载信息失败", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        ID = bundle.getString("SHOPID");
        merchantID = bundle.getString("merchantID");

        // Pull-to-refresh clears the selection before reloading; getIdleDev's callbacks end the
        // refresh with true or false.
        refreshLayout = (RefreshLayout)findViewById(R.id.sbbs_smartRefreshLayout);
        //设置刷新头部
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout){
                list.clear();
                getIdleDev();
            }
        });
    }

    /**
     * Binds the views and registers this activity as the click listener for back, both scan
     * controls, both tabs and both deploy buttons; it must run before any click or network reply
     * touches these fields.
     */
    public void MyFindByID(){
        List= findViewById(R.id.flbs_list);
        ShebeiBianHao = (EditText)findViewById(R.id.shebeibushu_bianhao);
        SaoMa = (TextView)findViewById(R.id.shebeibushu_saomaluru);
        SaoMa.setOnClickListener(this);
        SaoMa0 = (ImageView)findViewById(R.id.shebeibushu_saomaluru0);
        SaoMa0.setOnClickListener(this);
        FanHui = (ImageView)findViewById(R.id.shebeibushu_fanhui);
        FanHui.setOnClickListener(this);
        F0 = (FrameLayout)findViewById(R.id.framelayout0);
        F1 = (FrameLayout)findViewById(R.id.framelayout1);
        ShebeiZ = (TextView)findViewById(R.id.shebei_bstz);
        ShebeiZ.setOnClickListener(this);
        ShebeiL = (TextView)findViewById(R.id.shebei_bstl);
        ShebeiL.setOnClickListener(this);
        XiaYiBu0 = (Button)findViewById(R.id.shebeibushu_xiayibu0);
        XiaYiBu0.setOnClickListener(this);
        XiaYiBu1 = (Button)findViewById(R.id.shebeibushu_xiayibu1);
        XiaYiBu1.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shebeibushu_fanhui:
                finish();
                break;
            case R.id.shebeibushu_xiayibu0://部署
                String str1 = ShebeiBianHao.getText().toString();
                // Only an exactly empty string is rejected; any other text, including spaces, is
                // sent as typed.
                if(!str1.equals("")){
                    deployment(ID,str1,merchantID);
                }else{
                    Toast.makeText(SheBeiBuShuActivity.this, "输入或扫码录入设备编号", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shebeibushu_xiayibu1://部署
                // Batch deployment needs at least one checked device id.
                if(list.size() == 0){
                    Toast.makeText(SheBeiBuShuActivity.this, "请至少选中一台设备", Toast.LENGTH_SHORT).show();
                }else{
                    deployments(list);
                    Log.i("MAP:", "onClick: "+list);
                }
                break;
            case R.id.shebei_bstz:
                F0.setVisibility(View.VISIBLE);
                F1.setVisibility(View.GONE);
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));
                ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
                ShebeiZ.setTextColor(getResources().getColor(R.color.white));
                ShebeiL.setTextColor(getResources().getColor(R.color.blue));
                break;
            case R.id.shebei_bstl:
                // Switching to the list tab clears the selection and starts a reload before
                // showing F1; the two tab labels swap background drawables and text colors to mark
                // the active tab.
                list.clear();
                getIdleDev();
                F0.setVisibility(View.GONE);
                F1.setVisibility(View.VISIBLE);
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));
                ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
                ShebeiL.setTextColor(getResources().getColor(R.color.white));
                ShebeiZ.setTextColor(getResources().getColor(R.color.blue));
                break;
            case R.id.shebeibushu_saomaluru0:
            case R.id.shebeibushu_saomaluru:
                // Without camera permission the request is made with code 123, and the scan starts
                // later in onRequestPermissionsResult; otherwise the scanner opens at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                } else {
                    Scan();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts storeId, sn, accountId and merchantId to edit/deployment; the dialog stays up until
     * PostString or PostNoString dismisses it. The put calls use literal keys and string values.
     */
    public void deployment(String storeId, String sn, String merchantId){
        okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(SheBeiBuShuActivity.this);
        dialog.show();
        String accountId = mySharedPreferences.getAccountId(SheBeiBuShuActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", storeId);
            jsonObject.put("sn", sn);
            jsonObject.put("accountId", accountId);
            jsonObject.put("merchantId", merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/deployment", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                PostString(string);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Both "code" and "msg" are read with get, so a reply missing either lands in the catch.
     * Appending "" makes a numeric 200 and a string "200" compare the same. Codes 200 and 301 also
     * clear the serial field for the next device, while any other code keeps the input so it can
     * be retried; every branch dismisses the dialog and shows msg.
     */
    public void PostString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.get("code") + "";
            String msg = jsonObject.get("msg") + "";
            if(code.equals("200")){
                dialog.dismiss();
                ShebeiBianHao.setText("");
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("301")){
                dialog.dismiss();
                ShebeiBianHao.setText("");
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(SheBeiBuShuActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the HTTP request itself fails: the dialog is closed, the exception logged, and a
     * generic network error shown.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(SheBeiBuShuActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the scanner started in Scan is handled.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //返回的文本内容
                String content = data.getStringExtra("codedContent");
                String ShebeiNumber = content.substring(content.lastIndexOf("/") + 1);
                ShebeiBianHao.setText(ShebeiNumber);
            }
        }
    }

    /**
     * Posts only accountId to common/getidleList. Each callback handles the reply before stopping
     * the refresh spinner, and the success flag given to finishRefresh depends only on whether the
     * HTTP call succeeded, not on the reply code.
     */
    public void getIdleDev(){
        okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(SheBeiBuShuActivity.this);
        dialog.show();
        String accountId = mySharedPreferences.getAccountId(SheBeiBuShuActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getidleList", jsonObject, new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String string) {
                PostDevString(string);
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                PostDevNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * On code 200 the dialog is dismissed inside MyAdapter after the list is built, and a
     * JSONException thrown there also lands in this catch; the other codes dismiss it here.
     */
    public void PostDevString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.get("code") + "";
            String msg = jsonObject.get("msg") + "";
            if(code.equals("200")){
                final JSONArray json = jsonObject.getJSONArray("data");
                MyAdapter(json);
                Log.i("闲置列表：", "PostString: "+json);

            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(SheBeiBuShuActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void PostDevNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(SheBeiBuShuActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every element must be an object with "sn" and "devType", or get throws and the catch in
     * PostDevString shows the error. The listener keeps json, so a row position i maps back to the
     * same element and its "id"; the selection stores that id, not the sn.
     */
    public void MyAdapter(final JSONArray json) throws JSONException {
        ListData = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject rowsObject = (JSONObject) json.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sn", rowsObject.get("sn"));
            map.put("lx", rowsObject.get("devType"));
            ListData.add(map);
        }

        final MyAdapter adapter = new MyAdapter(SheBeiBuShuActivity.this,ListData);
        List.setAdapter(adapter);
        adapter.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i, boolean isCheck) throws JSONException {
                // A checked row adds its id. An unchecked row is found with indexOf and removed by
                // that position, so only the first matching entry is removed.
                if(isCheck){
                    JSONObject rowsObject = (JSONObject) json.get(i);
                    list.add(rowsObject.get("id").toString());
                }else{
                    JSONObject rowsObject = (JSONObject) json.get(i);
                    list.remove(list.indexOf(rowsObject.get("id").toString()));
                }
            }
        });
        // Reached only after every row is built and the adapter is attached.
        dialog.dismiss();
    }

    /**
     * The parameter shadows the field of the same name. The body carries storeId, the selected ids
     * and merchantId, but no accountId, unlike the single deployment.
     */
    public void deployments(List list){
        okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(SheBeiBuShuActivity.this);
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", ID);
            jsonObject.put("list", list);
            jsonObject.put("merchantId", merchantID);
            Log.i("dev:", "deployments: "+ jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("edit/deployments", jsonObject, new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String string) {
                PostDEVString(string);
            }
            @Override
            public void No(Exception e) {
                PostDEVNoString(e);
            }
        });
    }

    /**
     * On 200 the dialog is dismissed and autoRefresh fires the refresh listener, which clears the
     * selection and reloads the idle list so the deployed devices drop out; other codes only show
     * msg.
     */
    public void PostDEVString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.get("code") + "";
            String msg = jsonObject.get("msg") + "";
            if(code.equals("200")){
                dialog.dismiss();
                refreshLayout.autoRefresh();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(SheBeiBuShuActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(SheBeiBuShuActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network failure path for the batch deployment, matching PostNoString.
     */
    public void PostDEVNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(SheBeiBuShuActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens the zxing CaptureActivity with its bottom layout, beep, album and flashlight enabled
     * and vibration disabled; the scanned text comes back to onActivityResult under
     * REQUEST_CODE_SCAN.
     */
    public void Scan(){
        Intent intent = new Intent(SheBeiBuShuActivity.this, CaptureActivity.class);
        /*ZxingConfig是配置类  可以设置是否显示底部布局，闪光灯，相册，是否播放提示音  震动等动能
         * */

        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(true);
        config.setPlayBeep(true);
        config.setShake(false);
        config.setShowAlbum(true);
        config.setShowFlashLight(true);

        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scan is started only when this request code returns with the camera permission granted.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Scan();
        }
    }
}
