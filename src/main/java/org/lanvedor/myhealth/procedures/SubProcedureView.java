/*
 * Shows one sub-procedure as a name line and a provider line. Every constructor inflates the same
 * layout into the view itself, so setupView can find both text views by id and fill them.
 */
package org.lanvedor.myhealth.procedures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * Custom view showing a sub-procedure's name and provider.
 */
public class SubProcedureView extends LinearLayout {

    public SubProcedureView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.procedure_subprocedure_view, this);
    }

    public SubProcedureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.procedure_subprocedure_view, this);
    }

    public SubProcedureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.procedure_subprocedure_view, this);
    }

    /**
     * Looks up both text views on each call and replaces their text, so it can be called again to
     * show other values.
     */
    public void setupView(String procedureName, String provider) {
        TextView procedureNameTextView = findViewById(R.id.procedure_name);

        procedureNameTextView.setText(procedureName);

        TextView procedureProviderTextView = findViewById(R.id.procedure_provider);
        procedureProviderTextView.setText(provider);
    }
}
