/*
 * SQLite store of chat messages. Each row holds a full ChatMessage as the JSON text from
 * toJsonString, plus the columns needed to filter and sort. saveMessage inserts once per packetId.
 * getMessages and updateFilePath rebuild messages with the String constructor and put the row _id
 * back on them. updateFilePath reads, edits and rewrites one row's JSON.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录，按登录用户(ownerId)和会话(chatId：好友id或群jid)保存
 */
public class MessageDao extends SQLiteOpenHelper {

    private static MessageDao instance;

    public static synchronized MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao(MyApplication.getInstance());
        }
        return instance;
    }

    private MessageDao(Context context) {
        super(context, "message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique key is per owner, not per chat, so one packetId is stored only once for an
        // owner, whichever chatId it came with.
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, chatId TEXT, packetId TEXT,"
                + " timeSend INTEGER, json TEXT, UNIQUE (ownerId, packetId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存一条消息，同一packetId只存一次；返回是否新存 */
    public boolean saveMessage(String ownerId, String chatId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("ownerId", ownerId);
        values.put("chatId", chatId);
        values.put("packetId", message.getPacketId());
        values.put("timeSend", message.getTimeSend());
        values.put("json", message.toJsonString());
        // With CONFLICT_IGNORE a duplicate returns -1 without throwing. For example, the first
        // save of a packetId yields row 5 and returns true; a second save returns false and leaves
        // _id untouched.
        long id = getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id != -1) {
            // The JSON was written before insert, so it holds the old _id. Only the in-memory
            // object gets the new row id.
            message.set_id((int) id);
        }
        return id != -1;
    }

    public List<ChatMessage> getMessages(String ownerId, String chatId) {
        List<ChatMessage> messages = new ArrayList<>();
        // Sorted by timeSend; messages with equal time keep insert order through _id.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, json FROM message WHERE ownerId=? AND chatId=? ORDER BY timeSend, _id",
                new String[]{ownerId, chatId})) {
            while (c.moveToNext()) {
                ChatMessage message = new ChatMessage(c.getString(1));
                // The stored JSON carries the _id from before insert, so the real row id overrides
                // it.
                message.set_id(c.getInt(0));
                messages.add(message);
            }
        }
        return messages;
    }

    /** 记下已下载文件的本地路径 */
    public void updateFilePath(String ownerId, String chatId, int id, boolean download, String filePath) {
        SQLiteDatabase db = getWritableDatabase();
        // _id alone finds the row. The ownerId and chatId filters also leave it untouched when it
        // belongs to another owner or chat, and then nothing is written.
        try (Cursor c = db.rawQuery("SELECT json FROM message WHERE _id=? AND ownerId=? AND chatId=?",
                new String[]{String.valueOf(id), ownerId, chatId})) {
            if (c.moveToFirst()) {
                ChatMessage message = new ChatMessage(c.getString(0));
                message.setFilePath(filePath);
                message.setDownload(download);
                ContentValues values = new ContentValues();
                // Only the JSON changes; the filter and sort columns stay as they were.
                values.put("json", message.toJsonString());
                db.update("message", values, "_id=?", new String[]{String.valueOf(id)});
            }
        }
    }
}
