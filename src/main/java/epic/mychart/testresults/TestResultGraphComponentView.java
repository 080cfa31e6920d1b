/*
 * Draws the history of one test component as a graph with a legend describing its reference range.
 * Each constructor inflates the same layout into this view. setupLayout then fills in the name,
 * gives one shared calculator to the background and the foreground graph views, and picks one of
 * three legend states. The legend depends on the reference range of the first historical entry
 * and, when there is no range, on whether every value can be graphed.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.testresultgraphs.GraphBackgroundView;
import org.lanvedor.myhealth.testresultgraphs.GraphView;
import org.lanvedor.myhealth.testresultgraphs.TestResultsGraphCalculator;

/**
 * A view graphing the historical results of a test component, with its legend.
 */
public class TestResultGraphComponentView extends LinearLayout {
    /**
     * The data last passed to setupLayout; the child view fields below are also filled there, so
     * they stay null until it runs.
     */
    TestComponentHistoricalResult componentHistoricalResults;
    ImageView mStdRangeIcon;
    TextView standardRangeLegendTV;
    ViewGroup mLegendlayout;
    GraphBackgroundView mGraphBackgroundView;
    GraphView mGraphView;

    public TestResultGraphComponentView(Context context) {
        super(context);
        // Inflating into this view in every constructor means the child views exist before
        // setupLayout looks them up.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.testresult_component_graph_view, this);
    }

    public TestResultGraphComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.testresult_component_graph_view, this);
    }

    public TestResultGraphComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.testresult_component_graph_view, this);
    }

    /**
     * Initialize the component view to show the provided data
     * @param componentHistoricalData The historical data to graph
     */
    public void setupLayout(TestComponentHistoricalResult componentHistoricalData){
        componentHistoricalResults = componentHistoricalData;

        // Set the component name
        TextView testResultComponentName = findViewById(R.id.test_component_name);
        testResultComponentName.setText(componentHistoricalData.getCommonName());

        // Setup the graph view
        mGraphBackgroundView = findViewById(R.id.graphview_bg);
        mGraphView = findViewById(R.id.graphview);
        mLegendlayout = findViewById(R.id.legend_layout);

        // One calculator instance is given to both graph views, so they work from the same
        // component data.
        TestResultsGraphCalculator mGraphCalculator = new TestResultsGraphCalculator(componentHistoricalData);
        mGraphBackgroundView.setGraphCalculator(mGraphCalculator);
        mGraphView.setGraphCalculator(mGraphCalculator);

        // Determine screen size to shrink legend text on short screens.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The legend uses only the reference range of the first historical entry, so the list
        // needs at least one entry.
        TestComponentResultReferenceRange referenceRange = (componentHistoricalData.getAllHistoricData().get(0)).getReferenceRange();

        // Set the legend if applicable
        if(referenceRange.hasReferenceRange()) {
            standardRangeLegendTV = findViewById(R.id.standardRangeLegend_textview);
            // The formatted range is preferred, and the raw range string is the fallback when the
            // formatted one is empty or null.
            String rangeText = !TextUtils.isEmpty(referenceRange.getFormattedReferenceRange()) ? referenceRange.getFormattedReferenceRange() : referenceRange.getReferenceRangeString();
            standardRangeLegendTV.setText(getResources().getString(R.string.testresult_standard_range, rangeText, componentHistoricalData.getUnits()));

            // Screens at most 800 pixels tall get the smaller dimension applied to both legend
            // labels.
            if (displayMetrics.heightPixels <= 800) {
                float drawableTextMediumPX = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.drawableTextMedium);
                standardRangeLegendTV.setTextSize(drawableTextMediumPX);
                ((TextView) findViewById(R.id.outsideRangeLegend_textview)).setTextSize(drawableTextMediumPX);
            }

            // Hide the standard range icon if no high low range
            mStdRangeIcon = findViewById(R.id.standard_range_icon);
            // A range without high and low numbers keeps its legend text but drops the icon.
            if(!referenceRange.hasHighLowRangeNumbers())
            {
                mStdRangeIcon.setVisibility(GONE);
            }
        } else {
            // Only adjust for no graph if there are no ranges
            if(!mGraphCalculator.isAllDataGraphable()) {
                // INVISIBLE rather than GONE keeps the space of the standard range legend, while
                // the outside-range row is reused for the not-graphable message with a gray
                // caution icon.
                findViewById(R.id.standardRangeLegend_layout).setVisibility(INVISIBLE);
                ((TextView) findViewById(R.id.outsideRangeLegend_textview)).setText(getResources().getString(R.string.present_not_graphable_results));
                //set caution icon
                Drawable cautionDrawable = getContext().getDrawable(R.drawable.icn_caution);

                cautionDrawable.setTint(getContext().getColor(R.color.shcPrimaryGray));
                ((ImageView) findViewById(R.id.outside_range_imageview)).setImageDrawable(cautionDrawable);
            }
            else {
                // If there are no reference ranges and everything is graph-able
                mLegendlayout.setVisibility(GONE);
            }
        }
    }
}
