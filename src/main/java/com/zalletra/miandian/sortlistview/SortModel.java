/*
 * Holds one row of the sortable list: the name shown, the id of the data it stands for and the
 * sort letter that SortAdapter groups rows by.
 */
package com.zalletra.miandian.sortlistview;

/**
 * 排序列表的一项：名称、id和用于分组排序的首字母
 */
public class SortModel {

    private String name;   //显示的名称
    private String id;     //对应的数据id
    private String sortLetters;  //名称拼音的首字母，大写A-Z，其余为"#"

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
