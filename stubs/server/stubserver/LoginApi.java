/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the Login area:
 * /Login/login, /Login/refreshToken and /Login/logout.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The login and its token.
 * <ul>
 * <li>/Login/login (username, password = MD5 of the password as the app's MD5Util makes it,
 * deviceId, ...): checks the password; answers the login info the app stores as "loginInfo"
 * (staffInfo with token and refreshTokenKey, groupInfo, classInfo, entranceInfo: the efficiency
 * tab's entries beside its own), or 90001 with a reason. An account not yet bound to a staff
 * member (a new registration) logs in with a null staffId and name.</li>
 * <li>/Login/refreshToken (token, refreshTokenKey, deviceId): a new token; the answer has the
 * same shape as the login's, because the app stores it as loginInfo in its place. An unknown or
 * expired refreshTokenKey: 90012.</li>
 * <li>/Login/logout (token): ends the session (an expired token may log out too); an unknown
 * token: 90012.</li>
 * </ul>
 */
final class LoginApi {

    /** Staff fields that never leave the server. */
    private static final List<String> PRIVATE_FIELDS = Arrays.asList("password", "passwordMd5");

    private LoginApi() {
    }

    static void register(Routes routes) {
        routes.open("/Login/login", LoginApi::login);
        routes.open("/Login/refreshToken", LoginApi::refreshToken);
        routes.open("/Login/logout", LoginApi::logout);
    }

    static Map<String, Object> login(Request request, Store store) {
        String username = request.str("username");
        String password = request.str("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入账号和密码");
        }
        Map<String, Object> account = store.findAccount(username);
        if (account == null || !store.passwordMatches(account, password)) {
            return Routes.fail(Store.CODE_WRONG_LOGIN, "账号或密码错误");
        }
        if (Boolean.FALSE.equals(account.get("enabled"))) {
            return Routes.fail(Store.CODE_WRONG_LOGIN, "该账号已停用，请联系管理员");
        }
        Store.Session session = store.login(Store.text(account.get("staffId")), request.str("deviceId", ""));
        return loginInfo(store, session);
    }

    static Map<String, Object> refreshToken(Request request, Store store) {
        String key = request.str("refreshTokenKey");
        if (key == null || key.isEmpty()) {
            return Routes.fail(Store.CODE_LOGIN_INVALID, "登录信息缺失，请重新登录");
        }
        Store.TokenCheck check = store.refresh(request.str("token"), key);
        if (!check.ok()) {
            return Routes.fail(check.code, check.reason);
        }
        return loginInfo(store, check.session);
    }

    static Map<String, Object> logout(Request request, Store store) {
        if (!store.logout(request.str("token"))) {
            return Routes.fail(Store.CODE_LOGIN_INVALID, "登录信息已失效，请重新登录");
        }
        return Routes.ok("reason", "已登出");
    }

    /**
     * What the app stores as loginInfo: staffInfo (the staff record with its organisation, BU
     * name, token and refreshTokenKey), groupInfo (groupInfo[k] = the organisations k levels under
     * the staff's own, for k below the staff's role level), classInfo and entranceInfo.
     */
    static Map<String, Object> loginInfo(Store store, Store.Session session) {
        Map<String, Object> staff = store.findStaff(session.staffId);
        Map<String, Object> staffInfo = staff == null
                ? Json.map("staffId", null, "name", null, "role", null)
                : Json.copy(staff);
        for (String field : PRIVATE_FIELDS) {
            staffInfo.remove(field);
        }
        Object orgId = staffInfo.get("orgId");
        List<Map<String, Object>> path = store.organizationPath(orgId);
        if (!path.isEmpty()) {
            Map<String, Object> own = path.get(path.size() - 1);
            staffInfo.put("orgName", own.get("orgName"));
            staffInfo.put("orgCode", own.get("orgCode"));
            if (!staffInfo.containsKey("BUName")) {
                staffInfo.put("BUName", path.get(0).get("orgName"));
            }
        }
        if (!staffInfo.containsKey("classSplitTime")) {
            staffInfo.put("classSplitTime", store.object("settings").get("classSplitTime"));
        }
        staffInfo.put("token", session.token);
        staffInfo.put("refreshTokenKey", session.refreshTokenKey);
        staffInfo.put("tokenExpireTime", store.formatTime(session.tokenExpiresAt));
        staffInfo.put("refreshTokenExpireTime", store.formatTime(session.refreshExpiresAt));

        List<Object> groupInfo = new ArrayList<>();
        long levels = Store.number(staffInfo.get("role"), 1);
        List<Map<String, Object>> level = new ArrayList<>();
        if (store.findOrganization(orgId) != null) {
            level.add(store.findOrganization(orgId));
        }
        for (int k = 0; k < levels && !level.isEmpty(); k++) {
            List<Object> units = new ArrayList<>();
            List<Map<String, Object>> below = new ArrayList<>();
            for (Map<String, Object> org : level) {
                units.add(Json.copy(org));
                below.addAll(store.children(org.get("orgId")));
            }
            groupInfo.add(units);
            level = below;
        }

        return Routes.ok(
                "staffInfo", staffInfo,
                "groupInfo", groupInfo,
                "classInfo", Json.copy(store.list("classInfo")),
                "entranceInfo", entrances(store));
    }

    /** The efficiency tab's entries of the seed, an icon path of the stand-in made its address. */
    private static List<Object> entrances(Store store) {
        List<Object> entrances = new ArrayList<>();
        for (Map<String, Object> entrance : MessageApi.maps(store.list("entranceInfo"))) {
            Map<String, Object> row = Json.copy(entrance);
            row.put("entrancePicPath", HomeApi.picture(store, Store.text(entrance.get("entrancePicPath"))));
            entrances.add(row);
        }
        return entrances;
    }
}
