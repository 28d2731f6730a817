/* Part of the back-end service's stand-in: the home screens' figures, notices and app versions. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

class HomeEndpoints {

    private final ServiceStandIn service;

    HomeEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getDevInfo", this::devInfo);
        service.on("common/getNotice", this::notice);
        service.on("common/getAppVeriosn", this::appVersion);
        service.on("common/getScanDevDetails", this::scanDevDetails);
    }

    /** The field of stores, devices and orders that names the owning account of this type. */
    static String owner(String type) {
        return "3".equals(type) ? "merchantId" : "partnerId";
    }

    /** Income and orders today, this month and in all, and devices online and offline. */
    private Object devInfo(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        String owner = owner(params.getString("type"));
        if (id == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        Records records = service.records();
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        List<JSONObject> orders = records.where("orders", o -> id.equals(o.getString(owner)));
        List<JSONObject> devices = records.where("devices", d -> id.equals(d.getString(owner)) && DeviceEndpoints.placed(d));
        JSONObject data = new JSONObject(true);
        data.put("icome", income(orders, today));
        data.put("order", count(orders, today));
        data.put("mouthIcome", income(orders, month));
        data.put("mouthOrder", count(orders, month));
        data.put("countIcome", income(orders, ""));
        data.put("countOrder", count(orders, ""));
        data.put("onLine", devices.stream().filter(d -> "0".equals(d.getString("sta"))).count());
        data.put("offLine", devices.stream().filter(d -> !"0".equals(d.getString("sta"))).count());
        List<JSONObject> finance = records.where("finance",
                f -> id.equals(f.getString("accountId")) && f.getString("accountType").equals(params.getString("type")));
        data.put("cashoutMoney", finance.isEmpty() ? "0.00" : finance.get(0).getString("cashoutMoney"));
        return data;
    }

    static String income(List<JSONObject> orders, String datePrefix) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject order : orders) {
            if (order.getString("createTime").startsWith(datePrefix)) {
                sum = sum.add(new BigDecimal(order.getString("money")));
            }
        }
        return sum.setScale(2).toPlainString();
    }

    static long count(List<JSONObject> orders, String datePrefix) {
        return orders.stream().filter(o -> o.getString("createTime").startsWith(datePrefix)).count();
    }

    /**
     * The scanned device by its sn, with its store and owning partner. msg "0" when the signed-in
     * account owns it (the app opens its detail and actions), "1" when not (the app only shows it).
     */
    private Object scanDevDetails(JSONObject params) throws ServiceStandIn.Refusal {
        Records records = service.records();
        JSONObject device = records.get("devices", "sn", params.getString("sn"));
        JSONObject store = records.find("stores", "id", device.getString("storeId"));
        JSONObject partner = records.find("partners", "id", device.getString("partnerId"));
        JSONObject data = new JSONObject(true);
        data.put("id", device.getString("id"));
        data.put("sn", device.getString("sn"));
        data.put("storeId", Objects.toString(device.getString("storeId"), ""));
        data.put("storeName", store == null ? "" : store.getString("storeName"));
        data.put("contactsName", store == null ? "" : store.getString("tName"));
        data.put("contactsPhone", store == null ? "" : store.getString("sPhone"));
        data.put("fullName", partner == null ? "" : partner.getString("fullName"));
        data.put("fullPhone", partner == null ? "" : partner.getString("phone"));
        data.put("csq", Objects.toString(device.getString("csq"), ""));
        data.put("status", device.getString("sta"));
        data.put("deployTime", Objects.toString(device.getString("deployTime"), ""));
        boolean own = Objects.equals(params.getString("id"), device.getString(owner(params.getString("type"))));
        return new ServiceStandIn.Reply(own ? "0" : "1").with("data", data);
    }

    /** The newest notice. */
    private Object notice(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> notices = service.records().table("notices");
        if (notices.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "暂无公告");
        }
        return notices.get(notices.size() - 1);
    }

    /** The newest release: the update check compares its versionCode with the app's. */
    private Object appVersion(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> versions = service.records().table("appVersions");
        if (versions.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "暂无版本信息");
        }
        return versions.get(versions.size() - 1);
    }
}
