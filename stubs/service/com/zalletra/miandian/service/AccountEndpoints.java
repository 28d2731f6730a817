/* Part of the back-end service's stand-in: sign-in, SMS codes and account settings. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountEndpoints {

    private final ServiceStandIn service;
    /** The last code issued for each phone; stands in for the SMS that carries it. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/login", this::login);
        service.on("common/getcode", this::getCode);
        service.on("edit/resetPass", this::resetPass);
        service.on("common/getUserInfo", this::userInfo);
    }

    /** type 3 merchant, 1 partner (or its staff); logintype 0 password, 1 the last SMS code. */
    private Object login(JSONObject params) throws ServiceStandIn.Refusal {
        String phone = params.getString("phone");
        JSONObject user = null;
        for (JSONObject row : service.records().where("users", u -> u.getString("phone").equals(phone))) {
            if (row.getString("accountType").equals(params.getString("type"))) {
                user = row;
            }
        }
        if (user == null) {
            throw new ServiceStandIn.Refusal("301", "账号不存在");
        }
        String given = params.getString("pwd");
        if ("1".equals(params.getString("logintype"))) {
            if (given == null || !given.equals(codes.get(phone))) {
                throw new ServiceStandIn.Refusal("301", "验证码错误");
            }
            codes.remove(phone);
        } else if (given == null || given.isEmpty() || !given.equals(user.getString("password"))) {
            throw new ServiceStandIn.Refusal("301", "密码错误");
        }
        user.put("lastLoginTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return user;
    }

    /** Issues a fresh six-digit code for the phone and answers it as the callers read it. */
    private Object getCode(JSONObject params) throws ServiceStandIn.Refusal {
        String phone = params.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ServiceStandIn.Refusal("301", "手机号格式不正确");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return code;
    }

    /**
     * Sets the signed-in user's password ("pwd") or phone ("phone"), whichever is sent; an account's
     * own sign-in (not its staff's) moves the phone of its partners or merchants record too.
     */
    private Object resetPass(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject user = service.records().get("users", "id", params.getString("id"));
        if (params.containsKey("pwd")) {
            user.put("password", params.getString("pwd"));
        }
        if (params.containsKey("phone")) {
            if (!"1".equals(user.getString("isStaff"))) {
                service.records().get("3".equals(user.getString("accountType")) ? "merchants" : "partners", "id", user.getString("accountId"))
                        .put("phone", params.getString("phone"));
            }
            user.put("phone", params.getString("phone"));
        }
        return null;
    }

    /**
     * The personal centre of the account of this id and type (1 partner, 3 merchant): its owner's
     * name and phone, its share ratio and the service number; a partner also gets the counts of its
     * approvals and applications and its points.
     */
    private Object userInfo(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        String type = params.getString("type");
        Records records = service.records();
        List<JSONObject> owners = records.where("users", u -> u.getString("accountId").equals(id)
                && u.getString("accountType").equals(type) && "0".equals(u.getString("isStaff")));
        if (owners.isEmpty()) {
            throw new ServiceStandIn.Refusal("500", "账号不存在: " + id);
        }
        boolean partner = "1".equals(type);
        JSONObject account = records.get(partner ? "partners" : "merchants", "id", id);
        JSONObject data = new JSONObject(true);
        data.put("name", owners.get(0).getString("trueName"));
        data.put("phone", owners.get(0).getString("phone"));
        data.put("shareRatio", account.getString("shareRatio"));
        data.put("tel", records.table("settings").get(0).getString("tel"));
        if (partner) {
            data.put("approval", ApprovalEndpoints.count(records, id));
            data.put("apply", records.where("applications", a -> id.equals(a.getString("partnerId"))).size());
            data.put("point", account.getIntValue("point"));
            data.put("icePoint", account.getIntValue("icePoint"));
        }
        return data;
    }

    /** The last code issued for a phone, as the SMS would show it. */
    String lastCode(String phone) {
        return codes.get(phone);
    }
}
