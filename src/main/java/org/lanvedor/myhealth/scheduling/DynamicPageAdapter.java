package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.questionnaireviews.BaseQuestionView;
import org.lanvedor.myhealth.questionnaireviews.UserActionListener;
import org.lanvedor.myhealth.workflowframework.WorkflowInputfieldDescriptor;

/**
 * This adapter is a custom adapter to render dynamic workflow page (since dynamic workflow page has more than one view type in it). Based on type of inputfield descriptor we pick a view from the
 * row layout in R.layout resource folder !!! Please create rows, only when the new type of inputfield descriptor is added.
 */
public class DynamicPageAdapter extends ArrayAdapter<WorkflowInputfieldDescriptor>
{
	private String TAG = DynamicPageAdapter.class.getName();

	public DynamicPageAdapter(Context context, WorkflowInputfieldDescriptor[] objects)
	{
		// getView is overridden and inflates this layout itself, so the resource given here only
		// serves the base adapter's other view paths.
		super(context, R.layout.schedule_dynamic_view_row, objects);
	}


	/**
	 * Every call inflates a new row and does not reuse convertView. The row layout holds all the
	 * sub-layouts; only the one for this question type is filled and made visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Create the view for this row entry
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Inflate without attaching to the parent.
		View rowView = inflater.inflate(R.layout.schedule_dynamic_view_row, parent, false);

		// Get the presenter for the current row
		final WorkflowInputfieldDescriptor dynamicPageEntityPresenter = getItem(position);

		// Get a reference to the layout view for render the content.
		ViewGroup dynamicLayoutView = null;

		// Render each row - based on type.
		switch (dynamicPageEntityPresenter.getQuestionType())
		{
			case Info:
				dynamicLayoutView = (ViewGroup) rowView.findViewById(R.id.info_layout);
				break;
			case Accept:
				dynamicLayoutView = (ViewGroup) rowView.findViewById(R.id.accept_layout);
				break;
			case Phone:
				dynamicLayoutView = (ViewGroup) rowView.findViewById(R.id.phone_layout);
				break;
			case Multiplechoice:
				dynamicLayoutView = (ViewGroup) rowView.findViewById(R.id.multichoice_layout);
				break;
			// Types without their own layout fall back to the info layout.
			default:
				dynamicLayoutView = (ViewGroup) rowView.findViewById(R.id.info_layout);
				break;
		}

		// Whatever layout was picked must be a BaseQuestionView, because populateView casts it.
		populateView(dynamicLayoutView, dynamicPageEntityPresenter);

		// Make the layout visible.
		dynamicLayoutView.setVisibility(View.VISIBLE);
		return rowView;
	}


	/**
	 * Each user change is written straight into the descriptor's question model, so the model
	 * holds the answer, not the view.
	 */
	private void populateView(ViewGroup dynamicLayoutView, final WorkflowInputfieldDescriptor presenter)
	{
		BaseQuestionView baseQuestionView = (BaseQuestionView) dynamicLayoutView;

		//1. Set the main text.
		baseQuestionView.setMainText(presenter.getQuestionText());

		//2. Set the answer options.
		baseQuestionView.setAnswerOptions(presenter.getAnswerOptions());

		//3. Set the delegate to update the presenter.
		baseQuestionView.setUserActionListener(new UserActionListener()
		{
			@Override
			public void onValueChanged(String value)
			{
				Log.d(TAG, "Value changed to :" + value);
				presenter.getQuestionModel().setInputText(value);
			}
		});

	}

}
