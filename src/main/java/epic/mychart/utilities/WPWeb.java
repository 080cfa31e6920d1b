package epic.mychart.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.Toast;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Miscellaneous web-related functions.
 */
public class WPWeb
{
    /** Encode the specified string so that '#' characters survive being passed along in a URL. */
    public static String safeEncode(String urlToEncode) {
        // check for empty or whitespace string
        if (WPString.isNullOrWhiteSpace(urlToEncode)) {
            // Null, empty and whitespace-only input all yield an empty string rather than null.
            return "";
        }

        // Only '#' is encoded and every other character passes through unchanged. The pattern is
        // read as a regex, and '#' has no regex meaning there.
        return urlToEncode.replaceAll("#", "%23");
    }

    /** Returns true if the URL has a host and that host is not in the allowed hosts */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(String url, ArrayList<String> allowedHosts)
    {
        // Null input and URLs with no host part, such as relative URLs, return false, so only URLs
        // with a host can be handed off.
        if ((url == null) || (allowedHosts == null)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (WPString.isNullOrEmpty(host)) {
            return false;
        }

        // Only the URL host is lowercased, so entries in allowedHosts must already be lowercase to
        // match.
        String lowercaseUrlHost = host.toLowerCase(Locale.US);

        for (String allowedHost : allowedHosts) {
            if (lowercaseUrlHost.equals(allowedHost)) {
                return false;
            }
        }
        return true;
    }

    /** Returns true if the URL has a host and that host is not the allowed host */
    public static boolean applicationShouldHandleUrlWithAllowedHost(String url, String allowedHost)
    {
        ArrayList<String> allowedHosts = new ArrayList<>(1);
        // Lowercased here so it can match the lowercased URL host. allowedHost must not be null.
        allowedHosts.add(allowedHost.toLowerCase(Locale.US));

        return applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts);
    }

    /**
     * Look up an appropriate browser and launch it to open a link
     * @param context the activity launching the web link
     * @param linkUrl the web link URL to be launched in a browser
     */
    public static void launchBrowser(Activity context, String linkUrl)
    {
        if (!WPString.isNullOrEmpty(linkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            // NEW_TASK starts the browser in its own task rather than on this activity's back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // When WPUtil.isIntentSafe rejects the intent, a long toast is shown instead of
            // starting the activity.
            if (WPUtil.isIntentSafe(context, intent)) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sets a cookie to make sure that the mobile version of the website loads.
     * The {@code "MobileOptimizedMode=True;"} cookie is set for the scheme and host of the given URI.
     *
     * @param uri the URI whose scheme and host the cookie is set for
     */
    public static void setMobileOptimizedCookie(Uri uri){
        // Create the cookie's scheme + host so Android knows what domain the cookies to be set correspond with.
        String cookieDomain  = uri.getScheme() + "://" + uri.getHost();
        // Only scheme and host are kept, so the port, path and query of the URI are dropped. A URI
        // without a scheme or host puts the text "null" in that part.
        WPWeb.setMobileOptimizedCookieInDomain(cookieDomain);
    }


    /**
     * Sets the {@code "MobileOptimizedMode=True;"} cookie for the given domain.
     * @param ehrLaunchDomain (just the URL scheme + host)
     */
    public static void setMobileOptimizedCookieInDomain(String ehrLaunchDomain)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(ehrLaunchDomain, "MobileOptimizedMode=True;");
    }
}
