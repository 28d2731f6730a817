/*
 * Part of the back-end service's stand-in: orders (my orders, one device's orders, an order's
 * detail) and the applications to force-end an order or refund it.
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class OrderEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ServiceStandIn service;

    OrderEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/myOrderList", this::myOrderList);
        service.on("common/orderDetails", this::orderDetails);
        service.on("edit/endOfOrder", this::endOfOrder);
        service.on("edit/orderRefund", this::orderRefund);
        service.on("common/getDevOrders", this::devOrders);
    }

    /** The account's orders in use (status 0) or finished (1), newest first, under the filter. */
    private Object myOrderList(JSONObject params) {
        String id = params.getString("id");
        String owner = HomeEndpoints.owner(params.getString("type"));
        List<JSONObject> orders = service.records().where("orders", o -> id.equals(o.getString(owner))
                && params.getString("status").equals(o.getString("state"))
                && same(o, "storeId", params) && same(o, "isActive", params) && same(o, "orderType", params)
                && contains(o.getString("orderNum"), params.getString("orderNum"))
                && contains(unit(o).getString("sn"), params.getString("devSN"))
                && (blank(params.getString("start")) || o.getString("createTime").compareTo(time(params.getString("start"))) >= 0)
                && (blank(params.getString("end")) || o.getString("createTime").compareTo(time(params.getString("end"))) <= 0));
        return Page.of(rows(orders), params);
    }

    /** One device's or charging line's orders, newest first; payStatus tells its callers 0 in progress, 1 finished. */
    private Object devOrders(JSONObject params) throws ServiceStandIn.Refusal {
        boolean line = service.records().find("lines", "id", params.getString("devId")) != null;
        String devId = service.records().get(line ? "lines" : "devices", "id", params.getString("devId")).getString("id");
        List<JSONObject> rows = rows(service.records().where("orders", o -> devId.equals(o.getString(line ? "lineId" : "deviceId"))));
        for (JSONObject row : rows) {
            row.put("payStatus", row.getString("state"));
            row.remove("state");
        }
        return Page.of(rows, params);
    }

    private List<JSONObject> rows(List<JSONObject> orders) {
        orders.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            JSONObject row = new JSONObject(true);
            row.put("usedId", o.getString("id"));
            row.put("orderNum", o.getString("orderNum"));
            row.put("storeName", storeName(o.getString("storeId")));
            row.put("channel", o.getString("channel"));
            row.put("state", o.getString("state"));
            row.put("payStatus", o.getString("payStatus"));
            row.put("money", o.getString("money"));
            row.put("rentDate", o.getString("createTime"));
            row.put("usingTime", usingTime(o));
            rows.add(row);
        }
        return rows;
    }

    /** An order's detail as the detail screens read it; meIncome is the asking account's (id, type) share from its bills. */
    private Object orderDetails(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject o = service.records().get("orders", "id", params.getString("usedId"));
        String back = o.getString("returnDeviceId");
        JSONObject data = new JSONObject(true);
        data.put("status", o.getString("payStatus"));
        data.put("orderNumber", o.getString("orderNum"));
        data.put("transactionId", o.getString("transactionId"));
        data.put("userId", o.getString("userId"));
        data.put("source", o.getString("channel"));
        data.put("mode", o.getString("mode"));
        data.put("type", o.getString("orderType"));
        data.put("loanStore", storeName(o.getString("storeId")));
        data.put("loanTime", o.getString("createTime"));
        data.put("batteryId", o.getString("batteryId"));
        data.put("loandev", unit(o).getString("sn"));
        data.put("loanStock", o.getString("loanStock"));
        data.put("returnStore", blank(back) ? "" : storeName(device(back).getString("storeId")));
        data.put("retrunTime", blank(back) ? "" : o.getString("endTime"));
        data.put("returnDev", blank(back) ? "" : device(back).getString("sn"));
        data.put("returnStock", o.getString("returnStock"));
        data.put("usingTime", usingTime(o));
        data.put("mealContent", o.getString("mealContent"));
        data.put("amountPaid", o.getString("money"));
        data.put("discountAmount", o.getString("discountAmount"));
        data.put("refundAmount", o.getString("refundAmount"));
        String account = params.getString("id");
        String owner = HomeEndpoints.owner(params.getString("type"));
        data.put("meIncome", FinanceEndpoints.sum(service.records().where("bills", b -> o.getString("id").equals(b.getString("orderId"))),
                "shareMoney", b -> account != null && account.equals(b.getString(owner))));
        data.put("createdTime", o.getString("createTime"));
        data.put("payTime", o.getString("payTime"));
        return data;
    }

    /** Ends an order in use now and keeps the application, with its reason, for approval. */
    private Object endOfOrder(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject o = service.records().get("orders", "id", params.getString("usedId"));
        if (!"0".equals(o.getString("state"))) {
            throw new ServiceStandIn.Refusal("301", "订单已结束");
        }
        o.put("state", "1");
        o.put("endTime", now());
        JSONObject application = application("orderEnd", o, params);
        application.put("usingTime", usingTime(o));
        application.put("createTime", now());
        return service.records().add("applications", application);
    }

    /** Keeps an application to refund part or all of what a finished order paid. */
    private Object orderRefund(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject o = service.records().get("orders", "id", params.getString("usedId"));
        BigDecimal price = new BigDecimal(params.getString("price").trim());
        if (price.signum() <= 0 || price.compareTo(new BigDecimal(o.getString("money"))) > 0) {
            throw new ServiceStandIn.Refusal("301", "退款金额须大于0且不超过实付金额");
        }
        JSONObject application = application("refund", o, params);
        application.put("price", params.getString("price").trim());
        application.put("createdTime", now());
        return service.records().add("applications", application);
    }

    /** An application of the signed-in partner about an order, waiting for approval (auditStatus 1). */
    private JSONObject application(String kind, JSONObject o, JSONObject params) {
        JSONObject application = new JSONObject(true);
        application.put("kind", kind);
        application.put("usedId", o.getString("id"));
        application.put("orderNum", o.getString("orderNum"));
        application.put("storeId", o.getString("storeId"));
        application.put("storeName", storeName(o.getString("storeId")));
        application.put("partnerId", params.getString("id"));
        application.put("merchantId", o.getString("merchantId"));
        application.put("channel", o.getString("channel"));
        application.put("mode", o.getString("mode"));
        application.put("reason", params.getString("reason"));
        application.put("auditStatus", "1");
        application.put("auditTime", "");
        application.put("remark", "");
        return application;
    }

    /** The device an order was rented from, or the charging line of a line order (lineId). */
    private JSONObject unit(JSONObject o) {
        JSONObject line = service.records().find("lines", "id", o.getString("lineId"));
        return line == null ? device(o.getString("deviceId")) : line;
    }

    private JSONObject device(String id) {
        JSONObject device = service.records().find("devices", "id", id);
        return device == null ? new JSONObject() : device;
    }

    private String storeName(String storeId) {
        JSONObject store = service.records().find("stores", "id", storeId);
        return store == null ? "" : store.getString("storeName");
    }

    /** Seconds from the rental to its end, or to now while in use. */
    private static String usingTime(JSONObject o) {
        String end = blank(o.getString("endTime")) ? now() : o.getString("endTime");
        return String.valueOf(Duration.between(LocalDateTime.parse(o.getString("createTime"), TIME), LocalDateTime.parse(end, TIME)).getSeconds());
    }

    private static boolean same(JSONObject o, String field, JSONObject params) {
        return blank(params.getString(field)) || params.getString(field).equals(o.getString(field));
    }

    private static boolean contains(String value, String part) {
        return blank(part) || value != null && value.contains(part.trim());
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The filter's times carry two spaces between date and time. */
    private static String time(String value) {
        return value.trim().replaceAll("\\s+", " ");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
