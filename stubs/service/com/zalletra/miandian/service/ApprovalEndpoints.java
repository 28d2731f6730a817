/*
 * Part of the back-end service's stand-in: a partner's approvals of the applications that reach it
 * (table "applications"): device claims (kind "devApply"), points exchanges ("pointsConvert") and
 * super-VIP requests ("vipApply"), their details, the decision, and shipping devices for a claim.
 * status: 0 waiting, then for claims and exchanges 1 to ship, 2 shipped, 3 rejected; for VIP
 * requests 1 approved, 2 rejected. The rejection's reason is kept in "remarks".
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class ApprovalEndpoints {

    /** The kinds of application that reach a partner's approval lists. */
    private static final List<String> KINDS = List.of("devApply", "pointsConvert", "vipApply");

    private final ServiceStandIn service;

    ApprovalEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/devApprovalList", p -> list("devApply", p));
        service.on("common/pointsApproval", p -> list("pointsConvert", p));
        service.on("common/getVipApproval", p -> list("vipApply", p));
        service.on("common/devApplyDetails", p -> details("devApply", p));
        service.on("common/pointsDetails", p -> details("pointsConvert", p));
        service.on("edit/isApproval", p -> decide("devApply", p, "3"));
        service.on("edit/integralApproval", p -> decide("pointsConvert", p, "3"));
        service.on("edit/approvalVIP", p -> decide("vipApply", p, "2"));
        service.on("edit/devDivide", this::devDivide);
    }

    private Records records() {
        return service.records();
    }

    /**
     * Whether the account decides on the application: the partner an exchange was asked of
     * (converId), else the applicant's parent, where "0" is the first level under a partner
     * account (as the partner list reads it).
     */
    private static boolean approves(Records records, JSONObject application, String account) {
        String to = application.getString("converId");
        if (blank(to)) {
            JSONObject applicant = records.find("partners", "id", application.getString("partnerId"));
            to = applicant == null ? null : applicant.getString("parentId");
        }
        return account != null && !account.equals(application.getString("partnerId"))
                && (account.equals(to) || "0".equals(to));
    }

    /** How many applications of the approval lists the account decides on, in every status. */
    static int count(Records records, String account) {
        return records.where("applications", a -> KINDS.contains(a.getString("kind")) && approves(records, a, account)).size();
    }

    /** The account's applications of a kind in one status, newest first, under the filter. */
    private Object list(String kind, JSONObject params) {
        String account = params.getString("id");
        String status = params.getString("status");
        List<JSONObject> found = records().where("applications", a -> kind.equals(a.getString("kind"))
                && Objects.equals(status, a.getString("status")) && approves(records(), a, account)
                && (blank(params.getString("start")) || a.getString("createTime").compareTo(params.getString("start").trim()) >= 0)
                && (blank(params.getString("end")) || a.getString("createTime").compareTo(params.getString("end").trim()) <= 0)
                && contains(a.getString("trueName"), params.getString("name"))
                && contains(a.getString("phone"), params.getString("phone"))
                && (blank(params.getString("storeId")) || params.getString("storeId").equals(a.getString("storeId"))));
        found.sort(Comparator.comparing((JSONObject a) -> a.getString("createTime")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : found) {
            JSONObject row = (JSONObject) a.clone();
            row.putIfAbsent("remarks", "");
            rows.add(row);
        }
        return Page.of(rows, params);
    }

    private JSONObject application(String kind, String id) throws ServiceStandIn.Refusal {
        JSONObject application = records().get("applications", "id", id);
        if (!kind.equals(application.getString("kind"))) {
            throw new ServiceStandIn.Refusal("500", "记录不存在: " + id);
        }
        return application;
    }

    /** A claim or exchange; an exchange's readers show the delivery address from addressId. */
    private Object details(String kind, JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject data = (JSONObject) application(kind, params.getString("id")).clone();
        if (kind.equals("pointsConvert")) {
            data.put("addressId", data.getString("address"));
        }
        String voucher = data.getString("voucher");
        if (voucher != null && voucher.startsWith("files/")) {
            data.put("voucher", service.url() + voucher);   // the data file's pictures, on the stand-in
        }
        data.putIfAbsent("remarks", "");
        return data;
    }

    /** Approves (status 1) or rejects with a reason a waiting application; a claim to ship may still be rejected. */
    private Object decide(String kind, JSONObject params, String rejected) throws ServiceStandIn.Refusal {
        JSONObject application = application(kind, params.getString("id"));
        String status = params.getString("status");
        String now = application.getString("status");
        boolean reject = rejected.equals(status);
        if (!reject && !"1".equals(status)) {
            throw new ServiceStandIn.Refusal("500", "审批状态有误");
        }
        if (!"0".equals(now) && !(reject && "1".equals(now) && !"vipApply".equals(kind))) {
            throw new ServiceStandIn.Refusal("301", "该申请已处理");
        }
        application.put("status", status);
        application.put("auditTime", LocalDateTime.now().format(DeviceEndpoints.TIME));
        if (reject) {
            application.put("remarks", params.getString("remark"));
        }
        return null;
    }

    /**
     * Ships the idle devices of "list" (serials, each followed by a comma) for a claim (type 1) or
     * an exchange (type 2) that waits for shipping: they become the applicant's idle devices.
     */
    private Object devDivide(JSONObject params) throws ServiceStandIn.Refusal {
        String type = params.getString("type");
        String kind = "1".equals(type) ? "devApply" : "2".equals(type) ? "pointsConvert" : null;
        if (kind == null) {
            throw new ServiceStandIn.Refusal("500", "类型有误");
        }
        JSONObject application = application(kind, params.getString("id"));
        if (!"1".equals(application.getString("status"))) {
            throw new ServiceStandIn.Refusal("301", "该申请不在待发货状态");
        }
        List<JSONObject> devices = new ArrayList<>();
        List<String> sns = new ArrayList<>();
        for (String sn : String.valueOf(params.getString("list")).split(",")) {
            if (blank(sn)) {
                continue;
            }
            JSONObject device = records().find("devices", "sn", sn.trim());
            if (device == null || DeviceEndpoints.placed(device)) {
                throw new ServiceStandIn.Refusal("301", "设备不可分配: " + sn.trim());
            }
            devices.add(device);
            sns.add(sn.trim());
        }
        if (devices.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "请先录入设备！");
        }
        for (JSONObject device : devices) {
            device.put("partnerId", application.getString("partnerId"));
        }
        application.put("status", "2");
        application.put("devices", String.join(",", sns));
        return new ServiceStandIn.Reply("发货成功");
    }

    private static boolean contains(String value, String part) {
        return blank(part) || value != null && value.contains(part.trim());
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
