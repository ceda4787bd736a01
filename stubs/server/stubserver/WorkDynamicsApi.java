/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the work dynamics
 * pages (main/efficiency/workdynamics): listing, adding, updating and deleting work records, their
 * attachments, who may see them, the badge's place and a scanned goods code.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A work record is kept as versions in the seed's "workStories": each {workStoryCode (this
 * version), workStoryTrackCode (shared by a record's versions), staffId (the author),
 * workStoryStime, workStoryEtime ("yyyy-MM-dd HH:mm"), workStoryContent, fDate (written at),
 * workStoryType, workStoryFlag, orgIdArr and acdIdArr (the teams and people who may see it),
 * attachmentIdArr, bgLocationInfo or gpsLocationInfo (a place, or ""), goodsArr, deleted}. A list
 * shows the newest version of each record, newest first. Attachments are "workStoryAttachments"
 * {attachmentId, staffId, attachmentType 1 picture / 2 PDF, attachmentContent, attachmentPath
 * (served by GET at that path under the stand-in), contentType, and for a seeded one its bytes in
 * base64 "data"}. A staff's badge place is the "location" of their "wearables" entry, goods are
 * in "goods", the staff a member follows in "footprintSubscriptions" (see SearchApi).
 * <ul>
 * <li>/WorkStory/getWorkStoryList (page, limit; searchType 0 the records of the member's
 * organisation and those under it, narrowed by orgIdArr to the authors of those teams; 1 those
 * written by acdId; 2 those that name acdId; 3 every version of workStoryTrackCode; sDate, eDate
 * narrow by the day the work began): workStoryList, count, and staffList (the staff the member
 * follows: acdId, staffName, staffPicPath).</li>
 * <li>/WorkStory/getWorkStoryFilterList: filterOrganizeList, the member's teams {orgId,
 * orgName}.</li>
 * <li>/WorkStory/getWorkStoryOpOrgList: who may see a new record by default: organizeList
 * {orgId, orgCode, orgName, selectFlag 1 for the member's own team} and staffList (none).</li>
 * <li>/WorkStory/getWorkStoryOrgStaffList (workStoryCode): orgStaffList, who may see the record
 * {staffId, staffName}.</li>
 * <li>/WorkStory/createWorkStory (workStoryStime, workStoryEtime, workStoryContent of 1 to 300
 * characters, orgIdArr, acdIdArr, attachmentIdArr, bgLocationInfo or gpsLocationInfo, goodsArr;
 * with workStoryTrackCode, workStoryFlag and workStoryType: a new version of the member's own
 * record): workStoryCode, workStoryTrackCode.</li>
 * <li>/WorkStory/uploadWorkStoryAttachment (file, attachmentType 1 a picture, 2 a PDF,
 * attachmentContent): attachmentInfo {attachmentId, attachmentPath, attachmentType}.</li>
 * <li>/WorkStory/deleteWorkStory (workStoryCodeArr): deletes each of the member's own records
 * (all its versions); deleteResultInfo {workStoryCode, deleteStatus 0 deleted / 1 not the
 * member's / 2 unknown, deleteMsg}.</li>
 * <li>/Home/getBgLocationInfo: as /WorkStory/getBgLocationInfo (StatisticsApi), the member's
 * badge place {locationCodeId, floorCodeId, mapId, x, y, locationName, locationMapUrl}.</li>
 * <li>/GoodsTrack/getGoodsInfo (goodsCode): goodsInfo {goodsCode, goodsName, goodsTrackContent,
 * goodsTrackUrl, goodsTrackStatus}.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown record, team, person, attachment or goods
 * code 90003, what the member may not do 90004.
 */
final class WorkDynamicsApi {

    static final int CODE_NOT_ALLOWED = 90004;
    static final int MAX_CONTENT = 300;
    static final String UPLOADS = "/Staff_management_app/Uploads/workstory/";

    private WorkDynamicsApi() {
    }

    static void register(Routes routes) {
        routes.authed("/WorkStory/getWorkStoryList", WorkDynamicsApi::getWorkStoryList);
        routes.authed("/WorkStory/getWorkStoryFilterList", WorkDynamicsApi::getWorkStoryFilterList);
        routes.authed("/WorkStory/getWorkStoryOpOrgList", WorkDynamicsApi::getWorkStoryOpOrgList);
        routes.authed("/WorkStory/getWorkStoryOrgStaffList", WorkDynamicsApi::getWorkStoryOrgStaffList);
        routes.authed("/WorkStory/createWorkStory", WorkDynamicsApi::createWorkStory);
        routes.authed("/WorkStory/uploadWorkStoryAttachment", WorkDynamicsApi::uploadWorkStoryAttachment);
        routes.authed("/WorkStory/deleteWorkStory", WorkDynamicsApi::deleteWorkStory);
        // The badge's place, as the statistics pages ask for it under another path.
        routes.authed("/Home/getBgLocationInfo", StatisticsApi::bgLocation);
        routes.authed("/GoodsTrack/getGoodsInfo", WorkDynamicsApi::getGoodsInfo);
    }

    // ------------------------------------------------------------------ lists

    static Map<String, Object> getWorkStoryList(Request request, Store store) {
        long type = request.num("searchType", -1);
        String me = request.session().staffId;
        String sDate = request.str("sDate", "");
        String eDate = request.str("eDate", "");
        if (type < 0 || type > 3 || (sDate.isEmpty() != eDate.isEmpty()) || sDate.compareTo(eDate) > 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "查询条件错误");
        }
        Map<String, Object> person = null;
        if (type == 1 || type == 2) {
            if (!request.has("acdId")) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少人员账号");
            }
            person = staffByAcd(store, request.str("acdId"));
            if (person == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "人员不存在");
            }
        }
        if (type == 3 && !request.has("workStoryTrackCode")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少动态追踪码");
        }
        List<String> team = MessageApi.team(store, me);
        List<String> orgs = new ArrayList<>();
        for (Object id : request.list("orgIdArr")) {
            orgs.add(Store.text(id));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> story : type == 3 ? versions(store, request.str("workStoryTrackCode")) : latest(store)) {
            Map<String, Object> author = store.findStaff(Store.text(story.get("staffId")));
            boolean shown;
            if (type == 0) {
                shown = team.contains(Store.text(story.get("staffId"))) || me.equals(story.get("staffId"))
                        || named(story, store.findStaff(me));
                shown = shown && (orgs.isEmpty() || (author != null && orgs.contains(Store.text(author.get("orgId")))));
            } else if (type == 1) {
                shown = Store.text(person.get("staffId")).equals(story.get("staffId"));
            } else {
                shown = type == 3 || named(story, person);
            }
            String day = Store.text(story.get("workStoryStime"));
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (shown && (sDate.isEmpty() || (day.compareTo(sDate) >= 0 && day.compareTo(eDate) <= 0))) {
                found.add(story);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> s) -> Store.text(s.get("fDate")))
                .thenComparing(s -> Store.text(s.get("workStoryCode"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> story : page) {
            rows.add(row(store, story));
        }
        List<Object> followed = new ArrayList<>();
        for (Map<String, Object> staff : SearchApi.followed(store, me)) {
            followed.add(Json.map("acdId", staff.get("acdId"), "staffName", staff.get("name"),
                    "staffPicPath", Store.text(staff.get("staffPicPath"))));
        }
        return Routes.ok("workStoryList", rows, "count", found.size(), "staffList", followed);
    }

    static Map<String, Object> getWorkStoryFilterList(Request request, Store store) {
        List<Object> teams = new ArrayList<>();
        for (Map<String, Object> org : ownTeams(store, request.session().staffId)) {
            teams.add(Json.map("orgId", org.get("orgId"), "orgName", org.get("orgName")));
        }
        return Routes.ok("filterOrganizeList", teams);
    }

    static Map<String, Object> getWorkStoryOpOrgList(Request request, Store store) {
        Map<String, Object> me = store.findStaff(request.session().staffId);
        List<Object> teams = new ArrayList<>();
        for (Map<String, Object> org : ownTeams(store, request.session().staffId)) {
            boolean own = me != null && Store.text(me.get("orgId")).equals(Store.text(org.get("orgId")));
            teams.add(Json.map("orgId", org.get("orgId"), "orgCode", org.get("orgCode"),
                    "orgName", org.get("orgName"), "selectFlag", own ? 1 : 0));
        }
        return Routes.ok("organizeList", teams, "staffList", new ArrayList<>());
    }

    static Map<String, Object> getWorkStoryOrgStaffList(Request request, Store store) {
        Map<String, Object> story = find(store, request.str("workStoryCode"));
        if (story == null) {
            return request.has("workStoryCode") ? Routes.fail(Store.CODE_NOT_FOUND, "工作动态不存在")
                    : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少工作动态代码");
        }
        List<String> orgs = new ArrayList<>();
        for (Object id : list(story.get("orgIdArr"))) {
            orgs.add(Store.text(id));
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> staff : store.staff) {
            if (orgs.contains(Store.text(staff.get("orgId"))) || named(story, staff)) {
                rows.add(Json.map("staffId", staff.get("staffId"), "staffName", staff.get("name")));
            }
        }
        return Routes.ok("orgStaffList", rows);
    }

    // ------------------------------------------------------------------ changes

    static Map<String, Object> createWorkStory(Request request, Store store) {
        String me = request.session().staffId;
        String content = request.str("workStoryContent", "").trim();
        String start = request.str("workStoryStime", "");
        String end = request.str("workStoryEtime", "");
        if (content.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入工作内容");
        }
        if (content.length() > MAX_CONTENT) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "工作内容不能超过300字");
        }
        if (!start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择开始和结束时间");
        }
        if (start.compareTo(end) > 0) {
            return Routes.fail(CODE_NOT_ALLOWED, "结束时间不能早于开始时间");
        }
        List<Object> orgIds = new ArrayList<>();
        for (Object id : request.list("orgIdArr")) {
            if (store.findOrganization(Store.text(id)) == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "团队不存在：" + Store.text(id));
            }
            orgIds.add(Store.text(id));
        }
        List<Object> acdIds = new ArrayList<>();
        for (Object id : request.list("acdIdArr")) {
            if (staffByAcd(store, Store.text(id)) == null) {
                return Routes.fail(Store.CODE_NOT_FOUND, "人员不存在：" + Store.text(id));
            }
            acdIds.add(Store.text(id));
        }
        List<Object> attachmentIds = new ArrayList<>();
        for (Object id : request.list("attachmentIdArr")) {
            Map<String, Object> attachment = attachment(store, Store.text(id));
            if (attachment == null || !me.equals(attachment.get("staffId"))) {
                return Routes.fail(Store.CODE_NOT_FOUND, "附件不存在：" + Store.text(id));
            }
            attachmentIds.add(Store.text(id));
        }
        String trackCode;
        String type = "1";
        long flag = 0;
        if (request.has("workStoryTrackCode")) {
            trackCode = request.str("workStoryTrackCode");
            List<Map<String, Object>> versions = versions(store, trackCode);
            if (versions.isEmpty()) {
                return Routes.fail(Store.CODE_NOT_FOUND, "工作动态不存在");
            }
            if (!me.equals(versions.get(0).get("staffId"))) {
                return Routes.fail(CODE_NOT_ALLOWED, "只能修改自己的工作动态");
            }
            type = request.str("workStoryType", Store.text(versions.get(0).get("workStoryType")));
            flag = request.num("workStoryFlag", 0);
        } else {
            trackCode = String.format(Locale.ROOT, "WT%04d", next(store, "workStoryTrackCode"));
        }
        String code = String.format(Locale.ROOT, "WS%04d", next(store, "workStoryCode"));
        Map<String, Object> story = Json.map("workStoryCode", code, "workStoryTrackCode", trackCode,
                "staffId", me, "workStoryStime", start, "workStoryEtime", end, "workStoryContent", content,
                "fDate", store.formatTime(store.now()), "workStoryType", type, "workStoryFlag", flag,
                "orgIdArr", orgIds, "acdIdArr", acdIds, "attachmentIdArr", attachmentIds,
                "bgLocationInfo", place(request.params.get("bgLocationInfo")),
                "gpsLocationInfo", place(request.params.get("gpsLocationInfo")),
                "goodsArr", request.list("goodsArr"));
        store.list("workStories").add(story);
        return Routes.ok("reason", "发布成功", "workStoryCode", code, "workStoryTrackCode", trackCode);
    }

    static Map<String, Object> uploadWorkStoryAttachment(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        long type = request.num("attachmentType", 0);
        if (file == null || file.data.length == 0) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择附件");
        }
        String contentType = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if ((type != 1 || !contentType.startsWith("image/")) && (type != 2 || !contentType.equals("application/pdf"))) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "附件只能是图片或PDF文件");
        }
        String id = String.format(Locale.ROOT, "ATT%04d", next(store, "attachmentId"));
        String name = file.fileName == null ? "" : file.fileName;
        String path = UPLOADS + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        store.putFile(path, contentType, file.data);
        store.list("workStoryAttachments").add(Json.map("attachmentId", id, "staffId", request.session().staffId,
                "attachmentType", type, "attachmentContent", request.str("attachmentContent", ""),
                "attachmentPath", path, "contentType", contentType));
        return Routes.ok("attachmentInfo", Json.map("attachmentId", id,
                "attachmentPath", StubServer.baseUrl() + path, "attachmentType", type));
    }

    static Map<String, Object> deleteWorkStory(Request request, Store store) {
        List<Object> codes = request.list("workStoryCodeArr");
        if (codes.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择要删除的工作动态");
        }
        List<Object> results = new ArrayList<>();
        for (Object item : codes) {
            String code = Store.text(item);
            Map<String, Object> story = find(store, code);
            Map<String, Object> row = Json.map("workStoryCode", code);
            if (story == null) {
                row.put("deleteStatus", 2);
                row.put("deleteMsg", "工作动态不存在");
            } else if (!request.session().staffId.equals(story.get("staffId"))) {
                row.put("deleteStatus", 1);
                row.put("deleteMsg", "只能删除自己的工作动态");
            } else {
                for (Map<String, Object> version : versions(store, Store.text(story.get("workStoryTrackCode")))) {
                    version.put("deleted", true);
                }
                row.put("deleteStatus", 0);
                row.put("deleteMsg", "删除成功");
            }
            results.add(row);
        }
        return Routes.ok("reason", "删除完成", "deleteResultInfo", results);
    }

    // ------------------------------------------------------------------ goods

    static Map<String, Object> getGoodsInfo(Request request, Store store) {
        if (!request.has("goodsCode")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少物品编号");
        }
        for (Map<String, Object> goods : MessageApi.maps(store.list("goods"))) {
            if (request.str("goodsCode").trim().equals(Store.text(goods.get("goodsCode")))) {
                return Routes.ok("goodsInfo", Json.map("goodsCode", goods.get("goodsCode"), "goodsName", goods.get("goodsName"),
                        "goodsTrackContent", Store.text(goods.get("goodsTrackContent")), "goodsTrackUrl", GoodsApi.trackUrl(goods),
                        "goodsTrackStatus", Store.text(goods.get("goodsTrackStatus"))));
            }
        }
        return Routes.fail(Store.CODE_NOT_FOUND, "物品不存在：" + request.str("goodsCode"));
    }

    // ------------------------------------------------------------------ helpers

    /** A version as the lists show it: its author, its place and its attachments. */
    private static Map<String, Object> row(Store store, Map<String, Object> story) {
        Map<String, Object> author = store.findStaff(Store.text(story.get("staffId")));
        List<Object> attachments = new ArrayList<>();
        for (Object id : list(story.get("attachmentIdArr"))) {
            Map<String, Object> attachment = attachment(store, Store.text(id));
            if (attachment != null) {
                attachments.add(Json.map("attachmentPath", url(store, attachment),
                        "attachmentContent", Store.text(attachment.get("attachmentContent")),
                        "attachmentType", Store.text(attachment.get("attachmentType"))));
            }
        }
        return Json.map("acdId", author == null ? "" : author.get("acdId"), "staffId", story.get("staffId"),
                "staffPicPath", author == null ? "" : Store.text(author.get("staffPicPath")),
                "staffName", author == null ? "" : author.get("name"),
                "workAssignment", author == null ? "" : Store.text(author.get("jobTitle")),
                "workStoryStime", story.get("workStoryStime"), "workStoryEtime", story.get("workStoryEtime"),
                "workStoryContent", story.get("workStoryContent"), "fDate", story.get("fDate"),
                "workStoryHistoryCount", versions(store, Store.text(story.get("workStoryTrackCode"))).size(),
                "workStoryTrackCode", story.get("workStoryTrackCode"), "workStoryCode", story.get("workStoryCode"),
                "workStoryType", Store.text(story.get("workStoryType")),
                "workStoryFlag", Store.text(story.get("workStoryFlag")),
                "bgLocationInfo", place(story.get("bgLocationInfo")),
                "gpsLocationInfo", place(story.get("gpsLocationInfo")), "attachmentList", attachments);
    }

    /** The address an attachment is served at; a seeded one's bytes are put there first. */
    static String url(Store store, Map<String, Object> attachment) {
        String path = Store.text(attachment.get("attachmentPath"));
        if (store.file(path) == null && attachment.get("data") != null) {
            store.putFile(path, Store.text(attachment.get("contentType")),
                    Base64.getDecoder().decode(Store.text(attachment.get("data"))));
        }
        return StubServer.baseUrl() + path;
    }

    /** A place the app sent or the data holds: a copy of the object, or "" when there is none. */
    private static Object place(Object value) {
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            value = Json.parse((String) value);
        }
        return value instanceof Map && !((Map<?, ?>) value).isEmpty() ? Json.copy(value) : "";
    }

    /** The undeleted versions of each record, the newest of each only. */
    private static List<Map<String, Object>> latest(Store store) {
        Map<String, Map<String, Object>> newest = new LinkedHashMap<>();
        for (Map<String, Object> story : MessageApi.maps(store.list("workStories"))) {
            String track = Store.text(story.get("workStoryTrackCode"));
            Map<String, Object> known = newest.get(track);
            if (!Boolean.TRUE.equals(story.get("deleted")) && (known == null
                    || Store.text(story.get("fDate")).compareTo(Store.text(known.get("fDate"))) >= 0)) {
                newest.put(track, story);
            }
        }
        return new ArrayList<>(newest.values());
    }

    /** The undeleted versions of a record, newest first. */
    private static List<Map<String, Object>> versions(Store store, String trackCode) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> story : MessageApi.maps(store.list("workStories"))) {
            if (Store.text(story.get("workStoryTrackCode")).equals(trackCode) && !Boolean.TRUE.equals(story.get("deleted"))) {
                result.add(story);
            }
        }
        result.sort(Comparator.comparing((Map<String, Object> s) -> Store.text(s.get("fDate"))).reversed());
        return result;
    }

    private static Map<String, Object> find(Store store, String code) {
        for (Map<String, Object> story : MessageApi.maps(store.list("workStories"))) {
            if (Store.text(story.get("workStoryCode")).equals(code) && !Boolean.TRUE.equals(story.get("deleted"))) {
                return story;
            }
        }
        return null;
    }

    /** Whether the record names the staff member among those who may see it. */
    private static boolean named(Map<String, Object> story, Map<String, Object> staff) {
        if (staff == null) {
            return false;
        }
        for (Object id : list(story.get("acdIdArr"))) {
            if (Store.text(id).equals(Store.text(staff.get("acdId")))) {
                return true;
            }
        }
        return false;
    }

    /** The member's organisation and those under it. */
    private static List<Map<String, Object>> ownTeams(Store store, String staffId) {
        Map<String, Object> me = store.findStaff(staffId);
        return store.subtree(me == null ? null : me.get("orgId"));
    }

    private static Map<String, Object> attachment(Store store, String id) {
        for (Map<String, Object> attachment : MessageApi.maps(store.list("workStoryAttachments"))) {
            if (Store.text(attachment.get("attachmentId")).equals(id)) {
                return attachment;
            }
        }
        return null;
    }

    static Map<String, Object> staffByAcd(Store store, String acdId) {
        for (Map<String, Object> staff : store.staff) {
            if (Store.text(staff.get("acdId")).equals(acdId)) {
                return staff;
            }
        }
        return null;
    }

    /** Where the staff member's badge ("wearables" location) last was, or null. */
    static Map<String, Object> badgeLocation(Store store, String staffId) {
        for (Map<String, Object> wearable : MessageApi.maps(store.list("wearables"))) {
            Map<String, Object> location = MessageApi.asMap(wearable.get("location"));
            if (Store.text(wearable.get("staffId")).equals(staffId) && location != null) {
                return Json.copy(location);
            }
        }
        return null;
    }

    /** One more than the highest number in the codes of a key (WS0012 gives 13). */
    private static long next(Store store, String key) {
        long highest = 0;
        String listKey = key.equals("attachmentId") ? "workStoryAttachments" : "workStories";
        for (Map<String, Object> item : MessageApi.maps(store.list(listKey))) {
            highest = Math.max(highest, Store.number(Store.text(item.get(key)).replaceAll("\\D", ""), 0));
        }
        return highest + 1;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }
}
