/*
 * Holds one day of appointment slots and a status that tracks their loading. A caller marks the
 * day Loading with setStatus while a request runs, and resetSlots then stores the reply and sets
 * the status to Available or Unavailable.
 */
package epic.mychart.scheduling;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day in the slots list: its date, the slots loaded for it and whether they are loaded.
 */
public class SlotDate {

    /**
     * Unknown: not fetched yet; Loading: request pending; Available: has slots; Unavailable: no slots.
     */
    public enum SlotStatus {
        Unknown,
        Loading,
        Available,
        Unavailable
    }

    private final Date date;
    /**
     * The list is owned here and returned directly by getSlots, so a caller holding it sees later
     * resets.
     */
    private final ArrayList<Slot> slots = new ArrayList<Slot>();
    private SlotStatus status = SlotStatus.Unknown;

    public SlotDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    /**
     * Replaces the slots with the loaded ones and sets the status from whether any were found.
     */
    public void resetSlots(List<Slot> newSlots) {
        slots.clear();
        if (newSlots != null) {
            slots.addAll(newSlots);
        }
        // A null or empty reply gives Unavailable; one or more slots give Available.
        status = slots.isEmpty() ? SlotStatus.Unavailable : SlotStatus.Available;
    }

    public SlotStatus getStatus() {
        return status;
    }

    public void setStatus(SlotStatus status) {
        this.status = status;
    }
}
