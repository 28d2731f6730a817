/* Part of the back-end service's stand-in: balances, bills, withdrawals, payout accounts and prepaid fees. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class FinanceEndpoints {

    /** Payout type as the app sends it (1 WeChat, 2 Alipay, 3 bank card) and the finance field that binds it. */
    private static final Map<String, String> PAYOUTS = Map.of("1", "wxAppUser", "2", "aliAppUser", "3", "bankNo");

    private final ServiceStandIn service;

    FinanceEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getFinance", this::finance);
        service.on("edit/addWithdrawal", this::addWithdrawal);
        service.on("common/getWithdrawal", this::withdrawals);
        service.on("common/incomeDetails", this::incomeDetails);
        service.on("common/billDetails", this::billDetails);
        service.on("aliPay/getAuthInfo", this::aliAuthInfo);
        service.on("aliPay/bindAliUser", this::bindAliUser);
        service.on("wxPay/bindWxUser", this::bindWxUser);
        service.on("common/getBankCode", params -> service.records().table("banks"));
        service.on("edit/bindBankCard", this::bindBankCard);
        service.on("common/getPreCostList", this::preCosts);
    }

    /** The finance record of the account of this id and type (1 partner, 3 merchant). */
    private JSONObject account(String id, String type) throws ServiceStandIn.Refusal {
        for (JSONObject row : service.records().table("finance")) {
            if (row.getString("accountId").equals(id) && row.getString("accountType").equals(type)) {
                return row;
            }
        }
        throw new ServiceStandIn.Refusal("500", "账户不存在: " + id);
    }

    /** The account's records of a table: those whose merchantId or partnerId holds its id. */
    private List<JSONObject> owned(String table, String id, String type) {
        String owner = HomeEndpoints.owner(type);
        return service.records().where(table, row -> id != null && id.equals(row.getString(owner)));
    }

    static String sum(List<JSONObject> rows, String field, Predicate<JSONObject> test) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            if (test.test(row)) {
                sum = sum.add(new BigDecimal(row.getString(field)));
            }
        }
        return sum.setScale(2).toPlainString();
    }

    /** Balances and the bound payout accounts; an unbound one answers "". */
    private Object finance(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        String type = params.getString("type");
        JSONObject account = account(id, type);
        JSONObject data = new JSONObject(true);
        data.put("cashoutMoney", account.getString("cashoutMoney"));
        data.put("uncollected", account.getString("uncollected"));
        data.put("income", HomeEndpoints.income(owned("orders", id, type), ""));
        data.put("withdrawaling", sum(owned("withdrawals", id, type), "applyAmount",
                w -> "1".equals(w.getString("status")) || "2".equals(w.getString("status"))));
        data.put("frozenMoney", account.getString("frozenMoney"));
        data.put("preCost", sum(owned("preCosts", id, type), "preMoney", p -> true));
        data.put("brokerage", account.getString("brokerage"));
        data.put("wxAppUser", account.containsKey("wxAppUser") ? account.get("wxAppUser") : "");
        data.put("aliAppUser", account.containsKey("aliAppUser") ? account.get("aliAppUser") : "");
        String bankNo = account.getString("bankNo");
        data.put("encBankNo", bankNo == null ? "" : "**** **** **** " + bankNo.substring(bankNo.length() - 4));
        return data;
    }

    /** Takes the amount off the balance and records the application as not yet reviewed (status 1). */
    private Object addWithdrawal(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("accountId");
        String type = params.getString("accountType");
        JSONObject account = account(id, type);
        BigDecimal apply = new BigDecimal(params.getString("applyAmount"));
        BigDecimal balance = new BigDecimal(account.getString("cashoutMoney"));
        if (apply.compareTo(balance) > 0) {
            throw new ServiceStandIn.Refusal("301", "可提现金额不足");
        }
        String payout = PAYOUTS.get(params.getString("type"));
        if (payout == null || account.get(payout) == null) {
            throw new ServiceStandIn.Refusal("301", "提现账户未绑定");
        }
        JSONObject user = service.records().get("users", "id", params.getString("id"));
        account.put("cashoutMoney", balance.subtract(apply).setScale(2).toPlainString());
        JSONObject row = new JSONObject(true);
        row.put(HomeEndpoints.owner(type), id);
        row.put("trueName", user.getString("trueName"));
        row.put("type", params.getString("type"));
        row.put("applyAmount", params.getString("applyAmount"));
        row.put("amount", params.getString("amount"));
        row.put("poundage", params.getString("poundage"));
        row.put("status", "1");
        row.put("remark", "");
        row.put("applyTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return service.records().add("withdrawals", row);
    }

    /** The account's withdrawals, newest first, by status, payout type and apply time when given. */
    private Object withdrawals(JSONObject params) {
        String status = params.getString("status");
        String type = params.getString("type");
        String start = params.getString("start");
        String end = params.getString("end");
        List<JSONObject> rows = owned("withdrawals", params.getString("id"), params.getString("accountType"));
        rows.removeIf(w -> status != null && !status.equals(w.getString("status"))
                || type != null && !type.equals(w.getString("type"))
                || start != null && w.getString("applyTime").compareTo(start) < 0
                || end != null && w.getString("applyTime").compareTo(end) > 0);
        rows.sort(Comparator.comparing((JSONObject w) -> w.getString("applyTime")).reversed());
        return Page.of(rows, params);
    }

    /**
     * Each day from start to end: income (bill types 1, 3) and refunds (types 2, 4), and their sums;
     * a merchant's deatilAbility as its partner sets it on the merchants record (a partner, type 1, has none).
     */
    private Object incomeDetails(JSONObject params) throws ServiceStandIn.Refusal {
        String id = params.getString("accountId");
        String type = params.getString("accountType");
        JSONObject account = service.records().get("1".equals(type) ? "partners" : "merchants", "id", id);
        List<JSONObject> bills = owned("bills", id, type);
        Predicate<JSONObject> income = b -> "1".equals(b.getString("incomeType")) || "3".equals(b.getString("incomeType"));
        JSONArray list = new JSONArray();
        List<JSONObject> inRange = new ArrayList<>();
        LocalDate end = LocalDate.parse(params.getString("end"));
        for (LocalDate day = LocalDate.parse(params.getString("start")); !day.isAfter(end); day = day.plusDays(1)) {
            String date = day.toString();
            List<JSONObject> ofDay = new ArrayList<>();
            bills.stream().filter(b -> b.getString("shareTime").startsWith(date)).forEach(ofDay::add);
            inRange.addAll(ofDay);
            JSONObject row = new JSONObject(true);
            row.put("date", date);
            row.put("income", sum(ofDay, "shareMoney", income));
            row.put("refund", sum(ofDay, "shareMoney", income.negate()));
            list.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("incomeSum", sum(inRange, "shareMoney", income));
        data.put("refundSum", sum(inRange, "shareMoney", income.negate()));
        data.put("deatilAbility", account.getString("deatilAbility"));
        data.put("list", list);
        return data;
    }

    /** One day's bills of the account, newest first, by order number and bill type when given. */
    private Object billDetails(JSONObject params) throws ServiceStandIn.Refusal {
        String date = params.getString("date");
        String order = params.getString("order");
        String type = params.getString("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : owned("bills", params.getString("accountId"), params.getString("accountType"))) {
            JSONObject used = service.records().get("orders", "id", bill.getString("orderId"));
            if (!bill.getString("shareTime").startsWith(date)
                    || order != null && !used.getString("orderNum").contains(order)
                    || type != null && !type.equals(bill.getString("incomeType"))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("usedId", used.getString("id"));
            row.put("orderId", used.getString("orderNum"));
            row.put("orderNumber", used.getString("orderNum"));
            row.put("shareTime", bill.getString("shareTime"));
            row.put("shareMoney", bill.getString("shareMoney"));
            row.put("incomeType", bill.getString("incomeType"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JSONObject b) -> b.getString("shareTime")).reversed());
        return Page.of(rows, params);
    }

    /** The request the Alipay sign-in is started with; the sign-in itself is Alipay's. */
    private Object aliAuthInfo(JSONObject params) {
        return "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&target_id=" + System.nanoTime();
    }

    /** Binds the Alipay user that a completed Alipay sign-in answered. */
    private Object bindAliUser(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject account = account(params.getString("id"), params.getString("type"));
        String user = params.getString("user_id");
        if (params.getString("authCode") == null || user == null || user.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "支付宝授权无效");
        }
        account.put("aliAppUser", payoutUser("支付宝用户" + user.substring(Math.max(user.length() - 4, 0)), user));
        return null;
    }

    /** Binds the WeChat user whose sign-in code WeChat answered. */
    private Object bindWxUser(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject account = account(params.getString("id"), params.getString("type"));
        String code = params.getString("code");
        if (code == null || code.isEmpty()) {
            throw new ServiceStandIn.Refusal("301", "微信授权无效");
        }
        account.put("wxAppUser", payoutUser("微信用户", code));
        return null;
    }

    private JSONObject payoutUser(String nickName, String userId) {
        JSONObject user = new JSONObject(true);
        user.put("nickName", nickName);
        user.put("userId", userId);
        user.put("avatar", service.url() + "files/avatar.jpg");   // one placeholder picture for every bound account
        return user;
    }

    private Object bindBankCard(JSONObject params) throws ServiceStandIn.Refusal {
        JSONObject account = account(params.getString("id"), params.getString("type"));
        String number = params.getString("bankNumbers");
        if (number == null || !number.matches("\\d{12,19}")) {
            throw new ServiceStandIn.Refusal("301", "银行卡号格式不正确");
        }
        account.put("bankHolder", params.getString("name"));
        account.put("bankName", params.getString("bank"));
        account.put("bankNo", number);
        return null;
    }

    /** The account's prepaid fees, newest first, with their order's number, store and amount. */
    private Object preCosts(JSONObject params) throws ServiceStandIn.Refusal {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject pre : owned("preCosts", params.getString("Id"), params.getString("accountType"))) {
            JSONObject order = service.records().get("orders", "id", pre.getString("orderId"));
            JSONObject row = new JSONObject(true);
            row.put("preType", pre.getString("preType"));
            row.put("orderNumber", order.getString("orderNum"));
            row.put("storeName", service.records().get("stores", "id", order.getString("storeId")).getString("storeName"));
            row.put("shareMoney", order.getString("money"));
            row.put("preMoney", pre.getString("preMoney"));
            row.put("createTime", pre.getString("createTime"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JSONObject p) -> p.getString("createTime")).reversed());
        return Page.of(rows, params);
    }
}
