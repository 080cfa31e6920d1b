/*
 * Unwraps a sent-message response: the details sit under the myHealthMessage key and are parsed as
 * OrionSentMessageDetails.
 */
package org.lanvedor.myhealth.model;

public class OrionSentMessage extends OrionModel {
    private OrionSentMessageDetails details;

    @Override
    protected void init() {
        details = getOrionModel(OrionSentMessageDetails.class, "myHealthMessage");
    }

    public OrionSentMessageDetails getDetails() { return details; }
}
