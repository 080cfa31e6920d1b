/*
 * Reads a resource's department and provider from XML into two objects that exist from
 * construction, so the getters never return null and parsing fills them in place. parse walks the
 * events after the starting tag. It hands each Department or Provider child element to the
 * matching object's own parse, with that element's name as its starting tag.
 */
package epic.mychart.scheduling;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** An area where appointments can take place; includes the provider and department. */
public class AppointmentResourceWithDepartmentDetails implements WPObject {
    private final WPDepartment department = new WPDepartment();
    public WPDepartment getDepartment() {
        return department;
    }

    private final WPCategory provider = new WPCategory();
    public WPCategory getProvider() {
        return provider;
    }

    // region Parsing

    @Override
    public void parse(XmlPullParser parser, String startingTag) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, startingTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                if (name.equals("Department")) {
                    department.parse(parser, "Department");
                } else if (name.equals("Provider")) {
                    provider.parse(parser, "Provider");
                }
            }

            // Advancing here, after any child parse has run, moves the loop on to the next event.
            event = parser.next();
        }
    }

    // endregion
}
