package epic.mychart.customobjects;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object read from the web service's XML. WPXML creates it with its no-argument constructor
 * and calls parse once the parser stands on the object's start tag.
 */
public interface WPObject
{
    /**
     * Reads this object's children from the parser up to the end tag named endTag.
     *
     * @param parser the parser, positioned on the object's start tag
     * @param endTag the name of the element that encloses the object
     */
    void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException;
}
