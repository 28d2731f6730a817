/*
 * Pulls the status, result code, auth code and user id out of an Alipay auth result map. The
 * constructor takes resultStatus straight from the map and splits its result string into
 * name=value pairs, optionally trimming quotes or braces from each value. The getters return what
 * was found, with null for anything absent.
 */
package com.zalletra.miandian.uitls;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果
 * Reads the map returned by AuthTask.authV2. Its "result" entry is a string of key=value pairs
 * joined by "&", for example success=true&result_code=200&auth_code=xxx&user_id=2088xxx.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String userId;

    /**
     * @param rawResult      authV2 返回的结果
     * @param removeBrackets 为true时去掉值两端的引号和花括号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // With no map all four fields stay null, and with an empty result only resultStatus is
        // set.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // Each pair is cut at its first '=', so a value may itself contain '='. Pairs with no
            // name or no '=' are skipped, and a repeated name keeps its last value.
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String name = pair.substring(0, i);
            String value = removeBrackets(pair.substring(i + 1), removeBrackets);
            if (name.equals("result_code")) {
                resultCode = value;
            } else if (name.equals("auth_code")) {
                authCode = value;
            } else if (name.equals("user_id")) {
                userId = value;
            }
        }
    }

    //去掉值两端的引号或花括号，如 "\"200\"" 变为 "200"
    private String removeBrackets(String str, boolean remove) {
        if (!remove || TextUtils.isEmpty(str)) {
            return str;
        }
        // At most one character is removed at each end, and each end is checked on its own, so
        // {200} becomes 200 and "200 becomes 200.
        if (str.startsWith("\"") || str.startsWith("{")) {
            str = str.substring(1);
        }
        if (str.endsWith("\"") || str.endsWith("}")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * @return 结果码，"9000"表示授权流程完成；没有时为null
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 业务结果码，"200"表示授权成功；没有时为null
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * @return 授权码，交给后台换取用户信息
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * @return 支付宝用户id
     */
    public String getUserId() {
        return userId;
    }
}
