/*
 * Stands in for the indoor-maps SDK's FriendBottomSheet (com.valrorio.meridian.maps.mapSheet): the
 * sheet about a friend sharing a position, with directions to the friend.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FriendBottomSheet extends Fragment {

    private static final String TITLE = "meridian.FriendBottomSheet.Title";
    private static final String FRIEND_KEY = "meridian.FriendBottomSheet.FriendKey";

    public static FriendBottomSheet newInstance(String title, String friendKey) {
        FriendBottomSheet sheet = new FriendBottomSheet();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(FRIEND_KEY, friendKey);
        sheet.setArguments(args);
        return sheet;
    }

    public String getFriendKey() {
        return requireArguments().getString(FRIEND_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(requireArguments().getString(TITLE));
        root.addView(title);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetEvent.showPartial(true).post();
    }
}
