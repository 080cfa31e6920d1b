/*
 * Shows the last step of appointment scheduling in one of two modes: a single visit, filled by
 * setupLayout from a visit review and the chosen slot, or a panel bundle of several visits, filled
 * by setupLayoutForPanelReview. One of the two setup methods must run after construction, because
 * only they look up the child views, copy the comment rules from the review into fields and
 * register the page as a global layout listener. Those comment rules then drive validatePage,
 * which sets the page state and runs again after each edit of the comment field, and getComments,
 * which returns the lab text, an empty string or the typed input. cleanupOnBackButtonTap undoes
 * the setup: it removes the listener, clears the chosen panel slots, releases any reservation held
 * in SchedulingDataManager and resets the shared review data.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customviews.SHCInstructionsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.customviews.DisclosuresView;
import org.lanvedor.myhealth.customviews.EditTextWithLimitView;
import org.lanvedor.myhealth.futureappointmentviews.SHCPanelAppointmentView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitCopayView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitDescriptionView;
import org.lanvedor.myhealth.futureappointmentviews.SHCVisitProviderView;
import org.lanvedor.myhealth.futureappointmentviews.listeners.ProviderViewListener;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

/**
 * Listens to its own layout passes so it can hide navigation while the keyboard is open over the
 * comments field, and to the comment field's edits so it can revalidate after each change.
 */
public class AppointmentReviewWorkflowPage extends WorkflowPage
                                           implements ViewTreeObserver.OnGlobalLayoutListener,
                                                      EditTextWithLimitView.AfterTextChangedListener
{
    private SHCVisitDescriptionView mDescriptionView;
    private SHCVisitProviderView mProviderView;
    private SHCVisitCopayView mCopayView;

    private TextView mCommentsHeader;
    private SHCInstructionsTextView mInstructionsView;

    /**
     * The defaults mean an allowed, optional comment until a setup method overwrites both flags
     * from the review.
     */
    private Boolean isCommentRequired = false;
    private Boolean isCommentAllowed = true;
    private EditTextWithLimitView commentsView;
    /**
     * Passed to the comments view as its character limit; read from the review just before
     * setupCommentsView uses it.
     */
    private int maxCommentLength;

    private RelativeLayout mLabsLayout;
    private TextView mLabsSelectTextView;

    private TextView mMaxCharHint;

    /**
     * True only when setupLayout received non-empty lab text; while true, getComments returns that
     * text instead of the typed comment.
     */
    private boolean mHasLabs = false;
    private View mRootView;

    // panel components
    private ArrayList<OrionPanelBundleComponentData> mPanelBundleComponentsData;
    /**
     * These panel views are assigned only in setupLayoutForPanelReview, so they stay null in
     * single-visit mode.
     */
    private TextView panelTitleTextView;
    private TextView panelSubtitleTextView;
    private ViewGroup panelOverviewLayout;
    private ViewGroup panelVisitsContainer;

    /**
     * Inflates the review layout with no parent, sets it as the page content and fixes the page
     * id, the type (the Review step), the navigation title and the bottom button title; no child
     * view is looked up here.
     */
    public AppointmentReviewWorkflowPage(Context context, String title) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.schedule_review_view, null);
        mPageId = title;
        setContentView(mRootView);

        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.Review.toString();
        mNavigationTitle = "Finalize Appointment";
        mBottomButtonTitle =  "Complete Appointment";
    }

    /**
     * orderedLabsText must not be null because isEmpty is called on it; an empty string means no
     * labs. selectedTimeSlot and its provider are read for the network check and again by the
     * provider view.
     */
    public void setupLayout(OrionVisitSchedulingReview visitReview, OrionVisitSchedulingSlot selectedTimeSlot, String appointmentTypeTitle, String orderedLabsText)
    {
        mDescriptionView = (SHCVisitDescriptionView) findViewById(R.id.description_view);
        mProviderView = (SHCVisitProviderView) findViewById(R.id.provider_view);
        mCopayView = (SHCVisitCopayView) findViewById(R.id.copay_view);

        ViewGroup networkStatusAndDisclosuresLayout = (ViewGroup) findViewById(R.id.network_status_and_disclosures_layout);
        InsuranceProviderNetworkView insuranceProviderNetworkView = (InsuranceProviderNetworkView) findViewById(R.id.network_status_layout);
        DisclosuresView disclosuresView = (DisclosuresView) findViewById(R.id.disclosures_view);
        OrionSecurityProfile securityProfile = SHCApplication.getCurrentSecurityProfile();

        // The network section is shown only when a security profile exists, it has the
        // INSNETWORKCHECK point and the provider has a network status; the && short-circuit means
        // the provider is not read when there is no profile. Otherwise the section keeps the
        // visibility set in the layout.
        if(securityProfile != null && securityProfile.hasSecurityPoints("INSNETWORKCHECK") && !TextUtils.isEmpty(selectedTimeSlot.getProvider().getNetworkStatus()))
        {
            networkStatusAndDisclosuresLayout.setVisibility(View.VISIBLE);

            insuranceProviderNetworkView.setupLayout(selectedTimeSlot.getProvider().getNetworkStatus(), selectedTimeSlot.getProvider().getInsurancePlanName());
            disclosuresView.setupLayout(visitReview.getDisclaimer(), visitReview.getDisclosures());
        }

        mInstructionsView = (SHCInstructionsTextView) findViewById(R.id.instructions_textview);

        mCommentsHeader = (TextView) findViewById(R.id.comments_header);
        commentsView = (EditTextWithLimitView)findViewById(R.id.comments_view);
        // All three comment rules must be stored before setupCommentsView, which reads only these
        // fields.
        isCommentRequired = visitReview.getCommentsRequired();
        isCommentAllowed = visitReview.getCommentAllowed();
        maxCommentLength = visitReview.getMaxCommentLength();
        setupCommentsView();

        mLabsLayout = (RelativeLayout)findViewById(R.id.lab_select_layout);
        mLabsSelectTextView = (TextView) findViewById(R.id.lab_select_text);

        // Appointments Setup
        mDescriptionView.setupLayoutForSchedulingReview(visitReview, appointmentTypeTitle, selectedTimeSlot);
        mProviderView.setupLayoutForSchedulingReview(visitReview, selectedTimeSlot);
        mProviderView.setListener(new ProviderViewListener((MyChartActivity) getContext(), selectedTimeSlot));
        mCopayView.setupLayoutForSchedulingReview(visitReview);
        // Equivalent to mHasLabs = !orderedLabsText.isEmpty().
        mHasLabs =! orderedLabsText.isEmpty();

        // Instructions are filled before the labs branch, so setLabsView can still hide them
        // afterwards.
        setupInstructions(visitReview);

        // With labs, setLabsView hides the comment UI and marks the page Complete, overriding
        // whatever state setupCommentsView left.
        if (mHasLabs) {
            mLabsSelectTextView.setText(orderedLabsText);
            setLabsView();
        }

        // SHC adjustments
        ((WorkflowActivity)(getContext())).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mScrollviewContainer.scrollTo(0,0);
        // Removed again in cleanupOnBackButtonTap.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * panelBundleComponentsData must hold at least one entry, since index 0 is read
     * unconditionally, and getComponentsReviewInfo must hold at least as many entries, since
     * setupPanelAppointmentsOverview indexes both with the same counter.
     */
    public void setupLayoutForPanelReview(OrionPanelBundleSchedulingReview panelBundleReview, String titleText, ArrayList<OrionPanelBundleComponentData> panelBundleComponentsData)
    {
        this.mPanelBundleComponentsData = panelBundleComponentsData;

        mDescriptionView = (SHCVisitDescriptionView) findViewById(R.id.description_view);
        mProviderView = (SHCVisitProviderView) findViewById(R.id.provider_view);
        mCopayView = (SHCVisitCopayView) findViewById(R.id.copay_view);

        // Panel mode never shows a copay.
        mCopayView.setVisibility(View.GONE);

        mCommentsHeader = (TextView) findViewById(R.id.comments_header);
        commentsView = (EditTextWithLimitView)findViewById(R.id.comments_view);

        panelTitleTextView = (TextView) findViewById(R.id.panel_title_textview);
        panelSubtitleTextView = (TextView) findViewById(R.id.panel_subtitle_textview);
        panelOverviewLayout = (ViewGroup) findViewById(R.id.panel_visits_layout);
        panelVisitsContainer = (ViewGroup) findViewById(R.id.panel_appointments_container);

        isCommentRequired = panelBundleReview.getCommentsRequired();
        isCommentAllowed = panelBundleReview.getCommentAllowed();
        maxCommentLength = panelBundleReview.getMaxCommentLength();
        setupCommentsView();

        // The four branches cover every combination of the two checks, and each check walks the
        // list again. Example: two visits on the same date in the comparison zone at different
        // addresses fall into the second branch, where every visit row shows its time, location
        // and provider.
        if(isSameDay(mPanelBundleComponentsData) && isSameLocation(mPanelBundleComponentsData))
        {
            // same day same location --> 1 description & 1 provider with panel title & all children panel visits
            mDescriptionView.setupLayoutForPanelSchedulingReview(panelBundleReview, titleText, mPanelBundleComponentsData);
            // The first component's slot represents the whole panel for the provider view and its
            // listener.
            mProviderView.setupLayoutForPanelSchedulingReview(panelBundleReview, mPanelBundleComponentsData.get(0).getSelectedTimeSlot(), true);
            mProviderView.setListener(new ProviderViewListener((MyChartActivity) getContext(), mPanelBundleComponentsData.get(0).getSelectedTimeSlot()));

            setupPanelAppointmentsOverview(panelBundleReview, mPanelBundleComponentsData, false, false, false);
        }
        else if(isSameDay(mPanelBundleComponentsData) && !isSameLocation(mPanelBundleComponentsData))
        {
            // same day, different location --> panel title & children panel visits with provider and location & multiple location warning

            panelTitleTextView.setVisibility(View.VISIBLE);
            // With (true, false) the subtitle ends with " multiple locations".
            setupSubtitleForPanelReview(true, false);

            mDescriptionView.setVisibility(View.GONE);
            mProviderView.setVisibility(View.GONE);

            setupPanelAppointmentsOverview(panelBundleReview, mPanelBundleComponentsData, true, true, true);
        }
        else if(!isSameDay(mPanelBundleComponentsData) && isSameLocation(mPanelBundleComponentsData))
        {
            // different day, same location --> panel title & children panel visits, 1 provider (or multiple providers warning) on same location & multiple day warning

            panelTitleTextView.setVisibility(View.VISIBLE);

            mDescriptionView.setVisibility(View.GONE);
            // Provider sameness is checked only in this branch; when providers differ, the
            // provider view gets false and each visit row shows its own provider.
            boolean sameProvider = isSameProvider(mPanelBundleComponentsData);
            mProviderView.setupLayoutForPanelSchedulingReview(panelBundleReview, mPanelBundleComponentsData.get(0).getSelectedTimeSlot(), sameProvider);
            mProviderView.setListener(new ProviderViewListener((MyChartActivity) getContext(), mPanelBundleComponentsData.get(0).getSelectedTimeSlot()));

            setupSubtitleForPanelReview(false, true);
            setupPanelAppointmentsOverview(panelBundleReview, mPanelBundleComponentsData, false, true, !sameProvider);
        }
        else if(!isSameDay(mPanelBundleComponentsData) && !isSameLocation(mPanelBundleComponentsData))
        {
            // different day, different location --> panel title & children panel visits with provider and location & multiple day + location warning

            panelTitleTextView.setVisibility(View.VISIBLE);

            mDescriptionView.setVisibility(View.GONE);
            mProviderView.setVisibility(View.GONE);

            setupSubtitleForPanelReview(false, false);
            setupPanelAppointmentsOverview(panelBundleReview, mPanelBundleComponentsData, true, true, true);
        }

        // Panel mode always hides the network status view; with the INSNETWORKCHECK point only the
        // disclosures are filled, and no provider network status is checked.
        ViewGroup networkStatusAndDisclosuresLayout = (ViewGroup) findViewById(R.id.network_status_and_disclosures_layout);
        InsuranceProviderNetworkView insuranceProviderNetworkView = (InsuranceProviderNetworkView) findViewById(R.id.network_status_layout);
        insuranceProviderNetworkView.setVisibility(View.GONE);
        DisclosuresView disclosuresView = (DisclosuresView) findViewById(R.id.disclosures_view);
        OrionSecurityProfile securityProfile = SHCApplication.getCurrentSecurityProfile();

        if(securityProfile != null && securityProfile.hasSecurityPoints("INSNETWORKCHECK"))
        {
            networkStatusAndDisclosuresLayout.setVisibility(View.VISIBLE);

            disclosuresView.setupLayout(panelBundleReview.getDisclaimer(), panelBundleReview.getDisclosures());
        }

        // SHC adjustments
        ((WorkflowActivity)(getContext())).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mScrollviewContainer.scrollTo(0,0);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Three cases. When comments are not allowed, the field and header are hidden and validatePage
     * marks the page Complete. When they are allowed but optional, the header gets the optional
     * text, the field is set up with the optional hint and flag true, and the page is validated.
     * When they are required, the field is set up with flag false and no validation runs here, so
     * the state changes only after an edit triggers onAfterTextChanged. In every visible case this
     * page is passed as the text listener.
     */
    private void setupCommentsView() {

        if (!isCommentAllowed) {
            commentsView.setVisibility(View.GONE);
            mCommentsHeader.setVisibility(View.GONE);

            validatePage();

        } else if (isCommentAllowed && !isCommentRequired) {

            mCommentsHeader.setText(getContext().getString(R.string.optional_comments_header_text));
            commentsView.setupLayout(maxCommentLength, "* Comment Optional", true, this);

            validatePage();

        } else {

            commentsView.setupLayout(maxCommentLength, "* Comment Required", false, this);
        }
    }

    /**
     * Builds the subtitle as styled spans: the lead sentence in the regular face, then the
     * semibold part picked by the flags. Example: (false, false) gives lead + " multiple days" + "
     * and" + " multiple locations", with "and" regular and both "multiple" parts semibold. With
     * (true, true) only the lead sentence is shown.
     */
    private void setupSubtitleForPanelReview(boolean sameDay, boolean sameLocation)
    {
        SpannableStringBuilder panelSubtitle = new SpannableStringBuilder();
        Typeface sanSproRegular = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface sanSproSemibold =  SHCCustomFont.fromString("sanspro_semibold", getContext());

        String appointmentsOnString = "Appontments will be scheduled on";
        panelSubtitle.append(appointmentsOnString);
        panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproRegular), 0, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each added piece starts with a space, and its span starts one past the current length,
        // so that leading space gets no typeface span.
        int locationWordIndex = panelSubtitle.length()+1;
        if(sameDay && !sameLocation)
        {
            String locationText = " multiple locations";
            panelSubtitle.append(locationText);
            panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproSemibold), locationWordIndex, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(!sameDay && sameLocation)
        {
            String daysText = " multiple days";
            panelSubtitle.append(daysText);
            panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproSemibold), locationWordIndex, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(!sameDay && !sameLocation)
        {
            String daysText = " multiple days";
            panelSubtitle.append(daysText);
            panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproSemibold), locationWordIndex, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            locationWordIndex = panelSubtitle.length()+1;
            String andString = " and";
            panelSubtitle.append(andString);
            panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproRegular), locationWordIndex, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            locationWordIndex = panelSubtitle.length()+1;
            String multipleLocationsText = " multiple locations";
            panelSubtitle.append(multipleLocationsText);
            panelSubtitle.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproSemibold), locationWordIndex, panelSubtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        panelSubtitleTextView.setText(panelSubtitle);
        panelSubtitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The i-th review info is paired with the i-th component, and the three flags are passed
     * unchanged to every row. The container is cleared first so that a repeated setup replaces the
     * rows instead of adding to them.
     */
    private void setupPanelAppointmentsOverview(OrionPanelBundleSchedulingReview panelBundleReview, ArrayList<OrionPanelBundleComponentData> appointmentsData, boolean showTime, boolean showLocation, boolean showProvider)
    {
        // avoid overlapping panel appointments when refreshing
        if(panelVisitsContainer.getChildCount() > 0)
            panelVisitsContainer.removeAllViewsInLayout();

        OrionPanelBundleComponentReviewInfo[] componentsReviewInfo = panelBundleReview.getComponentsReviewInfo();
        for(int i = 0; i < appointmentsData.size(); i++)
        {
            SHCPanelAppointmentView panelAppointmentView = new SHCPanelAppointmentView(getContext());
            panelAppointmentView.setupViewForSchedulingReview(componentsReviewInfo[i], appointmentsData.get(i), showTime, showLocation, showProvider);

            panelVisitsContainer.addView(panelAppointmentView);
        }

        // The overview layout is made visible only after all rows are added.
        panelOverviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Compares every provider id with the first one and returns at the first mismatch; a single
     * entry gives true. The id at index 1 or later is the receiver of equals, so a null id there
     * throws.
     */
    private boolean isSameProvider(ArrayList<OrionPanelBundleComponentData> appointmentsData)
    {
        String provider = appointmentsData.get(0).getSelectedTimeSlot().getProviderId();

        for(int i = 1; i < appointmentsData.size(); i++)
        {
            if(!appointmentsData.get(i).getSelectedTimeSlot().getProviderId().equals(provider))
                return false;
        }

        return true;
    }

    /**
     * getAvailableTimeSlot must hold epoch milliseconds as a decimal string; anything else makes
     * parseLong throw NumberFormatException. Days are compared as dd/MM/yyyy in
     * America/Los_Angeles, the zone the times are shown in.
     */
    private boolean isSameDay(ArrayList<OrionPanelBundleComponentData> appointmentsData)
    {
        String timeSlot = appointmentsData.get(0).getSelectedTimeSlot().getAvailableTimeSlot();
        long dateMillis = Long.parseLong(timeSlot);

        // A single formatter serves the whole loop. Comparing only the formatted date means the
        // hour does not matter: 09:00 and 16:30 on the same local day give equal strings.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
        sdfDate.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        String date = sdfDate.format(new Date(dateMillis));

        // Returns false at the first entry whose date differs from the first entry's date; a list
        // of one entry gives true.
        for(int i = 1; i < appointmentsData.size(); i++)
        {
            timeSlot = appointmentsData.get(i).getSelectedTimeSlot().getAvailableTimeSlot();
            dateMillis = Long.parseLong(timeSlot);

            String nextDate = sdfDate.format(new Date(dateMillis));
            if(!nextDate.equals(date))
                return false;
        }

        return true;
    }

    /**
     * Locations are compared as the text from addressToString, so two departments match only when
     * their formatted addresses are exactly equal. Returns at the first mismatch, and a single
     * entry gives true.
     */
    private boolean isSameLocation(ArrayList<OrionPanelBundleComponentData> appointmentsData)
    {
        String address = appointmentsData.get(0).getSelectedTimeSlot().getDepartment().getOrionAddress().addressToString();

        for(int i = 1; i < appointmentsData.size(); i++)
        {
            if(!appointmentsData.get(i).getSelectedTimeSlot().getDepartment().getOrionAddress().addressToString().equals(address))
                return false;
        }

        return true;
    }

    /**
     * Runs on every layout pass: the navigation button is hidden only while the comments field has
     * focus and the keyboard is open, and shown in every other case.
     */
    @Override
    public void onGlobalLayout()
    {
        if(commentsView.hasFocus() && SHCMiscUtilities.isKeyboardOpen(mRootView))
            setNavigationButtonVisibility(false);
        else
            setNavigationButtonVisibility(true);
    }

    /**
     * Joins the non-empty warnings, location instructions and patient instructions, each of the
     * first two followed by a blank line. Example: warnings "A" and patient instructions "B" give
     * "A\n\nB"; warnings alone give "A\n\n". Each getter must return non-null because equals is
     * called on it, and when all three are empty the view keeps its existing text.
     */
    private void setupInstructions(OrionVisitSchedulingReview visitReview)
    {
        String instructionsString = "";
        if (!visitReview.getWarnings().equals("")) {
            instructionsString += visitReview.getWarnings();
            instructionsString += "\n\n";
        }
        if (!visitReview.getLocationIntructions().equals("")) {
            instructionsString += visitReview.getLocationIntructions();
            instructionsString += "\n\n";
        }
        if (!visitReview.getPatientInstructions().equals("")) {
            instructionsString += visitReview.getPatientInstructions();
        }

        if (!instructionsString.equals("")) {
            mInstructionsView.setText(instructionsString);
        }
    }

    /**
     * Replaces the comment area with the lab selection: it hides the header, field, instructions
     * and max-character hint, shows the labs layout and marks the page Complete whatever the
     * comment rules say.
     */
    void setLabsView() {
        mCommentsHeader.setVisibility(View.GONE);
        commentsView.setVisibility(View.GONE);
        mInstructionsView.setVisibility(View.GONE);

        TextView maxCharHint = ((TextView)findViewById(R.id.max_character_hint));
        maxCharHint.setVisibility(View.GONE);

        mLabsLayout.setVisibility(View.VISIBLE);
        setPageState(WorkflowPage.PageState.Complete);
    }

    public String getComments() {
        // A labs order replaces the comment
        if (mHasLabs) {
            return mLabsSelectTextView.getText().toString();
        } else if (!isCommentRequired && (isCommentRequired || !isCommentAllowed)) {
            return "";
        } else {
            return commentsView.getInputText();
        }
    }

    @Override
    public ValidationResult validatePage() {
        // Only a required comment runs the base validation, whose mPassed decides between Complete
        // and Incomplete; in every other case the page is Complete and a new ValidationResult is
        // returned.
        if (isCommentRequired) {
            ValidationResult result = super.validatePage();
            if (result.mPassed) {
                setPageState(WorkflowPage.PageState.Complete);
            } else {
                setPageState(WorkflowPage.PageState.Incomplete);
            }
            return result;
        } else {
            // If comments not required this page is always complete
            setPageState(WorkflowPage.PageState.Complete);
            return new ValidationResult();
        }
    }

    @Override
    public void cleanupOnBackButtonTap()
    {
        super.cleanupOnBackButtonTap();
        // The order matters: the layout listener goes first, so that onGlobalLayout no longer runs
        // while the page is torn down.
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // release & remove hold data: OrionPanelBundleComponentData based
        if(mPanelBundleComponentsData != null)
        {
            // Clearing each chosen slot means a later setup of the same components starts without
            // a selection.
            for(OrionPanelBundleComponentData data : mPanelBundleComponentsData)
            {
                if(data.getSelectedTimeSlot() != null)
                    data.setSelectedTimeSlot(null);
            }
        }

        // release & remove hold data: OrionVisitSchedulingReview based
        String reservationToken;

        // The reservation key comes from the shared SchedulingDataManager, not from the arguments
        // this page was set up with. An empty or missing key skips the release call.
        if(SchedulingDataManager.getInstance().getVisitReviewData() != null)
            reservationToken = SchedulingDataManager.getInstance().getVisitReviewData().getReservationKey();
        else
            reservationToken = null;

        if(!TextUtils.isEmpty(reservationToken))
            OrionApi.releaseSlot(reservationToken);

        // Runs after the release, because the release reads its key from the review data that this
        // call resets.
        SchedulingDataManager.getInstance().resetReviewData();

        // The listener that would have restored the navigation button is already removed, so it is
        // restored here when the keyboard was covering the comments field.
        if(commentsView.hasFocus() && SHCMiscUtilities.isKeyboardOpen(mRootView))
            setNavigationButtonVisibility(true);
    }

    /**
     * Called by the comments view after each edit, because setupCommentsView registers this page
     * as its listener.
     */
    @Override
    public void onAfterTextChanged() {
        validatePage();
    }
}
