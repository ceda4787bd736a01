/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the visitor pages
 * (main/efficiency/visitor): applying for a visit with its visitors and their photos, the staff's
 * applications, the day's visits, the visitors by state and by search, an application's detail,
 * its confirmation (/Signature/updateVisitorSignatureStatus) and binding a visitor's tag.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An application is an entry of the seed's "visitApplications": applicationCode, staffId (who
 * applied), signerStaffId (who confirms it), status, createTime, the fields the form sends
 * (visitorUnit, companyName, locationName, applicationStime and applicationEtime "yyyy-MM-dd
 * HH:mm", applicationContent, receptionistName, receptionistPhone), signatures [{staffId,
 * signatureStatus 0 waiting / 1 agreed / 2 refused, signatureTime, comment}] and visitors.
 * status: 0 waiting, 1 being signed, 2 refused, 3 returned, 4 approved, 5 cancelled (the detail
 * page's applicationStatus; the application list shows 0 and 1 as "0", 4 as "1", 2 as "2").
 * A visitor: visitorName, visitorPhone, visitorGender ("1" female, "2" male, as the form sends
 * it; answered 0 female / 1 male), identificationTypeId ("" none, answered "0"),
 * identificationCardNumber, provincAbbreviationId, licencePlateNumber (the whole plate, with the
 * province's abbreviation), visitorPicId, visitorPicPath, eTagCode (the tag bound now, "" none),
 * visitorStime (first bound: arrived), visitorEtime (unbound: left), visitorLocationInfo (null or
 * where the tag was last seen). A visitor is visiting (1) while a tag is bound, has left (2) once
 * it is unbound, and has not come (3) before. The application's signer is the first manager
 * (staff "manager" 2) met going up from the applicant's organisation.
 * <ul>
 * <li>/Visitor/getApplicationDefaultInfo: the seed's "visitorDefaultInfo" (companyList,
 * provincAbbreviationList, identificationTypeList) and the staff's phone as receptionistPhone.</li>
 * <li>/Visitor/uploadAppVisitorPic (multipart "file"): visitorPicInfo {visitorPicId,
 * visitorPicPath}; the picture is served by GET at the path.</li>
 * <li>/Visitor/createVisitApplication (the form's fields, visitorList): a waiting application;
 * applicationCode "VA" + yyyyMMdd + a number of the day.</li>
 * <li>/Visitor/getVisitApplicationList (page, limit): visitApplicationList of the staff's own
 * applications, newest first, {applicationCode, applicationStime, companyName, locationName,
 * applicationStatus, qrCodeInfo (the code, which the replacement page looks up, once
 * approved)}, and count.</li>
 * <li>/Visitor/getVisitList (page, limit, date yyyy-MM-dd, today without): visitList of the
 * approved applications whose visit takes in the date, and count.</li>
 * <li>/Visitor/getVisitorList (page, limit, filterType 0 all / 1 visiting / 2 left / 3 not come,
 * date (today when empty) or searchValue (a part of a name or plate, any date)): visitorList,
 * count and finalUpdateInfo {date, time, count}.</li>
 * <li>/Visitor/getVisitorApplicationDetail (filterType 1, filterValue the code):
 * visitorApplicationInfo, visitorList, signatureList and expiredFlag ("1" once its end has
 * passed).</li>
 * <li>/Visitor/getVisitorInfo (applicationCode, identificationCardNumber): visitorInfo and
 * eTagBindInfo {status "0" none / "1" bound, eTagCode}.</li>
 * <li>/Visitor/editVisitorEtagBind (the same, eTagCode, editType 1 bind / 2 unbind): a tag is
 * bound to a visitor of an approved, unexpired application, one visitor at a time; unbinding
 * takes the tag bound.</li>
 * <li>/Signature/updateVisitorSignatureStatus (signatureFlag 1 agree / 2 refuse,
 * applicationCodeArr, comment): the signer confirms (status 4) or refuses (status 2) each
 * waiting, unexpired application; updateResultInfo [{applicationCode, updateMsg}], or 90004 when
 * none could be changed.</li>
 * </ul>
 * A missing or malformed value answers 90002, an unknown application, visitor, company or picture
 * 90003, what the rules refuse 90004.
 */
final class VisitorApi {

    static final String APPLICATIONS = "visitApplications";
    static final int WAITING = 0;
    static final int SIGNING = 1;
    static final int REFUSED = 2;
    static final int APPROVED = 4;
    private static final String UPLOADS = "/Staff_management_app/Uploads/visitor/";
    private static final String TIME = "yyyy-MM-dd HH:mm";

    private VisitorApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Visitor/getApplicationDefaultInfo", VisitorApi::defaultInfo);
        routes.authed("/Visitor/uploadAppVisitorPic", VisitorApi::uploadPicture);
        routes.authed("/Visitor/createVisitApplication", VisitorApi::create);
        routes.authed("/Visitor/getVisitApplicationList", VisitorApi::applicationList);
        routes.authed("/Visitor/getVisitList", VisitorApi::visitList);
        routes.authed("/Visitor/getVisitorList", VisitorApi::visitorList);
        routes.authed("/Visitor/getVisitorApplicationDetail", VisitorApi::detail);
        routes.authed("/Visitor/getVisitorInfo", VisitorApi::visitorInfo);
        routes.authed("/Visitor/editVisitorEtagBind", VisitorApi::editTagBind);
        routes.authed("/Signature/updateVisitorSignatureStatus", VisitorApi::sign);
    }

    // ------------------------------------------------------------------ applying

    static Map<String, Object> defaultInfo(Request request, Store store) {
        Map<String, Object> info = Json.copy(store.object("visitorDefaultInfo"));
        Map<String, Object> me = store.findStaff(request.session().staffId);
        info.put("receptionistPhone", me == null ? "" : Store.text(me.get("phone")));
        Map<String, Object> reply = Routes.ok();
        reply.putAll(info);
        return reply;
    }

    static Map<String, Object> uploadPicture(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        if (file == null || file.data.length == 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择图片");
        }
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) {
            return Routes.fail(Store.CODE_REFUSED, "只能上传图片");
        }
        List<Object> pictures = store.list("visitorPictures");
        String id = "VP" + (pictures.size() + 1);
        String path = UPLOADS + id + (type.equals("image/png") ? ".png" : ".jpg");
        store.putFile(path, type, file.data);
        Map<String, Object> picture = Json.map("visitorPicId", id, "visitorPicPath", StubServer.baseUrl() + path,
                "staffId", request.session().staffId);
        pictures.add(picture);
        return Routes.ok("visitorPicInfo", Json.map("visitorPicId", id, "visitorPicPath", picture.get("visitorPicPath")));
    }

    static Map<String, Object> create(Request request, Store store) {
        String[] required = {"visitorUnit", "companyName", "locationName", "applicationStime", "applicationEtime",
                "applicationContent", "receptionistName", "receptionistPhone"};
        for (String name : required) {
            if (request.str(name, "").trim().isEmpty()) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写完整的申请信息");
            }
        }
        Date start = parse(request.str("applicationStime"));
        Date end = parse(request.str("applicationEtime"));
        if (start == null || end == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "到访时间格式错误");
        }
        if (!end.after(start)) {
            return Routes.fail(Store.CODE_REFUSED, "结束时间须晚于开始时间");
        }
        Map<String, Object> company = company(store, request.str("companyName"));
        if (company == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "公司不存在");
        }
        if (!hasArea(company, request.str("locationName"))) {
            return Routes.fail(Store.CODE_NOT_FOUND, "到访地点不存在");
        }
        List<Object> sent = request.list("visitorList");
        if (sent.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请至少添加一位访客");
        }
        List<Object> visitors = new ArrayList<>();
        List<String> cards = new ArrayList<>();
        for (Object item : sent) {
            Map<?, ?> v = item instanceof Map ? (Map<?, ?>) item : Json.map();
            String name = Store.text(v.get("visitorName")).trim();
            String gender = Store.text(v.get("visitorGender"));
            String typeId = Store.text(v.get("identificationTypeId"));
            String card = Store.text(v.get("identificationCardNumber")).trim();
            String provinceId = Store.text(v.get("provincAbbreviationId"));
            String plate = Store.text(v.get("licencePlateNumber")).trim();
            String picId = Store.text(v.get("visitorPicId"));
            if (name.isEmpty()) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "访客姓名不能为空");
            }
            if (!gender.equals("1") && !gender.equals("2")) {
                return Routes.fail(Store.CODE_REFUSED, "访客性别无效");
            }
            if (!card.isEmpty() && option(store, "identificationTypeList", typeId) == null) {
                return Routes.fail(Store.CODE_REFUSED, "请选择证件类型");
            }
            if (!card.isEmpty() && cards.contains(card)) {
                return Routes.fail(Store.CODE_REFUSED, "访客证件号码重复：" + card);
            }
            String province = option(store, "provincAbbreviationList", provinceId);
            if (!plate.isEmpty() && province == null) {
                return Routes.fail(Store.CODE_REFUSED, "请选择车牌省份");
            }
            Map<String, Object> picture = null;
            if (!picId.isEmpty()) {
                picture = find(MessageApi.maps(store.list("visitorPictures")), "visitorPicId", picId);
                if (picture == null) {
                    return Routes.fail(Store.CODE_NOT_FOUND, "访客照片不存在");
                }
            }
            cards.add(card);
            visitors.add(Json.map("visitorName", name, "visitorPhone", Store.text(v.get("visitorPhone")).trim(),
                    "visitorGender", gender, "identificationTypeId", card.isEmpty() ? "" : typeId,
                    "identificationCardNumber", card, "provincAbbreviationId", plate.isEmpty() ? "" : provinceId,
                    "licencePlateNumber", plate.isEmpty() ? "" : province + plate,
                    "visitorPicId", picId, "visitorPicPath", picture == null ? "" : picture.get("visitorPicPath"),
                    "eTagCode", "", "visitorStime", "", "visitorEtime", "", "visitorLocationInfo", null));
        }
        String staffId = request.session().staffId;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(store.now()));
        int number = 1;
        while (application(store, String.format(Locale.ROOT, "VA%s%02d", day, number)) != null) {
            number++;
        }
        String code = String.format(Locale.ROOT, "VA%s%02d", day, number);
        String signer = signer(store, staffId);
        Map<String, Object> application = Json.map("applicationCode", code, "staffId", staffId,
                "signerStaffId", signer, "status", WAITING, "createTime", store.formatTime(store.now()));
        for (String name : required) {
            application.put(name, request.str(name).trim());
        }
        List<Object> signatures = new ArrayList<>();
        signatures.add(Json.map("staffId", signer, "signatureStatus", 0, "signatureTime", "", "comment", ""));
        application.put("signatures", signatures);
        application.put("visitors", visitors);
        store.list(APPLICATIONS).add(application);
        return Routes.ok("reason", "访客申请提交成功", "applicationCode", code);
    }

    // ------------------------------------------------------------------ lists

    static Map<String, Object> applicationList(Request request, Store store) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> a : applications(store)) {
            if (request.session().staffId.equals(Store.text(a.get("staffId")))) {
                mine.add(a);
            }
        }
        mine.sort((a, b) -> Store.text(b.get("createTime")).compareTo(Store.text(a.get("createTime"))));
        List<Map<String, Object>> page = MessageApi.page(request, mine);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : page) {
            long status = Store.number(a.get("status"), WAITING);
            String shown = status == WAITING || status == SIGNING ? "0"
                    : status == APPROVED ? "1" : status == REFUSED ? "2" : String.valueOf(status);
            rows.add(Json.map("applicationCode", a.get("applicationCode"), "applicationStime", a.get("applicationStime"),
                    "companyName", a.get("companyName"), "locationName", a.get("locationName"),
                    "applicationStatus", shown, "qrCodeInfo", status == APPROVED ? a.get("applicationCode") : ""));
        }
        return Routes.ok("visitApplicationList", rows, "count", mine.size());
    }

    static Map<String, Object> visitList(Request request, Store store) {
        String date = day(request, store);
        if (date == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "日期格式错误");
        }
        List<Map<String, Object>> visits = new ArrayList<>();
        for (Map<String, Object> a : applications(store)) {
            if (Store.number(a.get("status"), WAITING) == APPROVED && takesIn(a, date)) {
                visits.add(a);
            }
        }
        visits.sort((a, b) -> Store.text(a.get("applicationStime")).compareTo(Store.text(b.get("applicationStime"))));
        List<Map<String, Object>> page = MessageApi.page(request, visits);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : page) {
            rows.add(Json.map("applicationCode", a.get("applicationCode"), "visitorUnit", a.get("visitorUnit"),
                    "applicationStime", a.get("applicationStime"), "applicationEtime", a.get("applicationEtime"),
                    "applicationContent", a.get("applicationContent")));
        }
        return Routes.ok("visitList", rows, "count", visits.size());
    }

    static Map<String, Object> visitorList(Request request, Store store) {
        long filter = request.num("filterType", -1);
        if (filter < 0 || filter > 3) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "筛选类型错误");
        }
        String search = request.str("searchValue", "").trim();
        String date = day(request, store);
        if (date == null) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "日期格式错误");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : applications(store)) {
            if (Store.number(a.get("status"), WAITING) != APPROVED || (search.isEmpty() && !takesIn(a, date))) {
                continue;
            }
            for (Map<String, Object> v : MessageApi.maps(visitors(a))) {
                int state = state(v);
                if ((filter != 0 && filter != state) || (!search.isEmpty()
                        && !Store.text(v.get("visitorName")).contains(search)
                        && !Store.text(v.get("licencePlateNumber")).contains(search))) {
                    continue;
                }
                rows.add(Json.map("applicationCode", a.get("applicationCode"), "visitorName", v.get("visitorName"),
                        "visitorPhone", v.get("visitorPhone"), "visitorGender", gender(v),
                        "applicationStime", a.get("applicationStime"), "visitorStime", v.get("visitorStime"),
                        "visitorEtime", v.get("visitorEtime"), "visitorStatus", String.valueOf(state),
                        "visitorFinalUpdateInfo", remaining(store, a, state),
                        "visitorLocationInfo", state == 1 ? v.get("visitorLocationInfo") : null));
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, rows);
        if (page == null) {
            return MessageApi.pageFail();
        }
        String now = store.formatTime(store.now());
        return Routes.ok("visitorList", page, "count", rows.size(), "finalUpdateInfo",
                Json.map("date", search.isEmpty() ? date : now.substring(0, 10), "time", now.substring(11, 16),
                        "count", rows.size()));
    }

    // ------------------------------------------------------------------ one application

    static Map<String, Object> detail(Request request, Store store) {
        if (!request.has("filterValue")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "申请编号不能为空");
        }
        if (request.num("filterType", 0) != 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "查询类型错误");
        }
        Map<String, Object> a = application(store, request.str("filterValue").trim());
        if (a == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "申请编号不存在");
        }
        Map<String, Object> info = Json.map("applicationStatus", String.valueOf(Store.number(a.get("status"), WAITING)));
        for (String name : new String[]{"applicationCode", "applicationStime", "applicationEtime", "applicationContent",
                "receptionistName", "receptionistPhone", "locationName", "visitorUnit", "companyName"}) {
            info.put(name, a.get(name));
        }
        List<Object> visitors = new ArrayList<>();
        for (Map<String, Object> v : MessageApi.maps(visitors(a))) {
            String typeId = Store.text(v.get("identificationTypeId"));
            visitors.add(Json.map("visitorName", v.get("visitorName"), "visitorPhone", v.get("visitorPhone"),
                    "identificationCardNumber", v.get("identificationCardNumber"),
                    "identificationTypeId", typeId.isEmpty() ? "0" : typeId,
                    "visitorPicPath", v.get("visitorPicPath"), "eTagCode", v.get("eTagCode"),
                    "status", Store.text(v.get("eTagCode")).isEmpty() ? "0" : "1",
                    "licencePlateNumber", v.get("licencePlateNumber")));
        }
        List<Object> signatures = new ArrayList<>();
        for (Map<String, Object> s : MessageApi.maps(list(a.get("signatures")))) {
            signatures.add(Json.map("staffName", MessageApi.staff(store, s.get("staffId")).get("staffName"),
                    "signatureTime", s.get("signatureTime"),
                    "signatureStatus", String.valueOf(Store.number(s.get("signatureStatus"), 0)),
                    "comment", s.get("comment")));
        }
        return Routes.ok("visitorApplicationInfo", info, "visitorList", visitors, "signatureList", signatures,
                "expiredFlag", expired(store, a) ? "1" : "0");
    }

    static Map<String, Object> visitorInfo(Request request, Store store) {
        Map<String, Object> a = application(store, request.str("applicationCode"));
        Map<String, Object> v = a == null ? null : visitor(a, request.str("identificationCardNumber", ""));
        if (v == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "访客不存在");
        }
        return Routes.ok("visitorInfo", Json.map("visitorName", v.get("visitorName"),
                        "identificationCardNumber", v.get("identificationCardNumber"), "visitorGender", gender(v),
                        "visitorPicPath", v.get("visitorPicPath")),
                "eTagBindInfo", Json.map("status", Store.text(v.get("eTagCode")).isEmpty() ? "0" : "1",
                        "eTagCode", v.get("eTagCode")));
    }

    static Map<String, Object> editTagBind(Request request, Store store) {
        String tag = request.str("eTagCode", "").trim();
        long type = request.num("editType", 0);
        if (tag.isEmpty() || (type != 1 && type != 2)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少标签或操作类型");
        }
        Map<String, Object> a = application(store, request.str("applicationCode"));
        Map<String, Object> v = a == null ? null : visitor(a, request.str("identificationCardNumber", ""));
        if (v == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "访客不存在");
        }
        String bound = Store.text(v.get("eTagCode"));
        String now = store.formatTime(store.now());
        if (type == 2) {
            if (!bound.equals(tag)) {
                return Routes.fail(Store.CODE_REFUSED, "该标签未绑定此访客");
            }
            v.put("eTagCode", "");
            v.put("visitorEtime", now);
            return Routes.ok("reason", "解除绑定成功");
        }
        if (Store.number(a.get("status"), WAITING) != APPROVED) {
            return Routes.fail(Store.CODE_REFUSED, "该申请尚未签核完成");
        }
        if (expired(store, a)) {
            return Routes.fail(Store.CODE_REFUSED, "该访客申请已过期");
        }
        if (!bound.isEmpty()) {
            return Routes.fail(Store.CODE_REFUSED, "该访客已绑定标签" + bound);
        }
        for (Map<String, Object> other : applications(store)) {
            for (Map<String, Object> w : MessageApi.maps(visitors(other))) {
                if (tag.equals(Store.text(w.get("eTagCode")))) {
                    return Routes.fail(Store.CODE_REFUSED, "该标签已绑定访客" + w.get("visitorName"));
                }
            }
        }
        v.put("eTagCode", tag);
        if (Store.text(v.get("visitorStime")).isEmpty()) {
            v.put("visitorStime", now);
        }
        v.put("visitorEtime", "");
        return Routes.ok("reason", "绑定成功");
    }

    static Map<String, Object> sign(Request request, Store store) {
        long flag = request.num("signatureFlag", 0);
        List<Object> codes = request.list("applicationCodeArr");
        if ((flag != 1 && flag != 2) || codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少签核结果或申请编号");
        }
        String staffId = request.session().staffId;
        String now = store.formatTime(store.now());
        List<Object> results = new ArrayList<>();
        StringBuilder refused = new StringBuilder();
        int changed = 0;
        for (Object c : codes) {
            String code = Store.text(c);
            Map<String, Object> a = application(store, code);
            long status = a == null ? -1 : Store.number(a.get("status"), WAITING);
            String refusal = a == null ? "申请不存在"
                    : !staffId.equals(Store.text(a.get("signerStaffId"))) ? "您不是该申请的签核人"
                    : status != WAITING && status != SIGNING ? "该申请已签核"
                    : expired(store, a) ? "该访客申请已过期" : null;
            if (refusal != null) {
                refused.append(code).append(refusal).append("；");
                results.add(Json.map("applicationCode", code, "updateMsg", refusal));
                continue;
            }
            a.put("status", flag == 1 ? APPROVED : REFUSED);
            for (Map<String, Object> s : MessageApi.maps(list(a.get("signatures")))) {
                if (staffId.equals(Store.text(s.get("staffId")))) {
                    s.put("signatureStatus", flag);
                    s.put("signatureTime", now);
                    s.put("comment", request.str("comment", ""));
                }
            }
            results.add(Json.map("applicationCode", code, "updateMsg", flag == 1 ? "已同意" : "已拒绝"));
            changed++;
        }
        if (changed == 0) {
            return Routes.fail(Store.CODE_REFUSED, refused.toString());
        }
        return Routes.ok("updateResultInfo", results);
    }

    // ------------------------------------------------------------------ helpers

    static List<Map<String, Object>> applications(Store store) {
        return MessageApi.maps(store.list(APPLICATIONS));
    }

    static Map<String, Object> application(Store store, String code) {
        return code == null ? null : find(applications(store), "applicationCode", code);
    }

    private static Map<String, Object> visitor(Map<String, Object> a, String card) {
        return find(MessageApi.maps(visitors(a)), "identificationCardNumber", card.trim());
    }

    private static List<Object> visitors(Map<String, Object> a) {
        return list(a.get("visitors"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (value.equals(Store.text(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    /** 1 visiting (a tag bound), 2 left (the tag unbound), 3 not come. */
    private static int state(Map<String, Object> v) {
        return !Store.text(v.get("eTagCode")).isEmpty() ? 1 : Store.text(v.get("visitorStime")).isEmpty() ? 3 : 2;
    }

    /** The gender as the visitor pages read it: "0" female, "1" male. */
    private static String gender(Map<String, Object> v) {
        return "1".equals(Store.text(v.get("visitorGender"))) ? "0" : "1";
    }

    private static String remaining(Store store, Map<String, Object> a, int state) {
        if (state != 1) {
            return state == 2 ? "已离开" : "未到访";
        }
        Date end = parse(Store.text(a.get("applicationEtime")));
        long minutes = end == null ? 0 : (end.getTime() - store.now()) / 60000;
        return minutes <= 0 ? "已超时" : "剩余" + minutes / 60 + "小时" + minutes % 60 + "分";
    }

    private static boolean expired(Store store, Map<String, Object> a) {
        Date end = parse(Store.text(a.get("applicationEtime")));
        return end != null && store.now() > end.getTime();
    }

    /** Whether the visit's days take in the date (yyyy-MM-dd). */
    private static boolean takesIn(Map<String, Object> a, String date) {
        String start = Store.text(a.get("applicationStime"));
        String end = Store.text(a.get("applicationEtime"));
        return start.length() >= 10 && end.length() >= 10
                && start.substring(0, 10).compareTo(date) <= 0 && end.substring(0, 10).compareTo(date) >= 0;
    }

    /** The date asked for (today when none), or null when it is not yyyy-MM-dd. */
    private static String day(Request request, Store store) {
        String date = request.str("date", "").trim();
        if (date.isEmpty()) {
            return store.formatTime(store.now()).substring(0, 10);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            return format.format(format.parse(date)).equals(date) ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parse(String time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.CHINA);
        format.setLenient(false);
        try {
            return time == null ? null : format.parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The company named (simplified or traditional name), or null. */
    private static Map<String, Object> company(Store store, String name) {
        for (Map<String, Object> c : MessageApi.maps(list(store.object("visitorDefaultInfo").get("companyList")))) {
            if (name.equals(Store.text(c.get("cmpSimplifiedName"))) || name.equals(Store.text(c.get("cmpTraditionalName")))) {
                return c;
            }
        }
        return null;
    }

    private static boolean hasArea(Map<String, Object> company, String area) {
        return find(MessageApi.maps(list(company.get("areaList"))), "areaName", area) != null;
    }

    /** The name of an entry of a default-info list (by its id), or null. */
    private static String option(Store store, String listName, String id) {
        Map<String, Object> entry = find(MessageApi.maps(list(store.object("visitorDefaultInfo").get(listName))), "id", id);
        return entry == null ? null : Store.text(entry.get("name"));
    }

    /** The first manager (staff "manager" 2) going up from the staff's organisation; else the staff. */
    private static String signer(Store store, String staffId) {
        Map<String, Object> me = store.findStaff(staffId);
        List<Map<String, Object>> path = store.organizationPath(me == null ? null : me.get("orgId"));
        for (int i = path.size() - 1; i >= 0; i--) {
            String orgId = Store.text(path.get(i).get("orgId"));
            for (Map<String, Object> staff : store.staff) {
                if (orgId.equals(Store.text(staff.get("orgId"))) && Store.number(staff.get("manager"), 0) == 2) {
                    return Store.text(staff.get("staffId"));
                }
            }
        }
        return staffId;
    }
}
