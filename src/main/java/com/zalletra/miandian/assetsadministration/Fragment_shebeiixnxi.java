/*
 * Shows one device's details and lets the user act on its slots. onCreateView restores the device
 * id and serial number from the arguments, binds the views and calls getDevDetails, and
 * pull-to-refresh calls it again. The server reply goes through PostString, which fills the text
 * views and passes the slot data to MyAdapter to build the slot list. Slot buttons open confirm
 * dialogs that call getPlaythetreasure, getSuoDing or getJieSuo with the 1-based slot number and
 * SN. Lock and unlock reload the details afterwards. Every request shows and later dismisses
 * whatever CustomDialog the shared dialog field holds at that moment.
 */
package com.zalletra.miandian.assetsadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_shebeiixnxi extends Fragment {

    /**
     * Pixel gap handed to space_item and applied both above and below every row, so two adjacent
     * rows end up 5 + 5 = 10 apart.
     */
    private int space = 5;
    private OkhttpUtils okhttpUtils;
    private CustomDialog dialog;
    private TextView SBBH;
    private TextView SBtype;
    private TextView SBXH;
    private TextView SBZT;
    private TextView BSSJ;
    private TextView SBBZ;
    private RecyclerView recyclerView;
    /**
     * Backs the slot adapter with one map per slot: BID is the 1-based slot number, and ID and
     * isLock are also stored. MyAdapter replaces it on every details load, and the lock handler
     * reads it by adapter position.
     */
    private List<Map<String, Object>> List;
    private RefreshLayout refreshLayout;
    private View view;
    /**
     * Serial number sent with every slot command; it starts from the arguments and each successful
     * details reply overwrites it.
     */
    private String SN;
    private String DEVID;
    /**
     * Stores the values in the fields and also in the arguments bundle. When the system recreates
     * the fragment through the no-argument constructor, the fields are empty but onCreateView can
     * still read the bundle.
     */
    public Fragment_shebeiixnxi(String devid,String sn){
        this.DEVID=devid;
        this.SN=sn;
        Bundle arguments = new Bundle();
        arguments.putString("DEVID", devid);
        arguments.putString("SN", sn);
        setArguments(arguments);
    }

    public Fragment_shebeiixnxi() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads from the arguments rather than the fields so the recreated-fragment path works;
        // this assumes the arguments were set by the two-argument constructor.
        DEVID = getArguments().getString("DEVID");
        SN = getArguments().getString("SN");
        view=inflater.inflate(R.layout.fragment_shebeiixnxi,container,false);
        // Must exist before getDevDetails runs, because that method shows this dialog, and
        // PostString or MyAdapter dismisses it.
        dialog = new CustomDialog(getContext());
        // Runs after inflation because every lookup searches the inflated view.
        MyFindByID();
        getDevDetails(DEVID);

        refreshLayout=(RefreshLayout)view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // A pull calls the same request as the first load; the getDevDetails callbacks then end
        // the refresh animation with a success or failure flag.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Replaces the shared dialog, so the handlers of this request dismiss the new
                // instance.
                dialog = new CustomDialog(getContext());
                dialog.show();
                getDevDetails(DEVID);
            }
        });

        return view;
    }



    public void MyFindByID(){
        SBBH=(TextView)view.findViewById(R.id.shebeixinxi_sbbh);
        SBtype=(TextView)view.findViewById(R.id.shebeixinxi_type);
        SBXH=(TextView)view.findViewById(R.id.shebeixinxi_sbxh);
        SBZT=(TextView)view.findViewById(R.id.shebeixinxi_sbzt);
        BSSJ=(TextView)view.findViewById(R.id.shebeixinxi_bssj);
        SBBZ=(TextView)view.findViewById(R.id.shebeixinxi_sbbz);
        recyclerView=(RecyclerView)view.findViewById(R.id.shebeixinxi_rlv);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        recyclerView.addItemDecoration(new Fragment_shebeiixnxi.space_item(space));
    }

    /**
     * Posts {"devId": id} to common/devDetails. On a reply, PostString updates the views before
     * the refresh is finished as successful; on a network error, PostNoString reports it and the
     * refresh finishes as failed.
     */
    public void getDevDetails(String id) {
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("devId",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/devDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                // When the fragment has lost its context, the reply is dropped, so neither the
                // views nor the refresh state are touched.
                if (getContext() == null) return;//页面已关闭
                PostString(str);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭

                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });}
    /**
     * Parses a details reply. The code is compared as text, so both a numeric 200 and the string
     * "200" match. Only 200 fills the views, and there MyAdapter dismisses the dialog. Every other
     * code dismisses it and toasts the server's msg. A missing key raises JSONException, which
     * ends in the generic failure toast.
     */
    public void PostString(String str) {
        try {
            JSONObject object = new JSONObject(str);
            Log.i("成功：<<<<<<<<<<<<", "Fragment_shebeiixnxi PostString: "+object);
            String Code = object.get("code").toString();
            String msg = object.get("msg").toString();
            if (Code.equals("200")) {
                JSONObject data = object.getJSONObject("data");
                SBBH.setText(data.get("sn").toString());
                SN=data.getString("sn");
                SBtype.setText(data.get("tp").toString());
                SBXH.setText(data.get("csq").toString());
                // sta 0 and 1 each set a status text. Any other value leaves whatever text the
                // view already had.
                if(data.getInt("sta")==0){
                    SBZT.setText("在线");
                }
                if(data.getInt("sta")==1){
                    SBZT.setText("离线");
                }
                BSSJ.setText(data.get("createTime").toString());
                SBBZ.setText(data.get("remarks").toString());
                // An empty value, or a detailStock that reads as the text "null", builds every
                // slot as empty. Otherwise the text is parsed with fastjson into an object keyed
                // per slot. Either way the count of rows comes from "all".
                if(data.getString("detailStock")==null||data.getString("detailStock").equals(null)||data.getString("detailStock").equals("")||data.getString("detailStock").equals("null")){
                    MyAdapter(false,null,data.getInt("all"));
                }else {
                    MyAdapter(true,JSON.parseObject(data.getString("detailStock")),data.getInt("all"));
                }
            } else if (Code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg + "", Toast.LENGTH_SHORT).show();
            } else if (Code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg + "", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg + "", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Handles a network failure of the details request: dismisses the dialog and shows a retry
     * toast.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    /**
     * Item decoration that pads each row equally at top and bottom with the given space.
     */
    class space_item extends RecyclerView.ItemDecoration {
        private int space = 5;

        public space_item(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            //底部
            outRect.bottom = space;
            //顶部
            outRect.top = space;
        }}
    /**
     * Builds one row per slot for slot numbers 1 to x, so an x of 0 or less yields an empty list.
     * When v is true, slot i is looked up in data under the key "B"+i+"ID"; for x = 2 this reads
     * B1ID and B2ID. A found entry supplies id and isLock. A missing entry, or v false, gives a
     * placeholder ID and isLock 0.
     */
    public void MyAdapter(boolean v,com.alibaba.fastjson.JSONObject data,int x){
        boolean flag =v;
        try {
            List = new ArrayList<>();
            if(flag){
                for(int i=1;i<=x;i++) {
                    //搞一个hashmap
                    Map<String, Object> map = new HashMap<String, Object>();
                    com.alibaba.fastjson.JSONObject B1ID = data.getJSONObject("B" + i + "ID");
                    Log.i("宝", "MyAdapter: "+B1ID);
                    if(B1ID!=null){
                        map.put("BID",i);
                        map.put("ID",B1ID.get("id"));
                        map.put("isLock",B1ID.get("isLock"));
                    }else {
                        map.put("BID",i);
                        map.put("ID","空");
                        map.put("isLock",0);
                    }
                    List.add(map);
                }
            }else {
                for(int i=1;i<=x;i++) {
                    //搞一个hashmap
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("BID",i);
                    map.put("ID","空");
                    map.put("isLock",0);
                    List.add(map);
                }
            }

            // A new adapter is created on every load, replacing the previous one together with its
            // click listener.
            BaoAdapter baoAdapter = new BaoAdapter(getContext(), List);
            recyclerView.setAdapter(baoAdapter);
            dialog.dismiss();
            // Each callback receives a 0-based adapter position, which is shown and sent as
            // position + 1 to match the B1ID, B2ID slot keys.
            baoAdapter.setOnViewClickListener(new BaoAdapter.OnItemClickListener() {
                @Override
                public void onImgeroClickListener(int po) {
                    Toast.makeText(getContext(), "标注" + (po+1) + "口的宝", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImgertClickListener(int po) {
                    // Cancel does nothing; only confirm sends the eject command for this slot.
                    android.app.AlertDialog myDialog = new AlertDialog.Builder(getContext())
                            .setTitle("弹宝")
                            .setMessage("您确定要弹出第" + (po + 1) + "口的小宝吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPlaythetreasure(po+1);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    // The dialog can only be closed through its two buttons, not by tapping
                    // outside or pressing back.
                    myDialog.setCanceledOnTouchOutside(false);
                    myDialog.setCancelable(false);
                    myDialog.show();
                }

                @Override
                public void onImgersClickListener(int po) {
                    // The lookup uses the List field as it was when this adapter was built; a
                    // later load replaces both the list and the adapter.
                    Map<String, Object> stringObjectMap = List.get(po);
                    // isLock 0 means the slot is unlocked, so the dialog offers to lock it; any
                    // other value offers to unlock. The value captured here decides which request
                    // the confirm button sends.
                    int isLock=(int)stringObjectMap.get("isLock");
                    android.app.AlertDialog myDialog = new AlertDialog.Builder(getContext())
                            .setTitle(isLock==0?"锁定":"解锁")
                            .setMessage("您确定要" + (isLock!=0?"解锁":"锁定") + "第" + (po + 1) + "口的小宝吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isLock == 0) {
                                        getSuoDing(po+1);
                                    } else {
                                        getJieSuo(po+1);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    myDialog.setCanceledOnTouchOutside(false);
                    myDialog.setCancelable(false);
                    myDialog.show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "小宝数据异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Posts the slot number and SN to edit/popup behind a fresh loading dialog. The reply goes to
     * PostDEVString, which only toasts and does not reload the slot list.
     */
    public void getPlaythetreasure(int slot) {
        okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(getContext());
        dialog.show();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("slot",slot);
            object.put("sn",SN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/popup", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                if (getContext() == null) return;//页面已关闭

                PostDEVString(str);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭

                PostDEVNoString(e);
            }
        });}

    /**
     * Handles a slot-command reply. Every branch dismisses the dialog: 200 shows a fixed success
     * toast, other codes toast the server's msg, and unparseable text shows the generic failure
     * toast.
     */
    public void PostDEVString(String str) {
        try {
            JSONObject object = new JSONObject(str);
            String Code = object.get("code").toString();
            String msg = object.get("msg").toString();
            if (Code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(getContext(),"操作成功", Toast.LENGTH_SHORT).show();
            } else if (Code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg+"", Toast.LENGTH_SHORT).show();
            } else if (Code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg+"", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg+"", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Shared network-failure handler for the eject, lock and unlock requests.
     */
    public void PostDEVNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    /**
     * Posts the slot number and SN to edit/lock. Any server reply, whatever its code, triggers a
     * full reload.
     */
    public void getSuoDing(int slot) {
        okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(getContext());
        dialog.show();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("slot",slot);
            object.put("sn",SN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/lock", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                if (getContext() == null) return;//页面已关闭

                // The reload reuses the dialog created above (getDevDetails only calls show), and
                // that dialog is dismissed once the details reply is processed. The reply body of
                // the lock request itself is never read.
                getDevDetails(DEVID);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭

                PostDEVNoString(e);
            }
        });}
    /**
     * Mirror of getSuoDing that posts to edit/relieveLock to release the slot's lock.
     */
    public void getJieSuo(int slot) {
        okhttpUtils = new OkhttpUtils();
        dialog=new CustomDialog(getContext());
        dialog.show();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("slot",slot);
            object.put("sn",SN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/relieveLock", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                if (getContext() == null) return;//页面已关闭

                // Reloads the details so the slot's new lock state and the button text come from
                // the server rather than from local state.
                getDevDetails(DEVID);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭

                PostDEVNoString(e);
            }
        });}

}
