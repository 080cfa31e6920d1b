package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valrorio.meridian.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Creates a TextInputLayout wrapper with an adjustable end icon.
 */
public class SHCTextInputLayout extends TextInputLayout {

    public SHCTextInputLayout(Context context) {
        super(context);
    }

    public SHCTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Change ImageButton end icon size of TextInputLayout.
     * @param size desired ImageButton height in pixels.
     */
    public void setEndIconSize(int size) {
        // Only the height follows size; the width stays at the material minimum touch target. For
        // example, size 24 gives a button as wide as that minimum and 24 px tall, placed at the
        // end and centered vertically.
        ImageButton imageButton = findViewById(R.id.text_input_end_icon);
        int minSize = getContext().getResources().getDimensionPixelOffset(R.dimen.mtrl_min_touch_target_size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(minSize, size, Gravity.END | Gravity.CENTER_VERTICAL);
        imageButton.setLayoutParams(params);
        // CENTER_INSIDE shrinks the icon to fit the new bounds but never enlarges it.
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Disables ripple effect of TextInputLayout's end icon press.
     */
    public void disableEndIconPressRippleEffect() {
        ((ImageButton) findViewById(R.id.text_input_end_icon)).setBackgroundColor(Color.TRANSPARENT);
    }
}
