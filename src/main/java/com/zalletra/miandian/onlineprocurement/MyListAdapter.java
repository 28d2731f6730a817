/*
 * Adapts a list of item maps to rows showing the name, line price, count and picture. getView
 * reuses each row's views through the ViewHolder stored in its tag and fills them from the map at
 * that position.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;

import java.util.List;
import java.util.Map;

/**
 * 提交订单页面的商品列表
 * Each map holds "title" (item name), "image" (picture URL), "price" (line total, unit price
 * times count) and "num" (count), as TiJiaoDingDanActivity builds them. Rows use the same layout
 * as the items of a purchase order (caigou_item).
 */
public class MyListAdapter extends BaseAdapter {
    private Context context;
    private List<? extends Map<String, Object>> list;

    public MyListAdapter(Context context, List<? extends Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four views are looked up once, while a recycled row gets
        // them back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.caigou_item, parent, false);
            holder = new ViewHolder();
            holder.Title = (TextView) convertView.findViewById(R.id.wodedingdan_type);
            holder.Price = (TextView) convertView.findViewById(R.id.wodedingdan_jiage);
            holder.BuyCounts = (TextView) convertView.findViewById(R.id.wodedingdan_shuliang);
            holder.imageView = (ImageView) convertView.findViewById(R.id.wodedingan_list_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = list.get(position);
        holder.Title.setText(String.valueOf(map.get("title")));
        // The price is shown as stored after a yuan sign, with no formatting, so 12.5 shows as
        // ￥12.5.
        holder.Price.setText("￥" + map.get("price"));
        // The count gets the 件 suffix, so 3 shows as 3件.
        holder.BuyCounts.setText(map.get("num") + "件");
        // Picasso loads the picture URL in the background and sets the result on this row's image
        // view.
        Picasso.with(context).load(map.get("image").toString()).into(holder.imageView);
        return convertView;
    }

    static class ViewHolder {
        TextView Title;
        TextView Price;
        TextView BuyCounts;
        ImageView imageView;
    }
}
