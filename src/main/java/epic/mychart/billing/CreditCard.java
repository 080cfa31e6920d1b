/*
 * Models one payment card from one of three sources. A saved card comes from server XML through
 * parse or from an Orion API card through initializeWithOrionCard. A new card is one the user
 * enters, which getXML or writeXML turns into a CardDetails element. Saved cards are identified by
 * the integer evpID or the string evpIDString and carry the last four digits from their source.
 * New cards carry the full number, and setCardnumber derives its last four digits. writeToParcel
 * and the Parcel constructor handle the same fields in the same order.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.WPAddress;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.Locale;

import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreditCard implements WPParcelable {

    private String cardnumber;
    private String lastFourDigits;
    private WPCategory brand;
    private String expirationMonth;
    private String expirationYear;
    private String cardHolderName;
    private String cvv;
    private boolean saveCard;
    private int evpID; // id assigned from Epic to identify Card
    private String evpIDString; // string id assigned from Orion for the Card
    private WPAddress address; // address associated to the CCard

    public CreditCard() {
        // -1 marks a card with no numeric ID, and evpIDString starts empty rather than null.
        evpID = -1;
        saveCard = false;
        evpIDString = "";
    }

    /**
     * Copies the Orion fields as given. The brand is built with only its name set, and evpID stays
     * at -1.
     */
    public void initializeWithOrionCard(OrionCreditCard orionCard) {
        cardHolderName = orionCard.getCardholderName();
        lastFourDigits = orionCard.getLastFourDigits();
        evpIDString = orionCard.getEvpId();
        expirationMonth = orionCard.getExpMM();
        expirationYear = orionCard.getExpYYYY();

        brand = new WPCategory();
        brand.setName(orionCard.getBrandTitle());
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        // Reads child elements until checkParseLoop reports the end of parentTag. Elements without
        // a matching branch are passed over.
        for (int event = parser.next(); WPXML.checkParseLoop(parser, event, parentTag); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String element = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                //EVP ID
                if (element.equals("paymentcardid")){
                    try{
                        // A non-numeric ID is ignored, and evpID keeps its earlier value, -1 on a
                        // new card.
                        setEvpID(Integer.parseInt(parser.nextText()));
                    }catch (NumberFormatException e) { }
                }
                //Last Four Digits of Card number
                else if (element.equals("lastfourdigits")){
                    setLastFourDigits(parser.nextText());
                }
                // Brand
                else if (element.equals("brand")){
                    WPCategory brand = new WPCategory();
                    brand.parse(parser, "Brand");
                    setBrand(brand);
                }
                //ExpirationYear
                else if (element.equals("expirationyear")){
                    setExpirationYear(parser.nextText());
                }
                else if (element.equals("expirationmonth")){
                    try {
                        // Pads the month to two digits, so "7" becomes "07" and "12" stays "12".
                        // Non-numeric text leaves the month unchanged.
                        setExpirationMonth(String.format("%02d", Integer.parseInt(parser.nextText())));
                    }catch (NumberFormatException e) { }
                }
                //CardHolderName
                else if (element.equals("cardholdername")){
                    setCardHolderName(parser.nextText());
                }
            }
        }
    }

    public String getXML() {
        // A "]]>" inside the name would end the CDATA section early, so it is split across two sections
        String holderName = getCardHolderName();
        // For example, the name "A]]>B" becomes "A]]]]><![CDATA[>B", which an XML reader joins
        // back into "A]]>B".
        String safeHolderName = holderName == null ? null : holderName.replace("]]>", "]]]]><![CDATA[>");
        StringBuilder xml = new StringBuilder();
        xml.append(WPXML.writeParent("CardDetails"));
        xml.append(WPXML.writeTag("Number", getCardnumber()));
        // The brand must be set before calling, or getID throws NullPointerException. The brand's
        // ID is sent, not its name.
        xml.append(WPXML.writeTag("Brand", getBrand().getID()));
        xml.append(WPXML.writeTag("ExpirationMonth", getExpirationMonth()));
        xml.append(WPXML.writeTag("ExpirationYear", getExpirationYear()));
        xml.append(WPXML.writeTag("CardHolderName", "<![CDATA[" + safeHolderName + "]]>"));
        xml.append(WPXML.closeParent("CardDetails"));
        return xml.toString();
    }

    /**
     * Writes the same CardDetails element through a serializer. The holder name is passed without
     * the CDATA wrapping used in getXML.
     */
    public void writeXML(WPXMLSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("CardDetails");
        serializer.writeTag("Number", getCardnumber());
        serializer.writeTag("Brand", getBrand().getID());
        serializer.writeTag("ExpirationMonth", getExpirationMonth());
        serializer.writeTag("ExpirationYear", getExpirationYear());
        serializer.writeTag("CardHolderName", getCardHolderName());
        serializer.endTag("CardDetails");
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The order here must match the Parcel constructor exactly, because Parcel reads values by
        // position.
        dest.writeInt(evpID);
        dest.writeString(cardnumber);
        dest.writeString(cardHolderName);
        dest.writeString(lastFourDigits);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeParcelable(brand, i);
        //Save boolean
        dest.writeBooleanArray(new boolean[] {saveCard});
        //Save cvv
        dest.writeString(cvv);
    }

    public CreditCard(Parcel in) {
        //primary id received from Epic
        setEvpID(in.readInt());
        // Assigned directly rather than through setCardnumber. The parcelled lastFourDigits read
        // next is then used as it was stored.
        cardnumber = in.readString();
        setCardHolderName(in.readString());
        setLastFourDigits(in.readString());
        setExpirationMonth(in.readString());
        setExpirationYear(in.readString());

        setBrand((WPCategory) in.readParcelable(WPCategory.class.getClassLoader()));

        //Save card
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        setSaveCard(bools[0]);
        //cvv
        setCvv(in.readString());
    }

    public void setCardnumber(String value) {
        this.cardnumber = value;
        // Keeps lastFourDigits in step with the number, so "4111111111111111" gives "1111". A null
        // number, or one shorter than four characters, clears it.
        setLastFourDigits();
    }

    /**
     * Derives the digits lazily, only when none are stored and the number is longer than four
     * characters, and caches the result in the field. Otherwise it returns the stored value, which
     * may be null.
     */
    public String getLastFourDigits(){
        if(this.lastFourDigits == null) {
            if(this.cardnumber != null && this.cardnumber.length() > 4 ){
                this.lastFourDigits = this.cardnumber.substring(this.cardnumber.length() - 4);
            }
        }
     return  this.lastFourDigits;
    }

    private void setLastFourDigits() {
        if(this.cardnumber != null && this.cardnumber.length() >= 4) {
            this.lastFourDigits = this.cardnumber.substring(this.cardnumber.length() - 4);
        } else {
            this.lastFourDigits = null;
        }
    }

    /**
     * Stores the value as given. parse and the Parcel constructor use this for cards that carry no
     * full number.
     */
    private void setLastFourDigits(String value) {
        this.lastFourDigits = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public WPAddress getAddress() {
        return address;
    }

    public WPCategory getBrand() {
        return brand;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public String getCvv() {
        return cvv;
    }

    public int getEvpID() {
        return evpID;
    }

    public String getEvpIDString() {
        return evpIDString;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public boolean isSaveCard() {
        return saveCard;
    }

    public void setAddress(WPAddress address) {
        this.address = address;
    }

    public void setBrand(WPCategory brand) {
        this.brand = brand;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setEvpID(int evpID) {
        this.evpID = evpID;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }
}
