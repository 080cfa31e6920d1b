/*
 * Parses the result of clearing an external payment session; success and keepPolling are both
 * false when their keys are missing.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionClearExternalPaymentSession extends OrionModelExtended {
    private boolean success;
    private boolean keepPolling;

    @Override
    protected void init() {
        success = getValue("success", false);
        keepPolling = getValue("keepPolling", false);
    }

    public boolean isKeepPolling() {
        return keepPolling;
    }

    public boolean isSuccess() {
        return success;
    }
}
