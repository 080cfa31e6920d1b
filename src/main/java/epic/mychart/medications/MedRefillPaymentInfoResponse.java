/*
 * Aggregates the payment answer for a refill request: whether a payment gateway is configured, the
 * total estimated price and pre-authorization amount, and one MedRefillOrder per order. parse
 * reads those child elements, delegating the MedicationsRefillPaymentInformation container to
 * WPXML.parseParcelableList with MedRefillOrder as the item type. The Parcel form mirrors
 * MedRefillOrder's: a three-flag boolean array, the non-null totals as strings, then the order
 * list, read back in the same order.
 */
package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillPaymentInfoResponse implements WPParcelable {
    private boolean gatewayConfigured;
    private BigDecimal totalEstimatedPrice;
    private BigDecimal totalPreAuthorizationAmount;
    /**
     * Null after parse when the container element is absent; the Parcel constructor always
     * replaces it with a new list, which is empty if nothing was written.
     */
    private ArrayList<MedRefillOrder> medRefillOrderList;

    public MedRefillPaymentInfoResponse() { }

    //region Properties
    public boolean isGatewayConfigured() { return this.gatewayConfigured; }
    public BigDecimal getTotalEstimatedPrice() { return this.totalEstimatedPrice; }
    public BigDecimal getTotalPreAuthorizationAmount() { return this.totalPreAuthorizationAmount; }
    public ArrayList<MedRefillOrder> getMedRefillOrderList() { return this.medRefillOrderList; }

    public void setGatewayConfigured(boolean gatewayConfigured) { this.gatewayConfigured = gatewayConfigured; }
    public void setTotalEstimatedPrice(BigDecimal totalEstimatedPrice) { this.totalEstimatedPrice = totalEstimatedPrice; }
    public void setTotalPreAuthorizationAmount(BigDecimal totalPreAuthorizationAmount) { this.totalPreAuthorizationAmount = totalPreAuthorizationAmount; }
    public void setMedRefillOrderList(ArrayList<MedRefillOrder> medRefillOrderList) { this.medRefillOrderList = medRefillOrderList; }
    //endregion

    @Override
    public void parse(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, nodeName)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                // Tag names are lowercased first, so the container is matched here in lowercase,
                // while parseParcelableList receives the mixed-case item and container names.
                if (name.equals("medicationsrefillpaymentinformation")) {
                    setMedRefillOrderList(WPXML.parseParcelableList(parser, "MedicationRefillPaymentInformation", "MedicationsRefillPaymentInformation", MedRefillOrder.class).getObjectList());
                }
                else if (name.equals("gatewayconfigured")) { setGatewayConfigured(Boolean.valueOf(parser.nextText())); }
                else if (name.equals("totalestimatedprice")) {
                    // Empty or non-numeric text makes BigDecimal throw NumberFormatException,
                    // leaving the total at its previous value, null by default.
                    try { setTotalEstimatedPrice(new BigDecimal(parser.nextText())); }
                    catch (NumberFormatException error) { /* Catch errors where a null price is passed.  If the price is null this field won't be parsed. */ }
                }
                else if (name.equals("totalpreauthorizationamount")) {
                    try { setTotalPreAuthorizationAmount(new BigDecimal(parser.nextText())); }
                    catch (NumberFormatException error) { /* Catch errors where a null preauthorization amount is passed.  If the preauthorization amount is null this field won't be parsed. */ }
                }
            }
            event = parser.next();
        }
    }

    //region Parcelable
    public static final Parcelable.Creator<MedRefillPaymentInfoResponse> CREATOR = new Parcelable.Creator<MedRefillPaymentInfoResponse>() {
        @Override
        public MedRefillPaymentInfoResponse createFromParcel(Parcel in) { return new MedRefillPaymentInfoResponse(in); }

        @Override
        public MedRefillPaymentInfoResponse[] newArray(int size) { return new MedRefillPaymentInfoResponse[size]; }
    };
    
    public MedRefillPaymentInfoResponse(Parcel in) {
        // The three entries are gatewayConfigured, whether the estimated total is null, and
        // whether the pre-authorization total is null; the length must match the array written by
        // writeToParcel.
        boolean[] nullGatewayConfiguredAndTotalEstimatedPriceAndTotalPreAuthorizationAmount = new boolean[3];
        in.readBooleanArray(nullGatewayConfiguredAndTotalEstimatedPriceAndTotalPreAuthorizationAmount);
        setGatewayConfigured(nullGatewayConfiguredAndTotalEstimatedPriceAndTotalPreAuthorizationAmount[0]);
        // Only non-null totals were written as strings, so each flag decides whether to read one;
        // without this check every later read, including the order list, would be shifted.
        if (nullGatewayConfiguredAndTotalEstimatedPriceAndTotalPreAuthorizationAmount[1]) { setTotalEstimatedPrice(null); }
        else { setTotalEstimatedPrice(new BigDecimal(in.readString())); }
        if (nullGatewayConfiguredAndTotalEstimatedPriceAndTotalPreAuthorizationAmount[2]) { setTotalPreAuthorizationAmount(null); }
        else { setTotalPreAuthorizationAmount(new BigDecimal(in.readString())); }
        this.medRefillOrderList = new ArrayList<>();
        // Each MedRefillOrder is rebuilt through its own CREATOR, found through the class loader
        // passed here.
        in.readList(this.medRefillOrderList, MedRefillOrder.class.getClassLoader());
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{ gatewayConfigured, totalEstimatedPrice == null, totalPreAuthorizationAmount == null });
        // Example: a configured gateway, an estimated total of 30.00 and no pre-authorization
        // total writes {true, false, true}, then "30.00", then the list.
        if (totalEstimatedPrice != null) { dest.writeString(totalEstimatedPrice.toString()); }
        if (totalPreAuthorizationAmount != null) { dest.writeString(totalPreAuthorizationAmount.toString()); }
        dest.writeList(medRefillOrderList);
    }
    //endregion
}
