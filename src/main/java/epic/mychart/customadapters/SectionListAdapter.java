package epic.mychart.customadapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A custom list adapter to present a list of lists as being united under groups.  Each group has
 * a unique name that will be presented before each list.  Then each element of the aggregated
 * list is presented.
 */
public class SectionListAdapter extends BaseAdapter
{
    private Context mContext;
    private final List<Pair<String, String>> headers;
    private final Map<String, BaseAdapter> items;
    private final boolean sameType;

    /**
     * Creates the adapter.
     *
     * @param context  The context to use throughout this.
     * @param sameType A flag indicating if all section items share a single view type.
     */
    public SectionListAdapter(Context context, boolean sameType) {
        this.mContext = context;
        this.headers = new ArrayList<Pair<String, String>>();
        // Insertion order is kept so iteration matches the order of headers. getView indexes
        // headers by section count, so names must be distinct to keep them aligned.
        this.items = new LinkedHashMap<String, BaseAdapter>(2);
        this.sameType = sameType;
    }

    /**
     * Creates the adapter.  assumes all section adaptors returns the exact same view type for all items
     *
     * @param context The context to use throughout this.
     */
    public SectionListAdapter(Context context) {
        this(context, true);
    }

    /**
     * Adds a list to this group.
     *
     * @param name  Name for the list to add.
     * @param items The list to add.
     */
    public void addList(String name, BaseAdapter items) {
        this.addList(name, null, items);
    }

    /**
     * Adds a list to this group.
     *
     * @param name        Name for the list to add.
     * @param description Description of the list to add
     * @param items       The list to add.
     */
    public void addList(String name, String description, BaseAdapter items) {
        // The name is the map key. Re-using a name replaces the adapter but adds a second header
        // entry.
        this.items.put(name, items);
        this.headers.add(new Pair<String, String>(name, description));
    }

    @Override
    public int getCount() {
        int totalItems = 0;
        for (Adapter adapter : this.items.values()) {
            // Each section adds one header row plus its items. For example, sections of 3 and 0
            // items give 5 rows.
            totalItems += adapter.getCount() + 1;
        }

        return totalItems;
    }

    /**
     * Flat positions for sections of 2 and 3 items: 0 is the first title, 1-2 its items, 3 the
     * second title, 4-6 its items. Beyond that, the result is null.
     */
    @Override
    public Object getItem(int position) {
        // Determine which item is being referenced.
        for (String title : items.keySet()) {
            // If the position is at the beginning of the list,
            // that is the title that is being requested.  Return
            // the title.
            if (position == 0) {
                return title;
            }

            BaseAdapter adapter = items.get(title);
            int size = adapter.getCount() + 1;

            // We have found the list that contains the requested
            // item.  Return the item from the list adjusted to
            // reference the correct position.
            if (position < size) {
                // Subtract one for the header row.
                return adapter.getItem(position - 1);
            }

            // Move the position beyond this list unit.
            position -= size;
        }

        // The position is not valid.  No item is returned.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections passed, so headers.get(section) matches the current adapter.
        int section = 0;
        for (BaseAdapter adapter : this.items.values()) {
            if (position == 0) {
                // Inflate the header
                LayoutInflater inflater = LayoutInflater.from(this.mContext);
                // Headers are inflated fresh on every call; convertView is not reused for them.
                convertView = inflater.inflate(R.layout.header_title_with_description_layout, null);
                TextView headerTV = (TextView) convertView.findViewById(androidx.media.R.id.title);
                headerTV.setText(headers.get(section).first);
                TextView descriptionTV = (TextView) convertView.findViewById(R.id.description);
                if (!TextUtils.isEmpty(headers.get(section).second)) {
                    descriptionTV.setText(headers.get(section).second);
                } else {
                    descriptionTV.setVisibility(View.GONE);
                }
                return convertView;
            }

            int size = adapter.getCount() + 1;

            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            ++section;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // With one shared type there are only two: 0 for headers and 1 for items.
        if (sameType)
            return 2;
        else {
            // Otherwise the total is one header type plus every section's own type count.
            int count = 1;// For the title, we have an additional view type
            for (BaseAdapter adapter : this.items.values())
                count += adapter.getViewTypeCount();
            return count;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Types are offset per section. With sections having 2 and 3 types, the first maps to 1-2
        // and the second to 3-5.
        int baseAdapterIndex = 1; // Item View type 0 is used for section titles
        for (BaseAdapter adapter : this.items.values()) {
            if (position == 0) {
                return 0;
            }

            int size = adapter.getCount() + 1;

            if (position < size) {
                return sameType ? 1 : baseAdapterIndex + adapter.getItemViewType(position - 1);
            }

            position -= size;
            baseAdapterIndex += adapter.getViewTypeCount(); // Increase the view type base index by the count of view types for the current base adapter
        }
        return -1;
    }

    /**
     * Empty only when no sections exist; a section with no items still shows its header.
     */
    @Override
    public boolean isEmpty() {
        return this.headers.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are never enabled, so not all items are.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        for (String title : items.keySet()) {

            if (position == 0) {
                return false;
            }

            BaseAdapter adapter = items.get(title);
            int size = adapter.getCount() + 1;

            if (position < size) {
                return adapter.isEnabled(position - 1);
            }

            position -= size;
        }

        return false;
    }

    public ArrayList<BaseAdapter> getAdapters() {
        // A copy, so callers cannot change the sections through it.
        return new ArrayList<BaseAdapter>(items.values());
    }

    /**
     * Clears all sections in this adapter
     */
    public void clear() {
        headers.clear();
        items.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // Children are notified first so their counts are current when the list re-queries this
        // adapter.
        for (BaseAdapter adapter : items.values()) {
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, which shifts as sections change, hence no stable
        // ids.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
