/*
 * Drives the signed-in dashboard. It loads bulletins and, for hospital modes, inpatient connect
 * info through asynchronous OrionApi calls, then fills a grid of menu tiles, a time-of-day
 * greeting, a mode-switch bar and an optional bulletin banner. onViewCreated either starts doLoad
 * or, when no refresh was requested and the activity already has its features data, goes straight
 * to displayData. Both load paths end in displayData, which marks the data ready and then runs
 * addButtons and setBulletin. Fetched bulletins and connect info are cached on SHCApplication and
 * the current account, so later loads reuse them instead of calling the network again. The tile
 * list is shared by reference with MainMenuGridAdapter, which redraws when addButtons refills it.
 */
package epic.mychart.springboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCApplication.AppMode;
import org.lanvedor.myhealth.alertcenter.AlertCenterDataManager;
import org.lanvedor.myhealth.alertcenter.AlertCenterEnabledTitledFragment;
import org.lanvedor.myhealth.ed.EDWelcomeFragment;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionBulletin;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientConnectInfo;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItemType;

/**
 * The top-level fragment that contains the Main menu items in a grid view, plus other information/functionality.
 */
public class MainFragment extends AlertCenterEnabledTitledFragment
{
    private TextView mName;
    private ViewGroup mRootView;
    private View mLoadingView;
    private GridView mGridView;
    private View mEmptyView;
    private MainMenuGridAdapter adapter;
    private ViewGroup mSwitchViewLayout;
    private ImageView mSwitchViewImageView;
    private TextView mSwitchViewTextView;
    private TextView mBulletinTitleTextView;
    private LinearLayout mBulletinLinearLayout;

    /**
     * Tile list handed to MainMenuGridAdapter by reference; addButtons clears and refills this
     * same instance, so fragment and adapter always see the same items. The 7 is only an initial
     * capacity.
     */
    private final ArrayList<SHCMenuItem> mShcGridButtons = new ArrayList<>(7);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_fragment, container, false);
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mRootView = (ViewGroup) view.findViewById(R.id.Main_Root);
        mLoadingView = view.findViewById(R.id.loading_view);
        mName = (TextView) view.findViewById(R.id.shcproxyname);
        mBulletinLinearLayout = (LinearLayout) view.findViewById(R.id.bulletinLinearLayout);
        mBulletinTitleTextView = (TextView) view.findViewById(R.id.bulletinTitleTextView);
        mSwitchViewLayout = (ViewGroup) view.findViewById(R.id.exit_inpatient_layout);
        // The fragment requires MainActivity as its host; this cast and the ones below throw
        // ClassCastException under any other activity.
        mSwitchViewLayout.setOnClickListener(view1 -> ((MainActivity) requireActivity()).onAppModeMenuItemClicked());

        mSwitchViewImageView = (ImageView) view.findViewById(R.id.exitview_image);
        mSwitchViewTextView = (TextView) view.findViewById(R.id.exitview_title);

        mGridView = (GridView) view.findViewById(R.id.Main_GridView);
        // The adapter keeps mShcGridButtons itself rather than a copy, which is why addButtons
        // only needs notifyDataSetChanged.
        adapter = new MainMenuGridAdapter((MainActivity) requireActivity(), mShcGridButtons);
        mGridView.setAdapter(adapter);
        mEmptyView = view.findViewById(R.id.Main_Empty);

        Bundle arguments = getArguments();
        // Loads from the network when the caller passed a true "refresh" argument or the activity
        // has no features data yet; otherwise the cached state is redrawn directly. Missing
        // arguments count as no refresh.
        if ((arguments != null && arguments.getBoolean("refresh", false)) || !((MainActivity) requireActivity()).isFeaturesDataReady()) {
            doLoad();
        } else {
            displayData();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Back press finishes the whole activity instead of popping the back stack, after
        // recording the quitting flag in Session. Registering with this fragment as owner limits
        // the callback to the fragment's lifecycle, and it is removed when that lifecycle is
        // destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Session.add("extras_quittingapp", true);
                requireActivity().finish();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void doLoad()
    {
        // The spinner stays up and the grid hidden until addButtons, reached through displayData,
        // reverses both.
        mLoadingView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        ((TitledMyChartActivity)requireActivity()).refreshBadgeNumbers();

        if (SHCApplication.getShared().isOutPatient()) {
            loadDataForOutpatient();
        } else {
            loadDataForInpatient();
        }

        // Refresh the event type descriptors
        AlertCenterDataManager.getInstance().getEventTypeDescriptors();
    }

    private void loadDataForOutpatient() {
        // A cached bulletin skips the request. Only bulletins whose content yields a link are
        // cached, so a connection error, empty content or a failed parse leaves the cache null and
        // the next load asks again. displayData runs in every case, so the loading view is always
        // cleared.
        if (SHCApplication.getOutpatientBulletin() == null) {
            OrionApi.getBulletinForOutpatient(orionAPIResult -> {
                if (orionAPIResult.getConnectionError() == null) {
                    OrionBulletin bulletin = orionAPIResult.getResponseObject().getResponse(new OrionBulletin());
                    if (bulletin != null && !TextUtils.isEmpty(bulletin.getContent())) {
                        boolean didParse = parseBulletinContent(bulletin);
                        if (didParse) {
                            SHCApplication.setOutpatientBulletin(bulletin);
                        }
                    }
                }
                displayData();
            });
        } else {
            displayData();
        }
        // Runs as soon as the request is started, not when its callback fires; the inpatient path
        // instead waits for its last response.
        requireActivity().invalidateOptionsMenu();
    }


    private void loadDataForInpatient() {
        // Inpatient data is fetched only while the account has no connect info; once it is set,
        // later loads skip all three requests and redraw from the cached bulletins. The calls run
        // strictly in sequence, each started from the previous callback: connect, inpatient
        // bulletin, outpatient bulletin, then displayData.
        if (SHCApplication.getCurrentAccount().getOrionInpatientConnectInfo() == null) {
            String userRelId = SHCMiscUtilities.getCurrentUserRelationshipId();
            OrionApi.inpatientConnect(userRelId, orionAPIResult -> {
                if (orionAPIResult.getConnectionError() == null) {
                    OrionInpatientConnectInfo orionInpatientConnectInfo = orionAPIResult.getResponseObject().getResponse(new OrionInpatientConnectInfo());
                    // Stored only when there is no connection error; otherwise it stays null, so
                    // the next load repeats the connect call.
                    SHCApplication.getCurrentAccount().setOrionInpatientConnectInfo(orionInpatientConnectInfo);
                }
                // The inpatient bulletin request goes ahead even when the connect call failed.
                OrionApi.getBulletinForInpatient(new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        if (orionAPIResult.getConnectionError() == null) {
                            OrionBulletin bulletin = orionAPIResult.getResponseObject().getResponse(new OrionBulletin());
                            if (bulletin != null && !TextUtils.isEmpty(bulletin.getContent())) {
                                boolean didParse = parseBulletinContent(bulletin);
                                if (didParse) {
                                    SHCApplication.setInpatientBulletin(bulletin);
                                }
                            }
                        }
                        OrionApi.getBulletinForOutpatient(new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                                if (orionAPIResult.getConnectionError() == null) {
                                    OrionBulletin bulletin = orionAPIResult.getResponseObject().getResponse(new OrionBulletin());
                                    if (bulletin != null && !TextUtils.isEmpty(bulletin.getContent())) {
                                        boolean didParse = parseBulletinContent(bulletin);
                                        if (didParse) {
                                            SHCApplication.setOutpatientBulletin(bulletin);
                                        }
                                    }
                                }

                                displayData();
                                // The callbacks can arrive after the fragment is detached, so the
                                // activity is checked before use; displayData has its own isAdded
                                // guard.
                                if (getActivity() != null) {
                                    getActivity().invalidateOptionsMenu();
                                }
                            }
                        });
                    }
                });
            });
        } else {
            displayData();
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Extracts the bulletin's link. Every <a ...>text</a> element is scanned and each href value
     * and link text found overwrites the previous one, so with several anchors the last ones found
     * win. Returns false and leaves the bulletin unchanged when no href or no link text was found,
     * for example when the content has no anchor at all.
     */
    private boolean parseBulletinContent(OrionBulletin bulletin) {
        String bulletinContent = bulletin.getContent();

        // Regex Patterns to extract href and link text
        final Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
        // Group 1 is the whole attribute value; group 3 is set only for an unquoted value. Quoted
        // values, double or single, lose their first and last characters below, so href='page',
        // href="page" and href=page all yield page.
        final Pattern patternHREF = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))");

        String urlString = "";
        String linkTextString = "";
        // &raquo; is swapped for a plain " > " before matching, so it shows literally in the link
        // text.
        String contentString = (bulletinContent.contains("&raquo;")) ? bulletinContent.replace("&raquo;", " > ") : bulletinContent;
        String str = contentString.replaceAll("\\?>", "");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            String href = matcher.group(1); // link
            linkTextString = matcher.group(2); // link text

            Matcher matcherHREF = patternHREF.matcher(href);
            while (matcherHREF.find()) {
                String link = matcherHREF.group(1); // href
                urlString = matcherHREF.group(3) != null ? link : link.substring(1, link.length() - 1);
            }
        }

        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(linkTextString)) {
            return false;
        }

        // Link text may still hold HTML entities or tags, which Html.fromHtml turns into plain
        // text for the banner; the URL is stored as extracted.
        bulletin.setLinkText(Html.fromHtml(linkTextString).toString());
        bulletin.setLinkUrl(urlString);
        return true;
    }

    /**
     * Marks the activity's features data ready before the isAdded guard, so a response that
     * arrives after the fragment is gone still lets the next onViewCreated skip the load. Then it
     * sets the greeting, the mode-switch bar (hidden in outpatient mode), the tiles and the
     * bulletin banner, in that order.
     */
    public void displayData()
    {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setFeaturesDataReady(true);
        }
        // Returning here keeps late network callbacks from touching views or calling
        // requireContext on a detached fragment, which would throw IllegalStateException.
        if (!isAdded()) return;

        shcSetupGreeting();

        if (!SHCApplication.getShared().isOutPatient()) {
            //  At this point, we know the patient mode is in or emergency, otherwise we would not have shown this option
            if (SHCApplication.getShared().isEmergencyDeptAdmitted()) {
                // Emergency admission gets a fixed color for the bar; any other non-outpatient
                // state uses shcGreen.
                mSwitchViewLayout.setBackgroundColor(Color.parseColor("#FFA32135"));
            } else {
                mSwitchViewLayout.setBackgroundColor(requireContext().getColor(R.color.shcGreen));
            }

            // In either hospital mode the bar offers the exit; in any other mode it offers entry,
            // worded for the emergency department or the hospital depending on the admission type.
            if (SHCApplication.getShared().getCurrentAppMode() == AppMode.IN_PATIENT) {
                mSwitchViewTextView.setText(getString(R.string.exit_hospital_view));
                mSwitchViewImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.exit_inpatient_mode));
            } else if (SHCApplication.getShared().getCurrentAppMode() == AppMode.EMERGENCY_DEPT) {
                mSwitchViewTextView.setText(getString(R.string.exit_emergency_view));
                mSwitchViewImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.exit_inpatient_mode));
            } else {
                if (SHCApplication.getShared().isEmergencyDeptAdmitted()) {
                    mSwitchViewTextView.setText(getString(R.string.enter_emergency_view));
                } else {
                    mSwitchViewTextView.setText(getString(R.string.enter_hospital_view));
                }
                mSwitchViewImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.enter_inpatient_mode));
            }

            // Tints whichever drawable was just set to white; it must follow setImageDrawable to
            // act on the new drawable.
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(requireContext(), R.color.shcWhite), mSwitchViewImageView.getDrawable());
            mSwitchViewLayout.setVisibility(View.VISIBLE);

            ViewTreeObserver switchViewTreeObserver = mSwitchViewLayout.getViewTreeObserver();

            // Each displayData call adds a listener that removes itself on its first layout pass,
            // so the coachmark and welcome checks run once per call and only after the bar has a
            // size for the callout to anchor to.
            switchViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Wait for the switch view to finish laying out to show the coachmark.
                    mSwitchViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Only the presence of the onboarding setting is checked, never its value; it
                    // is written the first time this runs in inpatient mode, so the coachmark is
                    // shown only while the setting is absent.
                    if (!Storage.containsApplicationSetting("MYHEALTH_SHOW_ONBOARDING") && SHCApplication.getShared().getCurrentAppMode() == AppMode.IN_PATIENT) {
                        Storage.setApplicationBoolean("MYHEALTH_SHOW_ONBOARDING", false);

                        showAppModeCoachmark();
                    }
                    if (SHCApplication.getShared().getCurrentAppMode() == AppMode.EMERGENCY_DEPT) {
                        // The show-once preference defaults to true, so the welcome dialog keeps
                        // appearing until something stores false under that key.
                        String showOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_ed_welcome_screen", true);
                        boolean showWelcomeScreen = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(showOnceKey, true);

                        if (showWelcomeScreen) {
                            FragmentManager fragmentManager = getChildFragmentManager();

                            // The tag check keeps repeated displayData calls from stacking a
                            // second dialog, and the isStateSaved check skips showing after state
                            // is saved, when DialogFragment.show would throw
                            // IllegalStateException.
                            if (fragmentManager.findFragmentByTag("edWelcomeFragment") == null && !fragmentManager.isStateSaved()) {
                                EDWelcomeFragment fragment = new EDWelcomeFragment();

                                fragment.show(fragmentManager, "edWelcomeFragment");
                            }
                        }
                    } else if (SHCApplication.getShared().getCurrentAppMode() == AppMode.IN_PATIENT) {
                        String showOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_inpatient_welcome_screen", true);
                        boolean showWelcomeScreen = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(showOnceKey, true);

                        if (showWelcomeScreen) {
                            FragmentManager fragmentManager = getChildFragmentManager();

                            if (fragmentManager.findFragmentByTag("inpatientWelcomeFragment") == null && !fragmentManager.isStateSaved()) {
                                EDWelcomeFragment fragment = new EDWelcomeFragment();

                                fragment.show(fragmentManager, "inpatientWelcomeFragment");
                            }
                        }
                    }
                }});
        } else {
            mSwitchViewLayout.setVisibility(View.GONE);
        }

        addButtons();
        setBulletin();
    }

    /**
     * The hour comes from formatting the current time as 24-hour HH:mm:ss and parsing the first
     * field. Bands: 22 through 3 give "Welcome,", 4 through 11 morning, 12 through 16 afternoon,
     * 17 through 21 evening; for example 14:05 gives "Good afternoon,". Emergency mode ignores the
     * greeting and shows a department title in the fixed emergency color.
     */
    private void shcSetupGreeting(){
        String pattern = "HH:mm:ss";
        SimpleDateFormat dateFormat  = new SimpleDateFormat(pattern, Locale.getDefault());
        String currentTime = dateFormat.format(new Date());
        String[] timeArray = currentTime.split(":");
        int currentHour = Integer.parseInt(timeArray[0]);
        String greetingMsg = "Welcome,";
        if ((currentHour > 21) || (currentHour < 4)) {
            greetingMsg = "Welcome,";
        } else if (currentHour <= 11) {
            greetingMsg = "Good morning,";
        } else if (currentHour <= 16) {
            greetingMsg = "Good afternoon,";
        } else {
            greetingMsg = "Good evening,";
        }
        mName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
        if (SHCApplication.getShared().getCurrentAppMode() == AppMode.EMERGENCY_DEPT) {
            mName.setTextColor(Color.parseColor("#FFA32135"));
            mName.setText(getString(R.string.emergency_department));
        } else {
            mName.setTextColor(requireContext().getColor(R.color.shcBlack));
            // Self access shows the greeting, a space, the preferred first name and a period;
            // proxy access shows only the current patient's name, or empty text when there is no
            // current patient.
            if (!WPUtil.inProxyContext()) {
                String preferredFirstName = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getPreferredFirstName();
                mName.setText(greetingMsg + " " + preferredFirstName + ".");
            } else {
                PatientAccess patient = WPUtil.getCurrentPatient();
                String patientName = "";
                if (patient != null) {
                    patientName = patient.getName();
                }
                mName.setText(patientName);
            }
        }
    }

    /**
     * Shows the inpatient welcome text as a callout anchored to the mode-switch bar; it is called
     * from the layout listener so the bar has already been measured.
     */
    private void showAppModeCoachmark() {
        SHCMessageDialog coachmark = new SHCMessageDialog.Builder(requireContext())
                .setTitle("Welcome")
                .setMessage(getResources().getString(R.string.inpatient_welcome_msg))
                .showTitleImage(false)
                .setDialogType(SHCMessageDialog.DialogType.Callout)
                .create();

        coachmark.showCallout(mSwitchViewLayout);
    }

    /**
     * Refills the shared list, in section order, with those Records section entries that are plain
     * items flagged for the dashboard, then notifies the adapter. An empty result swaps in the
     * empty view. This is the step that hides the loading view shown by doLoad.
     */
    private void addButtons()
    {
        mShcGridButtons.clear();

        ArrayList<SHCMenuItem> records = SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal()).getShcMenuItemArrayList();
        for (SHCMenuItem menuItem : records) {
            if (menuItem.getType() == SHCMenuItemType.TYPE_ITEM && menuItem.isShowOnDashboard()) {
                mShcGridButtons.add(menuItem);
            }
        }
        if (SHCApplication.getShared().getCurrentAppMode() == AppMode.IN_PATIENT) {
            // Only inpatient mode gets the gray backdrop; emergency and outpatient modes use
            // white.
            mRootView.setBackgroundColor(requireContext().getColor(R.color.dashboard_Gray));
        } else {
            mRootView.setBackgroundColor(Color.WHITE);
        }

        adapter.notifyDataSetChanged();

        if (mShcGridButtons.size() == 0)
        {
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Any mode but OUT_PATIENT, emergency included, shows the cached inpatient bulletin;
     * outpatient mode shows the outpatient one; a null cache hides the banner. A tap opens the
     * bulletin URL in whatever app handles ACTION_VIEW, and if none does, the exception is logged
     * and nothing opens.
     */
    private void setBulletin() {

        if (SHCApplication.getShared().getCurrentAppMode() != AppMode.OUT_PATIENT) {
            if (SHCApplication.getInpatientBulletin() != null) {
                final OrionBulletin bulletin = SHCApplication.getInpatientBulletin();
                this.mBulletinLinearLayout.setVisibility(View.VISIBLE);
                this.mBulletinLinearLayout.setBackgroundColor(getBulletinBackgroundColor(bulletin.getSeverityLevel()));
                this.mBulletinTitleTextView.setText(bulletin.getLinkText());
                this.mBulletinLinearLayout.setOnClickListener(view -> {
                    String bulletinLinkUrl = bulletin.getLinkUrl();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(bulletinLinkUrl));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                this.mBulletinLinearLayout.setVisibility(View.GONE);
            }
        } else {
            if (SHCApplication.getOutpatientBulletin() != null) {
                final OrionBulletin bulletin = SHCApplication.getOutpatientBulletin();
                this.mBulletinLinearLayout.setVisibility(View.VISIBLE);
                this.mBulletinLinearLayout.setBackgroundColor(getBulletinBackgroundColor(bulletin.getSeverityLevel()));
                this.mBulletinTitleTextView.setText(bulletin.getLinkText());
                this.mBulletinLinearLayout.setOnClickListener(view -> {
                    String bulletinLinkUrl = bulletin.getLinkUrl();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(bulletinLinkUrl));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                this.mBulletinLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the severity code: "1" to shcRed, "3" to shcGreen, "2" and any other value to shcTeal.
     * severityLevel must not be null, since a switch on a null String throws NullPointerException.
     */
    private int getBulletinBackgroundColor(final String severityLevel) {
        switch (severityLevel) {
            case "1":
                return getResources().getColor(R.color.shcRed, null);
            case "3":
                return getResources().getColor(R.color.shcGreen, null);
            case "2":
            default:
                return getResources().getColor(R.color.shcTeal, null);
        }
    }
}
