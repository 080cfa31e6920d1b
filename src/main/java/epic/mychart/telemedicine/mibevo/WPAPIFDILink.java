package epic.mychart.telemedicine.mibevo;

import android.os.AsyncTask;

import epic.mychart.api.general.WPError;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.open.IWPPatientAccess;

import java.util.Map;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class WPAPIFDILink {

    private WPAPIFDILink() {
    }

    /**
     * This method gets the custom feature link for the specified link ID.
     *
     * @param activity      Patient access
     * @param linkId        Required. ID of the link to retrieve
     * @param returnHandler Required. Return handler for the specified link
     */
    public static AsyncTask getUrlString(IWPPatientAccess activity, final String linkId, final IWPOnGetFDILink returnHandler) {
        // Same as the four-argument form with no link parameters.
        return getUrlString(activity, linkId, null, returnHandler);
    }

    /**
     * This method gets the custom feature link for the specified link ID with parameters.
     *
     * @param activity      Patient access
     * @param linkId        Required. ID of the link to retrieve
     * @param params        Optional. Parameters for the link
     * @param returnHandler Required. Return handler for the specified link
     */
    public static AsyncTask getUrlString(IWPPatientAccess activity, String linkId, Map<String, String> params, final IWPOnGetFDILink returnHandler) {
        // On success only the link URL is passed on. Any failure becomes a generic WPError, and
        // the call information is dropped. The returned task comes straight from
        // CustomFeatureService.
        return CustomFeatureService.getExtensibleLinkTask(activity, linkId, params, new CustomFeatureService.IOnGetExtensibleLink() {
            @Override
            public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                returnHandler.onSucceeded(response.getUrl());
            }

            @Override
            public void onFailGetExtensibleLink(WPCallInformation callInformation) {
                returnHandler.onFailed(new WPError("Failed to get extensible link", WPError.WPErrorType.GENERIC_FAILURE));
            }
        }, null);
    }

    /**
     * Interface for methods dealing with the get FDI Link response
     */
    public interface IWPOnGetFDILink {

        /**
         * This method gets called when the link was retrieved successfully.
         *
         * @param urlString The URL string of the retrieved link
         */
        void onSucceeded(String urlString);

        /**
         * This method gets called when retrieving the link fails.
         *
         * @param error The error object, which will have an error message
         */
        void onFailed(WPError error);
    }
}
