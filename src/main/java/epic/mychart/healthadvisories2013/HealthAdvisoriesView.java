/*
 * A vertical section that inflates its title-and-content layout once, when it is constructed. Each
 * setupLayout call sets the title and rebuilds the content. It adds one bordered
 * HealthAdvisoryView per advisory, all sharing the same visit specialty map. The whole section is
 * hidden when the list is null or empty.
 */
package epic.mychart.healthadvisories2013;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;

import java.util.List;
import java.util.Map;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialty;

/**
 * Displays list of health advisories into specific section view.
 */
public class HealthAdvisoriesView extends LinearLayoutCompat {
    public HealthAdvisoriesView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is inflated in
        // only one place.
        this(context, null);
    }

    public HealthAdvisoriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthAdvisoriesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this view as the root attaches the layout's views as this view's
        // children, which setupLayout then finds by ID.
        LayoutInflater.from(context).inflate(R.layout.covid_fragment_section_view, this);
    }

    /**
     * Populates the information onto the screen.
     *
     * @param title         Section title
     * @param advisories    List of health advisories
     * @param visitSpecialtyMapping Visit Specialty Mapping
     */
    public void setupLayout(String title, List<HealthAdvisory> advisories, Map<String, OrionVisitSpecialty> visitSpecialtyMapping) {
        TextView sectionTitleTextView = findViewById(R.id.section_title_textview);
        LinearLayoutCompat sectionContentHolder = findViewById(R.id.section_content_holder);

        sectionTitleTextView.setText(title);

        // Clears rows from any earlier call, so calling setupLayout again replaces the rows
        // instead of adding more.
        sectionContentHolder.removeAllViews();

        if (advisories != null && advisories.size() > 0) {
            for (HealthAdvisory advisory : advisories) {
                HealthAdvisoryView view = new HealthAdvisoryView(getContext());

                view.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.shc_brightgray_border_white_bg_no_rounding));
                view.setupLayout(advisory, visitSpecialtyMapping);
                sectionContentHolder.addView(view);
            }

            setVisibility(VISIBLE);
        } else {
            // With a null or empty list, the section is hidden and its content holder stays empty.
            setVisibility(GONE);
        }
    }
}
