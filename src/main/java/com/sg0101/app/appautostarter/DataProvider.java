/*
 * Routes query, update and delete through a UriMatcher that tells the table URI from a numeric row
 * URI, and turns a row URI into an _id selection; insert always writes to the one table. The
 * SQLite helper is created in onCreate and its database is opened on each call. Cursors watch
 * CONTENT_URI_DATA and every write notifies it, so a change to any row also reloads cursors opened
 * on a row URI.
 */
package com.sg0101.app.appautostarter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the autostart entries in SQLite. CONTENT_URI_DATA addresses the whole table; the same URI
 * with a row _id appended addresses that row. Every write notifies CONTENT_URI_DATA so that the
 * main list's CursorLoader reloads.
 */
public class DataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.sg0101.app.appautostarter.provider";
    public static final Uri CONTENT_URI_DATA = Uri.parse("content://" + AUTHORITY + "/data");

    private static final String DATABASE_NAME = "appautostarter.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DATA = "data";

    private static final int DATA = 1;
    private static final int DATA_ID = 2;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "data", DATA);
        // The # wildcard matches only one numeric segment, so data/abc is not matched and isRowUri
        // refuses it.
        sUriMatcher.addURI(AUTHORITY, "data/#", DATA_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // time is epoch millis; day_of_week is bit 0 Sunday .. bit 6 Saturday, 0 for once.
            db.execSQL("CREATE TABLE " + TABLE_DATA + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, "
                    + "time INTEGER, "
                    + "vibrator INTEGER, "
                    + "onoff INTEGER, "
                    + "day_of_week INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor c = mOpenHelper.getReadableDatabase()
                .query(TABLE_DATA, projection, where(uri, selection), whereArgs(uri, selectionArgs),
                        null, null, sortOrder);
        // Registered on the table URI rather than the request URI, so a cursor for one row is also
        // told about writes to any other row.
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_DATA);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = mOpenHelper.getWritableDatabase().insert(TABLE_DATA, null, values);
        notifyChange();
        // The returned URI carries the new _id, which Fixtures.insertRow reads back with
        // ContentUris.parseId.
        return ContentUris.withAppendedId(CONTENT_URI_DATA, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = mOpenHelper.getWritableDatabase().delete(TABLE_DATA,
                where(uri, selection), whereArgs(uri, selectionArgs));
        // Notifies even when count is 0, so loaders may reload after a delete that matched
        // nothing.
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = mOpenHelper.getWritableDatabase().update(TABLE_DATA, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    /** A row URI selects its own _id; the table URI keeps the caller's selection. */
    private static String where(Uri uri, String selection) {
        // For data/5 this gives _id=? with args ["5"]; any selection the caller passed along with
        // a row URI is dropped.
        return isRowUri(uri) ? "_id=?" : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isRowUri(uri) ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    /**
     * True for a URI that names one row, false for the whole table; any other URI is refused.
     */
    private static boolean isRowUri(Uri uri) {
        // Called by query, delete and update before their statement runs, so an unknown URI fails
        // there with IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
            case DATA:
                return false;
            case DATA_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The observer argument is null, so no registered observer is left out of the notification.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CONTENT_URI_DATA, null);
    }
}
