package epic.mychart.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.general.WPTermsConditionsEnum;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.util.List;
import java.util.Locale;

/**
 * <p>Prelogin utilities for controlling behavior around accessing preferred servers,
 * other preferences, and terms and conditions.</p>
 */
public final class PreLoginUtil {
    /**
     * Compared against a lower-cased path segment, so it must stay lower case.
     */
    private static final String _XML = ".xml";

    private PreLoginUtil() {
    }

    /**
     * Add a webserver to the preferred webservers preference entry
     *
     * @param server Webserver
     */
    public static void addWebServerToPreferred(WebServer server) {
        if (server != null) {
            addWebServerToPreferred(server.getOrgID());
        }
    }

    /**
     * Add an OrgID to the preferred webservers preference entry
     *
     * @param orgID OrgID
     */
    public static void addWebServerToPreferred(String orgID) {
        if (WPString.isNullOrEmpty(orgID)) {
            return;
        }
        // Stored as org IDs each followed by '^'; adding "A" then "B" to an empty value gives
        // "A^B^".
        String prefWebservers = Storage.getApplicationString("Preference_Webservers", "");
        // Whole-entry test, so an ID already stored as its own entry is not appended
        // again.
        if (!('^' + prefWebservers).contains('^' + orgID + '^')) {
            prefWebservers += orgID + '^';
        }
        Storage.setApplicationString("Preference_Webservers", prefWebservers);
    }

    /**
     * The preferred org IDs as stored, each followed by '^' ("" when none).
     *
     * @param context Context of the caller
     */
    public static String getPreferredOrgIds(Context context) {
        return Storage.getApplicationString("Preference_Webservers", "");
    }

    /**
     * The preferred org IDs in their stored order.
     *
     * @param context Context of the caller
     */
    public static List<String> getPreferredOrgIdList(Context context) {
        return WPUtil.parseDelimited(getPreferredOrgIds(context), '^');
    }

    public static boolean hasValidCustomPhonebook() {
        String customServer = Storage.getUserSettingString("Preference_CustomServer");
        if (!WPString.isNullOrWhiteSpace(customServer)) {
            Uri uri = Uri.parse(customServer);
            String lastPathSegment = uri.getLastPathSegment();
            if (!WPString.isNullOrWhiteSpace(lastPathSegment) && lastPathSegment.toLowerCase(Locale.US).endsWith(_XML)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the entire Preferred web servers setting with all web servers given.
     *
     * @param servers The servers to replace the current settings with
     */
    public static void replacePreferred(List<WebServer> servers) {
        // Same "ID^" format as addWebServerToPreferred; an empty list stores "" and clears every
        // preferred server.
        StringBuilder allOrgIDs = new StringBuilder();
        for (WebServer server : servers) {
            allOrgIDs.append(server.getOrgID()).append('^');
        }

        Storage.setApplicationString("Preference_Webservers", allOrgIDs.toString());
    }

    /**
     * Retrieves if the user has Allowed the terms and conditions.
     *
     * @param currentActivity Current activity used as the intent context
     * @return Intent to the terms and conditions if they must be shown, Intent to go to Springboard if no new terms, otherwise null.
     */
    public static Intent checkTermsConditions(Activity currentActivity) {
        Intent intent = null;
        WPTermsConditionsEnum termsConditions = (WPTermsConditionsEnum) Session.get("keep_login_termsconditions");
        if (termsConditions == null) {
            Session.remove("keep_login_termsconditions");
            Session.remove("keep_allowed");
            return null;
        }
        switch (termsConditions) {
            case DONOTSHOW:
                intent = new Intent(currentActivity, MainActivity.class);
                // Only the no-terms path starts the device timer here; the terms screen starts it
                // after acceptance.
                DeviceTimer.setDeviceTimestamp();
                break;
            case PROXYDISCLAIMERONLY:
            case NEWTERMS:
            case UPDATEDTERMS:
                intent = new Intent(currentActivity, TermsConditionsActivity.class);
                intent.putExtra("extras_termsconditionsresource", termsConditions);
                break;
            default:
                intent = null;
                break;
        }
        // Both keys are removed whichever branch ran, so a second call does not find the same
        // terms value.
        Session.remove("keep_login_termsconditions");
        Session.remove("keep_allowed");

        return intent;
    }
}
