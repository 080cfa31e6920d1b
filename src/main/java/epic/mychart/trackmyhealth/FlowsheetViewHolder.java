package epic.mychart.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.Map;

/**
 * A view to display a flowsheet as a list item
 */
class FlowsheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private Flowsheet _flowsheet;
    private View _root;
    private TextView _titleView;
    private TextView _subtitleView;
    private View _startDateRoot;
    private TextView _startDate;
    private View _endDateRoot;
    private TextView _endDate;
    private String _separator;
    private IOnFlowsheetClickListener _listener;

    public FlowsheetViewHolder(View v)
    {
        super(v);

        _root = v.findViewById(R.id.wp_flowsheet_root);
        _titleView = (TextView) v.findViewById(R.id.wp_flowsheet_title);
        _subtitleView = (TextView) v.findViewById(R.id.wp_flowsheet_subtitle);
        _startDateRoot = v.findViewById(R.id.wp_flowsheet_start_date_root);
        _startDate = (TextView) v.findViewById(R.id.wp_flowsheet_start_date);
        _endDateRoot = v.findViewById(R.id.wp_flowsheet_end_date_root);
        _endDate = (TextView) v.findViewById(R.id.wp_flowsheet_end_date);
        // The whole item root takes clicks and forwards them to the listener given in
        // bindFlowsheet.
        _root.setOnClickListener(this);

        // Get the separator string.
        _separator = CustomStrings.get(v.getContext(), CustomStrings.StringType.ListSeparatorPrimary);
    }

    /**
     * Binds the view with the provided flowsheet
     * @param flowsheet The flowsheet to bind to the view
     */
    void bindFlowsheet(Flowsheet flowsheet, IOnFlowsheetClickListener listener)
    {
        // A holder is reused for different flowsheets, so the flowsheet and listener are replaced
        // on every bind.
        _flowsheet = flowsheet;
        _listener = listener;


        String name = flowsheet.getName();
        String details = getFlowsheetDetails(_flowsheet);

        _titleView.setText(name);

        if (!WPString.isNullOrWhiteSpace(details))
        {
            _subtitleView.setText(details);
            _subtitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            _subtitleView.setVisibility(View.GONE);
        }


        // Each date row is shown or hidden per flowsheet so that a reused holder does not keep the
        // previous item's date.
        if (flowsheet.getStartDate() != null)
        {
            String startDate = WPDate.DateToString(getContext(), flowsheet.getStartDate(), WPDate.DateFormatType.LONG);
            _startDate.setText(startDate);
            _startDateRoot.setVisibility(View.VISIBLE);
        }
        else
        {
            _startDateRoot.setVisibility(View.GONE);
        }

        if (flowsheet.getEndDate() != null)
        {
            String endDate = WPDate.DateToString(getContext(), flowsheet.getEndDate(), WPDate.DateFormatType.LONG);
            _endDate.setText(endDate);
            _endDateRoot.setVisibility(View.VISIBLE);
        }
        else
        {
            _endDateRoot.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Clicks before the first bind, or with a null listener, are ignored.
        if (_listener != null)
        {
            _listener.onClick(_flowsheet);
        }
    }

    /**
     * Gets the context for the entire view
     * @return The context
     */
    public Context getContext()
    {
        return _root.getContext();
    }

    /**
     * Listener for clicks on a flowsheet item.
     */
    interface IOnFlowsheetClickListener
    {
        void onClick(Flowsheet flowsheet);
    }

    /**
     * Get the flowsheet details of a flowsheet
     * @param flowsheet The flowsheet
     * @return The row names of the flowsheet joined by the separator
     */
    private String getFlowsheetDetails(Flowsheet flowsheet)
    {
        // Example: a group with rows systolic, diastolic and Weight, on a flowsheet with blood
        // pressure, gives the blood pressure label, the separator, then "Weight".
        StringBuilder details = new StringBuilder();
        Map<String, FlowsheetRow> rowMap = flowsheet.getRowMap();
        boolean hasBloodPressure = flowsheet.hasBloodPressure();

        for (FlowsheetRowGroup group: flowsheet.getRowGroups())
        {
            // Pair tracking resets for each group, so a systolic row and a diastolic row only pair
            // within one group.
            boolean isFoundSystolic = false;
            boolean isFoundDiastolic = false;

            for (String rowId: group.getRowIds())
            {
                // Every row id in a group must be present in the row map; a missing id yields null
                // and the calls below throw.
                FlowsheetRow row = rowMap.get(rowId);

                // When the flowsheet has no blood pressure, systolic and diastolic rows are listed
                // by their own names.
                if (hasBloodPressure && (row.isSystolic() || row.isDiastolic()))
                {
                    if (row.isSystolic())
                    {
                        isFoundSystolic = true;
                    }
                    else if (row.isDiastolic())
                    {
                        isFoundDiastolic = true;
                    }

                    // One label is added per complete pair, at the point the pair completes. A
                    // lone systolic or diastolic row adds nothing.
                    if (isFoundSystolic && isFoundDiastolic)
                    {
                        appendNewText(details, getContext().getString(R.string.wp_flowsheet_blood_pressure));
                        // Start looking for the next systolic/diastolic pair
                        isFoundSystolic = false;
                        isFoundDiastolic = false;
                    }
                }
                else
                {
                    appendNewText(details, row.getName());
                }
            }
        }
        return details.toString();
    }

    /**
     * Helper method: Append a new string to the details builder, separated from earlier text.
     * @param details A string builder to append the new string to
     * @param newString A string value of the new string
     */
    private void appendNewText(StringBuilder details, String newString)
    {
        // The separator goes only between items, never before the first.
        if (details.length() != 0)
            details.append(_separator);
        details.append(newString);
    }
}
