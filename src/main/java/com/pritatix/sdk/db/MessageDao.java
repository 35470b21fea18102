/*
 * Stores and reads chat messages in the chat_msg table through one shared MessageDao. addMessage
 * and updateMessage call queryById first to decide whether to write, so an insert happens only for
 * a new msgid and an update only for an existing one. queryById closes the database before
 * returning, and the write then fetches it again from the helper. The three Message readers map
 * columns by position 0 to 17, while the three boolean lookups only test whether any row matches
 * msgid, pcm_path or audio_url. The write methods catch their exceptions and report failure
 * through return values; the readers do not catch.
 */
package com.pritatix.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to chat_msg in the message database. Every method fetches a database from the
 * helper and closes it before returning, so no call keeps a handle open for the next one. The
 * helper hands every caller the same database, so the methods are synchronized: one thread's close
 * cannot cut off another thread's call.
 */
public class MessageDao {

    /**
     * Set by the first getInstance call. It is volatile so the double-checked locking in
     * getInstance cannot hand another thread a partly built object.
     */
    private static volatile MessageDao instance;
    private MessageDBHelper dbHelper;

    private MessageDao(Context context) {
        // The helper is fetched once here and reused by every method, so only the Context from the
        // first getInstance call ever reaches it.
        dbHelper = MessageDBHelper.getInstance(context);
    }

    public static MessageDao getInstance(Context context) {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock stops two threads racing on the first call from each building a DAO. Later calls
        // ignore their context argument.
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    instance = new MessageDao(context);
                }
            }
        }
        return instance;
    }


    /**
     * 数据库添加消息
     *
     * @param message
     */
    public synchronized int addMessage(Message message) {
        try {
            // queryById synchronizes on this same object, and Java monitors are reentrant, so the
            // nested call does not block. A msgid that is already stored returns 0 without writing
            // anything.
            if(queryById(message.getMsgid())){
                return 0;
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
                // The 18 placeholders bind in the order of the column list. The readers fetch
                // these columns back by position with select *, so the table's column order must
                // match this list when a column is added.
                database.execSQL("insert into chat_msg (msgid,create_date,modify_date,sessionid,session_name," +
                                "userid,roleid,audio_url,pcm_path,raw_path,file_formats,send_status,notify_url,content," +
                                "time,ext1,ext2,ext3) " +
                                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                message.getMsgid(),
                                message.getCreate_date(),
                                message.getModify_date(),
                                message.getSessionid(),
                                message.getSession_name(),
                                message.getUserid(),
                                message.getRoleid(),
                                message.getAudio_url(),
                                message.getPcm_path(),
                                message.getRaw_path(),
                                message.getFile_formats(),
                                message.getSend_status(),
                                message.getNotify_url(),
                                message.getContent(),
                                message.getTime(),
                                message.getExt1(),
                                message.getExt2(),
                                message.getExt3()
                        });
                database.close();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Return codes are 0 when the msgid is already present and 1 when the row is inserted.
        // They are 2 when the database was not open or an exception occurred, including a
        // NullPointerException from a null message.
        return 2;
    }

    /**
     * 数据库更新消息
     *
     * @param message
     */
    public synchronized boolean updateMessage(Message message) {
        try {
            // Only existing rows are updated. A msgid that is not stored returns false and leaves
            // the table untouched.
            if(!queryById(message.getMsgid())){
                return false;
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
                // create_date is not in the set list, so it keeps the value written at insert.
                // msgid is the last argument because it binds the where placeholder at the end.
                database.execSQL("update chat_msg set modify_date=?,sessionid=?,session_name=?,userid=?,roleid=?," +
                                "audio_url=?,pcm_path=?,raw_path=?,file_formats=?,send_status=?,notify_url=?,content=?," +
                                "time=?,ext1=?,ext2=?,ext3=? where msgid = ?",
                        new Object[]{
                                message.getModify_date(),
                                message.getSessionid(),
                                message.getSession_name(),
                                message.getUserid(),
                                message.getRoleid(),
                                message.getAudio_url(),
                                message.getPcm_path(),
                                message.getRaw_path(),
                                message.getFile_formats(),
                                message.getSend_status(),
                                message.getNotify_url(),
                                message.getContent(),
                                message.getTime(),
                                message.getExt1(),
                                message.getExt2(),
                                message.getExt3(),
                                message.getMsgid()
                        });
                database.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False covers a database that was not open and any caught exception, such as a null
        // message.
        return false;
    }

    /**
     * 根据消息id查询是否有这个消息
     *
     * @param msgid
     * @return
     */
    public synchronized boolean queryById(String msgid) {
        // There is no try/catch here, so a failing query reaches the caller. When called from
        // addMessage or updateMessage, their catch blocks handle it.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select * from chat_msg where msgid=?", new String[]{msgid});
            // A fresh cursor sits before the first row, so moveToNext is true when at least one
            // row matches. Several rows with the same msgid still give true.
            if (cursor.moveToNext()) {
                cursor.close();
                database.close();
                return true;
            }
            cursor.close();
            database.close();
            return false;
        }
        return false;
    }

    /**
     * 根据路径查询是否有这个消息
     *
     * @param pcm_path
     * @return
     */
    public synchronized boolean queryByLocalfile(String pcm_path) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            // Works like queryById but matches on pcm_path, so it reports whether any stored
            // message points at that local file.
            Cursor cursor = database.rawQuery("select * from chat_msg where pcm_path=?", new String[]{pcm_path});
            if (cursor.moveToNext()) {
                cursor.close();
                database.close();
                return true;
            }
            cursor.close();
            database.close();
            return false;
        }
        return false;
    }

    /**
     * 根据路径查询是否有这个消息
     *
     * @param audio_url
     * @return
     */
    public synchronized boolean queryByOss(String audio_url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            // Same existence test, matched on audio_url instead of msgid or pcm_path.
            Cursor cursor = database.rawQuery("select * from chat_msg where audio_url=?", new String[]{audio_url});
            if (cursor.moveToNext()) {
                cursor.close();
                database.close();
                return true;
            }
            cursor.close();
            database.close();
            return false;
        }
        return false;
    }

    /**
     * 根据id查询消息
     *
     * @param msgid
     * @return
     */
    public synchronized Message getMessageByMsgid(String msgid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select * from chat_msg where msgid=?", new String[]{msgid});
            Message message = null;
            // Only the first matching row is read. The result is null when no row matches or the
            // database was not open.
            if (cursor.moveToFirst()) {
                message = new Message();
                // These indexes assume select * returns columns in the order msgid, create_date,
                // modify_date and so on through ext3, the same order addMessage inserts them.
                message.setMsgid(cursor.getString(0));
                message.setCreate_date(cursor.getLong(1));
                message.setModify_date(cursor.getLong(2));
                message.setSessionid(cursor.getString(3));
                message.setSession_name(cursor.getString(4));
                message.setUserid(cursor.getString(5));
                message.setRoleid(cursor.getString(6));
                message.setAudio_url(cursor.getString(7));
                message.setPcm_path(cursor.getString(8));
                message.setRaw_path(cursor.getString(9));
                message.setFile_formats(cursor.getString(10));
                message.setSend_status(cursor.getInt(11));
                message.setNotify_url(cursor.getString(12));
                message.setContent(cursor.getString(13));
                message.setTime(cursor.getLong(14));
                message.setExt1(cursor.getString(15));
                message.setExt2(cursor.getString(16));
                message.setExt3(cursor.getString(17));
            }
            cursor.close();
            database.close();
            return message;
        }
        return null;
    }

    /**
     * 根据ossid查询消息
     *
     * @param audio_url
     * @return
     */
    public synchronized Message getMessageByOss(String audio_url) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            // Several rows may share an audio_url. The query has no order by, so which row comes
            // first is not fixed.
            Cursor cursor = database.rawQuery("select * from chat_msg where audio_url=?", new String[]{audio_url});
            Message message = null;
            if (cursor.moveToFirst()) {
                message = new Message();
                message.setMsgid(cursor.getString(0));
                message.setCreate_date(cursor.getLong(1));
                message.setModify_date(cursor.getLong(2));
                message.setSessionid(cursor.getString(3));
                message.setSession_name(cursor.getString(4));
                message.setUserid(cursor.getString(5));
                message.setRoleid(cursor.getString(6));
                message.setAudio_url(cursor.getString(7));
                message.setPcm_path(cursor.getString(8));
                message.setRaw_path(cursor.getString(9));
                message.setFile_formats(cursor.getString(10));
                message.setSend_status(cursor.getInt(11));
                message.setNotify_url(cursor.getString(12));
                message.setContent(cursor.getString(13));
                message.setTime(cursor.getLong(14));
                message.setExt1(cursor.getString(15));
                message.setExt2(cursor.getString(16));
                message.setExt3(cursor.getString(17));
            }
            cursor.close();
            database.close();
            return message;
        }
        return null;
    }

    /**
     * 查询全部消息
     *
     * @return
     */
    public synchronized List<Message> queryAllMessage() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            // Rows come newest first by create_date. Rows with equal create_date have no set order
            // among themselves.
            Cursor cursor = database.rawQuery("select * from chat_msg order by create_date desc", null);
            List<Message> messageList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.setMsgid(cursor.getString(0));
                message.setCreate_date(cursor.getLong(1));
                message.setModify_date(cursor.getLong(2));
                message.setSessionid(cursor.getString(3));
                message.setSession_name(cursor.getString(4));
                message.setUserid(cursor.getString(5));
                message.setRoleid(cursor.getString(6));
                message.setAudio_url(cursor.getString(7));
                message.setPcm_path(cursor.getString(8));
                message.setRaw_path(cursor.getString(9));
                message.setFile_formats(cursor.getString(10));
                message.setSend_status(cursor.getInt(11));
                message.setNotify_url(cursor.getString(12));
                message.setContent(cursor.getString(13));
                message.setTime(cursor.getLong(14));
                message.setExt1(cursor.getString(15));
                message.setExt2(cursor.getString(16));
                message.setExt3(cursor.getString(17));

                messageList.add(message);
            }
            cursor.close();
            database.close();
            // An empty table gives an empty list, while a database that was not open gives null,
            // so callers must handle both.
            return messageList;
        }
        return null;
    }


    /**
     * 删除一条消息
     *
     * @param message
     * @return
     */
    public synchronized boolean deleteMessage(Message message) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
                // execSQL returns no count of changed rows, so true is returned even when no row
                // had that msgid. A null message throws inside the try and yields false.
                database.execSQL("delete from chat_msg where msgid=?", new Object[]{message.getMsgid()});
                database.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
