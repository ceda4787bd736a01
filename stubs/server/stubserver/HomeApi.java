/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the efficiency tab
 * and the common questions: /Performance/getPerformanceIndexInfo and /Home/getCommonQuestionList,
 * and serves the pictures of the seed's "pictures" (the entries' icons, the banner's pictures).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The efficiency tab and the common questions (both with a token).
 * <ul>
 * <li>/Performance/getPerformanceIndexInfo: adInfo, the banner [{adTitle, adUrl ("": not
 * clickable), adPicPath}] from the seed's "performanceAds", and informationInfo, the articles
 * [{informationTitle, informationUrl, informationPicPath, informationTime, informationSource}]
 * from "performanceInformation", newest first.</li>
 * <li>/Home/getCommonQuestionList (page from 1, limit): questionList [{questionTitle,
 * questionUrl ("": no detail page)}] of the seed's "commonQuestions" in their order, and
 * count.</li>
 * </ul>
 * A picture path of the seed that begins with "/" is answered as an address of the stand-in,
 * which serves it by GET from the base64 PNG that "pictures" holds under that path.
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(Routes routes) {
        routes.authed("/Performance/getPerformanceIndexInfo", HomeApi::getPerformanceIndexInfo);
        routes.authed("/Home/getCommonQuestionList", HomeApi::getCommonQuestionList);
    }

    static Map<String, Object> getPerformanceIndexInfo(Request request, Store store) {
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> ad : MessageApi.maps(store.list("performanceAds"))) {
            Map<String, Object> row = Json.copy(ad);
            row.put("adPicPath", picture(store, Store.text(ad.get("adPicPath"))));
            ads.add(row);
        }
        List<Map<String, Object>> articles = MessageApi.maps(store.list("performanceInformation"));
        articles.sort(Comparator.comparing((Map<String, Object> a) -> Store.text(a.get("informationTime"))).reversed());
        List<Object> information = new ArrayList<>();
        for (Map<String, Object> article : articles) {
            Map<String, Object> row = Json.copy(article);
            row.put("informationPicPath", picture(store, Store.text(article.get("informationPicPath"))));
            information.add(row);
        }
        return Routes.ok("adInfo", ads, "informationInfo", information);
    }

    static Map<String, Object> getCommonQuestionList(Request request, Store store) {
        List<Map<String, Object>> all = MessageApi.maps(store.list("commonQuestions"));
        List<Map<String, Object>> page = MessageApi.page(request, all);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> question : page) {
            rows.add(Json.map("questionTitle", Store.text(question.get("questionTitle")),
                    "questionUrl", Store.text(question.get("questionUrl"))));
        }
        return Routes.ok("questionList", rows, "count", all.size());
    }

    /**
     * The address of a picture: a path beginning with "/" becomes the stand-in's own address, the
     * picture of "pictures" put there first; anything else is answered as it is.
     */
    static String picture(Store store, String path) {
        if (!path.startsWith("/")) {
            return path;
        }
        Object data = store.object("pictures").get(path);
        if (store.file(path) == null && data instanceof String) {
            store.putFile(path, "image/png", Base64.getDecoder().decode((String) data));
        }
        return StubServer.baseUrl() + path;
    }
}
