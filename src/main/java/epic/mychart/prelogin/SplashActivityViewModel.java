/*
 * Owns the single request for the server's minimum app version. The first call to getAppVersion
 * creates the LiveData and starts a background task. That task asks Firebase Messaging for a push
 * token, passes the token to device registration, downloads the version, and posts it to the
 * LiveData on the main thread. Later calls return the same LiveData without starting another task.
 */
package epic.mychart.prelogin;

import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;

import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCDeviceRegistration;

public class SplashActivityViewModel extends ViewModel {

    private MutableLiveData<String> mAppVersionLiveData;

    /**
     * Gets the minimum app version from the server.
     *
     * @return LiveData object will callback with the version.
     */
    public LiveData<String> getAppVersion() {
        // Lazy creation means the download runs once per ViewModel, however many observers
        // subscribe.
        if (mAppVersionLiveData == null) {
            mAppVersionLiveData = new MutableLiveData<>();
            doGetAppVersion();
        }
        return mAppVersionLiveData;
    }

    /**
     * Method responsible for asynchronously loading the information for this view.
     */
    private void doGetAppVersion() {
        // The three nulls fill the varargs parameter, which doInBackground ignores.
        new DownloadSHCVersionAndURLs(mAppVersionLiveData).execute(null, null, null);
    }

    /**
     * AsyncTask  loading the SHC Version information for this view.
     */
    private static class DownloadSHCVersionAndURLs extends AsyncTask<Void, Void, String> {

        /**
         * A weak reference, so the running task does not keep a discarded LiveData alive. If the
         * LiveData is gone, the result is dropped.
         */
        private final WeakReference<MutableLiveData<String>> mAppVersionLiveDataReference;

        private DownloadSHCVersionAndURLs(MutableLiveData<String> appVersionLiveData) {
            mAppVersionLiveDataReference = new WeakReference<MutableLiveData<String>>(appVersionLiveData);
        }


        @Override
        protected String doInBackground(Void... nothing) {
            // The token request is asynchronous and is not awaited. The version download below
            // goes ahead regardless, and a failed token fetch is only logged.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("SplashActivity", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                final String GCMToken = task.getResult();
                SHCDeviceRegistration.getInstance().setSHCGCMToken(GCMToken);
            });
            // This value is handed to onPostExecute on the main thread.
            return SHCVersionUtil.getInstance().downloadShc();

        }

        @Override
        protected void onPostExecute(String versionFromServer) {
            MutableLiveData<String> appVersionLiveData = mAppVersionLiveDataReference.get();
            if (appVersionLiveData != null) {
                // setValue is allowed here because onPostExecute runs on the main thread.
                appVersionLiveData.setValue(versionFromServer);
            }
        }
    }
}
