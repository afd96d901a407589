package com.zalrelor.closeappbusiness.other;

/**
 * Business category from the server: name, image URL and id.
 */
public class ServerHorizontalRecyclerviewItem {

    private String name;
    private String image;
    private String id;

    public ServerHorizontalRecyclerviewItem(String name, String image, String id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
