/*
 * Holds a discharge plan. It carries category, title and description text, a step number, a
 * transport type and destination, plan details and additional resources as nested model arrays,
 * guidance text, a time zone offset and a last-updated string. init reads every field once from
 * the model data, and the getters return them unchanged, with arrays handed out as stored. The
 * class and both of its nested item types implement Serializable.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientDischargePlan extends OrionModelExtended implements Serializable {
    private String category;
    private String title;
    private String description;
    private int step;
    private String transportType;
    private String transportDestination;
    private OrionInpatientDischargePlanDetail[] planDetails;
    private String whatToExpect;
    private OrionInpatientDischargePlanAdditionalResource[] additionalResources;
    private int timeZoneOffset;
    private String lastUpdated;

    @Override
    protected void init() {
        category = getValue("category", String.class);
        title = getValue("title", String.class);
        description = getValue("description", String.class);
        step = getValue("step");
        transportType = getValue("transportType");
        transportDestination = getValue("transportDestination");
        planDetails = getOrionModelArray(OrionInpatientDischargePlanDetail.class, "planDetails");
        whatToExpect = getValue("whatToExpect");
        additionalResources = getOrionModelArray(OrionInpatientDischargePlanAdditionalResource.class, "additionalResources");
        // The offset is stored as received and is not applied to lastUpdated anywhere in this
        // class.
        timeZoneOffset = getValue("timeZoneOffset");
        lastUpdated = getValue("lastUpdated", String.class);
    }

    public OrionInpatientDischargePlanAdditionalResource[] getAdditionalResources() {
        return additionalResources;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public OrionInpatientDischargePlanDetail[] getPlanDetails() {
        return planDetails;
    }

    public int getStep() {
        return step;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getTitle() {
        return title;
    }

    public String getTransportDestination() {
        return transportDestination;
    }

    public String getTransportType() {
        return transportType;
    }

    public String getWhatToExpect() {
        return whatToExpect;
    }
}
