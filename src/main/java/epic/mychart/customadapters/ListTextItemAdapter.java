package epic.mychart.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Custom adapter for filling the ListView using the list_text_item layout by default.
 *
 * @param <T> The data type of the collection that fills the list.
 */
public abstract class ListTextItemAdapter<T> extends ArrayAdapter<T> {
    /**
     * The collection that fills the list.
     */
    protected List<T> mItems;
    protected Context mContext;
    private int mLayout;
    private Object mHolder;

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param layout   The layout to use when creating views.
     * @param listData The backing data.
     */
    public ListTextItemAdapter(Context context, int layout, List<T> listData) {
        super(context, layout, listData);

        // Same list reference ArrayAdapter holds, so getView and the base class see one set of
        // data.
        this.mItems = listData;
        this.mContext = context;
        this.mLayout = layout;
    }

    /**
     * Constructor.
     *
     * @param context  The context that owns this.
     * @param listData The backing data.
     */
    public ListTextItemAdapter(Context context, List<T> listData) {
        // Defaults to list_text_item, whose view ids ListTextItemHolder expects.
        this(context, R.layout.list_text_item, listData);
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
        // A null convertView means nothing to recycle. Inflate a row and store any holder from
        // getHolder in its tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false; the list attaches the row, and parent only supplies layout
            // params.
            convertView = inflater.inflate(mLayout, parent, false);
            // mHolder is shared across calls and overwritten each time, so it only describes the
            // current row.
            mHolder = getHolder(convertView);
            if (mHolder != null) {
                convertView.setTag(mHolder);
            }
        } else {
            // A reused row returns whatever tag it got at inflation, which is null if no holder
            // was made.
            mHolder = convertView.getTag();
        }

        // Holder present: the efficient path. Otherwise setView gets the raw row. position must be
        // a valid index into mItems.
        if (mHolder != null) {
            setViewFromHolder(position, mItems.get(position), mHolder, convertView.getContext());
        } else {
            setView(position, mItems.get(position), convertView);
        }
        return convertView;
    }

    /**
     * Creates a ViewHolder holding references to the views in this layout will go.
     *
     * @param view View  to which holder will track
     * @return holder of views
     */
    protected Object getHolder(View view) {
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
     * Sets a view at a position in this. Overriding {@code getHolder} and
     * {@code setViewFromHolder} instead is more efficient.
     *
     * @param position Position of view
     * @param obj      View  for which the adaptee is concerned.
     * @param view     View
     */
    protected void setView(int position, T obj, View view) {
        // No-Op by default
    }

    /**
     * Get the type of View that will be created by getView(int, View, ViewGroup) for
     * the specified item.
     *
     * @param position The position of the item within the adapter's data set whose view type we want.
     * @return An integer representing the type of View.
     */
    @Override
    public int getItemViewType(int position) {
        // Every row here uses one layout, so every row reports type 0 of the single view type.
        return 0;
    }

}
