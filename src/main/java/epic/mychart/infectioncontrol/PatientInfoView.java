/*
 * Shows the patient card of the COVID screen: name, date of birth, vaccination status with its
 * icon and texts, and a banner. setupLayout stores the CovidStatus and caches the banner views in
 * fields, then picks the status strings and icon by vaccine status. setupQueryRegistryBanner and
 * showQueryBanner read those fields, so they only work after setupLayout has assigned them. In
 * status mode the banner can offer a state immunization registry query, whose button calls back
 * into the enclosing CovidStatusFragment. In barcode mode the status area is hidden, and the
 * banner instead explains which health-card barcodes are unavailable or not included.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.CovidVaccineStatus;
import epic.mychart.infectioncontrol.models.QueryInfo;
import epic.mychart.infectioncontrol.models.RegistryQueryStatus;
import epic.mychart.utilities.WPDate;

import java.util.Date;

public class PatientInfoView extends LinearLayoutCompat {
    /**
     * The banner views are kept in fields because setupLayout, setupQueryRegistryBanner and
     * showQueryBanner all change them.
     */
    private TextView mBannerTitleTextView;
    private TextView mBannerTextTextView;
    private ViewGroup mBannerLayout;
    private Button mQueryStateRegistryButton;
    /**
     * This field is set at the start of setupLayout, and the banner helpers read the query info
     * and vaccine flags from it.
     */
    private CovidStatus mCovidStatus;

    public PatientInfoView(Context context) {
        this(context, null);
    }

    public PatientInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatientInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.patient_info_view, this);
    }

    /**
     * Gets the primary status text for the given {@link CovidStatus}.
     *
     * @param context     Context to retrieve string resources.
     * @param covidStatus The CovidStatus object containing the vaccine status to display.
     * @return The status text.
     */
    private static String getPrimaryText(Context context, CovidStatus covidStatus) {
        return getPrimaryText(context, covidStatus.getVaccineStatus(), covidStatus.getVaccineDosesAdministered(), covidStatus.getVaccineDosesRequired(), covidStatus.showVaccineGreenLight());
    }

    /**
     * Gets the primary status text for the given {@link CovidVaccineStatus}, doses administered, and doses required.
     *
     * @param context               Context to retrieve string resources.
     * @param covidVaccineStatus    The vaccine status to display.
     * @param covidVaccineCount     The number of doses the patient has received.
     * @param covidVaccineRequired  The number of doses required for the patient.
     * @param showVaccineGreenLight True if the vaccine green light should be shown, false otherwise
     * @return The status text.
     */
    public static String getPrimaryText(Context context,
                                        CovidVaccineStatus covidVaccineStatus,
                                        int covidVaccineCount,
                                        int covidVaccineRequired,
                                        boolean showVaccineGreenLight) {
        // The counts become strings up front because the non-plural formats take them as string
        // arguments.
        String doseCountString = String.valueOf(covidVaccineCount);
        String doseRequiredString = String.valueOf(covidVaccineRequired);
        switch (covidVaccineStatus) {
            case NotStarted:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
            case InProgress:
                // With a required count, for example 1 of 2, both numbers are shown; with 0 or
                // fewer required, only the given count appears, in the plural form chosen by that
                // count.
                if (covidVaccineRequired > 0) {
                    return context.getString(R.string.wp_infection_control_covid_vaccine_status_in_progress, doseCountString, doseRequiredString);
                }
                else {
                    return context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_in_progress_no_req_doses, covidVaccineCount, covidVaccineCount);
                }
            case Completed:
                // Without the green light, a completed series still uses the in-progress wording
                // with both counts, for example 2 and 2.
                if (!showVaccineGreenLight) {
                    return context.getString(R.string.wp_infection_control_covid_vaccine_status_in_progress, doseCountString, doseRequiredString);
                }
                // When more doses were given than required, for example 3 given of 2 required,
                // only the given count appears, as a plural chosen by 3.
                if (covidVaccineCount > covidVaccineRequired) {
                    return context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_completed_administered_greater_than_required, covidVaccineCount, covidVaccineCount);
                }
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_completed, doseCountString, doseRequiredString);
            case Unknown:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
        }
        // This is reached only by a status that matches none of the four cases, and then there is
        // no text.
        return null;
    }

    public void setupLayout(CovidStatus covidStatus, boolean covidStatusIsBarcodes) {
        // Stored first because setupQueryRegistryBanner, called from the switch below, reads it.
        mCovidStatus = covidStatus;

        TextView titleTextView = findViewById(R.id.section_title_textview);
        ViewGroup contentLayout = findViewById(R.id.section_content_holder);

        TextView patientNameTextView = findViewById(R.id.patient_name);
        TextView patientDOBTextView = findViewById(R.id.patient_dob);
        TextView patientStatusTextView = findViewById(R.id.patient_status);
        ViewGroup statusLayout = findViewById(R.id.status_layout);

        ImageView statusImageView = findViewById(R.id.status_imageview);
        TextView statusPrimaryTextView = findViewById(R.id.status_primary_textview);
        TextView statusSubTextView = findViewById(R.id.status_sub_textview);
        TextView statusSecondaryTextView = findViewById(R.id.status_secondary_textview);
        mBannerLayout = findViewById(R.id.banner_layout);
        mBannerTitleTextView = findViewById(R.id.banner_title_textview);
        mBannerTextTextView = findViewById(R.id.banner_sub_textview);
        mQueryStateRegistryButton = findViewById(R.id.query_state_registry_button);

        // Compute the strings.
        final String statusPrimaryString;
        final String statusSubString;
        final String statusSecondaryString;

        // The label is bold markup and the name is appended after it, so the whole string is
        // rendered as HTML.
        patientNameTextView.setText(Html.fromHtml("<b>Name: </b>" + mCovidStatus.getPatientDisplayName(), Html.FROM_HTML_MODE_LEGACY));
        patientDOBTextView.setText(Html.fromHtml("<b>Date of Birth: </b>" + WPDate.DateToString(getContext(), mCovidStatus.getPatientDOB(), WPDate.DateFormatType.DATE_FULL_YEAR), Html.FROM_HTML_MODE_LEGACY));

        Context context = getContext();
        // The content holder's background is expected to be a layer list, and its border layer is
        // mutated before recoloring so other users of the same resource keep their color.
        LayerDrawable shapeDrawable = (LayerDrawable)contentLayout.getBackground();
        if (shapeDrawable != null) {
            GradientDrawable borderDrawable = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
            borderDrawable.setColor(context.getColor(R.color.shcBrightGray));
        }
        // The caution icon is tinted once here and used by both the in-progress and completed
        // branches when an unreconciled vaccine exists.
        Drawable cautionIcon = AppCompatResources.getDrawable(getContext(), R.drawable.icn_caution);
        cautionIcon.setTint(getContext().getColor(R.color.shcPrimaryGray));
        switch (mCovidStatus.getVaccineStatus()) {
            case NotStarted:
                statusPrimaryString = getPrimaryText(context, mCovidStatus);
                // The not-started subtext appears only when no administered vaccines are listed;
                // with any listed, the sub line is hidden below.
                statusSubString = mCovidStatus.getAdministeredVaccines().size() == 0 ? getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext) : null;
                statusSecondaryString = null;

                if (!covidStatusIsBarcodes) {
                    // In barcode mode the registry banner is skipped here, and the health-card
                    // banner is set further down instead.
                    setupQueryRegistryBanner();
                }
                break;
            case InProgress:
                statusPrimaryString = getPrimaryText(context, mCovidStatus);
                statusSubString = null;
                // The secondary line appears only when a next due date exists, and it names the
                // next dose from the given and required counts.
                statusSecondaryString = mCovidStatus.getNextVaccineDueDate() != null ? getNextDoseSecondaryText(mCovidStatus.getNextVaccineDueDate(), mCovidStatus.getVaccineDosesAdministered(), mCovidStatus.getVaccineDosesRequired()) : null;
                // For a series in progress, an unreconciled vaccine replaces the injection icon
                // with the tinted caution icon.
                if (mCovidStatus.hasUnreconciledVaccine()) {
                    statusImageView.setImageDrawable(cautionIcon);
                } else {
                    statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_injection));
                }

                if (!covidStatusIsBarcodes) {
                    setupQueryRegistryBanner();
                }
                break;
            case Completed:
                statusPrimaryString = getPrimaryText(context, mCovidStatus);
                statusSubString = null;
                statusSecondaryString = mCovidStatus.getNextVaccineDueDate() != null ? getNextDoseSecondaryText(mCovidStatus.getNextVaccineDueDate(), mCovidStatus.getVaccineDosesAdministered(), mCovidStatus.getVaccineDosesRequired()) : null;
                // The green light takes priority over the unreconciled caution, so a completed
                // status with both flags shows the check.
                if (mCovidStatus.showVaccineGreenLight()) {
                    statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_check_selected));
                } else if (mCovidStatus.hasUnreconciledVaccine()) {
                    statusImageView.setImageDrawable(cautionIcon);
                } else {
                    statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_injection));
                }

                if (!covidStatusIsBarcodes) {
                    setupQueryRegistryBanner();
                }
                break;
            case Unknown:
                statusPrimaryString = getPrimaryText(context, mCovidStatus);
                statusSubString = getResources().getString( R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                statusSecondaryString = null;

                if (!covidStatusIsBarcodes) {
                    setupQueryRegistryBanner();
                }
                break;
            // A status outside the four handled ones hides the whole view and clears all three
            // strings.
            default:
                setVisibility(GONE);
                statusPrimaryString = null;
                statusSubString = null;
                statusSecondaryString = null;
                break;
        }
        statusPrimaryTextView.setText(statusPrimaryString);
        // Empty texts collapse their views. A later status with a secondary text shows it again.
        if (!TextUtils.isEmpty(statusSubString)) {
            statusSubTextView.setText(statusSubString);
        } else {
            statusSubTextView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(statusSecondaryString)) {
            statusSecondaryTextView.setText(statusSecondaryString);
            statusSecondaryTextView.setVisibility(VISIBLE);
        } else {
            statusSecondaryTextView.setVisibility(GONE);
        }
        // Barcode mode hides the status line and the status area after their texts were set, so
        // the name, date of birth, title and banner remain visible.
        if (covidStatusIsBarcodes) {
            titleTextView.setText(R.string.shc_infection_control_barcode_fragment_patient_info_title);
            patientStatusTextView.setVisibility(GONE);
            statusLayout.setVisibility(GONE);
            statusSubTextView.setVisibility(GONE);
            statusSecondaryTextView.setVisibility(GONE);
            final String bannerTitle;
            final String bannerText;
            // Both "all" banner types share the not-available description and both "some" types
            // share the not-included one, so only the titles differ; other types leave both
            // strings null.
            switch (mCovidStatus.getVaccHealthCardBannerType()) {
                case AllUnavailableBanner: {
                    bannerTitle = context.getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                    bannerText = context.getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                    break;
                }
                case SomeUnavailableBanner: {
                    bannerTitle = context.getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                    bannerText = context.getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                    break;
                }
                case AllUnreconciledBanner: {
                    bannerTitle = context.getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                    bannerText = context.getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                    break;
                }
                case SomeUnreconciledBanner: {
                    bannerTitle = context.getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                    bannerText = context.getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                    break;
                }
                default: {
                    bannerTitle = null;
                    bannerText = null;
                    break;
                }
            }
            // The banner and its text views are only made visible here and never hidden, so with
            // both strings null they keep the visibility that the layout or an earlier call left.
            if (!TextUtils.isEmpty(bannerTitle) || !TextUtils.isEmpty(bannerText)) {
                mBannerLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(bannerTitle)) {
                mBannerTitleTextView.setVisibility(View.VISIBLE);
                mBannerTitleTextView.setText(bannerTitle);
            }
            if (!TextUtils.isEmpty(bannerText)) {
                mBannerTextTextView.setVisibility(View.VISIBLE);
                mBannerTextTextView.setText(bannerText);
            }
        } else {
            titleTextView.setText(R.string.shc_infection_control_status_fragment_patient_info_title);
        }
    }

    /**
     * Formats the due date as a date and builds the next-dose line from the given and required
     * counts.
     */
    private String getNextDoseSecondaryText(Date dateDue, int numDosesAdmin, int numDosesRequired) {
        String formattedDate = WPDate.DateToString(getContext(), dateDue, WPDate.DateFormatType.DATE);

        // As a special case for COVID vaccines, if they're in 2 dose series and they only have 1
        // dose, we can tell them it's their second dose.
        if (numDosesRequired == 2 && numDosesAdmin == 1) {
            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle_two_doses, formattedDate);
        }
        // Otherwise the next dose number is one more than the given count; for example, 3 given of
        // 4 required shows dose "4" with the date.
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle, String.valueOf(numDosesAdmin + 1), formattedDate);
    }

    /**
     * Sets up the banner contextually based on the current state of the {@link QueryInfo}.
     */
    private void setupQueryRegistryBanner() {
        // The checks run in order: the hiding conditions first, then the queryable case, then the
        // failed case.
        final QueryInfo queryInfo = mCovidStatus.getQueryInfo();

        // If the banner should not be shown, hide the banner.
        if (queryInfo == null || !queryInfo.canShowQueryBanner() || mCovidStatus.hasReconcilableVaccine() || mCovidStatus.hasRecentlyModifiedVaccine()) {
            mBannerLayout.setVisibility(GONE);
            return;
        }

        // If the query has not started or is in progress and the client can query the registry, show the query banner with its button.
        if ((queryInfo.getRegistryQueryStatus() == RegistryQueryStatus.NotStarted || queryInfo.getRegistryQueryStatus() == RegistryQueryStatus.InProgress) && queryInfo.canQueryRegistry()) {
            // This is the only path that shows the query button, and it uses the default title and
            // message.
            showQueryBanner(getContext().getString(R.string.wp_infection_control_default_query_title), getContext().getString(R.string.wp_infection_control_default_query_message), true);
            return;
        }

        // If the query completed with no data, or the client cannot query the registry, show the "failed" label.
        if (queryInfo.getRegistryQueryStatus() == RegistryQueryStatus.CompleteNoData || !queryInfo.canQueryRegistry()) {
            // The empty message hides the description line, so this banner shows only its title
            // and no button; any other registry status that still allows a query matches neither
            // branch and leaves the banner as it was.
            showQueryBanner(getContext().getString(R.string.wp_infection_control_failed_query_title), "", false);
        }
    }

    /**
     * Shows a banner to query the patient's states immunization records.
     *
     * @param titleString     Title of the banner.
     * @param messageString   Description label of the banner.
     * @param showQueryButton True to show the query button, false to hide it.
     */
    private void showQueryBanner(String titleString, String messageString, boolean showQueryButton) {
        // Show the banner depending on if strings were set.
        if (TextUtils.isEmpty(titleString) && TextUtils.isEmpty(messageString)) {
            mBannerLayout.setVisibility(GONE);
        } else {
            // A banner with only a title or only a message is still shown.
            mBannerLayout.setVisibility(VISIBLE);
        }

        if (!TextUtils.isEmpty(titleString)) {
            mBannerTitleTextView.setVisibility(VISIBLE);
            mBannerTitleTextView.setText(titleString);
        } else {
            mBannerTitleTextView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(messageString)) {
            mBannerTextTextView.setVisibility(VISIBLE);
            mBannerTextTextView.setText(messageString);
        } else {
            mBannerTextTextView.setVisibility(GONE);
        }
        // Only show the query button if "showQueryButton" is set.
        if (showQueryButton) {
            mQueryStateRegistryButton.setVisibility(VISIBLE);
            // FragmentManager.findFragment walks up from the clicked view to the fragment hosting
            // it, which is cast to CovidStatusFragment, and each call replaces any earlier
            // listener.
            mQueryStateRegistryButton.setOnClickListener(v -> ((CovidStatusFragment)FragmentManager.findFragment(v)).queryRegistry(true));
        } else {
            mQueryStateRegistryButton.setVisibility(GONE);
        }
    }
}
