/*
 * Turns the generalAlerts JSON object, a map from key to alert object, into an array of OrionAlert
 * with one element per entry, dropping the keys. init builds the array once and getOrionAlerts
 * returns it as is.
 */
package org.taltara.myhealth.orionapi.model.alerts;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionAlerts extends OrionModel {

    OrionAlert[] orionAlerts;

    @Override
    protected void init() {

        JSONObject alertsJsonObject = null;
        try {
            // When getValue returns null here, orionAlerts stays null rather than becoming an
            // empty array.
            alertsJsonObject = (JSONObject) getValue("generalAlerts");
            if (alertsJsonObject != null) {

                ArrayList<OrionAlert> alertList = new ArrayList<>();

                // Entries come out in the JSONObject's own key order, which need not match the
                // payload's order.
                Iterator<String> alerts = alertsJsonObject.keys();

                while (alerts.hasNext()) {
                    String key = alerts.next();

                        // getJSONObject throws JSONException when a value is not an object; the
                        // catch below then leaves orionAlerts unset for the whole list.
                        JSONObject alertJsonObject = alertsJsonObject.getJSONObject(key);
                    OrionAlert orionAlert = new OrionAlert();
                    orionAlert.setJSONObject(alertJsonObject);
                    alertList.add(orionAlert);

                }

                orionAlerts = alertList.toArray(new OrionAlert[alertList.size()]);
            }
        }catch (JSONException e){

        }

    }


    public OrionAlert[] getOrionAlerts() {
        return orionAlerts;
    }

}
