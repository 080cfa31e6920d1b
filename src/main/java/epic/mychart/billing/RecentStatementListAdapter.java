/*
 * Binds each Statement to a list row showing its date, its formatted balance and a marker for
 * statements not yet viewed. getHolder looks up the row's views once, and setViewFromHolder fills
 * them for each position. RecentStatementActivity calls notifyDataSetChanged after a statement is
 * marked viewed, so the marker is redrawn.
 */
package epic.mychart.billing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.List;

/**
 * Adapter that builds the list view for recent statements
 *
 */
public class RecentStatementListAdapter extends ListItemAdapter<Statement>
{
	private final boolean hasStatementDetailSecurity;
	/**
	 * Constructor
	 *
	 * @param context the context
	 * @param layoutId the layout id
	 * @param objects the data in the list
	 * @param hasStatementDetailSecurity whether statement details may be viewed
	 */
	public RecentStatementListAdapter(Context context, int layoutId, List<Statement> objects, boolean hasStatementDetailSecurity)
	{
		super(context, layoutId, objects);
		// Fixed for the adapter's life; the activity passes the value computed in
		// setupBasicLayout.
		this.hasStatementDetailSecurity = hasStatementDetailSecurity;
	}

	@Override
	protected Object getHolder(View view)
	{
		ViewHolder holder = new ViewHolder();

		//getting the views
		holder.newStatement = view.findViewById(R.id.StatementListItem_New);
		holder.title = (TextView)view.findViewById(R.id.StatementListItem_Title);
		holder.amount = (TextView)view.findViewById(R.id.StatementListItem_Amount);
		// The row view is kept as well, so setViewFromHolder can change the row itself and not
		// only its children.
		holder.convertView = view;
		return holder;
	}

	@Override
	protected void setViewFromHolder(int position, Statement item, Object objectHolder, Context context)
	{
		ViewHolder holder = (ViewHolder)objectHolder;

		//Make it clickable if no detail security
		if(!hasStatementDetailSecurity)
		{
			// The flag is final, so every row in a list gets the same treatment; resource ID 0
			// clears the background drawable.
			holder.convertView.setClickable(true);
			holder.convertView.setBackgroundResource(0);
		}

		//adding data to the item
		if (holder.newStatement != null)
		{
			// The marker view may be absent from the layout, hence the null check around this
			// block. INVISIBLE rather than GONE keeps the marker's space, so the layout does not
			// shift when a statement becomes viewed.
			if(!item.isViewed())
			{
				holder.newStatement.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.newStatement.setVisibility(View.INVISIBLE);
			}
		}
		// The date goes through WPDate.DateToString and the balance through
		// WPUtil.getFormattedCurrency.
		holder.title.setText(WPDate.DateToString(getContext(), item.getDate()));
		holder.amount.setText((WPUtil.getFormattedCurrency(item.getBalance())));
	}

	/**
	 * Private static class used by the ViewHolder pattern, allowing for direct modification of the View properties.
	 */
	private static class ViewHolder
	{
		protected TextView title;
		protected TextView amount;
		protected View newStatement;
		protected View convertView;
	}
}
