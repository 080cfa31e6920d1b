package epic.mychart.appointments;

/**
 * Interface to handle Waitlist offer entry button clicks
 */
public interface EntryClickListener {

    /**
     * Triggers the signup to a specific offer
     * @param position Position of the item in the recycler view
     * @param offer Offer associated with the item
     */
    void interestedInOfferClicked(int position, final Offer offer);

    /**
     * Decline a specific offer
     * @param position Position of the item in the recycler view
     * @param offer Offer associated with the item
     */
    void declineOfferClicked(int position, final Offer offer);
}
