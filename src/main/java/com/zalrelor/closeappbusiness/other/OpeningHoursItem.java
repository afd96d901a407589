package com.zalrelor.closeappbusiness.other;

/**
 * One opening-hours entry, set only at construction. id is sent when the entry is deleted.
 */
public class OpeningHoursItem {

    private String day;
    private String from;
    private String to;
    private String id;

    public OpeningHoursItem(String day, String from, String to, String id) {
        this.day = day;
        this.from = from;
        this.to = to;
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getId() {
        return id;
    }
}
