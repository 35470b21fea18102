/*
 * Opens a local SQLite database with one table, chat_msg, whose columns mirror Message, plus a
 * unique index on audio_url and plain indexes on create_date, send_status, userid and sessionid.
 * getInstance hands out one shared helper. SQLiteOpenHelper calls onCreate the first time the
 * database file is opened, and onUpgrade when VERSION exceeds the stored version.
 */
package com.pritatix.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run on the next open, which discards every stored message.
     */
    private static int VERSION = 1;
    private static String DATABASE = "DManagerDB";

    private static String TABLE_CREATE = "CREATE TABLE chat_msg  (\n" +
            "  `msgid` TEXT(255) PRIMARY KEY NOT NULL, -- 消息id(用户id+角色id+时间戳) \n" +
            "  `create_date` INTEGER NOT NULL, -- 创建时间 \n" +
            "  `modify_date` INTEGER NOT NULL,-- 更新时间 \n" +
            "  `sessionid` TEXT(11) NOT NULL, -- 会话id\n" +
            "  `session_name` TEXT(255) NOT NULL, -- 会话名称 \n" +
            "  `userid` TEXT(10) NOT NULL, -- 发送这条语音的用户id\n" +
            "  `roleid` TEXT(15) NOT NULL, -- 角色id \n" +
            "  `audio_url` TEXT(255) DEFAULT NULL, -- 音频地址 \n" +
            "  `pcm_path` TEXT(255) DEFAULT NULL, -- pcm文件路径 \n" +
            "  `raw_path` TEXT(255) DEFAULT NULL, -- 编码文件路径 \n" +
            "  `file_formats` TEXT(10) DEFAULT NULL, -- 文件格式 \n" +
            "  `send_status` INTEGER DEFAULT NULL DEFAULT 1, -- 发送状态：1：成功 2：失败 \n" +
            "  `notify_url` TEXT(255) DEFAULT NULL, -- 游戏服务端通知地址 \n" +
            "  `content` varchar(255) DEFAULT NULL, -- 语音转文本内容 \n" +
            "  `time` INTEGER DEFAULT NULL DEFAULT 1, -- 语音时长 \n" +
            "  `ext1` TEXT(255) DEFAULT NULL, -- 扩展字段1 \n" +
            "  `ext2` TEXT(255) DEFAULT NULL, -- 扩展字段2 \n" +
            "  `ext3` TEXT(255) DEFAULT NULL -- 扩展字段3 \n" +
            ");";

    /**
     * With this unique index, an insert whose audio_url matches an existing row fails, though
     * SQLite lets many rows hold NULL there; a duplicate msgid, the primary key, is likewise
     * rejected.
     */
    private static String CREATE_IDX_ux_url = "CREATE UNIQUE INDEX ux_url ON chat_msg(audio_url)";
    private static String CREATE_IDX_createdate = "CREATE INDEX idx_createdate ON chat_msg(create_date)";
    private static String CREATE_IDX_sendstatus = "CREATE INDEX idx_sendstatus ON chat_msg(send_status)";
    private static String CREATE_IDX_userid = " CREATE INDEX idx_userid ON chat_msg(userid)";
    private static String CREATE_IDX_sessionid = " CREATE INDEX idx_sessionid ON chat_msg(sessionid)";

    private static String TABLE_DROP = "drop table chat_msg";
    private static volatile MessageDBHelper instance = null;

    public MessageDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; only the first caller's
     * context is kept, and later contexts are ignored. SQLiteOpenHelper opens the database itself
     * lazily on first use.
     */
    public static MessageDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDBHelper.class) {
                if (instance == null) {
                    instance = new MessageDBHelper(context, DATABASE, null, VERSION);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist before its indexes are created, hence this order.
        db.execSQL(TABLE_CREATE);
        db.execSQL(CREATE_IDX_ux_url);
        db.execSQL(CREATE_IDX_createdate);
        db.execSQL(CREATE_IDX_sendstatus);
        db.execSQL(CREATE_IDX_userid);
        db.execSQL(CREATE_IDX_sessionid);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table removes its indexes too, so onCreate can rebuild everything without
        // name clashes.
        db.execSQL(TABLE_DROP);
        onCreate(db);
    }
}
