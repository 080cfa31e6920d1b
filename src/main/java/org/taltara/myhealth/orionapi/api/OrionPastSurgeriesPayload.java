package org.taltara.myhealth.orionapi.api;

//model class for past surgeries API call
class OrionPastSurgeriesPayload extends OrionRequestPayload
{
    public void setNumberOfDays(int num)
    {
        payload_keyvalues.put("numOfDays", num);
    }

    public void setBeginDate(String text)
    {
        // Sent under beginDay, not beginDate, with no format check.
        payload_keyvalues.put("beginDay", text);
    }

}
