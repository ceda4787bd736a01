package com.TalnoVex.FiiRichHumanLogistics.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

/**
 * Keeps the device's last location for the requests: one row, id 1, with the columns lat, lon
 * and areaName (text), at content://com.TalnoVex.FiiRichHumanLogistics.provider/location/1.
 * LocationUtil writes it (update; an update of the missing row creates it) and
 * TokenJSONObject reads it (query) to send lat, lon and areaName with every request.
 * <p>
 * The row is kept in memory: a new process starts without a location until LocationUtil reports
 * one. Registered in the manifest with the authority {@value #AUTHORITY}.
 */
public class LocationProvider extends ContentProvider {

    private static final String TAG = "[FMP]" + LocationProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.TalnoVex.FiiRichHumanLogistics.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/location");
    public static final Uri LOCATION_URI = Uri.parse("content://" + AUTHORITY + "/location/1");

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_AREA_NAME = "areaName";
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_LAT, COLUMN_LON, COLUMN_AREA_NAME};

    private static final long ROW_ID = 1;
    private static final int LOCATION = 1;
    private static final int LOCATION_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "location", LOCATION);
        MATCHER.addURI(AUTHORITY, "location/#", LOCATION_ID);
    }

    /** The one row; null until a location is stored. */
    private ContentValues row;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "-----------onCreate()-----------");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        checkUri(uri);
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = COLUMN_ID.equals(columns[i]) ? ROW_ID : row.getAsString(columns[i]);
            }
            cursor.addRow(values);
        }
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == LOCATION
                ? "vnd.android.cursor.dir/vnd." + AUTHORITY + ".location"
                : "vnd.android.cursor.item/vnd." + AUTHORITY + ".location";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        store(values);
        return LOCATION_URI;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        store(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count;
        synchronized (this) {
            count = row == null ? 0 : 1;
            row = null;
        }
        notifyChange();
        return count;
    }

    private void store(ContentValues values) {
        synchronized (this) {
            ContentValues next = row == null ? new ContentValues() : new ContentValues(row);
            if (values != null) {
                for (String column : new String[]{COLUMN_LAT, COLUMN_LON, COLUMN_AREA_NAME}) {
                    if (values.containsKey(column)) {
                        next.put(column, values.getAsString(column));
                    }
                }
            }
            if (next.getAsString(COLUMN_LAT) == null || next.getAsString(COLUMN_LON) == null) {
                // TokenJSONObject parses lat and lon of any row it gets, so a row is only kept
                // with both.
                Log.d(TAG, "location without lat/lon ignored: " + values);
                return;
            }
            row = next;
            Log.d(TAG, "location " + row);
        }
        notifyChange();
    }

    private void checkUri(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == LOCATION) {
            return;
        }
        if (match == LOCATION_ID && ROW_ID == parseId(uri)) {
            return;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static long parseId(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void notifyChange() {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(CONTENT_URI, null);
        }
    }
}
