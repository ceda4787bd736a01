package com.TalnoVex.FiiRichHumanLogistics.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

/**
 * Keeps the device's last location for the requests: one row with the columns lat, lon and
 * areaName (text). LocationUtil writes it (update) and TokenJSONObject reads it (query) to send
 * lat, lon and areaName with every request.
 * <p>
 * The row is kept in memory: a new process starts without a location until LocationUtil reports
 * one. Registered in the manifest with the authority com.TalnoVex.FiiRichHumanLogistics.provider.
 */
public class LocationProvider extends ContentProvider {

    private static final String TAG = "[FMP]" + LocationProvider.class.getSimpleName();

    private static final String[] COLUMNS = {"lat", "lon", "areaName"};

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
        MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
        if (row != null) {
            cursor.addRow(new Object[]{row.getAsString(COLUMNS[0]), row.getAsString(COLUMNS[1]),
                    row.getAsString(COLUMNS[2])});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        row = new ContentValues(values);
        Log.d(TAG, "location " + row);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
