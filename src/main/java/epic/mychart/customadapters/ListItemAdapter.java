package epic.mychart.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Custom adapter for filling the ListView using constructors of the listitem class
 * and displaying the fields.
 *
 * @param <T> The datatype of the collection that fills the list.
 */
public abstract class ListItemAdapter<T> extends ArrayAdapter<T> {
    /**
     * The collection that fills the list.
     */
    protected List<T> items;
    protected Context context;
    private int layout;
    private Object holder;

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param layout   The layout to use when creating views.
     * @param listData The backing data.
     */
    public ListItemAdapter(Context context, int layout, List<T> listData) {
        super(context, layout, listData);

        // The same list ArrayAdapter holds is kept here, so getView reads it and changes show
        // after notifyDataSetChanged.
        this.items = listData;
        this.context = context;
        this.layout = layout;
    }

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param listData The backing data.
     */
    public ListItemAdapter(Context context, List<T> listData) {
        // Defaults to the listitem layout, which ListItemHolder's view ids describe.
        this(context, R.layout.listitem, listData);
    }

    /**
     * Gets a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set
     *                    of the item whose View we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // No recycled row means a new one is inflated. A holder from getHolder is cached in the
        // tag so a reused row skips the view lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the row itself. Parent is still
            // passed so the layout params resolve against it.
            convertView = inflater.inflate(layout, parent, false);
            // holder is a field overwritten on every call, so it only reflects the row being bound
            // right now.
            holder = getHolder(convertView);
            if (holder != null) {
                convertView.setTag(holder);
            }
        } else {
            // A recycled row carries the tag set when it was inflated, or null if getHolder
            // returned none.
            holder = convertView.getTag();
        }

        // The holder path is taken when one exists; otherwise the deprecated setView runs. Both
        // read items at position, so position must be inside the list.
        if (holder != null) {
            setViewFromHolder(position, items.get(position), holder, convertView.getContext());
        } else {
            setView(position, items.get(position), convertView);
        }
        return convertView;
    }

    /**
     * Creates a ViewHolder holding references to the views in this layout will go.
     *
     * @param convertView View  to which holder will track
     * @return holder of views
     */
    protected Object getHolder(View convertView) {
        // No holder by default
        return null;
    }

    /**
     * Sets a view at a position with a passed in ViewHolder. This is what
     * should be overridden to gain additional efficiency.
     *
     * @param position Position of view
     * @param obj      View  for which the adaptee is concerned.
     * @param holder   ViewHolder for the view.
     * @param context  Context calling method.
     */
    protected void setViewFromHolder(int position, T obj, Object holder, Context context) {
        // No-Op by default
    }

    /**
     * Sets a view at a position in this.
     *
     * @param position Position of view
     * @param obj      View  for which the adaptee is concerned.
     * @param convertView View
     * @deprecated Please override {@code getHolder} and {@code setViewFromHolder} to
     * get much more efficiency.
     */
    @Deprecated
    protected void setView(int position, T obj, View convertView) {
        // No-Op by default
    }

    /**
     * Get the type of View that will be created by getView(int, View, ViewGroup) for the specified item.
     *
     * @param position The position of the item within the adapter's data set whose view type we want.
     * @return An integer representing the type of View.
     */
    @Override
    public int getItemViewType(int position) {
        // The layout id is returned, so all rows of one adapter share a single type.
        return layout;
    }
}
