/*
 * A trends section whose layout holds a compare button. Every constructor inflates the layout into
 * this view and wires the button. Each click is forwarded to the listener given to setListener and
 * is ignored while none is set.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

/**
 * View that encapsulates the Trends layout in the Test Details Activity.
 */
public class TestDetailTrendsView extends LinearLayout
{
	// Interface
	public interface ButtonClickedListener
	{
		/**
		 * Called on each tap of the compare button while this listener is set.
		 */
		void onCompareButtonClicked();
	}


	// Variables
	Button mCompareButton;
	ButtonClickedListener mListener;

	// Constructors
	public TestDetailTrendsView(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.testdetail_trends_view, this);
		setupLayout();
	}

	public TestDetailTrendsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.testdetail_trends_view, this);
		setupLayout();
	}

	public TestDetailTrendsView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.testdetail_trends_view, this);
		setupLayout();
	}

	private void setupLayout()
	{
		mCompareButton = findViewById(R.id.compare_trends_button);
		mCompareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The null check lets the button be tapped before setListener is called, or after
				// it is cleared with null.
				if (mListener != null)
				{
					mListener.onCompareButtonClicked();
				}
			}
		});

	}

	public void setListener(ButtonClickedListener listener)
	{
		this.mListener = listener;
	}
}
