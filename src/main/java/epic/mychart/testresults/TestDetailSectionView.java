/*
 * A titled section container that inflates its own layout into itself and places added views into
 * a contents group. The title and the most recent contents view are kept in fields for the
 * getters.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class TestDetailSectionView extends FrameLayout
{
	// Variables
	private View contents;
	private String title;

	public TestDetailSectionView(Context context, String title)
	{
		super(context);

		// The layout must be inflated first, because setTitle looks up the title view inside it.
		setupLayout();
		setTitle(title);
	}

	public void addViewToContents(View item)
	{
		ViewGroup vg = findViewById(R.id.TestDetailSection_Contents);
		vg.addView(item);
	}

	public void setTitle(String title)
	{
		this.title = title;
		TextView titleText = findViewById(R.id.TestDetailSection_Title);
		titleText.setText(title);
	}

	/**
	 * Earlier views are not removed, so calling this twice leaves both in the contents group,
	 * while getContents returns only the last one.
	 */
	public void setContents(View contents)
	{
		this.contents = contents;
		addViewToContents(contents);
	}

	public void setIsFirst()
	{

	}

	public void hideSectionBorder()
	{
		ViewGroup vg = findViewById(R.id.TestDetailSection_Contents);
		vg.setBackgroundColor(getContext().getColor(R.color.Transparent));
		// setPadding takes pixels, so the gap is ten pixels on the right and bottom, not
		// density-scaled.
		vg.setPadding(0, 10, 10, 0);
	}

	// Setup the layout.
	private void setupLayout()
	{
		// This will inflate into the FrameLayout, not into a LinearLayout child of this
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.testdetailsection, this, true);
	}

	public View getContents()
	{
		return contents;
	}

	public String getTitle()
	{
		return title;
	}
}
