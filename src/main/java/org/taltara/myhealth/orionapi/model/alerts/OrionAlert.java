/*
 * Holds one alert's type, read from the key myHealthAlertType, and its count.
 */
package org.taltara.myhealth.orionapi.model.alerts;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionAlert extends OrionModel {

    String alertType;

    int count;

    @Override
    protected void init() {
        alertType = (String) getValue("myHealthAlertType");
        // count is a primitive int, so the value is unboxed and must be present as an integer.
        count = (Integer) getValue("count");
    }

    public String getAlertType() {
        return alertType;
    }

    public int getCount() {
        return count;
    }

}
