/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the face pages
 * (main/efficiency/face): my face photo, the face access-control and attendance applications with
 * their cameras, their lists and details, the permissions they grant and their signing.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data, in the seed:
 * <ul>
 * <li>"faceCameras": {cameraId, cameraType (1 attendance, 2 access control), cameraSimplifiedName,
 * cameraTraditionalName}.</li>
 * <li>"faceApplications": {applicationCode, applicationType (0 face photo, 1 attendance, 2 access
 * control), staffId (whose face), applicantId (who applied), signerId (who signs: the nearest
 * manager above the staff, or the staff when none is), cameraIdArr, applicationStime and
 * applicationEtime ("yyyy-MM-dd HH:mm", access control only), facePicPath (for a face photo
 * the new one, with oldFacePicPath the one it replaces), applicationTime,
 * status (0 waiting, 1 agreed, 2 refused), signatures [{staffId, signatureTime, signatureStatus
 * (1 agreed, 2 refused), comment}]}.</li>
 * <li>"faceAuths", the permissions an agreed application grants, one a camera: {opCameraCode,
 * applicationCode, cameraId, staffId, status (1 granted, 0 cancelled), finalUpdateTime}.</li>
 * <li>The staff record's facePicPath: the staff's face photo.</li>
 * </ul>
 * The paths (all with a token):
 * <ul>
 * <li>/Operator/getFaceInfo: the staff's staffId, staffName, staffPicPath, groupInfo (organisation),
 * classInfo (shift), facePath and applicationStatus ("0" its last photo waits to be signed, "2"
 * it was refused, "1" otherwise).</li>
 * <li>/Operator/uploadFacePic (multipart: the picture in "file", staffId): kept and served by GET
 * at the facePicPath answered in facePicInfo; it becomes the staff's face photo and a waiting face
 * photo application. A manager (manager 2) may upload for the staff of his organisation.</li>
 * <li>/Face/getFaceCameraList (cameraType): faceCameraList.</li>
 * <li>/Face/createFaceAccessControlApplication (staffId, cameraIdArr, applicationStime,
 * applicationEtime) and /Face/createFaceAttendanceApplication (staffId, cameraIdArr): a waiting
 * application with the staff's face photo.</li>
 * <li>/Face/getFaceAccessControlApplicationDetail, /Face/getFaceAttendanceApplicationDetail
 * (applicationCode): faceAccessControlApplicationInfo / faceAttendanceApplicationInfo and
 * signatureList (the signer's pending row, signatureStatus "0", while it waits).</li>
 * <li>/Face/getFaceAccessControlApplicationList, /Face/getFaceAttendanceApplicationList and
 * /Face/getFaceAccessControlAuthList, /Face/getFaceAttendanceAuthList (page, limit; date
 * "yyyy-MM-dd": made, or for a permission last changed, that day; filterValue with filterType 1
 * a part of the name or 2 the staff number: that staff's, among the staff a manager sees): the
 * list, newest first, and count. Without filterValue: the staff's own.</li>
 * <li>/Face/cancelFaceAuth (opCameraCodeArr): cancels granted permissions (the staff's own, or of
 * the staff a manager sees); they leave the lists.</li>
 * <li>/Signature/updateFaceSignatureStatus (signatureFlag 1 agree or 2 refuse, applicationCodeArr,
 * comment): the signer signs waiting applications; agreeing grants a permission a camera. Answers
 * reason and updateResultInfo [{applicationCode, updateMsg}]. The signer's lists are
 * {@link SignatureApi}'s.</li>
 * </ul>
 * A missing value answers 90002, an unknown record 90003, what the staff may not do 90004.
 */
final class FaceApi {

    static final int PHOTO = 0;
    static final int ATTENDANCE = 1;
    static final int ACCESS = 2;
    static final String UPLOADS = "/Staff_management_app/Uploads/face/";

    private FaceApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Operator/getFaceInfo", FaceApi::getFaceInfo);
        routes.authed("/Operator/uploadFacePic", FaceApi::uploadFacePic);
        routes.authed("/Face/getFaceCameraList", FaceApi::getFaceCameraList);
        routes.authed("/Face/createFaceAccessControlApplication", (r, s) -> create(r, s, ACCESS));
        routes.authed("/Face/createFaceAttendanceApplication", (r, s) -> create(r, s, ATTENDANCE));
        routes.authed("/Face/getFaceAccessControlApplicationDetail", (r, s) -> detail(r, s, ACCESS));
        routes.authed("/Face/getFaceAttendanceApplicationDetail", (r, s) -> detail(r, s, ATTENDANCE));
        routes.authed("/Face/getFaceAccessControlApplicationList", (r, s) -> applications(r, s, ACCESS));
        routes.authed("/Face/getFaceAttendanceApplicationList", (r, s) -> applications(r, s, ATTENDANCE));
        routes.authed("/Face/getFaceAccessControlAuthList", (r, s) -> auths(r, s, ACCESS));
        routes.authed("/Face/getFaceAttendanceAuthList", (r, s) -> auths(r, s, ATTENDANCE));
        routes.authed("/Face/cancelFaceAuth", FaceApi::cancelFaceAuth);
        routes.authed("/Signature/updateFaceSignatureStatus", FaceApi::updateFaceSignatureStatus);
    }

    // ------------------------------------------------------------------ my face

    static Map<String, Object> getFaceInfo(Request request, Store store) {
        Map<String, Object> staff = store.findStaff(request.session().staffId);
        String status = "1";
        for (Map<String, Object> app : MessageApi.maps(store.list("faceApplications"))) {
            if (type(app) == PHOTO && staff.get("staffId").equals(app.get("staffId"))) {
                long s = Store.number(app.get("status"), 0);
                status = s == 0 ? "0" : s == 2 ? "2" : "1";
            }
        }
        String classInfo = "";
        for (Map<String, Object> shift : MessageApi.maps(store.list("classInfo"))) {
            if (Store.text(shift.get("classGroupId")).equals(Store.text(staff.get("classGroupId")))) {
                classInfo = shift.get("className") + " " + shift.get("classWork1") + "-" + shift.get("classOff1");
            }
        }
        return Routes.ok("staffId", staff.get("staffId"), "staffName", staff.get("name"),
                "staffPicPath", Store.text(staff.get("staffPicPath")),
                "groupInfo", MessageApi.staff(store, staff.get("staffId")).get("orgName"), "classInfo", classInfo,
                "facePath", Store.text(staff.get("facePicPath")), "applicationStatus", status);
    }

    static Map<String, Object> uploadFacePic(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        if (file == null || file.data.length == 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择人脸照片");
        }
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) {
            return Routes.fail(Store.CODE_REFUSED, "只能上传图片");
        }
        Map<String, Object> staff = store.findStaff(request.str("staffId", request.session().staffId));
        if (staff == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "人员不存在");
        }
        String staffId = Store.text(staff.get("staffId"));
        if (!sees(store, request, staffId)) {
            return Routes.fail(Store.CODE_REFUSED, "只能为本部门人员上传照片");
        }
        String path = UPLOADS + staffId + "_" + store.now() + (type.equals("image/png") ? ".png" : ".jpg");
        store.putFile(path, type, file.data);
        String url = StubServer.baseUrl() + path;
        String old = Store.text(staff.get("facePicPath"));
        staff.put("facePicPath", url);
        Map<String, Object> app = newApplication(store, request, PHOTO, staffId);
        app.put("oldFacePicPath", old);
        app.put("facePicPath", url);
        return Routes.ok("reason", "人脸照片已上传", "facePicInfo",
                Json.map("staffId", staffId, "facePicPath", url, "applicationCode", app.get("applicationCode")));
    }

    // ------------------------------------------------------------------ applications

    static Map<String, Object> getFaceCameraList(Request request, Store store) {
        long cameraType = request.num("cameraType", 0);
        if (cameraType != ATTENDANCE && cameraType != ACCESS) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "设备类型错误");
        }
        List<Object> cameras = new ArrayList<>();
        for (Map<String, Object> camera : MessageApi.maps(store.list("faceCameras"))) {
            if (Store.number(camera.get("cameraType"), 0) == cameraType) {
                cameras.add(Json.copy(camera));
            }
        }
        return Routes.ok("faceCameraList", cameras);
    }

    static Map<String, Object> create(Request request, Store store, int kind) {
        Map<String, Object> staff = store.findStaff(request.str("staffId"));
        if (staff == null) {
            return request.has("staffId") ? Routes.fail(Store.CODE_NOT_FOUND, "人员不存在")
                    : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员工号");
        }
        String staffId = Store.text(staff.get("staffId"));
        if (!sees(store, request, staffId)) {
            return Routes.fail(Store.CODE_REFUSED, "只能为本部门人员申请");
        }
        List<Object> cameraIds = request.list("cameraIdArr");
        if (cameraIds.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, kind == ACCESS ? "请至少选择一个门禁点" : "请至少选择一个考勤点");
        }
        for (Object id : cameraIds) {
            Map<String, Object> camera = camera(store, id);
            if (camera == null || Store.number(camera.get("cameraType"), 0) != kind) {
                return Routes.fail(Store.CODE_NOT_FOUND, "设备不存在：" + Store.text(id));
            }
        }
        String start = request.str("applicationStime", "");
        String end = request.str("applicationEtime", "");
        if (kind == ACCESS) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            format.setLenient(false);
            try {
                if (!format.parse(end).after(format.parse(start))) {
                    return Routes.fail(Store.CODE_REFUSED, "结束时间须晚于开始时间");
                }
            } catch (ParseException e) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择开始和结束时间");
            }
        }
        if (Store.text(staff.get("facePicPath")).isEmpty()) {
            return Routes.fail(Store.CODE_REFUSED, "请先上传人脸照片");
        }
        Map<String, Object> app = newApplication(store, request, kind, staffId);
        List<Object> cameras = new ArrayList<>();
        for (Object id : cameraIds) {
            cameras.add(Store.text(id));
        }
        app.put("cameraIdArr", cameras);
        if (kind == ACCESS) {
            app.put("applicationStime", start);
            app.put("applicationEtime", end);
        }
        app.put("facePicPath", staff.get("facePicPath"));
        return Routes.ok("reason", "申请已提交，请等待签核", "applicationCode", app.get("applicationCode"));
    }

    static Map<String, Object> detail(Request request, Store store, int kind) {
        Map<String, Object> app = application(store, request.str("applicationCode"));
        if (app == null || type(app) != kind) {
            return request.has("applicationCode") ? Routes.fail(Store.CODE_NOT_FOUND, "申请不存在")
                    : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少申请单号");
        }
        if (!sees(store, request, Store.text(app.get("staffId")))
                && !request.session().staffId.equals(app.get("signerId"))) {
            return Routes.fail(Store.CODE_REFUSED, "无权查看该申请");
        }
        return Routes.ok(kind == ACCESS ? "faceAccessControlApplicationInfo" : "faceAttendanceApplicationInfo",
                row(store, app), "signatureList", signatureList(store, app));
    }

    /** An application's signing as the details show it: who signed, and the signer's pending row. */
    static List<Object> signatureList(Store store, Map<String, Object> app) {
        List<Object> signatures = new ArrayList<>();
        for (Map<String, Object> sign : MessageApi.maps(list(app, "signatures"))) {
            signatures.add(Json.map("staffName", MessageApi.staff(store, sign.get("staffId")).get("staffName"),
                    "signatureTime", sign.get("signatureTime"), "signatureStatus", Store.text(sign.get("signatureStatus")),
                    "comment", Store.text(sign.get("comment"))));
        }
        if (Store.number(app.get("status"), 0) == 0) {
            signatures.add(Json.map("staffName", MessageApi.staff(store, app.get("signerId")).get("staffName"),
                    "signatureTime", "", "signatureStatus", "0", "comment", ""));
        }
        return signatures;
    }

    static Map<String, Object> applications(Request request, Store store, int kind) {
        if (badFilter(request)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "搜索条件错误");
        }
        List<String> whose = named(store, request);
        String me = request.session().staffId;
        String date = request.str("date", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> app : MessageApi.maps(store.list("faceApplications"))) {
            boolean mine = whose == null ? me.equals(app.get("staffId")) || me.equals(app.get("applicantId"))
                    : whose.contains(Store.text(app.get("staffId")));
            if (type(app) == kind && mine && Store.text(app.get("applicationTime")).startsWith(date)) {
                found.add(app);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> a) -> Store.text(a.get("applicationTime"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> app : page) {
            rows.add(row(store, app));
        }
        return Routes.ok(kind == ACCESS ? "faceAccessControlApplicationList" : "faceAttendanceApplicationList",
                rows, "count", found.size());
    }

    // ------------------------------------------------------------------ permissions

    static Map<String, Object> auths(Request request, Store store, int kind) {
        if (badFilter(request)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "搜索条件错误");
        }
        List<String> named = named(store, request);
        List<String> whose = named != null ? named : Collections.singletonList(request.session().staffId);
        String date = request.str("date", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> auth : MessageApi.maps(store.list("faceAuths"))) {
            Map<String, Object> camera = camera(store, auth.get("cameraId"));
            if (Store.number(auth.get("status"), 0) == 1 && whose.contains(Store.text(auth.get("staffId")))
                    && camera != null && Store.number(camera.get("cameraType"), 0) == kind
                    && Store.text(auth.get("finalUpdateTime")).startsWith(date)) {
                found.add(auth);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> a) -> Store.text(a.get("finalUpdateTime"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> auth : page) {
            Map<String, Object> app = application(store, Store.text(auth.get("applicationCode")));
            Map<String, Object> row = row(store, app);
            row.remove("cameraInfo");
            row.put("opCameraCode", auth.get("opCameraCode"));
            row.put("cameraName", camera(store, auth.get("cameraId")).get("cameraSimplifiedName"));
            row.put("finalUpdateTime", auth.get("finalUpdateTime"));
            rows.add(row);
        }
        return Routes.ok(kind == ACCESS ? "faceAccessControlAuthList" : "faceAttendanceAuthList",
                rows, "count", found.size());
    }

    static Map<String, Object> cancelFaceAuth(Request request, Store store) {
        List<Object> codes = request.list("opCameraCodeArr");
        if (codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择要取消的权限");
        }
        List<Map<String, Object>> auths = new ArrayList<>();
        for (Object code : codes) {
            Map<String, Object> auth = null;
            for (Map<String, Object> a : MessageApi.maps(store.list("faceAuths"))) {
                if (Store.text(code).equals(a.get("opCameraCode")) && Store.number(a.get("status"), 0) == 1) {
                    auth = a;
                }
            }
            if (auth == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "权限不存在或已取消");
            }
            if (!sees(store, request, Store.text(auth.get("staffId")))) {
                return Routes.fail(Store.CODE_REFUSED, "无权取消该权限");
            }
            auths.add(auth);
        }
        for (Map<String, Object> auth : auths) {
            auth.put("status", 0);
            auth.put("finalUpdateTime", store.formatTime(store.now()));
        }
        return Routes.ok("reason", "已取消人脸权限");
    }

    static Map<String, Object> updateFaceSignatureStatus(Request request, Store store) {
        long flag = request.num("signatureFlag", 0);
        List<Object> codes = request.list("applicationCodeArr");
        if ((flag != 1 && flag != 2) || codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "签核信息不完整");
        }
        String me = request.session().staffId;
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Object code : codes) {
            Map<String, Object> app = application(store, Store.text(code));
            if (app == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "申请不存在");
            }
            if (!me.equals(app.get("signerId")) || Store.number(app.get("status"), 0) != 0) {
                return Routes.fail(Store.CODE_REFUSED, "该申请不在您的待签核中");
            }
            apps.add(app);
        }
        String now = store.formatTime(store.now());
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> app : apps) {
            results.add(Json.map("applicationCode", app.get("applicationCode"), "updateMsg", flag == 1 ? "已同意" : "已拒绝"));
            app.put("status", flag);
            list(app, "signatures").add(Json.map("staffId", me, "signatureTime", now, "signatureStatus", flag,
                    "comment", request.str("comment", "")));
            for (Object cameraId : flag == 1 ? list(app, "cameraIdArr") : new ArrayList<>()) {
                store.list("faceAuths").add(Json.map("opCameraCode", nextCode(store, "faceAuths", "opCameraCode", "OC"),
                        "applicationCode", app.get("applicationCode"), "cameraId", cameraId,
                        "staffId", app.get("staffId"), "status", 1, "finalUpdateTime", now));
            }
        }
        return Routes.ok("reason", flag == 1 ? "已同意" : "已拒绝", "updateResultInfo", results);
    }

    // ------------------------------------------------------------------ helpers

    /** Whether the staff may act for staffId: it is his own, or he is a manager over it. */
    static boolean sees(Store store, Request request, String staffId) {
        String me = request.session().staffId;
        return me.equals(staffId) || (Store.number(store.findStaff(me).get("manager"), 1) == 2
                && MessageApi.team(store, me).contains(staffId));
    }

    /** Whether the request's search (filterValue, filterType 1 name, 2 staff number) is wrong. */
    private static boolean badFilter(Request request) {
        long filterType = request.num("filterType", 0);
        return request.has("filterValue") && filterType != 1 && filterType != 2;
    }

    /** The staff ids the request's search names among those the staff sees; null without one. */
    private static List<String> named(Store store, Request request) {
        String value = request.str("filterValue", "").trim();
        if (value.isEmpty()) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (Map<String, Object> staff : store.staff) {
            String id = Store.text(staff.get("staffId"));
            boolean match = request.num("filterType", 0) == 1 ? Store.text(staff.get("name")).contains(value)
                    : id.equalsIgnoreCase(value);
            if (match && sees(store, request, id)) {
                found.add(id);
            }
        }
        return found;
    }

    private static Map<String, Object> newApplication(Store store, Request request, int kind, String staffId) {
        String signer = staffId;
        List<Map<String, Object>> path = store.organizationPath(store.findStaff(staffId).get("orgId"));
        for (int i = path.size() - 1; i >= 0 && signer.equals(staffId); i--) {
            for (Map<String, Object> s : store.staff) {
                if (Store.number(s.get("manager"), 1) == 2 && !staffId.equals(s.get("staffId"))
                        && Store.text(s.get("orgId")).equals(Store.text(path.get(i).get("orgId")))) {
                    signer = Store.text(s.get("staffId"));
                }
            }
        }
        Map<String, Object> app = Json.map("applicationCode", nextCode(store, "faceApplications", "applicationCode", "FA"),
                "applicationType", kind, "staffId", staffId, "applicantId", request.session().staffId,
                "signerId", signer, "applicationTime", store.formatTime(store.now()), "status", 0,
                "signatures", new ArrayList<>());
        store.list("faceApplications").add(app);
        return app;
    }

    /** What the lists and details show of an application. */
    static Map<String, Object> row(Store store, Map<String, Object> app) {
        List<String> names = new ArrayList<>();
        for (Object id : list(app, "cameraIdArr")) {
            Map<String, Object> camera = camera(store, id);
            names.add(camera == null ? Store.text(id) : Store.text(camera.get("cameraSimplifiedName")));
        }
        Map<String, Object> staff = MessageApi.staff(store, app.get("staffId"));
        Map<String, Object> row = Json.map("applicationCode", app.get("applicationCode"),
                "applicationStatus", Store.text(app.get("status")), "staffId", app.get("staffId"),
                "staffName", staff.get("staffName"), "orgName", staff.get("orgName"),
                "cameraInfo", String.join(", ", names), "facePicPath", Store.text(app.get("facePicPath")),
                "applicationTime", app.get("applicationTime"));
        if (type(app) == ACCESS) {
            row.put("applicationStime", app.get("applicationStime"));
            row.put("applicationEtime", app.get("applicationEtime"));
        }
        return row;
    }

    static Map<String, Object> application(Store store, String code) {
        for (Map<String, Object> app : MessageApi.maps(store.list("faceApplications"))) {
            if (Store.text(app.get("applicationCode")).equals(code)) {
                return app;
            }
        }
        return null;
    }

    private static Map<String, Object> camera(Store store, Object cameraId) {
        for (Map<String, Object> camera : MessageApi.maps(store.list("faceCameras"))) {
            if (Store.text(camera.get("cameraId")).equals(Store.text(cameraId))) {
                return camera;
            }
        }
        return null;
    }

    static int type(Map<String, Object> app) {
        return (int) Store.number(app.get("applicationType"), -1);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> record, String key) {
        if (!(record.get(key) instanceof List)) {
            record.put(key, new ArrayList<>());
        }
        return (List<Object>) record.get(key);
    }

    /** The next code of a list: prefix and a number one above the highest used (FA0012). */
    private static String nextCode(Store store, String listName, String key, String prefix) {
        long max = 0;
        for (Map<String, Object> item : MessageApi.maps(store.list(listName))) {
            max = Math.max(max, Store.number(Store.text(item.get(key)).replace(prefix, ""), 0));
        }
        return String.format(Locale.ROOT, "%s%04d", prefix, max + 1);
    }
}
