/* Part of the back-end service's stand-in: the partner's stores, their devices and lines, the store query. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MyStoreEndpoints {

    private final ServiceStandIn service;

    MyStoreEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getStoreList", this::storeList);
        service.on("edit/storeDel", this::storeDel);
        service.on("common/getStoreDevList", this::storeDevList);
        service.on("common/getStoreDevIncome", this::storeDevIncome);
        service.on("common/storeCount", this::storeCount);
        service.on("common/storeByGroup", this::storeByGroup);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String yesterday() {
        return LocalDate.now().minusDays(1).toString();
    }

    private static String account(JSONObject params, String field) throws ServiceStandIn.Refusal {
        String id = params.getString(field);
        if (id == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        return id;
    }

    /** A store's figures as the store lists read them. */
    private JSONObject figures(JSONObject store) {
        Records records = service.records();
        String id = store.getString("id");
        List<JSONObject> devices = records.where("devices", d -> id.equals(d.getString("storeId")));
        List<JSONObject> lines = records.where("lines", l -> id.equals(l.getString("storeId")));
        List<JSONObject> orders = records.where("orders", o -> id.equals(o.getString("storeId")));
        JSONObject merchant = records.find("merchants", "id", store.getString("merchantId"));
        BigDecimal turnover = new BigDecimal(HomeEndpoints.income(orders, ""));
        BigDecimal merchantPart = merchant == null ? BigDecimal.ZERO
                : turnover.multiply(new BigDecimal(merchant.getString("shareRatio"))).divide(new BigDecimal(100));
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("merchantId", store.getString("merchantId") == null ? "" : store.getString("merchantId"));
        row.put("storeName", store.getString("storeName"));
        row.put("merName", merchant == null ? "" : merchant.getString("fullName"));
        row.put("bao", devices.stream().mapToInt(DeviceEndpoints::banks).sum());
        row.put("devAll", devices.size());
        row.put("lineAll", lines.size());
        row.put("turnover", turnover.toPlainString());
        row.put("preincome", turnover.subtract(merchantPart).setScale(2).toPlainString());
        row.put("createTime", store.getString("createTime"));
        row.put("orders", orders.size());
        row.put("finished", orders.stream().filter(o -> "1".equals(o.getString("payStatus"))).count());
        return row;
    }

    /** The order of a sort choice, codes of the store list ("1" to "5"; the query sends "0" to "4"). */
    private static Comparator<JSONObject> order(int code) {
        String field = new String[]{"turnover", "createTime", "devAll", "lineAll", "preincome"}[code - 1];
        Comparator<JSONObject> by = code == 2 ? Comparator.comparing(r -> r.getString(field))
                : Comparator.comparing(r -> new BigDecimal(r.getString(field)));
        return by.reversed();
    }

    /** The account's stores (accountId is the partner), in the chosen order. */
    private Object storeList(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params, "accountId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject store : service.records().where("stores", s -> id.equals(s.getString("partnerId")))) {
            rows.add(figures(store));
        }
        String sort = params.getString("sort");
        rows.sort(order(sort == null ? 1 : Integer.parseInt(sort)));
        return rows;
    }

    /** Removes the store; its devices are idle again. */
    private Object storeDel(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("storeId"));
        service.records().table("stores").remove(store);
        for (JSONObject device : service.records().where("devices", d -> store.getString("id").equals(d.getString("storeId")))) {
            device.put("storeId", "");
            device.put("merchantId", "");
        }
        return null;
    }

    /** type 0: the store's charging devices, 1: its charging lines. */
    private List<JSONObject> storeUnits(JSONObject params) throws ServiceStandIn.Refusal {
        String storeId = service.records().get("stores", "id", params.getString("storeId")).getString("id");
        String table = "1".equals(params.getString("type")) ? "lines" : "devices";
        return service.records().where(table, d -> storeId.equals(d.getString("storeId")));
    }

    /** The orders of a device, or of a charging line (type 1), which its orders name by lineId. */
    private List<JSONObject> orders(JSONObject params, JSONObject unit) {
        String key = "1".equals(params.getString("type")) ? "lineId" : "deviceId";
        return service.records().where("orders", o -> unit.getString("id").equals(o.getString(key)));
    }

    /** One page of the store's devices or lines, answered with code "0", rows and total. */
    private Object storeDevList(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject unit : storeUnits(params)) {
            List<JSONObject> orders = orders(params, unit);
            JSONObject row = new JSONObject(true);
            row.put("id", unit.getString("id"));
            row.put("sn", unit.getString("sn"));
            row.put("sta", unit.getString("sta"));
            row.put("tp", unit.getString("devType"));
            row.put("createTime", unit.getString("createTime"));
            row.put("toIncome", HomeEndpoints.income(orders, today()));
            row.put("stock", DeviceEndpoints.banks(unit));
            row.put("yeIncome", HomeEndpoints.income(orders, yesterday()));
            row.put("remarks", unit.getString("remarks") == null ? "" : unit.getString("remarks"));
            rows.add(row);
        }
        return Page.of(rows, params);
    }

    /** Today's and yesterday's income of the store's devices or lines. */
    private Object storeDevIncome(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject unit : storeUnits(params)) {
            orders.addAll(orders(params, unit));
        }
        JSONObject data = new JSONObject(true);
        data.put("toIncome", HomeEndpoints.income(orders, today()));
        data.put("yeIncome", HomeEndpoints.income(orders, yesterday()));
        return data;
    }

    private static long finished(List<JSONObject> orders, String day) {
        return orders.stream().filter(o -> "1".equals(o.getString("payStatus")) && o.getString("createTime").startsWith(day)).count();
    }

    /** How many rows were made on the day, by their time field (createTime, or a refund's createdTime). */
    private static long created(List<JSONObject> rows, String field, String day) {
        return rows.stream().filter(r -> r.getString(field) != null && r.getString(field).startsWith(day)).count();
    }

    /** The store query's counters for the account (id, type); refunds are its refund applications, by the day filed. */
    private Object storeCount(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params, "id");
        String owner = HomeEndpoints.owner(params.getString("type"));
        Records records = service.records();
        List<JSONObject> stores = records.where("stores", s -> id.equals(s.getString(owner)));
        List<JSONObject> devices = records.where("devices", d -> id.equals(d.getString(owner)));
        List<JSONObject> orders = records.where("orders", o -> id.equals(o.getString(owner)));
        List<JSONObject> refunds = records.where("applications", r -> "refund".equals(r.getString("kind")) && id.equals(r.getString(owner)));
        JSONObject data = new JSONObject(true);
        data.put("store", stores.size());
        data.put("device", devices.size());
        data.put("createOrder", HomeEndpoints.count(orders, today()));
        data.put("successOrder", finished(orders, today()));
        data.put("toIncome", HomeEndpoints.income(orders, today()));
        data.put("yesIncome", HomeEndpoints.income(orders, yesterday()));
        data.put("toSuccess", finished(orders, today()));
        data.put("yesSuccess", finished(orders, yesterday()));
        data.put("toStore", created(stores, "createTime", today()));
        data.put("toDevice", created(devices, "createTime", today()));
        data.put("toRefund", created(refunds, "createdTime", today()));
        data.put("yesRefund", created(refunds, "createdTime", yesterday()));
        data.put("off", devices.stream().filter(d -> !"0".equals(d.getString("sta"))).count());
        data.put("idle", devices.stream().filter(d -> d.getString("storeId") == null || d.getString("storeId").isEmpty()).count());
        data.put("count99", HomeEndpoints.income(orders, ""));
        data.put("month99", HomeEndpoints.income(orders, today().substring(0, 7)));
        return data;
    }

    /**
     * The account's stores under the query's filters: name (part of it), status "0" deployed /
     * "1" not, site (category "first-second" as the filter sends it, where a store keeps the second
     * level), region (part of the location), phone (the store's or its merchant's),
     * in the order of sort "0" to "4".
     */
    private Object storeByGroup(JSONObject params) throws ServiceStandIn.Refusal {
        String id = account(params, "id");
        String owner = HomeEndpoints.owner(params.getString("type"));
        String name = params.getString("storeName");
        String status = params.getString("status");
        String site = params.getString("site");
        String region = params.getString("region");
        String phone = params.getString("phone");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject store : service.records().where("stores", s -> id.equals(s.getString(owner)))) {
            JSONObject merchant = service.records().find("merchants", "id", store.getString("merchantId"));
            JSONObject row = figures(store);
            if ((name == null || store.getString("storeName").contains(name))
                    && (status == null || ("0".equals(status) == row.getIntValue("devAll") > 0))
                    && (site == null || site.equals(store.getString("siteName")) || site.endsWith("-" + store.getString("siteName")))
                    && (region == null || String.valueOf(store.getString("location")).contains(region))
                    && (phone == null || phone.equals(store.getString("sPhone")) || merchant != null && phone.equals(merchant.getString("phone")))) {
                found.add(row);
            }
        }
        String sort = params.getString("sort");
        found.sort(order(sort == null ? 1 : Integer.parseInt(sort) + 1));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject store : found) {
            JSONObject row = new JSONObject(true);
            row.put("storeId", store.getString("id"));
            row.put("merchantId", store.getString("merchantId"));
            row.put("storeName", store.getString("storeName"));
            row.put("fullName", store.getString("merName"));
            row.put("bao", store.getString("bao"));
            row.put("dev", store.getIntValue("devAll"));
            row.put("income", store.getString("turnover"));
            row.put("create", store.getString("orders"));
            row.put("succes", store.getString("finished"));
            rows.add(row);
        }
        return rows;
    }
}
