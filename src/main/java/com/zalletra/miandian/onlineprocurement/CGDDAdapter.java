/*
 * Binds a list of orders, one row each, showing the order's id as a title and a nested one-column
 * list of that order's items. For each row, onBindViewHolder reads the row map's "json" array,
 * copies four string fields per item into fresh maps and hands them to a new CGlistAdapter on the
 * row's inner RecyclerView. A click on the row and a click on any inner item both go to the same
 * listener with the row's position, so a caller gets one kind of event per order whichever part
 * was tapped.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalletra.miandian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGDDAdapter extends RecyclerView.Adapter<CGDDAdapter.MyViewHolder> {
    /**
     * Each map must hold an "id", whose toString is the row title, and a "json" value with the
     * order's items; the list is kept as passed in, so later changes show only after the caller
     * notifies the adapter.
     */
    private List<Map<String, Object>> list;
    private Context context;

    private HashMap<Integer, Boolean> map;

    /**
     * Set through setOnViewClickListener; while it is null, clicks do nothing.
     */
    OnItemClickListener onItemClickListener;
    public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }

    public CGDDAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        map=new HashMap<>();
        //目的是间隔需要，只有一个itemDecoration
        for (int i = 0; i < list.size(); i++) {
            map.put(i, true);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.wodeingdan_list, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A row with no "id" entry throws a NullPointerException here, before any parsing.
        holder.Title.setText(list.get(position).get("id").toString());
        try {
            // Built anew on each bind, so a recycled holder never shows items left over from an
            // earlier row.
            List<Map<String, Object>> List = new ArrayList<>();

            JSONArray jsonArray;
            // The "json" value must be a JSONArray. If an element lacks one of the four keys, a
            // JSONException is logged and the inner list's adapter is cleared for this row.
            // The title and row click are still set.
            jsonArray = (JSONArray)list.get(position).get("json");

            for (int i = 0; i < jsonArray.length(); i++) {
                // Values are kept as strings, e.g. a numeric price 12.5 becomes "12.5", which
                // CGlistAdapter prints as it is.
                Map<String, Object> map = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("itemImg",jsonObject.getString("itemImg"));
                map.put("itemName",jsonObject.getString("itemName"));
                map.put("price",jsonObject.getString("price"));
                map.put("buyCounts",jsonObject.getString("buyCounts"));
                List.add(map);
            }
            CGlistAdapter cGlistAdapter = new CGlistAdapter(context, List);
            // A one-column grid lays the items out as a plain vertical list.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            // Each inner list adds its spacing decoration only when it has none, so binding a
            // recycled view again does not stack decorations.
            if (holder.recyclerView.getItemDecorationCount() == 0) {
                holder.recyclerView.addItemDecoration(new space_item(0));
            }

            holder.recyclerView.setAdapter(cGlistAdapter);
            // a click on an inner item reports the position of the whole order
            cGlistAdapter.setOnViewClickListener(new CGlistAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int i) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(position);
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing the adapter stops a recycled holder from showing the previous order's items
            // after a parse failure.
            holder.recyclerView.setAdapter(null);
        }

        //item 点击事件
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one passed at bind time; each bind replaces this listener
                // with a new one.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the outer list only; inner items add no rows here.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView Title;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            Title = view.findViewById(R.id.wodedingdan_bianhao);
            recyclerView = view.findViewById(R.id.cgyqx_recycler);
        }
    }

    /**
     * Puts the same gap above and below each inner item; with 0, as used above, it adds no gap.
     */
    class space_item extends RecyclerView.ItemDecoration {
        private int space = 0;

        public space_item(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            outRect.top = space;

        }

    }
}
