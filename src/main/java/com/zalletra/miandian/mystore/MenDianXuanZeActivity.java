/*
 * Lets the user pick one of their stores from a list grouped by pinyin initial, with a letter side
 * bar to jump through it and a search box to filter it. getMyShopData posts the saved account id
 * to "common/getStoreList". PostString fills two parallel arrays of names and ids, filledData
 * turns them into SortModel rows, and the sorted rows go into a new SortAdapter. Tapping a row
 * returns its name and id with result code 1 and closes the screen. The side bar and the search
 * box do nothing until the list has loaded.
 */
package com.zalletra.miandian.mystore;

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

public class MenDianXuanZeActivity extends AppCompatActivity {

    private ListView sortListView;  //门店列表
    private SideBar sideBar;    //快速索引
    private TextView dialog;    //选择索引时弹出提示框
    private SortAdapter adapter;    //排序的Adapter
    private ClearEditText mClearEditText;   //搜索框
    private CharacterParser characterParser;
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * Store names, index-aligned with ID. filledData reads ID[i] for each name, so both arrays
     * must have the same length.
     */
    private String data[];      //门店名称
    private String ID[];      //门店ID
    /**
     * Value sent as "sort" with the list request. onCreate always passes this "1".
     */
    private String DATA = "1";

    private CustomDialog Mydialog;
    private MySharedPreferences mySharedPreferences;

    private ImageView FanHui;   //返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mendianxuanze);

        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));

        initViews();
        //获取用户的店铺数据
        getMyShopData(DATA);
    }

    private void initViews() {
        //返回按钮
        FanHui = (ImageView) findViewById(R.id.mendianxuanze_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.hezhuohuobanliebiao_sidrbar);
        dialog = (TextView) findViewById(R.id.hezhuohuobanliebiao_dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.hezhuohuobanliebiao_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                Intent data = new Intent();
                // The row is read from the adapter, the same object that receives the filtered
                // lists in filterData, rather than from SourceDateList.
                data.putExtra("name",((SortModel) adapter.getItem(position)).getName());    //getName方法是从SortModel里取出来的
                data.putExtra("id",((SortModel) adapter.getItem(position)).getId());    //getId方法是从SortModel里取出来的
                // The caller receives result code 1 with "name" and "id" extras. Closing through
                // the back button sets no result.
                setResult(1,data);
                MenDianXuanZeActivity.this.finish();
            }
        });

        //实例化输入框
        mClearEditText = (ClearEditText) findViewById(R.id.hezhuohuobanliebiao_edit);
        //根据输入框输入值得改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值发生变化时候调用的方法
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The sort letter is the uppercased first character of the name's pinyin from getSelling;
     * anything outside A–Z is grouped under "#". For example, pinyin starting "zhong" gives "Z",
     * and a name starting with "7" gives "#".
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++){
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setId(ID[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0,1).toUpperCase();

            //正则表达式 判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * The two guards keep typing before the list loads from doing anything. An empty filter shows
     * the whole list again.
     */
    private void filterData(String filter) {
        if (SourceDateList == null || adapter == null){
            return;
        }
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filter)){
            filterDateList = SourceDateList;
        }else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when its name contains the filter anywhere, ignoring case, or when
                // its pinyin starts with the filter. For example, "ab" matches the name "Cab" by
                // containment, and a store whose pinyin begins "abc" matches by prefix.
                if (name.toUpperCase().indexOf(
                        filter.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filter.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);     //把新的过滤后得到的数据赋值到adapter里
    }

    /**
     * This parameter shadows the DATA field, and it is the value sent as "sort".
     */
    public void getMyShopData(String DATA){
        //new 一个OKHTTP
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        mySharedPreferences = new MySharedPreferences();
        Mydialog = new CustomDialog(this);
        Mydialog.show();

        // The account id is read from shared preferences each time, so the list always belongs to
        // the account currently saved.
        String accountId = mySharedPreferences.getAccountId(this);
        //创建请求体对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", accountId);
            jsonObject.put("sort", DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //提交数据
        okhttpUtils.httpAppPost("common/getStoreList",jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostString(response);
            }

            @Override
            public void No(Exception E) {
                PostNoString(E);
            }
        });
    }

    public void PostString(String response){
        // Bad JSON, or a missing "code", "msg" or "data", raises JSONException. That falls to the
        // catch, which shows the generic retry message.
        try {
            Mydialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            //1.请求成功，获取返回结果做处理
            if (code.equals("200")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Both arrays are sized from the reply and rebuilt on every successful load,
                // replacing any earlier list.
                data = new String[jsonArray.length()];
                ID = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    data[i] = jsonObject1.getString("storeName");
                    ID[i] = jsonObject1.getString("id");
                }
                SourceDateList = filledData(data);

                //根据a-z进行排序
                Collections.sort(SourceDateList,pinyinComparator);
                // Creating the adapter here is what enables the side bar and search handlers,
                // since both check for a null adapter.
                adapter = new SortAdapter(this,SourceDateList);
                sortListView.setAdapter(adapter);
                Mydialog.dismiss();
            }
            else if (code.equals("301")){    //提示错误信息
                Mydialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
            else if (code.equals("500")){   //提示错误信息
                Mydialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else {
                Mydialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            Mydialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Called for a failed request, as opposed to a reply with an error code. It logs the exception
     * and shows a generic retry message.
     */
    public void PostNoString(Exception E){
        Mydialog.dismiss();
        Log.i("错误：",E.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}
