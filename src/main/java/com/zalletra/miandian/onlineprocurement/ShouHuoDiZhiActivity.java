/*
 * Shows the account's delivery addresses, returns the one the user picks to the calling screen,
 * and deletes an address after confirmation. addressList posts the account id to
 * common/addressList. PostString parses the reply, and on code 200 MyListAdapter builds the rows,
 * wires item and delete clicks to the same JSONArray, and dismisses the wait dialog. Pull to
 * refresh and a successful delete both run addressList again. Each request replaces the shared
 * dialog field, and the reply handlers dismiss it on success and on every error branch.
 */
package com.zalletra.miandian.onlineprocurement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouHuoDiZhiActivity extends AppCompatActivity {
    private ImageView FanHui;   //返回按钮
    private MySharedPreferences mySharedPreferences;    //储存登录账号信息
    private ListView List;  //地址列表
    private Button XZSHDZ;  //新增收货地址
    private RefreshLayout refreshLayout;    //下拉控件
    private CustomDialog dialog;    //等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();   //隐藏顶部标题栏
        setContentView(R.layout.activity_shouhuodizhi); //重新定向到需要进入的Activity界面
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));   //状态栏着色
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();   //初始化界面控件
        // Runs after MyFindByID because the request callbacks call refreshLayout, which is only
        // assigned there.
        addressList();  //获取收货地址列表
    }

    //初始化界面控件
    public void MyFindByID() {
        FanHui = (ImageView) findViewById(R.id.shouhuodizhi_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List = (ListView) findViewById(R.id.shouhuodizhi_list);

        // The add screen is started without a result request, and nothing in this class reloads
        // the list on return; a pull to refresh picks up the new address.
        XZSHDZ = (Button) findViewById(R.id.shanghuxinxixiugai_bc);
        XZSHDZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShouHuoDiZhiActivity.this, TianJiaDiZhiActivity.class);
                startActivity(intent);
            }
        });

        //下拉刷新
        refreshLayout = (RefreshLayout) findViewById(R.id.shdz_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Refresh reuses the normal load path, so it also shows the wait dialog and rebuilds the
        // adapter from scratch.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                addressList();
            }
        });
    }

    //展示数据
    public void MyListAdapter(final JSONArray json) throws JSONException {
        // Builds one map per JSON element in the same order, so adapter position i always means
        // json element i. The item and delete handlers rely on this to read fields and id straight
        // from json. A missing key throws JSONException out to PostString's catch before the
        // adapter is replaced.
        ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < json.length(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            JSONObject object = (JSONObject) json.get(i);
            map.put("name", object.getString("receiver"));
            map.put("phone", object.getString("mobile"));
            // The region is joined with hyphens: province A, city B and district C give "A-B-C".
            // Selection sends back the same format.
            map.put("province", object.getString("province") + "-" + object.getString("city") + "-" + object.getString("district"));
            map.put("detail", object.getString("detail"));
            listitem.add(map);
        }
        final MySHDZAdapter adapter = new MySHDZAdapter(this, listitem);
        List.setAdapter(adapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the element whose index equals the tapped position builds the result, so
                // the loop has the same effect as reading json.get(position).
                for (int i = 0; i < json.length(); i++) {
                    try {
                        JSONObject object = (JSONObject) json.get(i);
                        if (i == position) {
                            Intent intent = new Intent();
                            intent.putExtra("name", object.getString("receiver"));
                            intent.putExtra("phone", object.getString("mobile"));
                            intent.putExtra("province", object.getString("province") + "-" + object.getString("city") + "-" + object.getString("district"));
                            intent.putExtra("detail", object.getString("detail"));
                            // The id is added to the result, but onActivityResult in
                            // TiJiaoDingDanActivity reads only the other four extras.
                            intent.putExtra("id", object.getString("id"));
                            // Result code 1 carries the address extras; the caller in this
                            // document checks only that the returned data is non-null.
                            setResult(1, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        adapter.setOnItemDeleteClickListener(new MySHDZAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {
                try {
                    // The id is read before the dialog is built, so the confirm button deletes the
                    // tapped address even though the dialog outlives this call.
                    final String id = ((JSONObject) json.get(i)).getString("id");
                    AlertDialog alertDialog = new AlertDialog.Builder(ShouHuoDiZhiActivity.this)
                            .setTitle("删除地址")
                            .setMessage("您确定要删除该地址吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addressDel(id);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);   //设置弹框外无法取消
                    alertDialog.setCancelable(false);   //物理返回键无法隐藏
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog opened by addressList is dismissed only once the adapter and both handlers
        // are in place; a parse error before this point is dismissed by PostString's catch
        // instead.
        dialog.dismiss();
    }

    //获取收货地址列表
    public void addressList() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each call creates a new dialog and stores it in the shared field, so the reply handlers
        // dismiss the dialog of the latest request.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            // If putting the id fails, the request is still sent with whatever the object holds.
            object.put("id", mySharedPreferences.getAccountId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // finishRefresh runs after every reply, including loads started by onCreate or by a delete
        // rather than by a pull.
        okhttpUtils.httpAppPost("common/addressList", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                PostString(str);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    //获取收货地址列表请求成功
    public void PostString(String str) {
        JSONObject object = null;
        try {
            object = new JSONObject(str);
            // The code is read through toString, so a numeric 200 and the string "200" both match;
            // a missing code or msg key throws into the catch.
            String code = object.get("code").toString();
            String message = object.get("msg").toString();
            if (code.equals("200")) {
                // When the code is 200, data must be a JSON array, because it is cast directly.
                MyListAdapter((JSONArray) object.get("data"));
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    //获取收货地址列表请求失败
    public void PostNoString(Exception e) {
        // Serves as the network failure handler for both the list load and the delete request.
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    //删除地址
    public void addressDel(String id) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Replaces the dialog field just as addressList does, so the handlers below dismiss this
        // request's dialog.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/addressDel", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    String code = object.get("code").toString();
                    String message = object.get("msg").toString();
                    // On success the dialog is dismissed before addressList opens a new one, and
                    // the deleted row disappears only when that reload returns.
                    if (code.equals("200")) {
                        dialog.dismiss();
                        Toast.makeText(ShouHuoDiZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                        addressList();
                    } else if (code.equals("301")) {
                        dialog.dismiss();
                        Toast.makeText(ShouHuoDiZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("500")) {
                        dialog.dismiss();
                        Toast.makeText(ShouHuoDiZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(ShouHuoDiZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(ShouHuoDiZhiActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }
}
