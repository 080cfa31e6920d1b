package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.billing.PaymentResponse;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles mapping the XML response for a MedicationRefillRequest to custom objects.
 *
 */
public class MedicationRefillResponse implements WPParcelable
{
    /**
     * The refilled status.
     */
    private String status;
    
    /**
     * True if we must use shadow refill, otherwise false.
     */
    private boolean onShadow;
    
    /**
     * The payment response associated to this refill response.
     */
    private PaymentResponse paymentResponse;
    
    /**
     * The list of medications that failed to refill.
     */
    private ArrayList<Medication> RARMedications;

    /**
     * The list of medications that successfully refilled.
     */
    private ArrayList<Medication> refilledMedications;

    /**
     * Used before parse; all fields stay null or false until parse or the setters fill them.
     */
    public MedicationRefillResponse(){}
    
    /*
     * Required definition for Parcelable implementation.
     */
    public static final Creator<MedicationRefillResponse> CREATOR = new Creator<MedicationRefillResponse>()
    {
        @Override
        public MedicationRefillResponse createFromParcel(Parcel in)
        {
            return new MedicationRefillResponse(in);
        }
        
        @Override
        public MedicationRefillResponse[] newArray(int size)
        {
            return new MedicationRefillResponse[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is status, onShadow, paymentResponse, RARMedications, refilledMedications;
        // the Parcel constructor must read them in this order.
        dest.writeString(status);
        // The flag is wrapped in a one-element array because Parcel.writeBoolean exists only from
        // API level 29.
        dest.writeBooleanArray(new boolean[]{onShadow});
        // A null payment response is allowed here and reads back as null.
        dest.writeParcelable(getPaymentResponse(), flags);
        dest.writeList(RARMedications);
        dest.writeList(refilledMedications);
    }

    /**
     * Reconstructs a MedicationRefillResponse instance from the given Parcel data.
     * @param in The Parcel data.
     */
    public MedicationRefillResponse(Parcel in)
    {
        status = in.readString();
        
        // The array length must match what was written, which is one; readBooleanArray throws on a
        // length mismatch.
        boolean[] flags = new boolean[1];
        in.readBooleanArray(flags);
        setOnShadow(flags[0]);
        
        paymentResponse = in.readParcelable(PaymentResponse.class.getClassLoader());
        // readList appends into the list it is given, so both lists are always non-null after
        // unparcelling.
        RARMedications = new ArrayList<>();
        in.readList(RARMedications, Medication.class.getClassLoader());
        refilledMedications = new ArrayList<>();
        in.readList(refilledMedications, Medication.class.getClassLoader());
    }
    
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while(WPXML.checkParseLoop(parser, eventType, endTag))
        {
            switch(eventType)
            {
                case XmlPullParser.START_TAG:
                    String localName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                    
                    // Parse the Status.
                    if(localName.equals("status"))
                    {
                        // nextText reads the element's text and leaves the parser on its end tag.
                        setStatus(parser.nextText());
                    }
                    // Parse the OnShadow.
                    else if(localName.equals("onshadow"))
                    {
                        setOnShadow(Boolean.parseBoolean(parser.nextText()));
                    }
                    // Parse the RefilledMedications.
                    else if(localName.equals("refilledmedications"))
                    {
                        // Both lists use the same item element, RefillMedication; only the closing
                        // tag tells them apart.
                        refilledMedications = WPXML.parseList(parser, "RefillMedication", "RefilledMedications", Medication.class).getObjectList();
                    }
                    // Parse the RARMedications.
                    else if(localName.equals("rarmedications"))
                    {
                        RARMedications = WPXML.parseList(parser, "RefillMedication", "RARMedications", Medication.class).getObjectList();
                    }
                    // Parse the PaymentResponse.
                    else if(localName.equals("paymentresponse"))
                    {
                        PaymentResponse response = new PaymentResponse();
                        // PaymentResponse reads its own children up to its closing tag, so this
                        // loop continues after it.
                        response.parse(parser, "PaymentResponse");
                        setPaymentResponse(response);
                    }
                    break;
            }
            
            eventType = parser.next();
        }

        // Make sure no null lists exist.
        if(refilledMedications == null)
        	refilledMedications = new ArrayList<Medication>();
        // Absent list elements leave empty lists, never null; status and paymentResponse may still
        // be null.
        if(RARMedications == null)
        	RARMedications = new ArrayList<Medication>();
    }
    
    /**
     * Gets the payment response associated with the refill.
     * @return The payment response associated with the refill.
     */
    public PaymentResponse getPaymentResponse()
    {
        return paymentResponse;
    }
    
    /**
     * Gets the list of medications that failed to refill.
     * @return The list of medications that failed to refill.
     */
    public ArrayList<Medication> getRARMedications()
    {
        // Never null after parse or unparcelling, but may be null on an instance built with the
        // no-arg constructor.
        return RARMedications;
    }
    
    /**
     * Gets the list of medications that successfully refilled.
     * @return The list of medications that successfully refilled.
     */
    public ArrayList<Medication> getRefilledMedications()
    {
        return refilledMedications;
    }

    /**
     * Gets the status.
     * @return The status.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Get whether we must use a shadow refill.
     * @return True if we must use a shadow refill, otherwise false.
     */
    public boolean isOnShadow()
    {
        return onShadow;
    }

    public void setOnShadow(boolean onShadow)
    {
        this.onShadow = onShadow;
    }

    /**
     * Sets the payment response associated to this refill response
     * @param paymentResponse The payment response to set.
     */
    public void setPaymentResponse(PaymentResponse paymentResponse)
    {
        this.paymentResponse = paymentResponse;
    }
    
    /**
     * Sets the list of medications that failed to refill.
     * @param RARMedications The RAR medications list to set.
     */
    public void setRARMedications(ArrayList<Medication> RARMedications)
    {
        this.RARMedications = RARMedications;
    }

    /**
     * Sets the list of medications that successfully refilled.
     * @param refilledMedications The refilled medications list to set.
     */
    public void setRefilledMedications(ArrayList<Medication> refilledMedications)
    {
        this.refilledMedications = refilledMedications;
    }

    /**
     * Sets the status.
     * @param status The status to set.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }
}
