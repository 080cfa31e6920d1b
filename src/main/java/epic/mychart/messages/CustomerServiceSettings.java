package epic.mychart.messages;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * CustomerServiceSettings are a grouping of CustomerServiceTopics, each corresponding to a topic that patients
 * can send a message about. Their IDs should be unique, as they identify each from one another.
 */
public class CustomerServiceSettings implements WPObject
{
	private final ArrayList<CustomerServiceTopic> topicList = new ArrayList<>();

	@Override
	public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
	{
		int eventType = parser.next();
		while (WPXML.checkParseLoop(parser, eventType, endTag))
		{
			if (eventType == XmlPullParser.START_TAG) 
			{
				// Lowercasing with Locale.US makes the tag match case-insensitive and independent
				// of the device locale.
				String tagName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
				if (tagName.equals("topiclist"))
                {
                    // Clearing first means a repeated topiclist element replaces the earlier
                    // topics instead of appending to them.
                    topicList.clear();
                    topicList.addAll(WPXML.parseList(parser, "TopicOption", "topiclist", CustomerServiceTopic.class).getObjectList());
				}
			}
			eventType = parser.next();
		}
	}

	/**
     * Returns a list of the names of the customer service topics in this settings group.
	 */
	public ArrayList<String> getTopicNames()
	{
        // A new list is built on each call, so changing it does not affect topicList. It is empty
        // when no topics were parsed.
        ArrayList<String> topicNames = new ArrayList<>();
        for(CustomerServiceTopic topic : topicList)
        {
            topicNames.add(topic.getName());
        }
		return topicNames;
	}
	
	/**
	 * Returns the Customer Service topics. In most instances, these should look the same to the user, but their IDs
	 * should be unique.
     *
     * @return The list of topics that will be shown to the user.
	 */
	public ArrayList<CustomerServiceTopic> getTopicList() { return topicList; }
}
