/*
 * Stands in for the indoor-maps SDK's TagListBottomSheet (com.valrorio.meridian.maps.mapSheet): the
 * asset tags carrying one label; tapping one opens its tag sheet.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.tags.TagBeacon;

import java.util.ArrayList;
import java.util.List;

public class TagListBottomSheet extends Fragment {

    private static final String APP_KEY = "meridian.TagListBottomSheet.AppKey";
    private static final String NAME = "meridian.TagListBottomSheet.Name";
    private static final String LABEL_ID = "meridian.TagListBottomSheet.LabelId";

    private final List<TagBeacon> tags = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TagsRequest request;

    public static TagListBottomSheet newInstance(EditorKey appKey, String name, String labelId) {
        TagListBottomSheet sheet = new TagListBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(APP_KEY, appKey);
        args.putString(NAME, name);
        args.putString(LABEL_ID, labelId);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(requireArguments().getString(NAME));
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            TagBeacon tag = tags.get(position);
            OpenLinkEvent.link(Link.forAssetTag(tag)).post();
        });
        root.addView(title);
        root.addView(list);
        load();
        return root;
    }

    private void load() {
        final EditorKey appKey = (EditorKey) requireArguments().getSerializable(APP_KEY);
        final String labelId = requireArguments().getString(LABEL_ID);
        request = new TagsRequest.Builder().setAppKey(appKey).setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {
            @Override
            public void onResponse(List<TagBeacon> page) {
                for (TagBeacon tag : page) {
                    if (labelId == null || tag.getLabelIDs().contains(labelId)) {
                        tags.add(tag);
                        adapter.add(tag.getName());
                    }
                }
            }

            @Override
            public void onComplete() {
                adapter.notifyDataSetChanged();
            }
        }).build();
        request.sendRequest();
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }
}
