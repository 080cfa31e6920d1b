package epic.mychart.prelogin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.LockingViewPager;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.AuthenticateResponse.LoginResultType;
import epic.mychart.general.CustomStrings;
import epic.mychart.open.IWPApplication;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPAnimations;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Login screen that pages through the user's preferred organizations, one page per server,
 * recoloring the action bar per page. It also watches username edits and layout changes to track
 * the soft keyboard.
 */
public class LoginActivity extends PreLoginMyChartActivity implements ViewPager.OnPageChangeListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener
{
    @Override
    protected int preferencesRequestCode()
    {
        return REQUEST_PREFERENCES;
    }

    private static final long ACTION_BAR_ANIMATION_DURATION_IN_MILLIS = 250;

    // These values are stored inside the Intent to switch between the activities
    private static final String PREFERRED_ORGS = "mychart.prelogin.LoginActivity.Extras_Preferred_Orgs";
    private static final String SELECTED_ORG = "mychart.prelogin.LoginActivity.Extras_Selected_Org";
    private static final String USERNAME = "mychart.prelogin.LoginActivity.Extras_UserName";

    public boolean softKeyboardOut;
    public static boolean didChangeList;

    private static int currentPosition; // Stored as member variable to the class so we can retain
                                        // the position in the case that we return from a webview
                                        // without having the Bundle set the instance state

    private final ArrayList<WebServer> serverList = new ArrayList<>();
    private final HashMap<String, String> usernameMap = new HashMap<>();

    private static final String STATE_AREGOINGTOSPRINGBOARD = "agts";
    private static final String STATE_ISLOGINHIDDEN = "ilh";
    private static final String STATE_USERNAME = "LoginActivity.State_Username";
    private static final String STATE_DIDLOGIN = "LoginActivity.State_DidLogin";

    private LockingViewPager pager;
    private ViewGroup indicatorContainer;
    private View rightArrow;
    private View leftArrow;
    private View rootView;
    private LoginAdapter adapter;

    private boolean instanceStateRestored = false;
    private boolean didLogin = false;
    private boolean eulaAccepted = false;
    private boolean goingToSpringBoard;     // true if we are being closed to go to the springboard
    private boolean loginHidden;
    private int oldColor; // Holds the value of the color we are animating away from

    private String orgIDs;      // We will always want a list of string org ids for our preferred list.
                                // Store it for quicker reference.

    private String outUrl;

    // Objects to color the action bar
    private ColorDrawable actionBarBackground;
    private ObjectAnimator actionBarBackgroundAnimator;

    private static final int REQUEST_WEBSERVER = 2;
    private static final int REQUEST_EULA = 3;
    private static final int REQUEST_PREFERENCES = 4;

    /**
     * Creates an intent to be used for launching this activity.
     * @param context The context used to start this activity.
     * @param selectedOrg The index of the currently selected organization that is the most
     *                    appropriate for the user.
     * @param preferredOrganizations A list of user selected organizations.
     * @return An intent that can be started with context#startActivity(Intent).
     */
    public static Intent makeIntent(Activity context, int selectedOrg, ArrayList<WebServer> preferredOrganizations)
    {
        // selectedOrg is only applied when no position other than zero is already kept; see
        // getServers.
        Intent intent = makeIntent(context);
        addDataToIntent(intent, selectedOrg, preferredOrganizations);
        return intent;
    }

    private static Intent makeIntent(Activity context)
    {
        return new Intent(context, LoginActivity.class);
    }

    private static void addDataToIntent(Intent intent, int selectedOrg, ArrayList<WebServer> preferredOrganizations)
    {
        intent.putExtra(SELECTED_ORG, selectedOrg);
        intent.putExtra(PREFERRED_ORGS, preferredOrganizations);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Reset on every creation so isDataReady and getServers start from an unchanged list.
        didChangeList = false;

        handleQuittingApp();

        // handleQuittingApp may finish the activity; nothing below should run in that case.
        if (isFinishing())
        {
            return;
        }

        //if EULA isn't accepted, launch the eula,
        //followed by the server selection
        eulaAccepted = Storage.getApplicationBoolean("Preference_EULAAccepted_01", false);
        if (eulaAccepted)
        {
            //if orgIDs don't exist, launch server selection
            boolean hasPreferredOrgs = havePreferredList(false);
            if (!hasPreferredOrgs)
            {
                launchServerSelection();
            }
            else if (DeviceTimer.isDeviceTimedOut() || areLoggingOut() || (instanceStateRestored && !goingToSpringBoard))
            {
                // The activity was quit (not finished, they still exist in the activity stack) or they were logged out.
                // We will have them log in again.
                loginHidden = false;
                goingToSpringBoard = false;
            }
            else
            {
                // Already signed in with a valid session: go straight to the main activity. These
                // two flags make doLoad skip loading servers and make areStayingHere return false.
                Intent intent = new Intent(this, ((IWPApplication) getApplication()).getMainActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                loginHidden = true;
                goingToSpringBoard = true;
            }
        }
        else
        {
            launchEULA();
        }
    }

    @Override
    protected void onStart()
    {
        handleQuittingApp();

        // Passing true forces the org IDs to be reread here, unlike onResume, which uses the
        // cached value.
        if (areStayingHere(true))
        {
            WPLocale.reset(getResources()); // Reset the locale when we come back to the login page
            CustomStrings.removeAll(); // Remove the default strings (So they aren't bleeding into
                                       // each other)
        }

        super.onStart();
    }

    private void reskinActionBar(int position)
    {
        // position must be a valid index; callers pass getCurrentPosition.
        if (serverList != null && serverList.size() > 0)
        {
            WebServer server = serverList.get(position);
            int defaultColor = getResources().getColor(R.color.BaseText);
            int serverColor = server.getLoginColor();
            int newColor = WPUI.getReadableSaturatedColor(this, defaultColor, serverColor, true);

            // The first call sets the drawable without animating. Later calls animate from
            // oldColor, which must be updated after every change.
            if (actionBarBackground == null)
            {
                actionBarBackground = new ColorDrawable(newColor);
                actionBar.setBackgroundDrawable(actionBarBackground);
            }
            else
            {
                actionBarBackgroundAnimator = WPAndroidAPI.animateActionBarBackground(actionBar, actionBarBackground, actionBarBackgroundAnimator, newColor, oldColor, ACTION_BAR_ANIMATION_DURATION_IN_MILLIS);
            }
            oldColor = newColor;

            setTitle(server.getMyChartBrandName());
        }
    }

    @Override
    public void onResume()
    {
        handleQuittingApp();

        if (areStayingHere(false))
        {
            didLogin = false;
            Session.clear();
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_WEBSERVER:
                // Org IDs are reread from storage because the selection screen may have changed
                // them. A result other than RESULT_OK changes nothing.
                if (resultCode == RESULT_OK)
                {
                    // If we don't have an orgID, or we didn't find a list of orgs, then we should quit
                    if (!havePreferredList(true))
                    {
                        finish();
                        break;
                    }
                    else
                    {
                        didSelectServer(data);
                        break;
                    }
                }
                break;
            case REQUEST_EULA:
                // Any EULA result other than OK or CANCELED is ignored.
                switch (resultCode)
                {
                    case RESULT_OK:
                        eulaAccepted = true;
                        launchServerSelection();
                        return;
                    case RESULT_CANCELED:
                        finish();
                        return;
                }
                break;
            case REQUEST_PREFERENCES:
                if(WPApplication.isBrandedApp())
                {
                    // Redraw the options menu.
                    supportInvalidateOptionsMenu();
                }
                break;
            default:
                // For any other request, a result without a non-empty PREFERRED_ORGS list closes
                // the activity.
                if (!serversAreAvailable(data))
                {
                    finish();
                    break;
                }
                break;
        }
    }

    @Override
    protected void doLoad()
    {
        // After the springboard was launched there is nothing to load here.
        if (!isFinishing() && !goingToSpringBoard)
        {
            getServers();
        }
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_AREGOINGTOSPRINGBOARD, goingToSpringBoard);
        outState.putBoolean(STATE_ISLOGINHIDDEN, loginHidden);
        outState.putBoolean(STATE_DIDLOGIN, didLogin);
        outState.putSerializable(STATE_USERNAME, usernameMap);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        goingToSpringBoard = savedInstanceState.getBoolean(STATE_AREGOINGTOSPRINGBOARD);
        loginHidden = savedInstanceState.getBoolean(STATE_ISLOGINHIDDEN);
        didLogin = savedInstanceState.getBoolean(STATE_DIDLOGIN);
        // packInstanceState always writes this key; a bundle lacking it would make putAll fail.
        usernameMap.putAll((HashMap<String, String>) savedInstanceState.getSerializable(STATE_USERNAME));
        instanceStateRestored = true;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        // The server list is handed over across a configuration change so the phonebook isn't
        // queried again.
        return serverList;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean unpackNonConfigurationInstance(Object data)
    {
        if (data != null)
        {
            serverList.addAll((Collection<WebServer>) data);
        }

        // True only when at least one server carried over.
        return serverList.size() > 0;
    }

    @Override
    protected void setupBasicLayout()
    {
        pager = (LockingViewPager) findViewById(R.id.Login_Pager);
        // For example, density 2.0 gives 10px, then rounded to an int below.
        float marginDp = 5 * getResources().getDisplayMetrics().density; // The margin size is 5dp
        pager.setOnPageChangeListener(this);
        pager.setPageMargin(Math.round(marginDp));

        indicatorContainer = (ViewGroup) findViewById(R.id.Login_IndicatorContainer);

        rightArrow = findViewById(R.id.Login_RightArrow);
        leftArrow = findViewById(R.id.Login_LeftArrow);

        adapter = new LoginAdapter(this, serverList);

        rootView = findViewById(R.id.Login_FrameParent);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void displayData()
    {
        if (areStayingHere(false))
        {
            // An empty list means no usable server was found, so selection is offered again.
            if (serverList.size() == 0)
            {
                launchServerSelection();

                // The prompt was waiting to show until after the preferred providers were selected.
                // Since those preferred providers were selected, the prompt should appear again so that
                // the user can select a provider right away.
                Storage.setApplicationString("PrefOrgId", "");
            }
            else
            {
                int currentPosition = getCurrentPosition();
                indicatorContainer.removeAllViews();
                if(serverList.size() > 1)
                {
                    indicatorContainer.setVisibility(View.VISIBLE);
                    // density is truncated before doubling. For example, 2.625 gives 2 * 2 = 4px
                    // and 1.5 gives 2px.
                    int spacing = 2 * (int) getResources().getDisplayMetrics().density;

                    for (int i = 0; i < serverList.size(); i++)
                    {
                        ImageView image = new ImageView(this);
                        // Dots are added in serverList order, so child i of indicatorContainer is
                        // the dot for page i. onPageSelected relies on this.
                        if (i == currentPosition)
                        {
                            image.setImageResource(R.drawable.dotindicator_full);
                        }
                        else
                        {
                            image.setImageResource(R.drawable.dotindicator_empty);
                        }
                        image.setPadding(spacing, spacing, spacing, spacing);
                        indicatorContainer.addView(image);
                    }
                }
                else
                {
                    indicatorContainer.setVisibility(View.GONE);
                }

                pager.setAdapter(adapter);
                pager.setCurrentItem(currentPosition, false); // We don't want to animate here, passing false allows us to set the pager
                                                              // directly to the position we want without showing all the other pages until
                                                              // it gets to that position.

                Storage.setApplicationString("PrefOrgId", serverList.get(currentPosition).getOrgID());

                arrowVisibilityInPosition(currentPosition, false);
                reskinActionBar(currentPosition);
            }
        }
    }

    @Override
    protected boolean isDataReady()
    {
        // A changed list is not ready even if non-empty, which forces getServers to requery.
        return serverList.size() > 0 && !didChangeList;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated only once. Branded apps without a valid custom phonebook get no
        // server selection item.
        if (menu.findItem(R.id.LoginMenu_ServerSelect) == null)
        {
            if(!WPApplication.isBrandedApp() || PreLoginUtil.hasValidCustomPhonebook())
            {
                getMenuInflater().inflate(R.menu.login, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.LoginMenu_ServerSelect)
        {
            launchServerSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean areStayingHere(boolean getPreferredOrgIds)
    {
        // Requires all four: not finishing, preferred org IDs present, not headed to the
        // springboard, and the EULA accepted.
        return !isFinishing() && havePreferredList(getPreferredOrgIds) && !goingToSpringBoard && eulaAccepted;
    }

    private void setServerUrl(WebServer server)
    {
        WPApplication.setServerUrl(server.getUrl());
    }

    private void getServers()
    {
        // Branded apps without a valid custom phonebook always show exactly the one branded
        // server, whatever was stored.
        if (WPApplication.isBrandedApp() && !PreLoginUtil.hasValidCustomPhonebook())
        {
            // Ignore any changes to the serverlist. Just be sure that it contains the one branded
            // server.
            didChangeList = false;
            supportInvalidateOptionsMenu();
            serverList.clear();
            serverList.add(WebServer.createBrandedServerItem(this));
            PreLoginUtil.replacePreferred(serverList);
            displayData();
        }
        else if (didChangeList)
        {
            //if the list of servers was changed, we need to requery
            //to get the new ones
            didChangeList = false;
            // The phonebook must be queried again to pick up the changed selection. With no org
            // IDs left there is nothing to show, so the activity closes.
            if (!WPString.isNullOrWhiteSpace(orgIDs))
            {
                List<String> list = WPUtil.parseDelimited(orgIDs, '^');
                loadPreferredOrgs(list);
            }
            else
            {
                finish();
            }
        }
        //if we have no servers yet, we need to get them
        else if (serverList.size() == 0)
        {

            // We also check if there was a preferred list passed in with the intent.
            List<WebServer> existingList = getIntent().getParcelableArrayListExtra(PREFERRED_ORGS);
            if (existingList != null && !existingList.isEmpty())
            {
                serverList.addAll(existingList);
                // Zero can't be told apart from "no position yet", so a kept position of zero is
                // replaced by the intent's selected org.
                currentPosition = currentPosition > 0 ? currentPosition : getIntent().getIntExtra(SELECTED_ORG, 0);
                int position = getCurrentPosition();

                String username = getIntent().getStringExtra(USERNAME);
                if(!WPString.isNullOrWhiteSpace(username))
                {
                    // An username passed in the intent belongs to the org at the starting page
                    // only.
                    usernameMap.put(serverList.get(position).getOrgID(), username);
                }
                displayData();
            }
            else if (!WPString.isNullOrWhiteSpace(orgIDs))
            {
                List<String> list = WPUtil.parseDelimited(orgIDs, '^');
                // A delimiter-only string parses to nothing; the list then stays empty and nothing
                // is displayed.
                if (!list.isEmpty())
                {
                    loadPreferredOrgs(list);
                }
            }
        }
        else
        {
            displayData();
        }
    }

    private void loadPreferredOrgs(final List<String> orgIDList)
    {
        // get the phonebook so we can start building
        WPPhoneBookService.getPhonebook(this, new WPPhoneBookService.GetPhonebookCallback()
        {
            @Override
            public void onGetPhonebook(WPList<WebServer> servers)
            {
                // The list is rebuilt from scratch, so anything loaded earlier is dropped even if
                // some preferred IDs are not found.
                serverList.clear();

                // Each slot is indexed by the org ID's place in orgIDList, so the pager follows
                // the preferred order, not phonebook order. For example, preferred "B^A" against a
                // phonebook of A, B, C gives B then A. IDs missing from the phonebook leave null
                // slots that are skipped. A repeated ID only fills its first slot, since indexOf
                // returns the first match.
                WebServer selectedServerItems[] = new WebServer[orgIDList.size()];

                for (WebServer server : servers.getObjectList())
                {
                    // Get the OrgID of all items in the phonebook and if we need it, put it in.
                    int index = orgIDList.indexOf(server.getOrgID());
                    if (index >= 0)
                    {
                        selectedServerItems[index] = server;
                    }
                }

                for (WebServer server : selectedServerItems)
                {
                    if (server != null)
                    {
                        serverList.add(server);
                    }
                }

                displayData();
            }

            @Override
            public void onFailPhonebook(WPCallInformation information)
            {
                phoneBookServiceDidFail(information);
            }
        });
    }

    // This checks to see if a list of servers was returned.
    private boolean serversAreAvailable(Intent data)
    {
        if (data == null)
        {
            return false;
        }

        List<WebServer> list = data.getParcelableArrayListExtra(PREFERRED_ORGS);
        return (list != null && list.size() > 0);
    }

    private boolean havePreferredList(boolean forceUpdate)
    {
        // Get the list of orgIDs. If they are found, start the pager to load them into view.
        // If they are not found, start the activity PreferredProvidersActivity so that they can be found.
        // onActivityResult() should load them into view.
        if (forceUpdate || WPString.isNullOrWhiteSpace(orgIDs))
        {
            orgIDs = PreLoginUtil.getPreferredOrgIds(this);
        }

        return orgIDs.length() > 0;
    }

    public void launchServerSelection()
    {
        // Does nothing for branded apps lacking a valid custom phonebook, matching the hidden menu
        // item.
        if (!WPApplication.isBrandedApp() || PreLoginUtil.hasValidCustomPhonebook())
        {
            Intent intent = new Intent(this, PreferredProvidersActivity.class);
            // Cleared so that coming back from selection is not treated as a restored instance.
            instanceStateRestored = false;
            startActivityForResult(intent, REQUEST_WEBSERVER);
        }
    }


    public void handleLoginAttempt(final WebServer server, TextView editUsername, final TextView txtPassword)
    {
        // The trimmed username is written back to the field. The password field is cleared before
        // validation, so any alert below leaves the user to retype it.
        final String username = editUsername.getText().toString().trim();
        String password = txtPassword.getText().toString();

        setServerUrl(server);

        editUsername.setText(username);
        txtPassword.setText("");

        if (username.length() == 0)
        {
            displayOkAlert(R.string.login_emptyfield, 0, false, server.getLoginIDLabel());
            return;
        }
        else if (password.length() == 0)
        {
            displayOkAlert(R.string.login_emptyfield, 0, false, server.getLoginPWLabel());
            return;
        }

        // Only set once both fields passed the empty checks and a request is about to go out.
        didLogin = true;

        final String title = getResources().getString(R.string.loadingdialog_login);
        WPAsyncTask<LoginResultType> task = new WPAsyncTask<>(this, title, new WPAsyncListener<LoginResultType>()
        {
            @Override
            public void onTaskCompleted(LoginResultType result)
            {
                if (result != LoginResultType.Success)
                {
                    WPLocale.reset(getResources());
                    txtPassword.requestFocus();
                    handleLoginFail(result);
                }
                else
                {
                    CustomStrings.setOrgID(server.getOrgID());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);

                    saveUsername(server, username);

                    AuthenticateResponse.TFALoginStatus keep_status = (AuthenticateResponse.TFALoginStatus) Session.get("keep_status");
                    // A missing status is handled like NotRequired. Any status other than
                    // TwoFactorDisabled or NotRequired goes to the two-factor screen.
                    if (keep_status != null)
                    {
                        switch (keep_status)
                        {
                            default:

                                Intent launchTwoFactor = new Intent(LoginActivity.this, TwoFactorActivity.class);
                                launchTwoFactor.putExtra("epic.mychart.android.prelogin.TwoFactorActivity#serverColor", server.getLoginColor());
                                // setServerDefaults must run before either next screen starts so
                                // the session carries the server's branding. It also sets
                                // loginHidden.
                                setServerDefaults(server);
                                startActivity(launchTwoFactor);

                                break;
                            case TwoFactorDisabled:
                            case NotRequired:
                                final Intent intent = PreLoginUtil.checkTermsConditions(LoginActivity.this);
                                setServerDefaults(server);
                                getPatientAccesses(intent);

                                break;
                        }
                    }
                    else
                    {
                        final Intent intent = PreLoginUtil.checkTermsConditions(LoginActivity.this);
                        setServerDefaults(server);
                        getPatientAccesses(intent);
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation info)
            {
                WPLocale.reset(getResources());
                handleFailedTask(info, false, true);
            }
        });

        // The server's locale and strings apply during the request. Both failure branches reset
        // them.
        WPLocale.setAll(server, getResources());
        task.login(username, password, ThisDevice.id(), server.getOrgID());
    }

    private void setServerDefaults(WebServer server)
    {
        Session.add("keep_appname", server.getCustomAppName());
        Session.add("keep_apppackage", server.getCustomAppPackage());
        Session.add("keep_defaultcolor", server.getDefaultColor());
        Session.add("keep_mychartbrandname", server.getMyChartBrandName());
        loginHidden = true;
    }

    private void handleLoginFail(LoginResultType loginResult)
    {
        int alertId;
        // Zero means no title. Only AppVersionTooLow supplies one.
        int alertTitleId = 0;
        switch (loginResult)
        {
            case Failed:
                alertId = R.string.login_alertloginfailed;
                break;
            case PasswordExpired:
                alertId = R.string.login_alertpasswordexpired;
                break;
            case LoginInactive:
                alertId = R.string.login_alertlogininactive;
                break;
            case LoginDeleted:
                alertId = R.string.login_alertlogindeleted;
                break;
            case LoginExpired:
                alertId = R.string.login_alertloginexpired;
                break;
            case UnauthorizedWebsite:
                alertId = R.string.login_alertunauthorizedwebsite;
                break;
            case MaxAttemptsExceeded:
                alertId = R.string.login_alertmaxattemptsexceeded;
                break;
            case AppVersionTooLow:
                alertId = R.string.login_customerminversionerror;
                alertTitleId = R.string.login_customerminversiontitle;
                break;
            case NoAccess:
                alertId = R.string.login_alertnoaccess;
                break;
            case ReadOnly:
                alertId = R.string.login_alertreadonly;
                break;
            case LoginServerError:
            case NoResponse:
            case RedirectToHome:
                alertId = R.string.login_alertservererror;
                break;
            case InternalError:
                alertId = R.string.generic_servererror;
                break;
            case NotSecure:
                alertId = R.string.generic_badsecurityerror;
                break;
            default:
                alertId = R.string.login_alertgeneral;
                break;
        }

        displayOkAlert(alertId, alertTitleId, false);
    }

    private void getPatientAccesses(final Intent postTermsIntent)
    {
        WPAsyncTask<LoginResultType> task = new WPAsyncTask<>(this, new WPAsyncListener<LoginResultType>()
        {
            @Override
            public void onTaskCompleted(LoginResultType result)
            {
                if (result != LoginResultType.Success)
                {
                    WPLocale.reset(getResources());
                    handleLoginFail(result);
                }
                else
                {
                    // The intent from checkTermsConditions is only started once patient accesses
                    // load successfully.
                    startActivity(postTermsIntent);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation info)
            {
                handleFailedTask(info, false, true);
            }
        });
        task.getPatientAccesses();
    }

    public String getSavedUsername(WebServer server)
    {
        String username = "";
        // Values cached in usernameMap, including edits in progress, take precedence over storage.
        if (usernameMap.containsKey(server.getOrgID()))
        {
            username = usernameMap.get(server.getOrgID());
        }
        else
        {
            if (Storage.getUserSettingBoolean("Preference_SaveUsername", false))
            {
                username = Storage.getApplicationString(server.getOrgID() + "Preference_UserName", "");
                usernameMap.put(server.getOrgID(), username);
            }
            else if (!WPString.isNullOrWhiteSpace(Storage.getApplicationString(server.getOrgID() + "Preference_UserName","")))
            {
                Storage.removeApplicationSetting(server.getOrgID() + "Preference_UserName");
            }
        }

        return username;
    }

    private void saveUsername(WebServer server, String username)
    {
        // Only written when the user setting is on. Otherwise the map keeps the name for this
        // session only.
        if (Storage.getUserSettingBoolean("Preference_SaveUsername"))
        {
            Storage.setApplicationString(server.getOrgID() + "Preference_UserName", username);
        }
    }

    private void launchEULA()
    {
        Intent intent = new Intent(this, EULAActivity.class);
        startActivityForResult(intent, REQUEST_EULA);
    }

    private void didSelectServer(Intent data)
    {
        serverList.clear();
        List<WebServer> list = data.getParcelableArrayListExtra(PREFERRED_ORGS);
        if (list != null)
        {
            serverList.addAll(list);
        }
        // The list arrives ready-made, so no phonebook requery is needed and didChangeList is
        // cleared.
        currentPosition = data.getIntExtra(SELECTED_ORG, 0);
        didChangeList = false;
    }

    private void arrowVisibilityInPosition(int position, boolean shouldHide)
    {
        // Hide the left arrow if it needs to be hidden or we are on the very left of the list.
        boolean hideLeft = shouldHide || position == 0;
        WPAnimations.doFade(this, leftArrow, !hideLeft, -1l);

        // Hide the right arrow if it needs to be hidden or we are on the very right of the list.
        // If we are on there, the position will match the last index of the array list.
        boolean hideRight = shouldHide || position >= serverList.size() - 1;
        WPAnimations.doFade(this, rightArrow, !hideRight, -1l);
    }

    private int getCurrentPosition()
    {
        if (serverList.size() > 0)
        {
            // For example, a saved position of 4 with three servers becomes 2. An empty list
            // leaves the value untouched, so callers must check the size before indexing.
            if (currentPosition >= serverList.size())
            {
                // We want the currentPosition to represent the item that we were on.
                // If it is larger than the number of items, return the position of the last item.
                currentPosition = serverList.size() - 1;
            }
        }

        return currentPosition;
    }

    // ----- Interface Overriding -----
    public void onArrowClicked(View view)
    {
        int id = view.getId();
        if (id == R.id.Login_LeftArrow)
        {
            pager.arrowScroll(View.FOCUS_LEFT);
        }
        else if (id == R.id.Login_RightArrow)
        {
            pager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Nothing to do
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // With a single page there is nothing to swipe to, so the arrows stay as
        // arrowVisibilityInPosition left them.
        if (serverList.size() > 1)
        {
            switch (state)
            {
                case ViewPager.SCROLL_STATE_IDLE:
                {
                    arrowVisibilityInPosition(getCurrentPosition(), false);
                    break;
                }
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                {
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    // The position is compared with currentPosition so that nothing changes when the
    // same page is selected again.
    @Override
    public void onPageSelected(int position)
    {
        if (position != currentPosition)
        {
            // getCurrentPosition clamps the stored index, so the old page is still valid if the
            // list shrank.
            int oldPosition = getCurrentPosition();

            // Remove your password from the old position.
            // IMPORTANT: This is done before we set the item as the currentPosition
            // so that LoginAdapter can get the org ID at the old position.
            adapter.scrubPassword(oldPosition);

            // getChildAt returns null when no dots were drawn, which is the case for a single
            // server.
            ImageView old = (ImageView) indicatorContainer.getChildAt(oldPosition);
            if (old != null)
            {
                old.setImageResource(R.drawable.dotindicator_empty);
            }
            currentPosition = position;

            int newPosition = getCurrentPosition();

            ImageView current = (ImageView) indicatorContainer.getChildAt(newPosition);
            if (current != null)
            {
                current.setImageResource(R.drawable.dotindicator_full);
            }

            // Keeps the stored preferred org in step with the visible page, as displayData does on
            // first show.
            Storage.setApplicationString("PrefOrgId", serverList.get(newPosition).getOrgID());

            // If our keyboard is out, we want to be sure that it updates so that the
            // webview (if it is hidden for the view that it was on) will be shown for the
            // new view
            adapter.onKeyboardChange(true, newPosition);

            reskinActionBar(newPosition);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Nothing to do
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Every text change is stored as the username for the visible org, and needs a non-empty
        // server list.
        String orgID = serverList.get(getCurrentPosition()).getOrgID();
        usernameMap.put(orgID, s.toString());
    }

    @Override
    public void onGlobalLayout()
    {
        if (serverList.size() > 0)
        {
            //check the height of the keyboard and provide an estimate to determine if it is shown
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();

            // If heightDiff is too large, we assume the software keyboard is visible and we
            // should include that for the webview's constraints.
            if (heightDiff > 100)
            {
                // The adapter is only told on transitions, not on every layout pass.
                if (!softKeyboardOut)
                {
                    softKeyboardOut = true;
                    adapter.onKeyboardChange(softKeyboardOut, getCurrentPosition());
                }
            }
            else if (softKeyboardOut)
            {
                softKeyboardOut = false;
                adapter.onKeyboardChange(softKeyboardOut, getCurrentPosition());
            }
        }
    }

    @Override
    public boolean shouldShowActionBar()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Go back in the webview if we need to
        if (!adapter.onBackPressed(getCurrentPosition()))
        {
            super.onBackPressed();
        }
    }

    public void hideControlsForWebView(WebView currentWebView, boolean shouldHide)
    {
        Rect visibility = new Rect();
        // Only acts while the webview is at least partly on screen. A true shouldHide locks the
        // pager and hides the arrows and dots.
        if(currentWebView.getGlobalVisibleRect(visibility))
        {
            pager.setLocked(shouldHide);
            arrowVisibilityInPosition(getCurrentPosition(), shouldHide);
            WPAnimations.doFade(this, indicatorContainer, !shouldHide, -1l);
        }
    }

    //region Outbound Dialog
    public void setOutUrl(String outUrl)
    {
        this.outUrl = outUrl;
    }

    @Override
    public void yesClicked()
    {
        WPWeb.launchBrowser(this, outUrl);
        // Cleared after every dialog outcome so a later dialog can't reuse this link.
        outUrl = "";
    }

    @Override
    public void noClicked()
    {
        outUrl = "";
    }

    @Override
    public void nothingClicked()
    {
        outUrl = "";
    }
    //endregion
}
