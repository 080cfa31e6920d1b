/*
 * Renders one health advisory as a padded vertical card. The constructor inflates the layout.
 * setupLayout then fills the title, last-done line and status line from a HealthAdvisory, and
 * decides whether the scheduling and mark-complete buttons appear. The status text and color
 * follow the advisory's Status, except that a due-date override string wins for Due and Overdue
 * items. The scheduling button stores the mapped specialty in the SchedulingDataManager singleton
 * and starts ScheduleAppointmentActivity. The mark-complete button passes the text currently shown
 * in the status and last-done views to the enclosing HealthAdvisoriesFragment.
 */
package epic.mychart.healthadvisories2013;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.healthadvisories2013.HealthAdvisory.Status;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.util.Map;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentActivity;
import org.lanvedor.myhealth.scheduling.SchedulingDataManager;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitAppointmentType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialties;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialty;

public class HealthAdvisoryView extends LinearLayoutCompat
{
    public HealthAdvisoryView(Context context)
    {
        this(context, null);
    }

    public HealthAdvisoryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every instance gets the same inflated children and padding
     * whatever way it is created.
     */
    public HealthAdvisoryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The layout is inflated with this view as its root, so its children attach directly here
        // and the findViewById calls in setupLayout can find them.
        LayoutInflater.from(context).inflate(R.layout.health_advisory_view, this);
        setOrientation(VERTICAL);
        // 16 dp is converted to pixels for the screen density and used on all four sides.
        int halfSpacingDP = (int) WPUI.dpToPx(getContext(), 16.0F);
        setPadding(halfSpacingDP, halfSpacingDP, halfSpacingDP, halfSpacingDP);
    }

    /**
     * Each call clears the three text views and sets the visibility of every element it touches,
     * so running it again for another advisory leaves no text or buttons from the previous one.
     */
    public void setupLayout(final HealthAdvisory healthAdvisoryItem, Map<String, OrionVisitSpecialty> visitSpecialtyMapping)
    {
        TextView titleView = (TextView)findViewById(R.id.advisory_title);
        TextView lastDoneView = (TextView)findViewById(R.id.last_done_date);
        TextView statusView = (TextView)findViewById(R.id.advisory_status);
        Button markCompleteBtn = (Button) findViewById(R.id.complete_btn);
        Button apptScheduleBtn = (Button) findViewById(R.id.schedule_appointment_btn);

        // An empty status string later hides the status view, and gray is used unless an Overdue
        // branch switches to the overdue color.
        String statusString = "";
        int statusColor = R.color.shcGray;

        titleView.setText("");
        lastDoneView.setText("");
        statusView.setText("");

        Status status = healthAdvisoryItem.getStatus();
        final String visitId = healthAdvisoryItem.getSchedReasonForVisitId();
        // Scheduling is offered only when the specialty map has an entry for the advisory's
        // reason-for-visit id and the advisory is not Completed.
        if (visitSpecialtyMapping.containsKey(visitId) && status != Status.Completed) {
            // Show and configure appointment scheduling button.
            apptScheduleBtn.setVisibility(View.VISIBLE);
            apptScheduleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View buttonView) {
                    // The map is read again at tap time, so a key that maps to a null value, or
                    // one removed since setup, goes to the error branch instead of starting
                    // scheduling.
                    OrionVisitSpecialty originalVisitSpecialty =
                            visitSpecialtyMapping.get(visitId);
                    if (null != originalVisitSpecialty) {

                        // The single mapped specialty is wrapped in a specialties object because
                        // that is the type the scheduling singleton takes.
                        OrionVisitSpecialties visitSpecialties =
                                new OrionVisitSpecialties(originalVisitSpecialty);

                        // Set SchedulingDataManager with the specialties selected for this health advisory.
                        SchedulingDataManager.getInstance().setVisitSpecialties(visitSpecialties);

                        // Since there's no mapping between health advisory and specific visit
                        // type available, just pass first visit type.
                        OrionVisitAppointmentType visitType =
                                originalVisitSpecialty.getOrionVisitAppointmentTypes()[0];

                        // Launch scheduling workflow.
                        Intent apptScheduleIntent =
                                new Intent(HealthAdvisoryView.this.getContext(), ScheduleAppointmentActivity.class);

                        // Pass the selected visit type to the scheduling workflow.
                        apptScheduleIntent.putExtra("WORKFLOW_TITLE", "Make Appointment");
                        // The reason-for-visit line and value of the chosen visit type, plus the
                        // advisory's topic id, go to the scheduling activity as string-keyed
                        // extras alongside the workflow title.
                        apptScheduleIntent.putExtra("health_reminder_reason_for_visit_line",
                                visitType.getReasonForVisitLine());
                        apptScheduleIntent.putExtra("health_reminder_reason_for_visit_value",
                                visitType.getReasonForVisitValue());
                        apptScheduleIntent.putExtra("health_reminder_topic_id", healthAdvisoryItem.getTopicId());

                        HealthAdvisoryView.this.getContext().startActivity(apptScheduleIntent);
                    } else {
                        // No visit specialty mapped for this visit id.
                        MyChartFragment fragment = (MyChartFragment) FragmentManager.findFragment(buttonView);
                        // The error text and title come from string resources and are shown
                        // through the fragment that hosts the tapped button, which the cast
                        // requires to be a MyChartFragment.
                        String errorMessage =
                                HealthAdvisoryView.this.getContext().getString(R.string.advisory_appt_schedule_missing_provider);
                        String errorTitle =
                                HealthAdvisoryView.this.getContext().getString(R.string.dialog_title_we_are_sorry);
                        fragment.displayErrorMessage(errorMessage, errorTitle,false);
                    }
                }
            });
        } else {
            // Hide this button when no visit specialty is found for this health advisory or it is completed.
            apptScheduleBtn.setVisibility(View.GONE);
        }

        // Clearing ellipsize and single-line mode lets long advisory names wrap across lines
        // instead of being cut off.
        titleView.setEllipsize(null);
        titleView.setSingleLine(false);
        titleView.setText(healthAdvisoryItem.getName());

        // Addressed and Completed are excluded because their status strings below already show the
        // last-done date, so it would otherwise appear twice.
        if (healthAdvisoryItem.getLastDoneDate() != null && status != Status.Addressed && status != Status.Completed)
        {
            lastDoneView.setText(getContext().getString(R.string.advisories_lastdone, WPDate.DateToString(getContext(), healthAdvisoryItem.getLastDoneDate())));
            lastDoneView.setVisibility(VISIBLE);
        }
        else
        {
            lastDoneView.setVisibility(GONE);
        }

        // The override applies only to Due and Overdue. The literal "<blank>" in any letter case
        // becomes an empty string, which hides the status view. An overridden Overdue item still
        // turns the overdue color, while an overridden Due item stays gray.
        if (!WPString.isNullOrEmpty(healthAdvisoryItem.getDueDateOverride()) && (status == Status.Overdue || status == Status.Due)) {
            statusString = healthAdvisoryItem.getDueDateOverride();
            if(statusString.equalsIgnoreCase("<blank>")) statusString = "";
            if(status == Status.Overdue)
                statusColor = R.color.HealthAdvisory_Overdue;
        } else {
            // Most dated cases format a date with WPDate and fall back to the dateless resource
            // when the result is null or empty. For example, a Due item whose date formats to a
            // non-empty string gets advisory_status_duewithdate with that string substituted.
            switch (status) {
                case Due: {
                    String dueDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getDueDate());
                    if (WPString.isNullOrEmpty(dueDateString))
                        statusString = getContext().getString(R.string.advisory_status_due);
                    else
                        statusString = getContext().getString(R.string.advisory_status_duewithdate, dueDateString);
                    break;
                }
                case DueSoon:
                    String dueDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getDueDate());
                    if (WPString.isNullOrEmpty(dueDateString))
                        statusString = getContext().getString(R.string.advisory_status_duesoon);
                    else
                        statusString = getContext().getString(R.string.advisory_status_duesoonwithdate, dueDateString);
                    break;
                case Postponed:
                    String postponedDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getPostponedDate());
                    if (WPString.isNullOrEmpty(postponedDateString))
                        statusString = getContext().getString(R.string.advisory_status_postponed);
                    else
                        statusString = getContext().getString(R.string.advisory_status_postponedwithdate, postponedDateString);
                    break;
                case NotDue:
                    String notDueDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getDueDate());
                    if (WPString.isNullOrEmpty(notDueDateString))
                        statusString = getContext().getString(R.string.advisory_status_notdue);
                    else
                        statusString = getContext().getString(R.string.advisory_status_notduewithdate, notDueDateString);
                    break;
                case Addressed:
                    // Addressed and Completed show the last-done date, not the due date, as their
                    // date.
                    String addressedDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getLastDoneDate());
                    if (WPString.isNullOrEmpty(addressedDateString))
                        statusString = getContext().getString(R.string.advisory_status_addressed);
                    else
                        statusString = getContext().getString(R.string.advisory_status_addressedwithdate, addressedDateString);
                    break;
                case Completed:
                    String completedDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getLastDoneDate());
                    if (WPString.isNullOrEmpty(completedDateString))
                        statusString = getContext().getString(R.string.advisory_status_completed);
                    else
                        statusString = getContext().getString(R.string.advisory_status_completedwithdate, completedDateString);
                    break;
                // AgedOut and Excluded share the plain not-due text and never show a date.
                case AgedOut:
                case Excluded:
                    statusString = getContext().getString(R.string.advisory_status_notdue);
                    break;
                // Pending has no date and is shown as the completed text and the pending-review
                // text joined by a comma and a space.
                case Pending:
                    statusString = getContext().getString(R.string.advisory_status_completed) + ", " +
                            getContext().getString(R.string.advisory_status_pending_review);
                    break;
                case Overdue:
                    String overdueDateString = WPDate.DateToString(getContext(), healthAdvisoryItem.getDueDate());
                    if (WPString.isNullOrEmpty(overdueDateString))
                        statusString = getContext().getString(R.string.advisory_status_overdue);
                    else
                        statusString = getContext().getString(R.string.advisory_status_overduewithdate, overdueDateString);
                    // Overdue is the only switch case that changes the color.
                    statusColor = R.color.HealthAdvisory_Overdue;
                    break;
                // Any other status shows the advisory's raw status text inside the unknown-status
                // resource.
                default:
                    //shouldn't get here
                    statusString = getContext().getString(R.string.advisory_status_unknown, healthAdvisoryItem.getStatusText());
                    break;
            }
        }
        statusView.setTextColor(getContext().getColor(statusColor));
        // Overdue status text is also drawn in a semibold face, which is loaded through the
        // application context.
        if (status == Status.Overdue) {
            statusView.setTypeface(SHCCustomFont.fromString("sanspro_semibold", SHCApplication.getContext()));
        }
        if (TextUtils.isEmpty(statusString)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(statusString);
            statusView.setVisibility(View.VISIBLE);
        }

        // The advisory is kept as the button's tag, and the listener reads it back from the tag
        // rather than from the enclosing call.
        if(isMarkCompleteAvailable(healthAdvisoryItem)) {
            markCompleteBtn.setVisibility(VISIBLE);
            markCompleteBtn.setTag(healthAdvisoryItem);
            markCompleteBtn.setOnClickListener(v -> {
                HealthAdvisory selectedAdvisory = (HealthAdvisory)v.getTag();

                HealthAdvisory.Status advisoryStatus = selectedAdvisory.getStatus();
                String healthTopicName = selectedAdvisory.getName();
                String advisoryLastDone = "";
                // This repeats the condition that made the last-done view visible, so the text is
                // passed only when it is actually on screen and is empty otherwise.
                if (selectedAdvisory.getLastDoneDate() != null && advisoryStatus != Status.Addressed && advisoryStatus != Status.Completed) {
                    advisoryLastDone = lastDoneView.getText().toString();
                }
                // The status text is taken from the view, so it is exactly what the user saw,
                // including an override or an empty string.
                String advisoryStatusText = statusView.getText().toString();
                String healthTopicId = selectedAdvisory.getTopicId();
                // -1 means no last-done date; otherwise the value is the date in epoch
                // milliseconds.
                long lastDoneDate = -1;
                if (selectedAdvisory.getLastDoneDate() != null) {
                    lastDoneDate = selectedAdvisory.getLastDoneDate().getTime();
                }

                // The host fragment is found from the title view, and the cast requires it to be a
                // HealthAdvisoriesFragment.
                HealthAdvisoriesFragment advFrag = (HealthAdvisoriesFragment) FragmentManager.findFragment(titleView);
                advFrag.onMarkAsCompleteTapped(healthTopicName, advisoryLastDone, advisoryStatusText, healthTopicId, lastDoneDate);
            });
        } else {
            markCompleteBtn.setVisibility(GONE);
        }
    }

    /**
     * All five conditions must hold: the 2017 feature flag, non-null update info, permission to
     * mark complete, no update already pending, and an actionable advisory. Short-circuit
     * evaluation means getUpdateInfo is only dereferenced after the null check.
     */
    private boolean isMarkCompleteAvailable( HealthAdvisory advisory) {
        return WPUtil.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE) &&
                advisory.getUpdateInfo() != null &&
                advisory.getUpdateInfo().canMarkAsComplete() &&
                !advisory.getUpdateInfo().isUpdatePending() &&
                advisory.isActionable();
    }
}
