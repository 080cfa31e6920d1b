/*
 * Fills in one server's login item view and keeps its looked-up children in a ViewHolder stored as
 * the view's tag, so later calls on the same view reuse it. setView is the entry point: it builds
 * or reuses the holder, then shows either the custom login page in a web view or the native
 * username and password form, wires listeners, labels and colors, and picks or downloads the
 * banner image. The other public methods take the same view later and read the holder back from
 * its tag, returning early or false when the view or tag is missing, so they act only after
 * setView has run on that view. Back navigation swaps between the web page and the native form,
 * which LoginWebViewClient also swaps when the page asks for it.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.springboard.WPCustomFeature;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPAsyncListenerServerList;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.util.Random;

public class LoginViewHandler {

    /**
     * Child views of one login item plus the banner URL expected for it; imageUrl lets a finished
     * image download check that the view still belongs to the same server.
     */
    class ViewHolder {
        TextView txtUsername;
        TextView txtPassword;
        TextView txtName;
        Button btnLogin;
        Button btnNewApp;
        ImageView bannerImg;
        View loadingView;
        ScrollView scrollView;
        WebView webView;
        ProgressBar spinnerView;
        ViewGroup vgItmContainer;
        ViewGroup vgLoginControls;
        ViewGroup vgRoot;
        String imageUrl;

    }

    /**
     * Owning activity, which supplies strings, resources, saved usernames, the login handler and
     * the toggling of controls around the web view.
     */
    private final LoginActivity activity;

    public LoginViewHandler(LoginActivity activity)
    {
        this.activity = activity;
    }

    public void setView(final View view, final WebServer server)
    {
        final ViewHolder vh = getViewHolder(view, server);

        setUpNewApp(server, vh);
        setUpWebView(server, vh);
        setListeners(server, vh);
        setUpLoginControls(vh);
        setLabels(server, vh);
        setColorMask(server, vh);

        handleLoginImage(server, vh, view);

        // Runs after setLabels, so the saved username is already in the field when focus is
        // chosen: an empty name gets focus, otherwise the cursor goes straight to the password.
        modifyIDs(vh);
        if (WPString.isNullOrWhiteSpace(vh.txtUsername.getText().toString()))
            vh.txtUsername.requestFocus();
        else
            vh.txtPassword.requestFocus();

        // Added last, so the setText in setLabels does not reach the activity; each setView adds
        // one more registration and voidView removes one, so the two calls are meant to pair up on
        // a reused view.
        vh.txtUsername.addTextChangedListener(activity);
    }

    private void setUpLoginControls(ViewHolder vh) {
        vh.vgLoginControls.setVisibility(View.VISIBLE);
    }

    /**
     * Only a server that points to a separate app shows this button, labelled with that app's name
     * and brand name and showing its launcher icon when an intent for its package resolves, or a
     * generic custom-app icon otherwise.
     */
    private void setUpNewApp(WebServer server, ViewHolder vh) {
        if (server.isNewApp())
        {
            vh.btnNewApp.setVisibility(View.VISIBLE);
            vh.btnNewApp.setText(activity.getString(R.string.wp_loginitem_newapp, server.getAppName(), server.getMyChartBrandName()));
            Intent intent = WPUtil.makeIntentFromPackageAndClassName(activity, server.getPackageName(), "");
            Drawable icon;
            if (WPUtil.isIntentSafe(activity, intent))
                icon = WPUI.getIconFromIntent(activity, activity.getPackageManager(), intent, false);
            else
                icon = WPAndroidAPI.getDrawable(activity, R.drawable.wp_springboard_customapp);
            // Rounds the minimum touch size from a float to the nearest int, e.g. 47.6 becomes 48;
            // setBounds is needed because setCompoundDrawables draws nothing for a drawable
            // without bounds.
            int minButtonDimension = (int)(activity.getResources().getDimension(R.dimen.wp_general_mintouchable) + 0.5F);
            icon.setBounds(new Rect(0, 0, minButtonDimension, minButtonDimension));
            vh.btnNewApp.setCompoundDrawables(icon, null, null, null);
        }
        else
        {
            vh.btnNewApp.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one of the two login forms: the custom page in the web view when the server has a
     * custom login URL, else the native fields inside the scroll view.
     */
    private void setUpWebView(WebServer server, ViewHolder vh) {
        WebView customWebView = vh.webView;

        WPAndroidAPI.setLayerType(customWebView, WPAndroidAPI.WPLayerType.SOFTWARE_LAYER);

        if (server.isCustomLogin()) {
            WebSettings webSettings = customWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            customWebView.setWebChromeClient(new WebChromeClient());
            // The client gets the holder so a page link can swap to the native form, and the
            // server's allowed hosts so it can decide which http links are offered to the browser.
            customWebView.setWebViewClient(new LoginWebViewClient(activity, vh, server.getAllowedHosts()));
            customWebView.loadUrl(server.getCustomLogin());
            customWebView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the native form's layout space while the web page
            // covers it.
            vh.scrollView.setVisibility(View.INVISIBLE);
        } else {
            customWebView.setVisibility(View.INVISIBLE);
            vh.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the activity's text watcher added by setView; a null view or a view with no holder
     * tag is ignored.
     */
    public void voidView(View view) {
        if (view == null)
            return;

        ViewHolder vh = (ViewHolder)view.getTag();
        if (vh != null) {
            vh.txtUsername.removeTextChangedListener(activity);
        }
    }

    /**
     * Clears the typed password; null views and views without a holder are left alone.
     */
    public void scrubPassword(View view)
    {
        if (view == null)
            return;

        ViewHolder vh = (ViewHolder)view.getTag();
        if (vh != null)
            vh.txtPassword.setText("");
    }

    /**
     * Children are looked up only on the first call for a view and then kept in the tag; imageUrl
     * is refreshed on every call with a non-null server, and that stored value is what loadBitmap
     * compares against when a download finishes.
     */
    private ViewHolder getViewHolder(View view, WebServer server){
        ViewHolder vh = (ViewHolder)view.getTag();

        if( vh == null ){
            vh = new ViewHolder();
            vh.txtUsername = (TextView) view.findViewById(R.id.wp_LoginItem_txtUserName);
            vh.txtPassword = (TextView) view.findViewById(R.id.wp_LoginItem_txtPassword);
            vh.txtName = (TextView) view.findViewById(R.id.wp_LoginItem_Name);
            vh.btnLogin = (Button) view.findViewById(R.id.wp_LoginItem_btnLogin);
            vh.bannerImg = (ImageView)view.findViewById(R.id.wp_LoginItem_BannerImg);
            vh.loadingView = view.findViewById(R.id.wp_LoginItem_LoadingContainer);
            vh.spinnerView = (ProgressBar)view.findViewById(R.id.wp_LoginItem_ImageLoading);
            vh.scrollView = (ScrollView)view.findViewById(R.id.wp_LoginItem_ScrollView);
            vh.webView = (WebView)view.findViewById(R.id.wp_LoginItem_WebView);
            vh.vgItmContainer = (ViewGroup)view.findViewById(R.id.wp_LoginItem_Container);
            vh.vgRoot = (ViewGroup)view.findViewById(R.id.wp_LoginItem_Root);
            vh.btnNewApp = (Button) view.findViewById(R.id.wp_loginitem_newapptxt);
            vh.vgLoginControls = (ViewGroup) view.findViewById(R.id.wp_loginitem_logincontrols);
            view.setTag(vh);
        }

        if (server != null) //in case the holder was created for light weight actions and there is no server
        {
           vh.imageUrl = server.getLoginImageURL();
        }

        return vh;
    }

    /**
     * Gives the username, password and login button fresh random ids, then rebuilds the focus
     * chain username to password to button in both directions, since next-focus links refer to
     * views by id.
     */
    private void modifyIDs(ViewHolder vh) {
        Random rand = new Random();
        int userId = generateID(rand), passID = generateID(rand), loginID = generateID(rand);

        vh.txtUsername.setId(userId);
        vh.txtPassword.setId(passID);
        vh.btnLogin.setId(loginID);

        vh.txtUsername.setNextFocusDownId(passID);
        vh.txtUsername.setNextFocusRightId(passID);

        vh.txtPassword.setNextFocusUpId(userId);
        vh.txtPassword.setNextFocusLeftId(userId);
        vh.txtPassword.setNextFocusDownId(loginID);
        vh.txtPassword.setNextFocusRightId(loginID);

        vh.btnLogin.setNextFocusUpId(passID);
        vh.btnLogin.setNextFocusLeftId(passID);
    }

    /**
     * Draws random ints, passed through Math.abs, until one matches no view in the activity; e.g.
     * if 12345 is already used, another number is drawn.
     */
    private int generateID(Random rand) {
        int newID = Math.abs(rand.nextInt());
        while( activity.findViewById(newID) != null )
            newID = Math.abs(rand.nextInt());

        return newID;
    }

    /**
     * Hints come from the server's own labels, and the username is prefilled with whatever the
     * activity saved for this server.
     */
    private void setLabels(WebServer server, ViewHolder vh) {
        vh.txtUsername.setHint(server.getLoginIDLabel());
        vh.txtPassword.setHint(server.getLoginPWLabel());
        vh.txtUsername.setText(activity.getSavedUsername(server));
        vh.txtName.setText(server.getName());
    }

    private void setListeners(final WebServer server, final ViewHolder vh) {
        vh.txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Key-down events and calls without a KeyEvent are accepted; any other key action
                // returns false and is left to the default handling.
                if( event == null || event.getAction() == KeyEvent.ACTION_DOWN ){
                    // IME_ACTION_UNSPECIFIED has the same value, 0, as IME_NULL, which is passed
                    // for an Enter key press, so Enter in the password field also logs in.
                    if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_UNSPECIFIED ){
                        activity.handleLoginAttempt(server, vh.txtUsername, vh.txtPassword);
                        return true;
                    }
                }
                return false;
            }
        });


        // The button and the keyboard action both pass the field views, so the activity reads the
        // entered values itself at the moment of the attempt.
        vh.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.handleLoginAttempt(server, vh.txtUsername, vh.txtPassword);
            }
        });

        View.OnClickListener launchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                launchNewApp(server);
            }
        };

        vh.btnNewApp.setOnClickListener(launchListener);

    }

    /**
     * Builds an intent from the server's package name alone and passes it with the app name to
     * launchIntentOrPlayStore; the new-app button calls this too.
     */
    public void launchNewApp(WebServer server)
    {
        Intent intent = WPUtil.makeIntentFromPackageAndClassName(activity, server.getPackageName(), "");
        WPUtil.launchIntentOrPlayStore(activity, intent, server.getAppName(), false, 0, WPCustomFeature.WPFeatureType.APP);
    }

    /**
     * SCREEN only lightens, so the item's background moves toward the server color; mutate() gives
     * this drawable its own state so the filter does not reach other views drawn from the same
     * resource.
     */
    private void setColorMask(WebServer server, ViewHolder vh) {
        int colorMask = server.getLoginColor();

        Drawable buttonDrawable = vh.vgRoot.getBackground();
        buttonDrawable.mutate();
        buttonDrawable.setColorFilter(new PorterDuffColorFilter(colorMask, PorterDuff.Mode.SCREEN));
        setButtonColor(colorMask, vh);
    }

    /**
     * The login button's dark base color is adjusted by WPUI against the server color and applied
     * with MULTIPLY, which darkens the button background toward it.
     */
    private void setButtonColor(int colorMask, ViewHolder vh) {

        int color = activity.getResources().getColor(R.color.BigButtonDark);
        color = WPUI.getReadableSaturatedColor(activity, color, colorMask, true);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Drawable buttonDrawable = vh.btnLogin.getBackground();
        buttonDrawable.mutate();
        buttonDrawable.setColorFilter(filter);

        // Above API 10 only, the new-app button gets a LIGHTEN filter from the server color
        // converted to a background shade and adjusted against the base text color; on older
        // versions it keeps its own background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            int baseDefaultColor = activity.getResources().getColor(R.color.BaseText);
            color = WPUI.convertColor(activity, colorMask, WPUI.UserColorEnum.BACKGROUND);
            color = WPUI.getReadableSaturatedColor(activity, baseDefaultColor, color, false);

            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.LIGHTEN);
            buttonDrawable = vh.btnNewApp.getBackground();
            buttonDrawable.mutate();
            buttonDrawable.setColorFilter(filter);
        }
    }

    /**
     * The first three cases show an image at once; only the last shows the loading view and waits
     * on the network. The URL comparison ignores case, and a blank login URL counts as matching
     * the image handle.
     */
    @SuppressWarnings("deprecation")
    private void handleLoginImage(final WebServer server, ViewHolder vh, final View view) {
        if (server.getLoginImage() != null) {
            // If login image has been previously set, use it
            setupBitmap(vh.bannerImg, vh.loadingView, server.getLoginImage());
        } else if (server.getImage() != null && (WPString.isNullOrWhiteSpace(server.getLoginImageURL()) || server.getLoginImageURL().equalsIgnoreCase(server.getImageHandle()))) {
            // This if the server has a big branding image, and the loginImageHandle is the same as the standard Image Handle
            setupBitmap(vh.bannerImg, vh.loadingView, server.getImage());
        } else if (WPString.isNullOrWhiteSpace(server.getImageHandle())) {
            // No image handle, use the default banner
            setupResource(vh.bannerImg, vh.loadingView, R.drawable.branding_orgbanner);
        } else {
            // If all else fails, setup listeners and download image
            loadBitmap(view, server, vh.bannerImg, vh.loadingView);
        }
    }

    private void setupResource(ImageView bannerImg, View loadingView, int resourceId) {
        bannerImg.setImageResource(resourceId);
        loadingView.setVisibility(View.GONE);
        bannerImg.setVisibility(View.VISIBLE);
    }

    /**
     * Used from the download callback: it finds the holder again from the tag, passing a null
     * server so the stored imageUrl stays unchanged.
     */
    private void setupBitmap(View v, Bitmap banner) {
        ViewHolder vh = getViewHolder(v, null);
        setupBitmap(vh.bannerImg, vh.loadingView, banner);
    }

    /**
     * A null bitmap leaves the loading view showing instead of an empty banner.
     */
    private void setupBitmap(ImageView bannerImg, View loadingView, Bitmap banner) {
        if (banner != null) {
            bannerImg.setImageBitmap(banner);
            loadingView.setVisibility(View.GONE);
            bannerImg.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            bannerImg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view before starting the download and runs it without a progress dialog,
     * so the rest of the item stays usable while the image loads.
     */
    public void loadBitmap(final View view, final WebServer server, final ImageView bannerImg, final View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        bannerImg.setVisibility(View.GONE);
        WPAsyncTask<Bitmap> task = new WPAsyncTask<Bitmap>(activity, new WPAsyncListenerServerList<Bitmap>(view, server) {

            @Override
            public void onTaskCompleted(Bitmap banner) {
                boolean set = false;
                ViewHolder viewHolder = (ViewHolder)v.getTag();
                if( banner != null ){
                    // Cached on the server even when this view no longer shows it, so the next
                    // setView for this server takes the first branch of handleLoginImage and skips
                    // the download.
                    server.setLoginImage(banner);

                    // Verify that the image which just loaded is the correct one for
                    // the view which is still loaded. There are times when the image is loaded
                    // and it actually defers loading due to the view being in the process of being moved
                    // or loaded itself. In this case, it will still use the current bitmap of the image.

                    if (viewHolder != null && !WPString.isNullOrWhiteSpace(viewHolder.imageUrl) &&
                            viewHolder.imageUrl.equals(server.getLoginImageURL())) {
                        setupBitmap(v, banner);
                        set = true;
                    }
                }
                // A null bitmap or a URL mismatch both end in removeImage, the text-only layout.
                if(!set)
                    removeImage(viewHolder);
            }

            @Override
            public void onTaskFailed(WPCallInformation failedInformation) {
                // A failed download ends in the same text-only layout as a missing image.
                removeImage((ViewHolder)v.getTag());
            }
        });
        task.setShowDialog(false);
        task.getImageFromUrl(server.getLoginImageURL());
    }

    /**
     * With the banner and spinner hidden, the server name is centered vertically by adding
     * CENTER_VERTICAL to its RelativeLayout parameters.
     */
    private void removeImage(ViewHolder viewHolder){
        viewHolder.bannerImg.setVisibility(View.GONE);
        viewHolder.spinnerView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) viewHolder.txtName.getLayoutParams();
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        viewHolder.txtName.setLayoutParams(tvParams);
    }

    /**
     * Posting runs the scroll after the layout pass the keyboard causes, so getTop reflects the
     * new layout; a username top of 240 scrolls to 230, leaving 10 px above the field.
     */
    public void onKeyboardChange(final View view, final WebServer server, boolean show)
    {
        if (show && view != null)
        {
            final ViewHolder vh = getViewHolder(view, server);
            vh.scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    vh.scrollView.scrollTo(0, vh.txtUsername.getTop() - 10);
                }
            });
        }
    }

    /**
     * A back press first returns from the native form to the custom page when that applies, then
     * steps back in the page history; false means neither applied.
     */
    public boolean onBackPressed(View view, final WebServer server) {
        if (view == null)
            return false;

        ViewHolder vh = (ViewHolder)view.getTag();
        if (vh == null)
            return false;

        WebView webView = vh.webView;

        if (canSwitchToWebView(view, server)) {
            backToCustom(view);
            activity.hideControlsForWebView(webView, false);
            return true;
        }

        if (webView.canGoBack()) {
            // An index of 0 or 1 means this step lands on the first entry in history, so the
            // activity is told to show its controls again.
            boolean wentHome = (webView.copyBackForwardList().getCurrentIndex() <= 1);
            webView.goBack();
            if (wentHome) {
                activity.hideControlsForWebView(webView, false);
            }
            return true;
        }

        return false;
    }

    /**
     * Checks the same two cases onBackPressed acts on, so true means a back press there will be
     * consumed.
     */
    public boolean canGoBack(View view, final WebServer server) {
        if (view == null)
            return false;

        ViewHolder vh = (ViewHolder)view.getTag();
        if (vh == null)
            return false;

        return (vh.webView.canGoBack() || canSwitchToWebView(view, server));
    }

    /**
     * Reverses the opening animation in LoginWebViewClient: the web view becomes visible as the
     * native form animates out, and the form is hidden when that animation ends.
     */
    public void backToCustom(View view) {
        if (view == null)
            return;

        final ViewHolder vh = (ViewHolder)view.getTag();
        if (vh == null)
            return;

        Animation ani = AnimationUtils.loadAnimation(activity, R.anim.myc_pseudobackingactivity);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vh.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vh.scrollView.setVisibility(View.INVISIBLE);
            }
        } );
        vh.scrollView.startAnimation(ani);

        Animation ani2 = AnimationUtils.loadAnimation(activity, R.anim.myc_pseudobackedtoactivity);
        ani2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        } );
        // The web view's entry starts halfway through the form's exit, e.g. 200 ms into a 400 ms
        // animation.
        ani2.setStartOffset(ani.getDuration()/2);
        vh.webView.setAnimation(ani2);
    }

    /**
     * True only for a custom-login server whose web view is present but not visible, which is the
     * state after the page switched to the native form.
     */
    public boolean canSwitchToWebView(View view, final WebServer server) {
        if (!server.isCustomLogin())  // This means we are already on the default login
            return false;

        if( view != null && view.getTag() != null && view.getTag() instanceof ViewHolder ){
            WebView webView = ((ViewHolder)view.getTag()).webView;
            // If we have the default login showing, but we can go back (to custom login and beyond)
            return webView.getVisibility() != View.VISIBLE;
        } else {
            return false;
        }
    }
}
