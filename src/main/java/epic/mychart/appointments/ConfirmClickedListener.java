package epic.mychart.appointments;

/**
 * Listens when the user clicks a Confirm button
 */
public interface ConfirmClickedListener {
    /**
     * Called when the Confirm button is clicked.
     */
    void confirmClicked();
}
