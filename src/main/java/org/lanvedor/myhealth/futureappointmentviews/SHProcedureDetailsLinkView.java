/*
 * Inflates a layout holding a single procedure-details button and, once setupLayout supplies a
 * ProcedurePlanViewListener, forwards that button's taps to it.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.futureappointmentviews.listeners.ProcedurePlanViewListener;

public class SHProcedureDetailsLinkView extends LinearLayout {

    Button procedureButton;

   private ProcedurePlanViewListener mListener;

    public SHProcedureDetailsLinkView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_surgery_details_link_view, this);
        procedureButton = (Button) findViewById(R.id.procedure_details_button);
    }

    public SHProcedureDetailsLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_surgery_details_link_view, this);
        procedureButton = (Button) findViewById(R.id.procedure_details_button);
    }

    public SHProcedureDetailsLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_surgery_details_link_view, this);
        procedureButton = (Button) findViewById(R.id.procedure_details_button);
    }

    /**
     * Until this is called the button has no click handler of its own, so taps do nothing here.
     */
    public void setupLayout(ProcedurePlanViewListener listener) {
        mListener = listener;
        procedureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check, so a null passed to setupLayout
                // throws on the first tap.
                mListener.onButtonClick(v);
            }
        });
    }
}
