/*
 * A search bottom sheet: it shows a grid of facility shortcut icons built from its fragment
 * arguments and a per-app list of up to five recently opened links, and it runs searches as the
 * query text changes. Typed text is debounced for 700 ms and posted as a SearchEvent on the
 * EventBus. onSearchEvent cancels earlier requests, then starts either a location-based local
 * search chained to an asset search, or a single server search, and gathers Link objects. The
 * results come back as a SearchResultsEvent, which onRefreshUIEvent stores in searchResults before
 * LinksAdapter redraws the list. EventBus delivery and location listening are active only between
 * onStart and onStop.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.SearchEvent;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.LocalSearch;
import com.valrorio.meridian.search.LocalSearchResponse;
import com.valrorio.meridian.search.LocalSearchResult;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides a searchview and search functionality for maps, facilities, and assets
 */
public class SearchBottomSheet extends Fragment implements MeridianLocationManager.LocationUpdateListener {
    static final MeridianLogger logger = MeridianLogger.forTag("MapFragment").andFeature(MeridianLogger.Feature.MAPS);
    /**
     * The three request fields are kept so that each new search, and cancelRequests, can cancel
     * whatever is still running before results get mixed.
     */
    private LocalSearch localSearch;
    private SearchRequest searchRequest;
    SearchRequest assetSearchRequest;
    private MeridianLocationManager locationManager;
    /**
     * Raw list of Link results. When it is null or empty, the adapter shows the facility rows and
     * recent links instead of results. onRefreshUIEvent replaces it with the event's list by
     * reference.
     */
    private List searchResults;
    private ProgressBar progressBar;
    private TextView noResultsText;
    private TextView noResultsOnFloorText;
    private RecyclerView resultsList;
    private LinksAdapter adapter = new LinksAdapter();
    private SearchView searchView;
    private int pendingCount = 0;
    /**
     * One-shot flag, set just before a programmatic setQuery, so that the resulting
     * onQueryTextChange call clears it instead of scheduling a search.
     */
    private boolean suppressQueryChange;
    String searchQuery;
    /**
     * Key of the map currently shown. It is null when no map id was passed in, and MapChangedEvent
     * replaces it. Searches, recent-link storage and shortcut filtering all read it.
     */
    EditorKey mapKey;
    /**
     * Map id to MapInfo. It is used to build the "group - name" breadcrumb shown under results and
     * the floor name in the no-results-on-floor message.
     */
    Map mapInfos;
    /**
     * Recent links for the current app, reloaded from shared preferences on each onResume.
     */
    private ArrayList recentLinks;
    /**
     * Facility shortcut entries keyed as "type,name" with the type lowercased. The
     * FacilityComparator passed in onCreate sets their order, and that order decides which icon
     * lands in which grid slot.
     */
    private TreeMap facilityEntries;
    /**
     * Number of facility icon rows: 0 with no entries, 1 for up to four entries, and 2 for more
     * than four.
     */
    private int sectionCount;
    private boolean hasTypeFilter;
    /**
     * Latest location fix. The code uses it only when it has a map key and is under 60000 ms old.
     */
    private MeridianLocation lastLocation;
    public static final String GROUPED_RESTROOM = "grouped.restroom";

    /**
     * Backs the results list with three row kinds. A header row labels the recents, a facility row
     * holds four shortcut icons, and a link row shows one search result or recent link.
     */
    class LinksAdapter extends RecyclerView.Adapter {
        private final int headerViewType = 0;
        private final int linkViewType = 1;
        private final int facilityViewType = 2;

        /**
         * The first entry of the matching type in TreeMap order supplies the color. With no match,
         * the gray color is returned.
         */
        int facilityColor(Facility.Type type) {
            List<Facility> facilities = new ArrayList<>(facilityEntries.values());
            if (facilities != null && !facilities.isEmpty()) {
                for (Facility facility : facilities) {
                    // Matching is by enum name. The grouped restroom entry has type RESTROOM_ADA,
                    // so a restroom_ada result takes that group's color.
                    if (facility.getType().name().equals(type.name()))
                        return facility.getColor();
                }
            }
            return ContextCompat.getColor(getContext(), R.color.mr_md_gray_600);
        }

        /**
         * With results present, there is one row per result. Otherwise the count is the facility
         * rows, plus one header and every recent link when any exist. For example, six facilities
         * (sectionCount 2) and three recents give 2 + 1 + 3 = 6 rows. With no facilities and no
         * recents the list is empty.
         */
        @Override
        public int getItemCount() {
            int size = 0;

            if (searchResults != null && searchResults.size() > 0) {
                size = searchResults.size();
            } else {
                size += sectionCount;
                if (recentLinks != null && recentLinks.size() > 0)
                    size += recentLinks.size() + 1;
            }

            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Without results, positions below sectionCount are facility rows, position
            // sectionCount is the "Recent" header, and later positions are recent links. For
            // example, with sectionCount 2, positions 0 and 1 are icons, 2 is the header, and 3
            // onward are links.
            if (searchResults != null && searchResults.size() > 0)
                return linkViewType;

            if (sectionCount > 0 && position < sectionCount)
                return facilityViewType;

            if (position == sectionCount)
                return headerViewType;
            else
                return linkViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row always shows the fixed "recent" label in the primary color, with its
            // separator hidden.
            if (holder instanceof SectionTitleHolder) {
                SectionTitleHolder sectionTitleHolder = (SectionTitleHolder) holder;
                sectionTitleHolder.nameText.setText(getString(R.string.mr_recent));
                if (getActivity() != null)
                    sectionTitleHolder.nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
                sectionTitleHolder.separator.setVisibility(View.INVISIBLE);
            } else if (getItemViewType(position) == facilityViewType) {
                FacilityIconsHolder facilityHolder = (FacilityIconsHolder) holder;

                // Each facility row fills four slots. Slot i of row position takes entry
                // position*4+i in TreeMap order, so row 1, slot 2 shows entry 6. Slots past the
                // last entry are hidden.
                for (int i = 0; i < 4; i++) {
                    if (facilityEntries.size() > position * 4 + i) {
                        List<Facility> facilities = new ArrayList<>(facilityEntries.values());
                        Facility facility = facilities.get(position * 4 + i);

                        facilityHolder.iconTitles[i].setTextColor(Color.BLACK);
                        facilityHolder.iconTitles[i].setText(facility.getName());
                        facilityHolder.iconContainers[i].setVisibility(View.VISIBLE);

                        Icons.Type iconType = Icons.Type.fromString(facility.getType().toString());
                        facilityHolder.iconViews[i].setImageDrawable(iconType.getIconDrawable(getContext(), 12));
                        ColorUtil.tintBackground(facilityHolder.iconBackgrounds[i], facility.getColor());

                        // The asset (tags) entry opens the tag label list instead of running a
                        // facility search.
                        if (facility.getType().equals(Facility.Type.ASSET)) {
                            facilityHolder.iconContainers[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OpenLinkEvent.link(Link.forTagLabelList()).post();
                                }
                            });
                        } else {
                            facilityHolder.iconContainers[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opening nearest amenities needs a map. The current mapKey
                                    // comes first, then a location fix under a minute old that has
                                    // a map key. With neither, no link is opened, but the facility
                                    // search below still runs.
                                    if (mapKey != null) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), mapKey, facility.getType(), facility.getCategory())).post();
                                    } else if (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), lastLocation.getMapKey(), facility.getType(), facility.getCategory())).post();
                                    }
                                    String query;
                                    // The grouped restroom entry searches all seven restroom types
                                    // in one query. Any other entry filters by its lowercased type
                                    // name, so ELEVATOR gives "is_facility=true AND
                                    // type=elevator".
                                    if (facility.getType() == Facility.Type.RESTROOM_ADA && facility.getCategory().equals("grouped.restroom")) {
                                        query = "is_facility=true AND (type=restroom_women OR type=restroom_men OR type=restroom OR type=restroom_men_ada OR type=restroom_women_ada OR type=restroom_family OR type=restroom_ada)";
                                    } else {
                                        query = "is_facility=true" + " AND type=" + facility.getType().name().toLowerCase();
                                    }
                                    SearchEvent.forQuery(query, true).post();
                                    // Set before setQuery so that showing the facility name in the
                                    // box does not schedule a second, text-based search. Passing
                                    // false keeps the view from submitting.
                                    suppressQueryChange = true;
                                    searchView.setQuery(facility.getName(), false);
                                }
                            });
                        }
                    } else {
                        facilityHolder.iconTitles[i].setVisibility(View.INVISIBLE);
                        facilityHolder.iconContainers[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                ViewHolder viewHolder = (ViewHolder) holder;

                final Link link;
                if (searchResults != null && searchResults.size() > 0) {
                    link = (Link) searchResults.get(position);
                } else {
                    // Recent links start after the facility rows and the header. With sectionCount
                    // 1, position 2 maps to recentLinks index 0.
                    link = (Link) recentLinks.get(position - sectionCount - 1);
                }
                boolean isDisabled = link.isDisabled();
                // The distance is truncated to whole meters, so anything under one meter becomes 0
                // and its distance label stays hidden.
                final int meters = (int) link.getDistance();

                // Holders are recycled, so the icon, badge and distance visibility is reset before
                // each bind, and a reused row does not keep the previous link's state.
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.iconContainer.setVisibility(View.INVISIBLE);
                viewHolder.distance.setVisibility(View.GONE);

                // Placemark rows replace the plain icon with a tinted facility badge. Disabled
                // placemarks get the generic icon on the disabled color.
                if (link.getKind() == Link.Kind.PLACEMARK || link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_placemark);
                    if (link.isDisabled()) {
                        viewHolder.facilityIcon.setImageDrawable(Icons.Type.GENERIC.getIconDrawable(getContext(), 12));
                        viewHolder.iconContainer.setVisibility(View.VISIBLE);
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                        if (getContext() != null) {
                            ColorUtil.tintBackground(viewHolder.iconBackground, ContextCompat.getColor(getContext(), R.color.mr_icon_disabled), 255);
                        }

                    } else {
                        Facility.Type type = link.getFacilityType();
                        // Type shortcut rows always use the generic icon and overwrite the link's
                        // color with gray, whatever type the placemark has.
                        if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                            type = Facility.Type.GENERIC;
                            if (getContext() != null) {
                                link.setColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                            }
                        }
                        if (type != null) {
                            Icons.Type iconType = Icons.Type.fromString(type.toString());
                            viewHolder.facilityIcon.setImageDrawable(iconType.getIconDrawable(getContext(), 12));
                            viewHolder.iconContainer.setVisibility(View.VISIBLE);
                            viewHolder.icon.setVisibility(View.INVISIBLE);
                            // A link color of -1 falls back to the color of the first facility
                            // entry with the same type, which is gray when none matches.
                            if (link.getColor() == -1) {
                                ColorUtil.tintBackground(viewHolder.iconBackground, facilityColor(type));
                            } else {
                                ColorUtil.tintBackground(viewHolder.iconBackground, link.getColor(), 255);
                            }
                        }
                    }
                } else if (link.getKind() == Link.Kind.ASSETBEACON) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_tag2);
                } else if (link.getKind() == Link.Kind.BEACONTAG) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_tag_label);
                }
                viewHolder.title.setText(link.getName());
                if (getContext() != null) {
                    ColorUtil.tintImageView(viewHolder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                    viewHolder.title.setTextColor(isDisabled ? ContextCompat.getColor(getContext(), R.color.mr_icon_disabled) : Color.BLACK);
                }

                // Enabled links with a nonzero distance show it in the default unit. Metric
                // locales show whole meters. Other locales convert with UnitLocale and truncate,
                // so 2.9 feet shows as 2. Any value below 1 shows as 1.
                if (!isDisabled && meters != 0) {
                    viewHolder.distance.setVisibility(View.VISIBLE);
                    if (UnitLocale.getDefault() == UnitLocale.Metric) {
                        if (Double.compare(meters, 1) < 0) {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_meter, 1));
                        } else {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_meter, meters));
                        }
                    } else {
                        double feet = UnitLocale.metersToDefaultDistanceMeasure(meters);
                        if (Double.compare(feet, 1) < 0) {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_feet, 1));
                        } else {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_feet, (int) feet));
                        }
                    }
                }

                // The details line is chosen in order: disabled text first, then the description
                // of a type shortcut, then the map breadcrumb. It is hidden when there is no
                // breadcrumb.
                if (getContext() != null) {
                    viewHolder.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                }
                if (isDisabled) {
                    viewHolder.details.setText(getString(R.string.mr_disabled_text));
                    if (getContext() != null) {
                        viewHolder.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                    }
                    viewHolder.details.setVisibility(View.VISIBLE);
                } else if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                    viewHolder.details.setText(link.getDescription());
                    viewHolder.details.setVisibility(View.VISIBLE);
                }
                else if (Strings.isNullOrEmpty(link.getMapInfo())) {
                    viewHolder.details.setVisibility(View.GONE);
                } else {
                    viewHolder.details.setText(link.getMapInfo());
                    viewHolder.details.setVisibility(View.VISIBLE);
                }

                // A click saves links that have an id into the recents of the current app, hides
                // the keyboard, drops the sheet to partial height, and opens the link, marked as
                // coming from search, with the tapped view.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (link.getId() != null) {
                            saveRecentLink(link, mapKey.getParent());
                        }
                        hideKeyboard(getContext());
                        BottomSheetEvent.showPartial(true).post();
                        OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                        // Choosing a placemark-type shortcut narrows the current results to links
                        // on the current map with the same facility type. It then re-posts them,
                        // which redraws the list. Links without a map key are dropped, and every
                        // remaining link must have a facility type for these filters.
                        if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                            searchResults.remove(link);
                            searchResults.removeIf(e -> ((Link) e).getMapKey() == null || !((Link) e).getMapKey().equals(mapKey));
                            searchResults.removeIf(e -> !((Link) e).getFacilityType().equals(link.getFacilityType()));
                            suppressQueryChange = true;
                            searchView.setQuery(link.getTitle(), false);
                            new SearchResultsEvent(searchResults, searchQuery).post();
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == headerViewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mr_list_section_title, viewGroup, false);
                holder = new SectionTitleHolder(layout);
            } else if (viewType == facilityViewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mr_search_facility_item, viewGroup, false);
                holder = new FacilityIconsHolder(layout);
            } else {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mr_search_list_item, viewGroup, false);
                holder = new ViewHolder(layout);
            }
            return holder;
        }

        /**
         * Row holder for one link. iconContainer, iconBackground and facilityIcon form the tinted
         * facility badge that replaces the plain icon for placemarks.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView icon;
            TextView title;
            TextView details;
            TextView distance;

            RelativeLayout iconContainer;
            ImageView iconBackground;
            ImageView facilityIcon;


            public ViewHolder(RelativeLayout layout) {
                super(layout);
                container = layout;
                icon = (ImageView) layout.findViewById(R.id.fs_li_icon);
                title = (TextView) layout.findViewById(R.id.fs_li_link_title);
                details = (TextView) layout.findViewById(R.id.fs_li_link_details);
                distance = (TextView) layout.findViewById(R.id.fs_li_link_distance);
                iconContainer = (RelativeLayout)layout.findViewById(R.id.fs_icon_container);
                iconBackground = (ImageView)layout.findViewById(R.id.fs_icon_background);
                facilityIcon = (ImageView)layout.findViewById(R.id.fs_facility_icon);
            }
        }

        /**
         * Holds the four icon slots found by fixed ids 0 to 3. They match the four entries per row
         * that the bind step fills.
         */
        class FacilityIconsHolder extends RecyclerView.ViewHolder {
            RelativeLayout[] iconContainers;
            ImageView[] iconViews;
            ImageView[] iconBackgrounds;
            TextView[] iconTitles;

            FacilityIconsHolder(LinearLayout layout) {
                super(layout);
                iconContainers = new RelativeLayout[4];
                iconViews = new ImageView[4];
                iconBackgrounds = new ImageView[4];
                iconTitles = new TextView[4];


                iconContainers[0] = (RelativeLayout)layout.findViewById(R.id.fs_facility_icon_0);
                iconContainers[1] = (RelativeLayout)layout.findViewById(R.id.fs_facility_icon_1);
                iconContainers[2] = (RelativeLayout)layout.findViewById(R.id.fs_facility_icon_2);
                iconContainers[3] = (RelativeLayout)layout.findViewById(R.id.fs_facility_icon_3);

                for (int i=0; i<4; i++) {
                    iconViews[i] = (ImageView)iconContainers[i].findViewById(R.id.fs_facility_icon_view);
                    iconBackgrounds[i] = (ImageView)iconContainers[i].findViewById(R.id.fs_facility_icon_background);
                    iconTitles[i] = (TextView) iconContainers[i].findViewById(R.id.fs_facility_icon_title);
                }
            }
        }

        /**
         * Holder for the section title row. Only the recents header uses it.
         */
        class SectionTitleHolder extends RecyclerView.ViewHolder {
            View separator;
            TextView nameText;

            SectionTitleHolder(RelativeLayout layout) {
                super(layout);
                separator = layout.findViewById(R.id.fel_section_separator);
                nameText = (TextView) layout.findViewById(R.id.fel_section_name);
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor for recreation. Configuration arrives
     * through the arguments Bundle that newInstance builds.
     */
    public SearchBottomSheet() { }

    /**
     * Uses the results list's window token, so it works only after onViewCreated has bound
     * resultsList. Clearing the search focus also ends the focused state that expanded the sheet.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(resultsList.getWindowToken(), 0);
        searchView.clearFocus();
    }

    /**
     * Moves the link to the front of the app's recent list, replacing any entry whose id matches
     * case-insensitively, and keeps at most five. For example, saving C to [A,B,C,D,E] gives
     * [C,A,B,D,E], and saving F gives [F,A,B,C,D]. The list is then serialized and stored back
     * under the app's id.
     */
    private void saveRecentLink(Link link, EditorKey appKey) {
        ArrayList list = loadRecentLinks(appKey);

        Link lookup = null;
        for (Link item : (ArrayList<Link>) list) {
            if (item.getId().equalsIgnoreCase(link.getId())) {
                lookup = item;
            }
        }
        if (lookup != null) {
            list.remove(lookup);
        }
        list.add(0, link);

        while (list.size() > 5) {
            list.remove(5);
        }

        JSONArray arr = new JSONArray();
        for (int i=0; i < list.size(); i++) {
            try {
                // A link that fails to serialize is logged and left out, so the stored list can be
                // shorter than the in-memory one.
                arr.put(((Link) list.get(i)).JSONSerialize());
            } catch (Exception e) {
                logger.w("Error serializing link", e);
            }
        }

        // The whole map is reloaded and rewritten so that recents stored for other app ids are
        // kept in the single preference string.
        Map map = loadRecentSearches(getContext());
        map.put(appKey.getId(), arr.toString());

        SharedPreferences sp = getContext().getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        JSONObject json = new JSONObject(map);
        ed.putString("Meridian.SearchBottomSheet.RecentSearch", json.toString());
        ed.apply();
    }

    /**
     * Reads the JSON array stored under the app id and rebuilds each link with the current
     * mapKey's parent. A parse failure is logged and returns the links read up to that point.
     */
    private ArrayList loadRecentLinks(EditorKey appKey) {
        ArrayList list = Lists.newArrayList();
        try {
            Map map = loadRecentSearches(getContext());
            String json = (String)map.get(appKey.getId());
            if (!Strings.isNullOrEmpty(json)) {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    list.add(Link.fromJSON(arr.getJSONObject(i), mapKey.getParent()));
                }
            }
        } catch (Exception e) {
            logger.w("Error de-serializing link", e);
        }
        return list;
    }

    /**
     * Parses the preference string into a map of key to JSON array string. A missing or unparsable
     * value throws inside the try, and the exception is swallowed, so the result is an empty map.
     */
    private static Map loadRecentSearches(Context ctx) {
        ConcurrentHashMap map = new ConcurrentHashMap();
        try {
            SharedPreferences sp = ctx.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
            JSONObject json = new JSONObject(sp.getString("Meridian.SearchBottomSheet.RecentSearch", ""));

            Iterator keys = json.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    map.put(key, json.getString(key));
                }
            }
        } catch (Exception ignored) { }
        return map;
    }

    /**
     * With a key, removes only the entry stored under that key's id. With null, removes every
     * entry. In both cases the result is written back under the same preference key.
     */
    public static void clearSearchRecents(EditorKey mapKey, Context ctx) {

        Map map = loadRecentSearches(ctx);

        if (mapKey != null) {
            map.remove(mapKey.getId());
        } else {
            map.clear();
        }

        SharedPreferences sp = ctx.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        JSONObject json = new JSONObject(map);
        ed.putString("Meridian.SearchBottomSheet.RecentSearch", json.toString());
        ed.apply();
    }

    /**
     * Packs the map id, app key, map infos, facilities and optional priority types into the
     * arguments. The map and list are cast to Serializable, so the objects passed in must be
     * serializable at runtime, and key must not be null.
     */
    public static SearchBottomSheet newInstance(EditorKey key, List<Facility> facilities, Map<String, MapInfo> mapInfoMap, ArrayList<Facility.Type> priorityFacilities) {
        SearchBottomSheet sheet = new SearchBottomSheet();
        Bundle args = sheet.getArguments();
        if (args == null)
            args = new Bundle();
        args.putSerializable("meridian.SearchBottomSheet.MapKey", key.getId());
        args.putSerializable("meridian.SearchBottomSheet.AppKey", key.getParent());
        args.putSerializable("meridian.SearchBottomSheet.MapInfoKey", (Serializable)mapInfoMap);
        args.putSerializable("meridian.SearchBottomSheet.FacilitiesKey", (Serializable)facilities);
        if (priorityFacilities != null)
            args.putSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey", priorityFacilities);
        sheet.setArguments(args);

        return sheet;
    }

    /**
     * Cancels any of the three searches still running, so that late callbacks from them do not
     * post results.
     */
    protected void cancelRequests() {
        if (localSearch != null)
            localSearch.cancel();
        if (assetSearchRequest != null)
            assetSearchRequest.cancel();
        if (searchRequest != null)
            searchRequest.cancel();
    }

    /**
     * Rebuilds mapKey from the arguments, then fills facilityEntries in comparator order. It adds
     * an optional tags entry, adds every restroom type as one grouped entry, and adds the
     * remaining facilities allowed by the priority filter. Finally it derives sectionCount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            EditorKey appKey = (EditorKey)getArguments().getSerializable("meridian.SearchBottomSheet.AppKey");
            String mapKeyId = (String)getArguments().getSerializable("meridian.SearchBottomSheet.MapKey");
            mapInfos = (Map)getArguments().getSerializable("meridian.SearchBottomSheet.MapInfoKey");
            List<Facility> facilities = (List<Facility>)getArguments().getSerializable("meridian.SearchBottomSheet.FacilitiesKey");
            ArrayList<Facility.Type> priorityTypes = (ArrayList<Facility.Type>)getArguments().getSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey");

            // An empty or missing map id means there is no current map, so mapKey stays null until
            // a MapChangedEvent sets it.
            if (!Strings.isNullOrEmpty(mapKeyId))
                mapKey = new EditorKey(mapKeyId, appKey);
            else
                mapKey = null;
            // Priority types are lowercased to match the lowercased type prefix of the "type,name"
            // keys that the comparator checks.
            if (priorityTypes != null && priorityTypes.size() > 0) {
                String[] defaultPriorityTypes = new String[priorityTypes.size()];
                int i = 0;
                for (Facility.Type t : priorityTypes) {
                    defaultPriorityTypes[i] = t.toString().toLowerCase();
                    i++;
                }
                hasTypeFilter = true;
                facilityEntries = new TreeMap(new FacilityComparator(defaultPriorityTypes));
            }
            else {
                hasTypeFilter = false;
                facilityEntries = new TreeMap(new FacilityComparator());
            }
            // The tags entry is added only when the SKU shows tags and either no filter was given
            // or the filter includes ASSET.
            if (Sku.getShared().showTags() && (!hasTypeFilter || (hasTypeFilter && priorityTypes.contains(Facility.Type.ASSET)))) {
                Facility assets = new Facility();
                assets.setType(Facility.Type.ASSET);
                assets.setName(getString(R.string.mr_tags));
                assets.setColor(R.color.mr_md_gray_600);
                facilityEntries.put(assets.getType().name().toLowerCase() + "," + getString(R.string.mr_tags), assets);
            }
            if (facilities != null && !facilities.isEmpty()) {
                boolean added = false;  // all restroom types share a single grouped restroom entry
                for (Facility facility : facilities) {
                    // The first facility whose type name contains "restroom" creates the group.
                    // The group is named after that facility's category and uses its color. Later
                    // restroom facilities are skipped, even when the filter kept the group out.
                    if (facility.getType().name().toLowerCase().contains("restroom")) {
                        if (!added) {
                            Facility group = new Facility();
                            group.setType(Facility.Type.RESTROOM_ADA);
                            group.setName(facility.getCategory());
                            group.setColor(facility.getColor());
                            group.setCategory(GROUPED_RESTROOM);
                            if (!hasTypeFilter || (hasTypeFilter && priorityTypes != null && priorityTypes.contains(Facility.Type.RESTROOM))) {
                                facilityEntries.put(group.getType().name().toLowerCase() + "," + group.getName(), group);
                            }
                            added = true;
                        }
                    } else if (!hasTypeFilter || (hasTypeFilter && priorityTypes != null && priorityTypes.contains(facility.getType()))) {
                        // TreeMap put uses the comparator. A later entry in the same priority
                        // class with the same name part compares as 0, so it replaces the earlier
                        // value.
                        facilityEntries.put(facility.getType().name().toLowerCase() + "," + facility.getName(), facility);
                    }
                }
            }
            // One row holds up to four icons and a second row is added above four. With nine
            // entries, sectionCount is 2 and binding reaches index 7 at most.
            sectionCount = 0;
            if (facilityEntries.size() > 0) {
                sectionCount++;
                if(facilityEntries.size() > 4)
                    sectionCount++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() != null && mapKey != null)
            locationManager = new MeridianLocationManager(getContext(),  mapKey.getParent(), this);

        return inflater.inflate(R.layout.mr_search_bottomsheet, container, false);
    }

    /**
     * These location manager callbacks are left empty. Only onLocationUpdate changes state.
     */
    @Override
    public void onEnableBluetoothRequest() {

    }

    @Override
    public void onEnableGPSRequest() {

    }

    @Override
    public void onEnableWiFiRequest() {

    }

    @Override
    public void onLocationError(Throwable throwable) {

    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapChangedEvent(MapChangedEvent evt) {
        mapKey = evt.getMapKey();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUIEvent(SearchResultsEvent evt) {
        progressBar.setVisibility(View.GONE);
        if (evt.noResultsOnMap) {
            MapInfo info = (MapInfo) mapInfos.get(mapKey.getId());
            String mapName = "Current Floor";
            if (info != null) {
                mapName = info.getName();
            }
            noResultsOnFloorText.setVisibility(View.VISIBLE);
            noResultsOnFloorText.setText(getString(R.string.mr_search_no_amenities_on_floor, mapName));
        } else {
            noResultsOnFloorText.setVisibility(View.GONE);
        }

        searchResults = evt.links;
        if (searchResults == null || searchResults.isEmpty()) {
            searchResults = Lists.newArrayList();
            if (!Strings.isNullOrEmpty(evt.query)) {
                resultsList.setVisibility(View.GONE);
                noResultsText.setText(getString(R.string.mr_search_no_results, evt.query));
                noResultsText.setVisibility(View.VISIBLE);
            } else {
                resultsList.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
            }
        } else {
            resultsList.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (locationManager != null) {
            if (locationManager.getLastLocation() != null && locationManager.getLastLocation().getAgeMillis() < 60000)
                lastLocation = locationManager.getLastLocation();
        }

        recentLinks = loadRecentLinks(mapKey.getParent());
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onSearchEvent(final SearchEvent evt) {

        searchQuery = evt.getQuery().trim();

        if (localSearch != null)
            localSearch.cancel();
        if (assetSearchRequest != null)
            assetSearchRequest.cancel();
        if (searchRequest != null)
            searchRequest.cancel();

        if (Strings.isNullOrEmpty(searchQuery)) {
            SearchResultsEvent.create(null, searchQuery).post();
            return;
        }

        final List links = new ArrayList();

        // Type shortcuts are offered only for queries of three or more characters when the event
        // does not ask for the on-map check. A type matches by case-insensitive prefix, so "ele"
        // matches "Elevator". "Exclusion Area" is skipped.
        if (!evt.showNoResultsOnMap() && searchQuery.length() >= 3) {
            if (mapKey != null || (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000)) {
                EditorKey key;
                if (mapKey != null) {
                    key = mapKey;
                } else {
                    key = lastLocation.getMapKey();
                }
                // The breadcrumb is "group - name" when the map has a group name, and just the map
                // name otherwise.
                MapInfo info = (MapInfo) mapInfos.get(key.getId());
                String infoBreadCrumb = info.getName();
                if (!Strings.isNullOrEmpty(info.getGroupName())) {
                    infoBreadCrumb = info.getGroupName() + " - " + info.getName();
                }
                HashMap<String, MapSheetFragment.PlacemarkCountTuple> placemarkTypes = MapSheetFragment.getPlacemarkTypesForMap(key.getId());
                if (placemarkTypes != null) {
                    for (String placemarkType : placemarkTypes.keySet()) {
                        if (placemarkType.toLowerCase().startsWith(searchQuery.toLowerCase())) {
                            MapSheetFragment.PlacemarkCountTuple currentCount = placemarkTypes.get(placemarkType);
                            if (currentCount != null && !placemarkType.equalsIgnoreCase("Exclusion Area")) {
                                // The shortcut's description shows the placemark count and the
                                // breadcrumb. Types starting with "restroom" carry the grouped
                                // restroom category.
                                links.add(Link.forPlacemarkTypeOnMap(placemarkType, placemarkType, key, currentCount.getPlacemark(), getString(R.string.mr_search_show_results_on_floor, currentCount.count, infoBreadCrumb), currentCount.getPlacemark().getType().startsWith("restroom") ? GROUPED_RESTROOM : null));

                            }
                        }
                    }
                }
            }
        }

        // Local search path, used when there is a fresh fix with a map key. It finds up to 10
        // placemarks near the location, then chains an asset search of up to 50 results onto the
        // same list. A single-element array holds onMapEmpty so the anonymous listeners can clear
        // it.
        if (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000) {
            final boolean[] onMapEmpty = {true};
            localSearch = new LocalSearch.Builder().setApp(mapKey.getParent())
                    .setQuery(searchQuery + " AND (kind:placemark AND NOT type:exclusion_area)")
                    .setLimit(10)
                    .setLocation(lastLocation)
                    .setListener(new LocalSearch.LocalSearchListener() {
                        @Override
                        public void onSearchComplete(LocalSearchResponse response) {
                            // Results without a placemark are skipped. The breadcrumb comes from
                            // the placemark key's parent, and a result on the current map clears
                            // onMapEmpty when the event asked for that check.
                            for (LocalSearchResult result : response.getResults()) {
                                if (result.getPlacemark() == null)
                                    continue;
                                MapInfo info = null;
                                String mapInfo = null;
                                if (result.getPlacemark().getKey() != null && result.getPlacemark().getKey().getParent() != null) {
                                    info = (MapInfo) mapInfos.get(result.getPlacemark().getKey().getParent().getId());
                                    if (info != null) {
                                        if (evt.showNoResultsOnMap() && mapKey != null && info.getKey().equals(mapKey))
                                            onMapEmpty[0] = false;
                                        mapInfo = info.getName();
                                        if (!Strings.isNullOrEmpty(info.getGroupName()))
                                            mapInfo = info.getGroupName() + " - " + info.getName();
                                    }
                                }
                                Link link = Link.fromAmenitiesPlacemark(result.getPlacemark(), result.getDistance(), mapInfo);
                                links.add(link);
                            }

                            // The asset search starts only after the local results arrive, so the
                            // final list holds placemarks first, then tags, and is posted once the
                            // asset search completes.
                            assetSearchRequest = new SearchRequest.Builder()
                                    .setAppKey(mapKey.getParent())
                                    .setQuery(searchQuery + " AND ((kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)")
                                    .setLimit(50)
                                    .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                                        @Override
                                        public void onResponse(SearchResponse response) {
                                            for (SearchResult result : response.getResults()) {
                                                if (result.getType() == SearchResult.ResultType.MAP)
                                                    continue;
                                                Link link = Link.forSearchResult(result);
                                                if (link.getMapKey() != null) {
                                                    MapInfo info = (MapInfo) mapInfos.get(link.getMapKey().getId());
                                                    if (info != null) {
                                                        if (evt.showNoResultsOnMap() && mapKey != null && info.getKey().equals(mapKey))
                                                            onMapEmpty[0] = false;
                                                        String mapInfo = info.getName();
                                                        if (!Strings.isNullOrEmpty(info.getGroupName()))
                                                            mapInfo = info.getGroupName() + " - " + info.getName();
                                                        link.setMapInfo(mapInfo);
                                                    }
                                                }
                                                // Facility results are kept only when they have a
                                                // name of their own that differs from their type
                                                // name. Non-facility results are always kept.
                                                if (!link.isFacility() || (!Strings.isNullOrEmpty(link.getName()) && !link.getName().equals(link.getTypeName()))) {
                                                    links.add(link);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            // noResultsOnMap is true only when the event asked for
                                            // the check and no result landed on the current map.
                                            new SearchResultsEvent(links, searchQuery, evt.showNoResultsOnMap() && onMapEmpty[0]).post();
                                        }
                                    }).setErrorListener(new MeridianRequest.ErrorListener() {

                                        @Override
                                        public void onError(Throwable error) {
                                            logger.d("Error", error);
                                            // If the asset search fails, the placemarks already
                                            // gathered are still posted, without the on-map flag.
                                            new SearchResultsEvent(links, searchQuery).post();
                                        }

                                    }).build();
                            assetSearchRequest.sendRequest();
                        }

                        @Override
                        public void onSearchError(Throwable error) {
                            logger.d("local search error: " + error);
                            // A failed local search posts null links, which shows the no-results
                            // text for the query.
                            new SearchResultsEvent(null, searchQuery).post();
                        }
                    }).build();
            localSearch.start();
        } else {
            // Server search path: one request covers placemarks, asset beacons and tag beacons.
            // Unpublished maps are excluded unless the shared flag allows them. For "desk" with
            // the flag off, the query reads "desk AND ((kind:placemark  AND is_map_published=true
            // AND NOT is_searchable=false AND NOT type:exclusion_area) OR (kind:assetbeacon AND
            // NOT is_control_tag:true) OR kind:beacontag)".
            final String includeMaps = Meridian.getShared().showUnpublishedMaps() ? "" : " AND is_map_published=true";
            final String searchQueryStr = "(kind:placemark " + includeMaps + " AND NOT is_searchable=false AND NOT type:exclusion_area)";
            final String secondQueryStr = " AND (" + searchQueryStr + " OR (kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)";
            final boolean[] onMapEmpty = {true};
            searchRequest = new SearchRequest.Builder()
                    .setAppKey(mapKey.getParent())
                    .setQuery(searchQuery + secondQueryStr)
                    .setLimit(50)
                    .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                        @Override
                        public void onResponse(SearchResponse response) {
                            // Map results are skipped. Facilities need a non-empty name, and
                            // outdoor areas need a name that differs from their type name.
                            // Everything else is appended with its breadcrumb.
                            for (SearchResult result : response.getResults()) {
                                if (result.getType() == SearchResult.ResultType.MAP)
                                    continue;
                                Link link = Link.forSearchResult(result);
                                if (link.getMapKey() != null) {
                                    MapInfo info = (MapInfo) mapInfos.get(link.getMapKey().getId());
                                    if (info != null) {
                                        if (evt.showNoResultsOnMap() && mapKey != null && info.getKey().equals(mapKey))
                                            onMapEmpty[0] = false;
                                        String mapInfo = info.getName();
                                        if (!Strings.isNullOrEmpty(info.getGroupName()))
                                            mapInfo = info.getGroupName() + " - " + info.getName();
                                        link.setMapInfo(mapInfo);
                                    }
                                }
                                if (link.isFacility()) {
                                    if (Strings.isNullOrEmpty(link.getName()))
                                        continue;
                                } else if (link.getFacilityType() == Facility.Type.OUTDOOR_AREA) {
                                    if (Strings.isNullOrEmpty(link.getName()) || link.getName().equals(link.getTypeName())) {
                                        continue;
                                    }
                                }
                                links.add(link);
                            }
                        }

                        @Override
                        public void onComplete() {
                            new SearchResultsEvent(links, searchQuery, evt.showNoResultsOnMap() && onMapEmpty[0]).post();
                        }

                    }).setErrorListener(new MeridianRequest.ErrorListener() {

                        @Override
                        public void onError(Throwable error) {
                            logger.d("Error", error);
                            // On error, any results gathered from earlier pages are dropped and
                            // null links are posted.
                            new SearchResultsEvent(null, searchQuery).post();
                        }

                    }).build();
            searchRequest.sendRequest();
        }
        // show loading...
        resultsList.setVisibility(View.GONE);
        // The list and no-results text stay hidden and the progress bar stays visible until
        // onRefreshUIEvent handles the SearchResultsEvent.
        noResultsText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationManager != null)
            locationManager.startListeningForLocation();
        BottomSheetStateEvent.setState(7).post();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null)
            locationManager.stopListeningForLocation();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.fs_progress);
        noResultsText = (TextView) view.findViewById(R.id.fs_no_results_text);
        noResultsOnFloorText = (TextView) view.findViewById(R.id.mr_no_results_on_floor_text);
        searchView = (SearchView) view.findViewById(R.id.mr_searchview);

        resultsList = (RecyclerView) view.findViewById(R.id.fs_list);
        resultsList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        resultsList.setAdapter(adapter);
        resultsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list keep handling the touch, so scrolling still works
                // while the keyboard is hidden.
                hideKeyboard(view.getContext());
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Debounce: each text change removes the pending runnable and schedules a new one 700
            // ms later. Typing "c", "ca", "caf" with gaps under 700 ms therefore searches only
            // "caf".
            final Handler handler = new Handler();
            Runnable pendingSearch;

            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard(view.getContext());
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // A programmatic setQuery consumes the flag here. The next real edit behaves
                // normally.
                if (suppressQueryChange) {
                    suppressQueryChange = false;
                } else if (TextUtils.isEmpty(query)) {
                    if (pendingSearch != null) {
                        handler.removeCallbacks(pendingSearch);
                    }
                    // Clearing the text cancels any pending search, clears the link on the map,
                    // and posts empty results so the shortcuts and recents return.
                    OpenLinkEvent.link(Link.clearSearch()).post();
                    new SearchResultsEvent(null, null).post();
                } else {
                    if (pendingSearch != null) {
                        handler.removeCallbacks(pendingSearch);
                    }
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            SearchEvent.forQuery(query).post();
                        }
                    };
                    handler.postDelayed(pendingSearch, 700);
                }
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the search box asks for the sheet at full height.
                if (hasFocus) {
                    BottomSheetEvent.showFull(false).post();
                }
            }
        });
    }

    /**
     * Carries the links, or null for none, and the query used for the no-results text.
     * noResultsOnMap stays false unless the three-argument constructor sets it.
     */
    static class SearchResultsEvent extends BaseEvent {
        List<Link> links;
        String query;
        boolean noResultsOnMap;

        SearchResultsEvent(List<Link> links, String query) {
            this.links = links;
            this.query = query;
        }

        static SearchResultsEvent create(List<Link> links, String query) {
            return new SearchResultsEvent(links, query);
        }

        SearchResultsEvent(List<Link> links, String query, boolean noResultsOnMap) {
            this.links = links;
            this.query = query;
            this.noResultsOnMap = noResultsOnMap;
        }

        static SearchResultsEvent create(List<Link> links, String query, boolean noResultsOnMap) {
            return new SearchResultsEvent(links, query, noResultsOnMap);
        }
    }

    /**
     * Orders "type,name" keys so that priority types come before all others, and by name within
     * each group. With the default list, "elevator,Lift" sorts before "atm,Cash" because only
     * elevator is a priority type.
     */
    class FacilityComparator implements Comparator {
        String[] defaultPriorityTypes = new String[]{
                "aed", "customer_service", "elevator", "emergency_dept", "exit", "first_aid", "changing_station",
                "information", "nursing_station", "pet_relief", "restroom", "restroom_men_ada", "restroom_men",
                "restroom_women_ada", "restroom_women", "restroom_family", "restroom_ada", "security", "water_fountain"
        };

        /**
         * The no-argument constructor keeps this default set. The array constructor replaces it
         * with the given types.
         */
        Set priorityTypes = new HashSet(Arrays.asList(defaultPriorityTypes));

        FacilityComparator() { }
        FacilityComparator(String[] typesList) {
            priorityTypes = new HashSet(Arrays.asList(typesList));
        }

        /**
         * Boolean.compare(p2, p1) returns -1 when only the first key is a priority type, which
         * puts it first. When both keys are in the same group, the names are compared with
         * String.compareTo, so two equal names give 0. An empty first key or empty first name
         * returns 2, and an empty second key returns 1.
         */
        public int compareKeys(String s1, String s2) {

            if (Strings.isNullOrEmpty(s1)) {
                return 2;
            } else {
                String[] key1 = s1.split(",");
                if (!Strings.isNullOrEmpty(s2)) {
                    String[] key2 = s2.split(",");
                    // When "restroom" is a priority type, every restroom variant counts as
                    // "restroom". For example, "restroom_ada,Restrooms" is then ranked as a
                    // priority entry.
                    if (key1[0].contains("restroom") && priorityTypes.contains("restroom")) {
                        key1[0] = "restroom";
                    }
                    if (key2[0].contains("restroom") && priorityTypes.contains("restroom")) {
                        key2[0] = "restroom";
                    }
                    int c = Boolean.compare(priorityTypes.contains(key2[0]), priorityTypes.contains(key1[0]));
                    if (c == 0) {
                        if(!Strings.isNullOrEmpty(key1[1])) {
                            return key1[1].compareTo(key2[1]);
                        }
                        return 2;
                    }
                    return c;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int compare(Object s1, Object s2) {
            return compareKeys((String)s1, (String)s2);
        }
    }
}
