/*
 * Part of the back-end service's stand-in: income statistics of an account's own stores and of
 * its subordinate partners, today or over a history range, and the orders and bills behind them.
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

class IncomeEndpoints {

    private final ServiceStandIn service;

    IncomeEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/incomeCount", this::incomeCount);
        service.on("common/incomeData", this::incomeData);
        service.on("common/countDetails", this::countDetails);
        service.on("common/myOrderDetails", this::myOrderDetails);
        service.on("common/incomeRecord", this::incomeRecord);
    }

    /** Orders of the asked period: today (day 0), or from start to end (day 1; without an end, up to yesterday). */
    private static Predicate<JSONObject> period(JSONObject params) {
        String today = LocalDate.now().toString();
        String start = params.getString("start");
        String end = params.getString("end");
        boolean history = params.getIntValue("day") == 1;
        return o -> {
            String date = o.getString("createTime").substring(0, 10);
            return history ? (blank(start) || date.compareTo(start) >= 0)
                    && (blank(end) ? date.compareTo(today) < 0 : date.compareTo(end) <= 0) : date.equals(today);
        };
    }

    private List<JSONObject> orders(Predicate<JSONObject> test) {
        List<JSONObject> orders = service.records().where("orders", test);
        orders.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
        return orders;
    }

    /** The account's subordinate partners: a partner account's network is parentId "0", as partnerList reads it. */
    private List<JSONObject> subordinates(String id) {
        return service.records().where("partners", p -> "0".equals(p.getString("parentId")) && !p.getString("id").equals(id));
    }

    private boolean ofSubordinate(JSONObject order, String id) {
        return subordinates(id).stream().anyMatch(p -> p.getString("id").equals(order.getString("partnerId")));
    }

    /** What the orders bring the account: count, turnover, its bills on them, refunds and 99 orders. */
    private JSONObject figures(List<JSONObject> orders, String id, String type) {
        List<String> ids = orders.stream().map(o -> o.getString("id")).toList();
        String owner = HomeEndpoints.owner(type);
        List<JSONObject> bills = service.records().where("bills", b -> id.equals(b.getString(owner)) && ids.contains(b.getString("orderId")));
        List<JSONObject> refunded = orders.stream().filter(o -> money(o, "refundAmount").signum() > 0).toList();
        JSONObject figures = new JSONObject(true);
        figures.put("count", orders.size());
        figures.put("turnover", FinanceEndpoints.sum(orders, "money", o -> true));
        figures.put("income", FinanceEndpoints.sum(bills, "shareMoney", b -> true));
        figures.put("refundCount", refunded.size());
        figures.put("refundAmount", FinanceEndpoints.sum(refunded, "refundAmount", o -> true));
        figures.put("refundIncome", FinanceEndpoints.sum(bills, "shareMoney", b -> "2".equals(b.getString("incomeType")) || "4".equals(b.getString("incomeType"))));
        figures.put("is99", orders.stream().filter(o -> money(o, "money").compareTo(new BigDecimal(99)) == 0).count());
        return figures;
    }

    /** Income and orders of the period in all, and the income of the account's own stores. */
    private Object incomeCount(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params);
        String type = params.getString("type");
        Predicate<JSONObject> when = period(params);
        JSONObject all = figures(orders(o -> when.test(o) && (id.equals(o.getString(HomeEndpoints.owner(type))) || ofSubordinate(o, id))), id, type);
        JSONObject data = new JSONObject(true);
        data.put("income", all.getString("income"));
        data.put("count", all.getIntValue("count"));
        data.put("directIncome", figures(orders(o -> when.test(o) && id.equals(o.getString(HomeEndpoints.owner(type)))), id, type).getString("income"));
        return data;
    }

    /**
     * One row per own store (direct 1) or subordinate partner (direct 0) with the period's figures;
     * asssID picks one, is99 and isRefund ("0"/"1") keep the rows without or with such orders,
     * store sorts them: 0/1 by income, 2/3 by turnover, ascending/descending.
     */
    private Object incomeData(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params);
        String type = params.getString("type");
        String chosen = params.getString("asssID");
        Predicate<JSONObject> when = period(params);
        boolean stores = params.getIntValue("direct") == 1;
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> units = stores ? service.records().where("stores", s -> id.equals(s.getString(HomeEndpoints.owner(type))))
                : subordinates(id);
        for (JSONObject unit : units) {
            String unitId = unit.getString("id");
            if (!blank(chosen) && !chosen.equals(unitId)) {
                continue;
            }
            JSONObject f = figures(orders(o -> when.test(o) && unitId.equals(o.getString(stores ? "storeId" : "partnerId"))), id, type);
            JSONObject row = new JSONObject(true);
            if (stores) {
                row.put("storeName", unit.getString("storeName"));
            } else {
                row.put("fullName", unit.getString("fullName"));
                row.put("phone", unit.getString("phone"));
            }
            row.put("storeId", stores ? unitId : "");
            row.put("partnerId", stores ? unit.getString("partnerId") : unitId);
            row.put("income", f.getString("income"));
            row.put("count", f.getIntValue("count"));
            row.put("turnover", f.getString("turnover"));
            row.put("refundAmount", f.getIntValue("refundCount"));
            row.put("refundIncome", f.getString("refundAmount"));
            row.put("is99", f.getLongValue("is99"));
            rows.add(row);
        }
        String is99 = params.getString("is99");
        String refund = params.getString("isRefund");
        rows.removeIf(r -> !blank(is99) && "1".equals(is99) != r.getIntValue("is99") > 0
                || !blank(refund) && "1".equals(refund) != r.getIntValue("refundAmount") > 0);
        String sort = params.getString("store");
        if (!blank(sort)) {
            int code = Integer.parseInt(sort);
            Comparator<JSONObject> order = Comparator.comparing(r -> new BigDecimal(r.getString(code < 2 ? "income" : "turnover")));
            rows.sort(code % 2 == 0 ? order : order.reversed());
        }
        return rows;
    }

    /** The period's figures of the own stores (direct...) and of the subordinates. */
    private Object countDetails(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params);
        String type = params.getString("type");
        Predicate<JSONObject> when = period(params);
        JSONObject direct = figures(orders(o -> when.test(o) && id.equals(o.getString(HomeEndpoints.owner(type)))), id, type);
        JSONObject data = figures(orders(o -> when.test(o) && ofSubordinate(o, id)), id, type);
        for (String key : List.of("count", "turnover", "income", "refundCount", "refundAmount", "refundIncome")) {
            data.put("direct" + Character.toUpperCase(key.charAt(0)) + key.substring(1), direct.get(key));
        }
        data.remove("is99");
        return data;
    }

    /** The period's orders of one store (storeId) or of one partner's stores (partnerId, no storeId). */
    private List<JSONObject> scope(JSONObject params) throws ServiceStandIn.Refusal {
        Predicate<JSONObject> when = period(params);
        String storeId = params.getString("storeId");
        if (!blank(storeId)) {
            String store = service.records().get("stores", "id", storeId).getString("id");
            return orders(o -> when.test(o) && store.equals(o.getString("storeId")));
        }
        String partner = service.records().get("partners", "id", params.getString("partnerId")).getString("id");
        return orders(o -> when.test(o) && partner.equals(o.getString("partnerId")));
    }

    /** The orders behind a row of the statistics, newest first. */
    private Object myOrderDetails(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : scope(params)) {
            JSONObject row = new JSONObject(true);
            row.put("id", o.getString("id"));
            row.put("orderNumber", o.getString("orderNum"));
            row.put("channel", o.getString("channel"));
            row.put("amountPaid", o.getString("money"));
            row.put("discountAmount", Objects.toString(o.getString("discountAmount"), "0.00"));
            row.put("refundAmount", Objects.toString(o.getString("refundAmount"), "0.00"));
            row.put("paymentTime", Objects.toString(o.getString("payTime"), ""));
            rows.add(row);
        }
        return Page.of(rows, params);
    }

    /**
     * The partners' bills on a row's orders, newest first: for a store the bills of its partner,
     * for a subordinate partner what its orders brought the partners above it.
     */
    private Object incomeRecord(JSONObject params) throws ServiceStandIn.Refusal {
        List<String> ids = scope(params).stream().map(o -> o.getString("id")).toList();
        boolean store = !blank(params.getString("storeId"));
        String partnerId = params.getString("partnerId");
        Predicate<String> owner = p -> !blank(p) && (store ? blank(partnerId) || partnerId.equals(p) : !p.equals(partnerId));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : service.records().where("bills", b -> ids.contains(b.getString("orderId")) && owner.test(b.getString("partnerId")))) {
            JSONObject row = new JSONObject(true);
            row.put("incomeType", bill.getString("incomeType"));
            row.put("shareMoney", bill.getString("shareMoney"));
            row.put("shareTime", bill.getString("shareTime"));
            row.put("usedId", bill.getString("orderId"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JSONObject b) -> b.getString("shareTime")).reversed());
        return Page.of(rows, params);
    }

    private String account(JSONObject params) throws ServiceStandIn.Refusal {
        if (blank(params.getString("id"))) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        return params.getString("id");
    }

    private static BigDecimal money(JSONObject row, String field) {
        return new BigDecimal(Objects.toString(row.getString(field), "0"));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
