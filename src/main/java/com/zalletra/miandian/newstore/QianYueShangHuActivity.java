/*
 * Signs a merchant to a store, either by updating a merchant already on record or by creating a
 * new one. The store id and an optional mode code come from the launching intent. A phone search
 * posts to edit/getMerchant, and PostString(String,String) then shows one of two panels and sets
 * the matching flag, XYBY or XYBW. The next-step button reads that flag to pick merchantEdit or
 * newMerchantEdit; both post to edit/merchantEdit and share the one-argument PostString for the
 * reply. On success it either opens device deployment or, in re-sign mode, just closes.
 */
package com.zalletra.miandian.newstore;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the search button, the next-step button, the back button and the three picker
 * rows through the single onClick switch on view id.
 */
public class QianYueShangHuActivity extends AppCompatActivity implements View.OnClickListener {
    private SearchView searchView;
    private OkhttpUtils okhttpUtils;
    private Button SouSuo, XiaYiBu;
    private ImageView FanHui;
    private CustomDialog dialog;
    private CardView fragment0;
    private RelativeLayout fragment1,nshztlx,nshzdmx,shzdmx;
    private String storeId;
    /**
     * Only one of these flags is meant to be true at a time: getSearch clears both, and each
     * search reply sets exactly one, so the next-step button acts on the panel the latest reply
     * opened.
     */
    private boolean XYBY = false, XYBW = false;
    /*本页面有两个界面，XYBY(已有商户界面)，XYBW(新商户界面)*/
    private TextView SHID/*商户ID*/, ZTLX/*主体类型*/, ZTMC/*主体名称*/, LXFS/*联系方式*/, FCBL/*分成比例*/,
            ZDMX/*账单明细*/, FFY/*预付费*/, putPhone/*放搜索手机号*/,SHZTLX/*设置主体类型*/,SHZDMX/*账单明细*/,Title;
    private EditText NZTMC/*新的主体名称*/, NFCBL/*新的分成比例*/;
    private MySharedPreferences mySharedPreferences;
    private String Code;
    /**
     * The int fields start at 0, so a new merchant is sent as type 0 (个人) with detail 0 (显示)
     * unless the pickers change them; these match the first option of each picker.
     */
    private int ZSHZTLX = 0,/*主体类型*/ZSHZDMX/*账单明细*/;
    /**
     * Detail choice for the existing-merchant panel; merchantEdit does not read it and instead
     * derives isde from the ZDMX label text.
     */
    private int YSHZDMX = 0;/*账单明细*/
    private EditText YFF;/*预付费*/

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_qianyueshanghu);
        //设置状态栏的颜色
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        dialog = new CustomDialog(QianYueShangHuActivity.this);
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        // Expects the launching intent to carry a "result" bundle whose "msg" is the store id and
        // whose "code" selects the mode.
        Bundle bundle = this.getIntent().getBundleExtra("result");
        storeId = bundle.getString("msg");
        Code = bundle.getString("code");
        // Code "1" switches the page into re-sign mode, which only changes the title and button
        // text here; PostString later uses the same code to skip device deployment.
        if (Objects.equals(Code, "1")) {
            Title.setText("改签商户");
            XiaYiBu.setText("改签");
        }
    }


    public void MyFindByID() {
        fragment0 = findViewById(R.id.qianyueshanghu_r3);
        fragment1 = findViewById(R.id.qianyueshanghu_r4);
        Title = findViewById(R.id.qianyueshanghu_Title);
        nshztlx = findViewById(R.id.nshztlxl);
        nshzdmx = findViewById(R.id.nshzdmxl);
        shzdmx = findViewById(R.id.shzdmxl);
        nshztlx.setOnClickListener(this);
        nshzdmx.setOnClickListener(this);
        shzdmx.setOnClickListener(this);
        searchView = findViewById(R.id.qianyueshanghu_searchView);
        // Unlike the search button, submitting from the keyboard sends the query with no empty or
        // 11-character length check.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                dialog.show();
                getSearch(s);
                // Returning false leaves the SearchView's default submit handling in place after
                // the search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        SouSuo = findViewById(R.id.qianyueshanghu_sousuo);
        SouSuo.setOnClickListener(this);
        /*0下一步*/
        SHID = findViewById(R.id.shid);
        ZTLX = findViewById(R.id.ztlx);
        ZTMC = findViewById(R.id.ztmc);
        LXFS = findViewById(R.id.lxfs);
        FCBL = findViewById(R.id.fcbl);
        ZDMX = findViewById(R.id.zdmx);
        FFY = findViewById(R.id.ffy);
        /*1下一步*/
        SHZTLX=findViewById(R.id.nshztlx);
        SHZDMX=findViewById(R.id.nshzdmx);
        NZTMC = findViewById(R.id.nztmc);
        NFCBL = findViewById(R.id.nfcbl);
        YFF=findViewById(R.id.yff);
        putPhone = findViewById(R.id.phone);
        XiaYiBu = findViewById(R.id.qianyueshanghu_xiayibu);
        XiaYiBu.setOnClickListener(this);
        FanHui = findViewById(R.id.qianyueshanghu_fanhui);
        FanHui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qianyueshanghu_sousuo:
                String sou = searchView.getQuery().toString();
                // A query is sent only when it is exactly 11 characters long, for example
                // "13800000000"; an empty query and any other length show the same phone-number
                // toast.
                if (sou.equals("")) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (sou.length() == 11) {
                    dialog.show();
                    getSearch(sou);
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qianyueshanghu_xiayibu:
                // Both checks run in turn, but getSearch and the search reply leave at most one
                // flag set, so at most one edit request goes out per tap; before any successful
                // search, nothing happens.
                if (XYBY) {
                    merchantEdit();
                }
                if (XYBW) {
                    newMerchantEdit();
                }
                break;
            case R.id.qianyueshanghu_fanhui:
                finish();
                break;
                case R.id.nshztlxl:
                    // Picker index 0 maps to type 0 (个人) and index 1 to type 1 (企业); any other
                    // index leaves the previous choice.
                    new AlertDialog.Builder(this).setItems(R.array.shanghuleixing, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ZSHZTLX = 0;
                                SHZTLX.setText("个人");
                            }
                            if (which == 1) {
                                ZSHZTLX = 1;
                                SHZTLX.setText("企业");
                            }
                        }
                    }).show();
                 break;
                 case R.id.nshzdmxl:
                     // Sets the new merchant's bill-detail flag: index 0 stores 0 and shows 显示,
                     // index 1 stores 1 and shows 关闭.
                     new AlertDialog.Builder(this).setItems(R.array.qianyueshanghu, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             if (which == 0) {
                                 ZSHZDMX = 0;
                                 SHZDMX.setText("显示");
                             }
                             if (which == 1) {
                                 ZSHZDMX = 1;
                                 SHZDMX.setText("关闭");
                             }
                         }
                     }).show();
             break;
                 case R.id.shzdmxl:
                     // Changes the ZDMX label on the existing-merchant panel, which is the value
                     // merchantEdit actually reads when building isde.
                     new AlertDialog.Builder(this).setItems(R.array.qianyueshanghu, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             if (which == 0) {
                                 YSHZDMX = 0;
                                 ZDMX.setText("显示");
                             }
                             if (which == 1) {
                                 YSHZDMX = 1;
                                 ZDMX.setText("关闭");
                             }
                         }
                     }).show();
                 break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void getSearch(String search) {
        okhttpUtils = new OkhttpUtils();
        // Both panels are hidden and both flags cleared before the request, so a failed or pending
        // search leaves the next-step button with nothing to act on.
        fragment0.setVisibility(View.GONE);
        fragment1.setVisibility(View.GONE);
        XYBY = false;
        XYBW = false;
        JSONObject json = new JSONObject();
        try {
            json.put("phone", search);
            // The request carries the account id from shared preferences, so a lookup is made on
            // behalf of the signed-in account.
            json.put("accountId",mySharedPreferences.getAccountId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("edit/getMerchant", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String message) {
                PostString(message,search);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }

        });
    }


    /**
     * Reads the search reply. Code "200" fills and shows the existing-merchant panel; any other
     * code shows the new-merchant panel with the searched phone. Malformed JSON or a missing field
     * ends in the 未知错误 toast with both panels hidden.
     */
    @SuppressLint("SetTextI18n")
    public void PostString(String Message,String phone) {
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(Message);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                // A missing or non-object "data" entry throws here and falls into the catch below,
                // so no panel is shown.
                JSONObject jsonObject1 = (JSONObject) jsonObject.get("data");
                fragment0.setVisibility(View.VISIBLE);
                SHID.setText(jsonObject1.get("id").toString());
                // subjectType "0" reads as 个人 and "1" as 企业; any other value leaves the label
                // unchanged from the layout or the previous search.
                if (jsonObject1.get("subjectType").toString().equals("0")) {
                    ZTLX.setText("个人");
                }
                if (jsonObject1.get("subjectType").toString().equals("1")) {
                    ZTLX.setText("企业");
                }
                ZTMC.setText(jsonObject1.get("fullName").toString());
                LXFS.setText(jsonObject1.get("phone").toString());
                FCBL.setText(jsonObject1.get("shareRatio").toString());
                // deatilAbility uses the same 0 and 1 meanings as the detail pickers, and
                // merchantEdit later turns the shown label back into the number.
                if (jsonObject1.get("deatilAbility").toString().equals("0")) {
                    ZDMX.setText("显示");
                }
                if (jsonObject1.get("deatilAbility").toString().equals("1")) {
                    ZDMX.setText("关闭");
                }
                FFY.setText(jsonObject1.get("preCost").toString());
                XYBY = true;
                dialog.dismiss();

            } else {
                //未查到商户，显示新商户界面
                putPhone.setText(phone);
                fragment1.setVisibility(View.VISIBLE);
                XYBW = true;
                dialog.dismiss();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the found merchant from the values shown on its panel and requires only a non-empty
     * ratio before sending.
     */
    public void merchantEdit() {
        String shid = SHID.getText().toString();/*商户ID*/
        String zdmx = ZDMX.getText().toString();/*账单明细*/
        String fcbl = FCBL.getText().toString();/*分成比例*/
        if (!fcbl.equals("")) {
            okhttpUtils = new OkhttpUtils();
            dialog = new CustomDialog(QianYueShangHuActivity.this);
            dialog.show();
            JSONObject json = new JSONObject();
            try {
                json.put("id", shid);
                json.put("ratio", fcbl);
                // isde is set only when the label is exactly 显示 (0) or 关闭 (1); if it holds
                // anything else, the key is left out of the request.
                if (zdmx.equals("显示")) {
                    json.put("isde", 0);
                }
                if (zdmx.equals("关闭")) {
                    json.put("isde", 1);
                }
                json.put("storeId", storeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OkhttpUtils.httpAppPost("edit/merchantEdit", json, new OkhttpUtils.OkhttpListener() {
                @Override
                public void Ok(String message) {
                    PostString(message);
                }

                @Override
                public void No(Exception e) {
                    PostNoString(e);
                }
            });
        } else {
            Toast.makeText(this, "请输入分成比例", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a merchant from the new-merchant panel. Fields are checked in this order: prepaid
     * fee, then subject name, then ratio, and the first failure shows its toast and sends nothing.
     */
    public void newMerchantEdit() {
        okhttpUtils = new OkhttpUtils();
        String nztmc = NZTMC.getText().toString();/*主体名称*/
        String phone = putPhone.getText().toString();/*联系方式*/
        String nfcbl = NFCBL.getText().toString();/*分成比例*/
        String yff = YFF.getText().toString();/*预付费*/
        try {
            if(TextUtils.isEmpty(yff)) {
                com.xuexiang.xutil.tip.ToastUtils.toast("预付费不能为空");
                return;
            }
            // The parse only validates: "12.5" passes and "abc" or "1,5" throws into the catch,
            // but the original string is what goes into preCost.
            Double.parseDouble(yff);

        } catch (Exception e){
            e.getMessage();
            com.xuexiang.xutil.tip.ToastUtils.toast("预付费格式不正确");
            return;
        }
        if (!nztmc.equals("")) {
            if (!nfcbl.equals("")) {
                dialog = new CustomDialog(QianYueShangHuActivity.this);
                dialog.show();
                JSONObject json = new JSONObject();
                try {
                    // An id of null means this request creates a merchant, where merchantEdit
                    // sends the found id to update one.
                    json.put("id", null);
                    json.put("name", nztmc);
                    json.put("type", ZSHZTLX);
                    json.put("isde", ZSHZDMX);
                    json.put("ratio", nfcbl);
                    json.put("phone", phone);
                    json.put("accountId",mySharedPreferences.getAccountId(this));
                    json.put("storeId", storeId);
                    json.put("preCost",yff);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OkhttpUtils.httpAppPost("edit/merchantEdit", json, new OkhttpUtils.OkhttpListener() {
                    @Override
                    public void Ok(String message) {
                        PostString(message);
                    }

                    @Override
                    public void No(Exception e) {
                        PostNoString(e);
                    }
                });
            } else {
                Toast.makeText(this, "请输入分成比例", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入主体名称", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the save reply for both edit paths. Code "200" closes the page and, unless in re-sign
     * mode, first opens SheBeiBuShuActivity. Other codes show the server's msg and keep the page
     * open.
     */
    @SuppressLint("SetTextI18n")
    public void PostString(String Message) {
        try {
            JSONObject jsonObject = new JSONObject(Message);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "签约成功", Toast.LENGTH_SHORT).show();
                //非改签时进入设备部署页面
                if (Code == null || !Code.equals("1")) {
                    Intent intent = new Intent(this, SheBeiBuShuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SHOPID", storeId);
                    // The deployment page receives the store id plus the reply's "data" string as
                    // the merchant id; if "data" is absent, getString throws and the catch shows
                    // 未知错误 without navigating.
                    bundle.putString("merchantID", jsonObject.getString("data"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
                // finish runs after startActivity, so back navigation from deployment skips this
                // page.
                finish();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


}
