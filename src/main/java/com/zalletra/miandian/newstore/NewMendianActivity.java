/*
 * Collects the data for a new store and posts it to the server: name, phone, located region and
 * street address, a category picked from a server-loaded two-level list, and an uploaded
 * storefront photo. On creation it checks that the device location service is on. If it is, it
 * checks permissions and then asks the Tencent location SDK for one fix, whose result fills both
 * address views and the coordinate fields. If it is off, it sends the user to system settings and
 * repeats the check on return. The map screen can replace the address and coordinates. On a 200
 * reply the server's msg is passed as the store id to the price screen.
 */
package com.zalletra.miandian.newstore;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MapActivity;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.ScreenUitls;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建门店
 */

public class NewMendianActivity extends AppCompatActivity implements TencentLocationListener, View.OnClickListener {

    /**
     * DW shows the region text and Dw the street text; both are written by a location fix or a map
     * result, and newMenDian requires both to be non-empty.
     */
    private TextView DW, Dw, CDW, MDPL;               // 定位，定位地址、 重定位、门店品类
    private TextView Name, LXDH;    // 门店名称、联系电话
    private ImageView MenDianTu, FanHui;              // 门店图、返回
    private Button XiaYiBu;                          // 下一步

    private CustomDialog dialog;   // 弹窗
    private MySharedPreferences mySharedPreferences;   // 本地存储

    private OkhttpUtils okhttpUtils;
    private boolean IMGER = false;       // 默认图片未上传

    /**
     * Holds only the second-level category name, while MDPL displays the full "big-small" pair;
     * newMenDian treats null or empty as no category chosen.
     */
    private String MDPLXZ = null;         // 品类
    /**
     * Set from the url field of the upload reply and sent as img; it keeps the last reply even
     * when that reply marked the upload as failed.
     */
    private String magerUrl = null;         // 图片url


    /**
     * Coordinates are kept as strings because they are copied as text from either the location fix
     * or the map screen's bundle, and stay null until one of them arrives.
     */
    private String latitude;        // 纬度
    private String longitude;        // 经度


    /**
     * Passed to requestPermissions so onRequestPermissionsResult can tell this request apart from
     * any other.
     */
    private final static int MY_PERMISSION_REQUEST_CODE = 10000;


    /**
     * Makes sure buildNotification creates the notification channel at most once for each instance
     * of the activity.
     */
    private boolean isCreateChannel;

    // 通知
    private static final int LOC_NOTIFICATIONID = 100;
    // 通知channel
    private static final String NOTIFICATION_CHANNEL_NAME = "locationdemoBackgroundLocation";
    /**
     * Fetched lazily in buildNotification, and only on API 26 and later, where a channel is
     * required.
     */
    private NotificationManager notificationManager = null;


    /**
     * Rebuilt on each setLocation call, so each request uses the same fixed settings.
     */
    private TencentLocationRequest request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_newmendian);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));


        dialog = new CustomDialog(this);

        mySharedPreferences = new MySharedPreferences();

        // Views must be bound before the location check below, because a fix or a failure writes
        // straight into DW and Dw.
        MyFindByID();

        // Location service is checked before permissions; when it is off, openGPS leads to
        // settings and the result with code 887 restarts this same check.
        boolean serviceEnable = ScreenUitls.isLocServiceEnable(this);

        if (serviceEnable) {
            checkPermission();  // 获取权限
        } else {
            openGPS();
        }


    }

    // 获取控件
    public void MyFindByID() {
        Name = findViewById(R.id.newmendian_name);
        LXDH = findViewById(R.id.newmendian_phone);
        DW = findViewById(R.id.newmendian_dw0);
        Dw = findViewById(R.id.newmendian_dw1);
        CDW = findViewById(R.id.newmendian_cdw);
        CDW.setOnClickListener(this);
        MDPL = findViewById(R.id.newmendian_mdpl);
        MDPL.setOnClickListener(this);
        FanHui = findViewById(R.id.newmendian_fanhui);
        FanHui.setOnClickListener(this);
        MenDianTu = findViewById(R.id.newmendian_xuantu);
        // The photo view gets its own listener object instead of this activity, so the switch in
        // onClick never sees its id.
        MenDianTu.setOnClickListener(new MenDianTu());
        XiaYiBu = findViewById(R.id.newmendian_xiayibu);
        XiaYiBu.setOnClickListener(this);

    }

    /**
     * Inner listener that shares the photo field's name and only forwards the click to
     * selectPicture.
     */
    public class MenDianTu implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 选择图片
            selectPicture(v);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id; the photo view is handled by the MenDianTu listener
        // instead.
        switch (v.getId()) {
            // 重新定位
            case R.id.newmendian_cdw:
                // Request code 1 pairs this launch with the map branch in onActivityResult, which
                // accepts the result only when the result code is 2.
                intent = new Intent(this, MapActivity.class);
                startActivityForResult(intent, 1);
                break;
            // 门店品类
            case R.id.newmendian_mdpl:
                gettype();
                break;
            // 下一步，新建门店
            case R.id.newmendian_xiayibu:
                // Both dismissal by back press and by touching outside are turned off, so only the
                // two buttons close the dialog; only the confirm button reaches newMenDian.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定要新建门店吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(NewMendianActivity.this, "联网请求中", Toast.LENGTH_SHORT).show();
                                newMenDian();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();

                break;
            // 返回
            case R.id.newmendian_fanhui:
                finish();
                break;
        }


    }


    // 新建门店请求
    public void newMenDian() {
        String name = Name.getText().toString();
        String phone = LXDH.getText().toString();
        String location = DW.getText().toString();
        String address = Dw.getText().toString();

        // Checks run in a fixed order: name, phone, region, address, category, photo. The first
        // failing check shows its own toast and nothing is sent. For example, with the name and
        // phone filled in but no category chosen, the user sees the category prompt even if the
        // photo is also missing.
        if (!name.equals("")) {
            if (!phone.equals("")) {
                if (!location.equals("")) {
                    if (!address.equals("")) {
                        if (MDPLXZ != null && !MDPLXZ.equals("")) {
                            if (IMGER) {

                                // The progress dialog shown here is dismissed by PostString or
                                // PostNoString once the request returns.
                                okhttpUtils = new OkhttpUtils();
                                dialog.show();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("name", name);   // 门店名称
                                    jsonObject.put("location", location);  // 定位地址
                                    jsonObject.put("address", address);  // 地址详细。
                                    jsonObject.put("phone", phone);   // 门店电话
                                    jsonObject.put("type", MDPLXZ);  // 门店品类
                                    jsonObject.put("img", magerUrl);       // 门店照片

                                    jsonObject.put("longitude", longitude);   //经度
                                    jsonObject.put("latitude", latitude);    //纬度
                                    // The account id comes from local storage and ties the new
                                    // store to the signed-in account.
                                    jsonObject.put("account_id", mySharedPreferences.getAccountId(this));   //账号ID

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The reply is routed to PostString on success and to PostNoString
                                // on a network error.
                                OkhttpUtils.httpAppPost("edit/storeAdd", jsonObject, new OkhttpUtils.OkhttpListener() {
                                    @Override
                                    public void Ok(String result) {
                                        PostString(result);
                                    }

                                    @Override
                                    public void No(Exception exception) {
                                        PostNoString(exception);
                                    }
                                });
                            } else {
                                Toast.makeText(this, "请上传门头照片", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请选择门店品类", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请重新定位", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入门联系电话", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入门店名称", Toast.LENGTH_SHORT).show();
        }
    }


    public void PostString(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            Log.i("成功：<<<<<<<<<<<<", "PostString: " + jsonObject);
            // Code is read as text, so a numeric 200 and the string "200" both match the
            // comparison below.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：", code);
            String msg = jsonObject.get("msg").toString();
            // On success msg carries the new store's id. It goes to the price screen inside a
            // bundle under the key "result", together with code "0", and this screen closes, so
            // going back does not return to the filled form.
            if (code.equals("200")) {
                dialog.dismiss();
                Intent intent = new Intent(this, JiaGeXinXiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("storeId", msg);
                bundle.putString("code", "0");
                intent.putExtra("result", bundle);
                startActivity(intent);
                Toast.makeText(this, "新建成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when the network request fails. It closes the progress dialog and shows a generic
     * retry message; the form keeps its contents so the user can submit again.
     */
    public void PostNoString(Exception exception) {
        dialog.dismiss();
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: " + exception);
        Toast.makeText(this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * Called from onActivityResult as soon as a picture is chosen, so the upload happens before
     * submission and its outcome decides IMGER.
     */
    public void putImger(String path) {
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        Toast.makeText(this, "图片上传中", Toast.LENGTH_SHORT).show();
        OkhttpUtils.uploadMultiFile(path, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // The value is discarded, but get throws JSONException when msg is missing, so
                    // a reply without msg goes to the catch and counts as a failed upload.
                    jsonObject.get("msg").toString();
                    magerUrl = jsonObject.get("url").toString();

                    // IMGER becomes true only after the server returns a non-empty url. Picking a
                    // picture alone is not enough to pass the check in newMenDian, and an empty
                    // url counts as a failed upload.
                    if (!magerUrl.equals("")) {
                        // The view shows the image loaded from the returned URL, so what the user
                        // sees is the server's copy, not the local file.
                        Picasso.with(NewMendianActivity.this).load(magerUrl).into(MenDianTu);
                        IMGER = true;  // 图片上传成功
                        Toast.makeText(NewMendianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        IMGER = false;
                        Toast.makeText(NewMendianActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewMendianActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception exception) {
                dialog.dismiss();
                IMGER = false;  // 图片上传失败
                Log.i("图片", "No: " + exception);
                Toast.makeText(NewMendianActivity.this, "上传失败", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Opens the progress dialog and fetches the category list. On success the raw reply goes to
     * myPickerView, which closes the dialog after showing the picker; on failure the dialog closes
     * with a toast.
     */
    public String gettype() {
        okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        // A one-element array lets the anonymous callback write a value the enclosing method can
        // read.
        final String[] mystr = new String[1];
        OkhttpUtils.getStoreType(new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                mystr[0] = result;
                myPickerView(result);
            }

            @Override
            public void No(Exception exception) {
                dialog.dismiss();
                Toast.makeText(NewMendianActivity.this, "获取品类列表失败", Toast.LENGTH_SHORT).show();
            }

        });
        return mystr[0];
    }

    public void myPickerView(final String result) {
        // Both lists are parsed from the same reply and are parallel: carType.get(i) holds the
        // sub-categories of carTypeBig.get(i).
        final List<String> carTypeBig = OkhttpUtils.getTypeBig(this, result);
        final List<List<String>> carType = OkhttpUtils.getTypeSmall(this, result);
        OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = carTypeBig.get(options1)
                        + "-" + carType.get(options1).get(options2);
                Toast.makeText(NewMendianActivity.this, tx, Toast.LENGTH_SHORT).show();
                // 获取品类
                MDPLXZ = carType.get(options1).get(options2);
                MDPL.setText(tx);
            }

        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("门店品类")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)   // 切换后，是否记住你上次的选项
                .setLineSpacingMultiplier(3.0f)  // 设置间距
                .build();
        // Two lists give two linked wheels; the second wheel shows the sub-list of whatever the
        // first wheel selects, and options3 is never used.
        pvCustomOptions.setPicker(carTypeBig, carType);//添加数据源
        pvCustomOptions.show();
        // The dialog closes only after the picker is shown, so the user does not see a gap between
        // the two.
        dialog.dismiss();

    }

    /**
     * 配置定位参数
     */
    public void setLocation() {
        // Called only after every permission in checkPermission has been granted, either right
        // away or from onRequestPermissionsResult.
        request = TencentLocationRequest.create();
        request.setInterval(6000);
        request.setRequestLevel(3);
        request.setAllowGPS(true);
        request.setAllowDirection(true);
        request.setIndoorLocationMode(true);
        TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(getApplicationContext());
        // Foreground location is switched on with the notification from buildNotification, and
        // onDestroy switches it off again.
        tencentLocationManager.enableForegroundLocation(LOC_NOTIFICATIONID, buildNotification());
        tencentLocationManager.setCoordinateType(1);
        // The fix is delivered to onLocationChanged on the main thread. A non-zero return is
        // treated as a failed start, so both address views show the failure text and no callback
        // is awaited.
        int i = tencentLocationManager.requestSingleFreshLocation(request, this, getMainLooper());
        if (i != 0) {
            DW.setText("定位失败");
            Dw.setText("定位失败");
        }

    }

    /**
     * 监听
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String s) {

        Log.d("setLocation", "error:----" + error);
        Log.d("setLocation", "tencentLocation:----" + new Gson().toJson(tencentLocation));
        // Only error 0 with a non-null location fills the fields; an error shows the failure text,
        // while a null location with error 0 changes nothing.
        if (error == 0) {
            if (tencentLocation != null) {
                String province = tencentLocation.getProvince();
                String city = tencentLocation.getCity();
                String district = tencentLocation.getDistrict();
                tencentLocation.getVillage();
                String street = tencentLocation.getStreet();
                String streetNo = tencentLocation.getStreetNo();
                String name = tencentLocation.getName();

                latitude = String.valueOf(tencentLocation.getLatitude());   // 纬度
                longitude = String.valueOf(tencentLocation.getLongitude());
                Log.i("经度1", longitude);
                Log.i("纬度1", latitude);

                // Region and street lines are joined with hyphens; for example, province P, city C
                // and district D give "P-C-D".
                DW.setText(province + "-" + city + "-" + district);
                Dw.setText(street + "-" + streetNo + "-" + name);


                // Updates are removed after the first good fix, so later callbacks cannot
                // overwrite an address the user has since changed on the map screen.
                TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(this);
                tencentLocationManager.removeUpdates(this);// 停止定位
            }
        } else {
            DW.setText("定位失败");
            Dw.setText("定位失败");
            TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(this);
            tencentLocationManager.removeUpdates(this);
        }
    }

    /**
     * 状态
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * 获取定位权限
     */
    public void checkPermission() {

        // All of these permissions must be granted before locating starts; camera and storage are
        // included for picture selection. If any is missing, the whole list is requested again.
        // Android 13 and later grant no storage permission, so they are asked for only before.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // When everything is already granted, locating starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (checkPermissionAllGranted(permissions)) {
            setLocation();// 配置参数
        } else {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission not granted, and true when all are granted, including
     * for an empty array.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // If any permission was denied, locating never starts and no message is shown, so
                // the address views keep their layout text.
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    // 如果所有的权限都授予了, 则开始定位
                    setLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 21 pairs this launch with the picture branch in onActivityResult.
     */
    public void selectPicture(View view) {
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 0, 0, 0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without returned data nothing is uploaded, so IMGER keeps its previous value.
        if (requestCode == 21 && data != null) {
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            String path = ImageUtils.getImagePath(this, pictureBean.getUri());
            Log.i("<<<<<<<<<<", "图片的绝对路径: " + path);//Android 获取到的系统裁剪图片的绝对路径:
            putImger(path);
        }
        if (requestCode == 1) {
            if (resultCode == 2) {
                // The map screen returns coordinates under latitude and longitude and both address
                // lines under DQ and DZ. These replace whatever the location fix wrote earlier.
                Bundle bundle = data.getBundleExtra("map");
                latitude = bundle.getString("latitude");
                longitude = bundle.getString("longitude");
                Log.i("经度0", longitude);
                Log.i("纬度0", latitude);
                DW.setText(bundle.getString("DQ"));
                Dw.setText(bundle.getString("DZ"));
            }
        }

        // Returning from location settings repeats the onCreate check, so the prompt keeps coming
        // back until location is on or the user leaves.
        if (requestCode == 887) {
            boolean serviceEnable = ScreenUitls.isLocServiceEnable(this);
            if (serviceEnable) {
                checkPermission();  // 获取权限
            } else {
                openGPS();
            }
        }
    }

    // 定位按钮
    private void openGPS() {
        // The dialog cannot be cancelled, so the user must either exit the screen or go to
        // settings; there is no way to stay without location.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("提示").setMessage("没有开启定位\n不开启定位将无法使用新建门店功能").setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转GPS设置界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 887);
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes setLocation: removes any pending update and turns off the foreground location
        // started there.
        TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(this);
        tencentLocationManager.removeUpdates(this);//停止定位
        tencentLocationManager.disableForegroundLocation(true);
    }

    private Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        // API 26 and later require a channel; its id is the package name and it is created only
        // while isCreateChannel is false.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE); //闪光灯颜色
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle("LocationDemo")
                .setContentText("正在后台运行")
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                .setWhen(System.currentTimeMillis());
        // build() is used on API 16 and later, and getNotification on older versions.
        if (Build.VERSION.SDK_INT >= 16)
            notification = builder.build();
        else
            notification = builder.getNotification();
        return notification;
    }


}
