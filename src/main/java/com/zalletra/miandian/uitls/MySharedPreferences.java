/*
 * Reads and writes the logged-in user's data in one private SharedPreferences file named UserData.
 * SPFStore writes the account fields from a JSON object together with the login type and resets
 * two counters, Duration and Number. The getters and setters reopen the same file through the
 * passed Context on every call, so the class holds no state of its own. Each write uses commit,
 * which saves synchronously on the calling thread.
 */
package com.zalletra.miandian.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MySharedPreferences {

    /**
     * 存储 用户数据
     *
     * @param data       数据
     * @param loginType  登录方式
     */
    public void SPFStore(JSONObject data, String loginType, Context context) throws JSONException {
        // optString is used only for this log. The getString calls below throw JSONException for
        // any missing key, and since commit comes last, a throw leaves nothing from this call
        // saved.
        Log.i("保存：<<<<<<<<<", "SPFStore: id=" + data.optString("id"));
        Log.i("登录方式", "loginType: " + loginType);
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putString("id", data.getString("id"));
        editor.putString("phone", data.getString("phone"));
        editor.putString("password", data.getString("password"));
        editor.putString("trueName", data.getString("trueName"));
        editor.putString("isStaff", data.getString("isStaff"));
        editor.putString("accountType", data.getString("accountType"));
        editor.putString("accountId", data.getString("accountId"));

        editor.putString("loginType", loginType);
        // 默认的时长与次数
        editor.putInt("Duration", 5);
        editor.putInt("Number", 2);
        editor.commit();
    }

    public String getID(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // Returns null when no user has been stored; every other string getter does the same
        // except getKFphone.
        return SP.getString("id",
                null);
    }



    public String getPhone(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("phone",
                null);
    }
    public String getPassWord(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("password",
                null);
    }

    public String getisStaff(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("isStaff",
                null);
    }

    public String getTrueName(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("trueName",
                null);
    }
    public String getAccountType(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("accountType",
                null);
    }
    public String getAccountId(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("accountId",
                null);
    }
    public String getLoginType(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getString("loginType",
                null);
    }


    public int getDuration(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getInt("Duration",
                5);
    }
    public void setDuration(Context context, int Duration) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putInt("Duration", Duration);
        editor.commit();
    }

    public int getNumber(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return SP.getInt("Number",
                2);
    }
    public void setNumber(Context context, int Number) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putInt("Number", Number);
        editor.commit();
    }


    public void setPhone(Context context, String phone) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putString("phone", phone);
        editor.commit();
    }

    public void setPassWord(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * 保存客服电话
     */
    public void setKFphone(Context context, String kfphone) {
        // SPFStore never writes kfphone, so a saved number survives the next login's store.
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putString("kfphone", kfphone);
        editor.commit();
    }
    public String getKFphone(Context context) {
        SharedPreferences SP = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // Defaults to an empty string, so callers get "" rather than null before any number is
        // saved.
        return SP.getString("kfphone",
                "");
    }
}
