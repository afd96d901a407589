/*
 * Holds one job applicant's user id, name, picture, phone, profile and CV strings, set once in the
 * constructor and exposed only through getters.
 */
package com.zalrelor.closeappbusiness.other;

public class JobCandidateItem {
    private String userid;
    private String name;
    private String pic;
    private String phone;
    private String profile;
    /**
     * Opened by the candidate list as a URI with ACTION_VIEW.
     */
    private String cv;

    public JobCandidateItem(String userid, String name, String pic, String phone, String profile, String cv) {
        this.userid = userid;
        this.name = name;
        this.pic = pic;
        this.phone = phone;
        this.profile = profile;
        this.cv = cv;
    }

    /**
     * Sent to the chat screen as the recipient id.
     */
    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public String getCv() {
        return cv;
    }
}
