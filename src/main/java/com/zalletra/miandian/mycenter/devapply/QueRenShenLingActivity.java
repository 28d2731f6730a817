/*
 * Confirms a device application built on the previous screen and submits it as an order. On
 * creation it lists each item whose count in the adapter's shared count map is above zero, reading
 * ids and names from the item screen's shared JSON array. The user then picks a receiving address
 * through ShouHuoDiZhiActivity (request code 10) and a payment-proof picture through
 * PictureSelector (request code 21). The picture is uploaded at once and its returned URL is kept.
 * The confirm button checks IMGER and then Addres before asking for confirmation and calling
 * newOrder, which sends the address id, the URL, the account details and the item list.
 */
package com.zalletra.miandian.mycenter.devapply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.ImageUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.zalletra.miandian.R;
import com.zalletra.miandian.onlineprocurement.ShouHuoDiZhiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueRenShenLingActivity extends AppCompatActivity implements View.OnClickListener {
    private JSONArray jsonArray;
    private ImageView FanHui;
    private ImageView DKPZ;
    private CardView SHDZ;
    private RelativeLayout R1;
    private RelativeLayout R2;
    private RelativeLayout R3;
    private Button QRSL;
    private CustomDialog dialog;
    /**
     * Same map object as SBSLAdapter.map, not a copy: keys are item positions and values are the
     * chosen counts.
     */
    private Map<Integer, Integer> map;
    private ArrayList<HashMap<String, Object>> listItem;
    private ListView List;
    private TextView name;
    private TextView phone;
    private TextView diqu;
    private TextView dizhi;
    /**
     * URL returned by the last upload; it stays null until an upload answers and is sent as "img"
     * in newOrder.
     */
    private String magerUrl = null;
    /**
     * Becomes true only after an upload returned a non-empty URL; a network failure or an empty
     * URL sets it back to false.
     */
    private boolean IMGER = false;
    /**
     * Set once any address comes back from the picker and never cleared afterwards.
     */
    private boolean Addres = false;
    private MySharedPreferences mySharedPreferences;
    private String addressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_querenshenling);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        mySharedPreferences = new MySharedPreferences();
        // Must run before MyListAdapter, which fills the ListView that MyFindByID looks up.
        MyFindByID();
        try {
            MyListAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void MyFindByID() {
        R1 = findViewById(R.id.namephone);
        R2 = findViewById(R.id.diqu);
        R3 = findViewById(R.id.dizhi);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        diqu = findViewById(R.id.diqut);
        dizhi = findViewById(R.id.dizhit);
        FanHui = findViewById(R.id.qrsl_fanhui);
        FanHui.setOnClickListener(this);
        DKPZ = findViewById(R.id.dkpz);
        DKPZ.setOnClickListener(this);
        SHDZ = findViewById(R.id.qrsl_r2);
        SHDZ.setOnClickListener(this);
        QRSL = findViewById(R.id.qrsl_qrsl);
        QRSL.setOnClickListener(this);

        List = findViewById(R.id.xpydh_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrsl_fanhui:
                finish();
                break;
            case R.id.dkpz:
                selectPicture(v);
                break;
            case R.id.qrsl_r2:
                Intent I = new Intent(this, ShouHuoDiZhiActivity.class);
                // Request code 10 is the one onActivityResult treats as an address result.
                startActivityForResult(I, 10);
                break;
            case R.id.qrsl_qrsl:
                // The proof picture is checked before the address, so with neither chosen the user
                // is first asked for the proof.
                if (IMGER) {
                    if (Addres) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("您确定要申领设备吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        newOrder();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create(); // 创建对话框
                        // The dialog can be closed only by its two buttons, and the cancel button
                        // does nothing beyond closing it.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.show(); // 显示对话框
                    } else {

                        Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "请选择上传打款凭证", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Both sources are static fields set by the item screen, so this works only after that screen
     * has loaded its items. Each loop index is used both as a map key and as an array index,
     * relying on the adapter seeding one key per array element. Example: counts {0:2, 1:0, 2:1}
     * give two rows, item 0 with num 2 and item 2 with num 1. Each row keeps id, title and num;
     * the ListView shows only title and num, while newOrder sends all three.
     */
    public void MyListAdapter() throws JSONException {
        jsonArray = SheBeiShenLingActivity.jsonArray;
        map = SBSLAdapter.map;
        listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) > 0) {
                HashMap<String, Object> hashMap = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                hashMap.put("id", jsonObject.getString("id"));
                hashMap.put("title", jsonObject.getString("itemName"));
                hashMap.put("num", map.get(i));
                listItem.add(hashMap);
            }
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItem, R.layout.jfdhsb_list, new String[]{"title", "num"}, new int[]{R.id.title, R.id.sl});
        List.setAdapter(simpleAdapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned intent under request code 10 counts as a
        // chosen address, and its fields fill the three address rows, which are then made visible.
        if (requestCode == 10 && data != null) {
            Addres = true;
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String diqu = data.getStringExtra("province");
            String dizhi = data.getStringExtra("detail");
            addressId = data.getStringExtra("id");
            R1.setVisibility(View.VISIBLE);
            R2.setVisibility(View.VISIBLE);
            R3.setVisibility(View.VISIBLE);
            this.name.setText(name);
            this.phone.setText(phone);
            this.diqu.setText(diqu);
            this.dizhi.setText(dizhi);
        }


        // Request code 21 matches PictureSelector.create(this, 21); the picked picture's URI is
        // turned into a file path and uploaded straight away.
        if (requestCode == 21 && data != null) {
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            String path = ImageUtils.getImagePath(this, pictureBean.getUri());
            Log.i("<<<<<<<<<<", "图片的绝对路径: " + path);
            putImger(path);
        }
    }

    /**
     * 选择图片
     */
    public void selectPicture(View view) {
        // The picked picture comes back through onActivityResult under request code 21.
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 0, 0, 0, 0);
    }

    /**
     * Uploads the file at imgUrl. On a reply whose "url" is not empty, it sets IMGER and shows the
     * uploaded picture in place of the proof button's image. newOrder reuses the dialog field, so
     * each call replaces the reference with a new dialog.
     */
    public void putImger(String imgUrl) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        Toast.makeText(this, "图片上传中", Toast.LENGTH_SHORT).show();
        OkhttpUtils.uploadMultiFile(imgUrl, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String Date) {
                try {
                    JSONObject jsonObject = new JSONObject(Date);
                    // A reply without "msg" or "url" throws here and ends in the catch, which
                    // leaves IMGER as it was.
                    String msg = jsonObject.get("msg").toString();
                    magerUrl = jsonObject.get("url").toString();
                    Log.i("URL", "" + magerUrl);
                    if (!magerUrl.equals("")) {
                        IMGER = true;
                        dialog.dismiss();
                        Picasso.with(QueRenShenLingActivity.this)
                                .load(magerUrl)
                                .into(DKPZ);
                        Toast.makeText(QueRenShenLingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        IMGER = false;
                        dialog.dismiss();
                        Toast.makeText(QueRenShenLingActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(QueRenShenLingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                IMGER = false;
                Log.i("图片", "No: " + e);
                Toast.makeText(QueRenShenLingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the order body and posts it to edit/devApplyAdd; a reply goes to PostString and a
     * failed request to PostNoString. The account phone, name and id come from
     * MySharedPreferences, and the id is sent under the key "id".
     */
    public void newOrder() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject post = new JSONObject();
        //addressId、img、phone、accountId、name
        try {
            // org.json drops a key whose value is null, so a missing address id or image URL is
            // left out of the body instead of being sent as null.
            post.put("addressId", addressId);
            post.put("phone", mySharedPreferences.getPhone(this));
            post.put("name", mySharedPreferences.getTrueName(this));
            post.put("id", mySharedPreferences.getAccountId(this));
            post.put("img", magerUrl);
            // JSONArray wraps each row map as an object holding id, title and num.
            post.put("list", new JSONArray(listItem));
        } catch (JSONException e) {
            // A put failure is only logged; the request is still sent with whatever was added
            // before it.
            e.printStackTrace();
        }
        Log.i("订单信息：", "newOrder: " + post);

        OkhttpUtils.httpAppPost("edit/devApplyAdd", post, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String Date) {
                PostString(Date);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Only code "200" finishes the screen; every other code shows the server's message and keeps
     * the screen open so the user can try again. "msg" is read before the code is compared, so
     * even a 200 reply without it lands in the catch and the screen stays open.
     */
    public void PostString(String Date) {
        try {
            JSONObject jsonObject = new JSONObject(Date);
            String strCode = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (strCode.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "申请提交成功", Toast.LENGTH_SHORT).show();
                this.finish();
            } else if (strCode.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (strCode.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Handles a request that got no reply: closes the progress dialog and asks the user to retry.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
