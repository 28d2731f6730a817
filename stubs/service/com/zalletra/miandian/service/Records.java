/* Part of the back-end service's stand-in: the records it keeps in memory, loaded from data.json. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class Records {

    private final JSONObject tables;

    private Records(JSONObject tables) {
        this.tables = tables;
    }

    /** The picture addresses of the data file start "{service}/", which stands for the stand-in's own address. */
    static Records load(String url) throws IOException {
        return new Records(JSON.parseObject(ServiceStandIn.dataFile().replace("{service}/", url), Feature.OrderedField));
    }

    /** Every record of a table; changes to the list change the records. */
    public List<JSONObject> table(String name) {
        JSONArray rows = tables.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return castRows(rows);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<JSONObject> castRows(JSONArray rows) {
        return (List) rows;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The record whose field holds the value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && Objects.equals(row.getString(field), String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Like find, but a missing record ends the request with 500 and a message. */
    JSONObject get(String table, String field, Object value) throws ServiceStandIn.Refusal {
        JSONObject row = find(table, field, value);
        if (row == null) {
            throw new ServiceStandIn.Refusal("500", "记录不存在: " + value);
        }
        return row;
    }

    /** Adds a record under a new id (the largest numeric id plus one) and returns it. */
    JSONObject add(String table, JSONObject row) {
        long max = 0;
        for (JSONObject other : table(table)) {
            max = Math.max(max, other.getLongValue("id"));
        }
        row.put("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }
}
