/*
 * Shows a list of purchased items, each with a name, a count, a price and an image that Picasso
 * loads from the item's image string. Each row map must hold "itemName", "buyCounts", "price" and
 * "itemImg", and a click on a row goes to the optional listener with that row's position.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CGlistAdapter extends RecyclerView.Adapter<CGlistAdapter.MyViewHolder> {
    private List<Map<String, Object>> list;
    private Context context;



    /**
     * Stays null until set; until then clicks are ignored.
     */
    OnItemClickListener onItemClickListener;
    public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }
    public CGlistAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.caigou_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // requireNonNull throws a NullPointerException when any of the four keys is missing or
        // null, so a bad row fails the bind instead of showing blank text.
        holder.Title.setText(Objects.requireNonNull(list.get(position).get("itemName")).toString());
        // A count of "3" shows as "3件" and a price of "12.50" as "￥12.50"; values appear as given,
        // with no number formatting.
        holder.BuyCounts.setText(Objects.requireNonNull(list.get(position).get("buyCounts")).toString()+"件");
        holder.Price.setText("￥"+Objects.requireNonNull(list.get(position).get("price")).toString());

        Picasso picasso=Picasso.with(context);
        // The image string goes to Picasso as it is; each bind starts a new load into the recycled
        // ImageView.
        picasso.load(Objects.requireNonNull(list.get(position).get("itemImg")).toString()).into(holder.imageView);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // The position is the one given at bind time; each bind sets a fresh listener.
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView Title;
        TextView BuyCounts;
        TextView Price;

        public MyViewHolder(View view) {
            super(view);

            this.view = view;
            Title = view.findViewById(R.id.wodedingdan_type);
            Price = view.findViewById(R.id.wodedingdan_jiage);
            BuyCounts = view.findViewById(R.id.wodedingdan_shuliang);
            imageView=view.findViewById(R.id.wodedingan_list_icon);
        }
    }

}
