/* Part of the back-end service's stand-in: the revenue trend charts' income and order counts. */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static java.time.DayOfWeek.MONDAY;

class ChartEndpoints {

    private final ServiceStandIn service;

    ChartEndpoints(ServiceStandIn service) {
        this.service = service;
    }

    void register() {
        service.on("common/getIncomeTrend", params -> trend(params, true));
        service.on("common/getOrderTrend", params -> trend(params, false));
    }

    /**
     * The account's income (or order count) by day for the last eight days, by week for the last
     * eight weeks and by month for the last seven months, this one included. Each "date" is the
     * label the app matches: the day of month, the week of the year, the month ("05").
     */
    private Object trend(JSONObject params, boolean income) throws ServiceStandIn.Refusal {
        String id = params.getString("id");
        if (id == null) {
            throw new ServiceStandIn.Refusal("500", "缺少账号");
        }
        String owner = HomeEndpoints.owner(params.getString("type"));
        List<JSONObject> orders = service.records().where("orders",
                o -> id.equals(o.getString(owner)) && kind(o, params.getString("dev")));
        LocalDate today = LocalDate.now();
        JSONObject data = new JSONObject(true);
        data.put("day", periods(orders, today.minusDays(7), d -> d.format(DateTimeFormatter.ofPattern("dd")), income));
        data.put("week", periods(orders, today.with(TemporalAdjusters.previousOrSame(MONDAY)).minusWeeks(7), ChartEndpoints::week, income));
        data.put("month", periods(orders, today.withDayOfMonth(1).minusMonths(6), d -> d.format(DateTimeFormatter.ofPattern("MM")), income));
        return data;
    }

    /** dev (the chart's page): "0" every order, "1" power-bank rentals, "2" charging-line rentals (orderType "3"). */
    private static boolean kind(JSONObject order, String dev) {
        boolean line = "3".equals(order.getString("orderType"));
        return "1".equals(dev) ? !line : !"2".equals(dev) || line;
    }

    /** The week of the year as the app counts it (OkhttpUtils.getWeek: weeks from Monday), two digits. */
    private static String week(LocalDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return String.format("%02d", calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /** One row {date, income|count} for each period from the given day to today, oldest first. */
    private static JSONArray periods(List<JSONObject> orders, LocalDate from, Function<LocalDate, String> label, boolean income) {
        LocalDate today = LocalDate.now();
        Map<String, List<JSONObject>> periods = new LinkedHashMap<>();
        for (LocalDate day = from; !day.isAfter(today); day = day.plusDays(1)) {
            periods.putIfAbsent(label.apply(day), new ArrayList<>());
        }
        for (JSONObject order : orders) {
            LocalDate day = LocalDate.parse(order.getString("createTime").substring(0, 10));
            if (!day.isBefore(from) && !day.isAfter(today)) {
                periods.get(label.apply(day)).add(order);
            }
        }
        JSONArray rows = new JSONArray();
        periods.forEach((date, inPeriod) -> {
            JSONObject row = new JSONObject(true);
            row.put("date", date);
            row.put(income ? "income" : "count", income ? HomeEndpoints.income(inPeriod, "") : inPeriod.size());
            rows.add(row);
        });
        return rows;
    }
}
