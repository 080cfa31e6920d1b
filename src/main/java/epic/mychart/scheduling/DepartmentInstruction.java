/*
 * Holds one department's ID and scheduling instructions, both filled only by parse from an XML
 * element. parse reads events after the starting element for as long as WPXML.checkParseLoop
 * allows. It takes the text of ID and SchedulingInstructions children and passes over other
 * elements, so a field with no matching child stays null.
 */
package epic.mychart.scheduling;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A set of usage instructions provided by a department */
public class DepartmentInstruction implements WPObject {
    // region Properties

    private String ID;
    public String getID() {
        return ID;
    }
    private void setID(String value) {
        ID = value;
    }

    private String schedulingInstructions;
    public String getSchedulingInstructions() {
        return schedulingInstructions;
    }
    private void setSchedulingInstructions(String value) {
        schedulingInstructions = value;
    }

    // endregion Properties

    // region Parsing

    @Override
    public void parse(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        int event = parser.next();
        // The parameter named namespace is handed over in the same place where the other parsers
        // pass their starting tag.
        while (WPXML.checkParseLoop(parser, event, namespace)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                if (name.equals("ID")) {
                    // A repeated ID element overwrites the earlier value.
                    setID(parser.nextText());
                } else if (name.equals("SchedulingInstructions")) {
                    setSchedulingInstructions(parser.nextText());
                }
            }

            event = parser.next();
        }
    }

    // endregion Parsing
}
