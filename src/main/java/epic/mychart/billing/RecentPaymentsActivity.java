/*
 * Shows a read-only list of recent payments passed in through the starting intent under
 * PAYMENT_LIST. No network load happens: doLoad is empty and isDataLoaded is set true at creation.
 * setupBasicLayout binds the list to a RecentPaymentListAdapter. Across a configuration change,
 * packNonConfigurationInstance hands back the list, and unpackNonConfigurationInstance takes it up
 * again.
 */
package epic.mychart.billing;

import android.os.Bundle;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

public class RecentPaymentsActivity extends TitledMyChartActivity {

	public static final String PAYMENT_LIST = "PaymentList";
	
	private ArrayList<RecentPayment> paymentList;
	private RecentPaymentListAdapter paymentAdapter;
	private boolean isDataDisplayed;
	private boolean isDataLoaded;
	private boolean isStateRestored;
	private ListView listView;
	
	@Override
	public void onCreateInitialize(Bundle savedInstanceState) {
		super.onCreateInitialize(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// If the intent has no extras, the list stays null unless a retained one is handed
			// back.
			paymentList = extras.getParcelableArrayList(PAYMENT_LIST);
		}
		
		// Data counts as ready at once, because it comes from the intent rather than a server
		// call.
		isDataLoaded = true;
	}
	
	private void setUpPaymentAdapter() {
		paymentAdapter = new RecentPaymentListAdapter(this, R.layout.recentpaymentlistitem, paymentList);
		listView = (ListView)findViewById(R.id.RecentPayments_HeaderList);
		listView.setAdapter(paymentAdapter);
		
		// Rows do not take focus.
		listView.setItemsCanFocus(false);
	}
	
	@Override
	protected void packInstanceState(Bundle outState) {
	}

	@Override
	protected void unpackInstanceState(Bundle savedState) {
	}

	@Override
	protected Object packNonConfigurationInstance() {
		return paymentList;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object data) {
		if (data != null) {
			// The retained list replaces the one read from the intent; true is returned only when
			// a non-null list was handed back.
			paymentList = (ArrayList<RecentPayment>)data;
			
			if (paymentList != null){
				isStateRestored = true;
			}
		}
		
		return isStateRestored;
	}

	@Override
	protected void setupBasicLayout() {
		setTitle(getString(R.string.billing_recentpaymentstitle));	
		
		setUpPaymentAdapter();
	}

	@Override
	protected void displayData() {
		// The adapter was already bound in setupBasicLayout, so only the flag changes here.
		isDataDisplayed = true;
	}

	@Override
	protected boolean isDataDisplayed() {
		return isDataDisplayed;
	}

	@Override
	protected boolean isDataReady() {
		return isDataLoaded;
	}

	@Override
	protected void doLoad() {

	}

	@Override
	protected int layoutID() {
		return R.layout.recentpayments;
	}
}
