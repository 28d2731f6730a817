/*
 * Shows the account's stores as a letter-indexed list, lets the user search it, and returns the
 * picked store to the caller so a device can be deployed there. A POST to common/getStoreList
 * feeds PostString, which on code 200 turns the JSON array into SortModel rows, sorts them with
 * PinyinComparator and installs a new SortAdapter. The raw array is kept in jsonArray so that a
 * tapped name can be mapped back to its id and merchantId. The side bar, the search box and
 * pull-to-refresh all work on the current SourceDateList and adapter, and do nothing until the
 * first load fills them.
 */
package com.zalletra.miandian.assetsadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.sortlistview.CharacterParser;
import com.zalletra.miandian.sortlistview.ClearEditText;
import com.zalletra.miandian.sortlistview.PinyinComparator;
import com.zalletra.miandian.sortlistview.SideBar;
import com.zalletra.miandian.sortlistview.SortAdapter;
import com.zalletra.miandian.sortlistview.SortModel;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenDianLieBiaoActivity extends AppCompatActivity {
    private OkhttpUtils okhttpUtils;
    private CustomDialog mydialog;
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;
    private ImageView FanHui;
    private String SN;
    private CharacterParser characterParser;
    private List<SortModel> SourceDateList;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;//自己的输入名称

    private PinyinComparator pinyinComparator;
    private TextView dialog;
    private SideBar sideBar;
    private ListView sortListView;

    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mendianliebiao);
        StatusBarUtil.setColorNoTranslucent(MenDianLieBiaoActivity.this, getResources().getColor(R.color.blue,getTheme()));
        okhttpUtils = new OkhttpUtils();
        mySharedPreferences = new MySharedPreferences();
        Bundle bundle = getIntent().getBundleExtra("result");
        // The caller must supply a "result" bundle; SN is not used here and is only echoed back in
        // the result intent.
        SN = bundle.getString("SN");//设备序列号用于传递部署
        getMyShopData("1");
        initViews();
    }

    private  void  initViews(){
        refreshLayout = (RefreshLayout) findViewById(R.id.mymendian_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout1) {
                // Each refresh repeats the full load, which replaces jsonArray, SourceDateList and
                // the adapter; the request callbacks close the header.
                getMyShopData("1");
            }
        });
        FanHui=(ImageView) findViewById(R.id.mendianliebiao_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.mendianliebiao_sidrbar);
        dialog = (TextView) findViewById(R.id.mendianliebiao_dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter == null) {
                    return;
                }
                // The position is that of the first row whose section letter equals the touched
                // one; -1 means no store under that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.mendianliebiao_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                String StoreName=((SortModel)adapter.getItem(i)).getName();
                AlertDialog mydialog1;
                mydialog1 = new AlertDialog.Builder(MenDianLieBiaoActivity.this)
                        .setTitle("部署设备").setMessage("您确定要部署该设备到门店:"+StoreName+"?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {
                                // The match is by store name against every entry in jsonArray.
                                // With duplicate names the last match wins, and with no match both
                                // ids stay null and are still returned.
                                String MDID=null;
                                String merchantId=null;
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject StoreJson = null;
                                    try {
                                        StoreJson = jsonArray.getJSONObject(j);
                                        if (StoreJson.get("storeName").toString().equals(StoreName)){
                                            MDID=StoreJson.get("id").toString();
                                            merchantId=StoreJson.get("merchantId").toString();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Intent intent = new Intent();
                                intent.putExtra("storeId",MDID);
                                intent.putExtra("merchantId",merchantId);
                                intent.putExtra("SN",SN);
                                // The caller receives result code 1 with storeId, merchantId and
                                // the original SN, and the screen closes right after.
                                setResult(1,intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iDialogInterface, int i) {

                            }
                        }).create();
                // The dialog can only be left through its two buttons; cancel does nothing and
                // leaves the list open.
                mydialog1.setCanceledOnTouchOutside(false);
                mydialog1.setCancelable(false);
                mydialog1.show();
            }
        });
        mClearEditText = (ClearEditText) findViewById(R.id.mendianliebiao_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * Builds one SortModel per array entry, in array order, with its storeName and a section
     * letter. The letter is the first character of the name's pinyin in upper case: a pinyin
     * starting "mendian" gives "M", and one starting with "7" is not A–Z and gives "#". A missing
     * storeName throws JSONException up to PostString, which shows it as a failed request. The
     * array is also stored in jsonArray for the click handler.
     */
    private List<SortModel> filledData(JSONArray date) throws JSONException {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.length(); i++) {
            JSONObject MDjsonobject=date.getJSONObject(i);
            SortModel sortModel = new SortModel();
            sortModel.setName(MDjsonobject.get("storeName").toString());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(MDjsonobject.get("storeName").toString());//获得拼音
            String sortString = pinyin.substring(0, 1).toUpperCase();//获得首字母
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());//首字母转成大写
            } else {
                sortModel.setSortLetters("#");//不是字母的显示为#
            }
            mSortList.add(sortModel);
        }
        jsonArray = date;
        //返回解析到的门店列表
        return mSortList;
    }
    //根据输入框中的值来过滤数据并更新listView
    private void filterData(String filterStr) {
        // Typing before any data has arrived does nothing.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter reuses SourceDateList itself, so the sort below reorders the source list
        // in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row is kept when the filter appears anywhere in the name, ignoring case, or
                // when the name's pinyin starts with it. For example, the filter "op a" keeps
                // "Shop A", because "SHOP A" contains "OP A".
                if (name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The existing adapter gets the new rows; no new adapter is created while filtering.
        adapter.updateListView(filterDateList);
    }


    //获取门店数据
    public void getMyShopData(final String sort) {
        // Each request shows a new progress dialog and stores it in mydialog; every outcome path
        // below dismisses it.
        mydialog = new CustomDialog(this);
        mydialog.show();
        //json{}请求参数
        String accountId = mySharedPreferences.getAccountId(MenDianLieBiaoActivity.this);
        JSONObject json = new JSONObject();
        try {
            // accountId is read from stored preferences. If a put fails, the request still goes
            // out with the fields that were added.
            json.put("accountId", accountId);
            json.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getStoreList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {     //成功回调信息
                // finishRefresh(true) is sent for any response the server returns, even a non-200
                // code; only a request failure reports false.
                PostString(str, sort);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {     //失败回调信息
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    //OKHttp网络请求成功
    public void PostString(String str, String sort) {
        try {
            // The body must be a JSON object with both code and msg. A missing key or a non-object
            // body throws JSONException, and the user sees the generic network-failure toast.
            JSONObject FHJson = new JSONObject(str);//返回的整个data
            String code = FHJson.get("code").toString();
            String msg = FHJson.get("msg").toString();
            // Codes 301, 500 and any other non-200 value are handled the same way: the server's
            // msg is shown and the list is left as it was.
            if (code.equals("200")) {
                mydialog.dismiss();
                // data is expected to be an array of store objects, each with storeName, id and
                // merchantId.
                JSONArray MDjsonarray = (JSONArray) FHJson.get("data");
                MyListAdapter(MDjsonarray);
            } else if (code.equals("301")) {
                mydialog.dismiss();
                Toast.makeText(MenDianLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                mydialog.dismiss();
                Toast.makeText(MenDianLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                mydialog.dismiss();
                Toast.makeText(MenDianLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PostNoString(e);
        }
    }

    //OKHttp网络请求失败
    public void PostNoString(Exception e) {
        mydialog.dismiss();
        Toast.makeText(MenDianLieBiaoActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    //适配器
    public void MyListAdapter(JSONArray MDjsonarray) throws JSONException {
        // Each load rebuilds the list from scratch: a fresh adapter over the full sorted list
        // replaces the old one, so any filtered view is dropped.
        SourceDateList = filledData(MDjsonarray);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(MenDianLieBiaoActivity.this, SourceDateList);
        sortListView.setAdapter(adapter);
    }

}
