/*
 * Concrete binding for the inpatient watch list layout, with no variables or expressions to
 * evaluate. The constructor has mapBindings collect the root and the five views that have ids into
 * an array by slot number, passes slots 1 to 5 to the base class and keeps slot 0, the
 * RelativeLayout root. The dirty flags only record whether a rebind is pending: invalidateAll sets
 * them and requests a rebind, and executeBindings just clears them.
 */
package epic.mychart.android.library.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import epic.mychart.android.library.R;

public class InpatientWatchListBindingImpl extends InpatientWatchListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots start at 1 because mapBindings puts the root in slot 0, so the array size of 6 in
        // the constructor is one more than the highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_msg_textview, 1);
        sViewsWithIds.put(R.id.searchview, 2);
        sViewsWithIds.put(R.id.watchlist, 3);
        sViewsWithIds.put(R.id.navLayout, 4);
        sViewsWithIds.put(R.id.dividerView, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Starts at -1, with all bits set, so a binding counts as pending from the start; after that
     * only the 0x1 bit is set.
     */
    private long mDirtyFlags = -1L;

    public InpatientWatchListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private InpatientWatchListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views follow the base constructor's order, not the slot order; for example, slot 5
        // comes first, as dividerView.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[5]
                , (android.widget.FrameLayout) bindings[4]
                , (androidx.appcompat.widget.SearchView) bindings[2]
                , (epic.mychart.customviews.WPAnimatedTextView) bindings[1]
                , (android.widget.ListView) bindings[3]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's layout tag is cleared, and setRootTag then stores this binding on the root
        // view so it can be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written under this object's lock, which hasPendingBindings and
        // executeBindings also take.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports true for any variableId and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions to run, executing the bindings only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
}
