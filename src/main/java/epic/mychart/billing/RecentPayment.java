/*
 * Holds one recent payment: parse fills amount, date, source, description and reference from an
 * XML element, and the Parcelable methods move it across an Android Parcel. Dates are parsed under
 * a class-wide semaphore, so only one RecentPayment parse at a time runs WPDate.StringToDate. The
 * Parcel format writes the three strings first, then a two-slot null-flag array, then the date and
 * amount only when present, and the Parcel constructor reads in that same order.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//Object to hold recent payment data
public class RecentPayment implements WPParcelable {
    /**
     * Kept as BigDecimal so the decimal text is held exactly; null when the amount is missing or
     * did not parse.
     */
    private BigDecimal paymentAmount;
    private Date paymentDate;
    private String paymentSource;
    private String paymentDescription;
    private String paymentReference;

    /**
     * Static with one permit, so every RecentPayment instance shares it; Statement has its own, so
     * a Statement and a RecentPayment can still parse dates at the same time.
     */
    private static Semaphore semaphore = new Semaphore(1);

    public RecentPayment()
    {
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public String getPaymentSource() {
        return paymentSource;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public void setPaymentSource(String paymentSource) {
        this.paymentSource = paymentSource;
    }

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
                    try
                    {
                        // BigDecimal keeps the text's scale, so "12.50" stays 12.50 and later
                        // parcels as "12.50"; text such as "$12.50" throws and leaves the amount
                        // as it was.
                        this.setPaymentAmount(new BigDecimal(xpp.nextText()));
                    }
                    catch (NumberFormatException nfe)
                    {
                        //could not parse the value, just won't set the amount
                    }
                } else if (currentTag.equals("date")) {
                    //only allow one thread in to parse dates
                    RecentPayment.semaphore.acquireUninterruptibly();
                    // The finally releases the permit even when nextText or StringToDate throws,
                    // so a failed parse cannot block every later date parse.
                    try {
                        this.setPaymentDate(WPDate.StringToDate(xpp.nextText()));
                    } finally {
                        RecentPayment.semaphore.release();
                    }
                } else if (currentTag.equals("source")) {
                    this.setPaymentSource(xpp.nextText());
                } else if (currentTag.equals("description")) {
                    this.setPaymentDescription(xpp.nextText());
                } else if (currentTag.equals("reference")) {
                    this.setPaymentReference(xpp.nextText());
                }
            }

            eventType = xpp.next();

        }
    }

    public static final Parcelable.Creator<RecentPayment> CREATOR = new Parcelable.Creator<RecentPayment>() {
        public RecentPayment createFromParcel(Parcel in) {
            return new RecentPayment(in);
        }

        public RecentPayment[] newArray (int size) {
            return new RecentPayment[size];
        }
    };

    public RecentPayment(Parcel in) {
        setPaymentSource(in.readString());
        setPaymentDescription(in.readString());
        setPaymentReference(in.readString());

        // The array length must equal the 2 written, since readBooleanArray checks it; slot 0
        // flags a null date, slot 1 a null amount.
        boolean[] nullCheckArray = new boolean[2];
        in.readBooleanArray(nullCheckArray);

        if (nullCheckArray[0]) {
            this.paymentDate = null;
        } else {
            // The long is the millisecond time from getTime, present only when slot 0 was false.
            this.paymentDate = new Date(in.readLong());
        }
        if (nullCheckArray[1]) {
            this.paymentAmount = null;
        } else {
            this.setPaymentAmount(new BigDecimal(in.readString()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getPaymentSource());
        dest.writeString(this.getPaymentDescription());
        dest.writeString(this.getPaymentReference());
        // Flags go before the values so the reader knows whether a long and an amount string
        // follow. Example: a date with no amount writes {false, true}, then one long and no amount
        // string.
        boolean[] nullCheckArray = new boolean[] { this.paymentDate == null, this.paymentAmount == null };
        dest.writeBooleanArray(nullCheckArray);
        if (this.getPaymentDate() != null) {
            dest.writeLong(this.getPaymentDate().getTime());
        }
        if (this.getPaymentAmount() != null) {
            // BigDecimal's toString parses back in the Parcel constructor to an equal value with
            // the same scale.
            dest.writeString(this.getPaymentAmount().toString());
        }
    }
}
