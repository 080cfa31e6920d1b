package epic.mychart.medications;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles mapping the XML response for a MedicationListRequest to custom objects.
 *
 */
public class MedicationListResponse implements WPObject
{
    /**
     * The medication list returned in this response.
     */
    private WPList<Medication> medications;
    
    /**
     * True if the response is possibly filtered, otherwise false.
     */
    private boolean possiblyFiltered;
    
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Moves past the current tag; the loop then runs until checkParseLoop reports the end tag.
        int eventType = parser.next();
        while(WPXML.checkParseLoop(parser, eventType, endTag))
        {
            switch(eventType)
            {
                case XmlPullParser.START_TAG:
                    // Element names are lowercased with Locale.US, so letter case in the XML does
                    // not matter and the device locale cannot change the result (for example, the
                    // Turkish dotted i).
                    String localName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);
                    
                    // Parse the PossiblyFiltered values.
                    if(localName.equals("possiblyfiltered"))
                    {
                        // parseBoolean gives true only for "true" in any case; any other text
                        // gives false.
                        setIsFiltered(Boolean.parseBoolean(parser.nextText()));
                    }
                    // Parse the Medications.
                    else if(localName.equals("medications"))
                    {
                        // parseList reads the items up to the closing Medications tag.
                        setMedications(WPXML.parseList(parser, "Medication", "Medications", Medication.class));
                    }
                    break;
            }
            
            eventType = parser.next();
        }
    }
    
    /**
     * Indicates whether the given response is filtered.
     * @return True indicates the response is filtered, otherwise false.
     */
    public boolean IsFiltered()
    {
        return possiblyFiltered;
    }
    
    /**
     * Gets the medication list contained in this response.
     * @return The medication list.
     */
    public WPList<Medication> getMedications()
    {
        // Null if the response had no Medications element.
        return medications;
    }
    
    /**
     * Sets whether the given response is filtered.
     * @param filtered True if the response is possibly filtered, otherwise false.
     */
    public void setIsFiltered(boolean filtered)
    {
        possiblyFiltered = filtered;
    }
    
    /**
     * Sets the list of medications for this response.
     * @param models The medication list to set.
     */
    public void setMedications(WPList<Medication> models)
    {
        medications = models;
    }
}
