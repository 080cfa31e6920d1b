/*
 * Runs a settings screen that links the current patient's Google Fit account to the app, lets the
 * user choose which reading row types sync and whether syncing waits for Wi-Fi, and lists other
 * linked devices that can be unlinked. onCreate reads the link info and row maps from the
 * arguments, splits the available row types into enabled and disabled sets, and builds the Google
 * sign-in client. onViewCreated then builds the row cells and either resumes sign-in or shows the
 * screen. Sign-in exchanges a server auth code for tokens, and setGoogleFitSwitch links or unlinks
 * with the server and starts or cancels the background job scheduler, handing it a
 * PersistableBundle built from this fragment's state. Every change the caller should act on goes
 * into one shared result intent that is set again as the activity result.
 */
package epic.mychart.googlefit;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.CustomStrings;
import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

public class GoogleFitLinksFragment extends MyChartFragment
{
    private static final String TAG = "GoogleFitLinksFragment";

    /**
     * Request code sent with the Google sign-in intent; onActivityResult handles only results that
     * carry this code.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1979;

    /**
     * Result-intent extra set to 1 after a successful link and to -1 after a successful unlink of
     * this device.
     */
    public static final String KEY_CONNECTION_STATUS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS";

    /**
     * Result-intent extra holding a copy of the linked devices left after another device is
     * unlinked.
     */
    public static final String KEY_OTHER_CONNECTIONS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS";

    /**
     * Result-intent extra set to true after a successful manual sync, so the caller knows the
     * readings changed.
     */
    public static final String KEY_RELOAD_READINGS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS";

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides use the same
     * constants, so only the string values matter.
     */
    private static final String KEY_GOOGLE_FIT_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_INFO";

    private static final String KEY_GOOGLE_FIT_ROW_NAME = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_ROW_NAME";

    private static final String KEY_GOOGLE_FIT_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_DECIMALS";

    private static final String KEY_GOOGLE_FIT_UNIT = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_WEIGHT_UNIT";

    private static final String KEY_GOOGLE_FIT_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_TRY_SIGN_IN";

    /**
     * Storage key whose value is the org ID followed directly by the current WPR ID; it is written
     * whenever a link is confirmed or created and removed after a successful unlink.
     */
    public static final String KEY_GOOGLE_FIT_LINKED_USER = "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";

    /**
     * Suffixed with the storage prefix, so each prefix gets its own prompt flag; the flag defaults
     * to true and showFirstTimePrompt sets it to false.
     */
    public static final String KEY_FIRST_TIME_PROMPT = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";

    /**
     * Built in buildGoogleSignInApiClient during onCreate; it supplies the interactive sign-in
     * intent and performs revokeAccess.
     */
    private GoogleSignInClient _googleSignInClient;

    private GoogleSignInOptions _googleSignInOptions;

    /**
     * _email and the three token fields are filled after sign-in and the token exchange, and
     * clear() resets them after access is revoked.
     */
    private String _email = "";

    private String _refreshToken = "";

    /**
     * Server link ID; null or blank means this device is not linked, which makes
     * setGoogleFitSwitch ask the server for a new link.
     */
    private String _linkId;

    /**
     * True means sync only on Wi-Fi; read from the scheduler in onCreate and passed to it as 1 or
     * 0 in the job extras.
     */
    private boolean _wifiOnly;

    private String _accessToken = "";

    private long _accessTokenExpireIn = 0L;

    /**
     * Hidden while a manual sync runs; on the sign-in paths it is shown again by
     * setGoogleFitSwitch, handleSignInAccount or a failed revoke.
     */
    private View _rootView;

    private View _loadingView;

    private TextView _loadingTextView;

    /**
     * Set when a new link is created and cleared when a manual sync finishes with or without data;
     * callers read it through shouldForceSync.
     */
    private boolean _forceSync;

    private GoogleFitInfo _googleFitLinkInfo;

    /**
     * Display titles of the row cells, keyed by row type.
     */
    private HashMap<Integer, String> _rowName;

    // Key is row type, value is how many decimal is required
    private HashMap<Integer, Integer> _decimalMap;

    /**
     * Units keyed by row type; flattened into a string by getStringFromUnit for the job extras and
     * passed as-is to the fetch task.
     */
    private HashMap<Integer, String> _unitMap;

    private SignInButton _signInButton;

    private Switch _connectionSwitch;

    private ImageView _googlePhoto;

    private ImageView _arrowImageView;

    private TextView _googleMailView;

    private TextView _fullNameView;

    private TextView _lastSyncView;

    private TextView _linkedRowsHeader;

    private TextView _linkedDevicesHeader;

    private LinearLayout _linkedDevicesRoot;

    private LinearLayout _linkedRowsRoot;

    /**
     * Argument flag that makes onViewCreated start sign-in even when no patient is signed in yet;
     * it is cleared once used.
     */
    private boolean _trySignInGoogleFit;

    /**
     * Set when the user agrees to replace another patient's connection; handleSignInAccount then
     * revokes access instead of connecting, and revokeAccess resets it and signs in again.
     */
    private boolean _kickOutExistingConnection;

    private Switch _dataSwitch;

    private View _dataSwitchRoot;

    private View _dataSwitchContainer;

    private GoogleFitJobScheduler _googleFitJobScheduler;

    private TextView _googleFitHelpTextView;

    /**
     * Guards doManualSync against overlapping runs; both fetch outcomes set it back to false.
     */
    private boolean _syncing;

    // The key is row type, the value is subtitle view
    private final Map<Integer, TextView> _subtitleMap = new HashMap<>();

    /**
     * Enabled and disabled row types never share a type, because setupEnabledAndDisabledRows
     * splits the types between them and each toggle adds to one set and removes from the other.
     */
    private final Set<Integer> _enabledRowTypes = new HashSet<>();

    private final Set<Integer> _disabledRowTypes = new HashSet<>();

    /**
     * One intent collects every result extra, so re-setting it as the activity result after each
     * change keeps the earlier extras.
     */
    private final Intent _resultIntent = new Intent();

    /**
     * OAuth client ID and secret loaded in onCreate; the ID is also needed for the server auth
     * code request.
     */
    private String _clientId = "";

    private String _clientSecret = "";

    /**
     * Google fit settings fragment
     *
     * @param googleFitInfo google fit info
     * @param rowNames row name list
     * @param rowDecimals number of decimals per row type
     *
     * @return settings fragment
     */
    public static GoogleFitLinksFragment newInstance(@Nullable GoogleFitInfo googleFitInfo, @Nullable HashMap<Integer, String> rowNames, @Nullable HashMap<Integer, Integer> rowDecimals, @Nullable HashMap<Integer, String> rowUnit, boolean trySignIn)
    {
        // Arguments are attached only when googleFitInfo is non-null; otherwise onCreate finds no
        // arguments and leaves the link info, all three maps and the sign-in flag at their
        // defaults.
        GoogleFitLinksFragment fragment = new GoogleFitLinksFragment();
        if (googleFitInfo != null)
        {
            Bundle args = new Bundle();
            args.putParcelable(KEY_GOOGLE_FIT_INFO, googleFitInfo);
            args.putSerializable(KEY_GOOGLE_FIT_ROW_NAME, rowNames);
            args.putSerializable(KEY_GOOGLE_FIT_DECIMALS, rowDecimals);
            args.putSerializable(KEY_GOOGLE_FIT_UNIT, rowUnit);
            args.putBoolean(KEY_GOOGLE_FIT_TRY_SIGN_IN, trySignIn);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and can add the sync-now item.
        setHasOptionsMenu(true);

        // The client ID must be loaded before buildGoogleSignInApiClient at the end of onCreate,
        // which requests a server auth code for it.
        _clientId = GoogleFitService.getGoogleClientId(getContext());
        _clientSecret = GoogleFitService.getGoogleClientSecret(getContext());

        // The scheduler must exist before setupEnabledAndDisabledRows, which asks it whether the
        // current patient is signed in and which rows it has disabled.
        _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
        _wifiOnly = _googleFitJobScheduler.isWifiOnly();

        Bundle args = getArguments();
        if (args != null)
        {
            _googleFitLinkInfo = args.getParcelable(KEY_GOOGLE_FIT_INFO);
            _rowName = (HashMap<Integer, String>)args.getSerializable(KEY_GOOGLE_FIT_ROW_NAME);
            _decimalMap = (HashMap<Integer, Integer>)args.getSerializable(KEY_GOOGLE_FIT_DECIMALS);
            _unitMap = (HashMap<Integer, String>)args.getSerializable(KEY_GOOGLE_FIT_UNIT);
            _trySignInGoogleFit = args.getBoolean(KEY_GOOGLE_FIT_TRY_SIGN_IN, false);
        }

        // Runs after the arguments are read, because splitting rows needs the available row types
        // from the link info.
        setupEnabledAndDisabledRows();
        buildGoogleSignInApiClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.wp_gft_google_fit_links, container, false);
        root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));

        // Loading overlay shown by doManualSync in place of the root view while a sync runs.
        _loadingView = root.findViewById(R.id.wp_google_fit_syncing);
        _loadingTextView = _loadingView.findViewById(R.id.wp_loading_message);
        _loadingTextView.setText(R.string.wp_google_fit_syncing);

        _rootView = root.findViewById(R.id.wp_google_fit_links_root);
        _signInButton = root.findViewById(R.id.sign_in_button);
        _connectionSwitch = root.findViewById(R.id.wp_google_fit_switch);
        _googleFitHelpTextView = root.findViewById(R.id.wp_google_fit_help_text_view);
        // The screen starts in the disconnected state; setGoogleFitSwitch swaps this text for the
        // connected version.
        _googleFitHelpTextView.setText(getHelpTextGoogleFitOff());

        _signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                trySignIn();
            }
        });

        // By the time this runs the click has already toggled the switch; trySignOut only
        // disconnects on confirmation, and its cancel button checks the switch again.
        _connectionSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                trySignOut();
            }
        });

        _googlePhoto = root.findViewById(R.id.wp_google_profile_image);
        _arrowImageView = root.findViewById(R.id.wp_google_mychart_connecting);
        // Flipping both axes mirrors the connecting arrow for right-to-left layouts.
        if (WPApplication.isRightToLeft())
        {
            _arrowImageView.setScaleX(-1);
            _arrowImageView.setScaleY(-1);
        }
        _googleMailView = root.findViewById(R.id.wp_google_mail);
        _fullNameView = root.findViewById(R.id.wp_patient_full_name);
        _fullNameView.setText(Session.getPatientName());
        _dataSwitchRoot = root.findViewById(R.id.wp_data_switch_root);
        _dataSwitchContainer = root.findViewById(R.id.wp_data_switch_container);
        _dataSwitch = root.findViewById(R.id.wp_data_switch);
        // A checked data switch means Wi-Fi only.
        _dataSwitch.setChecked(_wifiOnly);
        _dataSwitchContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The container click flips the switch itself, then reschedules so the new Wi-Fi
                // setting reaches the job extras at once.
                _wifiOnly = !_dataSwitch.isChecked();
                _dataSwitch.setChecked(_wifiOnly);
                startGoogleFitJobScheduler();
            }
        });

        _linkedRowsRoot = root.findViewById(R.id.wp_google_fit_linked_rows_root);
        _linkedRowsHeader = root.findViewById(R.id.wp_google_fit_linked_rows_header);
        _linkedRowsHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));
        _lastSyncView = root.findViewById(R.id.wp_google_fit_last_sync);

        _linkedDevicesRoot = root.findViewById(R.id.wp_google_fit_linked_devices_root);
        _linkedDevicesHeader = root.findViewById(R.id.wp_google_fit_linked_devices_header);
        _linkedDevicesHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Row cells are built first so their subtitles are in _subtitleMap before any later
        // updateDateTime call.
        setupConnectedRows();

        // Signed in and asked to sign in: restart the scheduler with its stored refresh token and
        // link ID, then sign in; signed in only: show the switch on and sign in; asked only: sign
        // in; neither: just show the root view.
        if (_googleFitJobScheduler.hasCurrentPatientSignedIn() || _trySignInGoogleFit)
        {
            if (_googleFitJobScheduler.hasCurrentPatientSignedIn())
            {
                setConnectionSwitch(true);
            }

            if (_googleFitJobScheduler.hasCurrentPatientSignedIn() && _trySignInGoogleFit)
            {
                _refreshToken = _googleFitJobScheduler.getRefreshToken();
                _linkId = _googleFitJobScheduler.getLinkId();
                startGoogleFitJobScheduler();
            }

            // Cleared before signIn so that a later pass through onViewCreated does not repeat the
            // sign-in request from the arguments.
            _trySignInGoogleFit = false;
            signIn();
        }
        else
        {
            _rootView.setVisibility(View.VISIBLE);
        }

        setupOtherConnections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE)
        {
            // Builds the sign-in outcome from the returned intent; handleSignInResult separates
            // failures from a usable account.
            Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(signInAccountTask);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The sync-now item is added only while connected and only if the menu lacks it, so
        // repeated menu creation does not duplicate it; setGoogleFitSwitch calls
        // invalidateOptionsMenu to rerun this check.
        if (_connectionSwitch != null && _connectionSwitch.isChecked() && menu.findItem(R.id.wp_gft_sync_now) == null)
        {
            inflater.inflate(R.menu.wp_gft_sync, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.wp_gft_sync_now)
        {
            doManualSync(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With finishAfterSync true, results are shown as toasts, the loading overlay is left up and
     * the activity finishes when the sync ends; otherwise the screen returns and shows a snackbar
     * or dialog.
     */
    public void doManualSync(final boolean finishAfterSync)
    {
        // A second request while one is running returns at once, so at most one fetch and upload
        // runs from this screen.
        if (_syncing)
            return;

        _syncing = true;

        // Initial sync no longer needs to be skipped.
        Storage.setApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);

        _loadingView.setVisibility(View.VISIBLE);
        _rootView.setVisibility(View.INVISIBLE);

        // After clear() or on the cached sign-in path the field can be blank, so the scheduler's
        // stored refresh token is used instead.
        if (WPString.isNullOrWhiteSpace(_refreshToken))
        {
            _refreshToken = _googleFitJobScheduler.getRefreshToken();
        }
        fetchDataInBackground(finishAfterSync);
    }

    private void fetchDataInBackground(final boolean finishAfterSync)
    {
        // The view is captured before the async work; when it is null later messages fall back to
        // a toast instead of a snackbar.
        final View view = getView();
        // Fetches up to the link info's maximum sync days for the enabled row types only;
        // getEnabledRowTypes returns null when none are enabled.
        FetchGoogleFitDataTask fetchDataTask = new FetchGoogleFitDataTask(getContext(), _linkId, _refreshToken, _clientId, _clientSecret, _googleFitLinkInfo.getMaxSyncDays(), getEnabledRowTypes(), _unitMap, new FetchGoogleFitDataTask.IOnFetchGoogleFitDataListener()
        {
            @Override
            public void onDataFetched(final List<FlowsheetReading> readings, final Map<Integer, String> nextSyncTokens)
            {
                // Uploads the fetched readings, passing the decimal map for rounding, the Wi-Fi
                // flag and the enabled row names as a comma-separated string.
                GoogleFitService.addGoogleFitReadings(WPApplication.getUrlForWebServices(), ThisDevice.id(), _linkId, GoogleFitService.isMultiRowSupported(), _decimalMap, readings, _wifiOnly, getEnabledRows(), true, new GoogleFitService.IOnAddGoogleFitReadingsListener()
                {
                    @Override
                    public void onFinished(GoogleFitSyncResult result)
                    {
                        _syncing = false;
                        updateDateTime();
                        MyHealthDebugLog.getInstance().debugTrackMyHealth("FetchGoogleFitDataTask() finished with " + result.name());

                        if (!finishAfterSync)
                        {
                            _loadingView.setVisibility(View.GONE);
                            _rootView.setVisibility(View.VISIBLE);
                        }
                        // Page tokens are stored only after a successful upload; on any failure
                        // the previously stored tokens stay as they were.
                        if (result == GoogleFitSyncResult.SUCCESS)
                        {
                            _resultIntent.putExtra(KEY_RELOAD_READINGS, true);
                            getActivity().setResult(Activity.RESULT_OK, _resultIntent);

                            // Mark the next sync token
                            for (int i : nextSyncTokens.keySet())
                            {
                                GoogleFitPageToken.setPageToken(_linkId, i, nextSyncTokens.get(i));
                            }

                            String successMsg = getString(R.string.wp_google_fit_sync_now_message, WPApplication.getApplicationName(getContext()));
                            if (finishAfterSync || view == null)
                            {
                                Toast.makeText(getContext(), successMsg, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Snackbar.make(view, successMsg, Snackbar.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            // DISCONNECTED means the link was taken over from another device, so
                            // local access is revoked; TIMEOUT has its own message and every other
                            // result uses the server error message.
                            int resId = R.string.wp_google_fit_sync_fail_server_error;
                            switch (result)
                            {
                                case DISCONNECTED:
                                    resId = R.string.wp_google_fit_disconnected_another_device;
                                    revokeAccess();
                                    break;
                                case TIMEOUT:
                                    resId = R.string.wp_google_fit_sync_fail_timeout;
                                    break;
                                default:
                                    resId = R.string.wp_google_fit_sync_fail_server_error;
                                    break;
                            }

                            // A toast is used when the activity is about to finish, a dialog
                            // otherwise.
                            if (finishAfterSync)
                                Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
                            else
                                showErrorDialog(getString(resId), null);
                        }

                        // The forced sync has now run whatever its result, so shouldForceSync
                        // returns false from here on.
                        _forceSync = false;
                        if (finishAfterSync)
                            getActivity().finish();
                    }
                });
            }

            @Override
            public void onNoData()
            {
                // No new data still counts as a finished sync, so both flags are cleared; the
                // last-sync label is refreshed only when the screen stays open.
                MyHealthDebugLog.getInstance().debugTrackMyHealth("FetchGoogleFitDataTask() finished with no new data.");
                _syncing = false;
                _forceSync = false;

                if (!finishAfterSync)
                {
                    _loadingView.setVisibility(View.GONE);
                    _rootView.setVisibility(View.VISIBLE);
                    updateLastSyncDateTime();
                }

                if (finishAfterSync || view == null)
                    Toast.makeText(getContext(), R.string.wp_google_fit_sync_now_no_new_data_message, Toast.LENGTH_SHORT).show();
                else
                    Snackbar.make(view, R.string.wp_google_fit_sync_now_no_new_data_message, Snackbar.LENGTH_SHORT).show();

                if (finishAfterSync)
                    getActivity().finish();
            }
        });

        fetchDataTask.execute();
    }

    /**
     * requestScopes takes one Scope plus varargs, so the first enabled scope goes on its own and
     * the rest fill an array one shorter; with three scopes, the first is passed alone and the
     * other two fill an array of length 2.
     */
    private void buildGoogleSignInApiClient()
    {
        List<GoogleFitScope> googleFitScopes = GoogleFitScope.getEnabledScopes();
        Scope[] otherScopes = new Scope[googleFitScopes.size() - 1];
        int i = 0;
        Scope firstScope = null;
        for (GoogleFitScope info : googleFitScopes)
        {
            if (firstScope == null)
            {
                firstScope = new Scope(info.getScope());
            }
            else
            {
                otherScopes[i] = new Scope(info.getScope());
                i += 1;
            }
        }

        // Requesting a server auth code with the force flag set asks Google to issue a code that
        // can be exchanged for a refresh token, which handleSignInAccount does.
        _googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(firstScope, otherScopes).requestEmail().requestServerAuthCode(_clientId, true).build();
        _googleSignInClient = GoogleSignIn.getClient(getContext(), _googleSignInOptions);
    }

    /**
     * Builds every enabled scope into one array in list order, without splitting off the first
     * one.
     */
    private Scope[] getEnabledScopes()
    {
        List<GoogleFitScope> googleFitScopes = GoogleFitScope.getEnabledScopes();
        Scope[] enabledScopes = new Scope[googleFitScopes.size()];
        int i = 0;
        for (GoogleFitScope info : googleFitScopes)
        {
            enabledScopes[i] = new Scope(info.getScope());
            i += 1;
        }
        return enabledScopes;
    }

    private void trySignIn()
    {
        // When another patient on this device holds the connection, the user must confirm
        // replacing it; the secondary button sets no listener of its own.
        if (!_googleFitJobScheduler.hasCurrentPatientSignedIn() && _googleFitJobScheduler.hasSomePatientSignedIn())
        {
            String title = getString(R.string.wp_google_fit_existing_title);
            String message = getString(R.string.wp_google_fit_existing_message, Session.getPatientName(), WPApplication.getApplicationName(getContext()));
            String positiveButtonText = getString(R.string.wp_google_fit_existing_positive_button);
            String negativeButtonText = getString(R.string.wp_google_fit_existing_negative_button);

            SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

            MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
            primaryButton.title = positiveButtonText;
            primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            primaryButton.listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    kickOutAndSignIn();
                }
            };
            MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
            secondaryButton.title = negativeButtonText;
            secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

            ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>(Arrays.asList(primaryButton, secondaryButton));
            PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, list);
            dialog.getButtonListView().setAdapter(adapter);
            dialog.showWindow(null);
        }
        else
        {
            signIn();
        }
    }

    /**
     * Cancels the other patient's job, then signs in with the kick-out flag set;
     * handleSignInAccount sees the flag and revokes access, and revokeAccess signs in again once
     * revocation succeeds.
     */
    private void kickOutAndSignIn()
    {
        _googleFitJobScheduler.cancelJobScheduler();
        _kickOutExistingConnection = true;
        signIn();
    }

    /**
     * Schedules or reschedules the background job with the current Wi-Fi setting and a fresh set
     * of extras.
     */
    private void startGoogleFitJobScheduler()
    {
        _googleFitJobScheduler.setupJobScheduler(_wifiOnly, getExtras());
    }

    private void signIn()
    {
        // Interactive sign-in is needed unless there is a cached account, the current patient is
        // signed in and a refresh token is stored; the cached path passes false because the tokens
        // already exist.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        final boolean hasCurrentPatient = _googleFitJobScheduler.hasCurrentPatientSignedIn();
        final boolean hasRefreshToken = !WPString.isNullOrWhiteSpace(_googleFitJobScheduler.getRefreshToken());
        if (account == null || !hasCurrentPatient || !hasRefreshToken)
        {
            Intent signInIntent = _googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        }
        else
            handleSignInAccount(account, false);
    }

    private void trySignOut()
    {
        // Confirmation before disconnecting; the primary button revokes access and the secondary
        // checks the switch again, undoing the click that opened this dialog.
        String title = getString(R.string.wp_google_fit_disconnect_title);
        String message = getString(R.string.wp_google_fit_disconnect_message, WPApplication.getApplicationName(getContext()), Session.getPatientName());
        String positiveButtonText = getString(R.string.wp_google_fit_disconnect_positive_button);
        String negativeButtonText = getString(R.string.wp_google_fit_disconnect_negative_button);

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = positiveButtonText;
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        primaryButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                revokeAccess();
            }
        };
        MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
        secondaryButton.title = negativeButtonText;
        secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        secondaryButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _connectionSwitch.setChecked(true);
            }
        };

        ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>(Arrays.asList(primaryButton, secondaryButton));
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, list);
        dialog.getButtonListView().setAdapter(adapter);
        dialog.showWindow(null);
    }

    private void revokeAccess()
    {
        // The job is cancelled before revoking, so no scheduled sync runs with the access being
        // removed.
        _googleFitJobScheduler.cancelJobScheduler();

        // The completion listener is scoped to the activity, so it is tied to the activity's
        // lifecycle.
        _googleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                if (task.isSuccessful())
                {
                    // Turning the switch off also unlinks this device on the server when a link ID
                    // exists; clear() then drops the email and tokens.
                    setGoogleFitSwitch(false, false);
                    clear();

                    if (_kickOutExistingConnection)
                    {
                        // Reset before signIn so the next handleSignInAccount connects instead of
                        // revoking again, which stops the cycle after one pass.
                        _kickOutExistingConnection = false;
                        signIn();
                    }
                }
                else
                {
                    // On a failed revoke only the screen is shown again; the switch and stored
                    // tokens are left as they were.
                    _rootView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        GoogleSignInAccount account = null;
        try
        {
            // getResult throws ApiException when sign-in failed, so account stays null and only
            // one of the error path and the account path runs.
            account = completedTask.getResult(ApiException.class);
        }
        catch (ApiException e)
        {
            handleSignInError(e.getStatusCode());
        }

        if (account != null)
            handleSignInAccount(account, true);
    }

    // Sign in failed; a cancelled sign in is ignored
    private void handleSignInError(int code)
    {
        // Network errors get their own message, every other code gets the generic one, and only
        // non-cancel codes reach the debug log.
        switch (code)
        {
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                return;
            case CommonStatusCodes.NETWORK_ERROR:
                showErrorDialog(getString(R.string.wp_google_fit_sign_in_network_error_message), null);
                break;
            default:
                showErrorDialog(getString(R.string.wp_google_fit_sign_in_error_message), null);
                break;
        }
        MyHealthDebugLog.getInstance().debugTrackMyHealth("Sign in failed, code: " + code);
    }

    /**
     * fetchToken is true only for a fresh interactive sign-in; a cached account skips the token
     * exchange and reuses stored tokens.
     */
    private void handleSignInAccount(GoogleSignInAccount account, boolean fetchToken)
    {
        Account androidAccount = account.getAccount();
        // An account without an Android account is treated as not connected: the sign-in button is
        // shown and the screen revealed.
        if (androidAccount == null)
        {
            setConnectionSwitch(false);
            _rootView.setVisibility(View.VISIBLE);
        }
        else
        {
            // In the kick-out flow this account is not connected here; access is revoked first and
            // revokeAccess starts sign-in again.
            if (_kickOutExistingConnection)
            {
                revokeAccess();
                return;
            }

            _email = account.getEmail();
            String authCode = account.getServerAuthCode();
            // A blank auth code falls through to the else branch, which turns the switch on
            // without starting services or fetching tokens.
            if (fetchToken && !WPString.isNullOrWhiteSpace(authCode))
            {
                GoogleFitService.fetchGoogleFitTokens(_clientId, _clientSecret, authCode, new GoogleFitService.IOnFetchGoogleFitTokenListener()
                {
                    @Override
                    public void onFetched(GoogleFitTokens tokens)
                    {
                        // The new tokens must be set before setGoogleFitSwitch, which writes the
                        // access token under a new link and starts the scheduler with the refresh
                        // token.
                        _refreshToken = tokens.getRefreshToken();
                        _accessToken = tokens.getAccessToken();
                        _accessTokenExpireIn = tokens.getAccessTokenExpireIn();
                        setGoogleFitSwitch(true, true);
                    }

                    @Override
                    public void onFailed()
                    {
                        // A failed token exchange shows a server error, and dismissing it finishes
                        // the activity.
                        SHCMessageDialog.OnDismissListener onDismissListener = new SHCMessageDialog.OnDismissListener()
                        {
                            @Override
                            public void onDismiss()
                            {
                                getActivity().finish();
                            }
                        };
                        showErrorDialog(getString(R.string.generic_servererr), onDismissListener);
                    }

                });
            }
            else
            {
                setGoogleFitSwitch(true, false);
            }
        }
    }

    /**
     * Error dialog with a single OK button; the dismiss listener is attached only when one is
     * given.
     */
    private void showErrorDialog(String message, SHCMessageDialog.OnDismissListener onDismissListener)
    {
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(getString(R.string.dialog_title_oops)).setMessage(message).setDialogType(SHCMessageDialog.DialogType.ErrorDialog).create();
        MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
        primaryButton.title = getString(android.R.string.ok);
        primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>(Arrays.asList(primaryButton));
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, list);
        dialog.getButtonListView().setAdapter(adapter);
        if (onDismissListener != null)
        {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.showWindow(null);
    }

    /**
     * Packs everything the background job needs into a PersistableBundle, since the job reads its
     * settings from these extras rather than from this fragment.
     */
    private PersistableBundle getExtras()
    {
        PersistableBundle extras = new PersistableBundle();

        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", WPApplication.getUrlForWebServices());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", _linkId);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#multirow", getMultiRowAsInteger());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", _refreshToken);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", _clientId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", _clientSecret);
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", _googleFitLinkInfo.getMaxSyncDays());

        // Enabled and disabled row arrays are left out of the extras when empty, because
        // getRowTypes returns null for an empty set.
        int[] enabledRows = getEnabledRowTypes();
        if (enabledRows != null && enabledRows.length > 0)
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows);

        int[] disabledRows = getDisabledRowTypes();
        if (disabledRows != null && disabledRows.length > 0)
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows);

        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", _wifiOnly ? 1 : 0);

        // Decimals travel as a flat key, value array and units as a colon-joined string, since
        // neither map is stored in the bundle directly.
        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#decimals", getIntArrayFromDecimals());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", getStringFromUnit());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", CustomStrings.getOrgID());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", Session.getWprId());

        return extras;
    }

    private int[] getEnabledRowTypes()
    {
        return getRowTypes(_enabledRowTypes);
    }

    private int[] getDisabledRowTypes()
    {
        return getRowTypes(_disabledRowTypes);
    }

    /**
     * Returns null for an empty set, not an empty array; the order follows the set's iteration
     * order.
     */
    private int[] getRowTypes(Set<Integer> rowTypes)
    {
        if (rowTypes.isEmpty())
            return null;

        int[] types = new int[rowTypes.size()];
        int i = 0;
        for (int rowType : rowTypes)
            types[i++] = rowType;
        return types;
    }

    /**
     * Flattens the map into key, value pairs, for example {3 to 1, 5 to 0} gives [3, 1, 5, 0] in
     * map iteration order; a null or empty map gives a zero-length array.
     */
    private int[] getIntArrayFromDecimals()
    {
        if (_decimalMap == null || _decimalMap.isEmpty())
        {
            return new int[0];
        }

        int[] ret = new int[_decimalMap.size() * 2];
        int i = 0;
        for (int k : _decimalMap.keySet())
        {
            ret[i++] = k;
            ret[i++] = _decimalMap.get(k);
        }
        return ret;
    }

    /**
     * Every key and value is joined with colons, between pairs as well, so {3 to kg, 5 to cm}
     * gives 3:kg:5:cm; a null map gives an empty string, as does an empty one.
     */
    private String getStringFromUnit()
    {
        if (_unitMap == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int k : _unitMap.keySet())
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append(":");
            }

            sb.append(k).append(":").append(_unitMap.get(k));
        }
        return sb.toString();
    }

    /**
     * Shows exactly one of the sign-in button and the connection switch; does nothing until
     * onCreateView has found both views.
     */
    private void setConnectionSwitch(boolean on)
    {
        if (_signInButton != null && _connectionSwitch != null)
        {
            _connectionSwitch.setChecked(on);
            if (on)
            {
                _signInButton.setVisibility(View.GONE);
                _connectionSwitch.setVisibility(View.VISIBLE);
            }
            else
            {
                _signInButton.setVisibility(View.VISIBLE);
                _connectionSwitch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the whole screen between connected and disconnected: updates the switch, texts and
     * images, links or unlinks on the server, starts or cancels the job, and refreshes the menu
     * and the activity result.
     */
    private void setGoogleFitSwitch(boolean on, boolean startServices)
    {
        setConnectionSwitch(on);

        _rootView.setVisibility(View.VISIBLE);

        if (on)
        {
            _googleFitHelpTextView.setText(getHelpTextGoogleFitOn());
            _arrowImageView.setImageResource(R.drawable.wp_gft_arrow);
            _googleMailView.setText(_email);

            _dataSwitchRoot.setVisibility(View.VISIBLE);

            // The assignment to _linkId runs only when both link flags are true, because of
            // short-circuiting; otherwise _linkId keeps its current value for the check below.
            if (_googleFitLinkInfo.getLinkInformation().isPatientLinked() && _googleFitLinkInfo.getLinkInformation().isDeviceLinked() && !WPString.isNullOrWhiteSpace(_linkId = _googleFitJobScheduler.getLinkId()))
            {
                updateDateTime();
                // Records which org and patient own the connection, the same value the new-link
                // path stores.
                Storage.setApplicationString(KEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrgID() + Session.getWprId());
                if (startServices)
                    startGoogleFitJobScheduler();

                _linkedRowsRoot.setVisibility(View.VISIBLE);
                showFirstTimePrompt();
            }

            // Runs when no link ID is known, asking the server for a new link; the rows stay
            // invisible until the call finishes either way.
            if (WPString.isNullOrWhiteSpace(_linkId))
            {
                _linkedRowsRoot.setVisibility(View.INVISIBLE);
                GoogleFitService.linkGoogleFit(new GoogleFitService.IOnLinkGoogleFitListener()
                {
                    @Override
                    public void onSucceeded(String link)
                    {
                        _linkId = link;
                        updateDateTime();
                        // A new link skips the initial background sync, and _forceSync is set
                        // below so shouldForceSync reports that a sync is still owed.
                        Storage.setApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", true);
                        Storage.setApplicationString(KEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrgID() + Session.getWprId());
                        _googleFitLinkInfo.getLinkInformation().setPatientLinked(true);
                        _googleFitLinkInfo.getLinkInformation().setDeviceLinked(true);
                        _resultIntent.putExtra(KEY_CONNECTION_STATUS, 1);
                        getActivity().setResult(Activity.RESULT_OK, _resultIntent);

                        _forceSync = true;
                        // The access token from the sign-in exchange is stored under the new link
                        // ID before the job is scheduled.
                        GoogleFitService.writeGoogleFitAccessToken(getContext(), _linkId, _accessToken, _accessTokenExpireIn);
                        startGoogleFitJobScheduler();

                        _linkedRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePrompt();
                    }

                    @Override
                    public void onFailed(WPCallInformation callInformation)
                    {
                        _linkedRowsRoot.setVisibility(View.VISIBLE);
                        // On failure the rows are shown again and the generic web-service failure
                        // handling takes over.
                        onWebServiceTaskFailed(callInformation, true);
                    }
                });
            }
        }
        else
        {
            // Disconnecting cancels the job first; the server unlink runs only when a link ID is
            // known, and the rows are hidden right away whatever the server returns.
            _googleFitJobScheduler.cancelJobScheduler();

            _googleFitHelpTextView.setText(getHelpTextGoogleFitOff());
            _arrowImageView.setImageResource(R.drawable.wp_gft_arrow_dotted);
            _googleMailView.setText(R.string.wp_google_fit_name);

            _dataSwitchRoot.setVisibility(View.GONE);
            _googlePhoto.setImageResource(R.drawable.wp_gft_device);

            if (!WPString.isNullOrWhiteSpace(_linkId))
            {
                GoogleFitService.unlinkGoogleFit(ThisDevice.id(), new GoogleFitService.IOnLinkGoogleFitListener()
                {
                    @Override
                    public void onSucceeded(String link)
                    {
                        _linkId = null;
                        Storage.removeApplicationSetting(KEY_GOOGLE_FIT_LINKED_USER);
                        _googleFitLinkInfo.getLinkInformation().setPatientLinked(false);
                        _googleFitLinkInfo.getLinkInformation().setDeviceLinked(false);
                        // -1 tells the caller the connection was removed, the counterpart of the 1
                        // set on link.
                        _resultIntent.putExtra(KEY_CONNECTION_STATUS, -1);
                        getActivity().setResult(Activity.RESULT_OK, _resultIntent);
                    }

                    @Override
                    public void onFailed(WPCallInformation callInformation)
                    {
                        onWebServiceTaskFailed(callInformation, true);
                    }
                });
            }
            _linkedRowsRoot.setVisibility(View.GONE);
        }

        // Makes onCreateOptionsMenu run again so the sync-now item matches the new switch state.
        getActivity().invalidateOptionsMenu();
        getActivity().setResult(Activity.RESULT_OK, _resultIntent);
    }

    private void showFirstTimePrompt()
    {
        // The flag is set to false before the dialog is shown, so each storage prefix sees the
        // prompt at most once even if the dialog is dismissed early.
        String key = Storage.getStoragePrefix() + KEY_FIRST_TIME_PROMPT;
        boolean shouldShowNotification = Storage.getApplicationBoolean(key, true);
        if (shouldShowNotification)
        {
            String message = getString(R.string.wp_google_fit_sync_enabled, getString(R.string.wp_google_fit_data_switch_text));
            Storage.setApplicationBoolean(key, false);
            String title = getString(R.string.wp_google_fit_name);
            String positiveButtonText = getString(android.R.string.ok);

            SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.InfoDialog).create();

            MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
            primaryButton.title = positiveButtonText;
            primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;

            ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>(Arrays.asList(primaryButton));
            PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, list);
            dialog.getButtonListView().setAdapter(adapter);
            dialog.showWindow(null);
        }
    }

    private String getHelpTextGoogleFitOff()
    {
        return getString(R.string.wp_connect_to_google_fit_help_text_off, WPApplication.getApplicationName(getContext()));
    }

    private String getHelpTextGoogleFitOn()
    {
        return getString(R.string.wp_connect_to_google_fit_help_text_on, WPApplication.getApplicationName(getContext()));
    }

    /**
     * Refreshes both the per-row latest-reading subtitles and the last-sync label.
     */
    private void updateDateTime()
    {
        updateLatestReadingsDateTime();
        updateLastSyncDateTime();
    }

    private void updateLatestReadingsDateTime()
    {
        // Loops over all available types, including those with no cell; the subtitle check below
        // skips them.
        for (int rowType : _googleFitLinkInfo.getAvailableRowTypes())
        {
            TextView subtitle = _subtitleMap.get(rowType);
            // A time of 0 or less is treated as no reading for this link and row, and the subtitle
            // is left unchanged.
            long latestTime = FetchGoogleFitDataTask.getLastReadingTime(_linkId, rowType);
            // Rows without a cell (e.g. diastolic) have no subtitle
            if (latestTime > 0 && subtitle != null)
            {
                subtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, WPDate.DateToString(getContext(), new Date(latestTime), WPDate.DateFormatType.DATETIME)));
            }
        }
    }

    private void updateLastSyncDateTime()
    {
        // A positive last-sync time shows the label; otherwise the label is hidden.
        long lastSyncTime = FetchGoogleFitDataTask.getLastSyncTime(_linkId);
        if (lastSyncTime > 0)
        {
            String text = getString(R.string.wp_google_fit_last_sync_date_time, WPDate.DateToString(getContext(), new Date(lastSyncTime), WPDate.DateFormatType.DATETIME));
            _lastSyncView.setText(text);
            _lastSyncView.setVisibility(View.VISIBLE);
        }
        else
        {
            _lastSyncView.setVisibility(View.GONE);
        }
    }

    private void setupConnectedRows()
    {
        // Add all rows that we can see
        _subtitleMap.clear();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (final int type : _googleFitLinkInfo.getAvailableRowTypes())
        {
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
            // Diastolic gets no cell because the systolic cell controls both; types with no image
            // resource also get no cell and so no subtitle.
            if (dataType == FlowsheetDataType.DIASTOLIC || dataType.getImageResourceId() == 0)
                continue;

            final LinearLayout root = (LinearLayout)inflater.inflate(R.layout.wp_gft_linked_row_cell, _linkedRowsRoot, false);
            ImageView imageView = root.findViewById(R.id.wp_google_fit_connected_row_image);
            imageView.setImageResource(dataType.getImageResourceId());

            TextView title = root.findViewById(R.id.wp_google_fit_linked_row_title);
            title.setText(_rowName.get(type));
            TextView subtitle = root.findViewById(R.id.wp_google_fit_linked_row_subtitle);
            _subtitleMap.put(type, subtitle);
            final Switch rowSwitch = root.findViewById(R.id.wp_google_fit_row_switch);
            // The switch starts from the enabled set worked out in onCreate.
            rowSwitch.setChecked(_enabledRowTypes.contains(type));

            long latestTime = FetchGoogleFitDataTask.getLastReadingTime(_linkId, type);
            if (latestTime > 0)
            {
                subtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, WPDate.DateToString(getContext(), new Date(latestTime), WPDate.DateFormatType.DATETIME)));
            }

            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A click anywhere on the cell toggles its switch and moves the type between
                    // the enabled and disabled sets.
                    boolean checked = !rowSwitch.isChecked();
                    rowSwitch.setChecked(checked);
                    if (checked)
                    {
                        _enabledRowTypes.add(type);
                        _disabledRowTypes.remove(type);

                        // Here is so special, since we don't show systolic and diastolic separately,
                        // we assume they are the same switch
                        FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
                        if (dataType == FlowsheetDataType.SYSTOLIC)
                        {
                            int diastolicType = FlowsheetDataType.DIASTOLIC.getValue();
                            _enabledRowTypes.add(diastolicType);
                            _disabledRowTypes.remove(diastolicType);
                        }
                        else if (dataType == FlowsheetDataType.DIASTOLIC)
                        {
                            int systolicType = FlowsheetDataType.SYSTOLIC.getValue();
                            _enabledRowTypes.add(systolicType);
                            _disabledRowTypes.remove(systolicType);
                        }
                    }
                    else
                    {
                        _enabledRowTypes.remove(type);
                        _disabledRowTypes.add(type);

                        FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
                        if (dataType == FlowsheetDataType.SYSTOLIC)
                        {
                            int diastolicType = FlowsheetDataType.DIASTOLIC.getValue();
                            _enabledRowTypes.remove(diastolicType);
                            _disabledRowTypes.add(diastolicType);
                        }
                        else if (dataType == FlowsheetDataType.DIASTOLIC)
                        {
                            int systolicType = FlowsheetDataType.SYSTOLIC.getValue();
                            _enabledRowTypes.remove(systolicType);
                            _disabledRowTypes.add(systolicType);
                        }
                    }
                    // Each toggle reschedules the job so the extras carry the new enabled and
                    // disabled arrays.
                    startGoogleFitJobScheduler();
                }
            });
            _linkedRowsRoot.addView(root);
        }
    }

    private void setupOtherConnections()
    {
        // Without link info or with no linked devices the section is left as laid out and nothing
        // is added.
        if (_googleFitLinkInfo == null)
            return;

        final List<LinkedDevice> linkedDevices = _googleFitLinkInfo.getLinkedDevices();
        if (linkedDevices.isEmpty())
            return;

        _linkedDevicesRoot.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Walks the list from the end, so the last device in the list appears first on screen.
        for (int i = linkedDevices.size() - 1; i >= 0; i--)
        {
            final LinkedDevice linkedDevice = linkedDevices.get(i);
            final LinearLayout root = (LinearLayout)inflater.inflate(R.layout.wp_gft_linked_device_cell, _linkedDevicesRoot, false);

            ImageView deviceImage = root.findViewById(R.id.wp_google_fit_linked_device_image);
            // Non-Android devices get a different image and, when present, an info subtitle;
            // Android rows keep the layout's image and have no subtitle.
            if (!linkedDevice.isAndroidDevice())
                deviceImage.setImageResource(R.drawable.wp_gft_linked_device_ios);

            TextView title = root.findViewById(R.id.wp_google_fit_linked_device_title);
            title.setText(linkedDevice.getName());


            String info = linkedDevice.getInfo();
            if (!linkedDevice.isAndroidDevice() && !WPString.isNullOrWhiteSpace(info))
            {
                TextView subtitle = root.findViewById(R.id.wp_google_fit_linked_device_subtitle);
                subtitle.setText(info);
                subtitle.setVisibility(View.VISIBLE);
            }

            ImageButton unlinkButton = root.findViewById(R.id.wp_google_fit_unlink);
            unlinkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String title = getString(R.string.wp_google_fit_disconnect_other_connection_title);
                    // The unlink button first asks for confirmation naming the device; only the OK
                    // button calls unlinkDevice.
                    String message = getString(R.string.wp_google_fit_disconnect_other_connection_message, linkedDevice.getName());
                    String positiveButtonText = getString(android.R.string.ok);
                    String negativeButtonText = getString(android.R.string.cancel);

                    SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(title).setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

                    MessageDlgButtonDescriptor primaryButton = new MessageDlgButtonDescriptor();
                    primaryButton.title = positiveButtonText;
                    primaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                    primaryButton.listener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            unlinkDevice(linkedDevice, root);
                        }
                    };
                    MessageDlgButtonDescriptor secondaryButton = new MessageDlgButtonDescriptor();
                    secondaryButton.title = negativeButtonText;
                    secondaryButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

                    ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>(Arrays.asList(primaryButton, secondaryButton));
                    PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, list);
                    dialog.getButtonListView().setAdapter(adapter);
                    dialog.showWindow(null);
                }
            });

            _linkedDevicesRoot.addView(root);
        }
    }

    private void unlinkDevice(final LinkedDevice linkedDevice, final LinearLayout rowViewToRemove)
    {
        // The list is fetched from the link info before the server call, and that list is the one
        // edited when the call succeeds.
        final List<LinkedDevice> linkedDeviceList = _googleFitLinkInfo.getLinkedDevices();
        GoogleFitService.unlinkGoogleFit(linkedDevice.getId(), new GoogleFitService.IOnLinkGoogleFitListener()
        {
            @Override
            public void onSucceeded(String link)
            {
                // The result extra gets a new list holding the remaining devices, and the header
                // is hidden once none remain.
                linkedDeviceList.remove(linkedDevice);
                _resultIntent.putParcelableArrayListExtra(KEY_OTHER_CONNECTIONS, new ArrayList<>(linkedDeviceList));
                getActivity().setResult(Activity.RESULT_OK, _resultIntent);
                if (linkedDeviceList.isEmpty())
                    _linkedDevicesHeader.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(WPCallInformation callInformation)
            {
            }
        });

        // The row slides left by its own width over 500 ms and is removed when the animation ends,
        // whatever the server call returns.
        rowViewToRemove.animate().translationXBy(-rowViewToRemove.getWidth()).setDuration(500).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                _linkedDevicesRoot.removeView(rowViewToRemove);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }

    /**
     * When the current patient is signed in, a type is disabled if it is in the pending storage
     * set or the scheduler's disabled array, for example available 1, 2 and 3 with storage 2 and
     * scheduler 3 gives enabled 1 and disabled 2 and 3; otherwise every type is enabled.
     */
    private void setupEnabledAndDisabledRows()
    {
        final int[] availableRowTypes = _googleFitLinkInfo.getAvailableRowTypes();
        if (availableRowTypes == null || availableRowTypes.length == 0)
        {
            // With no available types this returns before the sets are cleared and before the
            // pending storage value is removed.
            return;
        }

        _enabledRowTypes.clear();
        _disabledRowTypes.clear();
        Set<Integer> disabledFromPreference = getDisabledRowsFromStorage();
        if (_googleFitJobScheduler.hasCurrentPatientSignedIn())
        {
            int[] disabledRowTypes = _googleFitJobScheduler.getDisabledRowTypes();
            for (int availableType : availableRowTypes)
            {
                if (disabledFromPreference.contains(availableType) || isDisabledRowType(availableType, disabledRowTypes))
                {
                    _disabledRowTypes.add(availableType);
                }
                else
                {
                    _enabledRowTypes.add(availableType);
                }
            }
        }
        else
        {
            for (int availableType : availableRowTypes)
            {
                _enabledRowTypes.add(availableType);
            }
        }
        // The pending set from storage is removed once read, so it affects only this one split.
        clearDisabledRowsFromStorage();
    }

    /**
     * Linear search; a null or empty array means no type is disabled.
     */
    private boolean isDisabledRowType(int rowType, int[] disabledRowTypes)
    {
        if (disabledRowTypes == null || disabledRowTypes.length == 0)
        {
            return false;
        }

        for (int type : disabledRowTypes)
        {
            if (type == rowType)
            {
                return true;
            }
        }

        return false;
    }

    private int getMultiRowAsInteger()
    {
        return GoogleFitService.isMultiRowSupported() ? 1 : 0;
    }

    /**
     * Joins enum names with a comma and space, for example SYSTOLIC, DIASTOLIC, in set iteration
     * order; an empty set gives an empty string.
     */
    private String getEnabledRows()
    {
        if (_enabledRowTypes.isEmpty())
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (int type : _enabledRowTypes)
        {
            if (first)
                first = false;
            else
                builder.append(", ");

            FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
            builder.append(dataType.name());
        }
        return builder.toString();
    }

    /**
     * Stores the types comma-joined, for example 4 and 9 become 4,9; a null or empty set leaves
     * any stored value untouched. onCreate reads the value and then removes it.
     */
    public static void setDiabledRowsFromStorage(Set<Integer> types)
    {
        if (types != null && !types.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (int type : types)
            {
                if (first)
                    first = false;
                else
                    sb.append(",");

                sb.append(type);
            }

            Storage.setApplicationString(getDisabledRowsKey(), sb.toString());
        }
    }

    /**
     * Parses the comma-joined value back into a set; a blank value gives an empty set and pieces
     * that are not integers are skipped.
     */
    public static Set<Integer> getDisabledRowsFromStorage()
    {
        Set<Integer> ret = new HashSet<>();
        final String key = getDisabledRowsKey();
        String str = Storage.getApplicationString(key, "");
        if (WPString.isNullOrWhiteSpace(str))
            return ret;

        String[] sets = str.split(",");
        for (String s : sets)
        {
            try
            {
                int row = Integer.parseInt(s);
                ret.add(row);
            }
            catch (NumberFormatException e)
            {
                // Swallow it
            }
        }
        return ret;
    }

    public static void clearDisabledRowsFromStorage()
    {
        final String key = getDisabledRowsKey();
        Storage.removeApplicationSetting(key);
    }

    /**
     * Prefixed with the storage prefix, so each prefix keeps its own pending disabled rows.
     */
    private static String getDisabledRowsKey()
    {
        return Storage.getStoragePrefix() + "disabledrows";
    }

    /**
     * Leaves _linkId alone; only a successful server unlink sets it to null.
     */
    private void clear()
    {
        _email = "";
        _refreshToken = "";
        _accessToken = "";
        _accessTokenExpireIn = 0;
    }

    /**
     * True from the creation of a new link until a manual sync finishes, with or without new data.
     */
    public boolean shouldForceSync()
    {
        return _forceSync;
    }
}
