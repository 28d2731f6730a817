/*
 * Adapts a JSONArray of stores to RecyclerView rows, each with counters and a collapsible list of
 * its offline devices. onBindViewHolder fills a row from the object at its position and rebuilds
 * the device list through AddLayout from the comma-separated offSn. It then restores the row's
 * collapsed or expanded look from XL. A tap on the arrow area reports the position and, only while
 * a listener is set, toggles that row in XL so that at most one row is expanded.
 */
package com.zalletra.miandian.merchanthomepage.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletra.miandian.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycAdapter extends RecyclerView.Adapter<RecycAdapter.MyViewHolder> {

    private Context context;
    private JSONArray jsonArray;

    /**
     * XL[i] is true when row i is collapsed. It is sized once from the JSONArray, so a longer
     * array needs a new adapter, or positions past the end would overflow.
     */
    private boolean[] XL;

    /**
     * jsonArray must be non-null, since its length sizes XL; every row starts collapsed.
     */
    public RecycAdapter(Context context,JSONArray jsonArray){
        this.context=context;
        this.jsonArray=jsonArray;

        XL = new boolean[jsonArray.length()];

        for (int i=0;i<jsonArray.length();i++){
            XL[i] = true;   //true收起，false展开
        }
    }

    //自定义点击接口
    public interface OnItemClickListener {

        public void onItemClickListener(int position);  //item的点击事件
        public void onTextClickListener(int position);   //点击下拉按钮的点击事件
    }
    /**
     * Null until setOnViewClickListener is called; while null, row taps do nothing and the arrow
     * does not toggle.
     */
    OnItemClickListener onItemClickListener;
    public void setOnViewClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * The parent supplies layout params while attach is false, because RecyclerView adds the view
     * itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.mendian_item,parent,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    //绑定数据
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        try {
            // A missing key makes getString throw; the catch then leaves the remaining fields as
            // the recycled row last showed them.
            JSONObject jsonObject= jsonArray.getJSONObject(position);
            holder.Name.setText(jsonObject.getString("storeName"));
            holder.ID.setText(jsonObject.getString("id"));
            holder.Dds.setText(jsonObject.getString("storeOrder"));
            holder.Dev.setText(jsonObject.getString("devNum"));
            holder.Cdx.setText(jsonObject.getString("lineNum"));
            holder.Ldev.setText(jsonObject.getString("offDevNum"));
            String Off=jsonObject.getString("offSn");
            // Example: offSn "A1,B2" gives two device rows marked offline. A JSON null comes back
            // from getString as the text "null".
            List<String> myOFF = Arrays.asList(Off.split(","));
            // A recycled row still lists the devices of the store it showed before: each bind
            // clears it and adds this store's offline devices.
            holder.List.removeAllViews();
            for (int i=0;i<myOFF.size();i++){
                // Only a lone "null" is skipped; "null" among other entries still becomes a device
                // row.
                if (myOFF.size()==1 && myOFF.get(i).equals("null")){
                    break;
                }
                AddLayout(myOFF.get(i),"离线",holder.List);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //item的点击事件
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });

        //按XL恢复展开状态，防止复用时错乱
        if(XL[position]){
            holder.List.setVisibility(View.GONE);
            holder.XiaLa.setImageResource(R.drawable.xiangxia);
        }else {
            holder.List.setVisibility(View.VISIBLE);
            holder.XiaLa.setImageResource(R.drawable.xiangshang);
        }

        //点击下拉按钮的点击事件
        holder.XXIALA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onTextClickListener(position);

                    //控制拉取布局的开关（关闭或开启）
                    if(XL[position]){
                        for (int i=0;i<jsonArray.length();i++){
                            XL[i] = true;   //刷新所有的View位置都为关闭
                            if (position==i){
                                XL[i] = false;   //只开放点击的View
                            }

                        }
                        //当响应点击事件XL为false时，这item的List显示
                        holder.List.setVisibility(View.VISIBLE);
                        //并更改照片
                        holder.XiaLa.setImageResource(R.drawable.xiangshang);
                    }else {
                        XL[position] = true;
                        //当响应点击事件XL为true时，这item的List隐藏
                        holder.List.setVisibility(View.GONE);
                        //并更改照片
                        holder.XiaLa.setImageResource(R.drawable.xiangxia);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the array given at construction, which must keep the same length as XL.
        return jsonArray.length();
    }

    /**
     * Looks up the row's views once per holder so binding doesn't repeat findViewById; List
     * receives the device rows, and XXIALA is the tap target that holds the XiaLa image.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView Name;
        TextView ID;
        TextView Dds;
        TextView Dev;
        TextView Cdx;
        TextView Ldev;
        LinearLayout List;
        RelativeLayout XXIALA;
        ImageView XiaLa;

        public MyViewHolder(View itemView) {
            super(itemView);
            view=itemView;

            Name= (TextView) view.findViewById(R.id.mendian_name);
            ID= (TextView) view.findViewById(R.id.mendian_bh);
            Dds= (TextView) view.findViewById(R.id.dds);
            Dev= (TextView) view.findViewById(R.id.sbs);
            Cdx= (TextView) view.findViewById(R.id.cdx);
            Ldev= (TextView) view.findViewById(R.id.lixianshebei);
            List= (LinearLayout) view.findViewById(R.id.item_list_add);
            XiaLa = (ImageView) view.findViewById(R.id.xiala);
            XXIALA = (RelativeLayout) view.findViewById(R.id.r_xiala);
        }
    }


    //动态添加一行设备布局
    public void AddLayout(String sn,String zt,LinearLayout list){
        // Inflating with a null parent skips the root's layout params; each call appends one row
        // holding the serial and state texts.
        LayoutInflater layoutInflater= LayoutInflater.from(context);
        View LDView=layoutInflater.inflate(R.layout.dev_lisst,null);

        TextView Sn=(TextView)LDView.findViewById(R.id.sn);
        Sn.setText(sn);
        TextView Zt=(TextView)LDView.findViewById(R.id.zt);
        Zt.setText(zt);

        list.addView(LDView);
    }
}
