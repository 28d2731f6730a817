/*
 * Hosts the merchant home screen, where a bottom navigation bar switches among three fragments
 * kept in one container. On creation it also calls OkhttpUtils.UpDataInitialize, fetches a notice
 * and checks for a stored password. initData builds the fragment list and shows the first entry.
 * setFragmentPosition hides the fragment at lastIndex and shows the chosen one, so both methods
 * share mFragments and lastIndex. initData must run before any navigation callback, since
 * setFragmentPosition reads mFragments.
 */
package com.zalletra.miandian.merchanthomepage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.merchanthomepage.home.HomeActivity;
import com.zalletra.miandian.merchanthomepage.my.WoDeActivity;
import com.zalletra.miandian.merchanthomepage.store.MenDianActivity;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.NoticeDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.PassWordDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Name：集团商家个人中心
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Fragments in navigation order: index 0 HomeActivity, 1 MenDianActivity, 2 WoDeActivity,
     * matching the three menu ids. Positions passed to setFragmentPosition must stay in this
     * range.
     */
    List<Fragment> mFragments;
    /**
     * Index of the fragment currently shown. It starts at 0, so the first call from initData hides
     * and then shows the same home fragment.
     */
    private int lastIndex;
    private BottomNavigationView navView;
    /**
     * Assigned the running instance in onCreate; being static, it refers to the most recently
     * created MainActivity until that instance is destroyed, and is then cleared.
     */
    public static Activity main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏头部
        setContentView(R.layout.activity_main);//加载布局
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
        main = this;
        initData();
        // 底部导航栏
        navView = findViewById(R.id.nav_view);
        // Each menu id maps to its list index, and returning true marks the tapped item as
        // selected.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_shouye:
                        setFragmentPosition(0);
                        break;
                    case R.id.navigation_mendian:
                        setFragmentPosition(1);
                        break;
                    case R.id.navigation_wode:
                        setFragmentPosition(2);
                        break;
                }
                return true;
            }
        });

        //请求APP壳更新
        OkhttpUtils.UpDataInitialize(MainActivity.this);

        //异步获取公告

        getNotice();

        //查询交易密码
        setPassword();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not wipe a newer one that already replaced it.
        if (main == this) {
            main = null;
        }
    }

    /*setFragmentPosition 用于设置点击fragment*/
    public void setFragmentPosition(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // lastIndex is read before it is overwritten, so the previously shown fragment can be
        // hidden in the same transaction that shows the new one.
        Fragment currentFragment = mFragments.get(position);
        Fragment lastFragment = mFragments.get(lastIndex);
        lastIndex = position;
        transaction.hide(lastFragment);

        // A fragment is added to the container only the first time it is selected. Later
        // selections just toggle visibility, so each fragment keeps its view and state between
        // tabs.
        if (!currentFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(currentFragment).commit();
            transaction.add(R.id.nav_host_fragment, currentFragment);
        }

        transaction.show(currentFragment);
        // commitAllowingStateLoss lets a switch go through even after the activity has saved its
        // state, where plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /*initData  用于初始化显示Fragment的定位*/
    public void initData() {
        mFragments = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any fragment already in the container, such as one the manager restores when the
        // activity is recreated, is removed so only the fresh instances below are shown.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == R.id.nav_host_fragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        mFragments.add(new HomeActivity());
        mFragments.add(new MenDianActivity());
        mFragments.add(new WoDeActivity());
        setFragmentPosition(0);
    }

    public void setPassword(){
        MySharedPreferences mySharedPreferences=new MySharedPreferences();
        // The password dialog appears when the stored value is empty or the literal text "null".
        if(mySharedPreferences.getPassWord(this).equals("")|| mySharedPreferences.getPassWord(this).equals("null")|| mySharedPreferences.getPassWord(this).equals(null)){
            PassWordDialog dialog=new PassWordDialog(this);
            dialog.show();
        }
    }

    public void getNotice(){
        new OkhttpUtils();
        JSONObject requestobjection=new JSONObject();
        try {
            requestobjection.put("notice","notice");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a "200" code opens the notice dialog, using the title, content and publisher from
        // data. Other codes are ignored, and a malformed body is only printed.
        OkhttpUtils.httpAppPost("common/getNotice", requestobjection, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String resultHttp) {
                try {
                    JSONObject resultJson=new JSONObject(resultHttp);
                    String code=resultJson.get("code").toString();
                    String msg=resultJson.get("msg").toString();
                    if (code.equals("200")){
                        JSONObject dataJson=resultJson.getJSONObject("data");
                        String title=dataJson.getString("title");
                        String content=dataJson.getString("content");
                        String author=dataJson.getString("publisher");

                        NoticeDialog dialog = new NoticeDialog(MainActivity.this,title,content,author);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void No(Exception e) {
                Log.i("错误：", e.toString());

            }
        });
    }
}
