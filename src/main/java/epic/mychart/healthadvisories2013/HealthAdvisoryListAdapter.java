/*
 * Binds HealthAdvisory rows for the 2013 list. getHolder looks up the title, last-done and date
 * views once per row view and keeps them in a ViewHolder, and setViewFromHolder fills them for
 * each item. The name goes in the title. The last-done line is shown only for statuses other than
 * Addressed and Completed, whose status line carries that date instead. The status line's text and
 * color come from a server due-date override, used only for Overdue and Due, and otherwise from a
 * per-status choice between a dated and an undated string.
 */
package epic.mychart.healthadvisories2013;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.healthadvisories2013.HealthAdvisory.Status;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.List;

/** An adapter for working with {@link HealthAdvisory} items in a ListView. */
public class HealthAdvisoryListAdapter extends ListItemAdapter<HealthAdvisory>
{
  /** Creates a new instance of the {@link HealthAdvisoryListAdapter} class.
   * 
   * @param context The context for the adapter.
   * @param items The items to apply to this adapter.*/
  public HealthAdvisoryListAdapter(Context context, List<HealthAdvisory> items)
  {
    super(context, items);
  }

  @Override
  protected Object getHolder(View view)
  {
    ViewHolder holder = new ViewHolder();
    
    holder.TitleView = (TextView) view.findViewById(R.id.ListItem_Title);
    holder.LastDoneView = (TextView) view.findViewById(R.id.ListItem_SubTitle);
    holder.DateView = (TextView) view.findViewById(R.id.ListItem_Date);
    
    return holder;
  }

  @Override
  protected void setViewFromHolder(int position, HealthAdvisory item, Object viewHolder, Context context)
  {
    ViewHolder holder = (ViewHolder) viewHolder;
    
    TextView itemView = holder.TitleView;
    itemView.setEllipsize(null);
    itemView.setSingleLine(false);
    itemView.setText(item.getName());
    
    Status status = item.getStatus();
    
    itemView = holder.LastDoneView;
    // Cleared first so the line is empty, not left with earlier text, when the condition below
    // fails.
    itemView.setText("");
    if (item.getLastDoneDate() != null && status != Status.Addressed && status != Status.Completed)
    {
      itemView.setText(getContext().getString(R.string.advisories_lastdone, WPDate.DateToString(this.context, item.getLastDoneDate())));
    }
    
    itemView = holder.DateView;
    
    int colorRes = R.color.HealthAdvisory_Unknown;
    String statusText;
    
    // Example: an Overdue item with override "See your doctor" shows that text in the overdue
    // color, while a DueSoon item with the same override ignores it and goes to the switch.
    if (!WPString.isNullOrEmpty(item.getDueDateOverride()) &&
      (status == Status.Overdue || status == Status.Due))
    {
      statusText = item.getDueDateOverride();
      // The literal "<blank>" means an empty status line, yet it still takes the override path, so
      // the due date is not shown.
      if (statusText.equalsIgnoreCase("<blank>")) statusText = "";
      
      if (status == Status.Overdue)
        colorRes = R.color.HealthAdvisory_Overdue;
      else
        colorRes = R.color.HealthAdvisory_Due;
    }
    else
    {
      switch (status)
      {
        case Overdue:
          // When the formatted date is null or empty, the undated overdue text is used; otherwise
          // the date is placed into the with-date string.
          String date = WPDate.DateToString(this.context, item.getDueDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_overdue);
          else
            statusText = getContext().getString(R.string.advisory_status_overduewithdate, date);
          
          colorRes = R.color.HealthAdvisory_Overdue;
          break;
          
        case Due:
          date = WPDate.DateToString(this.context, item.getDueDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_due);
          else
            statusText = getContext().getString(R.string.advisory_status_duewithdate, date);
          
          colorRes = R.color.HealthAdvisory_Due;
          break;
          
        case DueSoon:
          colorRes = R.color.HealthAdvisory_DueSoon;
          
          date = WPDate.DateToString(this.context, item.getDueDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_duesoon);
          else
            statusText = getContext().getString(R.string.advisory_status_duesoonwithdate, date);
          break;
          
        case Postponed:
          colorRes = R.color.HealthAdvisory_Postponed;
          
          // Postponed is the only case that formats the postponed date rather than the due date or
          // the last-done date.
          date = WPDate.DateToString(this.context, item.getPostponedDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_postponed);
          else
            statusText = getContext().getString(R.string.advisory_status_postponedwithdate, date);
          break;
          
        case NotDue:
          colorRes = R.color.HealthAdvisory_NotDue;
          
          date = WPDate.DateToString(this.context, item.getDueDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_notdue);
          else
            statusText = getContext().getString(R.string.advisory_status_notduewithdate, date);
          break;
          
        case Addressed:
          colorRes = R.color.HealthAdvisory_Addressed;
          
          // Addressed and Completed show the last-done date here, which is why the last-done line
          // above is left empty for them.
          date = WPDate.DateToString(this.context, item.getLastDoneDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_addressed);
          else
            statusText = getContext().getString(R.string.advisory_status_addressedwithdate, date);
          break;
          
        case Completed:
          colorRes = R.color.HealthAdvisory_Completed;
          
          date = WPDate.DateToString(this.context, item.getLastDoneDate());
          if (WPString.isNullOrEmpty(date))
            statusText = getContext().getString(R.string.advisory_status_completed);
          else
            statusText = getContext().getString(R.string.advisory_status_completedwithdate, date);
          break;
          
        // AgedOut and Excluded share the never-due color but reuse the undated not-due text, with
        // no date at all.
        case AgedOut:
        case Excluded:
          colorRes = R.color.HealthAdvisory_NeverDue;
          statusText = getContext().getString(R.string.advisory_status_notdue);
          break;
          
        // Any other status keeps the unknown color and shows the server's status text inside the
        // unknown-status string.
        default:
          statusText = getContext().getString(R.string.advisory_status_unknown, item.getStatusText());
          break;
      }
    }
    
    itemView.setTextColor(this.context.getResources().getColor(colorRes));
    itemView.setText(statusText);
  }
  
  /** Holds the views of a list item. */
  private class ViewHolder
  {
    /**
     * These three views are looked up once in getHolder, so setViewFromHolder reads them without
     * calling findViewById.
     */
    TextView TitleView;
    TextView LastDoneView;
    TextView DateView;
  }
}
