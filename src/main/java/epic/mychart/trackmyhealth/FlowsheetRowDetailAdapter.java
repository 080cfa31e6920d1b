/*
 * Binds a flat list of flowsheet readings to a RecyclerView. Entries that are
 * FlowsheetReadingSectionHeader become section headers, and all other entries become reading
 * cells. getItemViewType classifies each position, onCreateViewHolder inflates the header or cell
 * layout for that type, and onBindViewHolder repeats the same instanceof test to cast the holder
 * and fill it. Tapping a reading cell starts AddFlowsheetReadingsActivity for a result from the
 * hosting fragment; the screen opens read-only unless one of the reading's values is editable.
 */
package epic.mychart.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter used to display a list of Flowsheet Readings.
 */
class FlowsheetRowDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns them and onCreateViewHolder switches on them, so
     * both must stay in step.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 2;

    /**
     * Ordered list mixing header entries and reading entries; positions index straight into it,
     * and the adapter only reads it.
     */
    private List<FlowsheetReading> _readings;
    private Fragment _fragment;
    private Flowsheet _flowsheet;
    private FlowsheetRowWithReadings _rowWithReadingsFull;

    public FlowsheetRowDetailAdapter(Fragment fragment,
                                     Flowsheet flowsheet,
                                     FlowsheetRowWithReadings rowWithReadingsFull,
                                     List<FlowsheetReading> readings
    ) {
        this._fragment = fragment;
        this._flowsheet = flowsheet;
        this._rowWithReadingsFull = rowWithReadingsFull;
        this._readings = readings;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View flowsheetRowDetailView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                viewHolder = new FlowsheetRowDetailViewHolder(flowsheetRowDetailView);
                break;
            case VIEW_TYPE_HEADER:
                View sectionHeaderView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                viewHolder = new SectionHeaderViewHolder(sectionHeaderView);
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FlowsheetReading reading = _readings.get(position);

        // This is the same test as in getItemViewType, so the cast below matches the holder type
        // that was inflated for this position.
        if (reading instanceof FlowsheetReadingSectionHeader) {
            FlowsheetReadingSectionHeader sectionReading = (FlowsheetReadingSectionHeader) reading;
            // Building the header title needs a Context, which is taken from the fragment.
            String sectionHeaderTitle = sectionReading.getTitle(_fragment.getContext());

            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            sectionHeaderViewHolder.bindHeader(sectionHeaderTitle, _fragment.getContext());
        } else {
            FlowsheetRowDetailViewHolder flowsheetRowViewHolder = (FlowsheetRowDetailViewHolder) holder;
            // A fresh click listener is passed on every bind, replacing the one left from an
            // earlier binding of this recycled holder.
            flowsheetRowViewHolder.bindFlowsheetRowDetail(_flowsheet, _rowWithReadingsFull, reading,
                    new FlowsheetRowDetailViewHolder.IOnFlowsheetRowDetailClickListener() {
                        @Override
                        public void onClick(Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadingsFull,
                                            FlowsheetReading flowsheetReading) {
                            //Navigate to Add Flowsheet Reading Screen
                            boolean isEditable = flowsheetReading.isEditable();
                            // A reading with two values counts as editable if either value is; for
                            // example, isEditable false and isEditable2 true give an editable
                            // screen, so read-only is passed as false.
                            if (!isEditable && flowsheetReading instanceof FlowsheetTwoReadings) {
                                //Check second reading as well to see if it is editable
                                isEditable = ((FlowsheetTwoReadings) flowsheetReading).isEditable2();
                            }
                            // getRelatedReadings is given the flowsheet and this reading's
                            // instant, and the map it returns is handed to the add screen together
                            // with that same instant.
                            HashMap<String, FlowsheetReading> relatedReadings = FlowsheetHelper.getRelatedReadings(flowsheet, flowsheetReading.getInstantTaken());
                            Intent intent = AddFlowsheetReadingsActivity.makeIntent(_fragment.getContext(), _flowsheet, flowsheetReading.getInstantTaken(), relatedReadings, !isEditable);
                            // The activity is started from the fragment, so the result for
                            // REQUEST_CODE_UPDATE_READINGS is delivered to the fragment's
                            // onActivityResult.
                            _fragment.startActivityForResult(intent, FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
                        }
                    });
        }
    }


    @Override
    public int getItemCount() {
        return _readings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries get the header type and every other reading gets the item type.
        FlowsheetReading flowsheetReading = _readings.get(position);
        if (flowsheetReading instanceof FlowsheetReadingSectionHeader) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }
}
