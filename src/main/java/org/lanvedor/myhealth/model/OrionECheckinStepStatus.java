/*
 * Pairs one e-check-in step code with its status text, both read as strings. The step can be
 * matched against the CheckinSteps codes.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinStepStatus extends OrionModel{

    private String step;
    private String status;

    public String getStep() {
        return step;
    }

    public String getStatus() {
        return status;
    }

    @Override
    protected void init() {
        step = (String) this.getValue("step");
        status = (String) this.getValue("status");
    }
}
