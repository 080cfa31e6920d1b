package org.lanvedor.myhealth.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.meridianmodel.FloorMap;

/**
 * Adapter for choosing a different floor from within the map view
 */
public class FloorsAdapter extends BaseAdapter {
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * TreeMap keeps department names sorted, so sections appear in alphabetical order.
     */
    TreeMap<String, ArrayList<FloorMap>> mDepartmentsToDisplay;
    ArrayList<Integer> mHeaderPositions;
    HashMap<Integer, String> mHeaderPositionTitleMapping;
    private LayoutInflater inflater;
    private Context mContext;
    private String mCurrentFloorMapId;

    /**
     * A null map gives an adapter with no rows. The map's entries are copied into a TreeMap, so it
     * is read only at construction.
     */
    public FloorsAdapter(Context act, HashMap<String, ArrayList<FloorMap>> activeDivisionsMap,
            String floorMapId) {
        mDepartmentsToDisplay = new TreeMap<>();
        mHeaderPositions = new ArrayList<>();
        mHeaderPositionTitleMapping = new LinkedHashMap<>();

        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContext = act;

        mCurrentFloorMapId = floorMapId;

        if (activeDivisionsMap != null) {
            mDepartmentsToDisplay.putAll(activeDivisionsMap);
        }
        // Header positions depend on the copied map, so they must be computed after putAll.
        getHeaderItemsMappings();
    }

    @Override
    public Object getItem(int position) {
        // Is it a header or an items position?
        if (mHeaderPositionTitleMapping.containsKey(position)) {
            // Return the title for the header position
            return mHeaderPositionTitleMapping.get(position);
        } else {
            // Find the number items this entry is past the last header
            int lastHeaderPosition = -1;

            for (Integer headerPosition : mHeaderPositions) {
                // mHeaderPositions is ascending, so this finds the last header before position.
                // Position is never a header here, so equality does not occur.
                if (position <= headerPosition) {
                    break;
                } else {
                    lastHeaderPosition = headerPosition;
                }
            }

            // Adjust the position for the headers
            return mDepartmentsToDisplay.get(mHeaderPositionTitleMapping.get(lastHeaderPosition))
                    .get(position - lastHeaderPosition - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked, only floor rows.
        return getItemViewType(position) == TYPE_DEPARTMENT;
    }

    @Override
    public int getItemViewType(int position) {
        // Is it a header or an items position?
        if (mHeaderPositions.contains(position)) {
            // Return the header type
            return TYPE_HEADER;
        }
        // Return the department type
        return TYPE_DEPARTMENT;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of TYPE_ constants, or ListView recycling breaks.
        return 2;
    }

    @Override
    public int getCount() {
        // Starts at the number of sections, one header row each, then adds every floor. Sections
        // of 2 and 3 give 2 + 5 = 7 rows.
        int count = mDepartmentsToDisplay.size();
        if (count == 0) { return count; }

        Set<Map.Entry<String, ArrayList<FloorMap>>> allDepartments =
                mDepartmentsToDisplay.entrySet();
        for (Map.Entry<String, ArrayList<FloorMap>> section : allDepartments) {
            count += section.getValue().size();
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the type of view
        int type = getItemViewType(position);

        // Check to see if we can reuse the convertView
        if (convertView == null) {
            // A recycled view always has the same type as this position, because getItemViewType
            // drives recycling.
            switch (type) {
                case TYPE_DEPARTMENT:
                    convertView = inflater.inflate(R.layout.listview_item, parent, false);
                    break;
                case TYPE_HEADER:
                    convertView =
                            inflater.inflate(R.layout.listview_map_sectionheader, parent, false);
                    break;
            }
        }

        // Bind the data to the row
        switch (type) {
            case TYPE_DEPARTMENT:
                // Set the views
                FloorMap floor = (FloorMap) getItem(position);

                TextView tv = convertView.findViewById(R.id.floor_name);
                tv.setText(floor.getName());

                // The current floor is styled with brick color, semibold font and a checkmark.
                // Every other floor resets all three, so recycled rows are not left highlighted.
                if (floor.getMapId().equals(mCurrentFloorMapId)) {
                    tv.setTextColor(ContextCompat.getColor(mContext, R.color.shcBrick));
                    tv.setTypeface(SHCCustomFont.fromString("sanspro_semibold", mContext));
                    convertView.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
                } else {
                    tv.setTextColor(ContextCompat.getColor(mContext, R.color.shcBlack));
                    tv.setTypeface(SHCCustomFont.fromString("sanspro_regular", mContext));
                    convertView.findViewById(R.id.checkmark).setVisibility(View.GONE);
                }

                break;
            case TYPE_HEADER:
                // Set the header title
                TextView sectionTitleTV = convertView.findViewById(R.id.tvSectionTitle);
                String title = (String) getItem(position);
                sectionTitleTV.setText(title);
                break;
        }

        // Return the view
        return convertView;
    }

    /**
     * Generate and save all of the headers position in mHeaderPositions.
     * <p>
     * CAUTION: This function assumes floors are already grouped in
     * sections based on a header.
     */
    private void getHeaderItemsMappings() {
        mHeaderPositions.clear();
        mHeaderPositionTitleMapping.clear();

        // The first header goes at 0. Each later header sits one past the previous header plus its
        // section's items.
        int currentIndex = -1;
        // Start at the beginning of the list
        int previousListSize = 0;
        Set<Map.Entry<String, ArrayList<FloorMap>>> allDepartments =
                mDepartmentsToDisplay.entrySet();

        // Find all of the headers in mDepartmentsToDisplay
        for (Map.Entry<String, ArrayList<FloorMap>> section : allDepartments) {
            ArrayList<FloorMap> items = section.getValue();

            // Calculate the header position
            if (currentIndex == -1) { // Is this the first position in the list?
                currentIndex = 0;
            }
            else {
                // Add 1 for the current header position and the previous
                // header position offset
                currentIndex += 1 + previousListSize;
            }

            // Filled in TreeMap key order, so the positions are ascending, which getItem relies
            // on.
            mHeaderPositions.add(currentIndex);
            mHeaderPositionTitleMapping.put(currentIndex, section.getKey());

            previousListSize = items.size();
        }
    }
}
