/*
 * Builds the test-results section. setupLayout titles the shared section layout, clears its
 * content holder and adds one CovidTestResultView for each supporting test result of the
 * CovidStatus, each with a gray-bordered background. With no results, the whole section is hidden.
 * Calling setupLayout again rebuilds the rows from scratch.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.CovidTestResult;

import java.util.List;

public class CovidTestResultsView extends LinearLayoutCompat {
    public CovidTestResultsView(Context context) {
        this(context, null);
    }

    public CovidTestResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CovidTestResultsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.covid_fragment_section_view, this);
    }

    public void setupLayout(CovidStatus covidStatus) {
        TextView titleTextView = findViewById(R.id.section_title_textview);
        ViewGroup contentLayout = findViewById(R.id.section_content_holder);

        titleTextView.setText(R.string.shc_infection_control_status_fragment_test_results_title);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        contentLayout.removeAllViews();

        List<CovidTestResult> testResults = covidStatus.getSupportingTestResults();
        // A null list and an empty one are treated alike, and GONE removes the section from layout
        // instead of leaving an empty titled box.
        if (testResults == null || testResults.size() <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (CovidTestResult testResult : testResults) {
                CovidTestResultView testResultView = new CovidTestResultView(getContext());
                // Each row loads its own drawable from the resource, and the cast on the next line
                // expects that resource to be a layer list.
                testResultView.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.shc_border_foursides_no_rounding));
                LayerDrawable shapeDrawable = (LayerDrawable)testResultView.getBackground();
                if (shapeDrawable != null) {
                    // mutate() gives this drawable its own state, so recoloring the shape_border
                    // layer does not change other drawables loaded from the same resource; that
                    // layer is expected to be a GradientDrawable.
                    GradientDrawable borderDrawable = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.shape_border).mutate();
                    borderDrawable.setColor(getContext().getColor(R.color.shcBrightGray));
                }
                // Each row also gets the whole CovidStatus, so it can fall back to that status's
                // organization info.
                testResultView.setupLayout(covidStatus, testResult);
                contentLayout.addView(testResultView);
            }
        }
    }
}
