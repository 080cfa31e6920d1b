/*
 * Stands in for the indoor-maps SDK's ThreeStageCompressingBottomSheetBehavior
 * (com.valrorio.meridian.internal.util): the map sheet's bottom-sheet behaviour (collapsed, half
 * and fully expanded); here Material's BottomSheetBehavior with half expansion allowed.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ThreeStageCompressingBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ThreeStageCompressingBottomSheetBehavior() {
        setFitToContents(false);
        setHideable(true);
    }

    public ThreeStageCompressingBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitToContents(false);
        setHideable(true);
    }

    /**
     * The behaviour of a view laid out in a CoordinatorLayout; one is attached when the view has
     * none yet. Null when the view is not in a CoordinatorLayout.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ThreeStageCompressingBottomSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            return null;
        }
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
        CoordinatorLayout.Behavior behavior = coordinatorParams.getBehavior();
        if (!(behavior instanceof ThreeStageCompressingBottomSheetBehavior)) {
            behavior = new ThreeStageCompressingBottomSheetBehavior();
            coordinatorParams.setBehavior(behavior);
        }
        return (ThreeStageCompressingBottomSheetBehavior) behavior;
    }
}
