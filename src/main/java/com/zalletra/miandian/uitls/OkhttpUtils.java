/*
 * Wraps a shared OkHttp client for JSON POSTs, a multipart image upload and an update check
 * against one service base URL, and also holds unrelated helpers that parse type and city data,
 * build week labels and format elapsed time. The constructor fills the static client and the
 * main-thread handler, so an instance must be created, directly or through getInstance, before any
 * request method runs. Each request is enqueued on OkHttp's worker thread and its body is read
 * there. The text or the IOException is then posted through the handler, so the listener's Ok and
 * No run on the main thread. The date helpers chain together: getWeekAxisValue and getWeekList
 * call getOldDate and then getWeek, while getTimeOf and getTimeOfSecond rely on getTimeMillis.
 */
package com.zalletra.miandian.uitls;

import android.content.Context;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.net.ParseException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalletra.miandian.R;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xutil.app.PathUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lecho.lib.hellocharts.model.AxisValue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Okhttp封装
 *  描述 : OkHttp封装，POST，上传文件工具类
 */

public class OkhttpUtils {

    //声明自己的OkHttpClient
    private static OkHttpClient okHttpClient;
    //用来实例化这个类
    private static OkhttpUtils instance;
    //子线程不能更新UI,用handler切回主线程执行
    public static Handler handler;
    //服务地址，可由系统属性 service.url 指定
    private static final String SERVICE_URL = System.getProperty("service.url", "https://www.service.example/app/");

    //声明自己的OkHttpClient,相当于OkhttpUtils的初始化
    public OkhttpUtils(){
        // Every construction replaces the static client, so a new OkhttpUtils also starts with an
        // empty cookie store.
        okHttpClient = new OkHttpClient.Builder()
                //设置请求的超时时间
                .connectTimeout(5, TimeUnit.SECONDS)
                //设置写入超时时间
                .writeTimeout(10, TimeUnit.SECONDS)
                //设置读取数据超时时间
                .readTimeout(5, TimeUnit.SECONDS)
                //显示LoggerInterceptor（OK_HTTP-Log）
               .addInterceptor(new LoggerInterceptor("OkhttpUtils", true))
                //在内存中按host保存cookie
                .cookieJar(new CookieJar() {
                    // Cookies are kept only in memory and keyed by host, and each response
                    // replaces the whole list for its host rather than merging into it.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }
                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // A host with no saved cookies gets an empty list, because OkHttp expects
                        // a non-null result.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }}).build();
            // The handler is bound to the main looper so that the callbacks below can hand results
            // to UI code.
            handler = new Handler(Looper.getMainLooper());
    }

    //创建回调接口
    public interface OkhttpListener{
        /**
         * Ok receives the raw body text of any HTTP response, error statuses included, while No
         * receives only transport failures such as timeouts.
         */
        void Ok(final String result);//成功后在主线程接收返回的数据
        void No(Exception e);//获取失败后接收错误原因
    }

    //获取类实例
    public static OkhttpUtils getInstance() {
        // Creates the instance on the first call, which also sets the static client and handler.
        if (instance == null) {
            instance = new OkhttpUtils();
        }
        return instance;
    }

    /**
     * @description POST请求，以JSON提交参数
     */
    public static void httpAppPost(String upUrl, JSONObject parameter, OkhttpListener okhttpListener) {
        //url
        String url;
        // upUrl is appended as it stands, so it must be a path relative to the base URL, e.g.
        // "edit/orderRefund".
        url = SERVICE_URL + upUrl;

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // String.valueOf sends the JSON object's text, and a null parameter would send the four
        // characters null.
        RequestBody requestBody = RequestBody.create(String.valueOf(parameter),mediaType);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {

            //因为子线程无法修改UI，用handler
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okhttpListener.No(e);
                    }
                });

            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's thread because blocking reads must not run on
                // the main thread; if the body is null, this callback throws and the listener is
                // not called.
                final String string = Objects.requireNonNull(response.body()).string();
                //用来接收url返回的数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okhttpListener.Ok(string);
                    }
                });
            }
        });

    }

    /**
     * @description POST请求，获取商家类型
     */
    public static void getStoreType(OkhttpListener okhttpListener) {
        //url
        String url;
        url = SERVICE_URL + "common/getStoreType";

        // The store-type request carries an empty body and only the content type.
        RequestBody requestBody = RequestBody.create("", MediaType.parse("application/json;charset=utf-8"));

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {

            //因为子线程无法修改UI，用handler
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okhttpListener.No(e);
                    }
                });

            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String string = Objects.requireNonNull(response.body()).string();
                //用来接收url返回的数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okhttpListener.Ok(string);
                    }
                });
            }
        });

    }

    /**
     * Reads data.hand, drops its last character and splits the rest on commas, so "a,b," yields
     * [a, b] in a fixed-size list from Arrays.asList. Returns null when context is null and an
     * empty list when the JSON lacks these keys.
     */
    public static List<String> getTypeBig(Context context, String type){
        if(context==null){
            return null;
        }
        List<String> hand = new ArrayList<>();
        try {
            JSONObject jsonObject=new JSONObject(type);
            String data= jsonObject.getJSONObject("data").getString("hand");
            if (!data.isEmpty()) {
                hand = Arrays.asList(data.substring(0,data.length()-1).split(","));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hand;
    }

    /**
     * Splits data.list on commas and then each item on hyphens, so "a-b,c-d" yields [[a, b], [c,
     * d]]. Returns null when context is null or parsing fails.
     */
    public static List<List<String>> getTypeSmall(Context context, String type){
        if(context==null){
            return null;
        }
        List<List<String>> list = null;
        try {
            JSONObject jsonObject=new JSONObject(type);
            String data= jsonObject.getJSONObject("data").getString("list");
            List<String> get = Arrays.asList(data.split(","));
            list=new ArrayList<>();
            for (int i=0;i<get.size();i++){
                List<String> GetString = Arrays.asList(get.get(i).split("-"));
                list.add(GetString);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //上传文件&图片
    public static void uploadMultiFile(String path, final OkhttpListener okhttpListener) {
        File file=new File(path);
        Log.d("file", "path:-----"+path);
        Log.d("file", "file1:-----"+file.length()/8/1024);
        // Only the success callback starts the upload, so nothing is sent and the listener is not
        // called unless compression reports success.
        FileUtils.compressBmpFileToTargetSize(file, 163840, new FileUtils.OnCompressListener() {
            @Override
            public void compressSuccess() {
                Log.d("file", "file2:-----"+file.length()/8/1024);
                RequestBody fileBody = RequestBody.create(file,MediaType.parse("application/octet-stream"));
                // The server receives the file in the form field file under the fixed name
                // abc.jpg, whatever the source path is.
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "abc.jpg",fileBody)
                .build();

                String url = SERVICE_URL + "edit/imgload";

                Request request2 = new Request.Builder().url(url).post(multipartBody).build();


                // A separate client is built for each upload, with a longer connect timeout, no
                // cookie jar and no logging interceptor, so it does not share the main client's
                // cookies.
                OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
                        //设置请求的超时时间
                        .connectTimeout(10, TimeUnit.SECONDS)
                        //设置写入超时时间
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
                okHttpClient2.newCall(request2).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // This still uses the handler the constructor set, so an instance must
                        // exist before uploading.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                okhttpListener.No(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //接收返回参数
                        final String string2 = Objects.requireNonNull(response.body()).string();
                        Log.d("OkhttpUtils","服务器返回的url:----"+string2);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                okhttpListener.Ok(string2);
                            }
                        });
                    }
                });
            }
        });
    }
    //检查APP更新
    public static void UpDataInitialize(Context context) {
        //缓存文件夹
        String apkCacheDir = PathUtils.getAppExtDownloadPath();
        //关于升级
        XUpdate.newBuild(context)
                .updateUrl(SERVICE_URL + "common/getAppVeriosn")
                .promptThemeColor(context.getResources().getColor(R.color.orange, context.getTheme()))
                .promptButtonTextColor(Color.WHITE)
                .supportBackgroundUpdate(true)   //支持后台更新
                .promptWidthRatio(0.8F)
                .apkCacheDir(apkCacheDir)       //设置apk下载缓存目录
                .build()
                .update();
    }

    /**
     * @param phone 填入需要验证的手机号
     */
    public static boolean isMobile(String phone) {
        // Accepts exactly eleven digits that start with 1; Pattern.matcher throws on null input.
        String regExp = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 获取城市数据
     */
    public static JSONArray CityData(Context context){
        //获取地址详情
        InputStreamReader inputStreamReader = null;
        try {
            // The asset is decoded as GBK and its lines are joined with no separators before
            // fastjson parses them as an array; any IOException makes the method return null.
            inputStreamReader = new InputStreamReader(context.getAssets().open("cityList.json"),"GBK");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            StringBuilder result = new StringBuilder();
            String line ;
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            inputStreamReader.close();
            bufReader.close();
            return JSON.parseArray(result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    //获取完整省数据
    public static List<Object> getCityDataOne(Context context){
        // Returns three parallel lists in a fixed order: provinces, then the cities of each
        // province, then the areas of each city. Index i in the first list matches
        // cityName.get(i), and areaName.get(i).get(n) belongs to the city cityName.get(i).get(n).
        if(context==null){
            return null;
        }
        List<String> provinceName=new ArrayList<>();//省名集合
        List<List<String>> cityName = new ArrayList<>();//所有市集合
        List<List<List<String>>> areaName = new ArrayList<>();//所有区集合
        JSONArray JsonData = CityData(context);
        for (int i = 0; i < JsonData.size(); i++) {
            com.alibaba.fastjson.JSONObject jsonObject = JsonData.getJSONObject(i);
            provinceName.add(jsonObject.getString("name"));
            List<com.alibaba.fastjson.JSONObject> cityList = com.alibaba.fastjson.JSONObject.parseArray(
                    jsonObject.getString("city"), com.alibaba.fastjson.JSONObject.class);
            List<String> citys =new ArrayList<>();//市集合
            List<List<String>> areas =new ArrayList<>();//区集合
            for (int n = 0; n < cityList.size(); n++) {
                com.alibaba.fastjson.JSONObject cityObj = cityList.get(n);
                citys.add(cityObj.getString("name"));
                List<String> areaList=new ArrayList<>();
                areaList=com.alibaba.fastjson.JSONObject.parseArray(cityObj.getString("area"), String.class);
                areas.add(areaList);
            }
            cityName.add(citys);
            areaName.add(areas);
        }
        // Callers must cast each element back to its nested list type, following this order.
        List<Object> Total=new ArrayList<>();
        Total.add(provinceName);
        Total.add(cityName);
        Total.add(areaName);
        return Total;
    }
    //获取相对今天偏移几天的日期
    public static String getOldDate(int before) {
        // Returns the yyyy-MM-dd text of today shifted by before days, where a negative value
        // means the past.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // An out-of-range DATE relies on Calendar's lenient rollover; for example, day 3 plus -7
        // moves back into the previous month.
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+before);
        Date endDate=null;
        try {
            endDate= dft.parse( dft.format(calendar.getTime()) );
        } catch (ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    //获取这个日期是一年中的第几周
    public static int getWeek(String pTime) {
        int week = 0;
        Calendar calendar = Calendar.getInstance();
        // Weeks start on Monday, so the week number changes between Sunday and Monday.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        try {
            date = format.parse(pTime);
        } catch (ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        return week;
    }

    //x轴数据转换
    public static List<AxisValue> getWeekAxisValue(){
        List<AxisValue> axisValuesWeek = new ArrayList<>();
        int index = 0;
        // The offsets -49, -42, ... -7 give seven points one week apart, oldest first, placed at
        // axis indexes 0 to 6.
        for (int i = -49; i < 0; i = i + 7){
            int dd = getWeek(getOldDate(i));
            // Each label is the week of the year of the sampled day followed by 周, such as 23周.
            axisValuesWeek.add(new AxisValue(index).setLabel(dd+"周"));
            index = index+1;
        }
        return axisValuesWeek;
    }
    //获取柱状图筛选的数字
    public static List<String> getWeekList(){
        List<String> Week = new ArrayList<>();
        // Uses the same seven offsets as getWeekAxisValue, so the two lists line up by position.
        for (int i = -49; i < 0; i = i + 7){
            int dd = getWeek(getOldDate(i));
            String da = String.valueOf(dd);
            // Zero-pads to two digits, so week 5 becomes 05.
            if (dd<10){
                da="0"+da;
            }
            Week.add(da);
        }
        return Week;
    }

    /**
     * date2 - date1 之间相差的天数（绝对值）
     * @param date1 日期
     * @param date2 日期
     * @return
     */
    public static int getDelta(Date date1, Date date2) {
        // Counts whole days, with the remainder dropped; for example, dates 36 hours apart give 1,
        // and abs makes the argument order irrelevant.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
        return Math.abs(days);
    }
    /**
     * 根据输入时间输出到现在的时间差
     * @param d1 //开始时间
     * @return
     */
    public static String getTimeOf(String d1) {
        String d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // getTimeMillis returns 0 for text it cannot parse, so an unparsable d1 measures the time
        // from the epoch.
        long diff = getTimeMillis(d2)-getTimeMillis(d1);
        long days =  diff/(1000 * 60 * 60 * 24);
        long totalHours = diff/(1000*60*60);
        long hours = totalHours % 24;
        // minutes is what remains after the whole hours; for example, 26 h 30 min gives days 1,
        // hours 2 and minutes 30, returned as 1天2小时30.
        long minutes = (diff-totalHours*3600*1000)/(1000*60);

        // Exactly 24 hours falls to the last branch and prints 24小时 followed by the minutes, while
        // under one hour only the minute count is returned.
        if (totalHours>24){
            return days+"天"+hours+"小时"+minutes;
        }else if (totalHours==0){
            return minutes+"";
        }else {
            return totalHours+"小时"+minutes;
        }
    }
//    根据输入时间输出时间差
    public static String getTimeOfSecond(String d1) {
        String d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        long diff = getTimeMillis(d2)-getTimeMillis(d1);

        Log.i("longExpend", "longExpend:---" + diff);
        // diff is in milliseconds, and conversion expects whole seconds.
        String timeDifference=conversion(diff/1000);
        return timeDifference;
    }
    //yyyy-MM-dd HH:mm:ss 转换为 long
    public static long getTimeMillis(String time){
        // Parses in the device's default time zone; a failure is logged and 0 is returned.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long current = 0;
        try {
            date = format.parse(time);
            current = date.getTime();
        } catch (ParseException | java.text.ParseException e) {
            Log.i("Time",": " + e.toString());
        }

        return current;
    }
    /**
     * Breaks the time down the same way as getTimeOf and adds seconds; for example, 3,725,000 ms
     * gives 1小时2分钟5秒.
     */
    public static String getDiffTimeStr(long millis) {
        long days =  millis/(1000 * 60 * 60 * 24);
        long totalHours = millis/(1000*60*60);
        long hours = totalHours % 24;
        long minutes = (millis-totalHours*3600*1000)/(1000*60);
        long seconds = (millis/1000)%60;
        if (totalHours>24){
            return days+"天"+hours+"小时"+minutes+"分钟"+seconds+"秒";
        }else if (totalHours==0){
            return minutes+"分钟"+seconds+"秒";
        }else {
            return totalHours+"小时"+minutes+"分钟"+seconds+"秒";
        }
    }

    /**
     * Takes seconds and chooses the largest unit that fits; for example, 3725 gives 1时2分5秒 and
     * 90061 gives 1天1时1分1秒. Negative values fall into the first branch.
     */
    public static String conversion(long timeDifference) {
        Integer MINUTE = 60;
        Integer HOUR = 60 * 60;
        Integer DATE = HOUR*24;
        Log.i("timeDifference", "timeDifference:----" + timeDifference);
        if (timeDifference <MINUTE) {
            return timeDifference + "秒";
        }else if(timeDifference>MINUTE-1 && timeDifference<HOUR){
            return timeDifference/MINUTE+"分"+timeDifference%MINUTE +"秒";
        }else if (timeDifference > HOUR-1&&timeDifference<DATE) {
            // Here timeDifference % DATE % MINUTE equals timeDifference % MINUTE, because a day is
            // a whole number of minutes.
            return timeDifference / HOUR + "时" + timeDifference % HOUR / MINUTE + "分" + timeDifference % DATE % MINUTE + "秒";
        }else if(timeDifference>DATE-1){
            return timeDifference/DATE+"天"+timeDifference%DATE /HOUR+"时"+timeDifference%HOUR /MINUTE+"分"+timeDifference%MINUTE+"秒";
        }
        return null;
    }

    /**
     *  判断输入的字符串是否是数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str){
        // Null and blank input are rejected first because the pattern's * would otherwise accept
        // the empty string; any space or sign, as in -1, makes the result false.
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        return str.matches("^[0-9]*$");
    }
}
