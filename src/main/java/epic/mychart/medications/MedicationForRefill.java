package epic.mychart.medications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A refill-oriented representation of a {@link Medication}. A {@link MedicationForRefill} holds a
 * {@link Medication} with additional information used for displaying/selecting a medication in a
 * refill dialog and submitting it for refill.
 * 
 */
public class MedicationForRefill implements Parcelable
{
    /**
     * The medication this object represents.
     */
    private Medication medication;

    /**
     * The refill text for the medication.
     */
    private String refillText;
    
    /**
     * The text to display for the detailed display index of the medication.
     */
    private String detailedText;
    
    /**
     * Indicates whether the medication is selected for refill.
     */
    private boolean selected;
    
    /**
     * Required creator definition for Parcelable implementation.
     */
    public static final Creator<MedicationForRefill> CREATOR = new Creator<MedicationForRefill>()
    {
        @Override
        public MedicationForRefill createFromParcel(Parcel source)
        {
            // Rebuilds the object through the Parcel constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new MedicationForRefill(source);
        }

        @Override
        public MedicationForRefill[] newArray(int size)
        {
            return new MedicationForRefill[size];
        }
    };

    /**
     * Prepares a new instance of the {@link MedicationForRefill} class
     * @param prescription The medication associated with this {@link MedicationForRefill} instance.
     * @param context The context used to build the display texts.
     */
    public MedicationForRefill(Medication prescription, Context context)
    {
        // Both display texts are worked out once, here, from this medication; a later
        // setMedication call does not update them.
        medication = prescription;
        this.setDetailedText(MedicationDisplayManager.getMedicationDescription(prescription, context));
        this.setRefillText(MedicationDisplayManager.getMedicationRefillText(prescription, context));
    }

    /**
     * Reconstructs a MedicationForRefill instance from the given Parcel data.
     * @param in The Parcel data.
     */
    public MedicationForRefill(Parcel in)
    {
        // Ensure that all fields are read in the exact same order that they were written in the writeToParcel method.
        detailedText = in.readString();
        // Order is detailedText, refillText, then medication. The selected flag is not in the
        // parcel, so a rebuilt instance always starts unselected.
        refillText = in.readString();
        // readParcelable needs a class loader that can find Medication; it may return null if a
        // null medication was written.
        medication = (Medication)in.readParcelable(getClass().getClassLoader());
    }
    
    /**
     * Gets the medication name to display to the user.
     * @return The display name of the medication.
     */
    public String getName(){
        // The name is worked out on each call from the current medication, unlike the two stored
        // texts.
        return MedicationDisplayManager.getDisplayName(medication);
    }

    /**
     * Gets the unique identifier associated with this MedicationForRefill instance.
     * @return The unique ID string associated with this MedicationForRefill instance.
     */
    public String getID()
    {
        // Needs a non-null medication; a null medication throws here.
        return medication.getID();
    }

    /**
     * Gets the pharmacy associated to fill this medication.
     * @return The pharmacy associated to fill this medication.
     */
    public Pharmacy getFillPharmacy()
    {
        return medication.getPharmacy();
    }
    
    /*
     * Required Parcelable implementation.
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // NOTE: Ensure that all fields are written in the exact same order that they are read in the Parcel constructor.
        dest.writeString(detailedText);
        dest.writeString(refillText);
        // Written last, so it must also be read last; flags are passed on unchanged.
        dest.writeParcelable(medication, flags);
    }
    
    /**
     * Gets the description to display.
     * @return The description to display.
     */
    public String getDetailedText()
    {
        return detailedText;
    }
    
    /**
     * Gets the medication associated with this object.
     * @return The medication associated with this object.
     */
    public Medication getMedication()
    {
        return medication;
    }
    
    /**
     * Gets the refill text to display.
     * @return The refill text to display.
     */
    public String getRefillText()
    {
        return refillText;
    }
    
    /**
     * Indicates whether the medication is selected for refilling.
     * @return True if selected for refilling, otherwise false.
     */
    public boolean isSelected()
    {
        return selected;
    }
    
    /**
     * Sets the detailed text for this medication.
     * @param detailText The detailed text to display.
     */
    public void setDetailedText(String detailText)
    {
        detailedText = detailText;
    }
    
    /**
     * Sets the medication for this object.
     */
    public void setMedication(Medication medication)
    {
        // Only replaces the medication; detailedText and refillText keep the values built for the
        // previous one.
        this.medication = medication;
    }
    
    /**
     * Sets the refill text for this medication.
     */
    public void setRefillText(String refillText)
    {
        this.refillText = refillText;
    }
    
    /**
     * Sets whether this medication is selected for refill.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
