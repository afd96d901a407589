package com.zalrelor.closeappbusiness.other;

/**
 * Business category from the server: name, image URL and id.
 */
public class ServerHorizontalRecyclerviewItem {

    private String name;
    private String image;

    public ServerHorizontalRecyclerviewItem(String name, String image, String id) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
