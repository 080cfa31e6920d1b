/*
 * Holds one billing account's summary: the outstanding balance, payment flags, account type, and
 * the nested account, recent payment, payment plan and recent statement. It is built either by
 * parse from a server XML stream or by the Parcel constructor. parse walks child elements until
 * WPXML.checkParseLoop reports the end of the parent tag, and hands nested elements to each child
 * type's own parse. writeToParcel and the Parcel constructor must stay in step. Both use the same
 * order: a three-flag boolean array, the optional balance string, the account type name, then the
 * four nested parcelables.
 */
package epic.mychart.billing;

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
 * Contains a Bill's summary including balance, payment plan, recent payment and recent statement information
 */
public class BillSummary implements WPParcelable {

    /**
     * Null when the server sent no balance or sent one that BigDecimal could not parse.
     */
    private BigDecimal outstandingBalance;
    private boolean acceptPayment;
    private boolean hasNewInfo;
    private Account account;
    private PaymentPlan paymentPlan;
    private RecentPayment recentPayment;
    private BillingAccountType billingAccountType;
    private Statement recentStatement;

    public static final Parcelable.Creator<BillSummary> CREATOR = new Parcelable.Creator<BillSummary>() {
        public BillSummary createFromParcel(Parcel in) {
            return new BillSummary(in);
        }

        public BillSummary[] newArray(int size) {
            return new BillSummary[size];
        }
    };

    public BillSummary(Parcel in) {
        //Recreate boolean array
        boolean[] bools = new boolean[3];
        in.readBooleanArray(bools);
        //Extract outstandingBalance if not null
        if (bools[0]) {
            setOutstandingBalance(null);
        } else {
            setOutstandingBalance(new BigDecimal(in.readString()));
        }
        //Set acceptPayment
        setAcceptPayment(bools[1]);
        //Set hasNewInfo
        setHasNewInfo(bools[2]);
        //Recreate billingAccountType
        try {
            // writeToParcel writes an empty string for a null type. valueOf rejects the empty
            // string with IllegalArgumentException, and the catch turns that back into null.
            setBillingAccountType(BillingAccountType.valueOf(in.readString()));
        } catch (IllegalArgumentException ex) {
            setBillingAccountType(null);
        }
        //Recreate account
        setAccount((Account) in.readParcelable(Account.class.getClassLoader()));
        //Recreate recent payment
        setRecentPayment((RecentPayment) in.readParcelable(RecentPayment.class.getClassLoader()));
        //Recreate payment plan
        setPaymentPlan((PaymentPlan) in.readParcelable(PaymentPlan.class.getClassLoader()));
        //Recreate bill statement
        setRecentStatement((Statement) in.readParcelable(Statement.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        //Write booleanArray
        dest.writeBooleanArray(new boolean[] { getOutstandingBalance() == null, isAcceptPayment(), getHasNewInfo() });
        //Write outstandingBalance amount (if not null)
        if(getOutstandingBalance() != null) {
            // BigDecimal.toString keeps the scale, so 12.50 comes back as 12.50 when the string is
            // read.
            dest.writeString(getOutstandingBalance().toString());
        }
        dest.writeString(getBillingAccountType() == null ? "" : getBillingAccountType().name());
        dest.writeParcelable(getAccount(), i);
        dest.writeParcelable(getRecentPayment(), i);
        dest.writeParcelable(getPaymentPlan(), i);
        dest.writeParcelable(getRecentStatement(), i);
    }

    public BillSummary() { }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int event = parser.next(); WPXML.checkParseLoop(parser, event, parentTag); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Lower-casing with a fixed locale makes tag matching case-insensitive and
                // independent of the device language.
                String element = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                //OutstandingBalance
                if (element.equals("outstandingbalance")){
                    try {
                        // A value BigDecimal can't read, such as an empty element, is ignored and
                        // the balance keeps its previous value.
                        setOutstandingBalance( (new BigDecimal(parser.nextText())) );
                    }catch (NumberFormatException e) { }
                }
                //HasNewInfo
                else if (element.equals("hasnewinfo")){
                    // Boolean.valueOf returns true only for the text "true" in any case. Any other
                    // text, including empty text, gives false.
                    setHasNewInfo(Boolean.valueOf(parser.nextText()));
                }
                //AcceptPayment
                else if (element.equals("acceptpayment")){
                    setAcceptPayment(Boolean.valueOf(parser.nextText()));
                }
                //BillingAccountType
                else if (element.equals("billingaccounttype")){
                    // getEnum maps the numeric codes, and an unknown code stores null.
                    setBillingAccountType(BillingAccountType.getEnum(parser.nextText()));
                }
                //RecentPayment
                else if (element.equals("recentpayment")){
                    RecentPayment recentPayment = new RecentPayment();
                    recentPayment.parse(parser, "RecentPayment");
                    setRecentPayment(recentPayment);
                }
                //Account
                else if (element.equals("account")){
                    Account account = new Account();
                    account.parse(parser, "Account");
                    setAccount(account);
                }
                //PaymentPlan
                else if (element.equals("paymentplan")){
                    PaymentPlan paymentPlan = new PaymentPlan();
                    paymentPlan.parse(parser, "PaymentPlan");
                    // A plan without a next due date is dropped. paymentPlan then keeps its
                    // previous value, which is null on a fresh object.
                    if(paymentPlan.getNextPaymentDueDate() != null) {
                        setPaymentPlan(paymentPlan);
                    }
                }
                //RecentStatement
                else if (element.equals("recentstatement")){
                    Statement statement = new Statement();
                    statement.parse(parser, "RecentStatement");
                    // A statement without a date is dropped the same way, leaving recentStatement
                    // unchanged.
                    if(statement.getDate() != null) {
                        setRecentStatement(statement);
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Account getAccount() {
        return account;
    }

    public BillingAccountType getBillingAccountType() {
        return billingAccountType;
    }

    public boolean getHasNewInfo() {
        return hasNewInfo;
    }

    public BigDecimal getOutstandingBalance() {
        return outstandingBalance;
    }

    public PaymentPlan getPaymentPlan() {
        return paymentPlan;
    }

    public RecentPayment getRecentPayment() {
        return recentPayment;
    }

    public Statement getRecentStatement() {
        return recentStatement;
    }

    public boolean isAcceptPayment() {
        return acceptPayment;
    }

    public void setAcceptPayment(boolean acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setBillingAccountType(BillingAccountType billingAccountType) {
        this.billingAccountType = billingAccountType;
    }

    public void setHasNewInfo(boolean hasNewInfo) {
        this.hasNewInfo = hasNewInfo;
    }

    public void setOutstandingBalance(BigDecimal outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public void setPaymentPlan(PaymentPlan paymentPlan) {
        this.paymentPlan = paymentPlan;
    }

    public void setRecentPayment(RecentPayment recentPayment) {
        this.recentPayment = recentPayment;
    }

    public void setRecentStatement(Statement recentStatement) {
        this.recentStatement = recentStatement;
    }

    public enum BillingAccountType {
        PB, //Professional Billing
        HB, //Hospital Billing
        SBO;

        /**
         * Maps the server codes "0", "1" and "2" to PB, HB and SBO, so "1" gives HB. Any other
         * code returns null, and a null argument throws NullPointerException from equals.
         */
        public static BillingAccountType getEnum(String accountType) {
            if (accountType.equals("0")){
                return BillingAccountType.PB;
            }
            else if(accountType.equals("1")){
                return BillingAccountType.HB;
            }
            else if(accountType.equals("2")) {
                return BillingAccountType.SBO;
            }
            else {
                return null;
            }
        }
    };
}
