/*
 * Hosts one of several navigation graphs in a single activity, choosing the graph from an integer
 * "FragmentType" extra and passing the launch extras to that graph as its start arguments. For the
 * appointment flow it also waits for one of two outcomes from its fragments: a linked appointment
 * canceled, sent as a fragment result, or rescheduled, sent as a local broadcast. Either outcome
 * becomes RESULT_OK with extras for the caller, and the activity then finishes. The flags set in
 * onCreate decide whether setupNavigation and the action bar wiring in setupBasicLayout run.
 * navController is shared by setupBasicLayout, onSupportNavigateUp and onOptionsItemSelected. Home
 * presses pop the back stack until the flow's root screen, where they close the activity.
 */
package org.lanvedor.myhealth.procedures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

public class ProcedureMultiFragmentHostActivity extends TitledMyChartActivity {
    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    /**
     * Decoded from the "FragmentType" extra. It stays Unknown when the extra is missing or is -1,
     * and setupNavigation then sets no graph.
     */
    FragmentsType fragmentType = FragmentsType.Unknown;
    /**
     * Set in onCreate when an appointment flow starts without a "CSN" extra. Like apptRescheduled,
     * it causes both setupNavigation and the action bar wiring in setupBasicLayout to be skipped.
     */
    boolean apptCanceled = false;
    boolean apptRescheduled = false;

    @Override
    protected int layoutID() {
        return R.layout.procedure_multifragment_host_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().hasExtra("FragmentType")) {
            // The -1 default matches Unknown's value, and valueOf also maps any other unmatched
            // number to Unknown.
            Integer type = getIntent().getIntExtra("FragmentType", -1);
            if (type != -1) {
                fragmentType = FragmentsType.valueOf(type);
            }
            // The reschedule check runs first, so an appointment launch that carries both
            // reschedule extras never counts as canceled, even without "CSN". Every other case,
            // including non-appointment types and Unknown, goes on to setupNavigation.
            if ((fragmentType == FragmentsType.AppointmentFragments) && getIntent().hasExtra("PreviousCSN") && getIntent().hasExtra("NewCsn")) {
                apptRescheduled = true;
            } else if ((fragmentType == FragmentsType.AppointmentFragments) &&
                    !(getIntent().hasExtra("CSN"))) {
                apptCanceled = true;
            } else {
                setupNavigation();
            }
            if (fragmentType == FragmentsType.AppointmentFragments) {
                // The listener is tied to this activity's lifecycle, so results are delivered only
                // while it is at least started. It is registered for every appointment launch,
                // even when no graph was loaded.
                getSupportFragmentManager().setFragmentResultListener("LinkedAppointmentCancelled", this,
                        (requestKey, result) -> {
                            boolean isLinkedApptCancelled = result.getBoolean("ProcedureLinkedAppointmentCancelled");
                            if (isLinkedApptCancelled) {
                                // Copies the fragment's "DATS" list into a new ArrayList, which
                                // the result intent carries back beside
                                // LinkedAppointmentCanceled=true.
                                final ArrayList<String> canceledDats = result.getStringArrayList("DATS");
                                ArrayList<String> filteredDats = new ArrayList<>();
                                filteredDats.addAll(canceledDats);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("LinkedAppointmentCanceled", true);
                                resultIntent.putStringArrayListExtra("DATS", filteredDats);
                                setResult(RESULT_OK, resultIntent);
                                // Finishing hands the result to the activity that started this one
                                // for a result. A false flag leaves this activity open.
                                finish();
                            }
                        });
                IntentFilter filter = new IntentFilter();
                filter.addAction("org.lanvedor.myhealth.procedures.appt_rescheduled");
                // Registered only for appointment flows, while onDestroy unregisters it for every
                // type.
                LocalBroadcastManager.getInstance(this).registerReceiver(appointmentRescheduledReceiver, filter);
            }
        }
    }

    @Override
    protected void displayData() {
        //intentionally blank
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void unpackInstanceState(final Bundle savedInstanceState) {
        //intentionally blank
    }

    @Override
    protected void packInstanceState(final Bundle out) {
        //intentionally blank
    }

    @Override
    protected Object packNonConfigurationInstance() {
        //intentionally blank
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj) {
        //intentionally blank
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appointmentRescheduledReceiver);
    }

    private void setupNavigation() {
        // All launch extras, FragmentType included, become the start arguments of the chosen
        // graph.
        Bundle fragmentArguments = getIntent().getExtras();
        // The layout must hold a NavHostFragment with id nav_host_fragment. Its controller is kept
        // for the action bar and menu handlers.
        NavHostFragment hostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);
        navController = hostFragment.getNavController();
        if (fragmentType != FragmentsType.Unknown) {
            switch (fragmentType) {
                case WayfindingFragments:
                    navController.setGraph(R.navigation.hospital_and_clinic_locations_nav_graph, fragmentArguments);
                    break;
                case AppointmentFragments:
                    navController.setGraph(R.navigation.surgery_appointment_nav_graph, fragmentArguments);
                    break;
                case EducationFragments:
                    // Education has two graphs. With a "CSN" extra, the surgery graph starts and
                    // receives the extras. Without it, the general patient education graph starts
                    // with no arguments.
                    if(fragmentArguments != null && fragmentArguments.containsKey("CSN"))
                        navController.setGraph(R.navigation.surgery_education_nav_graph, fragmentArguments);
                    else
                        navController.setGraph(R.navigation.patient_education_nav_graph, null);
                    break;
            }
        }
    }

    @Override
    protected void setupBasicLayout() {
        shc_enableHome();
        if ((fragmentType == FragmentsType.AppointmentFragments) && (apptCanceled || apptRescheduled)) {
            return; // Avoid setting up action bar with nav controller when linked appt rescheduled/canceled.
        }

            // Sets the title from each destination's label. An empty title is used when the label
            // is empty, so the previous screen's title is not kept.
            navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (!TextUtils.isEmpty(destination.getLabel())) {
                setTitle(destination.getLabel());
            } else {
                setTitle("");
            }
        });
        // Built with no top-level destinations, so every destination, the start one included,
        // shows an Up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder()
                .setFallbackOnNavigateUpListener(this::onSupportNavigateUp)
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController,
                appBarConfiguration);
    }

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, appBarConfiguration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current destination decides whether home pops one screen or closes the activity.
        int currentDestinationId = navController.getCurrentDestination().getId();
        // No case breaks after its home check. A non-home item falls through the later checks,
        // which also test only for home, and reaches the default, which passes it to the
        // superclass. For example, in a Wayfinding flow, home finishes the activity on the
        // locations list but pops one entry on a deeper screen.
        switch (fragmentType) {
            case WayfindingFragments:
                if (item.getItemId() == android.R.id.home) {
                    if (currentDestinationId != R.id.hospitalsAndClinicLocationsFragment) {
                        navController.popBackStack();
                    } else {
                        finish();
                    }
                    return true;
                }
            case AppointmentFragments:
                if (item.getItemId() == android.R.id.home) {
                    if (currentDestinationId != R.id.futureAppointmentFragment ) {
                        navController.popBackStack();
                    } else {
                        finish();
                    }
                    return true;
                }
            case EducationFragments:
                if (item.getItemId() == android.R.id.home) {
                    // Education has two possible root screens, one for each graph that
                    // setupNavigation can choose, and home on either one closes the activity.
                    if (currentDestinationId != R.id.patient_education_titles_fragment &&
                            currentDestinationId != R.id.careResLandingFragment) {
                        navController.popBackStack();
                    } else {
                        finish();
                    }
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns the reschedule broadcast sent by a fragment into this activity's result.
     */
    private final BroadcastReceiver appointmentRescheduledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result and finish are deferred to a lifecycle observer. If the activity is
            // already started, adding the observer replays events up to the current state, so
            // ON_START arrives at once. Otherwise the observer waits until the activity next
            // reaches STARTED.
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event.getTargetState() == Lifecycle.State.STARTED) {
                        // The observer removes itself first, so later starts cannot finish the
                        // activity again.
                        getLifecycle().removeObserver(this);
                        if (intent.getAction().equals("org.lanvedor.myhealth.procedures.appt_rescheduled")) {
                            String previousCsn = intent.getStringExtra("PreviousCSN");
                            String newCsn = intent.getStringExtra("NewCSN");
                            Intent resultIntent = new Intent();
                            // Passes the previous and new CSN values back with a
                            // LinkedAppointmentRescheduled flag. The flag tells this RESULT_OK
                            // apart from the cancel result, which carries
                            // LinkedAppointmentCanceled.
                            resultIntent.putExtra("NewCSN", newCsn);
                            resultIntent.putExtra("PreviousCSN", previousCsn);
                            resultIntent.putExtra("LinkedAppointmentRescheduled", true);
                            ProcedureMultiFragmentHostActivity.this.setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                }
            });
        }
    };

    /**
     * Maps the integer "FragmentType" extra to a flow. Each constant's value is the number it is
     * sent as.
     */
    public enum FragmentsType {
        AppointmentFragments(0),
        WayfindingFragments(1),
        EducationFragments(2),
        Unknown(-1);
        private final Integer value;

        FragmentsType(Integer val) {
            value = val;
        }

        /**
         * The reverse of getValue: 0 gives AppointmentFragments, 1 WayfindingFragments, 2
         * EducationFragments, and any other number, such as 7 or -1, gives Unknown. It overloads
         * Enum.valueOf(String) and does not replace it.
         */
        public static FragmentsType valueOf(int val) {
            switch (val) {
                case 0:
                    return AppointmentFragments;
                case 1:
                    return WayfindingFragments;
                case 2:
                    return EducationFragments;
                default:
                    return Unknown;
            }
        }

        public Integer getValue() {
            return this.value;
        }
    }
}
