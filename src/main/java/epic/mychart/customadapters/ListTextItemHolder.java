package epic.mychart.customadapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHCColorIndicatorView;

/**
 * A holder for a list_text_item view.
 */
public final class ListTextItemHolder {
    /**
     * The primary text to put in the TextView item.
     */
    public TextView text;
    /**
     * A secondary text label to display.
     */
    public TextView detailedText;
    /**
     * A tertiary text label to display with color formatting.
     */
    public TextView spannedText;
    /**
     * A date to display next the item for additional information
     */
    public TextView date;
    /**
     * A container for icons to display next to the title.
     */
    public LinearLayout icons;

    /**
     * A label indicating the status of the list item.
     */
    public TextView itemStatusText;

    /**
     * A view indicating the status of the list item.
     */
    public SHCColorIndicatorView indicator;

    /**
     * Creates the holder for the view.
     *
     * @param view View for which to hold values for.
     */
    public ListTextItemHolder(View view) {
        // Each lookup yields null if the layout has no such id. Check fields before use with
        // layouts other than list_text_item.
        this.text = (TextView) view.findViewById(R.id.textview_title);
        this.detailedText = (TextView) view.findViewById(R.id.textview_subtitle);
        this.spannedText = (TextView) view.findViewById(R.id.textview_spanned_title);
        this.date = (TextView) view.findViewById(R.id.textview_date);
        // This is a container, so callers add icon views into it rather than setting one image.
        this.icons = (LinearLayout) view.findViewById(R.id.layout_title_icon);

        // The casts fail at runtime if these ids belong to views of another type.
        this.itemStatusText = (TextView) view.findViewById(R.id.textview_item_status);
        this.indicator = (SHCColorIndicatorView) view.findViewById(R.id.indicator_view_status);
    }
}
