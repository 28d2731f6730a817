/*
 * Loads the current account's merchants, lists them sorted by the pinyin of their names, and
 * returns the tapped one to the caller. onCreate wires the views in initViews and then posts the
 * saved account id to common/getMerchantList. PostString copies each entry's "fullName" and "id"
 * into the parallel arrays data and ID, turns them into SortModel items via filledData, sorts them
 * with pinyinComparator and only then creates the adapter. The side bar jumps to a letter's first
 * row and the search box refilters through filterData; both do nothing until the adapter exists.
 * Tapping a row sets result code 1 with "name" and "id" extras and closes the screen.
 */
package com.zalletra.miandian.mymerchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class ShangHuLieBiaoActivity extends AppCompatActivity {
    private SideBar sideBar;
    /**
     * Letter hint view handed to the side bar in initViews; separate from Mydialog, the request
     * progress dialog.
     */
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;

    private ImageView FanHui;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Full sorted list from the last successful load, null until then; filtering always starts
     * from it.
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private CustomDialog Mydialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * data[i] is the name and ID[i] the id of the same merchant; filledData relies on the two
     * arrays having matching length.
     */
    private String[] data;
    private String[] ID;
    private ListView sortListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shanghuliebiao);
        StatusBarUtil.setColorNoTranslucent(ShangHuLieBiaoActivity.this,getResources().getColor(R.color.blue));// 通知栏所需颜色
        initViews();
        getMyShopData();
    }

    private void initViews() {
        FanHui = (ImageView) findViewById(R.id.shanghuliebiao_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar)findViewById(R.id.shanghuliebiao_sidrbar);//获取的是自定义view;
        dialog = (TextView) findViewById(R.id.shanghuliebiao_dialog);//右侧滚动字母提示框
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 列表尚未加载
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.shanghuliebiao_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the adapter's current list, so while a filter is active the
                // extras come from the filtered row.
                intent.putExtra("name",((SortModel)adapter.getItem(position)).getName());
                intent.putExtra("id",((SortModel)adapter.getItem(position)).getId());
                // The caller receives result code 1 and reads the extras "name" and "id".
                setResult(1, intent);
                finish();
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.shanghuliebiao_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] date){
        // Builds one SortModel per name, pairing it with the id at the same index and a single
        // sort letter.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for(int i=0; i<date.length; i++){
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setId(ID[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // The sort letter is the upper-cased first character of the pinyin: a pinyin starting
            // "abc" gives "A", while a digit or symbol fails the A-Z check below and becomes "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr 输入框中的值
     */
    private void filterData(String filterStr){
        // 列表尚未加载
        if (adapter == null || SourceDateList == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // Empty text restores the full list; because the same list object is passed on, the sort
        // below reorders SourceDateList itself.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList){
                String name = sortModel.getName();
                // A row matches when its name contains the typed text anywhere, ignoring case, or
                // when its full pinyin starts with it; typing "ab" keeps a name containing "AB"
                // and a name whose pinyin begins "ab".
                if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 ||
                        characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * 发送POST请求  获取用户所有商户列表
     */
    public void getMyShopData(){
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        Mydialog = new CustomDialog(ShangHuLieBiaoActivity.this);
        Mydialog.show();

        mySharedPreferences = new MySharedPreferences();

        JSONObject object = new JSONObject();
        try {
            // The request's "id" is the account id that MySharedPreferences reads for this
            // context.
            object.put("id", mySharedPreferences.getAccountId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getMerchantList", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostString(result);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")){
                // Each element needs string fields "fullName" and "id"; a missing one throws and
                // lands in the catch, leaving the list unset.
                JSONArray array = jsonObject.getJSONArray("data");
                data = new String[array.length()];
                ID = new String[array.length()];
                for(int i=0; i<array.length();i++){
                    JSONObject object = (JSONObject) array.get(i);
                    data[i]=object.getString("fullName");
                    ID[i]=object.getString("id");
                }

                // Sorting happens before the adapter is built, so the first display is already in
                // letter order.
                SourceDateList = filledData(data);

                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                // The adapter exists only after a "200" reply; until then the side bar and search
                // box return early.
                adapter = new SortAdapter(this, SourceDateList);
                sortListView.setAdapter(adapter);

                Mydialog.dismiss();
            }else if (code.equals("301")){
                // For "301", "500" and any other code the dialog closes with the server's msg, and
                // the list stays empty with no adapter.
                Mydialog.dismiss();
                Toast.makeText(ShangHuLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                Mydialog.dismiss();
                Toast.makeText(ShangHuLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                Mydialog.dismiss();
                Toast.makeText(ShangHuLieBiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Covers an unparsable body or missing "code", "msg" or "data".
            Mydialog.dismiss();
            Toast.makeText(ShangHuLieBiaoActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Transport failure: dismisses the dialog, logs the exception and toasts a retry message; the
     * list stays empty.
     */
    public void PostNoString(Exception error){
        Mydialog.dismiss();
        Log.i("错误：",error.toString());
        Toast.makeText(ShangHuLieBiaoActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}
