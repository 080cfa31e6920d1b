/*
 * Builds the Vaccines section of the status page. setupLayout sets the title, clears any previous
 * dose cards, and adds one VaccineDoseView per administered vaccine in list order, hiding the
 * whole section when the list is null or empty. Each card gets a bordered background whose border
 * layer is recolored before the card is filled in.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidAdministeredVaccine;
import epic.mychart.infectioncontrol.models.CovidStatus;

import java.util.List;

/**
 * Populates layout of the Vaccines section of the Covid Status page.
 */
public class VaccinesView extends LinearLayoutCompat {

    public VaccinesView(Context context) {
        this(context, null);
    }

    public VaccinesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VaccinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the shared section layout, which supplies the title view and the content holder
        // that setupLayout looks up.
        LayoutInflater.from(context).inflate(R.layout.covid_fragment_section_view, this);
    }

    /**
     * Populate the view's layout.
     *
     * @param status - Dose data
     */
    public void setupLayout(CovidStatus status) {
        TextView titleTextView = this.findViewById(R.id.section_title_textview);
        LinearLayoutCompat contentHolder = this.findViewById(R.id.section_content_holder);

        titleTextView.setText(R.string.shc_infection_control_status_fragment_vaccines_title);
        // Clearing first means repeated calls replace the cards instead of appending duplicates.
        contentHolder.removeAllViews();

        List<CovidAdministeredVaccine> vaccineList = status.getAdministeredVaccines();
        // Null and empty lists both hide the section; three doses, for example, produce three
        // cards in list order.
        if (vaccineList != null && vaccineList.size() > 0) {
            this.setVisibility(VISIBLE);
            // Populate vaccine dose subsection for each dose in list
            for (CovidAdministeredVaccine vaccine : vaccineList) {
                VaccineDoseView doseSubsectionLayout = new VaccineDoseView(getContext());

                // Create border
                doseSubsectionLayout.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.shc_border_foursides_no_rounding));

                // Change border color
                LayerDrawable background = (LayerDrawable) doseSubsectionLayout.getBackground();
                if (background != null) {
                    // mutate() gives this card its own drawable state, so recoloring it does not
                    // change other drawables loaded from the same resource. The cast assumes the
                    // shape_border layer is a GradientDrawable.
                    GradientDrawable outlineShapeDrawable = (GradientDrawable) background.findDrawableByLayerId(R.id.shape_border).mutate();
                    outlineShapeDrawable.setColor(getContext().getColor(R.color.shcBrightGray));
                }

                // A null entry in the list produces a card that hides itself, because
                // VaccineDoseView sets itself to GONE for a null dose.
                doseSubsectionLayout.setupLayout(status, vaccine);
                contentHolder.addView(doseSubsectionLayout);
            }
        } else {
            this.setVisibility(GONE);
        }
    }
}
