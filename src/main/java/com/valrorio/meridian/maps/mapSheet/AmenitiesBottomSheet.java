/*
 * Shows a list of amenity links in a bottom sheet. newInstance packs the title, links, on-map
 * flag, map title and facilities into the argument bundle, and onCreate reads them back into
 * fields under the same key strings. onCreateView then inflates the sheet, attaches a LinksAdapter
 * to the RecyclerView, sets the title, adjusts the header for the on-map or not-on-map case, and
 * posts a partial-height BottomSheetEvent. LinksAdapter renders each Link from the shared links
 * and facilities fields. Tapping a row posts an OpenLinkEvent. The adapter lives only as long as
 * the view.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AmenitiesBottomSheet extends Fragment
    {
    private TextView  titleText;
    private TextView  detailsText;
    private RecyclerView recyclerView;
    private LinksAdapter adapter;
    private ArrayList<Link> links;
    private String title;
    private boolean onMap;
    private String mapTitle;
    private List<Facility> facilities;

    public AmenitiesBottomSheet()
        {
        }

    /**
     * The five key literals below must stay identical to the ones onCreate reads, or the fields
     * come back at their defaults.
     */
    public static AmenitiesBottomSheet newInstance(String title, ArrayList<Link> links, boolean onMap, String mapTitle, List<Facility> facilities)
        {
        AmenitiesBottomSheet fragment = new AmenitiesBottomSheet();

        final String AMENITY_TITLE = "AmenitiesBottomSheet.AMENITY_TITLE";
        final String AMENITY_LINKS = "AmenitiesBottomSheet.AMENITY_LINKS";
        final String AMENITY_ON_MAP = "AmenitiesBottomSheet.AMENITY_ON_MAP";
        final String AMENITY_MAP_TITLE = "AmenitiesBottomSheet.AMENITY_MAP_TITLE";
        final String AMENITY_FACILITIES = "AmenitiesBottomSheet.AMENITY_FACILITIES";

        // A freshly constructed fragment has no arguments yet, so a new Bundle is normally created
        // here; an existing one would be reused and its keys overwritten.
        Bundle args = fragment.getArguments();
        if (args == null)
            {
            args = new Bundle();
            }

        args.putSerializable(AMENITY_TITLE, title);
        args.putSerializable(AMENITY_LINKS, links);
        args.putBoolean(AMENITY_ON_MAP, onMap);
        args.putSerializable(AMENITY_MAP_TITLE, mapTitle);
        // The cast means the facilities list must be a Serializable implementation such as
        // ArrayList, otherwise it throws ClassCastException.
        args.putSerializable(AMENITY_FACILITIES, (Serializable) facilities);
        fragment.setArguments(args);
        return fragment;
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        // With no arguments every field keeps its default: links null (so getItemCount gives 0),
        // onMap false, and title, mapTitle and facilities null.
        if (getArguments() != null)
            {
            // These unchecked casts rely on newInstance having stored exactly these types under
            // these keys.
            links = (ArrayList<Link>) getArguments().getSerializable("AmenitiesBottomSheet.AMENITY_LINKS");
            // getString works here because the value stored with putSerializable under this key is
            // a String.
            title = getArguments().getString("AmenitiesBottomSheet.AMENITY_TITLE");
            onMap = getArguments().getBoolean("AmenitiesBottomSheet.AMENITY_ON_MAP");
            mapTitle = getArguments().getString("AmenitiesBottomSheet.AMENITY_MAP_TITLE");
            facilities = (List<Facility>) getArguments().getSerializable("AmenitiesBottomSheet.AMENITY_FACILITIES");
            }
        super.onCreate(savedInstanceState);
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        View view = inflater.inflate(R.layout.mr_amenities_sheet, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.mr_fas_list);
        titleText = (TextView) view.findViewById(R.id.mr_fas_title_text);
        detailsText = (TextView) view.findViewById(R.id.mr_fas_details_text);

        // Layout the RecyclerView with a LinearLayoutManager
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (getActivity() != null)
            {
            adapter = new LinksAdapter();
            recyclerView.setAdapter(adapter);
            }

        // set the title

        titleText.setText(title);

        // When the amenities are on the current map there is nothing more to say, so the details
        // line is hidden and the title takes a larger bottom margin to keep the header height.
        if(onMap)
            {
            // the amenities are on this map, so hide the details

            detailsText.setVisibility(View.GONE);

            // the height of the header depends on the visibile text fields, so squash it down in this case

            if (getContext() != null)
                {
                final float scale = getContext().getResources().getDisplayMetrics().density;

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                // Converts 16dp to pixels, with the 0.5 rounding to nearest. For example, at
                // density 2.0 this gives 16 × 2.0 + 0.5 = 32.5, which truncates to 32px.
                p.bottomMargin = (int) (16 * scale + 0.5f);
                titleText.setLayoutParams(p);
                }
            }
        else
            {
            // set the margin - there are a handful of button visibility changes, and this prevents
            // the need to have different heights for the container

            if (getContext() != null)
                {
                final float scale = getContext().getResources().getDisplayMetrics().density;

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                // A smaller 4dp margin is used because the details line sits below the title. At
                // density 3.0 this gives 4 × 3.0 + 0.5 = 12.5, which becomes 12px.
                p.bottomMargin = (int) (4 * scale + 0.5f);
                titleText.setLayoutParams(p);
                }

            // show the "not on map" message

            detailsText.setText(getString(R.string.mr_search_no_amenities_on_floor, mapTitle));
            // The message is formatted with mapTitle, so a null map title reaches the format
            // string as is.
            detailsText.setVisibility(View.VISIBLE);
            }

        adapter.notifyDataSetChanged();

        // Asks the sheet to take its partial state with variable height once this view exists.
        BottomSheetEvent.showPartial(true).post();

        return view;
        }

    // We don't get rid of the adapter until we destroy the view

    @Override
    public void onDestroyView()
        {
        super.onDestroyView();

        // Dropped with the view hierarchy; the next onCreateView builds a new adapter over the
        // same links field.
        adapter = null;
        }

    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder>
        {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.mr_search_list_item, parent, false);
            return new ViewHolder(itemView);
            }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position)
            {
            // Positions come from getItemCount, so position is always within links here.
            Link link = links.get(position);

            // set defaults

            viewHolder.icon.setVisibility(View.VISIBLE);
            // Visibility is reset on every bind because holders are recycled. A row that earlier
            // showed a facility icon must not keep it when it is bound to a non-placemark link.
            viewHolder.iconContainer.setVisibility(View.INVISIBLE);

            // for placemark links, load the categories and colors

            if (link.getKind() == Link.Kind.PLACEMARK)
                {
                // placemark icon

                viewHolder.icon.setImageResource(R.drawable.mr_ic_placemark);

                // A disabled placemark gets the generic icon on a disabled-coloured background,
                // whatever its facility type.
                if (link.isDisabled())
                    {
                    // disabled placemark

                    viewHolder.facilityIcon.setImageDrawable(Icons.Type.GENERIC.getIconDrawable(getContext()));
                    viewHolder.iconContainer.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.INVISIBLE);

                    if (getContext() != null)
                        {
                        ColorUtil.tintBackground(viewHolder.iconBackground, ContextCompat.getColor(getContext(), R.color.mr_icon_disabled), 255);
                        }
                    }
                else
                    {
                    // enabled placemark

                    final Facility.Type facilityType = link.getFacilityType();
                    // The facility type is mapped to an icon by its string form.
                    final Icons.Type icon = Icons.Type.fromString(facilityType.toString());
                    viewHolder.facilityIcon.setImageDrawable(icon.getIconDrawable(getContext()));
                    viewHolder.iconContainer.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.INVISIBLE);

                    // -1 means the link carries no colour of its own, so the colour is looked up
                    // from the facility list for this type.
                    if (link.getColor() == -1) // no color set on the link, use the facility color
                        {
                        final int facilityColor = facilityColor(facilityType);
                        ColorUtil.tintBackground(viewHolder.iconBackground, facilityColor);
                        }
                    else // use the link's own color
                        {
                        ColorUtil.tintBackground(viewHolder.iconBackground, link.getColor(), 255);
                        }
                    }
                }

            // set link title

            viewHolder.titleText.setText(link.getName());

            // set text and icon colors

            if (getContext() != null)
                {
                // icon color

                ColorUtil.tintImageView(viewHolder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));

                // title text color

                if (link.isDisabled())
                    {
                    // The disabled colour marks the title. It is chosen on each bind because
                    // recycled rows may have held either state.
                    viewHolder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                    }
                else
                    {
                    viewHolder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_black));
                    }

                // details text color

                viewHolder.detailsText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                }

            // figure out details text & color

            if (link.isDisabled())
                {
                // This step runs after the gray details colour above, so a disabled row ends with
                // the disabled colour. Reordering the two would lose it.
                viewHolder.detailsText.setText(getString(R.string.mr_disabled_text));

                if (getContext() != null)
                    {
                    viewHolder.detailsText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                    }

                viewHolder.detailsText.setVisibility(View.VISIBLE);
                }
            else if (Strings.isNullOrEmpty(link.getMapInfo())) // set visibility in case our view is recycled
                {
                // Hidden rather than blanked, so a recycled row does not keep stale map text or
                // take up space.
                viewHolder.detailsText.setVisibility(View.GONE);
                }
            else // set the map text and visibility
                {
                viewHolder.detailsText.setText(link.getMapInfo());
                viewHolder.detailsText.setVisibility(View.VISIBLE);
                }

            // tap handler

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                {
                @Override
                public void onClick(View view)
                    {
                    // Each tap posts an event for this row's link, marked as coming from search
                    // and carrying the tapped view.
                    OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                    }
                });
            }

        @Override
        public int getItemCount()
            {
            // A null or empty links list yields 0, so the adapter can run with no arguments.
            return ((links == null || links.size() <= 0) ? 0 : links.size());
            }

        public class ViewHolder extends RecyclerView.ViewHolder
            {
            RelativeLayout itemLayout;
            RelativeLayout iconContainer;
            ImageView icon;
            ImageView iconBackground;
            ImageView facilityIcon;
            TextView titleText;
            TextView detailsText;

            /**
             * Looks up the child views once per holder, so binds do not repeat findViewById.
             */
            public ViewHolder(RelativeLayout itemView)
                {
                super(itemView);

                itemLayout = itemView;

                icon = (ImageView) itemView.findViewById(R.id.fs_li_icon);
                titleText = (TextView) itemView.findViewById(R.id.fs_li_link_title);
                detailsText = (TextView) itemView.findViewById(R.id.fs_li_link_details);

                iconContainer = (RelativeLayout) itemView.findViewById(R.id.fs_icon_container);
                iconBackground = (ImageView) itemView.findViewById(R.id.fs_icon_background);
                facilityIcon = (ImageView) itemView.findViewById(R.id.fs_facility_icon);
                }
            }

        /**
         * Does a linear search of facilities. The first facility whose type has the same name
         * wins. With a null or empty list, or no match, it returns mr_text_grey_dark. It uses
         * recyclerView's context, so it needs onCreateView to have run.
         */
        int facilityColor(Facility.Type facilityType)
            {
            if (facilities != null && !facilities.isEmpty())
                {
                for (Facility facility : facilities)
                    {
                    if (facility.getType().name().equals(facilityType.name()))
                        {
                        return facility.getColor();
                        }
                    }
                }
            return ContextCompat.getColor(recyclerView.getContext(), R.color.mr_text_grey_dark);
            }
        }
    }
