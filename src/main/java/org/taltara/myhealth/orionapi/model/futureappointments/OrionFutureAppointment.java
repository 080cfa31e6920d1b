/*
 * Pairs one appointment model with its disclaimer text and disclosure list, each read by key in
 * init. The appointment comes from the nested "appointment" object, and each "disclosures" entry
 * becomes an OrionDisclosure.
 */
package org.taltara.myhealth.orionapi.model.futureappointments;

import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionDisclosure;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionFutureAppointment extends OrionModel {

    /**
     * Returned directly by getDisclosures, so callers share the parsed array.
     */
    private OrionDisclosure[] disclosures;

    private OrionAppointment orionAppointment;
    private String disclaimer;

    @Override
    protected void init() {

        // primary model
        this.orionAppointment = getOrionModel(OrionAppointment.class, "appointment");

        // process disclaimer
        this.disclaimer = (String) getValue("disclaimer");

        // process disclosures
        this.disclosures = getOrionModelArray(OrionDisclosure.class, "disclosures");
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public OrionDisclosure[] getDisclosures() {
        return disclosures;
    }

    public OrionAppointment getOrionAppointment() {
        return orionAppointment;
    }

}
