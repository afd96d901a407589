package com.zalrelor.closeappbusiness.other;

/**
 * Offer with the company that posted it, set only at construction. id is the company's numeric
 * id ("cid"), fid the offer id and token the "id" of the JSON. Only the fields a row shows have
 * getters.
 */
public class OfferItem {

    private int id;
    private int user_type;
    private String fid;
    private String title;
    private String desc;
    private String image;
    private String date;
    private String status_text;
    private String target;
    private int status;
    private int subscription;
    private String token;
    private String name;
    private String about;
    private String logo;
    private String region;
    private String town;
    private String landmark;
    private String opening_hrs;
    private String direction;
    private String ghana_post;
    private String latitude;
    private String longitude;
    private String website;
    private String phone;
    private String alt_phone;

    public OfferItem(int id, int user_type, String fid, String title, String desc, String image, String date, String status_text, String target, int status, int subscription, String token, String name, String about, String logo, String region, String town, String landmark, String opening_hrs, String direction, String ghana_post, String latitude, String longitude, String website, String phone, String alt_phone) {
        this.id = id;
        this.user_type = user_type;
        this.fid = fid;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.date = date;
        this.status_text = status_text;
        this.target = target;
        this.status = status;
        this.subscription = subscription;
        this.token = token;
        this.name = name;
        this.about = about;
        this.logo = logo;
        this.region = region;
        this.town = town;
        this.landmark = landmark;
        this.opening_hrs = opening_hrs;
        this.direction = direction;
        this.ghana_post = ghana_post;
        this.latitude = latitude;
        this.longitude = longitude;
        this.website = website;
        this.phone = phone;
        this.alt_phone = alt_phone;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getName() {
        return name;
    }
}
