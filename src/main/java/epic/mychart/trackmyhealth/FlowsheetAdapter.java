/*
 * Adapts a list of Flowsheet objects for a RecyclerView, showing entries that are
 * FlowsheetSectionHeader instances as section headers and all others as flowsheet cells.
 * getItemViewType chooses the type with an instanceof check, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder using the same check, so these
 * three methods must stay in agreement. Clicking a cell hands its flowsheet to the listener given
 * to the constructor.
 */
package epic.mychart.trackmyhealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.SectionHeaderViewHolder;

import java.util.List;

/**
 * Manages the collection of Flowsheets to display in the Flowsheets list.
 */
class FlowsheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder; they
     * only need to differ from each other.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 2;

    private final List<Flowsheet> _flowsheets;
    private final FlowsheetListFragment.IOnHasOneActiveFlowsheet _onHasOneActiveFlowsheet;

    /**
     * Initializes a new instance.
     * @param flowsheets A list of flowsheets and section headers to display to the user.
     * @param onHasOneActiveFlowsheet Receives the flowsheet selected when a cell is clicked.
     */
    public FlowsheetAdapter(List<Flowsheet> flowsheets,
                            FlowsheetListFragment.IOnHasOneActiveFlowsheet onHasOneActiveFlowsheet) {
        super();
        // The caller's list is kept by reference, so later changes to it show through, but
        // RecyclerView only redraws after a notify call.
        _flowsheets = flowsheets;
        _onHasOneActiveFlowsheet = onHasOneActiveFlowsheet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
                itemView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);

                return new SectionHeaderViewHolder(itemView);
            case VIEW_TYPE_ITEM:
                itemView = inflater.inflate(R.layout.wp_tmh_flowsheet_cell, parent, false);

                return new FlowsheetViewHolder(itemView);
        }
        // Reached only for a view type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Flowsheet flowsheet = _flowsheets.get(position);
        // This check must match getItemViewType, otherwise the cast to SectionHeaderViewHolder or
        // FlowsheetViewHolder throws a ClassCastException.
        if (flowsheet instanceof FlowsheetSectionHeader) {
            ((SectionHeaderViewHolder) holder).bindHeader(((FlowsheetSectionHeader) flowsheet).getTitle());
        } else {
            ((FlowsheetViewHolder) holder).bindFlowsheet(flowsheet, new FlowsheetViewHolder.IOnFlowsheetClickListener() {
                @Override
                public void onClick(Flowsheet flowsheet) {
                    startFlowsheetDetailActivity(((FlowsheetViewHolder) holder).getContext(),
                            flowsheet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return _flowsheets.size();
    }

    @Override
    public int getItemViewType(int position) {
        Flowsheet flowsheet = _flowsheets.get(position);
        if (flowsheet instanceof FlowsheetSectionHeader) {
            return FlowsheetAdapter.VIEW_TYPE_HEADER;
        } else {
            return FlowsheetAdapter.VIEW_TYPE_ITEM;
        }
    }

    /**
     * Passes the selected flowsheet on to the listener.
     */
    private void startFlowsheetDetailActivity(final Context context,
                                              final Flowsheet flowsheet) {
        _onHasOneActiveFlowsheet.selectFlowsheet(flowsheet);
    }
}
