/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the special notices
 * (questionnaires that a notice group's staff answer, and their statistics):
 * /Message/getSpecialAlarmList, /Message/getSpecialAlarmDefaultInfo,
 * /Message/createQuestionnaireResp, /Message/getSpecialAlarmStatisticsList,
 * /Message/getSpecialAlarmStatisticsDetail, /Message/getSpecialAlarmReplyOpList and
 * /Notification/pushSpecialAlarmRemindNotification.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The special notices (all with a token), from the seed's "specialAlarms" (a notice: its
 * newsGroupId, the organisation whose staff answer it, its questions and its questionnaires, one
 * a round, each answered through its button btnId) and "questionnaireReplies" (a reply: the
 * questionnaire, the staff member, the answers; defaultReply true: given for them).
 * <ul>
 * <li>/Message/getSpecialAlarmList (newsGroupId, tabType 2 the member's own replies, 1 those of
 * the member's staff; page, limit): the notice, its buttons (specialAlarmApplyStatus "1" to
 * answer, "0" answered, "2" a round no longer open, not to show) and staffList, newest first,
 * with count.</li>
 * <li>/Message/getSpecialAlarmDefaultInfo (newsGroupId): the notice's questions.</li>
 * <li>/Message/createQuestionnaireResp (newsGroupId, specialAlarmBtnId, questionRespArr, note):
 * the member's reply to the button's questionnaire, once; every required question answered, a
 * choice only among its options (one for a single choice).</li>
 * <li>/Message/getSpecialAlarmStatisticsList (newsGroupId, page, limit): each questionnaire with
 * its numbers of replies and the spread of each choice question's answers.</li>
 * <li>/Message/getSpecialAlarmStatisticsDetail (questionnaireCode, questionId): the question's
 * answers by first-level department.</li>
 * <li>/Message/getSpecialAlarmReplyOpList (questionnaireCode, tabType 1 not replied, 2 replied,
 * 3 default reply; page, limit): replyOpList and count.</li>
 * <li>/Notification/pushSpecialAlarmRemindNotification (questionnaireCode, message): records a
 * reminder in "specialAlarmReminders" for each staff member who has not replied.</li>
 * </ul>
 * Statistics and reminders are for those who manage the notice's organisation. A missing or
 * wrong value answers 90002, an unknown notice or questionnaire 90003, what the member may not do
 * 90004.
 */
final class SpecialNoticeApi {

    static final int CODE_NOT_ALLOWED = 90004;

    private SpecialNoticeApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Message/getSpecialAlarmList", SpecialNoticeApi::getSpecialAlarmList);
        routes.authed("/Message/getSpecialAlarmDefaultInfo", SpecialNoticeApi::getSpecialAlarmDefaultInfo);
        routes.authed("/Message/createQuestionnaireResp", SpecialNoticeApi::createQuestionnaireResp);
        routes.authed("/Message/getSpecialAlarmStatisticsList", SpecialNoticeApi::getSpecialAlarmStatisticsList);
        routes.authed("/Message/getSpecialAlarmStatisticsDetail", SpecialNoticeApi::getSpecialAlarmStatisticsDetail);
        routes.authed("/Message/getSpecialAlarmReplyOpList", SpecialNoticeApi::getSpecialAlarmReplyOpList);
        routes.authed("/Notification/pushSpecialAlarmRemindNotification", SpecialNoticeApi::pushSpecialAlarmRemindNotification);
    }

    // ------------------------------------------------------------------ the notice and replies

    static Map<String, Object> getSpecialAlarmList(Request request, Store store) {
        Map<String, Object> notice = notice(store, request.num("newsGroupId", 0));
        if (notice == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "特别通报不存在");
        }
        long tab = request.num("tabType", 0);
        if (tab != 1 && tab != 2) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "通报类型错误");
        }
        String me = request.session().staffId;
        List<String> staff = MessageApi.team(store, me);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> reply : replies(store)) {
            String whose = Store.text(reply.get("staffId"));
            if (questionnaireOf(notice, reply.get("questionnaireCode")) != null
                    && (tab == 2 ? me.equals(whose) : !me.equals(whose) && staff.contains(whose))) {
                found.add(reply);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get("date"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> reply : page) {
            Map<String, Object> who = store.findStaff(Store.text(reply.get("staffId")));
            List<Object> answers = new ArrayList<>();
            for (Map<String, Object> question : questions(notice)) {
                Map<String, Object> answer = answerTo(reply, question);
                if (answer != null) {
                    answers.add(Json.map("questionName", question.get("questionName"),
                            "questionVal", answerText(question, answer),
                            "status", abnormal(question, answer) ? "1" : "0"));
                }
            }
            rows.add(Json.map(
                    "orgName", MessageApi.staff(store, reply.get("staffId")).get("orgName"),
                    "staffId", reply.get("staffId"),
                    "staffName", who == null ? "" : who.get("name"),
                    "workAssignment", who == null ? "" : who.get("jobTitle"),
                    "isWebFlag", notice.get("isWebFlag"),
                    "webUrl", notice.get("webUrl"),
                    "date", reply.get("date"),
                    "note", Store.text(reply.get("note")),
                    "questionnaireList", answers));
        }
        List<Object> buttons = new ArrayList<>();
        if (recipients(store, notice).contains(me)) {
            for (Map<String, Object> questionnaire : MessageApi.maps(list(notice, "questionnaires"))) {
                buttons.add(Json.map("btnId", Store.text(questionnaire.get("btnId")),
                        "btnName", questionnaire.get("btnName"),
                        "specialAlarmApplyStatus", !Boolean.TRUE.equals(questionnaire.get("open")) ? "2"
                                : replyOf(store, questionnaire, me) == null ? "1" : "0"));
            }
        }
        Map<String, Object> first = null;
        for (Map<String, Object> button : MessageApi.maps(buttons)) {
            first = first == null && !"2".equals(button.get("specialAlarmApplyStatus")) ? button : first;
        }
        return Routes.ok(
                "specialAlarmTitle", notice.get("specialAlarmTitle"),
                "specialAlarmContent", notice.get("specialAlarmContent"),
                "specialAlarmApplyStatus", first == null ? "2" : first.get("specialAlarmApplyStatus"),
                "specialAlarmBtnName", first == null ? "" : first.get("btnName"),
                "specialAlarmApplyBtnList", buttons,
                "staffList", rows,
                "count", found.size());
    }

    static Map<String, Object> getSpecialAlarmDefaultInfo(Request request, Store store) {
        Map<String, Object> notice = notice(store, request.num("newsGroupId", 0));
        if (notice == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "特别通报不存在");
        }
        List<Object> questions = new ArrayList<>();
        for (Map<String, Object> question : questions(notice)) {
            List<Object> selection = new ArrayList<>();
            for (Map<String, Object> option : options(question)) {
                selection.add(Json.map("id", option.get("id"), "value", option.get("value")));
            }
            questions.add(Json.map(
                    "questionId", question.get("questionId"),
                    "questionName", question.get("questionName"),
                    "questionType", question.get("questionType"),
                    "placeholder", question.get("placeholder"),
                    "isMultiFlag", "2".equals(question.get("questionType")) ? "1" : "0",
                    "selection", selection));
        }
        return Routes.ok("specialAlarmTitle", notice.get("specialAlarmTitle"),
                "specialAlarmContent", notice.get("specialAlarmContent"),
                "specialAlarmQuestionnaireList", questions);
    }

    static Map<String, Object> createQuestionnaireResp(Request request, Store store) {
        Map<String, Object> notice = notice(store, request.num("newsGroupId", 0));
        Map<String, Object> questionnaire = null;
        for (Map<String, Object> q : notice == null ? new ArrayList<Map<String, Object>>()
                : MessageApi.maps(list(notice, "questionnaires"))) {
            if (Store.number(q.get("btnId"), -1) == request.num("specialAlarmBtnId", -2)) {
                questionnaire = q;
            }
        }
        if (questionnaire == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "问卷不存在");
        }
        String me = request.session().staffId;
        if (!Boolean.TRUE.equals(questionnaire.get("open"))) {
            return Routes.fail(CODE_NOT_ALLOWED, "该问卷已结束");
        }
        if (!recipients(store, notice).contains(me)) {
            return Routes.fail(CODE_NOT_ALLOWED, "您无需填写该问卷");
        }
        if (replyOf(store, questionnaire, me) != null) {
            return Routes.fail(CODE_NOT_ALLOWED, "您已回复过该问卷");
        }
        // The answers by question id; each checked against its question.
        Map<String, Map<String, Object>> answers = new LinkedHashMap<>();
        for (Map<String, Object> sent : MessageApi.maps(request.list("questionRespArr"))) {
            Map<String, Object> question = question(notice, sent.get("questionId"));
            if (question == null) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "问题不存在");
            }
            Map<String, Object> answer = answer(question, sent);
            if (answer == null) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "答案无效：" + question.get("questionName"));
            }
            if (!answer.isEmpty()) {
                answers.put(Store.text(question.get("questionId")), answer);
            }
        }
        for (Map<String, Object> question : questions(notice)) {
            if (Boolean.TRUE.equals(question.get("required")) && !answers.containsKey(Store.text(question.get("questionId")))) {
                return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写：" + question.get("questionName"));
            }
        }
        store.list("questionnaireReplies").add(Json.map(
                "questionnaireCode", questionnaire.get("questionnaireCode"),
                "staffId", me,
                "date", store.formatTime(store.now()),
                "note", request.str("note", ""),
                "answers", new ArrayList<Object>(answers.values())));
        return Routes.ok("questionnaireCode", questionnaire.get("questionnaireCode"));
    }

    /**
     * The answer as kept: empty when nothing was given, null when what was given is not an answer
     * to the question (an unknown option, several for a single choice, a place without its
     * coordinates).
     */
    private static Map<String, Object> answer(Map<String, Object> question, Map<String, Object> sent) {
        String type = Store.text(question.get("questionType"));
        String id = Store.text(question.get("questionId"));
        String value = Store.text(sent.get("questionVal")).trim();
        if ("1".equals(type) || "2".equals(type)) {
            List<Object> chosen = new ArrayList<>();
            Object ids = sent.get("questionSelectIdArr");
            for (Object choice : ids instanceof List ? (List<?>) ids : new ArrayList<>()) {
                if (option(question, choice) == null || chosen.contains(Store.text(choice))) {
                    return null;
                }
                chosen.add(Store.text(choice));
            }
            if (chosen.isEmpty()) {
                return Json.map();
            }
            return "1".equals(type) && chosen.size() > 1 ? null : Json.map("questionId", id, "questionSelectIdArr", chosen);
        }
        if (value.isEmpty()) {
            return Json.map();
        }
        if ("4".equals(type)) {
            if (!(sent.get("lat") instanceof Number) || !(sent.get("lng") instanceof Number)) {
                return null;
            }
            return Json.map("questionId", id, "questionVal", value, "lat", sent.get("lat"), "lng", sent.get("lng"));
        }
        return Json.map("questionId", id, "questionVal", value);
    }

    // ------------------------------------------------------------------ statistics

    static Map<String, Object> getSpecialAlarmStatisticsList(Request request, Store store) {
        Map<String, Object> notice = notice(store, request.num("newsGroupId", 0));
        if (notice == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "特别通报不存在");
        }
        if (!manages(store, request.session().staffId, notice)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该通报统计");
        }
        List<Map<String, Object>> all = MessageApi.maps(list(notice, "questionnaires"));
        all.sort(Comparator.comparing((Map<String, Object> q) -> Store.text(q.get("statisticsDetailTime"))).reversed());
        List<Map<String, Object>> page = MessageApi.page(request, all);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> questionnaire : page) {
            List<Map<String, Object>> replies = repliesTo(store, questionnaire);
            int defaults = 0;
            for (Map<String, Object> reply : replies) {
                defaults += Boolean.TRUE.equals(reply.get("defaultReply")) ? 1 : 0;
            }
            List<Object> questions = new ArrayList<>();
            for (Map<String, Object> question : questions(notice)) {
                List<Object> spread = new ArrayList<>();
                for (Map<String, Object> option : options(question)) {
                    int chosen = 0;
                    for (Map<String, Object> reply : replies) {
                        Map<String, Object> answer = answerTo(reply, question);
                        if (answer != null && list(answer, "questionSelectIdArr").contains(Store.text(option.get("id")))) {
                            chosen++;
                        }
                    }
                    spread.add(Json.map("id", option.get("id"), "name", option.get("value"), "opNum", String.valueOf(chosen)));
                }
                questions.add(Json.map("questionId", question.get("questionId"),
                        "questionName", question.get("questionName"), "questionValArr", spread));
            }
            rows.add(Json.map(
                    "statisticsDetailTime", questionnaire.get("statisticsDetailTime"),
                    "questionnaireCode", questionnaire.get("questionnaireCode"),
                    "questionnaireName", questionnaire.get("questionnaireName"),
                    "replyNumInfo", Json.map(
                            "replyOpNum", String.valueOf(replies.size() - defaults),
                            "nonReplyOpNum", String.valueOf(recipients(store, notice).size() - replies.size()),
                            "initReplyOpNum", String.valueOf(defaults)),
                    "questionReplyList", questions));
        }
        return Routes.ok("replyStatisticsList", rows, "count", all.size());
    }

    static Map<String, Object> getSpecialAlarmStatisticsDetail(Request request, Store store) {
        Map<String, Object> notice = noticeOf(store, request.str("questionnaireCode"));
        Map<String, Object> questionnaire = notice == null ? null : questionnaireOf(notice, request.str("questionnaireCode"));
        Map<String, Object> question = notice == null ? null : question(notice, request.str("questionId"));
        if (question == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "问卷或问题不存在");
        }
        if (!manages(store, request.session().staffId, notice)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该通报统计");
        }
        // The replies by first-level department (the one under the top), in organisation order.
        Map<String, Map<String, Object>> departments = new LinkedHashMap<>();
        for (Map<String, Object> org : store.organizations) {
            departments.put(Store.text(org.get("orgId")), null);
        }
        for (Map<String, Object> reply : repliesTo(store, questionnaire)) {
            Map<String, Object> answer = answerTo(reply, question);
            Map<String, Object> who = store.findStaff(Store.text(reply.get("staffId")));
            List<Map<String, Object>> path = who == null ? null : store.organizationPath(who.get("orgId"));
            if (answer == null || path == null || path.isEmpty()) {
                continue;
            }
            Map<String, Object> department = path.get(Math.min(1, path.size() - 1));
            String key = Store.text(department.get("orgId"));
            if (departments.get(key) == null) {
                departments.put(key, Json.map("name", department.get("orgName"), "replyOpNum", "0",
                        "replyOpList", new ArrayList<Object>()));
            }
            Map<String, Object> row = departments.get(key);
            list(row, "replyOpList").add(Json.map("staffId", who.get("staffId"), "staffName", who.get("name"),
                    "replyContent", answerText(question, answer)));
            row.put("replyOpNum", String.valueOf(list(row, "replyOpList").size()));
        }
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> row : departments.values()) {
            if (row != null) {
                info.add(row);
            }
        }
        return Routes.ok("questionName", question.get("questionName"),
                "questionType", question.get("questionType"),
                "statisticsDetailTime", questionnaire.get("statisticsDetailTime"),
                "selReplyInfo", info);
    }

    static Map<String, Object> getSpecialAlarmReplyOpList(Request request, Store store) {
        Map<String, Object> notice = noticeOf(store, request.str("questionnaireCode"));
        if (notice == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "问卷不存在");
        }
        long tab = request.num("tabType", 0);
        if (tab < 1 || tab > 3) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "回复类型错误");
        }
        if (!manages(store, request.session().staffId, notice)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权查看该通报统计");
        }
        Map<String, Object> questionnaire = questionnaireOf(notice, request.str("questionnaireCode"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (String staffId : recipients(store, notice)) {
            Map<String, Object> reply = replyOf(store, questionnaire, staffId);
            long kind = reply == null ? 1 : Boolean.TRUE.equals(reply.get("defaultReply")) ? 3 : 2;
            if (kind == tab) {
                found.add(Json.map("staffId", staffId, "staffName", store.findStaff(staffId).get("name")));
            }
        }
        List<Map<String, Object>> page = MessageApi.page(request, found);
        return page == null ? MessageApi.pageFail() : Routes.ok("replyOpList", page, "count", found.size());
    }

    static Map<String, Object> pushSpecialAlarmRemindNotification(Request request, Store store) {
        String message = request.str("message", "").trim();
        if (message.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入提醒内容");
        }
        Map<String, Object> notice = noticeOf(store, request.str("questionnaireCode"));
        if (notice == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "问卷不存在");
        }
        String me = request.session().staffId;
        if (!manages(store, me, notice)) {
            return Routes.fail(CODE_NOT_ALLOWED, "无权提醒该问卷的人员");
        }
        Map<String, Object> questionnaire = questionnaireOf(notice, request.str("questionnaireCode"));
        if (!Boolean.TRUE.equals(questionnaire.get("open"))) {
            return Routes.fail(CODE_NOT_ALLOWED, "该问卷已结束");
        }
        List<Object> reminded = new ArrayList<>();
        for (String staffId : recipients(store, notice)) {
            if (replyOf(store, questionnaire, staffId) == null) {
                reminded.add(Json.map("questionnaireCode", questionnaire.get("questionnaireCode"), "staffId", staffId,
                        "fromStaffId", me, "message", message, "time", store.formatTime(store.now())));
            }
        }
        if (reminded.isEmpty()) {
            return Routes.fail(CODE_NOT_ALLOWED, "所有人员均已回复");
        }
        store.list("specialAlarmReminders").addAll(reminded);
        return Routes.ok("remindOpNum", reminded.size());
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> notice(Store store, long newsGroupId) {
        for (Map<String, Object> notice : MessageApi.maps(store.list("specialAlarms"))) {
            if (Store.number(notice.get("newsGroupId"), -1) == newsGroupId) {
                return notice;
            }
        }
        return null;
    }

    /** The notice of a questionnaire code; null when none has it. */
    private static Map<String, Object> noticeOf(Store store, String questionnaireCode) {
        for (Map<String, Object> notice : MessageApi.maps(store.list("specialAlarms"))) {
            if (questionnaireOf(notice, questionnaireCode) != null) {
                return notice;
            }
        }
        return null;
    }

    private static Map<String, Object> questionnaireOf(Map<String, Object> notice, Object code) {
        for (Map<String, Object> questionnaire : MessageApi.maps(list(notice, "questionnaires"))) {
            if (code != null && Store.text(code).equals(questionnaire.get("questionnaireCode"))) {
                return questionnaire;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> questions(Map<String, Object> notice) {
        return MessageApi.maps(list(notice, "questions"));
    }

    private static Map<String, Object> question(Map<String, Object> notice, Object questionId) {
        for (Map<String, Object> question : questions(notice)) {
            if (questionId != null && Store.text(questionId).equals(Store.text(question.get("questionId")))) {
                return question;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> options(Map<String, Object> question) {
        return MessageApi.maps(list(question, "selection"));
    }

    private static Map<String, Object> option(Map<String, Object> question, Object id) {
        for (Map<String, Object> option : options(question)) {
            if (Store.text(option.get("id")).equals(Store.text(id))) {
                return option;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> replies(Store store) {
        return MessageApi.maps(store.list("questionnaireReplies"));
    }

    private static List<Map<String, Object>> repliesTo(Store store, Map<String, Object> questionnaire) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> reply : replies(store)) {
            if (Store.text(reply.get("questionnaireCode")).equals(questionnaire.get("questionnaireCode"))) {
                found.add(reply);
            }
        }
        return found;
    }

    static Map<String, Object> replyOf(Store store, Map<String, Object> questionnaire, String staffId) {
        for (Map<String, Object> reply : repliesTo(store, questionnaire)) {
            if (staffId.equals(Store.text(reply.get("staffId")))) {
                return reply;
            }
        }
        return null;
    }

    private static Map<String, Object> answerTo(Map<String, Object> reply, Map<String, Object> question) {
        for (Map<String, Object> answer : MessageApi.maps(list(reply, "answers"))) {
            if (Store.text(answer.get("questionId")).equals(Store.text(question.get("questionId")))) {
                return answer;
            }
        }
        return null;
    }

    /** The answer as shown: the chosen options' names ("无，咳嗽"), the text or the address. */
    private static String answerText(Map<String, Object> question, Map<String, Object> answer) {
        if (!answer.containsKey("questionSelectIdArr")) {
            return Store.text(answer.get("questionVal"));
        }
        StringBuilder names = new StringBuilder();
        for (Object id : list(answer, "questionSelectIdArr")) {
            Map<String, Object> option = option(question, id);
            names.append(names.length() == 0 ? "" : "，").append(option == null ? "" : Store.text(option.get("value")));
        }
        return names.toString();
    }

    /** Whether the answer chose an option that the seed marks abnormal. */
    private static boolean abnormal(Map<String, Object> question, Map<String, Object> answer) {
        for (Object id : list(answer, "questionSelectIdArr")) {
            Map<String, Object> option = option(question, id);
            if (option != null && Boolean.TRUE.equals(option.get("abnormal"))) {
                return true;
            }
        }
        return false;
    }

    /** The staff who are to answer the notice: those of its organisation and the ones under it. */
    static List<String> recipients(Store store, Map<String, Object> notice) {
        List<String> orgs = new ArrayList<>();
        for (Map<String, Object> org : store.subtree(notice.get("orgId"))) {
            orgs.add(Store.text(org.get("orgId")));
        }
        List<String> staff = new ArrayList<>();
        for (Map<String, Object> member : store.staff) {
            if (orgs.contains(Store.text(member.get("orgId")))) {
                staff.add(Store.text(member.get("staffId")));
            }
        }
        return staff;
    }

    /** Whether the notice's organisation is the member's or one under it. */
    static boolean manages(Store store, String staffId, Map<String, Object> notice) {
        return MessageApi.orgs(store, staffId).contains(Store.text(notice.get("orgId")));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }
}
