package com.zalrelor.closeappbusiness.other;

/**
 * News feed entry, set only at construction. id travels as the "id" extra to the delete screen.
 * userid is the session's company id.
 */
public class NewsFeedItem {

    private String name;
    private String title;
    private String desc;
    private String image;
    private String date;
    private String id;

    public NewsFeedItem(String name, String title, String desc, String image, String date, String id, String token, String userid, String subscription) {
        this.name = name;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.date = date;
        this.id = id;
    }

    public String getName() {
        return name;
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

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }
}
