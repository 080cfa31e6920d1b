/*
 * Shows the component appointments of a panel appointment that still need eCheckin, and lets the
 * user start it only for the first pending one. The activity loads the panel appointment by the
 * "CSN" intent extra. displayData splits its components into completed and pending lists and
 * builds one FuturePanelAppointmentEcheckinView per pending component. Clicking the enabled row
 * launches ECheckinEngine, and its status callback opens ECheckinActivity. When that activity
 * returns, the appointment is reloaded, so the list and the progress text refresh; the activity
 * finishes once no component is pending.
 */
package epic.mychart.appointments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;

import org.lanvedor.myhealth.echeckin.ECheckinActivity;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

public class FuturePanelAppointmentECheckinActivity extends TitledMyChartActivity implements FuturePanelAppointmentEcheckinView.ECheckinButtonClickListener, ECheckinEngine.ECheckinEngineListener {
    /**
     * Read from the intent in onCreate and reused for every reload.
     */
    private String panelAppointmentCSN;
    /**
     * Reused across reloads; each parse fills this same object.
     */
    Appointment epicAppointment;
    /**
     * Both flags turn true only at the end of displayData, once the list is built.
     */
    boolean isDataDisplayed = false;
    boolean isDataReady = false;
    private TextView descriptionTV;
    private ViewGroup echeckinsContainerLayout;
    /**
     * The first pending component; only its row gets this activity as listener, so eCheckin can
     * only be launched for it.
     */
    private Appointment currentAppointmentWithECheckinEnabled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        panelAppointmentCSN = getIntent().getStringExtra("CSN");
    }

    @Override
    protected void doLoad()
    {
        loadAppointment();
    }

    /**
     * Loads the panel appointment by CSN to display its component appointments.
     */
    public void loadAppointment() {
        showLoadingDialog();
        try {
            AppointmentService.loadFutureAppointmentDetails(panelAppointmentCSN, false, null, new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                @Override
                public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo) {
                    // On a failed load, an appointment loaded earlier is drawn again; on a first
                    // load nothing is shown.
                    dismissDialog();
                    if (epicAppointment != null)
                        displayData();
                }

                @Override
                public void onFutureAppointmentDetailsLoaded(String response) {
                    dismissDialog();
                    try {
                        if (epicAppointment == null)
                            epicAppointment = new Appointment();
                        epicAppointment.parse(WPXML.getParser(response), "Appointment");
                        displayData();
                    } catch(Exception ignored){}
                }
            });
        } catch (Exception ignored) {
            // If starting the request throws, displayData still runs with whatever appointment is
            // held.
            dismissDialog();
            displayData();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.future_panel_appointment_echeckin_activity;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle("Check In");
        shc_enableHome();
    }

    @Override
    protected void displayData() {
        descriptionTV = findViewById(R.id.echeckins_description);
        echeckinsContainerLayout = findViewById(R.id.appointments_echeckin_container);

        //Determine the completion and pending checkin appointments
        ArrayList<Appointment> allComponentAppointments = new ArrayList<>(epicAppointment.getComponentAppointments());
        ArrayList<Appointment> completedCheckInList = new ArrayList<>();
        ArrayList<Appointment> pendingCheckInList = new ArrayList<>();

        // Components with any other eCheckin status fall into neither list and are left out of the
        // counts.
        for (Appointment currentAppt :
                allComponentAppointments) {
            if (currentAppt.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completedCheckInList.add(currentAppt);
            } else if (currentAppt.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted ||
                    currentAppt.getECheckInStatus() == Appointment.ECheckInStatus.InProgress) {
                pendingCheckInList.add(currentAppt);
            }
        }

        // With nothing left pending, the activity closes.
        if (pendingCheckInList.size() == 0) {
            finish();
        }

        // The progress text gets the completed count and the total; for example, 2 completed and 1
        // pending give 2 and 3.
        int totalAppointmentCheckinCount = completedCheckInList.size() + pendingCheckInList.size();
        descriptionTV.setText(String.format(getString(R.string.futureappointment_echeckin_panel_progress_title), completedCheckInList.size(), totalAppointmentCheckinCount));

        // Removes the rows of an earlier display so that a reload doesn't stack duplicates.
        if (echeckinsContainerLayout.getChildCount() > 0) {
            echeckinsContainerLayout.removeAllViews();
        }

        int count = 0;
        for (Appointment pendingCheckinAppt :
                pendingCheckInList) {
            FuturePanelAppointmentEcheckinView checkinView = new FuturePanelAppointmentEcheckinView(this);
            // Only the first pending row (count 0) is drawn enabled and wired to this activity.
            checkinView.setupView(pendingCheckinAppt, count == 0);
            echeckinsContainerLayout.addView(checkinView);

            if (count == 0) {
                currentAppointmentWithECheckinEnabled = pendingCheckinAppt;
                checkinView.setListener(this);
            }
            count++;
        }

        isDataDisplayed = true;
        isDataReady = true;
        // The content is made visible only after the rows are built.
        findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return isDataReady;
    }

    @Override
    protected void unpackInstanceState(Bundle inState) {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    public void onECheckinButtonClicked() {
        showLoadingDialog();
        if (currentAppointmentWithECheckinEnabled != null) {
            // Any engine left from an earlier run is cleared before a new one is launched for the
            // enabled component's CSN; this activity receives its status result.
            if(ECheckinEngine.getCheckinEngineInstance() != null) {
                ECheckinEngine.clearECheckinEngine();
            }
            ECheckinEngine.getCheckinEngineInstance().launchEngine(currentAppointmentWithECheckinEnabled.getCSN(), ECheckinEngine.CheckinLaunchType.UI , currentAppointmentWithECheckinEnabled, false, null, this);
        }

    }

    @Override
    public void onGetECheckinStatus(boolean success) {
        dismissDialog();

        if (success) {
            OrionECheckinStatus eCheckinStatus = ECheckinEngine.getCheckinEngineInstance().getCurrentECheckinStatus();
            if (eCheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus()) ||
                eCheckinStatus.getEcheckinStatus().equals(OrionECheckinStatus.CheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus())) {
                Intent intent = new Intent(FuturePanelAppointmentECheckinActivity.this, ECheckinActivity.class);
                intent.putExtra("WORKFLOW_TITLE", "Check In");
                mECheckinActivityResultLauncher.launch(intent);
            }
        } else {
            ECheckinEngine.clearECheckinEngine();
        }
    }

    /**
     * Whatever ECheckinActivity returns, the engine is cleared and the panel appointment reloaded,
     * so the progress text and the next pending row update.
     */
    private final ActivityResultLauncher<Intent> mECheckinActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    result.getData();

                    ECheckinEngine.clearECheckinEngine();

                    loadAppointment();
                }
            });


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the activity; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
