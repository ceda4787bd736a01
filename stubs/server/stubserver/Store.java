/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file is its data: everything is
 * read from seed.json at start and then kept (and changed) in memory only, together with the
 * login sessions and their tokens.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's data. Handlers read and change it under its lock (every public method is
 * synchronized). The seed's top-level keys are kept as they are in {@link #seed}; the staff,
 * organisations and accounts have their own lists.
 */
public final class Store {

    /** One login: the staff member, the current token and the refresh key, with expiry times. */
    public static final class Session {
        public final String staffId;
        public final String deviceId;
        public final String refreshTokenKey;
        public final long refreshExpiresAt;
        public String token;
        public long tokenExpiresAt;
        public boolean ended;

        Session(String staffId, String deviceId, String refreshTokenKey, long refreshExpiresAt) {
            this.staffId = staffId;
            this.deviceId = deviceId;
            this.refreshTokenKey = refreshTokenKey;
            this.refreshExpiresAt = refreshExpiresAt;
        }
    }

    /** The outcome of a token check: a session, or a failure code and reason. */
    public static final class TokenCheck {
        public final Session session;
        public final int code;
        public final String reason;

        TokenCheck(Session session, int code, String reason) {
            this.session = session;
            this.code = code;
            this.reason = reason;
        }

        public boolean ok() {
            return session != null;
        }
    }

    // Failure codes. The app knows 90010 and 90012 (NetworkSupplementUtils, RefreshTokenUtil);
    // the others only ever come with a reason to show.
    public static final int CODE_WRONG_LOGIN = 90001;
    public static final int CODE_MISSING_PARAMETER = 90002;
    public static final int CODE_NOT_FOUND = 90003;
    /** A value the server does not accept (a wrong captcha, a malformed phone). */
    public static final int CODE_REFUSED = 90004;
    public static final int CODE_TOKEN_EXPIRED = 90010;
    public static final int CODE_LOGIN_INVALID = 90012;

    public final Path seedFile;
    public final Map<String, Object> seed;
    public final List<Map<String, Object>> staff;
    public final List<Map<String, Object>> organizations;
    public final List<Map<String, Object>> accounts;

    private final long tokenLifetimeMillis;
    private final long refreshLifetimeMillis;
    /** Every token ever issued (old ones stay, expired) to its session. */
    private final Map<String, Session> byToken = new HashMap<>();
    /** The expiry of each token; a replaced token is given the time it was replaced. */
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, Session> byRefreshKey = new HashMap<>();
    private long clockOffset;

    Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        this.seed = Json.parseObject(text);
        resolveDays(seed, System.currentTimeMillis());
        this.staff = listOfMaps(seed.get("staff"));
        this.organizations = listOfMaps(seed.get("organizations"));
        this.accounts = listOfMaps(seed.get("accounts"));
        Map<String, Object> settings = object("settings");
        this.tokenLifetimeMillis = 1000L * number(settings.get("tokenLifetimeSeconds"), 7200);
        this.refreshLifetimeMillis = 1000L * number(settings.get("refreshTokenLifetimeSeconds"), 30L * 24 * 3600);
    }

    // ------------------------------------------------------------------ time

    /** The stand-in's clock: the system time moved by {@link #advanceClock(long)}. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the clock forward, e.g. past a token's lifetime to make it expire. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Seed dates may be written relative to the day the stand-in starts, so that "the last seven
     * days" always hold records: a text beginning "{today}" or "{today-N}" gets that day
     * (yyyy-MM-dd, N days back) in place of the braces, e.g. "{today-1} 09:00:00".
     */
    @SuppressWarnings("unchecked")
    private static Object resolveDays(Object value, long now) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(resolveDays(entry.getValue(), now));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolveDays(list.get(i), now));
            }
        } else if (value instanceof String) {
            Matcher m = RELATIVE_DAY.matcher((String) value);
            if (m.lookingAt()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(now - days * DAY_MILLIS))
                        + ((String) value).substring(m.end());
            }
        }
        return value;
    }

    private static final Pattern RELATIVE_DAY = Pattern.compile("\\{today(?:-(\\d+))?\\}");
    public static final long DAY_MILLIS = 24L * 3600 * 1000;

    // ------------------------------------------------------------------ seed access

    /** A top-level object of the seed (an empty map when it is missing). */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> object(String key) {
        Object value = seed.get(key);
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        Map<String, Object> empty = new LinkedHashMap<>();
        seed.put(key, empty);
        return empty;
    }

    /** A top-level list of the seed (an empty list when it is missing). */
    @SuppressWarnings("unchecked")
    public synchronized List<Object> list(String key) {
        Object value = seed.get(key);
        if (value instanceof List) {
            return (List<Object>) value;
        }
        List<Object> empty = new ArrayList<>();
        seed.put(key, empty);
        return empty;
    }

    public synchronized Map<String, Object> findStaff(String staffId) {
        return findBy(staff, "staffId", staffId);
    }

    public synchronized Map<String, Object> findOrganization(Object orgId) {
        return findBy(organizations, "orgId", orgId == null ? null : String.valueOf(orgId));
    }

    /** The account whose username (or staffId) is the given name, ignoring case; null if none. */
    public synchronized Map<String, Object> findAccount(String username) {
        if (username == null) {
            return null;
        }
        String name = username.trim();
        for (Map<String, Object> account : accounts) {
            if (name.equalsIgnoreCase(text(account.get("username")))
                    || name.equalsIgnoreCase(text(account.get("staffId")))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Whether the password the app sent matches the account. The app sends the MD5 of the
     * password as 32 hex digits (MD5Util.md5Password); the seed gives the plain "password" (or
     * its "passwordMd5").
     */
    public synchronized boolean passwordMatches(Map<String, Object> account, String sent) {
        if (sent == null || sent.isEmpty()) {
            return false;
        }
        String expected = account.containsKey("passwordMd5")
                ? text(account.get("passwordMd5"))
                : md5(text(account.get("password")));
        return expected.equalsIgnoreCase(sent.trim());
    }

    /** The organisation path from the top down to the given one. */
    public synchronized List<Map<String, Object>> organizationPath(Object orgId) {
        List<Map<String, Object>> path = new ArrayList<>();
        Map<String, Object> org = findOrganization(orgId);
        while (org != null && !path.contains(org)) {
            path.add(0, org);
            org = findOrganization(org.get("orgSuperorgId"));
        }
        return path;
    }

    /** The organisations directly under the given one. */
    public synchronized List<Map<String, Object>> children(Object orgId) {
        List<Map<String, Object>> result = new ArrayList<>();
        String id = String.valueOf(orgId);
        for (Map<String, Object> org : organizations) {
            if (id.equals(text(org.get("orgSuperorgId")))) {
                result.add(org);
            }
        }
        return result;
    }

    /** The given organisation and everything under it. */
    public synchronized List<Map<String, Object>> subtree(Object orgId) {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> org = findOrganization(orgId);
        if (org != null) {
            result.add(org);
            for (int i = 0; i < result.size(); i++) {
                result.addAll(children(result.get(i).get("orgId")));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ sessions

    /** Starts a session for the staff member and issues its first token. */
    public synchronized Session login(String staffId, String deviceId) {
        Session session = new Session(staffId, deviceId, newKey(), now() + refreshLifetimeMillis);
        byRefreshKey.put(session.refreshTokenKey, session);
        issueToken(session);
        return session;
    }

    /**
     * Checks a token: the session when it is current; 90010 when it has expired (or was replaced
     * by a refresh); 90012 when it is missing, unknown or its session has ended.
     */
    public synchronized TokenCheck checkToken(String token) {
        if (token == null || token.isEmpty()) {
            return new TokenCheck(null, CODE_LOGIN_INVALID, "未登录或登录信息缺失，请重新登录");
        }
        Session session = byToken.get(token);
        if (session == null || session.ended) {
            return new TokenCheck(null, CODE_LOGIN_INVALID, "登录信息已失效，请重新登录");
        }
        if (now() >= tokenExpiry.get(token)) {
            return new TokenCheck(null, CODE_TOKEN_EXPIRED, "登录已过期，请刷新时效或重新登录");
        }
        return new TokenCheck(session, 0, "");
    }

    /**
     * Renews a session's token. The refresh key must be the session's and unexpired, and the
     * token sent, when there is one, must belong to that session (its current or an older one).
     */
    public synchronized TokenCheck refresh(String token, String refreshTokenKey) {
        Session session = refreshTokenKey == null ? null : byRefreshKey.get(refreshTokenKey);
        if (session == null || session.ended) {
            return new TokenCheck(null, CODE_LOGIN_INVALID, "登录信息已失效，请重新登录");
        }
        if (token != null && !token.isEmpty() && byToken.get(token) != session) {
            return new TokenCheck(null, CODE_LOGIN_INVALID, "登录信息不匹配，请重新登录");
        }
        if (now() >= session.refreshExpiresAt) {
            return new TokenCheck(null, CODE_LOGIN_INVALID, "登录已超过有效期，请重新登录");
        }
        issueToken(session);
        return new TokenCheck(session, 0, "");
    }

    /** Ends the session of a token (an expired one too); false when the token is unknown. */
    public synchronized boolean logout(String token) {
        Session session = token == null ? null : byToken.get(token);
        if (session == null || session.ended) {
            return false;
        }
        session.ended = true;
        return true;
    }

    /** Makes every current token expired now (as if its lifetime had passed). */
    public synchronized void expireAllTokens() {
        long now = now();
        for (Map.Entry<String, Long> entry : tokenExpiry.entrySet()) {
            if (entry.getValue() > now) {
                entry.setValue(now);
            }
        }
        for (Session session : byRefreshKey.values()) {
            session.tokenExpiresAt = Math.min(session.tokenExpiresAt, now);
        }
    }

    public synchronized List<Session> sessions() {
        return Collections.unmodifiableList(new ArrayList<>(byRefreshKey.values()));
    }

    private void issueToken(Session session) {
        long now = now();
        if (session.token != null) {
            // The replaced token now answers "expired" (90010), not "unknown": a request sent
            // with it just before the refresh arrived can still be refreshed and repeated.
            tokenExpiry.put(session.token, Math.min(tokenExpiry.get(session.token), now));
        }
        session.token = newKey();
        session.tokenExpiresAt = now + tokenLifetimeMillis;
        byToken.put(session.token, session);
        tokenExpiry.put(session.token, session.tokenExpiresAt);
    }

    // ------------------------------------------------------------------ the SMS gateway

    /** How long a captcha sent by SMS stays valid. */
    public static final long CAPTCHA_LIFETIME_MILLIS = 5 * 60 * 1000L;

    /** A captcha sent to a phone: its code, its expiry, and whether the app has verified it. */
    private static final class Captcha {
        final String code;
        final long expiresAt;
        boolean verified;

        Captcha(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Captcha> captchas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Stands in for the SMS gateway: makes a new 6-digit captcha for the phone (replacing an
     * earlier one) and "sends" it by writing it to the log, where a run reads it.
     */
    public synchronized String sendCaptcha(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        captchas.put(phone, new Captcha(code, now() + CAPTCHA_LIFETIME_MILLIS));
        StubServer.log("SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    /** The last captcha sent to the phone (also in the log), or null. */
    public synchronized String lastCaptcha(String phone) {
        Captcha captcha = captchas.get(phone);
        return captcha == null ? null : captcha.code;
    }

    /** Whether code is the phone's current captcha; a matching one is marked verified. */
    public synchronized boolean verifyCaptcha(String phone, String code) {
        Captcha captcha = phone == null ? null : captchas.get(phone);
        if (captcha == null || now() >= captcha.expiresAt || !captcha.code.equals(code)) {
            return false;
        }
        captcha.verified = true;
        return true;
    }

    /**
     * Uses up the phone's captcha: it must match code, or, with code null, have been verified
     * before. True when it did; it cannot be used again then.
     */
    public synchronized boolean useCaptcha(String phone, String code) {
        Captcha captcha = phone == null ? null : captchas.get(phone);
        if (captcha == null || now() >= captcha.expiresAt
                || (code == null ? !captcha.verified : !captcha.code.equals(code))) {
            return false;
        }
        captchas.remove(phone);
        return true;
    }

    // ------------------------------------------------------------------ uploaded files

    /** A file kept for GET requests on its path (an uploaded picture). */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, StoredFile> files = new HashMap<>();

    /** Keeps the file, served at the path (e.g. "/Staff_management_app/Uploads/staff/x.jpg"). */
    public synchronized void putFile(String path, String contentType, byte[] data) {
        files.put(path, new StoredFile(contentType, data));
    }

    /** The file kept at the path, or null. */
    public synchronized StoredFile file(String path) {
        return files.get(path);
    }

    // ------------------------------------------------------------------ helpers

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        return Json.write(value);
    }

    public static long number(Object value, long fallback) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> findBy(List<Map<String, Object>> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> item : list) {
            if (value.equals(text(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOfMaps(Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                if (item instanceof Map) {
                    result.add((Map<String, Object>) item);
                }
            }
        }
        return result;
    }
}
