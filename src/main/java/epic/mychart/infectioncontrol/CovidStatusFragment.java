/*
 * Shows a patient's COVID-19 vaccine and test status and drives the follow-up actions: downloading
 * a PDF, opening the QR code screen, reconciling a vaccination and querying a registry.
 * onViewCreated subscribes to five LiveData streams of a CovidStatusViewModel. Four of those
 * result handlers first check an in-progress flag kept in the view model; the fragment sets that
 * flag before starting a request and clears it when the result is handled. The PDF download runs
 * in stages: fetch the PDF info, poll again while the document is still being generated, then
 * fetch the attachment and open it in a viewer. A loading dialog is shown when a request starts
 * and dismissed by the matching handler.
 */
package epic.mychart.infectioncontrol;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.infectioncontrol.models.CovidPdfInfo;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.CovidStatusViewModel;
import epic.mychart.infectioncontrol.models.ReconciledVaccine;
import epic.mychart.infectioncontrol.utilities.InfectionControlUtilities;
import epic.mychart.messages.Attachment;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.servers.SHCStorageUtil;

/**
 * Fragment that displays COVID-19 vaccine and test information.
 */
public class CovidStatusFragment extends MyChartFragment {
    private static final String TAG = "CovidStatusFragment";
    /**
     * Caps how many delayed repeat requests handleResponse sends while the PDF is still being
     * generated.
     */
    private static final int MAX_WEBSERVICE_REQUESTS = 10;

    private CovidStatusViewModel mCovidStatusViewModel;
    /**
     * Holds the latest status from the view model; it is null until the first load completes or
     * after a failed load, and navigation and PDF handling both read it.
     */
    private CovidStatus mCovidStatus;
    private ScrollView mCovidStatusScrollView;
    private TextView mErrorTextView;
    private PatientInfoView mPatientInfoView;
    private VaccinesView mVaccinesView;
    private CovidTestResultsView mCovidTestResultsView;
    private HelpfulResourcesView mHelpfulResourcesView;
    private Button mQrCodeButton;
    private View mDividerView;
    /**
     * Counts repeat PDF info requests for the current download; downloadCovidPDF resets it to 0
     * and each delayed retry raises it.
     */
    private int _numberOfPDFRequestsSent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_status_fragment, container, false);

        mErrorTextView = view.findViewById(R.id.error_textview);
        mCovidStatusScrollView = view.findViewById(R.id.covid_status_scrollview);
        mPatientInfoView = view.findViewById(R.id.patient_info_view);
        mVaccinesView = view.findViewById(R.id.vaccines_view);
        mCovidTestResultsView = view.findViewById(R.id.covid19_test_results_view);
        mHelpfulResourcesView = view.findViewById(R.id.helpful_resources_view);
        mQrCodeButton = view.findViewById(R.id.qr_code_button);
        mDividerView = view.findViewById(R.id.dividerView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until the status observer receives its first value.
        showSpinner();

        // The view model is scoped to this fragment, so it and its in-progress flags outlive view
        // recreation for as long as the fragment lives.
        mCovidStatusViewModel = new ViewModelProvider(this).get(CovidStatusViewModel.class);

        // Observing with the view lifecycle owner removes observers when the view is destroyed, so
        // they are not duplicated when the view is recreated.
        mCovidStatusViewModel.getStatusLiveData().observe(getViewLifecycleOwner(), new Observer<CovidStatus>() {
            @Override
            public void onChanged(CovidStatus covidStatus) {
                mCovidStatus = covidStatus;

                // A null status means the load failed: the content is hidden and an error dialog
                // is shown instead.
                if (mCovidStatus != null) {
                    mCovidStatusScrollView.setVisibility(View.VISIBLE);
                    mErrorTextView.setVisibility(View.GONE);

                    mPatientInfoView.setVisibility(View.VISIBLE);
                    mPatientInfoView.setupLayout(mCovidStatus, false);

                    mVaccinesView.setupLayout(mCovidStatus);
                    mCovidTestResultsView.setupLayout(mCovidStatus);
                    mHelpfulResourcesView.setupLayout(mCovidStatus);

                    // The options menu holding the PDF item is enabled only when the status allows
                    // a PDF download.
                    if (mCovidStatus.canDownloadPDF()) {
                        setHasOptionsMenu(true);
                    }

                    // The QR button and divider are shown when either vaccine or test health cards
                    // can be displayed.
                    if (InfectionControlUtilities.canShowVaccHealthCards(mCovidStatus) || InfectionControlUtilities.canShowTestHealthCards(mCovidStatus)) {
                        mQrCodeButton.setVisibility(View.VISIBLE);
                        mDividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCovidStatusScrollView.setVisibility(View.GONE);
                    mQrCodeButton.setVisibility(View.GONE);
                    mDividerView.setVisibility(View.GONE);
                    mErrorTextView.setVisibility(View.VISIBLE);
                    ((MyChartActivity)requireActivity()).displayErrorMessage(getString(R.string.shc_infection_control_load_covid_status_error_message), getString(R.string.dialog_title_we_are_sorry), false);
                }

                dismissSpinner();
            }
        });

        mCovidStatusViewModel.getPdfInfoLiveData().observe(getViewLifecycleOwner(), new Observer<CovidPdfInfo>() {
            @Override
            public void onChanged(CovidPdfInfo covidPdfInfo) {
                // Results are acted on only while a PDF download started by this fragment is in
                // progress, so a value replayed to a new observer with no download running is
                // ignored.
                if(mCovidStatusViewModel.isGetPdfAttachmentInProgress() ) {
                    handleResponse(covidPdfInfo);
                }
            }
        });

        mCovidStatusViewModel.getPdfAttachmentLiveData().observe(getViewLifecycleOwner(), new Observer<Attachment>() {
            @Override
            public void onChanged(Attachment attachment) {
                if (mCovidStatusViewModel.isGetPdfAttachmentInProgress()) {
                    // A non-null attachment is stored through SHCStorageUtil.storeData before its
                    // path is checked, so it is stored even when it has no path.
                    if (attachment != null) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(attachment);
                        SHCStorageUtil.storeData(getContext(), list);
                    }
                    // Both outcomes clear the in-progress flag and dismiss the dialog; only an
                    // attachment with a path opens the viewer, and anything else shows the
                    // download-failed message.
                    if (attachment != null && attachment.getPath() != null) {
                        hidePDFLoadingIndicator();
                        startActivity(PdfViewerActivity.makePdfViewerIntent(CovidStatusFragment.this.getContext(), CovidStatusFragment.this.getString(R.string.shc_infection_control_pdf_viewer_title), attachment.getPath()));
                    } else {
                        hidePDFLoadingIndicator();
                        ((MyChartActivity)requireActivity()).displayErrorMessage(getString(R.string.wp_infection_control_download_failed), getString(R.string.dialog_title_we_are_sorry), false);
                    }
                }
            }
        });

        mCovidStatusViewModel.getReconcileVaccinationLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // The flag is cleared before reporting, so a repeated value does not dismiss the
                // dialog or show the error a second time.
                if (mCovidStatusViewModel.isReconcileInProgress()) {
                    dismissDialog();
                    mCovidStatusViewModel.setReconcileInProgress(false);

                    if (!success) {
                        ((MyChartActivity) requireActivity()).displayErrorMessage(getString(R.string.shc_infection_control_failed_reconciliation_server_error_title), getString(R.string.dialog_title_we_are_sorry), false);
                    }
                }
            }
        });

        mCovidStatusViewModel.getQueryStateLiveData().observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, Boolean>>() {
            @Override
            public void onChanged(Pair<Boolean, Boolean> queryState) {
                // Results are handled only when the query was started with showProgress true,
                // because only then is the in-progress flag set.
                if (mCovidStatusViewModel.isQueryRegistryInProgress()) {
                    // first marks a successful query: the status is reloaded and a success message
                    // is shown.
                    if (queryState.first) {
                        mCovidStatusViewModel.loadCovidStatus();
                        hideQueryRegistryIndicator();
                        ((MyChartActivity) requireActivity()).displayInfoMessage(getString(R.string.wp_infection_control_success_query_message), getString(R.string.wp_infection_control_success_query_title), false);
                    } else {
                        hideQueryRegistryIndicator();

                        // On failure, second chooses the server-error message; when it is false,
                        // the general query-failed message is shown instead.
                        if (queryState.second) {
                            ((MyChartActivity) requireActivity()).displayErrorMessage(getString(R.string.shc_infection_control_failed_query_server_error_title), getString(R.string.dialog_title_we_are_sorry), false);
                        } else {
                            ((MyChartActivity) requireActivity()).displayErrorMessage(getString(R.string.wp_infection_control_failed_query_title), getString(R.string.dialog_title_we_are_sorry), false);
                        }
                    }
                }
            }
        });

        mQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToBarCodeDisplayFragment();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.covid_status_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The super call runs for every item, including the PDF item after the download has
        // started.
        if (item.getItemId() == R.id.item_view_pdf) {
            downloadCovidPDF();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Navigates to barcode display fragment.
     */
    private void navigateToBarCodeDisplayFragment() {
        // Skipped while no status is loaded, because the navigation action throws on a null
        // status.
        if (mCovidStatus != null) {
            NavHostFragment.findNavController(CovidStatusFragment.this)
                    .navigate(CovidStatusFragmentDirections.actionCovidStatusFragmentToCovidBarcodeDisplayFragment(mCovidStatus));
        }
    }

    /**
     * Downloads the COVID-19 status PDF, or opens it if it has already been downloaded.
     */
    private void downloadCovidPDF() {
        CovidPdfInfo covidPdfInfo = mCovidStatusViewModel.getCovidPdfInfo();
        Attachment attachment = mCovidStatusViewModel.getPdfAttachment();

        // If the view model already holds a document ID, the info stage is finished. The flow then
        // goes straight to the attachment stage, or, if the attachment already has a path, opens
        // it without a new request.
        if (covidPdfInfo != null && !WPString.isNullOrWhiteSpace(covidPdfInfo.getDocumentID())) {
            if (attachment == null) {
                showPDFLoadingIndicator();
                mCovidStatusViewModel.loadPdfAttachment();
            } else if (!TextUtils.isEmpty(attachment.getPath())) {
                startActivity(PdfViewerActivity.makePdfViewerIntent(this.getContext(), this.getString(R.string.shc_infection_control_pdf_viewer_title), attachment.getPath()));
            } else {
                // An attachment with an empty path is only logged; no dialog is shown and the
                // in-progress flag is left unchanged.
                Log.e(TAG, "Attachment doesn't have a valid path");
            }
        } else {
            // No usable info exists yet, so the counter is reset to give this download its full
            // set of retries, and the info request starts the polling flow handled by
            // handleResponse.
            showPDFLoadingIndicator();
            _numberOfPDFRequestsSent = 0;
            mCovidStatusViewModel.loadCovidPdfInfo();
        }
    }

    /**
     * Handles the PDF info response.
     * If the document is still generating, requests the PDF info again after a delay.
     * If the document has been generated, loads the document attachment.
     *
     * @param covidPdfInfo Covid pdf info model that needs to be parsed
     */
    private void handleResponse(CovidPdfInfo covidPdfInfo) {
        if (covidPdfInfo == null) {
            hideLoadingIndicatorAndDisplayError(getString(R.string.wp_infection_control_download_failed));
            return;
        }

        // Only DocumentGenerated with a document ID continues to the attachment stage;
        // GeneratingDocument polls again, and every other status ends the download with the
        // failure message.
        switch (covidPdfInfo.getDocumentStatus()) {
            case DocumentGenerated:
                if (!WPString.isNullOrWhiteSpace(covidPdfInfo.getDocumentID())) {
                    // The dialog and in-progress flag stay set until the attachment observer
                    // handles the attachment result.
                    mCovidStatus.setVaccinePdfInfo(covidPdfInfo);
                    mCovidStatusViewModel.loadPdfAttachment();
                } else {
                    hideLoadingIndicatorAndDisplayError(getString(R.string.wp_infection_control_download_failed));
                }
                break;
            case GeneratingDocument:
                // Example: the counter starts at 0 and each retry raises it before sending, so up
                // to 10 retries follow the first request, about one second apart. An 11th
                // GeneratingDocument reply shows the taking-long message.
                if (_numberOfPDFRequestsSent < MAX_WEBSERVICE_REQUESTS) {
                    //delay between service calls
                    new Handler().postDelayed(
                            () -> {
                                // The counter is raised inside the delayed task, so it counts only
                                // requests actually sent after the delay.
                                _numberOfPDFRequestsSent++;
                                mCovidStatusViewModel.loadCovidPdfInfo();
                            },
                            1000);
                } else {
                    hideLoadingIndicatorAndDisplayError(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            default:
                hideLoadingIndicatorAndDisplayError(getString(R.string.wp_infection_control_download_failed));
                break;
        }
    }

    /**
     * Shows progress dialog to the user, to indicate PDF download to be in progress.
     */
    private void showPDFLoadingIndicator() {
        // The flag is set before the dialog and the request so that the PDF info and attachment
        // observers accept the results that follow.
        mCovidStatusViewModel.setGetPdfAttachmentInProgress(true);
        showLoadingDialog();
    }

    /**
     * Dismisses progress dialog and displays error message to the user if appropriate.
     *
     * @param errorMessage error message to show
     */
    private void hideLoadingIndicatorAndDisplayError(String errorMessage) {
        hidePDFLoadingIndicator();
        displayCovidPDFError(errorMessage);
    }

    /**
     * Hides progress dialog to the user, to indicate PDF download is complete.
     */
    private void hidePDFLoadingIndicator() {
        // Clearing the flag makes both PDF observers ignore any later values until the next
        // download starts.
        mCovidStatusViewModel.setGetPdfAttachmentInProgress(false);
        dismissDialog();
    }

    /**
     * Displays PDF download error message to user
     *
     * @param errorMessage custom error message based on failure
     */
    private void displayCovidPDFError(String errorMessage) {
        // A blank message shows nothing; the loading state has already been cleared by the caller.
        if (WPString.isNullOrWhiteSpace(errorMessage)) {
            return;
        }

        ((MyChartActivity) requireActivity()).displayErrorMessage(errorMessage, getString(R.string.dialog_title_we_are_sorry), false);
    }

    /**
     * Call reconcile COVID-19 vaccination in CovidStatusViewModel
     */
    public void reconcileCovidVaccination(ReconciledVaccine reconciledVaccine) {
        // The reconcile observer dismisses this dialog and clears the flag set below; the flag
        // must be set before the request so that the observer accepts the result.
        showLoadingDialog();

        mCovidStatusViewModel.setReconcileInProgress(true);
        mCovidStatusViewModel.reconcileCovidVaccination(reconciledVaccine);
    }

    /**
     * Call query registry in CovidStatusViewModel
     *
     * @param showProgress whether to show the query registry progress dialog
     */
    public void queryRegistry(boolean showProgress) {
        // Without showProgress, no dialog is shown and the in-progress flag is not set. The
        // query-state observer then ignores this query's result unless the flag is still set from
        // an earlier call.
        if(showProgress) {
            showQueryRegistryIndicator();
        }
        mCovidStatusViewModel.queryRegistry();
    }

    /**
     * Shows query registry progress dialog
     */
    private void showQueryRegistryIndicator() {
        mCovidStatusViewModel.setQueryRegistryInProgress(true);
        showLoadingDialog();
    }

    /**
     * Hides query registry progress dialog
     */
    private void hideQueryRegistryIndicator() {
        mCovidStatusViewModel.setQueryRegistryInProgress(false);
        dismissDialog();
    }
}
