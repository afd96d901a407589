package com.zalrelor.closeappbusiness.other;

/**
 * A name with its id, set only at construction. id is sent when the entry is deleted.
 */
public class BasicItem {

    private String name;
    private String id;

    public BasicItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
