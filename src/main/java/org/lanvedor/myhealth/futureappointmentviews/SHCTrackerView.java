/*
 * Draws a horizontal workflow tracker: a tappable round button per step, bars between neighbouring
 * steps, and a status image per step, tinted teal or gray by step status or by the current
 * workflow. renderWorkflowSteps builds everything from descriptors and records buttons, bars and
 * status images in lists indexed by step. updateWorkflowStep later uses those lists to restyle
 * steps 1 and 2 in place. mode and currentWorkflow are read only while rendering, so they must be
 * set before renderWorkflowSteps. Taps reach the listener with the step index stored in each
 * button's tag.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCTrackerView extends LinearLayout implements View.OnClickListener{
    /**
     * Bars are stored at the index of the step to their left, so dividers.get(i) joins step i and
     * step i+1.
     */
    ArrayList<View> dividers = new ArrayList<View>();
    ArrayList<ImageView> statusImageViews = new ArrayList<>();
    ArrayList<ImageButton> stepButtons = new ArrayList<>();
    /**
     * Reused on every tap to receive the tapped button's window position.
     */
    int[] viewCoords = new int[2];
    private OnStepButtonTouchedListener mListener;
    private SHCTrackerViewMode mode = SHCTrackerViewMode.PROGRESSIVE;

    public enum SHCTrackerViewMode {
        SIMPLE,
        PROGRESSIVE
    }

    private int currentWorkflow;

    public SHCTrackerView(Context context) {
        super(context);
        this.setOrientation(HORIZONTAL);
    }

    public SHCTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
    }

    public SHCTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(HORIZONTAL);
    }

    public void updateWorkflowStep(SHCWorkflowStepDescriptor descriptor)
    {
        ImageButton imageButton;
        ImageView statusImage;
        // Only steps 1 and 2 have update rules; index 0 and any other index change nothing.
        // Lookups use the lists filled by renderWorkflowSteps, so it must already have run with
        // enough steps.
        switch(descriptor.stepIndex){
            case 0:
                break;
            case 1:
                imageButton = stepButtons.get(descriptor.stepIndex);
                // Status 2 styles the button as completed, and also the bar to its right and the
                // status image at index 1 when such a bar exists. With only two steps there is one
                // bar, so 1 < 1 fails and only the button changes. Status 1 styles just the
                // button, and other statuses leave it as is.
                if(descriptor.stepStatus==2) {
                    imageButton.setBackgroundResource(R.drawable.round_button_shape_completed);
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),imageButton.getDrawable());
                    imageButton.setAlpha(1.0f);

                    // also highlight the following divider and status image
                    if(descriptor.stepIndex<dividers.size()) {
                        dividers.get(descriptor.stepIndex).setBackgroundColor(getResources().getColor(R.color.shcDarkTeal));
                        statusImage = statusImageViews.get(descriptor.stepIndex);
                        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),statusImage.getDrawable());
                        statusImage.setAlpha(1.0f);
                    }
                } else if(descriptor.stepStatus==1){
                    imageButton.setBackgroundResource(R.drawable.round_button_shape_completed);
                    imageButton.setAlpha(1.0f);
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),imageButton.getDrawable());
                }
                break;
            case 2:
            {
                // Step 2's status image gets the descriptor's icon, tinted teal for status 2 and
                // gray otherwise; its button is not touched.
                statusImage = statusImageViews.get(descriptor.stepIndex);
                statusImage.setImageResource(descriptor.stepStatusIconId);

                if(descriptor.stepStatus!=2)
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcBrightGray),statusImage.getDrawable());
                else
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),statusImage.getDrawable());
                break;
            }
        }
    }

    public void renderWorkflowSteps(ArrayList<SHCWorkflowStepDescriptor> descriptors)
    {
        // The three lists and the children are cleared together, so list indexes keep matching the
        // views after a rebuild.
        dividers.clear();
        statusImageViews.clear();
        stepButtons.clear();
        removeAllViews();

        int numOfSteps = descriptors.size();
        for(SHCWorkflowStepDescriptor descriptor : descriptors)
        {
            View stepView = LayoutInflater.from(this.getContext()).inflate(R.layout.shc_workflow_tracker_step, null);
            ImageButton imageButton = stepView.findViewById(R.id.step_button);
            imageButton.setImageResource(descriptor.iconId);
            imageButton.setEnabled(true);
            imageButton.setOnClickListener(this);
            imageButton.setTag(descriptor.stepIndex);
            // Adding at an index throws once stepIndex passes the list size, so descriptors need
            // indexes 0, 1, 2 and so on, in order. The same holds for the divider and status image
            // lists below.
            stepButtons.add(descriptor.stepIndex,imageButton);
            addView(stepView);

            // Every step but the last gets a bar after it, and a single step gets none. The bar
            // starts 3 px tall until the layout pass below resizes it.
            if(numOfSteps>1 && descriptor.stepIndex<numOfSteps-1)
            {
                View divider = new View(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,3);
                params.weight = 1;
                divider.setLayoutParams(params);

                // default color depends on the mode
                if(mode==SHCTrackerViewMode.SIMPLE)
                    divider.setBackgroundColor(getResources().getColor(R.color.shcWhite));
                else
                    divider.setBackgroundColor(getResources().getColor(R.color.shcBrightGray));

                // if step status==completed, set the color of the divider to progression color
                if(mode==SHCTrackerViewMode.PROGRESSIVE && descriptor.stepStatus==2)
                    divider.setBackgroundColor(getResources().getColor(R.color.shcDarkTeal));


                dividers.add(descriptor.stepIndex,divider);
                addView(divider);
            }

            ImageView statusImage = stepView.findViewById(R.id.step_status_image);
            // Every step's status image is listed at its step index, as updateWorkflowStep reads
            // it; it shows only in PROGRESSIVE mode with a positive icon id, and is hidden otherwise.
            statusImageViews.add(descriptor.stepIndex, statusImage);
            if(mode==SHCTrackerViewMode.PROGRESSIVE && descriptor.stepStatusIconId>0) {
                statusImage.setImageResource(descriptor.stepStatusIconId);
            } else {
                statusImage.setVisibility(GONE);
            }

            // A step is highlighted when the mode is PROGRESSIVE and its status is 2, or when the
            // mode is SIMPLE and its index equals currentWorkflow. Other steps are tinted gray,
            // except that status 1 still gets the completed teal button, while its status image
            // stays gray at 0.75 alpha.
            if( (mode==SHCTrackerViewMode.PROGRESSIVE && descriptor.stepStatus==2) ||
                    (mode==SHCTrackerViewMode.SIMPLE && descriptor.stepIndex==currentWorkflow))
            {
                imageButton.setBackgroundResource(R.drawable.round_button_shape_completed);
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),imageButton.getDrawable());
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),statusImage.getDrawable());
                statusImage.setAlpha(1.0f);
            } else {
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcBrightGray),imageButton.getDrawable());
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcBrightGray),statusImage.getDrawable());
                if(descriptor.stepStatus==1) {
                    imageButton.setBackgroundResource(R.drawable.round_button_shape_completed);
                    SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcDarkTeal),imageButton.getDrawable());
                    imageButton.setAlpha(1.0f);
                    statusImage.setAlpha(0.75f);
                } else {
                    statusImage.setAlpha(0.75f);
                }
            }
        }

        // Button heights are known only after layout, so this one-shot listener removes itself on
        // its first call and then resizes the bars. It reads the first button, so at least one
        // descriptor is expected. Each bar becomes 5 dp tall, with a top margin of half the button
        // height minus half the bar height, which centres it on the buttons. For example, a 48 px
        // button and a 10 px bar give 24 − 5 = 19. requestLayout applies the edited params.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int dividerHeight = SHCMiscUtilities.dpToPixels(5,getContext());
                int topMargin = (stepButtons.get(0).getHeight()/2) - (dividerHeight/2);
                for(View divider : dividers) {
                    LayoutParams params = (LayoutParams) divider.getLayoutParams();
                    params.topMargin = topMargin;
                    params.height = dividerHeight;
                }
                requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the step index set in renderWorkflowSteps. The window location is logged, and
        // the tap is forwarded only if a listener is set.
        int stepIndex = (Integer)((ImageButton)v).getTag();

        v.getLocationInWindow(viewCoords);

        Log.d("loc.x",Integer.toString(viewCoords[0]));
        Log.d("loc.y",Integer.toString(viewCoords[1]));

        if(mListener!=null)
            mListener.onButtonTouched(stepIndex,v);
    }

    public int getCurrentWorkflow() {
        return currentWorkflow;
    }

    /**
     * Read only by the next renderWorkflowSteps in SIMPLE mode; setting it alone redraws nothing.
     */
    public void setCurrentWorkflow(int currentWorkflow) {
        this.currentWorkflow = currentWorkflow;
    }

    public void setListener(OnStepButtonTouchedListener listener){
        mListener = listener;
    }

    /**
     * Changing the mode does not redraw; it takes effect on the next renderWorkflowSteps.
     */
    public void setMode(SHCTrackerViewMode mode) {
        this.mode = mode;
    }

    public interface OnStepButtonTouchedListener {
        void onButtonTouched(int stepTapped, View view);
    }
}
