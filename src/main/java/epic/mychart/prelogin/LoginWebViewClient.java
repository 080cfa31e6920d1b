/*
 * Decides how links in the custom login page are handled and keeps the activity's controls in step
 * with whether the page is at its starting URL. epicmychart links either slide from the web page
 * to the native form or open an app by package id; http(s) links that WPWeb selects against the
 * allowed hosts are offered to a browser, other http(s) links load in place, and any other scheme
 * goes to an outside view intent. homeUri holds the first page URL and is moved when the web view
 * has no back history, and page callbacks compare against it when calling hideControlsForWebView.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class LoginWebViewClient extends WebViewClient {

    /**
     * Filled once in the constructor; when empty, http links are judged against the home page's
     * host instead.
     */
    private final ArrayList<String> allowedHosts = new ArrayList<>(1);

    private final LoginViewHandler.ViewHolder viewHolder;
    private final LoginActivity activity;
    /**
     * Lower-cased start URL of the login page; null until the first page starts.
     */
    private Uri homeUri;

    public LoginWebViewClient(LoginActivity activity, LoginViewHandler.ViewHolder vh, Collection<? extends String> allowed) {
        super();
        viewHolder = vh;
        this.activity = activity;

        if (allowed != null && allowed.size() > 0)
        {
            allowedHosts.addAll(allowed);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// A fixed locale keeps case folding independent of the device language, so scheme and host
		// checks are case-insensitive; outgoing links still use the original url.
		String lowerUrl = url.toLowerCase(Locale.US);

        Uri uri = Uri.parse(lowerUrl);
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        // The authority includes any port, so a host such as example.org:8443 is compared whole.
        String host = uri.getAuthority();

        if (scheme == null || host == null)
            return false;

        if (scheme.equals("epicmychart")) {
            // If we have the epicmychart:// schema, it is a request for an epic action, check the host
            if (host.equals("openlogin")) {
                final Animation ani = AnimationUtils.loadAnimation(viewHolder.webView.getContext(), R.anim.myc_pseudoopeningactivity);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewHolder.webView.setVisibility(View.GONE);
                    }
                } );
                viewHolder.webView.startAnimation(ani);

                Animation ani2 = AnimationUtils.loadAnimation(viewHolder.webView.getContext(), R.anim.myc_pseudoopenedactivity);
                ani2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        viewHolder.scrollView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                // The native form starts entering halfway through the web view's exit, e.g. 150 ms
                // into a 300 ms animation.
                ani2.setStartOffset(ani.getDuration()/2);
                viewHolder.scrollView.setAnimation(ani2);

                activity.hideControlsForWebView(webView, true);
                return true;
            } else if (host.equals("googleplay")) {
                // If we have the googleplay host on an epicmychart uri, then we have a google play url
                // Extract appID from Url and launch data

                List<String> pathSegments = uri.getPathSegments();
                int numPathSegments = pathSegments.size();
                String id = "";
                String name = "";
                if (numPathSegments > 0)
                {
                    id = pathSegments.get(numPathSegments-1);
                    if (numPathSegments > 1)
                    {
                        name = pathSegments.get(numPathSegments-2);
                    }
                }

                Intent intent = WPUtil.makeIntentFromPackageAndClassName(activity, id, "");
                WPUtil.launchIntentOrPlayStore(activity, intent, name, false, -1, WPCustomFeature.WPFeatureType.APP);
                return true;
            }
        } else if (scheme.equals("http") || scheme.equals("https")) {
            // The configured host list is used when present, else the home page's host; a URL
            // WPWeb accepts is stored on the activity and the user gets a yes/no alert instead of
            // the page loading.
            if ((allowedHosts.isEmpty() && WPWeb.applicationShouldHandleUrlWithAllowedHost(lowerUrl, homeUri.getHost())) || (!allowedHosts.isEmpty() && WPWeb.applicationShouldHandleUrlWithAllowedHosts(lowerUrl, allowedHosts))) {
                activity.setOutUrl(url);
                activity.displayYesNoAlert(R.string.web_gotobrowser, 0, R.string.web_yes, R.string.web_no, url);
                return true;
            }
            else {
                // Otherwise display the web view like usual
                activity.hideControlsForWebView(webView, !isGoingHome(lowerUrl, null));
                // Returning false lets the web view load the link itself.
                return false;
            }
        }

        // Otherwise, launch an activity where we hope an available app can parse the data
        Intent outIntent = WPIntent.getViewIntent(Uri.parse(url), null);
        WPUtil.launchIntentOrPlayStore(activity, outIntent, "UNKNOWN", false, 0, WPCustomFeature.WPFeatureType.UNKNOWN);
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // At home, history is cleared so the first page has nothing to go back to, and the
        // activity shows its controls again.
        boolean isHome = isGoingHome(url.toLowerCase(Locale.US), view);
        if (isHome) {
            view.clearHistory();
        }
        activity.hideControlsForWebView(view, !isHome);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Sets home only when none exists, so the first page started becomes home.
        setHome(url, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideControlsForWebView(view, !isGoingHome(url.toLowerCase(Locale.US), view));
    }

    /**
     * With no back history the URL becomes home by force and counts as home; otherwise home is
     * kept and compared for equality, e.g. reaching the start URL again from a deeper page returns
     * true. A null view always takes the comparison path.
     */
    private boolean isGoingHome(String url, WebView v) {
        Uri newhomeUri = Uri.parse(url);
        // If we haven't gone back and forward yet, we are going home, no matter what!
        if (v != null && !v.canGoBack()) {
            setHome(newhomeUri, true);
            return true;
        } else {
            setHome(newhomeUri, false);
            return homeUri.equals(newhomeUri);
        }
    }

    private void setHome(String newHome, boolean canForce) {
        if (canForce || homeUri == null) {
            setHome(Uri.parse(newHome.toLowerCase(Locale.US)), true);
        }
    }

    private void setHome(Uri newHome, boolean canForce) {
        if (canForce || homeUri == null) {
            homeUri = newHome;
        }
    }
}
