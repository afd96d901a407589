package com.zalrelor.closeappbusiness.other;

/**
 * A company's service: its name and image URL, set directly on the fields.
 */
public class CompanyServiceItem {

    public String service;
    public String image;
}
