package epic.mychart.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A health advisory from MyChart. */
public class HealthAdvisory implements WPParcelable, Comparable<HealthAdvisory>
{
  /** The status of the HealthAdvisory. */
  public static enum AdvisoryStatus
  {
    /** Advisory is past due. */
    Overdue(20),
    
    /** Advisory is due on a given date. */
    DueOn(15),
    
    /** Advisory is due very soon. */
    DueSoon(10),
    
    /** Advisory status is not defined. */
    NotDefined(5),
    
    /** Advisory has been satisfied. */
    Satisfied(0);
    
    /** The value used for the natural sorting order of the item. */
    private int sortingValue;
    
    /** Create a new instance of {@link AdvisoryStatus}. */
    private AdvisoryStatus(int value)
    {
      sortingValue = value;
    }
    
    /**
     *  Get the AdvisoryStatus natural sorting value.
     *  
     *  @return The AdvisoryStatus natural sorting value.
     */
    public int getValue() { return sortingValue; }
  };
  private AdvisoryStatus status;
  
  /** The name of the health advisory. */
  private String name;
  /** The date when the health advisory was last performed. */
  private Date lastDoneDate;
  /** The date when the health advisory is due. */
  private Date dueDate;
  /** The text-based status of the health advisory. */
  private String statusText;
  
  /** The DueDateOverride as returned in the XML. */
  private String dueDateOverride;
  
  /** Create a new instance of the {@link HealthAdvisory} class. */
  public HealthAdvisory()
  {
    
  }
  
  /**
   * Fields must be read in exactly the order writeToParcel writes them. A stored time of -1 means
   * the date was null, so a Date whose time is exactly -1 ms comes back as null.
   */
  public HealthAdvisory(Parcel parcel)
  {
    this.name = parcel.readString();
    long date = parcel.readLong();
    if (date != -1) lastDoneDate = new Date(date);
    date = parcel.readLong();
    if (date != -1) dueDate = new Date(date);
    // valueOf throws unless the string is an exact constant name. writeToParcel writes
    // status.toString(), which for this enum is the constant name, so the value round-trips.
    this.status = AdvisoryStatus.valueOf(parcel.readString());
    this.statusText = parcel.readString();
    this.dueDateOverride = parcel.readString();
  }

  /**
   *  Set the name of the health advisory.
   *  
   *  @param name The name of the health advisory.
   */
  public void setName(String name) { this.name = name; }
  /**
   *  Get the name of the health advisory.
   *  
   *  @return The name of the health advisory
   */
  public String getName() { return name; }
  
  /**
   *  Set the date when the advisory was last performed.
   *  
   *  @param date The date when the advisory was last performed.
   */
  public void setLastDoneDate(Date date) { lastDoneDate = date; }
  /**
   *  Get the date when the advisory was last performed.
   *  
   *  @return The date when the advisory was last performed.
   */
  public Date getLastDoneDate()
  {
    return lastDoneDate;
  }
  
  /**
   *  Set the date when the advisory is due.
   *  
   *  @param date The date when the advisory is due.
   */
  public void setDueDate(Date date) { this.dueDate = date; }
  /**
   *  Get the date when the advisory is due.
   *  
   *  @return The date when the advisory is due.
   */
  public Date getDueDate() { return dueDate; }
  
  /**
   *  Set the status of the advisory.
   *  
   *  @param status The status of the advisory.
   */
  public void setStatus(String status)
  {
    // A missing or empty status is treated as NotDefined instead of being left null.
    if (status == null || status.length() == 0)
    {
      this.status = AdvisoryStatus.NotDefined;
      return;
    }
    
    // valueOf is case-sensitive and throws for unknown names. Any text that is not an exact
    // constant name, such as "overdue", becomes NotDefined.
    try
    {
      this.status = AdvisoryStatus.valueOf(status);
    }
    catch (Exception ex)
    {
      this.status = AdvisoryStatus.NotDefined;
    }
  }
  
  /**
   *  Set the status of the advisory.
   *  
   *  @param status The status of the advisory.
   */
  public void setStatus(AdvisoryStatus status) { this.status = status; }
  /**
   *  Get the status of the advisory.
   *  
   *  @return The status of the advisory.
   */
  public AdvisoryStatus getStatus() { return status; }
  
  /**
   *  Set the text-based status of the advisory, as returned by the server.
   *  
   *  @param status The text-based status of the advisory.
   */
  public void setStatusText(String status)
  {
    this.statusText = status;
  }
  /**
   *  Get the text-based status of the advisory, as returned by the server.
   *  
   *  @return The text-based status of the advisory.
   */
  public String getStatusText() { return statusText; }
  
  /**
   *  Set the due date override for the advisory, as returned by the server.
   *  
   *  @param val The due date override for the advisory, as returned by the server.
   */
  public void setDueDateOverride(String val)
  {
    dueDateOverride = val;
  }
  
  /**
   *  Get the due date override for the advisory, as returned by the server.
   *  
   *  @return The due date override for the advisory, as returned by the server.
   */
  public String getDueDateOverride()
  {
    return dueDateOverride;
  }

  /** {@inheritDoc} */
  public void parse(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException
  {
    String name;
    
    // Reads the events after the opening tag until WPXML.checkParseLoop ends the loop for tagName.
    // Element names are matched case-insensitively without their namespace, and unrecognised
    // elements are skipped.
    int eventType = parser.next();
    while (WPXML.checkParseLoop(parser, eventType, tagName))
    {
      switch (eventType)
      {
        case XmlPullParser.START_TAG:
          name = WPXML.getElementNameWithoutNamespace(parser);
          
          if (name.equalsIgnoreCase("DueDate")) setDueDate(WPDate.StringToDate(parser.nextText()));
          else if (name.equalsIgnoreCase("DueDateOverride")) setDueDateOverride(parser.nextText());
          else if (name.equalsIgnoreCase("LastDoneDate")) setLastDoneDate(WPDate.StringToDate(parser.nextText()));
          else if (name.equalsIgnoreCase("Name")) setName(parser.nextText());
          else if (name.equalsIgnoreCase("Status")) setStatus(parser.nextText());
          else if (name.equalsIgnoreCase("StatusText")) setStatusText(parser.nextText());
          break;
        default:
          break;
      }
      
      eventType = parser.next();
    }
    
    // Guarantees a non-null status after parsing when no Status element was present, so
    // writeToParcel and compareTo can rely on it.
    if (status == null) setStatus(AdvisoryStatus.NotDefined);
  }
  
  /** {@inheritDoc} */
  public int describeContents()
  {
    return 0;
  }

  /** {@inheritDoc} */
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(name);
    // -1 marks a null date. It is decoded the same way in the Parcel constructor.
    out.writeLong(lastDoneDate == null ? -1 : lastDoneDate.getTime());
    out.writeLong(dueDate == null ? -1 : dueDate.getTime());
    // status must be non-null here.
    out.writeString(status.toString());
    out.writeString(statusText);
    out.writeString(dueDateOverride);
  }
  
  /** Parcelable creator used for creating {@link HealthAdvisory} instances. */
  public static final Parcelable.Creator<HealthAdvisory> CREATOR = new Parcelable.Creator<HealthAdvisory>()
  {
    public HealthAdvisory createFromParcel(Parcel in)
    {
      return new HealthAdvisory(in);
    }

    public HealthAdvisory[] newArray(int size)
    {
      return new HealthAdvisory[size];
    }
  };
  
  /** {@inheritDoc} */
  @Override
  public int compareTo(HealthAdvisory another)
  {
    // Orders by descending sortingValue. Example: for Overdue(20) compared with DueOn(15), 15 < 20
    // gives -1, so Overdue sorts first. Equal statuses compare as 0.
    if (another.getStatus().getValue() < status.getValue()) return -1;
    if (another.getStatus().getValue() > status.getValue()) return 1;
    return 0;
  }
}
