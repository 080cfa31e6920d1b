/*
 * Horizontal scroll view that forwards each change of scroll position to one optional listener.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import epic.mychart.custominterfaces.OnScrollChangedListener;

/**
 * HorizontalScrollView allows us to detect when the ScrollView is being scrolled
 */
public class WPHorizontalScrollView extends HorizontalScrollView {

	private OnScrollChangedListener listener;

	public WPHorizontalScrollView(Context context) {
	    super(context);
	}

	public WPHorizontalScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public WPHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener gets the new and old offsets (left, top, old left, old top) before the base
		// class handles the change; setting another listener replaces this one, and null stops
		// notification.
		if (listener != null)
			listener.onScrollChanged(l, t, oldl, oldt);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// Setter for our listener
	public void setOnScrollChangedListener(OnScrollChangedListener listener ) {
		this.listener = listener;
	}
}
