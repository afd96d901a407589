package com.zalrelor.closeappbusiness.other;

/**
 * Offer with the company that posted it, set only at construction. id is the company's numeric
 * id ("cid"), fid the offer id and token the "id" of the JSON. Only the fields a row shows have
 * getters.
 */
public class OfferItem {

    private String title;
    private String image;
    private String date;
    private String status_text;
    private String name;

    public OfferItem(int id, int user_type, String fid, String title, String desc, String image, String date, String status_text, String target, int status, int subscription, String token, String name, String about, String logo, String region, String town, String landmark, String opening_hrs, String direction, String ghana_post, String latitude, String longitude, String website, String phone, String alt_phone) {
        this.title = title;
        this.image = image;
        this.date = date;
        this.status_text = status_text;
        this.name = name;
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
