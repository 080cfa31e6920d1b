/*
 * Holds one billing statement: parse fills the viewed flag, date, balance, bill number, image
 * path, service area name and account type from an XML element, and the Parcelable methods move it
 * across an Android Parcel. Date parsing is serialized by a semaphore shared across all Statement
 * instances. The Parcel layout starts with a three-slot boolean array whose first slot is the
 * viewed flag itself and whose other two flag a null date and balance. The optional date and
 * balance follow, then the three strings.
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

//Object to hold statement info
public class Statement implements WPParcelable {
    /**
     * One permit shared by every Statement, separate from RecentPayment's semaphore.
     */
    static private Semaphore semaphore = new Semaphore(1);

    private boolean isViewed;
    private Date date;
    /**
     * Null when the balance is missing or its text did not parse as a decimal.
     */
    private BigDecimal balance;
    private String billNumber;
    private String imagePath;
    private String serviceAreaName;
    private BillSummary.BillingAccountType accountType;

    public Statement()
    {

    }

    //region Methods
    public boolean isViewed() {
        return isViewed;
    }

    public BillSummary.BillingAccountType getAccountType() {
        return accountType;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public Date getDate() {
        return date;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }

    public void setAccountType(BillSummary.BillingAccountType accountType) {
        this.accountType = accountType;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }
    //endregion Methods

    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();
        String currentTag;

        while (WPXML.checkParseLoop(xpp,eventType,parentTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                currentTag = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (currentTag.equals("balance")) {
                    try
                    {
                        // A value such as "-5.00" parses to -5.00; non-numeric text throws and
                        // leaves any earlier balance in place.
                        this.setBalance(new BigDecimal(xpp.nextText()));
                    }
                    catch (NumberFormatException nfe)
                    {
                        //could not parse the value, just won't set the balance
                    }
                } else if (currentTag.equals("date")) {
                    //only allow one thread in to parse dates
                    Statement.semaphore.acquireUninterruptibly();
                    // Releasing in finally keeps the permit from staying held after a failed read
                    // or date conversion.
                    try {
                        this.setDate(WPDate.StringToDate(xpp.nextText()));
                    } finally {
                        Statement.semaphore.release();
                    }
                } else if (currentTag.equals("isviewed")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or
                    // empty text give false.
                    this.setViewed(Boolean.valueOf(xpp.nextText()));
                } else if (currentTag.equals("billnumber")) {
                    this.setBillNumber(xpp.nextText());
                } else if (currentTag.equals("imagepath")) {
                    this.setImagePath(xpp.nextText());
                } else if (currentTag.equals("serviceareaname")) {
                    this.setServiceAreaName(xpp.nextText());
                } else if (currentTag.equals("accounttype")) {
                    this.setAccountType(BillSummary.BillingAccountType.getEnum(xpp.nextText()));
                }
            }

            eventType = xpp.next();

        }
    }

    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>() {
        public Statement createFromParcel(Parcel in) {
            return new Statement(in);
        }

        public Statement[] newArray (int size) {
            return new Statement[size];
        }
    };

    public Statement(Parcel in) {
        // Length 3 must match the array writeToParcel wrote. Slot 0 is the viewed value, not a
        // null flag; slots 1 and 2 say whether date and balance were null.
        boolean[] nullCheckArray = new boolean[3];
        in.readBooleanArray(nullCheckArray);

        this.setViewed(nullCheckArray[0]);

        if (nullCheckArray[1]) {
            this.date = null;
        } else {
            // Optional values are read in the order written: date as a millisecond long, then
            // balance as decimal text, then the three strings.
            this.setDate(new Date(in.readLong()));
        }
        if (nullCheckArray[2]) {
            this.setBalance(null);
        } else {
            this.setBalance(new BigDecimal(in.readString()));
        }
        this.setBillNumber(in.readString());
        this.setImagePath(in.readString());
        this.setServiceAreaName(in.readString());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a viewed statement with a date and no balance writes {true, false, true}, then
        // one long, no balance string, then bill number, image path and service area name.
        boolean[] nullCheckArray = new boolean[] { this.isViewed(), this.date == null, this.balance == null };
        dest.writeBooleanArray(nullCheckArray);
        if (this.date != null) {
            dest.writeLong(this.date.getTime());
        }
        if (this.balance != null) {
            dest.writeString(this.balance.toString());
        }
        dest.writeString(this.billNumber);
        dest.writeString(this.imagePath);
        dest.writeString(this.serviceAreaName);
    }
}
