/*
 * Shows the details of one inpatient medication that is chosen by its navigation arguments.
 * onViewCreated reads the id and name, takes the first medication in the shared dashboard held by
 * InpatientDataManager that matches both, and fills the name, route, purpose and drug class,
 * reasons and first and last taken times. A section is hidden when its data is empty. If no
 * medication matches, nothing is filled in. When the medication has education, tapping the info
 * section opens its web link in another app and logs the visit through OrionApi; that click
 * handler reads the mMedication field set during onViewCreated.
 */
package org.lanvedor.myhealth.inpatient.medications;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.inpatient.InfoEducationType;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMedInfo;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMedication;

public class InpatientMedicineDetailsFragment extends MyChartFragment {

    /**
     * Stays null when no dashboard entry matches both the passed id and name; in that case no
     * field is filled and the info click listener is never attached, so onMedicationInfoTapped
     * only runs once this is set.
     */
    private OrionInpatientMedication mMedication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.inpatient_medicine_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Parse the arguments passed into the fragment
        InpatientMedicineDetailsFragmentArgs args = InpatientMedicineDetailsFragmentArgs.fromBundle(requireArguments());
        String passedMedicationId = args.getMedicationId();
        String passedMedicationName = args.getMedicationName();
        // Arrays.asList wraps the dashboard's medication array so it can be walked below.
        List<OrionInpatientMedication> medicationList = Arrays.asList(InpatientDataManager.getInstance().getOrionDashboard().getMedications());

        for (OrionInpatientMedication medication : medicationList) {
            // Both id and name must be equal, so two entries sharing an id but differing in name
            // are told apart; the loop stops at the first match.
            if (medication.getId().equals(passedMedicationId) &&
                    medication.getName().equals(passedMedicationName)) {
                mMedication = medication;
                break;
            }
        }

        TextView nameTextView = view.findViewById(R.id.med_name_tv);
        ViewGroup infoLayout = view.findViewById(R.id.med_info_layout);
        ViewGroup routeLayout = view.findViewById(R.id.med_route_layout);
        ViewGroup purposeLayout = view.findViewById(R.id.med_purpose_layout);
        ViewGroup reasonsLayout = view.findViewById(R.id.med_reasons_layout);
        ViewGroup timetakenHeaderLayout = view.findViewById(R.id.med_timetaken_header_layout);
        ViewGroup timetakenDataLayout = view.findViewById(R.id.med_timetaken_data_layout);

        if (mMedication != null) {
            nameTextView.setText(mMedication.getName());

            // Add details for this medication. Sections without valid data are hidden.
            //
            if (mMedication.getMedInfo() != null) {

                // The route icon and its display name are set only when the friendly route is
                // something other than NONE; otherwise the whole route section is hidden.
                if (mMedication.getFriendlyRoute() != OrionInpatientMedInfo.FriendlyRoute.NONE) {
                    ImageView routeImageView = view.findViewById(R.id.route_image);
                    routeImageView.setImageResource(mMedication.getFriendlyRouteDrawableResourceId());

                    TextView routeDescrTextView = view.findViewById(R.id.route_descr);
                    routeDescrTextView.setText(mMedication.getFriendlyRouteDisplayName());
                }
                else {
                    routeLayout.setVisibility(View.GONE);
                }

                // The purpose section is hidden only when both the friendly name and the drug name
                // are empty; TextUtils.isEmpty treats null as empty too. Each of the two text
                // views is filled on its own, so when just one value exists the other view keeps
                // the layout's text.
                if (TextUtils.isEmpty(mMedication.getMedInfo().getDrugFriendlyName()) &&
                        TextUtils.isEmpty(mMedication.getMedInfo().getDrugName())) {
                    purposeLayout.setVisibility(View.GONE);
                }
                else {
                    if (!TextUtils.isEmpty(mMedication.getMedInfo().getDrugFriendlyName())) {
                        TextView purposeTextView = view.findViewById(R.id.med_purpose_descr);
                        purposeTextView.setText(mMedication.getMedInfo().getDrugFriendlyName());
                    }

                    if (!TextUtils.isEmpty(mMedication.getMedInfo().getDrugName())) {
                        TextView drugClassTextView = view.findViewById(R.id.med_drugclass_descr);

                        int startIndex;

                        // Two typefaces are loaded by name so that the label and the value in the
                        // same TextView can use different fonts.
                        Typeface semiBoldFont = SHCCustomFont.fromString("sanspro_semibold", requireContext());
                        Typeface regularFont = SHCCustomFont.fromString("sanspro_regular", requireContext());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        String boldString = "Drug class: ";
                        builder.append(boldString);
                        // This semi-bold span covers exactly the label, which is 12 characters
                        // long, so it runs from 0 to 12.
                        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(semiBoldFont),
                                0, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Traced through: the label leaves the builder at length 12, so startIndex
                        // is 13. With a drug name of "Statin" the builder ends at 18, and the
                        // regular span runs from 13 to 18.
                        startIndex = builder.length() + 1;
                        builder.append(mMedication.getMedInfo().getDrugName());
                        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regularFont),
                                startIndex, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        drugClassTextView.setText(builder);
                    }
                }

                String allReasons = mMedication.getAllReasons();
                // getAllReasons may be null or empty; either one hides the reasons section.
                if (TextUtils.isEmpty(allReasons)) {
                    reasonsLayout.setVisibility(View.GONE);
                }
                else {
                    TextView reasonsHeader = view.findViewById(R.id.reasons_header);
                    // PRN medications get the header "AS NEEDED" and all other medications get
                    // "REASONS".
                    reasonsHeader.setText(mMedication.isPRN() ? "AS NEEDED" : "REASONS");
                    TextView reasonsDescr = view.findViewById(R.id.reasons_descr);
                    reasonsDescr.setText(allReasons);
                }

                String firstTakenString = mMedication.getMedInfo().getFirstTaken();
                String lastTakenString = mMedication.getMedInfo().getLastTaken();

                // Both time rows are hidden only when both strings are empty; if just one is
                // present, the other date view keeps its layout text.
                if (TextUtils.isEmpty(firstTakenString) && TextUtils.isEmpty(lastTakenString)) {
                    timetakenHeaderLayout.setVisibility(View.GONE);
                    timetakenDataLayout.setVisibility(View.GONE);
                }
                else {
                    // Each non-empty string is read as milliseconds since the epoch. A value that
                    // is not a decimal long throws NumberFormatException.
                    // Uses the device's default locale and time zone with a 12-hour, zero-padded
                    // hour. In an English locale this gives, for example, "Mar 5, 09:07 PM".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm a", Locale.getDefault());
                    TextView firstTakenView = view.findViewById(R.id.first_taken_date);
                    TextView lastTakenView = view.findViewById(R.id.last_taken_date);
                    if (!TextUtils.isEmpty(firstTakenString)) {
                        long firstTakenMillis = Long.parseLong(firstTakenString);
                        firstTakenView.setText(dateFormat.format(new Date(firstTakenMillis)));
                    }
                    if (!TextUtils.isEmpty(lastTakenString)) {
                        long lastTakenMillis = Long.parseLong(lastTakenString);
                        lastTakenView.setText(dateFormat.format(new Date(lastTakenMillis)));
                    }

                }
            }

            // Add the medication info button if the medication education is present.
            if (mMedication.getEducation() == null) {
                // Without education the info section is removed, so no click listener is attached
                // to it.
                infoLayout.setVisibility(View.GONE);
            }
            else {
                infoLayout.setOnClickListener(v -> onMedicationInfoTapped());
            }
        }
    }

    /***
     * action to be taken when the medication info button is tapped
     */
    private void onMedicationInfoTapped() {

        // For now only web links will work this way.
        //
        if ((mMedication.getEducation().getEducationType() == InfoEducationType.EducationType.URL)
                && !TextUtils.isEmpty(mMedication.getEducation().getURL())) {

            // Only URL-type education with a non-empty URL does anything; every other education
            // type is ignored when tapped. The URL is handed to whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMedication.getEducation().getURL())));

            // The event is logged after the browser is launched, with the opened URL stored under
            // the "url" key and null as the third argument.
            HashMap<String, Object> params = new HashMap<>();
            params.put("url", mMedication.getEducation().getURL());
            OrionApi.logEvent(OrionLogEventType.EXTERNAL_WEB, params, null);
        }
    }
}
