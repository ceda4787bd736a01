package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picked document (a file:// or content:// Uri) as a local file that can be uploaded.
 */
public class UriPathUtil {
    private static final String TAG = "[FMP]" + UriPathUtil.class.getSimpleName();

    /**
     * A file:// Uri gives its own file; a content:// Uri is copied, under the name the provider
     * gives it, into the app's cache folder. null when uri is null or cannot be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        Log.d(TAG, "getFileFromUri(): " + uri);
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getFileFromUri(): " + e);
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "displayName(): " + e);
        }
        String last = uri.getLastPathSegment();
        return last == null ? "document.pdf" : new File(last).getName();
    }
}
