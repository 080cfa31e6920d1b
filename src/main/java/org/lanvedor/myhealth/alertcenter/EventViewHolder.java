/*
 * Holds the views of one alert event row and fills them from a PipelineEventViewModel. The row has
 * a foreground layout over a background view, which lets the activity's swipe code move only the
 * foreground. bindPipelineEvent stores the model that getEventModel later hands to the swipe
 * handler. It also sets the title, relative timestamp, icon glyph and colour, and the read or
 * unread styling.
 */
package org.lanvedor.myhealth.alertcenter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import java.util.Date;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;

public class EventViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup backgroundView;
    public ViewGroup foreground_view;
    TextView eventIconTV;
    TextView titleTV;
    TextView subtitleTV;


    /**
     * Null until bindPipelineEvent runs, and both equals and getEventModel rely on it.
     */
    private PipelineEventViewModel mModel;

    public interface ClickListener {
        public void onItemClickedClicked(int position);
    }

    public EventViewHolder(View itemView) {
        super(itemView);
        eventIconTV = itemView.findViewById(R.id.alert_icon);
        titleTV = itemView.findViewById(R.id.alertevent_type);
        subtitleTV = itemView.findViewById(R.id.alertevent_lastUpdatedDate);
        foreground_view = itemView.findViewById(R.id.root_foreground_layout);
        backgroundView = itemView.findViewById(R.id.view_background);
    }

    void bindPipelineEvent(PipelineEventViewModel pipelineEventViewModel, final ClickListener listener) {
        mModel = pipelineEventViewModel;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // The position is read at click time, so a row rebound after list changes reports
                // its current index.
                listener.onItemClickedClicked(getAdapterPosition());
            }

        });

        titleTV.setText(mModel.getDisplayTitle());
        Date timestamp = mModel.getDisplayDate();
        subtitleTV.setText(DateFormattingHelper.getTimestampDisplayStringFromDate(timestamp));
        // The icon is a text glyph tinted with the model's accent colour.
        eventIconTV.setText(mModel.getIconString());
        eventIconTV.setTextColor(mModel.getAccentColor());
        // read events get a white background and a regular title font:
        if (mModel.isRead()) {
            foreground_view.setBackgroundColor(foreground_view.getContext().getResources().getColor(R.color.shcWhite));


            Typeface myFont = SHCCustomFont.fromString("sanspro_regular", SHCApplication.getContext());
            titleTV.setTypeface(myFont);

        } else {
            // Unread events get a semibold title on the blue background.
            Typeface myFont = SHCCustomFont.fromString("sanspro_semibold", SHCApplication.getContext());
            titleTV.setTypeface(myFont);
            foreground_view.setBackgroundColor(foreground_view.getContext().getResources().getColor(R.color.blueBackground));
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EventViewHolder)) {
            return false;
        }
        EventViewHolder compare = (EventViewHolder) obj;
        // Two holders are equal when their bound events have the same id, whatever views they
        // hold.
        return this.mModel.getEvent().getEventId() == compare.mModel.getEvent().getEventId();
    }

    public PipelineEventViewModel getEventModel() {
        return mModel;
    }
}
