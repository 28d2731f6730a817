/*
 * RecyclerView adapter for the procurement product grid. It binds each row's title, image and
 * price from a list of maps and keeps a quantity per row position in the static map. The plus and
 * minus buttons and the quantity EditText all write into map and then report the position through
 * OnItemClickListener, whose owner reads map back to total the quantities. Constructing an adapter
 * replaces map with one zero entry per item.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZXCGAdapter extends RecyclerView.Adapter<ZXCGAdapter.MyViewHolder> {
    private Context context;
    private List<Map<String, Object>> list;
    private final boolean mBoundWatcher = true;     //标记位

    ZXCGAdapter.OnItemClickListener onItemClickListener;

    //记录各个编辑框的值
    public static Map<Integer, Integer> map;

    /**
     * Returns the live static map rather than a copy, so the caller always sees the latest
     * quantities.
     */
    public Map<Integer, Integer> getMap() {
        return map;
    }

    /**
     * 初始化map设置map的默认值都为0
     * @param context
     * @param list
     */
    public ZXCGAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        // Replacing the static map gives every position 0 to list.size()-1 a zero entry, so
        // map.get(position) in onBindViewHolder has a value for each row.
        map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            //遍历list数据集的长度，初始化各个编辑框的值都为0
            map.put(i, 0);
        }
    }

    public void setOnViewClickListener(ZXCGAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ZXCGAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.zaixiancaigou_item, parent, false);
        return new ZXCGAdapter.MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each row map must hold title, imger and jg, because toString is called on each value
        // directly.
        holder.Title.setText(list.get(position).get("title").toString());
        Picasso.with(context).load(list.get(position).get("imger").toString()).into(holder.IMGER);
        // Example: a jg value of "12.5" is shown as ￥12.5.
        holder.JG.setText("￥"+list.get(position).get("jg").toString());
        holder.SHU.setText(map.get(position).toString());

        /**
         * 数量添加
         */
        holder.JIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored unless a listener is set, so the count only changes once the
                // owner has registered one.
                if (onItemClickListener != null) {
                    // If the box still shows the stored count, that count is incremented;
                    // otherwise the typed text wins. Example: map holds 2 and the box shows 5, so
                    // 6 is stored.
                    if (Integer.parseInt(holder.SHU.getText().toString()) == map.get(position)) {
                        map.put(position, map.get(position) + 1);
                    } else {
                        map.put(position, Integer.parseInt(holder.SHU.getText().toString()) + 1);
                    }
                    onItemClickListener.onImgeroClickListener(position);
                }
            }
        });

        /**
         * 数量减少
         */
        holder.JIAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The stored count never goes below zero through this button; at 0 the click
                    // only notifies the listener.
                    if (map.get(position) > 0) {
                        map.put(position, map.get(position) - 1);
                        // Example: map holds 3 and the box shows 3; the first decrement stores 2,
                        // then the text 3 no longer matches, so 3 - 1 = 2 is stored.
                        if (Integer.parseInt(holder.SHU.getText().toString()) == map.get(position)) {
                            map.put(position, map.get(position) - 1);
                        } else {
                            map.put(position, Integer.parseInt(holder.SHU.getText().toString()) - 1);
                        }
                    }

                    onItemClickListener.onImgertClickListener(position);
                }
            }
        });

        //每个编辑框只添加一次监听
        if (holder.SHU.getTag() == null || !(Boolean) holder.SHU.getTag()) {
            holder.SHU.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().equals("")) {
                        int count = Integer.parseInt(s.toString());
                        // Zero and positive counts are stored, so a typed 0 clears the earlier
                        // value in map.
                        if (count >= 0) {
                            // Uses getAdapterPosition rather than the captured position, because
                            // this single watcher stays on the view while the holder is rebound to
                            // other rows.
                            map.put(holder.getAdapterPosition(), count);
                        }

                        if (onItemClickListener != null) {
                            onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
                        }
                    } else {
                        // Empty text is reset to "0"; this setText fires the watcher again with
                        // "0", which then takes the non-empty branch.
                        holder.SHU.setText("0");
                        map.put(holder.getAdapterPosition(), 0);
                        onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
                    }
                }
            });
            //设置tag
            holder.SHU.setTag(true);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        View view;
        TextView Title;
        ImageView IMGER;
        TextView JG;
        ImageView JIA;
        ImageView JIAN;
        EditText SHU;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            Title = view.findViewById(R.id.zxcg_item_title);
            IMGER = view.findViewById(R.id.zxcg_item_img);
            JG = view.findViewById(R.id.zxcg_item_jg);
            JIA = view.findViewById(R.id.zxcg_item_jia);
            JIAN = view.findViewById(R.id.zxcg_item_jian);
            SHU = view.findViewById(R.id.zxcg_item_shu);
        }
    }

    /**
     * Called after a plus click, a minus click and a text edit respectively, each time with the
     * row's position.
     */
    public interface OnItemClickListener {
        public void onImgeroClickListener(int position);

        public void onImgertClickListener(int position);
        public void onImgersClickListener(int position);
    }
}
