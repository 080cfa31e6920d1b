package epic.mychart.insurance;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One coverage parsed from XML. Fields stay null when their tag is absent.
 */
public class Coverage implements WPObject {
    // The id.
    private String coverageID;

    // The display name.
    private String displayName;

    // The member ID.
    private String memberID;

    /**
     * Parses the Coverage object from XML.
     *
     * @param parser       The parser, with its cursor at the start of the Coverage object.
     * @param endCondition The name of the XML tag that signifies we've reached the end of the
     *                     Coverage object.
     */
    @Override
    public void parse(XmlPullParser parser, String endCondition) throws XmlPullParserException,
            IOException {
        int event;

        do {
            event = parser.next();

            if (event == XmlPullParser.START_TAG) {
                String elementName = WPXML.getElementNameWithoutNamespace(parser);
                // nextText moves past the element's end tag, so each child is read in one step.
                // Unknown tags are read and dropped, and a child with nested elements makes
                // nextText throw.
                String text = parser.nextText();

                if (elementName.equals("CoverageID")) {
                    coverageID = text;
                }
                else if (elementName.equals("DisplayName")) {
                    displayName = text;
                }
                else if (elementName.equals("MemberID")) {
                    memberID = text;
                }
            }
        } while (WPXML.checkParseLoop(parser, event, endCondition));
    }

    /**
     * @return The coverage ID.
     */
    public String getCoverageID() {
        return coverageID;
    }

    /**
     * @return The display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return The member ID.
     */
    public String getMemberID() {
        return memberID;
    }
}
