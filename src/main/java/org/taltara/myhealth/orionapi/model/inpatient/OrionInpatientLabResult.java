/*
 * Holds one reading of a lab test, copied field by field from its JSON object in init() and read
 * back through getters. OrionInpatientLabResultGroup keeps these in its allReadings array.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Single lab result of an inpatient.
 */
public class OrionInpatientLabResult extends OrionModelExtended {

     String readingValue, numericValue, comment, timeRecorded, orderId, resultId;
     String unit;
     boolean isAbnormal;

    @Override
    protected void init() {

        readingValue    = ((String)  getValue("readingValue", String.class));
        // The numeric value stays a String; nothing here parses it, so callers must convert it
        // themselves.
        numericValue    = ((String)  getValue("numericValue", String.class));
        comment         = ((String)  getValue("comment", String.class));
        timeRecorded    = ((String)  getValue("timeRecorded", String.class));
        // Cast to Boolean and then unboxed into the primitive field.
        isAbnormal      = ((Boolean) getValue("isAbnormal", Boolean.class));
        orderId         = ((String)  getValue("orderId", String.class));
        resultId        = ((String)  getValue("resultId", String.class));
        unit            = ((String)  getValue("unit", String.class));

    }

    public String getComment() {return comment;}
    public String getNumericValue() {return numericValue;}
    public String getOrderId() {return orderId;}
    public String getReadingValue() {return readingValue;}
    public String getResultId() {return resultId;}
    public String getTimeRecorded() {return timeRecorded;}
    public String getUnit() {return unit;}
    public boolean isAbnormal() {return isAbnormal;}
}
