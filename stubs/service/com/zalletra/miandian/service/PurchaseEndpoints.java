/* Part of the back-end service's stand-in: products, delivery addresses, purchase orders and their
 * payment requests (wxPay, aliPay, also for a points exchange's postage), which leave an order
 * unpaid: payments are not rebuilt here. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PurchaseEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ServiceStandIn service;

    PurchaseEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getItems", this::items);
        service.on("common/addressList", this::addressList);
        service.on("common/addressAdd", this::addressAdd);
        service.on("edit/addressDel", this::addressDel);
        service.on("edit/purchaseAdd", this::purchaseAdd);
        service.on("common/purchaseList", this::purchaseList);
        service.on("common/purchaseDetails", this::purchaseDetails);
        service.on("wxPay/wxUnifiedorder", this::wxUnifiedOrder);
        service.on("aliPay/aliPaytrade", this::aliPayTrade);
    }

    private Records records() {
        return service.records();
    }

    /** Pictures of the data file are kept as "files/..." on the stand-in: answers their address. */
    private String image(String path) {
        return path.startsWith("files/") ? service.url() + path : path;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2).toPlainString();
    }

    /** The products shown at one place of the app (pose: 1 device application, 2 online purchase, 3 points). */
    private Object items(JSONObject params) {
        JSONArray data = new JSONArray();
        for (JSONObject product : records().where("products", p -> p.getString("pose").equals(params.getString("pose")))) {
            JSONObject row = new JSONObject(true);
            row.putAll(product);
            row.put("imgUrl", image(product.getString("imgUrl")));
            data.add(row);
        }
        return data;
    }

    private Object addressList(JSONObject params) {
        String id = params.getString("id");
        return records().where("addresses", a -> a.getString("partnerId").equals(id));
    }

    private Object addressAdd(JSONObject params) {
        JSONObject address = new JSONObject(true);
        address.put("partnerId", params.getString("id"));
        address.put("receiver", params.getString("name"));
        address.put("mobile", params.getString("phone"));
        address.put("province", params.getString("province"));
        address.put("city", params.getString("city"));
        address.put("district", params.getString("district"));
        address.put("detail", params.getString("detail"));
        address.put("isDefault", params.getString("default"));
        return records().add("addresses", address).getString("id");
    }

    private Object addressDel(JSONObject params) throws ServiceStandIn.Refusal {
        records().table("addresses").remove(records().get("addresses", "id", params.getString("id")));
        return null;
    }

    /** A new order of the chosen products, waiting for shipment (status 1) and unpaid; answers its id. */
    private Object purchaseAdd(JSONObject params) throws ServiceStandIn.Refusal {
        JSONArray items = new JSONArray();
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal post = BigDecimal.ZERO;
        for (Object chosen : params.getJSONArray("list")) {
            JSONObject line = (JSONObject) chosen;
            JSONObject product = records().get("products", "id", line.getString("id"));
            BigDecimal count = new BigDecimal(line.getIntValue("num"));
            goods = goods.add(new BigDecimal(product.getString("price")).multiply(count));
            post = post.add(new BigDecimal(product.getString("postMan")).multiply(count));
            JSONObject item = new JSONObject(true);
            item.put("itemId", product.getString("id"));
            item.put("itemName", product.getString("itemName"));
            item.put("itemImg", product.getString("imgUrl"));
            item.put("price", product.getString("price"));
            item.put("buyCounts", line.getString("num"));
            items.add(item);
        }
        BigDecimal discount = new BigDecimal(params.getString("discount"));
        String now = LocalDateTime.now().format(TIME);
        JSONObject order = new JSONObject(true);
        order.put("partnerId", params.getString("id"));
        order.put("trueName", params.getString("name"));
        order.put("phone", params.getString("phone"));
        order.put("address", params.getString("address"));
        order.put("totalAmount", money(goods.add(post)));
        order.put("postAmount", money(post));
        order.put("discountAmount", money(discount));
        order.put("realPayAmount", money(goods.add(post).subtract(discount)));
        order.put("status", 1);
        order.put("payMethod", "");
        order.put("expressName", "");
        order.put("expressNumber", "");
        order.put("createdTime", now);
        order.put("updatedTime", now);
        JSONObject payment = new JSONObject(true);
        payment.put("outOrder", "");
        order.put("purchaseStatus", payment);
        order.put("purchaseItems", items);
        return records().add("purchases", order).getString("id");
    }

    /** A copy of an order with its item pictures' addresses. */
    private JSONObject withImages(JSONObject order) {
        JSONObject copy = JSONObject.parseObject(order.toJSONString());
        for (Object item : copy.getJSONArray("purchaseItems")) {
            ((JSONObject) item).put("itemImg", image(((JSONObject) item).getString("itemImg")));
        }
        return copy;
    }

    /** The account's orders in one state (1 waiting for shipment, 2 shipped, 3 cancelled), newest first. */
    private Object purchaseList(JSONObject params) {
        String id = params.getString("id");
        String status = params.getString("status");
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : records().where("purchases",
                o -> o.getString("partnerId").equals(id) && o.getString("status").equals(status))) {
            orders.add(withImages(order));
        }
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("id")).reversed());
        return Page.of(orders, params);
    }

    private Object purchaseDetails(JSONObject params) throws ServiceStandIn.Refusal {
        return withImages(records().get("purchases", "id", params.getString("id")));
    }

    /** A points exchange's postage (paid for "积分兑换") is an application, anything else a purchase order. */
    private static boolean points(String what) {
        return "积分兑换".equals(what);
    }

    /** WeChat's prepayment for the order; WeChat itself takes the payment, so the order stays unpaid. */
    private Object wxUnifiedOrder(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject order = records().get(points(params.getString("attach")) ? "applications" : "purchases", "id", params.getString("outTradeNo"));
        long seconds = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject(true);
        data.put("nonceStr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        // WeChat Pay issues prepay_id from its unified-order API. This stub builds it locally from
        // the current seconds and the record's id, and answers no signature.
        data.put("package", "prepay_id=wx" + seconds + order.getString("id"));
        data.put("timeStamp", String.valueOf(seconds));
        return data;
    }

    /** The order string the Alipay SDK pays with; Alipay itself takes the payment, so the order stays unpaid. */
    private Object aliPayTrade(JSONObject params) throws ServiceStandIn.Refusal {
        boolean points = points(params.getString("params"));
        JSONObject order = records().get(points ? "applications" : "purchases", "id", params.getString("order"));
        JSONObject data = new JSONObject(true);
        // Alipay's own order strings are signed and carry app_id, method and the trade inside
        // biz_content. This stub answers only out_trade_no, total_amount and subject, with no
        // signature.
        data.put("body", "out_trade_no=" + order.getString("id") + "&total_amount=" + order.getString(points ? "postAmount" : "realPayAmount")
                + "&subject=" + params.getString("subject"));
        return data;
    }
}
