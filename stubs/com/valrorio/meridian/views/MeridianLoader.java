/*
 * Stands in for the indoor-maps SDK's MeridianLoader (com.valrorio.meridian.views): the spinner the
 * SDK's sheets show while loading.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MeridianLoader extends ProgressBar {

    private boolean animating;

    public MeridianLoader(Context context) {
        super(context);
    }

    public MeridianLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void runAnimation(boolean run) {
        animating = run;
        setIndeterminate(run);
    }

    public void setTintColor(int color) {
        setIndeterminateTintList(android.content.res.ColorStateList.valueOf(color));
    }

    /** Stops the spinner for good (the view is going away). */
    public void dispose() {
        runAnimation(false);
    }

    public boolean isAnimating() {
        return animating;
    }
}
