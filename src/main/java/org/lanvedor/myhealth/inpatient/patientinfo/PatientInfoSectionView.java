/*
 * Reusable row that shows a title and a value: each constructor inflates the same child layout
 * into this LinearLayout, and setupLayout fills its two text views.
 */
package org.lanvedor.myhealth.inpatient.patientinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class PatientInfoSectionView extends LinearLayout {

    public PatientInfoSectionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inpatient_patientinfo_view, this);
    }

    public PatientInfoSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_patientinfo_view, this);
    }

    public PatientInfoSectionView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.inpatient_patientinfo_view, this);
    }

    /**
     * Looks up both text views on every call, so it can run again to replace the text. It relies
     * on the inflation done in every constructor.
     */
    public void setupLayout(String title, String data) {
        TextView titleTV = findViewById(R.id.title_textview);
        TextView dataTV = findViewById(R.id.data_textview);
        titleTV.setText(title);
        dataTV.setText(data);
    }

}
