/*
 * Keeps the logged-in business's session and its chat history on the device in two SQLite tables.
 * addSession replaces the single session row, getSession reads it back as a column-to-value map,
 * and deleteSession empties it. addChat appends chat rows; updateChatStatus changes their status
 * by mgs_id, and readChats marks them seen for each chatter. They are read back through the shared
 * chats() mapper, and every query passed to it supplies an alerts column. Each method gets the
 * database from the helper itself, so callers only construct the handler with a context.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

// The app's local store: the logged-in business's session row and its chat messages.
public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop both tables, losing the stored session and all chats.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "closeapp_business";
    private static final String TABLE_SESSION = "session";
    private static final String TABLE_CHATS = "chats";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The session table has no key; addSession keeps it to one row by clearing it first.
        db.execSQL("CREATE TABLE " + TABLE_SESSION + " (name TEXT, logo TEXT, phone TEXT, cid TEXT, uid TEXT, extra TEXT, session TEXT)");
        // userid: the business (cid) the message belongs to; seen: 1 once a received message is read
        db.execSQL("CREATE TABLE " + TABLE_CHATS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, mgs_id TEXT, userid TEXT, fromid TEXT, toid TEXT, "
                + "fromname TEXT, fromimage TEXT, toname TEXT, toimage TEXT, message TEXT, attachments TEXT, time TEXT, status TEXT, type TEXT, "
                + "seen INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is carried over: with the session row gone, getSession returns an empty map
        // until addSession runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
        onCreate(db);
    }

    public void addSession(String name, String logo, String phone, String cid, String uid, String extra, String session) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps at most one row, so the first row getSession reads is the latest
        // login.
        db.delete(TABLE_SESSION, null, null);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("logo", logo);
        values.put("phone", phone);
        values.put("cid", cid);
        values.put("uid", uid);
        values.put("extra", extra);
        values.put("session", session);
        db.insert(TABLE_SESSION, null, values);
    }

    public HashMap<String, String> getSession() {
        HashMap<String, String> user = new HashMap<>();
        // SELECT * maps every column by its name: name, logo, phone, cid, uid, extra, session.
        // With no row the map is empty, and get("session") is null, which is the check the push
        // service makes before storing anything.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SESSION, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                user.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return user;
    }

    public void deleteSession() {
        getWritableDatabase().delete(TABLE_SESSION, null, null);
    }

    // Keeps one message; mgs_id is its id, shared with the server.
    public void addChat(String mgs_id, ChatItem chat) {
        ContentValues values = new ContentValues();
        values.put("mgs_id", mgs_id);
        values.put("userid", chat.getUserid());
        values.put("fromid", chat.getFromid());
        values.put("toid", chat.getToid());
        values.put("fromname", chat.getFromname());
        values.put("fromimage", chat.getFromimage());
        values.put("toname", chat.getToname());
        values.put("toimage", chat.getToimage());
        values.put("message", chat.getMessage());
        values.put("attachments", chat.getAttachments());
        values.put("time", chat.getTime());
        values.put("status", chat.getStatus());
        values.put("type", chat.getType());
        // mgs_id has no uniqueness rule, so adding the same message twice stores two rows, and
        // updateChatStatus then changes both.
        getWritableDatabase().insert(TABLE_CHATS, null, values);
    }

    public void updateChatStatus(String mgs_id, String status) {
        // Bound arguments keep the values out of the SQL text. Every row with that mgs_id is
        // updated, and none if it is unknown.
        getWritableDatabase().execSQL("UPDATE " + TABLE_CHATS + " SET status = ? WHERE mgs_id = ?", new Object[]{status, mgs_id});
    }

    // The messages between the business and one chatter, oldest first.
    public ArrayList<ChatItem> chatItems(String userid, String chatter) {
        // The constant alerts column lets chats() map these rows too; ordering by the
        // autoincrement id gives insertion order.
        return chats("SELECT *, 0 AS alerts FROM " + TABLE_CHATS + " WHERE userid = ? AND (fromid = ? OR toid = ?) ORDER BY id",
                new String[]{userid, chatter, chatter});
    }

    // Marks every message received from the chatter as read.
    public void readChats(String userid, String chatter) {
        // Only rows sent to the business (toid equals userid) by that chatter change; messages the
        // business sent stay unchanged.
        getWritableDatabase().execSQL("UPDATE " + TABLE_CHATS + " SET seen = 1 WHERE userid = ? AND toid = ? AND fromid = ?",
                new Object[]{userid, userid, chatter});
    }

    // The number of received messages not yet read.
    public int unread_chats(String cid) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_CHATS + " WHERE userid = ? AND toid = ? AND seen = 0",
                new String[]{cid, cid});
        // COUNT(*) always yields one row, so the fallback of 0 only guards the read.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    // One item a conversation, newest first: its last message, with its unread received messages as alerts.
    public ArrayList<ChatItem> inboxChatItems(String userid) {
        // The chatter of a row is the other party: toid when the business sent it, otherwise
        // fromid. Example: for business 7, the rows 7→12 and 12→7 both give 12, so they group as
        // one conversation.
        String chatter = "CASE WHEN c.fromid = c.userid THEN c.toid ELSE c.fromid END";
        // The inner query keeps the largest id per chatter, which is the last stored message of
        // each conversation. The correlated subquery counts that chatter's messages to the
        // business with seen 0. Descending id lists the most recently stored conversation first.
        return chats("SELECT c.*, (SELECT COUNT(*) FROM " + TABLE_CHATS + " u WHERE u.userid = c.userid AND u.toid = c.userid AND u.seen = 0 AND u.fromid = "
                + chatter + ") AS alerts FROM " + TABLE_CHATS + " c WHERE c.id IN (SELECT MAX(c.id) FROM " + TABLE_CHATS + " c WHERE c.userid = ? GROUP BY "
                + chatter + ") ORDER BY c.id DESC", new String[]{userid});
    }

    private ArrayList<ChatItem> chats(String sql, String[] args) {
        ArrayList<ChatItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        // moveToNext starts before the first row, so every row is read, and an empty result gives
        // an empty list.
        while (cursor.moveToNext()) {
            items.add(new ChatItem(text(cursor, "userid"), text(cursor, "fromid"), text(cursor, "toid"), text(cursor, "fromname"),
                    text(cursor, "fromimage"), text(cursor, "toname"), text(cursor, "toimage"), text(cursor, "message"),
                    text(cursor, "attachments"), text(cursor, "time"), text(cursor, "status"), text(cursor, "type"),
                    cursor.getInt(cursor.getColumnIndex("alerts"))));
        }
        cursor.close();
        return items;
    }

    private static String text(Cursor cursor, String column) {
        // Columns are looked up by name, not position, so the c.* and * queries map the same way.
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
