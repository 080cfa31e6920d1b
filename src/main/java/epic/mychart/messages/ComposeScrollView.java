package epic.mychart.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Provides a thin wrapper around ScrollView, adding the ability to turn off vertical scroll
 * when swiping in a horizontal direction.
 */
public class ComposeScrollView extends ScrollView
{
    // Our gesture detector with support for vertical scroll events only.
    private final GestureDetector gestureDetector;

    /**
     * Construct a new ComposeScrollView
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public ComposeScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The detector is final, so each constructor must build its own; all three do the same
        // thing after their super call.
        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * Construct a new ComposeScrollView
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ComposeScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * Construct a new ComposeScrollView
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public ComposeScrollView(Context context)
    {
        super(context);
        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The touch stream is taken from children only when ScrollView would intercept and the
        // detector sees a mostly vertical scroll. Both sides are always evaluated, so the
        // detector is fed every event, including the initial press.
        return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
    }

    //Use a GestureDetector to capture all motions recognized as vertical events
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // A scroll counts as vertical only when its Y step is larger than its X step. Equal
            // steps, such as 5 and 5, count as horizontal.
            return Math.abs(distanceY) > Math.abs(distanceX); // can allow scroll by returning true as long as x isn't significant
        }
    }
}
