/*
 * Shows a searchable, letter-indexed list of cooperative partners and returns the one the user
 * taps to the calling activity. onCreate wires the views, then getHZSData posts the account
 * context to the partner-list endpoint. PostString turns the reply into parallel name and id
 * arrays, filledData merges them into SortModel items with a first-letter key, and the sorted list
 * becomes the adapter. The side bar and the search box both act on that adapter, and both do
 * nothing until the first successful reply has created it.
 */
package com.zalletra.miandian.cooperativepartner;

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

public class HeZuoShangLieBiaoActivity extends AppCompatActivity {
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private ImageView FanHui;
    //汉字转换成拼音的类
    private CharacterParser characterParser;
    /**
     * Full sorted list from the last successful load; filterData always filters from this rather
     * than from the shown subset, so clearing the search box restores every partner.
     */
    private List<SortModel> SourceDateList;
    //根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    /**
     * Parallel arrays filled by PostString: data[i] is the fullName and ID[i] the id of the same
     * partner, and filledData relies on this index pairing.
     */
    private String data[];
    private String ID[];
    private CustomDialog Mydialog;
    private MySharedPreferences mySharedPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hezuoshangliebiao);
        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(HeZuoShangLieBiaoActivity.this, getResources().getColor(R.color.blue));
        // initViews must run first, because PostString, reached from getHZSData's callback, uses
        // sortListView and pinyinComparator set there; "1" is sent as the request's sort field.
        initViews();
        getHZSData("1");

    }

    private void initViews() {
        FanHui = findViewById(R.id.hezhuohuobanliebiao_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = findViewById(R.id.hezhuohuobanliebiao_sidrbar);
        dialog = findViewById(R.id.hezhuohuobanliebiao_dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The list loads asynchronously, so a touch before the first successful reply has
                // no adapter to search.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row has the touched letter, so the list is left where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.hezhuohuobanliebiao_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                Intent intent = new Intent();
                // The calling activity receives the tapped partner's name and id under the extras
                // "name" and "id", with result code 1.
                intent.putExtra("name", ((SortModel) adapter.getItem(i)).getName());
                intent.putExtra("id", ((SortModel) adapter.getItem(i)).getId());
                setResult(1, intent);
                finish();
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.hezhuohuobanliebiao_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 为ListView填充数据
     * @param date
     * @return
     */
    private List<SortModel> filledData(String[] date){
        // Pairs each name with the id at the same index in ID, so ID must be at least as long as
        // date; PostString sizes both from the same reply array.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for(int i=0; i<date.length; i++){
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setId(ID[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // Only the first character of the converted spelling is used, so getSelling must
            // return a non-empty string or substring throws; a spelling starting with "z" gives
            // "Z", while one starting with a digit fails the [A-Z] test below and is filed under
            // "#".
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
     * @param filterStr
     */
    private void filterData(String filterStr){
        // Typing before the first successful load does nothing, since there is no list or adapter
        // yet.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if(TextUtils.isEmpty(filterStr)){
            // An empty filter reuses the source list itself rather than a copy, so the sort below
            // reorders SourceDateList in place; it is already in that order.
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList){
                String name = sortModel.getName();
                // A row matches if its name contains the text anywhere, ignoring case, or if its
                // converted spelling starts with it; e.g. filter "zh" keeps a row whose spelling
                // begins "zh" even when the name itself holds no Latin letters.
                if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter shows the filtered list while SourceDateList keeps every partner.
        adapter.updateListView(filterDateList);


    }




    //获取合作伙伴列表
    public void getHZSData(final String sort) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        Mydialog = new CustomDialog(HeZuoShangLieBiaoActivity.this);
        // The loading dialog stays up until PostString or PostNoString dismisses it.
        Mydialog.show();
        mySharedPreferences = new MySharedPreferences();
        String sharedPreType = mySharedPreferences.getAccountType(HeZuoShangLieBiaoActivity.this);
        String sharedPreId = mySharedPreferences.getAccountId( HeZuoShangLieBiaoActivity.this);
        // Account type "1" sends accountId "0" instead of the stored id; any other type sends the
        // stored id.
        if (sharedPreType.equals("1")) {
            sharedPreId = "0";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sort", sort);
            jsonObject.put("accountId", sharedPreId);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // Both outcomes route to the handlers below, and each of them closes the dialog.
        okhttpUtils.httpAppPost("common/partnerList", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String success) {
                PostString(success, sort);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String success, String sort) {
        try {
            JSONObject rootBean = new JSONObject(success);
            // Both code and msg are read before branching, so a reply missing either one throws
            // JSONException and lands in the catch block.
            String code = rootBean.get("code").toString();
            String affirm = rootBean.get("msg").toString();
            if (code.equals("200")) {
                JSONArray shopBeans = rootBean.getJSONArray("data");
                // Both arrays are resized to the reply's length, replacing any earlier load.
                data = new String[shopBeans.length()];
                ID = new String[shopBeans.length()];
                for (int i = 0; i < shopBeans.length(); i++) {
                    JSONObject shops = (JSONObject) shopBeans.get(i);
                    data[i] = shops.getString("fullName");
                    ID[i] = shops.getString("id");
                }
                SourceDateList = filledData(data);
                Collections.sort(SourceDateList, pinyinComparator);
                // A new adapter is built on every successful load; filterData and the side bar
                // read this field.
                adapter = new SortAdapter(HeZuoShangLieBiaoActivity.this, SourceDateList);
                sortListView.setAdapter(adapter);
                Mydialog.dismiss();
            } else if (code.equals("301")) {
                Mydialog.dismiss();
                Toast.makeText(HeZuoShangLieBiaoActivity.this, affirm, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                Mydialog.dismiss();
                Toast.makeText(HeZuoShangLieBiaoActivity.this, affirm, Toast.LENGTH_SHORT).show();
            } else {
                Mydialog.dismiss();
                Toast.makeText(HeZuoShangLieBiaoActivity.this, affirm, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // Also reached when an entry lacks fullName or id; SourceDateList then keeps its
            // previous value.
            e.printStackTrace();
            Mydialog.dismiss();
            Toast.makeText(HeZuoShangLieBiaoActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles transport failures reported by OkhttpUtils, where no reply body is available to
     * parse.
     */
    public void PostNoString(Exception e) {
        Mydialog.dismiss();
        Toast.makeText(HeZuoShangLieBiaoActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}
