/*
 * Holds one company's values in private fields that have getters only, so an instance does not
 * change once built. The constructor copies its first sixteen arguments into the fields of the
 * same names. CompaniesSearchResultsAdapter copies all of them into intent extras.
 */
package com.zalrelor.closeappbusiness.other;

/**
 * Company from a search result, set only at construction. id is the numeric company id ("cid"),
 * token is the company's "id" in the JSON. The last four values are passed as empty strings by
 * the search and are not read.
 */
public class CompanyItem {

    /**
     * The only int field; callers that need it as text convert it, as the search adapter does with
     * id + "".
     */
    private int id;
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
    /**
     * Coordinates are kept as strings, so nothing is parsed here and any text passes through
     * unchanged.
     */
    private String latitude;
    private String longitude;
    private String website;
    private String phone;
    private String alt_phone;

    /**
     * Every parameter after id is a String, so swapping two of them still compiles but stores the
     * values in the wrong fields; callers must keep this exact order.
     */
    public CompanyItem(int id, String token, String name, String about, String logo, String region, String town, String landmark, String opening_hrs, String direction, String ghana_post, String latitude, String longitude, String website, String phone, String alt_phone, String extra1, String extra2, String extra3, String extra4) {
        this.id = id;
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

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getLogo() {
        return logo;
    }

    public String getRegion() {
        return region;
    }

    public String getTown() {
        return town;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getOpening_hrs() {
        return opening_hrs;
    }

    public String getDirection() {
        return direction;
    }

    public String getGhana_post() {
        return ghana_post;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getAlt_phone() {
        return alt_phone;
    }
}
