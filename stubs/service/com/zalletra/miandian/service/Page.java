/* Part of the back-end service's stand-in: one page of a list, as the app's paged lists read it. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Answered at the top level as {"code":"0","msg":...,"total":...,"rows":[...]}. */
final class Page {

    final int total;
    final List<JSONObject> rows;

    private Page(int total, List<JSONObject> rows) {
        this.total = total;
        this.rows = rows;
    }

    /** The page pageNum (from 1) of pageSize rows, as the app sends them. */
    static Page of(List<JSONObject> all, JSONObject params) {
        int size = params.getIntValue("pageSize");
        int from = Math.min(all.size(), Math.max(0, (params.getIntValue("pageNum") - 1) * size));
        return new Page(all.size(), all.subList(from, Math.min(all.size(), from + size)));
    }
}
