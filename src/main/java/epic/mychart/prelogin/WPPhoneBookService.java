/*
 * Fetches the phonebook of web servers through a WPAsyncTask tied to the given activity. The
 * outcome is reported through a two-method callback: the loaded list on success, or the call
 * information on failure.
 */
package epic.mychart.prelogin;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

public final class WPPhoneBookService {

    /**
     * Success receives the server list; failure receives the details of the failed call.
     */
    interface GetPhonebookCallback {
        void onGetPhonebook(WPList<WebServer> phonebook);

        void onFailPhonebook(WPCallInformation failedCallInfo);
    }

    private WPPhoneBookService() {

    }

    /**
     * Loads the phonebook (the cached one while it is fresh, else from the phonebook servers) and
     * reports it to the callback.
     */
    static void getPhonebook(MyChartActivity activity, final GetPhonebookCallback callback) {
        WPAsyncTask<WPList<WebServer>> task = new WPAsyncTask<>(activity, new WPAsyncListener<WPList<WebServer>>() {
            @Override
            public void onTaskCompleted(WPList<WebServer> phonebook) {
                callback.onGetPhonebook(phonebook);
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                callback.onFailPhonebook(callInformation);
            }
        });
        // Starts the request. The listener above forwards either outcome to the callback
        // unchanged.
        task.getPhoneBook();
    }
}
