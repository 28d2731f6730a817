/*
 * Part of the back-end service's stand-in: the activity centre (activities, their pages on the
 * stand-in, a partner's share rate and devices taking part).
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ActivityEndpoints {

    private final ServiceStandIn service;

    ActivityEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getActivity", this::activities);
        service.on("common/getMyActivity", this::myActivity);
        service.on("common/getActivityDevList", this::devices);
    }

    /** Ongoing (status 1) or finished (2) activities, newest first; the picture and page on the stand-in. */
    private Object activities(JSONObject params) {
        List<JSONObject> found = service.records().where("activities", a -> a.getString("status").equals(params.getString("status")));
        found.sort(Comparator.comparing((JSONObject a) -> a.getString("startTime")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject activity : found) {
            JSONObject row = new JSONObject(true);
            row.put("id", activity.getString("id"));
            row.put("eventName", activity.getString("eventName"));
            row.put("titleImg", service.url() + activity.getString("titleImg"));
            row.put("webUrl", service.url() + activity.getString("webUrl"));
            row.put("startTime", activity.getString("startTime"));
            row.put("endTime", activity.getString("endTime"));
            rows.add(row);
        }
        return Page.of(rows, params);
    }

    /** The activity's share rate (percent) and the order amount that activates it. */
    private Object myActivity(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject activity = service.records().get("activities", "id", params.getString("activityId"));
        JSONObject data = new JSONObject(true);
        data.put("eventShare", activity.getString("eventShare"));
        data.put("activateCondition", activity.getString("activateCondition"));
        return data;
    }

    /**
     * The partner's devices taking part, each with its orders during the activity (activityCount,
     * money), under the filter: sn contains, order "0"/"1" without/with any order, activityOrder
     * "0"/"1" without/with orders during the activity, sort 1/2 by their count up/down, 3/4 by
     * their amount up/down.
     */
    private Object devices(JSONObject params) throws ServiceStandIn.Refusal {
        Records records = service.records();
        JSONObject activity = records.get("activities", "id", params.getString("activityId"));
        String sn = params.getString("sn");
        List<JSONObject> rows = new ArrayList<>();
        for (Object deviceId : activity.getJSONArray("devices")) {
            JSONObject device = records.get("devices", "id", deviceId);
            if (!device.getString("partnerId").equals(params.getString("id")) || sn != null && !device.getString("sn").contains(sn)) {
                continue;
            }
            List<JSONObject> orders = records.where("orders", o -> device.getString("id").equals(o.getString("deviceId")));
            List<JSONObject> during = new ArrayList<>();
            for (JSONObject order : orders) {
                String time = order.getString("createTime");
                if (time.compareTo(activity.getString("startTime")) >= 0 && time.compareTo(activity.getString("endTime")) <= 0) {
                    during.add(order);
                }
            }
            if (excluded(params.getString("order"), orders) || excluded(params.getString("activityOrder"), during)) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("id", device.getString("id"));
            row.put("sn", device.getString("sn"));
            row.put("money", HomeEndpoints.income(during, ""));
            row.put("activityCount", during.size());
            rows.add(row);
        }
        Comparator<JSONObject> count = Comparator.comparingInt(r -> r.getIntValue("activityCount"));
        Comparator<JSONObject> money = Comparator.comparing(r -> new BigDecimal(r.getString("money")));
        String sort = String.valueOf(params.getString("sort"));
        if (sort.matches("[1-4]")) {
            Comparator<JSONObject> by = sort.compareTo("2") <= 0 ? count : money;
            rows.sort("1".equals(sort) || "3".equals(sort) ? by : by.reversed());
        }
        return Page.of(rows, params);
    }

    /** A "0"/"1" filter: "0" keeps devices without such orders, "1" those with some. */
    private static boolean excluded(String filter, List<JSONObject> orders) {
        return filter != null && "1".equals(filter) == orders.isEmpty();
    }
}
