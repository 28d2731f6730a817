/* Part of the back-end service's stand-in: the points store. A partner's points ("point", frozen
 * "icePoint") sit on its partners record, each change in the "points" table; an exchange is an
 * application (kind "pointsConvert") waiting for approval. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

class PointsEndpoints {

    private final ServiceStandIn service;

    PointsEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getIntegralDetails", this::details);
        service.on("common/searchPartner", this::searchPartner);
        service.on("edit/pointsConvert", this::convert);
    }

    private Records records() {
        return service.records();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    /** The account's point records of one type (pointType, all when absent) between start and end, newest first. */
    private Object details(JSONObject params) {
        String type = params.getString("type");
        String start = params.getString("start");
        String end = params.getString("end");
        List<JSONObject> rows = records().where("points", p -> p.getString("partnerId").equals(params.getString("id"))
                && (blank(type) || p.getString("pointType").equals(type))
                && (blank(start) || p.getString("createTime").compareTo(start) >= 0)
                && (blank(end) || p.getString("createTime").compareTo(end) <= 0));
        rows.sort(Comparator.comparing((JSONObject p) -> p.getString("createTime")).reversed());
        return Page.of(rows, params);
    }

    private Object searchPartner(JSONObject params) throws ServiceStandIn.Refusal {
        return records().get("partners", "phone", params.getString("phone"));
    }

    /** Moves the points spent from the account to the platform (type 0) or the partner chosen (type 1, converId). */
    private Object convert(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner = records().get("partners", "id", params.getString("id"));
        boolean toPartner = "1".equals(params.getString("type"));
        JSONObject other = toPartner ? records().get("partners", "id", params.getString("converId")) : null;
        int points = params.getIntValue("realpay");
        if (points > partner.getIntValue("point")) {
            throw new ServiceStandIn.Refusal("301", "积分不足");
        }
        JSONArray list = new JSONArray();
        for (Object chosen : params.getJSONArray("list")) {
            JSONObject item = new JSONObject(true);
            item.put("itemId", ((JSONObject) chosen).getString("id"));
            item.put("itemName", ((JSONObject) chosen).getString("title"));
            item.put("buyCounts", ((JSONObject) chosen).getString("num"));
            list.add(item);
        }
        JSONObject application = new JSONObject(true);
        application.put("kind", "pointsConvert");
        application.put("partnerId", partner.getString("id"));
        application.put("convertType", toPartner ? "1" : "0");
        application.put("converId", toPartner ? other.getString("id") : "");
        application.put("trueName", partner.getString("fullName"));
        application.put("phone", partner.getString("phone"));
        application.put("fullName", params.getString("name"));
        application.put("fullPhone", params.getString("phone"));
        application.put("address", params.getString("address"));
        application.put("amount", params.getString("amount"));
        application.put("realPayAmount", String.valueOf(points));
        application.put("postAmount", params.getString("postam"));
        application.put("discountAmount", params.getString("discount"));
        application.put("list", list);
        application.put("status", "0");
        application.put("remarks", "");
        application.put("createTime", now());
        records().add("applications", application);
        move(partner, -points, toPartner ? "2" : "1");
        if (toPartner) {
            move(other, points, "5");
        }
        return new ServiceStandIn.Reply(application.getString("id"));
    }

    /** Changes a partner's points and keeps the record of the change. */
    private void move(JSONObject partner, int points, String pointType) {
        partner.put("point", partner.getIntValue("point") + points);
        JSONObject record = new JSONObject(true);
        record.put("partnerId", partner.getString("id"));
        record.put("pointType", pointType);
        record.put("points", String.valueOf(Math.abs(points)));
        record.put("createTime", now());
        records().add("points", record);
    }
}
