/*
 * Appointment subclass that adds only a DummyType tag, fixed in the constructor and read back
 * through getType.
 */
package epic.mychart.appointments;

public class DummyAppointment extends Appointment {
    public enum DummyType {
        LoadMore, Empty, Loading, NewAppointment
    }

    public DummyAppointment(DummyType type) {
        super();
        this.type = type;
    }

    private final DummyType type;

    public DummyType getType() {
        return type;
    }
}
