/*
 * Holds one server entry's settings (identity, address, login labels, locations and a free-form
 * key/value options map) and is filled either from an XML element by parse or from a Parcel. Most
 * option-based getters read their key from the options map once, store the result in a cached
 * field and return that cache from then on, so they should run only after the map is filled.
 * Relative "./" addresses are turned into absolute ones against a user-set custom server when a
 * valid custom phonebook exists. Equality and hashing use only orgID.
 */
package epic.mychart.prelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebServer implements WPParcelable, Serializable
{
	//private members
	private transient Bitmap image;
	private transient Bitmap loginImage;
	private String locationString;
	private String[] locations;
	private String[] keywords = null;

	//Custom data stored in the arrayOfOptions
	private HashMap<String, String> arrayOfOptions = new HashMap<String, String>();

	//Cached values
	private String loginImageURL = null;
	private int loginColor = 0xFFFFFFFF; //init to white
	private String appName; // not stored anyplace.
	private String packageName; // not stored anyplace.
	private String customPackage;
	private String customName;
	private String customLogin;
	private ArrayList<String> allowedHosts;
	private Integer defaultColor;

	//Options keys
	private static final String OPTIONS_KEY_APPNAME = "ANDROIDMYCHARTAPPNAME"; //The name of the app if it's a new app
	private static final String OPTIONS_KEY_PACKAGENAME = "ANDROIDMYCHARTAPPPACKAGE"; //The name of the package if it's a new app
	private static final String OPTIONS_KEY_MNEMONICS = "MNEMONICS";
	private static final String OPTIONS_KEY_CUSTOMLOGIN = "ANDROIDCUSTOMLOGIN"; // URL to customize login page.
	private static final String OPTIONS_KEY_LOGINBGCOLOR = "LOGINBGCOLOR";
	private static final String OPTIONS_KEY_LOGINIMAGEURL = "LOGINIMAGEURL";
	private static final String OPTIONS_KEY_CUSTOMAPPPACKAGE = "ANDROIDCUSTOMAPPPACKAGE";
	private static final String OPTIONS_KEY_CUSTOMAPPNAME = "ANDROIDCUSTOMAPPNAME";
	private static final String OPTIONS_KEY_ALLOWEDHOSTS = "ANDROIDALLOWEDHOSTS";
	private static final String OPTIONS_KEY_DEFAULTCOLOR = "DEFAULTCOLOR";

	private String orgID;
	private String country;
	private String name;
	private String MyChartBrandName;
	private String url;
	private String imageHandle;
	private String loginIDLabel;
	private String loginPWLabel;

	public WebServer()
	{
	}

	/**
	 * The one server of this branded app: the server chosen in the app's server settings.
	 */
	public static WebServer createBrandedServerItem(Context context)
	{
		// Delegates to the app's preferred-server lookup; no new instance is built here.
		return org.lanvedor.myhealth.servers.SHCServers.getPreferredSHCServer(context);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so the two methods must change together.
	 * The location string is split again by setLocations, and url and imageHandle are stored as
	 * written, without being resolved a second time.
	 */
	public WebServer(Parcel parcel)
	{
		orgID = parcel.readString();
		name = parcel.readString();
		MyChartBrandName = parcel.readString();
		url = parcel.readString();
		imageHandle = parcel.readString();
		loginIDLabel = parcel.readString();
		loginPWLabel = parcel.readString();
		setLocations(parcel.readString());
		arrayOfOptions = (HashMap<String, String>) parcel.readSerializable();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void parse(XmlPullParser parser, String ELEMENT) throws XmlPullParserException, IOException
	{
		// Reads events until WPXML.checkParseLoop ends the loop for ELEMENT; matching ignores case
		// and any namespace prefix.
		int eventType = parser.next();

		while (WPXML.checkParseLoop(parser, eventType, ELEMENT))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tag = WPXML.getElementNameWithoutNamespace(parser);

				// A separate if rather than part of the else-if chain, so an OrgID tag is tested
				// again below, but no other branch matches it.
				if (tag.equalsIgnoreCase("OrgID"))
				{
					setOrgID(parser.nextText());
				}

				if (tag.equalsIgnoreCase("country"))
				{
					this.setCountry(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("name"))
				{
					setName(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("MyChartBrandName"))
				{
					setMyChartBrandName(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("locations"))
				{
					this.setLocations(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("url"))
				{
					setUrl(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("imageHandle"))
				{
					setImageHandle(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("loginIDlabel"))
				{
					setLoginIDLabel(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("loginPWlabel"))
				{
					setLoginPWLabel(parser.nextText());
				}
				else if (tag.equalsIgnoreCase("ArrayOfOptions"))
				{
					// Nested key/value pairs are added to the existing map, so keys already
					// present are overwritten and the others are kept.
					WPXML.populateMap("ArrayOfOptions", "key", "value", parser, arrayOfOptions);
				}
			}

			eventType = parser.next();
		}
	}

	public int getLoginColor()
	{
		// The white default and every result of the OR below are negative, so this branch runs on
		// every call and the option is parsed each time.
		if(loginColor < 0)
		{
			if(this.arrayOfOptions.containsKey(OPTIONS_KEY_LOGINBGCOLOR))
			{
				// Drops the first character and reads the rest as hex; for example "#1A2B3C" gives
				// 0x1A2B3C, and the OR with 0xFF000000 makes it fully opaque: 0xFF1A2B3C. Text
				// that is not hex throws NumberFormatException.
				int color = Integer.parseInt(this.arrayOfOptions.get(OPTIONS_KEY_LOGINBGCOLOR).substring(1), 16);
				this.loginColor = 0xFF000000 | color;
			}
			else
			{
				this.loginColor = 0xFFFFFFFF;
			}
		}
		return loginColor;
	}

	public String getLoginImageURL()
	{
		if(loginImageURL == null)
		{
			if(this.arrayOfOptions.containsKey(OPTIONS_KEY_LOGINIMAGEURL))
			{
				loginImageURL = this.arrayOfOptions.get(OPTIONS_KEY_LOGINIMAGEURL);
			}
			else
			{
				// Falls back to the server image, which setImageHandle has already resolved.
				loginImageURL = getImageHandle();
			}
			loginImageURL = resolveUrl(loginImageURL);
		}
		return loginImageURL;
	}
	
	public String getPackageName()
	{
		if (packageName == null) {
			packageName = this.arrayOfOptions.containsKey(OPTIONS_KEY_PACKAGENAME) ? this.arrayOfOptions.get(OPTIONS_KEY_PACKAGENAME) : "";
		}
		return packageName;
	}
	
	public String getAppName()
	{
		if(appName == null)
		{
			appName = this.arrayOfOptions.containsKey(OPTIONS_KEY_APPNAME) ? this.arrayOfOptions.get(OPTIONS_KEY_APPNAME) : "";
		}
		return appName;
	}
	
	public String[] getKeywords()
	{
		if(keywords == null)
		{
			// Splits on a literal pipe; "a|b" gives ["a","b"], while a missing key gives one empty
			// string, not an empty array.
			keywords = this.arrayOfOptions.containsKey(OPTIONS_KEY_MNEMONICS) ? (this.arrayOfOptions.get(OPTIONS_KEY_MNEMONICS)).split("\\|") : new String[]{""};
		}
		return keywords;
	}

	public String getCustomAppPackage()
	{
		if (customPackage == null) {
			customPackage = this.arrayOfOptions.containsKey(OPTIONS_KEY_CUSTOMAPPPACKAGE) ? this.arrayOfOptions.get(OPTIONS_KEY_CUSTOMAPPPACKAGE) : "";
		}
		return customPackage;
	}

	public String getCustomAppName() {
		if (customName == null) {
			customName = this.arrayOfOptions.containsKey(OPTIONS_KEY_CUSTOMAPPNAME) ? this.arrayOfOptions.get(OPTIONS_KEY_CUSTOMAPPNAME) : "";
		}
		return customName;
	}

	public HashMap<String, String> getArrayOfOptions()
	{
		return arrayOfOptions;
	}

	public String getCustomLogin()
	{
		if(customLogin == null)
		{
			customLogin = this.arrayOfOptions.containsKey(OPTIONS_KEY_CUSTOMLOGIN) ? this.arrayOfOptions.get(OPTIONS_KEY_CUSTOMLOGIN) : "";
			// Resolving an empty string leaves it empty, so isCustomLogin stays false when the
			// option is absent.
			customLogin = resolveUrl(customLogin);
		}
		return customLogin;
	}

	public Collection<? extends String> getAllowedHosts()
	{
		if (allowedHosts == null)
		{
			// The result is cached even when empty, so a missing option yields an empty list and
			// the map is not read again.
			String options = this.arrayOfOptions.containsKey(OPTIONS_KEY_ALLOWEDHOSTS) ? this.arrayOfOptions.get(OPTIONS_KEY_ALLOWEDHOSTS) : "";
			allowedHosts = new ArrayList<String>(0);
			if (!WPString.isNullOrWhiteSpace(options))
			{
				// Entries are trimmed and empty ones skipped. For example " hostA , , ." gives
				// hostA and, when a valid custom phonebook exists, the custom server's host in
				// place of ".". Otherwise "." is kept as written.
				String[] split = options.split(",");
				allowedHosts.ensureCapacity(split.length);
				for (String host : split) {
					host = host.trim();
					if (WPString.isNullOrEmpty(host)) {
						continue;
					}
					// "." stands for the host of the custom server
					if (host.equals(".") && PreLoginUtil.hasValidCustomPhonebook())
					{
						Uri customHost = Uri.parse(Storage.getUserSettingString("Preference_CustomServer"));
						host = customHost.getHost();
					}
					allowedHosts.add(host.trim());
				}
			}
		}
		return allowedHosts;
	}

	public Integer getDefaultColor()
	{
		if (defaultColor == null)
		{
			// Parses decimal text, not the hex used by getLoginColor; a missing key caches 0.
			defaultColor  = this.arrayOfOptions.containsKey(OPTIONS_KEY_DEFAULTCOLOR) ? Integer.valueOf(this.arrayOfOptions.get(OPTIONS_KEY_DEFAULTCOLOR)) : Integer.valueOf(0);
		}
		return defaultColor;
	}

	public Bitmap getImage()
	{
		return image;
	}

	public String getImageHandle()
	{
		return imageHandle;
	}

	public String[] getLocationsArray()
	{
		return locations;
	}

	public String getLocationsString()
	{
		return locationString;
	}

	public String getLoginIDLabel()
	{
		return loginIDLabel;
	}

	public Bitmap getLoginImage()
	{
		return loginImage;
	}

	public String getLoginPWLabel()
	{
		return loginPWLabel;
	}

	public String getMyChartBrandName()
	{
		return MyChartBrandName;
	}

	public String getName()
	{
		return name;
	}

	public String getOrgID()
	{
		return orgID;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isCustomLogin()
	{
		return !WPString.isNullOrEmpty(getCustomLogin());
	}

	public void setArrayOfOptions(HashMap<String, String> value)
	{
		this.arrayOfOptions = value;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setImage(Bitmap image)
	{
		this.image = image;
	}

	public void setImageHandle(String value)
	{
		this.imageHandle = resolveUrl(value);
	}

	public void setLoginIDLabel(String loginIDLabel)
	{
		this.loginIDLabel = loginIDLabel;
	}

	public void setLoginImage(Bitmap loginImage)
	{
		this.loginImage = loginImage;
	}

	public void setLoginPWLabel(String loginPWLabel)
	{
		this.loginPWLabel = loginPWLabel;
	}

	public void setLocations(String value)
	{
		// Blank or null input clears the array to null and the string to "", so callers of
		// getLocationsArray must handle null.
		if (!WPString.isNullOrWhiteSpace(value))
		{
			this.locationString = value;
			// "North, South" becomes ["North","South"]; the raw text is kept so writeToParcel can
			// send it and the Parcel constructor can split it again.
			locations = value.split(",");
			for (int i = 0, len = locations.length; i < len; i++)
			{
				locations[i] = locations[i].trim();
			}
		}
		else
		{
			this.locationString = "";
			this.locations = null;
		}
	}

	public void setMyChartBrandName(String orgName)
	{
		this.MyChartBrandName = orgName;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOrgID(String orgID)
	{
		this.orgID = orgID;
	}
	
	/**
	 * Stores the value as given, unlike setUrl, which resolves "./" prefixes.
	 */
	public void setSHCUrl(String value)
	{
		url = value;
	}

	public String getCountry()
	{
		if (WPString.isNullOrWhiteSpace(country))
		{
			// A blank or unset country always reports "US".
			return "US";
		}
		else
		{
			return country;
		}
	}

	public void setUrl(String value)
	{
		url = resolveUrl(value);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses only orgID, matching equals, so two entries with the same orgID share a hash and
		// can replace each other in a set or as a map key.
		result = prime * result + ((orgID == null) ? 0 : orgID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		WebServer other = (WebServer) obj;
		if (orgID == null)
		{
			if (other.orgID != null)
			{
				return false;
			}
		}
		else if (!orgID.equals(other.orgID))
		{
			return false;
		}
		return true;
	}

	// Relative URLs ("./...") are resolved against the custom server's scheme and authority
	private String resolveUrl(String input)
	{
		if (input != null && input.startsWith("./") && PreLoginUtil.hasValidCustomPhonebook())
		{
			Uri customHost = Uri.parse(Storage.getUserSettingString("Preference_CustomServer"));
			Uri.Builder builder = Uri.parse(input).buildUpon();
			builder.scheme(customHost.getScheme());
			builder.authority(customHost.getAuthority());
			input = builder.build().toString();
		}
		return input;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// Nine values are sent in a fixed order that the Parcel constructor mirrors; country, the
		// bitmaps and the cached option values are not sent, so the receiving side rebuilds those
		// values lazily from the options map.
		destination.writeString(orgID);
		destination.writeString(name);
		destination.writeString(MyChartBrandName);
		destination.writeString(url);
		destination.writeString(imageHandle);
		destination.writeString(loginIDLabel);
		destination.writeString(loginPWLabel);
		destination.writeString(locationString);
		destination.writeSerializable(arrayOfOptions);
	}

	public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>()
	{
		@Override
		public WebServer createFromParcel(Parcel parcel)
		{
			return new WebServer(parcel);
		}

		@Override
		public WebServer[] newArray(int size)
		{
			return new WebServer[size];
		}
	};

	/**
	 * True only when both the app name and package options are present and non-empty.
	 */
	public boolean isNewApp() {
		return !WPString.isNullOrEmpty(getAppName()) && !WPString.isNullOrEmpty(getPackageName());
	}
}
