/*
 * Text view that reports the end of its animation to an optional listener passed with setAnimation
 * or startAnimation. When inflated with attributes, it also sets a custom typeface and raises
 * small text to 17 pixels.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

import org.lanvedor.myhealth.SHCCustomFont;

/**
 * The CustomFont version of WPAnimatedTextView.  Modeled after TextView,
 * this class allows for attaching an AnimationListener to the animation a TextView is undergoing.
 *
 * When inflated from XML, this uses the SanSPro_Regular font unless the shc_customFont attribute is set.
 */
public class WPAnimatedTextView extends AppCompatTextView {
    private Animation.AnimationListener listener;
    /**
     * The font attribute is read raw from this namespace, not through styled attributes, so its
     * value is the literal string written in the layout.
     */
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "shc_customFont";

    public WPAnimatedTextView(Context context) {
        super(context);
    }

    public WPAnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout previews skip the font lookup and the size adjustment.
        if (isInEditMode()) {
            return;
        }
        String ttf = attrs.getAttributeValue(sScheme, sAttribute);
        if (ttf == null) {ttf = "sanspro_regular";}
        setTypeface(SHCCustomFont.fromString(ttf, context));
        // getTextSize is in pixels, so any size under 17 px becomes exactly 17 px and larger sizes
        // are kept.
        if (getTextSize() < 17)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 17);
    }

    public WPAnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (listener != null)
            listener.onAnimationEnd(this.getAnimation());
    }

    @Override
    public void setAnimation(Animation animation) {
        // The one-argument forms pass a null listener, which clears any listener set earlier.
        setAnimation(animation, null);
    }

    @Override
    public void startAnimation(Animation animation) {
        startAnimation(animation, null);
    }

    public void setAnimation(Animation animation, Animation.AnimationListener al) {
        super.setAnimation(animation);
        listener = al;
    }

    public void startAnimation(Animation animation, Animation.AnimationListener al) {
        super.startAnimation(animation);
        // The listener is set after the super call, so it stays in place even if the base call
        // passes through the one-argument setAnimation override, which clears it.
        listener = al;
    }
}
