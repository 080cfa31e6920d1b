/*
 * Shows the full details of one ordered lab test or referral, which arrives through navigation
 * arguments, and lets the patient schedule it, open its appointment, message the signing provider
 * or print it. onCreate reads the order and derives the referral, schedulable, scheduled and
 * can-message flags. Every setup method and the navigation buttons read these flags. onViewCreated
 * then fills each section of the inflated layout once and hides views whose data is empty. Results
 * from the scheduling screen and the messaging agreement screen come back through two launchers,
 * which change the flags and then redraw the buttons or continue to message composition. Printing
 * lays the content root out again at a fixed print width, renders it to one bitmap and cuts that
 * bitmap into letter-size PDF pages at line or view boundaries, then hands the document to the
 * system print service.
 */
package org.lanvedor.myhealth.orderedtests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.PatientAccess;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.messages.MessageRecipient;
import epic.mychart.messages.MessagingAgreementActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.adapters.SHCPrintDocumentAdapter;
import org.lanvedor.myhealth.customviews.SHCNavigationButtonView;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.scheduling.TicketSchedulingActivity;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionLabTestDiagnosis;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionTestOrderQuestion;
import org.taltara.myhealth.orionapi.model.OrionProxy;

/**
 * A fragment representing Orion ordered labs/referrals details.
 */
public class OrderedTestsDetailsFragment extends MyChartFragment implements MenuProvider {

    private static final String TAG = OrderedTestsDetailsFragment.class.getSimpleName();

    private final int NA_LETTER_WIDTH = 612; // 8.5 inches * 72 dpi (dots per inch)
    private final int NA_LETTER_HEIGHT = 792; // 11 inches * 72 dpi (dots per inch)
    private final int NA_LETTER_MARGIN = 54; // 3/4 inches * 72 dpi (dots per inch)

    /**
     * Width in density-independent pixels at which the content is laid out for printing;
     * calcPrintingDimension turns it into device pixels, so the printed look does not depend on
     * screen density.
     */
    private final int PRINTING_LAYOUT_WIDTH_DP = 888;

    /**
     * The order shown by this screen, read from the navigation arguments in onCreate; the setup
     * methods dereference it, its op data and its provider without null checks.
     */
    private OrionOrderedLabTest mOrderedTest;
    /**
     * Root of the printable part of the layout, found in onViewCreated; createPDF re-measures and
     * re-lays out this same view, so printing needs it to exist.
     */
    private ViewGroup mPrintContentRoot;

    /**
     * MRN passed in the arguments; when it is empty, setupPatientInfoSection falls back to the
     * current account's MRN.
     */
    private String mMRN;

    private boolean mIsReferral; // Whether this ordered test is a referral or not.

    private boolean mShowSendMsgButton; // Whether to show "send message" button or not
    /**
     * Starts from the arguments and is cleared once the scheduling screen returns either a CSN or
     * a declined ticket.
     */
    private boolean mApptSchedulable; // Whether the ordered test can be scheduled for an
    // appointment or not.
    private boolean mApptScheduled; // Whether an appointment has been scheduled for the ordered
    // test or not.

    // Data received from the scheduling activity if it's returned with a CSN.
    private String mCSN;
    /**
     * These are instance fields, so when the view is rebuilt the new time is shown by
     * setupTitleSection and the new CSN is preferred by navigateToVisitDetails.
     */
    private String mAppointmentTime;

    // Call calcPrintingDimension() first before anything else, to calculate the print layout +
    // mapping dimension based on PRINTING_LAYOUT_WIDTH_DP param and the device-specific
    // DPI (Dots Per Inch)
    //
    private int mPrintingLayoutWidthPx, mPrintingLayoutHeightPx;


    /**
     * The print dimensions need a Context, which is available here because onCreate runs after the
     * fragment is attached. Each derived flag is only set to true here; when its condition fails,
     * the false default stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calcPrintingDimension();

        OrderedTestsDetailsFragmentArgs orderedTestsDetailsFragmentArgs =
                OrderedTestsDetailsFragmentArgs.fromBundle(getArguments());

        mOrderedTest = orderedTestsDetailsFragmentArgs.getOrionOrderedLabTest();
        mMRN = orderedTestsDetailsFragmentArgs.getMRN();
        // Only the schedulable flag comes from the arguments; the scheduled, message and referral
        // flags are derived from the order itself.
        mApptSchedulable = orderedTestsDetailsFragmentArgs.getAppointmentSchedulable();

        // A non-empty appointment CSN on the order's op data means an appointment already exists
        // for it.
        if (!TextUtils.isEmpty(mOrderedTest.getOpData().getAppointmentCsn())) {
            mApptScheduled = true;
        }

        // Check if we should show shortcut to send message.
        // That is if the provider can receive messages.
        //
        if (mOrderedTest.getProvider().getCanRecvMsg()) {
            // This flag depends only on the signing provider accepting messages, and that same
            // provider later becomes the message recipient.
            mShowSendMsgButton = true;
        }

        // The presence of referral details alone marks this order as a referral; every
        // referral-only view later calls getReferralDetails() only behind this flag.
        if (mOrderedTest.getReferralDetails() != null) {
            mIsReferral = true;
        }
    }

    /**
     * Inflates without attaching, because the fragment container adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordered_tests_details_view, container, false);
    }

    /**
     * The menu provider is tied to the view lifecycle owner, so the print item goes away with the
     * view. Sections are filled in layout order, and setupNavButtons runs last because it reads
     * the same flags that the result launchers later change.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPrintContentRoot = view.findViewById(R.id.print_content_root);

        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        setupTitleSection(view);
        setupReferralAndLocationLinksSection(view);
        setupPatientInfoSection(view);
        setupOrderedBySection(view);
        setupOrderInfoSection(view);
        setupReferredToSection(view);
        setupOrderQuestions(view);
        setupSchedulingInstructions(view);
        setupNavButtons(view);
    }

    /**
     * Reuses the sort menu resource and renames option_sortby to the print label, so that item
     * acts as the print action on this screen.
     */
    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.sortby, menu);
        menu.findItem(R.id.option_sortby).setTitle(getString(R.string.generic_print));
    }

    /**
     * Builds the PDF synchronously on the main thread before opening the print dialog. A document
     * with no pages shows an error dialog instead; this happens when the first slice height is not
     * positive. Any other item returns false so that other menu providers can handle it.
     */
    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.option_sortby) {
            PrintedPdfDocument pdf = createPDF();
            if (!pdf.getPages().isEmpty()) {
                doPrint(pdf);
            } else {
                displayErrorMessage(getString(R.string.ordered_tests_print_error_msg), getString(R.string.dialog_title_we_are_sorry), false);
            }
            return true;
        }
        return false;
    }

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires. Only RESULT_OK with data is handled; a cancelled screen
     * leaves the flags and buttons as they were.
     */
    private final ActivityResultLauncher<Intent> mSchedulingActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent intent = result.getData();
                                if (intent != null) {
                                    // Extras are read by key; a missing CSN together with a false
                                    // decline flag means neither branch runs and nothing changes.
                                    String csn = intent.getStringExtra("CSN");
                                    String apptTime = intent.getStringExtra("appointmentTime");
                                    boolean isTicketDeclined = intent.getBooleanExtra("TicketDeclined", false);

                                    // If we have a CSN, it means the ticket has been
                                    // scheduled, and an appointment has been created.
                                    //
                                    if (!TextUtils.isEmpty(csn)) {
                                        // The CSN is stored before navigateToVisitDetails runs,
                                        // because that method prefers mCSN over the CSN on the
                                        // order.
                                        mCSN = csn;
                                        mAppointmentTime = apptTime;
                                        mApptSchedulable = false;
                                        mApptScheduled = true;

                                        updateNavButtons();
                                        navigateToVisitDetails();
                                    }
                                    // If ticket was declined, and the scheduling
                                    // activity was finished, it means the patient has
                                    // politely declined an offered appointment.
                                    // also, hide the navigation menu.
                                    //
                                    else if (isTicketDeclined) {
                                        // A decline clears both appointment flags. Only the
                                        // message button remains if it is allowed; otherwise the
                                        // whole button bar is hidden.
                                        mApptSchedulable = false;
                                        mApptScheduled = false;
                                        updateNavButtons();
                                    }
                                }
                            }
                        }
                    });

    private final ActivityResultLauncher<Intent> mMessagingAgreementActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent intent = result.getData();
                                if (intent != null) {
                                    int requestCodeForCallback = intent.getIntExtra("RequestCode", 0);
                                    // Only an OK result carrying RequestCode
                                    // REQUEST_CODE_MESSAGE_AGREEMENT_DONE continues to compose. A
                                    // missing extra reads as 0 and does nothing.
                                    if (requestCodeForCallback == Constants.REQUEST_CODE_MESSAGE_AGREEMENT_DONE) {
                                        startComposeMessageActivity();
                                    }
                                }
                            }
                        }
                    });

    /**
     * Fills the header with the order name and ID, the scheduled date, the expected and expiry
     * dates on one line, and the signer. Date fields other than the scheduled date are numeric
     * strings that are parsed with Long.parseLong and formatted by SHCDateUtils.formatDate.
     */
    private void setupTitleSection(View view) {
        TextView tvPrintBanner = view.findViewById(R.id.print_banner);
        TextView tvOrderNameTitle = view.findViewById(R.id.order_name_title);
        TextView tvScheduledDate = view.findViewById(R.id.scheduled_date);
        TextView tvExpectedByDate = view.findViewById(R.id.expected_by_date);
        TextView tvSignedByName = view.findViewById(R.id.signed_by_name);

        // If requested, show the banner.
        if (mOrderedTest.isShowPrintBanner()) {
            tvPrintBanner.setVisibility(View.VISIBLE);
        }

        // Set order name + order ID
        //
        tvOrderNameTitle.setText(getString(R.string.ordered_tests_order_name_id,
                                           mOrderedTest.getOrderName(),
                                           mOrderedTest.getOrderId()));

        // Set scheduled appointment date
        //
        if (mApptScheduled) {
            try {
                String strApptDate = "";

                // If we have a scheduled appointment time, that was set upon return from scheduling
                // activity, use that, otherwise get it from the ordered tests item.
                //
                if (!TextUtils.isEmpty(mAppointmentTime)) {
                    // The time returned by scheduling is a numeric string, handled like the
                    // order's other numeric date fields, and it takes precedence over the order's
                    // own scheduled date.
                    strApptDate = SHCDateUtils.formatDate(Long.parseLong(mAppointmentTime));
                } else {
                    String strDate = mOrderedTest.getOpData().getScheduledDate();
                    // The order's scheduled date is date-only text in year-month-day form,
                    // separated by dashes, and is printed again as month/day/year without leading
                    // zeros. The US locale keeps the parsing and digits independent of the device
                    // language.
                    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    Date date = inFormat.parse(strDate);
                    if (date != null) {
                        SimpleDateFormat outFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
                        strApptDate = outFormat.format(date);
                    }
                }

                tvScheduledDate.setText(getString(R.string.ordered_tests_scheduled_for_date, strApptDate));
                tvScheduledDate.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                // Incorrect date format.
                Log.e(TAG, "setupTitleSection() ParseException!");

                // Hiding the line avoids showing the scheduled label without a usable date.
                tvScheduledDate.setVisibility(View.GONE);
            }
        } else {
            tvScheduledDate.setVisibility(View.GONE);
        }

        // If we have an expected date, show it.
        //
        if (!TextUtils.isEmpty(mOrderedTest.getExpectedDate())) {
            tvExpectedByDate.setText(getString(R.string.ordered_tests_expected_by_date,
                    SHCDateUtils.formatDate(Long.parseLong(mOrderedTest.getExpectedDate()))));
        } else {
            tvExpectedByDate.setText(getString(R.string.ordered_tests_expected_by_no_date));
        }

        // The expiry part is always appended after a space, so the line reads expected-by text and
        // then expiry text, and each part uses its own no-date wording when its value is empty.
        if (!TextUtils.isEmpty(mOrderedTest.getExpirationDate())) {
            tvExpectedByDate.append(" ");
            tvExpectedByDate.append(getString(R.string.ordered_tests_expire_date,
                    SHCDateUtils.formatDate(Long.parseLong(mOrderedTest.getExpirationDate()))));
        } else {
            tvExpectedByDate.append(" ");
            tvExpectedByDate.append(getString(R.string.ordered_tests_expire_no_date));
        }

        // If we have a signer name, show it.
        //
        if (!TextUtils.isEmpty((mOrderedTest.getProvider().getName()))) {
            tvSignedByName.setText(getString(R.string.ordered_tests_sign_by,
                                   mOrderedTest.getProvider().getName()));
        } else {
            tvSignedByName.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up two tappable rows: one opens the referrals screen and is shown only for referrals;
     * the other opens an external locations page chosen by order type.
     */
    private void setupReferralAndLocationLinksSection(View view) {
        View viewReferralLink = view.findViewById(R.id.referral_link);
        View viewLocationLink = view.findViewById(R.id.location_link);
        TextView tvLocationLinkText = view.findViewById(R.id.location_link_text);

        // Both strings stay empty unless a case below fills them, and that is how the location row
        // ends up hidden.
        String strLocationTitle = "", strLocationUrl = "";

        // Make sure we should show the first link - referral link.
        // if not, hide it.
        if (mIsReferral) {
            // The referrals screen is reached by a deep-link URI through the parent fragment's
            // navigation controller, not through this fragment's own.
            viewReferralLink.setOnClickListener(v -> {
                // Bring up the Referrals webview screen.
                Uri uri = Uri.parse("android-app://org.lanvedor.myhealth.updateinsurance.ReferralsWebViewFragment");
                NavHostFragment.findNavController(requireParentFragment()).navigate(uri);
            });
        } else {
            viewReferralLink.setVisibility(View.GONE);
        }

        // Set location/scheduling links based on order type + whether banner is visible or not
        switch (mOrderedTest.getOrderType().toLowerCase()) {
            case "outpatient referral":
                // Only show the clinic link if the print banner is not shown.
                if (!mOrderedTest.isShowPrintBanner()) {
                    strLocationTitle = getString(R.string.ordered_tests_locations, getString(R.string.ordered_tests_clinic));
                    strLocationUrl = "https://hospital.example/directory/guided-search.html#x1=sp_spec_care_clinic&q1=true&page=1";
                }
                break;

            case "imaging":
                strLocationTitle = getString(R.string.ordered_tests_locations, getString(R.string.ordered_tests_imaging));
                strLocationUrl = "https://hospital.example/medical-clinics/imaging-clinic.html";
                break;

            case "lab":
                strLocationTitle = getString(R.string.ordered_tests_locations, getString(R.string.ordered_tests_lab));
                strLocationUrl = "https://hospital.example/medical-clinics/blood-draw-sites.html";
                break;
        }

        if (TextUtils.isEmpty(strLocationTitle) || TextUtils.isEmpty(strLocationUrl)) {
            viewLocationLink.setVisibility(View.GONE);
        } else {

            tvLocationLinkText.setText(strLocationTitle);

            // The lambda needs an effectively final copy, because strLocationUrl is reassigned
            // above.
            final String finalUrl = strLocationUrl;
            viewLocationLink.setOnClickListener(v -> {
                // ACTION_VIEW leaves the choice of the app that opens the page to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                startActivity(intent);
            });
        }
    }

    /**
     * Shows the name, MRN and date of birth of the patient being viewed: the logged-in user, or in
     * proxy context the patient the proxy acts for.
     */
    private void setupPatientInfoSection(View view) {
        TextView tvPatientFullName = view.findViewById(R.id.patient_name);
        TextView tvPatientMRN = view.findViewById(R.id.patient_mrn);
        TextView tvPatientDOB = view.findViewById(R.id.patient_dob);
        String strPatientName = "";

        // First get the patient name, if "myself" use the logged-in user name, if proxy
        // use the proxy name..
        //
        if (!WPUtil.inProxyContext()) {
            strPatientName = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getDisplayName();
        } else {
            PatientAccess patientAccess = WPUtil.getCurrentPatient();
            if (patientAccess != null) {
                strPatientName = patientAccess.getName();
            }
        }

        if (!TextUtils.isEmpty(strPatientName)) {
            tvPatientFullName.setText(strPatientName);
        } else {
            tvPatientFullName.setVisibility(View.GONE);
        }

        // Get the patient MRN
        //
        if (!TextUtils.isEmpty(mMRN)) {
            tvPatientMRN.setText(getString(R.string.ordered_tests_mrn, mMRN));
        } else if (!TextUtils.isEmpty(SHCApplication.getCurrentAccount().getMrn())){
            tvPatientMRN.setText(getString(R.string.ordered_tests_mrn, SHCApplication.getCurrentAccount().getMrn()));
        } else {
            tvPatientMRN.setVisibility(View.GONE);
        }

        // Get the patient DOB
        //
        String strPatientDOB = "";
        if (!WPUtil.inProxyContext()) {
            strPatientDOB = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getDateOfBirth();
        } else {
            // In proxy context the DOB comes from the proxy entry that matches WPUtil.getWPRid();
            // with no matching entry the DOB stays empty and its line is hidden.
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            if (orionProxy != null) {
                strPatientDOB = orionProxy.getPatient().getPerson().getDateOfBirth();
            }

        }

        if (!TextUtils.isEmpty(strPatientDOB)) {
            try {
                // The DOB is year/month/day separated by slashes, unlike the scheduled date's
                // dashes, and is printed again as month/day/year.
                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

                Date date = inFormat.parse(strPatientDOB);
                if (date != null) {
                    SimpleDateFormat outFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
                    strPatientDOB = outFormat.format(date);
                    tvPatientDOB.setText(getString(R.string.ordered_tests_dob, strPatientDOB));
                }
            } catch (ParseException e) {
                // Incorrect date format.
                Log.e(TAG, "setupPatientInfoSection() ParseException!");

                tvPatientDOB.setVisibility(View.GONE);
            }
        } else {
            tvPatientDOB.setVisibility(View.GONE);
        }
    }

    /**
     * Shows who placed the order and when, then the ordering department's name, address and first
     * phone number.
     */
    private void setupOrderedBySection(View view) {
        TextView tvOrderedOnDate = view.findViewById(R.id.ordered_on_date);
        TextView tvOrderingDeptAddress = view.findViewById(R.id.ordering_department_address);
        TextView tvOrderingDeptPhoneNum = view.findViewById(R.id.ordering_department_phone);

        tvOrderedOnDate.setText(getOrderedByNameAndDate());

        // Department name
        StringBuilder strAddress = new StringBuilder(mOrderedTest.getDepartment().getName());
        String strPhoneNum = "";

        // Address
        if (mOrderedTest.getDepartment().getAddress() != null) {
            // The newline is added only when a name comes before the address, so an empty
            // department name does not leave a blank first line.
            if (strAddress.length() > 0) {
                strAddress.append("\n");
            }
            strAddress.append(mOrderedTest.getDepartment().getAddress().addressToString());

            // Only the first phone in the array is used; an empty array, or a department with no
            // address, leaves the phone line hidden.
            if (mOrderedTest.getDepartment().getAddress().getPhoneArray().length > 0) {
                strPhoneNum = mOrderedTest.getDepartment().getAddress().getPhoneArray()[0].getPhoneNumber();
            }
        }

        // Set the address
        tvOrderingDeptAddress.setText(strAddress);

        // Set the phone
        if (!TextUtils.isEmpty(strPhoneNum)) {
            // The phone is set as a styled span that opens a call confirmation, not as plain text.
            tvOrderingDeptPhoneNum.setText(createClickablePhoneNumber(strPhoneNum));

            // This is important to get the clickable link working, otherwise it won't be clickable!
            tvOrderingDeptPhoneNum.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvOrderingDeptPhoneNum.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the ordered-by text from the ordering provider, or from the signing provider when
     * that name is empty, and from the order date. Each empty or non-empty combination picks its
     * own string. With both empty the result is empty, which leaves the view blank but still
     * visible.
     */
    private String getOrderedByNameAndDate() {
        String ret = "";
        String strDate = "";
        String strName = mOrderedTest.getOrderingProvider().getName();

        // If ordering provider is empty, get the signer provider
        if (TextUtils.isEmpty(strName)) {
            strName = mOrderedTest.getProvider().getName();
        }

        if (!TextUtils.isEmpty(mOrderedTest.getOrderDate())) {
            strDate = SHCDateUtils.formatDate(Long.parseLong(mOrderedTest.getOrderDate()));
        }

        if (!TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(strName)) {
            // Both exists
            ret = getString(R.string.ordered_tests_order_on_date_and_name, strDate, strName);
        } else if (TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(strName)){
            // Date is empty
            ret = getString(R.string.ordered_tests_order_by_name, strName);
        } else if (!TextUtils.isEmpty(strDate) && TextUtils.isEmpty(strName)){
            // Name is empty
            ret = getString(R.string.ordered_tests_order_on_date, strDate);
        } else {
            // Both are empty
            ret = "";
        }

        return ret;
    }

    /**
     * Each detail line is formatted through a string resource and rendered as HTML, so markup in
     * the resource shows. A line with no value is hidden. The referral-only lines test mIsReferral
     * first, so getReferralDetails() is never dereferenced when it is null.
     */
    private void setupOrderInfoSection(View view) {
        TextView tvOrderName = view.findViewById(R.id.order_name);
        TextView tvReferralReasons = view.findViewById(R.id.referral_reasons);
        TextView tvOrderComment = view.findViewById(R.id.order_comment);
        TextView tvReferralPriority = view.findViewById(R.id.referral_priority);
        TextView tvReferralID = view.findViewById(R.id.referral_id);
        TextView tvStandingOrderCount = view.findViewById(R.id.standing_order_count);
        TextView tvDiagnoses = view.findViewById(R.id.diagnoses);
        TextView tvCodes = view.findViewById(R.id.shc_code);

        // Set the order name (bolded)
        tvOrderName.setText(Html.fromHtml("<b>" +
                getString(R.string.ordered_tests_order_name_id2,
                          mOrderedTest.getOrderName(),
                          mOrderedTest.getOrderId()) + "</b>", Html.FROM_HTML_MODE_LEGACY));

        // Set reason (only shown for referrals)
        if (mIsReferral && !TextUtils.isEmpty(mOrderedTest.getReferralDetails().getReferralReasons())) {
            tvReferralReasons.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_reason,
                            mOrderedTest.getReferralDetails().getReferralReasons()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvReferralReasons.setVisibility(View.GONE);
        }

        // Set order comment
        if (!TextUtils.isEmpty(mOrderedTest.getComments())) {
            tvOrderComment.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_comment,
                            mOrderedTest.getComments()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvOrderComment.setVisibility(View.GONE);
        }

        // Set referral priority (only shown for referrals)
        if (mIsReferral && !TextUtils.isEmpty(mOrderedTest.getReferralDetails().getReferralPriority())) {
            tvReferralPriority.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_referral_priority,
                            mOrderedTest.getReferralDetails().getReferralPriority()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvReferralPriority.setVisibility(View.GONE);
        }

        // Set referral id (only shown for referrals)
        if (mIsReferral && !TextUtils.isEmpty(mOrderedTest.getReferralDetails().getReferralId())) {
            tvReferralID.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_referral_id,
                            mOrderedTest.getReferralDetails().getReferralId()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvReferralID.setVisibility(View.GONE);
        }

        // Set standing order count
        if (mOrderedTest.isStandingOrder() && mOrderedTest.getStandingOrder() != null) {
            int occurences = mOrderedTest.getStandingOrder().getOccurrences();
            // The count reads remaining over total; for example, 2 occurrences left out of 5 gives
            // "2/5".
            String count = mOrderedTest.getStandingOrder().getOccurrencesRemaining() + "/" + occurences;
            tvStandingOrderCount.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_standing_order_count, count), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvStandingOrderCount.setVisibility(View.GONE);
        }

        // Set diagnoses
        if (mOrderedTest.getDiagnoses().length > 0) {
            tvDiagnoses.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_diagnoses,
                            getDiagnosesString(mOrderedTest.getDiagnoses())), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvDiagnoses.setVisibility(View.GONE);
        }

        // Set codes section
        String strCodes = getCodes();
        if (!strCodes.isEmpty()) {
            tvCodes.setText(
                    Html.fromHtml(getString(R.string.ordered_tests_shc_code, strCodes), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvCodes.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the diagnoses as "description [ICD code]" separated by commas; for example, entries
     * A/X1 and B/Y2 give "A [X1], B [Y2]". An empty array gives an empty string, but the caller
     * only calls this with at least one entry.
     */
    private String getDiagnosesString(OrionLabTestDiagnosis[] diagnoses) {
        String ret = "";
        String strDiagName = "";
        String strICDCode = "";
        for (int i = 0; i < diagnoses.length; i++) {
            strDiagName = diagnoses[i].getDescription();
            strICDCode = diagnoses[i].getIcdCode();

            if (i > 0) {
                ret += ", ";
            }
            ret += strDiagName + " [" + strICDCode + "]";
        }
        return ret;
    }

    /**
     * Joins the order's own code and the two lab codes that follow, each included only when
     * non-empty, with " | " between them. The separator is added only after something already
     * present, so if only the third code exists there is no leading separator.
     */
    private String getCodes() {
        String ret = "";
        if (!TextUtils.isEmpty(mOrderedTest.getShcCode())) {
            ret += mOrderedTest.getShcCode();
        }
        if (!TextUtils.isEmpty(mOrderedTest.getLabCorpCode())) {
            // Add separator if needed.
            if (ret.length() > 0) {
                ret += " | ";
            }
            ret += getString(R.string.ordered_tests_labcorp_code, mOrderedTest.getLabCorpCode());
        }
        if (!TextUtils.isEmpty(mOrderedTest.getQuestCode())) {
            // Add separator if needed.
            if (ret.length() > 0) {
                ret += " | ";
            }
            ret += getString(R.string.ordered_tests_questcode_code, mOrderedTest.getQuestCode());
        }

        return ret;
    }

    /**
     * Shows the referred-to provider with address and first phone, only for referrals that have a
     * referred provider name or an address. Otherwise the title and the container are hidden
     * together.
     */
    private void setupReferredToSection(View view) {
        TextView tvReferredToTitle = view.findViewById(R.id.referred_to_title);
        ViewGroup rlReferredToContainer = view.findViewById(R.id.referred_to_container);
        TextView tvReferredToAddress = view.findViewById(R.id.referred_to_address);
        TextView tvReferredToPhoneNum = view.findViewById(R.id.referred_to_phone);
        String strPhoneNum = "";

        // Referred-to section only shown for referrals, and if we have either a provider name or an address,
        // otherwise, hide the whole section.
        if (mIsReferral &&
            (!TextUtils.isEmpty(mOrderedTest.getReferralDetails().getReferredProvider().getName()) ||
             mOrderedTest.getReferralDetails().getAddress() != null)) {

            // Provider's name
            StringBuilder strAddress = new StringBuilder(mOrderedTest.getReferralDetails().getReferredProvider().getName());

            // Address
            if (mOrderedTest.getReferralDetails().getAddress() != null) {
                if (strAddress.length() > 0) {
                    strAddress.append("\n");
                }
                strAddress.append(mOrderedTest.getReferralDetails().getAddress().addressToString());

                // Phone number
                if (mOrderedTest.getReferralDetails().getAddress().getPhoneArray().length > 0) {
                    strPhoneNum = mOrderedTest.getReferralDetails().getAddress().getPhoneArray()[0].getPhoneNumber();
                }
            }

            // Set the address
            if (strAddress.length() > 0) {
                tvReferredToAddress.setText(strAddress);
            } else {
                tvReferredToAddress.setVisibility(View.GONE);
            }

            // Set the phone
            if (!TextUtils.isEmpty(strPhoneNum)) {
                tvReferredToPhoneNum.setText(createClickablePhoneNumber(strPhoneNum));

                // This is important to get the clickable link working, otherwise it won't be clickable!
                tvReferredToPhoneNum.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvReferredToPhoneNum.setVisibility(View.GONE);
            }
        } else {
            // Hide all
            tvReferredToTitle.setVisibility(View.GONE);
            rlReferredToContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one inflated row per order question to the container, in array order. Each row holds
     * the question, the answer and an optional comment, each rendered as HTML through a string
     * resource.
     */
    private void setupOrderQuestions(View view) {
        TextView tvOrderQuestionsTitle = view.findViewById(R.id.order_questions_title);
        ViewGroup llOrderQuestionsContainer = view.findViewById(R.id.order_questions_container);
        OrionTestOrderQuestion[] questions = mOrderedTest.getOrderQuestions();
        if (questions.length > 0) {
            // Populate order questions
            for (int i = 0; i < questions.length; i++) {
                // A fresh view is inflated for each question, since a single view can have only
                // one parent and could not be added twice.
                View testQuestionView = getLayoutInflater().inflate(R.layout.ordered_tests_question_view, null);

                TextView tvQuestion = testQuestionView.findViewById(R.id.ordered_test_question);
                TextView tvAnswer = testQuestionView.findViewById(R.id.ordered_test_answer);
                TextView tvComment = testQuestionView.findViewById(R.id.ordered_test_comment);

                tvQuestion.setText(Html.fromHtml(getString(R.string.ordered_tests_question, questions[i].getQuestion()), Html.FROM_HTML_MODE_LEGACY));
                tvAnswer.setText(Html.fromHtml(getString(R.string.ordered_tests_answer, questions[i].getAnswer()), Html.FROM_HTML_MODE_LEGACY));

                if (!TextUtils.isEmpty(questions[i].getComment())) {
                    tvComment.setText(Html.fromHtml(getString(R.string.ordered_tests_comment, questions[i].getComment()), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvComment.setVisibility(View.GONE);
                }

                // The last question should not have a divider view.
                if (i == (questions.length - 1)) {
                    View viewDivider = testQuestionView.findViewById(R.id.divider);
                    viewDivider.setVisibility(View.GONE);
                }

                llOrderQuestionsContainer.addView(testQuestionView);
            }
        } else {
            tvOrderQuestionsTitle.setVisibility(View.GONE);
            llOrderQuestionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The instructions are HTML themselves and are rendered directly, not through a format string;
     * empty instructions hide the title, the container and the text.
     */
    private void setupSchedulingInstructions(View view) {
        TextView tvTitle = view.findViewById(R.id.scheduling_instructions_title);
        ViewGroup llContainer = view.findViewById(R.id.scheduling_instructions_container);
        TextView tvInstructions = view.findViewById(R.id.scheduling_instructions);
        if (!TextUtils.isEmpty(mOrderedTest.getInstructions())) {
            tvInstructions.setText(Html.fromHtml(mOrderedTest.getInstructions(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvTitle.setVisibility(View.GONE);
            llContainer.setVisibility(View.GONE);
            tvInstructions.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses up to two button labels from the three flags, checked in priority order: scheduled
     * wins over schedulable, and the message button always comes second. It runs again through
     * updateNavButtons after a scheduling result, on the same view.
     */
    private void setupNavButtons(View view) {
        SHCNavigationButtonView navButton = view.findViewById(R.id.navigation_button);
        if (mShowSendMsgButton && mApptScheduled) {
            navButton.setupButtons(
                    getString(R.string.appointment_details), getString(R.string.generic_message), true);
        } else if (mShowSendMsgButton && mApptSchedulable) {
            navButton.setupButtons(
                    getString(R.string.generic_schedule), getString(R.string.generic_message), true);
        } else if (mApptScheduled) {
            navButton.setupButtons(getString(R.string.appointment_details), null, true);
        } else if (mShowSendMsgButton) {
            navButton.setupButtons(getString(R.string.compose_title), null, true);
        } else if (mApptSchedulable) {
            navButton.setupButtons(getString(R.string.scheduling_title), null, true);
        }

        // When no flag is set, setupButtons is never called and the bar is simply hidden.
        if (!mShowSendMsgButton &&
            !mApptSchedulable &&
            !mApptScheduled) {
            navButton.setVisibility(false);
        } else {

            navButton.setVisibility(true);
            // The listener reads the flags at click time, so its index mapping follows the labels
            // from the latest setupNavButtons call; index 0 is the first label.
            navButton.setButtonClickListener(new SHCNavigationButtonView.OnNavButtonClickListener() {
                @Override
                public void onNavButtonClick(int index) {
                    // If both "send message" and "schedule appointment" are offered:
                    if (mShowSendMsgButton && mApptSchedulable) {
                        if (index == 0) {
                            launchTicketSchedulingActivity();
                        } else {
                            sendMessage();
                        }
                    }
                    // If both "send message" and "appointment details" are offered:
                    else if (mShowSendMsgButton && mApptScheduled) {
                        if (index == 0) {
                            navigateToVisitDetails();
                        } else {
                            sendMessage();
                        }
                    }
                    // If "appointment details" but no "send message"
                    else if (mApptScheduled) {
                        navigateToVisitDetails();
                    }
                    // If "send message" but no "schedule appointment"
                    else if (mShowSendMsgButton) {
                        sendMessage();
                    }
                    // If only "schedule appointment" but no "send message"
                    else {
                        launchTicketSchedulingActivity();
                    }
                }
            });
        }
    }

    /**
     * Starts scheduling for the request id on this order's op data; the outcome arrives in
     * mSchedulingActivityResultLauncher.
     */
    private void launchTicketSchedulingActivity() {
        Intent intent = new Intent(requireContext(), TicketSchedulingActivity.class);
        intent.putExtra("SchedulingOrderId", mOrderedTest.getOpData().getRequestId());
        mSchedulingActivityResultLauncher.launch(intent);
    }

    /**
     * Uses the CSN returned from scheduling when there is one, otherwise the order's stored CSN,
     * and navigates into the appointments graph with safe args through this fragment's controller.
     */
    private void navigateToVisitDetails() {
        // With safeargs, pass the CSN (visit serial number)
        String csn = (!TextUtils.isEmpty(mCSN))? mCSN : mOrderedTest.getOpData().getAppointmentCsn();
        OrderedTestsDetailsFragmentDirections.ActionOrderedTestsDetailsFragmentToAppointmentsNavGraph action =
                OrderedTestsDetailsFragmentDirections.actionOrderedTestsDetailsFragmentToAppointmentsNavGraph(csn);
        NavHostFragment.findNavController(this).navigate(action);
    }

    /**
     * getView() is null when the result arrives while the view is destroyed; the next
     * onViewCreated then builds the buttons from the updated flags.
     */
    private void updateNavButtons() {
        View view = getView();
        if (view != null) {
            setupNavButtons(view);
        }
    }

    /**
     * Puts the messaging agreement in front of message composition. The show-once preference
     * defaults to true, so the agreement screen opens until that key holds false, and this method
     * only reads the key. The agreement screen's OK result returns through
     * mMessagingAgreementActivityResultLauncher, which then calls startComposeMessageActivity.
     */
    private void sendMessage() {
        // Check if we need to show the messaging agreement screen "MessagingAgreementActivity"
        String sharedPrefShowOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");

        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(requireContext());

        boolean showAgreement = preferences.getBoolean(sharedPrefShowOnceKey, true);

        if (showAgreement) {
            // If the messaging agreement hasn't been shown before, bring up the "Messages" agreement activity.
            Intent intent = new Intent(requireContext(), MessagingAgreementActivity.class);
            intent.putExtra("showAgreeButton", true);
            mMessagingAgreementActivityResultLauncher.launch(intent);
        } else {

            startComposeMessageActivity();
        }
    }

    /**
     * The trimmed provider id is sent alone in a one-element list, and the compose screen opens
     * only after the asynchronous response arrives.
     */
    private void startComposeMessageActivity() {
        // The Provider ID is encrypted, so we need to send it over to Orion
        // to decrypt it!
        //
        List<String> encryptedIds = Collections.singletonList(mOrderedTest.getProvider().getId().trim());
        OrionApi.encryptDecryptData(encryptedIds, false, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(@NonNull OrionAPIResult orionAPIResult) {
                // Exit if activity is no longer in use.
                if (!isAdded()) {
                    return;
                }

                if (orionAPIResult.getConnectionError() == null) {
                    OrionEncryptDecryptDataList list = orionAPIResult.getResponseObject()
                            .getResponse(new OrionEncryptDecryptDataList());
                    // Only the first decrypted value is used; both failure paths only log, and
                    // nothing is shown to the user.
                    if (list.getDecryptedDataList() != null && list.getDecryptedDataList().length > 0) {
                        String decryptedId = list.getDecryptedDataList()[0].getResponseValue();
                        OrderedTestsDetailsFragment.this.launchComposeMessageActivity(decryptedId.trim());
                    } else {
                        // Decrypting provider ID failed!
                        Log.e(TAG, "Decrypt provider ID failed!");
                    }
                } else {
                    // Call failed.
                    Log.e(TAG, "Orion call to decrypt provider ID failed!");
                }
            }
        });
    }

    /**
     * Fills in a message to the signing provider: a fixed subject, a body naming the order and,
     * when known, its order date, and one recipient built from the decrypted id and the provider's
     * name.
     */
    private void launchComposeMessageActivity(String decryptedProviderId) {
        String subject = getString(R.string.ordered_tests_message_subject);
        String strBody;
        // An empty order date picks a separate body string that takes only the order name.
        if (!TextUtils.isEmpty(mOrderedTest.getOrderDate())) {
            String date = SHCDateUtils.formatDate(Long.parseLong(mOrderedTest.getOrderDate()));
            strBody = getString(R.string.ordered_tests_message_body, mOrderedTest.getOrderName(), date);
        } else {
            // Order Date is empty
            strBody = getString(R.string.testdetail_composebodynodate, mOrderedTest.getOrderName());
        }

        ArrayList<MessageRecipient> recipients = new ArrayList<>(1);
        String providerName = mOrderedTest.getProvider().getName();
        MessageRecipient recipient = new MessageRecipient(decryptedProviderId, providerName);
        recipients.add(recipient);

        Intent intent = new Intent(requireContext(), ComposeActivity.class);
        intent.putExtra("fromActivity", Constants.ACTIVITY_ORDERED_TEST_DETAILS);
        intent.putExtra("extras_providers", recipients);
        intent.putExtra("extras_subject", subject);
        intent.putExtra("extras_body", strBody);

        startActivity(intent);
    }

    // Create a clickable phone number, with proper styling.
    private SpannableString createClickablePhoneNumber(String telephoneNumber) {
        // The spans cover from the first occurrence of the number in the formatted label to the
        // end of the label, so any text the resource places after the number is styled and
        // clickable too. For example, a 20-character label with the number starting at 7 gets all
        // four spans over indices 7 to 20.
        String label = getString(R.string.ordered_tests_phone, telephoneNumber);
        int start = label.indexOf(telephoneNumber);
        int end = label.length();
        SpannableString spanString = new SpannableString(label);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping does not dial directly; it asks the hosting activity to show a confirm
                // dialog with the number, so the host must be of that activity type or the cast
                // throws ClassCastException.
                MyChartActivity a = (MyChartActivity) requireActivity();
                a.displayMessageWithPhoneNumber(
                        getResources().getString(R.string.call_dialog_title),
                        getResources().getString(R.string.call_dialog_message),
                        telephoneNumber, SHCMessageDialog.DialogType.Confirm);
            }
        };


        // All four spans share one range and use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
        // either edge would not extend them.
        spanString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set the hyper link color.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.shcTeal)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set the hyper link bold.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Disable the underline.
        spanString.setSpan(new SHCUtil.URLSpanNoUnderline(""), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Converts the print width from dp to pixels using the platform's 160 dpi baseline. It then
     * sets the slice height so that a slice has the same proportions as the letter content area of
     * 504 by 684 points. For example, at 480 dpi the width is 480 * 888 / 160 = 2664 px, and the
     * height is 2664 / (504 / 684), about 3615 px.
     */
    private void calcPrintingDimension() {
        // Get the DPI (Dots Per Inch) of the device.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Now, we calculate how many pixels is needed on the print layout to sustain the PRINTING_LAYOUT_WIDTH_DP
        // of density-independent pixels, based on the device DPI (dots per inch). The height is based on
        // the aspect ratio of the page content area (NA letter size minus the margins).
        //
        mPrintingLayoutWidthPx = (int)(dm.densityDpi * PRINTING_LAYOUT_WIDTH_DP / 160.0);
        // Float division keeps the 504 / 684 content-area ratio from truncating to zero, as
        // integer division would.
        mPrintingLayoutHeightPx = (int)((float)mPrintingLayoutWidthPx /
                ((float)(NA_LETTER_WIDTH - 2 * NA_LETTER_MARGIN) / (float)(NA_LETTER_HEIGHT - 2 * NA_LETTER_MARGIN)));

        SHCLog.d(TAG, "Print layout size: " + mPrintingLayoutWidthPx + " x " + mPrintingLayoutHeightPx + " px, device PPI: " + dm.densityDpi);
    }

    /**
     * Hands the finished PDF to the system print service through SHCPrintDocumentAdapter. The job
     * name includes the app name, and the file name includes the app name and the order id. Null
     * attributes leave the initial print settings to the system.
     */
    private void doPrint(PrintedPdfDocument pdf) {
        PrintManager printManager = (PrintManager) requireContext().getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " orders&referrals document";
        String fileName = getString(R.string.app_name) + "_ORD#" + mOrderedTest.getOrderId();

        printManager.print(jobName, new SHCPrintDocumentAdapter(pdf, fileName), null);
    }

    /**
     * Turns the on-screen content into its print form for a moment: shows the logo, hides both
     * link rows, lays the root out at the print width and renders it. Afterwards it restores the
     * rows' saved visibility and hides the logo again.
     */
    private PrintedPdfDocument createPDF() {
        // Show the SHC logo, and hide the referral link and location link
        View shcLogo = mPrintContentRoot.findViewById(R.id.shc_logo);
        View referralLink = mPrintContentRoot.findViewById(R.id.referral_link);
        View locationLink = mPrintContentRoot.findViewById(R.id.location_link);
        // Both rows' visibility is saved first because either may already be hidden, and setting
        // VISIBLE back unconditionally would show a row that was hidden.
        int referralLinkVis = referralLink.getVisibility();
        int locationLinkVis = locationLink.getVisibility();

        // Set visibility for printing
        shcLogo.setVisibility(View.VISIBLE);
        referralLink.setVisibility(View.GONE);
        locationLink.setVisibility(View.GONE);

        // Twice the current height, so the layout is long enough to fit all the content.
        int layoutHeight = mPrintContentRoot.getHeight() * 2;

        // Measuring and laying out directly gives the children print-width positions and heights
        // right away. For example, at 2664 px wide the text wraps differently than on the screen,
        // and measureContentHeight reads those new values.
        mPrintContentRoot.measure(
                View.MeasureSpec.makeMeasureSpec(mPrintingLayoutWidthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY));

        // Laying out at the full measured height gives every child its print position; the bitmap
        // size and the page breaks both depend on it.
        mPrintContentRoot.layout(0, 0, mPrintingLayoutWidthPx, layoutHeight);

        PrintedPdfDocument pdf = generatePDF(mPrintContentRoot);

        // Undo view changes after using it for printing
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting these params requests a new layout, which returns the root to the screen width.
        // After printing the root keeps these margins, not whatever it had before.
        int marginX = (int) WPUI.dpToPx(requireContext(), 16);
        int marginY = (int) WPUI.dpToPx(requireContext(), 4);

        lp.setMargins(marginX, marginY, marginX, marginY);

        mPrintContentRoot.setLayoutParams(lp);

        // The logo always ends GONE after printing, whatever its visibility was before.
        shcLogo.setVisibility(View.GONE);
        referralLink.setVisibility(referralLinkVis);
        locationLink.setVisibility(locationLinkVis);

        return pdf;
    }

    /**
     * Renders the laid-out root to one bitmap and cuts it into pages. Each slice starts where the
     * previous one ended and is as tall as getPageContentHeight allows, so a text line or a view
     * that cannot be cut does not straddle two pages.
     */
    private PrintedPdfDocument generatePDF(ViewGroup layout){
        // The attributes describe a monochrome letter-size document at 72 dpi with no margins,
        // which matches the point sizes used for the page info below.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("bla", "print", 72, 72))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        PrintedPdfDocument pdf = new PrintedPdfDocument(requireContext(), attributes);
        Bitmap wholeBitmap = getBitmapFromView(layout, layout.getWidth(), layout.getHeight());
        // currentY is the top of the next slice in root pixels; currentPage numbers the PDF pages
        // starting at 1.
        int currentY = 0, currentPage = 1;

        while(true) {
            int pageHeight = getPageContentHeight(layout, currentY);
            // A slice height of zero or less means nothing more fits after currentY; this is also
            // the result once currentY has reached the end of the content.
            if (pageHeight <= 0) {
                break;
            }

            // Each page is letter size in points, with a content rect inset by the 54-point margin
            // on every side.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(NA_LETTER_WIDTH, NA_LETTER_HEIGHT, currentPage)
                    .setContentRect(new Rect(NA_LETTER_MARGIN, NA_LETTER_MARGIN, NA_LETTER_WIDTH - NA_LETTER_MARGIN, NA_LETTER_HEIGHT - NA_LETTER_MARGIN))
                    .create();

            PdfDocument.Page page = pdf.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            // The source rect takes the full width of the whole-content bitmap but only the rows
            // of this slice.
            Rect srcRect = new Rect(0, currentY, layout.getWidth(), currentY + pageHeight);
            // The slice is scaled to the canvas width, and its drawn height keeps the slice's
            // ratio; for example, a slice 2664 px wide and 3600 px tall is drawn 3600 / 2664 times
            // as tall as the canvas is wide.
            float aspectRatio = (float) layout.getWidth() / (float) pageHeight;
            int newHeight = (int) (canvas.getWidth() / aspectRatio);
            Rect destRect = new Rect(0, 0, canvas.getWidth(), newHeight);
            canvas.drawBitmap(wholeBitmap, srcRect, destRect, null);
            currentY += pageHeight;
            currentPage += 1;
            pdf.finishPage(page);
        }

        // The bitmap is recycled only after every page has drawn from it.
        wholeBitmap.recycle();
        return pdf;
    }

    /**
     * Returns how much content starting at startY fits on one page. It finds the last break point
     * at or before startY plus the slice height, in root coordinates, and subtracts startY.
     */
    private int getPageContentHeight(ViewGroup printContentRoot, int startY){
        return measureContentHeight(printContentRoot, 0, startY + mPrintingLayoutHeightPx) - startY;
    }

    /**
     * Walks a group's children in order and returns, in root coordinates, the bottom of the last
     * content that ends at or before endY; startY is the group's own top in root coordinates, and
     * it is returned when nothing inside fits. A LinearLayout that crosses endY is searched
     * recursively. A TextView that crosses is cut after its last whole line. Any other view that
     * crosses ends the page at the previous child.
     */
    private int measureContentHeight(ViewGroup viewGroup, int startY, int endY){
        int viewsHeight = startY;
        for (int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            // Zero-height children, such as views set to GONE, take no space and are skipped.
            if (view.getHeight() == 0)
                continue;

            if (view instanceof LinearLayout) {
                if ((int) view.getY() + startY + view.getHeight() > endY) {
                    // The nested group's children are checked against the same endY with its top
                    // added as their offset, and its result becomes this page's break.
                    return measureContentHeight((ViewGroup) view, startY + (int) view.getY(), endY);
                } else {
                    viewsHeight = (int) view.getY() + startY + view.getHeight();
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if ((int) view.getY() + startY + view.getHeight() > endY) {
                    // Cut the text view at the last full line that fits.
                    int desiredContentHeight = endY - startY - (int) view.getY() - textView.getPaddingTop();
                    // Integer division rounds down to whole lines. For example, a TextView at y
                    // 100 with top padding 10 and line height 40, in a group at 0 with endY 250,
                    // gives 140 px, then 3 lines, then 120 px, and a break at 230.
                    desiredContentHeight = desiredContentHeight / textView.getLineHeight();
                    desiredContentHeight = textView.getLineHeight() * desiredContentHeight;

                    if (desiredContentHeight > 0 && desiredContentHeight / textView.getLineHeight() > 0) {
                        return startY + (int) view.getY() + textView.getPaddingTop() + desiredContentHeight;
                    }
                    // When no whole line fits, the page ends at the bottom of the previous child.
                    return viewsHeight;
                } else {
                    viewsHeight = (int) view.getY() + startY + view.getHeight();
                }
            } else if ((int) view.getY() + startY + view.getHeight() > endY) {
                // A view that cannot be cut and crosses endY moves whole to the next page.
                return viewsHeight;
            } else {
                viewsHeight = (int) view.getY() + startY + view.getHeight();
            }
        }
        // Reaching here means every child fits, so the break is the bottom of the last child with
        // height, or startY when none has height.
        return viewsHeight;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size at 4 bytes per pixel, so a root
     * of 2664 by 4000 px takes about 42.6 MB. A white fill is used when the view has no
     * background, so the page is not transparent.
     */
    private Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return bitmap;
    }
}
