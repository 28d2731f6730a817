/*
 * RecyclerView adapter that shows a list of maps as numbered rows and reports taps on two of each
 * row's text views to an optional listener. onCreateViewHolder inflates xiaobao_item, and
 * MyViewHolder looks up its four TextViews once. onBindViewHolder then fills them and attaches
 * click handlers that pass the row position.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalletra.miandian.R;

import java.util.List;
import java.util.Map;

public class XiaoBaoAdapter extends RecyclerView.Adapter<XiaoBaoAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, so the item count follows the caller's list; the caller must notify the
     * adapter after changing it.
     */
    private List<Map<String,Object>>list;
    /**
     * Optional; clicks are ignored while it is null.
     */
    OnItemClickListener onItemClickListener;

    public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public XiaoBaoAdapter(Context context, List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xiaobao_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The row number is 1-based: position 0 shows "1".
        holder.CKH.setText(String.valueOf(position + 1));
        // Each map must hold a non-null "title", or toString throws; the same title fills three
        // views.
        holder.XBBH.setText(list.get(position).get("title").toString());
        holder.BZKC.setText(list.get(position).get("title").toString());
        holder.TB.setText(list.get(position).get("title").toString());

        // The position is captured at bind time, so it stays correct only while rows are rebound
        // after list changes are notified.
        holder.BZKC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onTextoClickListener(position);
                }
            }
        });
        holder.TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onTexttClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * BZKC taps go to onTextoClickListener and TB taps to onTexttClickListener, each with the
     * row's position.
     */
    public interface OnItemClickListener {

        void onTextoClickListener(int position);

        void onTexttClickListener(int position);
    }

    /**
     * Finds the row's views once when the holder is created, so binding only sets text and
     * listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView CKH,XBBH,BZKC,TB;

        View view;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            //初始化控件
            CKH = itemView.findViewById(R.id.xiaobao_t1);
            XBBH = this.view.findViewById(R.id.xiaobao_t2);
            BZKC = this.view.findViewById(R.id.biaozkc);
            TB = this.view.findViewById(R.id.tanbao);
        }
    }
}
