/*
 * Binds a list of address maps to rows of the shouhuodizhi_list layout. Taps on each row's delete
 * view go, with that row's position, to one listener set from outside. The caller owns the list,
 * and the adapter reads it by position on every call, so the rows follow whatever the list holds
 * at that moment.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletra.miandian.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MySHDZAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this initial empty list, so getCount and getView read the caller's
     * list instance.
     */
    private ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
    private onItemDeleteListener mOnItemDeleteListener;

    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    public MySHDZAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the five looked-up TextViews in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView phone;
        TextView diqu;
        TextView dizhi;
        TextView delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shouhuodizhi_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.diqu = (TextView) convertView.findViewById(R.id.diqu);
            holder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each map must hold non-null values under name, phone, province and detail, because
        // toString is called on each one.
        holder.name.setText(mList.get(position).get("name").toString());
        holder.phone.setText(mList.get(position).get("phone").toString());
        holder.diqu.setText(mList.get(position).get("province").toString());
        holder.dizhi.setText(mList.get(position).get("detail").toString());

        // A fresh listener is attached on every bind, so a recycled row reports its current
        // position rather than the one it was first built for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });

        return convertView;
    }

    /**
     * Must be set before any delete view is tapped, because the click handler calls this listener
     * directly.
     */
    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

}
