/* Part of the back-end service's stand-in: a partner's partners and merchants. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class PartnerEndpoints {

    /** The figure each sort code of the partner list orders by, largest first. */
    private static final String[] SORTS = {"preincome", "signingTime", "devAll", "lineAll", "idle"};

    private final ServiceStandIn service;

    PartnerEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/partnerList", this::partnerList);
        service.on("common/partnerDetails", this::partnerDetails);
        service.on("edit/partnerAdd", this::partnerAdd);
        service.on("edit/partnerDel", this::partnerDel);
        service.on("edit/restPartnerPhone", this::partnerPhone);
        service.on("common/getMerchantList", this::merchantList);
        service.on("common/getMerchantDetails", p -> service.records().get("merchants", "id", p.getString("id")));
        service.on("edit/MerchantUpdate", this::merchantUpdate);
        service.on("edit/merchantDel", this::merchantDel);
    }

    /**
     * The partners under accountId (parentId; partner accounts send "0", the first level of
     * the network), with their figures, ordered by the sort code (1 to 5).
     */
    private Object partnerList(JSONObject params) {
        String parent = params.getString("accountId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject partner : service.records().where("partners", p -> p.getString("parentId").equals(parent))) {
            rows.add(figures(partner));
        }
        int sort = params.getIntValue("sort");
        if (sort >= 1 && sort <= SORTS.length) {
            String field = SORTS[sort - 1];
            Comparator<JSONObject> order = sort == 2 ? Comparator.comparing(p -> p.getString(field))
                    : Comparator.comparing(p -> new BigDecimal(p.getString(field)));
            rows.sort(order.reversed());
        }
        return rows;
    }

    private Object partnerDetails(JSONObject params) throws ServiceStandIn.Refusal {
        return figures(service.records().get("partners", "id", params.getString("partnerId")));
    }

    /** A copy of the partner with its income, devices, lines and stores counted from the records. */
    private JSONObject figures(JSONObject partner) {
        String id = partner.getString("id");
        Records records = service.records();
        List<JSONObject> devices = records.where("devices", d -> id.equals(d.getString("partnerId")));
        List<JSONObject> stores = records.where("stores", s -> id.equals(s.getString("partnerId")));
        long signed = stores.stream().filter(s -> !empty(s.getString("merchantId"))).count();
        JSONObject row = new JSONObject(true);
        row.putAll(partner);
        row.put("preincome", HomeEndpoints.income(records.where("orders", o -> id.equals(o.getString("partnerId"))), ""));
        row.put("devAll", devices.size());
        row.put("idle", devices.stream().filter(d -> empty(d.getString("storeId"))).count());
        row.put("onDev", devices.stream().filter(d -> "0".equals(d.getString("sta"))).count());
        row.put("lineAll", records.where("lines", l -> id.equals(l.getString("partnerId"))).size());
        row.put("signed", signed);
        row.put("noSigned", stores.size() - signed);
        return row;
    }

    /** Adds a partner under accountId (no id), with a sign-in account for its phone; or edits one. */
    private Object partnerAdd(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner;
        if (params.getString("id") == null) {
            String phone = params.getString("phone");
            freePhone("1", phone, null);
            partner = new JSONObject(true);
            partner.put("parentId", params.getString("accountId"));
            partner.put("phone", phone);
            partner.put("signingTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            service.records().add("partners", partner);
            JSONObject user = new JSONObject(true);
            user.put("phone", phone);
            user.put("password", "");
            user.put("trueName", params.getString("name"));
            user.put("isStaff", "0");
            user.put("accountType", "1");
            user.put("accountId", partner.getString("id"));
            service.records().add("users", user);
        } else {
            partner = service.records().get("partners", "id", params.getString("id"));
            moveAccount("1", partner.getString("id"), "trueName", params.getString("name"));
        }
        partner.put("tt", params.getString("type"));
        partner.put("fullName", params.getString("name"));
        partner.put("shareRatio", params.getString("ratio"));
        partner.put("remarks", params.getString("remarks"));
        return partner;
    }

    private Object partnerDel(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner = service.records().get("partners", "id", params.getString("id"));
        service.records().table("partners").remove(partner);
        dropAccounts("1", partner.getString("id"));
        return null;
    }

    private Object partnerPhone(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject partner = service.records().get("partners", "id", params.getString("id"));
        String phone = params.getString("phone");
        freePhone("1", phone, partner.getString("id"));
        moveAccount("1", partner.getString("id"), "phone", phone);
        partner.put("phone", phone);
        return null;
    }

    /** The merchants of the partner account id. */
    private Object merchantList(JSONObject params) {
        String partner = params.getString("id");
        return service.records().where("merchants", m -> m.getString("partnerId").equals(partner));
    }

    /** Changes only the fields the request carries; a new phone or name moves the merchant's sign-in too. */
    private Object merchantUpdate(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject merchant = service.records().get("merchants", "id", params.getString("id"));
        String phone = params.getString("phone");
        if (phone != null) {
            freePhone("3", phone, merchant.getString("id"));
            moveAccount("3", merchant.getString("id"), "phone", phone);
        }
        if (params.getString("name") != null) {
            moveAccount("3", merchant.getString("id"), "trueName", params.getString("name"));
        }
        for (Map.Entry<String, String> field : MerchantEndpoints.UPDATES.entrySet()) {
            if (params.containsKey(field.getKey())) {
                merchant.put(field.getValue(), params.get(field.getKey()));
            }
        }
        return merchant;
    }

    private Object merchantDel(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject merchant = service.records().get("merchants", "id", params.getString("id"));
        service.records().table("merchants").remove(merchant);
        dropAccounts("3", merchant.getString("id"));
        return null;
    }

    /** Refuses a phone that another account of this type signs in with. */
    private void freePhone(String type, String phone, String accountId) throws ServiceStandIn.Refusal {
        for (JSONObject user : service.records().where("users", u -> type.equals(u.getString("accountType")) && u.getString("phone").equals(phone))) {
            if (!user.getString("accountId").equals(accountId)) {
                throw new ServiceStandIn.Refusal("301", "该手机号已被其他账号使用");
            }
        }
    }

    /** The account's own sign-in (not its staff's) takes the new phone or name (field). */
    private void moveAccount(String type, String accountId, String field, String value) {
        for (JSONObject user : accounts(type, accountId)) {
            if (!"1".equals(user.getString("isStaff"))) {
                user.put(field, value);
            }
        }
    }

    /** Removes every sign-in of the account, its staff's too. */
    private void dropAccounts(String type, String accountId) {
        service.records().table("users").removeAll(accounts(type, accountId));
    }

    private List<JSONObject> accounts(String type, String accountId) {
        return service.records().where("users", u -> type.equals(u.getString("accountType")) && accountId.equals(u.getString("accountId")));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
