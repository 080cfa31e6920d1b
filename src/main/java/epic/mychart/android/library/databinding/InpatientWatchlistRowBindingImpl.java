/*
 * Concrete binding for one inpatient watch list row, with no variables or expressions. The
 * constructor has mapBindings fill a three-slot array, passes slot 2, the icon, and slot 1, the
 * name, to the base class and keeps slot 0, the RelativeLayout root. invalidateAll sets the dirty
 * flag and requests a rebind, and executeBindings only clears it.
 */
package epic.mychart.android.library.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import epic.mychart.android.library.R;

public class InpatientWatchlistRowBindingImpl extends InpatientWatchlistRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because slot 0 holds the root, which gives the array size of 3 in the
        // constructor.
        sViewsWithIds.put(R.id.testgroup_name, 1);
        sViewsWithIds.put(R.id.selection_icon, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Starts at -1, with all bits set, so a new binding counts as pending; later only the 0x1 bit
     * is used.
     */
    private long mDirtyFlags = -1L;

    public InpatientWatchlistRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private InpatientWatchlistRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base constructor, so slot 2 comes before slot 1.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (epic.mychart.customviews.WPAnimatedTextView) bindings[1]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The layout tag is cleared before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        // Reports true for any variableId and keeps nothing.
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
            // Clearing the flags under the lock is all a rebind does, so hasPendingBindings turns
            // false.
            mDirtyFlags = 0;
        }
    }
}
