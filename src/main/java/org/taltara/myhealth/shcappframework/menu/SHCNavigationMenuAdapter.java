/*
 * Turns a menu of sections into one flat list of rows for a navigation drawer list. The
 * constructor registers the adapter with the menu and copies every section's items into
 * menuItemList in section order. The menu then calls the package-private on... methods to patch
 * that flat list and redraw. Each row is drawn either as an item (icon text, optional counter,
 * label) or as a section header. A section's highlighted item gets a fixed color, and clicks on
 * non-header rows go to the context, which must implement ListItemClickListener.
 */
package org.taltara.myhealth.shcappframework.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.taltara.myhealth.shcappframework.R;

public class SHCNavigationMenuAdapter extends BaseAdapter {
    /**
     * Implemented by the context given to the constructor; it receives only rows whose type is not
     * TYPE_SECTION.
     */
    public interface ListItemClickListener {
        void onItemClicked(SHCMenuItem item);
    }

    /**
     * Stored as each row view's tag, so the findViewById lookups run once per inflated row rather
     * than on every bind.
     */
    private class ViewHolder {
        TextView imageIcon;
        TextView counter;
        TextView menuDescription;
    }
    /**
     * List view positions index this flat list, so it must stay in the same order as the sections'
     * own item lists.
     */
    private ArrayList<SHCMenuItem> menuItemList = new ArrayList<SHCMenuItem>();
    private ArrayList<SHCMenuSection> menuSectionList;
    private Context mContext;
    private SHCMenu mMenu;
    private ListItemClickListener listItemClickListener;

    public SHCNavigationMenuAdapter(Context context, SHCMenu mMenu) {
        this.mContext  = context;
        this.mMenu = mMenu;
        // The adapter registers before copying, so the menu holds this adapter for its later
        // change callbacks.
        this.mMenu.setAdapter(this);
        populateMenuItemList();
        // The cast throws ClassCastException if the context does not implement
        // ListItemClickListener.
        listItemClickListener = (ListItemClickListener) context;
    }

    private void populateMenuItemList(){
        menuSectionList = mMenu.getShcMenuSections();
        // Clearing first keeps a repeated call from duplicating rows.
        menuItemList.clear();
        for(SHCMenuSection item : menuSectionList) {
            menuItemList.addAll(item.getShcMenuItemArrayList());
        }
    }

    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public SHCMenuItem getItem(int arg0) {
        return menuItemList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return menuItemList.get(arg0).getId();
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        final SHCMenuItem menuItem= getItem(arg0);
        final View rowView;

        // A recycled row is reused. It is inflated with attachToRoot false because the list view
        // attaches it itself.
        if (arg1 == null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arg1 = inflater.inflate(R.layout.nav_drawer_menu_item, arg2,false);
        }

        // A recycled row may still carry another item's highlight, so its color is reset before
        // binding.
        arg1.setBackgroundColor(Color.parseColor("#00000000")); // Make everything transparent, we may present a color later
        ViewHolder viewHolder = (ViewHolder) arg1.getTag();
        if (viewHolder== null) {
            viewHolder = new ViewHolder();
            viewHolder.imageIcon = (TextView) arg1.findViewById(R.id.ProxyList_Image);
            viewHolder.counter = (TextView) arg1.findViewById(R.id.ProxyList_Badge);
            viewHolder.menuDescription = (TextView) arg1.findViewById(R.id.ProxyList_Name);
            arg1.setTag(viewHolder);
        }

        // Plain items and app-mode entries show icon and counter. Every other type is styled as a
        // header. INVISIBLE, rather than GONE, keeps the counter's space in the layout.
        if(menuItem.getType() == SHCMenuItemType.TYPE_ITEM || menuItem.getType() == SHCMenuItemType.TYPE_APP_MODE){
            viewHolder.imageIcon.setText(menuItem.getIcon());
            if (menuItem.isCounterVisible()) {
                viewHolder.counter.setText(menuItem.getCount());
                viewHolder.counter.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.counter.setVisibility(View.INVISIBLE);
            }
            viewHolder.menuDescription.setText(menuItem.getLabel());
            viewHolder.menuDescription.setTextAppearance(R.style.SHCNavDrawerMenuItem);
        }else{
            viewHolder.menuDescription.setText(menuItem.getLabel());
            viewHolder.imageIcon.setText("");
            viewHolder.counter.setVisibility(View.INVISIBLE);
            viewHolder.menuDescription.setTextAppearance(R.style.SHCNavDrawerSectionHeader);
        }

        // The selection highlight takes precedence over an app-mode entry's own background color.
        if (menuItem.getType()!= SHCMenuItemType.TYPE_SECTION && isItemSelected(menuItem)) {
            arg1.setBackgroundColor(Color.parseColor("#FF007C92")); //SHCNavHighlight
        } else if(menuItem.getType() == SHCMenuItemType.TYPE_APP_MODE){
            arg1.setBackgroundColor(menuItem.getBackgroundColor());
        } else {
            arg1.setBackgroundColor(Color.parseColor("#00000000"));
        }

        rowView = arg1;
        // The listener is set again on every bind, so a recycled row fires for the item now bound
        // to it, not for the one it showed before.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuItem.getType() != SHCMenuItemType.TYPE_SECTION) {
                    rowView.setBackgroundColor(Color.parseColor("#00000000"));
                    listItemClickListener.onItemClicked(menuItem);
                }
            }
        });

        return arg1;
    }

    /**
     * True when some section's ID equals the item's post-login section ID and that section
     * highlights the item's ID. For example, item 3 in section 1 is selected when section 1's
     * highlighted ID is 3.
     */
    private boolean isItemSelected(SHCMenuItem item) {
        for(SHCMenuSection section: menuSectionList) {
            if ((item.getPostLoginSectionID() == section.getSectionID())
                    && (section.getHighlightedMenuItemID() == item.getId())) {
                return true;
            }
        }
        return false;
    }

    public SHCMenuItem getSelectedItem() {
        SHCMenuItem selectedItem = null;
        // The first section whose highlighted ID matches one of its items wins; the result is null
        // if there is none.
        for(SHCMenuSection section: menuSectionList)   {
            int id = section.getHighlightedMenuItemID();
            // Sections with a negative highlighted ID are skipped.
            if (id >= 0) {
                selectedItem = section.getItem(id);
                if (selectedItem != null)
                    break;
            }
        }
        return selectedItem;
    }

    public SHCMenuItem getMenuItemByActivityName(String activityName){
        SHCMenuItem selectedItem = null;
        // Sections are searched in order, and the first match is returned. The result is null if
        // no section has the item.
        for(SHCMenuSection section: menuSectionList){
            selectedItem = section.getItemByActivityName(activityName);
            if(selectedItem!= null)
                break;
        }
        return selectedItem;
    }

    public SHCMenuItem getMenuItemByNavDestinationId(int navDestinationId){
        SHCMenuItem selectedItem = null;
        for(SHCMenuSection section: menuSectionList){
            selectedItem = section.getItemByNavDestinationId(navDestinationId);
            if(selectedItem!= null)
                break;
        }
        return selectedItem;
    }

    /**
     * The new section's items are appended at the end of the flat list.
     */
    void onSectionAdded(SHCMenuSection section) {
        menuSectionList = mMenu.getShcMenuSections();
        menuItemList.addAll(section.getShcMenuItemArrayList());
        notifyDataSetChanged();
    }

    /**
     * sectionId is used as an index into the current section list. For sections holding 2 and 3
     * items, sectionId 2 gives insert position 5.
     */
    void onSectionAdded(int sectionId, SHCMenuSection section) {
        if(sectionId == 0){
            menuItemList.addAll(0, section.getShcMenuItemArrayList());
        }else{
            int position = 0;
            for(int i=0; i< sectionId; i++) {
                position += menuSectionList.get(i).getShcMenuItemArrayList().size();
            }
            menuItemList.addAll(position, section.getShcMenuItemArrayList());
        }

        // The list is refreshed only after the position is computed, so the count uses the layout
        // from before the insert.
        menuSectionList = mMenu.getShcMenuSections();
        notifyDataSetChanged();
    }


    void onSectionRemoved(int sectionId) {
        // Removing through the iterator avoids ConcurrentModificationException while scanning.
        Iterator iterator = menuItemList.iterator();
        while (iterator.hasNext()) {
            SHCMenuItem menuItem = (SHCMenuItem) iterator.next();
            if (menuItem.getPostLoginSectionID() == sectionId) {
                iterator.remove();
            }
        }

        menuSectionList = mMenu.getShcMenuSections(); // We may not need to save this again, we will re-look while populating
        notifyDataSetChanged();
    }

    /**
     * Only the first flat row of the section gets the text, which is the header row when the
     * header comes first.
     */
    void onSectionHeaderSet(int sectionId, String headerText) {
        for(SHCMenuItem item : menuItemList) {
            if (item.getPostLoginSectionID() == sectionId) {
                item.setLabel(headerText);
                break;
            }
        }
        notifyDataSetChanged();
    }

    void onMenuCleared() {
        menuSectionList = mMenu.getShcMenuSections();
        menuItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * If no section matches, the view is still redrawn but nothing is highlighted.
     */
    public void onMenuItemSelected(int sectionId, int itemId) {
        for(SHCMenuSection section: menuSectionList) {
            if (section.getSectionID() == sectionId) {
                section.setHighlightedMenuItemID(itemId);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the flat list changes here; menuSectionList is not fetched again.
     */
    void onMenuItemsCleared(int sectionId) {
        Iterator iterator = menuItemList.iterator();
        while (iterator.hasNext()) {
            SHCMenuItem menuItem = (SHCMenuItem) iterator.next();
            if (menuItem.getPostLoginSectionID() == sectionId) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position is the running item count up to and including the matching section, and the insert
     * goes at position minus one. For sections of 2 and 4 items, adding to the second gives
     * position 6 and index 5. If no section matches, nothing is added and no redraw happens.
     */
    void onMenuItemAdded(int sectionId, SHCMenuItem menuItem) {
        int position = 0;
        for (SHCMenuSection section : menuSectionList) {
            position += section.getShcMenuItemArrayList().size();
            if (section.getSectionID() == sectionId) {
                menuItemList.add(position > 0 ? position-1 : position, menuItem);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
