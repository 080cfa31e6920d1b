/*
 * Shows the alert center's event list using the titled activity's load cycle. doLoad shows a
 * spinner and asks AlertCenterDataManager to refresh events with this activity as the listener.
 * onAlertCenterViewModelChanged clears the load and delete flags, rebuilds the list through
 * displayData, and then marks all events viewed if any are unviewed. Swiping a row left asks that
 * row's view model to mark its event inactive. The isDataReady and isdataDisplayed flags answer
 * the base class's state queries, and the Close menu item finishes the activity.
 */
package org.lanvedor.myhealth.alertcenter;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.springboard.MainActivity;

import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;

public class AlertCenterEventsActivity extends TitledMyChartActivity implements
        AlertCenterDataManager.AlertCenterViewModelChangedListener {

    /**
     * Shown instead of the list when the manager holds no event models.
     */
    ViewGroup noNotificationsLayout;

    RecyclerView eventsRecycleListView;
    PipelineEventsRecycleAdapter mRecycleEventsAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The row currently being swiped, kept so windowMessageDismissed can redraw it and then
     * cleared.
     */
    EventViewHolder mCurrentSwipedViewHolder;
    /**
     * Kept so each displayData call can detach the previous helper before attaching a new one.
     */
    ItemTouchHelper mItemTouchHelper;

    boolean isDataReady = false;
    boolean isdataDisplayed = false;
    /**
     * Set by doLoad so that only a load-triggered callback dismisses the spinner.
     */
    boolean  loadInProgress = false;
    /**
     * Blocks further swipes while one markEventInactive is pending, and cleared in
     * onAlertCenterViewModelChanged.
     */
    boolean deleteInProgress = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int layoutID() {

        return R.layout.alert_center_events_activity;
    }




    @Override
    protected void setupBasicLayout() {

        setTitle("Notifications");

        noNotificationsLayout = (ViewGroup) findViewById(R.id.alertcenter_no_notifications_layout);
        // Both the placeholder and the list start hidden, and displayData decides which one
        // becomes visible.
        noNotificationsLayout.setVisibility(View.GONE);

        eventsRecycleListView = (RecyclerView) findViewById(R.id.alertcenter_recycler_view);
        eventsRecycleListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        eventsRecycleListView.setLayoutManager(layoutManager);
        eventsRecycleListView.setVisibility(View.GONE);
    }

    @Override
    public void doLoad() {
        loadInProgress = true;
        showSpinner();
        // The refreshed events arrive through onAlertCenterViewModelChanged, which ends the
        // spinner.
        AlertCenterDataManager.getInstance().refreshEvents(false, this);
    }



    @Override
    protected void displayData() {

        // An empty model list shows only the placeholder and leaves any earlier adapter and swipe
        // helper untouched.
        if (AlertCenterDataManager.getInstance().getPipelineEventModels().size() == 0) {
            noNotificationsLayout.setVisibility(View.VISIBLE);
            eventsRecycleListView.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every call, so each change reported by the manager fully
            // rebinds the list.
            mRecycleEventsAdapter = new PipelineEventsRecycleAdapter(AlertCenterDataManager.getInstance().getPipelineEventModels(), this);
            eventsRecycleListView.setAdapter(mRecycleEventsAdapter);
            eventsRecycleListView.setVisibility(View.VISIBLE);

            // swipe left on a row to mark the event inactive
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction ) {
                    // Swipes that arrive while a delete is pending are ignored.
                    if(!deleteInProgress) {
                        mCurrentSwipedViewHolder = (EventViewHolder)viewHolder;
                        processItemSwiped(viewHolder);
                    }
                }

                @Override
                public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // Only the foreground layout is moved and drawn by the default UI util, so the
                    // background view underneath is revealed as the row slides.
                    final View foregroundView = ((EventViewHolder) viewHolder).foreground_view;
                    getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                            actionState, isCurrentlyActive);
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    final View foregroundView = ((EventViewHolder) viewHolder).foreground_view;
                    getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                            actionState, isCurrentlyActive);
                }

                @Override
                public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                    return super.convertToAbsoluteDirection(flags, layoutDirection);
                }
            };
            // Detaching the old helper prevents a second set of swipe handlers on the same list
            // when displayData runs again.
            if (mItemTouchHelper != null) {
                mItemTouchHelper.attachToRecyclerView(null);
            }
            mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            mItemTouchHelper.attachToRecyclerView(eventsRecycleListView);
            // Set only when there are rows, because the empty branch above returns without setting
            // it.
            isDataReady = true;
            isdataDisplayed = true;
            noNotificationsLayout.setVisibility(View.GONE);
        }
    }


    private void processItemSwiped(final RecyclerView.ViewHolder holder) {
        Log.d("ACEventsActivity", "****  processItemSwiped() is called! ******");
        // Set before the call so a second swipe cannot start another delete. The view model
        // receives this activity and the row's current adapter position.
        deleteInProgress = true;
        EventViewHolder clickedViewHolder = (EventViewHolder) holder;
        PipelineEventViewModel mViewModel = clickedViewHolder.getEventModel();
        mViewModel.markEventInactive(this, holder.getAdapterPosition());
    }


    @Override
    protected void windowMessageDismissed() {
        // Call notifyItemChanged() so the recycler view redraws the swiped view holder
        // as if the user never swiped it.
        if(mCurrentSwipedViewHolder != null) {
            mRecycleEventsAdapter.notifyItemChanged(mCurrentSwipedViewHolder.getAdapterPosition());
            // Cleared so that a later dismissal does not redraw a row that has since been rebound.
            mCurrentSwipedViewHolder = null;
        }
    }



    @Override
    protected Object packNonConfigurationInstance() {
        // Nothing is kept across configuration changes.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object instance) {
        return false;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
        // Reuses the schedule menu resource and retitles its first item as Close.
        // onOptionsItemSelected matches that item by the schedule_cancel id.
        menu.getItem(0).setTitle("Close");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.schedule_cancel) {
            // closes the activity
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAlertCenterViewModelChanged() {

        // The same callback follows loads, deletes and other model changes, so the spinner is
        // dismissed only when a load started it.
        if(loadInProgress) {
            dismissSpinner();
            loadInProgress = false;
        }

        if(deleteInProgress) {
            deleteInProgress = false;
        }

        // Rebuilds the list from the manager's current models after every change.
        displayData();

        // Runs after displayData, so this pass draws rows from the state the models had before the
        // call.
        if( AlertCenterDataManager.getInstance().getUnviewedEventsCount() > 0 ) {
            Log.d("AlertCenterActivity", "onAlertCenterViewModelChanged():calling  markAllEventsViewed()");
            AlertCenterDataManager.getInstance().markAllEventsViewed(null);
        }
    }


    @Override
    protected boolean isDataDisplayed() {
        return isdataDisplayed;
    }

    @Override
    protected void packInstanceState(Bundle instanceState) {

    }

    @Override
    protected void unpackInstanceState(Bundle instanceState) {

    }


    @Override
    protected boolean isDataReady() {
        return isDataReady;
    }



    // to handle new side nav menu click:
    @Override
    public void onNavMenuItemClicked(SHCMenuItem menuItem) {
        super.onNavMenuItemClicked(menuItem);


        // Clear-top with single-top returns to an existing MainActivity instead of stacking a new
        // one. The chosen destination id travels in the navDestinationId extra under the custom
        // navigation action.
        Intent toMainActivity = new Intent(this, MainActivity.class);
        toMainActivity.setAction("org.lanvedor.myhealth.action_navigation_to_destination");
        toMainActivity.putExtra("navDestinationId", menuItem.getNavDestinationId());
        toMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(toMainActivity);
    }

}
