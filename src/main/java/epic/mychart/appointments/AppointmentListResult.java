/*
 * Parses one XML element into appointments, wait-list entries and incremental loading trackers.
 * parse reads events until the end of the given tag and matches child start tags by their name
 * without namespace, ignoring case. It hands each known list element to WPXML.parseList and passes
 * over all other events.
 */
package epic.mychart.appointments;

import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The top level parser for appointment lists.
 */
public class AppointmentListResult implements WPObject
{
    public AppointmentListResult()
    {
    }

    /**
     * The appointment and wait-list lists grow across repeated elements and repeated parse calls,
     * and the getters return these same list objects.
     */
    private final ArrayList<Appointment> _appointments = new ArrayList<>(0);
    private final ArrayList<WaitListEntry> _entries = new ArrayList<>(0);
    private final List<IncrementalLoadingTracker> _nextAppointmentsMap = new ArrayList<>();

    @Override
    public void parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();

        //While we aren't at the end of the current tag
        while (WPXML.checkParseLoop(parser, eventType, tag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lower-casing with Locale.US keeps the comparison independent of the device
                // locale.
                String elementName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                // Both spellings feed one list, so an Appointments child and an AppointmentList
                // child both append their items.
                if (elementName.equals("appointments") || elementName.equals("appointmentlist"))
                {
                    _appointments.addAll(WPXML.parseList(parser, "Appointment", "Appointments", Appointment.class).getObjectList());
                }
                else if (elementName.equals("waitlistentries"))
                {
                    _entries.addAll(WPXML.parseList(parser, "WaitListEntry", "WaitListEntries", WaitListEntry.class).getObjectList());
                }
                else if (elementName.equals("nextappointmentmap"))
                {
                    // Unlike the other lists, the trackers are replaced, so only the last
                    // nextappointmentmap element's trackers are kept.
                    _nextAppointmentsMap.clear();
                    _nextAppointmentsMap.addAll(WPXML.parseList(parser, "IncrementalLoadingTracker", "nextAppointmentMap", IncrementalLoadingTracker.class).getObjectList());
                }
            }

            eventType = parser.next();
        }
    }

    public ArrayList<Appointment> getAppointments()
    {
        return _appointments;
    }
    public ArrayList<WaitListEntry> getEntries() { return _entries; }
    public List<IncrementalLoadingTracker> getNextAppointmentsMap()
    {
        return _nextAppointmentsMap;
    }
}
