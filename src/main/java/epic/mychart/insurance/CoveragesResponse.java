package epic.mychart.insurance;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoveragesResponse implements WPObject {
    private static final String ROOT_NODE = "Coverages";
    private static final String COVERAGE_NODE = "Coverage";

    private WPList<Coverage> coverages;

    /**
     * @return An ArrayList of {@link Coverage} objects.
     */
    public ArrayList<Coverage> getCoverages() {
        // coverages is null unless parse met a Coverages element.
        return coverages.getObjectList();
    }

    /**
     * Parses a CoveragesResponse object from XML.
     *
     * @param parser       The parser, with its cursor at the start of the CoveragesResponse object.
     * @param endCondition The name of the XML tag that signifies we've reached the end of the
     *                     CoveragesResponse object.
     */
    @Override
    public void parse(XmlPullParser parser, String endCondition) throws XmlPullParserException,
            IOException {
        int event;

        do {
            event = parser.next();

            if ((event == XmlPullParser.START_TAG) && (WPXML.getElementNameWithoutNamespace(parser)
                    .equals(ROOT_NODE))) {
                // Hands the rest of the Coverages element to WPXML.parseList, with Coverage as the
                // item tag and Coverages as the end tag.
                coverages = WPXML.parseList(parser, COVERAGE_NODE, ROOT_NODE, Coverage.class);
            }
        } while (WPXML.checkParseLoop(parser, event, endCondition));
    }
}
