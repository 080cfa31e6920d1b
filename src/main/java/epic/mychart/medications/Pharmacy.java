/*
 * Pharmacy record read from XML, passed between screens as a Parcelable, and compared by ID. The
 * exception is pharmacies typed in by the user: they all share one sentinel ID and are compared by
 * name, ignoring case. The parcel layout is fixed: phone, address, ID, name and hours as strings,
 * then a two-element boolean array, then the delivery-method list only when it is not null. The
 * Parcel constructor must read in exactly that order.
 */
package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pharmacy implements WPParcelable {
    /**
     * Any of these strings may be null, since parse sets only the elements present in the XML.
     */
    private String address, ID, name, phone, hours;
    private boolean integrated;
    /**
     * Null when never set or when no deliverymethods element was parsed. The parcel keeps null
     * distinct from an empty list.
     */
    private ArrayList<DeliveryMethod> deliverymethods;
    /**
     * Sentinel ID given to every pharmacy built from free text by the name constructor.
     */
    private static final String FREE_TEXT_PHARMACY_ID = "FreeTextPharmacyID";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeString(hours);
        dest.writeBooleanArray(new boolean[]{integrated, (deliverymethods == null)}); //[0] isIntegrated, [1] isNull
        // The list follows only when present, so the reader must check the null flag first.
        if (deliverymethods != null) {
            dest.writeList(deliverymethods);
        }
    }

    public static final Parcelable.Creator<Pharmacy> CREATOR = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    public Pharmacy(Parcel in) {
        phone = in.readString();
        address = in.readString();
        ID = in.readString();
        name = in.readString();
        hours = in.readString();
        // Must be sized 2 to match the array written in writeToParcel.
        boolean[] booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        integrated = booleanArray[0];
        if (booleanArray[1] == true) {
            //Do nothing, the array is already null
        } else {
            deliverymethods = new ArrayList<>();
            // DeliveryMethod's class loader lets readList rebuild the list entries.
            in.readList(deliverymethods, DeliveryMethod.class.getClassLoader());
        }
    }

    public Pharmacy() {

    }

    /**
     * With the sentinel ID, isUserEntered returns true and equality uses the name; all other
     * fields stay null.
     */
    public Pharmacy(String name) {
        this.ID = FREE_TEXT_PHARMACY_ID; //Add an ID so we can distinguish it as a user-entered pharmacy
        this.name = name;
    }

    public boolean isUserEntered() {
        // Calling equalsIgnoreCase on the constant makes a null ID return false.
        return FREE_TEXT_PHARMACY_ID.equalsIgnoreCase(ID); //Check the ID to see if it's a user-entered pharmacy
    }

    @Override
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        // Starts just past the opening tag and stops when WPXML.checkParseLoop ends the loop for
        // startTag. Element names are compared lowercased and without namespace, so IsIntegrated
        // matches isintegrated.
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, startTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                if (name.equals("address")) {
                    setAddress(parser.nextText());
                } else if (name.equals("id")) {
                    setID(parser.nextText());
                } else if (name.equals("name")) {
                    setName(parser.nextText());
                } else if (name.equals("phone")) {
                    setPhone(parser.nextText());
                } else if (name.equals("hours")) {
                    setHours(parser.nextText());
                } else if (name.equals("isintegrated")) {
                    // Boolean.valueOf gives true only for the text "true" in any case; anything
                    // else, including empty text, gives false.
                    setIntegrated(Boolean.valueOf(parser.nextText()));
                } else if (name.equals("deliverymethods")) {
                    WPParcelableList<DeliveryMethod> methods = WPXML.parseParcelableList(parser, "DeliveryMethod", "DeliveryMethods", DeliveryMethod.class);
                    // A deliverymethods element that yields no list defaults to a single Pickup
                    // method. With no such element at all, the field stays null.
                    if (methods == null) {
                        methods = new WPParcelableList<>();
                        methods.getObjectList().add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
                    }
                    setDeliverymethods(methods.getObjectList());
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals: the ID alone decides the hash for ordinary pharmacies, and user-entered
        // ones add the lowercase name's hash. So "Main St" and "MAIN ST" both hash "main st" and
        // land together.
        result = prime * result + ((ID == null) ? 0 : ID.hashCode());

        //If it's a user-entered pharmacy, we want to include the name in the hash
        //since all user-entered pharmacies share the same ID
        if (isUserEntered()) {
            result = result + name.toLowerCase(Locale.US).hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        if (getClass() != obj.getClass()) return false;

        Pharmacy other = (Pharmacy) obj;
        // A null ID equals only another null ID, whatever the names. Two user-entered pharmacies
        // are equal when their names match ignoring case, and a user-entered one never equals an
        // ordinary one. Otherwise the IDs must match exactly.
        if (ID == null) {
            if (other.getID() != null) {
                return false;
            }
        } else {
            if (isUserEntered()) {
                if (other.isUserEntered()) { //Both User entered, compare them by Name
                    return name.equalsIgnoreCase(other.getName());
                } else { //One user entered, the id can't match
                    return false;
                }
            } else if (!ID.equals(other.getID())) {
                return false;
            }
        }
        return true;
    }

    //region Getters/Setters

    public String getAddress() {
        return address;
    }

    public ArrayList<DeliveryMethod> getDeliverymethods() {
        return deliverymethods;
    }

    public String getHours() {
        return hours;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIntegrated() {
        return integrated;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeliverymethods(ArrayList<DeliveryMethod> deliverymethods) {
        this.deliverymethods = deliverymethods;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public void setIntegrated(boolean integrated) {
        this.integrated = integrated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    //endregion Getters/Setters

    //Necessary for implementing WPParcelable
    @Override
    public int describeContents() {
        return 0;
    }
}
