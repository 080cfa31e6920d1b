/*
 * Holds a security profile. init reads a profile id, an access class and a JSON array of feature
 * codes, and hasSecurityPoints tests whether a given code is among those features.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionSecurityProfile extends OrionModelExtended {
    String profileId;
    String[] features;
    String accessClass;

    @Override
    protected void init() {
        profileId = (String) getValue("profileId", String.class);
        try {
            // A JSONException raised while reading the array is caught and ignored, which leaves
            // features null.
            JSONArray jsonFeatures = (JSONArray) getValue("features");
            List<String> featuresList = new ArrayList<>();
            for (int i = 0; i < jsonFeatures.length(); i++) {
                featuresList.add(jsonFeatures.getString(i));
            }
            // An empty array also leaves features null rather than zero-length, and
            // hasSecurityPoints treats that as holding no points.
            if (featuresList.size() > 0) {
                features = featuresList.toArray(new String[featuresList.size()]);
            }
        } catch (JSONException e) {

        }
        // accessClass is read after the try block, so it is still set when feature parsing fails.
        accessClass = (String) getValue("accessClass");
    }

    public boolean hasSecurityPoints(String point) {
        // Matching is exact through equals, so case and spacing must agree with the
        // OrionSecurityPoint constants. A null features array always yields false.
        return (features != null && Arrays.asList(features).contains(point));
    }
}
