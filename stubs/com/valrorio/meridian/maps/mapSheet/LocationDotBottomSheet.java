/*
 * Stands in for the indoor-maps SDK's LocationDotBottomSheet (com.valrorio.meridian.maps.mapSheet):
 * the sheet about the user's blue dot: a title and a detail line.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class LocationDotBottomSheet extends Fragment {

    private static final String TITLE = "meridian.LocationDotBottomSheet.Title";
    private static final String DETAIL = "meridian.LocationDotBottomSheet.Detail";

    public static LocationDotBottomSheet newInstance(String title, String detail) {
        LocationDotBottomSheet sheet = new LocationDotBottomSheet();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DETAIL, detail);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(requireArguments().getString(TITLE));
        TextView detail = new TextView(inflater.getContext());
        detail.setText(requireArguments().getString(DETAIL));
        root.addView(title);
        root.addView(detail);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetEvent.showPartial(true).post();
    }
}
