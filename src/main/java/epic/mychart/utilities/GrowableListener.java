package epic.mychart.utilities;

import android.widget.AbsListView;

import epic.mychart.custominterfaces.GrowableListActivity;
import epic.mychart.customviews.GrowableListView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a AbsListView.OnScrollListener implementation that can be used by any of the list view-based
 * screens that implement GrowableListActivity.
 */
public class GrowableListener implements AbsListView.OnScrollListener {

    private final GrowableListActivity activity;

    public GrowableListener(GrowableListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing.
    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {

        AtomicBoolean loading = activity.getLoading();

        GrowableListView growableListView = (GrowableListView) view;
        boolean done = growableListView.isDone();

        // This fires only when the last row is visible and the list is not empty. compareAndSet
        // lets a single call through, and no further page is requested until the loading flag is
        // set back to false.
        if (!done && first + count == total && total > 0 && loading.compareAndSet(false, true)) {
            activity.aboutToGrow();

            // Loading is already set at this point, so only one page request is made at a time.
            activity.getNextPage();
        }
    }
}
