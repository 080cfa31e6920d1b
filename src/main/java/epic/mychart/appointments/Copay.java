/*
 * Holds one copay record (an amount, an amount paid and four flags), filled either by parse from
 * an XML element or rebuilt from a Parcel. parse walks the child start tags and maps each known
 * tag to a setter. writeToParcel and the Parcel constructor must agree on one layout: a five-entry
 * boolean array, then the amount string only when amount is non-null, then the amount-paid string,
 * which may be null. Fields not reached by parse keep their defaults: false for the flags and null
 * for both amounts.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data class representing copay
 */
public class Copay implements WPParcelable {

    // <editor-fold desc="Properties">
    private BigDecimal amount;
    private boolean askPatient;
    private boolean enablePayment;
    private boolean authorized;
    private boolean isPaid;
    /**
     * Null until set. parse leaves it null when the tag is missing or its text is not a number,
     * and the parcel carries it as a nullable string.
     */
    private BigDecimal amountPaid;
    // </editor-fold>

    // <editor-fold desc="Constructors">
    public Copay() {}

    // <editor-fold desc="Parcelable">

    /**
     * Used to regenerate a Copay parcelable object (This should match writeToParcel exactly)
     * @param source Parcel used to construct the object
     */
    public Copay(Parcel source) {
        // Reading must follow writeToParcel's order. The fifth flag records that amount was null,
        // and in that case no amount string follows, so reading one anyway would pull the
        // amountPaid string into amount.
        boolean[] booleans = new boolean[5];
        source.readBooleanArray(booleans);
        setAskPatient(booleans[0]);
        setEnablePayment(booleans[1]);
        setAuthorized(booleans[2]);
        setIsPaid(booleans[3]);
        if (booleans[4]) {
            setAmount(null);
        } else {
            // The string round trip keeps scale: an amount of 25.00 is written as "25.00" and read
            // back with scale 2, so BigDecimal.equals still matches the original.
            setAmount(new BigDecimal(source.readString()));
        }
        String amountPaidString = source.readString();
        // A null string here means amountPaid was null when written.
        setAmountPaid(amountPaidString == null ? null : new BigDecimal(amountPaidString));
    }

    /**
     * Android looks up this static field to rebuild Copay objects; createFromParcel delegates to
     * the Parcel constructor above.
     */
    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
            @Override
            public Copay createFromParcel(Parcel in) {
                return new Copay(in);
            }

            @Override
            public Copay[] newArray(int size) {
                return new Copay[size];
            }
        };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] booleans = new boolean[5];
        booleans[0] = askPatient;
        booleans[1] = enablePayment;
        booleans[2] = authorized;
        booleans[3] = isPaid;
        // Amount uses a presence flag instead of a null string, so its string is written only when
        // there is a value to read back.
        booleans[4] = amount == null;
        dest.writeBooleanArray(booleans);

        if (amount != null) {
            dest.writeString(amount.toString());
        }
        dest.writeString(amountPaid == null ? null : amountPaid.toString());
    }
    // </editor-fold>
    // </editor-fold>

    @Override
    public void parse(XmlPullParser parser, String initialTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, initialTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);
                // Lowercasing with Locale.US keeps tag matching independent of the device locale;
                // under a Turkish default locale, "ISPAID" would lowercase to "ıspaid" and miss
                // the ispaid branch.
                tagName = tagName.toLowerCase(Locale.US);

                if (tagName.equals("amount")) {
                    try {
                        // nextText consumes the element text up to its end tag, so the
                        // parser.next() at the loop's end moves past this element. On non-numeric
                        // text, amount keeps whatever value it had before.
                        setAmount(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) {
                        // Not handled
                    }
                } else if (tagName.equals("askpatient")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; empty or any
                    // other text gives false.
                    setAskPatient(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("enablepayment")) {
                    setEnablePayment(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("authorized")) {
                    setAuthorized(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("ispaid")) {
                    setIsPaid(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("amountpaid")) {
                    try {
                        setAmountPaid(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) {
                        // Not handled
                    }
                }
            }
            eventType = parser.next();
        }
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isAskPatient() {
        return askPatient;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAskPatient(boolean askPatient) {
        this.askPatient = askPatient;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setIsPaid(boolean paid) {
        isPaid = paid;
    }

    public void setAmountPaid(BigDecimal amountPaid) {
        this.amountPaid = amountPaid;
    }
}
