package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapButton;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A collapsible floor picker: a button that opens a vertical list of the floors in one map group,
 * sorted by level. The selection is an index into that filtered, sorted list.
 */
public class LevelPickerControlFloorList extends LevelPickerControl {
	private static final MeridianLogger logger = MeridianLogger.forTag("LevelsControl").andFeature(MeridianLogger.Feature.MAPS);

	private final int buttonSize = Dev.get().dpToPix(44);
	private final List<MapInfo> maps = new ArrayList<>();
	private final FloorAdapter adapter;
	private final ListView listView;
    private final MapButton levelButton;
	private LinearLayout container;
	/**
	 * -1 means nothing is selected, and getView then highlights no row, because it only highlights
	 * the row whose position equals this value.
	 */
	int selectedIndex = -1;

    // shorthand so we don't get bogged down in layout param calls

    private RelativeLayout.LayoutParams createLayoutParams(int height, int width)
    {
        // Takes height before width, the reverse of the LayoutParams constructor. The result is
        // pinned to the parent's top end corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    private RelativeLayout.LayoutParams getOriginalContainerParams()
    {
        // When collapsed, the container is a square one button wide (44dp).
        return createLayoutParams(buttonSize, buttonSize);
    }

    private int itemHeight() {
		return Dev.get().dpToPix(50);
	}

	private void notifyAdapter() {
		adapter.notifyDataSetChanged();
	}

	public LevelPickerControlFloorList(Context context, EditorKey groupKey, List<MapInfo> maps, MapOptions mapOptions) {
		super(context);

		if (isInEditMode()) {
			Dev.init(context);
		}

		final int accentColor = mapOptions.ACCENT_COLOR;

        // container setup

		container = new LinearLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setBackgroundResource(R.drawable.mr_map_controls_bg);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setClipChildren(true);

        // button setup

        levelButton = new MapButton(context, R.drawable.mr_ic_action_levels);
        levelButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        levelButton.setBackgroundResource(0);
        levelButton.setColorFilter(accentColor);
        levelButton.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings_floors));

		// set button click listener

        levelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.d("onClick");

                setExpanded(!expanded);
                AnalyticsEventUtils.logUserEngagementEvent("map_picker", "Map Picker");
            }
        });

        // keep only the maps of the given group

		for (MapInfo map : maps)
		{
			// A null groupKey matches only maps that have no group key. Otherwise the keys must be
			// equal.
			if ((groupKey != null && groupKey.equals(map.getGroupKey())) || (groupKey == null && map.getGroupKey() == null))
			{
				this.maps.add(map);
			}
		}

        // Direction is read from the shared Meridian instance on each comparison. Levels 1, 3, 2
        // become 3, 2, 1 when the highest floor is on top, and 1, 2, 3 otherwise. Sorting happens
        // before the adapter is built, so row positions and selectedIndex refer to the same order.
        Collections.sort(this.maps, new Comparator<MapInfo>() {
            public int compare(MapInfo map1, MapInfo map2) {
                return Meridian.getShared().isMapPickerHighestFloorOnTop() ?
                        Integer.compare(map2.getLevel(), map1.getLevel()) :
                        Integer.compare(map1.getLevel(), map2.getLevel());
            }
        });

        // floor list & adapter setup

		adapter = new FloorAdapter(context);

		listView = new ListView(context);
		// Zero height keeps the list closed until setExpanded animates it open.
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				0
		));
		listView.setAdapter(adapter);
		// A transparent selector leaves text colour as the only mark of the selected row.
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(null);

        // listView click listener

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				logger.d("onItemClick");
                
				// This must be read before setSelectedIndex overwrites selectedIndex.
				boolean isReselect = selectedIndex == i;
				setSelectedIndex(i);
				if (listener != null) {
                    if (isReselect) {
                        listener.onCurrentLevelReselected();
                    } else {
                        AnalyticsEventUtils.logUserEngagementEvent("selected_floor", "Selected Floor");
                        listener.onLevelSelected(LevelPickerControlFloorList.this.maps.get(selectedIndex));
                    }
				}
			}
		});

        // add it all together

		addView(container, getOriginalContainerParams());
		container.addView(levelButton);
		container.setGravity(Gravity.CENTER);
		container.addView(listView);
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyAdapter();
    }

	private class FloorAdapter extends ArrayAdapter<MapInfo> {
		FloorAdapter(Context context) {
			// The adapter wraps the maps list itself, so rows follow its filtered, sorted order.
			super(context, android.R.layout.simple_list_item_1, maps);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            // this is the basic item layout

			View v = super.getView(position, convertView, parent);

            // this is the textview within the item layout

			TextView tv = (TextView) v.findViewById(android.R.id.text1);

			tv.setSingleLine(true);
			tv.setTypeface(FontUtil.getFont(getContext()));

            // set metrics

            final int height = itemHeight();
            tv.setMinHeight(height);
            tv.setHeight(height);
            // These padding values are raw pixels, not dp.
            tv.setPadding(8, 0, 8, 0);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // set up highlight for the selected index

            final MapInfo map = maps.get(position);
			final boolean selected = position == selectedIndex;
			final int color = ContextCompat.getColor(getContext(), R.color.mr_highlighted);

			tv.setTextColor(selected ? color : Color.BLACK);
			// With no label, the numeric level is shown instead, so level 2 shows "2".
			tv.setText(Strings.isNullOrEmpty(map.getLevelLabel()) ? String.format(Locale.getDefault(), "%d", map.getLevel()) : map.getLevelLabel());

            // Calculate the connected text bounds according to the paint

            Rect bounds = new Rect();
            Paint textPaint = tv.getPaint();

            if (tv.getText() != null) {
                String text = tv.getText().toString();
                textPaint.getTextBounds(text, 0, text.length(), bounds);

                int textWidth = bounds.width();

                // If the width of the text is larger than the "width" of our list item, expand the width.
                if (textWidth > container.getWidth() && expanded) {
                    container.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textWidth));
                }
            }

            // final check the height just in case

			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// The row height is set again here, on the row's existing layout params.
			lp.height = height;
			v.setLayoutParams(lp);

			return v;
		}
	}

	List<MapInfo> getMaps() {
		return maps;
	}
    
    //*********************************************
    // public function overrides
    //*********************************************

    // setExpanded: animate the list to its new state (swaps the button image for a close icon)
    @Override
    public void setExpanded(boolean expand) {
        super.setExpanded(expand);

        // work out container height based on expanded state

        container.setLayoutParams(expand ? createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSize) : getOriginalContainerParams());

        // implicit height is based on the parent height less the height of the button itself

        final int maxHeight = ((RelativeLayout) getParent()).getMeasuredHeight() - levelButton.getMeasuredHeight();

        // explicit height is based on the number of items times the height of each item. bear in mind we
        // _also_ need to make sure we still fit on screen - max the height based on the _implicit_ height
        // as defined by the parent/RelativeLayout min the _explicit_ height defined by the number of items

        final int explicitHeight = this.maps.size() * itemHeight();
        // The animation starts from the list's current measured height, not from 0 or full.
        final int startHeight = listView.getMeasuredHeight();

        levelButton.setIconResource(expand ? R.drawable.mr_ic_action_close : R.drawable.mr_ic_action_levels);

        // With 12 floors at 50dp each, the list wants 600dp but is clamped to maxHeight.
        // Collapsing always targets 0.
        final int targetHeight = expand ? Math.min(explicitHeight, maxHeight) : 0;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

                // Linear interpolation: start 0, target 400 and time 0.5 give 200.
                layoutParams.height = (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);

                listView.requestLayout();
            }
        };

        a.setDuration(250);

        startAnimation(a);
    }
    
    @Override
    public void setSelectedLevel(EditorKey mapKey) {
        for (MapInfo map : maps) {
            if (map.getKey().equals(mapKey)) {
                // The first key that matches wins. If no key matches, the current selection is
                // left unchanged.
                setSelectedIndex(maps.indexOf(map));
                break;
            }
        }
    }

    @Override
    public void toggleExpanded() {
        setExpanded(!expanded);
    }
}
