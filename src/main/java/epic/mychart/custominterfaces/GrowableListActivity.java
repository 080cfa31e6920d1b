/*
 * Contract between a paged list screen and GrowableListener. The listener sets the loading flag
 * and calls aboutToGrow, then getNextPage, and the screen clears the flag once the page has
 * arrived.
 */
package epic.mychart.custominterfaces;

import epic.mychart.customactivities.MyChartActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A screen whose list loads further pages as the user scrolls to its end (see GrowableListener).
 */
public interface GrowableListActivity
{
    /** The flag that is true while a page is loading; GrowableListener sets it before a load. */
    AtomicBoolean getLoading();

    /** Called just before the next page is requested. */
    void aboutToGrow();

    /** Requests the next page; the implementation clears the loading flag when it is done. */
    void getNextPage();

    MyChartActivity getActivity();
}
