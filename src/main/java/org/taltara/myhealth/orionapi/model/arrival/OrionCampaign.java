/*
 * Parses one campaign from upper-case JSON keys plus two flag keys, exposing id, department, name,
 * proximity and sign-in flags and the late window.
 */
package org.taltara.myhealth.orionapi.model.arrival;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionCampaign extends OrionModel {


    /**
     * Unboxes the stored Number, so a campaign without CAMPAIGN_ID throws here.
     */
    public Long getId() {
        return id.longValue();
    }

    /**
     * departmentId is stored as a Long, so the text is plain decimal digits, for example 42 gives
     * "42".
     */
    public String getDepartmentId() {
        return departmentId != null ? departmentId.toString() : null;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getProximityEnabled() {
        return isProximityEnabled;
    }

    private Number id;
    private Number departmentId;

    private String name;
    private String grouper6;

    private Boolean isProximityEnabled;

    public boolean isSignedInEnabled() {
        return isSignedInEnabled;
    }

    private boolean isSignedInEnabled;
    private int lateWindow;


    @Override
    protected void init() {
        id = (Number) getValue("CAMPAIGN_ID");
        Number value = (Number) getValue("DEPARTMENT_ID");
        departmentId = (value != null) ? value.longValue() : null;
        name = (String) getValue("DEPARTMENT_NAME");
        grouper6 = (String) getValue("GROUPER6");
        isProximityEnabled = (Boolean) getValue("proximityEnabled");
        // Boolean.TRUE.equals turns a missing or non-true value into false. proximityEnabled, by
        // contrast, stays null when absent.
        isSignedInEnabled = Boolean.TRUE.equals(getValue("signInEnabled"));

        // A missing LATE_WINDOW unboxes null and throws NullPointerException, which is caught to
        // give 0.
        try {
            lateWindow = (Integer) getValue("LATE_WINDOW");
        } catch (NullPointerException e) {
            lateWindow = 0;
        }
    }

    public int getLateWindow() {
        return lateWindow;
    }


}
