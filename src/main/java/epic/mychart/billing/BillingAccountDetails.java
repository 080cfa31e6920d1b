/*
 * Holds one billing account's details: statements, demographics, payment plan, recent payments,
 * outstanding balance and two statement flags. parse fills the fields from an XML subtree through
 * the setters, and the Parcel constructor and writeToParcel carry the same fields between Android
 * components in one fixed order. CREATOR rebuilds instances through the Parcel constructor, and
 * the getters hand the fields back to callers.
 */
package epic.mychart.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object that encapsulates an account's details.
 */
public class BillingAccountDetails implements WPParcelable
{
    /**
     * These fields travel through the parcel, and the two boolean flags below are written after
     * the balance.
     */
    private WPParcelableList<Statement> statements;
    private AccountDemographics demographics;
    private PaymentPlan paymentPlan;
    private WPParcelableList<RecentPayment> recentPayments;
    /**
     * Stays null when the XML has no balance or its text is not a valid number.
     */
    private BigDecimal outstandingBalance;
    /**
     * Set from XML by parse and carried through the parcel after the balance.
     */
    private boolean RecentStatementsEnabled;
    private boolean UnviewableStatementsAvailable;

    /**
     * Starts with null objects and false flags, ready for parse to fill in.
     */
    public BillingAccountDetails() {}

    /**
     * Rebuilds the object from a parcel. Reads must follow writeToParcel exactly: demographics,
     * payment plan, statements bundle, recent payments bundle, balance null flag, then the balance
     * text only when the flag is false, then the two boolean flags.
     */
    public BillingAccountDetails(Parcel in)
    {
        demographics = in.readParcelable(AccountDemographics.class.getClassLoader());
        paymentPlan = in.readParcelable(PaymentPlan.class.getClassLoader());
        Bundle statementsBundle = in.readBundle();
        statements = statementsBundle == null ? null : new WPParcelableList<Statement>(statementsBundle);
        Bundle recentPaymentsBundle = in.readBundle();
        recentPayments = recentPaymentsBundle == null ? null : new WPParcelableList<RecentPayment>(recentPaymentsBundle);
        // Must match the one-element array that writeToParcel writes, or the flag read is out of
        // step with the stream.
        final boolean[] isBalanceNull = new boolean[1];
        in.readBooleanArray(isBalanceNull);
        if(isBalanceNull[0])
        {
            setOutstandingBalance(null);
        }
        else
        {
            // A BigDecimal survives the text round trip with its scale, so "12.50" comes back with
            // scale 2, not as 12.5.
            setOutstandingBalance(new BigDecimal(in.readString()));
        }
        final boolean[] statementFlags = new boolean[2];
        in.readBooleanArray(statementFlags);
        // Index 0 is the recent-statements flag and index 1 the unviewable-statements flag, the
        // order writeToParcel packs them in.
        setRecentStatementsEnabled(statementFlags[0]);
        setUnviewableStatementsAvailable(statementFlags[1]);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeParcelable(demographics, flags);
        out.writeParcelable(paymentPlan, flags);
        // A null list is written as a null bundle, which the Parcel constructor reads back as a
        // null list.
        out.writeBundle(statements == null ? null : statements.toBundle());
        out.writeBundle(recentPayments == null ? null : recentPayments.toBundle());
        // For a null balance this writes {true} and skips the string, so the reader must not call
        // readString in that case.
        out.writeBooleanArray(new boolean[]{outstandingBalance == null});
        if(outstandingBalance != null)
        {
            out.writeString(outstandingBalance.toString());
        }
        out.writeBooleanArray(new boolean[]{RecentStatementsEnabled, UnviewableStatementsAvailable});
    }

    public void setStatements(WPParcelableList<Statement> statements) {
        this.statements = statements;
    }

    public void setRecentPayments(WPParcelableList<RecentPayment> recentPayments) {
        this.recentPayments = recentPayments;
    }

    public void setDemographics(AccountDemographics demographics) {
        this.demographics = demographics;
    }

    public void setPaymentPlan(PaymentPlan paymentPlan) {
        this.paymentPlan = paymentPlan;
    }

    public void setOutstandingBalance(BigDecimal outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public void setRecentStatementsEnabled(boolean recentStatementsEnabled) {
        RecentStatementsEnabled = recentStatementsEnabled;
    }

    public void setUnviewableStatementsAvailable(boolean unviewableStatementsAvailable) {
        UnviewableStatementsAvailable = unviewableStatementsAvailable;
    }

    @Override
    public void parse(XmlPullParser xpp, String parentTagName) throws XmlPullParserException, IOException
    {
        // Moves past the parent's start tag, then handles child events while WPXML.checkParseLoop
        // allows it for parentTagName.
        int eventType = xpp.next();

        while(WPXML.checkParseLoop(xpp, eventType, parentTagName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US makes tag matching case-insensitive, so the default
                // locale cannot change the result (for example, Turkish dotted and dotless i).
                String tagName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (tagName.equals("accountdemographics"))
                {
                    AccountDemographics ad = new AccountDemographics();
                    // Each child parser gets its own element name, so it consumes that subtree
                    // before control comes back here.
                    ad.parse(xpp, "AccountDemographics");
                    setDemographics(ad);
                }
                else if (tagName.equals("paymentplan"))
                {
                    PaymentPlan pp = new PaymentPlan();
                    pp.parse(xpp, "PaymentPlan");
                    setPaymentPlan(pp);
                }
                else if (tagName.equals("statements"))
                {
                    // Reads items tagged "Statement" until the closing "Statements" element.
                    setStatements(WPXML.parseParcelableList(xpp, "Statement", "Statements", Statement.class));
                }
                else if (tagName.equals("recentpayments"))
                {
                    setRecentPayments(WPXML.parseParcelableList(xpp, "RecentPayment", "RecentPayments", RecentPayment.class));
                }
                else if (tagName.equals("outstandingbalance"))
                {
                    // Text that is not a number is skipped, so the balance keeps its previous
                    // value, which is null on a new object.
                    try {setOutstandingBalance(new BigDecimal(xpp.nextText()));}
                    catch (NumberFormatException ignored) {}
                }
                else if (tagName.equals("recentstatementsenabled"))
                {
                    // Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes"
                    // gives false.
                    setRecentStatementsEnabled(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equals("unviewablestatementsavailable"))
                {
                    setUnviewableStatementsAvailable(Boolean.valueOf(xpp.nextText()));
                }
            }

            // Nested parsers have already consumed their subtrees, so this advance moves to the
            // next sibling or to the parent's end.
            eventType = xpp.next();
        }
    }

    public WPParcelableList<Statement> getStatements() {
        return statements;
    }

    public AccountDemographics getDemographics() {
        return demographics;
    }

    public PaymentPlan getPaymentPlan() {
        return paymentPlan;
    }

    public WPParcelableList<RecentPayment> getRecentPayments() {
        return recentPayments;
    }

    public BigDecimal getOutstandingBalance() {
        return outstandingBalance;
    }

    public boolean isRecentStatementsEnabled() {
        return RecentStatementsEnabled;
    }

    public boolean isUnviewableStatementsAvailable() {
        return UnviewableStatementsAvailable;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<BillingAccountDetails> CREATOR = new Parcelable.Creator<BillingAccountDetails>()
    {
        public BillingAccountDetails createFromParcel(Parcel in)
        {
            return new BillingAccountDetails(in);
        }

        public BillingAccountDetails[] newArray(int size)
        {
            return new BillingAccountDetails[size];
        }
    };
}
