/*
 * Backs a list whose rows each show the "sn" and "lx" entries of a map next to a checkbox. Checked
 * rows are recorded by position, so recycled row views get the right check state when they are
 * redrawn. Each tap on a box reports the position and new state to the listener set through
 * setOnItemDeleteClickListener.
 */
package com.zalletra.miandian.newstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalletra.miandian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyAdapter extends BaseAdapter
{
    private ArrayList<HashMap<String, Object>> mList=new ArrayList<>();
    private Context mContext;
    /**
     * Positions currently checked. Only true is ever stored, and an unchecked position is removed
     * rather than set to false.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private onItemDeleteListener mOnItemDeleteListener;

    /**
     * Keeps a reference to the caller's list, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public MyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;


        // A new row is inflated only when no recycled view is offered; otherwise its holder is
        // reused from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.plbs_list, null);
            holder.mTextView0 = convertView.findViewById(R.id.list_sbbh);
            holder.mTextView1 = convertView.findViewById(R.id.list_sblx);
            holder.checkBox = convertView.findViewById(R.id.list_checbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each map must hold non-null sn and lx entries, since toString is called on both.
        holder.mTextView0.setText(mList.get(position).get("sn").toString());
        holder.mTextView1.setText(mList.get(position).get("lx").toString());

        // A new listener is attached on each bind and captures the current position.
        // setOnItemDeleteClickListener must be called before the first tap, because the listener
        // is invoked directly.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.checkBox.isChecked()){
                    map.put(position,true);
                    try {
                        mOnItemDeleteListener.onDeleteClick(position,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    map.remove(position);
                    try {
                        mOnItemDeleteListener.onDeleteClick(position,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //按记录恢复选中状态
        if (map != null && map.containsKey(position)){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
        return convertView;


    }
    class ViewHolder{
        TextView mTextView0;
        TextView mTextView1;
        CheckBox checkBox;
    }
    public interface onItemDeleteListener {
        /**
         * Receives the row position and whether its box is now checked; a JSONException thrown
         * here is caught and printed by the adapter.
         */
        void onDeleteClick(int i,boolean b) throws JSONException;
    }
    //设置勾选状态变化的监听
    public void setOnItemDeleteClickListener(onItemDeleteListener onItemDeleteListener) {
        this.mOnItemDeleteListener = onItemDeleteListener;
    }

}
