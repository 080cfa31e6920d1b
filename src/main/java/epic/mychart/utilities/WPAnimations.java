package epic.mychart.utilities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;

import epic.mychart.android.library.R;

/**
 * WPAnimations: Utility class that gives access to static methods
 * used for view and action bar animations.
 */
public final class WPAnimations
{

    /**
     * Empty constructor to make this uninstantiable.
     */
    private WPAnimations() {
        // Empty private ctor to enforce uninstantiability.
    }

    /**
     * Animate a view fade in or out
     *
     * @param context          the context
     * @param view             the view to animate
     * @param fadeIn           true to animate fade in, false to animate fade out
     * @param animationEndTime the time at which the animation is to start
     */
    public static void doFade(final Context context, final View view, final boolean fadeIn, long animationEndTime)
    {
        // The time given here becomes the animation's start time in applyAnimation. Clickability
        // changes at once in both directions, so a view that is fading out stops taking taps
        // before it disappears.
        int animRes;
        int visibility = View.VISIBLE;
        Animation.AnimationListener animationListener;

        if (fadeIn) {
            view.setClickable(true);
            animationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The view is made visible when the animation starts so that it can be seen
                    // while it animates in. Clearing the tag lets a later call with the same
                    // resource run again.
                    view.setVisibility(View.VISIBLE);
                    //Clear saved value for the animation resource
                    view.setTag(R.id.ViewTagAnimationRes, null);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            animRes = R.anim.appt_bottom_up;
        } else {
            view.setClickable(false);
            animationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view stays visible until the fade-out ends. INVISIBLE keeps its layout
                    // space, so nearby views do not jump.
                    view.setVisibility(View.INVISIBLE);
                    //Clear saved value for the animation resource
                    view.setTag(R.id.ViewTagAnimationRes, null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            // This has to match the visibility set in onAnimationEnd above, because applyAnimation
            // compares the view's current visibility against it.
            visibility = View.INVISIBLE;
            animRes = R.anim.topdown;
        }

        applyAnimation(context, view, animationEndTime, animationListener, animRes, visibility);
    }

    /**
     * Applies an animation to this view if it hasn't already been applied
     * Meant to be applied and used in series of animations depending on the desired end state ( i.e. when clicking on a view ).
     *
     * @param animationResourceID   the animation to apply
     * @param startTime             the time at which to start the animation (from AnimationUtils.currentAnimationTimeMillis())
     * @param animationListener     the animation listener to attach to the animation (can be null)
     * @param endState              the visibility the view is being animated to
     */
    private static void applyAnimation(Context context, View view, long startTime, Animation.AnimationListener animationListener, int animationResourceID, int endState)
    {
        //We're going to animate this view, but don't have to if it is already in it's final state
        Animation oldAnimation = view.getAnimation();

        //Have we animated this view with a different resource?
        Integer lastAnimatedRes = (Integer) view.getTag(R.id.ViewTagAnimationRes);
        // True only when no animation is running (none, or the last one has ended) and the view is
        // not already at the target visibility. For example, fading out an idle view that is
        // already INVISIBLE is skipped.
        boolean notInEndStateOrAnimationNotFinished = 
            ((oldAnimation == null || oldAnimation.hasEnded()) && view.getVisibility() != endState);
        // The tag holds the resource until that animation's listener clears it. A different value
        // therefore means an opposite animation is still pending or running, and it is replaced.
        boolean wasAnimatedWithDifferentAnimation =
            (lastAnimatedRes != null && !(lastAnimatedRes.equals(animationResourceID)));
        
        // Repeating a request while the same animation is already running does nothing, so
        // repeated clicks do not restart it.
        if (notInEndStateOrAnimationNotFinished || wasAnimatedWithDifferentAnimation) {
            Animation animation = AnimationUtils.loadAnimation(context, animationResourceID);
            animation.setAnimationListener(animationListener);

            //We want to use a clean animation and null it out so that we can restart the animation
            view.clearAnimation();

            //Save the last animation resource so that we can make sure we don't apply the same animation twice.
            view.setTag(R.id.ViewTagAnimationRes, animationResourceID);

            //Set the time at which the animation starts
            animation.setStartTime(startTime);

            //Animate
            view.setAnimation(animation);
        }
    }

    /**
     * Smoothly animates the background of the given action bar
     *
     * @param actionBar the action bar whose background is to be animated
     * @param endColor  the color at which to end the animation
     * @param startColor the color at which the animation begins
     * @param animTime  the time over which the animation should take place (length of the animation)
     */
    public static void animateActionBarBackgroundTo11(ActionBar actionBar, int endColor, int startColor, long animTime){
        TransitionDrawable colorAnimation = getColorAnimationPre11(endColor, startColor, (int)animTime);
        // Both the cast and the transition start happen in getColorAnimationPre11. animTime above
        // Integer.MAX_VALUE ms wraps when narrowed to int.
        actionBar.setBackgroundDrawable(colorAnimation);
    }

    /**
     * @param endColor      color to fade to
     * @param startColor    color to fade from
     * @param animTime      time for which animation takes place
     * @return              a color transition between the given colors over the given time
     */
    public static TransitionDrawable getColorAnimationPre11(int endColor, int startColor, int animTime){
        final ColorDrawable endColorClr = new ColorDrawable(endColor);
        final ColorDrawable startColorClr = new ColorDrawable(startColor);

        Drawable[] colors = new Drawable[2];
        // Layer 0 is shown at the start of the transition and layer 1 at the end, so this order
        // fades from startColor to endColor.
        colors[0] = startColorClr;
        colors[1] = endColorClr;

        TransitionDrawable colorAnimation = new TransitionDrawable(colors);
        // With cross-fade off, the start color stays fully opaque and the end color fades in over
        // it.
        colorAnimation.setCrossFadeEnabled(false);

        // The duration is in milliseconds. The transition's clock starts on the first draw after
        // this call, so the drawable can be started before it is attached.
        colorAnimation.startTransition(animTime);
        return colorAnimation;
    }

    /**
     * Same color transition as above, applied as a view background through WPAndroidAPI.
     */
    public static void animateViewBackgroundPre11(View v, int endColor, int startColor, long animTime){
        TransitionDrawable colorAnimation = getColorAnimationPre11(endColor, startColor, (int)animTime);
        WPAndroidAPI.setBackground(v, colorAnimation);
    }

    /**
     * Cancels any running previous animator so that two animators do not both set the background.
     * The returned animator is not started; the caller must call start() and keep it for the next
     * call.
     */
    public static ObjectAnimator animateViewBackground(View v, ObjectAnimator existingColorAnimation, int endColor, int startColor, long animTime){
        if ((existingColorAnimation != null) && (existingColorAnimation.isRunning())){
            existingColorAnimation.cancel();
        }

        //The values in the method must match the string given as the first parameter, so "BackgroundColor" will
        //be looking for the setBackgroundColor() method on any view passed into this method.  That method must take a single integer
        //as a parameter, which is ONLY the color INT and has no requirement on what the integer actually represents.
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(v, "BackgroundColor", startColor, endColor);
        colorAnimation.setDuration(animTime);
        // ArgbEvaluator blends each channel separately. Interpolating the packed int directly
        // would pass through unrelated colors.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        return colorAnimation;
    }

    /**
     * Animates the passed-in color drawable (make sure to set the drawable on the actionbar)
     * to the given color over the given animation time
     * @param actionBarBackgroundColor the color of the background in the action bar
     * @param existingColorAnimation any previous animator for this object, if there is one
     * @param endColor the color at which to complete the animation
     * @param animTime the amount of time over which the complete animation should take place (long value)
     * @return the object animator that completes the background color change
     */
    public static ObjectAnimator animateActionBarBackground(ColorDrawable actionBarBackgroundColor,
                                                            ObjectAnimator existingColorAnimation,
                                                            int endColor,
                                                            long animTime){
        // Cancelling here lets the new animator take over from whatever color the previous one
        // left on the drawable.
        if ((existingColorAnimation != null) && (existingColorAnimation.isRunning())){
            existingColorAnimation.cancel();
        }

        //The values in the method must match the string given as the first parameter, so "Color" will
        //be looking for the setColor() method on ColorDrawables which have not been applied to Views, like
        //those added via Action Bar's setBackgroundDrawable() method.  That method must take a single integer as a parameter.
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(actionBarBackgroundColor, "Color", endColor);
        // Only the end value is given, so the animator reads the start color through getColor()
        // when started. The animation continues from the drawable's current color.
        colorAnimation.setDuration(animTime);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        return colorAnimation;
    }
}
