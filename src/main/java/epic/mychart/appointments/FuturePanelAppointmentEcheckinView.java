/*
 * Row view for one component appointment in the panel eCheckin list, showing the visit name and a
 * begin or continue button. setupView must run before the row is useful, since it looks up the
 * child views and wires the button. Clicks reach a listener only if setListener was called, and
 * the activity calls it only for the first pending row.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class FuturePanelAppointmentEcheckinView extends LinearLayout {

    private TextView visitNameTV;
    private Button echeckinButton;
    /**
     * Records setupView's isEnabled for isEnabledToStart; the click handler does not read it.
     */
    private boolean enabledToStart = false;
    private ECheckinButtonClickListener mListener;


    /**
     * Each of the three constructors inflates the same layout into this LinearLayout.
     */
    public FuturePanelAppointmentEcheckinView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.future_panel_appointment_echeckin_view, this);
    }

    public FuturePanelAppointmentEcheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.future_panel_appointment_echeckin_view, this);
    }

    public FuturePanelAppointmentEcheckinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.future_panel_appointment_echeckin_view, this);
    }

    /**
     * Create a echeckin ui for appointment
     * @param appointment - current appointment
     * @param isEnabled - Flag to represent the appointment is enabled
     */
    public void setupView(Appointment appointment, boolean isEnabled) {
        visitNameTV = findViewById(R.id.visit_title);
        echeckinButton = findViewById(R.id.echeckin_button);

        visitNameTV.setText(appointment.getVisitTypeName());
        // Any status other than NotStarted gets the continue text.
        if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted) {
            echeckinButton.setText(getContext().getString(R.string.begin_checkin_title));
        } else {
            echeckinButton.setText(getContext().getString(R.string.continue_checkin_title));
        }

        // Disabled rows are drawn at half opacity; their button still takes clicks, which do
        // nothing while no listener is set.
        float alpha = isEnabled ? 1.0f : 0.5f;
        echeckinButton.setAlpha(alpha);

        enabledToStart = isEnabled;

        echeckinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener works whether called before
                // or after setupView.
                if(mListener != null) {
                    mListener.onECheckinButtonClicked();
                }
            }
        });
    }

    public boolean isEnabledToStart() {
        return enabledToStart;
    }

    public void setListener(ECheckinButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface ECheckinButtonClickListener {
        void onECheckinButtonClicked();
    }
}
