/*
 * Renders one scheduling ticket as a row with a Schedule button and an optional Decline button.
 * The row fills either a regular layout (visit name, specialty, remaining occurrences, expiry date
 * and a collapsible instruction) or a bundle layout (one PanelDescriptionVisitView per component
 * plus an expiry date). The constructor inflates the row into this view, and setupLayout must run
 * before any click or updateBackground call, because it sets the context, ticket and button fields
 * those use. A button click records which button was pressed and marks the row selected. It then
 * passes the button, tagged with this row, to the shared listener and restyles the row.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

/**
 * View for a Ticket
 */

public class TicketsView extends LinearLayoutCompat {

    /**
     * A wrapped instruction of three or more lines is clipped to this many lines and gets a
     * read-more toggle.
     */
    private static final int SHORTENED_PATIENT_INSTRUCTION_MAX_LINES = 2;

    /**
     * Set only in setupLayout and used for every string, color and drawable lookup, so it is null
     * until that method runs.
     */
    Context mContext;
    /** see if Ticket was selected by user **/
    private boolean mSelected = false;
    /** Can user decline the ticket? **/
    private boolean canDeclineTicket = true;
    /** Ticket object **/
    OrionAppointmentSchedulingTicket mSchedulingTicket;

    /**
     * Container whose border drawable shows whether this row is selected.
     */
    ViewGroup borderedContentLayout;
    /** Schedule button **/
    Button scheduleButton;
    /** Decline Ticket button **/
    Button declineButton;
    /** Layout inflater **/
    private LayoutInflater inflater;
    /**
     * After any button click exactly one of these two flags is true: each listener sets its own
     * flag, and the decline flag can only become true when the decline listener is installed.
     */
    boolean declineButtonClicked = false;
    boolean scheduleButtonClicked = false;

    /**
     * Shared listener, usually the owning page, that receives the clicked button so it can track a
     * single selection across rows.
     */
    View.OnClickListener mTicketClickListener;

    public TicketsView(Context context) {
        this(context, null);
    }

    public TicketsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this view as the root attaches the row's children here, which lets
     * setupLayout find them with findViewById.
     */
    public TicketsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_tickets_row, this);
    }

    /**
     * Binds one ticket to the inflated views and wires the buttons. canDeclineTicket decides
     * whether the Decline button is shown and styled at all. The bundle branch empties its
     * container before adding component rows, so calling this again does not duplicate them.
     */
    public void setupLayout(Context context,
                            OrionAppointmentSchedulingTicket schedulingTicket, boolean canDeclineTicket,
                            View.OnClickListener ticketClickListener) {

        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSchedulingTicket = schedulingTicket;
        this.canDeclineTicket = canDeclineTicket;
        mTicketClickListener = ticketClickListener;
        borderedContentLayout = findViewById(R.id.ticket_content_layout);
        scheduleButton = findViewById(R.id.schedule_button);
        declineButton = findViewById(R.id.decline_button);

        ViewGroup regularTicketLayout = findViewById(R.id.regular_ticket_layout);
        ViewGroup bundleTicketLayout = findViewById(R.id.bundle_ticket_layout);

        // setup Schedule button
        scheduleButton.setTag(this);
        // The tag set just above lets the listener recover this TicketsView from the clicked
        // button.
        scheduleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the decline flag sends updateBackground into its schedule-highlight
                // branch. A row that was last declined and is then scheduled switches its
                // highlight to the Schedule button.
                if (TicketsView.this.canDeclineTicket) {
                    declineButtonClicked = false;
                }
                scheduleButtonClicked = true;
                mSelected = true;
                // The listener runs before the restyle. If the page resets its previously selected
                // row and that row is this one, the reset is overwritten by the highlight below.
                if (mTicketClickListener != null) {
                    mTicketClickListener.onClick(view);
                }
                updateBackground(mSelected);
            }
        });

        // setup Decline button
        if (canDeclineTicket) {
            // Tagged the same way as the Schedule button, so the page handles both buttons with
            // one onClick.
            declineButton.setTag(this);
            declineButton.setVisibility(VISIBLE);
            declineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    declineButtonClicked = true;
                    scheduleButtonClicked = false;
                    mSelected = true;
                    if (mTicketClickListener != null) {
                        mTicketClickListener.onClick(view);
                    }
                    updateBackground(mSelected);
                }
            });
        } else {
            // remove declineButton from display if Decline Reasons is 0
            declineButton.setVisibility(GONE);
            // center scheduleButton
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.buttons_layout);
            // With the Decline button gone, centering the button row keeps the lone Schedule
            // button in the middle.
            linearLayout.setGravity(Gravity.CENTER);
        }

        // Bundle tickets list their component visits instead of a single visit's details, so each
        // kind gets its own layout and the other one is hidden.
        if (!mSchedulingTicket.isBundleAppointment()) {
            // initialize views for regular ticket layout
            TextView visitName = findViewById(R.id.visit_name);
            TextView providerName = findViewById(R.id.provider_name);
            TextView expireDate = findViewById(R.id.expire_date);
            TextView instruction = findViewById(R.id.instruction_message);
            final TextView expandableInstructionTV = findViewById(R.id.expandable_instruction_button);
            TextView availableApptNumber = findViewById(R.id.available_appt_number);
            ViewGroup ticketInstructionLayout = findViewById(R.id.ticket_instruction_layout);

            visitName.setText(mSchedulingTicket.getDisplayName());

            if (!TextUtils.isEmpty(mSchedulingTicket.getSpecialtyName())) {
                providerName.setVisibility(VISIBLE);
                providerName.setText(mSchedulingTicket.getSpecialtyName());
            } else {
                providerName.setVisibility(GONE);
            }

            // Limited standing orders only have a limited number of appointments available.
            if (mSchedulingTicket.getLimitedStandingOrder()) {
                // For example, a remaining count of 3 shows "3 appointment(s) available to
                // schedule".
                availableApptNumber.setText(mSchedulingTicket.getRemainingOrderOccurrences()
                        + " appointment(s) available to schedule");
                availableApptNumber.setVisibility(VISIBLE);
            } else {
                availableApptNumber.setVisibility(GONE);
            }

            // TICKET EXPIRATION DATE
            String ticketExpireDateText = getTicketExpirationText(mSchedulingTicket);
            // An empty string means the end date could not be parsed, so the line is hidden rather
            // than shown blank.
            if (!TextUtils.isEmpty(ticketExpireDateText)) {
                expireDate.setVisibility(VISIBLE);
                expireDate.setText(ticketExpireDateText);
            } else {
                expireDate.setVisibility(GONE);
            }

            // TICKET INSTRUCTION MESSAGE
            String instructionMessage = mSchedulingTicket.getInstruction();
            if (TextUtils.isEmpty(instructionMessage)) {
                ticketInstructionLayout.setVisibility(GONE);
            } else {
                instruction.setText(instructionMessage);
                // Posting defers the check until the TextView has been laid out. Before layout,
                // getLineCount does not yet reflect how the text wraps.
                instruction.post(() -> {
                    if (instruction.getLineCount() > SHORTENED_PATIENT_INSTRUCTION_MAX_LINES) {
                        instruction.setMaxLines(SHORTENED_PATIENT_INSTRUCTION_MAX_LINES);
                        expandableInstructionTV.setVisibility(VISIBLE);
                        expandableInstructionTV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toggle's current label sets the direction. If it reads the
                                // read-more string, the text expands to unlimited lines and the
                                // label and arrow switch to show-less. Otherwise the text
                                // collapses back to two lines. The first tap expands only if the
                                // label starts as the read-more string.
                                if (expandableInstructionTV.getText().equals(mContext.getString(R.string.scheduling_read_more_patient_instruction))) {
                                    expandableInstructionTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_collapse_up_arrow, 0);
                                    expandableInstructionTV.setText(mContext.getString(R.string.scheduling_show_less_patient_instruction));
                                    instruction.setMaxLines(Integer.MAX_VALUE);
                                } else {
                                    expandableInstructionTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_expand_down_arrow, 0);
                                    expandableInstructionTV.setText(mContext.getString(R.string.scheduling_read_more_patient_instruction));
                                    instruction.setMaxLines(SHORTENED_PATIENT_INSTRUCTION_MAX_LINES);
                                }
                            }
                        });

                    }
                });
            }

            bundleTicketLayout.setVisibility(GONE);
            regularTicketLayout.setVisibility(VISIBLE);
        } else {
            //initialize views for Bundle Ticket Layout
            ViewGroup bundleVisitLayout = findViewById(R.id.bundle_visits_container);
            TextView bundleExpireDate = findViewById(R.id.bundle_expire_date);
            regularTicketLayout.setVisibility(GONE);

            // Components come straight from the ticket's multi-appointment array, and their order
            // sets the display order.
            OrionPanelBundleComponentData[] ticketBundleMultiAppointmentData = schedulingTicket.getMultiAppointmentData();
            List<OrionPanelBundleComponentData> ticketBundleMultiAppointmentDataList
                    = new ArrayList<>(Arrays.asList(ticketBundleMultiAppointmentData));

            // Display bundle components
            if (ticketBundleMultiAppointmentDataList.size() > 0) {
                // Removing old children keeps a repeated setup from stacking a second set of
                // component rows.
                if (bundleVisitLayout.getChildCount() > 0) {
                    bundleVisitLayout.removeAllViewsInLayout();
                }

                for (OrionPanelBundleComponentData componentData : ticketBundleMultiAppointmentDataList) {
                    // Each component gets its own row labeled only with its visit type name.
                    PanelDescriptionVisitView bundleComponentLayout = new PanelDescriptionVisitView(mContext);
                    bundleComponentLayout.setupLayout(componentData.getVisitTypeName());
                    bundleVisitLayout.addView(bundleComponentLayout);
                }

                //TICKET EXPIRATION DATE
                String bundleTicketExpireDateText = getTicketExpirationText(mSchedulingTicket);
                if (!TextUtils.isEmpty(bundleTicketExpireDateText)) {
                    bundleExpireDate.setVisibility(VISIBLE);
                    bundleExpireDate.setText(bundleTicketExpireDateText);
                } else {
                    bundleExpireDate.setVisibility(GONE);
                }
                bundleTicketLayout.setVisibility(VISIBLE);

            }
            // The bundle layout is shown even when there are no components, in which case the
            // expiry line keeps whatever state the layout file gives it.
            bundleTicketLayout.setVisibility(VISIBLE);
            regularTicketLayout.setVisibility(GONE);
        }
    }

    private String getTicketExpirationText(OrionAppointmentSchedulingTicket ticket) {
        // Parses the ticket's year-month-day end date and reformats it as month/day/two-digit-year
        // after the schedule-before label, with two spaces between them.
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat mediumDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
        // Both formats use the same default time zone, so parsing and formatting agree and the
        // displayed day does not shift.
        shortDateFormat.setTimeZone(TimeZone.getDefault());
        mediumDateFormat.setTimeZone(TimeZone.getDefault());
        String expireDateText = "";
        try {
            Date ticketEndDate = shortDateFormat.parse(ticket.getToDate());
            // If parse returns null instead of throwing, the raw end-date string is shown
            // unformatted after the label.
            if (ticketEndDate != null) {
                expireDateText = mContext.getString(R.string.invitation_schedule_before_date) + "  " + mediumDateFormat.format(ticketEndDate);
            } else {
                expireDateText = mContext.getString(R.string.invitation_schedule_before_date) + "  " + ticket.getToDate();
            }
        } catch (ParseException e) {
            // leave the text empty when the date cannot be parsed
        }

        // The result is empty only when parsing throws, and both callers treat empty as "hide the
        // date".
        return expireDateText;
    }

    /**
     * Lets the page read the ticket bound to a clicked row.
     */
    protected OrionAppointmentSchedulingTicket getSchedulingTicket() {
        return mSchedulingTicket;
    }

    /**
     * When selected, the container gets the dark border and the clicked button is filled dark with
     * white text, while the other button is outlined. When not selected, the container gets the
     * bright border and both buttons are outlined. The Decline button is restyled only when it can
     * be shown, since otherwise it is hidden.
     */
    protected void updateBackground(boolean isSelected) {
        if (isSelected) {
            borderedContentLayout.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
            // This flag alone picks which button is filled, so it must be set before this call, as
            // both click listeners do.
            if (declineButtonClicked) {
                declineButton.setBackgroundColor(mContext.getColor(R.color.veryDarkGray));
                declineButton.setTextColor(mContext.getColor(R.color.White));
                scheduleButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                scheduleButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            } else {
                scheduleButton.setBackgroundColor(mContext.getColor(R.color.veryDarkGray));
                scheduleButton.setTextColor(mContext.getColor(R.color.White));
                if (canDeclineTicket) {
                    declineButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                    declineButton.setTextColor(mContext.getColor(R.color.shcGray));
                }
            }

        } else {
            // not selected
            borderedContentLayout.setBackground(mContext.getDrawable(R.drawable.shc_border_brightgray));
            scheduleButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
            scheduleButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            // Decline button is shown only if Decline reasons > 0
            if (canDeclineTicket) {
                declineButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                declineButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            }

        }
    }

    /**
     * Read by the page right after a click to learn whether the user chose to decline rather than
     * schedule.
     */
    public boolean isDeclineButtonClicked() {
        return declineButtonClicked;
    }
}
