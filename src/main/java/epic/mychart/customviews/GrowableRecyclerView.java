package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A Recyclerview that has callback for loading more items while the user is scrolling.
 */
public class GrowableRecyclerView extends RecyclerView
{
	private int _previousTotal = 0;
	/**
	 * Starts true, so no bottom callback fires until the item count first grows past
	 * _previousTotal.
	 */
	private boolean _loading = true;
	/**
	 * The bottom callback fires when the last visible item is within 5 of the end. For example,
	 * first visible 12 plus 8 visible plus 5 is 25, which is at least 25 total, so it fires.
	 */
	private final int _visibleThreshold = 5;
	private int _firstVisibleItem;
	private int _visibleItemCount;
	private int _totalItemCount;
	private LinearLayoutManager _linearLayoutManager;
	private IOnScrollToTopBottomListener _callback;
	private Context _context;

	public GrowableRecyclerView(Context context)
	{
		super(context);
		_context = context;
		init();
	}

	public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	public GrowableRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}


    /**
     * Scroll math uses this LinearLayoutManager field. Replacing the layout manager elsewhere
     * would leave the listener reading a detached manager.
     */
    private void init()
	{
		_linearLayoutManager = new LinearLayoutManager(_context);
		setLayoutManager(_linearLayoutManager);
		addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				if (_callback == null)
				{
					return;
				}

				_firstVisibleItem = _linearLayoutManager.findFirstVisibleItemPosition();

				if (_firstVisibleItem == 0)
				{
					_callback.onTop();
				}
				else
				{
					_callback.notOnTop();
				}

				// onTop and notOnTop are reported on every scroll, but only downward scrolls (dy >
				// 0) can request more items.
				if (dy <= 0)
				{
					return;
				}

				_visibleItemCount = recyclerView.getChildCount();
				_totalItemCount = _linearLayoutManager.getItemCount();
				// A pending load counts as finished only when the item count exceeds the last
				// recorded total. Until then onScrollToBottom is not repeated.
				if (_loading)
				{
					if (_totalItemCount > _previousTotal)
					{
						_loading = false;
						_previousTotal = _totalItemCount;
					}
				}

				if (!_loading && (_firstVisibleItem + _visibleItemCount + _visibleThreshold) >= _totalItemCount)
				{
					_callback.onScrollToBottom();
					// This is set so the callback fires once per batch rather than on every scroll
					// event near the bottom.
					_loading = true;
				}
			}
		});
	}

	/**
	 * Add a listener to this view.
	 *
	 * @param listener listener to add
	 */
	public void addOnScrollToTopBottomListener(IOnScrollToTopBottomListener listener)
	{
		// Only one listener is held, so this replaces any previous one.
		_callback = listener;
	}

	/**
	 * Remove any listeners from this view.
	 */
	public void removeOnScrollToBottomListener()
	{
		_callback = null;
	}

	/**
	 * Reset the loading status so the next batch of items can be detected.
	 */
	public void resetStatus()
	{
		// Call this when the list contents are replaced. Otherwise a new list no larger than
		// _previousTotal would never clear _loading, and loading would stop.
		_previousTotal = 0;
		_loading = true;
	}

	/**
	 * Interface for listeners
	 */
	public interface IOnScrollToTopBottomListener
	{
		/**
		 * Will be called when the user scrolls to the bottom
		 */
		void onScrollToBottom();

		/**
		 * Will be called when the user scrolls to the top
		 */
		void onTop();

		/**
		 * Will be called when the user scrolls away from the top
		 */
		void notOnTop();
	}

	/**
	 * View holder that holds a loading symbol for the adapter.
	 */
	public static class LoadingViewHolder extends RecyclerView.ViewHolder
	{
		public LoadingViewHolder(View v)
		{
			super(v);
		}
	}

	/**
	 * View holder that holds a text field to be displayed when there's no data.
	 */
	public static class EmptyViewHolder extends RecyclerView.ViewHolder
	{
		public EmptyViewHolder(View v)
		{
			super(v);
		}
	}
}
