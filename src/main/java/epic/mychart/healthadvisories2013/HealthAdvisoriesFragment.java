/*
 * Shows a patient's health advisories grouped into overdue, due, not due and pending review
 * sections, or an empty state when none are returned. onViewCreated observes one of two ViewModel
 * LiveData sources, chosen by whether two 2017 features are available. Each observer resets the
 * shared item lists, fills mItems and calls displayData, which sorts the items into the four
 * section lists and hands them to HealthAdvisoriesView sections. On the to-do service path,
 * reason-for-visit IDs are first looked up as visit specialties, and any left without a match are
 * logged through logEvent. Two activity result launchers handle the messaging agreement and a
 * refresh after marking an advisory complete.
 */
package epic.mychart.healthadvisories2013;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.messages.MessagingAgreementActivity;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitAppointmentType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialty;
import org.taltara.myhealth.orionapi.model.OrionProxy;

public class HealthAdvisoriesFragment extends MyChartFragment {
    private static final String TAG = "HealthAdvisoriesAct";

    /**
     * Assigned in onViewCreated; the mark-complete result callback relies on it being set by then.
     */
    private HealthAdvisoriesViewModel mViewModel;

    private View mRootView;
    private ScrollView mRootScrollView;
    private HealthAdvisoriesView mOverdueHealthAdvisoriesView;
    private HealthAdvisoriesView mDueHealthAdvisoriesView;
    private HealthAdvisoriesView mNotDueHealthAdvisoriesView;
    private HealthAdvisoriesView mPendingReviewAdvisoriesView;
    private EmptyStateView mEmptyView;
    private Button mSendMessageButton;
    private View mDividerView;
    private View mLoadingView;
    private View mInstructionsTextView;
    /**
     * Full list from the latest response. The four lists below are filled from it only by
     * displayData, which appends without clearing, so each observer must clear them before calling
     * displayData.
     */
    private final ArrayList<HealthAdvisory> mItems = new ArrayList<>();
    private final List<HealthAdvisory> mOverdueItems = new ArrayList<>();
    private final List<HealthAdvisory> mDueItems = new ArrayList<>();
    private final List<HealthAdvisory> mNotDueItems = new ArrayList<>();
    private final List<HealthAdvisory> mPendingItems = new ArrayList<>();

    /**
     * Keys are reason-for-visit IDs. A value stays null until a matching specialty is found. The
     * same map is passed to every section view.
     */
    private final Map<String, OrionVisitSpecialty> mVisitSpecialtyMapping = new HashMap<>();

    public HealthAdvisoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult has to be
     * called before the fragment is started.
     */
    private final ActivityResultLauncher<Intent> mMessagingAgreementActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only an accepted agreement opens the compose screen; any other result leaves the
                // user on this screen.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent composeIntent = new Intent(requireContext(), ComposeActivity.class);
                    startActivity(composeIntent);
                }
            });

    private final ActivityResultLauncher<Intent> mHealthAdvisoryMarkCompleteActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A RESULT_OK from the mark-complete screen triggers a reload, which reaches the
                // to-do observer registered in onViewCreated.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Re-fetch the data, since the Advisory may have been marked Complete.
                    mViewModel.loadDataWith2017ToDoService();
                    // Refresh our badge since we marked it complete.
                    ((TitledMyChartActivity) requireActivity()).refreshBadgeNumbers();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once per fragment instance, so a recreated view reuses the same root and
        // its child views.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.health_advisories_fragment, container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the same ViewModel instance is returned if the view is
        // created again.
        mViewModel = new ViewModelProvider(this).get(HealthAdvisoriesViewModel.class);

        mInstructionsTextView = view.findViewById(R.id.instructions_tv);
        mRootScrollView = view.findViewById(R.id.root_scrollview);
        mOverdueHealthAdvisoriesView = view.findViewById(R.id.overdue_health_advisories_view);
        mDueHealthAdvisoriesView = view.findViewById(R.id.due_health_advisories_view);
        mPendingReviewAdvisoriesView = view.findViewById(R.id.pending_review_advisories_view);
        mNotDueHealthAdvisoriesView = view.findViewById(R.id.not_due_health_advisories_view);
        mEmptyView = view.findViewById(R.id.HealthAdvisories_EmptyView);
        mSendMessageButton = view.findViewById(R.id.send_message_button);
        mDividerView = view.findViewById(R.id.dividerView);
        mLoadingView = view.findViewById(R.id.loading_view);

        mSendMessageButton.setOnClickListener(v -> {
            String preferenceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            // The stored flag defaults to true, so the agreement screen is shown until something
            // stores false under this key.
            if (preferences.getBoolean(preferenceKey, true)) {
                // If the user hasn't agreed, show them the Messaging Agreement activity.
                Intent messagingAgreementIntent = new Intent(requireContext(), MessagingAgreementActivity.class);
                messagingAgreementIntent.putExtra("showAgreeButton", true);
                mMessagingAgreementActivityResultLauncher.launch(messagingAgreementIntent);
            } else {
                // If the user has agreed, let them compose a message.
                Intent composeIntent = new Intent(requireContext(), ComposeActivity.class);
                startActivity(composeIntent);
            }
        });

        // The to-do service path needs both features. Otherwise the plain advisory list LiveData
        // is observed.
        if (WPUtil.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO) &&
                    WPUtil.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE)) {
            mViewModel.getToDoServiceResponseLiveData().observe(getViewLifecycleOwner(), response -> {
                // A null response is treated as a failed load and reported with the ViewModel's
                // call info.
                if (response == null) {
                    handleFailedTask(mViewModel.getHealthAdvisoriesCallInfo(), true);
                } else {
                    // Collects each non-empty scheduling reason-for-visit ID from the response.
                    // Duplicates are kept here and removed later by the HashSet.
                    final List<String> missingReasonForVisitIDs = new ArrayList<>();

                    for (HealthAdvisory healthAdvisory : response.getHealthAdvisories()) {
                        String schedReasonForVisitID = healthAdvisory.getSchedReasonForVisitId();

                        if (!TextUtils.isEmpty(schedReasonForVisitID)) {
                            missingReasonForVisitIDs.add(schedReasonForVisitID);
                        }
                    }

                    // Clear out the previous load, since the response replaces it.
                    mItems.clear();
                    mOverdueItems.clear();
                    mDueItems.clear();
                    mNotDueItems.clear();
                    mPendingItems.clear();

                    mItems.addAll(response.getHealthAdvisories());

                    boolean isHealthMaintenanceContentAvailable = WPUtil.isFeatureEnabled("HEALTHMAINTENANCECONTENT");
                    boolean isMakeApptAvailable = WPUtil.isFeatureEnabled("MAKEAPPT");

                    // A specialty lookup runs only when there are IDs and both feature flags are
                    // enabled. Otherwise the advisories are shown at once, with the mapping
                    // unchanged.
                    if (!missingReasonForVisitIDs.isEmpty() && isHealthMaintenanceContentAvailable && isMakeApptAvailable) {
                        for (String reasonForVisitID : missingReasonForVisitIDs) {
                            // Seeding every requested ID with null lets the lookup callback find
                            // the IDs that got no specialty.
                            mVisitSpecialtyMapping.put(reasonForVisitID, null);
                        }

                        // displayData is called from this callback whether or not the lookup
                        // returned data, so the advisories appear after the lookup finishes.
                        mViewModel.getOrionVisitSpecialtiesLiveData(missingReasonForVisitIDs).observe(getViewLifecycleOwner(), visitSpecialties -> {
                            if (visitSpecialties != null) {
                                Set<String> missingReasonForVisitIDSet = new HashSet<>(missingReasonForVisitIDs);

                                for (OrionVisitSpecialty visitSpecialty : visitSpecialties.getVisitSpecialty()) {
                                    // Map the first appointment type of this specialty that matches a requested reason for visit.
                                    for (OrionVisitAppointmentType apptType : visitSpecialty.getOrionVisitAppointmentTypes()) {
                                        // Only the first appointment type in each specialty that
                                        // matches a requested ID is used. A later specialty that
                                        // matches the same ID overwrites the earlier entry.
                                        if (missingReasonForVisitIDSet.contains(apptType.getReasonForVisitValue())) {
                                            // A new specialty is built around the matched visit
                                            // type ID, and it is stored only if it still has
                                            // appointment types. A failed match leaves the seeded
                                            // null in place.
                                            OrionVisitSpecialty selectedSpecialty = new OrionVisitSpecialty(visitSpecialty, apptType.getVisitTypeId());

                                            if (selectedSpecialty.getOrionVisitAppointmentTypes().length > 0) {
                                                mVisitSpecialtyMapping.put(apptType.getReasonForVisitValue(), selectedSpecialty);
                                            }

                                            break;
                                        }
                                    }
                                }

                                // containsValue scans the whole map, but only IDs from this
                                // response are logged. For example, if IDs A and B were requested
                                // and only A matched, logEvent runs once, for B.
                                if (mVisitSpecialtyMapping.containsValue(null)) {
                                    for (String missingReasonForVisitID : missingReasonForVisitIDSet) {
                                        if (mVisitSpecialtyMapping.get(missingReasonForVisitID) == null) {
                                            logEvent(missingReasonForVisitID);
                                        }
                                    }
                                }
                            }

                            displayData();
                        });
                    } else {
                        displayData();
                    }
                }
            });
        } else {
            mViewModel.getHealthAdvisoryListLiveData().observe(getViewLifecycleOwner(), response -> {
                if (response == null) {
                    handleFailedTask(mViewModel.getHealthAdvisoriesCallInfo(), true);
                } else {
                    // If the lists aren't empty (from the previous load), then clear them out
                    // so the new response doesn't add duplicates.
                    if (!mItems.isEmpty()) {
                        mItems.clear();
                        mOverdueItems.clear();
                        mDueItems.clear();
                        mNotDueItems.clear();
                        mPendingItems.clear();
                    }

                    mItems.addAll(response);
                    displayData();
                }
            });
        }
    }

    /**
     * Expects the four section lists to be empty on entry, and fills them from mItems.
     */
    private void displayData() {
        mLoadingView.setVisibility(View.GONE);

        // If the response doesn't include any Health Advisories (HM Topics),
        // then we display the empty state View.
        if (mItems.isEmpty()) {
            // With no items, the scroll view, instructions and message button are hidden, and only
            // the empty state view is shown.
            mEmptyView.setupView(String.valueOf('e'),
                    getString(R.string.advisories_empty_state_view_title),
                    getString(R.string.advisories_empty_state_view_description));
            mEmptyView.setVisibility(View.VISIBLE);
            mRootScrollView.setVisibility(View.GONE);
            mInstructionsTextView.setVisibility(View.GONE);
            hideMessageButton();
        } else {
            mEmptyView.setVisibility(View.GONE);

            // Separate out the Health Advisories since they were passed in in grand list,
            // and each section View requires a List of Health Advisories.
            for (HealthAdvisory item : mItems) {
                HealthAdvisory.Status status = item.getStatus();

                switch (status) {
                    case Overdue:
                        // An overdue item with a pending update is left out of every section.
                        if (!item.getUpdateInfo().isUpdatePending()) {
                            mOverdueItems.add(item);
                        }

                        break;
                    case DueSoon:
                    case Due:
                        mDueItems.add(item);
                        break;
                    case NotDue:
                    case Postponed:
                    case Completed:
                    case Addressed:
                        mNotDueItems.add(item);
                        break;
                    case Pending:
                        mPendingItems.add(item);
                        break;
                    // Any status not named above goes into no section.
                    default:
                        break;
                }
            }

            // Sort Health Advisories lists by the desired order.
            mOverdueItems.sort(Comparator.comparing(HealthAdvisory::getDueDate));
            mDueItems.sort(Comparator.comparing(HealthAdvisory::getDueDate));
            // Not Due section: sort by status, then Not Due and Postponed items by due date ascending,
            // and the other items by last done date descending.
            mNotDueItems.sort((lhs, rhs) -> {
                // Items are grouped by the declaration order of the Status enum, so reordering
                // that enum changes the section order.
                if (lhs.getStatus().ordinal() != rhs.getStatus().ordinal()) {
                    return lhs.getStatus().ordinal() - rhs.getStatus().ordinal();
                }

                if (lhs.getStatus() == HealthAdvisory.Status.Postponed || lhs.getStatus() == HealthAdvisory.Status.NotDue) {
                    return lhs.getDueDate().compareTo(rhs.getDueDate());
                }

                // Arguments are swapped so that the most recently done item comes first.
                return rhs.getLastDoneDate().compareTo(lhs.getLastDoneDate());
            });

            // Overdue section
            mOverdueHealthAdvisoriesView.setupLayout(
                    getString(R.string.advisory_status_overdue),
                    mOverdueItems,
                    mVisitSpecialtyMapping);

            // Due section
            mDueHealthAdvisoriesView.setupLayout(
                    getString(R.string.advisory_status_due),
                    mDueItems,
                    mVisitSpecialtyMapping);

            // Not Due section
            mNotDueHealthAdvisoriesView.setupLayout(
                    getString(R.string.advisory_status_notdue_title),
                    mNotDueItems,
                    mVisitSpecialtyMapping);

            // Pending Review section
            mPendingReviewAdvisoriesView.setupLayout(
                    getString(R.string.advisory_status_pending_review_title),
                    mPendingItems,
                    mVisitSpecialtyMapping);

            mRootScrollView.setVisibility(View.VISIBLE);
            mInstructionsTextView.setVisibility(View.VISIBLE);
            showMessageButton();
        }
    }

    private void showMessageButton() {
        mSendMessageButton.setVisibility(View.VISIBLE);
        mDividerView.setVisibility(View.VISIBLE);
    }

    private void hideMessageButton() {
        mSendMessageButton.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
    }

    /**
     * Passes status ahead of lastDone to makeIntent, the reverse of this method's own parameter
     * order.
     */
    public void onMarkAsCompleteTapped(String title, String lastDone, String status, String topicId, long lastDoneDate) {
        Intent intent = HealthAdvisoryMarkCompleteActivity.makeIntent(requireContext(), title, status, lastDone, topicId, lastDoneDate);

        mHealthAdvisoryMarkCompleteActivityResultLauncher.launch(intent);
    }

    /**
     * Builds a "Missing Visit Type" event for one reason-for-visit ID and sends it through
     * OrionApi.
     */
    public void logEvent(String reasonForVisitID) {
        HashMap<String, Object> logEventPayload = new HashMap<>();

        logEventPayload.put("schedReasonForVisitId", reasonForVisitID);
        logEventPayload.put("event", "Missing Visit Type");
        // The timestamp is the current epoch time in milliseconds, stored as a string.
        logEventPayload.put("logTimeStamp", String.valueOf(System.currentTimeMillis()));

        // Outside a proxy context the account's MyChart ID is sent. Inside one, the proxy's MRN is
        // sent instead.
        if (!WPUtil.inProxyContext()) {
            logEventPayload.put("isSubject", false);
            logEventPayload.put("myChartId", SHCApplication.getCurrentAccount().getMyChartId());
        } else {
            logEventPayload.put("isSubject", true);
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            // An empty MRN is sent if no proxy matches the current WPRid.
            logEventPayload.put("mrn", (orionProxy != null) ? orionProxy.getMRN() : "");
        }

        // Passes null as the third argument, so no callback handles the logging result.
        OrionApi.logEvent(OrionLogEventType.HEALTH_REMINDER_SCH, logEventPayload, null);
    }
}
