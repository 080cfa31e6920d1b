/*
 * Parses the reply that starts an external payment: a success flag, the URL to open and the
 * session id. Missing keys give false and "".
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionExternalPaymentUrl extends OrionModelExtended {

    private boolean success;

    /**
     * The "" initializers are overwritten by init, which uses "" as the default for missing keys
     * too.
     */
    private String url = "";

    private String sessionId = "";

    @Override
    protected void init() {
        success = getValue("success", false);
        url = getValue("url", "");
        sessionId = getValue("sessionId", "");

    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
