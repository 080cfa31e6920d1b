/*
 * A view pager whose touch swiping and arrow-key paging can be switched off with setLocked. While
 * locked, each override returns false without calling the parent.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom ViewPager that allows us to completely disable scrolling if necessary
 */
public class LockingViewPager extends ViewPager
{
	private boolean isLocked = false;

	public LockingViewPager(Context context)
	{
		super(context);
	}

	public LockingViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The short-circuit skips super while locked, so the touch is neither consumed nor turned
		// into a page change.
		return !isLocked() && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning false while locked stops the pager from claiming touches, so they pass on to
		// child views.
		return !isLocked() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean arrowScroll(int direction)
	{
		return !isLocked() && super.arrowScroll(direction);
	}

	public boolean isLocked()
	{
		return isLocked;
	}

	public void setLocked(boolean locked)
	{
		isLocked = locked;
	}
}
