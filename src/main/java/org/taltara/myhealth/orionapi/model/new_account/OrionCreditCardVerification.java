/*
 * Reads a card verification result from a nested "response" object, keeping a status flag and a
 * message text.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionCreditCardVerification extends OrionModel {
    private boolean status;
    private String text = "";

    @Override
    protected void init() {
        JSONObject response = (JSONObject) getValue("response");
        // With no response object, text stays the empty string and status stays false.
        if (response != null) {
            // Text is read before status. If only the status lookup throws, the new text is kept
            // and status stays false; if the text lookup throws, neither changes.
            try {
                this.text = response.getString("text");
                this.status = response.getBoolean("status");
            } catch (JSONException e) {
                // do nothing
            }
        }
    }

    public boolean getStatus() {
        return this.status;
    }

    public String getText() {
        return this.text;
    }
}
