package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains a bills and statements summary based on the service object
 */
public class BillingAccountsSummary implements WPParcelable
{
    /**
     * A null list and an empty list are distinct. The parcel keeps that difference through the
     * flags below.
     */
    private PaperlessStatus paperlessStatus;
    private boolean allowCancelPaperless;
    private WPParcelableList<BillSummary> bills;
    private WPParcelableList<Statement> pastStatements;
    /**
     * Parcelable override for sending objects between activities or recovering state
     *
     * @see Parcelable
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Flag order is [allowCancelPaperless, bills is null, pastStatements is null]. The
        // constructor reads the same three slots.
        out.writeBooleanArray(new boolean[]{allowCancelPaperless, bills == null, pastStatements == null});
        // A null status is written as an empty string. On read, an IllegalArgumentException from
        // getEnum turns into a null status.
        out.writeString(paperlessStatus == null ? "" : paperlessStatus.name());
        // Bundles are written only for non-null lists, bills before statements. The reader skips
        // them according to flags 1 and 2.
        if (bills != null)
            out.writeBundle(getBills().toBundle());
        if (pastStatements != null)
            out.writeBundle(getStatements().toBundle());
    }
    /**
     * Parcelable intermediate override for sending objects between activities or recovering state
     *
     * @see Parcelable
     */
    public BillingAccountsSummary(Parcel in)
    {
        // The length must match the three-element array written in writeToParcel.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        setAllowCancelPaperless(flags[0]);
        try
        {
            this.paperlessStatus = PaperlessStatus.getEnum(in.readString());
        }
        catch(IllegalArgumentException e)
        {
            this.paperlessStatus = null;
        }
        // A true flag means the list was null and no bundle was written for it, so nothing is
        // read.
        if(!flags[1])
            setBills(new WPParcelableList<BillSummary>(in.readBundle()));
        if(!flags[2])
            setStatements(new WPParcelableList<Statement>(in.readBundle()));
    }
    public static final Parcelable.Creator<BillingAccountsSummary> CREATOR = new Parcelable.Creator<BillingAccountsSummary>()
    {
        @Override
        public BillingAccountsSummary createFromParcel(Parcel in)
        {
            return new BillingAccountsSummary(in);
        }
        @Override
        public BillingAccountsSummary[] newArray(int size)
        {
            return new BillingAccountsSummary[size];
        }
    };
    public BillingAccountsSummary()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    /**
     * Parses the object from XPP
     *
     * @see WPXML
     */
    @Override
    public void parse(XmlPullParser xpp, String parentTagName) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while(WPXML.checkParseLoop(xpp, eventType, parentTagName))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String tagName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if (tagName.equals("paperlessstatus"))
                {
                    // The paperless status is stored exactly as getEnum returns it for the element
                    // text.
                    this.setPaperlessStatus(PaperlessStatus.getEnum(xpp.nextText()));
                }
                else if(tagName.equals("allowcancelpaperless"))
                {
                    // Any text other than "true" (in any case) gives false.
                    this.setAllowCancelPaperless(Boolean.valueOf(xpp.nextText()));
                }
                else if (tagName.equals("bills"))
                {
                    setBills(WPXML.parseParcelableList(xpp, "BillSummary", "Bills", BillSummary.class));
                }
                else if (tagName.equals("paststatements"))
                {
                    // The PastStatements element fills the same field that getStatements returns.
                    setStatements(WPXML.parseParcelableList(xpp, "Statement", "PastStatements", Statement.class));
                }
            }
            eventType = xpp.next();
        }
    }
    /**
     * Accessor method
     * @return The paperless status of the account
     */
    public PaperlessStatus getPaperlessStatus()
    {
        return this.paperlessStatus;
    }
    /**
     * Sets the paperless status of the account
     * @param paperlessStatus The new status
     */
    public void setPaperlessStatus(PaperlessStatus paperlessStatus)
    {
        this.paperlessStatus = paperlessStatus;
    }
    /**
     * Accessor method
     * @return Whether paperless can be canceled or not
     */
    public boolean isAllowCancelPaperless()
    {
        return allowCancelPaperless;
    }
    /**
     * Sets whether paperless can be canceled on the account or not
     * @param allowCancelPaperless Whether paperless can be canceled or not
     */
    public void setAllowCancelPaperless(boolean allowCancelPaperless)
    {
        this.allowCancelPaperless = allowCancelPaperless;
    }
    /**
     * Accessor method
     * @return A list of bills contained in the summary
     */
    public WPParcelableList<BillSummary> getBills()
    {
        return bills;
    }
    /**
     * Setter method
     * @param bills A list of bills to set in the summary
     */
    public void setBills(WPParcelableList<BillSummary> bills)
    {
        this.bills = bills;
    }

    /**
     * Accessor method
     * @return A list of past statements on the account
     */
    public WPParcelableList<Statement> getStatements()
    {
        return pastStatements;
    }

    /**
     * Sets statements on the account
     * @param pastStatements A list of past statements
     */
    public void setStatements(WPParcelableList<Statement> pastStatements)
    {
        this.pastStatements = pastStatements;
    }
}
