/*
 * Binds a list of maps to xiaobao_item rows, showing BID, ID and a lock toggle label. Taps on
 * three buttons are forwarded to one listener together with the row position. The list is held by
 * reference, not copied, so the caller's later changes appear only after it notifies the adapter.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletra.miandian.R;

import java.util.List;
import java.util.Map;

public class BaoAdapter extends RecyclerView.Adapter<BaoAdapter.MyViewHolder> {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Optional; until one is set, button taps do nothing.
     */
    OnItemClickListener onItemClickListener;

    /**
     * 设置回调监听
     *
     * @param listener
     */
    public void setOnViewClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public BaoAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xiaobao_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder, final int position) {
        // Both keys must be present in every map, since calling toString on a missing value
        // throws.
        holder.BID.setText(list.get(position).get("BID").toString());
        holder.ID.setText(list.get(position).get("ID").toString());
        // isLock must be stored as an Integer for this cast. The value 0 labels the button 锁定, and
        // any other value labels it 解锁.
        if ((int)list.get(position).get("isLock")==0){
            holder.SUO.setText("锁定");
        }else {
            holder.SUO.setText("解锁");
        }

            // Each listener captures the position passed at bind time, so it reports the position
            // from the holder's most recent bind.
            holder.BZKC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onImgeroClickListener(position);
                    }
                }
            });

            holder.TANB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onImgertClickListener(position);
                    }
                }
            });

        holder.SUO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImgersClickListener(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView BID;
        TextView ID;
        TextView BZKC;
        TextView TANB;
        TextView SUO;

        public MyViewHolder(View inflate) {
            super(inflate);
            view = inflate;
            BID = view.findViewById(R.id.xiaobao_t1);
            ID = view.findViewById(R.id.xiaobao_t2);
            BZKC = view.findViewById(R.id.biaozkc);
            TANB = view.findViewById(R.id.tanbao);
            SUO = view.findViewById(R.id.suoding);
        }
    }
    /**
     * onImgeroClickListener fires for BZKC, onImgertClickListener for TANB and
     * onImgersClickListener for SUO, each with the bound row position.
     */
    public interface OnItemClickListener {
        //声明的回调方法
        void onImgeroClickListener(int position);
        void onImgertClickListener(int position);
        void onImgersClickListener(int position);

    }

}
