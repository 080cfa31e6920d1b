/*
 * Builds the helpful-resources section the same way as the test-results section. It reuses the
 * shared section layout, sets the title, clears the holder and adds one ResourceLinkView for each
 * CovidResourceLink in the CovidStatus. A null or empty link list hides the section, and each call
 * rebuilds the rows.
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
import epic.mychart.infectioncontrol.models.CovidResourceLink;
import epic.mychart.infectioncontrol.models.CovidStatus;

import java.util.List;

public class HelpfulResourcesView extends LinearLayoutCompat {
    public HelpfulResourcesView(Context context) {
        this(context, null);
    }

    public HelpfulResourcesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpfulResourcesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.covid_fragment_section_view, this);
    }

    public void setupLayout(CovidStatus covidStatus) {
        TextView titleTextView = findViewById(R.id.section_title_textview);
        // The holder is typed as LinearLayoutCompat here, so the layout's section_content_holder
        // must be one.
        LinearLayoutCompat contentLayout = findViewById(R.id.section_content_holder);

        // Populate the data.
        titleTextView.setText(R.string.shc_infection_control_status_fragment_helpful_resources_title);
        contentLayout.removeAllViews();

        List<CovidResourceLink> resourceLinks = covidStatus.getResourceLinks();
        if (resourceLinks == null || resourceLinks.size() <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (CovidResourceLink resourceLink : resourceLinks) {
                ResourceLinkView linkView = new ResourceLinkView(getContext());
                linkView.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.shc_border_foursides_no_rounding));
                // The cast expects the border resource to be a layer list.
                LayerDrawable shapeDrawable = (LayerDrawable)linkView.getBackground();
                if (shapeDrawable != null) {
                    // Mutating before recoloring keeps the gray border fill local to this row's
                    // drawable.
                    GradientDrawable borderDrawable = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
                    borderDrawable.setColor(getContext().getColor(R.color.shcBrightGray));
                }
                // Rows are built with only a Context, so this call is what binds the link's name
                // and click target.
                linkView.setupLayout(resourceLink);
                contentLayout.addView(linkView);
            }
        }
    }
}
