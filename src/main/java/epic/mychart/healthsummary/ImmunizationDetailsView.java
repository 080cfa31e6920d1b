/*
 * Renders one immunization dose as a block of labelled lines inflated from a layout into this
 * view. setupLayout always shows the administered date. It then fills the eight detail rows and
 * hides those whose value is empty. When all eight are empty, it reuses the manufacturer row for a
 * single notice and hides the other seven. setupTextViewWithData builds each row with the label in
 * a bold typeface and the value in a regular one, and anyDetailsAvailable decides which branch
 * runs. Callers create the view, call setupLayout with a dose, then add it to a container.
 */
package epic.mychart.healthsummary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunizationDose;

/**
 * This is a UI class to show immunization details
 *
 */
public class ImmunizationDetailsView extends LinearLayoutCompat {

    public ImmunizationDetailsView(Context context) {
        // Each shorter constructor passes defaults down so the layout is inflated in exactly one
        // place.
        this(context, null);
    }

    public ImmunizationDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmunizationDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the rows as children, which setupLayout
        // then finds by id.
        LayoutInflater.from(context).inflate(R.layout.health_summary_immunization_details_view, this);

    }

    /*
     * method to provide details to ImmunizationDetailsView
     */
    public void setupLayout(OrionImmunizationDose immunizationDose) {

        TextView administeredDateTV  = findViewById(R.id.details_administeredDate);
        // The administered date is shown as the raw string from the dose, after the label and a
        // space, with no empty check.
        administeredDateTV.setText(getResources().getString(R.string.immunization_date_label) + " " + immunizationDose.getAdministeredDate());

        //check for the availability of any details
        if (anyDetailsAvailable(immunizationDose)) {
            setupTextViewWithData(findViewById(R.id.details_Manufacturer), getResources().getString(R.string.immunization_manufacturer_label) + " ", immunizationDose.getManufacturer());
            setupTextViewWithData(findViewById(R.id.details_Product), getResources().getString(R.string.immunization_product_label) + " ", immunizationDose.getProductName());
            setupTextViewWithData(findViewById(R.id.details_Lot), getResources().getString(R.string.immunization_lot_label) + " ", immunizationDose.getLotNumber());
            setupTextViewWithData(findViewById(R.id.details_NDC), getResources().getString(R.string.immunization_ndc_label) + " ", immunizationDose.getNdc());
            setupTextViewWithData(findViewById(R.id.details_Dose), getResources().getString(R.string.immunization_dose_label) + " ", immunizationDose.getDose());
            setupTextViewWithData(findViewById(R.id.details_Route), getResources().getString(R.string.immunization_route_label) + " ", immunizationDose.getRoute());
            setupTextViewWithData(findViewById(R.id.details_Site), getResources().getString(R.string.immunization_site_label) + " ", immunizationDose.getSite());
            setupTextViewWithData(findViewById(R.id.details_Location), getResources().getString(R.string.immunization_location_label) + " ", immunizationDose.getLocation());

        } else {
            //show msg indicating no data available
            TextView additionalInfo = findViewById(R.id.details_Manufacturer);
            // The manufacturer row doubles as the notice line, which is why only the other seven
            // rows are hidden.
            additionalInfo.setText("No additional information on file");
            (findViewById(R.id.details_Product)).setVisibility(View.GONE);
            (findViewById(R.id.details_Lot)).setVisibility(View.GONE);
            (findViewById(R.id.details_NDC)).setVisibility(View.GONE);
            (findViewById(R.id.details_Dose)).setVisibility(View.GONE);
            (findViewById(R.id.details_Route)).setVisibility(View.GONE);
            (findViewById(R.id.details_Site)).setVisibility(View.GONE);
            (findViewById(R.id.details_Location)).setVisibility(View.GONE);
        }
    }

    /**
     * Labels arrive with a trailing space, so the bold part ends with a gap before the value.
     */
    private void setupTextViewWithData(TextView view, String attributeName, String attributeValue) {

        // use the data only if it is not empty
        if(!TextUtils.isEmpty(attributeValue)) {

            // To bolden a part of the text we use SpannableStringBuilder. This allows us to set bold only to the attribute name
            Typeface regular = SHCCustomFont.fromString("sanspro_regular", getContext());
            Typeface bold = SHCCustomFont.fromString("sanspro_bold", getContext());
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(attributeName);

            // Span to set the attribute name in bold
            sb.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(bold), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // start is taken before the value is appended, so the span end below, sb.length(),
            // falls at the end of the value.
            int start = sb.length()+1;
            sb.append(attributeValue);
            sb.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regular), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(sb);
            // Visibility is set explicitly because the else branch hides rows.
            view.setVisibility(View.VISIBLE);
        }  else {
            view.setVisibility(View.GONE);
        }
    }

    private boolean anyDetailsAvailable(OrionImmunizationDose immunizationDose) {
        // TextUtils.isEmpty treats null and the empty string alike, so a dose whose eight fields
        // are all null or empty takes the notice branch.
        return !TextUtils.isEmpty(immunizationDose.getManufacturer()) || !TextUtils.isEmpty(immunizationDose.getProductName()) ||
                !TextUtils.isEmpty(immunizationDose.getLotNumber()) || !TextUtils.isEmpty(immunizationDose.getNdc())
                || !TextUtils.isEmpty(immunizationDose.getDose()) || !TextUtils.isEmpty(immunizationDose.getRoute())
                || !TextUtils.isEmpty(immunizationDose.getSite()) || !TextUtils.isEmpty(immunizationDose.getLocation());
    }
}
