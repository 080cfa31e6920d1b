/*
 * Binds each HealthIssue to a list row. The name is shown as wrapping main text. When a date is
 * present, a noted-date line built from the healthissues_notedlabel format string is added.
 * getHolder reuses a ListTextItemHolder kept in the view's tag or creates one, and visibility is
 * set on both branches so recycled rows carry nothing over.
 */
package epic.mychart.healthsummary;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListTextItemAdapter;
import epic.mychart.customadapters.ListTextItemHolder;
import epic.mychart.utilities.WPDate;

import java.util.List;

/**
 * An adapter to aid in displaying health_issues information.
 */
public class HealthIssueListAdapter extends ListTextItemAdapter<HealthIssue>
{
    public HealthIssueListAdapter(Context context, List<HealthIssue> healthIssues)
    {
        super(context, healthIssues);
    }

    @Override
    protected Object getHolder(View view)
    {
        ListTextItemHolder holder = (ListTextItemHolder) view.getTag();

        if (holder == null)
        {
            holder = new ListTextItemHolder(view);
        }

        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, HealthIssue healthIssue, Object holderObject, Context context)
    {
        ListTextItemHolder holder = (ListTextItemHolder) holderObject;

        // let the name wrap over multiple lines
        holder.text.setEllipsize( null );
        holder.text.setSingleLine( false );

        holder.text.setText(healthIssue.getName());

        // A null date hides the detail line; an issue still holding the constructor's epoch date
        // shows it.
        if(healthIssue.getDate() != null)
        {
            holder.detailedText.setVisibility(View.VISIBLE);
            // The date is formatted by WPDate.DateToString with the adapter's inherited mContext,
            // then placed into the label format.
            holder.detailedText.setText(String.format(context.getResources().getString(R.string.healthissues_notedlabel), WPDate.DateToString(mContext, healthIssue.getDate())));

            // let the noted date wrap over multiple lines
            holder.detailedText.setEllipsize( null );
            holder.detailedText.setSingleLine( false );
        }
        else
        {
            holder.detailedText.setVisibility(View.GONE);
        }

        holder.date.setVisibility(View.GONE);
    }
}
