/*
 * Bundles a RespondToOfferResponse, the resulting Offer and a CSN string so that all three travel
 * together in one parcel.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferUpdate implements Parcelable {

    public String oldCSN;

    public RespondToOfferResponse response;

    public Offer updatedOffer;

    public static final Parcelable.Creator<OfferUpdate> CREATOR = new Parcelable.Creator<OfferUpdate>() {
        @Override
        public OfferUpdate createFromParcel(Parcel parcel)
        {
            return new OfferUpdate(parcel);
        }

        @Override
        public OfferUpdate[] newArray(int size)
        {
            return new OfferUpdate[size];
        }
    };

    public OfferUpdate() {
    }

    /**
     * Reads response, updatedOffer, then oldCSN, the same order writeToParcel writes them, which
     * differs from the field order. Both methods must change together.
     */
    public OfferUpdate(Parcel parcel) {
        response = parcel.readParcelable(RespondToOfferResponse.class.getClassLoader());
        updatedOffer = parcel.readParcelable(Offer.class.getClassLoader());
        oldCSN = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(response, flags);
        dest.writeParcelable(updatedOffer, flags);
        dest.writeString(oldCSN);
    }

}
