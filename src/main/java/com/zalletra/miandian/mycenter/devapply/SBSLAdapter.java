/*
 * Shows the fetched items in a RecyclerView, each with a title, a picture loaded by Picasso, plus
 * and minus buttons and an editable count. Counts live in the static map keyed by position. Each
 * new adapter replaces that map with one zero per item, and SheBeiShenLingActivity and
 * QueRenShenLingActivity read it later. The buttons change a count only while a listener is set,
 * and they then call it so the host can rebind the rows. Typed text reaches the map through a
 * TextWatcher attached once per count field.
 */
package com.zalletra.miandian.mycenter.devapply;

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

public class SBSLAdapter extends RecyclerView.Adapter<SBSLAdapter.MyViewHolder> {
    private final boolean mBoundWatcher = true;
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Static so the confirmation screen can read the counts after it starts; building a new
     * adapter discards the previous counts.
     */
    public static Map<Integer, Integer> map;
    OnItemClickListener onItemClickListener;

    public Map<Integer, Integer> getMap() {
        return map;
    }

    /**
     * Seeding keys 0 to n-1 keeps map.size() equal to the item count, which the index loops in the
     * other classes depend on.
     */
    public SBSLAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(i, 0);
        }
    }

    public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shebeishenling_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.Title.setText(list.get(position).get("title").toString());
        Picasso.with(context).load(list.get(position).get("imger").toString()).into(holder.IMGER);
        holder.SHU.setText(map.get(position).toString());

        holder.JIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The stored count is incremented when it matches the shown text; otherwise
                    // the shown number plus one is stored. Example: stored 2 with "5" shown gives
                    // 6.
                    if (Integer.parseInt(holder.SHU.getText().toString())==map.get(position)){
                        map.put(position,map.get(position)+1);
                    }else {
                        map.put(position, Integer.parseInt(holder.SHU.getText().toString())+ 1);
                    }
                    onItemClickListener.onImgeroClickListener(position);
                }

            }
        });

        holder.JIAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {

                    // At zero nothing changes, but the listener is still called. Example: stored 3
                    // with "3" shown first becomes 2; the text then no longer matches, so 3 - 1 =
                    // 2 is stored.
                    if (map.get(position) > 0) {
                        map.put(position, map.get(position) - 1);
                        if (Integer.parseInt(holder.SHU.getText().toString())==map.get(position)){
                            map.put(position,map.get(position)-1);
                        }else {
                            map.put(position, Integer.parseInt(holder.SHU.getText().toString())- 1);
                        }
                    }
                    onItemClickListener.onImgertClickListener(position);

                }
            }
        });
        // The tag marks a field that already has a watcher, so a recycled holder does not get a
        // second one. The watcher uses getAdapterPosition rather than the bound position, so it
        // writes to the row the holder shows now. Rebinding calls setText on this field, which
        // also runs the watcher.
        if (holder.SHU.getTag() == null || !((Boolean) holder.SHU.getTag())) {
            holder.SHU.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field writes "0" back and stores 0. That setText re-enters the
                    // watcher with "0", which stores 0 again.
                    if (!s.toString().equals("")) {
                        int big = Integer.parseInt(s.toString());
                        // A typed 0 is stored too, so it clears the earlier count.
                        if (big >= 0) {
                            map.put(holder.getAdapterPosition(), big);
                        }

                        if (onItemClickListener != null) {
                            onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
                        }
                    } else {
                        holder.SHU.setText("0");
                        map.put(holder.getAdapterPosition(), 0);
                        onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
                    }
                }
            });
            holder.SHU.setTag(true);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds one row's views; SHU is an EditText, so the count can be typed as well as stepped.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView Title;
        ImageView IMGER;
        ImageView JIA;
        ImageView JIAN;
        EditText SHU;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            Title = view.findViewById(R.id.zxcg_item_title);
            IMGER = view.findViewById(R.id.zxcg_item_img);
            JIA = view.findViewById(R.id.jia);
            JIAN = view.findViewById(R.id.jian);
            SHU = view.findViewById(R.id.shu);
        }
    }

    /**
     * Callbacks for plus, minus and a typed change, in that order, each given the row position.
     */
    public interface OnItemClickListener {

        void onImgeroClickListener(int position);

        void onImgertClickListener(int position);

        void onImgersClickListener(int position);
    }
}
