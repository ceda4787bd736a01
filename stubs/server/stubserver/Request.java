/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file holds one parsed request:
 * the app's JSON body (OkHttpUtil.doPost), a multipart upload (OkHttpUtil.doPostPicture), a form
 * or a query string, all read into one map of parameters.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One request as the handlers see it. */
public final class Request {

    /** A file sent in a multipart upload. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The route, e.g. "/Login/login": the path after /Staff_management_app/Home. */
    public final String route;
    public final String method;
    public final Map<String, Object> params;
    public final Map<String, Upload> uploads;
    /** The session of the token sent, for routes that need one; null otherwise. */
    Store.Session session;

    Request(String route, String method, Map<String, Object> params, Map<String, Upload> uploads) {
        this.route = route;
        this.method = method;
        this.params = params;
        this.uploads = uploads;
    }

    /** The logged-in session (routes registered with a token check only). */
    public Store.Session session() {
        return session;
    }

    /** A parameter as text: null when missing or JSON null; numbers as written ("1", "2.5"). */
    public String str(String name) {
        Object value = params.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value instanceof String ? (String) value : Json.write(value);
    }

    /** A parameter as text, or the fallback when it is missing or empty. */
    public String str(String name, String fallback) {
        String value = str(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** A parameter as a whole number, or the fallback when it is missing or not a number. */
    public long num(String name, long fallback) {
        Object value = params.get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public boolean has(String name) {
        String value = str(name);
        return value != null && !value.isEmpty();
    }

    /** A parameter that is a JSON array (or JSON text of one); empty when missing. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        Object value = params.get(name);
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            try {
                return (List<Object>) Json.parse((String) value);
            } catch (IllegalArgumentException e) {
                return Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    // ------------------------------------------------------------------ parsing

    static Request parse(String route, String method, String query, String contentType, byte[] body) {
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, Upload> uploads = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            parseForm(query, params);
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, params, uploads);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, params);
        } else if (!text.trim().isEmpty()) {
            // JSON is what the app sends (OkHttpUtil.doPost); any other type is tried as JSON.
            params.putAll(Json.parseObject(text));
        }
        return new Request(route, method, params, uploads);
    }

    private static void parseForm(String text, Map<String, Object> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(String contentType, byte[] body, Map<String, Object> params,
                                       Map<String, Upload> uploads) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            }
            readPart(body, partStart, partEnd, params, uploads);
            start = next;
        }
    }

    private static void readPart(byte[] body, int from, int to, Map<String, Object> params,
                                 Map<String, Upload> uploads) {
        byte[] separator = {'\r', '\n', '\r', '\n'};
        int headersEnd = indexOf(body, separator, from);
        if (headersEnd < 0 || headersEnd > to) {
            return;
        }
        String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            if (name.equals("content-disposition")) {
                disposition = line.substring(colon + 1).trim();
            } else if (name.equals("content-type")) {
                partType = line.substring(colon + 1).trim();
            }
        }
        if (disposition == null) {
            return;
        }
        String field = headerParam(disposition, "name");
        String fileName = headerParam(disposition, "filename");
        int dataStart = headersEnd + separator.length;
        byte[] data = new byte[Math.max(0, to - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            uploads.put(field, new Upload(field, fileName, partType, data));
        } else if (field != null) {
            params.put(field, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        if (pos < body.length && body[pos] == '\n') {
            return pos + 1;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
