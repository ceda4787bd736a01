/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the people pages of
 * the efficiency tab (main/efficiency/people: the team's groups with their attendance counts, a
 * group's staff, their arrival rankings and the staff of each status) and the two staff lists of
 * the footprint page (main/efficiency/footprint).
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A staff member's attendance of a day comes from the records the other pages keep: arrival is
 * the earlier of the day's clock-in ("clockRecords") and the badge's first entry ("inoutRecords"),
 * late when after the start of the staff's class ("classInfo"); field work (外勤) is a field-card
 * application ("workFieldApplications") signed by all, under way or done, that covers the day;
 * "vacations" are leave (vacationType 1, 请假) or holidays (2, 休假, the default); the staff member
 * is in (在勤) while the day's last badge record is an entry or the day's clock-in has no
 * clock-out. The team is the member's organisation and those under it; a group counts the staff of
 * its organisation and those under it who work the class asked for (classGroupId).
 * <ul>
 * <li>/Operator/getOperatorGroupListTest (classGroupId; orgCode, whose groups are listed, else the
 * member's own organisation; filterOrgCodeArray, the groups kept; the days: sDate and eDate, or
 * dateMode 2 the last 7 days, 3 this month, else today): dateAttendanceInfo [{date, groupInfo
 * [{orgId, orgCode, orgName, orgType, subGroupStatus 0 with groups under it / 1 without,
 * classInfo (the class's name), totalNum, manageNum, arrivalNum (due: all but those on leave or
 * holiday), realArrivalNum, nonArrivalNum, workLateNum, fieldWorkNum, vacationNum (leave),
 * hoildayNum, nonLeaveNum (on holiday but came), absenceNum (not come on a past day)}]}], the
 * newest day first.</li>
 * <li>/Operator/getOperatorListTest (orgCode, classGroupId, the days): staffList [{staffId,
 * staffName, staffPicPath, groupInfo (organisation), workAssignment, areaName (the badge's place),
 * date, inoutTime (arrival HH:mm or ""), inoutStatus (正常, 迟到, 未到, 外勤, 请假, 休假, 未休),
 * inoutFlag 1 when a badge record of the day carries a remark}].</li>
 * <li>/Ranking/getOpClockStatusTopTest (the same and rankingFlag 0 early, 1 late):
 * dateAttendanceTopInfo [{date, workTopInfo}], rows as the list's: those who came, earliest
 * first, or those who came late, latest first; a day with nobody is left out.</li>
 * <li>/Operator/getOperatorAttendanceList (orgCode, classGroupId, sDate, attendanceType 1 未到, 2
 * 迟到, 3 外勤, 4 请假, 5 实到, 6 在勤, 7 应休, 8 未休, page, limit): opAttendanceInfo [{staffId,
 * staffName, staffPicPath, orgName, workAssignment, areaName, onlineFlag 1 in now}], count, date
 * and page.</li>
 * <li>/Home/getOperatorList (page, limit): the team but the member, status 1 when the member
 * follows their footprint ("footprintSubscriptions", see {@link SearchApi}), else 0;
 * /Footprint/getOpFootprintSubscriptionList (page, limit): those the member follows, status 1;
 * each staffList [{staffId, staffName, staffPicPath, orgName, workAssignment, areaName, status}]
 * and count.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown organisation 90003, one outside the member's
 * team 90004.
 */
final class PeopleApi {

    static final int CODE_NOT_ALLOWED = 90004;
    /** At most this many days in one answer. */
    static final int MAX_DAYS = 31;

    static final int NOT_ARRIVED = 1;
    static final int LATE = 2;
    static final int FIELD = 3;
    static final int LEAVE = 4;
    static final int ARRIVED = 5;
    static final int IN = 6;
    static final int HOLIDAY = 7;
    static final int NOT_RESTED = 8;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private PeopleApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Operator/getOperatorGroupListTest", StatisticsApi.refusable(PeopleApi::groupList));
        routes.authed("/Operator/getOperatorListTest", StatisticsApi.refusable(PeopleApi::operatorList));
        routes.authed("/Ranking/getOpClockStatusTopTest", StatisticsApi.refusable(PeopleApi::ranking));
        routes.authed("/Operator/getOperatorAttendanceList", StatisticsApi.refusable(PeopleApi::attendanceList));
        routes.authed("/Home/getOperatorList", PeopleApi::footprintStaff);
        routes.authed("/Footprint/getOpFootprintSubscriptionList", PeopleApi::followedStaff);
    }

    // ------------------------------------------------------------------ groups, lists, rankings

    static Map<String, Object> groupList(Request request, Store store) {
        Map<String, Object> shift = shift(store, request);
        List<Map<String, Object>> orgs = new ArrayList<>();
        if (request.has("orgCode")) {
            orgs.addAll(store.children(org(request, store).get("orgId")));
        } else {
            Map<String, Object> me = store.findStaff(request.session().staffId);
            Map<String, Object> own = me == null ? null : store.findOrganization(me.get("orgId"));
            if (own != null) {
                orgs.add(own);
            }
        }
        List<String> kept = new ArrayList<>();
        for (Object code : request.list("filterOrgCodeArray")) {
            kept.add(Store.text(code));
        }
        orgs.removeIf(org -> !kept.isEmpty() && !kept.contains(Store.text(org.get("orgCode"))));
        String today = StatisticsApi.today(store).format(DAY);
        List<Object> days = new ArrayList<>();
        for (String date : days(request, store)) {
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> org : orgs) {
                int[] counts = new int[NOT_RESTED + 1];
                int managers = 0;
                List<Map<String, Object>> staff = staffOf(store, org, shift);
                for (Map<String, Object> person : staff) {
                    managers += Store.number(person.get("manager"), 1) == 2 ? 1 : 0;
                    Attendance attendance = attendance(store, person, date);
                    for (int type = NOT_ARRIVED; type <= NOT_RESTED; type++) {
                        counts[type] += attendance.is(type) ? 1 : 0;
                    }
                }
                groups.add(Json.map("orgId", org.get("orgId"), "orgCode", org.get("orgCode"),
                        "orgName", org.get("orgName"), "orgType", Store.number(org.get("orgType"), 0),
                        "subGroupStatus", store.children(org.get("orgId")).isEmpty() ? 1 : 0,
                        "classInfo", shift.get("className"), "totalNum", staff.size(), "manageNum", managers,
                        "arrivalNum", staff.size() - counts[LEAVE] - counts[HOLIDAY],
                        "realArrivalNum", counts[ARRIVED], "nonArrivalNum", counts[NOT_ARRIVED],
                        "workLateNum", counts[LATE], "fieldWorkNum", counts[FIELD], "vacationNum", counts[LEAVE],
                        "hoildayNum", counts[HOLIDAY], "nonLeaveNum", counts[NOT_RESTED],
                        "absenceNum", date.compareTo(today) < 0 ? counts[NOT_ARRIVED] : 0));
            }
            days.add(Json.map("date", date, "groupInfo", groups));
        }
        return Routes.ok("dateAttendanceInfo", days);
    }

    static Map<String, Object> operatorList(Request request, Store store) {
        Map<String, Object> shift = shift(store, request);
        Map<String, Object> org = org(request, store);
        List<Object> rows = new ArrayList<>();
        for (String date : days(request, store)) {
            for (Map<String, Object> person : staffOf(store, org, shift)) {
                rows.add(attendance(store, person, date).row(store));
            }
        }
        return Routes.ok("staffList", rows);
    }

    static Map<String, Object> ranking(Request request, Store store) {
        long flag = request.num("rankingFlag", -1);
        if (flag != 0 && flag != 1) {
            throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "排行类型错误");
        }
        Map<String, Object> shift = shift(store, request);
        Map<String, Object> org = org(request, store);
        List<Object> days = new ArrayList<>();
        for (String date : days(request, store)) {
            List<Attendance> ranked = new ArrayList<>();
            for (Map<String, Object> person : staffOf(store, org, shift)) {
                Attendance attendance = attendance(store, person, date);
                if (attendance.is(flag == 0 ? ARRIVED : LATE)) {
                    ranked.add(attendance);
                }
            }
            Comparator<Attendance> byArrival = Comparator.comparing(a -> a.arrival);
            ranked.sort(flag == 0 ? byArrival : byArrival.reversed());
            List<Object> rows = new ArrayList<>();
            for (Attendance attendance : ranked) {
                rows.add(attendance.row(store));
            }
            if (!rows.isEmpty()) {
                days.add(Json.map("date", date, "workTopInfo", rows));
            }
        }
        return Routes.ok("dateAttendanceTopInfo", days);
    }

    static Map<String, Object> attendanceList(Request request, Store store) {
        long type = request.num("attendanceType", 0);
        if (type < NOT_ARRIVED || type > NOT_RESTED) {
            throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "人员状态类型错误");
        }
        Map<String, Object> shift = shift(store, request);
        Map<String, Object> org = org(request, store);
        String date = StatisticsApi.day(request.str("sDate"), "请选择日期").format(DAY);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> person : staffOf(store, org, shift)) {
            Attendance attendance = attendance(store, person, date);
            if (attendance.is((int) type)) {
                Map<String, Object> row = person(store, person);
                row.put("onlineFlag", attendance.in ? 1 : 0);
                found.add(row);
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        return Routes.ok("opAttendanceInfo", page, "count", found.size(), "date", date,
                "page", request.num("page", 1));
    }

    // ------------------------------------------------------------------ the footprint's staff lists

    static Map<String, Object> footprintStaff(Request request, Store store) {
        String me = request.session().staffId;
        List<Map<String, Object>> found = new ArrayList<>();
        for (String staffId : MessageApi.team(store, me)) {
            if (!staffId.equals(me)) {
                found.add(store.findStaff(staffId));
            }
        }
        return staffPage(request, store, found);
    }

    static Map<String, Object> followedStaff(Request request, Store store) {
        return staffPage(request, store, SearchApi.followed(store, request.session().staffId));
    }

    private static Map<String, Object> staffPage(Request request, Store store, List<Map<String, Object>> found) {
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Map<String, Object>> followed = SearchApi.followed(store, request.session().staffId);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> staff : page) {
            Map<String, Object> row = person(store, staff);
            row.put("status", followed.contains(staff) ? 1 : 0);
            rows.add(row);
        }
        return Routes.ok("staffList", rows, "count", found.size());
    }

    // ------------------------------------------------------------------ a staff member's day

    /** One staff member's attendance of one day. */
    private static final class Attendance {
        Map<String, Object> staff;
        String date;
        /** HH:mm, or "" when the staff member did not come. */
        String arrival = "";
        boolean late;
        boolean field;
        boolean leave;
        boolean holiday;
        boolean in;
        boolean remark;

        boolean is(int type) {
            switch (type) {
                case NOT_ARRIVED:
                    return arrival.isEmpty() && !field && !leave && !holiday;
                case LATE:
                    return late;
                case FIELD:
                    return field;
                case LEAVE:
                    return leave;
                case ARRIVED:
                    return !arrival.isEmpty();
                case IN:
                    return in;
                case HOLIDAY:
                    return holiday;
                default:
                    return holiday && !arrival.isEmpty();
            }
        }

        String status() {
            if (leave) {
                return "请假";
            }
            if (holiday) {
                return arrival.isEmpty() ? "休假" : "未休";
            }
            if (arrival.isEmpty()) {
                return field ? "外勤" : "未到";
            }
            return late ? "迟到" : "正常";
        }

        /** A row of the people list and its rankings. */
        Map<String, Object> row(Store store) {
            Map<String, Object> row = person(store, staff);
            row.put("groupInfo", row.remove("orgName"));
            row.put("date", date);
            row.put("inoutTime", arrival);
            row.put("inoutStatus", status());
            row.put("inoutFlag", remark ? 1 : 0);
            return row;
        }
    }

    private static Attendance attendance(Store store, Map<String, Object> staff, String date) {
        Attendance attendance = new Attendance();
        attendance.staff = staff;
        attendance.date = date;
        String staffId = Store.text(staff.get("staffId"));
        SearchApi.Day day = SearchApi.day(store, staff, date);
        for (Map<String, Object> record : day.records) {
            long flag = Store.number(record.get("attendanceFlag"), 1);
            attendance.remark |= flag != 1 && flag != 5;
            boolean entry = Store.number(record.get("inoutStatus"), 0) == 0;
            attendance.arrival = entry ? earlier(attendance.arrival, Store.text(record.get("time")).substring(11, 16))
                    : attendance.arrival;
            attendance.in = entry;
        }
        for (Map<String, Object> clock : MessageApi.maps(store.list("clockRecords"))) {
            String clockIn = Store.text(clock.get("clockIn"));
            if (staffId.equals(Store.text(clock.get("staffId"))) && date.equals(Store.text(clock.get("date")))
                    && !clockIn.isEmpty()) {
                attendance.arrival = earlier(attendance.arrival, clockIn);
                attendance.in |= Store.text(clock.get("clockOut")).isEmpty();
            }
        }
        Map<String, Object> shift = classOf(store, staff);
        attendance.late = !attendance.arrival.isEmpty() && shift != null
                && attendance.arrival.compareTo(Store.text(shift.get("classWork1"))) > 0;
        if (day.vacation != null) {
            attendance.leave = Store.number(day.vacation.get("vacationType"), 2) == 1;
            attendance.holiday = !attendance.leave;
        }
        for (Map<String, Object> application : MessageApi.maps(store.list("workFieldApplications"))) {
            boolean signed = true;
            for (Map<String, Object> signature : MessageApi.maps(list(application.get("signatures")))) {
                signed &= Store.number(signature.get("signatureStatus"), 0) == 1;
            }
            long status = Store.number(application.get("status"), 0);
            attendance.field |= staffId.equals(Store.text(application.get("staffId"))) && signed
                    && (status == 0 || status == 1)
                    && date.compareTo(Store.text(application.get("applicationStime")).substring(0, 10)) >= 0
                    && date.compareTo(Store.text(application.get("applicationEtime")).substring(0, 10)) <= 0;
        }
        return attendance;
    }

    private static String earlier(String time, String other) {
        return time.isEmpty() || other.compareTo(time) < 0 ? other : time;
    }

    // ------------------------------------------------------------------ helpers

    /** The class asked for (classGroupId); refused when there is no such class. */
    static Map<String, Object> shift(Store store, Request request) {
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (request.has("classGroupId") && request.str("classGroupId").equals(Store.text(shift.get("classGroupId")))) {
                return shift;
            }
        }
        throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "请选择班别");
    }

    /** The staff of the organisation and those under it who work the class. */
    static List<Map<String, Object>> staffOf(Store store, Map<String, Object> org, Map<String, Object> shift) {
        List<String> orgIds = new ArrayList<>();
        for (Map<String, Object> o : store.subtree(org.get("orgId"))) {
            orgIds.add(Store.text(o.get("orgId")));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> person : store.staff) {
            if (orgIds.contains(Store.text(person.get("orgId")))
                    && Store.text(person.get("classGroupId")).equals(Store.text(shift.get("classGroupId")))) {
                found.add(person);
            }
        }
        return found;
    }

    /** The staff member's name, picture, organisation, job and the badge's place. */
    static Map<String, Object> person(Store store, Map<String, Object> staff) {
        Map<String, Object> row = MessageApi.staff(store, staff.get("staffId"));
        Map<String, Object> place = WorkDynamicsApi.badgeLocation(store, Store.text(staff.get("staffId")));
        row.put("staffId", staff.get("staffId"));
        row.put("staffPicPath", Store.text(staff.get("staffPicPath")));
        row.put("workAssignment", Store.text(staff.get("jobTitle")));
        row.put("areaName", place == null ? "" : place.get("locationName"));
        return row;
    }

    /** The organisation of orgCode, which must be the member's or one under it. */
    private static Map<String, Object> org(Request request, Store store) {
        String code = request.str("orgCode", "");
        if (code.isEmpty()) {
            throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "请选择组织");
        }
        for (Map<String, Object> org : store.organizations) {
            if (code.equals(Store.text(org.get("orgCode")))) {
                if (!MessageApi.orgs(store, request.session().staffId).contains(Store.text(org.get("orgId")))) {
                    throw new StatisticsApi.Refused(CODE_NOT_ALLOWED, "无权查看该组织");
                }
                return org;
            }
        }
        throw new StatisticsApi.Refused(Store.CODE_NOT_FOUND, "组织不存在");
    }

    /** The days asked for, the newest first: sDate to eDate, or dateMode 2 the last 7, 3 this month, else today. */
    private static List<String> days(Request request, Store store) {
        LocalDate today = StatisticsApi.today(store);
        LocalDate from = today;
        LocalDate to = today;
        if (request.has("sDate") || request.has("eDate")) {
            from = StatisticsApi.day(request.str("sDate"), "请选择开始日期和结束日期");
            to = StatisticsApi.day(request.str("eDate"), "请选择开始日期和结束日期");
            if (to.isBefore(from)) {
                throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "结束日期不能早于开始日期");
            }
            if (ChronoUnit.DAYS.between(from, to) >= MAX_DAYS) {
                throw new StatisticsApi.Refused(Store.CODE_MISSING_PARAMETER, "最多查询" + MAX_DAYS + "天");
            }
        } else if (request.num("dateMode", 0) == 2) {
            from = today.minusDays(6);
        } else if (request.num("dateMode", 0) == 3) {
            from = today.withDayOfMonth(1);
        }
        List<String> days = new ArrayList<>();
        for (LocalDate date = to; !date.isBefore(from); date = date.minusDays(1)) {
            days.add(date.format(DAY));
        }
        return days;
    }

    private static Map<String, Object> classOf(Store store, Map<String, Object> person) {
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (Store.text(shift.get("classGroupId")).equals(Store.text(person.get("classGroupId")))) {
                return shift;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }
}
