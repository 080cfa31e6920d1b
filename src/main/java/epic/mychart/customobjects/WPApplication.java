/*
 * Holds process-wide static settings: the app id, the web-service URLs and the app version, plus
 * helpers that check that version against a required minimum. The URL setters form a chain.
 * Setting the server clears the redirect and home URLs, and setting the redirect clears the home
 * URLs, so they must be called in the order server, redirect, then home URLs. getUrlForWebServices
 * looks for a home URL first, then the redirect, then the server.
 */
package epic.mychart.customobjects;

import android.app.Application;
import android.content.Context;

import epic.mychart.utilities.WPSecrets;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

public class WPApplication extends Application
{

    /**
     * Indexed home URLs read by getUrlForWebServices(int). getHomeUrls hands out this same list,
     * so changes made through it affect later lookups.
     */
    private static final ArrayList<String> homeUrls = new ArrayList<>();
    private static String appId = "";
    private static String redirectToHomeUrl = "";
    /**
     * The field is public, so writing to it directly skips the clearing that setServerUrl does.
     */
    public static String serverUrl = "";

    private static final String EPIC_MYCHART_APPID = "EpicMyChart-Android";
    private static final String EPIC_MYCHART_PACKAGE = "epic.mychart.android";

    /**
     * NaN means the value has not been computed yet. A version that fails to parse leaves it at
     * NaN, so the parse is repeated on every call.
     */
    private static Double appVersionNumeric = Double.NaN;

    public static String shc_androidMinVersionServer = null;

    public static int shc_appVersionCode = 0;

    /**
     * Each constant wraps a marker string, which toString returns. equalsName matches only that
     * exact marker: Phone matches "#|P|#" but not "Phone", and null never matches.
     */
    public enum shc_Mnemonic {
        Phone("#|P|#"),
        General("#|G|#"),
        Video("#|V|#");

        public final String type;
        shc_Mnemonic(String type) {
            this.type = type;
        }

        public boolean equalsName(String otherName){
            return otherName == null ? false : type.equals(otherName);
        }

        public String toString(){
            return type;
        }
    }

    /**
     * Sets appId to the fixed id and passes the context to WPSecrets.setVersion; the version
     * methods below read WPSecrets.getVersion.
     */
    public static void setApplicationVariables(Context applicationContext)
    {
        applicationContext.getPackageName();

        appId = EPIC_MYCHART_APPID;

        WPSecrets.setVersion(applicationContext);
    }

    /**
     * Construct the numeric value for the App version
     *
     * @return the Android app numeric value if the version is a decimal value. Else NaN.
     */
    public static double getAppVersionAsDouble()
    {
        if(Double.isNaN(appVersionNumeric)){

            // A version of exactly "0" returns NaN without caching it.
            if (WPSecrets.getVersion().equals("0"))
            {
                return Double.NaN;
            }
            String[] versionPieces = WPSecrets.getVersion().split("\\.");
            if (versionPieces.length == 0)
            {
                return Double.NaN;
            }
            // Major.Minor form the integer and first decimal part; the maintenance piece
            // is left-padded with zeros to 10 digits and appended.

            String androidAppVersion = versionPieces[0];

            if (versionPieces.length > 1)
            {
                androidAppVersion += "." + versionPieces[1];
            }

            // Example: "1.2.3" gives "1.2" plus "0000000003", which parses as 1.20000000003. "1.2"
            // gives 1.2, and "7" gives 7.0.
            if (versionPieces.length > 2)
            {
                String maintenance = padWithZeros(versionPieces[2], 10);
                androidAppVersion += maintenance;
            }

            try
            {
                appVersionNumeric = Double.valueOf(androidAppVersion);
            }
            catch (NumberFormatException e)
            {
                // Non-numeric pieces end up here, so the method returns NaN.
                appVersionNumeric = Double.NaN;
            }
        }

        return appVersionNumeric;
    }

    /**
     * Left-pads to the given length, so "3" with 10 becomes "0000000003"; strings already that
     * long or longer are returned unchanged.
     */
    private static String padWithZeros(String str, int length)
    {
        String zeros = "";
        int strLen = str.length();
        int numZeros = strLen < length ? length - strLen : 0;
        for (int i = 0; i < numZeros; i ++)
        {
            zeros += "0";
        }

        str = zeros + str;

        return str;
    }

    public static boolean isRightToLeft() {
        // Fixed to false, so DayWeekMonthYear positions are never mirrored.
        return false;
    }

    public static boolean isGoodVersion(String minVersionString)
    {
        double result = -1;
        try
        {
            // minVersionString must not be null, because Double.parseDouble throws
            // NullPointerException for null and the catch does not handle that.
            result = Double.parseDouble(minVersionString);
        } catch (NumberFormatException ignore)
        {}

        // Minimums that cannot be parsed or are negative, such as "2.4.3" with its two dots, fall
        // back to the piece-by-piece comparison, which rejects only an older app version.
        if (result < 0)
        {
            //Fallback to byPieces method if unable to parse, ideally version should be a string non-decimal/single value which can be compared numerically
            // as done above, e.g 10.1, or 0 - 9, instead we use byPieces method.
            int versionComparisonResult = compareByPieces(WPSecrets.getVersion(), minVersionString); //WPSecrets.getVersion() could be empty
            if (versionComparisonResult < 0)
            {
                return false;
            }
        } else
        {
            // The check is written as "not greater or equal" so that a NaN app version also fails
            // it.
            if (!(WPApplication.getAppVersionAsDouble() >= result))
            {
                return false;
            }
        }
        return true;

    }

    /**
     * Compares two strings representing versions of a product (one CAN be a version to the nth-degree;
     * one can just be a major update). Doesn't assume one is just in the other format.
     * Basically it checks if each value in version1 is less than each corresponding value in version2; if they're the same, it keeps going; otherwise, it returns -1 or 1.
     * @param version1
     * @param version2
     * 
     * @return 0 if they are the same, a negative number if version1 is earlier than version2, and a positive number if version1 is later than version2.
     */
    public static int compareByPieces(String version1, String version2)
    {
        if(version2 == null){
            version2 = "";
        }

        if (version1 == null)
        {
            version1 = "";
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        // If version2 < version1, it will be always 1, 2.4, 2.4.3 are all newer than 2
        // so if version2 < version1 we can't compare further.
        //Just in case if version1Array has more values than version2Array (not sure it could happen?)
        for(int i =0; i < version1Array.length; i++) {
            // version2 has run out of pieces while every shared piece matched, so version1 is
            // newer: "2.4.3" against "2.4" gives 1.
            if (version2Array.length < (i + 1))
            {
                return 1;
            }

            version1Array[i] = WPString.cachePlus(version1Array[i]);
            version2Array[i] = WPString.cachePlus(version2Array[i]);
            // Pieces are compared as integers, so "2.10" counts as later than "2.9".
            int order1 = Integer.parseInt(version1Array[i]);
            int order2 = Integer.parseInt(version2Array[i]);

            if (order1 < order2)
            {
                return -1;
            }
            else if (order1 > order2)
            {
                return 1;
            }
        }

        // Every shared piece matched and version2 has more pieces, so version1 is earlier: "2.4"
        // against "2.4.3" gives -1.
        if (version1Array.length < version2Array.length) //e.g. 2.4 vs 2.4.3
        {
            return -1;
        }


        return 0;
    }

    public static String getUrlForWebServices()
    {
        return (!WPString.isNullOrEmpty(redirectToHomeUrl)) ? redirectToHomeUrl : serverUrl;
    }

    public static String getUrlForWebServices(int index)
    {
        // index must not be negative, or get throws. Example: with home URLs "" and "b", index 1
        // gives "b", while index 0 or 5 falls back to the redirect and then the server URL.
        if (homeUrls.size() > index)
        {
            String homeUrl = homeUrls.get(index);
            if (!WPString.isNullOrEmpty(homeUrl))
                return homeUrl;
        }

        return (!WPString.isNullOrEmpty(redirectToHomeUrl)) ? redirectToHomeUrl : serverUrl;
    }

    public static void setServerUrl(String value)
    {
        if (value == null)
            serverUrl = "";
        else
        {
            serverUrl = value;
        }
        // Runs after the assignment, so setting the same server again still empties the redirect
        // and home URLs.
        clearRedirectAndHomeUrls();
    }

    public static void setRedirectToHomeUrl(String value)
    {
        if (value == null)
            redirectToHomeUrl = "";
        else
            redirectToHomeUrl = value;
        // Keeps the server URL but empties the home URLs, so home URLs must be set after the
        // redirect.
        clearHomeUrls();
    }

    public static void setHomeUrls(ArrayList<String> value)
    {
        // Copies the elements, so later changes to the caller's list do not reach this one; null
        // simply empties the list.
        homeUrls.clear();
        if (value != null)
        {
            for (String homeUrl : value)
            {
                homeUrls.add(homeUrl);
            }
        }
    }

    /*
       If we change the Server Url, redirect urls are obviously no longer valid.
    */
    private static void clearRedirectAndHomeUrls()
    {
        redirectToHomeUrl = "";

        clearHomeUrls();
    }

    private static void clearHomeUrls()
    {
        homeUrls.clear();
    }

    public static String getApplicationName(Context context)
    {
        // labelRes is 0 when the manifest label is not a string resource, so the label must be
        // one.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    public static String getAppId()
    {
        return appId;
    }

    public static ArrayList<String> getHomeUrls()
    {
        return homeUrls;
    }

    public static String getRedirectToHomeUrl()
    {
        return redirectToHomeUrl;
    }

    public static String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * @return Always true.
     */
    public static boolean isBrandedApp()
    {
        return true;
    }

    /**
     * Nothing in this class changes it, so isVideoSupported returns true.
     */
    private static boolean videoSupported = true;
    public static boolean isVideoSupported()
    {
        return videoSupported;
    }

}
