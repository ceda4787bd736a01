/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file answers the goods tracking
 * pages (main/efficiency/goodstrack): the tracked goods, their search and filter, a goods' detail,
 * its pictures, manager and keeper, binding an e-tag, and the Bluetooth search's reminders.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Goods are the seed's "goods" (which /GoodsTrack/getGoodsInfo of WorkDynamicsApi reads too): each
 * {goodsCode, goodsName, goodsTypeId, goodsBrandId, eTagCode (a Bluetooth device address, "" none),
 * bindTime, locationCodeId (a "goodsPlaces" entry), goodsManagerId, goodsDepositaryId, goodsSpec,
 * goodsWeight, goodsTrackUrl}. Goods are tracked once a tag is bound, the last bound first. Types and
 * brands are "goodsTypes"; pictures "goodsAttachments" {goodsAttachmentId, goodsCode ("" until
 * bound), staffId, attachmentType, attachmentContent, attachmentPath (served by GET), contentType};
 * a staff's reminder settings that differ from the defaults "blueToothSetups" {staffId, fieldId,
 * value}.
 * <ul>
 * <li>/GoodsTrack/getGoodsTrackList (page, limit; goodsTypeId, goodsBrandIdArr narrow it):
 * goodsTrackList {goodsPicPath, goodsCode, goodsName, goodsTypeName, goodsBrandName, locationName},
 * count.</li>
 * <li>/GoodsTrack/getFilterGoodsList (page, limit, filterValue, filterType 1 by name, 2 by goods or
 * tag code): the same.</li>
 * <li>/GoodsTrack/getGoodsCategoryFilterList: goodsTypeList {goodsTypeId, goodsTypeName,
 * goodsBrandList {goodsBrandId, goodsBrandName, goodsBrandPicPath}}.</li>
 * <li>/GoodsTrack/getGoodsTrackDetail (goodsCode): goodsTrackDetailInfo {goodsUrl, goodsPicPath,
 * eTagCode, goodsCode, goodsName, goodsSpec, goodsWeight, goodsTypeName, goodsManagerName,
 * goodsDepositaryName}, goodsLocationInfo {locationCodeId, floorCodeId, mapId, x, y, locationName,
 * locationMapUrl}, goodsAttachmentList {goodsAttachmentId, attachmentPath, attachmentContent,
 * attachmentType}.</li>
 * <li>/GoodsTrack/updateGoodsInfo (goodsCode, fieldId 6 the manager / 7 the keeper, value a
 * staffId).</li>
 * <li>/GoodsTrack/bindGoodsEtag (goodsCode, eTagCode, attachmentIdArr of the member's unbound
 * uploads): the goods is tracked from now on.</li>
 * <li>/GoodsTrack/uploadGoodsAttachment (file, a picture; goodsCode: added to that goods, at most
 * 5): attachmentInfo {attachmentId, attachmentPath, attachmentType}.</li>
 * <li>/GoodsTrack/deleteGoodsAttachment (goodsCode, attachmentIdArr).</li>
 * <li>/GoodsTrack/getBlueToothSetupInfo: blueToothSetupInfo {fieldId, value}, all as text;
 * /GoodsTrack/updateBlueToothSetupInfo (fieldId 0 distance 1 to 15 m, 1 vibration, 2 sound "0" or
 * "1"; value).</li>
 * </ul>
 * A missing or wrong value answers 90002, an unknown goods, type, staff or picture 90003, a tag or
 * goods already bound or a sixth picture 90004.
 */
final class GoodsApi {

    static final int MAX_PICTURES = 5;
    static final String UPLOADS = "/Staff_management_app/Uploads/goods/";
    static final String TRACK_URL = "https://app.example/Staff_management_app/index.php/Home/GoodsTrack/track.html?goodsCode=";
    /** A tag is the address of a Bluetooth device, which the Bluetooth search looks for. */
    static final String TAG_FORM = "([0-9A-F]{2}:){5}[0-9A-F]{2}";
    /** The reminders' defaults by fieldId: 1 m, vibration on, sound on. */
    static final String[][] SETUP_DEFAULTS = {{"0", "1"}, {"1", "1"}, {"2", "1"}};

    private GoodsApi() {
    }

    static void register(Routes routes) {
        routes.authed("/GoodsTrack/getGoodsTrackList", GoodsApi::getGoodsTrackList);
        routes.authed("/GoodsTrack/getFilterGoodsList", GoodsApi::getFilterGoodsList);
        routes.authed("/GoodsTrack/getGoodsCategoryFilterList", GoodsApi::getGoodsCategoryFilterList);
        routes.authed("/GoodsTrack/getGoodsTrackDetail", GoodsApi::getGoodsTrackDetail);
        routes.authed("/GoodsTrack/updateGoodsInfo", GoodsApi::updateGoodsInfo);
        routes.authed("/GoodsTrack/bindGoodsEtag", GoodsApi::bindGoodsEtag);
        routes.authed("/GoodsTrack/uploadGoodsAttachment", GoodsApi::uploadGoodsAttachment);
        routes.authed("/GoodsTrack/deleteGoodsAttachment", GoodsApi::deleteGoodsAttachment);
        routes.authed("/GoodsTrack/getBlueToothSetupInfo", GoodsApi::getBlueToothSetupInfo);
        routes.authed("/GoodsTrack/updateBlueToothSetupInfo", GoodsApi::updateBlueToothSetupInfo);
    }

    // ------------------------------------------------------------------ lists

    static Map<String, Object> getGoodsTrackList(Request request, Store store) {
        String type = request.str("goodsTypeId", "");
        if (!type.isEmpty() && findType(store, type) == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "物品类别不存在");
        }
        List<String> brands = new ArrayList<>();
        for (Object id : request.list("goodsBrandIdArr")) {
            brands.add(Store.text(id));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> goods : tracked(store)) {
            if ((type.isEmpty() || type.equals(Store.text(goods.get("goodsTypeId"))))
                    && (brands.isEmpty() || brands.contains(Store.text(goods.get("goodsBrandId"))))) {
                found.add(goods);
            }
        }
        return page(request, store, found);
    }

    static Map<String, Object> getFilterGoodsList(Request request, Store store) {
        String value = request.str("filterValue", "").trim().toUpperCase(Locale.ROOT);
        long type = request.num("filterType", 0);
        if (value.isEmpty() || type < 1 || type > 2) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入物品名称或编号");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> goods : tracked(store)) {
            boolean matches = type == 1
                    ? Store.text(goods.get("goodsName")).toUpperCase(Locale.ROOT).contains(value)
                    : Store.text(goods.get("goodsCode")).toUpperCase(Locale.ROOT).contains(value)
                    || Store.text(goods.get("eTagCode")).contains(value);
            if (matches) {
                found.add(goods);
            }
        }
        return page(request, store, found);
    }

    static Map<String, Object> getGoodsCategoryFilterList(Request request, Store store) {
        return Routes.ok("goodsTypeList", Json.copy(store.list("goodsTypes")));
    }

    /** The goods with a tag bound, the last bound first. */
    private static List<Map<String, Object>> tracked(Store store) {
        List<Map<String, Object>> tracked = new ArrayList<>();
        for (Map<String, Object> goods : MessageApi.maps(store.list("goods"))) {
            if (!Store.text(goods.get("eTagCode")).isEmpty()) {
                tracked.add(goods);
            }
        }
        tracked.sort(Comparator.comparing((Map<String, Object> g) -> Store.text(g.get("bindTime")))
                .thenComparing(g -> Store.text(g.get("goodsCode"))).reversed());
        return tracked;
    }

    private static Map<String, Object> page(Request request, Store store, List<Map<String, Object>> found) {
        List<Map<String, Object>> page = MessageApi.page(request, found);
        if (page == null) {
            return MessageApi.pageFail();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> goods : page) {
            Map<String, Object> type = findType(store, Store.text(goods.get("goodsTypeId")));
            Map<String, Object> brand = findBrand(type, Store.text(goods.get("goodsBrandId")));
            rows.add(Json.map("goodsPicPath", picture(store, goods), "goodsCode", goods.get("goodsCode"),
                    "goodsName", goods.get("goodsName"),
                    "goodsTypeName", type == null ? "" : type.get("goodsTypeName"),
                    "goodsBrandName", brand == null ? "" : brand.get("goodsBrandName"),
                    "locationName", place(store, goods).get("locationName")));
        }
        return Routes.ok("goodsTrackList", rows, "count", found.size());
    }

    // ------------------------------------------------------------------ one goods

    static Map<String, Object> getGoodsTrackDetail(Request request, Store store) {
        Map<String, Object> goods = goods(store, request);
        if (goods == null) {
            return unknown(request);
        }
        Map<String, Object> type = findType(store, Store.text(goods.get("goodsTypeId")));
        List<Object> pictures = new ArrayList<>();
        for (Map<String, Object> a : pictures(store, Store.text(goods.get("goodsCode")))) {
            pictures.add(Json.map("goodsAttachmentId", a.get("goodsAttachmentId"),
                    "attachmentPath", WorkDynamicsApi.url(store, a),
                    "attachmentContent", Store.text(a.get("attachmentContent")),
                    "attachmentType", Store.text(a.get("attachmentType"))));
        }
        return Routes.ok("goodsTrackDetailInfo", Json.map("goodsUrl", trackUrl(goods),
                "goodsPicPath", picture(store, goods), "eTagCode", Store.text(goods.get("eTagCode")),
                "goodsCode", goods.get("goodsCode"), "goodsName", goods.get("goodsName"),
                "goodsSpec", Store.text(goods.get("goodsSpec")), "goodsWeight", Store.text(goods.get("goodsWeight")),
                "goodsTypeName", type == null ? "" : type.get("goodsTypeName"),
                "goodsManagerName", staffName(store, goods.get("goodsManagerId")),
                "goodsDepositaryName", staffName(store, goods.get("goodsDepositaryId"))),
                "goodsLocationInfo", place(store, goods), "goodsAttachmentList", pictures);
    }

    static Map<String, Object> updateGoodsInfo(Request request, Store store) {
        String field = request.str("fieldId", "");
        if ((!field.equals("6") && !field.equals("7")) || !request.has("value")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少修改项或修改值");
        }
        Map<String, Object> goods = goods(store, request);
        if (goods == null) {
            return unknown(request);
        }
        if (store.findStaff(request.str("value")) == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "人员不存在");
        }
        goods.put(field.equals("6") ? "goodsManagerId" : "goodsDepositaryId", request.str("value"));
        return Routes.ok();
    }

    static Map<String, Object> bindGoodsEtag(Request request, Store store) {
        String tag = request.str("eTagCode", "").trim().toUpperCase(Locale.ROOT);
        if (!request.has("goodsCode") || tag.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少物品编号或标签编号");
        }
        if (!tag.matches(TAG_FORM)) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "标签编号格式错误：" + tag);
        }
        Map<String, Object> goods = goods(store, request);
        if (goods == null) {
            return unknown(request);
        }
        if (!Store.text(goods.get("eTagCode")).isEmpty()) {
            return Routes.fail(Store.CODE_REFUSED, "该物品已绑定标签" + goods.get("eTagCode"));
        }
        for (Map<String, Object> other : MessageApi.maps(store.list("goods"))) {
            if (tag.equals(Store.text(other.get("eTagCode")))) {
                return Routes.fail(Store.CODE_REFUSED, "该标签已绑定物品" + other.get("goodsName"));
            }
        }
        List<Map<String, Object>> uploads = new ArrayList<>();
        for (Object id : request.list("attachmentIdArr")) {
            Map<String, Object> a = attachment(store, Store.text(id));
            if (a == null || !Store.text(a.get("goodsCode")).isEmpty()
                    || !request.session().staffId.equals(a.get("staffId"))) {
                return Routes.fail(Store.CODE_NOT_FOUND, "图片不存在：" + id);
            }
            uploads.add(a);
        }
        for (Map<String, Object> a : uploads) {
            a.put("goodsCode", goods.get("goodsCode"));
        }
        goods.put("eTagCode", tag);
        goods.put("bindTime", store.formatTime(store.now()));
        return Routes.ok();
    }

    // ------------------------------------------------------------------ pictures

    static Map<String, Object> uploadGoodsAttachment(Request request, Store store) {
        Request.Upload file = request.uploads.get("file");
        String contentType = file == null || file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        if (file == null || file.data.length == 0 || !contentType.startsWith("image/")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择图片");
        }
        String code = "";
        if (request.has("goodsCode")) {
            Map<String, Object> goods = goods(store, request);
            if (goods == null) {
                return unknown(request);
            }
            code = Store.text(goods.get("goodsCode"));
            if (pictures(store, code).size() >= MAX_PICTURES) {
                return Routes.fail(Store.CODE_REFUSED, "最多只能上传" + MAX_PICTURES + "张图片");
            }
        }
        long highest = 0;
        for (Map<String, Object> a : MessageApi.maps(store.list("goodsAttachments"))) {
            highest = Math.max(highest, Store.number(Store.text(a.get("goodsAttachmentId")).replaceAll("\\D", ""), 0));
        }
        String id = String.format(Locale.ROOT, "GA%04d", highest + 1);
        String name = file.fileName == null ? "" : file.fileName;
        String path = UPLOADS + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        store.putFile(path, contentType, file.data);
        store.list("goodsAttachments").add(Json.map("goodsAttachmentId", id, "goodsCode", code,
                "staffId", request.session().staffId, "attachmentType", request.num("attachmentType", 1),
                "attachmentContent", request.str("attachmentContent", ""), "attachmentPath", path,
                "contentType", contentType));
        return Routes.ok("attachmentInfo", Json.map("attachmentId", id,
                "attachmentPath", StubServer.baseUrl() + path, "attachmentType", request.num("attachmentType", 1)));
    }

    static Map<String, Object> deleteGoodsAttachment(Request request, Store store) {
        List<Object> ids = request.list("attachmentIdArr");
        if (ids.isEmpty()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请选择要删除的图片");
        }
        Map<String, Object> goods = goods(store, request);
        if (goods == null) {
            return unknown(request);
        }
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> a = attachment(store, Store.text(id));
            if (a == null || !Store.text(goods.get("goodsCode")).equals(a.get("goodsCode"))) {
                return Routes.fail(Store.CODE_NOT_FOUND, "图片不存在：" + id);
            }
            chosen.add(a);
        }
        store.list("goodsAttachments").removeAll(chosen);
        return Routes.ok();
    }

    // ------------------------------------------------------------------ reminders

    static Map<String, Object> getBlueToothSetupInfo(Request request, Store store) {
        List<Object> setup = new ArrayList<>();
        for (String[] field : SETUP_DEFAULTS) {
            Map<String, Object> saved = setup(store, request.session().staffId, field[0]);
            setup.add(Json.map("fieldId", field[0], "value", saved == null ? field[1] : saved.get("value")));
        }
        return Routes.ok("blueToothSetupInfo", setup);
    }

    static Map<String, Object> updateBlueToothSetupInfo(Request request, Store store) {
        String field = request.str("fieldId", "");
        String value = request.str("value", "");
        boolean valid = field.equals("0") ? value.matches("[1-9]|1[0-5]")
                : (field.equals("1") || field.equals("2")) && (value.equals("0") || value.equals("1"));
        if (!valid) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "设置项或设置值错误");
        }
        String me = request.session().staffId;
        Map<String, Object> saved = setup(store, me, field);
        if (saved == null) {
            store.list("blueToothSetups").add(Json.map("staffId", me, "fieldId", field, "value", value));
        } else {
            saved.put("value", value);
        }
        return Routes.ok();
    }

    private static Map<String, Object> setup(Store store, String staffId, String field) {
        for (Map<String, Object> s : MessageApi.maps(store.list("blueToothSetups"))) {
            if (staffId.equals(s.get("staffId")) && field.equals(s.get("fieldId"))) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    /** The goods the request's goodsCode names; null when there is none. */
    private static Map<String, Object> goods(Store store, Request request) {
        String code = request.str("goodsCode", "").trim();
        for (Map<String, Object> goods : MessageApi.maps(store.list("goods"))) {
            if (code.equals(Store.text(goods.get("goodsCode")))) {
                return goods;
            }
        }
        return null;
    }

    private static Map<String, Object> unknown(Request request) {
        return request.has("goodsCode") ? Routes.fail(Store.CODE_NOT_FOUND, "物品不存在：" + request.str("goodsCode"))
                : Routes.fail(Store.CODE_MISSING_PARAMETER, "缺少物品编号");
    }

    static String trackUrl(Map<String, Object> goods) {
        String url = Store.text(goods.get("goodsTrackUrl"));
        return url.isEmpty() ? TRACK_URL + goods.get("goodsCode") : url;
    }

    private static Map<String, Object> findType(Store store, String id) {
        for (Map<String, Object> type : MessageApi.maps(store.list("goodsTypes"))) {
            if (id.equals(Store.text(type.get("goodsTypeId")))) {
                return type;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findBrand(Map<String, Object> type, String id) {
        if (type != null && type.get("goodsBrandList") instanceof List) {
            for (Map<String, Object> brand : MessageApi.maps((List<Object>) type.get("goodsBrandList"))) {
                if (id.equals(Store.text(brand.get("goodsBrandId")))) {
                    return brand;
                }
            }
        }
        return null;
    }

    /** Where the goods' tag was last located; every field empty when it is not located. */
    private static Map<String, Object> place(Store store, Map<String, Object> goods) {
        for (Map<String, Object> place : MessageApi.maps(store.list("goodsPlaces"))) {
            if (Store.text(goods.get("locationCodeId")).equals(place.get("locationCodeId"))) {
                return Json.copy(place);
            }
        }
        return Json.map("locationCodeId", "", "floorCodeId", "", "mapId", "", "x", "", "y", "",
                "locationName", "", "locationMapUrl", "");
    }

    private static List<Map<String, Object>> pictures(Store store, String goodsCode) {
        List<Map<String, Object>> pictures = new ArrayList<>();
        for (Map<String, Object> a : MessageApi.maps(store.list("goodsAttachments"))) {
            if (goodsCode.equals(a.get("goodsCode"))) {
                pictures.add(a);
            }
        }
        return pictures;
    }

    /** The goods' first picture's address, or "" when it has none. */
    private static String picture(Store store, Map<String, Object> goods) {
        List<Map<String, Object>> pictures = pictures(store, Store.text(goods.get("goodsCode")));
        return pictures.isEmpty() ? "" : WorkDynamicsApi.url(store, pictures.get(0));
    }

    private static Map<String, Object> attachment(Store store, String id) {
        for (Map<String, Object> a : MessageApi.maps(store.list("goodsAttachments"))) {
            if (id.equals(a.get("goodsAttachmentId"))) {
                return a;
            }
        }
        return null;
    }

    private static String staffName(Store store, Object staffId) {
        Map<String, Object> staff = store.findStaff(Store.text(staffId));
        return staff == null ? "" : Store.text(staff.get("name"));
    }
}
