/*
 * An immutable entry that holds a title, a description and a TYPE. The TYPE tells whether the
 * entry leads to general requests or to service requests.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

/**
 * One entry of the guest services screen: a kind of request with its title and description.
 */
public class PatientRequestsItem {

    public enum TYPE { GENERAL_REQUESTS, SERVICE_REQUESTS }

    private final String title;
    private final String description;
    private final TYPE type;

    public PatientRequestsItem(String title, String description, TYPE type) {
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TYPE getType() {
        return type;
    }
}
