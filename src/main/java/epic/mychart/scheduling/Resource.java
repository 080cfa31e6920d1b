/*
 * Describes where an appointment takes place as three categories (provider, department and
 * center). These can be filled from XML, written back as a Resource XML element, or passed between
 * Android components as a Parcelable. The fields are final, so parse fills the existing objects
 * rather than replacing them. Parcel writing and reading must keep the same order: provider,
 * department, center.
 */
package epic.mychart.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** An area where appointments can take place; includes the provider, department, and center. */
public class Resource implements WPParcelable {
    // region Properties

    private final WPCategory provider;
    public WPCategory getProvider() {
        return provider;
    }

    private final WPCategory department;
    public WPCategory getDepartment() {
        return department;
    }

    private final WPCategory center;
    public WPCategory getCenter() {
        return center;
    }

    // endregion Properties

    // region Parcelable

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    /** Creates an empty resource. */
    public Resource(){
        // Fresh empty categories give parse and toXML objects to work on.
        provider = new WPCategory();
        department = new WPCategory();
        center = new WPCategory();
    }

    /** Initializes this object from a parcel. */
    public Resource(Parcel p) {
        // Uses WPCategory's class loader so the parcel can find the category class when rebuilding
        // each field.
        ClassLoader loader = WPCategory.class.getClassLoader();
        // The read order must match writeToParcel exactly; swapping two lines would put a provider
        // into the department field.
        provider = p.readParcelable(loader);
        department = p.readParcelable(loader);
        center = p.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(center, flags);
    }

    // endregion Parcelable

    // region Parsing

    @Override
    public void parse(XmlPullParser parser, String startingTag) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (WPXML.checkParseLoop(parser, event, startingTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = WPXML.getElementNameWithoutNamespace(parser);

                // Each matching child element is parsed by the category itself, with its own name
                // as the starting tag; elements with other names are passed over.
                if (name.equals("Provider")) {
                    provider.parse(parser, "Provider");
                } else if (name.equals("Department")) {
                    department.parse(parser, "Department");
                } else if (name.equals("Center")) {
                    center.parse(parser, "Center");
                }
            }

            event = parser.next();
        }
    }

    /** Appends this resource to the builder as an XML element */
    public void toXML(StringBuilder writer) {
        writer.append(WPXML.writeParent("Resource"));
        {
            // Children are written in the same provider, department, center order used for
            // parceling.
            provider.toXML("Provider", "ID", writer, false);
            department.toXML("Department", "ID", writer, false);
            center.toXML("Center", "ID", writer, false);
        }
        writer.append(WPXML.closeParent("Resource"));
    }

    // endregion Parsing
}
