/*
 * Shows a merchant's income summary as a fragment. Creating the view binds the text fields, wires
 * pull-to-refresh and five shortcuts to other screens, then posts the stored account id and type
 * to common/getDevInfo. The answer goes to PostString, which fills seven fields on a "200" code
 * and shows the server message otherwise; a network failure goes to PostNoString. Each request
 * shows a loading dialog that PostString and PostNoString dismiss, and the callbacks then end the
 * refresh animation. MyFindByID must run before getHOMEData, because the callbacks use
 * refreshLayout and the text fields it assigns.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.merchanthomepage.my.ShouYiTongJioActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/*
 * Name：商家个人中心版的个人首页
 */

public class HomeActivity extends Fragment implements View.OnClickListener{
    private RefreshLayout refreshLayout;
    private View view;
    /**
     * Filled from the getDevInfo response in PostString. Until a successful answer arrives they
     * keep the layout's own text.
     */
    private TextView ZRSY,BYSY,LJSY,KYYE,YTJE,ZXSB,LXSB;
    private MySharedPreferences mySharedPreferences;
    private Button TiXian;
    private LinearLayout TXJL,RZXX,WDZD,SYTJ;
    /**
     * Loading dialog of the latest request. Each getHOMEData call replaces it, and PostString and
     * PostNoString dismiss whichever dialog is stored here.
     */
    private CustomDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home,container,false);
        MyFindByID();
        getHOMEData();
        return view;
    }

    /**
     *  抓取ID
     */
    public void MyFindByID() {
        // These ids must exist in fragment_home, or the setText calls in PostString fail on a null
        // view.
        ZRSY=view.findViewById(R.id.zrsy);
        BYSY=view.findViewById(R.id.bysy);
        LJSY=view.findViewById(R.id.ljsy);
        KYYE=view.findViewById(R.id.kyye);
        YTJE=view.findViewById(R.id.ytxje);
        ZXSB=view.findViewById(R.id.zxsb);
        LXSB=view.findViewById(R.id.lxsb);

        refreshLayout=(RefreshLayout)view.findViewById(R.id.home_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Pulling down repeats the same request, and the callback ends the animation with success
        // or failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getHOMEData();
            }
        });

        TiXian=(Button)view.findViewById(R.id.tixian);
        TiXian.setOnClickListener(this);

        TXJL=(LinearLayout)view.findViewById(R.id.tixianjilu);
        TXJL.setOnClickListener(this);
        RZXX=(LinearLayout)view.findViewById(R.id.renzhengxinxi);
        RZXX.setOnClickListener(this);
        WDZD=(LinearLayout)view.findViewById(R.id.wodezhangdan);
        WDZD.setOnClickListener(this);
        SYTJ=(LinearLayout)view.findViewById(R.id.shouyitongji);
        SYTJ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each shortcut opens its own screen; ids not listed here do nothing.
        switch (v.getId()){
            case R.id.tixian:
                intent=new Intent(getContext(), QTiXianActivity.class);
                startActivity(intent);
                break;
            case R.id.tixianjilu:
                intent=new Intent(getContext(), TiXianoJiluActivity.class);
                startActivity(intent);
                break;
            case R.id.renzhengxinxi:
                intent=new Intent(getContext(), RenZhengXinXiActivity.class);
                startActivity(intent);
                break;
            case R.id.wodezhangdan:
                intent=new Intent(getContext(), MyZhangDanActivity.class);
                startActivity(intent);
                break;
            case R.id.shouyitongji:
                intent=new Intent(getContext(), ShouYiTongJioActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取首页数据
     */

    public void getHOMEData(){
        new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();

        mySharedPreferences =new MySharedPreferences();
        // Account id and type come from stored preferences and are sent as the request's id and
        // type fields.
        String AccountId= mySharedPreferences.getAccountId(getContext());
        String AccountType= mySharedPreferences.getAccountType(getContext());
        JSONObject requestobjection=new JSONObject();
        try {
            requestobjection.put("id",AccountId);
            requestobjection.put("type",AccountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("common/getDevInfo", requestobjection, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String resultHttp) {
                // After the fragment is detached getContext returns null, so the response is
                // dropped rather than touching views and toasts that need a context.
                if (getContext() == null) return;//页面已关闭
                PostString(resultHttp);
                refreshLayout.finishRefresh(true);

            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                // finishRefresh(false) ends the pull animation as failed. It runs even when the
                // request was started from onCreateView rather than by pulling.
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * 异步请求文本白
     */

    public void PostString(String resultHttp){
        try {
            JSONObject resultJson=new JSONObject(resultHttp);
            String code=resultJson.get("code").toString();
            String msg=resultJson.get("msg").toString();
            if (code.equals("200")){
                JSONObject data= (JSONObject) resultJson.get("data");

                // Server keys are used as they stand, and each value is shown as text without
                // formatting.
                ZRSY.setText(data.get("icome").toString());
                BYSY.setText(data.get("mouthIcome").toString());
                LJSY.setText(data.get("countIcome").toString());
                KYYE.setText(data.get("cashoutMoney").toString());
                // Computed on the client as countIcome minus cashoutMoney. For example, 150.0 and
                // 30.0 give 120.0; the difference is exact decimal arithmetic and keeps a decimal part.
                BigDecimal ytx=BigDecimal.valueOf(data.getDouble("countIcome")).subtract(BigDecimal.valueOf(data.getDouble("cashoutMoney")));
                // toPlainString never uses exponent notation, so a value such as 1E+2 is shown as
                // 100.
                YTJE.setText(ytx.toPlainString());
                ZXSB.setText(data.get("onLine").toString());
                LXSB.setText(data.get("offLine").toString());

                dialog.dismiss();
            } else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500" )){
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Also reached when a field is missing, or when countIcome or cashoutMoney is not a
            // number, since getDouble then throws JSONException. The dialog is still dismissed.
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * 异步请求联网白
     */

    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
