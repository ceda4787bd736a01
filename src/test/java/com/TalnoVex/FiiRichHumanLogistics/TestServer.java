package com.TalnoVex.FiiRichHumanLogistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in started in-process with the app pointed at it, a login
 * through it as the login screen stores it, and waiting for answers that come back on other threads.
 */
public final class TestServer {

    public static final String HOME = "https://app.example/Staff_management_app/Home";
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "123456";

    private TestServer() {
    }

    /** Starts the stand-in and lets Fresco initialise under Robolectric. */
    public static void start() throws Exception {
        StubServer.start(0);
        System.setProperty("fiirich.server", StubServer.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        File libs = new File(app.getCacheDir(), "lib");
        libs.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
    }

    /**
     * Stops the stand-in once the app's requests on their way have been answered and handed to
     * the main looper, so that no answer reaches the next test's looper.
     */
    public static void stop() {
        try {
            Field client = OkHttpUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(OkHttpUtil.getInstance())).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        StubServer.stop();
        System.clearProperty("fiirich.server");
    }

    /** Logs in with the given account and stores the answer as loginInfo. */
    public static void login(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("deviceInfo", "device-1").commit();
        JSONObject login = new JSONObject().put("username", account)
                .put("password", MD5Util.md5Password(password)).put("deviceId", "device-1");
        PreferencesUtil.setLoginInfo(app, post("/Login/login", login));
    }

    public static void login() throws Exception {
        login(ACCOUNT, PASSWORD);
    }

    /** Posts to a path under /Staff_management_app/Home and returns the answer. */
    public static String post(String path, JSONObject body) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        OkHttpUtil.getInstance().doPost(HOME + path, body, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(String json) {
                answer.complete(json);
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }

    /** Runs the main looper until done holds, for at most about five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** The next activity that the given one starts, waited for; null when none comes. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** How many requests the stand-in has served on a route ("/Login/login"). */
    public static long served(String route) {
        return StubServer.served().stream().filter(served -> served.route.equals(route)).count();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
