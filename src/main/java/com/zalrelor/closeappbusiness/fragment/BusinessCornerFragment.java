/*
 * Shows the business corner entries as a list; the base class reads the array named
 * "business_corner" from the answer of f.business_corner.
 */
package com.zalrelor.closeappbusiness.fragment;

import com.zalrelor.closeappbusiness.other.Functions;

import org.json.JSONObject;

/**
 * Lists the business corner entries from the server.
 */
public class BusinessCornerFragment extends EntriesFragment {
    public BusinessCornerFragment() {
        super("business_corner");
    }

    @Override
    protected JSONObject entries(Functions f, String sessionToken) {
        return f.business_corner(sessionToken);
    }
}
