/*
 * Backs a selectable list of clinic departments in one of two modes, chosen by showByDistance, and
 * every position-based method branches on that flag. In sectioned mode, each key of the display
 * map becomes a header row followed by its departments, with header positions precomputed by
 * getHeaderItemsMappings. In distance mode, all departments form one flat list sorted by distance
 * from a location. The filter switches between the modes: typed text is looked up as a place and
 * used for sorting, while empty text restores the current-location or sectioned view. Selection is
 * kept as a set of department ids, so it survives mode switches and view recycling.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;

public class AppointmentProviderClinicsAdapter extends BaseAdapter implements Filterable {

    /**
     * These view-type values are also stored as each row view's tag, so recycled views can be
     * matched to their type.
     */
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Linked maps keep the insertion order of the sections, and that order decides where each
     * header row falls.
     */
    HashMap<String, ArrayList<OrionAppointmentDepartment>> mDepartmentsToDisplay = new LinkedHashMap<>();
    HashMap<String, ArrayList<OrionAppointmentDepartment>> mDepartmentsOriginal = new LinkedHashMap<>();
    /**
     * Ascending list of header row positions, filled in the same order as the title map below.
     */
    ArrayList<Integer> mHeaderPositions = new ArrayList<>();
    HashMap<Integer, String> mHeaderPositionTitleMapping = new LinkedHashMap<>();
    ArrayList<OrionAppointmentDepartment> departmentsSortedByDistance;
    /**
     * Each department is identified by the id of its first Orion id entry.
     */
    Set<String> mSelectedDepartmentIds = new HashSet<>();
    private Context mContext;
    private LayoutInflater inflater;
    Location currentUserLocation;
    // A boolean flag that we use for deciding whether to show department by distance or alphabetical order. We
    // use this flag because sometimes even if the current location is available, departments might not be
    // displayed according to current location. This happens when the user types in a location-name (which is
    // different from the current location) in the search box or when there is only one branch to display.
    boolean showByDistance = false;
    ClinicsFilter valueFilter;
    private OnFilterResultsListener listener;


    /**
     * Copies the sections into both the display map and mDepartmentsOriginal and builds the header
     * positions. When a usable current location exists, it also flattens all departments, sorts
     * them by distance and turns distance mode on unless there is exactly one department.
     */
    public AppointmentProviderClinicsAdapter(Context context, HashMap<String,
            ArrayList<OrionAppointmentDepartment>> items, Location currentUserLocation) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        departmentsSortedByDistance = new ArrayList<>();
        this.currentUserLocation = currentUserLocation;

        mDepartmentsOriginal.putAll(items);
        mDepartmentsToDisplay.putAll(items);
        getHeaderItemsMappings();
        if(isCurrentLocationAvailable()) {
            showByDistance = true;
            for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : mDepartmentsOriginal.entrySet()) {
                ArrayList<OrionAppointmentDepartment> departments = entry.getValue();
                departmentsSortedByDistance.addAll(departments);
            }
            ProviderDepartmentHelper.sortByDistance(mContext, departmentsSortedByDistance,
                    this.currentUserLocation);
            // In a case where the default mDepartmentsToDisplay hashmap has only one item to display
            // then we dont need to sort it by distance
            if(departmentsSortedByDistance.size() == 1){
                showByDistance = false;
            }
        }
    }

    /**
     * Toggles the department at a list position, and header rows are ignored. Because identity is
     * the first Orion id, departments that share that id toggle together.
     */
    public void processDepartmentSelection(int position) {
        Object item = getItem(position);
        if(item instanceof OrionAppointmentDepartment){
            String id =
                    ((OrionAppointmentDepartment)item).getOrionIds()[0].getId();
            if(mSelectedDepartmentIds.contains(id)){
                mSelectedDepartmentIds.remove(id);
            }
            else{
                mSelectedDepartmentIds.add(id);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if(!showByDistance) {
            if (mHeaderPositionTitleMapping.containsKey(position)) {
                return mHeaderPositionTitleMapping.get(position);
            } else {
                // Finds the last header before the position, which relies on mHeaderPositions
                // being ascending. For example, sections A (2) and B (3) put headers at 0 and 3.
                // Position 4 passes both, so headerIndex is 3, the title is B and the index is
                // 4-3-1 = 0, the first department of B.
                int headerIndex = -1;
                for (Integer headerPos : mHeaderPositions) {
                    if (position > headerPos) {
                        headerIndex = headerPos;
                    } else {
                        break;
                    }
                }
                String sectionTitle = mHeaderPositionTitleMapping.get(headerIndex);
                return mDepartmentsToDisplay.get(sectionTitle).get(position - headerIndex - 1);
            }
        }
        else{
            // Distance mode has no header rows, so the position indexes the flat list directly.
            return departmentsSortedByDistance.get(position);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only department rows can be clicked. Header rows are disabled.
        return getItemViewType(position) == TYPE_DEPARTMENT;
    }

    @Override
    public int getItemViewType(int position) {
        if(!showByDistance) {
            if (mHeaderPositions.contains(position)) {
                return TYPE_HEADER;
            } else {
                return TYPE_DEPARTMENT;
            }
        }
        else{
            return TYPE_DEPARTMENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        if(!showByDistance) {
            return 2;
        }
        else{
            return 1;
        }
    }

    @Override
    public int getCount() {
        if(!showByDistance) {
            // The count starts at the number of sections, one header row each, and then adds every
            // section's departments. For example, sections of 2 and 3 give 2 + 5 = 7. An empty map
            // returns 0.
            int size = mDepartmentsToDisplay.size();
            if (size == 0) return size;
            for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : mDepartmentsToDisplay.entrySet()) {
                ArrayList<OrionAppointmentDepartment> departments = entry.getValue();
                size = size + departments.size();
            }
            return size;
        }
        else{
            return departmentsSortedByDistance.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        // A recycled view whose Integer tag names the other type is inflated again instead of
        // reused.
        if ((view==null) || (type != (Integer)view.getTag())) {
            switch (type) {
                case TYPE_DEPARTMENT:
                    view = inflater.inflate(R.layout.schedule_clinicslist_row, parent, false);
                    break;
                case TYPE_HEADER:
                    view = inflater.inflate(R.layout.listview_section, parent, false);
                    break;
            }
        }
        view.setTag(type);
        switch (type) {
            case TYPE_DEPARTMENT:
                OrionAppointmentDepartment department = (OrionAppointmentDepartment) getItem(position);
                TextView departmentName = (TextView) view.findViewById(R.id.department_name);
                TextView departmentAddress = (TextView) view.findViewById(R.id.department_address);
                TextView distanceView = (TextView) view.findViewById(R.id.distance_tv);
                CheckBox selectButton = (CheckBox) view.findViewById(R.id.select_button);
               
                departmentName.setText(department.getName());
                departmentAddress.setText(department.getOrionAddress().getCity() + " - " + TextUtils.join(",", department.getOrionAddress().getAddressLines()));
                // The distance shows only when the department has a distance string and either the
                // current location is usable or distance mode is on, for example after a typed
                // place was found.
                if(!WPString.isNullOrEmpty(department.getDistance()) && (isCurrentLocationAvailable() || showByDistance)) {
                    distanceView.setText(department.getDistance() + " miles");
                    distanceView.setVisibility(View.VISIBLE);
                }
                else{
                    distanceView.setVisibility(View.GONE);
                }
                String id =
                        department.getOrionIds()[0].getId();
                // The checkbox is always set from the id set, so a recycled row never keeps
                // another department's check state.
                if(mSelectedDepartmentIds.contains(id)){
                    selectButton.setChecked(true);
                }
                else{
                    selectButton.setChecked(false);
                }
 
                break;
            case TYPE_HEADER:
                TextView upcomingLabel = (TextView)view.findViewById(R.id.tvSectionTitle);
                upcomingLabel.setText((String)getItem(position));
                break;
        }
        return view;
    }

    public boolean isCurrentLocationAvailable(){
        // A latitude or longitude of exactly 0.0 counts as unavailable, the same as a null
        // location.
        return !(currentUserLocation == null || currentUserLocation.getLongitude() == 0.0 || currentUserLocation.getLatitude() == 0.0);
    }

    /**
     * Each header position equals the previous header position plus the previous section's size
     * plus 1 for that header. Sections of sizes 2, 3 and 1 give headers at 0, 3 and 7. This must
     * run again whenever mDepartmentsToDisplay changes.
     */
    private void getHeaderItemsMappings(){
        int sectionIndex = -1;
        int lastSectionSize = 0;
        mHeaderPositions.clear();
        mHeaderPositionTitleMapping.clear();
        for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : mDepartmentsToDisplay.entrySet()) {
            ArrayList<OrionAppointmentDepartment> departments = entry.getValue();
            if(sectionIndex == -1){
                sectionIndex = 0;
            }
            else{
                sectionIndex = sectionIndex + lastSectionSize + 1;
            }
            mHeaderPositions.add(sectionIndex);
            // Save the section title to display deperatments
            mHeaderPositionTitleMapping.put(sectionIndex, entry.getKey());
            lastSectionSize = departments.size();
        }
    }

    @Override
    public Filter getFilter() {
        // A single filter is created lazily and reused on later calls.
        if(valueFilter == null) {
            valueFilter = new ClinicsFilter();
        }
        return valueFilter;
    }

    /**
     * Resets the mode from location availability alone, so the constructor's one-department
     * exception no longer applies.
     */
    public void setShowByDistance() {
        showByDistance = isCurrentLocationAvailable();
    }

    private class ClinicsFilter extends Filter {

        /**
         * Filter runs this off the UI thread. The type of results.values decides how
         * publishResults reads it and which mode it shows.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // Any typed text is treated as a place name. Distance mode is switched on only
                // when the lookup succeeds.
                Location locationByInput = ProviderDepartmentHelper
                        .getLocationFromInput(mContext,
                                constraint.toString());
                // The lookup counts as failed when either coordinate is exactly 0.0. results.count
                // then stays 0 and publishResults leaves the list as it is.
                if(locationByInput.getLatitude() != 0.0 && locationByInput.getLongitude() != 0.0){

                    Log.d("ClinisAdapter", "In performFiltering(): locationByInput is found");
                    // A fresh flat list is built from mDepartmentsOriginal, so sorting it never
                    // changes the list currently shown.
                    ArrayList<OrionAppointmentDepartment> departmentsOriginal = new ArrayList<>();

                    for (Map.Entry<String, ArrayList<OrionAppointmentDepartment>> entry : mDepartmentsOriginal
                            .entrySet()) {
                        departmentsOriginal.addAll(entry.getValue());
                    }
                    ProviderDepartmentHelper.sortByDistance(mContext, departmentsOriginal, locationByInput);

                    // Here count acts as a flag, where 1 means a list is present. It is not the
                    // number of departments.
                    results.count = 1;
                    results.values = departmentsOriginal;
                }
                else{
                    results.count = 0;
                }
            }
            else{
                if(isCurrentLocationAvailable()) {
                    ArrayList<OrionAppointmentDepartment> departmentsCopy =
                            new ArrayList<>();
                    // departmentsSortedByDistance may hold a list sorted by a typed place, so the
                    // copy is sorted again by the current location.
                    departmentsCopy.addAll(departmentsSortedByDistance);
                    ProviderDepartmentHelper.sortByDistance(mContext,
                            departmentsCopy, currentUserLocation);

                    results.count = 1;
                    results.values = departmentsCopy;
                }
                else {
                    // Without a location, the mDepartmentsOriginal map itself is returned. Its
                    // count is the number of sections, so an empty map gives 0 and nothing is
                    // published.
                    results.count = mDepartmentsOriginal.size();
                    results.values = mDepartmentsOriginal;
                    Log.d("ClinisAdapter", "In performFiltering(): using mDepartmentsOriginal map");
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results.count != 0) {
                // The runtime class of values picks the mode: LinkedHashMap means sectioned, and
                // ArrayList means distance.
                if (results.values instanceof LinkedHashMap) showByDistance = false;
                else if (results.values instanceof ArrayList) showByDistance = true;
                if(!showByDistance) {
                    if (!(results.values instanceof LinkedHashMap))
                        return;
                    // The display map becomes the mDepartmentsOriginal instance itself, and the
                    // header positions are rebuilt for it.
                    mDepartmentsToDisplay = (HashMap<String, ArrayList<OrionAppointmentDepartment>>) results.values;
                    getHeaderItemsMappings();
                }
                else{
                    if(!(results.values instanceof ArrayList))
                        return;
                    departmentsSortedByDistance = (ArrayList<OrionAppointmentDepartment>) results.values;
                }
                notifyDataSetChanged();

                // The listener is called only after the adapter has notified its observers of the
                // new data.
                if(listener != null){
                    listener.onPublishResults();
                }
            }

        }
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one.
     */
    public void setOnFilterResultsListener(OnFilterResultsListener listener){
        this.listener = listener;
    }

    public interface OnFilterResultsListener{
        public void onPublishResults();
    }

}
