/*
 * Models a message recipient that is filled either from an XML element stream or from an Android
 * Parcel, and builds a display label from its fields. parse walks the child elements up to the end
 * tag and maps each known element onto a field. writeToParcel and the private Parcel constructor
 * must keep the same field order for the round trip to work. getFormattedName layers the PCP,
 * template and out-of-office text onto the name through string resources. The organization and the
 * photo-on-blob flag are not written to the Parcel, so they come back as null and false.
 */
package epic.mychart.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.general.CustomStrings;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageRecipient implements WPParcelable {

	public enum MessageRecipientTemplate {
		Unknown,
		Office,
		List
	}

	private boolean _hasProviderImageOnBlob;
	private String _photoUrl;
	private OrganizationInfo organization;
	private String id;
	private String name;
	private int PCPType;
	private boolean IsPCP;
	private Date OOCEndDate;
	private MessageRecipientTemplate recipTemplate;

	public MessageRecipient() {
	}

	public MessageRecipient(String newId, String newName) {
		id = newId;
		name = newName;
	}

	/**
	 * Matches the server string exactly and case-sensitively, so any other text, including an
	 * empty string, becomes Unknown; calling equals on a null argument throws
	 * NullPointerException.
	 */
	public void setRecipTemplate(String recipTemplate) {
		if (recipTemplate.equals("WPMessageRecipientTemplateList")) {
			this.recipTemplate = MessageRecipientTemplate.List;
		} else if (recipTemplate.equals("WPMessageRecipientTemplateOffice")) {
			this.recipTemplate = MessageRecipientTemplate.Office;
		} else {
			this.recipTemplate = MessageRecipientTemplate.Unknown;
		}
	}

	@Override
	public void parse(XmlPullParser xpp, String endTag)
			throws XmlPullParserException, IOException {
		int eventType = xpp.next();
		// Reset before reading so a response with no RecipTemplate element leaves Unknown rather
		// than an earlier value or null.
		recipTemplate = MessageRecipientTemplate.Unknown;

		// Elements that match no branch are skipped, because the loop only advances with next at
		// the bottom.
		while (WPXML.checkParseLoop(xpp, eventType, endTag)) {
			if (eventType == XmlPullParser.START_TAG) {
				String elName = WPXML.getElementNameWithoutNamespace(xpp);

				if (elName.equalsIgnoreCase("Name")) {
					this.setName(xpp.nextText());

				} else if (elName.equalsIgnoreCase("ObjectID")) {
					this.setId(xpp.nextText());

				} else if (elName.equalsIgnoreCase("IsPCP")) {
					// Boolean.valueOf gives true only for "true" in any case; "1", "yes" or empty
					// text give false.
					this.setIsPCP(Boolean.valueOf(xpp.nextText()));

				} else if (elName.equalsIgnoreCase("OOCEndDate")) {
					this.setOOCEndDate(WPDate.StringToDate(xpp.nextText()));

				} else if (elName.equalsIgnoreCase("PCPType")) {
					try {
						this.setPCPType(Integer.parseInt(xpp.nextText()));
					} catch (NumberFormatException ignored) {
						// Malformed value: fall back to 0
						this.setPCPType(0);
					}
				} else if (elName.equalsIgnoreCase("RecipTemplate")) {
					this.setRecipTemplate(xpp.nextText());
				} else if (elName.equalsIgnoreCase("photourl") ||
						elName.equalsIgnoreCase("providerphotourl")) {
					// Both element names feed the same field, so if both appear, the later one in
					// the stream wins.
					_photoUrl = xpp.nextText().trim();
				} else if (elName.equalsIgnoreCase("hasproviderphotoonblob")) {
					_hasProviderImageOnBlob = Boolean.valueOf(xpp.nextText());
				}
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Returns the plain name without the getFormattedName decorations, and null when no name was
	 * set.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/*
	 * Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(id);
		out.writeInt(IsPCP ? 1 : 0);
		out.writeInt(PCPType);
		// A null URL is read back as "" rather than null, so callers after a Parcel round trip
		// should test for empty as well as null.
		out.writeString(_photoUrl == null ? "" : _photoUrl); // empty string in the case of null
		// A -1 sentinel stands for no date, so a real date exactly -1 ms from the epoch would also
		// be read back as null.
		out.writeLong(OOCEndDate == null ? -1 : OOCEndDate.getTime()); // -1 in the case of null
		// A null template is written as "", which makes valueOf throw IllegalArgumentException on
		// read; the constructor catches this and restores null.
		out.writeString(recipTemplate != null ? recipTemplate.name() : "");
	}

	public static final Parcelable.Creator<MessageRecipient> CREATOR =
			new Parcelable.Creator<MessageRecipient>() {
				@Override
				public MessageRecipient createFromParcel(Parcel in) {
					return new MessageRecipient(in);
				}

				@Override
				public MessageRecipient[] newArray(int size) {
					return new MessageRecipient[size];
				}
			};

	/**
	 * Reads in exactly the order writeToParcel writes: name, id, PCP flag, PCP type, photo URL,
	 * date, template. Any new field must take the same position in both places.
	 */
	private MessageRecipient(Parcel in) {
		name = in.readString();
		id = in.readString();
		IsPCP = in.readInt() != 0;
		PCPType = in.readInt();
		_photoUrl = in.readString();
		long date = in.readLong();
		if (date != -1) {
			OOCEndDate = new Date(date);
		}
		try {
			recipTemplate = MessageRecipientTemplate.valueOf(in.readString());
		} catch (IllegalArgumentException e) {
			recipTemplate = null;
		}
	}

	/**
	 * The wrappers nest in a fixed order. For a PCP with the Office template and an out-of-office
	 * date, the PCP format wraps the name first, the office format wraps that result, and the OOC
	 * format wraps everything together with the date formatted as DATE.
	 */
	public String getFormattedName(Context context) {
		String returnName = getName();
		if (isIsPCP()) {
			returnName = String.format(context.getString(R.string.compose_templatepcp), returnName,
					CustomStrings.get(context, CustomStrings.StringType.PCPIndicator));
		}

		if (getRecipTemplate() != null) {
			switch (getRecipTemplate()) {
				case Office:
					returnName = String.format(context.getString(R.string.compose_templateoffice), returnName);
					break;
				case List:
					returnName = String.format(context.getString(R.string.compose_templatelist), returnName);
					break;
				default:
					break;
			}
		}

		if (getOOCEndDate() != null) {
			returnName = String.format(context.getString(R.string.compose_ooctemplate),
					returnName, WPDate.DateToString(context, getOOCEndDate(), WPDate.DateFormatType.DATE));
		}

		return returnName;
	}

	/*
	 * Getters and Setters
	 */

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getOOCEndDate() {
		return OOCEndDate;
	}

	public OrganizationInfo getOrganization() {
		return organization;
	}

	public int getPCPType() {
		return PCPType;
	}

	public String getPhotoUrl() {
		return _photoUrl;
	}

	public MessageRecipientTemplate getRecipTemplate() {
		return recipTemplate;
	}

	public boolean isIsPCP() {
		return IsPCP;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsPCP(boolean isPCP) {
		IsPCP = isPCP;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOOCEndDate(Date newOOCEndDate) {
		OOCEndDate = newOOCEndDate;
	}

	public void setOrganization(OrganizationInfo organization) {
		this.organization = organization;
	}

	public void setPCPType(int pCPType) {
		PCPType = pCPType;
	}

	public void setRecipTemplate(MessageRecipientTemplate recipTemplate) {
		this.recipTemplate = recipTemplate;
	}
}
