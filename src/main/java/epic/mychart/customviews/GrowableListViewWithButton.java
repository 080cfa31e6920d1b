/*
 * A list view whose footer is a load-more button created in code. Callers fetch the button to
 * attach their own click action, and call markAsDone once no more items remain, which hides and
 * detaches it.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import epic.mychart.android.library.R;

/**
 * A list view that has a button for manually loading more items while scrolling.
 */
public class GrowableListViewWithButton extends ListView
{
	Button btnLoadMore;
	/**
	 * Starts false, unlike the footer list, because the button is attached unconditionally in
	 * onFinishInflate.
	 */
	boolean isDone = false;
	Context context;

	public GrowableListViewWithButton(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		context = c;

		btnLoadMore = new Button(context);
		btnLoadMore.setText(R.string.appointments_loadmore);
	}

	@Override
	public void onFinishInflate()
	{
		addFooterView(btnLoadMore);
	}

	public void markAsDone()
	{
		isDone = true;
		btnLoadMore.setVisibility(View.GONE);
		removeFooterView(btnLoadMore);
	}

	/**
	 * Exposes the button so callers can set the click listener that loads the next batch.
	 */
	public Button getLoadMoreButton()
	{
		return btnLoadMore;
	}

	public boolean isDone()
	{
		return isDone;
	}
}
