package com.zalletra.miandian.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付的回调界面
 * WeChat opens this screen when a payment started by ZhiFuActivity ends. The waiting screen (see
 * AppLocalReceiver) gets a broadcast with "errCode" (int, WeChat's BaseResp.errCode) and "msg"
 * (String, text for the user). The real outcome of a payment must still come from the server.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    //与发起支付的界面使用同一个AppID
    private static final String APP_ID = "YOUR_WX_APP_ID";

    @Override
    protected String appId() {
        return APP_ID;
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String msg;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                msg = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                msg = "取消支付";
            } else {
                msg = "支付失败";
            }
            Bundle bundle = new Bundle();
            bundle.putInt("errCode", resp.errCode);
            bundle.putString("msg", msg);
            AppLocalReceiver.sendToWaiting(getApplicationContext(), bundle);
        }
        finish();
    }
}
