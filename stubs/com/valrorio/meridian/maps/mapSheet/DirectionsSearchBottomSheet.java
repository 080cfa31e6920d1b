/*
 * Stands in for the indoor-maps SDK's DirectionsSearchBottomSheet (com.valrorio.meridian.maps.mapSheet):
 * when the user's position is unknown, lets the user pick the placemark a route starts from (the
 * destination itself excluded), filtered by the typed text.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.search.DirectionsStartSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DirectionsSearchBottomSheet extends Fragment {

    public interface OnSearchResultSelectedListener {
        void onSearchResultSelected(DirectionsDestination destination, DirectionsStartSearchResult searchResult);

        void onSearchCanceled();
    }

    private static final String APP_KEY = "meridian.DirectionsSearchBottomSheet.AppKey";
    private static final String EXCLUSIONS = "meridian.DirectionsSearchBottomSheet.Exclusions";
    private static final String DESTINATION = "meridian.DirectionsSearchBottomSheet.Destination";

    private OnSearchResultSelectedListener listener;
    private final List<Placemark> placemarks = new ArrayList<>();
    private final List<Placemark> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String filter = "";
    private PlacemarksRequest request;

    public static DirectionsSearchBottomSheet newInstance(EditorKey appKey, ArrayList<EditorKey> exclusions, DirectionsDestination destination) {
        DirectionsSearchBottomSheet sheet = new DirectionsSearchBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(APP_KEY, appKey);
        args.putSerializable(EXCLUSIONS, exclusions);
        args.putSerializable(DESTINATION, destination);
        sheet.setArguments(args);
        return sheet;
    }

    public void setSearchResultSelectedListener(OnSearchResultSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(inflater.getContext());
        query.setHint("Choose a starting point");
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter = s.toString();
                refresh();
            }
        });
        Button cancel = new Button(inflater.getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchCanceled();
            }
        });
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSearchResultSelected((DirectionsDestination) requireArguments().getSerializable(DESTINATION),
                        new DirectionsStartSearchResult(shown.get(position)));
            }
        });
        root.addView(query);
        root.addView(cancel);
        root.addView(list);
        load();
        return root;
    }

    @SuppressWarnings("unchecked")
    private void load() {
        EditorKey appKey = (EditorKey) requireArguments().getSerializable(APP_KEY);
        final List<EditorKey> exclusions = (List<EditorKey>) requireArguments().getSerializable(EXCLUSIONS);
        request = new PlacemarksRequest.Builder().setAppKey(appKey).setListener(new MeridianRequest.PageListener<List<Placemark>>() {
            @Override
            public void onResponse(List<Placemark> page) {
                for (Placemark placemark : page) {
                    if (placemark.isSearchable() && (exclusions == null || !exclusions.contains(placemark.getKey()))) {
                        placemarks.add(placemark);
                    }
                }
            }

            @Override
            public void onComplete() {
                refresh();
            }
        }).build();
        request.sendRequest();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        shown.clear();
        adapter.clear();
        String wanted = filter.toLowerCase(Locale.US);
        for (Placemark placemark : placemarks) {
            if (placemark.getName() != null && placemark.getName().toLowerCase(Locale.US).contains(wanted)) {
                shown.add(placemark);
                adapter.add(placemark.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }
}
