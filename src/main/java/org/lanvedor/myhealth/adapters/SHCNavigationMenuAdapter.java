/*
 * Flattens the menu's sections into one list of rows and draws each row, styling ordinary items
 * and section headers differently and highlighting any item whose id matches a section's
 * highlighted id. The flat list is built once in the constructor, and getCount, getItem and
 * getItemId read only that list. The adapter is also every row's click listener. A click is mapped
 * back to a menu item through the label text shown in the row, and non-header items are passed to
 * the context, which must implement ListItemClickListener.
 */
package org.lanvedor.myhealth.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.model.SHCMenu;
import org.lanvedor.myhealth.model.SHCMenuItem;
import org.lanvedor.myhealth.model.SHCMenuItemType;
import org.lanvedor.myhealth.model.SHCMenuSection;

public class SHCNavigationMenuAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<SHCMenuItem> menuItemList;
    private ArrayList<SHCMenuSection> shcMenuSectionArrayList;
    private SHCMenu mShcMenu;
    private Context mContext;
    ListItemClickListener listItemClickListener;

    public SHCNavigationMenuAdapter(Context context, SHCMenu shcMenu) {
        this.mContext = context;
        this.mShcMenu = shcMenu;

        populateMenuItemList();
        // The cast throws ClassCastException unless the context implements ListItemClickListener.
        listItemClickListener = (ListItemClickListener)context;
    }

    /**
     * Rows follow section order, then each section's own item order; sections holding 2 and 3
     * items give positions 0–4.
     */
    private void populateMenuItemList()
    {
        menuItemList = new ArrayList<>();

        shcMenuSectionArrayList = mShcMenu.getShcMenuSections();

        for(SHCMenuSection section : shcMenuSectionArrayList)
        {
            menuItemList.addAll(section.getShcMenuItemArrayList());
        }
    }

    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public SHCMenuItem getItem(int i) {
        return menuItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return menuItemList.get(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        final SHCMenuItem menuItem = getItem(position);

        ViewHolder holder;
        View vi = view;

        // A recycled row is reused as is; only a new row is inflated.
        if(vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.proxylist, viewGroup, false);
        }

        vi.setBackgroundColor(Color.parseColor("#00000000"));
        // A freshly inflated row has no tag, so a holder is built once and cached on the row.
        holder = (ViewHolder)vi.getTag();

        if(holder == null)
        {
            ViewHolder emptyHolder = new ViewHolder();

            emptyHolder.imageIcon = (TextView) vi.findViewById(R.id.ProxyList_Image);
            emptyHolder.counter = (TextView) vi.findViewById(R.id.ProxyList_Badge);
            emptyHolder.menuDescription = (TextView) vi.findViewById(R.id.ProxyList_Name);

            vi.setTag(emptyHolder);
            holder = emptyHolder;
        }


        if(menuItem.getType() == SHCMenuItemType.TYPE_ITEM)
        {
            holder.imageIcon.setText(menuItem.getIcon());

            // INVISIBLE rather than GONE keeps the badge's space, so labels stay aligned whether
            // or not a count shows.
            if(menuItem.isCounterVisible())
            {
                holder.counter.setText(menuItem.getCount());
                holder.counter.setVisibility(View.VISIBLE);
            }
            else
                holder.counter.setVisibility(View.INVISIBLE);

            holder.menuDescription.setText(menuItem.getLabel());
            holder.menuDescription.setTextAppearance(mContext, R.style.SHCNavDrawerMenuItem);
        }
        else
        {
            // Header rows clear the icon and badge because a recycled row may still show an item's
            // values.
            holder.menuDescription.setText(menuItem.getLabel());
            holder.imageIcon.setText("");
            holder.counter.setVisibility(View.INVISIBLE);
            holder.menuDescription.setTextAppearance(mContext, R.style.SHCNavDrawerSectionHeader);
        }

        // Headers are never highlighted, and the background is reset on every call so a recycled
        // row cannot keep an old highlight.
        if(menuItem.getType() != SHCMenuItemType.TYPE_SECTION && isItemSelected((menuItem)))
        {
            /*Highlighted Menu Item Color*/
            vi.setBackgroundColor(Color.parseColor("#FF168080"));
        }
        else
        {
            vi.setBackgroundColor(Color.parseColor("#00000000"));
        }

        vi.setOnClickListener(this);

        return vi;
    }

    /**
     * True when any section names this item's id as its highlighted item.
     */
    private boolean isItemSelected(SHCMenuItem menuItem)
    {
        for(SHCMenuSection section : shcMenuSectionArrayList)
        if (section.getHighlightedMenuItemID() == menuItem.getId())
            return true;

        return false;
    }

    /**
     * Finds the item by the row's label, so when two items share a label the first in the flat
     * list wins.
     */
    public void onClick(View view) {
        TextView menuText = (TextView) view.findViewById(R.id.ProxyList_Name);
        SHCMenuItem menuItem = getItem(menuText.getText().toString());

        if(menuItem.getType() != SHCMenuItemType.TYPE_SECTION)
        {
            // The highlight is cleared before the listener is told about the click.
            view.setBackgroundColor(Color.parseColor("#00000000"));

            listItemClickListener.onItemCLicked(menuItem);
        }
    }

    /**
     * Linear scan of the flat list, returning the first item whose label equals the given text.
     */
    private SHCMenuItem getItem (String label)
    {
        for(SHCMenuItem menuItem : menuItemList)
        {
            if (menuItem.getLabel().equals(label))
                return menuItem;
        }

        return null;
    }

    public interface ListItemClickListener
    {
        public void onItemCLicked(SHCMenuItem menuItem);
    }

    /**
     * Caches the row's three text views so getView can skip repeated findViewById lookups.
     */
    private class ViewHolder
    {
        TextView imageIcon;
        TextView counter;
        TextView menuDescription;
    }
}
