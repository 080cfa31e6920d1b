package epic.mychart.messages;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MedicalAdviceSettings are a grouping of MessageRecipients, AttachmentSettings, and subject categories, which are used for
 * configuring the interface a patient uses when sending a message to their care team.
 *
 */
public class MedicalAdviceSettings implements WPObject
{
	/**
	 * These fields are final and the getters return them directly. Callers therefore hold the same
	 * list instances that parse clears and refills.
	 */
	private final ArrayList<MessageRecipient> poolList = new ArrayList<>();
	private final ArrayList<MessageRecipient> providerList = new ArrayList<>();
	private final ArrayList<WPCategory> subjectList = new ArrayList<>();
	private final AttachmentSettings attachmentSettings = new AttachmentSettings();
	
	@Override
	public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
	{
		int eventType = parser.next();
		while (WPXML.checkParseLoop(parser, eventType, endTag))
		{
			if (eventType == XmlPullParser.START_TAG) 
			{
				// Lowercasing with Locale.US makes tag matching case-insensitive, whatever the
				// device locale.
				String lowercaseTag = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
				if (lowercaseTag.equals("attachmentsettings"))
				{
					// The attachment settings are parsed into the existing object in place. A
					// reference obtained from getAttachmentSettings therefore stays the same
					// object.
					attachmentSettings.parse(parser, "attachmentsettings");
				}
				else if (lowercaseTag.equals("poollist"))
				{
                    // Each list element clears the list before adding, so a repeated element
                    // replaces its earlier contents instead of appending.
                    poolList.clear();
                    poolList.addAll(WPXML.parseList(parser, "wpmessagerecipient", "poollist", MessageRecipient.class).getObjectList());
				}
				else if (lowercaseTag.equals("providerlist"))
				{
                    providerList.clear();
                    providerList.addAll(WPXML.parseList(parser, "wpmessagerecipient", "providerlist", MessageRecipient.class).getObjectList());
				}
				else if (lowercaseTag.equals("subjectlist"))
                {
                    subjectList.clear();
                    subjectList.addAll(WPXML.parseList(parser, "wpobject", "subjectlist", WPCategory.class).getObjectList());
                }
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Returns the attachment settings for this group of settings.
	 */
	public AttachmentSettings getAttachmentSettings() { return attachmentSettings; }
	
	/**
	 * Returns the list of MessageRecipients that correspond to pools of health-care professionals.
	 */
	public ArrayList<MessageRecipient> getPoolList() { return poolList; }
	
	/**
	 * Returns the list of MessageRecipients that correspond to individual health-care professionals.
	 */
	public ArrayList<MessageRecipient> getProviderList() { return providerList; }
	
	/**
	 * Returns the subject categories for these message settings.
	 */
	public ArrayList<WPCategory> getSubjectList() { return subjectList; }
}
