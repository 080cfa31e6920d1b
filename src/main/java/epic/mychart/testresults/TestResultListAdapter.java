package epic.mychart.testresults;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.List;

public final class TestResultListAdapter extends ListItemAdapter<TestResultHeader>
{
	/**
	 * Creates a new list item adapter with the specified object list.
	 *
	 * @param context the context
	 * @param objectList the list fo objects for which to create list items
	 */
	public TestResultListAdapter(final Context context, final List<TestResultHeader> objectList)
	{
		super(context, objectList);
	}

	/**
	 * Sets the text, the images, and other available data in the list item.
	 *
	 * @param itemData the data used to populate the list item
	 */
	@Override
	protected void setView(final int position, final TestResultHeader itemData, final View view)
	{
		// Null fields skip setText, so the view keeps whatever text it already held.
		if(itemData.getName() != null)
		{
			((TextView)view.findViewById(R.id.ListItem_Title)).setText(itemData.getName());
		}
		if(itemData.getOrderedBy() != null)
		{
			((TextView)view.findViewById(R.id.ListItem_SubTitle)).setText(itemData.getOrderedBy());
		}
		if(itemData.getResultDate() != null)
		{
			((TextView)view.findViewById(R.id.ListItem_Date)).setText(WPDate.DateToString(context, itemData.getResultDate()));
		}
		// Both branches set visibility because a reused view may still carry the previous row's
		// state.
		if(itemData.getIsAbnormal())
		{
			view.findViewById(R.id.ListItem_Abnormal).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.ListItem_Abnormal).setVisibility(View.GONE);
		}
		// Unread rows get a bold title and a visible marker.
		if(itemData.getRead())
		{
			((TextView)view.findViewById(R.id.ListItem_Title)).setTextAppearance(getContext(), R.style.CellTitle);
			// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up
			// the same way.
			view.findViewById(R.id.ListItem_Read).setVisibility(View.INVISIBLE);
		}
		else
		{
			((TextView)view.findViewById(R.id.ListItem_Title)).setTextAppearance(getContext(), R.style.CellTitleBolded);
			view.findViewById(R.id.ListItem_Read).setVisibility(View.VISIBLE);
		}
		//Make this view not clickable if the Lab Details feature is enabled
		view.setClickable(!WPUtil.isFeatureEnabled("LABDETAILS"));
	}

}
