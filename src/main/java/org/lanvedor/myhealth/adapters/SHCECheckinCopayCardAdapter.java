/*
 * Feeds a list of saved credit cards to a spinner. Each card's holder name, expiry, last four
 * digits and brand icon are bound into a reused row layout. Both the closed view and the drop-down
 * rows go through the five-argument getView. That method reuses convertView when one is given and
 * caches the child views in a holder stored in the view's tag, so each view is searched only once.
 * Positions index straight into the card list, and a position equal to the list size is treated as
 * an add-card slot that is left unbound. AddList swaps the backing list and activity in place.
 */
package org.lanvedor.myhealth.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.billing.BillingUtils;
import epic.mychart.billing.CreditCard;

import java.util.List;

public class SHCECheckinCopayCardAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<CreditCard> cardlist;
    private Activity activity;
    private int selectedItemIndex;

    public SHCECheckinCopayCardAdapter(List<CreditCard> cardlist, Activity activity) {

        this.cardlist = cardlist;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return cardlist.size();
    }

    @Override
    public CreditCard getItem(int i) {
        // An index at or past the end, such as the add-card slot at size, returns null instead of
        // throwing.
        if (i < cardlist.size()) {
            return cardlist.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent){
        return getView(position, convertView, parent,
                isAddCard( position ) && position == this.selectedItemIndex,true);
    }

    public View getView (int position, View convertView, ViewGroup parent, boolean isSelectedItem, boolean isDropDown){
       View rootView = getOrInflateRootView(convertView,parent);
      CardViewHolder holder = getHolderFromView(rootView);
        // For the add-card slot the view is returned without binding. Any other position must be
        // below the list size, or cardlist.get throws.
        if (!isAddCard( position )) {
            handleCardView( holder, cardlist.get( position ), isSelectedItem, isDropDown);
        }
        return rootView;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
      return getView(position,convertView,parent,false,false);

    }

    private void handleCardView(CardViewHolder holder, CreditCard card, boolean isSelectedItem, boolean isDropDown) {
        // A null entry hides the whole row with INVISIBLE, which keeps its space in the list.
        if (null!= card) {
            holder.cardHolderName.setText(card.getCardHolderName());
            holder.expDate.setText(activity.getString(R.string.billing_creditcardexpirationdate, card.getExpirationMonth(), card.getExpirationYear()));
            holder.last4Digits.setText(activity.getString(R.string.billing_creditcardlastfour, card.getLastFourDigits()));
           int cardTextColor = Color.parseColor("#333333");

            holder.cardHolderName.setTextColor(cardTextColor);
            holder.expDate.setTextColor(cardTextColor);
            holder.last4Digits.setTextColor(cardTextColor);

            // The brand name maps to a drawable id. A result of 0 means no image is known, so the
            // icon is set to GONE rather than left showing whatever a reused view last held.
            int resource = BillingUtils.getImageResourceFromBrandName( card.getBrand().getName() );
            if(resource != 0){
                holder.creditCardBrand.setVisibility(View.VISIBLE);
                holder.creditCardBrand.setImageResource( resource );
            }
            else{
                holder.creditCardBrand.setVisibility( View.GONE );
            }
            // Views are reused across positions, so visibility is set back explicitly in case this
            // view last showed a null card and was hidden.
            holder.root.setVisibility(View.VISIBLE);
            holder.cardHolderName.setVisibility(View.VISIBLE);
            holder.expDate.setVisibility(View.VISIBLE);
            holder.last4Digits.setVisibility(View.VISIBLE);
        }
        else{
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    public View getOrInflateRootView (View convertView, ViewGroup parent){
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.shc_creditcardlist,parent,false);
        }
        return convertView;

    }
    public CardViewHolder getHolderFromView (View convertView){

        // A freshly inflated view has no tag. The first call builds the holder and stores it, and
        // later calls on the same view reuse it.
        CardViewHolder holder = (CardViewHolder) convertView.getTag();

        if (null == holder) {
            holder = new CardViewHolder( convertView );

            convertView.setTag( holder );
        }
        return holder;
    }
    /**
     * With n cards, position n is the add-card slot. For example, with 3 cards, positions 0 to 2
     * are cards and 3 is add-card.
     */
    public boolean isAddCard (int position){
        return (position == cardlist.size());
    }

    public void AddList (List<CreditCard> cardlist1, Activity activity){

        cardlist = cardlist1;
        this.activity = activity;
    }


    private static class CardViewHolder {
        View root;
        ImageView creditCardBrand;
        TextView cardHolderName;
        TextView last4Digits;
        TextView expDate;

        public CardViewHolder(View view) {
            root = view;
            creditCardBrand = (ImageView) root.findViewById(R.id.CreditCardListItem_Brand);
            cardHolderName = (TextView) root.findViewById(R.id.CreditCardListItem_Title);
            last4Digits = (TextView) root.findViewById(R.id.CreditCardListItem_Last4Digits);
            expDate = (TextView) root.findViewById(R.id.CreditCardListItem_ExpirationDate);
        }
    }

    public int getSelectedItemIndex() {
        return this.selectedItemIndex;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }

}
