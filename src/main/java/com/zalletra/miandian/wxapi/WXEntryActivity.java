package com.zalletra.miandian.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权登录的回调界面
 * WeChat opens this screen after a SendAuth request. With the user's consent the auth code is
 * sent to the server, which binds the WeChat account to the logged-in account; then the screen
 * that is waiting (see AppLocalReceiver) gets a broadcast and reloads. The broadcast is sent
 * whatever the outcome, so the waiting screen can close its loading dialog. Its extras are
 * "success" (boolean, bound), "errCode" (int, WeChat's BaseResp.errCode), "code" (String, the auth
 * code, only when WeChat returned one) and "msg" (String, text for the user).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //与发起授权的界面使用同一个AppID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    /** The AppID of the request whose answer this screen receives. */
    protected String appId() {
        return APP_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, appId(), false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    //交给微信SDK解析，不是微信的回调就直接关闭
    private void handleIntent(Intent intent) {
        try {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    //微信发给本应用的请求，不处理
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    //微信返回的结果
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Context context = getApplicationContext();
            if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                bindWxUser(context, authResp.code);
            } else {
                String msg;
                if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    msg = "取消授权";
                } else if (authResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    msg = "拒绝授权";
                } else {
                    msg = "授权失败";
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                sendResult(context, false, authResp.errCode, null, msg);
            }
        }
        finish();
    }

    /**
     * 把授权码交给后台绑定微信
     * The request outlives this screen, so only the application context is used.
     */
    private void bindWxUser(final Context context, final String code) {
        new OkhttpUtils();
        MySharedPreferences mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(context));
            jsonObject.put("type", mySharedPreferences.getAccountType(context));
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("wxPay/bindWxUser", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                boolean success = false;
                String msg;
                try {
                    JSONObject object = new JSONObject(result);
                    success = object.get("code").toString().equals("200");
                    msg = object.get("msg").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "请求失败";
                }
                if (!success) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                sendResult(context, success, BaseResp.ErrCode.ERR_OK, code, msg);
            }

            @Override
            public void No(Exception e) {
                Toast.makeText(context, "联网请求失败", Toast.LENGTH_SHORT).show();
                sendResult(context, false, BaseResp.ErrCode.ERR_OK, code, "联网请求失败");
            }
        });
    }

    //通知等待结果的界面
    private static void sendResult(Context context, boolean success, int errCode, String code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putInt("errCode", errCode);
        if (code != null) {
            bundle.putString("code", code);
        }
        bundle.putString("msg", msg);
        AppLocalReceiver.sendToWaiting(context, bundle);
    }
}
