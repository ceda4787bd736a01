/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the approval pages
 * (main/message/signature and the sign tabs of the face and visitor pages): the signer's waiting
 * and finished lists of field-card, visitor and face applications, a field card's and a face
 * photo's detail, and signing a field card.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The records are those of the other areas, changed in place: the field cards of
 * {@link AttendanceApi} ("workFieldApplications", signed in the order of their signatures), the
 * visits of {@link VisitorApi} ("visitApplications", signed by their signerStaffId; signing is
 * VisitorApi's /Signature/updateVisitorSignatureStatus) and the face applications of
 * {@link FaceApi} ("faceApplications", signed by their signerId; signing is FaceApi's
 * /Signature/updateFaceSignatureStatus).
 * <p>
 * The lists (all with a token; page, limit; signatureType 0 waiting for the staff, 1 signed by
 * the staff; sDate and eDate "yyyy-MM-dd", both or neither: made on those days) answer the rows,
 * newest first, with reviewStatus ("0" waiting, "1" agreed, "2" refused, "3" returned, "5"
 * cancelled) and reviewTime (when the staff signed), and count:
 * <ul>
 * <li>/Signature/getWorkFieldSignatureList: signatureList [{staffId, staffName, staffPicPath,
 * orgName, applicationCode, applicationStime, applicationEtime, applicationContent, reviewTime,
 * reviewStatus}]. A field card waits for a signer once all signers before him have agreed, while
 * it is under way (status 0).</li>
 * <li>/Signature/getVisitorSignatureList: signatureList [{staffName (who applied),
 * applicationCode, applicationStime, applicationEtime, applicationContent, reviewTime,
 * reviewStatus}]; waiting: status 0 or 1.</li>
 * <li>/Signature/getFaceAccessControlSignatureList, /Signature/getFaceAttendanceSignatureList,
 * /Signature/getFacePicSignatureList: faceAccessControlApplicationList,
 * faceAttendanceApplicationList, facePicSignatureList, each row FaceApi's with staffPicPath,
 * reviewTime and reviewStatus, a face photo's with oldFacePicPath and newFacePicPath.</li>
 * </ul>
 * And:
 * <ul>
 * <li>/Signature/getWorkFieldSignatureDetail (applicationCode): AttendanceApi's detail, its
 * signatures as signatureList.</li>
 * <li>/Signature/updateSignatureStatus (signatureFlag 1 agree / 2 refuse, applicationCodeArr,
 * comment): the signer whose turn it is signs each field card; a refusal ends it (status 2).
 * updateResultInfo [{applicationCode, updateMsg}], or 90004 with the reasons when none could be
 * signed.</li>
 * <li>/Signature/getFacePicSignatureDetail (applicationCode, a face photo's; its staff's or
 * signer's): facePicSignatureInfo {staffId, staffName, orgName, applicationTime, oldFacePicPath,
 * newFacePicPath} and signatureList as FaceApi's details.</li>
 * </ul>
 * A missing or malformed value answers 90002, an unknown application 90003, what the staff may not
 * see or sign 90004.
 */
final class SignatureApi {

    private static final int WAITING = 0;
    private static final int SIGNED = 1;

    private SignatureApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Signature/getWorkFieldSignatureList", SignatureApi::workFieldList);
        routes.authed("/Signature/getWorkFieldSignatureDetail", SignatureApi::workFieldDetail);
        routes.authed("/Signature/updateSignatureStatus", SignatureApi::signWorkField);
        routes.authed("/Signature/getVisitorSignatureList", SignatureApi::visitorList);
        routes.authed("/Signature/getFaceAccessControlSignatureList", (r, s) -> faceList(r, s, FaceApi.ACCESS));
        routes.authed("/Signature/getFaceAttendanceSignatureList", (r, s) -> faceList(r, s, FaceApi.ATTENDANCE));
        routes.authed("/Signature/getFacePicSignatureList", (r, s) -> faceList(r, s, FaceApi.PHOTO));
        routes.authed("/Signature/getFacePicSignatureDetail", SignatureApi::facePicDetail);
    }

    // ------------------------------------------------------------------ field cards

    static Map<String, Object> workFieldList(Request request, Store store) {
        String me = request.session().staffId;
        Map<String, Object> wrong = wrongList(request);
        if (wrong != null) {
            return wrong;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : MessageApi.maps(store.list("workFieldApplications"))) {
            Map<String, Object> mine = signatureOf(a, me);
            String review = mine == null ? null
                    : turn(a, me) ? "0" : Store.number(mine.get("signatureStatus"), 0) != 0 ? Store.text(mine.get("signatureStatus")) : null;
            if (review != null && listed(request, review, Store.text(a.get("date")))) {
                Map<String, Object> staff = store.findStaff(Store.text(a.get("staffId")));
                Map<String, Object> row = Json.map("staffId", a.get("staffId"),
                        "staffPicPath", staff == null ? "" : Store.text(staff.get("staffPicPath")));
                row.putAll(MessageApi.staff(store, a.get("staffId")));
                for (String key : new String[]{"applicationCode", "applicationStime", "applicationEtime", "applicationContent"}) {
                    row.put(key, Store.text(a.get(key)));
                }
                row.put("reviewTime", Store.text(mine.get("signatureTime")));
                row.put("reviewStatus", review);
                row.put("made", Store.text(a.get("date")));
                rows.add(row);
            }
        }
        return answer(request, "signatureList", rows);
    }

    static Map<String, Object> workFieldDetail(Request request, Store store) {
        Map<String, Object> reply = AttendanceApi.getWorkFieldApplicationDetail(request, store);
        if (reply.containsKey("signatureManagerList")) {
            reply.put("signatureList", reply.remove("signatureManagerList"));
        }
        return reply;
    }

    static Map<String, Object> signWorkField(Request request, Store store) {
        long flag = request.num("signatureFlag", 0);
        List<Object> codes = request.list("applicationCodeArr");
        if ((flag != 1 && flag != 2) || codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少签核结果或申请编号");
        }
        String me = request.session().staffId;
        String now = store.formatTime(store.now());
        List<Object> results = new ArrayList<>();
        StringBuilder refused = new StringBuilder();
        int changed = 0;
        for (Object c : codes) {
            String code = Store.text(c);
            Map<String, Object> a = workField(store, code);
            Map<String, Object> mine = a == null ? null : signatureOf(a, me);
            String refusal = a == null ? "申请不存在"
                    : mine == null ? "您不是该申请的签核人"
                    : Store.number(mine.get("signatureStatus"), 0) != 0 ? "该申请已签核"
                    : Store.number(a.get("status"), 0) != 0 ? "该申请已结束"
                    : !turn(a, me) ? "尚未轮到您签核" : null;
            if (refusal != null) {
                refused.append(code).append(refusal).append("；");
                results.add(Json.map("applicationCode", code, "updateMsg", refusal));
                continue;
            }
            mine.put("signatureStatus", flag);
            mine.put("signatureTime", now);
            mine.put("comment", request.str("comment", ""));
            if (flag == 2) {
                a.put("status", 2);
            }
            results.add(Json.map("applicationCode", code, "updateMsg", flag == 1 ? "已同意" : "已拒绝"));
            changed++;
        }
        if (changed == 0) {
            return Routes.fail(Store.CODE_REFUSED, refused.toString());
        }
        return Routes.ok("updateResultInfo", results);
    }

    /** Whether the field card waits for the staff: under way, his unsigned, all before agreed. */
    private static boolean turn(Map<String, Object> a, String staffId) {
        if (Store.number(a.get("status"), 0) != 0) {
            return false;
        }
        for (Map<String, Object> s : MessageApi.maps(list(a.get("signatures")))) {
            long status = Store.number(s.get("signatureStatus"), 0);
            if (staffId.equals(Store.text(s.get("staffId")))) {
                return status == 0;
            }
            if (status != 1) {
                return false;
            }
        }
        return false;
    }

    private static Map<String, Object> workField(Store store, String code) {
        for (Map<String, Object> a : MessageApi.maps(store.list("workFieldApplications"))) {
            if (code.equals(Store.text(a.get("applicationCode")))) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ visits

    static Map<String, Object> visitorList(Request request, Store store) {
        String me = request.session().staffId;
        Map<String, Object> wrong = wrongList(request);
        if (wrong != null) {
            return wrong;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : VisitorApi.applications(store)) {
            long status = Store.number(a.get("status"), VisitorApi.WAITING);
            String review = status == VisitorApi.WAITING || status == VisitorApi.SIGNING ? "0"
                    : status == VisitorApi.APPROVED ? "1" : String.valueOf(status);
            if (me.equals(Store.text(a.get("signerStaffId"))) && listed(request, review, Store.text(a.get("createTime")))) {
                Map<String, Object> mine = signatureOf(a, me);
                Map<String, Object> row = Json.map("staffName", MessageApi.staff(store, a.get("staffId")).get("staffName"));
                for (String key : new String[]{"applicationCode", "applicationStime", "applicationEtime", "applicationContent"}) {
                    row.put(key, Store.text(a.get(key)));
                }
                row.put("reviewTime", mine == null ? "" : Store.text(mine.get("signatureTime")));
                row.put("reviewStatus", review);
                row.put("made", Store.text(a.get("createTime")));
                rows.add(row);
            }
        }
        return answer(request, "signatureList", rows);
    }

    // ------------------------------------------------------------------ faces

    static Map<String, Object> faceList(Request request, Store store, int kind) {
        String me = request.session().staffId;
        Map<String, Object> wrong = wrongList(request);
        if (wrong != null) {
            return wrong;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : MessageApi.maps(store.list("faceApplications"))) {
            String review = Store.text(a.get("status"));
            if (FaceApi.type(a) == kind && me.equals(Store.text(a.get("signerId")))
                    && listed(request, review, Store.text(a.get("applicationTime")))) {
                Map<String, Object> row = FaceApi.row(store, a);
                Map<String, Object> staff = store.findStaff(Store.text(a.get("staffId")));
                Map<String, Object> mine = signatureOf(a, me);
                row.put("staffPicPath", staff == null ? "" : Store.text(staff.get("staffPicPath")));
                row.put("reviewTime", mine == null ? "" : Store.text(mine.get("signatureTime")));
                row.put("reviewStatus", review);
                if (kind == FaceApi.PHOTO) {
                    row.put("oldFacePicPath", Store.text(a.get("oldFacePicPath")));
                    row.put("newFacePicPath", Store.text(a.get("facePicPath")));
                }
                row.put("made", Store.text(a.get("applicationTime")));
                rows.add(row);
            }
        }
        String key = kind == FaceApi.ACCESS ? "faceAccessControlApplicationList"
                : kind == FaceApi.ATTENDANCE ? "faceAttendanceApplicationList" : "facePicSignatureList";
        return answer(request, key, rows);
    }

    static Map<String, Object> facePicDetail(Request request, Store store) {
        Map<String, Object> a = FaceApi.application(store, request.str("applicationCode"));
        if (a == null || FaceApi.type(a) != FaceApi.PHOTO) {
            return request.has("applicationCode") ? Routes.fail(Store.CODE_NOT_FOUND, "申请不存在")
                    : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少申请单号");
        }
        if (!FaceApi.sees(store, request, Store.text(a.get("staffId")))
                && !request.session().staffId.equals(Store.text(a.get("signerId")))) {
            return Routes.fail(Store.CODE_REFUSED, "无权查看该申请");
        }
        Map<String, Object> staff = MessageApi.staff(store, a.get("staffId"));
        return Routes.ok("facePicSignatureInfo", Json.map("staffId", a.get("staffId"),
                        "staffName", staff.get("staffName"), "orgName", staff.get("orgName"),
                        "applicationTime", a.get("applicationTime"),
                        "oldFacePicPath", Store.text(a.get("oldFacePicPath")),
                        "newFacePicPath", Store.text(a.get("facePicPath"))),
                "signatureList", FaceApi.signatureList(store, a));
    }

    // ------------------------------------------------------------------ helpers

    /** The failure answer for a list request's wrong type, dates or page; null when right. */
    private static Map<String, Object> wrongList(Request request) {
        long type = request.num("signatureType", -1);
        if (type != WAITING && type != SIGNED) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "签核类型错误");
        }
        boolean start = request.has("sDate");
        if (start != request.has("eDate") || (start && (!day(request.str("sDate")) || !day(request.str("eDate"))))) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "日期格式错误");
        }
        return null;
    }

    /** Whether a row of the review status, made at the time, belongs to the requested list. */
    private static boolean listed(Request request, String review, String made) {
        boolean waiting = "0".equals(review);
        if (waiting != (request.num("signatureType", -1) == WAITING)) {
            return false;
        }
        String day = made.length() >= 10 ? made.substring(0, 10) : made;
        return !request.has("sDate")
                || (day.compareTo(request.str("sDate")) >= 0 && day.compareTo(request.str("eDate")) <= 0);
    }

    /** The page of the rows, newest first (waiting: by when made; signed: by when signed). */
    private static Map<String, Object> answer(Request request, String key, List<Map<String, Object>> rows) {
        String order = request.num("signatureType", -1) == WAITING ? "made" : "reviewTime";
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get(order))).reversed());
        for (Map<String, Object> row : rows) {
            row.remove("made");
        }
        List<Map<String, Object>> page = MessageApi.page(request, rows);
        if (page == null) {
            return MessageApi.pageFail();
        }
        return Routes.ok(key, page, "count", rows.size());
    }

    private static Map<String, Object> signatureOf(Map<String, Object> a, String staffId) {
        for (Map<String, Object> s : MessageApi.maps(list(a.get("signatures")))) {
            if (staffId.equals(Store.text(s.get("staffId")))) {
                return s;
            }
        }
        return null;
    }

    private static boolean day(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            return format.format(format.parse(text)).equals(text);
        } catch (ParseException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }
}
