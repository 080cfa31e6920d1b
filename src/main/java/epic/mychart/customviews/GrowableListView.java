/*
 * A list view with a footer inflated from a layout, shown while more items are expected and
 * removed once markAsDone is called; isDone records whether the footer is currently detached.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import epic.mychart.android.library.R;

/**
 * A list view that has a footer view that can be removed or added.
 */
public class GrowableListView extends ListView
{
	/**
	 * Starts true so the first addFooter call, made from onFinishInflate, attaches the footer.
	 */
	boolean isDone = true;
	View footerView;
	Context context;

	public GrowableListView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		context = c;

		LayoutInflater factory = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = factory.inflate(R.layout.growable_footer, this, false);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		addFooter();
	}

	public void markAsDone()
	{
		isDone = true;
		removeFooterView(footerView);
	}

	public void addFooter()
	{
		// This guard keeps the footer from being added twice; it can be added again only after
		// markAsDone.
		if (isDone)
		{
			isDone = false;
			addFooterView(footerView);
		}
	}

	public boolean isDone()
	{
		return isDone;
	}
}
