package com.zalrelor.closeappbusiness.other;

/**
 * Offer category shown on the home screen: a title, a drawable resource and a fixed id.
 */
public class OfferCategoryData {

    private String title;
    private int drawable;

    public OfferCategoryData(String title, int drawable, int id) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
