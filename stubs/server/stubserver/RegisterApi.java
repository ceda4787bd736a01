/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/, and for the SMS gateway behind it (a
 * captcha "sent" is written to the log and kept in the Store). This file answers the Register
 * area: /Register/getPhoneCaptcha, /Register/verifyPhoneCaptcha, /Register/registerByPhone,
 * /Register/createPassword, /Register/verifyPassword, /Register/updatePhone and
 * /Register/updatePassword.
 */
package stubserver;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The phone captcha, the registration, and the changes of phone and password.
 * <ul>
 * <li>/Register/getPhoneCaptcha (phone; type "1": for the phone's own account, which must
 * exist; else the phone must not be anyone's yet, neither a staff member's nor an account's;
 * token when a logged-in user asks): sends a captcha by SMS (Store.sendCaptcha).</li>
 * <li>/Register/verifyPhoneCaptcha (phone, captcha): checks it and marks it verified.</li>
 * <li>/Register/registerByPhone (phone, password = MD5): with the phone's captcha verified just
 * before (which it uses up), adds an account named after the phone, not yet bound to a staff
 * member (its login's staffId is empty); answers acdInfo {account, phone}.</li>
 * <li>/Register/createPassword (phone, password = MD5; the forgotten password): with the
 * phone's captcha verified just before, the password of the phone's account becomes the new
 * one.</li>
 * <li>/Register/verifyPassword (token, password = MD5): the logged-in user's password.</li>
 * <li>/Register/updatePhone (token, newPhone, captcha): the captcha sent to the new phone uses
 * it up; the staff's phone (and a login name that was the old phone) becomes the new one.</li>
 * <li>/Register/updatePassword (token, oldPassword, newPassword, both MD5): the old password
 * must match, and a captcha sent to the staff's phone must have been verified just before.</li>
 * </ul>
 */
final class RegisterApi {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");

    private RegisterApi() {
    }

    static void register(Routes routes) {
        routes.open("/Register/getPhoneCaptcha", RegisterApi::getPhoneCaptcha);
        routes.open("/Register/verifyPhoneCaptcha", RegisterApi::verifyPhoneCaptcha);
        routes.open("/Register/registerByPhone", RegisterApi::registerByPhone);
        routes.open("/Register/createPassword", RegisterApi::createPassword);
        routes.authed("/Register/verifyPassword", RegisterApi::verifyPassword);
        routes.authed("/Register/updatePhone", RegisterApi::updatePhone);
        routes.authed("/Register/updatePassword", RegisterApi::updatePassword);
    }

    static Map<String, Object> getPhoneCaptcha(Request request, Store store) {
        String phone = request.str("phone", "").trim();
        if (!PHONE.matcher(phone).matches()) {
            return Routes.fail(Store.CODE_REFUSED, "请输入正确的手机号");
        }
        if (request.has("token")) {
            Store.TokenCheck check = store.checkToken(request.str("token"));
            if (!check.ok()) {
                return Routes.fail(check.code, check.reason);
            }
        }
        boolean known = accountOfPhone(store, phone) != null || staffWithPhone(store, phone) != null;
        if ("1".equals(request.str("type"))) {
            if (!known) {
                return Routes.fail(Store.CODE_NOT_FOUND, "该手机号未注册");
            }
        } else if (known) {
            return Routes.fail(Store.CODE_REFUSED, "该手机号已被使用");
        }
        store.sendCaptcha(phone);
        return Routes.ok("reason", "验证码已发送");
    }

    static Map<String, Object> verifyPhoneCaptcha(Request request, Store store) {
        if (!request.has("phone") || !request.has("captcha")) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请输入手机号和验证码");
        }
        if (!store.verifyCaptcha(request.str("phone").trim(), request.str("captcha").trim())) {
            return Routes.fail(Store.CODE_REFUSED, "验证码错误或已过期");
        }
        return Routes.ok("reason", "验证成功");
    }

    static Map<String, Object> registerByPhone(Request request, Store store) {
        String phone = request.str("phone", "").trim();
        String password = request.str("password", "");
        if (!PHONE.matcher(phone).matches() || !MD5.matcher(password).matches()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写正确的手机号和密码");
        }
        if (accountOfPhone(store, phone) != null || staffWithPhone(store, phone) != null) {
            return Routes.fail(Store.CODE_REFUSED, "该手机号已被使用");
        }
        if (!store.useCaptcha(phone, null)) {
            return Routes.fail(Store.CODE_REFUSED, "请先验证手机验证码");
        }
        store.accounts.add(Json.map("username", phone, "passwordMd5", password.toLowerCase(), "staffId", ""));
        return Routes.ok("acdInfo", Json.map("account", phone, "phone", phone));
    }

    static Map<String, Object> createPassword(Request request, Store store) {
        String phone = request.str("phone", "").trim();
        String password = request.str("password", "");
        if (!MD5.matcher(password).matches()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写完整的密码信息");
        }
        Map<String, Object> account = accountOfPhone(store, phone);
        if (account == null) {
            return Routes.fail(Store.CODE_NOT_FOUND, "该手机号未注册");
        }
        if (!store.useCaptcha(phone, null)) {
            return Routes.fail(Store.CODE_REFUSED, "请先验证手机验证码");
        }
        account.remove("password");
        account.put("passwordMd5", password.toLowerCase());
        return Routes.ok("reason", "密码已设置");
    }

    static Map<String, Object> verifyPassword(Request request, Store store) {
        Map<String, Object> account = ownAccount(request, store);
        if (account == null || !store.passwordMatches(account, request.str("password"))) {
            return Routes.fail(Store.CODE_WRONG_LOGIN, "密码错误");
        }
        return Routes.ok("reason", "密码正确");
    }

    static Map<String, Object> updatePhone(Request request, Store store) {
        String newPhone = request.str("newPhone", "").trim();
        if (!PHONE.matcher(newPhone).matches()) {
            return Routes.fail(Store.CODE_REFUSED, "请输入正确的手机号");
        }
        if (staffWithPhone(store, newPhone) != null) {
            return Routes.fail(Store.CODE_REFUSED, "该手机号已被使用");
        }
        if (!store.useCaptcha(newPhone, request.str("captcha", "").trim())) {
            return Routes.fail(Store.CODE_REFUSED, "验证码错误或已过期");
        }
        Map<String, Object> staff = store.findStaff(request.session().staffId);
        String oldPhone = Store.text(staff.get("phone"));
        staff.put("phone", newPhone);
        Map<String, Object> account = ownAccount(request, store);
        if (account != null && !oldPhone.isEmpty() && oldPhone.equals(Store.text(account.get("username")))) {
            account.put("username", newPhone);
        }
        return Routes.ok("phone", newPhone);
    }

    static Map<String, Object> updatePassword(Request request, Store store) {
        String oldPassword = request.str("oldPassword");
        String newPassword = request.str("newPassword");
        if (oldPassword == null || newPassword == null || !MD5.matcher(newPassword).matches()) {
            return Routes.fail(Store.CODE_MISSING_PARAMETER, "请填写完整的密码信息");
        }
        Map<String, Object> account = ownAccount(request, store);
        if (account == null || !store.passwordMatches(account, oldPassword)) {
            return Routes.fail(Store.CODE_WRONG_LOGIN, "原密码错误");
        }
        Map<String, Object> staff = store.findStaff(request.session().staffId);
        if (!store.useCaptcha(Store.text(staff.get("phone")), null)) {
            return Routes.fail(Store.CODE_REFUSED, "请先验证手机验证码");
        }
        account.remove("password");
        account.put("passwordMd5", newPassword.toLowerCase());
        return Routes.ok("reason", "密码已修改");
    }

    /** The login account of the request's staff member, or null. */
    private static Map<String, Object> ownAccount(Request request, Store store) {
        String staffId = request.session().staffId;
        for (Map<String, Object> account : store.accounts) {
            if (staffId.equals(Store.text(account.get("staffId")))) {
                return account;
            }
        }
        return null;
    }

    /** The account that logs in with the phone: named after it, or its staff member's. */
    private static Map<String, Object> accountOfPhone(Store store, String phone) {
        Map<String, Object> staff = staffWithPhone(store, phone);
        for (Map<String, Object> account : store.accounts) {
            if (phone.equals(Store.text(account.get("username")))
                    || staff != null && Store.text(staff.get("staffId")).equals(Store.text(account.get("staffId")))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> staffWithPhone(Store store, String phone) {
        for (Map<String, Object> staff : store.staff) {
            if (phone.equals(Store.text(staff.get("phone")))) {
                return staff;
            }
        }
        return null;
    }
}
