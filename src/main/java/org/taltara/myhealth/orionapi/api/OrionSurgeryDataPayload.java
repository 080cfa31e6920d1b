/*
 * Surgery query body: an optional surgery csn, two boolean filters for today's and past surgeries,
 * and an integer lookback.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSurgeryDataPayload extends OrionRequestPayload {

    public void setSurgeryCsn(String surgeryCsn) {
        this.payload_keyvalues.put("surgeryCsn", surgeryCsn);
    }

    public void setTodaysSurgeries(boolean todaysSurgeries) {
        this.payload_keyvalues.put("todaysSurgeries", todaysSurgeries);
    }

    public void setPastSurgeries(boolean pastSurgeries) {
        this.payload_keyvalues.put("pastSurgeries", pastSurgeries);
    }

    /**
     * Stored as a boxed Integer, not a string, unlike most ids here.
     */
    public void setLookback(int lookback) {
        this.payload_keyvalues.put("lookback", lookback);
    }
}
