/*
 * Part of the back-end service's stand-in: the applications a partner has filed, kept in the
 * "applications" table under their kind: device claims ("devApply"), points-for-device exchanges
 * ("pointsConvert"), order refunds ("refund") and forced order ends ("orderEnd", both filed from the
 * order screens) and super VIP applications ("vipApply"). Claims, exchanges and VIP applications
 * carry "status" (claims and exchanges: 0 waiting for approval, 1 waiting for shipment, 2 shipped,
 * 3 rejected; VIP: 0 waiting, 1 approved, 2 rejected) and the reason of a rejection in "remarks";
 * refunds and forced ends carry "auditStatus" (1 waiting, 2 approved, 3 rejected) and "remark".
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class ApplicationEndpoints {

    private final ServiceStandIn service;

    ApplicationEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/devApplyList", this::devApplyList);
        service.on("edit/devApplyAdd", this::devApplyAdd);
        service.on("common/pointsList", this::pointsList);
        service.on("common/getRefundList", p -> orderApplications("refund", "createdTime", p));
        service.on("common/refundDetails", p -> details("refund", p));
        service.on("common/getOrderEndList", p -> orderApplications("orderEnd", "createTime", p));
        service.on("common/orderEndDetails", p -> details("orderEnd", p));
        service.on("common/getSuperVip", this::superVip);
    }

    private Records records() {
        return service.records();
    }

    /** The account's device claims in one status, within the filter's times. */
    private Object devApplyList(JSONObject params) {
        return list("devApply", a -> a.getString("partnerId").equals(params.getString("id"))
                && a.getString("status").equals(params.getString("status"))
                && within(a.getString("createTime"), params.getString("startTime"), params.getString("endTime")), params);
    }

    /** A claim of the chosen products, paid by the uploaded proof, to one of the account's addresses. */
    private Object devApplyAdd(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject address = records().get("addresses", "id", params.getString("addressId"));
        JSONArray items = new JSONArray();
        for (Object chosen : params.getJSONArray("list")) {
            JSONObject line = (JSONObject) chosen;
            JSONObject product = records().get("products", "id", line.getString("id"));
            JSONObject item = new JSONObject(true);
            item.put("itemId", product.getString("id"));
            item.put("itemName", product.getString("itemName"));
            item.put("buyCounts", line.getString("num"));
            items.add(item);
        }
        JSONObject claim = new JSONObject(true);
        claim.put("kind", "devApply");
        claim.put("partnerId", params.getString("id"));
        claim.put("trueName", params.getString("name"));
        claim.put("phone", params.getString("phone"));
        claim.put("addressId", address.getString("id"));
        claim.put("receiver", address.getString("receiver"));
        claim.put("mobile", address.getString("mobile"));
        claim.put("address", address.getString("province") + "-" + address.getString("city") + "-"
                + address.getString("district") + address.getString("detail"));
        claim.put("voucher", params.getString("img"));
        claim.put("items", items);
        claim.put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        claim.put("status", "0");
        claim.put("remarks", "");
        records().add("applications", claim);
        return null;
    }

    /** The account's exchanges in one status, under the filter: times, kind, name and phone. */
    private Object pointsList(JSONObject params) {
        return list("pointsConvert", a -> a.getString("partnerId").equals(params.getString("id"))
                && a.getString("status").equals(params.getString("status"))
                && within(a.getString("createTime"), params.getString("startTime"), params.getString("endTime"))
                && (blank(params.getString("type")) || params.getString("type").equals(a.getString("convertType")))
                && (contains(a.getString("fullName"), params.getString("name")) || contains(a.getString("trueName"), params.getString("name")))
                && (contains(a.getString("fullPhone"), params.getString("phone")) || contains(a.getString("phone"), params.getString("phone"))), params);
    }

    /** The account's refunds or forced ends in one state, under the filter (timeField: when filed). */
    private Object orderApplications(String kind, String timeField, JSONObject params) {
        return list(kind, a -> a.getString("partnerId").equals(params.getString("id"))
                && a.getString("auditStatus").equals(params.getString("status"))
                && within(a.getString(timeField), params.getString("applyStart"), params.getString("applyEnd"))
                && (blank(params.getString("auditStart")) && blank(params.getString("auditEnd"))
                    || !blank(a.getString("auditTime")) && within(a.getString("auditTime"), params.getString("auditStart"), params.getString("auditEnd")))
                && contains(a.getString("orderNum"), params.getString("order"))
                && contains(a.getString("storeName"), params.getString("storName")), params);
    }

    /** Super VIP applications (the app sends no account) under the filter: times, phone, store. */
    private Object superVip(JSONObject params) {
        return list("vipApply", a -> within(a.getString("createTime"), params.getString("start"), params.getString("end"))
                && contains(a.getString("phone"), params.getString("phone"))
                && (blank(params.getString("storeId")) || params.getString("storeId").equals(a.getString("storeId"))), params);
    }

    /** The page of the matching applications of one kind, newest first. */
    private Page list(String kind, Predicate<JSONObject> test, JSONObject params) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : records().where("applications", a -> kind.equals(a.getString("kind")) && test.test(a))) {
            rows.add(copy(a));
        }
        String time = "refund".equals(kind) ? "createdTime" : "createTime";
        rows.sort(Comparator.comparing((JSONObject a) -> a.getString(time)).reversed());
        return Page.of(rows, params);
    }

    /** One application of the kind by its id. */
    private Object details(String kind, JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject a = records().get("applications", "id", params.getString("id"));
        if (!kind.equals(a.getString("kind"))) {
            throw new ServiceStandIn.Refusal("500", "记录不存在: " + params.getString("id"));
        }
        return copy(a);
    }

    /** A copy with the payment proof's address on the stand-in. */
    private JSONObject copy(JSONObject a) {
        JSONObject copy = JSONObject.parseObject(a.toJSONString());
        String voucher = copy.getString("voucher");
        if (voucher != null && voucher.startsWith("files/")) {
            copy.put("voucher", service.url() + voucher);
        }
        JSONObject store = records().find("stores", "id", copy.getString("storeId"));
        if (store != null && copy.getString("storeName") == null) {
            copy.put("storeName", store.getString("storeName"));
        }
        return copy;
    }

    /** Whether the time lies within the filter's bounds (either may be absent). */
    private static boolean within(String time, String start, String end) {
        return (blank(start) || time.compareTo(start.trim()) >= 0) && (blank(end) || time.compareTo(end.trim()) <= 0);
    }

    private static boolean contains(String value, String part) {
        return blank(part) || value != null && value.contains(part.trim());
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
