/*
 * Holds a payment plan's amounts, due date, duration and overdue flag, filled either from an XML
 * response through parse or from a Parcel through the Parcel constructor. writeToParcel and the
 * Parcel constructor must keep the same field order, since the Parcel carries no field names. A
 * static semaphore shared by all instances lets only one thread at a time convert a due-date
 * string during parsing.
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

/**
 * Represents a payment plan
 */
public class PaymentPlan implements WPParcelable
{
    private BigDecimal amountDue;
    private BigDecimal totalDue;
    private BigDecimal overdueAmount;

    private int duration;

    private Date nextPaymentDueDate;

    private boolean isOverdue;

    /**
     * A single permit shared by every PaymentPlan, so concurrent parse calls on different
     * instances take turns at the WPDate.StringToDate step.
     */
    private static Semaphore semaphore = new Semaphore(1);

    public PaymentPlan()
    {

    }

    public PaymentPlan(Parcel in)
    {
        // Slot 0 holds the overdue flag itself, and slots 1 to 4 say whether the due date,
        // amountDue, totalDue and overdueAmount were null; a value follows in the Parcel only for
        // a false slot.
        boolean readNulls[] = new boolean[5];
        in.readBooleanArray(readNulls);

        setOverdue(readNulls[0]);

        if (readNulls[1])
        {
            nextPaymentDueDate = null;
        }
        else
        {
            // The date travels as epoch milliseconds, the value writeToParcel took from getTime.
            nextPaymentDueDate = new Date(in.readLong());
        }

        if (readNulls[2])
        {
            setAmountDue(null);
        }
        else
        {
            // Amounts travel as BigDecimal strings, so the scale survives the round trip, e.g.
            // 12.50 comes back as 12.50 rather than 12.5.
            setAmountDue(new BigDecimal(in.readString()));
        }

        if (readNulls[3])
        {
            setTotalDue(null);
        }
        else
        {
            setTotalDue(new BigDecimal(in.readString()));
        }

        if (readNulls[4])
        {
            setOverdueAmount(null);
        }
        else
        {
            setOverdueAmount(new BigDecimal(in.readString()));
        }

        // The duration is always written last and has no null flag, because it is a primitive int.
        setDuration(in.readInt());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The array length here and the five-slot array in the Parcel constructor must change
        // together whenever a nullable field is added.
        dest.writeBooleanArray(new boolean[]
        {
                isOverdue(),
                nextPaymentDueDate == null,
                amountDue == null,
                totalDue == null,
                overdueAmount == null,
        });
        if (getNextPaymentDueDate() != null)
        {
            dest.writeLong(getNextPaymentDueDate().getTime());
        }
        if (amountDue != null)
        {
            dest.writeString(amountDue.toString());
        }
        if (totalDue != null)
        {
            dest.writeString(totalDue.toString());
        }
        if (overdueAmount != null)
        {
            dest.writeString(overdueAmount.toString());
        }
        dest.writeInt(duration);
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Moves past the opening element, then loops until WPXML.checkParseLoop says the endTag
        // has been reached; the child elements may come in any order.
        int eventType = xpp.next();

        // get all PaymentPlan values
        while(WPXML.checkParseLoop(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US makes tag matching case-insensitive, e.g. "AmountDue"
                // matches "amountdue", without locale-specific case rules changing letters.
                String nodeName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if(nodeName.equals("amountdue"))
                {
                    try
                    {
                        // If the text is not a number, e.g. "abc", the exception is swallowed and
                        // amountDue keeps its earlier value, which is null on a new instance.
                        setAmountDue(new BigDecimal(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // malformed values are ignored
                    }
                }
                else if(nodeName.equals("totaldue"))
                {
                    try
                    {
                        setTotalDue(new BigDecimal(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // malformed values are ignored
                    }
                }
                else if(nodeName.equals("overdueamount"))
                {
                    try
                    {
                        setOverdueAmount(new BigDecimal(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // malformed values are ignored
                    }
                }
                else if(nodeName.equals("nextpaymentduedate"))
                {
                    // Blocks until the permit is free; the finally block gives it back even when
                    // nextText throws, otherwise every later due-date parse would wait forever.
                    semaphore.acquireUninterruptibly();
                    try
                    {
                        setNextPaymentDueDate(WPDate.StringToDate(xpp.nextText()));
                    }
                    finally
                    {
                        semaphore.release();
                    }
                }
                else if(nodeName.equals("duration"))
                {
                    try
                    {
                        setDuration(Integer.parseInt(xpp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // malformed values are ignored
                    }
                }
                else if(nodeName.equals("isoverdue"))
                {
                    // Boolean.valueOf yields true only for "true" in any letter case, so text such
                    // as "1" or "yes" sets the flag to false.
                    setOverdue(Boolean.valueOf(xpp.nextText()));
                }
            }

            // Tags that are not recognised are passed over one event at a time by this call.
            eventType = xpp.next();
        }

    }

    public BigDecimal getAmountDue()
    {
        return amountDue;
    }

    public int getDuration()
    {
        return duration;
    }

    public Date getNextPaymentDueDate()
    {
        return nextPaymentDueDate;
    }

    public BigDecimal getOverdueAmount()
    {
        return overdueAmount;
    }

    public BigDecimal getTotalDue()
    {
        return totalDue;
    }

    public boolean isOverdue()
    {
        return isOverdue;
    }

    public void setAmountDue(BigDecimal amountDue)
    {
        this.amountDue = amountDue;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setNextPaymentDueDate(Date nextPaymentDueDate)
    {
        this.nextPaymentDueDate = nextPaymentDueDate;
    }

    public void setOverdue(boolean overdue)
    {
        isOverdue = overdue;
    }

    public void setOverdueAmount(BigDecimal overdueAmount)
    {
        this.overdueAmount = overdueAmount;
    }

    public void setTotalDue(BigDecimal totalDue)
    {
        this.totalDue = totalDue;
    }

    /**
     * Android uses this to rebuild a PaymentPlan from a Parcel, going through the Parcel
     * constructor above.
     */
    public static final Parcelable.Creator<PaymentPlan> CREATOR = new Parcelable.Creator<PaymentPlan>()
    {
        @Override
        public PaymentPlan createFromParcel(Parcel in)
        {
            return new PaymentPlan(in);
        }

        @Override
        public PaymentPlan[] newArray(int size)
        {
            return new PaymentPlan[size];
        }
    };
}
