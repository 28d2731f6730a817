/*
 * Static helpers shared by the dialogs and screens. The screen pixel sizes feed the dialog width
 * formula. The other helpers check location services, build an MD5 hex digest, remove list entries
 * with duplicate "sn" values, round to two decimals, parse amounts and test the stored account
 * type.
 */
package com.zalletra.miandian.uitls;

import android.content.Context;
import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ScreenUitls {

    //获取屏幕高
    public static int getHeightInPx(Context context) {
        // Pixel size of the current display configuration, so the value depends on the current
        // orientation.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return height;
    }

    //获取屏幕宽
    public static int getWidthInPx(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    //检测地理位置是否打开
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager)context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns true if either the GPS or the network provider is enabled.
        return (gps || network);
    }

    //MD5摘要，返回小写十六进制字符串
    public static String MD5(String key) {
        // Returns "" for null or empty input, without hashing.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // 获得MD5摘要
            byte[] md = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // 把密文转换成十六进制的字符串形式
            StringBuilder sb = new StringBuilder();
            for (byte byte0 : md) {
                // Masking with 0xFF turns the signed byte into 0–255: byte -1 becomes 255, giving
                // "ff", and byte 10 gives "a", padded to "0a". The result is always 32 characters.
                String hex = Integer.toHexString(0xFF & byte0);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

    //去除重复数据
    public static ArrayList<HashMap<String, Object>> RemoveDuplicate(Context context, ArrayList<HashMap<String, Object>> ERP_SourList) {
        // Removes duplicates in place and keeps the first entry for each "sn". The inner loop
        // walks down from the end, so removing index j never shifts the indexes it has yet to
        // visit, and the outer bound re-reads the shrinking size. Entries need a non-null "sn"
        // because equals is called on it. For example, sn values A,B,A,B lose indexes 3 and 2,
        // leaving [A,B] and a toast reporting 2.
        int NoRepeat = 0;
        for (int i = 0; i < ERP_SourList.size() - 1; i++) {
            for (int j = ERP_SourList.size() - 1; j > i; j--) {
                if (ERP_SourList.get(j).get("sn").equals(ERP_SourList.get(i).get("sn"))) {
                    ERP_SourList.remove(j);
                    NoRepeat = NoRepeat + 1;
                }
            }
        }
        if (NoRepeat > 0) {
            Toast.makeText(context, NoRepeat + "条重复数据已去除", Toast.LENGTH_SHORT).show();
        }
        return ERP_SourList;
    }

    //保留两个小数
    public static double RetainTow(double s){
        // US symbols force '.' as the decimal separator, which parseDouble requires. For example,
        // 3.14159 formats as "3.14" and returns 3.14, and 0.5 formats as "0.50" and returns 0.5.
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(s));
    }

    //输入的金额，无法解析时为0
    public static double parseAmount(String text){
        try {
            // Only NumberFormatException is caught. "12.5" gives 12.5, while "abc" or "" gives 0.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //判断身份
    public static boolean WhetherPlatform(Context context){
        MySharedPreferences mySharedPreferences=new MySharedPreferences();
        // Returns true only when the stored account type is exactly "1".
        if (mySharedPreferences.getAccountType(context).equals("1")){
            return true;
        }else {
            return  false;
        }
    }
}
