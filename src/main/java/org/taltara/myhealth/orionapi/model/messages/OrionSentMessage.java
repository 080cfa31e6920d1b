/*
 * Unwraps a sent-message response, parsing its nested "myHealthMessage" object as
 * OrionSentMessageDetails for getDetails.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSentMessage extends OrionModel {

    private OrionSentMessageDetails details;

    @Override
    protected void init() {
        this.details = getOrionModel(OrionSentMessageDetails.class, "myHealthMessage");
    }

    public OrionSentMessageDetails getDetails() {
        return details;
    }
}
