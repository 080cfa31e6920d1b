/*
 * Shows a patient's COVID vaccination and test result QR codes. onCreateView caches the views.
 * onViewCreated shows a loading dialog, reads the CovidStatus from the navigation arguments, fills
 * the patient info, passes the status to the view model, and observes the barcode response. Each
 * response dismisses the dialog: a non-null response renders the barcodes and the learn-more link,
 * and a null one shows an error. insertQRCodes handles the vaccine and test sections
 * independently; each section is made visible only when it has at least one barcode, and its
 * status text, icon and barcode container are filled from the CovidStatus and the response.
 */
package epic.mychart.infectioncontrol;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.infectioncontrol.models.CovidBarcodeDisplayViewModel;
import epic.mychart.infectioncontrol.models.CovidResourceLink;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.CovidTestResult;
import epic.mychart.infectioncontrol.models.GetCovidBarcodeResponse;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPWeb;

public class CovidBarcodeDisplayFragment extends MyChartFragment {

    /**
     * These views are looked up once in onCreateView and are used later by insertQRCodes and
     * setUpLearnMoreLink.
     */
    private PatientInfoView mPatientInfoView;
    private TextView mScanBarcodeMessageTextView;
    private Button mLearnMoreButton;

    private TextView mVaccinesBarcodeTitleTextView;
    private ImageView mVaccinationStatusImageView;
    private TextView mVaccinationStatusTextView;
    private ViewGroup mVaccinationsBarcodeContainer;
    private TextView mTestResultsBarcodeTitleTextView;
    private ImageView mTestResultsStatusImageView;
    private TextView mTestResultsStatusTextView;
    private ViewGroup mTestResultsBarcodeContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_barcode_display_fragment, container, false);
        mPatientInfoView = view.findViewById(R.id.patient_info_view);
        mScanBarcodeMessageTextView = view.findViewById(R.id.barcode_fragment_scan_barcode_textview);
        mLearnMoreButton = view.findViewById(R.id.learn_more_button);

        // Vaccines
        mVaccinesBarcodeTitleTextView = view.findViewById(R.id.barcode_fragment_vaccine_barcode_title_textview);
        mVaccinationStatusImageView = view.findViewById(R.id.covid_qr_display_vaccination_status_icon);
        mVaccinationStatusTextView = view.findViewById(R.id.covid_qr_display_vaccination_status);
        mVaccinationsBarcodeContainer= view.findViewById(R.id.barcode_fragment_vaccinations_barcode_container);

        // Test Results
        mTestResultsBarcodeTitleTextView = view.findViewById(R.id.barcode_fragment_test_results_barcode_title_textview);
        mTestResultsStatusImageView = view.findViewById(R.id.covid_qr_display_test_result_status_icon);
        mTestResultsStatusTextView = view.findViewById(R.id.covid_qr_display_test_result_status);
        mTestResultsBarcodeContainer= view.findViewById(R.id.barcode_fragment_test_results_barcode_container);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is shown before observing the response and is dismissed in onChanged,
        // whatever the response is.
        showLoadingDialog();

        // requireArguments throws if the fragment was created without arguments, so the caller
        // must always supply the CovidStatus.
        CovidBarcodeDisplayFragmentArgs args = CovidBarcodeDisplayFragmentArgs.fromBundle(requireArguments());
        CovidStatus covidStatus = args.getCovidStatus();
        mPatientInfoView.setupLayout(covidStatus, true);

        // ViewModelProvider(this) scopes the view model to this fragment. Observing with
        // getViewLifecycleOwner ties the observer to the view's lifecycle rather than the
        // fragment's, so it stops when the view is destroyed.
        CovidBarcodeDisplayViewModel viewModel = new ViewModelProvider(this).get(CovidBarcodeDisplayViewModel.class);
        viewModel.setCovidStatus(covidStatus);
        viewModel.getCovidBarcodeResponse().observe(getViewLifecycleOwner(), new Observer<GetCovidBarcodeResponse>() {
            @Override
            public void onChanged(GetCovidBarcodeResponse getCovidBarcodeResponse) {
                dismissDialog();
                // A null response counts as a failed barcode fetch. The error path casts the host
                // activity, so that activity must be a MyChartActivity.
                if (getCovidBarcodeResponse != null) {
                    insertQRCodes(covidStatus, getCovidBarcodeResponse);
                    setUpLearnMoreLink(getCovidBarcodeResponse.getLearnMoreLink());
                } else {
                    MyChartActivity activity = (MyChartActivity) requireActivity();
                    activity.displayErrorMessage(
                            getString(R.string.shc_infection_control_barcode_fragment_failed_barcodes_message),
                            getString(R.string.dialog_title_we_are_sorry),
                            false);
                }
            }
        });
    }

    /**
     * Returns at once when both barcode lists are null or empty, so the scan message and both
     * sections keep the state they had when inflated.
     */
    protected void insertQRCodes(CovidStatus covidStatus, GetCovidBarcodeResponse getCovidBarcodeResponse) {
        if (((getCovidBarcodeResponse.getVaccineBarcodes() == null || getCovidBarcodeResponse.getVaccineBarcodes().size() == 0) &&
                (getCovidBarcodeResponse.getTestResultBarcodes() == null || getCovidBarcodeResponse.getTestResultBarcodes().size() == 0))) {
            return;
        }

        // The scan message is shown as soon as either section has at least one barcode.
        mScanBarcodeMessageTextView.setVisibility(View.VISIBLE);

        if (getCovidBarcodeResponse.getVaccineBarcodes() != null && getCovidBarcodeResponse.getVaccineBarcodes().size() > 0) {
            mVaccinesBarcodeTitleTextView.setVisibility(View.VISIBLE);
            mVaccinationStatusImageView.setVisibility(View.VISIBLE);
            mVaccinationStatusTextView.setVisibility(View.VISIBLE);
            mVaccinationsBarcodeContainer.setVisibility(View.VISIBLE);

            // Partial generation: show how many vaccinations are eligible for the health wallet
            if (covidStatus.getVaccHealthCardBannerType().isPartialGeneration()) {
                // getQuantityString chooses the plural form by the count and also puts the count
                // into the text; a count of 1 selects the singular form with 1 inserted.
                int numVaccinations = covidStatus.numHealthWalletEligibleVaccinations();
                String numVacciantionsInString = getResources().getQuantityString(R.plurals.wp_infection_control_qr_display_vaccination_skew_status, numVaccinations, numVaccinations);
                mVaccinationStatusTextView.setText(numVacciantionsInString);
            } else {
                // otherwise, fallback to use the standard text
                String vaccineStatusText = PatientInfoView.getPrimaryText(getContext(), covidStatus.getVaccineStatus(), covidStatus.getVaccineDosesAdministered(), covidStatus.getVaccineDosesRequired(), covidStatus.showVaccineGreenLight());

                mVaccinationStatusTextView.setText(vaccineStatusText);
            }

            // One tinted caution icon is created here and reused by both status cases below that
            // need it.
            Drawable cautionIcon = AppCompatResources.getDrawable(getContext(), R.drawable.icn_caution);
            cautionIcon.setTint(getContext().getColor(R.color.shcPrimaryGray));
            // Only InProgress and Completed set an icon. Other statuses, and InProgress without an
            // unreconciled vaccine, leave the image as it is.
            switch (covidStatus.getVaccineStatus()) {
                case InProgress:
                    if (covidStatus.hasUnreconciledVaccine()) {
                        mVaccinationStatusImageView.setImageDrawable(cautionIcon);
                    }
                    break;
                case Completed:
                    // For a completed series the green light wins over an unreconciled vaccine, so
                    // the caution icon shows only when there is no green light.
                    if (covidStatus.showVaccineGreenLight()) {
                        mVaccinationStatusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_check_selected));
                    } else if (covidStatus.hasUnreconciledVaccine()) {
                        mVaccinationStatusImageView.setImageDrawable(cautionIcon);
                    }
                    break;
            }

            // The container is cleared before adding, so a response delivered again does not
            // produce a duplicate set of barcodes.
            mVaccinationsBarcodeContainer.removeAllViews();
            for (byte[] currVaccineBarcode : getCovidBarcodeResponse.getVaccineBarcodes()) {
                Bitmap currBarcode = GetCovidBarcodeResponse.getBarcodeBitmap(currVaccineBarcode);

                // One barcode view is inflated per byte array, with no parent, and gets its bitmap
                // from GetCovidBarcodeResponse.getBarcodeBitmap.
                ViewGroup currBarcodeView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.covid_barcode_view, null);
                View rootLayout = currBarcodeView.findViewById(R.id.barcode_root_layout);
                // The cast requires the root background to be a LayerDrawable; the null check only
                // covers the case where there is no background.
                LayerDrawable layerDrawable = (LayerDrawable) rootLayout.getBackground();
                if (layerDrawable != null) {
                    // mutate gives this view its own copy of the border shape, so changing its
                    // colour does not recolour other views that share the drawable's state.
                    GradientDrawable borderShape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
                    borderShape.setColor(getContext().getColor(R.color.shcBrightGray));
                }

                ImageView barcode_imageview = currBarcodeView.findViewById(R.id.barcode_imageview);
                barcode_imageview.setImageBitmap(currBarcode);

                mVaccinationsBarcodeContainer.addView(currBarcodeView);
            }
        }

        if (getCovidBarcodeResponse.getTestResultBarcodes() != null && getCovidBarcodeResponse.getTestResultBarcodes().size() > 0) {
            mTestResultsBarcodeTitleTextView.setVisibility(View.VISIBLE);
            mTestResultsStatusImageView.setVisibility(View.VISIBLE);
            mTestResultsStatusTextView.setVisibility(View.VISIBLE);
            mTestResultsBarcodeContainer.setVisibility(View.VISIBLE);

            // The first supporting result is treated as the latest. With none, null is passed and
            // the status text is still built from the testing status.
            CovidTestResult latestTestResult = covidStatus.getSupportingTestResults().isEmpty() ? null : covidStatus.getSupportingTestResults().get(0);
            String testResultText = CovidTestResultView.getPrimaryTextWithDaysAgo(getContext(), covidStatus.getTestingStatus(), latestTestResult);
            mTestResultsStatusTextView.setText(testResultText);

            // Only Pending, Detected and NotDetected set an icon; other statuses, or no result at
            // all, leave the image as it is.
            if (latestTestResult != null) {
                switch (latestTestResult.getStatus()) {
                    case Pending:
                        mTestResultsStatusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_progress));
                        break;
                    case Detected:
                        mTestResultsStatusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_red));
                        break;
                    case NotDetected:
                        mTestResultsStatusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_check_selected));
                        break;
                }
            }

            // As with the vaccines, the container is cleared so a repeated response replaces the
            // test barcodes rather than adding to them.
            mTestResultsBarcodeContainer.removeAllViews();
            for (byte[] currTestBarcode : getCovidBarcodeResponse.getTestResultBarcodes()) {
                Bitmap currBarcode = GetCovidBarcodeResponse.getBarcodeBitmap(currTestBarcode);

                ViewGroup currBarcodeView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.covid_barcode_view, null);
                View rootLayout = currBarcodeView.findViewById(R.id.barcode_root_layout);
                LayerDrawable layerDrawable = (LayerDrawable) rootLayout.getBackground();
                if (layerDrawable != null) {
                    GradientDrawable borderShape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
                    borderShape.setColor(getContext().getColor(R.color.shcBrightGray));
                }

                ImageView barcode_imageview = currBarcodeView.findViewById(R.id.barcode_imageview);
                barcode_imageview.setImageBitmap(currBarcode);

                mTestResultsBarcodeContainer.addView(currBarcodeView);
            }
        }
    }

    private void setUpLearnMoreLink(CovidResourceLink learnMoreLink) {
        // The button is shown only when the link and both its name and URL are non-blank;
        // otherwise its visibility is left as inflated.
        if (learnMoreLink != null && !WPString.isNullOrWhiteSpace(learnMoreLink.getName()) && !WPString.isNullOrWhiteSpace(learnMoreLink.getUrl())) {
            mLearnMoreButton.setVisibility(View.VISIBLE);
            mLearnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the link's URL through WPWeb.launchBrowser, using the current
                    // activity.
                    WPWeb.launchBrowser(getActivity(), learnMoreLink.getUrl());
                }
            });
        }
    }
}
