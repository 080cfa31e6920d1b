package epic.mychart.billing;

import android.app.Activity;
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

/**
 * An adapter that provides the views for each item in the Spinner representing a credit card.
 */
public class CreditCardSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Cards occupy positions 0 to size-1. One extra "Add card" row follows at position size.
     */
    private List<CreditCard> cardlist;
    private Activity activity;
    /**
     * Starts at 0, the first card, until setSelectedItemIndex is called.
     */
    private int selectedItemIndex;

    /**
     * Creates a CreditCardSpinnerAdapter which will provide the Views for each item in the
     * credit card dropdown.
     *
     * @param cardlist The list of credit cards to provide views for.
     * @param activity The calling activity.
     */
    public CreditCardSpinnerAdapter(List<CreditCard> cardlist, Activity activity) {
        this.cardlist = cardlist;
        this.activity = activity;
    }

    /**
     * Sets new data for the adapter.
     */
    public void AddList(List<CreditCard> cardlist, Activity activity) {
        // Keeps references to the given list and activity. The count and rows follow this list
        // from now on.
        this.cardlist = cardlist;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The extra row is the "Add card" entry. With 3 cards the count is 4 and position 3 is
        // that entry.
        return cardlist.size() + 1;
    }

    /**
     * Gets the data item at the specified position.
     *
     * @param position The position of the item to get.
     * @return The data item represented at the specified position.
     */
    @Override
    public CreditCard getItem(int position) {
        // Position size is the "Add card" row, which has no CreditCard.
        if (position < cardlist.size())
            return cardlist.get(position);
        // Return null for the "Add credit card" view
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs change when the list changes.
        return i;
    }

    /**
     * A class which represents a credit card view.
     */
    private static class CardViewHolder {
        /**
         * These views are reused across rows, so each handle method must set every visibility it
         * depends on.
         */
        View root;
        TextView cardHolderName;
        TextView expDate;
        TextView last4Digits;
        TextView addCardLabel;
        ImageView creditCardBrand;
        ImageView selectedCardCheckbox;
        ImageView addIcon;

        /**
         * Creates a new instance of CardViewHolder based on the given credit card View.
         * The following methods should be called after the holder has been constructed:
         *      handleCardView: to set the Views data and visibility
         *      handleAddCardView:  to set the Views data and visiblity
         *
         * @param root The root of the view whose child views will be held.
         */
        public CardViewHolder(View root) {
            this.root = root;
            creditCardBrand = (ImageView)root.findViewById(R.id.CreditCardListItem_Brand);
            cardHolderName = (TextView)root.findViewById(R.id.CreditCardListItem_Title);
            last4Digits = (TextView)root.findViewById(R.id.CreditCardListItem_Last4Digits);
            expDate = (TextView)root.findViewById(R.id.CreditCardListItem_ExpirationDate);
            selectedCardCheckbox = (ImageView)root.findViewById(R.id.CreditCardListItem_SelectedCardCheckbox);
            addIcon = (ImageView)root.findViewById(R.id.CreditCardListItem_AddIcon);
            addCardLabel = (TextView)root.findViewById(R.id.CreditCardListItem_AddCardLabel);
        }
    }

    /**
     * Returns the dropdown View for the item at the given position.
     *
     * @param position The position of the item which we want to populate.
     * @param convertView The current item's view.
     * @param parent The parent of the item's view.
     * @return The item's view for the dropdown list.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // If we're in the dropdown view and the item isn't the "Add Card" option, don't
        // show the card as selected.
        return getView(position, convertView, parent, isAddCard(position) && position == selectedItemIndex, true);
    }

    /**
     * Shared by getView and getDropDownView. showSelectedCard controls the checkbox on card rows.
     */
    public View getView(int position, View convertView, ViewGroup parent, boolean showSelectedCard, boolean isDropdown) {
        // Get the root view for the adapter.
        View view = getOrInflateRootView(convertView, parent);
        // Get the view holder for the root card view.
        CardViewHolder viewHolder = getHolderFromView(view);

        // A recycled view may have shown either kind of row, so both branches reset the
        // visibilities of the other kind.
        if(isAddCard(position))
          handleAddCardView(viewHolder, isDropdown);
        else
            handleCardView(viewHolder, cardlist.get(position), showSelectedCard, isDropdown);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner never shows the selected checkbox.
        return getView(position, convertView, parent, false, false);
    }

    /**
     * Sets the data and visibility for the given credit card into the view holder represented by the
     * given position index.
     *
     * @param holder The holder which will be updated with cardToHandle.
     * @param cardToHandle The credit card which will provide data for the holder.
     * @param isSelected A boolean designating if the card is selected or not.
     */
    private void handleCardView(CardViewHolder holder, CreditCard cardToHandle, boolean isSelected, boolean isDropdown) {
        // cardlist.get is only reached for in-range positions, so this is null only if the list
        // holds a null entry.
        if(cardToHandle != null) {
            holder.cardHolderName.setText(cardToHandle.getCardHolderName());
            holder.expDate.setText(activity.getString(R.string.billing_creditcardexpirationdate, cardToHandle.getExpirationMonth(), cardToHandle.getExpirationYear()));
            holder.last4Digits.setText(activity.getString(R.string.billing_creditcardlastfour, cardToHandle.getLastFourDigits()));

            int color = Color.parseColor("#4d4f53");
            holder.cardHolderName.setTextColor(color);
            holder.expDate.setTextColor(color);
            holder.last4Digits.setTextColor(color);

            // Set up the brand's image.
            int brandImageID = BillingUtils.getImageResource(Integer.parseInt(cardToHandle.getBrand().getID()));
            // A resource ID of 0 means no brand image, so the view is GONE and takes no space.
            if (brandImageID != 0) {
                holder.creditCardBrand.setVisibility(View.VISIBLE);
                holder.creditCardBrand.setImageResource(brandImageID);
            } else {
                holder.creditCardBrand.setVisibility(View.GONE);
            }

            // Set up the selected card checkbox.
            if (isSelected)
                holder.selectedCardCheckbox.setVisibility(View.VISIBLE);
            else
                holder.selectedCardCheckbox.setVisibility(View.INVISIBLE);

            // Display the root view and the child visibilities for the cardview.
            holder.root.setVisibility(View.VISIBLE);
            holder.cardHolderName.setVisibility(View.VISIBLE);
            holder.expDate.setVisibility(View.VISIBLE);
            holder.last4Digits.setVisibility(View.VISIBLE);


            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.addCardLabel.setVisibility(View.INVISIBLE);
        }
        else {
            // No card was found to handle, so make the root view invisible.
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the initial visibility for the 'Add Card" view represented by the given position index.
     *
     * @param holder The holder will be updated with the 'AddCard' representation.
     */
    public void handleAddCardView(CardViewHolder holder, boolean isDropdown) {
        // The "Add Credit Card" string is blue
        int color = Color.parseColor("#007c92");
        holder.addCardLabel.setTextColor(color);

        // Make the root view visible and hide the card-specific views.
        holder.root.setVisibility(View.VISIBLE);
        // GONE removes the card views from the layout so the add row does not reserve their space.
        holder.creditCardBrand.setVisibility(View.GONE);
        holder.selectedCardCheckbox.setVisibility(View.GONE);
        holder.cardHolderName.setVisibility(View.GONE);
        holder.expDate.setVisibility(View.GONE);
        holder.last4Digits.setVisibility(View.GONE);

        // Display the add credit card view's buttons and text.
        holder.addIcon.setVisibility(View.VISIBLE);
        holder.addCardLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Either gets the root view of the given view or inflates a new root view.
     *
     * @param view The view to attempt to get the root from.
     * @param parent The parent of the potentially new view.
     * @return The root card view or a fresh inflation of the card view.
     */
    public View getOrInflateRootView(View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // attachToRoot is false because the Spinner adds the row itself. Passing parent still
            // applies the layout's params.
            view = inflater.inflate(R.layout.creditcardlistitem, parent, false);
        }
        return view;
    }

    /**
     * Gets the view holder stored as the given view's tag. If it doesn't exist, a new one is
     * created and tagged onto the view.
     *
     * @param view The view which might have a existing view holder as the root view's tag.
     * @return The view holder if a tag was found, or a new CardViewHolder associated with the
     * given view.
     */
    public CardViewHolder getHolderFromView(View view) {
        // The tag is set only here, so a recycled view already carries its holder and findViewById
        // runs once per inflated view.
        CardViewHolder holder = (CardViewHolder)view.getTag();
        if(holder == null) { // If the holder doesn't exist, create and tag a new holder.
            holder = new CardViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Gets the position of the currently selected item.
     *
     * @return The currently selected item's position.
     */
    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    /**
     * Sets the position of the "selected" item.
     *
     * @param selectedItemIndex The position of the item which will be selected.
     */
    public void setSelectedItemIndex(int selectedItemIndex) {
        // Not range-checked. An index outside 0 to cardlist.size() matches no row.
        this.selectedItemIndex = selectedItemIndex;
    }

    /**
     * Returns whether the item at the given position is the "Add Credit Card" option.
     *
     * @return Whether the item at the given position is the "Add Credit Card" option.
     */
    public boolean isAddCard(int position) {
        // The getCount() will return the size of cardlist + 1, but getItem(i) can't grab i as it
        // is out of bounds when i = getCount().
        return position == cardlist.size();
    }

}
