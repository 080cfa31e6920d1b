package epic.mychart.customadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHCColorIndicatorView;

/**
 * A holder for a listitem view.
 */
public final class ListItemHolder {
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
     * An icon to display next to the text.
     */
    public ImageView icon;

    /**
     * A view indicating if this item is read or unread.
     */
    public View read;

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
    public ListItemHolder(View view) {
        // findViewById returns null when the inflated layout lacks an id, so any of these fields
        // may be null for layouts other than listitem.
        this.text = (TextView) view.findViewById(R.id.ListItem_Title);
        this.detailedText = (TextView) view.findViewById(R.id.ListItem_SubTitle);
        this.spannedText = (TextView) view.findViewById(R.id.ListItem_SpannedTitle);
        this.date = (TextView) view.findViewById(R.id.ListItem_Date);
        this.icon = (ImageView) view.findViewById(R.id.ListItem_Abnormal);
        this.read = view.findViewById(R.id.ListItem_Read);

        // These casts throw ClassCastException if a layout uses these ids on a view of another
        // type.
        this.itemStatusText = (TextView) view.findViewById(R.id.item_status_text);
        this.indicator = (SHCColorIndicatorView) view.findViewById(R.id.status_indicator_view);
    }
}
