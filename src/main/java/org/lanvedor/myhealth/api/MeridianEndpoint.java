/*
 * Builds the endpoint descriptors the connection task consumes, each pairing a full URL string
 * with an HTTP method. Meridian API paths are appended to a fixed host prefix. The AWS locations
 * endpoint is a standalone URL, and the connection task also uses its path to choose how to
 * authorize a request.
 */
package org.lanvedor.myhealth.api;

import android.text.TextUtils;

class MeridianEndpoint {
    String path;
    String methodType;
    private static String meridianPathPrefix = "https://edit.meridianapps.com";

    public static MeridianEndpoint getPlacemarkEndPoint(String locationId) {
        String endPointPath = String.format("/api/locations/%s/placemarks", locationId);
        return new MeridianEndpoint(meridianPathPrefix + endPointPath, RequestMethod.Get);
    }
	
	/**
	 * TextUtils.isEmpty treats null and "" alike, so both fall back to the unpaged path. Otherwise
	 * location "123" with page "2" gives the prefix plus "/api/locations/123/placemarks?page=2".
	 */
	public static MeridianEndpoint getPlacemarkEndPoint(String locationId, String page) {
	    if( TextUtils.isEmpty(page)) {
            return getPlacemarkEndPoint(locationId);
        }
        String endPointPath = String.format("/api/locations/%s/placemarks?page=%s", locationId, page);
        return new MeridianEndpoint(meridianPathPrefix + endPointPath, RequestMethod.Get);
	}

    public static MeridianEndpoint getLocationsEndpoint(){
        String endPointPath = "/api/locations";
        return new MeridianEndpoint(meridianPathPrefix + endPointPath, RequestMethod.Get);
    }

    public static MeridianEndpoint getMapsEndpoint(String locationId){
        String endPointPath = String.format("/api/locations/%s/maps", locationId);
        return new MeridianEndpoint(meridianPathPrefix + endPointPath, RequestMethod.Get);
    }

    public static MeridianEndpoint getGroupsEndpoint(String locationId){
        String endPointPath = String.format("/api/locations/%s/groups", locationId);
        return new MeridianEndpoint(meridianPathPrefix + endPointPath, RequestMethod.Get);
    }

    public static MeridianEndpoint getMeridianAWSLocationsEndpoint(){
        // Not prefixed; changing it also changes which requests the connection task signs with AWS
        // credentials.
        String endPointPath = "https://files.example/ProdFiles/locations-data.json";
        return new MeridianEndpoint(endPointPath, RequestMethod.Get);
    }

    private MeridianEndpoint(String path, String methodType){
        this.path = path;
        this.methodType = methodType;
    }

}
