/*
 * Holds the payment details for one refill order: the order ID, estimated price, pre-authorization
 * amount and whether it can be ordered. These are read from a MedicationRefillPaymentInformation
 * XML element or restored from a Parcel. parse fills fields as matching child elements appear,
 * leaving absent or unparseable amounts null. The Parcel form writes a three-flag boolean array
 * first, then the strings, and the Parcel constructor must read them back in exactly that order.
 */
package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillOrder implements WPParcelable {
    //<MedicationRefillPaymentInformation>
    //      <OrderID>string</OrderID>
    //      <EstimatedPrice>string</EstimatedPrice>
    //      <PreAuthorizationAmount>string</PreAuthorizationAmount>
    //      <CanOrder>boolean</CanOrder>
    //</MedicationRefillPaymentInformation>

    private boolean canOrder;
    /**
     * Null means the amount was absent, not numeric, or never set; writeToParcel records that
     * state in a flag instead of writing a string.
     */
    private BigDecimal estimatedPrice;
    private String orderID;
    private BigDecimal preAuthorizationAmount;

    public MedRefillOrder() {}

    public BigDecimal getEstimatedPrice() { return estimatedPrice; }
    public String getOrderID() { return orderID; }
    public BigDecimal getPreAuthorizationAmount() { return preAuthorizationAmount; }
    public boolean isCanOrder() { return canOrder; }

    public void setCanOrder(boolean canOrder) { this.canOrder = canOrder; }
    public void setEstimatedPrice(BigDecimal estimatedPrice) { this.estimatedPrice = estimatedPrice; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public void setPreAuthorizationAmount(BigDecimal preAuthorizationAmount) { this.preAuthorizationAmount = preAuthorizationAmount; }

    @Override
    public void parse(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, nodeName)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                if (name.equals("orderid")) { setOrderID(parser.nextText()); }
                else if (name.equals("estimatedprice")) {
                    // new BigDecimal throws NumberFormatException on empty or non-numeric text, so
                    // a blank element such as <EstimatedPrice></EstimatedPrice> leaves the
                    // previous value, null by default, in place.
                    try { setEstimatedPrice(new BigDecimal(parser.nextText())); }
                    catch (NumberFormatException error) { /* Catch errors where a null price is passed.  If the price is null this field won't be parsed. */ }
                }
                else if (name.equals("preauthorizationamount")) {
                    try { setPreAuthorizationAmount(new BigDecimal(parser.nextText())); }
                    catch (NumberFormatException error) { /* Catch errors where a null preauthorization amount is passed.  If the preauthorization amount is null this field won't be parsed. */ }
                }
                else if (name.equals("canorder")) { setCanOrder(Boolean.valueOf(parser.nextText())); }
            }
            event = parser.next();
        }
    }

    //region Parcelable
    public static final Parcelable.Creator<MedRefillOrder> CREATOR = new Parcelable.Creator<MedRefillOrder>() {
        @Override
        public MedRefillOrder createFromParcel(Parcel in) { return new MedRefillOrder(in); }

        @Override
        public MedRefillOrder[] newArray(int size) {
            return new MedRefillOrder[size];
        }
    };

    public MedRefillOrder(Parcel in) {
        // Must hold exactly three entries to match the array written by writeToParcel: canOrder,
        // then whether the estimated price is null, then whether the pre-authorization amount is
        // null.
        boolean[] nullEstimatedPriceAndPreauthorizationAmount = new boolean[3];
        in.readBooleanArray(nullEstimatedPriceAndPreauthorizationAmount);
        setCanOrder(nullEstimatedPriceAndPreauthorizationAmount[0]);
        setOrderID(in.readString());
        // A null amount wrote no string, so the flag decides whether to consume one. Example:
        // canOrder true, price 12.50 and no pre-authorization writes {true, false, true}, the
        // order ID, then "12.50"; reading consumes the ID and "12.50" and sets the
        // pre-authorization amount to null.
        if (nullEstimatedPriceAndPreauthorizationAmount[1]) { setEstimatedPrice(null); }
        else { setEstimatedPrice(new BigDecimal(in.readString())); }
        if (nullEstimatedPriceAndPreauthorizationAmount[2]) { setPreAuthorizationAmount(null); }
        else { setPreAuthorizationAmount(new BigDecimal(in.readString())); }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{ canOrder, estimatedPrice == null, preAuthorizationAmount == null });
        dest.writeString(orderID);
        if (estimatedPrice != null) { dest.writeString(estimatedPrice.toString()); }
        if (preAuthorizationAmount != null) { dest.writeString(preAuthorizationAmount.toString()); }
    }
    //endregion
}
