/*
 * Shows the details of one test result. It reads the result id, the organization and optional
 * query parameters from the fragment arguments and hands them to TestResultDetailsViewModel. When
 * the view model's LiveData delivers a TestResultDetail, setupDetailedLayout appends one section
 * view to detailsLayout for each part of the result that has data, in a fixed order. Image order
 * status and component history are read from the same view model. Scanned documents become media
 * files on first tap and open in a viewer chosen by file type. launchMessage starts a compose flow
 * addressed to the result's recipients, showing an agreement screen first while a stored
 * preference says to.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.custominterfaces.OnFilifiedListener;
import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;
import epic.mychart.customviews.UnsupportedFileViewerActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.messages.Message;
import epic.mychart.messages.MessageRecipient;
import epic.mychart.messages.MessagingAgreementActivity;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.BitmapUtil;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.webapp.Parameter;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.testresult.OrionImageOrdersStatus;
import org.taltara.myhealth.orionapi.model.OrionProxy;

public class TestResultDetailsFragment extends MyChartFragment implements TestDetailTrendsView.ButtonClickedListener {

    /**
     * Latest image order status pushed by the view model. It is read only inside
     * setupDetailedLayout, so the imaging view appears only if this value arrived before the
     * details did.
     */
    private OrionImageOrdersStatus mOrionImageOrdersStatus;

    // File types that we support in the application. (jpg, jpeg, png, tiff, tif, pdf)
    private static final String[] ALLOWED_SCAN_TYPE = new String[]{"jpg", "jpeg", "png", "pdf", "tif", "tiff"};

    /**
     * Containers bound in onCreateView. Every section built by the setup methods is appended to
     * detailsLayout, and parentLayout and headerLayout are made visible once details are rendered.
     */
    ViewGroup parentLayout, headerLayout, detailsLayout;
    /**
     * Header text views filled by setupTestAndPatientInfo; each one is set to GONE when its value
     * is missing. infoLayout is a TextView that acts as a tappable link.
     */
    TextView titleView, dateView, collectionView, infoLayout, patientName_TV;

    /**
     * Patient date of birth and record number lines, shown only when the account or proxy record
     * supplies a value.
     */
    TextView patientDOB_TV, patientMRN_TV;
    /**
     * Separator above the message button; it is always shown or hidden together with messageBtn.
     */
    View divider;
    /**
     * Shown only when no section at all was created and the result has no status text.
     */
    TextView nodataView;
    TextView orderedProviderView;
    /**
     * Shown whenever the status section or any other section was created, so it and nodataView are
     * never both made visible.
     */
    TextView warningTextView;
    /**
     * "Message your provider" button, wired to launchMessage(null) only when messaging is enabled
     * and the result has recipients.
     */
    Button messageBtn;

    /**
     * Result name taken from the arguments and used only in the text of the details-unavailable
     * alert.
     */
    String testResultName = "";

    /**
     * Single source of the details, image status and component history. It is created in
     * onViewCreated, so every other method assumes that has already run.
     */
    private TestResultDetailsViewModel mTestResultDetailsViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Only inflates the layout and caches view references here; nothing is populated until the
        // observers registered in onViewCreated deliver data.
        View view = inflater.inflate(R.layout.testdetails_fragment, viewGroup, false);

        //Grab controls here
        this.parentLayout = view.findViewById(R.id.TestDetail_Parent);
        this.headerLayout = view.findViewById(R.id.header_info_layout);
        this.titleView = view.findViewById(R.id.TestDetail_Title);
        this.dateView = view.findViewById(R.id.TestDetail_Date);
        this.collectionView = view.findViewById(R.id.TestDetail_CollectionDate);
        this.infoLayout = view.findViewById(R.id.infoLayout);
        this.patientName_TV = view.findViewById(R.id.TestDetail_PatientName);
        this.patientDOB_TV = view.findViewById(R.id.TestDetail_PatientDOB);
        this.patientMRN_TV = view.findViewById(R.id.TestDetail_PatientMRN);
        this.detailsLayout = view.findViewById(R.id.TestDetail_DetailsContainer);
        this.nodataView = view.findViewById(R.id.TestDetail_NoInfo);
        this.orderedProviderView = view.findViewById(R.id.TestDetail_OrderedByProvider);
        this.warningTextView = view.findViewById(R.id.warningTextView);
        this.messageBtn = view.findViewById(R.id.message_button);
        this.divider = view.findViewById(R.id.dividerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with an arguments Bundle, because getArguments() is
        // dereferenced directly; "id" is the default result id, which the query parameters below
        // may replace.
        String resultId = getArguments().getString("id");
        String overrideUri = getArguments().getString("overrideUri");
        OrganizationInfo organizationFrom = getArguments().getParcelable("fromOrganization");
        testResultName = getArguments().getString("testResultName");
        String mOrgId = null;
        boolean mIsEncrypted = false;
        String isEncrypted = null;
        //Optional query parameters override the result id and set encryption and organization
        ArrayList<Parameter> queryParameters = getArguments().getParcelableArrayList("queryparameters");
        // For example, orderid=X plus isOrderIdEncrypted=false gives resultId X and not encrypted.
        // orderid=X alone gives resultId X and encrypted, because the flag is raised as soon as
        // orderid is seen. Name matching ignores case, and a later duplicate overwrites an earlier
        // one.
        if (queryParameters != null) {
            queryParameters = getArguments().getParcelableArrayList("queryparameters");
            for (Parameter parameter : queryParameters) {
                if (parameter.getName().equalsIgnoreCase("orderid")) {
                    resultId = parameter.getValue();
                    mIsEncrypted = true;
                }
                if (parameter.getName().equalsIgnoreCase("isOrderIdEncrypted")) {
                    isEncrypted = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    mOrgId = parameter.getValue();
                }
            }
            // Boolean.valueOf returns true only for "true" in any case; any other value, such as
            // "1" or "yes", turns encryption off even when an orderid was given.
            if (isEncrypted != null) {
                mIsEncrypted = Boolean.valueOf(isEncrypted);
            }

        }

        // The provider is scoped to this fragment, so the view model survives configuration
        // changes. All inputs are set before any observer is attached.
        mTestResultDetailsViewModel = new ViewModelProvider(this).get(TestResultDetailsViewModel.class);
        mTestResultDetailsViewModel.setId(resultId);
        mTestResultDetailsViewModel.setOrganizationFrom(organizationFrom);
        mTestResultDetailsViewModel.setmOrgId(mOrgId);
        mTestResultDetailsViewModel.setIsEncrypted(mIsEncrypted);
        mTestResultDetailsViewModel.setOverrideUri(overrideUri);

        // The loading dialog stays up until the details observer fires, whether it receives data
        // or null.
        showLoadingDialog();
        mTestResultDetailsViewModel.getImageOrderStatusResponse().observe(getViewLifecycleOwner(), new Observer<OrionImageOrdersStatus>() {
            @Override
            public void onChanged(OrionImageOrdersStatus status) {
                // Only stores the status; it does not redraw, so a status arriving after the
                // details leaves the screen unchanged.
                mOrionImageOrdersStatus = status;
            }
        });

        mTestResultDetailsViewModel.getTestResultDetails().observe(getViewLifecycleOwner(), new Observer<TestResultDetail>() {
            @Override
            public void onChanged(TestResultDetail testResultDetail) {
                dismissDialog();
                // A null value means the details could not be loaded, and the user gets an alert
                // instead of the layout.
                if (testResultDetail != null) {
                    setupDetailedLayout();
                } else {
                    displayDetailsUnavailableError(organizationFrom, testResultName);
                }
            }
        });
    }

    /**
     * Builds the body of the screen from the current details value. Each optional section is
     * created only when its data is non-empty. The first section with a header is marked with
     * setIsFirst, and all sections are appended to detailsLayout in this order: imaging, scans,
     * extra data, doctor's comments, result note, trends with components, addenda, narrative,
     * impression and status.
     */
    private void setupDetailedLayout() {
        //Display the widgets
        parentLayout.setVisibility(View.VISIBLE);
        // Becomes true once any section has been added. It picks which wrapper receives setIsFirst
        // and whether the empty-state or the warning text is shown at the end.
        boolean createdSection = false;

        TestResultDetail testDetail = mTestResultDetailsViewModel.getTestResultDetails().getValue();
        if (testDetail == null) {
            displayDetailsUnavailableError(mTestResultDetailsViewModel.getOrganizationFrom(), testResultName);
        }
        this.titleView.setText(testDetail.getName());
        titleView.setSelected(true);

        LayoutInflater inflater = getLayoutInflater();

        //Render our header info (non-detail)
        setupTestAndPatientInfo(testDetail);

        //Render the test info link layout
        setupTestInfoLinkLayout(testDetail);

        //Imaging scans should be first - no header
        if (mOrionImageOrdersStatus != null && mOrionImageOrdersStatus.getImageOrdersStatus() != null && mOrionImageOrdersStatus.getImageOrdersStatus().length > 0) {
            // The imaging view needs at least one image order status. It is added without a
            // section header and without setIsFirst, but it still counts as the first section for
            // the sections that follow.
            TestDetailImagesView childLayout = new TestDetailImagesView(requireContext());
            childLayout.setupLayout(mOrionImageOrdersStatus, testDetail.getEncryptedOrderId());
            detailsLayout.addView(childLayout);
            createdSection = true;
        }

        //Setup scanned documents section
        if (testDetail.getScans() != null && testDetail.getScans().getObjectList().size() > 0) {
            // Scanned documents get a titled section with its border hidden; setupScansSection
            // fills and attaches it.
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.test_detail_test_scans_title));
            wrapper.hideSectionBorder();
            setupScansSection(inflater, testDetail, wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        //Setup section for ECG information
        if (testDetail.isECG() || (testDetail.getTranscriptions() != null && testDetail.getTranscriptions().getObjectList() != null && testDetail.getTranscriptions().getObjectList().size() > 0)) {
            // Shown for ECG results or when transcriptions exist, but the body is a fixed resource
            // string, not the transcription text.
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_moredatatitle));
            setupTextSection(inflater, getString(R.string.testdetail_moredata), wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        //Setup doctor's comment section
        if (testDetail.hasComments()) {
            // The header text for the comments section comes from CustomStrings rather than a
            // plain string resource.
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), CustomStrings.get(getContext(), CustomStrings.StringType.DoctorsCommentHeader));
            setupCommentsSection(inflater, testDetail, wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        //Setup result note section
        if (testDetail.getResultNote().length() > 0) {
            // The result note is shown as a single text block under its own title.
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_notetitle));
            setupTextSection(inflater, testDetail.getResultNote(), wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        if (testDetail.hasComponents()) {
            // The trends section is added only when the mobile config allows trends and the
            // history contains a graphable component, and it is placed directly above the
            // components table.
            if (SHCVersionUtil.getInstance().getMobileConfig().getShowTestResultTrends() && isTrendsDataAvailable()) {
                Log.d("TestResultDetails", "***   Trends are available ****");
                setupTrendsSection();
            } else {
                Log.d("TestResultDetails", "***   Trends are NOT available ****");
            }

            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_componentstitle));
            setupComponentsSection(testDetail, wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        // Addenda need a non-null list with at least one entry; each addendum becomes its own
        // block inside one section.
        if (testDetail.getAddenda() != null && testDetail.getAddenda().getObjectList() != null && testDetail.getAddenda().getObjectList().size() > 0) {
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.wp_testdetail_addendatitle));
            setupAddendaSection(inflater, testDetail, wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        //Setup results section for narrative
        if (testDetail.getNarrative().length() > 0) {
            // Narrative text is normalized by setupNarrationSection before display.
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_narrativetitle));
            setupNarrationSection(inflater, testDetail.getNarrative(), wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        //Setup impression section
        if (testDetail.getImpression().length() > 0) {
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_impressiontitle));
            setupTextSection(inflater, testDetail.getImpression(), wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
        }

        // A non-empty status adds its own section and shows the warning. Without a status, the
        // warning still appears if any earlier section exists; otherwise only the "no data" text
        // is shown.
        if (testDetail.getStatus().length() > 0) {
            TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testdetail_statustitle));
            setupTextSection(inflater, testDetail.getStatus(), wrapper);
            if (!createdSection) {
                wrapper.setIsFirst();
            }
            createdSection = true;
            warningTextView.setVisibility(View.VISIBLE);
        } else {
            if (!createdSection) {
                nodataView.setVisibility(View.VISIBLE);
            } else {
                warningTextView.setVisibility(View.VISIBLE);
            }
        }

        // On the test result details page display a "Message your provider" button if
        // medical advice messaging is enabled and
        // the test result has an associated provider(s) to message
        if (WPUtil.isFeatureEnabled("MEDICALADVICE") && testDetail.getRecipients().getObjectList().size() != 0) {
            // The button and divider are shown only when the medical-advice feature is on and at
            // least one recipient exists.
            messageBtn.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            messageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null selects the branch of launchMessage that composes a new message
                    // rather than a reply.
                    launchMessage(null);
                }
            });
        } else {
            messageBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header: ordering provider, result date and time, collection info, and patient
     * name, date of birth and record number. Each line is hidden when its source value is empty,
     * and headerLayout is revealed only after all of them are set.
     */
    private void setupTestAndPatientInfo(TestResultDetail testDetail) {
        // Show the ordered by text if it exists
        String orderedBy = testDetail.getOrderedBy();
        if (orderedBy != null && orderedBy.length() > 0) {
            this.orderedProviderView.setText(getString(R.string.testdetail_orderedbylabel, orderedBy));
        } else {
            this.orderedProviderView.setVisibility(View.GONE);
        }

        // Show the result date and time if available
        if (testDetail.getResultDate() != null) {
            // Date and time are formatted separately and fed as two arguments to one format
            // string, so their order must match the resource's placeholders.
            Object[] args = new Object[2];
            args[0] = WPDate.DateToString(requireActivity(), testDetail.getResultDate());
            args[1] = WPDate.DateToString(requireActivity(), testDetail.getResultDate(), WPDate.DateFormatType.TIME);
            this.dateView.setText(getString(R.string.testdetail_order_date_time, args));
        } else {
            this.dateView.setVisibility(View.GONE);
        }

        // TestResultDisplayManager builds the collection text; null or whitespace-only text hides
        // the line.
        String collectionTimeString = TestResultDisplayManager.getCollectionInformation(getContext(), testDetail);
        if (!WPString.isNullOrWhiteSpace(collectionTimeString)) {
            this.collectionView.setText(collectionTimeString);
        } else {
            this.collectionView.setVisibility(View.GONE);
        }

        //Patient Name, DOB and MRN
        String patientName_String = "";
        String patientDOB_String = "";
        String patientMRN_String = "";
        // Outside a proxy context all three values come from the signed-in account. In a proxy
        // context the name comes from the current patient, and the record number and date of birth
        // come from the proxy record whose account id matches the current WPRid.
        if (!WPUtil.inProxyContext()) {
            patientName_String = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getDisplayName();
            patientDOB_String = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getDateOfBirth();
            patientMRN_String = SHCApplication.getCurrentAccount().getMrn();
        } else {
            PatientAccess patientAccess = WPUtil.getCurrentPatient();
            if (patientAccess != null) {
                patientName_String = patientAccess.getName();
            }
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            if (orionProxy != null) {
                patientMRN_String = orionProxy.getMRN();
                patientDOB_String = orionProxy.getPatient().getPerson().getDateOfBirth();
            }
        }

        //Name
        if (!TextUtils.isEmpty(patientName_String)) {
            this.patientName_TV.setText(getString(R.string.testdetail_patient_name, patientName_String));
            this.patientName_TV.setVisibility(View.VISIBLE);
        } else
            this.patientName_TV.setVisibility(View.GONE);

        //DOB
        if (!TextUtils.isEmpty(patientDOB_String)) {
            // The stored date of birth is expected as yyyy/MM/dd and shown as MM/dd/yyyy; for
            // example, 1980/03/07 becomes 03/07/1980.
            String DESIRED_FORMAT = "MM/dd/yyyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            SimpleDateFormat desiredFormat = new SimpleDateFormat(DESIRED_FORMAT, Locale.US);
            try {
                Date date = dateFormat.parse(patientDOB_String);
                patientDOB_String = desiredFormat.format(date);
                this.patientDOB_TV.setText(getString(R.string.ordered_tests_dob, patientDOB_String));
            } catch (Exception e) {
                // If parsing fails, the raw stored string is shown unchanged instead of hiding the
                // line.
                this.patientDOB_TV.setText(getString(R.string.ordered_tests_dob, patientDOB_String));
            }
            this.patientDOB_TV.setVisibility(View.VISIBLE);
        } else
            this.patientDOB_TV.setVisibility(View.GONE);

        //MRN
        if (!TextUtils.isEmpty(patientMRN_String)) {
            this.patientMRN_TV.setText(getString(R.string.ordered_tests_mrn, patientMRN_String));
            this.patientMRN_TV.setVisibility(View.VISIBLE);
        } else
            this.patientMRN_TV.setVisibility(View.GONE);

        // Shown only after every header field has been set or hidden.
        headerLayout.setVisibility(View.VISIBLE);
    }

    private void setupTestInfoLinkLayout(TestResultDetail testDetail) {
        // The link is always visible. A tap builds a search URI carrying the URI-encoded test name
        // and opens it with ACTION_VIEW, so the system chooses the app that handles it.
        this.infoLayout.setVisibility(View.VISIBLE);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes the test name, so spaces or ampersands in it cannot break the
                // query string.
                String testDetailsUri =
                        "https://www.healthwise.net/stanford/find/search.aspx?mainSearchCriteria.v.cs=2.16.840.1.113883.6.69" +
                                "&mainSearchCriteria.v.c=0093-2267-01&mainSearchCriteria.v.ot0=" + Uri.encode(testDetail.getName()) +
                                "&taskcontext.c.cs=HL7-TaskContext&informationRecipient.languageCode.c=en";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(testDetailsUri));
                startActivity(intent);
            }
        });
    }

    /**
     * Adds one row per scan, with an icon or thumbnail and a date label. A tap opens the scan in a
     * PDF, photo or unsupported-file viewer; a media file is written from the scan bytes on the
     * first tap and reused after that.
     */
    private void setupScansSection(LayoutInflater inflater, TestResultDetail testDetail, TestDetailSectionView wrapper) {
        wrapper.hideSectionBorder();

        for (final TestScan scan : testDetail.getScans().getObjectList()) {
            // Inflated with no parent, so the layout's root parameters are not applied until the
            // row is added to the wrapper.
            final View scanItemView = inflater.inflate(R.layout.test_scan_item_view, null);

            ImageView imageView = scanItemView.findViewById(R.id.test_scan_icon_imageview);
            setScannedImageView(imageView, scan);

            final TextView scanLabelView = scanItemView.findViewById(R.id.test_scan_label_textview);

            final String scanText = getScannedImageText(getContext(), scan);
            scanLabelView.setText(scanText);

            // The media file is cached on the scan object, so later taps skip the background
            // conversion and open the viewer at once.
            scanItemView.setOnClickListener(v -> {

                // check if we did not already create a media file from bytes
                if (scan.getFile() == null) {

                    showLoadingDialog();
                    // The scan bytes are converted off the main thread. onFilified receives the
                    // file, notFilified receives the I/O failure, and the UI-thread callback is
                    // left empty.
                    SHCMiscUtilities.generateWPMediaFileFromBytesInBackground(getContext(), scan.getData(), scan.getFileType(), new OnFilifiedListener() {
                        @Override
                        public void onFilified(WPMediaFile mediaFile) {
                            // The file is stored on the scan before the lifecycle check, so a
                            // conversion that finishes after the user leaves is still reused on
                            // the next tap.
                            dismissDialog();
                            scan.setFile(mediaFile);
                            // No viewer is started once the screen is left or the activity is
                            // finishing.
                            if (isAdded() && !((MyChartActivity) requireActivity()).isFinishing()) {
                                if (isAllowedScanType(scan)) {
                                    // File type is lower-cased first, so PDF and pdf both open the
                                    // PDF viewer; every other allowed type, including tif, opens
                                    // the photo viewer.
                                    if (WPString.usLowerCase(scan.getFileType()).equals("pdf"))
                                        startActivity(PdfViewerActivity.makePdfViewerIntent(getContext(), scanText, scan.getFile().getFilePath()));
                                    else
                                        startActivity(PhotoViewerActivity.makePhotoViewerIntent(getContext(), scanText, scan.getFile().getFilePath()));
                                } else {
                                    startActivity(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(getContext(), scan.getFile().getFilePath(), scanText, scan.getFileType()));
                                }
                            }
                        }

                        @Override
                        public void notFilified(IOException e) {
                            // On failure the dialog is dismissed first, and the error alert is
                            // shown only while the fragment is still attached.
                            dismissDialog();
                            if (!isAdded()) {
                                return;
                            }
                            ((MyChartActivity) requireActivity()).displayErrorMessage(
                                    getString(R.string.testdetail_scanned_doc_error),
                                    getString(R.string.dialog_title_we_are_sorry),
                                    false);
                        }

                        @Override
                        public void onFilifiedOnUi(WPMediaFile mediaFile) {
                            // No need to implement this.
                        }

                    });

                } else if (isAllowedScanType(scan)) {
                    // This is the same dispatch as after conversion, using the cached file path.
                    if (WPString.usLowerCase(scan.getFileType()).equals("pdf"))
                        startActivity(PdfViewerActivity.makePdfViewerIntent(getContext(), scanText, scan.getFile().getFilePath()));
                    else
                        startActivity(PhotoViewerActivity.makePhotoViewerIntent(getContext(), scanText, scan.getFile().getFilePath()));
                } else {
                    startActivity(UnsupportedFileViewerActivity.makeUnsupportedFileViewerIntent(getContext(), scan.getFile().getFilePath(), scanText, scan.getFileType()));
                }
            });

            wrapper.addViewToContents(scanItemView);
        }

        detailsLayout.addView(wrapper);
    }

    /**
     * Adds one layout per doctor's comment, with web links made clickable and an optional
     * viewed-on line, then attaches the section.
     */
    private void setupCommentsSection(LayoutInflater inflater, TestResultDetail testDetail, TestDetailSectionView wrapper) {
        //Add our comments here
        for (TestComment comment : testDetail.getComments().getObjectList()) {
            //Setup the view from layout
            LinearLayout commentLayout = (LinearLayout) inflater.inflate(R.layout.testcomment, wrapper, false);

            //Set the comment text
            TextView commentView = commentLayout.findViewById(R.id.TestComment_Comment);
            commentView.setText(comment.getText());
            // Linkify must run after setText, because it scans the text the view currently holds.
            Linkify.addLinks(commentView, Linkify.WEB_URLS);

            //Viewed date
            TextView viewDetail = commentLayout.findViewById(R.id.TestComment_ViewedBy);
            Date viewedDate = comment.getViewedDate();
            // Comments without a viewed date hide the line entirely rather than showing an empty
            // label.
            if (viewedDate != null) {
                Object[] args = new Object[2];
                args[0] = WPDate.DateToString(getContext(), viewedDate);
                args[1] = WPDate.DateToString(getContext(), viewedDate, WPDate.DateFormatType.TIME);
                viewDetail.setText(String.format(getString(R.string.testdetail_commmentviewed), args));
                viewDetail.setTextColor(Color.BLACK);
                viewDetail.setVisibility(View.VISIBLE);
            } else {
                viewDetail.setVisibility(View.GONE);
            }

            //Add the layout to main layout
            wrapper.addViewToContents(commentLayout);
        }

        //Add the comment section layout to main layout
        detailsLayout.addView(wrapper);
    }

    /**
     * Shared helper for single-text sections: it inflates one TextView against the wrapper for
     * layout params, sets it as the contents and attaches the section.
     */
    private void setupTextSection(LayoutInflater inflater, String text, TestDetailSectionView wrapper) {
        TextView resultView = (TextView) inflater.inflate(R.layout.testdetailssectiontext, wrapper, false);
        resultView.setText(text);
        wrapper.setContents(resultView);
        detailsLayout.addView(wrapper);
    }

    private void setupNarrationSection(LayoutInflater inflater, String narrative, TestDetailSectionView wrapper) {
        TextView resultView = (TextView) inflater.inflate(R.layout.testdetailssectiontext, wrapper, false);
        // For example, "Line  one\r\n\r\nA_B" splits into three lines. The empty one is dropped,
        // runs of whitespace become one space, and after underscores are stripped the text is
        // "Line one\nAB\n".
        String lines[] = narrative.split("\\r?\\n");
        StringBuffer str = new StringBuffer();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line))
                str.append(line.replaceAll("\\s+", " ") + "\n");
        }
        resultView.setText(str.toString().replaceAll("_", ""));
        wrapper.setContents(resultView);
        detailsLayout.addView(wrapper);
    }

    /**
     * The trends view reports its button through this fragment as listener, which leads to
     * onCompareButtonClicked.
     */
    private void setupTrendsSection() {
        TestDetailSectionView wrapper = new TestDetailSectionView(getContext(), getString(R.string.testresult_trends_section_title));
        TestDetailTrendsView trendView = new TestDetailTrendsView(getContext());
        trendView.setListener(this);
        wrapper.setContents(trendView);
        detailsLayout.addView(wrapper);
    }

    private boolean isTrendsDataAvailable() {
        // Trends need at least one historical component that is not hidden from graphs and is
        // graphable; missing or empty history means false.
        TestResultHistoricalDataResponse historicalData = mTestResultDetailsViewModel.getComponentsHistoricalData().getValue();

        if (historicalData == null || historicalData.getTestComponentsHistoricalResults() == null || historicalData.getTestComponentsHistoricalResults().size() == 0)
            return false;

        for (TestComponentHistoricalResult testComponentHistoricalResult : historicalData.getTestComponentsHistoricalResults()) {
            if (!testComponentHistoricalResult.isHideGraph()) {
                if (testComponentHistoricalResult.isComponentResultGraphable())
                    return true;
            }
        }

        return false;
    }

    @Override
    public void onCompareButtonClicked() {
        // Both LiveData values are dereferenced directly. This holds because the trends view
        // exists only when isTrendsDataAvailable found non-empty history and details had been
        // delivered.
        Intent intent = new Intent(requireContext(), TestResultTrendsActivity.class);
        intent.putExtra("TestName", mTestResultDetailsViewModel.getTestResultDetails().getValue().getName());
        List<TestComponentHistoricalResult> componentResults = mTestResultDetailsViewModel.getComponentsHistoricalData().getValue().getTestComponentsHistoricalResults();
        Bundle bundle = new Bundle();
        // The component list travels as a Serializable extra, so its runtime list type and
        // elements must be serializable for the intent to be delivered.
        bundle.putSerializable("ComponentsHistoricalData", (Serializable) componentResults);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setupComponentsSection(TestResultDetail testDetail, TestDetailSectionView wrapper) {
        // All components are rendered by one table view built from the component list.
        TestDetailComponentTableView componentLayout = new TestDetailComponentTableView(getContext(), testDetail.getComponents());
        wrapper.setContents(componentLayout);
        detailsLayout.addView(wrapper);
    }

    private void setupAddendaSection(LayoutInflater inflater, TestResultDetail testDetail, TestDetailSectionView wrapper) {
        for (TestResultAddenda addenda : testDetail.getAddenda().getObjectList()) {
            Object[] args = new Object[3];
            // Inflated against parentLayout only to get layout params (attach is false), then
            // added to the wrapper's contents.
            LinearLayout addendaLayout = (LinearLayout) inflater.inflate(R.layout.wp_testdetailaddenda, parentLayout, false);
            TextView signedBy = addendaLayout.findViewById(R.id.wp_TestAddenda_SignedBy);
            String addendaDate = WPDate.DateToString(getContext(), addenda.getDateTime());
            String addendaTime = WPDate.DateToString(getContext(), addenda.getDateTime(), WPDate.DateFormatType.TIME);
            args[0] = addenda.getSignedBy();
            args[1] = addendaDate;
            args[2] = addendaTime;
            // Format arguments are signer, date, then time, matching the addendum resource's
            // placeholder order.
            signedBy.setText(getString(R.string.wp_testdetail_addendumsignedby, args));
            TextView addendaText = addendaLayout.findViewById(R.id.wp_TestAddenda_Text);
            addendaText.setText(addenda.getText());
            wrapper.addViewToContents(addendaLayout);
        }
        detailsLayout.addView(wrapper);
    }

    /**
     * Type matching ignores case. For example, "PDF" is allowed, "docx" is not, and "tif" or
     * "tiff" is allowed only when the scan has a non-empty encrypted id, so a tif without one goes
     * to the unsupported-file viewer.
     */
    private boolean isAllowedScanType(TestScan scan) {
        String fileType = WPString.usLowerCase(scan.getFileType());
        return (fileType.equals("tif") || fileType.equals("tiff")) ? !WPString.isNullOrEmpty(scan.getEncryptedDcsId()) : Arrays.asList(ALLOWED_SCAN_TYPE).contains(fileType);
    }

    private void setScannedImageView(ImageView scanView, TestScan scan) {
        // Disallowed types get no image set here, so the row keeps whatever its layout defines.
        if (isAllowedScanType(scan)) {
            switch (WPString.usLowerCase(scan.getFileType())) {
                case "tif":
                case "tiff":
                    scanView.setImageResource(R.drawable.icn_image);
                    break;
                case "pdf":
                    scanView.setImageResource(R.drawable.icn_pdf);
                    break;
                default:
                    // Bitmap scans are decoded from their bytes to about the row icon's size. If
                    // decoding returns null, the layout's default image is kept.
                    int desired = Math.round(scanView.getResources().getDimension(R.dimen.wp_testdetail_scan_image_width_height));
                    Bitmap bm = BitmapUtil.decodeBitmap(scan.getData(), desired);
                    if (bm != null) {
                        scanView.setImageBitmap(bm);
                    }
                    break;
            }
        }
    }

    private String getScannedImageText(Context context, TestScan scan) {
        // The scan date and time in medium format label the row; an empty formatted value falls
        // back to a generic label.
        String formattedTime = WPDate.DateToString(context, scan.getScanDateTime(), WPDate.DateFormatType.MEDIUM_DATE_AND_TIME);
        if (!TextUtils.isEmpty(formattedTime)) {
            return context.getString(R.string.wp_test_results_scanned_image_date, formattedTime);
        }

        return getString(R.string.wp_test_results_scanned_image_label);
    }

    private void displayDetailsUnavailableError(OrganizationInfo organizationFrom, String testResultName) {
        // The signed-in patient viewing their own record (patient index 0) gets first-person
        // messages. Anyone else gets wording that includes the current patient's name.
        if (Session.getUser().isPatient() && Session.getPatientIndex() == 0) {
            // The organization-specific message needs a non-blank organization name; otherwise the
            // generic message is used.
            if (organizationFrom == null || WPString.isNullOrWhiteSpace(organizationFrom.getOrganizationName())) {
                ((MyChartActivity) requireActivity()).displayOkAlert(R.string.wp_alert_message_test_details_not_available, R.string.wp_alert_title_details_not_available, true);
            } else {
                ((MyChartActivity) requireActivity()).displayOkAlert(getContext().getString(R.string.wp_alert_message_test_details_not_available_org, organizationFrom.getOrganizationName(), testResultName), getContext().getString(R.string.wp_alert_title_details_not_available), true);
            }
        } else {
            // The proxy organization message also needs a test name; if any value is blank, the
            // shorter proxy message is used.
            if (organizationFrom == null || WPString.isNullOrWhiteSpace(organizationFrom.getOrganizationName()) || WPString.isNullOrWhiteSpace(testResultName)) {
                ((MyChartActivity) requireActivity()).displayOkAlert(getContext().getString(R.string.wp_alert_message_test_details_not_available_proxy, Session.getCurrentPatient().getName()), getContext().getString(R.string.wp_alert_title_details_not_available), true);
            } else {
                ((MyChartActivity) requireActivity()).displayOkAlert(getContext().getString(R.string.wp_alert_message_test_details_not_available_org_proxy, organizationFrom.getOrganizationName(), Session.getCurrentPatient().getName(), testResultName), getContext().getString(R.string.wp_alert_title_details_not_available), true);
            }
        }
    }

    /**
     * When message is null, compose a new message,
     * When there is a message, start a reply window
     *
     * @param message the reply message
     */
    public void launchMessage(Message message) {
        // Takes the recipients from the loaded details, so this must only be called after details
        // have been delivered.
        ArrayList<MessageRecipient> recipients;

        if (message != null) {
            // reply message
            recipients = mTestResultDetailsViewModel.getTestResultDetails().getValue().getRecipients().getObjectList();
            Intent intent = new Intent(getContext(), ComposeActivity.class);
            intent.putExtra("fromActivity", Constants.ACTIVITY_TEST_DETAILS);
            intent.putExtra("extras_body", message.getBody());
            intent.putExtra("extras_providers", recipients);
            intent.putExtra("extras_subject", message.getSubject());
            startActivity(intent);
        } else {
            //compose a new message
            TestResultDetail testDetail = mTestResultDetailsViewModel.getTestResultDetails().getValue();
            recipients = testDetail.getRecipients().getObjectList();

            String orderedBy = testDetail.getOrderedBy();
            //Only ordered provider related
            if (orderedBy != null && orderedBy.length() > 0 && !recipients.isEmpty()) {
                MessageRecipient orderingRecipient = null;
                for (Iterator<MessageRecipient> recipientIterator = recipients.iterator(); recipientIterator.hasNext(); ) {
                    orderingRecipient = recipientIterator.next();
                    String recipientName = orderingRecipient.getName();

                    //Found
                    if (recipientName.contains(orderedBy)) {
                        break;
                    }

                    //In case not found
                    orderingRecipient = null;
                }

                //If found, keep only that recipient
                if (orderingRecipient != null) {
                    recipients.clear();
                    recipients.add(orderingRecipient);
                }
            }

            //Build the body and subject
            String testName = testDetail.getName();
            String date = WPDate.DateToString(getContext(), testDetail.getResultDate());
            String subject = getString(R.string.testdetail_composesubject);
            String body;
            // An empty formatted date gives a body naming only the test, with a period appended. A
            // result with no time gives a date-only body. Otherwise name, date and time fill the
            // full template.
            if (date.length() == 0) {
                body = getString(R.string.testdetail_composebodynodate, testName) + ".";
            } else if (testDetail.getIsResultTimeNull()) {
                body = getString(R.string.testdetail_composebodydateonly, testName, date);
            } else {
                Object[] args = new Object[3];
                String time = WPDate.DateToString(getContext(), testDetail.getResultDate(), WPDate.DateFormatType.TIME);
                args[0] = testDetail.getName();
                args[1] = date;
                args[2] = time;
                body = getString(R.string.testdetail_composebody, args);
            }

            // Used a shared preference indicator to show agreement dialog once.
            String agreementKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
            // The preference defaults to true, so the agreement screen shows until something
            // stores false under this key. That screen receives the body and subject but not the
            // narrowed recipients.
            boolean showAgreement = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(agreementKey, true);

            if (showAgreement) {
                Message newMsg = new Message();
                newMsg.setBody(body);
                newMsg.setSubject(subject);

                Intent intent = new Intent(getContext(), MessagingAgreementActivity.class);
                intent.putExtra("fromActivity", Constants.ACTIVITY_TEST_DETAILS);
                intent.putExtra("extras_reply_message_data", newMsg);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ComposeActivity.class);
                intent.putExtra("fromActivity", Constants.ACTIVITY_TEST_DETAILS);
                intent.putExtra("extras_body", body);
                intent.putExtra("extras_providers", recipients);
                intent.putExtra("extras_subject", subject);
                startActivity(intent);
            }
        }
    }
}
