package epic.mychart.billing;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPUtil;

import java.util.List;

/**
 * A custom spinner adapter to display the statement summary amounts list, including custom views and a drop-down.
 */
public class PaymentAmountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter 
{
	/**
	 * Caches the two text views of an inflated row in its tag, so findViewById runs only once per
	 * row view.
	 */
	private static class ViewHolder
	{
		TextView title;
		TextView amount;
	}
	
	private final List<PaymentAmountListItem> paymentAmountList;
	private final Activity activity;
	
	// Constructor.
	public PaymentAmountSpinnerAdapter(List<PaymentAmountListItem> paymentAmountList, Activity activity)
	{
		super();
		
		this.paymentAmountList = paymentAmountList;
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		return paymentAmountList.size();
	}

	@Override
	public PaymentAmountListItem getItem(int position)
	{
		return paymentAmountList.get(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{	
		// Drop-down rows use the same layout and code path as the closed spinner. Only the text
		// colour chosen at the end of getView differs.
		return getView(position, convertView, parent, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent, false);
	}
	
	/**
	 * Get a drop-down view for displaying the specified data in the
	 * specified position in the data set.
	 * 
	 * @param position The position from which to get the data.
	 * @param convertView An existing View that can be re-used for this data.
	 * @param parent The ViewGroup that will eventually house all of the adapter's View's.
	 * @param isDropDown Whether or not the view is a drop-down.   
	 * 
	 * @return A View for populating the current data set.
	 */
	public View getView(int position, View convertView, ViewGroup parent, boolean isDropDown)
	{
		ViewHolder holder;
		View itemView = convertView;
		
		// First time through, set up the view holder and convert view.
		if (convertView == null)
		{
			holder = new ViewHolder();

			itemView = activity.getLayoutInflater().inflate(R.layout.paymentamountlistitem, parent, false);
			holder.title = (TextView) itemView.findViewById(R.id.PaymentAmountListItem_Title);
			holder.amount = (TextView) itemView.findViewById(R.id.PaymentAmountListItem_Amount);
			holder.title.setTextColor(Color.parseColor("#007c92"));
			holder.amount.setTextColor(Color.parseColor("#007c92"));

			// The tag is what the else branch below reads back when a row view is recycled.
			itemView.setTag(holder);
		}
		// The view holder has already been created, so use that.
		else
		{
			holder = (ViewHolder)itemView.getTag();
		}
		
		// Fill the fields with the appropriate info.
		PaymentAmountListItem statementItem = paymentAmountList.get(position);
		
		// A null entry keeps its row but hides both text fields.
		if (statementItem != null)
		{
			// Visibility is reset because a recycled view may have been hidden earlier for a null
			// entry.
			holder.title.setVisibility(TextView.VISIBLE);
			holder.amount.setVisibility(TextView.VISIBLE);
			
			holder.title.setText(statementItem.getName());
			holder.title.setTextColor(Color.parseColor("#007c92"));
			
			if (statementItem.getAmount() != null)
			{
				holder.amount.setText(WPUtil.getFormattedCurrency(statementItem.getAmount()));
				holder.amount.setTextColor(Color.parseColor("#007c92"));
			}
			else
			{
				// Clearing the text keeps a recycled view from showing the previous row's amount.
				holder.amount.setText("");
				holder.amount.setTextColor(Color.parseColor("#000000"));
			}
			
			//Change display colors based on isDropDown
			if (!isDropDown)
			{
				holder.title.setTextColor(Color.parseColor("#007c92"));
				holder.amount.setTextColor(Color.parseColor("#007c92"));
			}
			else
			{
				holder.title.setTextColor(Color.parseColor("#ffffff"));
				holder.amount.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		else
		{
			holder.title.setVisibility(TextView.GONE);
			holder.amount.setVisibility(TextView.GONE);
		}
		
		return itemView;
	}
	
	@Override
	public long getItemId(int position)
	{			
		return 0;
	}
}
