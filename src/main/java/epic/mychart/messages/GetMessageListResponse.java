/*
 * Parses a message-list response from XML into three results: the messages, a list of
 * IncrementalLoadingTracker entries, and a load-more flag. parse walks events until the end tag
 * and matches element names after dropping any namespace. The getters expose whatever parse filled
 * in.
 */
package epic.mychart.messages;

import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GetMessageListResponse holds the response from a call to GetMessageList, which contains a list of messages.
 */
public class GetMessageListResponse implements WPObject
{
    //MessageList holds our current list of messages.
    private List<Message> messages;
    private List<IncrementalLoadingTracker> nextMessagesFromCommunity;
    /**
     * Stays null when no LoadMore element is seen, so callers of getLoadMoreForAllOrgs must handle
     * null as well as true and false.
     */
    private Boolean loadMoreForAllOrgs;

    public GetMessageListResponse()
    {
        this.messages = new ArrayList<>();
        this.nextMessagesFromCommunity = new ArrayList<>();
    }
    
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // The case labels are all lowercase, so the element name is normalized before
                // matching.
                String elementName = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));
                switch (elementName)
                {
                    case "messagelist":
                        // Clearing first means a repeated MessageList element replaces the earlier
                        // messages instead of adding to them; the nextMessagesMap branch does the
                        // same.
                        this.messages.clear();
                        this.messages.addAll(WPXML.parseList(parser, "Message", "MessageList", Message.class).getObjectList());
                        break;
                    case "loadmore":
                        // Boolean.valueOf yields true only for the text "true", ignoring case; any
                        // other text, including empty, gives false.
                        loadMoreForAllOrgs = Boolean.valueOf(parser.nextText());
                        break;
                    case "nextmessagesmap":
                        this.nextMessagesFromCommunity.clear();
                        this.nextMessagesFromCommunity.addAll(WPXML.parseList(parser, "IncrementalLoadingTracker", "nextMessagesMap", IncrementalLoadingTracker.class).getObjectList());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public Boolean getLoadMoreForAllOrgs()
    {
        return loadMoreForAllOrgs;
    }
    public List<Message> getMessages() {
        return messages;
    }
    public List<IncrementalLoadingTracker> getNextMessagesFromCommunity() { return nextMessagesFromCommunity; }
}
