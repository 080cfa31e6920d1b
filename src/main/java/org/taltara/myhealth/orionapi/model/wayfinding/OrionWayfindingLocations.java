/*
 * Turns the "beaconLocations" array in the model data into OrionWayfindingLocation objects through
 * getOrionModelArray when init runs.
 */
package org.taltara.myhealth.orionapi.model.wayfinding;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionWayfindingLocations extends OrionModelExtended {

    private OrionWayfindingLocation[] beaconLocations;

    @Override
    protected void init() {
        beaconLocations = getOrionModelArray(OrionWayfindingLocation.class, "beaconLocations");
    }

    public OrionWayfindingLocation[] getBeaconLocations(){
        return beaconLocations;
    }
}
