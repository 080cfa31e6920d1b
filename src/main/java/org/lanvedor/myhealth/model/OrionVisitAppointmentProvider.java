/*
 * Describes a provider attached to an appointment type: its id, a hash string and whether it can
 * receive messages. getCanReceiveMessages unboxes the stored Boolean, so that key must be present.
 */
package org.lanvedor.myhealth.model;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionVisitAppointmentProvider extends OrionModel {
    private String id;
    private String hash;
    private Boolean canReceiveMessages;

    @Override
    protected void init() {
        id = (String)getValue("id");
        hash = (String)getValue("hash");
        canReceiveMessages = (Boolean)getValue("canReceiveMessages");
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public boolean getCanReceiveMessages() {
        return canReceiveMessages;
    }

}
