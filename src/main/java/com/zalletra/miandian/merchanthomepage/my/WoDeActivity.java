/*
 * Fragment for the merchant's "my" page. It first shows the name, phone, id and service phone
 * cached in MySharedPreferences, then calls getData to load fresh values from
 * "common/getUserInfo". A successful response fills the name, phone, share ratio and service
 * phone, and writes the phone back to the cache. It also keeps the response's data object in the
 * json field, which the call-service dialog reads. Row taps open other activities. Logout clears
 * the "UserData" preferences, opens LoginActivity and finishes the activity held in
 * MainActivity.main.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.merchanthomepage.MainActivity;
import com.zalletra.miandian.merchanthomepage.home.MyZhangDanActivity;
import com.zalletra.miandian.merchanthomepage.home.RenZhengXinXiActivity;
import com.zalletra.miandian.merchanthomepage.home.TiXianoJiluActivity;
import com.zalletra.miandian.mycenter.aboutus.GuanYuWoMenActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页--我的页面
 */
public class WoDeActivity extends Fragment implements View.OnClickListener {
    private TextView NAME, PHONE,KFDH;
    private TextView FRBL;
    private TextView UserID,LXKF;
    private Button Tlogin;
    private RelativeLayout R1, R2, R3, R4;
    private RefreshLayout refreshLayout;

    private ImageView XiuGai;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private View view;
    private MainActivity Main = new MainActivity();

    /**
     * Null until the first response with code "200". After that it holds that response's data
     * object until a later success replaces it.
     */
    private JSONObject json;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wode, container, false);
        // This must be created before MyFindByID, because MyFindByID reads cached values from it
        // to fill the views.
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        getData();
        return view;
    }
    public void MyFindByID(){
        refreshLayout = (RefreshLayout)view.findViewById(R.id.wode_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // A pull runs the same getData request as the first load, and the response callbacks end
        // the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        NAME = (TextView) view.findViewById(R.id.wode_name);
        // These views show cached values at once. FRBL has no cached value, so it keeps its layout
        // text until a response arrives.
        NAME.setText(mySharedPreferences.getTrueName(getContext()));
        PHONE = (TextView) view.findViewById(R.id.wode_phone);
        PHONE.setText(mySharedPreferences.getPhone(getContext()));
        FRBL = (TextView) view.findViewById(R.id.wode_frbl);
        UserID = (TextView) view.findViewById(R.id.wode_userid);
        UserID.setText(mySharedPreferences.getID(getContext()));
        Tlogin = (Button) view.findViewById(R.id.wode_tloginButton);
        Tlogin.setOnClickListener(this);
        XiuGai = (ImageView) view.findViewById(R.id.wode_xiugai);
        XiuGai.setOnClickListener(this);
        R1 = (RelativeLayout) view.findViewById(R.id.wode_rzxx);
        R1.setOnClickListener(this);
        R2 = (RelativeLayout) view.findViewById(R.id.wode_txjl);
        R2.setOnClickListener(this);
        R3 = (RelativeLayout) view.findViewById(R.id.wode_wdzd);
        R3.setOnClickListener(this);
        R4 = (RelativeLayout) view.findViewById(R.id.wode_gyxc);
        R4.setOnClickListener(this);
        KFDH = (TextView) view.findViewById(R.id.kfphone);
        // The service phone comes from the value cached by an earlier successful response, so the
        // number shows before the network returns.
        KFDH.setText(mySharedPreferences.getKFphone(getContext()));
        LXKF = (TextView) view.findViewById(R.id.lianxikaefu);
        LXKF.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wode_xiugai:
                Intent intent = new Intent(getContext(), XiuGaiShouJiHaoActivity.class);
                startActivity(intent);
                break;
            case R.id.wode_rzxx:
                Intent intent1 = new Intent(getContext(), RenZhengXinXiActivity.class);
                startActivity(intent1);
                break;
            case R.id.wode_txjl:
                Intent intent2 = new Intent(getContext(), TiXianoJiluActivity.class);
                startActivity(intent2);
                break;
            case R.id.wode_wdzd:
                Intent intent3 = new Intent(getContext(), MyZhangDanActivity.class);
                startActivity(intent3);
                break;
            case R.id.wode_gyxc:
                Intent intent4 = new Intent(getContext(), GuanYuWoMenActivity.class);
                Bundle bundle = new Bundle();
                // An int extra of 1 under key "color", nested in a Bundle stored as the "result"
                // extra.
                bundle.putInt("color", 1);
                intent4.putExtra("result", bundle);
                startActivity(intent4);
                break;
            case R.id.wode_tloginButton:
                // Every key in the "UserData" preferences file is cleared. commit writes
                // synchronously, so the data is gone before LoginActivity starts.
                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("UserData",Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent login = new Intent(getContext(), LoginActivity.class);
                startActivity(login);
                // This finishes the activity held in the static MainActivity.main. That activity
                // is not necessarily the one this fragment is attached to.
                MainActivity.main.finish();
                break;
            case R.id.lianxikaefu:
                // The dialog cannot be dismissed by back or by an outside tap, so it closes only
                // through one of its two buttons.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("拨打客服电话？"+"\n客服电话："+KFDH.getText().toString())
                        .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The number dialled comes from "tel" in the last successful
                                    // getUserInfo data; before any such data it comes from the
                                    // KFDH text, which may show a cached value. ACTION_DIAL opens
                                    // the dialer with the number filled in; it does not place the call.
                                    String url = "tel:"+(json != null ? json.getString("tel") : KFDH.getText().toString());
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button only closes the dialog.
                                return;
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }
    /**
     * Sends the cached account id and account type. If building the body throws, the request still
     * goes out with whatever keys were added.
     */
    public void getData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();//带参数的接口
        dialog = new CustomDialog(getContext());
        dialog.show();//弹出加载动画
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",mySharedPreferences.getAccountId(getContext()));
            jsonObject.put("type",mySharedPreferences.getAccountType(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getUserInfo",jsonObject,new OkhttpUtils.OkhttpListener(){//发送
            @Override
            public void Ok(String data) {
                // If the fragment has no context by the time the response arrives, it returns at
                // once and leaves the views and the refresh layout alone.
                if (getContext() == null) return;//页面已关闭
                PostString(data);
                refreshLayout.finishRefresh(true);
            }//成功回调
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }//否定回调
        });
    }
    public void PostString(String response) {
        try {
            // This local json holds the whole response and hides the field. The field receives
            // only the "data" object below.
            JSONObject json = new JSONObject(response);
            String code = json.get("code").toString();//返回码
            String msg = json.get("msg").toString();//对应msg字段
            if (code.equals("200")) {//判断返回状态码
                // The field is assigned before any getString call. A response missing a later key
                // still leaves json set, even though the views are only partly updated.
                this.json = (JSONObject) json.get("data");                               //获取里面数据
                NAME.setText(this.json.getString("name"));
                PHONE.setText(this.json.getString("phone"));
                // The share ratio is shown with a percent sign appended, so a "shareRatio" of "30"
                // displays as "30%".
                FRBL.setText(this.json.getString("shareRatio")+"%");
                KFDH.setText(this.json.getString("tel"));
                // Storing the phone means the next fragment creation shows it in KFDH before its
                // own request returns.
                mySharedPreferences.setKFphone(getContext(),this.json.getString("tel"));
                // The dialog is dismissed only after all five fields are read. If one is missing,
                // getString throws and the catch dismisses it instead.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {//失败
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();//其他失败
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Handles a request that failed without a response: it dismisses the loading dialog, logs the
     * exception and shows a fixed toast.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }



}
