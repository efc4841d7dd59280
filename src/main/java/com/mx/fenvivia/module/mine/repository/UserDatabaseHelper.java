/*
 * Keeps users in a one-table SQLite database. A lazily built UserDatabase owns one UserInfoDao
 * that stores each UserInfoEntity as Gson JSON next to its uid and online flag. Reads return the
 * newest row marked online; writes add rows, mark all rows offline or delete them.
 */
package com.mx.fenvivia.module.mine.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zm.common.BaseApplication;

import data.UserInfoEntity;

/**
 * 本地用户库：一张 user_info 表保存 UserInfoEntity（uid、是否在线、整条用户数据的 JSON）。
 * 调用方在 IO 线程使用（MineFragment 的会员卡点击除外）。
 */
public class UserDatabaseHelper {

    /**
     * The singleton exists from class load, but the database opens only on the first
     * getUserDatabase call.
     */
    public static final UserDatabaseHelper instance = new UserDatabaseHelper();

    public static UserDatabaseHelper getInstance() {
        return instance;
    }

    private UserDatabase userDatabase;

    /**
     * synchronized, so two threads cannot each build a UserDatabase on first use.
     */
    public synchronized UserDatabase getUserDatabase() {
        if (userDatabase == null) {
            userDatabase = new UserDatabase(BaseApplication.getApp());
        }
        return userDatabase;
    }

    public static class UserDatabase extends SQLiteOpenHelper {
        /**
         * One DAO per database, so its synchronized methods serialize every caller that shares it.
         */
        private final UserInfoDao dao = new UserInfoDao(this);

        UserDatabase(Context context) {
            super(context, "user_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, online INTEGER NOT NULL DEFAULT 0, json TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public UserInfoDao userInfoDao() {
            return dao;
        }
    }

    public static class UserInfoDao {
        private final SQLiteOpenHelper helper;
        private final Gson gson = new Gson();

        UserInfoDao(SQLiteOpenHelper helper) {
            this.helper = helper;
        }

        /** 当前在线用户（最后写入的一条），没有时为 null。 */
        public synchronized UserInfoEntity getOnlineUser() {
            // try-with-resources closes the cursor. When several rows are online, for example
            // after two inserts with no setAllUserOffline between them, ORDER BY _id DESC returns
            // the later one.
            try (Cursor c = helper.getReadableDatabase().rawQuery(
                    "SELECT json FROM user_info WHERE online = ? ORDER BY _id DESC LIMIT 1", new String[]{"1"})) {
                return c.moveToFirst() ? gson.fromJson(c.getString(0), UserInfoEntity.class) : null;
            }
        }

        public synchronized void insert(UserInfoEntity user) {
            ContentValues values = new ContentValues();
            values.put("uid", String.valueOf(user.getId()));
            values.put("online", user.getOnline());
            values.put("json", gson.toJson(user));
            // Rows are only added: inserting the same uid twice leaves two rows.
            helper.getWritableDatabase().insert("user_info", null, values);
        }

        public synchronized void deleteAll() {
            helper.getWritableDatabase().delete("user_info", null, null);
        }

        public synchronized void setAllUserOffline() {
            ContentValues values = new ContentValues();
            values.put("online", 0);
            helper.getWritableDatabase().update("user_info", values, null, null);
        }

        public synchronized void deleteByUid(Object uid) {
            // The uid is turned into text the same way insert stores it, so a numeric id matches
            // its row.
            helper.getWritableDatabase().delete("user_info", "uid = ?", new String[]{String.valueOf(uid)});
        }
    }
}
