/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the pages that the
 * message tab shows and opens: /Message/getNewsGroupList, /Message/getAbnormalNewsList,
 * /Message/getAbnormalNewsDetail,
 * /Message/updateAbnormalNewsDetail, /Message/getEventNewsList, /Home/getSitCareList,
 * /Message/getFootprintNewsList and /Message/getNewsList.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The message tab and its pages (all with a token; every list takes page, from 1, and limit).
 * <ul>
 * <li>/Message/getNewsGroupList: newsGroupInfo, the tab's groups for the member [{newsGroupId,
 * newsGroupName, newsGroupPicPath, latestNewsMsg, manageFlag, isWebFlag, webUrl}]: the seed's
 * "newsGroups" (one with managerOnly for managers, staff with manager 2, alone), then each special
 * notice that the member answers or manages (manageFlag "1"). latestNewsMsg is the group's newest
 * message for the member, after "N条未读：" while N of them are unread: a list page below marks
 * the messages it served read (kept in "newsRead", staffId to group:id); approvals waiting for the
 * member's signature, abnormal notices waiting for the member's reason or handling, and open
 * questionnaires the member has not answered stay unread until done.</li>
 * <li>/Message/getAbnormalNewsList (abnormalType 1 leave work, 2 prohibited area, 3 overwork;
 * filterType 1 the notices the member handles, 2 the member's own): eventNewsList (newest fDate
 * first) and count, from the seed's "abnormalNews".</li>
 * <li>/Message/getAbnormalNewsDetail (abnormalNewsCode): the notice with
 * abnormalDescriptionControlFlag 0 for its staff member (who gives the reason) or 1 for its
 * manager (who handles it), the reason and handling types, and both replies (editStatus "1" once
 * given).</li>
 * <li>/Message/updateAbnormalNewsDetail (abnormalNewsCode, abnormalType,
 * abnormalDescriptionControlFlag, replyTypeId, replyContent of at most 180 characters): saves the
 * reason (flag 0) or the handling (flag 1), once each. Status 0 becomes 1 (reason) or 2
 * (handled); status 1 or 2 becomes 3 (closed).</li>
 * <li>/Message/getEventNewsList (type 0 disengagement, 1 badge not worn): eventNewsList of the
 * staff in the member's organisation (newest first), and the page asked for.</li>
 * <li>/Home/getSitCareList: list of the care tasks for the staff in the member's organisation,
 * and count.</li>
 * <li>/Message/getFootprintNewsList: footprintNewsList of the reports addressed to the member,
 * and count.</li>
 * <li>/Message/getNewsList (newsGroupId 1: on-duty news): newsInfo of the news of the member's
 * organisation and those under it, and count.</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown notice 90003, a notice that is not the
 * member's to answer 90004.
 */
final class MessageApi {

    static final int CODE_NOT_ALLOWED = 90004;
    static final int MAX_REPLY_LENGTH = 180;

    private MessageApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Message/getNewsGroupList", MessageApi::getNewsGroupList);
        routes.authed("/Message/getAbnormalNewsList", MessageApi::getAbnormalNewsList);
        routes.authed("/Message/getAbnormalNewsDetail", MessageApi::getAbnormalNewsDetail);
        routes.authed("/Message/updateAbnormalNewsDetail", MessageApi::updateAbnormalNewsDetail);
        routes.authed("/Message/getEventNewsList", MessageApi::getEventNewsList);
        routes.authed("/Home/getSitCareList", MessageApi::getSitCareList);
        routes.authed("/Message/getFootprintNewsList", MessageApi::getFootprintNewsList);
        routes.authed("/Message/getNewsList", MessageApi::getNewsList);
    }

    // ------------------------------------------------------------------ the tab's groups

    /** A message of a group as the tab sums it up. */
    private static final class Message {
        final String time;
        final String text;
        final boolean unread;

        Message(Object time, String text, boolean unread) {
            this.time = Store.text(time);
            this.text = text;
            this.unread = unread;
        }
    }

    static Map<String, Object> getNewsGroupList(Request request, Store store) {
        String me = request.session().staffId;
        Map<String, Object> staff = store.findStaff(me);
        boolean manager = staff != null && Store.number(staff.get("manager"), 1) == 2;
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : maps(store.list("newsGroups"))) {
            if (manager || !Boolean.TRUE.equals(group.get("managerOnly"))) {
                long id = Store.number(group.get("newsGroupId"), 0);
                groups.add(group(id, group.get("newsGroupName"), "0", "0", "", messages(store, me, id)));
            }
        }
        for (Map<String, Object> notice : maps(store.list("specialAlarms"))) {
            boolean answers = SpecialNoticeApi.recipients(store, notice).contains(me);
            boolean manages = SpecialNoticeApi.manages(store, me, notice);
            if (!answers && !manages) {
                continue;
            }
            List<Message> messages = new ArrayList<>();
            for (Map<String, Object> questionnaire : maps(list(notice, "questionnaires"))) {
                messages.add(new Message(questionnaire.get("statisticsDetailTime"),
                        Store.text(questionnaire.get("questionnaireName")),
                        answers && Boolean.TRUE.equals(questionnaire.get("open"))
                                && SpecialNoticeApi.replyOf(store, questionnaire, me) == null));
            }
            groups.add(group(Store.number(notice.get("newsGroupId"), 0), notice.get("specialAlarmTitle"),
                    manages ? "1" : "0", Store.text(notice.get("isWebFlag")), Store.text(notice.get("webUrl")), messages));
        }
        return Routes.ok("newsGroupInfo", groups);
    }

    private static Map<String, Object> group(long id, Object name, String manageFlag, String isWebFlag, String webUrl,
                                             List<Message> messages) {
        messages.sort(Comparator.comparing((Message m) -> m.time).reversed());
        int unread = 0;
        for (Message message : messages) {
            unread += message.unread ? 1 : 0;
        }
        String latest = messages.isEmpty() ? "" : (unread > 0 ? unread + "条未读：" : "") + messages.get(0).text;
        return Json.map("newsGroupId", String.valueOf(id), "newsGroupName", Store.text(name), "newsGroupPicPath", "",
                "latestNewsMsg", latest, "manageFlag", manageFlag, "isWebFlag", isWebFlag.isEmpty() ? "0" : isWebFlag,
                "webUrl", webUrl);
    }

    /** The member's messages of a group of the seed's "newsGroups". */
    private static List<Message> messages(Store store, String me, long group) {
        List<Message> messages = new ArrayList<>();
        if (group == 1) {
            List<String> orgs = orgs(store, me);
            for (Map<String, Object> news : maps(store.list("news"))) {
                if (Store.number(news.get("newsGroupId"), 0) == 1 && orgs.contains(Store.text(news.get("orgId")))) {
                    messages.add(new Message(news.get("newsTime"), Store.text(news.get("newsTitle")),
                            !read(store, me, 1, news.get("newsId"))));
                }
            }
        } else if (group == 2 || group == 3) {
            List<String> team = team(store, me);
            boolean events = group == 2;
            for (Map<String, Object> item : maps(store.list(events ? "eventNews" : "careList"))) {
                if (team.contains(Store.text(item.get("staffId")))) {
                    String name = Store.text(staff(store, item.get("staffId")).get("staffName"));
                    messages.add(new Message(item.get(events ? "sDate" : "time"),
                            name + " " + Store.text(item.get(events ? "content" : "title")),
                            !read(store, me, group, item.get(events ? "eventNewsId" : "careId"))));
                }
            }
        } else if (group == 4) {
            for (Map<String, Object> application : maps(store.list("workFieldApplications"))) {
                if (waitsFor(application, me)) {
                    messages.add(new Message(application.get("date"), staff(store, application.get("staffId")).get("staffName")
                            + " 外勤申请：" + Store.text(application.get("applicationContent")), true));
                }
            }
        } else if (group == 6) {
            for (Map<String, Object> news : maps(store.list("abnormalNews"))) {
                int flag = controlFlag(news, me);
                if (flag >= 0) {
                    boolean open = !"3".equals(Store.text(news.get("status")))
                            && news.get(flag == 0 ? "staffReply" : "managerHandle") == null;
                    messages.add(new Message(news.get("sDate"), staff(store, news.get("staffId")).get("staffName")
                            + " " + Store.text(news.get("content")), open));
                }
            }
        } else if (group == 7) {
            for (Map<String, Object> report : maps(store.list("footprintNews"))) {
                if (me.equals(Store.text(report.get("staffId")))) {
                    messages.add(new Message(report.get("footprintNewsTime"), Store.text(report.get("footprintNewsTitle")),
                            !read(store, me, 7, report.get("footprintNewsId"))));
                }
            }
        }
        return messages;
    }

    /** Whether a waiting field-card application's next signature is the member's. */
    private static boolean waitsFor(Map<String, Object> application, String me) {
        if (Store.number(application.get("status"), 0) != 0) {
            return false;
        }
        for (Map<String, Object> signature : maps(list(application, "signatures"))) {
            if (Store.number(signature.get("signatureStatus"), 0) != 1) {
                return me.equals(Store.text(signature.get("staffId")))
                        && Store.number(signature.get("signatureStatus"), 0) == 0;
            }
        }
        return false;
    }

    /** The member's read marks ("group:id"). */
    @SuppressWarnings("unchecked")
    private static List<Object> readMarks(Store store, String me) {
        Map<String, Object> all = store.object("newsRead");
        if (!(all.get(me) instanceof List)) {
            all.put(me, new ArrayList<Object>());
        }
        return (List<Object>) all.get(me);
    }

    private static boolean read(Store store, String me, long group, Object id) {
        return readMarks(store, me).contains(group + ":" + Store.text(id));
    }

    /** Marks the messages a list page served as read by the member. */
    private static void markRead(Store store, Request request, long group, List<Map<String, Object>> rows, String idKey) {
        List<Object> marks = readMarks(store, request.session().staffId);
        for (Map<String, Object> row : rows) {
            String mark = group + ":" + Store.text(row.get(idKey));
            if (!marks.contains(mark)) {
                marks.add(mark);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    // ------------------------------------------------------------------ abnormal notices

    static Map<String, Object> getAbnormalNewsList(Request request, Store store) {
        long type = request.num("abnormalType", 0);
        long filter = request.num("filterType", 0);
        if (type < 1 || type > 3 || filter < 1 || filter > 2) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "异常类型或筛选条件错误");
        }
        String me = request.session().staffId;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> news : maps(store.list("abnormalNews"))) {
            String whose = Store.text(news.get(filter == 1 ? "managerStaffId" : "staffId"));
            if (Store.number(news.get("abnormalType"), 0) == type && me.equals(whose)) {
                found.add(news);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> n) -> Store.text(n.get("fDate"))).reversed());
        List<Map<String, Object>> page = page(request, found);
        if (page == null) {
            return pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> news : page) {
            Map<String, Object> staff = staff(store, news.get("staffId"));
            rows.add(Json.map(
                    "abnormalNewsCode", news.get("abnormalNewsCode"),
                    "abnormalType", Store.text(news.get("abnormalType")),
                    "staffId", news.get("staffId"),
                    "staffName", staff.get("staffName"),
                    "orgName", staff.get("orgName"),
                    "content", news.get("content"),
                    "step", news.get("step"),
                    "status", news.get("status"),
                    "fDate", news.get("fDate"),
                    "sDate", news.get("sDate"),
                    "locationInfo", Json.copy(news.get("locationInfo"))));
        }
        return Routes.ok("eventNewsList", rows, "count", found.size());
    }

    static Map<String, Object> getAbnormalNewsDetail(Request request, Store store) {
        Map<String, Object> news = findNews(store, request.str("abnormalNewsCode"));
        if (news == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "异常通知不存在");
        }
        int flag = controlFlag(news, request.session().staffId);
        if (flag < 0) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该异常通知");
        }
        Map<String, Object> staff = staff(store, news.get("staffId"));
        Map<String, Object> staffInfo = Json.map("staffName", staff.get("staffName"),
                "staffId", news.get("staffId"), "orgName", staff.get("orgName"),
                "sDate", news.get("sDate"), "abnormalDescription", news.get("abnormalDescription"));
        Map<String, Object> manager = staff(store, news.get("managerStaffId"));
        Map<String, Object> managerInfo = Json.map("staffName", manager.get("staffName"),
                "staffId", news.get("managerStaffId"), "orgName", manager.get("orgName"));
        Map<String, Object> reason = asMap(news.get("staffReply"));
        Map<String, Object> handle = asMap(news.get("managerHandle"));
        return Routes.ok(
                "abnormalDescriptionControlFlag", flag,
                "abnormalType", Store.text(news.get("abnormalType")),
                "abnormalStaffInfo", staffInfo,
                "abnormalReasonTypeList", Json.copy(store.list("abnormalReasonTypes")),
                "abnormalStaffReplyInfo", Json.map(
                        "editStatus", reason == null ? "0" : "1",
                        "reasonTypeId", reason == null ? "" : reason.get("reasonTypeId"),
                        "abnormalReason", reason == null ? "" : reason.get("abnormalReason")),
                "abnormalMstaffInfo", managerInfo,
                "abnormalHandleTypeList", Json.copy(store.list("abnormalHandleTypes")),
                "abnormalMstaffHandleInfo", Json.map(
                        "editStatus", handle == null ? "0" : "1",
                        "handleTypeId", handle == null ? "" : handle.get("handleTypeId"),
                        "abnormalHandleReason", handle == null ? "" : handle.get("abnormalHandleReason")));
    }

    static Map<String, Object> updateAbnormalNewsDetail(Request request, Store store) {
        Map<String, Object> news = findNews(store, request.str("abnormalNewsCode"));
        if (news == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "异常通知不存在");
        }
        long flag = request.num("abnormalDescriptionControlFlag", -1);
        if (flag != controlFlag(news, request.session().staffId)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权处理该异常通知");
        }
        if (!Store.text(news.get("abnormalType")).equals(request.str("abnormalType"))) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "异常类型错误");
        }
        String typeId = request.str("replyTypeId", "");
        boolean reason = flag == 0;
        if (!knownType(store.list(reason ? "abnormalReasonTypes" : "abnormalHandleTypes"),
                reason ? "reasonTypeId" : "handleTypeId", typeId)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, reason ? "请选择异常原因" : "请选择处理方式");
        }
        String content = request.str("replyContent", "");
        if (content.length() > MAX_REPLY_LENGTH) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "说明不能超过" + MAX_REPLY_LENGTH + "字");
        }
        String key = reason ? "staffReply" : "managerHandle";
        if (news.get(key) != null || "3".equals(news.get("status"))) {
            return Routes.fail(CODE_NOT_ALLOWED, "该异常通知已提交，不能再修改");
        }
        news.put(key, reason
                ? Json.map("reasonTypeId", typeId, "abnormalReason", content)
                : Json.map("handleTypeId", typeId, "abnormalHandleReason", content));
        news.put("status", "0".equals(news.get("status")) ? (reason ? "1" : "2") : "3");
        return Routes.ok("status", news.get("status"));
    }

    /** 0: the member is the notice's staff member; 1: its manager; -1: neither. */
    private static int controlFlag(Map<String, Object> news, String staffId) {
        if (staffId.equals(Store.text(news.get("staffId")))) {
            return 0;
        }
        return staffId.equals(Store.text(news.get("managerStaffId"))) ? 1 : -1;
    }

    private static Map<String, Object> findNews(Store store, String code) {
        for (Map<String, Object> news : maps(store.list("abnormalNews"))) {
            if (code != null && code.equals(news.get("abnormalNewsCode"))) {
                return news;
            }
        }
        return null;
    }

    private static boolean knownType(List<Object> types, String idKey, String id) {
        for (Map<String, Object> type : maps(types)) {
            if (Store.text(type.get(idKey)).equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ statistics and news

    static Map<String, Object> getEventNewsList(Request request, Store store) {
        long type = request.num("type", -1);
        if (type != 0 && type != 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "统计类型错误");
        }
        List<String> team = team(store, request.session().staffId);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> event : maps(store.list("eventNews"))) {
            if (Store.number(event.get("type"), -1) == type && team.contains(Store.text(event.get("staffId")))) {
                found.add(event);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> e) -> Store.text(e.get("sDate"))).reversed());
        List<Map<String, Object>> page = page(request, found);
        if (page == null) {
            return pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> event : page) {
            Map<String, Object> row = Json.copy(event);
            Map<String, Object> staff = staff(store, event.get("staffId"));
            row.put("staffName", staff.get("staffName"));
            row.put("orgName", staff.get("orgName"));
            rows.add(row);
        }
        markRead(store, request, 2, page, "eventNewsId");
        return Routes.ok("eventNewsList", rows, "page", request.num("page", 1));
    }

    static Map<String, Object> getSitCareList(Request request, Store store) {
        List<String> team = team(store, request.session().staffId);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> care : maps(store.list("careList"))) {
            if (team.contains(Store.text(care.get("staffId")))) {
                found.add(care);
            }
        }
        List<Map<String, Object>> page = page(request, found);
        if (page == null) {
            return pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> care : page) {
            Map<String, Object> row = Json.copy(care);
            row.put("name", staff(store, care.get("staffId")).get("staffName"));
            rows.add(row);
        }
        markRead(store, request, 3, page, "careId");
        return Routes.ok("list", rows, "count", found.size());
    }

    static Map<String, Object> getFootprintNewsList(Request request, Store store) {
        String me = request.session().staffId;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> report : maps(store.list("footprintNews"))) {
            if (me.equals(Store.text(report.get("staffId")))) {
                found.add(report);
            }
        }
        List<Map<String, Object>> page = page(request, found);
        if (page == null) {
            return pageFail();
        }
        markRead(store, request, 7, page, "footprintNewsId");
        return Routes.ok("footprintNewsList", Json.copy(page), "count", found.size());
    }

    static Map<String, Object> getNewsList(Request request, Store store) {
        long group = request.num("newsGroupId", 0);
        if (group < 1) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少消息分类");
        }
        List<String> orgs = orgs(store, request.session().staffId);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> news : maps(store.list("news"))) {
            if (Store.number(news.get("newsGroupId"), 0) == group && orgs.contains(Store.text(news.get("orgId")))) {
                found.add(news);
            }
        }
        List<Map<String, Object>> page = page(request, found);
        if (page == null) {
            return pageFail();
        }
        markRead(store, request, group, page, "newsId");
        return Routes.ok("newsInfo", Json.copy(page), "count", found.size());
    }

    // ------------------------------------------------------------------ helpers

    /** The rows of the page asked for (page from 1, limit above 0); null when either is wrong. */
    static List<Map<String, Object>> page(Request request, List<Map<String, Object>> all) {
        long page = request.num("page", 0);
        long limit = request.num("limit", 0);
        if (page < 1 || limit < 1) {
            return null;
        }
        int from = (int) Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + limit)));
    }

    static Map<String, Object> pageFail() {
        return Routes.fail(Store.CODE_MISSING_PARAMETER, "页码或条数错误");
    }

    /** The ids of the member's organisation and those under it. */
    static List<String> orgs(Store store, String staffId) {
        Map<String, Object> me = store.findStaff(staffId);
        List<String> orgs = new ArrayList<>();
        for (Map<String, Object> org : store.subtree(me == null ? null : me.get("orgId"))) {
            orgs.add(Store.text(org.get("orgId")));
        }
        return orgs;
    }

    /** The staff ids of the member's organisation and those under it. */
    static List<String> team(Store store, String staffId) {
        List<String> orgs = orgs(store, staffId);
        List<String> team = new ArrayList<>();
        for (Map<String, Object> staff : store.staff) {
            if (orgs.contains(Store.text(staff.get("orgId")))) {
                team.add(Store.text(staff.get("staffId")));
            }
        }
        return team;
    }

    /** The staff member's name and organisation name (empty when unknown). */
    static Map<String, Object> staff(Store store, Object staffId) {
        Map<String, Object> staff = store.findStaff(Store.text(staffId));
        Map<String, Object> org = staff == null ? null : store.findOrganization(staff.get("orgId"));
        return Json.map("staffName", staff == null ? "" : staff.get("name"),
                "orgName", org == null ? "" : org.get("orgName"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(List<Object> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof Map) {
                result.add((Map<String, Object>) item);
            }
        }
        return result;
    }
}
