/*
 * Holds one campaign's id, department id and name, a grouping code and a proximity flag, read from
 * the upper-case keys of the parsed object.
 */
package org.lanvedor.myhealth.model;

public class OrionCampaign extends OrionModel {

    private String name;
    private Number departmentId;
    private Number id;
    private String grouper6;

    private Boolean isProximityEnabled;

    /**
     * Unboxes id, so the CAMPAIGN_ID key must be present; any Number type becomes a Long.
     */
    public Long getId() { return id.longValue(); }

    public String getDepartmentId() { return departmentId != null ? departmentId.toString() : null; }

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getProximityEnabled() { return isProximityEnabled;}


    @Override
    protected void init()
    {
        id = (Number) this.getValue("CAMPAIGN_ID");
        Number deptId = (Number) this.getValue("DEPARTMENT_ID");
        // Stored as a Long, so getDepartmentId returns digits such as "42" even when the value was
        // parsed as the Double 42.0.
        departmentId = deptId != null ? deptId.longValue() : null;
        // The name comes from DEPARTMENT_NAME, and setName can replace it later.
        name = (String) this.getValue("DEPARTMENT_NAME");
        grouper6 = (String) this.getValue("GROUPER6");
        isProximityEnabled = (Boolean) this.getValue("proximityEnabled");
    }
}
