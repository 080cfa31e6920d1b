package epic.mychart.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Works around an issue that Spinner does not call onItemSelected when the item selected
 * doesn't change.
 */
public class CustomSpinner extends AppCompatSpinner
{
	AdapterView.OnItemSelectedListener listener;

	public CustomSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setSelection(int position)
	{
		super.setSelection(position);

		if (listener != null)
		{
			// Called on every setSelection, even when the position is unchanged. Parent and view
			// are passed as null and id as 0, so listeners must not use them.
			listener.onItemSelected(null, null, position, 0);
		}
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener)
	{
		this.listener = listener;
	}
}
