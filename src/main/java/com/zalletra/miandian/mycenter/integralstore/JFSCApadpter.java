/*
 * Binds store items to RecyclerView rows, each showing a title, an image loaded by Picasso from
 * "imger", the "integral" value and an editable quantity. Quantities live in a static map from
 * adapter position to count. The constructor resets this map to 0 for every item present at
 * construction, and getMap exposes it. Plus and minus taps change the count and then notify the
 * registered OnItemClickListener. Typing in the quantity field also changes the count and notifies
 * it. Because the map is static, building a new adapter resets the counts for every holder of the
 * map.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JFSCApadpter extends RecyclerView.Adapter<JFSCApadpter.MyViewHolder> {
	private Context context;
	private List<Map<String,Object>> list;
	/**
	 * Keys cover only the positions present when the adapter is built.
	 */
	public static Map<Integer,Integer> map;
	public Map<Integer, Integer> getMap() {
		return map;
	}
	private final boolean mBoundWatcher = true;
	public JFSCApadpter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		map = new HashMap<Integer,Integer>();
		for (int i=0;i<list.size();i++){
			map.put(i,0);
		}
	}
	
	/**
	 * While this is null, plus and minus taps change nothing.
	 */
	OnItemClickListener onItemClickListener;
	
	public void setOnViewClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	//创建View,被LayoutManager所用
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.jifenshangcheng_item,parent,false);
		return new MyViewHolder(view);
	}
	//绑定资源
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.Title.setText(list.get(position).get("title").toString());
		Picasso.with(context).load(Objects.requireNonNull(list.get(position).get("imger")).toString()).into(holder.IMGER);
		holder.jifen.setText(list.get(position).get("integral").toString());
		// Once a watcher is attached, this setText also fires afterTextChanged, which writes the
		// same count back and notifies the listener.
		holder.SHU.setText(map.get(position).toString());
		//数量加
		holder.JIA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// For example, map 2 and text "2" store 3, while map 2 and text "5" store 6,
					// so the text wins when the two differ.
					if(Integer.parseInt(holder.SHU.getText().toString())==map.get(position)){
						map.put(position,map.get(position) + 1);
					}else {
						map.put(position,Integer.parseInt(holder.SHU.getText().toString()) + 1);
					}
					onItemClickListener.onImgeroClickListener(position);
				}
			}
		});
		//数量减
		holder.JIAN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// At 0 nothing is subtracted, but the listener is still notified.
					if (map.get(position)>0) {
						map.put(position,map.get(position) - 1);
						if(Integer.parseInt(holder.SHU.getText().toString())==map.get(position)){
							map.put(position,map.get(position) - 1);
						}else {
							map.put(position,Integer.parseInt(holder.SHU.getText().toString()) - 1);
						}
					}
					onItemClickListener.onImgertClickListener(position);
				}
			}
		});
		//避免二次触发
		if (holder.SHU.getTag() == null || !(boolean) holder.SHU.getTag()) {
			holder.SHU.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (!s.toString().equals("")){
						int i = Integer.parseInt(s.toString());
						// Typed values of 0 and more are stored, so a typed 0 clears the count.
						if (i>=0){
							map.put(holder.getAdapterPosition(),i);
						}
						if (onItemClickListener != null) {
							onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
						}
					}else {
						// Clearing the field writes "0", which fires this watcher again with "0",
						// so the listener is notified twice.
						holder.SHU.setText("0");
						map.put(holder.getAdapterPosition(),0);
						if (onItemClickListener != null) {
							onItemClickListener.onImgersClickListener(holder.getAdapterPosition());
						}
					}
				}
			});
			holder.SHU.setTag(true);
		}
		
	}
	//获取数目条
	@Override
	public int getItemCount() {
		return list.size();
	}
	public  class MyViewHolder extends RecyclerView.ViewHolder{
		View view;
		TextView Title,jifen;
		ImageView IMGER;
		ImageView JIA,JIAN;
		EditText SHU;
		public MyViewHolder(View itemView) {
			super(itemView);
			this.view = itemView;
			Title = (TextView) view.findViewById(R.id.zxcg_item_title);
			IMGER = (ImageView) view.findViewById(R.id.zxcg_item_img);
			jifen = (TextView) view.findViewById(R.id.jifen);
			JIA =(ImageView) view.findViewById(R.id.jia);
			JIAN = (ImageView) view.findViewById(R.id.jian);
			SHU = (EditText)view.findViewById(R.id.shu);
		}
	}
	//点击事件
	public interface OnItemClickListener{
		void onImgeroClickListener(int position);
		void onImgertClickListener(int position);
		void onImgersClickListener(int position);
	}
}
