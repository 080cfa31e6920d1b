package epic.mychart.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.custominterfaces.NamedItem;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that represents a provider.
 */

public class WPProvider implements WPParcelable, NamedItem, Comparable<WPProvider>
{
    /**
     * Enumeration that represents the provider type
     */
    public enum ProviderType
    {
        /**
         * Value that represents an error.
         */
        Error(-1),
        /**
         * Value that represents an unknown provider type.
         */
        Unknown(0),
        /**
         * Value that represents a provider.
         */
        Provider(1),
        /**
         * Value that represents a resource.
         */
        Resource(2),
        /**
         * Value that represents a class.
         */
        Class(3);

        private int value;

        ProviderType(int value)
        {
            this.value = value;
        }

        /**
         * Maps the integer code from the server to a type. Any value other than 0 to 3, including
         * -1, maps to Error, so Error's value of -1 still round-trips.
         */
        public static ProviderType valueOf(int value)
        {
            switch (value)
            {
                case 0:
                    return Unknown;
                case 1:
                    return Provider;
                case 2:
                    return Resource;
                case 3:
                    return Class;
                default:
                    return Error;
            }

        }

        public int getValue()
        {
            return value;
        }
    }

//region Members
    /**
     * IDs of the departments this provider is a part of.
     */
    private final ArrayList<String> departmentIDs = new ArrayList<>();

    /**
     * The ID of the provider.
     */
    private String ID = "";

    /**
     * Whether or not the provider is the user's primary care provider
     */
    private boolean isPCP;

    /**
     * What languages the provider knows
     */
    private final ArrayList<WPCategory> languages = new ArrayList<>(1);

    /**
     * The name of the provider.
     */
    private String name = "";

    /**
     * The URL to access the provider's photo.
     */
    private String photoURL = "";

    /**
     * The URL to access the provider's photo, after it has been downloaded.
     */
    private String localPhotoURL;

    /**
     * The provider's sex.
     */
    private final WPCategory sex;

    /**
     * The provider's specialty
     */
    private final ArrayList<WPCategory> specialties = new ArrayList<>(1);

    /**
     * The name of the provider's department.
     */
    private String departmentName = "";

    /**
     * The phone number the provider.
     */
    private String phone = "";

    /**
     * Contains a description of the PCP type (Referral, etc)
     */
    private String PCPType = "";

    /**
     * Contains the end date for Out of Office providers
     */
    private String OOCEndDate = "";

    /**
     * Contains an address string for the Provider
     */
    private String address = "";

    /**
     * The wait time in seconds for an appointment with this provider.
     */
    private int waitTimeSeconds;

    /**
     * The department, if any, associated with the provider
     */
    private final WPDepartment department;

    /**
     * The type of the provider (Provider, Resource, Class,etc.)
     */
    private ProviderType type;

    // endregion

//region Constructors

    /**
     * Constructor that creates an uninitialized provider.
     */
    public WPProvider()
    {
        sex = new WPCategory();
        department = new WPDepartment();
    }

    /**
     * Constructor that reads a provider from a parcel.
     */
    public WPProvider(Parcel in)
    {
        // Reads fields in exactly the order writeToParcel writes them. A change on either side
        // must be made on both, or every later field is misread.
        in.readStringList(departmentIDs);
        ID = in.readString();
        // The flag is stored as a one-element boolean array by writeToParcel, and readBooleanArray
        // requires the lengths to match.
        boolean isPCPArr[] = new boolean[1];
        in.readBooleanArray(isPCPArr);
        isPCP = isPCPArr[0];
        name = in.readString();
        photoURL = in.readString();
        sex = in.readParcelable(WPCategory.class.getClassLoader());
        departmentName = in.readString();
        phone = in.readString();
        PCPType = in.readString();
        OOCEndDate = in.readString();
        address = in.readString();
        // The typed lists are read into the empty final lists created by their initializers.
        in.readTypedList(languages, WPCategory.CREATOR);
        in.readTypedList(specialties, WPCategory.CREATOR);

        department = in.readParcelable(WPDepartment.class.getClassLoader());

        localPhotoURL = in.readString();
        type = (ProviderType) in.readSerializable();
        waitTimeSeconds = in.readInt();
    }
// endregion

//region Custom Parcelable Implementation
    public void writeToParcel(Parcel outParcel, int flags)
    {
        // This order defines the read order in the Parcel constructor.
        outParcel.writeStringList(departmentIDs);
        outParcel.writeString(ID);
        outParcel.writeBooleanArray(new boolean[]{isPCP});
        outParcel.writeString(name);
        outParcel.writeString(photoURL);
        outParcel.writeParcelable(sex, flags);
        outParcel.writeString(departmentName);
        outParcel.writeString(phone);
        outParcel.writeString(PCPType);
        outParcel.writeString(OOCEndDate);
        outParcel.writeString(address);
        outParcel.writeTypedList(languages);
        outParcel.writeTypedList(specialties);

        outParcel.writeParcelable(department, flags);
        outParcel.writeString(localPhotoURL);
        outParcel.writeSerializable(type);
        outParcel.writeInt(waitTimeSeconds);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<WPProvider> CREATOR = new Parcelable.Creator<WPProvider>()
    {
        public WPProvider createFromParcel(Parcel in)
        {
            return new WPProvider(in);
        }

        public WPProvider[] newArray(int size)
        {
            return new WPProvider[size];
        }
    };
//endregion

//region XML parsing

    /**
     * Parses an XML string into a WPProvider
     *
     * @param xpp             An XmlPullParser.
     * @param sSectionEndName The name of the section to end with
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    public void parse(XmlPullParser xpp, String sSectionEndName) throws XmlPullParserException, IOException
    {
        // Loop through every item until we reach the
        // end of the XML or of the section.
        int eventType = xpp.next();
        while (WPXML.checkParseLoop(xpp, eventType, sSectionEndName))
        {
            String sElemName;

            // We only care if it is a starting element
            if (eventType == XmlPullParser.START_TAG)
            {
                // Strip off the namespace, to account for version-specific namespaces.
                sElemName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (sElemName.equals("name"))
                {
                    setName(xpp.nextText());
                }
                else if (sElemName.equals("oocenddate"))
                {
                    setOOCEndDate(xpp.nextText());
                }
                else if (sElemName.equals("pcptype"))
                {
                    setPCPType(xpp.nextText());
                }
                else if (sElemName.equals("address"))
                {
                    setAddress(xpp.nextText());
                }
                else if (sElemName.equals("departmentname"))
                {
                    setDepartmentName(xpp.nextText());
                }
                else if (sElemName.equals("phone"))
                {
                    setPhone(xpp.nextText());
                }
                else if (sElemName.equals("departmentids"))
                {
                    // Department IDs are appended to the existing list, so a repeated
                    // DepartmentIDs element adds to the earlier IDs rather than replacing them.
                    WPXML.parseStringArray(xpp, eventType, departmentIDs, "DepartmentIDs");
                }
                else if (sElemName.equals("id") || sElemName.equals("objectid"))
                {
                    setID(xpp.nextText());
                }
                else if (sElemName.equals("ispcp"))
                {
                    setIsPCP(xpp.nextText());
                }
                else if (sElemName.equals("languages"))
                {
                    // Languages and specialties accumulate across matches in the same way. Parsing
                    // into an already populated provider appends duplicates.
                    languages.addAll(WPXML.parseList(xpp, "Language", "Languages", WPCategory.class).getObjectList());
                }
                else if (sElemName.equals("photourl"))
                {
                    setPhotoURL(xpp.nextText());
                }
                else if (sElemName.equals("sex"))
                {
                    sex.parse(xpp, "Sex");
                }
                else if (sElemName.equals("specialties"))
                {
                    specialties.addAll(WPXML.parseList(xpp, "Specialty", "Specialties", WPCategory.class).getObjectList());
                }
                else if (sElemName.equals("department"))
                {
                    // The department is parsed into the instance created by the constructor. Its
                    // name, phone and address then take precedence in the getters below.
                    department.parse(xpp, "Department");
                }
                else if (sElemName.equals("type"))
                {
                    // A numeric code outside 0 to 3, or non-numeric text, yields Error. With no
                    // type element, the type stays null.
                    setType(xpp.nextText());
                }
                else if (sElemName.equals("waittimeseconds"))
                {
                    setWaitTimeSeconds(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * Sets the wait time in seconds.
     *
     * @param sWaitTimeSeconds The wait time in seconds as a string.
     */
    private void setWaitTimeSeconds(String sWaitTimeSeconds)
    {
        // Any parse failure, including empty text or a value beyond int range, leaves the wait
        // time at 0.
        try
        {
            int waitTimeSeconds = Integer.parseInt(sWaitTimeSeconds);
            this.waitTimeSeconds = waitTimeSeconds;
        }
        catch (Exception e)
        {
            this.waitTimeSeconds = 0;
        }
    }

    /**
     * Sets the type of the provider.
     *
     * @param sType The type as a string.
     */
    private void setType(String sType)
    {
        try
        {
            int iType = Integer.parseInt(sType);
            this.type = ProviderType.valueOf(iType);
        }
        catch (Exception e)
        {
            this.type = ProviderType.Error;
        }
    }

//endregion

    /**
     * Returns the provider's department name.
     *
     * @return A string representing the department's name.
     */
    public String getDepartmentName()
    {
        // A non-blank department name takes precedence over the provider's own departmentName.
        if (this.department == null || WPString.isNullOrWhiteSpace(this.department.getName()))
        {
            return this.departmentName;
        } else
        {
            return this.department.getName();
        }
    }

    /**
     * Returns the provider's phone number.
     *
     * @return A string representing the provider's phone number.
     */
    public String getPhone()
    {
        // Prefer the department's phone number when available.
        if (this.department == null || WPString.isNullOrWhiteSpace(this.department.getPhone()))
        {
            return this.phone;
        } else
        {
            return this.department.getPhone();
        }
    }

    /**
     * Returns the provider's address.
     *
     * @return A string representing the provider's address.
     */
    public String getAddress()
    {
        // The order of precedence is the department's display address, then the text of its
        // structured address, then the provider's own address string. Blank department entries are
        // skipped.
        if (this.department != null)
        {
            if (!WPString.isNullOrWhiteSpace(this.department.getDisplayAddress()))
            {
                return this.department.getDisplayAddress();
            } else if (this.department.getAddress() != null && !WPString.isNullOrWhiteSpace(this.department.getAddress().toString()))
            {
                return this.department.getAddress().toString();
            }
        }

        return this.address;
    }

    /**
     * Sets whether or not the provider is the user's primary care provider.
     *
     * @param sIsPCP The string representing whether or not the provider is the
     *               user's primary care provider.
     */
    private void setIsPCP(String sIsPCP)
    {
        // Only "true", in any letter case, sets the flag. Any other text clears it.
        this.isPCP = Boolean.parseBoolean(sIsPCP);
    }

    /**
     * Returns the URL to access the provider's photo.
     *
     * @return The URL to access the provider's photo.
     */
    public String getPhotoURL()
    {
        // Once a downloaded copy has been recorded, its location is returned instead of the remote
        // URL.
        return WPString.isNullOrEmpty(localPhotoURL) ? photoURL : localPhotoURL;
    }

    /**
     * Compares two WPProviders and returns an integer representing which one is greater than the
     * other. Sorts by if they are a PCP first (if not equal), then alphabetizes by name.
     *
     * @param another The WPProvider to compare this to.
     * @return Returns a negative integer, zero, or a positive integer if this
     * object is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(WPProvider another)
    {
        // Equal IDs compare as 0 before PCP status or name is looked at. Providers with different
        // IDs whose names the collator treats as equal also yield 0.
        if (this.equals(another))
        {
            return 0;
        } else
        {
            // PCPs sort before everyone else. If both or neither are PCPs, the names decide.
            if (this.isPCP && !another.isPCP())
            {
                return -1;
            } else if (another.isPCP() && !this.isPCP)
            {
                return 1;
            } else
            {
                // A new collator is built from WPLocale.getLanguageLocale() on every call.
                final Collator collator = Collator.getInstance(WPLocale.getLanguageLocale());
                // Canonical decomposition makes a precomposed "é" compare equal to "e" plus a
                // combining accent. Secondary strength then ignores case but not accents, so
                // "smith" equals "Smith" while "Jose" and "José" differ.
                collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                collator.setStrength(Collator.SECONDARY);
                return collator.compare(this.getName(), another.getName());
            }
        }
    }


    // Object Overrides
    @Override
    public boolean equals(Object other)
    {
        // Identity is the ID alone, matching hashCode. The name and other fields play no part.
        return (other == this) || (other instanceof WPProvider && ((WPProvider) other).getID().equals(this.getID()));
    }

    @Override
    public int hashCode()
    {
        return this.getID().hashCode();
    }

//region Getter Methods

    /**
     * Returns the array of departments the provider is a part of.
     *
     * @return An array of departments the provider is a part of.
     */
    public ArrayList<String> getDepartmentIDs()
    {
        // Returns the live list, so changes made by callers alter this provider.
        return departmentIDs;
    }

    /**
     * Returns the ID of the provider.
     *
     * @return A string containing the ID of the provider.
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Returns the provider's language(s).
     */
    public ArrayList<WPCategory> getLanguages()
    {
        // Returns the live list, so changes made by callers alter this provider.
        return languages;
    }

    /**
     * Returns a URL to the location of a photo that the app has already downloaded.
     *
     * @return A URL to the location of a photo that the app has already downloaded.
     */
    public String getLocalPhotoURL()
    {
        return localPhotoURL;
    }

    /**
     * Returns the name of the provider.
     *
     * @return A string representing the name of the provider.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the date for out of office providers.
     *
     * @return Returns a string containing the out of office date.
     */
    public String getOOCEndDate()
    {
        return OOCEndDate;
    }

    public String getPCPType()
    {
        return PCPType;
    }

    /**
     * Returns the provider's sex.
     *
     * @return A WPCategory representing the provider's sex.
     */
    public WPCategory getSex()
    {
        return sex;
    }

    /**
     * Returns the provider's specialties.
     *
     * @return An array list of WPCategories representing the provider's specialties.
     */
    public ArrayList<WPCategory> getSpecialties()
    {
        // Returns the live list, so changes made by callers alter this provider.
        return specialties;
    }

    /**
     * Returns the type of the provider.
     *
     * @return A ProviderType object describing the provider's type.
     */
    public ProviderType getType()
    {
        return type;
    }

    /**
     * Returns the wait time for the appointment in seconds.
     *
     * @return The wait time for the appointment in seconds.
     */
    public int getWaitTimeSeconds()
    {
        return waitTimeSeconds;
    }

    /**
     * Returns the provider's department, if any.
     *
     * @return Returns the provider's department.
     */
    public WPDepartment getDepartment()
    {
        return department;
    }

    /**
     * Returns true if the provider is the user's primary care provider.
     *
     * @return True if the provider is the user's primary care provider.
     */
    public boolean isPCP()
    {
        return isPCP;
    }
// endregion

//region Setter Methods
    public void setAddress(String value)
    {
        address = value;
    }

    /**
     * Sets the name of the provider's department.
     *
     * @param sDepartmentName The name of the department.
     */
    public void setDepartmentName(String sDepartmentName)
    {
        departmentName = sDepartmentName;
    }

    /**
     * Sets the URL to a photo that the app has already downloaded.
     *
     * @param sPhotoURL The URL to a photo that the app has already downloaded.
     */
    public void setLocalPhotoURL(String sPhotoURL)
    {
        localPhotoURL = sPhotoURL;
    }

    /**
     * Sets the out of office date.
     *
     * @param value The out of office date.
     */
    public void setOOCEndDate(String value)
    {
        OOCEndDate = value;
    }

    /**
     * Sets the PCP type
     *
     * @param value The type.
     */
    public void setPCPType(String value)
    {
        PCPType = value;
    }

    /**
     * Sets the phone number.
     *
     * @param phone The phone number for the provider.
     */
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * Sets the ID of the provider.
     *
     * @param sID The ID of the provider.
     */
    private void setID(String sID)
    {
        ID = sID;
    }

    /**
     * Sets the name of the provider.
     *
     * @param sName The name of the provider.
     */
    private void setName(String sName)
    {
        name = sName;
    }

    /**
     * Sets the URL to access the photo of the provider.
     *
     * @param sPhotoUrl The URL to access the photo of the provider.
     */
    private void setPhotoURL(String sPhotoUrl)
    {
        photoURL = sPhotoUrl;
    }

// endregion
}
