/*
 * Adapts a NoDefaultDropdown to a standard click listener: each click on the attached view is
 * forwarded to the dropdown's own onClick, together with the activity captured at construction.
 */
package epic.mychart.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.customviews.NoDefaultDropdown;

/**
 * DropdownOnClickListener executes the NoDefaultDropdown onClick method
 */
public class DropdownOnClickListener implements View.OnClickListener
{
    private NoDefaultDropdown button;
    private Activity activity;

    public DropdownOnClickListener(Activity activity, NoDefaultDropdown button)
    {
        this.button = button;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        button.onClick(activity, view);
    }
}
