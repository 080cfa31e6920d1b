package epic.mychart.insurance;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IDCard implements WPObject {
    // The card's HTML.
    private String htmlContent;

    /**
     * Parses the IDCard object from XML.
     *
     * @param parser       The parser, with its cursor at the start of the IDCard object.
     * @param endCondition The name of the XML tag that signifies we've reached the end of the
     *                     IDCard object.
     */
    @Override
    public void parse(XmlPullParser parser, String endCondition) throws XmlPullParserException,
            IOException {
        int event;

        do {
            event = parser.next();

            if (event == XmlPullParser.START_TAG) {
                String elementName = WPXML.getElementNameWithoutNamespace(parser);
                // nextText reads each child whole. Only HTMLString is kept, and htmlContent stays
                // null if that tag is absent.
                String text = parser.nextText();

                if (elementName.equals("HTMLString")) {
                    htmlContent = text;
                }
            }
        } while (WPXML.checkParseLoop(parser, event, endCondition));
    }

    /**
     * @return The card's HTML string.
     */
    public String getHTML() {
        return htmlContent;
    }
}
