/*
 * A SimpleAdapter that does the standard from/to binding and also loads each row's picture into
 * zxcg_item_img with Picasso. The picture address comes from the "titleImg" entry of that row's
 * map. It keeps its own reference to the data list so it can read that entry by position.
 */
package com.zalletra.miandian.activitycenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;

import java.util.List;
import java.util.Map;

public class SimpleIconAdapter extends SimpleAdapter
{
    private  Context mContext;
    private List<? extends Map<String, ?>> mdata;

    public SimpleIconAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String[] from, int[] to)
    {
        super(context, data, resource, from, to);
        this.mContext = context;
        this.mdata=data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // New rows are inflated from huodongzhongxin_item, and super.getView reuses this non-null
        // view for the from/to binding. So the resource id given to the constructor is not what
        // gets inflated here.
        if (convertView == null)
            convertView =LinearLayout.inflate(this.mContext, R.layout.huodongzhongxin_item, null);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.zxcg_item_img);
        // String.valueOf turns the map value, whatever its type, into the string Picasso loads.
        Picasso.with(this.mContext).load(String.valueOf(mdata.get(position).get("titleImg"))).into(imageView);

        return super.getView(position, convertView, parent);
    }
}
