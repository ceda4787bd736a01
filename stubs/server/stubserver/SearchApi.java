/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the staff search's
 * own paths (main/efficiency/search: following a staff member's footprint) and the detail pages
 * it opens: a staff member's details, their on/off-duty record and their footprint with its punch.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The seed's "footprintSubscriptions" {staffId (who follows), subscribedStaffId}; "inoutRecords",
 * a badge's entries and exits {staffId, time "yyyy-MM-dd HH:mm:ss", inoutStatus 0 in / 1 out,
 * areaName, attendanceFlag (1 normal, 5 by face, another value a remark shown in red),
 * attendanceMsg, staffPicPath}; "vacations" {staffId, sDate, eDate, reason}; "footprints", the
 * places a staff member punched {staffId, date, time, lat, lng, address}; "namedPlaces" {name,
 * lat, lng}, which name a punch within 500 m of them; a badge's place is its "wearables" location.
 * <ul>
 * <li>/Footprint/getFilterOpFootprintSubscriptionList (page, limit, filterValue, filterType 1 by
 * name, 2 by staff number or card number): staffList {staffId, staffName, staffPicPath, orgName,
 * workAssignment, areaName, status 1 followed / 0 not} and count.</li>
 * <li>/Footprint/addFootprintSubscriptionStaff (staffIdArr): addResultInfo {staffId, staffInfo
 * (the name), addStatus 0 followed / 1 already / 2 unknown, addMsg}; success 0 when none was
 * followed.</li>
 * <li>/Footprint/deleteFootprintSubscriptionStaff (staffIdArr): deleteResultInfo {staffId,
 * staffInfo, deleteStatus 0 unfollowed / 1 not followed / 2 unknown, deleteMsg}; success 0 when
 * none was unfollowed.</li>
 * <li>/Operator/getOperatorDetail (staffId, sDate "yyyy-MM-dd"): the staff member, their status
 * that day (staffNowFlag 0 on duty, 1 not arrived, 3 left, 4 on leave with vacationInfo), the
 * effective time, their badge place, the day's entries (inoutInfo) and workAnalysisInfo (hours
 * effective, away, and in all between the first entry and the last record).</li>
 * <li>/Operator/getOpOnOfflineDetail (staffId, sDate): the same status (onOffLineFlag,
 * onOffLineInfo) and the time spent in each area (areaInfo; onOffDutyFlag 1 when an entry there
 * has a remark).</li>
 * <li>/Home/getPlaceList (staffId, date): staffInfo and placeList {lat, lng, address, date (the
 * time "HH:mm")} of that day, in order.</li>
 * <li>/Home/addPlaceList (staffId, lat, lng): the member punches a place now.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown staff member 90003, a punch for another
 * staff member 90004.
 */
final class SearchApi {

    static final int CODE_NOT_ALLOWED = 90004;
    static final String NO_PLACE = "无法取得目前位置";
    static final String HEAT_MAP = "https://map.example/Staff_management_app/index.php/Home/Location/heatmap.html";
    static final double NAMED_RADIUS_METRES = 500;

    private SearchApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Footprint/getFilterOpFootprintSubscriptionList", SearchApi::getFilterOpFootprintSubscriptionList);
        routes.authed("/Footprint/addFootprintSubscriptionStaff", SearchApi::addFootprintSubscriptionStaff);
        routes.authed("/Footprint/deleteFootprintSubscriptionStaff", SearchApi::deleteFootprintSubscriptionStaff);
        routes.authed("/Operator/getOperatorDetail", SearchApi::getOperatorDetail);
        routes.authed("/Operator/getOpOnOfflineDetail", SearchApi::getOpOnOfflineDetail);
        routes.authed("/Home/getPlaceList", SearchApi::getPlaceList);
        routes.authed("/Home/addPlaceList", SearchApi::addPlaceList);
    }

    // ------------------------------------------------------------------ following footprints

    static Map<String, Object> getFilterOpFootprintSubscriptionList(Request request, Store store) {
        String value = request.str("filterValue", "").trim();
        long type = request.num("filterType", 0);
        if (value.isEmpty() || type < 1 || type > 2) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入姓名或工号");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> staff : store.staff) {
            if (type == 1 ? Store.text(staff.get("name")).contains(value)
                    : Store.text(staff.get("staffId")).equalsIgnoreCase(value) || Store.text(staff.get("acdId")).equals(value)) {
                found.add(staff);
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        String me = request.session().staffId;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> staff : page) {
            Map<String, Object> row = MessageApi.staff(store, staff.get("staffId"));
            Map<String, Object> place = WorkDynamicsApi.badgeLocation(store, Store.text(staff.get("staffId")));
            row.put("staffId", staff.get("staffId"));
            row.put("staffPicPath", Store.text(staff.get("staffPicPath")));
            row.put("workAssignment", Store.text(staff.get("jobTitle")));
            row.put("areaName", place == null ? "" : place.get("locationName"));
            row.put("status", subscription(store, me, Store.text(staff.get("staffId"))) == null ? 0 : 1);
            rows.add(row);
        }
        return Routes.ok("staffList", rows, "count", found.size());
    }

    static Map<String, Object> addFootprintSubscriptionStaff(Request request, Store store) {
        return follow(request, store, true);
    }

    static Map<String, Object> deleteFootprintSubscriptionStaff(Request request, Store store) {
        return follow(request, store, false);
    }

    private static Map<String, Object> follow(Request request, Store store, boolean add) {
        List<Object> ids = request.list("staffIdArr");
        if (ids.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择人员");
        }
        String me = request.session().staffId;
        String verb = add ? "add" : "delete";
        int done = 0;
        List<Object> results = new ArrayList<>();
        for (Object id : ids) {
            String staffId = Store.text(id);
            Map<String, Object> staff = store.findStaff(staffId);
            Map<String, Object> subscription = subscription(store, me, staffId);
            Map<String, Object> row = Json.map("staffId", staffId, "staffInfo", staff == null ? staffId : staff.get("name"));
            int status;
            String message;
            if (staff == null) {
                status = 2;
                message = "人员不存在";
            } else if (add == (subscription != null)) {
                status = 1;
                message = add ? "已关注" : "未关注";
            } else {
                if (add) {
                    store.list("footprintSubscriptions").add(Json.map("staffId", me, "subscribedStaffId", staffId));
                } else {
                    store.list("footprintSubscriptions").remove(subscription);
                }
                status = 0;
                message = add ? "关注成功" : "已取消关注";
                done++;
            }
            row.put(verb + "Status", status);
            row.put(verb + "Msg", message);
            results.add(row);
        }
        Map<String, Object> reply = done > 0 ? Routes.ok("reason", add ? "关注完成" : "取消关注完成")
                : Routes.fail(CODE_NOT_ALLOWED, add ? "没有可关注的人员" : "没有可取消关注的人员");
        reply.put(verb + "ResultInfo", results);
        return reply;
    }

    /** The staff the member follows, in the order followed. */
    static List<Map<String, Object>> followed(Store store, String staffId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> subscription : MessageApi.maps(store.list("footprintSubscriptions"))) {
            Map<String, Object> staff = store.findStaff(Store.text(subscription.get("subscribedStaffId")));
            if (staffId.equals(Store.text(subscription.get("staffId"))) && staff != null) {
                result.add(staff);
            }
        }
        return result;
    }

    private static Map<String, Object> subscription(Store store, String staffId, String subscribed) {
        for (Map<String, Object> subscription : MessageApi.maps(store.list("footprintSubscriptions"))) {
            if (staffId.equals(Store.text(subscription.get("staffId")))
                    && subscribed.equals(Store.text(subscription.get("subscribedStaffId")))) {
                return subscription;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ a staff member's day

    static Map<String, Object> getOperatorDetail(Request request, Store store) {
        Day day = day(request, store, "sDate");
        if (day.failure != null) {
            return day.failure;
        }
        Map<String, Object> reply = day.person();
        reply.put("staffId", day.staff.get("staffId"));
        reply.put("classInfo", classInfo(store, day.staff));
        reply.put("staffNowStatus", day.statusText());
        reply.put("staffNowFlag", day.status);
        reply.put("inoutInfo", Json.map("dateTimeInfo", day.date.substring(0, 4) + "年" + day.date.substring(5, 7)
                + "月" + day.date.substring(8, 10) + "日", "inoutData", day.entries()));
        reply.put("heatMapUrl", HEAT_MAP);
        reply.put("workAnalysisInfo", Json.map("effectWorkTime", hours(day.effective),
                "leftWorkTime", hours(day.away), "totalWorkTime", hours(day.effective + day.away)));
        return merge(reply);
    }

    static Map<String, Object> getOpOnOfflineDetail(Request request, Store store) {
        Day day = day(request, store, "sDate");
        if (day.failure != null) {
            return day.failure;
        }
        Map<String, Object> reply = day.person();
        reply.put("date", day.date);
        reply.put("onOffLineFlag", day.status);
        reply.put("onOffLineInfo", day.statusText());
        reply.put("areaInfo", day.areas());
        return merge(reply);
    }

    private static Map<String, Object> merge(Map<String, Object> values) {
        Map<String, Object> reply = Routes.ok();
        reply.putAll(values);
        return reply;
    }

    /** A staff member's records of one day, and what they add up to. */
    static final class Day {
        Map<String, Object> failure;
        Store store;
        Map<String, Object> staff;
        String date;
        List<Map<String, Object>> records = new ArrayList<>();
        Map<String, Object> vacation;
        /** 0 on duty, 1 not arrived, 3 left, 4 on leave. */
        int status;
        long effective;
        long away;

        String statusText() {
            return status == 0 ? "在岗" : status == 1 ? "未到岗" : status == 3 ? "离岗" : "休假";
        }

        /** The staff member, their badge place, their effective time and any leave. */
        Map<String, Object> person() {
            Map<String, Object> org = store.findOrganization(staff.get("orgId"));
            Map<String, Object> place = WorkDynamicsApi.badgeLocation(store, Store.text(staff.get("staffId")));
            if (place == null) {
                place = Json.map("locationCodeId", "", "floorCodeId", "", "mapId", "", "x", -1, "y", -1,
                        "locationName", NO_PLACE, "locationMapUrl", "");
            }
            Map<String, Object> reply = Json.map("staffName", staff.get("name"),
                    "staffPicPath", Store.text(staff.get("staffPicPath")),
                    "workAssignment", Store.text(staff.get("jobTitle")),
                    "groupInfo", org == null ? "" : org.get("orgName"),
                    "effectWorkInfo", duration(effective), "staffLocationInfo", place);
            if (vacation != null) {
                reply.put("vacationInfo", Json.map("vacationSdate", vacation.get("sDate"),
                        "vacationEdate", vacation.get("eDate"), "vacationReason", vacation.get("reason")));
            }
            return reply;
        }

        List<Object> entries() {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> record : records) {
                rows.add(Json.map("inoutTime", Store.text(record.get("time")).substring(11, 16),
                        "inoutStatus", Store.number(record.get("inoutStatus"), 0),
                        "areaName", record.get("areaName"),
                        "attendanceFlag", Store.number(record.get("attendanceFlag"), 1),
                        "attendanceMsg", Store.text(record.get("attendanceMsg")),
                        "staffPicPath", Store.text(record.get("staffPicPath"))));
            }
            return rows;
        }

        /** Each area in the order first entered, with its stays and their total. */
        List<Object> areas() {
            Map<String, Map<String, Object>> areas = new LinkedHashMap<>();
            Map<String, String> entered = new LinkedHashMap<>();
            for (Map<String, Object> record : records) {
                String name = Store.text(record.get("areaName"));
                String time = Store.text(record.get("time"));
                Map<String, Object> area = areas.get(name);
                if (area == null) {
                    area = Json.map("areaName", name, "onOffDutyFlag", 0, "minutes", 0L, "areaInoutInfo", new ArrayList<>());
                    areas.put(name, area);
                }
                long flag = Store.number(record.get("attendanceFlag"), 1);
                if (flag != 1 && flag != 5) {
                    area.put("onOffDutyFlag", 1);
                }
                @SuppressWarnings("unchecked")
                List<Object> stays = (List<Object>) area.get("areaInoutInfo");
                if (Store.number(record.get("inoutStatus"), 0) == 0) {
                    entered.put(name, time);
                    stays.add(Json.map("start", time.substring(11, 16), "end", ""));
                } else if (entered.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> stay = (Map<String, Object>) stays.get(stays.size() - 1);
                    stay.put("end", time.substring(11, 16));
                    area.put("minutes", (long) area.get("minutes") + minutes(entered.remove(name), time));
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> area : areas.values()) {
                area.put("areaEffectWorkTime", duration((long) area.remove("minutes")));
                rows.add(area);
            }
            return rows;
        }
    }

    private static Day day(Request request, Store store, String dateKey) {
        Day day = new Day();
        String date = request.str(dateKey, "");
        if (!request.has("staffId") || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            day.failure = Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员或日期");
            return day;
        }
        Map<String, Object> staff = store.findStaff(request.str("staffId"));
        if (staff == null) {
            day.failure = Routes.fail(Store.CODE_NOT_FOUND, "人员不存在");
            return day;
        }
        return day(store, staff, date);
    }

    /** The staff member's day (yyyy-MM-dd) from their badge's entries and exits and their leave. */
    static Day day(Store store, Map<String, Object> staff, String date) {
        Day day = new Day();
        day.store = store;
        day.date = date;
        day.staff = staff;
        String staffId = Store.text(day.staff.get("staffId"));
        for (Map<String, Object> record : MessageApi.maps(store.list("inoutRecords"))) {
            if (staffId.equals(record.get("staffId")) && Store.text(record.get("time")).startsWith(day.date)) {
                day.records.add(record);
            }
        }
        day.records.sort(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get("time"))));
        for (Map<String, Object> vacation : MessageApi.maps(store.list("vacations"))) {
            if (staffId.equals(vacation.get("staffId")) && day.date.compareTo(Store.text(vacation.get("sDate"))) >= 0
                    && day.date.compareTo(Store.text(vacation.get("eDate"))) <= 0) {
                day.vacation = vacation;
            }
        }
        String inSince = null;
        String outSince = null;
        for (Map<String, Object> record : day.records) {
            String time = Store.text(record.get("time"));
            if (Store.number(record.get("inoutStatus"), 0) == 0) {
                if (outSince != null) {
                    day.away += minutes(outSince, time);
                    outSince = null;
                }
                inSince = inSince == null ? time : inSince;
            } else if (inSince != null) {
                day.effective += minutes(inSince, time);
                inSince = null;
                outSince = time;
            }
        }
        day.status = day.vacation != null ? 4 : day.records.isEmpty() ? 1 : inSince != null ? 0 : 3;
        return day;
    }

    private static String classInfo(Store store, Map<String, Object> staff) {
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (Store.text(shift.get("classGroupId")).equals(Store.text(staff.get("classGroupId")))) {
                return shift.get("className") + " " + shift.get("classWork1") + "-" + shift.get("classOff1");
            }
        }
        return "";
    }

    /** Minutes between two times "yyyy-MM-dd HH:mm:ss" of the same day. */
    private static long minutes(String from, String to) {
        return minuteOfDay(to) - minuteOfDay(from);
    }

    private static long minuteOfDay(String time) {
        return Long.parseLong(time.substring(11, 13)) * 60 + Long.parseLong(time.substring(14, 16));
    }

    static String duration(long minutes) {
        return minutes / 60 + "小时" + minutes % 60 + "分";
    }

    private static double hours(long minutes) {
        return Math.round(minutes / 6.0) / 10.0;
    }

    // ------------------------------------------------------------------ footprints

    static Map<String, Object> getPlaceList(Request request, Store store) {
        String date = request.str("date", "");
        if (!request.has("staffId") || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员或日期");
        }
        Map<String, Object> staff = store.findStaff(request.str("staffId"));
        if (staff == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "人员不存在");
        }
        List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, Object> place : MessageApi.maps(store.list("footprints"))) {
            if (Store.text(staff.get("staffId")).equals(place.get("staffId")) && date.equals(place.get("date"))) {
                places.add(place);
            }
        }
        places.sort(Comparator.comparing((Map<String, Object> p) -> Store.text(p.get("time"))));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> place : places) {
            rows.add(Json.map("lat", place.get("lat"), "lng", place.get("lng"), "address", place.get("address"),
                    "date", place.get("time")));
        }
        Map<String, Object> info = MessageApi.staff(store, staff.get("staffId"));
        info.put("staffId", staff.get("staffId"));
        info.put("staffPicPath", Store.text(staff.get("staffPicPath")));
        info.put("workAssignment", Store.text(staff.get("jobTitle")));
        return Routes.ok("staffInfo", info, "placeList", rows);
    }

    static Map<String, Object> addPlaceList(Request request, Store store) {
        if (!(request.params.get("lat") instanceof Number) || !(request.params.get("lng") instanceof Number)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "未取得当前位置");
        }
        if (!request.session().staffId.equals(request.str("staffId"))) {
            return Routes.fail(CODE_NOT_ALLOWED, "只能为自己打卡");
        }
        double lat = ((Number) request.params.get("lat")).doubleValue();
        double lng = ((Number) request.params.get("lng")).doubleValue();
        String address = String.format(Locale.ROOT, "%.5f,%.5f", lat, lng);
        double nearest = NAMED_RADIUS_METRES;
        for (Map<String, Object> named : MessageApi.maps(store.list("namedPlaces"))) {
            double distance = metres(lat, lng, ((Number) named.get("lat")).doubleValue(), ((Number) named.get("lng")).doubleValue());
            if (distance <= nearest) {
                nearest = distance;
                address = Store.text(named.get("name"));
            }
        }
        String now = store.formatTime(store.now());
        Map<String, Object> place = Json.map("staffId", request.session().staffId, "date", now.substring(0, 10),
                "time", now.substring(11, 16), "lat", lat, "lng", lng, "address", address);
        store.list("footprints").add(place);
        return Routes.ok("reason", "打卡成功", "placeInfo", Json.copy(place));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
