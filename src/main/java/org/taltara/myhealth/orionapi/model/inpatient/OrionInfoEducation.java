/*
 * Holds one education item as a type string and a data string, where the type decides how the data
 * is read.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import android.text.TextUtils;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionInfoEducation extends OrionModel {
    String type;
    String data;

    @Override
    protected void init() {
        type = getValue("type");
        data = getValue("data");
    }

    public InfoEducationType.EducationType getEducationType() {
        return InfoEducationType.EducationType.fromString(type);
    }

    /**
     * Returns data only when both strings are non-empty and the type maps to URL, as with type
     * "url" and data set. A text item or missing data gives "" rather than null.
     */
    public String getURL() {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(type) &&
                InfoEducationType.EducationType.fromString(type) == InfoEducationType.EducationType.URL) {
            return data;
        }
        return "";
    }
}
