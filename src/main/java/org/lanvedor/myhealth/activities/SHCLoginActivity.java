/*
 * Runs the sign-in screen: it lays out the credential form with start-up banner animations, keeps
 * the remember-username choice, walks the user through location, Bluetooth and notification
 * permission dialogs, and then starts the biometric prompt. A login goes first to OrionApi.login,
 * whose JSON reply (the global two-factor switch plus the per-user flags) decides between
 * TwoFactorAuthLoginActivity and handleOrionLoginSuccess. That success path stores the ticket and
 * resets Session, then chains a WPAsyncTask login, checkForcedEnrollment, getPatientAccesses and
 * checkBiometric, and the last of these starts the Intent chosen along the way. Fields such as
 * mSHCServer, mUsername, mPassword, mBiometricUsed and the two-factor flags carry state across
 * these asynchronous callbacks, and goingToSpringBoard tells onStart whether this screen is the
 * one staying in front. Failures at each stage become dialogs through handleLoginFail,
 * handleOrionLoginFail and openDialogFragment.
 */
package org.lanvedor.myhealth.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.math.MathUtils;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse.LoginResultType;
import epic.mychart.general.AuthenticateResponse.TFALoginStatus;
import epic.mychart.general.CustomStrings;
import epic.mychart.prelogin.PreLoginUtil;
import epic.mychart.prelogin.WebServer;
import epic.mychart.questionnaires.PreLoginQuestionnairesActivity;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.pelretro.stanford.blescan.BLEScanner;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.customviews.SHCTextInputLayout;
import org.lanvedor.myhealth.documents.PreLoginDocumentsActivity;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.menu.SHCPreLoginMenu;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.notificationdisplay.SHCDisplayNotification;
import org.lanvedor.myhealth.permissions.PermissionsManager;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.prelogin.accountmanagement.SHCNewAccountActivity;
import org.lanvedor.myhealth.servers.SHCServer;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.twofactorauth.TwoFactorAuthForcedEnrollmentActivity;
import org.lanvedor.myhealth.twofactorauth.TwoFactorAuthLoginActivity;
import org.lanvedor.myhealth.utilities.BiometricAuthenticator;
import org.lanvedor.myhealth.utilities.SHCDeviceRegistration;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.login.OrionUser;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCNavigationMenuAdapter;

/**
 * As a global layout listener, the activity receives onGlobalLayout, which starts the one-time
 * entry animation. As a menu click listener it handles drawer items in onItemClicked. As a
 * biometric result listener it receives the outcome of prompts started through
 * mBiometricAuthenticator.
 */
public class SHCLoginActivity extends PreLoginMyChartActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,
        SHCNavigationMenuAdapter.ListItemClickListener, BiometricAuthenticator.BiometricAuthResultListener {

    /**
     * Extra key that openActivity puts on every Intent it starts, carrying the action bar title
     * for the opened screen; the value may be an empty string.
     */
    private static final String PAGE_TITLE = "actionBarTitle";
    /**
     * Key in the default shared preferences under which handleOrionLoginSuccess commits the user's
     * security question after each login reply.
     */
    private static final String SHC_SECURITY_QUESTION = "securityQuestion";
    private EditText txtUsername, txtPassword;
    private SHCTextInputLayout txtUsernameTil;
    private SHCTextInputLayout txtPasswordTil;
    private Button btnLogin;
    private Button btnCreateNewAccount;
    private TextView needHelp;
    private View bannerImage;
    private View bannerImage_myHealth;
    private TextView mDoctor;
    private TextView mContact;
    private TextView mClinic;
    private SHCLoginActivityViewModel mViewModel;
    private View rootView;
    private ViewGroup footerLayout;
    /**
     * Duration in milliseconds shared by the banner scale, the banner translate and the second
     * banner's animation set, so all three finish together.
     */
    private static final int ANIMATION_BANNER_UP_DURATION = 1500;
    private ViewGroup credentialsLayout;
    public DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    public SHCNavigationMenuAdapter shcNavigationMenuAdapter;
    private TextView rememberMeTextView;
    private SwitchCompat rememberMeSwitch;
    /**
     * Cache of saved usernames keyed by server name, filled by getSavedUsername and saveUsername,
     * and written into the saved-instance bundle by packInstanceState so it survives recreation.
     */
    private final HashMap<String, String> usernameMap = new HashMap<>();
    /**
     * Set only by unpackInstanceState; onCreate combines it with goingToSpringBoard to decide
     * whether a recreated activity stays on this screen.
     */
    private boolean instanceStateRestored = false;
    private static final String STATE_AREGOINGTOSPRINGBOARD = "agts";
    private static final String STATE_USERNAME = "LoginActivity.State_Username";
    /**
     * Public static flag that onCreate resets to false on each creation.
     */
    public static boolean didChangeList = false;
    //Track if we'll be going to the main app
    private boolean goingToSpringBoard;
    //Tap count on the MyHealth banner for entering the server selection screen
    private int tapImgCount = 0;
    /**
     * Wall-clock time of the first tap in the current banner tap series; 0 means no series has
     * started yet.
     */
    private long startMillis = 0;

    //Selected server and two factor login state
    SHCServer mSHCServer;
    /**
     * Set from the login reply's twoFactorEnabled; checkForcedEnrollment reads it later to skip
     * forced enrollment for users who already have two-factor turned on.
     */
    private boolean mTwoFactorEnabled;
    private boolean mTwoFactorRequired;
    /**
     * Set when the two-factor screen returns RESULT_OK with an isUserSuspended extra;
     * openDialogFragment reads it to offer only the reset-password button.
     */
    private boolean mUserSuspendedAfterTwoFactorLogin;
    /**
     * mUsername and mPassword are filled only when the two-factor screen is launched, so its
     * result callback can resume handleOrionLoginSuccess with the same credentials.
     */
    private String mUsername;
    private String mPassword;

    //For biometric functionality
    private boolean mBiometricUsed = false;
    /**
     * Raised by handleTwoFactorLoginFlow and cleared by the next onStart that would otherwise call
     * startBiometricAuthentication, so returning from the two-factor screen does not pop the
     * biometric prompt.
     */
    private boolean mSuppressBiometricPrompt = false;
    private BiometricAuthenticator mBiometricAuthenticator;

    /**********************************************************************************************
     *                                  Permissions Flow                                          *
     **********************************************************************************************/
    //Request E-arrival permissions to scan for beacons.
    private final ActivityResultLauncher<String[]> mEArrivalPermissionRequest = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                // The date is saved whatever the user chose, which restarts the wait period that
                // onStart checks through isWaitPeriodOver before asking again.
                PermissionsUtility.saveCurrentDate(this);
                // Handle Permission granted/rejected
                Boolean isLocationPermissionGranted = isGranted.getOrDefault(
                        Manifest.permission.ACCESS_FINE_LOCATION, false);
                // Below permissions required from Android 12 (API level 31)
                Boolean isBluetoothScanPermissionGranted = true;
                // From Android 12 on, the Bluetooth scan grant is also required; below that the
                // flag keeps its initial true, so the location grant alone decides whether
                // scanning starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    isBluetoothScanPermissionGranted = isGranted.getOrDefault(
                            Manifest.permission.BLUETOOTH_SCAN, false);
                    PermissionsUtility.setBluetoothPermissionFirstRequest(this);
                }
                // Beacon scanning starts only when both grants are true. Either way the flow
                // continues to the notification dialog, which in turn ends at
                // startBiometricAuthentication.
                if (isLocationPermissionGranted != null && isLocationPermissionGranted &&
                        isBluetoothScanPermissionGranted != null && isBluetoothScanPermissionGranted) {
                    // Permission granted, start scanning for beacons
                    BLEScanner.getInstance().startScanService(true);
                }
                // Showing dialog to just tell user about the app need notifications permissions
                showNotificationPermissionInfoDialog();
            }
    );

    /**
     * Both dialogs are built once on first use and reused; each show method returns early while
     * its dialog is already on screen, and otherwise rebuilds the buttons before showing it.
     */
    private SHCMessageDialog mMyHealthAccessPermissionInfoDialog, mNotificationPermissionInfoDialog;
    /*********************************************************************************************/
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate sets up the window and content view, then decides whether to stay here or
        // forward to MainActivity, then starts the version download, the biometric helper and app
        // link handling.
        super.onCreate(savedInstanceState);
        // White status bar, and let the decor view draw behind the system bars
        getWindow().setStatusBarColor(getColor(R.color.White));
        // With the decor not fitting system windows, the app receives the IME insets itself. The
        // insets animation callback registered in setupBasicLayout reads these insets to lift the
        // credentials.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.shc_login_new);
        // The ViewModel outlives configuration changes, so its first-start flag stays false after
        // rotation and the entry animation in onGlobalLayout runs only once per ViewModel.
        mViewModel = new ViewModelProvider(this).get(SHCLoginActivityViewModel.class);
        rootView = findViewById(android.R.id.content);
        // The listener fires on every layout pass; onGlobalLayout uses the first pass, when views
        // have measured sizes, to start the animations.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        didChangeList = false;
        // Everything that follows inside the isFinishing check is skipped if the activity is
        // already finishing at this point.
        handleQuittingApp();
        if (!isFinishing()) {
            //Stay here if the device timed out, we're logging out, or a restored instance wasn't
            //already heading to the Springboard; otherwise go back to the Springboard.
            if (DeviceTimer.isDeviceTimedOut() || areLoggingOut() ||
                    (instanceStateRestored && !goingToSpringBoard)) {
                goingToSpringBoard = false;
            } else {
                // On a fresh start with no timeout and no logout, instanceStateRestored is false,
                // so this branch runs. MainActivity is brought forward with CLEAR_TOP, which
                // clears any activities above an existing instance in the task. goingToSpringBoard
                // becomes true, so onStart skips the prompts.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                goingToSpringBoard = true;
            }
            //Download server constants
            if (WPApplication.shc_androidMinVersionServer == null || WPApplication.shc_androidMinVersionServer.isEmpty()) {
                DownloadSHCVersionAndURLs downloadSHCVersionAndURLs = new DownloadSHCVersionAndURLs(this);
                downloadSHCVersionAndURLs.execute();
            }
        }
        // For biometric fingerprint
        mBiometricAuthenticator = BiometricAuthenticator.getBiometricAuthenticator(this);

        // Go directly to the questionnaires or documents page when opened from an app link
        Intent intentLinks = getIntent();
        if (intentLinks != null && intentLinks.getData() != null)
            tryProcessAppLink(intentLinks);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent keeps returning the Intent the
        // activity was created with; the new link is handled directly here.
        if (intent != null && intent.getData() != null) {
            // Go directly to the questionnaires or documents page when an app link
            // arrives while the app is already open.
            tryProcessAppLink(intent);
        }
    }

    @Override
    protected void onStart() {
        // handleQuittingApp runs again on every start, not only in onCreate, before the stay-here
        // test below.
        handleQuittingApp();
        // areStayingHere is false while finishing or while heading to MainActivity or a linked
        // page, so no dialog or biometric prompt appears on top of those.
        if (areStayingHere()) {
            // Resetting the locale and removing the custom strings each time the screen returns
            // undoes WPLocale.setAll, which handleOrionLoginSuccess applies for the server during
            // a login.
            WPLocale.reset(getResources());
            CustomStrings.removeAll();
            // E-Arrival permissions
            if (PermissionsUtility.isWaitPeriodOver(this)) {
                if (!PermissionsUtility.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // show re-ask dialog
                    showMyHealthAccessPermissionInfoDialog();
                } else {
                    // Location permission is granted, handle notification permission for Android 13
                    showNotificationPermissionInfoDialog();
                }
            } else if (!mSuppressBiometricPrompt) {
                startBiometricAuthentication();
            } else {
                //Skip the prompt once after returning from the two factor login screen
                mSuppressBiometricPrompt = false;
            }
        }
        // super.onStart is called last, after the stay-or-go decision and the dialogs above have
        // been set up.
        super.onStart();
    }

    // Go directly to the questionnaires or documents page in case
    // of using app link from deep linking
    private void tryProcessAppLink(Intent intent) {
        // Example: a link with path "/qnr" and a non-empty token opens
        // PreLoginQuestionnairesActivity, and "/econsent" opens PreLoginDocumentsActivity. Any
        // other path with a token still sets goingToSpringBoard but starts nothing. Links without
        // a token or path are only logged.
        if (intent.getData() != null) {
            Uri appLinkIntentData = intent.getData();
            String path = appLinkIntentData.getPath();
            String token = appLinkIntentData.getQueryParameter("token");
            String env = appLinkIntentData.getQueryParameter("env");
            // Only whether a token is present is logged, never its value; the path and env are
            // logged as they are.
            SHCLog.d("appLinks", "path: " + path + ", token: " + (TextUtils.isEmpty(token) ? "none" : "present")
                    + ", env: " + env);
            if (!TextUtils.isEmpty(token)) {
                if (!TextUtils.isEmpty(path)) {
                    // Marks the screen as leaving, so the next onStart skips the permission
                    // dialogs and the biometric prompt while the linked page is shown.
                    goingToSpringBoard = true;
                    Intent targetIntent = null;
                    if (path.equalsIgnoreCase("/qnr"))
                        targetIntent = new Intent(this, PreLoginQuestionnairesActivity.class);
                    else if (path.equalsIgnoreCase("/econsent"))
                        targetIntent = new Intent(this, PreLoginDocumentsActivity.class);
                    if (targetIntent != null) {
                        // The whole link Uri, including its token and env query parameters, is
                        // passed on to the target activity.
                        targetIntent.setData(appLinkIntentData);
                        startActivity(targetIntent);
                    }
                } else {
                    SHCLog.d("appLinks", "****** No App Link path *******");
                }
            } else {
                SHCLog.d("appLinks", "****** No App Link token or link env *******");
            }
        } else {
            SHCLog.d("appLinks", "****** No App Link intent and link data *******");
        }
    }

    /**
     * Reads the preferred server and rebuilds the labels, the remember-me state and all listeners
     * for it. It runs once from setupBasicLayout and again after the server settings screen
     * returns.
     */
    private void onSHCServerSelected() {
        mSHCServer = SHCServers.getPreferredSHCServer(this);
        setLabels(mSHCServer);
        // When biometrics can be used, the end icon is shown and remember-me is forced on. The
        // switch stays enabled but not clickable, so the user cannot turn it off.
        if (mBiometricAuthenticator.ableToPerformBiometricAuthentication()) {
            txtUsernameTil.setEndIconVisible(true);
            rememberMeSwitch.setChecked(true);
            rememberMeSwitch.setEnabled(true);
            rememberMeSwitch.setClickable(false);
        } else {
            txtUsernameTil.setEndIconVisible(false);
            rememberMeSwitch.setEnabled(true);
            rememberMeSwitch.setClickable(true);
            // Without biometrics, the switch mirrors the stored Preference_SaveUsername. When no
            // value was ever stored, it defaults to on and writes true into both Storage and the
            // default shared preferences.
            if (Storage.containsUserSetting("Preference_SaveUsername")) {
                if(Storage.getUserSettingBoolean("Preference_SaveUsername")){
                    rememberMeSwitch.setChecked(true);
                } else {
                    rememberMeSwitch.setChecked(false);
                }
            } else {
                rememberMeSwitch.setChecked(true);
                SharedPreferences savedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                //Save the username for the future
                Storage.setUserSettingBoolean("Preference_SaveUsername", true);
                // commit writes synchronously. The switch listener in setListeners keeps the same
                // pair of stores in step.
                savedPreferences.edit().putBoolean("Preference_UserName", true).commit();
            }
        }
        // Each call installs new listeners that replace the previous ones, so every closure
        // captures the server just selected rather than an older one.
        setListeners(mSHCServer);
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // The flag and the username cache are the only state saved across recreation; credentials
        // and two-factor flags are not stored in the bundle.
        outState.putBoolean(STATE_AREGOINGTOSPRINGBOARD, goingToSpringBoard);
        outState.putSerializable(STATE_USERNAME, usernameMap);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        goingToSpringBoard = savedInstanceState.getBoolean(STATE_AREGOINGTOSPRINGBOARD);
        // Adds the saved usernames to the existing map rather than replacing it, and raises
        // instanceStateRestored for the stay-or-go test in onCreate.
        usernameMap.putAll((HashMap) savedInstanceState.getSerializable(STATE_USERNAME));
        instanceStateRestored = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle stays null when the layout has no drawer_layout, because shcNavDrawerSetUp
        // returns before creating it.
        if(mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void displayData() {
    }

    /**
     * Finds all views, wires the keyboard-driven lift of the credentials block, applies the
     * non-first-start visibility, then loads the server state and the drawer. onSHCServerSelected
     * has to come after the lookups because it touches the switch and the text fields.
     */
    @Override
    protected void setupBasicLayout() {
        // Initialize all views
        txtUsernameTil = findViewById(R.id.wp_LoginItem_txtUserName_layout);
        txtPasswordTil = findViewById(R.id.wp_LoginItem_txtPassword_layout);
        txtUsername = findViewById(R.id.wp_LoginItem_txtUserName);
        txtPassword = findViewById(R.id.wp_LoginItem_txtPassword);
        btnLogin = (Button) findViewById(R.id.wp_LoginItem_btnLogin);
        btnCreateNewAccount = (Button) findViewById(R.id.wp_LoginItem_btnCreateNewAccount);
        needHelp = (TextView) findViewById(R.id.needHelp);
        rememberMeSwitch = (SwitchCompat) findViewById(R.id.userRememberSwitch);
        rememberMeTextView = findViewById(R.id.rememberMeTextview);
        bannerImage = findViewById(R.id.wp_LoginItem_BannerImg);
        //MyHealth banner image
        bannerImage_myHealth  = findViewById(R.id.shc_myHealthImage);

        // After the first start the banner begins at 0.75, the same scale animateSHCBanner ends
        // at, because the entry animation will not run again.
        if (!mViewModel.isFirstStart()) {
            bannerImage.setScaleX(0.75f);
            bannerImage.setScaleY(0.75f);
        }

        // The username field's end icon is the biometric button; it gets a fixed pixel size from
        // resources, and neither field shows a ripple when its end icon is pressed.
        final int endIconSize = getResources()
                .getDimensionPixelOffset(R.dimen.text_input_layout_custom_end_icon_size);
        txtUsernameTil.setEndIconSize(endIconSize);
        txtUsernameTil.disableEndIconPressRippleEffect();
        txtPasswordTil.disableEndIconPressRippleEffect();

        mDoctor = (TextView) findViewById(R.id.LoginItem_DoctorURL);
        mContact = (TextView) findViewById(R.id.LoginItem_ContactUrl);
        mClinic = (TextView) findViewById(R.id.LoginItem_ClinicUrl);
        footerLayout = findViewById(R.id.footerLayout);
        credentialsLayout = findViewById(R.id.login_credentials);
        // With DISPATCH_MODE_STOP the insets animation events stop at credentialsLayout and are
        // not passed on to its children.
        ViewCompat.setWindowInsetsAnimationCallback(
                credentialsLayout,
                new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                    // preImeTranslationY is the IME bottom inset seen on the previous frame,
                    // curImeTranslationY the current one, and distanceToMove how far the
                    // credentials must rise so they are not covered.
                    int preImeTranslationY;
                    int curImeTranslationY;
                    int distanceToMove;

                    @Override
                    public WindowInsetsAnimationCompat.BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation,
                                                                            @NonNull WindowInsetsAnimationCompat.BoundsCompat bounds) {
                        // Example: with a 2000 px screen and the credentials ending at 1500, 500
                        // px remain below them. An 800 px keyboard gives distanceToMove = 300, and
                        // both banners are hidden so the raised form does not overlap them.
                        int[] location = new int[2];
                        credentialsLayout.getLocationInWindow(location);
                        int credentialsPosition = location[1] + credentialsLayout.getHeight();

                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        int distanceToEndOfScreen = screenHeight - credentialsPosition;
                        int imeHeight = bounds.getUpperBound().bottom;

                        if (imeHeight > distanceToEndOfScreen) {
                            distanceToMove = imeHeight - distanceToEndOfScreen;
                            bannerImage.setVisibility(View.INVISIBLE);
                            bannerImage_myHealth.setVisibility(View.INVISIBLE);
                        } else if (credentialsLayout.getTranslationY() < 0) {
                            distanceToMove = SHCMiscUtilities.isKeyboardOpen(rootView) ?
                                    0 : -(int) credentialsLayout.getTranslationY();
                        }

                        return super.onStart(animation, bounds);
                    }

                    @Override
                    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
                                                         @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                        // Example: with distanceToMove 300 and an interpolated fraction of 0.5,
                        // the inset growing gives 150 and the inset shrinking gives 150 back down.
                        // translationY becomes -150 in both cases, and the first running animation
                        // sets the pace.
                        if (distanceToMove > 0) {
                            curImeTranslationY = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                            // Frames where the IME inset did not change return early and leave the
                            // translation as it is.
                            if (curImeTranslationY == preImeTranslationY) {
                                return insets;
                            }
                            // The IME inset is increasing.
                            float position = curImeTranslationY > preImeTranslationY ?
                                    // It is currently showing.
                                    MathUtils.lerp(0, distanceToMove, runningAnimations.get(0).getInterpolatedFraction()) :
                                    // It is currently hiding.
                                    MathUtils.lerp(distanceToMove, 0, runningAnimations.get(0).getInterpolatedFraction());

                            // Move the view in Y-axis.
                            credentialsLayout.setTranslationY(-position);

                            // The stored inset lets the next frame tell whether the keyboard is
                            // opening or closing.
                            preImeTranslationY = curImeTranslationY;
                        }
                        return insets;
                    }

                    @Override
                    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
                        // Resets only when the keyboard is closed and the inset reached 0 or the
                        // animation ended early. Focus is also cleared, so the fields lose focus
                        // when the keyboard goes away.
                        if (!SHCMiscUtilities.isKeyboardOpen(rootView) &&
                                (curImeTranslationY == 0 || animation.getInterpolatedFraction() < 1)) {
                            // Reset the states
                            distanceToMove = 0;
                            if (credentialsLayout.getTranslationY() != 0) {
                                credentialsLayout.setTranslationY(0);
                            }
                            if (txtUsername.hasFocus()) {
                                txtUsername.clearFocus();
                            }
                            if (txtPassword.hasFocus()) {
                                txtPassword.clearFocus();
                            }
                            if (bannerImage.getVisibility() != View.VISIBLE) {
                                bannerImage.setVisibility(View.VISIBLE);
                            }
                            if (bannerImage_myHealth.getVisibility() != View.VISIBLE) {
                                bannerImage_myHealth.setVisibility(View.VISIBLE);
                            }
                        }
                        super.onEnd(animation);
                    }
                });
        /**
         * Show the views directly when the start animation has already run
         * @see #onGlobalLayout()
         * @see #animateWithBannerScaling() for normal animation flow
         */
        if (!mViewModel.isFirstStart()) {
            bannerImage_myHealth.setVisibility(View.VISIBLE);
            credentialsLayout.setVisibility(View.VISIBLE);
        }
        // Setup the base view to reflect what server has already been set
        onSHCServerSelected();
        // SHC navigation drawer
        shcNavDrawerSetUp();
    }

    /**
     * Displays an informational dialog to ask/re-ask user permission for MyHealth
     * location access.
     */
    private void showMyHealthAccessPermissionInfoDialog() {
        // When the dialog is new or hidden, the allow and not-now buttons are rebuilt and the
        // dialog is shown again over the decor view.
        if (mMyHealthAccessPermissionInfoDialog == null) {
            // Below Android 12 the message variant without Bluetooth is used, matching the shorter
            // permission list the allow button requests.
            String dialogMessage = getString(Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
                    R.string.myhealth_access_permission_request_dialog_message_pre_s :
                    R.string.myhealth_access_permission_request_dialog_message);
            mMyHealthAccessPermissionInfoDialog = new SHCMessageDialog.Builder(this)
                    .setTitle(getString(R.string.myhealth_access_permission_request_dialog_title))
                    .setMessage(dialogMessage)
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTopic(SHDialogTopic.LOCATION)
                    .showCloseButton(false)
                    .create();
        } else if (mMyHealthAccessPermissionInfoDialog.isShowing()) {
            return;
        }

        MessageDlgButtonDescriptor whiteListButtonDescriptor = new MessageDlgButtonDescriptor();
        whiteListButtonDescriptor.title = getString(R.string.shc_permission_allow_button);
        whiteListButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        // Android 12 and above also request BLUETOOTH_SCAN and BLUETOOTH_CONNECT. The result comes
        // back in mEArrivalPermissionRequest, which saves the date and moves on to the
        // notification dialog.
        whiteListButtonDescriptor.listener = view -> {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                mEArrivalPermissionRequest.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                });
            } else {
                mEArrivalPermissionRequest.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                });
            }
        };

        MessageDlgButtonDescriptor notNowButtonDescriptor = new MessageDlgButtonDescriptor();
        notNowButtonDescriptor.title = getString(R.string.not_at_this_time_button_title);
        notNowButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // Declining also saves the date, so the wait period restarts either way, and the chain
        // continues to the notification step.
        notNowButtonDescriptor.listener = view -> {
            // Save the current date
            PermissionsUtility.saveCurrentDate(this);
            showNotificationPermissionInfoDialog();
        };

        ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<>();
        buttonDescriptionNodeList.add(whiteListButtonDescriptor);
        buttonDescriptionNodeList.add(notNowButtonDescriptor);
        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, mMyHealthAccessPermissionInfoDialog,
                buttonDescriptionNodeList);
        mMyHealthAccessPermissionInfoDialog.getButtonListView().setAdapter(buttonListAdapter);
        mMyHealthAccessPermissionInfoDialog.showWindow(getWindow().getDecorView());
    }

    private void showNotificationPermissionInfoDialog() {
        // Below Android 13, or once the notification grant exists, the dialog is skipped and the
        // biometric prompt starts at once. The Continue path also ends in
        // startBiometricAuthentication.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                PermissionsUtility.isPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
            startBiometricAuthentication();
            return;
        }
        if (mNotificationPermissionInfoDialog == null) {
            mNotificationPermissionInfoDialog = new SHCMessageDialog.Builder(this)
                    .setTitle(getString(R.string.myhealth_notification_permission_request_dialog_title))
                    .setMessage(getString(R.string.myhealth_notification_permission_request_dialog_message))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .setTopic(SHDialogTopic.ALERT)
                    .showCloseButton(false)
                    .applySpan(false)
                    .create();
        } else if (mNotificationPermissionInfoDialog.isShowing()) {
            return;
        }
        MessageDlgButtonDescriptor continueActionButtonDescriptor = new MessageDlgButtonDescriptor();
        continueActionButtonDescriptor.title = getString(R.string.generic_continue);
        continueActionButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        continueActionButtonDescriptor.listener = view -> askNotificationPermission();

        ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<>();
        buttonDescriptionNodeList.add(continueActionButtonDescriptor);
        PopupButtonListAdapter buttonListAdapter =
                new PopupButtonListAdapter(this, mNotificationPermissionInfoDialog,
                buttonDescriptionNodeList);
        mNotificationPermissionInfoDialog.getButtonListView().setAdapter(buttonListAdapter);
        mNotificationPermissionInfoDialog.showWindow(getWindow().getDecorView());
    }

    /**
     * The callback ignores isGranted and starts the biometric prompt whether or not notifications
     * were allowed; the denied dialog is turned off.
     */
    private void askNotificationPermission() {
        // Alert user to allow notification
        PermissionsManager.Builder()
                .permission(Manifest.permission.POST_NOTIFICATIONS)
                .setPermissionDeniedDialog(false)
                .permissionCallback(isGranted -> startBiometricAuthentication())
                .ask(this);
    }

    /*********************************************************************************************/

    //Listener for when user taps outside of the EditText to hide the keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each finger lift outside both text fields, the switch and its label, the keyboard is
        // hidden. The event is still passed to super, so the tap reaches its target as usual.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect outRect = getViewRect(txtUsername);
            Rect outRect2 = getViewRect(txtPassword);
            Rect outRect3 = getViewRect(rememberMeSwitch);
            Rect outRect4 = getViewRect(rememberMeTextView);

            // Activity-level touch coordinates are relative to the window, the same frame
            // getLocationInWindow uses, so the rectangles and the point can be compared directly.
            if (!outRect.contains((int) event.getX(), (int) event.getY()) &&
                    !outRect2.contains((int) event.getX(), (int) event.getY()) &&
                    !outRect3.contains((int) event.getX(), (int) event.getY()) &&
                    !outRect4.contains((int) event.getX(), (int) event.getY())) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //Used to find the given view's location
    private Rect getViewRect(View v) {
        // Example: a 300 by 120 view at window position (40, 600) yields Rect(40, 600, 340, 720).
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        return new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
    }

    /**
     * Hints come from the server's login labels. The field is prefilled only while
     * Preference_SaveUsername is true, and the saved name is looked up per server name.
     */
    private void setLabels(WebServer server) {
        txtUsername.setHint(server.getLoginIDLabel());
        txtPassword.setHint(server.getLoginPWLabel());

        if (Storage.getUserSettingBoolean("Preference_SaveUsername")) {
            txtUsername.setText(getSavedUsername(server));
        }
    }

    /**
     * Every listener captures server, so logins go to whichever server was selected when
     * onSHCServerSelected last ran.
     */
    private void setListeners(WebServer server) {
        //Listener for pressing Enter key
        txtPassword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only handle key-down events
                        if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN)) {
                            return false;
                        }

                        if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                                (actionId == EditorInfo.IME_ACTION_NEXT) ||
                                (actionId == EditorInfo.IME_NULL)) {
                            // The username is trimmed and the password is passed unchanged, the
                            // same as for the login button.
                            handleLoginAttempt(server, txtUsername.getText().toString().trim(),
                                    txtPassword.getText().toString());
                            hideKeyboard();
                            return true;                            // Consume only if the actionId is "Done", "Next" or none.
                        }

                        return false;
                    }
                });

        //Listener for clicking login button
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button stays disabled until handleLoginAttempt re-enables it, either on an
                // empty-field alert or when the login call completes.
                btnLogin.setEnabled(false);
                handleLoginAttempt(server, txtUsername.getText().toString().trim(),
                        txtPassword.getText().toString());
                hideKeyboard();
            }
        });

        btnCreateNewAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // handleCreateNewAccount re-enables the button right after starting the
                // new-account screen.
                btnCreateNewAccount.setEnabled(false);
                handleCreateNewAccount();
            }
        });

        needHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        // The footer text links each open a fixed page through WPWeb.launchBrowser.
        mDoctor.setOnClickListener((View v) ->
                WPWeb.launchBrowser(this,
                        "https://taltara.org/search-results.doctors.html"));

        mClinic.setOnClickListener((View v) ->
                WPWeb.launchBrowser(this,
                        "https://taltara.org/search-results.clinics.html"));

        mContact.setOnClickListener((View v) ->
                WPWeb.launchBrowser(this, "https://taltara.org/content/shc/en/search-results.html/contact%20us"));

        rememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both stores are written on every change, keeping Storage's
                // Preference_SaveUsername and the shared preference Preference_UserName equal.
                SharedPreferences savedPreferences = PreferenceManager.getDefaultSharedPreferences(SHCLoginActivity.this);
                if (b) {
                    //Save the username for the future
                    Storage.setUserSettingBoolean("Preference_SaveUsername", true);
                    savedPreferences.edit().putBoolean("Preference_UserName", true).commit();
                } else {
                    savedPreferences.edit().putBoolean("Preference_UserName", false).commit();
                    Storage.setUserSettingBoolean("Preference_SaveUsername", false);
                }
            }
        });

        txtUsernameTil.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the username field's end icon starts the biometric prompt by hand; the
                // result comes back through onBiometricAuthenticated or
                // onBiometricAuthenticationError.
                mBiometricAuthenticator.performBiometricAuthentication();
            }
        });

        // Hidden server settings screen, opened by tapping the banner four times within 3 seconds
        bannerImage_myHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 0, 1, 2 and 2.5 seconds reach a count of 4 and open the
                // settings screen. A tap more than 3000 ms after the series started begins a new
                // series at 1. Because the test is equality, a fifth tap in the same series opens
                // nothing.
                long currentTime = System.currentTimeMillis();
                if (startMillis == 0 || (currentTime - startMillis > 3000)) {
                    startMillis = currentTime;
                    tapImgCount = 1;
                } else {
                    tapImgCount++;
                }

                if (tapImgCount == 4) {
                    Intent intent = new Intent(SHCLoginActivity.this, org.lanvedor.myhealth.servers.SHCSettingsActivity.class);
                    // Launched for a result so that, whatever the settings screen returns,
                    // onSHCServerSelected re-reads the preferred server.
                    mServerSettingsActivityResultLauncher.launch(intent);
                }
            }
        });
    }

    // Start the SHCSettingsActivity for results
    private final ActivityResultLauncher<Intent> mServerSettingsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result code is ignored; the screen is refreshed after any return from
                    // settings.
                    onSHCServerSelected();
                }
            });

    // Start two factor login activity for result
    private final ActivityResultLauncher<Intent> mTwoFactorAuthLoginActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK continues the login; any other result leaves the user on the
                    // form. A suspended user gets the locked dialog instead; the suspension flag is
                    // kept for openDialogFragment, which then offers a password reset.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A missing Intent, missing extras or a missing isUserSuspended key all
                        // count as not suspended, and the login then resumes with the credentials
                        // saved when the two-factor screen was launched.
                        Intent intent = result.getData();
                        mUserSuspendedAfterTwoFactorLogin = intent != null && intent.getExtras() != null
                                && intent.getExtras().containsKey("isUserSuspended")
                                && intent.getExtras().getBoolean("isUserSuspended");
                        if (mUserSuspendedAfterTwoFactorLogin) {
                            openDialogFragment(R.string.shc_account_locked_fail_reset_password, getResources().getString(R.string.shc_account_locked_title), true, false, null);
                        } else {
                            handleOrionLoginSuccess(null, mSHCServer, mUsername, mPassword);
                        }
                    }
                }
            });

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the home button first; other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldShowActionBar() {
        return true;
    }

    /**
     * These overrides give the base class fixed answers: no data ready or displayed, nothing to
     * load, no non-configuration object to keep, and unpacking reports true for any object.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj) {
        return true;
    }

    // Helper functions for testing if we're going to springboard
    private boolean areStayingHere() {
        // False once the activity is finishing or has sent the user to MainActivity or a linked
        // page.
        return (!isFinishing() && !goingToSpringBoard);
    }

    private void setServerUrl(final WebServer server){
        WPApplication.setServerUrl(server.getUrl());
    }

    /**
     * Validates the fields, then calls OrionApi.login and handles its reply on the callback.
     * Depending on the reply, the attempt ends in an alert, the two-factor screen or
     * handleOrionLoginSuccess.
     */
    public void handleLoginAttempt(final WebServer server, final String username,
                                   final String password) {
        setServerUrl(server);
        // The password field is cleared before any check, so after every attempt, even an
        // empty-field alert, the user types the password again.
        txtPassword.setText("");
        // The empty-field alert names the missing field with the server's own label, and the login
        // button is enabled again because no call is made.
        if (username.length() == 0) {
            displayOkAlert(R.string.login_emptyfield, 0, false, server.getLoginIDLabel());
            btnLogin.setEnabled(true);
        } else if (password.length() == 0) {
            displayOkAlert(R.string.login_emptyfield, 0, false, server.getLoginPWLabel());
            btnLogin.setEnabled(true);
        } else {
            showLoadingDialog();

            // ORION login API
            OrionApi.login(username, password, ThisDevice.id(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult response) {
                    dismissDialog();
                    btnLogin.setEnabled(true);
                    // A connection error that is not an API error shows the generic server error.
                    // An API error goes to handleOrionLoginFail, which maps its error code to a
                    // specific dialog.
                    if (response.getConnectionError() != null) {
                        Log.d(TAG, "OrionApi.login() connection error.");
                        if (!response.getConnectionError().isApiError()) {
                            openDialogFragment(R.string.login_alertservererror, getResources().getString(R.string.dialog_title_we_are_sorry), false, false, response);
                            return;
                        } else {
                            handleOrionLoginFail(response);
                        }
                        return;
                    }

                    if (response.getResponseObject() != null &&
                            response.getResponseObject().getOrionResponseJSONObject() != null) {
                        OrionResponse orionResponse = response.getResponseObject();
                        // optString gives an empty string and optBoolean false when a key is
                        // absent, so a reply without the switch falls to the default branch below.
                        String twoFactorGlobalSwitch = orionResponse.getOrionResponseJSONObject().optString("twoFactorGlobalSwitch");
                        mTwoFactorRequired = orionResponse.getOrionResponseJSONObject().optBoolean("twoFactorRequired");
                        mTwoFactorEnabled = orionResponse.getOrionResponseJSONObject().optBoolean("twoFactorEnabled");
                        // The global switch and the enabled flag are stored so
                        // checkForcedEnrollment can read them after the later steps.
                        Storage.setUserSettingString("preference_two_factor_auth_global_switch", twoFactorGlobalSwitch);
                        Storage.setUserSettingBoolean("preference_two_factor_auth_enabled", mTwoFactorEnabled);
                        // Outcomes: ENABLED with two-factor off logs in; ENABLED with it on goes
                        // to the two-factor screen only when required. DISABLED always logs in,
                        // and any other value, including empty, goes to the two-factor screen only
                        // when required.
                        switch (twoFactorGlobalSwitch) {
                            case "ENABLED":
                                if (!mTwoFactorEnabled) {
                                    SHCApplication.setCurrentAccount(orionResponse.getResponse(new OrionAccount()));
                                    handleOrionLoginSuccess(response, server, username, password);
                                } else {
                                    if (mTwoFactorRequired) {
                                        // Launching returns at once and the result arrives in a
                                        // later callback, so the credentials saved on the next
                                        // lines are in place before the result handler reads them.
                                        handleTwoFactorLoginFlow(username);
                                        mUsername = username;
                                        mPassword = password;
                                    } else {
                                        SHCApplication.setCurrentAccount(orionResponse.getResponse(new OrionAccount()));
                                        handleOrionLoginSuccess(response, server, username, password);
                                    }
                                }
                                break;
                            case "DISABLED":
                                SHCApplication.setCurrentAccount(orionResponse.getResponse(new OrionAccount()));
                                handleOrionLoginSuccess(response, server, username, password);
                                break;
                            case "OPTIONAL":
                            default: {
                                if (mTwoFactorRequired) {
                                    handleTwoFactorLoginFlow(username);
                                    mUsername = username;
                                    mPassword = password;
                                } else {
                                    SHCApplication.setCurrentAccount(orionResponse.getResponse(new OrionAccount()));
                                    handleOrionLoginSuccess(response, server, username, password);
                                }
                                break;
                            }
                        }
                    } else {
                        // A reply without a response object or its JSON is treated as a server
                        // error.
                        handleLoginFail(LoginResultType.LoginServerError);
                    }
                }
            });

            // The event is logged right after the login request is sent, before its reply, and
            // only in the emergency and in-patient app modes.
            if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                OrionApi.logEvent(OrionLogEventType.ED_LOGIN, null, null);
            } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
                OrionApi.logEvent(OrionLogEventType.LOGIN, null, null);
            }
        }
    }

    /**
     * Reads the account that the caller stored in SHCApplication. If the user must change the
     * password it stops at a dialog; otherwise it resets session state and starts the second,
     * WPAsyncTask login.
     */
    private void handleOrionLoginSuccess(OrionAPIResult response, final WebServer server, final String username,
                                         final String password) {
        OrionAccount tempAcc = SHCApplication.getCurrentAccount();
        OrionUser tempUser = tempAcc.getUser();
        // A reply without a user shows the server error alert and stops the login.
        if (tempUser == null) {
            Log.d(TAG, "API returned null for User. Cannot proceed further.");
            handleLoginFail(LoginResultType.LoginServerError);
            return;
        }
        final boolean isPasswordExpired = tempUser.isPasswordExpired();
        final boolean isTempPassword = tempAcc.getUser().isTempPassword();
        final String securityQuestion = tempAcc.getUser().getSecurityQuestion();

        SharedPreferences savedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        savedPreferences.edit().putString(SHC_SECURITY_QUESTION, securityQuestion).commit();

        // An expired or temporary password stores the ticket and shows a dialog whose only button
        // opens the change-password screen; the rest of the login is skipped.
        if (isPasswordExpired || isTempPassword) {
            OrionApi.ticketId = tempAcc.getTicketId();
            openDialogFragment(R.string.shc_temp_password_fail, getResources().getString(R.string.dialog_title_we_are_sorry), false, true, response);
        } else {
            if (tempAcc != null) {
                OrionApi.ticketId = tempAcc.getTicketId();
            }
            // The old post-login menu is dropped and Session emptied before keep_sTicket is added,
            // so nothing from an earlier login survives.
            if(!SHCPostLoginMenu.isMenuCleared()){
                //Remove references before creating a new instance
                SHCPostLoginMenu.clearInstance();
            }
            // Start fresh
            if (!Session.isEmpty()) {
                Session.clear();
            }
            Session.add("keep_sTicket", null);

            // Marks the device registration as logged in and fetches upcoming appointments before
            // the audit call and the second login.
            SHCDeviceRegistration.getInstance().setLoginComplete(true, username);
            ArrivalManager.getInstance().getAndStoreUpcomingAppointments();
            final String appVersion = SHCVersionUtil.shcAppVersion();
            final String osVersion = Build.VERSION.RELEASE;

            // The audit reply is only logged on failure and does not hold up the login.
            OrionApi.loginAudit(username, appVersion, SHCVersionUtil.shcAppBuild(), osVersion,
                    SHCDisplayNotification.appNotificationEnabled(this), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult response) {
                    if (response.getConnectionError() != null) {
                        Log.d(TAG, "OrionApi.loginAudit() failed.");
                    }
                }
            });
            // Interconnect login
            WPAsyncTask<LoginResultType> task = new WPAsyncTask<>(this,
                    getResources().getString(R.string.loadingdialog_login),
                    new WPAsyncListener<LoginResultType>() {
                        @Override
                        public void onTaskCompleted(LoginResultType result) {
                            if (result == LoginResultType.Success) {
                                CustomStrings.setOrgID(server.getOrgID());
                                hideKeyboard();
                                saveUsername(server, username);
                                // The two-factor status and allowed flag are read from Session
                                // after the task. Continuing needs status disabled, not required,
                                // or unknown with no allowed value; any other status is only
                                // logged and nothing else happens here.
                                TFALoginStatus status = (TFALoginStatus) Session.get("keep_status");
                                String strAllowed = (String) Session.get("keep_allowed");
                                if (status != null) {
                                    // Continue only when no two factor step is expected
                                    if (status == TFALoginStatus.TwoFactorDisabled ||
                                            status == TFALoginStatus.NotRequired ||
                                            (status == TFALoginStatus.Unknown && TextUtils.isEmpty(strAllowed))) {
                                        checkForcedEnrollment(server, username, password);
                                    } else {
                                        Log.d(TAG, "Interconnect task.login() unexpected two factor authentication, " + status);
                                    }
                                } else {
                                    // No two factor status was returned
                                    checkForcedEnrollment(server, username, password);
                                }
                            } else {
                                Log.d(TAG, "Interconnect task.login() result != LoginResultType.Success");
                                WPLocale.reset(getResources());
                                // On a failed result the locale set for this server is undone and
                                // the password field gets focus before the alert.
                                txtPassword.requestFocus();
                                handleLoginFail(result);
                            }
                        }

                        @Override
                        public void onTaskFailed(WPCallInformation callInfo) {
                            Log.d(TAG, "Interconnect task.login() onTaskFailed, code: " + callInfo.getStatusCode());
                            WPLocale.reset(getResources());
                            handleFailedTask(callInfo, false, true);
                        }
                    });

            // The server's locale is applied before the second login; onStart and the failure
            // paths call WPLocale.reset to undo it.
            WPLocale.setAll(server, getResources());
            task.login(username, password, ThisDevice.id(), server.getOrgID());
        }
    }

    /**
     * Opens the two-factor screen with the username; its result comes back through
     * mTwoFactorAuthLoginActivityResultLauncher.
     */
    private void handleTwoFactorLoginFlow(String username) {
        Intent intent = new Intent(SHCLoginActivity.this, TwoFactorAuthLoginActivity.class);
        intent.putExtra("username", username);
        mTwoFactorAuthLoginActivityResultLauncher.launch(intent);

        // Suppress the biometric prompt on the next onStart()
        mSuppressBiometricPrompt = true;
    }

    /**
     * Example: with the global switch ENABLED and mTwoFactorEnabled false, the next screen is
     * TwoFactorAuthForcedEnrollmentActivity. Every other combination uses the Intent from
     * PreLoginUtil.checkTermsConditions.
     */
    private void checkForcedEnrollment(WebServer server, String username, String password) {
        boolean twoFactorAuthGlobalSwitchEnabled =
                Storage.getUserSettingString("preference_two_factor_auth_global_switch")
                        .equals("ENABLED");
        Intent intent = !twoFactorAuthGlobalSwitchEnabled || mTwoFactorEnabled ?
                PreLoginUtil.checkTermsConditions(this) : new Intent(this, TwoFactorAuthForcedEnrollmentActivity.class);
        handlePostLoginProcess(intent, server, username, password);
    }

    /**
     * Session defaults are written before the patient access call, and the chosen Intent is only
     * started after that call succeeds.
     */
    private void handlePostLoginProcess(Intent intent, WebServer server, String username, String password) {
        setServerDefaults(server);
        getPatientAccesses(intent, username, password);
    }

    /**
     * Copies the server's branding values into Session under keep_ keys.
     */
    private void setServerDefaults(WebServer server) {
        Session.add("keep_appname", server.getCustomAppName());
        Session.add("keep_apppackage", server.getCustomAppPackage());
        Session.add("keep_defaultcolor", server.getDefaultColor());
        Session.add("keep_mychartbrandname", server.getMyChartBrandName());
    }

    private void handleCreateNewAccount() {
        Intent intent = new Intent(this, SHCNewAccountActivity.class);
        startActivity(intent);

        btnCreateNewAccount.setEnabled(true);
    }

    /**
     * Several results share the generic server error text, and only AppVersionTooLow sets a title.
     * A titleResId of 0 is passed when no title applies.
     */
    private void handleLoginFail(LoginResultType result) {
        int msgResId = 0;
        int titleResId = 0;
        switch (result) {
            case LoginServerError:
                msgResId = R.string.login_alertservererror;
                break;
            case LoginExpired:
                msgResId = R.string.login_alertloginexpired;
                break;
            case LoginInactive:
                msgResId = R.string.login_alertlogininactive;
                break;
            case LoginDeleted:
                msgResId = R.string.login_alertlogindeleted;
                break;
            case PasswordExpired:
                msgResId = R.string.login_alertpasswordexpired;
                break;
            case Failed:
                msgResId = R.string.login_alertloginfailed;
                break;
            case UnauthorizedWebsite:
                msgResId = R.string.login_alertunauthorizedwebsite;
                break;
            case MaxAttemptsExceeded:
                msgResId = R.string.login_alertmaxattemptsexceeded;
                break;
            case RedirectToHome:
                msgResId = R.string.login_alertservererror;
                break;
            case AppVersionTooLow:
                msgResId = R.string.login_customerminversionerror;
                titleResId = R.string.login_customerminversiontitle;
                break;
            case NoAccess:
                msgResId = R.string.login_alertnoaccess;
                break;
            case ReadOnly:
                msgResId = R.string.login_alertreadonly;
                break;
            case InternalError:
                msgResId = R.string.generic_servererror;
                break;
            case NotSecure:
                msgResId = R.string.generic_badsecurityerror;
                break;
            case NoResponse:
                msgResId = R.string.login_alertservererror;
                break;
            default:
                msgResId = R.string.login_alertgeneral;
                break;
        }
        displayOkAlert(msgResId, titleResId, false);
    }

    /**
     * Resolves the string resource and calls the text overload.
     */
    public void openDialogFragment(int resId, String title, boolean isLocked, boolean changePass, OrionAPIResult response) {
        openDialogFragment(getResources().getString(resId), title, isLocked, changePass, response);
    }

    /**
     * Unlocked without a password change shows a plain error. Unlocked with one shows an error
     * dialog with a change-password button. Locked shows the recovery buttons chosen below.
     */
    public void openDialogFragment(final String desc, String title, boolean isLocked, final boolean changePass, OrionAPIResult response) {
        if (!isLocked) {
            if (!changePass) {
                displayErrorMessage(desc, title, false);
            } else {
                final SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(this).setTitle(title).setMessage(desc).setDialogType(SHCMessageDialog.DialogType.ErrorDialog).create();
                ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<MessageDlgButtonDescriptor>();
                MessageDlgButtonDescriptor accountLockDescr = new MessageDlgButtonDescriptor();
                accountLockDescr.title = getResources().getString(R.string.shc_change_password_title);
                accountLockDescr.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                accountLockDescr.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target is opened by class name through openActivity, with an empty
                        // action bar title.
                        String className = "org.lanvedor.myhealth.accountmanagement.SHCPreLoginChangePasswordActivity";
                        openActivity(className, "");
                    }
                };
                buttonDescriptionNodeList.add(accountLockDescr);
                PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, shcMessageDialog, buttonDescriptionNodeList);
                shcMessageDialog.getButtonListView().setAdapter(buttonListAdapter);
                displayPopupMessage(shcMessageDialog, false);
            }
        } else {
            final SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(this).setTitle(title).setMessage(desc).setDialogType(SHCMessageDialog.DialogType.ErrorDialog).create();
            ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<MessageDlgButtonDescriptor>();
            // OrionRestErrorCodeUSER_SUSPENDED, or a suspension reported by the two-factor screen,
            // offers only a reset-password button. Every other locked case offers forgot-ID and
            // forgot-password buttons.
            if ((response != null && response.getConnectionError() != null && response.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_SUSPENDED) || mUserSuspendedAfterTwoFactorLogin) {
                MessageDlgButtonDescriptor accountLockDescr = new MessageDlgButtonDescriptor();
                accountLockDescr.title = getResources().getString(R.string.shc_reset_password);
                accountLockDescr.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                accountLockDescr.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String className = "org.lanvedor.myhealth.prelogin.accountmanagement.SHCForgotPasswordActivity";
                        openActivity(className, getResources().getString(R.string.shc_reset_password));
                    }
                };
                buttonDescriptionNodeList.add(accountLockDescr);
            } else {
                // On screens narrower than 800 pixels the short forgot-password label is used so
                // the two buttons fit.
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);

                MessageDlgButtonDescriptor accountLockDescr = new MessageDlgButtonDescriptor();
                accountLockDescr.title = getResources().getString(R.string.shc_forgot_id);
                accountLockDescr.buttonType = MessageDlgButtonDescriptor.ActionButtonType.NavigationOut;
                accountLockDescr.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String className = "org.lanvedor.myhealth.prelogin.accountmanagement.SHCForgotIdActivity";
                        openActivity(className, getResources().getString(R.string.shc_forgot_id));
                    }
                };
                MessageDlgButtonDescriptor forgotPasswordDescr = new MessageDlgButtonDescriptor();
                if (metrics.widthPixels < 800) {
                    forgotPasswordDescr.title = getResources().getString(R.string.shc_forgot_password_short);
                } else {
                    forgotPasswordDescr.title = getResources().getString(R.string.shc_forgot_password);
                }
                forgotPasswordDescr.buttonType = MessageDlgButtonDescriptor.ActionButtonType.NavigationOut;
                forgotPasswordDescr.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String className = "org.lanvedor.myhealth.prelogin.accountmanagement.SHCForgotPasswordActivity";
                        openActivity(className, getResources().getString(R.string.shc_forgot_password_title));
                    }
                };
                buttonDescriptionNodeList.add(accountLockDescr);
                buttonDescriptionNodeList.add(forgotPasswordDescr);
            }
            // The adapter ties the chosen buttons to this dialog, which is then shown through
            // displayPopupMessage.
            PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, shcMessageDialog, buttonDescriptionNodeList);
            shcMessageDialog.getButtonListView().setAdapter(buttonListAdapter);
            displayPopupMessage(shcMessageDialog, false);
        }
    }

    /**
     * An errorCode of 0 (no connection error) falls to the generic server error.
     * OrionRestErrorCodeUSER_MISSING_ERROR, OrionRestErrorCodeUSER_NOT_AUTHENTICATED and
     * OrionRestErrorCodeUSER_SUSPENDED open the locked-style dialog with recovery buttons; the
     * others show a plain error.
     */
    private void handleOrionLoginFail(OrionAPIResult response) {
        int errorCode = 0;
        ConnectionError connectionError = response.getConnectionError();
        if (connectionError != null) {
            errorCode = connectionError.getErrorCode();
        }
        switch (errorCode) {
            case OrionErrorCodes.OrionRestErrorCodeUSER_MERGED_ERROR:
                openDialogFragment(R.string.shc_account_merged_fail, getResources().getString(R.string.dialog_title_we_are_sorry), false, false, response);
                break;
            case OrionErrorCodes.OrionRestErrorCodeUSER_MISSING_ERROR:
                openDialogFragment(R.string.shc_account_access_incorrect_user, getResources().getString(R.string.dialog_title_we_are_sorry), true, false, response);
                break;
            case OrionErrorCodes.OrionRestErrorCodeUSER_NOT_AUTHENTICATED:
                // After a biometric login fails authentication, the stored biometric data is
                // cleared and the flag reset, so the next attempt uses the typed password.
                if (mBiometricUsed) {
                    displayErrorMessage(getResources().getString(R.string.biometric_invalid_credential_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                    mBiometricAuthenticator.clearBiometrics();
                    mBiometricUsed = false;
                } else {
                    // Example: 1 remaining attempt formats with "try" and 3 with "tries"; the
                    // count and the word fill the lock warning, shown with recovery buttons.
                    int numberOfRemainingLoginAttempts = connectionError.getProperty("numberOfRemainingLoginAttempts");
                    String tryMultipleOrSingular = (numberOfRemainingLoginAttempts == 1) ? "try" : "tries";
                    String msg = String.format(getResources().getString(R.string.shc_account_credential_fail_lock_warning), numberOfRemainingLoginAttempts, tryMultipleOrSingular
                    );
                    openDialogFragment(msg, getResources().getString(R.string.dialog_title_we_are_sorry), true, false, response);
                }
                break;
            case OrionErrorCodes.OrionRestErrorCodeUSER_DEACTIVATED:
                openDialogFragment(R.string.shc_account_locked_fail, getResources().getString(R.string.shc_account_locked_title), false, false, response);
                break;
            case OrionErrorCodes.OrionRestErrorCodeUSER_SUSPENDED:
                openDialogFragment(R.string.shc_account_locked_fail_reset_password, getResources().getString(R.string.shc_account_locked_title), true, false, response);
                break;
            default:
                openDialogFragment(R.string.login_alertservererror, getResources().getString(R.string.dialog_title_we_are_sorry), false, false, response);
        }
    }

    /**
     * Fetches patient accesses after the second login. Success continues to checkBiometric with
     * the Intent chosen by checkForcedEnrollment, and a failure shows the mapped alert.
     */
    private void getPatientAccesses(final Intent intent, final String username, final String password) {
        WPAsyncTask<LoginResultType> task = new WPAsyncTask<>(this,
                new WPAsyncListener<LoginResultType>() {
                    @Override
                    public void onTaskCompleted(LoginResultType result) {
                        if (result == LoginResultType.Success) {
                            Session.add("first_time_emergency_dialog", true);
                            // checkBiometric may only show a dialog, and the app mode is reset
                            // straight afterwards, before the user answers it.
                            checkBiometric(intent, username, password);
                            // Reset the app mode to the default
                            SHCApplication shcApp = SHCApplication.getShared();
                            shcApp.setCurrentAppMode(shcApp.getDefaultAppMode());
                        } else {
                            Log.d(TAG, "getPatientAccesses() result != LoginResultType.Success");
                            WPLocale.reset(getResources());
                            handleLoginFail(result);
                        }
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation callInfo) throws Throwable {
                        Log.d(TAG, "getPatientAccesses() onTaskFailed, code: " + callInfo.getStatusCode());
                        handleFailedTask(callInfo, false, true);
                    }
                });

        task.getPatientAccesses();
    }

    /*
     * Look up the saved username for the server, caching it per server name
     */
    public String getSavedUsername(WebServer server) {
        // Example: the first lookup for a server reads Storage under its name plus
        // Preference_UserName and caches it. Later lookups return the cached value even if the
        // preference was switched off. An empty string comes back when nothing is cached and
        // saving is off.
        String savedUsername = "";
        if (usernameMap.containsKey(server.getName())) {
            savedUsername = usernameMap.get(server.getName());
        } else if (Storage.getUserSettingBoolean("Preference_SaveUsername", false)) {
            savedUsername = Storage.getApplicationString(server.getName() + "Preference_UserName", "");
            usernameMap.put(server.getName(), savedUsername);
        }
        return savedUsername;
    }

    /**
     * Writes both the stored value and the cache, and only while Preference_SaveUsername is true.
     */
    private void saveUsername(WebServer server, String username) {
        if (Storage.getUserSettingBoolean("Preference_SaveUsername")) {
            Storage.setApplicationString(server.getName() + "Preference_UserName", username);
            usernameMap.put(server.getName(), username);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The first-start flag is cleared before the animation starts, so later layout passes
        // never start it again.
        if (mViewModel.isFirstStart()) {
            mViewModel.setFirstStart(false);
            animateWithBannerScaling();
        } else {
            // Below Android 11 the banners are hidden and restored here from keyboard state. From
            // Android 11 on, only the insets animation callback in setupBasicLayout changes them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                //Hide the banners while the keyboard is open and restore them once it closes
                if (SHCMiscUtilities.isKeyboardOpen(rootView)) {
                    bannerImage.setVisibility(View.GONE);
                    bannerImage_myHealth.setVisibility(View.GONE);
                } else {
                    if (txtUsername.hasFocus()) {
                        txtUsername.clearFocus();
                    }
                    if (txtPassword.hasFocus()) {
                        txtPassword.clearFocus();
                    }
                    if (bannerImage.getVisibility() == View.GONE) {
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                    if (bannerImage_myHealth.getVisibility() == View.GONE) {
                        bannerImage_myHealth.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Triggers the Stanford Health Care banner, MyHealth banner, footer
     * and credentials start animations.
     */
    public void animateWithBannerScaling() {
        // The first banner and the second banner animate together with the footer shown. The
        // credentials block appears and slides up 500 ms later.
        animateSHCBanner();
        footerLayout.setVisibility(View.VISIBLE);
        animateMyHealthBanner();
        // Animate Credentials slide up with delay
        rootView.postDelayed(() -> {
            credentialsLayout.setVisibility(View.VISIBLE);
            slideViewUp(credentialsLayout);
        }, 500);
    }

    /**
     * Slides @param view up from bottom of the shc_login view
     */
    public void slideViewUp(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shc_slide_in_up));
    }

    /**
     * Scales down {@link #bannerImage} to its new smaller size
     * while moving it up from the center of the window.
     */
    public void animateSHCBanner() {
        // The scale ends at 0.75, the same value setupBasicLayout applies directly on later
        // starts.
        bannerImage.animate()
                .scaleX(0.75f)
                .scaleY(0.75f)
                .setDuration(ANIMATION_BANNER_UP_DURATION)
                .start();

        Rect visibleWindowRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleWindowRect);
        int[] location = new int[2];
        bannerImage.getLocationInWindow(location);
        // Example: a visible frame with top 80 and height 1800 has its center at 980; minus half a
        // 200 px banner gives 880, and with the banner at y 300 the start offset is 580. The
        // banner starts centered and moves up to its layout place.
        final TranslateAnimation animation = new TranslateAnimation(
                0,
                0,
                visibleWindowRect.top + visibleWindowRect.height()/2f - bannerImage.getMeasuredHeight()/2f - location[1],
                0);
        animation.setDuration(ANIMATION_BANNER_UP_DURATION);
        bannerImage.startAnimation(animation);
    }

    /**
     * Animates and shows {@link #bannerImage_myHealth}
     */
    private void animateMyHealthBanner() {
        bannerImage_myHealth.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(ANIMATION_BANNER_UP_DURATION);

        //Fade on animation
        animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));

        //Scale in animation around the view's center
        float startScale = 3.0f;
        // The scale pivots on the view's center, so the banner shrinks from three times its size
        // around its middle while it fades in.
        final float scaleAnimationXOffset = bannerImage_myHealth.getMeasuredWidth() / 2f;
        final float scaleAnimationYOffset = bannerImage_myHealth.getMeasuredHeight() / 2f;
        animationSet.addAnimation(new ScaleAnimation(startScale, 1.0f, startScale, 1.0f,
                scaleAnimationXOffset, scaleAnimationYOffset));

        //Bottom move slide up animation
        Rect visibleWindowRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleWindowRect);
        int[] location = new int[2];
        bannerImage_myHealth.getLocationInWindow(location);
        // The start offset places this banner just below where the first banner starts, centered
        // in the visible frame, and both then rise to their layout positions.
        animationSet.addAnimation(new TranslateAnimation(
                0,
                0,
                visibleWindowRect.top + visibleWindowRect.height() / 2f + bannerImage_myHealth.getMeasuredHeight() / 2f
                        + bannerImage.getMeasuredHeight() / 2f - location[1],
                0));
        bannerImage_myHealth.startAnimation(animationSet);
    }

    /**
     * Styles the action bar, reloads the pre-login menu into a new adapter and, when the layout
     * has a drawer, creates the toggle and binds the list. It may run twice, from setupBasicLayout
     * and after the version download.
     */
    protected void shcNavDrawerSetUp() {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable backgroundColor = new ColorDrawable(Color.WHITE);
        actionBar.setBackgroundDrawable(backgroundColor);

        SHCPreLoginMenu shcPreLoginMenu = SHCPreLoginMenu.getInstance();
        shcPreLoginMenu.reloadPreLoginMenu();
        shcNavigationMenuAdapter =
                new SHCNavigationMenuAdapter(this, shcPreLoginMenu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) {
            return;
        }

        // Each open or close refreshes the menu rows, rebuilds the options menu and switches the
        // home button's accessibility text between open and close.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                shcNavigationMenuAdapter.notifyDataSetChanged();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                actionBar.setHomeActionContentDescription(R.string.talkback_open_menu);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                shcNavigationMenuAdapter.notifyDataSetChanged();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                actionBar.setHomeActionContentDescription(R.string.talkback_close_menu);
            }
        };
        mDrawerToggle.syncState();
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList = (ListView) findViewById(R.id.ProxySwitch_ProxyList);
        mDrawerList.setAdapter(shcNavigationMenuAdapter);
    }

    @Override
    public void onItemClicked(SHCMenuItem menuItem) {
        // Labels are matched in lower case. Four of them open a web page and close the drawer, and
        // every other item opens the activity named by getUiActivityName.
        String label = menuItem.getLabel().toLowerCase();
        String url;
        switch (label) {
            case "faq":
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://taltara.org/for-patients-visitors/myhealth/faqs.html")));
                break;
            case "privacy policy":
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://taltara.org/for-patients-visitors/guest-services/patient-privacy.html")));
                break;
            case "service desk":
                mDrawerLayout.closeDrawers();
                // The help desk address is built from the preferred server's Orion host.
                url = "https://" + SHCServers.getPreferredSHCServer(this).getOrionServer() + "/HelpDeskCenter";
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
                break;
            case "behavioral standards":
                   mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://taltara.org/for-patients-visitors/behavioral-standards.html")));
                break;
            default:
                openActivity(menuItem.getUiActivityName(), "");
                break;
        }
    }

    /**
     * Closes the drawer and starts the activity named by className, passing the title extra. A
     * name that does not resolve to a class is only logged.
     */
    public void openActivity(String className, String actionBarTitle) {
        mDrawerLayout.closeDrawers();
        Class activityName = null;
        try {
            activityName = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "openActivity() class not found: " + className);
            return;
        }
        Intent intent = new Intent(this, activityName);
        intent.putExtra(PAGE_TITLE, actionBarTitle);
        startActivity(intent);
    }

    /**
     * For a password login with biometrics possible: no stored choice asks once; enabled without
     * an associated user offers to associate; otherwise the next screen opens. After a biometric
     * login the account is secured with the password, or a changed-fingerprint error is shown.
     */
    private void checkBiometric(final Intent intent, String username, String password) {
        if (!mBiometricUsed) {
            SharedPreferences sharedPreferences = getSharedPreferences("biometric_shared_preference",
                    Context.MODE_PRIVATE);
            if (mBiometricAuthenticator.isBiometricAuthPossible()) {
                if (!Storage.containsUserSetting("preference_use_biometric")) {
                    //Ask the user once whether to use biometrics
                    showBiometricAvailableDialog(intent, username, password);
                } else if (Storage.getUserSettingBoolean("preference_use_biometric")
                        && !sharedPreferences.contains("biometric_associated_user")) {
                    // Biometric usage is enabled but no account is associated yet
                    showBiometricAssociateDialog(intent, username, password);
                } else {
                    startActivity(intent);
                }
            } else { // Biometric authentication is not possible
                startActivity(intent);
            }
        } else {
            // Login used biometrics; secure the account with the password
            if (mBiometricAuthenticator.secureAccount(password)) {
                startActivity(intent);
            } else {
                // Change of fingerprint data
                displayErrorMessage(getResources().getString(R.string.fingerprint_changed_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
            }
        }

        // The flag is cleared after every call, so the next login counts as a password login
        // unless onBiometricAuthenticated sets it again.
        mBiometricUsed = false;
    }

    /**
     * Yes stores the biometric choice and associates the account unless a user is already
     * associated; No stores the refusal. Both buttons then start the next screen.
     */
    public void showBiometricAvailableDialog(final Intent intent, final String username, final String password) {
        final SharedPreferences sharedPrefs = getSharedPreferences("biometric_shared_preference", Context.MODE_PRIVATE);

        SHCMessageDialog dialog = new
                SHCMessageDialog.Builder(this).setTitle(getResources().getString(R.string.biometric_available_title))
                .setMessage(getResources().getString(R.string.biometric_available_message))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .showCloseButton(false)
                .applySpan(false)
                .create();
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<MessageDlgButtonDescriptor>();

        MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
        yesButton.title = getResources().getString(R.string.generic_yes);
        yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Storage.setUserSettingBoolean("preference_use_biometric", true);
                if (!sharedPrefs.contains("biometric_associated_user")) {
                    mBiometricAuthenticator.associateAccountWithBiometric(username, password);
                }
                startActivity(intent);
            }
        };
        MessageDlgButtonDescriptor noButton = new MessageDlgButtonDescriptor();
        noButton.title = getResources().getString(R.string.generic_no);
        noButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage.setUserSettingBoolean("preference_use_biometric", false);
                startActivity(intent);
            }
        };

        buttonDescriptionNodeList.add(yesButton);
        buttonDescriptionNodeList.add(noButton);
        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, dialog, buttonDescriptionNodeList);
        dialog.getButtonListView().setAdapter(buttonListAdapter);
        displayPopupMessage(dialog, false);
    }

    /**
     * Yes associates these credentials; No turns biometrics off and clears the stored biometric
     * data. Both then continue to the next screen.
     */
    public void showBiometricAssociateDialog(final Intent intent, final String username, final String password) {
        SHCMessageDialog dialog = new
                SHCMessageDialog.Builder(this).setTitle(getResources().getString(R.string.biometric_associate_login_title))
                .setMessage(getResources().getString(R.string.biometric_associate_login_message))
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();
        ArrayList<MessageDlgButtonDescriptor> buttonDescriptionNodeList = new ArrayList<MessageDlgButtonDescriptor>();

        MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
        yesButton.title = getResources().getString(R.string.generic_yes);
        yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBiometricAuthenticator.associateAccountWithBiometric(username, password);
                startActivity(intent);
            }
        };
        MessageDlgButtonDescriptor noButton = new MessageDlgButtonDescriptor();
        noButton.title = getResources().getString(R.string.generic_no);
        noButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage.setUserSettingBoolean("preference_use_biometric", false);
                mBiometricAuthenticator.clearBiometrics();
                startActivity(intent);
            }
        };

        buttonDescriptionNodeList.add(yesButton);
        buttonDescriptionNodeList.add(noButton);
        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, dialog, buttonDescriptionNodeList);
        dialog.getButtonListView().setAdapter(buttonListAdapter);
        displayPopupMessage(dialog, false);
    }

    /**
     * A stored manually_log_out flag is consumed once: the automatic prompt is skipped and only
     * the end icon's visibility is updated. The next call prompts as usual.
     */
    private void startBiometricAuthentication() {
        SharedPreferences sharedPreferences = getSharedPreferences("biometric_shared_preference",
                Context.MODE_PRIVATE);

        //Skip the automatic prompt once after a manual logout
        if(sharedPreferences.getBoolean("manually_log_out", false)) {
            sharedPreferences.edit().putBoolean("manually_log_out", false).apply();
            if (txtUsernameTil != null)
                txtUsernameTil.setEndIconVisible(mBiometricAuthenticator.ableToPerformBiometricAuthentication());
        } else
            mBiometricAuthenticator.performBiometricAuthentication();
    }

    @Override
    public void onBiometricAuthenticated(String returnedPassword) {
        // An empty password from the authenticator shows the changed-fingerprint message instead
        // of logging in.
        if (returnedPassword.isEmpty()) {
            displayErrorMessage(getResources().getString(R.string.fingerprint_changed_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("biometric_shared_preference",
                    Context.MODE_PRIVATE);
            // The flag is set before the attempt so handleOrionLoginFail and checkBiometric take
            // their biometric branches. The username comes from biometric_associated_user.
            mBiometricUsed = true;
            handleLoginAttempt(mSHCServer, sharedPreferences.getString("biometric_associated_user", ""), returnedPassword);
        }
    }

    @Override
    public void onBiometricAuthenticationError(String errorMessage) {
        // An empty message is ignored and the form stays as it is.
        if (!errorMessage.equals("")) {
            displayErrorMessage(errorMessage, getResources().getString(R.string.dialog_title_we_are_sorry), false);
        }
        // If this happens, the app will just show the password input fields and the user can continue to login as usual
    }

    /**
     * SHC version download
     **/
    private static class DownloadSHCVersionAndURLs extends AsyncTask<Void, Void, String> {
        private static final String TAG = DownloadSHCVersionAndURLs.class.getSimpleName();
        // Weak reference to the LoginActivity instance, so the async task does not prevent the class from being garbage collected.
        private final WeakReference<SHCLoginActivity> loginActivity;

        DownloadSHCVersionAndURLs(SHCLoginActivity loginActivity) {
            this.loginActivity = new WeakReference<>(loginActivity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread, and the downloaded version string is passed to
            // onPostExecute on the main thread.
            String version = SHCVersionUtil.getInstance().downloadShc();
            return version;
        }

        @Override
        protected void onPostExecute(String version) {
            super.onPostExecute(version);
            // The static field is set even if the activity is gone, so onCreate skips the download
            // next time. The drawer is rebuilt only while the activity is still reachable through
            // the weak reference.
            WPApplication.shc_androidMinVersionServer = version;
            Log.d(TAG, "OnPostExecute Version from server is " + version);
            SHCLoginActivity loginActivity = this.loginActivity.get();
            if(loginActivity != null) loginActivity.shcNavDrawerSetUp();
        }
    }
}
