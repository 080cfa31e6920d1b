/*
 * Shows placemarks as a sectioned list: placemarks are grouped by group name in a sorted TreeMap,
 * and the rows are each group's header followed by its placemarks. The grouping is rebuilt from
 * filteredModelArrayList whenever notifyDataSetChanged runs, and both refreshList and the name
 * filter call it, so getCount, getItem and getView read the grouping those calls leave behind. The
 * filter swaps in a case-insensitive name match drawn from the full list. refreshList sorts
 * whichever list is current before regrouping.
 */
package org.lanvedor.myhealth.maps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;

public class PlacemarkAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater mLayoutInflater;
    /**
     * Keys stay sorted, so headers appear in key order and the blank group, stored under an empty
     * string, comes first.
     */
    private final TreeMap<String, List<MeridianPlacemark>> mGroupNamePlaceMarksMap= new TreeMap<>();

    private final ArrayList<MeridianPlacemark> departmentModelArrayList;
    /**
     * Starts as the same list object as departmentModelArrayList, so sorting before any filter
     * runs, or after an empty constraint, reorders the full list too; a non-empty constraint
     * replaces it with a new list.
     */
    private ArrayList<MeridianPlacemark> filteredModelArrayList;
    DepartmentFilter departmentFilter;

    public PlacemarkAdapter(Context context, ArrayList<MeridianPlacemark> placemarks) {
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.departmentModelArrayList = placemarks;
        this.filteredModelArrayList = placemarks;
        buildGroupPlaceMarksMap();
    }

    private void buildGroupPlaceMarksMap(){
        mGroupNamePlaceMarksMap.clear();

        // Placemarks are added in list order, so within a group they keep the order refreshList
        // last gave the list.
        for(MeridianPlacemark placemark : filteredModelArrayList){
            String groupName = placemark.getGroupName();

            // Null and empty group names merge into one group under the empty key.
            if(TextUtils.isEmpty(groupName)){
                groupName = "";
            }

            if(!mGroupNamePlaceMarksMap.containsKey(groupName)) {
                List<MeridianPlacemark> list = new ArrayList<>();
                list.add(placemark);
                mGroupNamePlaceMarksMap.put(groupName, list);
            } else {
                mGroupNamePlaceMarksMap.get(groupName).add(placemark);
            }
        }
    }

    @Override
    public int getCount() {
        // One header row per group plus its placemarks
        int count = mGroupNamePlaceMarksMap.keySet().size();
        for(List<MeridianPlacemark> placemarks: mGroupNamePlaceMarksMap.values()){
            count += placemarks.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Walks groups in key order with position as an offset: 0 is the group's header, 1 to size
        // are its placemarks, and anything larger skips the header and all its placemarks.
        // Example: groups A with two placemarks and B with one give rows A, A0, A1, B, B0;
        // position 4 becomes 4 - 1 - 2 = 1 after A, and in B it is not greater than 1, so it drops
        // to 0 and returns B0.
        for(String groupName : mGroupNamePlaceMarksMap.keySet()){
            if(position == 0){
                return groupName;
            }
            if(position > mGroupNamePlaceMarksMap.get(groupName).size()){
                position--;
                position-=mGroupNamePlaceMarksMap.get(groupName).size();
            } else {
                position--;
                return mGroupNamePlaceMarksMap.get(groupName).get(position);
            }
        }

        // Reached for a position at or past getCount.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public enum ViewType {
        HEADER(0),
        ITEM(1);

        private final int viewType;

        ViewType(int viewType) {this.viewType = viewType;}

        public int getViewType() {return viewType;}
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list pass getView a recycled view of the same kind, so the tag
        // cast in each branch matches the holder it finds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A String item is a group header; getItem returns a placemark for every other position
        // below getCount.
        if (getItem(position) instanceof  String){
            return ViewType.HEADER.viewType;
        }

        return ViewType.ITEM.viewType;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;
        if(getItemViewType(position) == ViewType.HEADER.viewType){
            HeaderViewHolder headerViewHolder;
            if (view == null) {
                // The description line is hidden once at inflation, and recycled header views keep
                // it hidden.
                view = mLayoutInflater.inflate(R.layout.header_title_with_description_layout, null, true);

                headerViewHolder = new HeaderViewHolder();
                headerViewHolder.groupNameTextView = view.findViewById(R.id.title);
                view.findViewById(R.id.description).setVisibility(View.GONE);
                view.setTag(headerViewHolder);

            } else {
                headerViewHolder = (HeaderViewHolder) view.getTag();
            }
            headerViewHolder.groupNameTextView.setText((String)getItem(position));
        } else if(getItemViewType(position) == ViewType.ITEM.viewType){
            if (view == null) {
                holder = new ItemViewHolder();
                view = mLayoutInflater.inflate(R.layout.placemark_list_item, null, true);
                holder.department = view.findViewById(R.id.department);
                holder.level = view.findViewById(R.id.level);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            MeridianPlacemark placemark = (MeridianPlacemark)getItem(position);
            holder.department.setText(placemark.getName());
            String level = placemark.getLevelLabel();
            if(level != null){
                // Ground-floor labels written as 0 or 00 are shown as Gnd; any other label,
                // including null, is set as it is.
                if(level.equals("0") || level.equals("00")){
                   level = "Gnd";
                }
            }
            holder.level.setText(level);
        }

        return view;
    }

    private static class ItemViewHolder {
        protected TextView department;
        protected TextView level;
        protected TextView location;
        protected TextView pavilion;
    }

    @Override
    public void notifyDataSetChanged() {
        // The grouping is rebuilt before the base notification because the redrawn views read
        // getCount and getItem from the map.
        buildGroupPlaceMarksMap();
        super.notifyDataSetChanged();
    }


    private static class HeaderViewHolder {
        private TextView groupNameTextView;
    }

    /**
     * sortByType 0 sorts by name and 2 by numeric level; any other value returns 0, leaving the
     * order unchanged. Groups are rebuilt afterwards, so sorting only orders placemarks within
     * each group. For sort 2 level labels are compared as integers, such as "02" parsing to 2;
     * null or non-numeric labels sort after numeric ones when ascending.
     */
    void refreshList( final int sortByType, final boolean ascending) {

        Collections.sort(filteredModelArrayList, new Comparator<MeridianPlacemark>() {
            @Override
            public int compare(MeridianPlacemark o1, MeridianPlacemark o2) {
                // 0 sorts by name, 2 sorts by floor level
                switch (sortByType){
                    case 0:
                        if(ascending) {
                            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
                        } else {
                            return String.CASE_INSENSITIVE_ORDER.compare(o2.getName(), o1.getName());
                        }
                    case 2:
                        if(ascending) {
                            return compareLevels(o1.getLevelLabel(), o2.getLevelLabel());
                        } else {
                            return compareLevels(o2.getLevelLabel(), o1.getLevelLabel());
                        }
                }

                return 0;
            }

        });

        notifyDataSetChanged();
    }

    private static Integer parseLevel(String level) {
        try {
            return Integer.valueOf(level);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compareLevels(String a, String b) {
        Integer x = parseLevel(a);
        Integer y = parseLevel(b);
        if (x == null || y == null) {
            // Example: "3" against "B2" gives -1, so 3 sorts first, and two non-numeric labels tie
            // at 0, leaving their relative order to the stable sort.
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        return Integer.compare(x, y);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so each getFilter call returns the same filter
        // instance.
        if(departmentFilter==null) {
            departmentFilter=new DepartmentFilter();
        }

        return departmentFilter;
    }
    private class DepartmentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();

            // A null or empty constraint restores the full list instead of running a substring
            // match.
            if (constraint != null && constraint.length() != 0) {

                ArrayList<MeridianPlacemark> filterPlacemarkList = new ArrayList<>();

                for (MeridianPlacemark placemark : departmentModelArrayList) {
                    String name = placemark.getName();
                    // Both sides are upper-cased, so the match is a case-insensitive substring
                    // test; for example "card" matches "Cardiology".
                    if (name.toUpperCase().contains(constraint.toString().toUpperCase())){

                        filterPlacemarkList.add(placemark);
                    }
                }

                results.values = filterPlacemarkList;
                results.count = filterPlacemarkList.size();
            }
            else {
                results.values = departmentModelArrayList;
                results.count = departmentModelArrayList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Receives the list built by performFiltering; assigning it and notifying regroups the
            // rows from it.
            filteredModelArrayList=(ArrayList<MeridianPlacemark>)results.values;
            notifyDataSetChanged();

        }
    }
}
