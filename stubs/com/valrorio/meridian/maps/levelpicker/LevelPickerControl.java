/*
 * Stands in for the indoor-maps SDK's LevelPickerControl (com.valrorio.meridian.maps.levelpicker):
 * the base of the map view's floor pickers.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

public abstract class LevelPickerControl extends RelativeLayout {

    public interface Listener {
        void onLevelSelected(MapInfo map);

        void onCurrentLevelReselected();
    }

    protected boolean expanded;
    protected Listener listener;

    protected LevelPickerControl(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

    public abstract void setSelectedLevel(EditorKey mapKey);

    public abstract void toggleExpanded();
}
