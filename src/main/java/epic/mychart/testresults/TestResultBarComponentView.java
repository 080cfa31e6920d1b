/*
 * Shows one test component as a horizontal bar with minimum and maximum labels, optional units and
 * a value marker. setupBarComponentView fills the labels from a TestComponent. It then registers a
 * one-shot layout listener that runs once the views are measured. The listener parses the value,
 * low and high as floats and sets the marker's left margin. The bar is split into four equal
 * quarters: low sits at one quarter, high at three quarters, and out-of-range values are centred
 * in the outer quarters.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;

public class TestResultBarComponentView extends ConstraintLayout
{

    protected ConstraintLayout mLayout;
    TestResultComponentValueView testResultValueView;
    TestComponent component;

    public TestResultBarComponentView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.testresults_barcomponent_view, this);
    }

    public TestResultBarComponentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.testresults_barcomponent_view, this);
    }

    public TestResultBarComponentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.testresults_barcomponent_view, this);
    }

    /**
     * The component is kept in the field and is also captured by the layout listener below, which
     * reads its value, low and high again later.
     */
    public void setupBarComponentView(final TestComponent component) {

        this.component = component;

        TextView componentTitle = (TextView) findViewById(R.id.test_component_name);
        TextView minRange = (TextView) findViewById(R.id.range_min_value);
        TextView maxRange = (TextView) findViewById(R.id.range_max_value);
        TextView units = (TextView) findViewById(R.id.test_units_tv);
        testResultValueView = (TestResultComponentValueView)findViewById(R.id.test_result_view);

        component.getName();

        // Units are shown only when the unit string is non-empty; otherwise the units view keeps
        // whatever visibility the inflated layout gave it.
        if(!TextUtils.isEmpty(component.getUnit())){
            units.setText(component.getUnit());
            units.setVisibility(View.VISIBLE);
        }

        componentTitle.setText(component.getName());
        // Low and high are shown as raw strings, and the listener later parses these same strings
        // as floats, so they must be numeric.
        minRange.setText(component.getLow());
        maxRange.setText(component.getHigh());
        testResultValueView.setValue(component.getValue());

        final LinearLayout barContainer = (LinearLayout)findViewById(R.id.bar_container);
        ViewTreeObserver observer = getViewTreeObserver();
        // Position the value marker once the bar has been measured
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before any work because global layout fires on every
                // layout pass, and setLayoutParams below would request another pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int barContainerWidth = barContainer.getMeasuredWidth();
                int resultTextViewWidth = testResultValueView.getMeasuredWidth();

                // For a 400 px container, a quarter is 100 px, low maps to x = 100 and high to x =
                // 300.
                int single_bar_width = barContainerWidth/4;
                int right_origin_pos = barContainerWidth*3/4;
                int arrow_start_pos = barContainerWidth/4;
                int arrow_end_pos = barContainerWidth*3/4;

                // Non-numeric text makes parseFloat throw NumberFormatException, and null makes it
                // throw NullPointerException, inside the layout callback.
                float x_value = Float.parseFloat(component.getValue());
                float x_min = Float.parseFloat(component.getLow());
                float x_max = Float.parseFloat(component.getHigh());

                FrameLayout.LayoutParams alertViewLayoutParams =
                        (FrameLayout.LayoutParams) testResultValueView.getLayoutParams();

                // Exact boundary matches are tested first so they land on the quarter marks. Each
                // margin subtracts half the marker width so the marker is centred on its point.
                if(x_value == x_min){
                    alertViewLayoutParams.setMargins(single_bar_width-resultTextViewWidth/2,0,0,0);
                    testResultValueView.setLayoutParams(alertViewLayoutParams);
                }else if(x_value == x_max){
                    alertViewLayoutParams.setMargins(right_origin_pos-resultTextViewWidth/2,0,0,0);
                    testResultValueView.setLayoutParams(alertViewLayoutParams);
                }else if (x_value < x_min){
                    alertViewLayoutParams.setMargins(single_bar_width/2-resultTextViewWidth/2,0,0,0);
                    testResultValueView.setLayoutParams(alertViewLayoutParams);
                }else if (x_value > x_max) {
                    alertViewLayoutParams.setMargins(
                            (right_origin_pos + single_bar_width / 2 )-resultTextViewWidth/2,
                            0,
                            0,
                            0);
                    testResultValueView.setLayoutParams(alertViewLayoutParams);
                }else if (x_value > x_min && x_value < x_max){
                    // Linear interpolation between the quarter marks. With low 10, high 20, value
                    // 15 and width 400, this gives 100 + 200*5/10 = 200 px, before half the marker
                    // width is subtracted.
                    int arrow_pos =
                            Math.round(arrow_start_pos+((arrow_end_pos-arrow_start_pos)*(x_value-x_min)/(x_max-x_min)));
                    alertViewLayoutParams.setMargins(
                            arrow_pos-resultTextViewWidth/2,
                            0,
                            0,
                            0);
                    testResultValueView.setLayoutParams(alertViewLayoutParams); }
                }
        });
    }
}
