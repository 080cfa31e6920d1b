/*
 * Renders one administered COVID vaccine dose: setupLayout stores the status and dose, looks up
 * the inflated child views, fills in the date and detail lines, and then picks at most one banner.
 * The banner checks run in a fixed order (reconcilable, pending, just added, just discarded, then
 * a bottom warning when health cards can be shown), so the first state that matches wins. The
 * private banner helpers read mCovidStatus, mVaccine and the view fields, so they depend on
 * setupLayout having run first. On the reconcile path the confirm button opens a dialog whose
 * action asks the hosting CovidStatusFragment to add the dose.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidAdministeredVaccine;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.PatientReconAction;
import epic.mychart.infectioncontrol.models.ReconciledVaccine;
import epic.mychart.infectioncontrol.utilities.InfectionControlUtilities;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Populates the layout of a vaccine dose section for the Covid Status page.
 */
public class VaccineDoseView extends LinearLayoutCompat {

    // Top "You have added a dose to your COVID Vaccine Record" banner
    private ViewGroup mVaccinationAddedBannerLayout;
    private TextView mVaccinationAddedBannerTitleTextView;
    private TextView mVaccinationAddedBannerTextTextView;

    // "Not reconciled, please send message" banner
    private ViewGroup mWarningBannerLayout;
    private TextView mWarningBannerTitleTextView;
    private TextView mWarningBannerTextTextView;
    /**
     * Shown only on the reconcile path, where its click opens the add-dose confirmation dialog.
     */
    private Button mConfirmVaccineButton;

    /**
     * Kept from setupLayout so the banner helpers and the confirm button's click listener can read
     * them after that call returns.
     */
    private CovidStatus mCovidStatus;
    private CovidAdministeredVaccine mVaccine;

    public VaccineDoseView(Context context) {
        this(context, null);
    }

    public VaccineDoseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors funnel into this one, so every instance inflates its layout and
     * gets the same orientation and padding.
     */
    public VaccineDoseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as the root attaches the layout's views as children, which is what
        // lets findViewById in setupLayout resolve them.
        LayoutInflater.from(context).inflate(R.layout.vaccine_dose_view, this);
        setOrientation(LinearLayoutCompat.VERTICAL);

        // The result of WPUI.dpToPx for 16 is cast to int, which drops any fraction, and the same
        // value is used for all four sides.
        int padding = (int)WPUI.dpToPx(getContext(), 16);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Setup the layout of each section of the Vaccine Dose view.
     *
     * @param covidStatus the patient's {@link CovidStatus}
     * @param vaccine the individual {@link CovidAdministeredVaccine} of this vaccine section
     */
    public void setupLayout(CovidStatus covidStatus, final CovidAdministeredVaccine vaccine) {
        // Stored before any banner helper runs, because those helpers read the fields and take no
        // parameters.
        this.mCovidStatus = covidStatus;
        this.mVaccine = vaccine;

        // Views are looked up on every call, and the banner fields have to be assigned here before
        // the helpers below touch them.
        TextView doseDateTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        mVaccinationAddedBannerLayout = this.findViewById(R.id.covid_status_vaccine_dose_added_layout);
        mVaccinationAddedBannerTitleTextView = this.findViewById(R.id.covid_status_vaccine_dose_added_banner_title);
        mVaccinationAddedBannerTextTextView = this.findViewById(R.id.covid_status_vaccine_dose_added_banner_text);

        TextView doseNameTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_name);
        TextView doseManufacturerTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer);
        TextView doseLotTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot);
        TextView doseLocationTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location);
        TextView doseGivenByTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_givenby);

        mWarningBannerLayout = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_warning_banner);
        mWarningBannerTitleTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_warning_banner_title);
        mWarningBannerTextTextView = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_warning_banner_text);
        mConfirmVaccineButton = this.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_confirm_vaccination);

        // A null dose hides the whole card and leaves its texts and banners unset.
        if (vaccine == null) {
            this.setVisibility(GONE);
        } else {
            // A dose number of -1 selects the format string that takes only the date. Any other
            // value, including 0, is passed through String.valueOf, so dose 2 fills the numbered
            // format with "2" and the formatted administration date.
            if (vaccine.getDoseNumber() == -1) {
                doseDateTextView.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date_without_dose_number, WPDate.DateToString(getContext(), vaccine.getAdministrationDate(), WPDate.DateFormatType.DATE)));
            } else {
                doseDateTextView.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date, String.valueOf(vaccine.getDoseNumber()), WPDate.DateToString(getContext(), vaccine.getAdministrationDate(), WPDate.DateFormatType.DATE)));
            }

            // The name line is always filled, even when the name is empty, unlike the optional
            // lines below.
            doseNameTextView.setText(Html.fromHtml("<b>Name: </b>" + vaccine.getName(), Html.FROM_HTML_MODE_LEGACY));

            // A null or empty value hides the line with GONE instead of showing a bare bold label;
            // lot, location and given-by follow the same pattern.
            if (!TextUtils.isEmpty(vaccine.getManufacturer())) {
                doseManufacturerTextView.setText(Html.fromHtml("<b>Manufacturer: </b>" + vaccine.getManufacturer(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                doseManufacturerTextView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(vaccine.getLotNumber())) {
                doseLotTextView.setText(Html.fromHtml("<b>Lot#: </b>" + vaccine.getLotNumber(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                doseLotTextView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(vaccine.getLocationName())) {
                doseLocationTextView.setText(Html.fromHtml("<b>Location: </b>" + vaccine.getLocationName(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                doseLocationTextView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(vaccine.getGivenByProvider())) {
                doseGivenByTextView.setText(Html.fromHtml("<b>Given by: </b>" + vaccine.getGivenByProvider(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                doseGivenByTextView.setVisibility(GONE);
            }

            // Top Banners
            if (vaccine.canBeReconciled()) {
                // Because this is an else-if chain, a dose that matches several states shows only
                // the first banner here, and the bottom warning is reached only when none of the
                // four top states applies.
                setupReconcileBanner();
            } else if (vaccine.hasPendingReconciliation()) {
                setupPendingReconciliationBanner();
            } else if (vaccine.hasJustBeenAdded()) {
                setupVaccineAddedBanner();
            } else if (vaccine.hasJustBeenDiscarded()) {
                setupVaccineDiscardedBanner();
            } else if (InfectionControlUtilities.canShowVaccHealthCards(covidStatus)) {
                // Bottom banner, only when no top banner applies
                String bannerDescription = getContext().getString(R.string.wp_infection_control_vaccination_banner_description_main);
                // Assigned in every branch except the verified one, which returns early and leaves
                // the warning banner untouched.
                String bannerTitle;

                // Health wallet support is checked before reconciliation, so an unsupported dose
                // gets the unsupported title even if it is reconciled.
                if (!vaccine.getIsHealthWalletSupported()) {
                    // Unverified
                    bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unsupported_banner_title);
                } else if (vaccine.getIsReconciled()) {
                    // Verified
                    return;
                } else {
                    // Pending
                    bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title);
                }

                // The layout is shown when either string has text, and each text view is then made
                // visible only for its own non-empty string. An empty resource string therefore
                // keeps its line hidden.
                if (!TextUtils.isEmpty(bannerTitle) || !TextUtils.isEmpty(bannerDescription)) {
                    mWarningBannerLayout.setVisibility(VISIBLE);
                }

                if (!TextUtils.isEmpty(bannerTitle)) {
                    mWarningBannerTitleTextView.setVisibility(VISIBLE);
                    mWarningBannerTitleTextView.setText(bannerTitle);
                }

                if (!TextUtils.isEmpty(bannerDescription)) {
                    mWarningBannerTextTextView.setVisibility(VISIBLE);
                    mWarningBannerTextTextView.setText(bannerDescription);
                }
            }
        }
    }

    /**
     * Uses the warning banner with the care-team message texts, then reveals and wires the confirm
     * button.
     */
    private void setupReconcileBanner() {
        mWarningBannerLayout.setVisibility(VISIBLE);
        mWarningBannerTitleTextView.setVisibility(VISIBLE);
        mWarningBannerTitleTextView.setText(getResources().getString(R.string.wp_infection_control_recon_send_careteam_message_title));
        mWarningBannerTextTextView.setVisibility(View.VISIBLE);
        mWarningBannerTextTextView.setText(getResources().getString(R.string.wp_infection_control_recon_send_careteam_message_text));
        setupReconcileButtons();
    }

    private void setupReconcileButtons() {
        mConfirmVaccineButton.setVisibility(VISIBLE);
        // The listener reads mVaccine at click time, so it acts on whatever dose the most recent
        // setupLayout call stored.
        mConfirmVaccineButton.setOnClickListener(v -> {
            // The dialog message includes the dose's administration date, formatted as a date.
            SHCMessageDialog confirmDialog = new SHCMessageDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.shc_infection_control_recon_dialog_title))
                    .setMessage(getContext().getString(R.string.shc_infection_control_recon_dialog_message,
                            WPDate.DateToString(getContext(), mVaccine.getAdministrationDate(), WPDate.DateFormatType.DATE)))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .create();

            // Only one action button goes into the list; it is titled with generic_add and styled
            // as Primary.
            MessageDlgButtonDescriptor secondButton = new MessageDlgButtonDescriptor();
            secondButton.title = getResources().getString(R.string.generic_add);
            secondButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            // v is the clicked confirm button. FragmentManager.findFragment walks up from it to
            // the owning fragment, which is cast to CovidStatusFragment, so this view must sit
            // inside that fragment for the cast to succeed. The request carries the dose URI and
            // the Add action value.
            secondButton.listener = v2 -> {
                ((CovidStatusFragment)FragmentManager.findFragment(v)).reconcileCovidVaccination(new ReconciledVaccine(mVaccine.getUri(), PatientReconAction.Add.getValue()));
            };

            ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
            buttons.add(secondButton);

            // The adapter is given the dialog and the button list and is set on the dialog's list
            // view before showWindow receives the clicked button.
            PopupButtonListAdapter listAdapter = new PopupButtonListAdapter(getContext(), confirmDialog, buttons);
            confirmDialog.getButtonListView().setAdapter(listAdapter);
            confirmDialog.showWindow(v);
        });
    }

    /**
     * Same title and text as the pending bottom banner in setupLayout, but without the confirm
     * button.
     */
    private void setupPendingReconciliationBanner() {
        mWarningBannerLayout.setVisibility(VISIBLE);
        mWarningBannerTitleTextView.setVisibility(VISIBLE);
        mWarningBannerTitleTextView.setText(getResources().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title));
        mWarningBannerTextTextView.setVisibility(View.VISIBLE);
        mWarningBannerTextTextView.setText(getResources().getString(R.string.wp_infection_control_vaccination_banner_description_main));
    }

    /**
     * Reuses the added banner. When the status allows direct reconciliation it shows the verified
     * wording; otherwise it shows the request-submitted wording.
     */
    private void setupVaccineAddedBanner() {
        mVaccinationAddedBannerLayout.setVisibility(VISIBLE);

        if (mCovidStatus.canReconcileDirectly()) {
            mVaccinationAddedBannerTitleTextView.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_verified_title));
            mVaccinationAddedBannerTextTextView.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_verified_message));
        } else {
            mVaccinationAddedBannerTitleTextView.setText(getResources().getString(R.string.wp_infection_control_vaccine_request_submitted_title));
            mVaccinationAddedBannerTextTextView.setText(getResources().getString(R.string.wp_infection_control_vaccine_request_submitted_message));
        }
    }

    /**
     * Uses the added banner layout with the deleted title. The add-dose hint is made visible only
     * when the questionnaire value is neither null nor whitespace; otherwise the text view keeps
     * the visibility set by its layout.
     */
    private void setupVaccineDiscardedBanner() {
        mVaccinationAddedBannerLayout.setVisibility(VISIBLE);
        mVaccinationAddedBannerTitleTextView.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_deleted_title));
        if (!WPString.isNullOrWhiteSpace(mCovidStatus.getVaccineQuestionnaireEpichttp())) {
            mVaccinationAddedBannerTextTextView.setVisibility(View.VISIBLE);
            mVaccinationAddedBannerTextTextView.setText(getResources().getString(R.string.wp_infection_control_recon_enter_details_add_dose));
        }
    }
}
