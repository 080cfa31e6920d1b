package epic.mychart.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * A horizontal row of at most three text segments. Exactly one segment is filled with the chosen
 * color, and the listener receives the tapped segment's index.
 */
public class SHSegmentedControl extends LinearLayout {
    public interface SHSegmentedControlListener {
        void onSegmentSelectionChanged(int filterNum);
    }

    SHSegmentedControlListener mListener;
    ViewGroup containerLayout;
    ArrayList<TextView> textviewHolder = new ArrayList<>();
    final int MAX_ITEMS = 3;
    /**
     * This is a color resource id, not a color value. It is resolved through getColor each time it
     * is applied.
     */
    int mColorForSelected = R.color.shcRed;

    public SHSegmentedControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
    }

    public SHSegmentedControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
    }

    public SHSegmentedControl(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
    }

    /**
     * A method used to initialize and setup the SHSegmentedControl that is used as SHSegmentedControl
     * or used as a filter control.
     *
     * @param segments         - An array of the Strings values for each Segment
     * @param colorForSelected - The color resource used for the border and the selected segment
     * @param selectedIndex    - A value of 0-2, with 0 being the first item, 1 being second item, 2 third item (There can be at most only three segments)
     * @param listener         - return the index of the segement selected
     */
    public void initializeSegmentedControl(@NonNull ArrayList<String> segments,
                                           final int colorForSelected,
                                           int selectedIndex,
                                           @NonNull SHSegmentedControlListener listener)
    {
        //create the filter segmented control view
        int segments_count = segments.size();
        //if there are more than 3 segments to be added, ignore the rest
        segments_count = (segments_count > MAX_ITEMS) ? MAX_ITEMS : segments_count;

        mListener = listener;
        mColorForSelected = colorForSelected;

        // A weight of 1 on every segment makes them share the width equally.
        LinearLayout.LayoutParams set = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // The negative 1dp start margin makes each later segment overlap the previous one, so the
        // borders between segments are not drawn twice as thick.
        LinearLayout.LayoutParams inset = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        //Step 1: Create Segments
        inset.setMarginStart(-dpToPixels(1));

        // Each call appends segments. Earlier ones stay in both containerLayout and
        // textviewHolder. An empty list adds nothing.
        for (int i = 0; i < segments_count; i++)
        {
            TextView newTextView = new TextView(this.getContext());
            // The view id equals the segment index, and processSelectionChanged reports this id as
            // the selection.
            newTextView.setId(i); //set the identifier for index retrieval
            newTextView.setText(segments.get(i));
            newTextView.setTextSize(16);
            newTextView.setTextAppearance(getContext(), android.R.style.Widget_DeviceDefault);
            newTextView.setGravity(Gravity.CENTER);
            newTextView.setPadding(dpToPixels(5), dpToPixels(5), dpToPixels(5), dpToPixels(5));


           //set the background for each control to look
            LayerDrawable backgroundBorder = (LayerDrawable) this.getContext().getResources().getDrawable(R.drawable.shc_border_foursides_no_rounding);
            // mutate() gives this segment its own drawable state, so recoloring it does not change
            // other users of the same drawable resource.
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundBorder.findDrawableByLayerId(R.id.shape_border).mutate();
            gradientDrawable.setColor(this.getContext().getResources().getColor(mColorForSelected));
            newTextView.setBackground(backgroundBorder);

            //highlight the item at the selected index
            if (i == selectedIndex)
            {

                GradientDrawable solidDrawable = (GradientDrawable) ((LayerDrawable) newTextView.getBackground().mutate()).findDrawableByLayerId(R.id.shape_solid).mutate();
                solidDrawable.setColor(this.getResources().getColor(mColorForSelected));
                newTextView.setTextColor(this.getResources().getColor(R.color.shcWhite));
            }
            else
            {
                GradientDrawable solidDrawable = (GradientDrawable) ((LayerDrawable) newTextView.getBackground().mutate()).findDrawableByLayerId(R.id.shape_solid).mutate();
                solidDrawable.setColor(this.getResources().getColor(R.color.shcWhite));
                newTextView.setTextColor(this.getResources().getColor(mColorForSelected));
            }

            if (i > 0)
                newTextView.setLayoutParams(inset);//every segment after the first overlaps the previous one by 1dp
            else
                newTextView.setLayoutParams(set);

            newTextView.setSingleLine(false);

            newTextView.setClickable(true);
            newTextView.setFocusable(true);

            newTextView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    processSelectionChanged(view);
                }
            });

            //add textview to holder so that when we need to update the selection we can do it accordingly.
            textviewHolder.add(newTextView);
            containerLayout.addView(newTextView);
        }

    }

    /**
     * A method used to initialize and setup the SHSegmentedControl that is used as SHSegmentedControl
     * or used as a filter control.
     *
     * @param segments - An array of the Strings values for each Segment
     * @param listener - return the index of the segement selected
     */
    public void initializeSegmentedControl(@NonNull ArrayList<String> segments,
                                           int colorForSelected,
                                           @NonNull SHSegmentedControlListener listener)
    {
        this.initializeSegmentedControl(segments, colorForSelected, 0, listener);

    }

    /**
     * Repaints every segment, filling only the one whose id matches. The listener is notified on
     * every tap, including a tap on the segment that is already selected.
     */
    private void processSelectionChanged(View v)
    {
        int index = v.getId();
        for (TextView textviewItem : textviewHolder)
        {
            if (textviewItem.getId() != index)
            {
                GradientDrawable solidDrawable = (GradientDrawable) ((LayerDrawable) textviewItem.getBackground().mutate()).findDrawableByLayerId(R.id.shape_solid).mutate();
                solidDrawable.setColor(this.getResources().getColor(R.color.shcWhite));
                textviewItem.setTextColor(this.getResources().getColor(mColorForSelected));
            }
            else
            {
                GradientDrawable solidDrawable = (GradientDrawable) ((LayerDrawable) textviewItem.getBackground().mutate()).findDrawableByLayerId(R.id.shape_solid).mutate();
                solidDrawable.setColor(this.getResources().getColor(mColorForSelected));
                textviewItem.setTextColor(this.getResources().getColor(R.color.shcWhite));

            }

        }

        //return data
        mListener.onSegmentSelectionChanged(index);

    }


    /**
     * The result is truncated to an int. For example, at density 2.0, 5dp gives 10px, and at
     * density 1.5, 1dp gives 1px.
     */
    public int dpToPixels(float dp)
    {
        Resources r = this.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
