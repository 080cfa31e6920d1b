package epic.mychart.customviews;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * A dropdown menu in a form that has no item selected by default.
 */
public class NoDefaultDropdown
{
	private Button button;
	private boolean selected = false;
	/**
	 * The position stays -1 until a valid selection, and getSelected reports -1 while selected is
	 * false.
	 */
	private int position = -1;
	private List<String> items;
	private View.OnClickListener clickListener;
	private boolean isDialogShown = false;
	private SHCMessageDialog dialog = null;
	private final int titleResource;

	/**
	 * Constructor
	 * @param button The button
	 */
	public NoDefaultDropdown(Button button, int titleResource)
	{
		this.titleResource = titleResource;
		setButton(button);
	}

	/**
	 * Set the selected value.
	 * @param position The value to select.
	 */
	public void setSelected(int position)
	{
		// setItems must be called first. Out-of-range positions are ignored without changing the
		// selection.
		if(position >= 0 && position < items.size())
		{
			this.position = position;
			selected = true;

			button.setText(items.get(position).toString());

			// The listener fires after every valid selection, including calls to setSelected from
			// code, with the button as the view.
			if(clickListener != null)
				clickListener.onClick(button);
		}
	}

	/**
	 * The onClick event that pops up the dialog to select a form value.
	 * @param activity The activity which owns the form using this dropdown.
	 */
	public void onClick(Activity activity, View v)
	{
		// Create the dialog and set the title
		SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(activity);
		builder.setTitle(activity.getString(titleResource));
		builder.showTitleImage(false);
		builder.setDialogType(SHCMessageDialog.DialogType.Confirm);
		// A new dialog is built on every click, and the field keeps only the latest one.
		dialog = builder.create();

		// Create the adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
		ListView lvItem = dialog.getListItemView();
		lvItem.setAdapter(adapter);

		// Close the window and perform the correct action
		lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
			{
				setSelected(pos);
				// The flag is cleared both here and in the dismiss listener, so any way of closing
				// the dialog resets it.
				isDialogShown = false;
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				isDialogShown = false;
			}
		});

		// Display the dialog
		isDialogShown = true;
		dialog.showWindow(v);
	}

	/**
	 * Get the button belonging to this dropdown.
	 *
	 * @return Returns the button of the dropdown.
	 */
	public Button getButton()
	{
		return button;
	}

	/**
	 * Returns the selected position.
	 * @return The selected position of the dropdown, or -1 if nothing has been selected.
	 */
	public int getSelected()
	{
		return !selected ? -1 : position;
	}

	/**
	 * Returns whether or not the selection dialog is shown.
	 * @return Whether or not the dropdown's dialog is currently shown.
	 */
	public boolean hasFocus()
	{
		// This reports false until a dialog has been created at least once.
		return dialog == null ? false : isDialogShown;
	}

	/**
	 * Set the button which owns this dropdown.
	 *
	 * @param button The button which owns this.
	 */
	public void setButton(Button button)
	{
		this.button = button;
	}

	/**
	 * Set the items that are to be displayed in the dropdown.
	 * @param items The items that will be in the dropdown.
	 */
	public void setItems(List<String> items)
	{
		this.items = items;
	}

	/**
	 * Set the onClick event that will be executed when the dropdown is clicked.
	 *
	 * @param listener Called when the view is clicked.
	 */
	public void setOnClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
	}
}
