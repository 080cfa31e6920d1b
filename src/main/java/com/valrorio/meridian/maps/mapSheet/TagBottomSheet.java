/*
 * Shows a bottom-sheet panel for one tag: its title, an optional image, a list of label and
 * external-id sections, a live "last heard" age and a directions button. onCreate sends a
 * TagsRequest built from the fragment arguments. Its result, or a later UpdateTagLocationEvent on
 * the EventBus, sets tagBeacon and tagTitle, and updateViews redraws the inflated views from those
 * two fields. Once a beacon is known, a Handler loop reruns updateLastHeard every second. The loop
 * stops when a BottomSheetEvent with target state 6 arrives or when the view is destroyed. Events
 * reach this fragment only between onStart and onStop, while it is registered on the default bus.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.internal.util.TintedRectShapeDrawable;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagBottomSheet extends Fragment {

    private final static String TAG = TagBottomSheet.class.getSimpleName();

    /**
     * Bundle keys for the newInstance arguments, each prefixed with the class's simple name, e.g.
     * "TagBottomSheet.TAG_TITLE".
     */
    private final static String TAG_MAC_KEY = TAG + ".TAG_MAC_KEY";
    private final static String TAG_TITLE = TAG + ".TAG_TITLE";
    private final static String APP_EDITOR_KEY = TAG + ".APP_EDITOR_KEY";

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment, and refreshRunnable runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Self-rescheduling tick: each run refreshes the age text and posts itself again 1000 ms
     * later. The loop only ends when cancelRefresh removes the pending post.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateLastHeard();
            scheduleRefresh();
        }
    };

    private LinearLayout loadingLayout;
    private MeridianLoader loader;
    private MeridianLoader tagLoader;
    private TextView titleView;
    private TextView locatingTitleView;
    private TextView lastHeardView;
    private RecyclerView dataList;
    private ProgressBar progressBar;
    private AppCompatButton directionsButton;
    private ImageView imageView;
    private SectionAdapter adapter;

    private TagBeacon tagBeacon;
    private Request imageRequest;
    private TagsRequest tagRequest;
    private String tagTitle;

    /**
     * Carries a newer TagBeacon over the EventBus to onUpdateTagLocationEvent, which decides
     * between a full redraw and a new age text only.
     */
    public static class UpdateTagLocationEvent extends BaseEvent {

        TagBeacon beacon;

        private UpdateTagLocationEvent(TagBeacon beacon) {
            this.beacon = beacon;
        }

        public static UpdateTagLocationEvent update(TagBeacon beacon) {
            return new UpdateTagLocationEvent(beacon);
        }

        TagBeacon getBeacon() {
            return beacon;
        }
    }

    /**
     * Vertical list of detail sections for the current beacon. compare ranks sections by their
     * order field, so labels (0) rank before the external id (1).
     */
    private static class SectionAdapter extends RecyclerViewOrderedListAdapter {
        private final Resources resources;

        /**
         * Rebuilds the sections from scratch. It clears the list, then adds a labels section only
         * when the beacon has at least one label, and an external-id section only when that id is
         * non-empty. A null beacon leaves the list empty, and the caller must still call
         * notifyDataSetChanged.
         */
        void setBeacon(TagBeacon beacon) {
            clear();
            if (beacon != null) {
                if (beacon.getLabels() != null && beacon.getLabels().size() > 0) {
                    add(new Section(Section.ORDER_LABELS, resources.getString(R.string.mr_labels), null, beacon.getLabels(), beacon.getLabelIDs()));
                }
                if (!Strings.isNullOrEmpty(beacon.getExternalId())) {
                    add(new Section(Section.ORDER_EXTERNAL_ID, resources.getString(R.string.mr_fts_external_id), beacon.getExternalId(), null, null));
                }
            }
        }

        SectionAdapter(Resources resources) {
            super(Section.class, R.layout.mr_tag_sheet_item);
            this.resources = resources;
        }

        @Override
        protected void bindView(View view, Object item) {
            bindSection(view, (Section) item);
        }

        /**
         * A section shows either a horizontal row of label pills or a single line of details text,
         * never both. Which one depends on whether the Section constructor built a non-null labels
         * list.
         */
        protected void bindSection(View view, Section section) {
            TextView sectionName = (TextView) view.findViewById(R.id.fts_section_name);
            sectionName.setText(section.title);
            TextView sectionDetails = (TextView) view.findViewById(R.id.fts_section_details);
            RecyclerView labelList = (RecyclerView) view.findViewById(R.id.fts_section_label_list);
            if (section.labels != null) {
                sectionDetails.setVisibility(View.GONE);
                labelList.setVisibility(View.VISIBLE);

                // Each bind installs a fresh layout manager and LabelAdapter on the nested list,
                // so a reused item view gets only this section's labels.
                labelList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
                RecyclerViewOrderedListAdapter labelAdapter = new LabelAdapter();
                labelAdapter.addAll(section.labels);
                labelList.setAdapter(labelAdapter);
            } else {
                sectionDetails.setVisibility(View.VISIBLE);
                labelList.setVisibility(View.GONE);

                sectionDetails.setText(section.details);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSections((Section) o1, (Section) o2);
        }

        public int compareSections(Section o1, Section o2) {
            return Integer.compare(o1.order, o2.order);
        }
    }

    /**
     * Pairs a label's id, used in the link posted on tap, with its display name.
     */
    private static class Label {
        private final String id;
        private final String name;

        Label(String id, String name) {
            this.name = name;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private static class LabelAdapter extends RecyclerViewOrderedListAdapter {
        LabelAdapter() {
            super(Label.class, R.layout.mr_tag_sheet_label);
        }

        @Override
        protected void bindView(View view, Object item) {
            bindLabel(view, (Label) item);
        }

        /**
         * Views inflated from mr_tag_sheet_label are cast straight to TextView, so that layout's
         * root must be a TextView. A tap posts an OpenLinkEvent whose Link comes from
         * Link.forSingleLabelList with this label's name and id. The background is a
         * TintedRectShapeDrawable in the primary color, with sizes of 5 dp and 2 dp converted to
         * pixels, and the text takes the same color.
         */
        protected void bindLabel(View view, final Label label) {
            TextView pill = (TextView) view;
            pill.setText(label.getName());
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLinkEvent.link(Link.forSingleLabelList(label.getName(), label.getId())).post();
                }
            });
            int tint = ContextCompat.getColor(view.getContext(), R.color.mr_color_primary);
            pill.setBackground(new TintedRectShapeDrawable(tint, Dev.get().dpToPix(5.0F), Dev.get().dpToPix(2.0F)));
            pill.setTextColor(tint);
        }
    }

    /**
     * Immutable row model: order sets the section's rank, and either details or labels carries the
     * content.
     */
    private static class Section {
        private final static int ORDER_LABELS = 0;
        private final static int ORDER_EXTERNAL_ID = 1;

        private final int order;
        private final String title;
        private final String details;
        private final List labels;

        Section(int order, String title, String details, List labels, List labelIDs) {
            this.order = order;
            this.title = title;
            this.details = details;
            // Labels are built only when both lists are given. Names and ids are paired by index
            // for as many entries as labelIDs holds, so labels needs at least that many entries.
            // For example, names ["A","B"] with ids ["1","2"] give Label("1","A") and
            // Label("2","B").
            if (labels != null && labelIDs != null) {
                this.labels = new ArrayList<>(labelIDs.size());
                for(int i = 0; i < labelIDs.size(); i++) {
                    this.labels.add(new Label((String) labelIDs.get(i), (String) labels.get(i)));
                }
            } else {
                this.labels = null;
            }
        }
    }

    /**
     * Picks the age source in priority order. First comes the location's own age, when a location
     * exists and its age is non-negative. Otherwise getLastHeard is used, and exactly -9999.0
     * shows the unheard text. It returns early when the fragment is detached or no beacon has
     * arrived, since the refresh loop can fire at those times.
     */
    private void updateLastHeard() {
        if (!isAdded()) return;
        if (tagBeacon == null || getContext() == null) return;
        if (tagBeacon.getLocation() != null && tagBeacon.getLocation().getAgeMillis() >= 0) {
            lastHeardView.setText(Misc.getFormattedAgeString(getContext().getResources(), tagBeacon.getLocation().getAgeMillis()));
        } else if (tagBeacon.getLastHeard() == -9999.0) {
            lastHeardView.setText(R.string.mr_fts_last_heard_unheard);
        } else {
            // getLastHeard is treated as seconds and turned into an elapsed time in milliseconds.
            // For example, with the clock at 5,000,000 ms and a value of 4,990.0, the age passed
            // on is 5,000,000 − 4,990,000 = 10,000 ms.
            long lastHeardMillis = (long) (System.currentTimeMillis() - tagBeacon.getLastHeard() * 1000);
            lastHeardView.setText(Misc.getFormattedAgeString(getContext().getResources(), lastHeardMillis));
        }
    }

    /**
     * Redraws everything from tagBeacon and tagTitle. With no beacon yet, the main loader spins,
     * the image and directions button are hidden and the sections are emptied. With a beacon, the
     * sections are rebuilt, the image is loaded if a URL exists, and the directions button appears
     * only when the location has a point.
     */
    private void updateViews() {
        if (!isAdded()) return;
        FragmentActivity activity = getActivity();
        titleView.setText(tagTitle);

        if (getActivity() != null) {
            int primaryColor = ContextCompat.getColor(getActivity(), R.color.mr_color_primary);

            loader.setTintColor(primaryColor);
            tagLoader.setTintColor(primaryColor);
            locatingTitleView.setTextColor(primaryColor);
        }

        if (tagBeacon == null) {
            loader.setVisibility(View.VISIBLE);
            loader.runAnimation(true);
            imageView.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            adapter.setBeacon(tagBeacon);
            adapter.notifyDataSetChanged();

            // This branch runs only on a redraw that finds the main loader still showing, i.e. the
            // first time a beacon is drawn. Later redraws skip hiding it and skip posting
            // BottomSheetEvent.showPartial(false).
            if (loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.GONE);
                loader.runAnimation(false);
                BottomSheetEvent.showPartial(false).post();
            }

            if (Strings.isNullOrEmpty(tagBeacon.getImageURL())) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (activity != null) {
                    synchronized (TagBottomSheet.this) {
                        // Drop any earlier image load before starting a new one.
                        if (imageRequest != null) {
                            imageRequest.clear();
                            imageRequest = null;
                        }
                        // Glide loads the HTTPS form of the URL into imageView with rounded
                        // corners. getRequest keeps the request so the next redraw can clear it
                        // before starting another.
                        imageRequest = Glide.with(activity)
                                .load(Misc.getHttpsUrl(tagBeacon.getImageURL()))
                                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.mr_corner_radius)))
                                .into(imageView)
                                .getRequest();
                    }
                }
            }

            // The directions button needs a location with a point. Until one arrives, the locating
            // row with its spinning tagLoader takes the button's place.
            if (tagBeacon.getLocation() == null || tagBeacon.getLocation().getPoint() == null) {
                directionsButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                tagLoader.runAnimation(true);
            } else {
                directionsButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tagLoader.runAnimation(false);
            }
        }
        updateLastHeard();
    }

    /**
     * removeCallbacks drops every pending post of refreshRunnable, which ends the once-a-second
     * loop.
     */
    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * The key, title and MAC are read back in onCreate, and the key again in the directions click
     * handler.
     */
    public static TagBottomSheet newInstance(String tagTitle, String tagMac, EditorKey key) {
        TagBottomSheet theFragment = new TagBottomSheet();
        Bundle args = theFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(APP_EDITOR_KEY, key);
        args.putString(TAG_TITLE, tagTitle);
        args.putString(TAG_MAC_KEY, tagMac);
        theFragment.setArguments(args);
        return theFragment;
    }

    /**
     * Stops the age refresh when the sheet reports target state 6; other states leave the loop
     * running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        if (event != null && event.targetState() == 6) {
            cancelRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A request is sent only when a non-empty MAC was passed. Otherwise tagBeacon stays null
        // until an UpdateTagLocationEvent arrives, and the view keeps its loader spinning.
        Bundle args = getArguments();
        if (args != null) {
            final EditorKey key = (EditorKey) args.getSerializable(APP_EDITOR_KEY);
            final String tagMac = args.getString(TAG_MAC_KEY);
            tagTitle = args.getString(TAG_TITLE);
            if (!Strings.isNullOrEmpty(tagMac)) {
                tagRequest = new TagsRequest.Builder()
                        .setAppKey(key)
                        .setTagMac(tagMac)
                        .setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {
                            public void handleBeacons(List<TagBeacon> list) {
                                // Each returned beacon overwrites tagBeacon and tagTitle in turn,
                                // so with several results the last one is kept. An empty list
                                // leaves both unchanged and tagRequest still set.
                                for (TagBeacon tag : list) {
                                    tagBeacon = tag;
                                    tagTitle = tag.getName();
                                    tagRequest = null;
                                }
                            }

                            @Override
                            public void onComplete() {
                                // The refresh loop is started even if the view is gone, because
                                // updateLastHeard returns early when detached. The redraw is
                                // posted to the UI thread only while the fragment is added and its
                                // view and activity exist.
                                scheduleRefresh();
                                if (!isAdded() || getView() == null || getActivity() == null) return;
                                getActivity().runOnUiThread(() -> updateViews());
                            }

                            @Override
                            public void onResponse(List<TagBeacon> list) {
                                handleBeacons(list);
                            }
                        })
                        .setErrorListener(new MeridianRequest.ErrorListener() {
                            @Override
                            public void onError(Throwable e) {
                                // On failure the main loader is stopped and hidden. loader is
                                // null-checked because onDestroyView may clear it before the
                                // posted runnable runs.
                                if (!isAdded() || getView() == null || getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loader != null) {
                                            loader.setVisibility(View.GONE);
                                            loader.runAnimation(false);
                                        }
                                    }
                                });
                            }
                        })
                        .build();
                tagRequest.sendRequest();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and reused by updateViews. This method ends with
        // updateViews, so the first draw reflects any beacon the request from onCreate has already
        // delivered.
        View root = inflater.inflate(R.layout.mr_tag_sheet, container, false);
        titleView = (TextView) root.findViewById(R.id.fts_title);
        directionsButton = (AppCompatButton) root.findViewById(R.id.fts_directions_button);
        progressBar = (ProgressBar) root.findViewById(R.id.ftl_progress);
        loader = (MeridianLoader) root.findViewById(R.id.fts_loader);
        tagLoader = (MeridianLoader) root.findViewById(R.id.fts_tag_loader);
        locatingTitleView = (TextView) root.findViewById(R.id.fts_locating_title);
        imageView = (ImageView) root.findViewById(R.id.fts_image);
        loadingLayout = (LinearLayout) root.findViewById(R.id.fts_loading_layout);

        lastHeardView = (TextView) root.findViewById(R.id.fts_last_heard_value);
        dataList = (RecyclerView) root.findViewById(R.id.fts_data);

        titleView.setText(tagTitle);

        dataList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SectionAdapter(getResources());
        dataList.setAdapter(adapter);

        if (getContext() != null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_primary));

            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_directions);
            if (icon != null) {
                icon.mutate();
                // BlendModeColorFilter needs API 29 (Q), so older versions use the PorterDuff
                // overload; both paint the icon white with SRC_IN. mutate gives this drawable its
                // own state, so the filter does not affect other drawables loaded from the same
                // resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int color = ContextCompat.getColor(getContext(), R.color.mr_white);
                    BlendModeColorFilter colorFilter = new BlendModeColorFilter(color, BlendMode.SRC_IN);
                    icon.setColorFilter(colorFilter);
                } else {
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), PorterDuff.Mode.SRC_IN);
                }
                // The bounds shift the icon 30 dp from the start of the button's compound-drawable
                // area. At a density of 2.0, x is 60 px, giving a left edge of 60 and a right edge
                // of 60 plus the intrinsic width.
                int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

                icon.setBounds(x, 0, x + icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                directionsButton.setCompoundDrawables(icon, null, null, null);
            }
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));

            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Directions are offered only for tags with a map id. The link is built from
                    // the beacon and the editor key stored in the arguments.
                    if (!Strings.isNullOrEmpty(tagBeacon.getMapId())) {
                        EditorKey key = (EditorKey) getArguments().getSerializable(APP_EDITOR_KEY);
                        OpenLinkEvent.link(Link.forDirectionsToTag(tagBeacon, key)).post();
                    }
                }
            });
        }

        updateViews();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loaders are disposed and the view-bound fields nulled here. The request callbacks
        // check isAdded, getView or loader before touching views.
        loader.dispose();
        tagLoader.dispose();
        loader = null;
        tagLoader = null;
        adapter = null;
        cancelRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A tag lookup still pending at detach is cancelled and dropped.
        if (tagRequest != null) {
            tagRequest.cancel();
            tagRequest = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Each start posts a BottomSheetStateEvent that sets state 7.
        BottomSheetStateEvent.setState(7).post();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A full updateViews runs in four cases: there was no beacon, the name differs from tagTitle,
     * the image URL changed, or a location appears for the first time. Image URLs compare equal
     * when both are null, and otherwise ignore case. Any other update just swaps in the new beacon
     * and refreshes the age text. The refresh loop is scheduled here only when this is the first
     * beacon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTagLocationEvent(final UpdateTagLocationEvent event) {
        if (tagBeacon == null
                || !tagTitle.equals(event.getBeacon().getName())
                || (tagBeacon.getImageURL() == null ? event.getBeacon().getImageURL() != null
                        : !tagBeacon.getImageURL().equalsIgnoreCase(event.getBeacon().getImageURL()))
                || (tagBeacon.getLocation() == null && event.getBeacon().getLocation() != null)) {

            if (tagBeacon == null) {
                scheduleRefresh();
            }
            tagBeacon = event.getBeacon();
            tagTitle = tagBeacon.getName();
            updateViews();
        } else {
            tagBeacon = event.getBeacon();
            updateLastHeard();
        }
    }
}
