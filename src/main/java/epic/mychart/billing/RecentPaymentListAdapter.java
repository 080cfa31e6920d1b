/*
 * Binds RecentPayment items to list rows. getHolder looks up the row's four TextViews once and
 * keeps them in a ViewHolder. setViewFromHolder then fills those cached views from the item at
 * each position, so the views are not looked up again on every bind.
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
 * 
 * A custom list adapter for use with recent payments.
 *
 */
public class RecentPaymentListAdapter extends ListItemAdapter<RecentPayment> {

	public RecentPaymentListAdapter(Context context, int resourceId,
			List<RecentPayment> listItems) {
		super(context, resourceId, listItems);
	}

	@Override
	protected Object getHolder(View v) {
		ViewHolder holder = new ViewHolder();
		
		holder.title = (TextView)v.findViewById(R.id.RecentPaymentListItem_Title);
		holder.subTitle = (TextView)v.findViewById(R.id.RecentPaymentListItem_SubTitle);
		holder.date = (TextView)v.findViewById(R.id.RecentPaymentListItem_PaymentDate);
		holder.paymentAmount = (TextView)v.findViewById(R.id.RecentPaymentListItem_PaymentAmount);
		
		return holder;
	}
	
	/**
	 * Caches the row's text views for reuse by setViewFromHolder.
	 */
	private static class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView date;
		TextView paymentAmount;
	}

	@Override
	protected void setViewFromHolder(int position, RecentPayment arrayItem, Object holder, Context context) {
		ViewHolder viewHolder = (ViewHolder)holder;
		
		// As written, the title view gets the payment date in DATE format and the view named date
		// gets the payment source.
		viewHolder.title.setText(WPDate.DateToString(this.context, arrayItem.getPaymentDate(), WPDate.DateFormatType.DATE));
		viewHolder.subTitle.setText(arrayItem.getPaymentDescription());
		viewHolder.date.setText(arrayItem.getPaymentSource());
		// The amount is formatted as currency by WPUtil.
		viewHolder.paymentAmount.setText(WPUtil.getFormattedCurrency(arrayItem.getPaymentAmount()));
	}
}
