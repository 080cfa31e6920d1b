/*
 * Binds a list of pipeline event view models to alert center rows, with one inflated row per
 * model. A tap on a row sends a log event, and it asks the server to mark the event read if it is
 * unread. When the event type maps to a menu item, the tap also highlights that item, navigates to
 * it and closes the screen. The context passed in is cast both to the view model change listener
 * and to AlertCenterEventsActivity, so it must be that activity.
 */
package org.lanvedor.myhealth.alertcenter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;

public class PipelineEventsRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    ArrayList<PipelineEventViewModel> mEventViewModels = new ArrayList<>();

    public PipelineEventsRecycleAdapter(ArrayList<PipelineEventViewModel> pipelineEventViewModels, Context context){
        // Keeps the caller's list reference, so changes to that list show up once the adapter is
        // notified.
        mEventViewModels = pipelineEventViewModels;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.alert_center_listview_row, parent,false);
        return new EventViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The model is captured as final so the click listener acts on the row's own model.
        final PipelineEventViewModel eventModel = mEventViewModels.get(position);
        ((EventViewHolder)holder).bindPipelineEvent(eventModel, new EventViewHolder.ClickListener() {
                    @Override
                    public void onItemClickedClicked(int position) {
                        Log.d("EventsRecycleAdapter", "in onItemClickedClicked");
                        eventModel.sendSplunkLogEvent();
                        if(!eventModel.isRead()) {
                            Log.d("EventsRecycleAdapter", "in onItemClickedClicked: calling eventModel.markRead");
                            // The context doubles as the change listener, so the list can refresh
                            // after the read flag is set.
                            eventModel.markRead((AlertCenterDataManager.AlertCenterViewModelChangedListener) mContext);
                        }

                        SHCMenuItem menuItem = eventModel.getAssociatedMenuItem();
                        if(menuItem != null) {
                            Log.d("EventsRecycleAdapter", "in onItemClickedClicked: navigating to feature " + menuItem.getLabel());
                            // The item is highlighted in its own section before navigation, so the
                            // menu shows it as current.
                            SHCPostLoginMenu.getInstance().getSection(menuItem.getPostLoginSectionID()).setHighlightedMenuItemID(menuItem.getId());
                            ((AlertCenterEventsActivity) mContext).onNavMenuItemClicked(menuItem );
                            ((AlertCenterEventsActivity) mContext).finish();
                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount()
    {
        // The row count follows the shared list's current size.
        return mEventViewModels.size();
    }
}
