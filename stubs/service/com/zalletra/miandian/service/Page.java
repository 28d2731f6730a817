/*
 * Part of the back-end service's stand-in: a list answered as its callers read it, code "0" with
 * the asked page's "rows" and the "total" beside "code" and "msg".
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class Page {

    final List<?> rows;
    final int total;

    private Page(List<?> rows, int total) {
        this.rows = rows;
        this.total = total;
    }

    /** The page that pageNum and pageSize ask for (from 1; without them, every row). */
    static Page of(List<?> rows, JSONObject params) {
        int size = params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : Math.max(rows.size(), 1);
        int from = Math.min((Math.max(params.getIntValue("pageNum"), 1) - 1) * size, rows.size());
        return new Page(rows.subList(from, Math.min(from + size, rows.size())), rows.size());
    }
}
