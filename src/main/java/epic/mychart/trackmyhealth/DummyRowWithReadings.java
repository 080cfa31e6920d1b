package epic.mychart.trackmyhealth;

/**
 * A special FlowsheetRowWithReadings carrying only a title.
 *
 */

final class DummyRowWithReadings extends FlowsheetRowWithReadings {

    private String _title = "";

    /**
     * Only the title is set here; no other part of the row is filled in.
     */
    DummyRowWithReadings(String title)
    {
        _title = title;
    }

    String getTitle() {
        return _title;
    }
}
