/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers what the "mine"
 * tab's pages ask: /Home/getOpBgElec, /Notification/getNotificationControlList,
 * /Notification/updateNotificationControlStatus, /Notification/setNotificationToken (the push
 * client id of DemoIntentService), /Operator/getStaffInfo,
 * /Operator/updateStaffInfo and /Operator/uploadStaffPic (the version is VersionApi's).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All with a token; each answers for the logged-in staff member.
 * <ul>
 * <li>/Home/getOpBgElec: the battery (int, percent) of the staff's wearable from the seed's
 * "wearables", and a tip computed from it; 90003 when the staff wears none.</li>
 * <li>/Notification/getNotificationControlList: notificationControlList, each {id, name,
 * status (1 on, 0 off)}: the seed's "notificationControls" with the staff's own switches
 * ("notificationControlStatus": staffId to {id: status}).</li>
 * <li>/Notification/updateNotificationControlStatus (id, status 0 or 1): saves the staff's
 * switch.</li>
 * <li>/Notification/setNotificationToken (notificationToken): keeps the staff's push client id
 * ("notificationTokens": staffId to the id); 90002 when it is missing or empty.</li>
 * <li>/Operator/getStaffInfo: staffInfo, the staff record with orgName and BUName.</li>
 * <li>/Operator/updateStaffInfo (fieldId, value): name (required), email (empty or an
 * address) or gender (1 male, 2 female).</li>
 * <li>/Operator/uploadStaffPic (multipart, the picture in "file"): kept and served by GET at
 * the staffPicPath answered, which the staff record then holds.</li>
 * </ul>
 */
final class MineApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int NAME_MAX = 20;
    static final String UPLOADS = "/Staff_management_app/Uploads/staff/";

    private MineApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Home/getOpBgElec", MineApi::getOpBgElec);
        routes.authed("/Notification/getNotificationControlList", MineApi::getNotificationControlList);
        routes.authed("/Notification/updateNotificationControlStatus", MineApi::updateNotificationControlStatus);
        routes.authed("/Notification/setNotificationToken", MineApi::setNotificationToken);
        routes.authed("/Operator/getStaffInfo", MineApi::getStaffInfo);
        routes.authed("/Operator/updateStaffInfo", MineApi::updateStaffInfo);
        routes.authed("/Operator/uploadStaffPic", MineApi::uploadStaffPic);
    }

    static Map<String, Object> getOpBgElec(Request request, Store store) {
        String staffId = request.session().staffId;
        for (Object item : store.list("wearables")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> wearable = (Map<String, Object>) item;
            if (staffId.equals(Store.text(wearable.get("staffId")))) {
                long battery = Store.number(wearable.get("battery"), 0);
                String tip = battery >= 61 ? "电量充足"
                        : battery >= 31 ? "电量一般，请留意充电" : "电量不足，请尽快充电";
                return Routes.ok("battery", battery, "tip", tip);
            }
        }
        return Routes.fail(Store.CODE_NOT_FOUND, "未绑定手环");
    }

    static Map<String, Object> getNotificationControlList(Request request, Store store) {
        Map<String, Object> own = ownSwitches(request, store);
        List<Object> list = new ArrayList<>();
        for (Object item : store.list("notificationControls")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> control = Json.copy((Map<String, Object>) item);
            String id = Store.text(control.get("id"));
            if (own.containsKey(id)) {
                control.put("status", own.get(id));
            }
            list.add(control);
        }
        return Routes.ok("notificationControlList", list);
    }

    static Map<String, Object> updateNotificationControlStatus(Request request, Store store) {
        String id = request.str("id");
        if (findControl(store, id) == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "该通知项不存在");
        }
        long status = request.num("status", -1);
        if (status != 0 && status != 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "通知状态无效");
        }
        ownSwitches(request, store).put(id, status);
        return Routes.ok("id", Store.number(id, 0), "status", status);
    }

    static Map<String, Object> setNotificationToken(Request request, Store store) {
        String token = request.str("notificationToken", "").trim();
        if (token.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少推送标识");
        }
        store.object("notificationTokens").put(request.session().staffId, token);
        return Routes.ok("notificationToken", token);
    }

    static Map<String, Object> getStaffInfo(Request request, Store store) {
        Map<String, Object> staff = store.findStaff(request.session().staffId);
        if (staff == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "未找到人员信息");
        }
        Map<String, Object> staffInfo = Json.copy(staff);
        List<Map<String, Object>> path = store.organizationPath(staff.get("orgId"));
        if (!path.isEmpty()) {
            staffInfo.put("orgName", path.get(path.size() - 1).get("orgName"));
            if (!staffInfo.containsKey("BUName")) {
                staffInfo.put("BUName", path.get(0).get("orgName"));
            }
        }
        return Routes.ok("staffInfo", staffInfo);
    }

    static Map<String, Object> updateStaffInfo(Request request, Store store) {
        String field = request.str("fieldId", "");
        String value = request.str("value", "").trim();
        Object stored;
        switch (field) {
            case "name":
                if (value.isEmpty()) {
                    return Routes.fail(Store.CODE_MISSING_PARAMETER, "姓名不能为空");
                }
                if (value.length() > NAME_MAX) {
                    return Routes.fail(Store.CODE_REFUSED, "姓名不能超过" + NAME_MAX + "个字");
                }
                stored = value;
                break;
            case "email":
                if (!value.isEmpty() && !EMAIL.matcher(value).matches()) {
                    return Routes.fail(Store.CODE_REFUSED, "邮箱格式不正确");
                }
                stored = value;
                break;
            case "gender":
                if (!value.equals("1") && !value.equals("2")) {
                    return Routes.fail(Store.CODE_REFUSED, "性别无效");
                }
                stored = Long.parseLong(value);
                break;
            default:
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "该信息不能修改");
        }
        store.findStaff(request.session().staffId).put(field, stored);
        return Routes.ok("fieldId", field, "value", stored);
    }

    static Map<String, Object> uploadStaffPic(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        if (file == null || file.data.length == 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择图片");
        }
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) {
            return Routes.fail(Store.CODE_REFUSED, "只能上传图片");
        }
        String staffId = request.session().staffId;
        String extension = type.equals("image/png") ? ".png" : type.equals("image/gif") ? ".gif" : ".jpg";
        String path = UPLOADS + staffId + "_" + store.now() + extension;
        store.putFile(path, type, file.data);
        String url = StubServer.baseUrl() + path;
        store.findStaff(staffId).put("staffPicPath", url);
        return Routes.ok("staffPicPath", url);
    }

    /** The staff's own notification switches, id to status. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> ownSwitches(Request request, Store store) {
        Map<String, Object> all = store.object("notificationControlStatus");
        Object own = all.get(request.session().staffId);
        if (!(own instanceof Map)) {
            own = new java.util.LinkedHashMap<String, Object>();
            all.put(request.session().staffId, own);
        }
        return (Map<String, Object>) own;
    }

    private static Object findControl(Store store, String id) {
        for (Object item : store.list("notificationControls")) {
            if (item instanceof Map && id != null && id.equals(Store.text(((Map<?, ?>) item).get("id")))) {
                return item;
            }
        }
        return null;
    }
}
