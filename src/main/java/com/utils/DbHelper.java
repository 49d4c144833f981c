package com.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.config.AppConfig;
import app.model.WallpaperInfo;
import etc.tool.WallpaperUtils;

/**
 * Favourites (AppConfig.wallpapersDbFile) and the count history (AppConfig.countHistoryDbFile) in
 * local SQLite. Each call opens its file, creating the table on first use, and closes it again, so
 * the methods can run on any thread.
 */
public class DbHelper {
    private static final String TAG = "DbHelper";

    private static final int DATABASE_VERSION = 1;

    /**
     * c1..c10 hold the ten strings given to addFavorite, in order. Solid colours store "" in each.
     */
    private static final String CREATE_FAVORITE_TABLE = "CREATE TABLE " + AppConfig.favoriteWallpaperTable + " ("
            + AppConfig.idKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AppConfig.wallpaperTypeKey + " TEXT NOT NULL, "
            + AppConfig.wallpaperIdKey + " TEXT NOT NULL UNIQUE, "
            + "c1 TEXT, c2 TEXT, c3 TEXT, c4 TEXT, c5 TEXT, c6 TEXT, c7 TEXT, c8 TEXT, c9 TEXT, c10 TEXT)";

    private static final String CREATE_COUNT_HISTORY_TABLE = "CREATE TABLE " + AppConfig.countHistoryTable + " ("
            + AppConfig.idKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AppConfig.imageIdKey + " TEXT NOT NULL UNIQUE)";

    private static class OpenHelper extends SQLiteOpenHelper {
        private final String createSql;

        OpenHelper(Context context, String name, String createSql) {
            super(context, name, null, DATABASE_VERSION);
            this.createSql = createSql;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase openFavorites(Context context) {
        return new OpenHelper(context, AppConfig.wallpapersDbFile, CREATE_FAVORITE_TABLE).getWritableDatabase();
    }

    private static SQLiteDatabase openCountHistory(Context context) {
        return new OpenHelper(context, AppConfig.countHistoryDbFile, CREATE_COUNT_HISTORY_TABLE).getWritableDatabase();
    }

    /**
     * Stores a favourite; a second add of the same id replaces the first row. type is
     * "CONTENTTYPE_wallpaper" or "CONTENTTYPE_solid", id the server id or the "#rrggbb" colour.
     * c6 and c7 are the width and height. Returns false when the row was not written.
     */
    public static boolean addFavorite(Context context, String type, String id, String c1, String c2, String c3,
                                      String c4, String c5, String c6, String c7, String c8, String c9, String c10) {
        SQLiteDatabase db = null;
        try {
            db = openFavorites(context);
            ContentValues values = new ContentValues();
            values.put(AppConfig.wallpaperTypeKey, type);
            values.put(AppConfig.wallpaperIdKey, id);
            values.put("c1", c1);
            values.put("c2", c2);
            values.put("c3", c3);
            values.put("c4", c4);
            values.put("c5", c5);
            values.put("c6", c6);
            values.put("c7", c7);
            values.put("c8", c8);
            values.put("c9", c9);
            values.put("c10", c10);
            return db.insertWithOnConflict(AppConfig.favoriteWallpaperTable, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "addFavorite : " + e.getMessage());
            return false;
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Deletes the favourite with this id. Returns false only on a database error.
     */
    public static boolean deleteFavorite(Context context, String id) {
        SQLiteDatabase db = null;
        try {
            db = openFavorites(context);
            db.delete(AppConfig.favoriteWallpaperTable, AppConfig.wallpaperIdKey + "=?", new String[]{id});
            return true;
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "deleteFavorite : " + e.getMessage());
            return false;
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * True when this id (or solid colour string) is a favourite; false also on a database error.
     */
    public static boolean isFavorite(Context context, String id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openFavorites(context);
            cursor = db.rawQuery("SELECT 1 FROM " + AppConfig.favoriteWallpaperTable
                    + " WHERE " + AppConfig.wallpaperIdKey + "=? LIMIT 1", new String[]{id});
            return cursor.moveToFirst();
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "isFavorite : " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    /**
     * All favourites, oldest first, or null on a database error. The fields are filled as
     * FavoriteFragment reads them: tags = id, colors/resolution/size/createdDate/ownerName =
     * c1..c5, description = c6 (width), license = c7 (height), fullUrl/originalUrl/shareUrl =
     * c8..c10 (thumbnail URLs).
     */
    public static ArrayList<WallpaperInfo> loadFavorites(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openFavorites(context);
            cursor = db.rawQuery("SELECT * FROM " + AppConfig.favoriteWallpaperTable
                    + " ORDER BY " + AppConfig.idKey + " ASC", null);
            ArrayList<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
            while (cursor.moveToNext()) {
                WallpaperInfo info = new WallpaperInfo();
                info.setTags(cursor.getString(cursor.getColumnIndex(AppConfig.wallpaperIdKey)));
                info.setColors(cursor.getString(cursor.getColumnIndex("c1")));
                info.setResolution(cursor.getString(cursor.getColumnIndex("c2")));
                info.setSize(cursor.getString(cursor.getColumnIndex("c3")));
                info.setCreatedDate(cursor.getString(cursor.getColumnIndex("c4")));
                info.setOwnerName(cursor.getString(cursor.getColumnIndex("c5")));
                info.setDescription(cursor.getString(cursor.getColumnIndex("c6")));
                info.setLicense(cursor.getString(cursor.getColumnIndex("c7")));
                info.setFullUrl(cursor.getString(cursor.getColumnIndex("c8")));
                info.setOriginalUrl(cursor.getString(cursor.getColumnIndex("c9")));
                info.setShareUrl(cursor.getString(cursor.getColumnIndex("c10")));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "loadFavorites : " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    /**
     * True when a count for this id was already sent; false also on a database error.
     */
    public static boolean hasCountRecord(Context context, String id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openCountHistory(context);
            cursor = db.rawQuery("SELECT 1 FROM " + AppConfig.countHistoryTable
                    + " WHERE " + AppConfig.imageIdKey + "=? LIMIT 1", new String[]{id});
            return cursor.moveToFirst();
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "hasCountRecord : " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    /**
     * Records that a count for this id was sent. Each id is kept once.
     */
    public static void saveCountRecord(Context context, String id) {
        SQLiteDatabase db = null;
        try {
            db = openCountHistory(context);
            ContentValues values = new ContentValues();
            values.put(AppConfig.imageIdKey, id);
            db.insertWithOnConflict(AppConfig.countHistoryTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            WallpaperUtils.logError(TAG, "saveCountRecord : " + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
    }
}
