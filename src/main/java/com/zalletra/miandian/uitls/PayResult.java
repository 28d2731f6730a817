package com.zalletra.miandian.uitls;

import java.util.Map;

/**
 * 支付宝支付结果
 * Reads the map returned by PayTask.payV2. resultStatus "9000" means paid; result holds the
 * synchronous reply that the server should verify.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * @return 结果码，如"9000"成功，"6001"用户取消；没有时为null
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 同步返回需要验证的信息；没有时为null
     */
    public String getResult() {
        return result;
    }
}
