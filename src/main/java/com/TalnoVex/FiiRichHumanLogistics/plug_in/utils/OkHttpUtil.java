package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one way the app talks to its server: every presenter posts a JSONObject to a full URL and
 * gets the reply text back through {@link OkCallback}.
 * <p>
 * The callbacks run on OkHttp's worker thread, never on the main thread; callers post their UI
 * work to a main-thread Handler themselves.
 * <p>
 * One setting: the Java system property {@value #SERVER_PROPERTY} (for example
 * "http://127.0.0.1:8080"). When it is set, the scheme, host and port of every request are
 * replaced by it and the path and query of the URL the code gives are kept. Unset, requests go
 * where the code says. It is read on every request, so it can be set or cleared at any time.
 */
public class OkHttpUtil {

    private static final String TAG = "[FMP]" + OkHttpUtil.class.getSimpleName();

    /** The system property that points every request at another scheme://host:port. */
    public static final String SERVER_PROPERTY = "fiirich.server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** doPostPicture type: an image (photo, portrait, face picture). */
    public static final int TYPE_PICTURE = 1;
    /** doPostPicture type: any other file (for example a PDF attachment). */
    public static final int TYPE_FILE = 2;

    private static volatile OkHttpUtil instance;

    private final OkHttpClient client;

    private OkHttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtil getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the JSON object as the request body (application/json, UTF-8). A null object posts
     * "{}". The reply text of a 2xx answer goes to onResponse; a network error, an address that
     * cannot be parsed or any other HTTP status goes to onFailure.
     */
    public void doPost(String url, JSONObject jsonObject, final OkCallback callback) {
        String body = jsonObject == null ? "{}" : jsonObject.toString();
        HttpUrl httpUrl = resolve(url);
        if (httpUrl == null) {
            fail(callback, new IOException("无效的地址: " + url));
            return;
        }
        Log.d(TAG, "doPost " + httpUrl);
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(RequestBody.create(JSON, body))
                .build();
        enqueue(request, callback);
    }

    /**
     * Uploads a file as multipart/form-data: each field of the JSON object becomes a text part
     * (a value that is itself a File, like the "file" the callers also put there, is left out),
     * and the file goes in the part named "file".
     *
     * @param fileName the name sent for the file; a path is cut to its last segment
     * @param type     {@link #TYPE_PICTURE} (1) for an image, {@link #TYPE_FILE} (2) for any
     *                 other file; it chooses the part's content type
     * @throws JSONException when a field of the JSON object cannot be read
     */
    public void doPostPicture(String url, JSONObject jsonObject, File file, String fileName, int type,
                              final OkCallback callback) throws JSONException {
        HttpUrl httpUrl = resolve(url);
        if (httpUrl == null) {
            fail(callback, new IOException("无效的地址: " + url));
            return;
        }
        if (file == null || !file.isFile()) {
            fail(callback, new FileNotFoundException("文件不存在: " + file));
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof File || JSONObject.NULL.equals(value)) {
                    continue;
                }
                builder.addFormDataPart(key, String.valueOf(value));
            }
        }

        String name = fileName == null || fileName.isEmpty() ? file.getName() : fileName;
        int slash = name.lastIndexOf('/');
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        builder.addFormDataPart("file", name, RequestBody.create(mediaType(name, type), file));

        Log.d(TAG, "doPostPicture " + httpUrl + " " + name + " (" + file.length() + " bytes)");
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(builder.build())
                .build();
        enqueue(request, callback);
    }

    /**
     * The address a request really goes to: the given URL, or, with the system property
     * {@value #SERVER_PROPERTY} set, the same path and query on the property's scheme, host and
     * port. Null when the URL cannot be parsed.
     */
    public static HttpUrl resolve(String url) {
        HttpUrl original = url == null ? null : HttpUrl.parse(url.trim());
        if (original == null) {
            return null;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return original;
        }
        HttpUrl target = HttpUrl.parse(server.trim());
        if (target == null) {
            Log.d(TAG, SERVER_PROPERTY + " is not an address, ignored: " + server);
            return original;
        }
        return original.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }

    private static MediaType mediaType(String name, int type) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return MediaType.parse("image/png");
        } else if (lower.endsWith(".gif")) {
            return MediaType.parse("image/gif");
        } else if (lower.endsWith(".webp")) {
            return MediaType.parse("image/webp");
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return MediaType.parse("image/jpeg");
        } else if (lower.endsWith(".pdf")) {
            return MediaType.parse("application/pdf");
        }
        return type == TYPE_PICTURE ? MediaType.parse("image/jpeg")
                : MediaType.parse("application/octet-stream");
    }

    private void enqueue(Request request, final OkCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "request failed " + call.request().url() + " " + e);
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    ResponseBody body = response.body();
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    fail(callback, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(callback, new IOException("HTTP " + response.code() + " " + call.request().url()));
                    return;
                }
                Log.d(TAG, "response " + call.request().url().encodedPath() + " " + text);
                if (callback != null) {
                    callback.onResponse(text);
                }
            }
        });
    }

    private static void fail(OkCallback callback, Exception e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    /** Results of a request, called on OkHttp's thread (or, for a request never sent, the caller's). */
    public interface OkCallback {
        void onFailure(Exception e);

        void onResponse(String json);
    }
}
