/*
 * SQLite store of one owner's friends and groups in a single table. saveFriends replaces that
 * owner's whole list inside one transaction. getFriends and getFriend read rows back through read,
 * which maps the three selected columns in a fixed order. Rows of different owners never mix,
 * because every query filters on ownerId.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友表(群也在其中，roomFlag为1)，按登录用户(ownerId)保存
 */
public class FriendDao extends SQLiteOpenHelper {

    private static FriendDao instance;

    public static synchronized FriendDao getInstance() {
        if (instance == null) {
            instance = new FriendDao(MyApplication.getInstance());
        }
        return instance;
    }

    private FriendDao(Context context) {
        super(context, "friend.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per contact per owner. The same userId may exist under
        // several owners.
        db.execSQL("CREATE TABLE friend (ownerId TEXT, userId TEXT, nickName TEXT, roomFlag INTEGER, PRIMARY KEY (ownerId, userId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 用服务器的好友列表替换本地好友 */
    public void saveFriends(String ownerId, List<Friend> friends) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and inserts share the transaction, so readers never see a half list. If
            // anything throws, endTransaction rolls back without setTransactionSuccessful and the
            // old rows stay.
            db.delete("friend", "ownerId=?", new String[]{ownerId});
            for (Friend friend : friends) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("userId", friend.getUserId());
                values.put("nickName", friend.getNickName());
                values.put("roomFlag", friend.getRoomFlag());
                // insert returns -1 on a key conflict instead of throwing. If the list repeats a
                // userId, only the first copy is kept.
                db.insert("friend", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Friend> getFriends(String ownerId) {
        List<Friend> friends = new ArrayList<>();
        // roomFlag DESC puts groups (1) before friends (0); each part is then ordered by nickName.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT userId, nickName, roomFlag FROM friend WHERE ownerId=? ORDER BY roomFlag DESC, nickName", new String[]{ownerId})) {
            while (c.moveToNext()) {
                friends.add(read(c));
            }
        }
        return friends;
    }

    public Friend getFriend(String ownerId, String userId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT userId, nickName, roomFlag FROM friend WHERE ownerId=? AND userId=?", new String[]{ownerId, userId})) {
            // Returns null when no row matches; at most one row can, because of the primary key.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /**
     * Column indexes must match the SELECT order: userId, nickName, then roomFlag.
     */
    private static Friend read(Cursor c) {
        Friend friend = new Friend();
        friend.setUserId(c.getString(0));
        friend.setNickName(c.getString(1));
        friend.setRoomFlag(c.getInt(2));
        return friend;
    }
}
