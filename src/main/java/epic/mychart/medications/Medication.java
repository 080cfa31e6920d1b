package epic.mychart.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Medication contains information about a medication.
 */
public class Medication implements WPParcelable
{
	//region Process Data Functions
	public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>()
	{
		public Medication createFromParcel(Parcel in) 
		{
			// Parcel uses this to rebuild a Medication, delegating to the Parcel constructor so
			// the read order lives in one place.
			return new Medication(in);
		}

		public Medication[] newArray(int size){ return new Medication[size]; }
	};


  /**
   * This method needs to be implemented for the Parcelable interface.
   */
	@Override
	public int describeContents() { return 0; }

  /**
   * This stores the data of the object in a Parcel object so that it can be sent between activities.
   * The order the data is written here needs to be the same as the order it's read out of
   * the Parcel in the constructor.
   */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Add regular private data
		out.writeString(productName);
		out.writeString(commonBrandName);
		out.writeString(dosageInfo);
		out.writeString(instructions);
		out.writeString(provider);
		out.writeString(providerID);
		out.writeString(refillsTotal);
		out.writeString(refillsRemaining);
		out.writeString(expiration);
		// A null reported type is written as an empty string, which the constructor treats as
		// "leave the field null". Any other value is the constant's name, so the constructor's
		// valueOf can turn it back into the same constant.
		out.writeString(String.valueOf(medReportedType == null ? "" : medReportedType.name()));

		// Add private booleans in an array
    out.writeBooleanArray(new boolean[] {expired} );
		out.writeString(prescriptionNumber);

		// Store the Pharmacy as a parcelable within this parcelable
		out.writeParcelable(pharmacy, flags);

    // Add the start date. Because WPDate.StringToDate can return null, a boolean
    // denoting whether or not StartDate is null is written first, followed by the
    // date's time or a dummy value.
		if(startDate == null)
		{
      // Dummy value keeps the layout the constructor expects
      out.writeBooleanArray(new boolean[]{ true } );
      // Always write a long after the flag so the reader can consume a fixed layout whatever the
      // flag says.
      out.writeLong(0);
		}
		else
    {
      out.writeBooleanArray(new boolean[]{ false } );
		  out.writeLong(startDate.getTime());
    }

    // Add the end date.
		if(endDate == null)
		{
      // Throw a dummy value
      out.writeBooleanArray(new boolean[]{ true } );
      out.writeLong(0);
		}
		else
    {
      out.writeBooleanArray(new boolean[]{ false } );
		  out.writeLong(endDate.getTime());
    }

    // Add remaining private string values
    out.writeString(ndcCode);
    out.writeString(genericProductIndicator);
    out.writeString(ID);
    out.writeString(name);
    out.writeSerializable(startDateISO);

    // Add remaining private boolean values
    out.writeBooleanArray(new boolean[]{canRefill, hasPendingRefill} );
    // Uses the same empty-string-for-null rule as the reported type, decoded by the constructor.
    out.writeString(refillPendingStatus != null ? refillPendingStatus.name() : "");
    out.writeString(lastUpdateInstant);
    out.writeBooleanArray(new boolean[]{hasPendingUpdate, waitingForInsuranceAuthorization} );


    // Once again for dates
    if(orderingDate == null)
    {
      // Throw a dummy value
      out.writeBooleanArray(new boolean[]{ true } );
      out.writeLong(0);
    }
    else
    {
      out.writeBooleanArray(new boolean[]{ false } );
      out.writeLong(orderingDate.getTime());
    }
	}

  /**
   * Reassembles the object from a Parcel object.
   */
	public Medication(Parcel in)
	{
		// Extract the regular private data from the Parcelable
		productName = in.readString();
		commonBrandName = in.readString();
		dosageInfo = in.readString();
		instructions = in.readString();
		provider = in.readString();
		providerID = in.readString();
		refillsTotal = in.readString();
		refillsRemaining = in.readString();
		expiration = in.readString();
		String patientReported = in.readString();
    if(!WPString.isNullOrWhiteSpace(patientReported))
    {
      // valueOf throws IllegalArgumentException for any string that isn't an exact constant name.
      // This is safe only because writeToParcel writes name() or an empty string.
      medReportedType = WPMedicationReportedType.valueOf(patientReported);
    }
		
		// Extract private booleans
    boolean[] booleanArray = new boolean[1];
    in.readBooleanArray(booleanArray);
		expired = booleanArray[0];
		prescriptionNumber = in.readString();

		// Extract Pharmacy Parcelable from the Parcel
		pharmacy = in.readParcelable(Pharmacy.class.getClassLoader());

		// Extract the date. This is two parts; first, retrieve the boolean denoting
    // if it should be null or not. Then extract either the real date or the dummy value.
    in.readBooleanArray(booleanArray);
		startDateIsNull = booleanArray[0];
		// The long is always read, even when the flag says null, because writeToParcel always
		// writes one (0 as a dummy). Skipping it would shift every later read.
		Long startDateLong = in.readLong();
		if(!startDateIsNull)
    {
      startDate = new Date(startDateLong);
    }

    // Once again for end date
    in.readBooleanArray(booleanArray);
    // Same flag-then-long layout as the start date.
    endDateIsNull = booleanArray[0];
    Long endDateLong = in.readLong();
    if(!endDateIsNull)
    {
      endDate = new Date(endDateLong);
    }

    // Remaining private strings
    ndcCode = in.readString();
    genericProductIndicator = in.readString();
    ID = in.readString();
    name = in.readString();
    startDateISO = (Date) in.readSerializable();

    // Remaining private booleans
    booleanArray = new boolean[2];
    in.readBooleanArray(booleanArray);
    canRefill = booleanArray[0];
    hasPendingRefill = booleanArray[1];
    String refillStatus = in.readString();
    // An empty string stands for a null refill status. Any non-empty value must be a constant name
    // written by writeToParcel.
    if(refillStatus != null && refillStatus.length() > 0)
    {
      refillPendingStatus = WPMedicationRefillStatus.valueOf(refillStatus);
    }
    lastUpdateInstant = in.readString();
    // The array is recreated at each size change (1, 2, 2, 1) so its length matches what
    // writeToParcel wrote at that point in the stream.
    booleanArray = new boolean[2];
    in.readBooleanArray(booleanArray);
    hasPendingUpdate = booleanArray[0];
    waitingForInsuranceAuthorization = booleanArray[1];


    // Lastly we do this again for ordering date
    booleanArray = new boolean[1];
    in.readBooleanArray(booleanArray);
    // Ordering date is the last item written, so any field added to the parcel must be appended at
    // the same point in both methods.
    orderingDateIsNull = booleanArray[0];
    Long orderingDateLong = in.readLong();
    if(!orderingDateIsNull)
    {
      orderingDate = new Date(orderingDateLong);
    }
	}
	//endregion

	//region Variables

  /**
   * The product name of the medication.
   */
	private String productName;
  /**
   * The common brand name of the medication.
   */
	private String commonBrandName;
  /**
   * The patient's dosage of the medication.
   */
	private String dosageInfo;
  /**
   * The instructions the patient has received for how to use the medication.
   */
	private String instructions;
  /**
   * The name of the prescribing provider.
   */
	private String provider;
  /**
   * The ID of the prescribing provider.
   */
	private String providerID;
  /**
   * The total number of refills the prescription is allowed.
   */
	private String refillsTotal;
  /**
   * The number of refills remaining on the prescription.
   */
	private String refillsRemaining;
  /**
   * The expiration date of the prescription.
   */
	private String expiration;
  /**
   * True if the medication is past its expiration or end date.
   */
	private boolean expired;
  /**
   * The prescription number of the medication.
   */
	private String prescriptionNumber;
  /**
   * Who reported the medication.
   */
	private WPMedicationReportedType medReportedType;

	private Pharmacy pharmacy;
  /**
   * Start date of the medication.
   */
	private Date startDate;
  /**
   * True if startDate was null when parsed or unparceled.
   */
  private boolean startDateIsNull;
  /**
   * End date of the medication.
   */
  private Date endDate;
  private boolean endDateIsNull;
  /**
   * NDC code of the medication.
   */
  private String ndcCode;
  /**
   * Generic version of the medication.
   */
  private String genericProductIndicator;
  /**
   * The medication's ID.
   */
  private String ID;
  /**
   * The medication's name.
   */
  private String name;
  /**
   * True if the medication user is able to request a refill for the prescription.
   */
  private boolean canRefill;
  /**
   * True if the refill has been requested but not yet processed by the pharmacy.
   */
  private boolean hasPendingRefill;
  /**
   * The status of the prescription refill
   */
  private WPMedicationRefillStatus refillPendingStatus;

  /**
   * The "last update instant" of the medication.
   */
  private String lastUpdateInstant;

  /**
   * Denotes whether this medication is waiting on an update. This is not the same as a pending
   * refill.
   */
  private boolean hasPendingUpdate;

  /**
   * Denotes whether this medication is waiting for insurance authorization. This is not the same as
   * a pending refill.
   */
  private boolean waitingForInsuranceAuthorization;

  private Date startDateISO;

  private Date orderingDate;
  private boolean orderingDateIsNull;

	//endregion

	//region Constructors

  public Medication()
  {
    //Create a pharmacy object that parsing fills in.
    pharmacy = new Pharmacy();
  }
	
	//endregion
	
	//region Modifiers
  public void setExpiration(String expiration)
  {
    this.expiration = expiration;

    //Nothing to check without an expiration.
    if(WPString.isNullOrWhiteSpace(expiration))
      return;

    // StringToDate may return null for an unparseable value, in which case expired is left
    // unchanged.
    Date expirationDate = WPDate.StringToDate(expiration);

    // Expiration is compared against the current time when parsing happens. A medication is not
    // marked expired later just because time passes.
    if(expirationDate != null && expirationDate.before(new Date()))
    {
      // Expired is only ever set to true here, never cleared. Once either an expiration or an end
      // date in the past is seen, the flag stays true.
      this.expired = true;
    }
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;

    // A null end date leaves expired unchanged.
    if(endDate != null && endDate.before(new Date()))
    {
      this.expired = true;
    }
  }
	//endregion
	
	//region Overrides
	//region Standard Java Methods

  /**
   * Converts a Medication object to a string. The string will be a user-visible name for the medication.
   */
  @Override
  public String toString()
  {
    // This returns name, which is null until a name tag is parsed or setName is called.
    return this.name;
  }

  /**
   * Reads the medication from XML.
   * @param parser the XmlPullParser to extract the data from
   * @param itemName the name of the parent tag of the medication information
   * @throws org.xmlpull.v1.XmlPullParserException
   * @throws java.io.IOException
   */
	@Override
	public void parse(XmlPullParser parser, String itemName) throws XmlPullParserException, IOException
	{
		// Advances past the item's own start tag, so the loop only sees its children until
		// checkParseLoop reaches the closing itemName tag.
		int eventType = parser.next();

		while(WPXML.checkParseLoop(parser, eventType, itemName))
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				// Lower-casing with Locale.US makes tag matching case-insensitive and independent
				// of the device locale. A locale such as Turkish would otherwise change how "I"
				// lower-cases.
				String text = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

				if(text.equals("commonbrandname"))
					this.setCommonBrandName(parser.nextText());
				else if(text.equals("dosageinfo"))
          this.setDosageInfo(WPString.fixNewLines(parser.nextText()));
				else if(text.equals("enddate"))
					this.setEndDate(WPDate.StringToDate(parser.nextText()));
				else if(text.equals("expiration"))
					this.setExpiration(parser.nextText());
				else if(text.equals("genericproductindicator"))
					this.setGenericProductIndicator(parser.nextText());
				else if(text.equals("id"))
					this.setID(parser.nextText());
				else if(text.equals("instructions"))
          this.setInstructions(WPString.fixNewLines(parser.nextText()));
				else if(text.equals("name"))
					this.setName(parser.nextText());
				else if(text.equals("ndccode"))
					this.setNdcCode(parser.nextText());
				else if(text.equals("pharmacy"))
        {
          // Fills in the Pharmacy created by the no-arg constructor, reading until its closing
          // "Pharmacy" tag. If a Pharmacy was replaced through setPharmacy or unparceled, that
          // object is filled instead.
          pharmacy.parse(parser, "Pharmacy");
          this.setPharmacy(pharmacy);
        }
				else if(text.equals("prescriptionnumber"))
					this.setPrescriptionNumber(parser.nextText());
				else if(text.equals("productname"))
					this.setProductName(parser.nextText());
				else if(text.equals("provider"))
					this.setProvider(parser.nextText());
				else if(text.equals("providerid"))
					this.setProviderID(parser.nextText());
				else if(text.equals("refillsremaining"))
					this.setRefillsRemaining(parser.nextText());
				else if(text.equals("refillstotal"))
					this.setRefillsTotal(parser.nextText());
				else if(text.equals("startdate"))
					this.setStartDate(WPDate.StringToDate(parser.nextText()));
				else if(text.equals("canrefill"))
					this.setCanRefill(Boolean.valueOf(parser.nextText()));
				else if(text.equals("haspendingrefill"))
					this.setHasPendingRefill(Boolean.valueOf(parser.nextText()));
				else if(text.equals("refillpendingstatus"))
					this.setRefillPendingStatus(WPMedicationRefillStatus.getEnum(parser.nextText()));
				else if(text.equals("lastupdateinstant"))
					this.setLastUpdateInstant(parser.nextText());
				else if(text.equals("haspendingupdate"))
					this.setHasPendingUpdate(Boolean.valueOf(parser.nextText()));
				else if(text.equals("waitingforinsuranceauthorization"))
					this.setWaitingForInsuranceAuthorization(Boolean.valueOf(parser.nextText()));
        else if(text.equals("startdateiso")){
          this.setStartDateISO(WPDate.StringToDate(parser.nextText()));
        }
        else if(text.equals("orderingdate"))
          this.setOrderingDate(WPDate.StringToDate(parser.nextText()));
        else if(text.equals("medicationreportedtype")){
          String reportedTypeString = parser.nextText();
          // An empty value maps to kWPMedReportedUnknown. A numeric value with no matching type
          // also becomes kWPMedReportedUnknown through toType. A non-numeric value makes
          // Integer.valueOf throw NumberFormatException.
          this.setPatientReported(WPString.isNullOrEmpty(reportedTypeString) ?
                  WPMedicationReportedType.kWPMedReportedUnknown :
                  WPMedicationReportedType.toType(Integer.valueOf(reportedTypeString)));
        }
			}

			eventType = parser.next();
		}

    // Record which dates were missing after parsing.
    startDateIsNull = getStartDate() == null;
    endDateIsNull = getEndDate() == null;

    orderingDateIsNull = getOrderingDate() == null;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash depends only on ID to stay consistent with equals. For example, a null ID gives
		// 31 * 1 + 0 = 31.
		result = prime * result + ((ID == null) ? 0 : ID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Medication other = (Medication) obj;
		// Equality compares only ID, so two medications that both have a null ID are equal
		// whatever their other fields hold.
		if (ID == null)
		{
			if (other.getID() != null) return false;
		}
		else if (!ID.equals(other.getID())) return false;
		return true;
	}

	//endregion
	//endregion
	
	//region Getters/Setters
  //region Getters
  
  public boolean canRefill()
  {
    return canRefill;
  }

	public String getCommonBrandName() { return commonBrandName; }

	public String getDosageInfo() { return dosageInfo; }

	public Date getEndDate() { return endDate; }

	public String getExpiration() { return expiration; }

	public String getGenericProductIndicator() { return genericProductIndicator; }

	public String getID() { return ID; }

  public String getInstructions() { return instructions; }

  public String getLastUpdateInstant() { return lastUpdateInstant; }

  public String getName() { return name; }

	public String getNdcCode() { return ndcCode; }

  public Date getOrderingDate(){ return orderingDate; }

  public WPMedicationReportedType getPatientReported() { return medReportedType; }

  public Pharmacy getPharmacy() { return pharmacy; }

  public String getPrescriptionNumber() { return prescriptionNumber; }

  public String getProductName() { return productName; }

  public String getProvider() { return provider; }

  public String getProviderID() { return providerID; }

  public WPMedicationRefillStatus getRefillPendingStatus(){ return refillPendingStatus; }

  public String getRefillsRemaining() { return refillsRemaining; }

  public String getRefillsTotal() { return refillsTotal; }

  public Date getStartDate() { return startDate; }

  public Date getStartDateISO() { return startDateISO; }

  public boolean hasPendingRefill()
  {
    return hasPendingRefill;
  }

  public boolean hasPendingUpdate()
  {
    return hasPendingUpdate;
  }

  public boolean isExpired() { return expired; }

  public boolean isWaitingForInsuranceAuthorization(){ return waitingForInsuranceAuthorization; }

  //endregion
  
  //region Setters

  public void setCanRefill(boolean canRefill)
  {
    this.canRefill = canRefill;
  }

  public void setCommonBrandName(String commonBrandName)
  {
    this.commonBrandName = commonBrandName;
  }

  public void setDosageInfo(String dosageInfo){ this.dosageInfo = dosageInfo; }

  public void setGenericProductIndicator(String genericProductIndicator)
  {
    this.genericProductIndicator = genericProductIndicator;
  }

  public void setHasPendingRefill(boolean hasPendingRefill)
  {
    this.hasPendingRefill = hasPendingRefill;
  }

  public void setHasPendingUpdate(boolean hasPendingUpdate)
  {
    this.hasPendingUpdate = hasPendingUpdate;
  }

  public void setID(String iD) { this.ID = iD; }

  public void setInstructions(String instructions){ this.instructions = instructions; }

  public void setLastUpdateInstant(String lastUpdateInstant) { this.lastUpdateInstant = lastUpdateInstant; }

  public void setName(String name)
  {
    this.name = name;
  }

	public void setNdcCode(String ndcCode) { this.ndcCode = ndcCode; }

  public void setOrderingDate(Date orderingDate){ this.orderingDate = orderingDate; }

  public void setPatientReported(WPMedicationReportedType patientReported) { this.medReportedType = patientReported; }

  public void setPharmacy(Pharmacy pharmacy) { this.pharmacy = pharmacy; }

  public void setPrescriptionNumber(String prescriptionNumber)
  {
    this.prescriptionNumber = prescriptionNumber;
  }

  public void setProductName(String productName) { this.productName = productName; }

  public void setProvider(String provider) { this.provider = provider; }

  public void setProviderID(String providerID) { this.providerID = providerID; }

  public void setRefillPendingStatus(WPMedicationRefillStatus refillPendingStatus){ this.refillPendingStatus = refillPendingStatus; }

  public void setRefillsRemaining(String refillsRemaining)
  {
    this.refillsRemaining = refillsRemaining;
  }

  public void setRefillsTotal(String refillsTotal) { this.refillsTotal = refillsTotal; }

  public void setStartDate(Date startDate) { this.startDate = startDate; }

  public void setStartDateISO(Date startDateISO)
  {
    this.startDateISO = startDateISO;
  }

  public void setWaitingForInsuranceAuthorization(boolean waitingForInsuranceAuthorization) {
    this.waitingForInsuranceAuthorization = waitingForInsuranceAuthorization;
  }

	//endregion
	//endregion

  /**
   * Represents the reported type of the medication.
   */
  public enum WPMedicationReportedType {
    kWPMedReportedUnknown(0),
    kWPMedReportedProvider(1),
    kWPMedReportedPatient(2);

    private final int type;

    WPMedicationReportedType(int type)
    {
      this.type = type;
    }

    public int getType()
    {
      return type;
    }

    /**
     * Looks up the reported type for a server value.
     * @param typeVal How this enum is represented by the server
     * @return The type associated with this value, kWPMedReportedUnknown by default.
     */
    public static WPMedicationReportedType toType(int typeVal)
    {
      // This is a linear scan over the three constants. Any unmatched value, such as 5, falls
      // through to kWPMedReportedUnknown.
      WPMedicationReportedType[] types = WPMedicationReportedType.values();
      for(WPMedicationReportedType type : types)
      {
        if(type.getType() == typeVal)
          return type;
      }
      return kWPMedReportedUnknown;
    }
  }


  /**
   * The status of the medication refill.
   */
  public static enum WPMedicationRefillStatus{
    /**
     * Unknown status
     */
    kWPMedRefillUnknown,
    /**
     * The refill is new and not yet sent anywhere
     */
    kWPMedRefillNew,
    /**
     * The refill is waiting for a prescription
     */
    kWPMedRefillNeedsRx,
    /**
     * The refill is waiting for a pharmacy
     */
    kWPMedRefillPendFill,
    /**
     * The refill has been sent to the pharmacy
     */
    kWPMedRefillSent,
    /**
     * The pharmacy has started the refill process
     */
    kWPMedRefillFillInitiated,
    /**
     * The refill has been filled and is waiting to be dispensed
     */
    kWPMedRefillFilled,
    /**
     * The refill has been rejected by the pharmacy
     */
    kWPMedRefillFillRejected,
    /**
     * The pharmacy has verified the refill re-order and is waiting for filling to begin
     */
    kWPMedRefillVerified,
    /**
     * The pharmacy has verified the refill has been filled and can be dispensed
     */
    kWPMedRefillReadyForDispense,
    /**
     * The refill has been dispensed to the patient
     */
    kWPMedRefillDispensed;

    /**
     * Retrieves the appropriate refill status for the given value
     * @param value The value to identify the refill
     * @return The status that corresponds to the given value.
     */
    public static WPMedicationRefillStatus getEnum(String value)
    {
      // Server codes map to statuses, for example "35" to kWPMedRefillSent. Any unlisted code,
      // including an empty string, gives kWPMedRefillUnknown. A null value would throw
      // NullPointerException at this first equals call.
      if(value.equals("10"))
        return kWPMedRefillNew;
      if(value.equals("20"))
        return kWPMedRefillNeedsRx;
      if(value.equals("30"))
        return kWPMedRefillPendFill;
      if(value.equals("35"))
        return kWPMedRefillSent;
      if(value.equals("40"))
        return kWPMedRefillFillInitiated;
      if(value.equals("50"))
        return kWPMedRefillFilled;
      if(value.equals("55"))
        return kWPMedRefillFillRejected;
      if(value.equals("60"))
        return kWPMedRefillVerified;
      if(value.equals("70"))
        return kWPMedRefillReadyForDispense;
      if(value.equals("80"))
        return kWPMedRefillDispensed;
      return kWPMedRefillUnknown;
    }
  }
}
