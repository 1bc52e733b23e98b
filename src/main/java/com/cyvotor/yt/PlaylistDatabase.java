package com.cyvotor.yt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PlaylistDatabase extends SQLiteOpenHelper {
    private static final String COLUMN_ID = Config.ID;

    private static final String COLUMN_KEY = Config.KEY_COLUMN;

    private static final String COLUMN_URL = Config.URL_COLUMN;
    private static final String COLUMN_ORDER = Config.ORDER_COLUMN;
    private static final String COLUMN_TIMESTAMP = Config.TIMESTAMP_COLUMN;
    private static final String COLUMN_ALT_URL = Config.ALT_URL_COLUMN;
    private static final String DATABASE_NAME = Config.DATABASE_NAME;
    private static final String TABLE_NAME = Config.TABLE_NAME;
    private static PlaylistDatabase instance = null;

    private Context appContext;

    private PlaylistDatabase(Context c) {
        super(c, DATABASE_NAME, null, 1);
        this.appContext = c;
    }

    public static PlaylistDatabase getInstance(Context aContext) {
        if (instance == null)
            instance = new PlaylistDatabase(aContext.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(Config.CREATE_TABLE_SQL, TABLE_NAME, COLUMN_ID, COLUMN_KEY, COLUMN_ORDER, COLUMN_URL, COLUMN_TIMESTAMP, COLUMN_ALT_URL));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL(CipherHelper.getInstance().decrypt(appContext.getString(R.string.raOQibqGFXqV)));
        onCreate(db);
    }

    public ArrayList<Track> getAllTracks() {
        ArrayList<Track> trackList = new ArrayList<Track>();
        Cursor c = instance.getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_KEY, COLUMN_ORDER, COLUMN_URL, COLUMN_ALT_URL}, null, null, null, null, COLUMN_ORDER);

        if (c != null && c.moveToFirst()) {
            do {
                if (c.getString(2) != null) {
                    Track savedTrack = new Track(c.getString(0), c.getString(1), c.getString(2), null);
                    trackList.add(savedTrack);
                }
                if (c.getString(3) != null) {
                    Track savedTrack = new Track(c.getString(0), c.getString(1), null, c.getString(3));
                    trackList.add(savedTrack);
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return trackList;
    }

    public void saveUrl(String key, String url, String order) {
        Cursor cursor = instance.getReadableDatabase().query(TABLE_NAME,
                new String[]{COLUMN_ID}, // column to return
                COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key}, // selection
                null, // groupBy
                null, // having
                null); // orderBy
        if (cursor.getCount() > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_URL, url);
            cursor.close();
            instance.getWritableDatabase().update(TABLE_NAME,
                    initialValues, COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_KEY, key);
            initialValues.put(COLUMN_URL, url);
            initialValues.put(COLUMN_ORDER, order);
            initialValues.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
            cursor.close();
            instance.getWritableDatabase().insert(TABLE_NAME, null, initialValues);
        }
    }

    public void saveAltUrl(String key, String altUrl, String order) {
        Cursor cursor = instance.getReadableDatabase().query(TABLE_NAME,
                new String[]{COLUMN_ID}, // column to return
                COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key}, // selection
                null, // groupBy
                null, // having
                null); // orderBy
        if (cursor.getCount() > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_ALT_URL, altUrl);
            cursor.close();
            instance.getWritableDatabase().update(TABLE_NAME,
                    initialValues, COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_KEY, key);
            initialValues.put(COLUMN_ALT_URL, altUrl);
            initialValues.put(COLUMN_ORDER, order);
            initialValues.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
            cursor.close();
            instance.getWritableDatabase().insert(TABLE_NAME, null, initialValues);
        }
    }

    public boolean[] getFlags(String key) {
        boolean[] flags = new boolean[]{false, false};
        String sqlQuery = String.format(Config.SELECT_URLS_SQL, COLUMN_URL, COLUMN_ALT_URL, TABLE_NAME, COLUMN_KEY) + Config.EQUALS + Config.PLACEHOLDER;
        Cursor cursor = instance.getReadableDatabase().rawQuery(sqlQuery, new String[]{key});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(0) != null)
                flags[0] = true;
            if (cursor.getString(1) != null)
                flags[1] = true;
        }
        cursor.close();
        return flags;
    }

    public String[] getUrls(String key) {
        String[] url = {null, null};
        Cursor cursor = instance.getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_URL, COLUMN_ALT_URL}, COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    url[0] = cursor.getString(0);
                    url[1] = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return url;
    }

    public boolean clearUrl(String key) {
        boolean ret = true;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_URL, (String) null);
            ret = instance.getWritableDatabase().update(TABLE_NAME, initialValues, COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public boolean clearAltUrl(String key) {
        boolean ret = true;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_ALT_URL, (String) null);
            ret = instance.getWritableDatabase().update(TABLE_NAME, initialValues, COLUMN_KEY + Config.EQUALS + Config.PLACEHOLDER, new String[]{key}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
