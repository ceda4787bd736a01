/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the team pages of
 * the "Mine" tab and the QR scanner (main/mine/teamlist, main/mine/scanner): listing, creating,
 * editing and leaving a team, its members, joining and inviting by a scanned code.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A team is an entry of the seed's "organizations" (orgCode, orgName; a created team also has
 * orgType 0 general / 1 administrative, indCode, orgStaffScale, locationIdArray). Its members are
 * the seed's "orgStaff" entries {orgCode, staffId, manager (1: the team's manager)}; join requests
 * go to "orgJoinRequests", team invitations to "orgInvitations". A team's QR code text (its
 * inviteCode) is "2,id=" + orgCode, a staff card's "3,id=" + acdId, as the scanner reads them.
 * <ul>
 * <li>/Organization/getManageOrganizeList: organizationList, the teams of the logged-in staff,
 * each {orgCode, orgName, orgType, managerName, staffNum, inviteCode}.</li>
 * <li>/Organization/getOrganizeInfo (orgCode): orgInfo, the same plus indCode, indName,
 * orgStaffScale and locationInfo [{locationId, locationName}].</li>
 * <li>/Organization/getOrgStaffInfo (orgCode): orgStaffInfo [{staffId, staffName, acdId, and
 * managerLevel for the manager}].</li>
 * <li>/Organization/createOrganize (orgName, indCode, orgStaffScale, locationIdArray, orgType):
 * a new team whose manager is the staff; orgInfo and reason.</li>
 * <li>/Organization/updateOrganize (orgCode, orgName): the manager renames the team.</li>
 * <li>/Organization/leaveOrganize (orgCode): the staff leaves the team.</li>
 * <li>/Organization/requestAddOrgStaff (orgCode): the staff asks to join the team.</li>
 * <li>/Organization/inviteOrganize (orgCode, inviteOrgCode): the manager of orgCode invites
 * another team.</li>
 * <li>/Organization/addOrgStaffByAcdId (orgCode, acdIdArr): the manager adds staff; addResultInfo
 * [{acdId, staffInfo (the name), addStatus (0 added), addMsg}].</li>
 * <li>/Operator/getStaffInfoByAcdId (acdId): staffInfo {staffId, staffName, acdId, staffPicPath,
 * staffPhone, identificationCardNumber} (the scanner and the temperature check).</li>
 * </ul>
 * A missing value answers 90002, an unknown team or staff 90003, what the staff may not do 90004.
 */
final class TeamApi {

    static final int CODE_REFUSED = 90004;
    private static final int NAME_MAX = 31;

    private TeamApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Organization/getManageOrganizeList", TeamApi::list);
        routes.authed("/Organization/getOrganizeInfo", TeamApi::info);
        routes.authed("/Organization/getOrgStaffInfo", TeamApi::staffOfTeam);
        routes.authed("/Organization/createOrganize", TeamApi::create);
        routes.authed("/Organization/updateOrganize", TeamApi::update);
        routes.authed("/Organization/leaveOrganize", TeamApi::leave);
        routes.authed("/Organization/requestAddOrgStaff", TeamApi::requestJoin);
        routes.authed("/Organization/inviteOrganize", TeamApi::invite);
        routes.authed("/Organization/addOrgStaffByAcdId", TeamApi::addStaff);
        routes.authed("/Operator/getStaffInfoByAcdId", TeamApi::staffByAcdId);
    }

    static Map<String, Object> list(Request request, Store store) {
        List<Object> teams = new ArrayList<>();
        for (Map<String, Object> org : store.organizations) {
            if (membership(store, Store.text(org.get("orgCode")), request.session().staffId) != null) {
                teams.add(summary(store, org));
            }
        }
        return Routes.ok("organizationList", teams);
    }

    static Map<String, Object> info(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        return Routes.ok("orgInfo", details(store, org));
    }

    static Map<String, Object> staffOfTeam(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        List<Object> staff = new ArrayList<>();
        for (Map<String, Object> member : members(store, Store.text(org.get("orgCode")))) {
            Map<String, Object> person = store.findStaff(Store.text(member.get("staffId")));
            if (person == null) {
                continue;
            }
            Map<String, Object> row = Json.map("staffId", person.get("staffId"), "staffName", person.get("name"),
                    "acdId", person.get("acdId"));
            if (Store.number(member.get("manager"), 0) == 1) {
                row.put("managerLevel", "负责人");
            }
            staff.add(row);
        }
        return Routes.ok("orgStaffInfo", staff);
    }

    static Map<String, Object> create(Request request, Store store) {
        String name = request.str("orgName", "").trim();
        if (name.isEmpty() || !request.has("indCode") || !request.has("orgStaffScale")
                || request.list("locationIdArray").isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写完整的团队信息");
        }
        if (name.length() > NAME_MAX) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "团队名称不能超过31个字");
        }
        if (industryName(store, request.str("indCode")) == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "所属行业不存在");
        }
        List<Object> locations = new ArrayList<>();
        for (Object id : request.list("locationIdArray")) {
            if (locationName(store, Store.text(id)) == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "地区不存在：" + Store.text(id));
            }
            locations.add(Store.text(id));
        }
        long scale = request.num("orgStaffScale", 0);
        if (scale <= 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "团队规模须大于0");
        }
        long orgId = 0;
        for (Map<String, Object> org : store.organizations) {
            orgId = Math.max(orgId, Store.number(org.get("orgId"), 0));
        }
        orgId++;
        String orgCode = String.format("T%04d", orgId);
        Map<String, Object> org = Json.map("orgId", orgId, "orgCode", orgCode, "orgName", name, "orgLevel", 1,
                "orgSuperorgId", 0, "orgType", request.num("orgType", 0) == 1 ? 1 : 0,
                "indCode", request.str("indCode"), "orgStaffScale", scale, "locationIdArray", locations);
        store.organizations.add(org);
        store.list("orgStaff").add(Json.map("orgCode", orgCode, "staffId", request.session().staffId, "manager", 1));
        return Routes.ok("reason", "团队创建成功", "orgInfo", details(store, org));
    }

    static Map<String, Object> update(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        if (!isManager(store, org, request)) {
            return Routes.fail(CODE_REFUSED, "只有团队负责人可以修改团队信息");
        }
        String name = request.str("orgName", "").trim();
        if (name.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写团队名称");
        }
        if (name.length() > NAME_MAX) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "团队名称不能超过31个字");
        }
        org.put("orgName", name);
        return Routes.ok("reason", "团队信息已保存", "orgInfo", details(store, org));
    }

    static Map<String, Object> leave(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        Map<String, Object> member = membership(store, Store.text(org.get("orgCode")), request.session().staffId);
        if (member == null) {
            return Routes.fail(CODE_REFUSED, "您不在该团队中");
        }
        store.list("orgStaff").remove(member);
        return Routes.ok("reason", "已退出团队");
    }

    static Map<String, Object> requestJoin(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        String orgCode = Store.text(org.get("orgCode"));
        String staffId = request.session().staffId;
        if (membership(store, orgCode, staffId) != null) {
            return Routes.fail(CODE_REFUSED, "您已在该团队中");
        }
        for (Object o : store.list("orgJoinRequests")) {
            Map<?, ?> r = (Map<?, ?>) o;
            if (orgCode.equals(r.get("orgCode")) && staffId.equals(r.get("staffId"))) {
                return Routes.fail(CODE_REFUSED, "已申请加入该团队，请等待负责人审核");
            }
        }
        store.list("orgJoinRequests").add(Json.map("orgCode", orgCode, "staffId", staffId,
                "requestTime", store.formatTime(store.now())));
        return Routes.ok("reason", "已申请加入" + org.get("orgName") + "，请等待负责人审核");
    }

    static Map<String, Object> invite(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        Map<String, Object> invited = team(store, request.str("inviteOrgCode"));
        if (org == null || invited == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "团队不存在");
        }
        if (!isManager(store, org, request)) {
            return Routes.fail(CODE_REFUSED, "只有团队负责人可以邀请团队");
        }
        if (org == invited) {
            return Routes.fail(CODE_REFUSED, "不能邀请本团队");
        }
        store.list("orgInvitations").add(Json.map("orgCode", org.get("orgCode"),
                "inviteOrgCode", invited.get("orgCode"), "staffId", request.session().staffId,
                "inviteTime", store.formatTime(store.now())));
        return Routes.ok("reason", "已邀请" + invited.get("orgName") + "加入" + org.get("orgName"));
    }

    static Map<String, Object> addStaff(Request request, Store store) {
        Map<String, Object> org = team(store, request.str("orgCode"));
        if (org == null) {
            return notFound(request);
        }
        if (!isManager(store, org, request)) {
            return Routes.fail(CODE_REFUSED, "只有团队负责人可以添加成员");
        }
        List<Object> acdIds = request.list("acdIdArr");
        if (acdIds.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择要添加的人员");
        }
        String orgCode = Store.text(org.get("orgCode"));
        List<Object> results = new ArrayList<>();
        for (Object id : acdIds) {
            String acdId = Store.text(id);
            Map<String, Object> person = staffByAcd(store, acdId);
            Map<String, Object> row = Json.map("acdId", acdId,
                    "staffInfo", person == null ? acdId : person.get("name"));
            if (person == null) {
                row.put("addStatus", 2);
                row.put("addMsg", "人员不存在");
            } else if (membership(store, orgCode, Store.text(person.get("staffId"))) != null) {
                row.put("addStatus", 1);
                row.put("addMsg", "已在团队中");
            } else {
                store.list("orgStaff").add(Json.map("orgCode", orgCode, "staffId", person.get("staffId"), "manager", 0));
                row.put("addStatus", 0);
                row.put("addMsg", "添加成功");
            }
            results.add(row);
        }
        return Routes.ok("reason", "添加完成", "addResultInfo", results);
    }

    static Map<String, Object> staffByAcdId(Request request, Store store) {
        if (!request.has("acdId")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员账号");
        }
        Map<String, Object> person = staffByAcd(store, request.str("acdId"));
        if (person == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "未找到该人员");
        }
        return Routes.ok("staffInfo", Json.map("staffId", person.get("staffId"), "staffName", person.get("name"),
                "acdId", person.get("acdId"), "staffPicPath", Store.text(person.get("staffPicPath")),
                "staffPhone", Store.text(person.get("phone")),
                "identificationCardNumber", Store.text(person.get("identificationCardNumber"))));
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> notFound(Request request) {
        return request.has("orgCode")
                ? Routes.fail(Store.CODE_NOT_FOUND, "团队不存在")
                : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少团队代码");
    }

    private static Map<String, Object> team(Store store, String orgCode) {
        if (orgCode == null) {
            return null;
        }
        for (Map<String, Object> org : store.organizations) {
            if (orgCode.equals(Store.text(org.get("orgCode")))) {
                return org;
            }
        }
        return null;
    }

    private static Map<String, Object> staffByAcd(Store store, String acdId) {
        for (Map<String, Object> person : store.staff) {
            if (Store.text(person.get("acdId")).equals(acdId)) {
                return person;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> members(Store store, String orgCode) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object o : store.list("orgStaff")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> member = (Map<String, Object>) o;
            if (orgCode.equals(Store.text(member.get("orgCode")))) {
                result.add(member);
            }
        }
        return result;
    }

    private static Map<String, Object> membership(Store store, String orgCode, String staffId) {
        for (Map<String, Object> member : members(store, orgCode)) {
            if (staffId.equals(Store.text(member.get("staffId")))) {
                return member;
            }
        }
        return null;
    }

    private static boolean isManager(Store store, Map<String, Object> org, Request request) {
        Map<String, Object> member = membership(store, Store.text(org.get("orgCode")), request.session().staffId);
        return member != null && Store.number(member.get("manager"), 0) == 1;
    }

    private static Map<String, Object> summary(Store store, Map<String, Object> org) {
        String orgCode = Store.text(org.get("orgCode"));
        String managerName = "";
        List<Map<String, Object>> members = members(store, orgCode);
        for (Map<String, Object> member : members) {
            Map<String, Object> person = store.findStaff(Store.text(member.get("staffId")));
            if (Store.number(member.get("manager"), 0) == 1 && person != null) {
                managerName = Store.text(person.get("name"));
            }
        }
        return Json.map("orgCode", orgCode, "orgName", org.get("orgName"),
                "orgType", Store.number(org.get("orgType"), 0), "managerName", managerName,
                "staffNum", members.size(), "inviteCode", "2,id=" + orgCode);
    }

    private static Map<String, Object> details(Store store, Map<String, Object> org) {
        Map<String, Object> info = summary(store, org);
        String indCode = Store.text(org.get("indCode"));
        String indName = industryName(store, indCode);
        info.put("indCode", indCode);
        info.put("indName", indName == null ? "" : indName);
        info.put("orgStaffScale", Store.number(org.get("orgStaffScale"), 0));
        List<Object> locations = new ArrayList<>();
        Object ids = org.get("locationIdArray");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                locations.add(Json.map("locationId", Store.text(id), "locationName", locationName(store, Store.text(id))));
            }
        }
        info.put("locationInfo", locations);
        return info;
    }

    private static String industryName(Store store, String indCode) {
        Object types = store.object("organizeSetupInfo").get("industryTypeInfo");
        if (types instanceof List) {
            for (Object type : (List<?>) types) {
                Object industries = ((Map<?, ?>) type).get("industryInfo");
                if (industries instanceof List) {
                    for (Object industry : (List<?>) industries) {
                        if (Store.text(((Map<?, ?>) industry).get("indCode")).equals(indCode)) {
                            return Store.text(((Map<?, ?>) industry).get("indName"));
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String locationName(Store store, String locationId) {
        Object locations = store.object("organizeSetupInfo").get("locationInfo");
        if (locations instanceof List) {
            for (Object location : (List<?>) locations) {
                if (Store.text(((Map<?, ?>) location).get("locationId")).equals(locationId)) {
                    return Store.text(((Map<?, ?>) location).get("locationName"));
                }
            }
        }
        return null;
    }
}
