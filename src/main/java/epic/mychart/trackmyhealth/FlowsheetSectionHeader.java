/*
 * Flowsheet subtype that carries only a title, fixed when it is constructed.
 */
package epic.mychart.trackmyhealth;

class FlowsheetSectionHeader extends Flowsheet {
    private final String _title;

    public FlowsheetSectionHeader(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }
}
