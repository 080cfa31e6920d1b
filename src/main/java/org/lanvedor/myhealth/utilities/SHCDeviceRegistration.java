/*
 * Registers the device for push messages through OrionApi once both a completed login and a token
 * are known. Either setter can arrive first, and each one stores its value and calls
 * processSHCDeviceRegistration. The second setter therefore triggers the call, and every later
 * call that meets both conditions registers again.
 */
package org.lanvedor.myhealth.utilities;

import android.os.Build;
import android.util.Log;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class SHCDeviceRegistration {
    private static final String TAG = "SHCDeviceRegistration";
    private static SHCDeviceRegistration shcDeviceInstance = null;
    private boolean isLoginComplete;
    private String shcGCMToken;
    private String userName;

    private SHCDeviceRegistration() {

    }


    public static SHCDeviceRegistration getInstance() {
        if (shcDeviceInstance == null) {
            shcDeviceInstance = new SHCDeviceRegistration();
        }

        return shcDeviceInstance;
    }

    public void setLoginComplete(boolean isComplete, String userID) {
        isLoginComplete = isComplete;
        userName = userID;
        processSHCDeviceRegistration();
    }

    public void setSHCGCMToken(String token) {
        shcGCMToken = token;
        processSHCDeviceRegistration();
    }

    /**
     * Sends the token with Build.MODEL and "android" as the platform. It does nothing while login
     * is incomplete or the token is null.
     */
    public void processSHCDeviceRegistration() {
        if (isLoginComplete) {
            if (null != shcGCMToken) {
                OrionApi.registerDevice(shcGCMToken, Build.MODEL, "android", new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionResult) {
                        // A failure is only logged, and only when the result carries a connection
                        // error; nothing is retried.
                        if (null != orionResult.getConnectionError()) {
                            Log.d(TAG, "Device Registration Failed");
                        }
                    }
                });
            }
        }
    }
}
