/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the staff search that
 * several screens share (staff search, face search, choosing an approving manager).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * /Operator/getFilterOperatorList (page, limit, filterValue, filterType 1: by name, 2: by staff
 * number or card number; actionType 3: managers only; actionType 2 with orgCode: status 1 marks
 * those already in that team): opAttendanceInfo, one page of the matching staff, each {staffId,
 * staffName, acdId, phone, orgName, workAssignment, areaName, staffPicPath, facePicPath, status};
 * date, today; count, all matches. An empty filter value answers 90002.
 */
final class OperatorApi {

    private OperatorApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Operator/getFilterOperatorList", OperatorApi::getFilterOperatorList);
    }

    static Map<String, Object> getFilterOperatorList(Request request, Store store) {
        String value = request.str("filterValue", "").trim();
        long type = request.num("filterType", 0);
        if (value.isEmpty() || type < 1 || type > 2) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入姓名或工号");
        }
        long action = request.num("actionType", 0);
        String orgCode = request.str("orgCode", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> staff : store.staff) {
            boolean matches = type == 1
                    ? Store.text(staff.get("name")).contains(value)
                    : Store.text(staff.get("staffId")).equalsIgnoreCase(value)
                    || Store.text(staff.get("acdId")).equals(value);
            if (matches && (action != 3 || Store.number(staff.get("manager"), 1) == 2)) {
                found.add(staff);
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> staff : page) {
            Map<String, Object> row = MessageApi.staff(store, staff.get("staffId"));
            row.put("staffId", staff.get("staffId"));
            row.put("acdId", staff.get("acdId"));
            row.put("phone", staff.get("phone"));
            row.put("workAssignment", staff.get("jobTitle"));
            row.put("areaName", Store.text(staff.get("areaName")));
            row.put("staffPicPath", Store.text(staff.get("staffPicPath")));
            row.put("facePicPath", Store.text(staff.get("facePicPath")));
            row.put("status", action == 2 && inTeam(store, orgCode, staff.get("staffId")) ? 1 : 0);
            rows.add(row);
        }
        return Routes.ok("opAttendanceInfo", rows, "date", store.formatTime(store.now()).substring(0, 10),
                "count", found.size());
    }

    private static boolean inTeam(Store store, String orgCode, Object staffId) {
        for (Map<String, Object> member : MessageApi.maps(store.list("orgStaff"))) {
            if (orgCode.equals(Store.text(member.get("orgCode")))
                    && Store.text(staffId).equals(Store.text(member.get("staffId")))) {
                return true;
            }
        }
        return false;
    }
}
