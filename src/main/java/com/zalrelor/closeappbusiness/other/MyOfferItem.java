package com.zalrelor.closeappbusiness.other;

/**
 * One of the business's own offers, set only at construction. id travels as the "id" extra to
 * the pause and delete screens, and status_text as their "status" extra.
 */
public class MyOfferItem {

    private String id;
    private String title;
    private String desc;
    private String image;
    private String target;
    private String date;
    private String status_text;

    public MyOfferItem(String id, String title, String desc, String image, String target, String date, String status_text, int status) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.target = target;
        this.date = date;
        this.status_text = status_text;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }

    public String getDate() {
        return date;
    }

    public String getStatus_text() {
        return status_text;
    }
}
