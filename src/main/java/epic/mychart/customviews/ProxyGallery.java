package epic.mychart.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;

import epic.mychart.android.library.R;

/**
 * Custom gallery class that pulls out specific listeners from the Gallery implementation, so that an event can be
 * triggered on gallery movement.
 */
public class ProxyGallery extends Gallery
{
	/**
	 * ANIMATION_DURATION (ms) overrides whatever duration the fadein resource declares.
	 * SHIELD_DURATION (ms) is the delay before a selection lifts the shield, so a selection
	 * releases it sooner than a scroll animation does.
	 */
	public static final int ANIMATION_DURATION = 500;
	public static final int SHIELD_DURATION = 334;
	/**
	 * Static, so all galleries share one handler; postDelayed on it runs shieldLifter later on the
	 * main thread.
	 */
	private static Handler taskHandler = new Handler();
	// When false, scrolling is ignored
	private boolean isScrollingEnabled = true;
	private View parentView; // needed to access the view already within the parent
	private final Context context;

	// Lifts the shield by calling setShieldEnabled(false).
	private final Runnable shieldLifter = new Runnable()
	{
		@Override
		public void run()
		{
			setShieldEnabled(false);
		}
	};

	/**
	 * Our listener to indicate whether a new gallery card is actually selected.
	 */
	public class ProxyGalleryOnItemSelectedListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// When installed as the gallery's listener, each settled selection schedules the
			// shield to lift after SHIELD_DURATION.
			doSelectedAnimation();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	///
	/// Standard constructors
	///

	public ProxyGallery(Context context)
	{
		super(context);
		this.context = context;
		// Item-selected callbacks fire only once the gallery settles, not for each card passed
		// during a fling.
		this.setCallbackDuringFling(false);
	}

	public ProxyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.setCallbackDuringFling(false);
	}

	public ProxyGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.setCallbackDuringFling(false);
	}

	/**
	 * Must be called before the first touch: the scroll animation and the shield both look up
	 * views inside parentView.
	 */
	public void setParent(View parent)
	{
		this.parentView = parent;
	}

	public void setScrollingEnabled(boolean isEnabled)
	{
		isScrollingEnabled = isEnabled;
	}

	/**
	 * Overriding onDown lets the gallery know that it has been touched and starts the animation. In addition,
	 * it raises a shield; the shield prevents the views beneath it from being clicked.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Start the animation with the shield raised.
		if(isScrollingEnabled)
		{
			doScrollAnimation(true);
		}

		return super.onDown(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Cancels out this method when scrolling is disabled.
		if(!isScrollingEnabled)
		{
			// Returning without calling super keeps the gallery from moving at all.
			return false;
		}

		doScrollAnimation(false);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Raises the shield and starts the animation on a touch.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if(isScrollingEnabled)
		{
			doScrollAnimation(true);
		}
		return super.onSingleTapUp(e);
	}

	/**
	 * Fling events are not handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Super is never called, so a fling never moves the gallery; only drags through onScroll
		// do.
		return false;
	}

	/**
	 * Lifts the shield associated with this gallery.
	 */
	public void clearAllAnimations()
	{
		setShieldEnabled(false);
	}


	/**
	 * Does the gallery scroll animation; the shield is lifted when the animation ends.
	 * @param raiseShield  Whether the shield is raised while the animation runs.
	 */
	private void doScrollAnimation(boolean raiseShield)
	{
		// Raise or lower the shield.
		setShieldEnabled(raiseShield);

		// Now do the animation.
		View animThisView = parentView.findViewById(R.id.Main_MainSection);
		// Touch-down and tap pass true, making the shield clickable so it absorbs clicks; a drag
		// passes false. Either way, onAnimationEnd lifts the shield.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
		anim.setDuration(ANIMATION_DURATION);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				shieldLifter.run();
			}
		});
		animThisView.startAnimation(anim);
	}

	/**
	 * A little faster than the doScrollAnimation.
	 */
	private void doSelectedAnimation()
	{
		// Lift the shield after a short delay.
		taskHandler.postDelayed(shieldLifter, SHIELD_DURATION);
	}


	///
	/// Private methods
	///

	/**
	 * Enables or disables the shield.
	 */
	private void setShieldEnabled(boolean isEnabled)
	{
		// A clickable shield consumes touches; once it is not clickable, touches reach the views
		// beneath it. Nothing happens if the layout has no Shield.
		View shieldView = parentView.findViewById(R.id.Shield);
		if(shieldView != null)
		{
			shieldView.setClickable(isEnabled);
		}
	}


}
