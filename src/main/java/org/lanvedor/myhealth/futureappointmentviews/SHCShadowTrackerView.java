/*
 * Draws a row of placeholder step shapes, one per step, joined by white bars. setNumOfSteps stores
 * the count and rebuilds the children at once, so the row matches the last count given.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCShadowTrackerView extends LinearLayout
{
    int numOfSteps = 0;

    public SHCShadowTrackerView(Context context) {
        super(context);
    }

    public SHCShadowTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCShadowTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumOfSteps(int steps){
        numOfSteps = steps;
        renderBackgroundSteps();
    }

    private void renderBackgroundSteps()
    {
        // Starting from no children keeps repeated calls from appending; a count of zero or less
        // leaves the view empty.
        removeAllViews();

        for(int i=0;i<numOfSteps;i++)
        {
            View stepView = LayoutInflater.from(this.getContext()).inflate(R.layout.shc_tracker_step_shadow, null);
            addView(stepView);

            // A bar goes only between neighbours: 3 steps give step, bar, step, bar, step, or five
            // children. Each bar is 10 dp tall and shares leftover width by weight 1.
            if(i<numOfSteps-1){
                View divider = new View(getContext());
                int height = SHCMiscUtilities.dpToPixels(10,getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.weight = 1;
                divider.setLayoutParams(params);
                divider.setBackgroundColor(getResources().getColor(R.color.shcWhite));
                addView(divider);
            }
        }
    }
}
