package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPAndroidAPI;

/**
 * Button that can be displayed as enabled or disabled (pseudo enabled state)
 * independently of its actual enabled state.
 */
public class WPButton extends AppCompatButton {
    /**
     * A negated attribute id means "state absent" when state lists match drawables.
     */
    private static final int[] STATE_PSEUDO_ENABLED = {R.attr.state_pseudoenabled};
    private static final int[] STATE_PSEUDO_DISABLED = {-R.attr.state_pseudoenabled};

    private boolean _isPseudoEnabled = true;

    public WPButton(Context context) {
        super(context);
    }

    public WPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the pseudo enabled state of the view
     *
     * @param enabled  True if the button should be displayed as enabled, and false otherwise
     */
    public void setPseudoEnabled(final boolean enabled) {
        _isPseudoEnabled = enabled;
        // Triggers onCreateDrawableState so the drawable changes appearance immediately.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the pseudo state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // Add in the correct state flags so that drawables are set correctly
        int stateToMerge;
        int stateToUnmerge;
        // The button shows as enabled only when it is both pseudo-enabled and actually enabled. An
        // actually disabled button always looks disabled.
        if (_isPseudoEnabled && isEnabled()) {
            mergeDrawableStates(drawableState, STATE_PSEUDO_ENABLED);
            stateToMerge = android.R.attr.state_enabled;
            stateToUnmerge = -android.R.attr.state_enabled;
        }
        else {
            mergeDrawableStates(drawableState, STATE_PSEUDO_DISABLED);
            stateToMerge = -android.R.attr.state_enabled;
            stateToUnmerge = android.R.attr.state_enabled;
        }

        // We now need to make sure that there's only one and the correct state
        boolean mergedCorrect = false;
        for (int i = 0; i < drawableState.length; i++) {
            if (drawableState[i] == stateToMerge) {
                // This is the first found correct state - we only need one, so we're done
                mergedCorrect = true;
                break;
            }
            else if (drawableState[i] == stateToUnmerge) {
                // We found the opposite of the correct state, so we can just replace it
                drawableState[i] = stateToMerge;
                mergedCorrect = true;
                break;
            }
        }

        // For example, a 5-entry state array with neither enabled flag becomes 6 entries, with the
        // chosen flag last.
        if (!mergedCorrect) {
            // We never found the correct state - we need to expand the array and add it in
            final int[] newState = WPAndroidAPI.copyOf(drawableState, drawableState.length + 1);
            newState[newState.length - 1] = stateToMerge;
            return newState;
        }

        return drawableState;
    }

    /**
     * Returns true if the view is pseudo enabled, and false otherwise
     */
    public boolean isPseudoEnabled() {
        return _isPseudoEnabled;
    }
}
