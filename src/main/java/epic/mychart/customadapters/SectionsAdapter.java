package epic.mychart.customadapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * An adapter that can represent a list of named BaseAdapters (sections) within a single
 * RecyclerView. By header names and BaseAdapters, this adapter allows the construction
 * of a RecyclerView into multiple sections as defined by the adapters.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ItemViewHolder> {
    /***
     * Interface to notify when a view is clicked
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int adapterPosition);
    }

    /***
     * RecyclerView item
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /***
         * Method to set data of view holder
         * @param item Data to be set
         * @param adapterPosition Adapter position of recyclerview
         */
        public abstract void onBindData(Object item, int adapterPosition);
    }

    /***
     * Interface to get extended view types from a section adapter
     */
    public interface ISingleSectionHeader {
        ItemViewHolder getViewHolder(View header);
    }

    /***
     * RecyclerView Item used when the section adapter provides no view holder; binds nothing.
     */
    private static class EmptyViewHolder extends ItemViewHolder {

        /**
         * Used when the section adapter has no ISingleSectionHeader, so these rows are inflated
         * but never bound.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(Object item, int position) {
        }
    }

    /***
     * RecyclerView Item for Sections when header is to be single view with title and description
     */
    private static class SectionHeaderViewHolder extends ItemViewHolder {
        private final TextView headerTextView;
        private final TextView descriptionTextView;

        public SectionHeaderViewHolder(View view) {
            super(view);
            headerTextView = view.findViewById(androidx.media.R.id.title);
            descriptionTextView = view.findViewById(R.id.description);
        }

        @Override
        public void onBindData(Object item, int position) {
            // Only a Pair binds. Any other item leaves the views unchanged.
            if (item instanceof Pair) {
                Pair pair = (Pair) item;
                headerTextView.setText((CharSequence) pair.first);
                if (!TextUtils.isEmpty((CharSequence) pair.second)) {
                    // Visibility is restored because recycled holders may have hidden the
                    // description for an earlier section.
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.setText((CharSequence) pair.second);
                } else {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /***
     * Maps between section header text and description
     */
    private final Map<String, String> headers;
    /***
     * Maps between section header text and section Adapter
     */
    private final Map<String, BaseAdapter> items;
    /***
     * To retrieve adapter from view type
     */
    private final SparseArray<BaseAdapter> viewTypeToAdapterMap;
    private final OnItemClickListener onItemClickListener;
    private final LayoutInflater layoutInflater;

    public SectionsAdapter(Context context, OnItemClickListener onItemClickListener) {
        this(context, false, null, onItemClickListener);

    }

    public SectionsAdapter(Context context, boolean sort, Comparator<String> comparator, OnItemClickListener onItemClickListener) {
        if (sort) {
            // Sorted sections follow the comparator, not add order. A null comparator gives
            // natural String order.
            headers = new TreeMap<>(comparator);
            items = new TreeMap<>(comparator);
        } else {
            headers = new LinkedHashMap<>();
            items = new LinkedHashMap<>();
        }
        viewTypeToAdapterMap = new SparseArray<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onItemClickListener = onItemClickListener;
        // Stable ids come from getItemId. Header ids are title hashes and item ids come from child
        // adapters, so these must not coincide.
        setHasStableIds(true);
    }

    /**
     * To add a new section
     */
    public void addSection(String header, BaseAdapter adapter) {
        addSection(header, null, adapter);
    }

    /**
     * To add a new section
     */
    public void addSection(String header, String description, BaseAdapter adapter) {
        // Store first, then find the section's start by summing the rows before it. In a sorted
        // map that start depends on the comparator.
        headers.put(header, description);
        items.put(header, adapter);
        int pos = 0;
        for (Adapter adpt : items.values()) {
            if (adpt == adapter) {
                notifyItemRangeInserted(pos, adpt.getCount() + 1);
                break;
            }
            pos += adpt.getCount() + 1;
        }
    }

    /**
     * To update a section
     */
    public void updateSection(String header) {
        // Unknown headers are ignored.
        if (!headers.containsKey(header))
            return;
        int pos = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String hdr = entry.getKey();
            BaseAdapter adpt = items.get(hdr);
            if (header.equals(hdr)) {
                // The range covers the header plus all its items.
                notifyItemRangeChanged(pos, adpt.getCount() + 1);
                break;
            }
            pos += adpt.getCount() + 1;
        }
    }

    /**
     * To remove a section
     */
    public void removeSection(String header) {
        if (!headers.containsKey(header))
            return;
        int pos = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String hdr = entry.getKey();
            BaseAdapter adpt = items.get(hdr);
            if (header.equals(hdr)) {
                // Removed before notifying so getItemCount already reflects the smaller size. adpt
                // was read earlier, so its count still gives the removed range.
                headers.remove(header);
                items.remove(header);
                notifyItemRangeRemoved(pos, adpt.getCount() + 1);
                break;
            }
            pos += adpt.getCount() + 1;
        }
    }

    /**
     * To notify an inserted item range within a section
     */
    public void notifySectionItemRangeInserted(BaseAdapter adapter, int positionStart, int itemCount, boolean removeEmpty) {
        int pos = 0;
        for (Adapter adpt : items.values()) {
            if (adpt == adapter) {
                // removeEmpty drops the row at positionStart first. For a section starting at 5
                // with positionStart 0, row 6 is removed, then rows insert at 6.
                if (removeEmpty)
                    notifyItemRemoved(pos + 1 + positionStart);
                pos += 1;// Account for header
                notifyItemRangeInserted(pos + positionStart, itemCount);
                break;
            }
            pos += adpt.getCount() + 1;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are layout resource ids, so the type is inflated directly.
        View view = layoutInflater.inflate(viewType, parent, false);
        if (viewType == R.layout.header_title_with_description_layout) {
            return new SectionHeaderViewHolder(view);
        }
        // Filled by getItemViewType, which RecyclerView calls before creating a holder for a type.
        // If two sections share a type, the last one recorded wins.
        BaseAdapter adapter = viewTypeToAdapterMap.get(viewType);
        if (adapter instanceof ISingleSectionHeader) {
            return ((ISingleSectionHeader) adapter).getViewHolder(view);
        }
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position is read at click time through getAdapterPosition so it stays current after
        // inserts or removals.
        holder.itemView.setOnClickListener((v) -> {
            OnItemClickListener listener = onItemClickListener;
            if (listener != null)
                listener.onItemClick(v, holder.getAdapterPosition());
        });
        // Determine which item is being referenced.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String title = entry.getKey();
            String description = entry.getValue();
            BaseAdapter adapter = items.get(title);
            // If the position is at the beginning of the list,
            // that is the title that is being requested.  Bind
            // the title and description.
            if (position == 0) {
                // The position passed on is relative to the section start, with the header at 0,
                // not the adapter position.
                holder.onBindData(new Pair<>(title, description), position);
                return;
            }

            int size = adapter.getCount() + 1;

            // We have found the list that contains the requested
            // item.  Bind the item from the list adjusted to
            // reference the correct position.
            if (position < size) {
                holder.onBindData(adapter.getItem(position - 1), position);
                return;
            }

            // Move the position beyond this list unit.
            position -= size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        for (BaseAdapter adapter : this.items.values()) {
            if (position == 0) {
                // Headers use their layout id as the type, so child adapters must not return that
                // id.
                return R.layout.header_title_with_description_layout;
            }

            int size = adapter.getCount() + 1;

            if (position < size) {
                int viewType = adapter.getItemViewType(position - 1);
                // Records which adapter owns this type so onCreateViewHolder can ask it for a
                // holder.
                viewTypeToAdapterMap.put(viewType, adapter);
                return viewType;
            }

            position -= size;
        }
        return RecyclerView.INVALID_TYPE;
    }

    @Override
    public int getItemCount() {
        // Same layout as the list: one header row per section plus its items.
        int totalItems = 0;
        for (Adapter adapter : items.values())
            totalItems += adapter.getCount() + 1;
        return totalItems;
    }

    @Override
    public long getItemId(int position) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String title = entry.getKey();
            BaseAdapter adapter = items.get(title);

            if (position == 0) {
                // A header's id is its title's hash, so it stays stable across reorders.
                return title.hashCode();
            }

            int size = adapter.getCount() + 1;

            if (position < size) {
                return adapter.getItemId(position - 1);
            }

            position -= size;
        }
        return RecyclerView.NO_ID;
    }
}
