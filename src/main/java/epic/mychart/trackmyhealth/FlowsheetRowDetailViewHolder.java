/*
 * Holds and fills one reading cell: the reading's date, time and value, plus a slash and a second
 * value when the reading has two values, each colored by whether it is abnormal. The adapter calls
 * bindFlowsheetRowDetail with the data and a click listener. The holder keeps them so that a tap
 * on the cell's root view reports the bound flowsheet, row and reading back through that listener.
 */
package epic.mychart.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;

/**
 * The viewholder for the Flowsheet Row Detail list.
 */
class FlowsheetRowDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set on each bind so that onClick reports the data currently shown, not data from an earlier
     * binding of this recycled holder.
     */
    private Flowsheet _flowsheet;
    private FlowsheetRowWithReadings _rowWithReadingsFull;
    private FlowsheetReading _reading;
    private View _root;
    private TextView _dateView, _timeView, _readingView, _slashView, _readingView2;

    /**
     * Interface used for interacting with Flowsheet Row Detail cell clicks.
     */
    interface IOnFlowsheetRowDetailClickListener {
        /**
         * Called when the FlowsheetRowDetail cell is clicked.
         */
        void onClick(Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadingsFull, FlowsheetReading flowsheetReading);
    }

    private IOnFlowsheetRowDetailClickListener _listener;

    public FlowsheetRowDetailViewHolder(View view) {
        super(view);

        _root = view.findViewById(R.id.wp_flowsheet_row_detail_root);
        _dateView = view.findViewById(R.id.wp_flowsheet_row_date);
        _timeView = view.findViewById(R.id.wp_flowsheet_row_time);
        _readingView = view.findViewById(R.id.wp_flowsheet_row_detail_reading);
        _slashView = view.findViewById(R.id.wp_flowsheet_row_detail_slash);
        _readingView2 = view.findViewById(R.id.wp_flowsheet_row_detail_reading2);

        // The click listener is attached once here; later binds only swap the data and the
        // listener that onClick forwards to.
        _root.setOnClickListener(this);
    }

    void bindFlowsheetRowDetail(Flowsheet flowsheet,
                                FlowsheetRowWithReadings rowWithReadingsFull,
                                FlowsheetReading reading,
                                IOnFlowsheetRowDetailClickListener listener
    ) {
        _flowsheet = flowsheet;
        _rowWithReadingsFull = rowWithReadingsFull;
        _reading = reading;
        _listener = listener;

        // Date and time are both taken from the reading's instant, formatted in two ways.
        _dateView.setText(WPDate.DateToString(getContext(), reading.getInstantTaken(), WPDate.DateFormatType.DAY_IN_WEEK_AND_MONTH));
        _timeView.setText(WPDate.DateToString(getContext(), reading.getInstantTaken(), WPDate.DateFormatType.TIME));

        //Color depends on whether the reading is abnormal
        _readingView.setTextColor(FlowsheetHelper.getTitleTextColor(getContext(), reading.isAbnormal()));
        // The row's decimals setting decides how many decimal places the value shows.
        _readingView.setText(reading.getReadingValue(true, rowWithReadingsFull.getDecimals()));

        //Setup the second reading if available
        boolean hasTwoReadings = reading instanceof FlowsheetTwoReadings;
        // The slash and the second value share one color, taken from whether the second value is
        // abnormal.
        if (hasTwoReadings) {
            FlowsheetTwoReadings twoReading = (FlowsheetTwoReadings) reading;
            int color = FlowsheetHelper.getTitleTextColor(getContext(), twoReading.isAbnormal2());
            _slashView.setTextColor(color);
            _slashView.setVisibility(View.VISIBLE);
            _readingView2.setVisibility(View.VISIBLE);
            _readingView2.setTextColor(color);
            _readingView2.setText(twoReading.getReadingValue2(true, rowWithReadingsFull.getDecimals()));
        } else {
            // Hiding these views resets a recycled holder that last showed a two-value reading.
            _slashView.setVisibility(View.GONE);
            _readingView2.setVisibility(View.GONE);
        }

        // The background is reset to white on every bind.
        _root.setBackgroundResource(R.color.White);
    }

    private Context getContext() {
        // Any child view supplies the Context; the date view is used here.
        return _dateView.getContext();
    }

    @Override
    public void onClick(View view) {
        // A tap that comes before the first bind, when there is no listener yet, does nothing.
        if (_listener != null) {
            _listener.onClick(_flowsheet, _rowWithReadingsFull, _reading);
        }
    }
}
