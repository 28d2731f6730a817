/* Part of the back-end service's stand-in: the personal centre's staff, VIP members and VIP rules. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CentreEndpoints {

    private final ServiceStandIn service;

    CentreEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/staffList", this::staffList);
        service.on("edit/staffAdd", this::staffAdd);
        service.on("edit/staffDel", this::staffDel);
        service.on("common/getMemberList", this::members);
        service.on("common/getVipFree", this::vipRules);
        service.on("edit/setMember", this::setVipRules);
        service.on("common/getVIPDetails", this::vipDetails);
        service.on("common/relieveVIP", this::relieveVip);
    }

    /** The staff accounts (users with isStaff "1") of the account of this id and type. */
    private Object staffList(JSONObject params) {
        String id = params.getString("id");
        String type = params.getString("type");
        return service.records().where("users", u -> "1".equals(u.getString("isStaff"))
                && u.getString("accountId").equals(id) && u.getString("accountType").equals(type));
    }

    /** Adds a staff account to the account of the user who adds it; it signs in with an SMS code. */
    private Object staffAdd(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject adder = service.records().get("users", "id", params.getString("id"));
        String phone = params.getString("phone");
        if (!service.records().where("users", u -> u.getString("phone").equals(phone)
                && u.getString("accountType").equals(adder.getString("accountType"))).isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "该手机号已注册");
        }
        JSONObject staff = new JSONObject(true);
        staff.put("phone", phone);
        staff.put("password", "");
        staff.put("trueName", params.getString("name"));
        staff.put("isStaff", "1");
        staff.put("accountType", adder.getString("accountType"));
        staff.put("accountId", adder.getString("accountId"));
        staff.put("lastLoginTime", "");
        return service.records().add("users", staff);
    }

    private Object staffDel(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject staff = service.records().get("users", "id", params.getString("id"));
        if (!"1".equals(staff.getString("isStaff"))) {
            throw new ServiceStandIn.Refusal("301", "该账号不是员工");
        }
        service.records().table("users").remove(staff);
        return new ServiceStandIn.Reply("删除成功");
    }

    /** The partner's VIP members (status "1"), newest first, whose name or phone holds the key. */
    private Object members(JSONObject params) {
        String id = params.getString("id");
        String key = params.getString("key");
        List<JSONObject> rows = service.records().where("vips", v -> id != null && id.equals(v.getString("partnerId"))
                && "1".equals(v.getString("status"))
                && (key == null || v.getString("name").contains(key) || v.getString("phone").contains(key)));
        rows.sort(Comparator.comparing((JSONObject v) -> v.getString("createTime")).reversed());
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject vip : rows) {
            JSONObject row = new JSONObject(true);
            row.putAll(vip);
            row.put("avatar", service.url() + vip.getString("avatar"));   // the data file's pictures, on the stand-in
            page.add(row);
        }
        return Page.of(page, params);
    }

    /** The partner's VIP rules: free minutes at the start of an order, free orders a day. */
    private Object vipRules(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner = service.records().get("partners", "id", params.getString("id"));
        JSONObject data = new JSONObject(true);
        data.put("free", partner.getString("vipFree"));
        data.put("count", partner.getString("vipCount"));
        return data;
    }

    private Object setVipRules(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner = service.records().get("partners", "id", params.getString("id"));
        String free = params.getString("free");
        String count = params.getString("count");
        if (!free.matches("\\d+") || !count.matches("\\d+")) {
            throw new ServiceStandIn.Refusal("301", "请输入整数");
        }
        partner.put("vipFree", free);
        partner.put("vipCount", count);
        return null;
    }

    /** One VIP with the store and device it was bound at. */
    private Object vipDetails(JSONObject params) throws ServiceStandIn.Refusal {
        Records records = service.records();
        JSONObject vip = records.find("vips", "id", params.getString("id"));
        if (vip == null) {
            // not a member yet: a super-VIP application, as the application and approval screens open it
            JSONObject application = records.get("applications", "id", params.getString("id"));
            if (!"vipApply".equals(application.getString("kind"))) {
                throw new ServiceStandIn.Refusal("500", "记录不存在: " + params.getString("id"));
            }
            JSONObject store = records.get("stores", "id", application.getString("storeId"));
            JSONObject data = (JSONObject) application.clone();
            data.put("storeName", store.getString("storeName"));
            data.put("storeContacts", store.getString("tName"));
            data.put("storePhone", store.getString("sPhone"));
            data.put("name", application.getString("trueName"));
            return data;
        }
        JSONObject store = records.get("stores", "id", vip.getString("storeId"));
        JSONObject data = new JSONObject(true);
        data.put("id", vip.getString("id"));
        data.put("name", vip.getString("name"));
        data.put("phone", vip.getString("phone"));
        data.put("userType", vip.getString("userType"));
        data.put("storeId", store.getString("id"));
        data.put("storeName", store.getString("storeName"));
        data.put("storeContacts", store.getString("tName"));
        data.put("storePhone", store.getString("sPhone"));
        data.put("devSN", vip.getString("devSN"));
        data.put("remark", vip.getString("remark"));
        return data;
    }

    private Object relieveVip(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject vip = service.records().get("vips", "id", params.getString("id"));
        service.records().table("vips").remove(vip);
        return null;
    }
}
