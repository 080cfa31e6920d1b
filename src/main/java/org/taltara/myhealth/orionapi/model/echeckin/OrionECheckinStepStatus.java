/*
 * One entry of the step list: a step code and its status, both read as strings by init.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionECheckinStepStatus extends OrionModel {

    private String status;
    private String step;

    protected void init() {
        step = getValue("step");
        status = getValue("status");
    }

    public String getStatus() {
        return status;
    }

    public String getStep() {
        return step;
    }
}
