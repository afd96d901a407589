package com.zalrelor.closeappbusiness.other;

/**
 * One chat message of the local store. userid is the business the store belongs to; the message
 * went from fromid to toid. In the inbox one item stands for a conversation (its last message),
 * with alerts = the number of its unread received messages.
 */
public class ChatItem {
    private String userid, fromid, toid, fromname, fromimage, toname, toimage, message, attachments, time, status, type;
    private int alerts;

    public ChatItem(String userid, String fromid, String toid, String fromname, String fromimage, String toname,
                    String toimage, String message, String attachments, String time, String status, String type, int alerts) {
        this.userid = userid;
        this.fromid = fromid;
        this.toid = toid;
        this.fromname = fromname;
        this.fromimage = fromimage;
        this.toname = toname;
        this.toimage = toimage;
        this.message = message;
        this.attachments = attachments;
        this.time = time;
        this.status = status;
        this.type = type;
        this.alerts = alerts;
    }

    public String getUserid() {
        return userid;
    }

    public String getFromid() {
        return fromid;
    }

    public String getToid() {
        return toid;
    }

    public String getFromname() {
        return fromname;
    }

    public String getFromimage() {
        return fromimage;
    }

    public String getToname() {
        return toname;
    }

    public String getToimage() {
        return toimage;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachments() {
        return attachments;
    }

    // "yyyy-MM-dd HH:mm:ss"
    public String getTime() {
        return time;
    }

    // "" while sending, then "1" sent, "2" delivered, "3" read
    public String getStatus() {
        return status;
    }

    // "1" = text
    public String getType() {
        return type;
    }

    public int getAlerts() {
        return alerts;
    }
}
