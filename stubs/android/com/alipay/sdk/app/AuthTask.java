/* Stand-in for the com.alipay.sdk library (not served here): Alipay sign-in (authorisation) is
 * a service and is not rebuilt. authV2 answers "not authorised": resultStatus "6001"
 * (cancelled), a memo and an empty result. Only a test may make it answer otherwise, through
 * answerForTests; nothing in the app calls that. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static volatile Map<String, String> testAnswer;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the map authV2 returns from now on; null restores the refusal. */
    public static void answerForTests(Map<String, String> answer) {
        testAnswer = answer == null ? null : new HashMap<String, String>(answer);
    }

    /** Returns the result map (callers run it off the main thread). */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> answer = testAnswer;
        if (answer != null) {
            return new HashMap<String, String>(answer);
        }
        Map<String, String> refusal = new HashMap<String, String>();
        refusal.put("resultStatus", "6001");
        refusal.put("memo", "支付宝授权服务未接入，授权未完成");
        refusal.put("result", "");
        return refusal;
    }
}
