/*
 * Inflates a small value layout and puts a given string into its text view; the bar view uses it
 * as the marker it moves along the bar.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class TestResultComponentValueView extends LinearLayout
{

    protected LinearLayout mLayout;

    public TestResultComponentValueView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.testresult_value_view, this);
    }

    public TestResultComponentValueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.testresult_value_view, this);
    }

    public TestResultComponentValueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.testresult_value_view, this);
    }

    /**
     * Looks up the text view on every call and shows the string unchanged, with no number
     * formatting.
     */
    public void setValue(String value){
        ((TextView)findViewById(R.id.test_value_textview)).setText(value);
    }

}
