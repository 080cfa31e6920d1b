package epic.mychart.prelogin;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;

public final class WPPhoneBookService {

    /**
     * Reports a phonebook request: the server list on success, or the call information on failure.
     */
    interface GetPhonebookCallback {
        void onGetPhonebook(WPList<WebServer> phonebook);

        void onFailPhonebook(WPCallInformation failedCallInfo);
    }

    private WPPhoneBookService() {

    }
}
