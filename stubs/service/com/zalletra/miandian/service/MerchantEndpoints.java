/* Part of the back-end service's stand-in: a merchant's certification, an account's profile and a merchant's store income. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

class MerchantEndpoints {

    /** The request's field for each field of a merchants record that edit/MerchantUpdate changes. */
    static final Map<String, String> UPDATES = Map.of("type", "subjectType", "name", "fullName",
            "phone", "phone", "radio", "shareRatio", "remarks", "remarks", "preCost", "preCost",
            "detail", "deatilAbility", "positive", "positive", "otherSide", "otherSide");

    private final ServiceStandIn service;

    MerchantEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/merchantIncomeList", this::incomeList);
    }

    /**
     * Each store of the merchant whose name holds "name", with its orders from "start" to "end"
     * (days, both included): their count, turnover, refunds, and the store's share ("ratio" per
     * cent) of the turnover less refunds ("income") and of the refunds ("refundIncome").
     */
    private Object incomeList(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        String name = params.getString("name");
        String start = params.getString("start");
        String end = params.getString("end");
        if (id == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        Records records = service.records();
        JSONArray list = new JSONArray();
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal refund = BigDecimal.ZERO;
        int count = 0;
        for (JSONObject store : records.where("stores", s -> id.equals(s.getString("merchantId"))
                && (name == null || s.getString("storeName").contains(name)))) {
            List<JSONObject> orders = records.where("orders", o -> store.getString("id").equals(o.getString("storeId"))
                    && (start == null || o.getString("createTime").substring(0, 10).compareTo(start) >= 0)
                    && (end == null || o.getString("createTime").substring(0, 10).compareTo(end) <= 0));
            BigDecimal turnover = sum(orders, "money");
            BigDecimal refunded = sum(orders, "refundMoney");
            BigDecimal ratio = new BigDecimal(store.getString("ratio")).movePointLeft(2);
            BigDecimal storeIncome = turnover.subtract(refunded).multiply(ratio).setScale(2, RoundingMode.HALF_UP);
            JSONObject row = new JSONObject(true);
            row.put("storeId", store.getString("id"));
            row.put("storeName", store.getString("storeName"));
            row.put("order", orders.size());
            row.put("turnover", turnover.toPlainString());
            row.put("income", storeIncome.toPlainString());
            row.put("refundMoney", refunded.toPlainString());
            row.put("refundIncome", refunded.multiply(ratio).setScale(2, RoundingMode.HALF_UP).toPlainString());
            list.add(row);
            income = income.add(storeIncome);
            refund = refund.add(refunded);
            count += orders.size();
        }
        JSONObject data = new JSONObject(true);
        data.put("income", income.toPlainString());
        data.put("refund", refund.toPlainString());
        data.put("order", count);
        data.put("list", list);
        return data;
    }

    static BigDecimal sum(List<JSONObject> orders, String field) {
        BigDecimal sum = new BigDecimal("0.00");
        for (JSONObject order : orders) {
            sum = sum.add(new BigDecimal(order.getString(field)));
        }
        return sum;
    }
}
