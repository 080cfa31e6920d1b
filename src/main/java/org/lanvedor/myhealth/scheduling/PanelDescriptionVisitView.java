package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * A Second class that handles visits under description for panel scheduling
 */
public class PanelDescriptionVisitView extends LinearLayout
{

    /**
     * All three constructors inflate the same layout into this view.
     */
    public PanelDescriptionVisitView(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_description_visit, this);
    }

    public PanelDescriptionVisitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_description_visit, this);
    }

    public PanelDescriptionVisitView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_description_visit, this);
    }

    //region Initialization

    /**
     * Sets up a description layout for this view based on the passed in visit type name.
     */
    public void setupLayout(String visitTypeText)
    {
        TextView testIconTv = (TextView) findViewById(R.id.appt_icon);
        // The icon is the fixed character 0xba, the same for every visit, not taken from visit
        // data.
        testIconTv.setText(String.valueOf((char)0xba));

        //Display visit type name
        final TextView visitTv = (TextView) this.findViewById(R.id.visit_name_tv);
        // Shows only the visit type name passed in; no other visit data reaches this view.
        visitTv.setText(visitTypeText);
    }
    //endregion
}
