/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the on/off-duty
 * pages of the efficiency tab (main/efficiency/onoff): the team's staff on duty and off duty in a
 * day, page by page, and their ranking by the time.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A staff member's day is the one the on/off details page shows ({@link SearchApi}): from the
 * badge's entries and exits ("inoutRecords"), the time in the work areas (on duty, 在岗) and the
 * time away between leaving and coming back (off duty, 脱岗). The team is the member's
 * organisation and those under it, the staff who work the class asked for (classGroupId).
 * <ul>
 * <li>/Operator/getOpOnlineList (classGroupId, sDate, today when not given, page, limit): groupInfo
 * {orgName (the member's organisation), date, totalNum, manageNum, onlineTime and offlineTime (the
 * team's hours on and off duty), showType 2 (the chart shows the sums)}, onlineInfo [{staffId,
 * staffName, staffPicPath, groupInfo (organisation), workAssignment, onlineFlag 1 in now,
 * onlineStatus "在岗" and the time}]: those who entered a work area that day; count, page.</li>
 * <li>/Operator/getOpOfflineList (the same): groupInfo and offlineInfo [{..., offlineFlag 1 out now,
 * offlineStatus "脱岗" and the time}]: those who left and came back that day; count, page.</li>
 * <li>/Ranking/getOpOnOffLineTop (rankingFlag 0 on duty, 1 off duty; classGroupId, sDate): date and
 * onOffLineTopInfo, the same rows, the longest time first.</li>
 * </ul>
 * A missing or wrong value answers 90002.
 */
final class OnOffApi {

    private OnOffApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Operator/getOpOnlineList", StatisticsApi.refusable((request, store) -> list(request, store, true)));
        routes.authed("/Operator/getOpOfflineList", StatisticsApi.refusable((request, store) -> list(request, store, false)));
        routes.authed("/Ranking/getOpOnOffLineTop", StatisticsApi.refusable(OnOffApi::ranking));
    }

    private static Map<String, Object> list(Request request, Store store, boolean on) {
        Map<String, Object> shift = PeopleApi.shift(store, request);
        String date = date(request, store);
        List<Map<String, Object>> team = team(store, request, shift);
        long onMinutes = 0;
        long offMinutes = 0;
        int managers = 0;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> person : team) {
            SearchApi.Day day = SearchApi.day(store, person, date);
            onMinutes += day.effective;
            offMinutes += day.away;
            managers += Store.number(person.get("manager"), 1) == 2 ? 1 : 0;
            if (on ? entered(day) : day.away > 0) {
                found.add(row(store, day, on));
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        Map<String, Object> me = store.findStaff(request.session().staffId);
        Map<String, Object> org = me == null ? null : store.findOrganization(me.get("orgId"));
        Map<String, Object> group = Json.map("orgName", org == null ? "" : org.get("orgName"), "date", date,
                "totalNum", team.size(), "manageNum", managers, "onlineTime", hours(onMinutes),
                "offlineTime", hours(offMinutes), "showType", 2);
        return Routes.ok("groupInfo", group, on ? "onlineInfo" : "offlineInfo", page, "count", found.size(),
                "page", request.num("page", 1));
    }

    static Map<String, Object> ranking(Request request, Store store) {
        long flag = request.num("rankingFlag", -1);
        if (flag != 0 && flag != 1) {
            throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "排行类型错误");
        }
        boolean on = flag == 0;
        Map<String, Object> shift = PeopleApi.shift(store, request);
        String date = date(request, store);
        List<SearchApi.Day> ranked = new ArrayList<>();
        for (Map<String, Object> person : team(store, request, shift)) {
            SearchApi.Day day = SearchApi.day(store, person, date);
            if (on ? entered(day) : day.away > 0) {
                ranked.add(day);
            }
        }
        ranked.sort(Comparator.comparingLong((SearchApi.Day day) -> on ? day.effective : day.away).reversed());
        List<Object> rows = new ArrayList<>();
        for (SearchApi.Day day : ranked) {
            rows.add(row(store, day, on));
        }
        return Routes.ok("date", date, "onOffLineTopInfo", rows);
    }

    private static Map<String, Object> row(Store store, SearchApi.Day day, boolean on) {
        Map<String, Object> row = PeopleApi.person(store, day.staff);
        row.remove("areaName");
        row.put("groupInfo", row.remove("orgName"));
        boolean in = !day.records.isEmpty()
                && Store.number(day.records.get(day.records.size() - 1).get("inoutStatus"), 0) == 0;
        if (on) {
            row.put("onlineFlag", in ? 1 : 0);
            row.put("onlineStatus", "在岗" + SearchApi.duration(day.effective));
        } else {
            row.put("offlineFlag", in ? 0 : 1);
            row.put("offlineStatus", "脱岗" + SearchApi.duration(day.away));
        }
        return row;
    }

    private static boolean entered(SearchApi.Day day) {
        for (Map<String, Object> record : day.records) {
            if (Store.number(record.get("inoutStatus"), 0) == 0) {
                return true;
            }
        }
        return false;
    }

    /** The team's staff who work the class. */
    private static List<Map<String, Object>> team(Store store, Request request, Map<String, Object> shift) {
        List<Map<String, Object>> team = new ArrayList<>();
        for (String staffId : MessageApi.team(store, request.session().staffId)) {
            Map<String, Object> person = store.findStaff(staffId);
            if (Store.text(person.get("classGroupId")).equals(Store.text(shift.get("classGroupId")))) {
                team.add(person);
            }
        }
        return team;
    }

    /** sDate (yyyy-MM-dd), today when it is not given. */
    private static String date(Request request, Store store) {
        if (!request.has("sDate")) {
            return StatisticsApi.today(store).toString();
        }
        return StatisticsApi.day(request.str("sDate"), "日期错误").toString();
    }

    private static double hours(long minutes) {
        return Double.parseDouble(String.format(Locale.ROOT, "%.1f", minutes / 60.0));
    }
}
