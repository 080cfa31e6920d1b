package epic.mychart.billing;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.List;

import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;

/**
 * An adapter to manage a spinner view that manages payment methods.
 */
public class PaymentMethodsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
	
	/**
	 * The adapter shows one extra row after these entries: the "add new payment method" item.
	 */
	private List<OrionCreditCard> paymentMethodsList;
	private Context mContext;
	private LayoutInflater inflater;
	private int selectedItemIndex;
	
	/**
	 * Compared against getPaymentMethodType(). Any value other than PAYMENT_METHOD_TYPE_CARD is
	 * displayed as a bank account.
	 */
	static final int PAYMENT_METHOD_TYPE_CARD = 0;
	static final int PAYMENT_METHOD_TYPE_BANKACCOUNT = 1;
	
	/**
	 * Constructor.
	 * 
	 * @param paymentMethodsList The list of credit cards to show in the spinner.
	 * @param context  The context in which these credit cards will be displayed.
	 */
	public PaymentMethodsSpinnerAdapter(List<OrionCreditCard> paymentMethodsList, Context context)
	{
		super();

		this.paymentMethodsList = paymentMethodsList;
		this.mContext = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}	
	
	@Override
	public int getCount()
	{
		if(paymentMethodsList != null)
		{			
			// The extra row is the add item. For example, two saved methods give three rows, and
			// position 2 is the add item. A null list gives no rows at all.
			return paymentMethodsList.size() + 1;
		}
		else
		{
			return 0; 
		}
	}

	@Override
	public OrionCreditCard getItem(int position)
	{
		// The add position has no backing object, so it returns null.
		if(position < paymentMethodsList.size())
		{
			return paymentMethodsList.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
			boolean isSelected = !isAddItem(position) && position == selectedItemIndex;
			return getView(position, convertView, parent, isSelected, true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent, false, false);
	}
	
	/**
	 * Get a drop-down view for displaying the specified data in the
	 * specified position in the data set.
	 * 
	 * @param position The position from which to get the data.
	 * @param convertView An existing View that can be re-used for this data.
	 * @param parent The ViewGroup that will eventually house all of the adapter's View's.
	 * @param isSelected is the payment method selected. Used for formatting drop down item.
	 * @param isDropDown is show this view in the drop down spinner menu
	 * 
	 * @return A View for populating the current data set.
	 */
	public View getView(int position, View convertView, ViewGroup parent, boolean isSelected, boolean isDropDown)
	{			
		// Row views are recycled between the add item and the payment-method rows. Each branch
		// therefore sets the visibility of every field it depends on.
		View v = getOrInflateRootView(convertView, parent);
		PMViewHolder holder = getHolderFromView(v);
		
		if(isAddItem(position))
		{
			handleAddItemView(holder, isDropDown);
		}
		else
		{
			OrionCreditCard item = paymentMethodsList.get(position);
			handlePaymentMethodView(holder, item, isSelected, isDropDown);
		}

		return v;
	}
	
	/**
	 * Get the root view from the passed in view, or inflate a new one
	 * @param v
	 * @param parent
	 * @return the root view
	 */
	public View getOrInflateRootView(View v, ViewGroup parent)
	{
		if(v == null)
		{
			return inflater.inflate(R.layout.billing_paymentmethod_listitem, parent, false);
		}
		else
		{
			return v;
		}
	}
	
	/**
	 * Get the view holder from the view
	 * @param root
	 * @return the view holder
	 */
	public PMViewHolder getHolderFromView(View root)
	{
		// The holder is created on the first use of a freshly inflated view and then kept in its
		// tag.
		PMViewHolder holder = (PMViewHolder)root.getTag();
		if(holder == null)
		{
			holder = new PMViewHolder(root);
			root.setTag(holder);
		}
		
		return holder;
	}
	
	/**
	 * hide/show required views for displaying the "add new payment method" item
	 * @param holder
	 * @param isDropDown
	 */
	public void handleAddItemView(PMViewHolder holder, boolean isDropDown)
	{
		holder.holderName.setVisibility(TextView.GONE);
		holder.expirationDate.setVisibility(TextView.GONE);
		holder.accountType.setVisibility(TextView.GONE);
		holder.paymentMethodNumber.setVisibility(TextView.GONE);
		// INVISIBLE rather than GONE keeps the brand image's space, so the add row lines up with
		// the other rows.
		holder.creditCardBrand.setVisibility(TextView.INVISIBLE);
		holder.addNewPaymentMethodView.setVisibility(TextView.VISIBLE);
	}	
	
	/**
	 * Format the view to display the data for the payment method represented by the passed in OrionCreditCard
	 * @param holder
	 * @param item
	 * @param isSelected
	 * @param isDropDown
	 */
	private void handlePaymentMethodView(PMViewHolder holder, OrionCreditCard item, boolean isSelected, boolean isDropDown)
	{
		if(item != null)
		{
				boolean isCard = item.getPaymentMethodType() == PAYMENT_METHOD_TYPE_CARD;
							
				String holderName = isCard ? item.getCardholderName() : item.getBankAccountName();
				holder.holderName.setText(holderName);
				holder.paymentMethodNumber.setText(mContext.getString(R.string.billing_creditcardlastfour, item.getLastFourDigits()));
				
				if(isCard)
				{
					holder.expirationDate.setText(mContext.getString(R.string.billing_creditcardexpirationdate, item.getExpMM(), item.getExpYYYY()));
					holder.expirationDate.setVisibility(TextView.VISIBLE);
					holder.accountType.setVisibility(TextView.GONE);
				}
				else
				{
					holder.accountType.setText(item.getBankAccountTypeTitle());
					holder.accountType.setVisibility(TextView.VISIBLE);
					holder.expirationDate.setVisibility(TextView.GONE);
				}
				
				// Colours are set on every bind because the view may be recycled.
				int grey = Color.parseColor("#333333");
				holder.holderName.setTextColor(grey); 
				holder.expirationDate.setTextColor(grey);
				holder.accountType.setTextColor(grey);
				holder.paymentMethodNumber.setTextColor(grey);
				
				if(isCard)
				{
					int drawable = BillingUtils.getImageResourceFromBrandName(item.getBrandTitle());				
					if(drawable != 0)
					{
						holder.creditCardBrand.setVisibility(ImageView.VISIBLE);
						holder.creditCardBrand.setImageResource(drawable);
					}
					else
					{
						// An unknown brand keeps the image's space so the text stays aligned.
						holder.creditCardBrand.setVisibility(ImageView.INVISIBLE);
					}
				}
				else
				{
					holder.creditCardBrand.setVisibility(TextView.VISIBLE);
					holder.creditCardBrand.setImageResource(R.drawable.icn_bank);
				}

				if(isSelected)
				{
					holder.selectedCardCheckbox.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.selectedCardCheckbox.setVisibility(View.INVISIBLE);
				}
				
				// These are restored because a recycled view may have been hidden for a null item
				// or used as the add row.
				holder.root.setVisibility(View.VISIBLE);
				holder.holderName.setVisibility(View.VISIBLE);
				holder.paymentMethodNumber.setVisibility(View.VISIBLE);
				holder.addNewPaymentMethodView.setVisibility(View.INVISIBLE);
			}
			else
			{
				// A null item hides the row's content but keeps its space in the list.
				holder.root.setVisibility(View.INVISIBLE);
			}		
		}
	
	/**
	 * @param position
	 * @return true if the position represents the final position, and therefore the "add new payment method" entry
	 */
	public boolean isAddItem(int position)
	{
		// The add item always sits at position size(), one past the last payment method.
		return position == paymentMethodsList.size();
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * @param sIndex the new currently selected item
	 */
	public void setSelectedItemIndex(int sIndex)
	{
		// getDropDownView compares each position against this index.
		selectedItemIndex = sIndex;
	}
	
	/**
	 * class to store the views that are used to display the data for a payment method
	 */
	private static class PMViewHolder
	{
		ImageView creditCardBrand;
		TextView holderName;
		TextView expirationDate;
		TextView accountType;		
		TextView paymentMethodNumber;
		ImageView selectedCardCheckbox;
		View addNewPaymentMethodView;
		View root;
		
		public PMViewHolder(View v)
		{
			creditCardBrand = (ImageView) v.findViewById(R.id.CreditCardListItem_Brand);
			holderName = (TextView) v.findViewById(R.id.PaymentMethod_HolderName);
			expirationDate = (TextView) v.findViewById(R.id.CreditCard_ExpirationDate);
			accountType = (TextView) v.findViewById(R.id.BankAccountType);
			paymentMethodNumber = (TextView)v.findViewById(R.id.PaymentMethod_Last4Digits);						
			addNewPaymentMethodView = v.findViewById(R.id.PaymentMethod_AddNew);
			selectedCardCheckbox = (ImageView) v.findViewById(R.id.PaymentMethodSelected_Checkbox);					
			root = v;
		}
	}	
}
