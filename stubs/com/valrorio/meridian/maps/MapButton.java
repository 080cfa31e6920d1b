/*
 * Stands in for the indoor-maps SDK's MapButton (com.valrorio.meridian.maps): a square icon button
 * over the map.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.widget.ImageButton;

public class MapButton extends ImageButton {

    public MapButton(Context context, int iconResource) {
        super(context);
        setIconResource(iconResource);
    }

    public void setIconResource(int iconResource) {
        setImageResource(iconResource);
    }
}
