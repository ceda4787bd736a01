package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;

import org.json.JSONObject;

/**
 * What the presenters do with a server answer whose "success" is not 1.
 * <p>
 * The server's failure answers carry "code" and "reason". The codes the app knows:
 * <ul>
 * <li>{@value #CODE_TOKEN_EXPIRED}: the token has expired. The token is refreshed
 * ({@link MyRefreshTokenUtil}, /Login/refreshToken) and then the caller's
 * {@link Refresh#refreshData()} runs, which sends the request again with the new token.</li>
 * <li>any other code: a Toast shows the caller's message followed by the reason.</li>
 * </ul>
 */
public class NetworkSupplementUtils {

    private static final String TAG = "[FMP]" + NetworkSupplementUtils.class.getSimpleName();

    /** The token has expired; /Login/refreshToken renews it. */
    public static final int CODE_TOKEN_EXPIRED = 90010;

    private NetworkSupplementUtils() {
    }

    /**
     * @param object  the server's answer (success != 1)
     * @param context the screen; dialogs need an Activity
     * @param message the text shown before the server's reason, e.g. "获取数据失败："
     * @param refresh what sends the failed request again after a token refresh; may be null
     */
    public static void HandlingExceptions(final JSONObject object, final Context context, final String message,
                                          final Refresh refresh) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HandlingExceptions(object, context, message, refresh);
                }
            });
            return;
        }
        String text = message == null ? "" : message;
        if (object == null) {
            Toast.makeText(context, text + context.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            return;
        }
        int code = object.optInt("code", 0);
        String reason = object.optString("reason", "");
        Log.d(TAG, "HandlingExceptions code=" + code + " reason=" + reason);

        if (code == CODE_TOKEN_EXPIRED) {
            new MyRefreshTokenUtil(context).RefreshToken(refresh);
        } else {
            Toast.makeText(context, text + reason, Toast.LENGTH_LONG).show();
        }
    }

    /** Sends the failed request again; runs on the main thread after a token refresh. */
    public interface Refresh {
        void refreshData();
    }
}
