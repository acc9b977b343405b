package cn.velnovio.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.velnovio.base.InitializeApplication;
import cn.velnovio.db.entity.PosterData;

/**
 * The drafts table. A draft is found by its time (the editing session's start); lists come
 * newest first. Values always go in as SQL parameters.
 */
public class PosterDataDaoOpe {

    private static final String TABLE = "poster_data";
    private static DbHelper sHelper;
    private static Context sHelperContext;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "poster.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "no TEXT, time INTEGER, tid TEXT, user_id TEXT, name TEXT, preview_url TEXT, "
                    + "edit_preview_path TEXT, poster TEXT, free_data TEXT, width INTEGER, height INTEGER, "
                    + "is_free TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * One helper per application instance (a new Application, e.g. a new test, gets a new one).
     */
    private static synchronized SQLiteDatabase db() {
        Context context = InitializeApplication.getInstance();
        if (sHelper == null || sHelperContext != context) {
            sHelper = new DbHelper(context);
            sHelperContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    private static ContentValues values(PosterData data) {
        ContentValues values = new ContentValues();
        values.put("no", data.getNo());
        values.put("time", data.getTime());
        values.put("tid", data.getMTid());
        values.put("user_id", data.getUserId());
        values.put("name", data.getName());
        values.put("preview_url", data.getPreview_url());
        values.put("edit_preview_path", data.getEditPreviewFilePath());
        values.put("poster", data.getPoster());
        values.put("free_data", data.getFreeData());
        values.put("width", data.getWidth());
        values.put("height", data.getHeight());
        values.put("is_free", data.getIsFree());
        return values;
    }

    private static List<PosterData> query(String selection, String[] args) {
        List<PosterData> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, selection, args, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                PosterData data = new PosterData();
                data.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                data.setNo(cursor.getString(cursor.getColumnIndexOrThrow("no")));
                data.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                data.setMTid(cursor.getString(cursor.getColumnIndexOrThrow("tid")));
                data.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                data.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                data.setPreview_url(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
                data.setEditPreviewFilePath(cursor.getString(cursor.getColumnIndexOrThrow("edit_preview_path")));
                data.setPoster(cursor.getString(cursor.getColumnIndexOrThrow("poster")));
                data.setFreeData(cursor.getString(cursor.getColumnIndexOrThrow("free_data")));
                data.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
                data.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
                data.setIsFree(cursor.getString(cursor.getColumnIndexOrThrow("is_free")));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void insertData(PosterData data) {
        data.setId(db().insert(TABLE, null, values(data)));
    }

    /**
     * Rewrites the draft with the same time.
     */
    public static void upData(PosterData data) {
        db().update(TABLE, values(data), "time = ?", new String[]{String.valueOf(data.getTime())});
    }

    public static List<PosterData> queryAll() {
        return query(null, null);
    }

    public static List<PosterData> queryAllForTime(long time) {
        return query("time = ?", new String[]{String.valueOf(time)});
    }

    public static List<PosterData> queryAllForUser(String userId) {
        return query("user_id = ?", new String[]{userId == null ? "" : userId});
    }

    public static void delete(PosterData data) {
        db().delete(TABLE, "time = ?", new String[]{String.valueOf(data.getTime())});
    }

    public static void deleteAll() {
        db().delete(TABLE, null, null);
    }
}
