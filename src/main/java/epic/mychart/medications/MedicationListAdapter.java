package epic.mychart.medications;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.customadapters.ListItemHolder;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.StatusIndicator;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;

/**
 * An adapter implementation for the Medication class. Defines how to generate list cell views
 * for medications.
 *
 */
public class MedicationListAdapter extends ListItemAdapter<Medication>
{
    /**
     * Whether prescription renewals are allowed.
     */
    private final boolean allowRxRefill;


    /**
     * Stays null until setPendingRenewals is called; while null, no row is matched against pending
     * renewals.
     */
    ArrayList<OrionMedicationRenewal> pendingRenewals;
    /**
     * Prepares a new {@link MedicationListAdapter} instance.
     * @param context The context this adapter will be used in.
     * @param medications The list of medications to construct views for.
     * @param allowRxRefill Whether prescription renewals are allowed.
     */
    public MedicationListAdapter(Context context, List<Medication> medications, boolean allowRxRefill)
    {
        super(context, medications);
        this.allowRxRefill = allowRxRefill;
    }


    public void setPendingRenewals(OrionMedicationRenewal[] renewals){
        // Copies the array into a new list, so later changes to the array do not show here. The
        // array must not be null.
        pendingRenewals = new ArrayList<>(Arrays.asList(renewals));
    }

    @Override
    protected Object getHolder(View view)
    {
        return new ListItemHolder(view);
    }

    @Override
    protected void setViewFromHolder(int position, Medication medication, Object holder, Context context)
    {
        ListItemHolder itemHolder = (ListItemHolder)holder;

        // Set the medication name.
        String name = MedicationDisplayManager.getDisplayName(medication);
        itemHolder.text.setText(name);

        /* start date */
        /* A future med is one that will start later today or in the future.  A med's start date can be
           happening today but its hours/mins are after now (later today), which means we should show a
           warning indicating a future start date. */
        boolean futureMed = false;
        if (medication.getStartDate() != null)
        {
            futureMed = medication.getStartDate().after(new Date());
        }
        if (medication.getStartDate() != null)
        {
            futureMed = medication.getStartDate().after(new Date());
        }


        // Get more medication details if they exist.
        String details = MedicationDisplayManager.getMedicationDescription(medication, this.context);
        // An empty description falls through to the update or future-start check below.
        if (details.length() > 0)
        {
            itemHolder.detailedText.setText(details);
            itemHolder.detailedText.setVisibility(View.VISIBLE);
        }
        // Otherwise display the update available text if there is a HH update available for this medication.
        else if (medication.hasPendingUpdate() || futureMed)
        {
            // Only reached when the medication has no description text.
            itemHolder.detailedText.setText(R.string.medicationbody_updateAvailable);
            itemHolder.detailedText.setVisibility(View.VISIBLE);
        }
        // Or leave the details text blank if there is no information available.
        else
        {
            itemHolder.detailedText.setVisibility(View.GONE);
        }


        // Rows get either a renewal status indicator or a warning icon, never both.
        if(!(medication.hasPendingUpdate() || futureMed))
        {
            // Status 0 = renewal available, 1 = renewal unavailable, 2 = renewal requested.
            StatusIndicator refillStatus = new StatusIndicator(1, "renewal unavailable");
            // Stays empty unless a pending renewal matches this medication.
            String date ="";
            //If Available to refill
            if (allowRxRefill)
            {
                PatientAccess currPat = WPUtil.getCurrentPatient();
                // A null current patient does not block renewal; only an admitted patient or a
                // medication that cannot be refilled does.
                if ((currPat != null && currPat.isAdmitted()) || !medication.canRefill())
                {
                    refillStatus = new StatusIndicator(1, "renewal unavailable");
                }
                else
                {
                    refillStatus = new StatusIndicator(0, "renewal available");
                }
            }

            // Only rows already marked available are checked, so "requested" can replace only
            // "available".
            if(refillStatus.mStatus == 0 && pendingRenewals != null){

                // Renewals are matched on product name, a space, then dosage, compared exactly.
                // For example, "Lisinopril" and "10 mg" match a renewal named "Lisinopril 10 mg".
                String medicationName = medication.getProductName() + " " +medication.getDosageInfo();
                if(TextUtils.isEmpty(medicationName))
                    medicationName = medication.getName();
                for(OrionMedicationRenewal renewal: pendingRenewals) {
                    String pendingRenewal = renewal.getMedicationName();
                    // The first matching renewal wins, and its request date is the one shown.
                    if (pendingRenewal.equals(medicationName)){
                        refillStatus = new StatusIndicator(2, "renewal requested ");
                        date = renewal.getRenewReqDate();
                        break;
                    }
                }
            }

            switch (refillStatus.mStatus){
                case 0:
                    itemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcGreen));
                    itemHolder.itemStatusText.setText(refillStatus.mDescription);
                    break;

                case 1:
                    itemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcRed));
                    itemHolder.itemStatusText.setText(refillStatus.mDescription);
                    break;

                case 2:
                    itemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcYellow));
                    // The request date follows the description.
                    String refillStatuswithDate = refillStatus.mDescription + " " + date;
                    itemHolder.itemStatusText.setText(refillStatuswithDate);
                    break;
                // Unknown renewal status
                default:
                    itemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcRed));
                    break;
            }

            itemHolder.indicator.setVisibility(View.VISIBLE);
            itemHolder.itemStatusText.setVisibility(View.VISIBLE);
            // Row views are reused, and the warning branch makes the icon visible, so each branch
            // must set it explicitly.
            itemHolder.icon.setVisibility(View.GONE);
        }
        // Set the warning icons for medications with pending HH updates or future start dates.
        else
        {
            // show warning icon for this item
            itemHolder.icon.setImageResource(R.drawable.icon_warning);
            itemHolder.icon.setVisibility(View.VISIBLE);
            itemHolder.indicator.setVisibility(View.GONE);
            itemHolder.itemStatusText.setVisibility(View.GONE);
            // Gives the warning icon a spoken description for accessibility.
            itemHolder.icon.setContentDescription(getWarningIconContentDescription(futureMed, medication.hasPendingUpdate(), medication.getStartDate()));
        }

        // Do not display date information.
        itemHolder.date.setVisibility(View.GONE);
    }

    private String getWarningIconContentDescription(boolean isFutureDate, boolean isUpdatePending, Date startDate) {
        String description = "";
        // A pending update takes precedence over a future start date when both apply.
        if(isUpdatePending) description = context.getString(R.string.wp_medications_pendinghhupatecondesc);
        else if(isFutureDate) description = String.format(context.getString(R.string.wp_medications_futurestartdatecondesc), startDate);
        return description;
    }

    public ArrayList<OrionMedicationRenewal> getPendingRenewals(){
        // Returns the adapter's own list, not a copy, or null if none was set.
        return pendingRenewals;
    }
}
