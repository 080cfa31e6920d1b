/*
 * Shows a list of T items in a RecyclerView, kept ordered by an androidx SortedList. Callers
 * change the data through add, addAll, clear, removeItemAt and updateItemAt. The list calls back
 * into the compare, areItemsTheSame and areContentsTheSame hooks, which subclasses override, and
 * reports each change through the on* methods, which forward it to the matching RecyclerView
 * notify call. Each row inflates the same layout and is filled by the subclass's bindView.
 */
package com.valrorio.meridian.internal.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.Collection;

public abstract class RecyclerViewOrderedListAdapter<T> extends RecyclerView.Adapter<RecyclerViewOrderedListAdapter.ViewHolder> {
    /**
     * Declared without a type argument, so get and onBindViewHolder cast elements back to T.
     */
    private final SortedList items;
    private final int layoutResId;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

    }

    @SuppressWarnings("SameParameterValue")
    public RecyclerViewOrderedListAdapter(Class<T> itemClass, int layoutResId) {
        this.layoutResId = layoutResId;
        // The callback only delegates, so overriding the adapter's hooks changes both the ordering
        // and the change notifications.
        this.items = new SortedList<>(itemClass, new SortedList.Callback<T>() {
            @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return RecyclerViewOrderedListAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return RecyclerViewOrderedListAdapter.this.areItemsTheSame(item1, item2);
            }

            @Override
            public int compare(T o1, T o2) {
                return RecyclerViewOrderedListAdapter.this.compare(o1, o2);
            }

            @Override
            public void onChanged(int position, int count) {
                RecyclerViewOrderedListAdapter.this.onChanged(position, count);
            }

            @Override
            public void onInserted(int position, int count) {
                RecyclerViewOrderedListAdapter.this.onInserted(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                RecyclerViewOrderedListAdapter.this.onMoved(fromPosition, toPosition);
            }

            @Override
            public void onRemoved(int position, int count) {
                RecyclerViewOrderedListAdapter.this.onRemoved(position, count);
            }
        });
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<T> items) {
        this.items.addAll(items);
    }

    /**
     * Returns false unless overridden.
     */
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return false;
    }

    /**
     * Returns false unless overridden.
     */
    public boolean areItemsTheSame(T item1, T item2) {
        return false;
    }

    protected abstract void bindView(View view, T item);

    public void clear() {
        items.clear();
    }

    /**
     * Returns 0 unless overridden, so subclasses must supply an ordering for the list to be
     * sorted.
     */
    public int compare(T o1, T o2) {
        return 0;
    }

    /**
     * Positions follow the sorted order, not insertion order, so an added item's index depends on
     * compare.
     */
    public T get(int position) {
        return (T) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the row view is passed on, so bindView must find its child views itself.
        bindView(holder.itemView, (T) items.get(position));
    }

    public void onChanged(int position, int count) {
        // Runs while the SortedList applies a change, so the views are updated without a full
        // refresh.
        notifyItemRangeChanged(position, count);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches row views to the parent itself.
        View itemView = inflater.inflate(layoutResId, parent, false);
        return new ViewHolder(itemView);
    }

    public void onInserted(int position, int count) {
        notifyItemRangeInserted(position, count);
    }

    public void onMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onRemoved(int position, int count) {
        notifyItemRangeRemoved(position, count);
    }

    public void removeItemAt(int index) {
        // The index is a position in the sorted order, as returned by indexOf.
        items.removeItemAt(index);
    }

    public void updateItemAt(int index, T item) {
        // The SortedList may move the updated item if its new value sorts to a different position.
        items.updateItemAt(index, item);
    }
}
