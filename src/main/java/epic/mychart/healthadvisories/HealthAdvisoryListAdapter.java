/*
 * Fills one list row for a HealthAdvisory: the name in the title, the last-done date in the
 * subtitle, and a status line whose text and color depend on the advisory's status. For Overdue
 * and DueOn, a non-empty server due-date override wins over the formatted due date. Statuses
 * without their own case fall back to an unknown-status text built from the server's status text.
 */
package epic.mychart.healthadvisories;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.Date;
import java.util.List;

/** An adapter for working with {@link HealthAdvisory} items in a ListView. */
public class HealthAdvisoryListAdapter extends ListItemAdapter<HealthAdvisory>
{
  /** {@inheritDoc} */
  public HealthAdvisoryListAdapter(Context context, List<HealthAdvisory> items)
  {
    super(context, items);
  }

  /** {@inheritDoc} */
  protected void setView(int position, HealthAdvisory item, View view)
  {
    TextView itemView = (TextView) view.findViewById(R.id.ListItem_Title);
    itemView.setEllipsize(null);
    itemView.setSingleLine(false);
    itemView.setText(item.getName());
    
    itemView = (TextView) view.findViewById(R.id.ListItem_SubTitle);
    // Cleared first so the subtitle shows nothing, rather than earlier text, when there is no
    // last-done date.
    itemView.setText("");
    
    if (item.getLastDoneDate() != null)
    {
      itemView.setText(getContext().getString(R.string.advisories_lastdone, WPDate.DateToString(context, item.getLastDoneDate())));
    }
    
    itemView = (TextView) view.findViewById(R.id.ListItem_Date);
    
    // Stays the unknown color only in the default case, since every named status sets its own.
    int colorRes = R.color.HealthAdvisory_Unknown;
    String statusText;
    Date statusDate = item.getDueDate();
    String dueDateOverride = item.getDueDateOverride();
    
    switch (item.getStatus())
    {
      case Overdue:
        if (WPString.isNullOrEmpty(dueDateOverride))
        {
          // With neither an override nor a due date, the status line is left blank.
          if (statusDate == null) dueDateOverride = "";
          else dueDateOverride = String.format(getContext().getString(R.string.advisories_overdue), WPDate.DateToString(context, statusDate));
        }
        
        colorRes = R.color.HealthAdvisory_Overdue;
        statusText = dueDateOverride;
        break;
        
      case Satisfied:
        statusText = getContext().getString(R.string.advisories_satisfied);
        colorRes = R.color.HealthAdvisory_Completed;
        break;
        
      case DueOn:
        if (WPString.isNullOrEmpty(dueDateOverride))
        {
          if (statusDate == null) dueDateOverride = "";
          else dueDateOverride = String.format(getContext().getString(R.string.advisories_dueondate), WPDate.DateToString(context, statusDate));
        }
        
        colorRes = R.color.HealthAdvisory_Due;
        statusText = dueDateOverride;
        break;
        
      case DueSoon:
        // DueSoon never uses the override: it shows the dated due-soon text when a due date exists
        // and the plain due-soon text otherwise.
        statusText = (statusDate == null)
          ? getContext().getString(R.string.advisories_duesoon)
          : String.format(getContext().getString(R.string.advisories_duesoondate), WPDate.DateToString(context, statusDate));
        
        colorRes = R.color.HealthAdvisory_DueSoon;
        break;
        
      default:
        // Reached for NotDefined, which HealthAdvisory.setStatus assigns when the server value is
        // missing, empty or not a known status name.
        statusText = getContext().getString(R.string.advisory_status_unknown, item.getStatusText());
        break;
    }
    
    itemView.setTextColor(context.getResources().getColor(colorRes));
    itemView.setText(statusText);
  }
}
