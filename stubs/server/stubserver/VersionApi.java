/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the Version area:
 * /Version/getVersionInfo.
 */
package stubserver;

import java.util.Map;

/**
 * /Version/getVersionInfo (osType 1 = Android, 2 = iOS; deviceId; no token, the login screen asks
 * too): the newest version from the seed's "version" (or "versionIos" for osType 2): versionNo,
 * versionDesc, downloadUrl, forceUpdate. The app offers an update when versionNo is newer than
 * its own versionName.
 */
final class VersionApi {

    private VersionApi() {
    }

    static void register(Routes routes) {
        routes.open("/Version/getVersionInfo", VersionApi::getVersionInfo);
    }

    static Map<String, Object> getVersionInfo(Request request, Store store) {
        long osType = request.num("osType", 1);
        Map<String, Object> version = osType == 2 && store.seed.containsKey("versionIos")
                ? store.object("versionIos")
                : store.object("version");
        if (!version.containsKey("versionNo")) {
            return Routes.fail(Store.CODE_NOT_FOUND, "暂无版本信息");
        }
        Map<String, Object> reply = Routes.ok("osType", osType);
        reply.putAll(Json.copy(version));
        return reply;
    }
}
