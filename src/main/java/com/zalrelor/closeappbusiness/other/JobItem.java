/*
 * Holds one job posting's text fields, a numeric status and an id, all set once in the constructor
 * and exposed only through getters.
 */
package com.zalrelor.closeappbusiness.other;

public class JobItem {


    private String category;
    private String title;
    private String desc;
    private String requirement;
    private String qualification;
    private String how_to_apply;
    private String deadline;
    private String agency;
    /**
     * Display text for the status, shown in the row and sent as the "status" extra; the menu logic
     * reads the numeric status instead.
     */
    private String status_text;
    /**
     * 1 hides the resume entry and 2 hides the pause entry in the job popup menu.
     */
    private int status;






    private String id;

    /**
     * Argument order matters: status_text comes before the int status, and id is last.
     */
    public JobItem(String category, String title, String desc, String requirement, String qualification, String how_to_apply, String deadline, String agency, String status_text, int status, String id) {
        this.category = category;
        this.title = title;
        this.desc = desc;
        this.requirement = requirement;
        this.qualification = qualification;
        this.how_to_apply = how_to_apply;
        this.deadline = deadline;
        this.agency = agency;
        this.status_text = status_text;
        this.status = status;
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getQualification() {
        return qualification;
    }

    public String getHow_to_apply() {
        return how_to_apply;
    }

    public String getId() {
        return id;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getAgency() {
        return agency;
    }

    public String getStatus_text() {
        return status_text;
    }

    public int getStatus() {
        return status;
    }
}
