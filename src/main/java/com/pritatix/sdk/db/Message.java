/*
 * Holds one recorded voice chat message as a Serializable record whose fields match the columns of
 * the chat_msg table that MessageDBHelper creates. It is built either empty and filled through
 * setters, or from a map of column names to values. checkParams then reports whether the required
 * text fields are present.
 */
package com.pritatix.sdk.db;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;

import java.io.Serializable;
import java.util.Map;

public class Message implements Serializable {
    private String msgid;//消息id(用户id+角色id+时间戳）
    private long create_date;//创建时间
    private long modify_date;//更新时间
    private String sessionid;//会话id
    private String session_name;//会话名称
    private String userid;//发送这条语音的用户id
    private String roleid;//角色id
    private String audio_url;//音频地址
    private String pcm_path;//pcm文件路径
    private String raw_path;//编码文件路径
    private String file_formats;//文件格式
    private int send_status;//发送状态：1：成功 2：失败
    private String notify_url;//游戏服务端通知地址
    private String content;//语音转文本内容
    private long time;//语音时长
    private String ext1;//扩展字段1
    private String ext2;//扩展字段2
    private String ext3;//扩展字段3

    /**
     * Leaves every text field null and the numbers 0, so checkParams fails until the required
     * fields are set.
     */
    public Message() {
    }

    /**
     * Every value must be a String. The four numeric ones (create_date, modify_date, send_status
     * and time) are parsed as decimal text, so "42" becomes 42. A missing numeric key or
     * non-numeric text throws NumberFormatException, and a non-String value throws
     * ClassCastException.
     */
    public Message(Map<String, Object> data) {
        this.msgid = (String) data.get("msgid");
        this.create_date = Long.parseLong((String) data.get("create_date"));
        this.modify_date = Long.parseLong((String) data.get("modify_date"));
        this.sessionid = (String) data.get("sessionid");
        this.session_name = (String) data.get("session_name");
        this.userid = (String) data.get("userid");
        this.roleid = (String) data.get("roleid");
        this.audio_url = (String) data.get("audio_url");
        this.file_formats = (String) data.get("file_formats");
        this.send_status = Integer.parseInt((String) data.get("send_status"));
        this.notify_url = (String) data.get("notify_url");
        this.content = (String) data.get("content");
        this.time = Long.parseLong((String) data.get("time"));
        this.ext1 = (String) data.get("ext1");
        this.ext2 = (String) data.get("ext2");
        this.ext3 = (String) data.get("ext3");
    }

    /**
     * Fails, with one logged error, if PreCheck finds any of the seven fields blank or null. These
     * are the five NOT NULL text columns of chat_msg plus audio_url, which the table indexes as
     * unique, and file_formats. The numeric fields are primitives and go unchecked.
     */
    public boolean checkParams() {
        if (PreCheck.isAnyBlankOrNull(msgid, sessionid, session_name, userid, roleid, audio_url, file_formats)) {
            BaseUtil.logErrorMsg("com.pritatix.sdk", "msgid,sessionid,session_name,userid,roleid,audio_url,file_formats 任意参数不能为空！！");
            return false;
        } else {
            return true;
        }
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public long getModify_date() {
        return modify_date;
    }

    public void setModify_date(long modify_date) {
        this.modify_date = modify_date;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getPcm_path() {
        return pcm_path;
    }

    public void setPcm_path(String pcm_path) {
        this.pcm_path = pcm_path;
    }

    public String getRaw_path() {
        return raw_path;
    }

    public void setRaw_path(String raw_path) {
        this.raw_path = raw_path;
    }

    public String getFile_formats() {
        return file_formats;
    }

    public void setFile_formats(String file_formats) {
        this.file_formats = file_formats;
    }

    public int getSend_status() {
        return send_status;
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }
}
