package epic.mychart.customadapters;

import android.content.Context;

import java.util.List;

/**
 * Custom adapter for dynamically loaded lists
 *
 * @param <T> The datatype of the collection that fills the list.
 */
public abstract class GrowableList<T> extends ListItemAdapter<T>
{
    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param listData The backing data.
     */
    public GrowableList(Context context, List<T> listData)
    {
        // Subclasses load more pages by appending to this same list, then calling
        // notifyDataSetChanged, because the adapter reads that list directly.
        super(context, listData);
    }

    /**
     * Requests the next page of data. Child objects can load more data into the backing
     * collection and then notify that the data changed.
     *
     * @return true if more data was successfully queued to load, otherwise false if no more should be loaded
     */
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    protected abstract boolean getNextPage();
}
