/*
 * Shows SortModel entries by name, with a letter header above the first entry of each letter
 * group. getView asks getSectionForPosition for the row's first sort character and
 * getPositionForSection for where that character first appears. The header shows only when the two
 * positions match. updateListView swaps in a new list and redraws.
 */
package com.zalletra.miandian.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletra.miandian.R;

import java.util.List;

/**
 * 按拼音首字母排序的列表适配器
 * The list must already be sorted by sort letter (see PinyinComparator). The first row of each
 * letter shows that letter as a header above the name.
 */
public class SortAdapter extends BaseAdapter {
    private List<SortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 数据变化时调用此方法更新列表
     *
     * @param list 新的已排序数据
     */
    public void updateListView(List<SortModel> list) {
        // The caller's list object is kept as it is, not copied.
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        SortModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.sortlistview_item, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //该字母第一次出现的位置显示分组字母
        int section = getSectionForPosition(position);
        // For letters A, A, B at positions 0, 1 and 2, headers show at 0 and 2, and row 1 hides
        // its header.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            // GONE rather than INVISIBLE, so rows without a header take no space for it.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(mContent.getName());
        return view;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    /**
     * 根据位置取得分组字母的char值
     *
     * @return 该行首字母的char值，如'A'；没有首字母时为-1
     */
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        if (letters == null || letters.isEmpty()) {
            // A row with no sort letter gets -1, which no character matches in
            // getPositionForSection, so such a row never shows a header.
            return -1;
        }
        return letters.charAt(0);
    }

    /**
     * 根据分组字母的char值取得该字母第一次出现的位置
     *
     * @param section 字母的char值，如'A'或'#'
     * @return 第一次出现的位置，没有时为-1
     */
    public int getPositionForSection(int section) {
        // Scans from the top on every call, so the cost grows with the length of the list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr != null && !sortStr.isEmpty()
                    && Character.toUpperCase(sortStr.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }
}
