package epic.mychart.customadapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.custominterfaces.NamedItem;

import java.util.List;

/**
 * Custom adapter for filling a single-choice list with named items.
 *
 * @param <T> Type of NamedItem
 */
public class NamedItemListAdapter<T extends NamedItem> extends ListItemAdapter<T>
{
    /**
     * Builds a base named item list adapter.
     *
     * @param context  The context that owns this.
     * @param listData The backing data.
     */
    public NamedItemListAdapter(Context context, List<T> listData)
    {
        // singlechoicelistitem is the default layout for single-choice rows.
        this(context, R.layout.singlechoicelistitem, listData);
    }

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param layout   The layout to use get the views.
     * @param listData The backing data.
     */
    public NamedItemListAdapter(Context context, int layout, List<T> listData)
    {
        super(context, layout, listData);
    }

    /**
     * getHolder is not overridden, so rows bind through this fallback. Any layout passed in must
     * have a CheckedTextView as its root for the cast to hold.
     */
    @Override
    protected void setView(int position, T item, View convertView)
    {
        ((CheckedTextView)convertView).setText(item.getName());
    }
}
