package epic.mychart.customactivities;

/**
 * A screen that is shown once: once marked as done, it finishes when the user leaves it.
 */
public interface OneTimeMyChartActivity
{
    /** Marks the screen as done, so it finishes when paused. */
    void markAsDone();
}
