package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Outcome of an external payment session: a success flag, a state code and a confirmation id.
 */
public class OrionExternalPaymentResult extends OrionModelExtended{
    private boolean success;

    /**
     * Kept as the raw code rather than the enum, so codes not listed in the enum still survive.
     * Compare with getValue().
     */
    private int sessionState;

    private String confirmationId = "";

    /**
     * Process state of external payment
     *
     */
    public static enum OrionExternalPaymentSessionState {

        /**
         * unknown external payment session state
         */
        UNKNOWN(0),

        /**
         * the session has been started
         */
        STARTED(1),

        /**
         * the session is in progress
         */
        IN_PROGRESS(3),

        /**
         * the payment has been added
         */
        ADDED(6);

        /**
         * Codes are not consecutive (0, 1, 3, 6), so ordinal() differs from the code for
         * IN_PROGRESS and ADDED.
         */
        private final int value;

        private OrionExternalPaymentSessionState(int value) {
            this.value = value;
        }

        /**
         * state code
         */
        public int getValue() {
            return value;
        }
    }

    @Override
    protected void init() {
        success = getValue("success", false);
        // A missing sessionState reads as UNKNOWN (0), and a missing confirmationId reads as "".
        sessionState = getValue("sessionState", OrionExternalPaymentSessionState.UNKNOWN.getValue());
        confirmationId = getValue("confirmationId", "");
    }

    public String getConfirmationId() {
        return confirmationId;
    }

    public int getSessionState() {
        return sessionState;
    }

    public boolean isSuccess() {
        return success;
    }
}
