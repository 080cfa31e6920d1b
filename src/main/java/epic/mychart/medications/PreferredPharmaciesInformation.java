/*
 * Holds pharmacy-selection settings read from an XML response: a list of preferred pharmacies, a
 * mailing address joined into one string, and three flags. parse walks the pull parser from the
 * event after the current one until WPXML.checkParseLoop, given endTag, ends the loop. It matches
 * child element names without regard to case and fills the fields through the setters, and the
 * getters expose the results. After parse the pharmacy list is never null, though it can be empty,
 * while the mailing address stays null if no MailingAddress element was seen.
 */
package epic.mychart.medications;

import android.text.TextUtils;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferredPharmaciesInformation implements WPObject {

    private ArrayList<Pharmacy> preferredPharmacies;
    private boolean integratedOnly;
    private String mailingAddress;
    /**
     * Both of these default to true, so a response that omits the element keeps the option on;
     * integratedOnly defaults to false instead.
     */
    private boolean allowFreeTextPharmacy = true;
    private boolean includeOwningPharmacy = true;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        String attr;
        // Advances before the loop, so the first event examined is the one after the element the
        // caller was positioned on.
        int eventType = parser.next();

        while (WPXML.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // The namespace prefix is dropped, then the name is lowercased with Locale.US so
                // matching ignores case and does not depend on the device locale.
                attr = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                // allow free text pharmacy?
                //
                if (attr.equals("allowfreetextpharmacy")) {
                    // Boolean.parseBoolean gives true only for the text "true" in any letter case;
                    // any other text, including an empty element, sets the flag to false.
                    setAllowFreeTextPharmacy(Boolean.parseBoolean(parser.nextText()));
                }

                // include owning pharmacy?
                //
                else if (attr.equals("includeowningpharmacy")) {
                    setIncludeOwningPharmacy(Boolean.parseBoolean(parser.nextText()));
                }

                // integrated only?
                //
                else if(attr.equals("integratedonly")) {
                    setIntegratedOnly(Boolean.parseBoolean(parser.nextText()));
                }

                // pharmacy list
                //
                else if (attr.equals("preferredpharmacies")) {
                    // WPXML.parseList consumes the whole PreferredPharmacies element and builds a
                    // Pharmacy for each Pharmacy child; a second such element would replace this
                    // list.
                    preferredPharmacies = WPXML.parseList(parser, "Pharmacy", "PreferredPharmacies", Pharmacy.class).getObjectList();
                }

                // mailing address
                //
                else if (attr.equals("mailingaddress")) {
                    ArrayList<String> ret = new ArrayList<>();
                    // Collects the element's string entries; joining them puts each entry on its
                    // own line, so two entries become one string with a single newline between
                    // them.
                    WPXML.parseStringArray(parser, eventType, ret, "MailingAddress");
                    mailingAddress = TextUtils.join("\n", ret);
                }
            }//START_TAG

            // Only START_TAG events are acted on; text and end tags are stepped over here.
            eventType = parser.next();
        }//while

        // Gives callers of getPreferredPharmacies an empty list rather than null when the response
        // had no PreferredPharmacies element.
        if (preferredPharmacies == null) {
            preferredPharmacies = new ArrayList<>(0);
        }

    }//parse(parser)

//region Getters / Setters
    public String getMailingAddress () {
        return mailingAddress;
    }

    /**
     * Returns the field itself, not a copy, so changes the caller makes to the list show up in
     * this object.
     */
    public ArrayList<Pharmacy> getPreferredPharmacies () {
        return preferredPharmacies;
    }

    public boolean isAllowFreeTextPharmacy() {
        return allowFreeTextPharmacy;
    }

    public boolean isIncludeOwningPharmacy() {
        return includeOwningPharmacy;
    }

    public boolean isIntegratedOnly() {
        return integratedOnly;
    }

    public void setAllowFreeTextPharmacy(boolean allowFreeTextPharmacy) {
        this.allowFreeTextPharmacy = allowFreeTextPharmacy;
    }

    public void setIncludeOwningPharmacy(boolean includeOwningPharmacy) {
        this.includeOwningPharmacy = includeOwningPharmacy;
    }
    public void setIntegratedOnly(boolean integratedOnly) {
        this.integratedOnly = integratedOnly;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public void setPreferredPharmacies(ArrayList<Pharmacy> preferredPharmacies) {
        this.preferredPharmacies = preferredPharmacies;
    }
//endregion

}//class
