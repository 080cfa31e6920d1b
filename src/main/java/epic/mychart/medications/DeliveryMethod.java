/*
 * Models one delivery method as an enum type plus a list of WPCategory payment methods, filled
 * either from XML or from a Parcel. parse walks the child elements of the named node, mapping the
 * Type text through DeliveryMethodType.getEnum and handing the PaymentMethods element to
 * WPXML.parseParcelableList. writeToParcel and the Parcel constructor must stay in step: the type
 * name goes first, then the list.
 */
package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeliveryMethod implements WPParcelable {
    //<DeliveryMethod>
    //    <Type></Type>
    //    <PaymentMethods>
    //        <WPObject></WPObject>
    //    </PaymentMethods>
    //</DeliveryMethod>
    private DeliveryMethodType type;
    /**
     * Stays null until parse finds a PaymentMethods element or setPaymentMethods is called; the
     * Parcel constructor always leaves it non-null.
     */
    private ArrayList<WPCategory> paymentMethods;

    public DeliveryMethod() { }

    public DeliveryMethod(DeliveryMethodType type) {
        this.type = type;
    }

    //region Properties
    public ArrayList<WPCategory> getPaymentMethods() { return paymentMethods; }
    public DeliveryMethodType getType() { return type; }

    public void setPaymentMethods(ArrayList<WPCategory> paymentMethods) { this.paymentMethods = paymentMethods; }
    public void setType(DeliveryMethodType type) { this.type = type; }
    //endregion

    //region Parseable Enums
    public enum DeliveryMethodType {
        Pickup(1),
        Mail(2),
        Courier(3);

        private int id;
        DeliveryMethodType(int id) { this.id = id; }

        /**
         * Maps the numeric string used in the XML to a constant, so "2" yields Mail; any other
         * text, such as "4" or "", yields null rather than throwing.
         */
        public static DeliveryMethodType getEnum(String id) {
            if (id.equals("1")) { return Pickup; }
            else if (id.equals("2")) { return Mail; }
            else if (id.equals("3")) { return Courier; }
            else { return null;}
        }

        public int getID() { return id; }
    }
    //endregion

    @Override
    public void parse(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, nodeName)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes tag matching case-insensitive whatever the
                // device locale, so Type and TYPE both match.
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (name.equals("type")) { setType(DeliveryMethodType.getEnum(parser.nextText())); }
                else if (name.equals("paymentmethods")) {
                    setPaymentMethods(WPXML.parseParcelableList(parser, "WPObject", "PaymentMethods", WPCategory.class).getObjectList());
                }
            }
            event = parser.next();
        }
    }

    //region Parcelable
    public static final Parcelable.Creator<DeliveryMethod> CREATOR = new Parcelable.Creator<DeliveryMethod>() {
        @Override
        public DeliveryMethod createFromParcel(Parcel in) { return new DeliveryMethod(in); }

        @Override
        public DeliveryMethod[] newArray(int size) { return new DeliveryMethod[size]; }
    };

    public DeliveryMethod(Parcel in) {
        // The writer stores the constant's name, or "" when type is null; valueOf("") throws
        // IllegalArgumentException, which is caught here so a null type comes back as null.
        try { type = DeliveryMethodType.valueOf(in.readString()); }
        catch (IllegalArgumentException exception) { type = null; }

        paymentMethods = new ArrayList<>();
        in.readList(paymentMethods, WPCategory.class.getClassLoader());
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(((type == null) ? "" : type.name()));
        dest.writeList(paymentMethods);
    }
    //endregion
}
