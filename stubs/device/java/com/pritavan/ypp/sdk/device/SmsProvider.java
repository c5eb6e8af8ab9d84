// Stand-in for the device's SMS store (content://sms), which the JVM under Robolectric lacks. It
// keeps the messages in an in-memory SQLite table: content://sms/sent holds type 2 rows and
// content://sms/inbox type 1 rows. The tests, playing the phone's telephony, insert the messages.
package com.pritavan.ypp.sdk.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, body TEXT,"
                + " date INTEGER, creator TEXT, read INTEGER DEFAULT 0)");
        return true;
    }

    private static String type(Uri uri) {
        return "sent".equals(uri.getLastPathSegment()) ? "2" : "1";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = "type = " + type(uri) + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("sms", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("type", type(uri));
        if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
