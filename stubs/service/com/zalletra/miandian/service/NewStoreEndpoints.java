/* Part of the back-end service's stand-in: store kinds, picture uploads, creating and editing a
 * store, its prices, signing a merchant to it and deploying devices to it. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class NewStoreEndpoints {

    private final ServiceStandIn service;

    NewStoreEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getStoreType", this::storeType);
        service.on("edit/imgload", this::imageLoad);
        service.on("edit/storeAdd", this::storeAdd);
        service.on("common/getStoreDetails", this::storeDetails);
        service.on("edit/setMeal", this::setMeal);
        service.on("edit/getMerchant", this::getMerchant);
        service.on("edit/merchantEdit", this::merchantEdit);
        service.on("common/getidleList", this::idleList);
        service.on("edit/deployment", this::deployment);
        service.on("edit/deployments", this::deployments);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The kinds as OkhttpUtils.getTypeBig/getTypeSmall read them: hand "a,b," and list "a1-a2,b1-b2". */
    private Object storeType(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> kinds = service.records().table("storeTypes");
        if (kinds.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "暂无门店品类");
        }
        StringBuilder hand = new StringBuilder();
        List<String> list = new ArrayList<>();
        for (JSONObject kind : kinds) {
            hand.append(kind.getString("name")).append(',');
            list.add(String.join("-", kind.getJSONArray("types").toJavaList(String.class)));
        }
        JSONObject data = new JSONObject(true);
        data.put("hand", hand.toString());
        data.put("list", String.join(",", list));
        return data;
    }

    /** Keeps the uploaded picture; the callers read its address from "url" beside "msg". */
    private Object imageLoad(JSONObject params) throws ServiceStandIn.Refusal {
        byte[] file = (byte[]) params.get("file");
        if (file == null || file.length == 0) {
            throw new ServiceStandIn.Refusal("500", "没有上传文件");
        }
        return new ServiceStandIn.Reply("上传成功").with("url", service.keepFile(file));
    }

    /** Without storeId a new store of the partner account_id, else an edit; msg and data are its id. */
    private Object storeAdd(JSONObject params) throws ServiceStandIn.Refusal {
        Records records = service.records();
        JSONObject store;
        if (params.getString("storeId") == null) {
            if (params.getString("account_id") == null) {
                throw new ServiceStandIn.Refusal("500", "缺少账号");
            }
            store = new JSONObject(true);
            store.put("partnerId", params.getString("account_id"));
            store.put("merchantId", "");
            store.put("isChain", "0");
            store.put("pType", "");
            store.put("tName", "");
            store.put("perConsume", "");
            store.put("createTime", now());
            store.put("signingTime", "");
            records.add("stores", store);
        } else {
            store = records.get("stores", "id", params.getString("storeId"));
        }
        String[][] fields = {{"name", "storeName"}, {"location", "location"}, {"address", "address"},
                {"phone", "sPhone"}, {"type", "siteName"}, {"img", "img"}, {"longitude", "longitude"},
                {"latitude", "latitude"}, {"pName", "tName"}, {"perConsume", "perConsume"},
                {"isChain", "isChain"}, {"pType", "pType"}};
        for (String[] field : fields) {
            if (params.getString(field[0]) != null) {
                store.put(field[1], params.getString(field[0]));
            }
        }
        return new ServiceStandIn.Reply(store.getString("id")).with("data", store.getString("id"));
    }

    /** The store, with its merchant's subject type, name and phone; no line prices set: an empty lineMeal. */
    private Object storeDetails(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("storeId"));
        JSONObject data = new JSONObject(true);
        data.put("lineMeal", new JSONArray());
        data.putAll(store);
        if (data.getString("img") != null && !data.getString("img").startsWith("http")) {
            data.put("img", service.url() + data.getString("img"));   // the data file's pictures, on the stand-in
        }
        JSONObject merchant = service.records().find("merchants", "id", store.getString("merchantId"));
        if (merchant != null) {
            data.put("sType", merchant.getString("subjectType"));
            data.put("fullName", merchant.getString("fullName"));
            data.put("mPhone", merchant.getString("phone"));
        }
        return data;
    }

    /** The store's prices; msg is the store id, which the new-store flow hands on. */
    private Object setMeal(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("storeId"));
        store.put("price", params.getString("price"));
        store.put("dayMax", params.getString("dayMax"));
        store.put("freeM", params.getString("free"));
        store.put("unitTime", params.getString("unit"));
        store.put("lineMeal", params.getJSONArray("charger"));
        return new ServiceStandIn.Reply(store.getString("id"));
    }

    /** The partner's merchant with this phone; 301 when there is none. */
    private Object getMerchant(JSONObject params) throws ServiceStandIn.Refusal {
        String phone = params.getString("phone");
        String partner = params.getString("accountId");
        for (JSONObject merchant : service.records().table("merchants")) {
            if (Objects.equals(merchant.getString("phone"), phone) && Objects.equals(merchant.getString("partnerId"), partner)) {
                return merchant;
            }
        }
        throw new ServiceStandIn.Refusal("301", "未查到该商户");
    }

    /** Signs the store to merchant id, or to a new merchant of the partner; answers the merchant id. */
    private Object merchantEdit(JSONObject params) throws ServiceStandIn.Refusal {
        Records records = service.records();
        JSONObject store = records.get("stores", "id", params.getString("storeId"));
        JSONObject merchant;
        if (params.getString("id") != null) {
            merchant = records.get("merchants", "id", params.getString("id"));
        } else {
            if (records.find("merchants", "phone", params.getString("phone")) != null) {
                throw new ServiceStandIn.Refusal("301", "该手机号已是商户");
            }
            merchant = new JSONObject(true);
            merchant.put("partnerId", params.getString("accountId"));
            merchant.put("subjectType", params.getString("type"));
            merchant.put("fullName", params.getString("name"));
            merchant.put("phone", params.getString("phone"));
            merchant.put("shareRatio", params.getString("ratio"));
            merchant.put("preCost", params.getString("preCost"));
            merchant.put("remarks", "");
            merchant.put("positive", "");
            merchant.put("otherSide", "");
            records.add("merchants", merchant);
        }
        if (params.getString("isde") != null) {
            merchant.put("deatilAbility", params.getString("isde"));
        }
        String merchantId = merchant.getString("id");
        store.put("merchantId", merchantId);
        store.put("ratio", params.getString("ratio"));
        store.put("signingTime", now());
        for (JSONObject device : records.where("devices", d -> store.getString("id").equals(d.getString("storeId")))) {
            device.put("merchantId", merchantId);
        }
        return merchantId;
    }

    /** The partner's devices in no store. */
    private Object idleList(JSONObject params) throws ServiceStandIn.Refusal {
        String partner = params.getString("accountId");
        if (partner == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        return service.records().where("devices", d -> partner.equals(d.getString("partnerId"))
                && (d.getString("storeId") == null || d.getString("storeId").isEmpty()));
    }

    /** One device, by serial, into the store. */
    private Object deployment(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("storeId"));
        JSONObject device = service.records().find("devices", "sn", params.getString("sn"));
        deploy(idle(device, store), store, params.getString("merchantId"));
        return new ServiceStandIn.Reply("部署成功");
    }

    /** The devices of "list" (ids) into the store; none moves unless all can. */
    private Object deployments(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject store = service.records().get("stores", "id", params.getString("storeId"));
        JSONArray ids = params.getJSONArray("list");
        List<JSONObject> devices = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            devices.add(idle(service.records().get("devices", "id", ids.getString(i)), store));
        }
        if (devices.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "请至少选中一台设备");
        }
        for (JSONObject device : devices) {
            deploy(device, store, params.getString("merchantId"));
        }
        return new ServiceStandIn.Reply("部署成功");
    }

    /** The device if it is the store partner's and in no store yet. */
    private static JSONObject idle(JSONObject device, JSONObject store) throws ServiceStandIn.Refusal {
        if (device == null || !Objects.equals(device.getString("partnerId"), store.getString("partnerId"))) {
            throw new ServiceStandIn.Refusal("301", "设备不存在");
        }
        if (device.getString("storeId") != null && !device.getString("storeId").isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "设备已部署: " + device.getString("sn"));
        }
        return device;
    }

    private static void deploy(JSONObject device, JSONObject store, String merchantId) {
        device.put("storeId", store.getString("id"));
        device.put("merchantId", Objects.toString(merchantId, store.getString("merchantId")));
        device.put("deployTime", now());
    }
}
