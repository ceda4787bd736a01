/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the statistics pages
 * and the temperature checks of the efficiency tab (main/efficiency/statistics,
 * main/efficiency/temperature): the team's figures computed from its staff, their clock-in
 * records and the abnormal notices; the active staff and reminding the others; temperature checks.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All figures are those of the member's team: the staff of the member's organisation and those
 * under it. A day's work comes from the seed's "clockRecords" {staffId, date, clockIn, clockOut}:
 * the minutes from clockIn to clockOut (a clockOut before the clockIn is the next morning), and
 * overtime the minutes after the end of the staff's class ("classInfo"), counted from 30. A staff
 * member with a record in the last 7 days (today included) is active. Abnormal figures count the
 * seed's "abnormalNews" (abnormalType 1 leave work, 2 prohibited area, 3 overwork) by their fDate.
 * Weeks are ISO weeks (from Monday; year and number as the app's week picker gives them).
 * <ul>
 * <li>/Statistics/getStatisticsIndexInfo: rankStatisticsInfo (the team's overtime of the last 7
 * days), opActiveInfo {orgStaffNum, activeStaffNum, finalUpdateTime}, workTimeRankList (hours
 * worked in the last 7 days) and overtimeCountRankList (days with overtime), each
 * [{staffId, staffName, orgName, statisticsInfo}], largest first.</li>
 * <li>/Statistics/getOpOvertimeStatisticsInfo (dateMode 1 the last 7 days, 2 this month, 3 sDate
 * to eDate): sDate, eDate, overtimeStatisticsList [{date MM-dd, overtimeOpNum}] a day, and
 * opNumAxisMax (the team's size).</li>
 * <li>/Statistics/getStatisticsDetailList (sDate a day, statisticsType 1 hours worked, 2
 * overtime, page, limit): date, statisticsDetailList [{staffId, staffName, orgName,
 * statisticsInfo}] and count.</li>
 * <li>/Operator/getActiveOperatorList (activeFlag 1 active, 0 not, page, limit): staffList
 * [{staffId, staffName, orgName, workAssignment, activeInfo, staffPicPath}] and count.</li>
 * <li>/Notification/pushRemindNotification (message): reminds the team's staff who are not
 * active; kept in "remindNotifications" {staffId, receivers, message, time}.</li>
 * <li>/Statistics/getAbnormalStatisticsInfo (abnormalType; dateMode 1 today, 2 the last 7 days, 3
 * sDate to eDate): abnormalOpNum (the notices) and abnormalStatisticsInfo
 * [{abnormalStatisticsType, value}]: "1" to "3" the notices of level (step) 1 to 3, "4" those
 * waiting for the staff's reason (status 0), "5" those waiting for the manager (status 1).</li>
 * <li>/Statistics/getAbnormalStatisticsList (the same and abnormalStatisticsType, page, limit):
 * those notices, newest first, as the message pages list them (fDate the day), and count.</li>
 * <li>/Statistics/getAbnormalStatisticsTendencyByDay (abnormalType; dateMode as the overtime's):
 * sDate, eDate, dayAbnormalStatistics [{date MM-dd, orgStaffNum, abnormalStaffNum}] and
 * opNumAxisMax.</li>
 * <li>/Statistics/getAbnormalStatisticsTendencyByWeek (abnormalType; weekMode 1 the last 3 weeks,
 * 2 the last 5, 3 sYear/sWeek to eYear/eWeek): those four, weekAbnormalStatistics [{week,
 * orgStaffNum, abnormalStaffNum}] and opNumAxisMax.</li>
 * <li>/Check/createCheckResult (staffId, checkType 1, checkValue, checkTime, abnormalReason, note,
 * locationType 1 with bgLocationInfo, 2 with gpsLocationInfo, 3 with locationInfo): records the
 * check in "checkResults"; checkInfo {checkId, checkStatus "1" from 37.3, checkMsg}.</li>
 * <li>/Check/getCheckResultList (checkType, page, limit): today's checks of the team, the last
 * recorded first: checkOpNumInfo {checkOpNum, abnormalOpNum} (the staff checked, and those abnormal),
 * checkResultList [{staffId, staffName, value, checkStatus}] and count.</li>
 * <li>/WorkStory/getBgLocationInfo: bgLocationInfo, where the member's badge ("wearables"
 * location) last was; x and y -1 when it is not known.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown staff 90003, a reminder with nobody to
 * remind 90004.
 */
final class StatisticsApi {

    static final int CODE_REFUSED = 90004;
    /** Overtime counts from this many minutes after the end of the class. */
    static final int OVERTIME_FROM_MINUTES = 30;
    /** A temperature from this one is abnormal. */
    static final double FEVER = 37.3;
    /** A custom range: at most this many days, or weeks, between its start and its end. */
    private static final int MAX_DAYS = 30;
    private static final int MAX_WEEKS = 5;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("MM-dd");

    private StatisticsApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Statistics/getStatisticsIndexInfo", refusable(StatisticsApi::index));
        routes.authed("/Statistics/getOpOvertimeStatisticsInfo", refusable(StatisticsApi::overtime));
        routes.authed("/Statistics/getStatisticsDetailList", refusable(StatisticsApi::detailList));
        routes.authed("/Operator/getActiveOperatorList", refusable(StatisticsApi::activeList));
        routes.authed("/Notification/pushRemindNotification", refusable(StatisticsApi::remind));
        routes.authed("/Statistics/getAbnormalStatisticsInfo", refusable(StatisticsApi::abnormalInfo));
        routes.authed("/Statistics/getAbnormalStatisticsList", refusable(StatisticsApi::abnormalList));
        routes.authed("/Statistics/getAbnormalStatisticsTendencyByDay", refusable(StatisticsApi::abnormalByDay));
        routes.authed("/Statistics/getAbnormalStatisticsTendencyByWeek", refusable(StatisticsApi::abnormalByWeek));
        routes.authed("/Check/createCheckResult", refusable(StatisticsApi::createCheck));
        routes.authed("/Check/getCheckResultList", refusable(StatisticsApi::checkList));
        routes.authed("/WorkStory/getBgLocationInfo", StatisticsApi::bgLocation);
    }

    // ------------------------------------------------------------------ clock-in statistics

    static Map<String, Object> index(Request request, Store store) {
        List<String> team = MessageApi.team(store, request.session().staffId);
        LocalDate today = today(store);
        List<Day> week = days(store, team, today.minusDays(6), today);
        Map<String, Integer> worked = new LinkedHashMap<>();
        Map<String, Integer> overtimeDays = new LinkedHashMap<>();
        Map<String, Integer> overtime = new LinkedHashMap<>();
        for (Day day : week) {
            worked.merge(day.staffId, day.worked, Integer::sum);
            if (day.overtime > 0) {
                overtimeDays.merge(day.staffId, 1, Integer::sum);
                overtime.merge(day.staffId, day.overtime, Integer::sum);
            }
        }
        List<Object> workRank = new ArrayList<>();
        for (String staffId : largestFirst(worked, worked)) {
            workRank.add(rankRow(store, staffId, hours(worked.get(staffId))));
        }
        List<Object> overtimeRank = new ArrayList<>();
        int times = 0;
        int minutes = 0;
        for (String staffId : largestFirst(overtimeDays, overtime)) {
            overtimeRank.add(rankRow(store, staffId, overtimeDays.get(staffId) + "次"));
            times += overtimeDays.get(staffId);
            minutes += overtime.get(staffId);
        }
        return Routes.ok(
                "rankStatisticsInfo", "近7天团队加班" + times + "人次，共" + hours(minutes),
                "opActiveInfo", Json.map("orgStaffNum", team.size(),
                        "activeStaffNum", active(store, team, today).size(),
                        "finalUpdateTime", store.formatTime(store.now()).substring(0, 16)),
                "workTimeRankList", workRank,
                "overtimeCountRankList", overtimeRank);
    }

    static Map<String, Object> overtime(Request request, Store store) {
        List<String> team = MessageApi.team(store, request.session().staffId);
        LocalDate[] period = trendPeriod(request, today(store));
        List<Object> rows = new ArrayList<>();
        for (LocalDate date = period[0]; !date.isAfter(period[1]); date = date.plusDays(1)) {
            int staff = 0;
            for (Day day : days(store, team, date, date)) {
                staff += day.overtime > 0 ? 1 : 0;
            }
            rows.add(Json.map("date", date.format(SHORT_DAY), "overtimeOpNum", String.valueOf(staff)));
        }
        return Routes.ok("sDate", period[0].format(DAY), "eDate", period[1].format(DAY),
                "overtimeStatisticsList", rows, "opNumAxisMax", String.valueOf(Math.max(1, team.size())));
    }

    static Map<String, Object> detailList(Request request, Store store) {
        long type = request.num("statisticsType", 0);
        if (type != 1 && type != 2) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "统计类型错误");
        }
        LocalDate date = day(request.str("sDate"), "请选择统计日期");
        List<Day> days = days(store, MessageApi.team(store, request.session().staffId), date, date);
        days.removeIf(day -> type == 2 && day.overtime == 0);
        days.sort(Comparator.comparingInt((Day day) -> type == 1 ? day.worked : day.overtime).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Day day : days) {
            rows.add(rankRow(store, day.staffId, hours(type == 1 ? day.worked : day.overtime)));
        }
        List<Map<String, Object>> page = MessageApi.page(request, rows);
        if (page == null) {
            return MessageApi.pageFail();
        }
        return Routes.ok("date", date.format(DAY), "statisticsDetailList", page, "count", rows.size());
    }

    static Map<String, Object> activeList(Request request, Store store) {
        long flag = request.num("activeFlag", -1);
        if (flag != 0 && flag != 1) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "人员类型错误");
        }
        List<String> team = MessageApi.team(store, request.session().staffId);
        LocalDate today = today(store);
        Map<String, Integer> active = active(store, team, today);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String staffId : team) {
            if (active.containsKey(staffId) != (flag == 1)) {
                continue;
            }
            Map<String, Object> person = store.findStaff(staffId);
            String info;
            if (flag == 1) {
                info = "近7天打卡" + active.get(staffId) + "天";
            } else {
                LocalDate last = null;
                for (Day day : days(store, team, LocalDate.MIN, today)) {
                    if (day.staffId.equals(staffId) && (last == null || day.date.isAfter(last))) {
                        last = day.date;
                    }
                }
                info = last == null ? "从未打卡" : "最近打卡：" + last.format(DAY);
            }
            rows.add(Json.map("staffId", staffId, "staffName", person.get("name"),
                    "orgName", MessageApi.staff(store, staffId).get("orgName"),
                    "workAssignment", Store.text(person.get("jobTitle")), "activeInfo", info,
                    "staffPicPath", Store.text(person.get("staffPicPath"))));
        }
        List<Map<String, Object>> page = MessageApi.page(request, rows);
        return page == null ? MessageApi.pageFail() : Routes.ok("staffList", page, "count", rows.size());
    }

    static Map<String, Object> remind(Request request, Store store) {
        String message = request.str("message", "").trim();
        if (message.isEmpty()) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请输入提醒内容");
        }
        List<String> team = MessageApi.team(store, request.session().staffId);
        Map<String, Integer> active = active(store, team, today(store));
        List<Object> receivers = new ArrayList<>();
        for (String staffId : team) {
            if (!active.containsKey(staffId)) {
                receivers.add(staffId);
            }
        }
        if (receivers.isEmpty()) {
            throw new Refused(CODE_REFUSED, "团队人员近7天均已打卡，无需提醒");
        }
        store.list("remindNotifications").add(Json.map("staffId", request.session().staffId,
                "receivers", receivers, "message", message, "time", store.formatTime(store.now())));
        return Routes.ok("reason", "已提醒" + receivers.size() + "人");
    }

    // ------------------------------------------------------------------ abnormal statistics

    static Map<String, Object> abnormalInfo(Request request, Store store) {
        List<Map<String, Object>> notices = notices(request, store, filterPeriod(request, today(store)));
        List<Object> counts = new ArrayList<>();
        for (int type = 1; type <= 5; type++) {
            int value = 0;
            for (Map<String, Object> news : notices) {
                value += statisticsType(news, type) ? 1 : 0;
            }
            counts.add(Json.map("abnormalStatisticsType", String.valueOf(type), "value", String.valueOf(value)));
        }
        return Routes.ok("abnormalOpNum", String.valueOf(notices.size()), "abnormalStatisticsInfo", counts);
    }

    static Map<String, Object> abnormalList(Request request, Store store) {
        long type = request.num("abnormalStatisticsType", 0);
        if (type < 1 || type > 5) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "统计类型错误");
        }
        List<Map<String, Object>> found = notices(request, store, filterPeriod(request, today(store)));
        found.removeIf(news -> !statisticsType(news, (int) type));
        found.sort(Comparator.comparing((Map<String, Object> n) -> Store.text(n.get("sDate"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> news : page) {
            Map<String, Object> staff = MessageApi.staff(store, news.get("staffId"));
            rows.add(Json.map(
                    "fDate", Store.text(news.get("fDate")).substring(0, 10),
                    "abnormalNewsCode", news.get("abnormalNewsCode"),
                    "abnormalType", Store.text(news.get("abnormalType")),
                    "staffId", news.get("staffId"),
                    "staffName", staff.get("staffName"),
                    "orgName", staff.get("orgName"),
                    "content", news.get("content"),
                    "step", news.get("step"),
                    "status", news.get("status"),
                    "sDate", news.get("sDate"),
                    "locationInfo", Json.copy(news.get("locationInfo"))));
        }
        return Routes.ok("abnormalStatisticsList", rows, "count", found.size());
    }

    static Map<String, Object> abnormalByDay(Request request, Store store) {
        LocalDate[] period = trendPeriod(request, today(store));
        List<Map<String, Object>> notices = notices(request, store, period);
        int teamSize = MessageApi.team(store, request.session().staffId).size();
        List<Object> rows = new ArrayList<>();
        for (LocalDate date = period[0]; !date.isAfter(period[1]); date = date.plusDays(1)) {
            rows.add(Json.map("date", date.format(SHORT_DAY), "orgStaffNum", String.valueOf(teamSize),
                    "abnormalStaffNum", String.valueOf(staffOf(notices, date, date))));
        }
        return Routes.ok("sDate", period[0].format(DAY), "eDate", period[1].format(DAY),
                "dayAbnormalStatistics", rows, "opNumAxisMax", String.valueOf(Math.max(1, teamSize)));
    }

    static Map<String, Object> abnormalByWeek(Request request, Store store) {
        LocalDate thisWeek = today(store).with(DayOfWeek.MONDAY);
        long mode = request.num("weekMode", 0);
        LocalDate first;
        LocalDate last;
        if (mode == 1 || mode == 2) {
            last = thisWeek;
            first = thisWeek.minusWeeks(mode == 1 ? 2 : 4);
        } else if (mode == 3) {
            first = monday(request.num("sYear", 0), request.num("sWeek", 0));
            last = monday(request.num("eYear", 0), request.num("eWeek", 0));
            if (first.isAfter(last)) {
                throw new Refused(Store.CODE_MISSING_PARAMETER, "结束周不能早于开始周");
            }
            if (ChronoUnit.WEEKS.between(first, last) > MAX_WEEKS) {
                throw new Refused(Store.CODE_MISSING_PARAMETER, "开始周与结束周最大间隔" + MAX_WEEKS + "周");
            }
        } else {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请选择统计周");
        }
        List<Map<String, Object>> notices = notices(request, store, new LocalDate[]{first, last.plusDays(6)});
        int teamSize = MessageApi.team(store, request.session().staffId).size();
        List<Object> rows = new ArrayList<>();
        for (LocalDate monday = first; !monday.isAfter(last); monday = monday.plusWeeks(1)) {
            rows.add(Json.map("week", String.valueOf(monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
                    "orgStaffNum", String.valueOf(teamSize),
                    "abnormalStaffNum", String.valueOf(staffOf(notices, monday, monday.plusDays(6)))));
        }
        return Routes.ok("sYear", first.get(IsoFields.WEEK_BASED_YEAR), "sWeek", first.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                "eYear", last.get(IsoFields.WEEK_BASED_YEAR), "eWeek", last.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                "weekAbnormalStatistics", rows, "opNumAxisMax", String.valueOf(Math.max(1, teamSize)));
    }

    // ------------------------------------------------------------------ temperature checks

    static Map<String, Object> createCheck(Request request, Store store) {
        String staffId = request.str("staffId", "");
        if (staffId.isEmpty()) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请先扫码或输入员工工号");
        }
        Map<String, Object> person = store.findStaff(staffId);
        if (person == null) {
            throw new Refused(Store.CODE_NOT_FOUND, "员工不存在");
        }
        if (request.num("checkType", 0) != 1) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "测量类型错误");
        }
        double value;
        try {
            value = Double.parseDouble(request.str("checkValue", "").trim());
        } catch (NumberFormatException e) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "体温须为数字");
        }
        if (value < 34 || value > 43) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "体温超出可测范围（34-43℃）");
        }
        String checkTime = request.str("checkTime", "");
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(checkTime);
        } catch (ParseException e) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "测温时间错误");
        }
        long locationType = request.num("locationType", 0);
        Map<String, Object> location = MessageApi.asMap(request.params.get(
                locationType == 1 ? "bgLocationInfo" : "gpsLocationInfo"));
        boolean located = locationType == 3 ? request.has("locationInfo")
                : (locationType == 1 || locationType == 2) && location != null
                && !Store.text(location.get("locationName")).isEmpty();
        if (!located) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请输入测温地点");
        }
        long checkId = 0;
        for (Map<String, Object> check : MessageApi.maps(store.list("checkResults"))) {
            checkId = Math.max(checkId, Store.number(check.get("checkId"), 0));
        }
        checkId++;
        String status = value >= FEVER ? "1" : "0";
        String shown = request.str("checkValue").trim();
        Map<String, Object> check = Json.map("checkId", checkId, "staffId", staffId,
                "checkerStaffId", request.session().staffId, "checkType", 1, "checkValue", shown,
                "checkStatus", status, "checkTime", checkTime, "locationType", locationType,
                "locationInfo", locationType == 3 ? request.str("locationInfo") : location.get("locationName"),
                "abnormalReason", request.str("abnormalReason", ""), "note", request.str("note", ""));
        if (location != null && locationType != 3) {
            check.put(locationType == 1 ? "bgLocationInfo" : "gpsLocationInfo", Json.copy(location));
        }
        store.list("checkResults").add(check);
        String msg = "1".equals(status)
                ? person.get("name") + "体温异常（" + shown + "℃），请复测或就医"
                : person.get("name") + "体温正常（" + shown + "℃）";
        return Routes.ok("checkInfo", Json.map("checkId", checkId, "checkStatus", status, "checkMsg", msg));
    }

    static Map<String, Object> checkList(Request request, Store store) {
        if (request.num("checkType", 0) != 1) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "测量类型错误");
        }
        List<String> team = MessageApi.team(store, request.session().staffId);
        String today = today(store).format(DAY);
        List<Map<String, Object>> found = new ArrayList<>();
        Set<String> checked = new HashSet<>();
        Set<String> abnormal = new HashSet<>();
        for (Map<String, Object> check : MessageApi.maps(store.list("checkResults"))) {
            String staffId = Store.text(check.get("staffId"));
            if (Store.number(check.get("checkType"), 0) == 1 && team.contains(staffId)
                    && Store.text(check.get("checkTime")).startsWith(today)) {
                found.add(check);
                checked.add(staffId);
                if ("1".equals(check.get("checkStatus"))) {
                    abnormal.add(staffId);
                }
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> c) -> Store.number(c.get("checkId"), 0)).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> check : page) {
            rows.add(Json.map("staffId", check.get("staffId"),
                    "staffName", MessageApi.staff(store, check.get("staffId")).get("staffName"),
                    "value", check.get("checkValue"), "checkStatus", check.get("checkStatus")));
        }
        return Routes.ok("checkOpNumInfo", Json.map("checkOpNum", String.valueOf(checked.size()),
                "abnormalOpNum", String.valueOf(abnormal.size())), "checkResultList", rows, "count", found.size());
    }

    static Map<String, Object> bgLocation(Request request, Store store) {
        for (Map<String, Object> wearable : MessageApi.maps(store.list("wearables"))) {
            Map<String, Object> location = MessageApi.asMap(wearable.get("location"));
            if (request.session().staffId.equals(Store.text(wearable.get("staffId"))) && location != null) {
                return Routes.ok("bgLocationInfo", Json.copy(location));
            }
        }
        return Routes.ok("bgLocationInfo", Json.map("x", -1, "y", -1, "locationName", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** A refused request: the handler stops and this failure is the answer. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    static Routes.Handler refusable(Routes.Handler handler) {
        return (request, store) -> {
            try {
                return handler.handle(request, store);
            } catch (Refused e) {
                return Routes.fail(e.code, e.getMessage());
            }
        };
    }

    /** One day of one staff member from the clock-in records: minutes worked and of overtime. */
    private static final class Day {
        final String staffId;
        final LocalDate date;
        final int worked;
        final int overtime;

        Day(String staffId, LocalDate date, int worked, int overtime) {
            this.staffId = staffId;
            this.date = date;
            this.worked = worked;
            this.overtime = overtime;
        }
    }

    /** The team's finished days (with a clockOut) from one day to another, both included. */
    private static List<Day> days(Store store, List<String> team, LocalDate from, LocalDate to) {
        List<Day> days = new ArrayList<>();
        for (Map<String, Object> record : MessageApi.maps(store.list("clockRecords"))) {
            String staffId = Store.text(record.get("staffId"));
            LocalDate date = LocalDate.parse(Store.text(record.get("date")), DAY);
            String clockOut = Store.text(record.get("clockOut"));
            if (!team.contains(staffId) || date.isBefore(from) || date.isAfter(to) || clockOut.isEmpty()) {
                continue;
            }
            int in = minutes(Store.text(record.get("clockIn")));
            int out = minutes(clockOut);
            out += out < in ? 24 * 60 : 0;
            int overtime = 0;
            Map<String, Object> shift = shift(store, store.findStaff(staffId));
            if (shift != null) {
                int start = minutes(Store.text(shift.get("classWork1")));
                int end = minutes(Store.text(shift.get("classOff1")));
                end += end < start ? 24 * 60 : 0;
                overtime = out - end >= OVERTIME_FROM_MINUTES ? out - end : 0;
            }
            days.add(new Day(staffId, date, out - in, overtime));
        }
        return days;
    }

    /** The team's active staff (with a record in the last 7 days) and their days of records. */
    private static Map<String, Integer> active(Store store, List<String> team, LocalDate today) {
        Map<String, Integer> active = new LinkedHashMap<>();
        for (Day day : days(store, team, today.minusDays(6), today)) {
            active.merge(day.staffId, 1, Integer::sum);
        }
        return active;
    }

    private static Map<String, Object> shift(Store store, Map<String, Object> person) {
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (person != null && Store.text(shift.get("classGroupId")).equals(Store.text(person.get("classGroupId")))) {
                return shift;
            }
        }
        return null;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static String hours(int minutes) {
        return String.format(Locale.ROOT, "%.1f小时", minutes / 60.0);
    }

    /** The keys by their first value, then their second, largest first. */
    private static List<String> largestFirst(Map<String, Integer> first, Map<String, Integer> second) {
        List<String> keys = new ArrayList<>(first.keySet());
        keys.sort(Comparator.comparing((String k) -> first.get(k)).thenComparing(second::get).reversed());
        return keys;
    }

    private static Map<String, Object> rankRow(Store store, String staffId, String info) {
        Map<String, Object> staff = MessageApi.staff(store, staffId);
        return Json.map("staffId", staffId, "staffName", staff.get("staffName"), "orgName", staff.get("orgName"),
                "statisticsInfo", info);
    }

    /** The team's notices of the request's abnormalType whose day lies in the period. */
    private static List<Map<String, Object>> notices(Request request, Store store, LocalDate[] period) {
        long type = request.num("abnormalType", 0);
        if (type < 1 || type > 3) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "异常类型错误");
        }
        List<String> team = MessageApi.team(store, request.session().staffId);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> news : MessageApi.maps(store.list("abnormalNews"))) {
            LocalDate date = LocalDate.parse(Store.text(news.get("fDate")).substring(0, 10), DAY);
            if (Store.number(news.get("abnormalType"), 0) == type && team.contains(Store.text(news.get("staffId")))
                    && !date.isBefore(period[0]) && !date.isAfter(period[1])) {
                found.add(news);
            }
        }
        return found;
    }

    /** 1 to 3: the notice's level; 4: waiting for the staff's reason; 5: waiting for the manager. */
    private static boolean statisticsType(Map<String, Object> news, int type) {
        return type <= 3 ? String.valueOf(type).equals(Store.text(news.get("step")))
                : String.valueOf(type - 4).equals(Store.text(news.get("status")));
    }

    /** How many staff members have a notice from one day to another. */
    private static int staffOf(List<Map<String, Object>> notices, LocalDate from, LocalDate to) {
        Set<String> staff = new HashSet<>();
        for (Map<String, Object> news : notices) {
            LocalDate date = LocalDate.parse(Store.text(news.get("fDate")).substring(0, 10), DAY);
            if (!date.isBefore(from) && !date.isAfter(to)) {
                staff.add(Store.text(news.get("staffId")));
            }
        }
        return staff.size();
    }

    static LocalDate today(Store store) {
        return Instant.ofEpochMilli(store.now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** dateMode of a chart: 1 the last 7 days, 2 this month, 3 sDate to eDate. */
    private static LocalDate[] trendPeriod(Request request, LocalDate today) {
        long mode = request.num("dateMode", 0);
        if (mode == 1) {
            return new LocalDate[]{today.minusDays(6), today};
        }
        return mode == 2 ? new LocalDate[]{today.withDayOfMonth(1), today} : customPeriod(request, mode);
    }

    /** dateMode of a filter: 1 today, 2 the last 7 days, 3 sDate to eDate. */
    private static LocalDate[] filterPeriod(Request request, LocalDate today) {
        long mode = request.num("dateMode", 0);
        if (mode == 1 || mode == 2) {
            return new LocalDate[]{mode == 1 ? today : today.minusDays(6), today};
        }
        return customPeriod(request, mode);
    }

    private static LocalDate[] customPeriod(Request request, long mode) {
        if (mode != 3) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请选择统计时间");
        }
        LocalDate from = day(request.str("sDate"), "请选择开始日期和结束日期");
        LocalDate to = day(request.str("eDate"), "请选择开始日期和结束日期");
        if (to.isBefore(from)) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "结束日期不能早于开始日期");
        }
        if (ChronoUnit.DAYS.between(from, to) > MAX_DAYS) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "开始日期与结束日期最大间隔" + MAX_DAYS + "天");
        }
        return new LocalDate[]{from, to};
    }

    static LocalDate day(String text, String reason) {
        try {
            return LocalDate.parse(text == null ? "" : text.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, reason);
        }
    }

    /** Monday of the ISO week; a week the year does not have is refused. */
    private static LocalDate monday(long year, long week) {
        if (year < 2000 || year > 2100 || week < 1 || week > 53) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "请选择开始周和结束周");
        }
        LocalDate monday;
        try {
            monday = LocalDate.of((int) year, 6, 1).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
                    .with(DayOfWeek.MONDAY);
        } catch (DateTimeException e) {
            monday = null;
        }
        if (monday == null || monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) != week) {
            throw new Refused(Store.CODE_MISSING_PARAMETER, "该年没有第" + week + "周");
        }
        return monday;
    }
}
