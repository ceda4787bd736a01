/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the attendance pages
 * (main/efficiency/attendance): the staff's own attendance of a day, computed from the clock-in
 * records, and the field-card (外勤) applications with their punches:
 * /Attendance/getOpAttendanceInfo, /Application/getSignatureManagerList,
 * /Application/createWorkFieldApplication, /Home/getCountryDistrictList,
 * /Home/getCountryVersionInfo, /Application/getWorkFieldApplicationList,
 * /Application/getWorkFieldApplicationDetail, /Application/updateApplicationStatus,
 * /Application/uploadAttachment and /Application/createWorkFieldClock.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All with a token. The data: "clockRecords" {staffId, date, clockIn, clockOut} (a clockOut
 * before the clockIn is the next morning) with "classInfo", the staff's class; the field-card
 * applications in "workFieldApplications", each {applicationCode, staffId, workFieldType (0 on
 * business, 1 business trip), locationName, latitude, longitude, applicationStime,
 * applicationEtime (yyyy-MM-dd HH:mm), applicationContent, autoClockFlag, date (made), status (0
 * waiting or under way, 1 done, 2 refused, 3 cancelled), signatures [{staffId, signatureStatus (0
 * waiting, 1 agreed, 2 refused), signatureTime, comment}] in signing order, managerStaffIds (the
 * managers the applicant added), cancelInfo {staffId, cancelTime, comment} or null, clocks
 * [{workFieldClockId, clockTime, locationName, latitude, longitude, attachmentIds}]}; the
 * uploaded pictures in "workFieldAttachments" {attachmentId, staffId, attachmentType,
 * attachmentPath}; the country and district tree in "countryDistricts" {checkCode, countryList}.
 * <ul>
 * <li>/Attendance/getOpAttendanceInfo (staffId, the member's or one of the member's team; sDate
 * yyyy-MM-dd): the staff, groupInfo (organisation), classInfo, and attendanceInfo {date,
 * attendanceData [{attendanceTime, attendanceFlag (1 a punch, 2 a punch missing), attendanceMsg}]}:
 * the day's clock-in against the class start (迟到 after it), its clock-out against the class end
 * (早退 before it) and the day's field-card punches; checkInRemind 1 with remindInfo for a past
 * day that was late, early or is missing a punch.</li>
 * <li>/Application/getSignatureManagerList: signatureManagerList, the managers of the member's
 * organisation and of those above it (not the member), who sign every application first; and
 * notificationManagerList, none chosen yet.</li>
 * <li>/Application/createWorkFieldApplication (locationObjectArray [{latitude, longitude,
 * locationName}], applicationStime, applicationEtime, applicationContent, notificationManagerIdArr
 * (acdIds of managers), workFieldType, autoClockFlag): a waiting application, signed by the
 * organisation's managers and then those added; refused without a place, times, or a manager to
 * sign. Answers its applicationCode.</li>
 * <li>/Home/getCountryDistrictList: checkCode and countryList [{name, children: provinces, each
 * with cities, each with districts {name, center [longitude, latitude]}}];
 * /Home/getCountryVersionInfo: the checkCode alone.</li>
 * <li>/Application/getWorkFieldApplicationList (page, limit): the member's applications, newest
 * first: applicationList [{applicationCode, date, locationName, applicationStime,
 * applicationEtime, applicationStatus, clockStatus (1 punched), signatureList}] and count.</li>
 * <li>/Application/getWorkFieldApplicationDetail (applicationCode; the applicant's or a signing
 * manager's): applicationDetailInfo, clockList (isClockFlag "1": the punch may still be changed,
 * while under way and not past its end day), cancelInfo ("" or {staffName, cancelTime,
 * cancelStatus 3, comment}), signatureManagerList, attachmentList (the punch's pictures) and
 * notificationManagerList (the managers added).</li>
 * <li>/Application/updateApplicationStatus (applicationFlag 1 cancel, applicationCodeArr,
 * comment): the applicant cancels a waiting application not yet punched (status 3);
 * updateResultInfo [{applicationCode, updateMsg}].</li>
 * <li>/Application/uploadAttachment (multipart, the picture in "file"): attachmentInfo
 * {attachmentId, attachmentPath}, the picture served by GET there.</li>
 * <li>/Application/createWorkFieldClock (applicationCode, clockTime, locationName, attachmentIdArr,
 * workFieldClockId to change a punch; lat and lon, where the phone is, which every request
 * carries): the punch of a fully signed application, within {@link #PUNCH_RADIUS_METRES} of its
 * place.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown application 90003, what the member may not
 * do 90004.
 */
final class AttendanceApi {

    static final int CODE_NOT_ALLOWED = 90004;
    /** How far from the applied place a punch may be; the app's warning names the same. */
    static final double PUNCH_RADIUS_METRES = 500;
    static final String UPLOADS = "/Staff_management_app/Uploads/application/";

    private static final String DAY = "yyyy-MM-dd";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    private AttendanceApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Attendance/getOpAttendanceInfo", AttendanceApi::getOpAttendanceInfo);
        routes.authed("/Application/getSignatureManagerList", AttendanceApi::getSignatureManagerList);
        routes.authed("/Application/createWorkFieldApplication", AttendanceApi::createWorkFieldApplication);
        routes.authed("/Home/getCountryDistrictList", AttendanceApi::getCountryDistrictList);
        routes.authed("/Home/getCountryVersionInfo", AttendanceApi::getCountryVersionInfo);
        routes.authed("/Application/getWorkFieldApplicationList", AttendanceApi::getWorkFieldApplicationList);
        routes.authed("/Application/getWorkFieldApplicationDetail", AttendanceApi::getWorkFieldApplicationDetail);
        routes.authed("/Application/updateApplicationStatus", AttendanceApi::updateApplicationStatus);
        routes.authed("/Application/uploadAttachment", AttendanceApi::uploadAttachment);
        routes.authed("/Application/createWorkFieldClock", AttendanceApi::createWorkFieldClock);
    }

    // ------------------------------------------------------------------ attendance

    static Map<String, Object> getOpAttendanceInfo(Request request, Store store) {
        String staffId = request.str("staffId", "");
        String day = request.str("sDate", "");
        if (staffId.isEmpty() || parse(day, DAY) == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员或日期");
        }
        Map<String, Object> person = store.findStaff(staffId);
        if (person == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "未找到人员信息");
        }
        if (!MessageApi.team(store, request.session().staffId).contains(staffId)
                && !staffId.equals(request.session().staffId)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该人员的考勤");
        }
        Map<String, Object> shift = shift(store, person);
        String work = shift == null ? "" : Store.text(shift.get("classWork1"));
        String off = shift == null ? "" : Store.text(shift.get("classOff1"));
        Map<String, Object> record = null;
        for (Map<String, Object> r : MessageApi.maps(store.list("clockRecords"))) {
            if (staffId.equals(Store.text(r.get("staffId"))) && day.equals(Store.text(r.get("date")))) {
                record = r;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> remind = new ArrayList<>();
        String in = record == null ? "" : Store.text(record.get("clockIn"));
        String out = record == null ? "" : Store.text(record.get("clockOut"));
        if (in.isEmpty()) {
            rows.add(row(work, 2, "上班未打卡"));
            remind.add("上班未打卡");
        } else {
            int late = work.isEmpty() ? 0 : minutes(in) - minutes(work);
            rows.add(row(in, 1, late > 0 ? "上班打卡 迟到" + late + "分钟" : "上班打卡"));
            if (late > 0) {
                remind.add("迟到" + late + "分钟");
            }
        }
        for (Map<String, Object> clock : fieldClocks(store, staffId, day)) {
            rows.add(row(Store.text(clock.get("clockTime")).substring(11, 16), 1,
                    "外勤打卡 " + Store.text(clock.get("locationName"))));
        }
        if (out.isEmpty()) {
            rows.add(row(off, 2, "下班未打卡"));
            remind.add("下班未打卡");
        } else {
            // Minutes from the start of the class, so that a night class's morning end compares.
            int start = work.isEmpty() ? minutes(in) : minutes(work);
            int early = off.isEmpty() ? 0 : after(start, minutes(off)) - after(start, minutes(out));
            rows.add(row(out, 1, early > 0 ? "下班打卡 早退" + early + "分钟" : "下班打卡"));
            if (early > 0) {
                remind.add("早退" + early + "分钟");
            }
        }
        String today = store.formatTime(store.now()).substring(0, 10);
        boolean past = day.compareTo(today) < 0;
        Map<String, Object> org = store.findOrganization(person.get("orgId"));
        return Routes.ok(
                "checkInRemind", past && !remind.isEmpty() ? 1 : 0,
                "remindInfo", past && !remind.isEmpty() ? day + " " + String.join("，", remind) + "，请及时说明" : "",
                "staffPicPath", Store.text(person.get("staffPicPath")),
                "staffName", person.get("name"),
                "staffId", staffId,
                "groupInfo", org == null ? "" : org.get("orgName"),
                "classInfo", shift == null ? "" : shift.get("className") + " " + work + "-" + off,
                "attendanceInfo", Json.map("date", day, "attendanceData", rows));
    }

    private static Map<String, Object> row(String time, int flag, String message) {
        return Json.map("attendanceTime", time, "attendanceFlag", flag, "attendanceMsg", message);
    }

    /** The punches of the staff's field-card applications (not cancelled) on the day, by time. */
    private static List<Map<String, Object>> fieldClocks(Store store, String staffId, String day) {
        List<Map<String, Object>> clocks = new ArrayList<>();
        for (Map<String, Object> application : applications(store)) {
            if (staffId.equals(Store.text(application.get("staffId"))) && status(application) != 3) {
                for (Map<String, Object> clock : maps(application.get("clocks"))) {
                    if (Store.text(clock.get("clockTime")).startsWith(day)) {
                        clocks.add(clock);
                    }
                }
            }
        }
        clocks.sort(Comparator.comparing((Map<String, Object> c) -> Store.text(c.get("clockTime"))));
        return clocks;
    }

    // ------------------------------------------------------------------ applying

    static Map<String, Object> getSignatureManagerList(Request request, Store store) {
        List<Object> managers = new ArrayList<>();
        for (String staffId : chain(store, request.session().staffId)) {
            managers.add(manager(store, staffId));
        }
        return Routes.ok("signatureManagerList", managers, "notificationManagerList", new ArrayList<>());
    }

    static Map<String, Object> createWorkFieldApplication(Request request, Store store) {
        String me = request.session().staffId;
        List<Object> places = request.list("locationObjectArray");
        Map<String, Object> place = places.isEmpty() || !(places.get(0) instanceof Map)
                ? null : maps(places).get(0);
        Double latitude = place == null ? null : decimal(place.get("latitude"));
        Double longitude = place == null ? null : decimal(place.get("longitude"));
        if (latitude == null || longitude == null || Store.text(place.get("locationName")).trim().isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择外勤地点");
        }
        String start = request.str("applicationStime", "").trim();
        String end = request.str("applicationEtime", "").trim();
        if (parse(start, MINUTE) == null || parse(end, MINUTE) == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择外勤开始和结束时间");
        }
        if (end.compareTo(start) <= 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "结束时间须晚于开始时间");
        }
        long type = request.num("workFieldType", -1);
        if (type != 0 && type != 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "外勤类型错误");
        }
        List<String> added = new ArrayList<>();
        for (Object acdId : request.list("notificationManagerIdArr")) {
            Map<String, Object> person = byAcdId(store, Store.text(acdId));
            if (person == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "签核主管不存在：" + Store.text(acdId));
            }
            if (Store.number(person.get("manager"), 1) != 2 || me.equals(person.get("staffId"))) {
                return Routes.fail(CODE_NOT_ALLOWED, person.get("name") + "不能签核您的申请");
            }
            if (!added.contains(Store.text(person.get("staffId")))) {
                added.add(Store.text(person.get("staffId")));
            }
        }
        List<String> signers = chain(store, me);
        for (String staffId : added) {
            if (!signers.contains(staffId)) {
                signers.add(staffId);
            }
        }
        if (signers.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请添加签核主管");
        }
        List<Object> signatures = new ArrayList<>();
        for (String staffId : signers) {
            signatures.add(Json.map("staffId", staffId, "signatureStatus", 0, "signatureTime", "", "comment", ""));
        }
        long number = 0;
        for (Map<String, Object> application : applications(store)) {
            number = Math.max(number, Store.number(Store.text(application.get("applicationCode")).substring(2), 0));
        }
        String code = "WF" + (number + 1);
        store.list("workFieldApplications").add(Json.map(
                "applicationCode", code, "staffId", me, "workFieldType", type,
                "locationName", Store.text(place.get("locationName")).trim(),
                "latitude", latitude, "longitude", longitude,
                "applicationStime", start, "applicationEtime", end,
                "applicationContent", request.str("applicationContent", ""),
                "autoClockFlag", request.num("autoClockFlag", 0),
                "date", store.formatTime(store.now()), "status", 0,
                "signatures", signatures, "managerStaffIds", added,
                "cancelInfo", null, "clocks", new ArrayList<>()));
        return Routes.ok("applicationCode", code);
    }

    static Map<String, Object> getCountryDistrictList(Request request, Store store) {
        Map<String, Object> tree = store.object("countryDistricts");
        return Routes.ok("checkCode", tree.get("checkCode"), "countryList", Json.copy(tree.get("countryList")));
    }

    static Map<String, Object> getCountryVersionInfo(Request request, Store store) {
        return Routes.ok("checkCode", store.object("countryDistricts").get("checkCode"));
    }

    // ------------------------------------------------------------------ the applications

    static Map<String, Object> getWorkFieldApplicationList(Request request, Store store) {
        String me = request.session().staffId;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> application : applications(store)) {
            if (me.equals(Store.text(application.get("staffId")))) {
                found.add(application);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> a) -> Store.text(a.get("date"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> application : page) {
            List<Object> signatures = new ArrayList<>();
            for (Map<String, Object> signature : maps(application.get("signatures"))) {
                signatures.add(signature(store, signature));
            }
            rows.add(Json.map(
                    "applicationCode", application.get("applicationCode"),
                    "date", Store.text(application.get("date")).substring(0, 10),
                    "locationName", application.get("locationName"),
                    "applicationStime", application.get("applicationStime"),
                    "applicationEtime", application.get("applicationEtime"),
                    "applicationStatus", String.valueOf(status(application)),
                    "clockStatus", maps(application.get("clocks")).isEmpty() ? "0" : "1",
                    "signatureList", signatures));
        }
        return Routes.ok("applicationList", rows, "count", found.size());
    }

    static Map<String, Object> getWorkFieldApplicationDetail(Request request, Store store) {
        Map<String, Object> application = find(store, request.str("applicationCode"));
        if (application == null) {
            return notFound(request);
        }
        String me = request.session().staffId;
        if (!me.equals(Store.text(application.get("staffId"))) && signatureOf(application, me) == null) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该外勤申请");
        }
        String today = store.formatTime(store.now()).substring(0, 10);
        boolean changeable = status(application) == 0
                && Store.text(application.get("applicationEtime")).substring(0, 10).compareTo(today) >= 0;
        List<Object> clocks = new ArrayList<>();
        List<Object> attachments = new ArrayList<>();
        for (Map<String, Object> clock : maps(application.get("clocks"))) {
            clocks.add(Json.map("workFieldClockId", Store.text(clock.get("workFieldClockId")),
                    "clockTime", clock.get("clockTime"), "locationName", clock.get("locationName"),
                    "latitude", Store.text(clock.get("latitude")), "longitude", Store.text(clock.get("longitude")),
                    "isClockFlag", changeable ? "1" : "0"));
            for (Object id : list(clock.get("attachmentIds"))) {
                Map<String, Object> attachment = attachment(store, Store.text(id));
                if (attachment != null) {
                    attachments.add(Json.map("attachmentId", Store.text(attachment.get("attachmentId")),
                            "attachmentType", Store.text(attachment.get("attachmentType")),
                            "attachmentPath", attachment.get("attachmentPath")));
                }
            }
        }
        List<Object> signatures = new ArrayList<>();
        for (Map<String, Object> signature : maps(application.get("signatures"))) {
            signatures.add(signature(store, signature));
        }
        List<Object> added = new ArrayList<>();
        for (Object staffId : list(application.get("managerStaffIds"))) {
            added.add(manager(store, Store.text(staffId)));
        }
        Object cancelInfo = "";
        if (application.get("cancelInfo") instanceof Map) {
            Map<?, ?> cancel = (Map<?, ?>) application.get("cancelInfo");
            cancelInfo = Json.map("staffName", MessageApi.staff(store, cancel.get("staffId")).get("staffName"),
                    "cancelTime", cancel.get("cancelTime"), "cancelStatus", 3, "comment", Store.text(cancel.get("comment")));
        }
        return Routes.ok(
                "applicationDetailInfo", Json.map(
                        "applicationCode", application.get("applicationCode"),
                        "locationName", application.get("locationName"),
                        "applicationStime", application.get("applicationStime"),
                        "applicationEtime", application.get("applicationEtime"),
                        "applicationContent", Store.text(application.get("applicationContent")),
                        "workFieldType", Store.text(application.get("workFieldType"))),
                "clockList", clocks,
                "cancelInfo", cancelInfo,
                "signatureManagerList", signatures,
                "attachmentList", attachments,
                "notificationManagerList", added);
    }

    static Map<String, Object> updateApplicationStatus(Request request, Store store) {
        if (request.num("applicationFlag", 0) != 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "操作类型错误");
        }
        List<Object> codes = request.list("applicationCodeArr");
        if (codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少申请编号");
        }
        String me = request.session().staffId;
        List<Map<String, Object>> cancelled = new ArrayList<>();
        for (Object code : codes) {
            Map<String, Object> application = find(store, Store.text(code));
            if (application == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "外勤申请不存在：" + Store.text(code));
            }
            if (!me.equals(Store.text(application.get("staffId")))) {
                return Routes.fail(CODE_NOT_ALLOWED, "只能撤销自己的申请");
            }
            if (status(application) != 0 || !maps(application.get("clocks")).isEmpty()) {
                return Routes.fail(CODE_NOT_ALLOWED, "申请" + Store.text(code) + "已不能撤销");
            }
            cancelled.add(application);
        }
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> application : cancelled) {
            application.put("status", 3);
            application.put("cancelInfo", Json.map("staffId", me, "cancelTime", store.formatTime(store.now()),
                    "comment", request.str("comment", "")));
            results.add(Json.map("applicationCode", application.get("applicationCode"), "updateMsg", "已撤销"));
        }
        return Routes.ok("updateResultInfo", results);
    }

    // ------------------------------------------------------------------ punching

    static Map<String, Object> uploadAttachment(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        if (file == null || file.data.length == 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择图片");
        }
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) {
            return Routes.fail(Store.CODE_REFUSED, "只能上传图片");
        }
        List<Object> attachments = store.list("workFieldAttachments");
        long id = 0;
        for (Map<String, Object> attachment : MessageApi.maps(attachments)) {
            id = Math.max(id, Store.number(attachment.get("attachmentId"), 0));
        }
        String attachmentId = String.valueOf(id + 1);
        String path = UPLOADS + attachmentId + (type.equals("image/png") ? ".png" : ".jpg");
        store.putFile(path, type, file.data);
        String url = StubServer.baseUrl() + path;
        attachments.add(Json.map("attachmentId", attachmentId, "staffId", request.session().staffId,
                "attachmentType", request.str("attachmentType", "2"), "attachmentPath", url));
        return Routes.ok("attachmentInfo", Json.map("attachmentId", attachmentId, "attachmentPath", url));
    }

    static Map<String, Object> createWorkFieldClock(Request request, Store store) {
        Map<String, Object> application = find(store, request.str("applicationCode"));
        if (application == null) {
            return notFound(request);
        }
        String me = request.session().staffId;
        if (!me.equals(Store.text(application.get("staffId")))) {
            return Routes.fail(CODE_NOT_ALLOWED, "只能为自己的外勤申请打卡");
        }
        if (status(application) != 0) {
            return Routes.fail(CODE_NOT_ALLOWED, "该外勤申请已结束，不能打卡");
        }
        for (Map<String, Object> signature : maps(application.get("signatures"))) {
            if (Store.number(signature.get("signatureStatus"), 0) != 1) {
                return Routes.fail(CODE_NOT_ALLOWED, "外勤申请尚未签核通过，不能打卡");
            }
        }
        String clockTime = request.str("clockTime", "").trim();
        if (parse(clockTime, "yyyy-MM-dd HH:mm:ss") == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "打卡时间错误");
        }
        Double lat = decimal(request.params.get("lat"));
        Double lon = decimal(request.params.get("lon"));
        if (lat == null || lon == null || request.str("locationName", "").trim().isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "定位失败，请稍后重试");
        }
        double distance = distance(lat, lon, decimal(application.get("latitude")), decimal(application.get("longitude")));
        if (distance > PUNCH_RADIUS_METRES) {
            return Routes.fail(CODE_NOT_ALLOWED, "只能选择打卡地点500米范围内的位置");
        }
        List<Object> attachmentIds = new ArrayList<>();
        for (Object id : request.list("attachmentIdArr")) {
            Map<String, Object> attachment = attachment(store, Store.text(id));
            if (attachment == null || !me.equals(Store.text(attachment.get("staffId")))) {
                return Routes.fail(Store.CODE_NOT_FOUND, "附件不存在：" + Store.text(id));
            }
            attachmentIds.add(Store.text(id));
        }
        List<Object> clocks = list(application.get("clocks"));
        Map<String, Object> clock = null;
        if (request.has("workFieldClockId")) {
            for (Map<String, Object> c : maps(clocks)) {
                if (request.str("workFieldClockId").equals(Store.text(c.get("workFieldClockId")))) {
                    clock = c;
                }
            }
            if (clock == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "打卡记录不存在");
            }
        } else {
            if (!clocks.isEmpty()) {
                return Routes.fail(CODE_NOT_ALLOWED, "已打卡，请修改打卡");
            }
            clock = Json.map("workFieldClockId", application.get("applicationCode") + "-1");
            clocks.add(clock);
        }
        clock.put("clockTime", clockTime);
        clock.put("locationName", request.str("locationName").trim());
        clock.put("latitude", lat);
        clock.put("longitude", lon);
        clock.put("attachmentIds", attachmentIds);
        return Routes.ok("workFieldClockId", clock.get("workFieldClockId"));
    }

    // ------------------------------------------------------------------ helpers

    /** The managers who sign first: those of the member's organisation and above, nearest first. */
    private static List<String> chain(Store store, String staffId) {
        List<String> managers = new ArrayList<>();
        Map<String, Object> person = store.findStaff(staffId);
        List<Map<String, Object>> path = store.organizationPath(person == null ? null : person.get("orgId"));
        for (int i = path.size() - 1; i >= 0; i--) {
            String orgCode = Store.text(path.get(i).get("orgCode"));
            for (Map<String, Object> member : MessageApi.maps(store.list("orgStaff"))) {
                String id = Store.text(member.get("staffId"));
                if (orgCode.equals(Store.text(member.get("orgCode"))) && Store.number(member.get("manager"), 0) == 1
                        && !id.equals(staffId) && !managers.contains(id)) {
                    managers.add(id);
                }
            }
        }
        return managers;
    }

    private static Map<String, Object> manager(Store store, String staffId) {
        Map<String, Object> person = store.findStaff(staffId);
        return Json.map("staffId", staffId,
                "staffName", person == null ? "" : person.get("name"),
                "acdId", person == null ? "" : Store.text(person.get("acdId")),
                "staffPicPath", person == null ? "" : Store.text(person.get("staffPicPath")));
    }

    private static Map<String, Object> signature(Store store, Map<String, Object> signature) {
        return Json.map("staffId", signature.get("staffId"),
                "staffName", MessageApi.staff(store, signature.get("staffId")).get("staffName"),
                "signatureStatus", Store.number(signature.get("signatureStatus"), 0),
                "signatureTime", Store.text(signature.get("signatureTime")),
                "comment", Store.text(signature.get("comment")));
    }

    private static Map<String, Object> signatureOf(Map<String, Object> application, String staffId) {
        for (Map<String, Object> signature : maps(application.get("signatures"))) {
            if (staffId.equals(Store.text(signature.get("staffId")))) {
                return signature;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> applications(Store store) {
        return MessageApi.maps(store.list("workFieldApplications"));
    }

    private static Map<String, Object> find(Store store, String code) {
        for (Map<String, Object> application : applications(store)) {
            if (code != null && code.equals(Store.text(application.get("applicationCode")))) {
                return application;
            }
        }
        return null;
    }

    private static Map<String, Object> notFound(Request request) {
        return request.has("applicationCode")
                ? Routes.fail(Store.CODE_NOT_FOUND, "外勤申请不存在")
                : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少申请编号");
    }

    private static Map<String, Object> attachment(Store store, String id) {
        for (Map<String, Object> attachment : MessageApi.maps(store.list("workFieldAttachments"))) {
            if (id.equals(Store.text(attachment.get("attachmentId")))) {
                return attachment;
            }
        }
        return null;
    }

    private static Map<String, Object> byAcdId(Store store, String acdId) {
        for (Map<String, Object> person : store.staff) {
            if (!acdId.isEmpty() && acdId.equals(Store.text(person.get("acdId")))) {
                return person;
            }
        }
        return null;
    }

    private static Map<String, Object> shift(Store store, Map<String, Object> person) {
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (Store.text(shift.get("classGroupId")).equals(Store.text(person.get("classGroupId")))) {
                return shift;
            }
        }
        return null;
    }

    private static long status(Map<String, Object> application) {
        return Store.number(application.get("status"), 0);
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Minutes from start to the time of day, the next morning when the time is earlier. */
    private static int after(int start, int time) {
        return time < start ? time + 24 * 60 - start : time - start;
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return text == null || text.length() != pattern.length() ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Double decimal(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value instanceof String ? Double.valueOf(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The distance in metres between two points, on a sphere of the Earth's radius. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static List<Map<String, Object>> maps(Object value) {
        return MessageApi.maps(list(value));
    }
}
