/*
 * Holds an insurance plan's name and id, read as strings in init; OrionInsuranceCoverage builds
 * one from its insurancePlan key.
 */
package org.taltara.myhealth.orionapi.model.account;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionInsurancePlan extends OrionModel {

    private String id;
    private String name;

    @Override
    protected void init() {
        name = (String) getValue("name");
        id = (String) getValue("id");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
