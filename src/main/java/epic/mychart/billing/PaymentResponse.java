/*
 * Holds the outcome of a payment request: parse fills it from an XML response element, and the
 * Parcelable methods copy every field across an Android Parcel. parse walks the child elements,
 * storing the text of known tags through the setters and handing a nested store-card element to
 * parseStoreCardResponse, which reads that element's own result code. The card brand, expiration,
 * nickname, last-four and account-type fields are not read by parse; they are filled only through
 * their setters or from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentResponse implements WPParcelable {
    private String paymentAmount;
    private String authorizationCode;
    private String transactionId;
    private String resultMessage;
    /**
     * Main result code of the payment; parse stores 0 when the text is not an integer, so 0 also
     * stands for unreadable input.
     */
    private int resultCode;
    /**
     * Result code from the nested store-card element, kept apart from resultCode; 0 when it is
     * absent or not an integer.
     */
    private int storeCardResponseCode;
    private String cardBrand;
    private String cardExpirationDate;
    private String accountNickname;
    private String accountLastFour;
    private String accountTypeTitle;

    public PaymentResponse()
    {
    }

    public String getAccountLastFour() {
        return accountLastFour;
    }

    public String getAccountNickname() {
        return accountNickname;
    }

    public String getAccountTypeTitle() {
        return accountTypeTitle;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getStoreCardResponse()
    {
        return storeCardResponseCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAccountLastFour(String accountLastFour) {
        this.accountLastFour = accountLastFour;
    }

    public void setAccountNickname(String accountNickname) {
        this.accountNickname = accountNickname;
    }

    public void setAccountTypeTitle(String accountTypeTitle) {
        this.accountTypeTitle = accountTypeTitle;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setStoreCardResponse(int storeCardResponse)
    {
        this.storeCardResponseCode = storeCardResponse;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Advances past the parent start tag, then loops while WPXML.checkParseLoop allows for the
     * given parent tag. Each start tag's name is stripped of its namespace and lowercased before
     * matching, so matching ignores letter case and prefixes; unlisted tags are passed over one
     * event at a time.
     */
    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        String currentTag;

        while (WPXML.checkParseLoop(xpp,eventType,parentTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                currentTag = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (currentTag.equals("amount")) {
                    this.setPaymentAmount(xpp.nextText());
                } else if (currentTag.equals("authorizationcode")) {
                    this.setAuthorizationCode(xpp.nextText());
                } else if (currentTag.equals("resultcode")) {
                    try {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the xpp.next() at the loop bottom moves on to the next sibling.
                        // Text "12" gives 12, while "12a" or empty text throws and falls back to
                        // 0.
                        this.setResultCode(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException nfe) {
                        this.setResultCode(0);
                    }
                } else if (currentTag.equals("resultmessage")) {
                    this.setResultMessage(xpp.nextText());
                } else if (currentTag.equals("transactionid")) {
                    this.setTransactionId(xpp.nextText());
                } else if (currentTag.equals("storecardresponse"))
                {
                    // The nested element is consumed by its own loop, so a resultcode inside it
                    // reaches storeCardResponseCode and never overwrites the main resultCode.
                    parseStoreCardResponse(xpp, "StoreCardResponse");
                }
            }

            eventType = xpp.next();

        }
    }

    /**
     * Reads only the resultcode child of the store-card element into storeCardResponseCode; other
     * children are passed over until WPXML.checkParseLoop ends the loop for the given parent tag.
     */
    private void parseStoreCardResponse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        String currentTag;

        while (WPXML.checkParseLoop(xpp, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG)
            {
                currentTag = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (currentTag.equals("resultcode"))
                {
                    try
                    {
                        this.setStoreCardResponse(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException nfe)
                    {
                        this.setStoreCardResponse(0);
                    }
                }
            }

            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        public PaymentResponse[] newArray (int size) {
            return new PaymentResponse[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, strings and ints interleaved;
     * changing one side without the other shifts every later read.
     */
    public PaymentResponse(Parcel in) {
        this.paymentAmount = in.readString();
        this.authorizationCode = in.readString();
        this.transactionId = in.readString();
        this.resultMessage = in.readString();
        this.resultCode = in.readInt();
        this.storeCardResponseCode = in.readInt();
        this.cardBrand = in.readString();
        this.cardExpirationDate = in.readString();
        this.accountNickname = in.readString();
        this.accountLastFour = in.readString();
        this.accountTypeTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then the two int codes, then the five card and account strings;
     * Parcel.writeString records a null string, which reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentAmount);
        dest.writeString(this.authorizationCode);
        dest.writeString(this.transactionId);
        dest.writeString(this.resultMessage);
        dest.writeInt(this.resultCode);
        dest.writeInt(this.storeCardResponseCode);
        dest.writeString(this.cardBrand);
        dest.writeString(this.cardExpirationDate);
        dest.writeString(this.accountNickname);
        dest.writeString(this.accountLastFour);
        dest.writeString(this.accountTypeTitle);
    }
}
