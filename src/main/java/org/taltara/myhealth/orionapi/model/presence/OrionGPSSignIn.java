/*
 * Holds the result of a GPS sign-in attempt as five boolean outcome flags and an e-check-in status
 * string. All are copied from the JSON in init and returned by plain getters.
 */
package org.taltara.myhealth.orionapi.model.presence;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionGPSSignIn extends OrionModelExtended
{

    private boolean success;
    private boolean appointmentNotFound;
    private boolean echeckInNotCompleted;
    private boolean markedSignIn;
    private boolean markSignInFailed;
    private String echeckInStatus;

    @Override
    protected void init()
    {
        // The success flag comes from the "ok" key. Each Boolean here is unboxed into a primitive
        // field, so every one of these keys must resolve to a non-null value, or init throws
        // NullPointerException.
        success = (Boolean) getValue("ok");
        appointmentNotFound = (Boolean) getValue("appointmentNotFound");
        echeckInNotCompleted = (Boolean) getValue("echeckInNotCompleted");
        markedSignIn = (Boolean) getValue("markedSignIn");
        markSignInFailed = (Boolean) getValue("markSignInFailed");
        echeckInStatus = (String) getValue("echeckInStatus");
    }

    public String getEcheckInStatus()
    {
        return echeckInStatus;
    }

    public boolean isAppointmentNotFound()
    {
        return appointmentNotFound;
    }

    public boolean isEcheckInNotCompleted()
    {
        return echeckInNotCompleted;
    }

    public boolean isMarkSignInFailed()
    {
        return markSignInFailed;
    }

    public boolean isMarkedSignIn()
    {
        return markedSignIn;
    }

    public boolean isSuccess()
    {
        return success;
    }
}
