/*
 * Static entry points that each build a Meridian endpoint and hand it, with optional query
 * parameters, to a new background connection task whose result reaches the caller's completion
 * handler. The AWS locations call has two stages: it first fetches device data through OrionApi,
 * then uses two values from it to sign a request to a separate file endpoint. Apart from a
 * device-data failure, handlers are invoked from the task's post-execute step, not from these
 * methods.
 */
package org.lanvedor.myhealth.api;

import java.util.LinkedHashMap;

import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionMobileData;

public class MeridianApi {

    private static String apiServerScheme = "https";
    private static String apiServerHost = "edit.meridianapps.com";
    static String meridianApiErrorDomain  = "MeridianApiError";

    /**
     * The department uid travels as a query parameter, so a uid of "A12" makes the placemarks URL
     * end in "?uid=A12".
     */
    public static void getPlacemarkForDept(String locationId, String depUid, OrionCompletionHandler handler){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uid", depUid);
        MeridianApi.execute(MeridianEndpoint.getPlacemarkEndPoint(locationId), null, params, handler);
    }

    public static void getPlacemarksForLocation(String locationId, OrionCompletionHandler handler){
        MeridianApi.execute(MeridianEndpoint.getPlacemarkEndPoint(locationId), null, null, handler);
    }
	
	/**
	 * An empty or null page falls back to the unpaged placemarks endpoint inside MeridianEndpoint.
	 */
	public static void getPlacemarksForPage(String locationId, String page, OrionCompletionHandler handler) {
        MeridianApi.execute(MeridianEndpoint.getPlacemarkEndPoint(locationId, page), null, null, handler);
	}

    public static void getHospitalLocations(OrionCompletionHandler handler){
        MeridianApi.execute(MeridianEndpoint.getLocationsEndpoint(), null, null, handler);
    }

    public static void getMapsForLocation(String locationId, OrionCompletionHandler handler){
        MeridianApi.execute(MeridianEndpoint.getMapsEndpoint(locationId), null, null, handler);
    }

    public static void getGroupsForLocation(String locationId, OrionCompletionHandler handler){
        MeridianApi.execute(MeridianEndpoint.getGroupsEndpoint(locationId), null, null, handler);
    }


    public static void getMeridianAWSLocations(OrionCompletionHandler handler){

        // The AWS request is sent only after device data arrives; on a connection error the
        // device-data result goes straight to the caller's handler instead.
        OrionApi.deviceData(orionAPIResult -> {
            if(orionAPIResult.getConnectionError() == null) {
                OrionMobileData orionMobileData = orionAPIResult.responseObject.getResponse(new OrionMobileData());
                AWSRequest awsRequest = new AWSRequest(MeridianEndpoint.getMeridianAWSLocationsEndpoint(), null);
                // The connection task reads these two values back to build this request's
                // Authorization header.
                awsRequest.setValue1(orionMobileData.getValue1());
                awsRequest.setValue2(orionMobileData.getValue2());
                MeridianApi.executeAWSRequest(awsRequest, handler);
            }else {
                handler.onOrionCallCompleted(orionAPIResult);
            }
        });

    }

    private static void execute(MeridianEndpoint meridianEndpoint, MeridianRequestPayload payload, LinkedHashMap<String, String> params, OrionCompletionHandler handler){
        // Fills the payload's input text now, because the connection task writes that text as the
        // POST body.
        if(payload != null) {
            payload.getJson();
        }
        MeridianRequest meridianRequest = new MeridianRequest(meridianEndpoint, payload, params);
        MeridianConnectionAsyncTask task = new MeridianConnectionAsyncTask(meridianRequest, handler);
        // The task's background method does not read its arguments, so these nulls carry no
        // meaning.
        task.execute(null, null, null);
    }

    private static void executeAWSRequest(AWSRequest awsRequest, OrionCompletionHandler handler){
            MeridianConnectionAsyncTask task = new MeridianConnectionAsyncTask(awsRequest, handler);
            task.execute(null, null, null);
    }
}
