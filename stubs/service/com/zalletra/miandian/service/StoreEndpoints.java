/* Part of the back-end service's stand-in: a merchant's stores with their devices and charging lines. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

class StoreEndpoints {

    private final ServiceStandIn service;

    StoreEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getMerStoreList", this::merchantStores);
        service.on("edit/changePhotos", this::changePhoto);
        service.on("common/getLineList", this::lines);
    }

    /**
     * The merchant's stores, each with its order, device and line counts and its offline devices'
     * serials ("null" when none, as the list reads it); above them the counts of the merchant's
     * power-bank orders (those with a deviceId) and line orders (with a lineId) and their refunds.
     */
    private Object merchantStores(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        if (id == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        Records records = service.records();
        List<JSONObject> devOrders = records.where("orders", o -> id.equals(o.getString("merchantId")) && o.containsKey("deviceId"));
        List<JSONObject> lineOrders = records.where("orders", o -> id.equals(o.getString("merchantId")) && o.containsKey("lineId"));
        JSONArray list = new JSONArray();
        for (JSONObject store : records.where("stores", s -> id.equals(s.getString("merchantId")))) {
            String storeId = store.getString("id");
            List<JSONObject> devices = records.where("devices", d -> storeId.equals(d.getString("storeId")));
            List<String> offline = devices.stream().filter(d -> !"0".equals(d.getString("sta")))
                    .map(d -> d.getString("sn")).collect(Collectors.toList());
            JSONObject row = new JSONObject(true);
            row.put("id", storeId);
            row.put("storeName", store.getString("storeName"));
            row.put("storeOrder", records.where("orders", o -> storeId.equals(o.getString("storeId"))).size());
            row.put("devNum", devices.size());
            row.put("lineNum", records.where("lines", l -> storeId.equals(l.getString("storeId"))).size());
            row.put("offDevNum", offline.size());
            row.put("offSn", offline.isEmpty() ? "null" : String.join(",", offline));
            list.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("devOrder", devOrders.size());
        data.put("lineOrder", lineOrders.size());
        data.put("devrefund", MerchantEndpoints.sum(devOrders, "refundMoney").toPlainString());
        data.put("lineRefund", MerchantEndpoints.sum(lineOrders, "refundMoney").toPlainString());
        data.put("list", list);
        return data;
    }

    /** The store with its merchant's subject type, name and phone. */
    private Object changePhoto(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("id"));
        store.put("img", params.getString("img"));
        return store;
    }

    /** The store's charging lines, a page at a time. */
    private Object lines(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("id"));
        return Page.of(service.records().where("lines", l -> store.getString("id").equals(l.getString("storeId"))), params);
    }
}
