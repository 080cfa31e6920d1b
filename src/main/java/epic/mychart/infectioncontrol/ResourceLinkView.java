/*
 * Renders one helpful-resource link as a padded horizontal row that shows the link name, and
 * tapping it opens the link URL through WPWeb.launchBrowser. The only constructor takes a Context
 * alone, so the row is built in code, and setupLayout must be called to bind a CovidResourceLink.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.infectioncontrol.models.CovidResourceLink;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPWeb;

public class ResourceLinkView extends LinearLayoutCompat {
    public ResourceLinkView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.covid_resource_link_view, this);

        setOrientation(HORIZONTAL);
        // The 16 dp value is converted to pixels, truncated and applied to all four sides, the
        // same as the test-result rows.
        final int padding = (int) WPUI.dpToPx(getContext(), 16);
        setPadding(padding, padding, padding, padding);
    }

    public void setupLayout(CovidResourceLink resourceLink) {
        // The Context is cast to MyChartActivity on tap, so the view must be created with such an
        // activity as its context; each call replaces any earlier listener.
        setOnClickListener(v -> WPWeb.launchBrowser((MyChartActivity)getContext(), resourceLink.getUrl()));
        TextView linkTextView = findViewById(R.id.covid_resource_link_name_textview);
        linkTextView.setText(resourceLink.getName());
    }
}
