/* Part of the back-end service's stand-in: devices (cabinets), their slots and actions, reminders. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

class DeviceEndpoints {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ServiceStandIn service;

    DeviceEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getDevList", this::devList);
        service.on("common/devDetails", this::devDetails);
        service.on("edit/devRemarks", this::remarks);
        service.on("edit/devReset", this::reset);
        service.on("edit/devRecovery", this::recovery);
        service.on("edit/popup", p -> slotAction(p, "popup"));
        service.on("edit/lock", p -> slotAction(p, "lock"));
        service.on("edit/relieveLock", p -> slotAction(p, "unlock"));
        service.on("common/getNotissued", this::notIssued);
        service.on("common/getBubao", this::bubao);
    }

    private Records records() {
        return service.records();
    }

    /** Whether the device stands in a store. */
    static boolean placed(JSONObject device) {
        String store = device.getString("storeId");
        return store != null && !store.isEmpty();
    }

    /** Power banks in a device's slots. */
    static int banks(JSONObject device) {
        JSONObject stock = device.getJSONObject("stock");
        return stock == null ? 0 : stock.size();
    }

    /** Deployed devices of an account, online (on 0) or offline (on 1). */
    private Object devList(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        String owner = HomeEndpoints.owner(params.getString("type"));
        String on = params.getString("on");
        JSONArray rows = new JSONArray();
        for (JSONObject device : records().where("devices", d -> id != null && id.equals(d.getString(owner))
                && placed(d) && d.getString("sta").equals(on))) {
            JSONObject store = records().get("stores", "id", device.getString("storeId"));
            JSONObject row = new JSONObject(true);
            row.put("id", device.getString("id"));
            row.put("name", store.getString("storeName"));
            row.put("ewmid", device.getString("sn"));
            row.put("slot", device.getString("all"));
            row.put("xiaobao", banks(device));
            row.put("address", store.getString("address"));
            row.put("time", device.getString("offTime"));
            rows.add(row);
        }
        return rows;
    }

    private Object devDetails(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject device = records().get("devices", "id", params.getString("devId"));
        JSONObject data = new JSONObject(true);
        data.putAll(device);
        data.put("tp", device.getString("devType"));
        JSONObject stock = device.getJSONObject("stock");
        data.put("detailStock", stock == null || stock.isEmpty() ? "" : stock.toJSONString());
        return data;
    }

    private Object remarks(JSONObject params) throws ServiceStandIn.Refusal {
        records().get("devices", "id", params.getString("devId")).put("remarks", params.getString("remarks"));
        return null;
    }

    /** A restart is only possible while the device is online. */
    private Object reset(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject device = records().get("devices", "sn", params.getString("sn"));
        if (!"0".equals(device.getString("sta"))) {
            throw new ServiceStandIn.Refusal("301", "设备离线，无法重启");
        }
        device.put("resetTime", LocalDateTime.now().format(TIME));
        return null;
    }

    /** Takes the device back from its store: it becomes idle again. */
    private Object recovery(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject device = records().get("devices", "id", params.getString("id"));
        device.remove("storeId");
        device.remove("merchantId");
        return null;
    }

    /** popup ejects the power bank of a slot; lock and unlock set the slot's isLock. */
    private Object slotAction(JSONObject params, String action) throws ServiceStandIn.Refusal {
        JSONObject device = records().get("devices", "sn", params.getString("sn"));
        JSONObject stock = device.getJSONObject("stock");
        String key = "B" + params.getIntValue("slot") + "ID";
        JSONObject bank = stock == null ? null : stock.getJSONObject(key);
        if (bank == null) {
            throw new ServiceStandIn.Refusal("301", "该槽口没有小宝");
        }
        if (action.equals("popup")) {
            if (bank.getIntValue("isLock") != 0) {
                throw new ServiceStandIn.Refusal("301", "该小宝已锁定，无法弹出");
            }
            stock.remove(key);
        } else {
            bank.put("isLock", action.equals("lock") ? 1 : 0);
        }
        return null;
    }

    /** A device row with its store's name and contact, for the reminder lists. */
    private JSONObject storeRow(JSONObject device) throws ServiceStandIn.Refusal {
        JSONObject store = records().get("stores", "id", device.getString("storeId"));
        JSONObject row = new JSONObject(true);
        row.put("storeId", store.getString("id"));
        row.put("storeName", store.getString("storeName"));
        row.put("name", store.getString("tName"));
        row.put("phone", store.getString("sPhone"));
        row.put("sn", device.getString("sn"));
        row.put("tp", device.getString("devType"));
        return row;
    }

    private List<JSONObject> deployed(String partnerId) {
        return records().where("devices", d -> partnerId != null && partnerId.equals(d.getString("partnerId"))
                && placed(d));
    }

    /** Deployed devices with no order for at least the given hours; time is their last order (or deployment). */
    private Object notIssued(JSONObject params) throws ServiceStandIn.Refusal {
        LocalDateTime limit = LocalDateTime.now().minusHours(params.getIntValue("hour"));
        JSONArray rows = new JSONArray();
        for (JSONObject device : deployed(params.getString("id"))) {
            String last = device.getString("deployTime");
            for (JSONObject order : records().where("orders", o -> device.getString("id").equals(o.getString("deviceId")))) {
                if (order.getString("createTime").compareTo(last) > 0) {
                    last = order.getString("createTime");
                }
            }
            if (!LocalDateTime.parse(last, TIME).isAfter(limit)) {
                JSONObject row = storeRow(device);
                row.put("time", last);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Deployed devices holding at most the given number of power banks. */
    private Object bubao(JSONObject params) throws ServiceStandIn.Refusal {
        int num = params.getIntValue("num");
        JSONArray rows = new JSONArray();
        for (JSONObject device : deployed(params.getString("id"))) {
            if (banks(device) <= num) {
                JSONObject row = storeRow(device);
                row.put("xiaobao", banks(device));
                rows.add(row);
            }
        }
        return rows;
    }
}
