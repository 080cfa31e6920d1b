/*
 * Binds a list of appointment-scheduling tickets to rows with Schedule and optional Decline
 * buttons, drawing either a single visit or a bundle of visits per ticket. Each row's content
 * layout is tagged with its position, and the button handlers read that tag back to record the
 * adapter-wide selected position and which button was pressed last. That shared state decides the
 * highlight colours the next time rows are bound, and isDeclineButtonClicked exposes it to whoever
 * receives the forwarded click. The list is held by reference, so the owner changes it and the
 * adapter reads it on each bind.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

public class TicketsListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<OrionAppointmentSchedulingTicket> mSchedulingTickets;
    private LayoutInflater inflater;
    /**
     * Position of the row whose button was pressed last, or -1 before any press; one value for the
     * whole list, so only one row is highlighted at a time.
     */
    private int mSelectedPosition = -1;
    View.OnClickListener mTicketClickListener;
    /**
     * Fixed at construction and applied to every row alike: it decides whether the Decline button
     * is shown and wired.
     */
    private boolean canDeclineTicket = true;
    /**
     * Adapter-wide flags for the most recent press, not per row; getView reads
     * declineButtonClicked to choose which button of the selected row is drawn filled.
     */
    boolean declineButtonClicked = false, scheduleButtonClicked = false;

    /**
     * Keeps canDeclineTicket true and the listener null, so Decline is shown and presses only
     * update selection state.
     */
    public TicketsListAdapter(Context context, ArrayList<OrionAppointmentSchedulingTicket> tickets) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSchedulingTickets = tickets;
    }

    public TicketsListAdapter(Context context, ArrayList<OrionAppointmentSchedulingTicket> tickets,
                              boolean showDeclineButton, View.OnClickListener mTicketClickListener) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSchedulingTickets = tickets;
        canDeclineTicket = showDeclineButton;
        this.mTicketClickListener = mTicketClickListener;
    }
    @Override
    public int getCount() {
        return mSchedulingTickets.size();
    }

    @Override
    public Object getItem(int position) {
        return mSchedulingTickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the ticket.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets each view's text, visibility and colours
        // explicitly rather than relying on the inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_tickets_row, parent, false);
        }
        final OrionAppointmentSchedulingTicket schedulingTicket = (OrionAppointmentSchedulingTicket) getItem(position);

        ViewGroup regularTicketLayout = convertView.findViewById(R.id.regular_ticket_layout);
        ViewGroup bundleTicketLayout = convertView.findViewById(R.id.bundle_ticket_layout);

        ViewGroup ticketBorderLayout = convertView.findViewById(R.id.ticket_content_layout);
        Button scheduleButton = convertView.findViewById(R.id.schedule_button),
        declineButton = convertView.findViewById(R.id.decline_button);

        // The click handlers recover the row position from this tag, which lets a recycled row
        // report its current position instead of the one it was created for.
        ticketBorderLayout.setTag(position);
        scheduleButton.setTag(schedulingTicket);

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canDeclineTicket)
                {
                    declineButtonClicked = false;
                }
                scheduleButtonClicked = true;
                // Expects the button's grandparent to be the row's ticket_content_layout tagged
                // above; a layout change that moves the buttons deeper or shallower breaks this
                // cast or tag lookup.
                ViewGroup ticketContentLayout = (ViewGroup) v.getParent().getParent();
                int position = (int)ticketContentLayout.getTag();
                // The adapter does not redraw here; the new highlight appears only when getView
                // runs again for the affected rows.
                if(position != mSelectedPosition) {
                    mSelectedPosition = position;
                }

                // The forwarded view carries the ticket as its tag, so the listener can tell which
                // ticket was acted on, and isDeclineButtonClicked tells it which button.
                if(mTicketClickListener != null) {
                    mTicketClickListener.onClick(v);
                }
            }
        });

        if (canDeclineTicket) {
            declineButton.setTag(schedulingTicket);
            declineButton.setVisibility(View.VISIBLE);
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decline sets its flag and clears the schedule flag, so the two never read
                    // true together after a press through these handlers.
                    declineButtonClicked = true;
                    scheduleButtonClicked = false;
                    ViewGroup ticketContentLayout = (ViewGroup) v.getParent().getParent();
                    int position = (int)ticketContentLayout.getTag();
                    if(position != mSelectedPosition) {
                        mSelectedPosition = position;
                    }

                    if(mTicketClickListener != null) {
                        mTicketClickListener.onClick(v);
                    }
                }
            });
        } else {
            declineButton.setVisibility(View.GONE);
            // With Decline gone, the remaining Schedule button is centred in the button row.
            LinearLayout buttonsLayout = convertView.findViewById(R.id.buttons_layout);
            buttonsLayout.setGravity(Gravity.CENTER);
        }

        // Example: after Decline is pressed on row 3, mSelectedPosition is 3 and
        // declineButtonClicked is true, so row 3 gets the dark border with a filled dark Decline
        // and an outlined Schedule, while every other row takes the bright-gray branch.
        if(position == mSelectedPosition) {
            ticketBorderLayout.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
            if(declineButtonClicked) {
                declineButton.setBackgroundColor(mContext.getColor(R.color.veryDarkGray));
                declineButton.setTextColor(mContext.getColor(R.color.White));
                scheduleButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                scheduleButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            }else {
                scheduleButton.setBackgroundColor(mContext.getColor(R.color.veryDarkGray));
                scheduleButton.setTextColor(mContext.getColor(R.color.White));
                if (canDeclineTicket) {
                    declineButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                    declineButton.setTextColor(mContext.getColor(R.color.shcGray));
                }
            }
        }else {
            ticketBorderLayout.setBackground(mContext.getDrawable(R.drawable.shc_border_brightgray));
            scheduleButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
            scheduleButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            if (canDeclineTicket) {
                declineButton.setBackground(mContext.getDrawable(R.drawable.shc_border_darkgray));
                declineButton.setTextColor(mContext.getColor(R.color.veryDarkGray));
            }
        }
        if (!schedulingTicket.isBundleAppointment()) {

            TextView visitName = convertView.findViewById(R.id.visit_name);
            TextView providerName = convertView.findViewById(R.id.provider_name);
            TextView expireDate = convertView.findViewById(R.id.expire_date);
            TextView availableApptNumber = convertView.findViewById(R.id.available_appt_number);

            visitName.setText(schedulingTicket.getDisplayName());


            if (!TextUtils.isEmpty(schedulingTicket.getSpecialtyName())) {
                providerName.setVisibility(View.VISIBLE);
                providerName.setText(schedulingTicket.getSpecialtyName());
            } else {
                providerName.setVisibility(View.GONE);
            }

            if (schedulingTicket.getLimitedStandingOrder()) {
                // For a limited standing order the row shows how many occurrences remain, e.g. 2
                // remaining gives "2 appointment(s) available to schedule"; otherwise the line is
                // hidden.
                availableApptNumber.setText(String.valueOf(schedulingTicket.getRemainingOrderOccurrences()) + " appointment(s) available to schedule");
                availableApptNumber.setVisibility(View.VISIBLE);
            } else {
                availableApptNumber.setVisibility(View.GONE);
            }

            String expirationText = getTicketExpirationText(schedulingTicket);
            // An empty result from getTicketExpirationText, such as an unparseable date, hides the
            // expiry line rather than showing a bare label.
            if (!TextUtils.isEmpty(expirationText)) {
                expireDate.setVisibility(View.VISIBLE);
                expireDate.setText(expirationText);
            } else {
                expireDate.setVisibility(View.GONE);
            }
            bundleTicketLayout.setVisibility(View.GONE);
            regularTicketLayout.setVisibility(View.VISIBLE);
        }
        //For bundles, list each visit from multiAppointmentData
        else {
            ViewGroup bundleVisitsContainer = convertView.findViewById(R.id.bundle_visits_container);
            TextView expireDate = convertView.findViewById(R.id.bundle_expire_date);
            regularTicketLayout.setVisibility(View.GONE);
            // The bundle's component array is copied into a list; each component becomes one visit
            // line below.
            ArrayList<OrionPanelBundleComponentData> orionPanelBundleComponentData = new ArrayList<>(Arrays.asList(schedulingTicket.getMultiAppointmentData()));
            if (orionPanelBundleComponentData.size() > 0) {
                // Clearing first keeps a recycled row from stacking the visits of an earlier
                // ticket on top of this one's.
                if (bundleVisitsContainer.getChildCount() > 0) {
                    bundleVisitsContainer.removeAllViewsInLayout();
                }
                for (OrionPanelBundleComponentData orionPanelBundleComponentDatum : orionPanelBundleComponentData) {
                    // Each visit is a new PanelDescriptionVisitView set up with that component's
                    // visit type name.
                    ViewGroup layout = new PanelDescriptionVisitView(mContext);
                    ((PanelDescriptionVisitView) layout).setupLayout(orionPanelBundleComponentDatum.getVisitTypeName());
                    bundleVisitsContainer.addView(layout);
                }

                String expirationText = getTicketExpirationText(schedulingTicket);
                if (!TextUtils.isEmpty(expirationText)) {
                    expireDate.setVisibility(View.VISIBLE);
                    expireDate.setText(expirationText);
                } else {
                    expireDate.setVisibility(View.GONE);
                }
                bundleTicketLayout.setVisibility(View.VISIBLE);
            }
            bundleTicketLayout.setVisibility(View.VISIBLE);
            regularTicketLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Reads the ticket's to-date as yyyy-MM-dd and renders it as MM/dd/yy with a two-digit year,
     * prefixed by the "schedule before" string and two spaces.
     */
    private String getTicketExpirationText(OrionAppointmentSchedulingTicket schedulingTicket) {
    	  SimpleDateFormat dateIn = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
          SimpleDateFormat dateOut = new SimpleDateFormat("MM/dd/yy", Locale.US);
          // Parsing and formatting share the default time zone, so the calendar day read in is the
          // day written out.
          dateIn.setTimeZone(TimeZone.getDefault());
  		  dateOut.setTimeZone(TimeZone.getDefault());
  		  String expirationText = "";
  		  try {
  			  // A to-date not in yyyy-MM-dd form throws ParseException and the method returns the
  			  // empty string set above.
  			  Date expirationDate = dateIn.parse(schedulingTicket.getToDate());
  			  if (expirationDate != null) {
  				  expirationText = mContext.getString(R.string.invitation_schedule_before_date) + "  "+ dateOut.format(expirationDate);
  			  }
  			  else {
  				expirationText = mContext.getString(R.string.invitation_schedule_before_date)   + "  " + schedulingTicket.getToDate();  
  			  }
  		  }
  		  catch (ParseException e) {
  			  // an unparseable date leaves the text empty
  		  }
  		  return expirationText;
    }

    /**
     * Reports the last button pressed on any row, so it is meaningful when read in response to a
     * click forwarded from these handlers.
     */
    public boolean isDeclineButtonClicked() {
        return declineButtonClicked;
    }
}
