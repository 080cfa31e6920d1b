/*
 * An image button with an on and an off state, each with its own drawable and content description,
 * tinted by a color filter that switches between an enabled and a disabled color as clickability
 * changes. setOn swaps both the drawable and the description. Each per-state setter stores its
 * value and applies it only while that state is current. setOnClickListener keeps the clickability
 * the button had before, because the framework call would otherwise make it clickable.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import epic.mychart.android.library.R;

/**
 * Class used as an image button in the app for the compliant toolbar.
 */
public class ToolbarImageButton extends ImageButton {

    public ToolbarImageButton(final Context context) {
        super(context);
        init(null);
    }

    public ToolbarImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ToolbarImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setColorFilterInternal(tintColor);
        // the src attribute is read via attrs.getAttributeResourceValue
        // from the android framework namespace
        if (attrs != null ) {
            // Both states start with the XML src drawable, or 0 when the attribute is absent.
            drawableOff = drawableOn = attrs.getAttributeResourceValue( "http://schemas.android.com/apk/res/android", "src", 0);
        }
        setSelected(true);
        tintColor = getContext().getResources().getColor(R.color.Toolbar_Tint);
        tintColorDisabled = getContext().getResources().getColor(R.color.ToolbarDisabled_Tint);
    }

    private int drawableOn;
    private int drawableOff;
    private int tintColor;
    private int tintColorDisabled;
    private CharSequence contentDescriptionOn;
    private CharSequence contentDescriptionOff;
    private boolean on = true;

    /**
     * Kept for later setOn calls; it is shown now only while the button is on.
     */
    public void setDrawableOn(final int drawableId) {
        this.drawableOn = drawableId;
        if (on) {
            setImageResource(drawableId);
        }
    }

    public void setDrawableOff(final int drawableId) {
        this.drawableOff = drawableId;
        if (!on) {
            setImageResource(drawableId);
        }
    }

    private void setColorFilterInternal(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (clickable) {
            setColorFilterInternal(tintColor);
        } else {
            setColorFilterInternal(tintColorDisabled);
        }
    }

    /**
     * Until setDrawableOff is called, the off state uses the same src drawable as on.
     */
    public void setOn(final boolean on) {
        this.on = on;
        if (on) {
            setImageResource(drawableOn);
            setContentDescription(contentDescriptionOn);
        } else {
            setImageResource(drawableOff);
            setContentDescription(contentDescriptionOff);
        }
    }

    public void setContentDescriptionOn(final CharSequence contentDescription) {
        contentDescriptionOn = contentDescription;
        if (on) {
            setContentDescription(contentDescription);
        }
    }

    public void setContentDescriptionOff(final CharSequence contentDescription) {
        contentDescriptionOff = contentDescription;
        if (!on) {
            setContentDescription(contentDescription);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // View.setOnClickListener makes the view clickable, so the earlier state is saved and
        // restored; restoring it also reapplies the matching tint.
        final boolean previouslyClickable = isClickable();
        super.setOnClickListener(l);
        setClickable(previouslyClickable);
    }

    /**
     * Only stored; the filter changes at the next setClickable call, for example through
     * setOnClickListener.
     */
    public void setTintColor(final int color) {
        tintColor = color;
    }

    public void setTintColorDisabled(final int color) {
        tintColorDisabled = color;
    }
}
