/*
 * Shows the announcements as a list; the base class reads the array named "announcements" from the
 * answer of f.announcements.
 */
package com.zalrelor.closeappbusiness.fragment;

import com.zalrelor.closeappbusiness.other.Functions;

import org.json.JSONObject;

/**
 * Lists the announcements from the server.
 */
public class AnnouncementFragment extends EntriesFragment {
    public AnnouncementFragment() {
        super("announcements");
    }

    @Override
    protected JSONObject entries(Functions f, String sessionToken) {
        return f.announcements(sessionToken);
    }
}
