package epic.mychart.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.JavaScriptWebViewActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.Parameter;
import epic.mychart.webapp.WebPageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebMessageTasksActivity extends JavaScriptWebViewActivity
{
	// Use to find out which API was called with static values
	public static final String SCHEDULING_KEY = "MessageAppointmentMake";
	public static final String QUESTIONNAIRE_KEY = "Questionnaire";
	public static final String HISTORY_QUESTIONNAIRE_KEY = "HistoryQuestionnaire";
	
	// Intent extra keys
	private static final String MODE_KEY = "epic.mychart.appointments.WebMessageTasksActivity#modekey";
	private static final String MESSAGE_ID_KEY = "epic.mychart.appointments.WebMessageTasksActivity#messageidkey";
	private static final String TASK_ID_KEY = "epic.mychart.appointments.WebMessageTasksActivity#taskidkey";
	/**
	 * Query parameter names sent with the login token request.
	 */
	private static final String MESSAGE_ID = "mid";
	private static final String TASK_ID = "task";
	// Use to find out which api was called
	protected String mode = null;
	
	/**
	 * Creates an intent for WebMessageTasksActivity
	 * @param context, a context
	 * @param mode, Which APIs to call the webpage with
	 * @param messageId, the id of the message in question
	 * @param taskId, id of the task
	 * @return the intent, or null if the context, message id or task id is missing
	 */
	public static Intent makeMessageTasksIntent(Context context, String mode, String messageId, String taskId)
	{
		// mode is not checked here; a blank mode makes onIntentReceive finish with a server error.
		if (context != null && !WPString.isNullOrWhiteSpace(messageId) && !WPString.isNullOrWhiteSpace(taskId))
		{
			Intent intent = new Intent(context, WebMessageTasksActivity.class);
			intent.putExtra(MODE_KEY, mode);
			intent.putExtra(MESSAGE_ID_KEY, messageId);
			intent.putExtra(TASK_ID_KEY, taskId);
			return intent;
		}
		else return null;
	}
	

	/**
	 * Gathers the message id and task id from the intent and realizes the webview
	 */
	@Override
	protected void onIntentReceive()
	{
		this.mode = this.intent.getStringExtra(MODE_KEY);
		String messageId = this.intent.getStringExtra(MESSAGE_ID_KEY);
		String taskId = this.intent.getStringExtra(TASK_ID_KEY);
		// 1 for scheduling, 2 for either questionnaire mode, 0 otherwise.
		this.buttonCode = this.getButtonCode(this.mode);
		this.viewTitle = this.getViewTitle(this.mode);
		this.loader = this.findViewById(R.id.Loading_Container);
		
		// Get the token used to get and submit from the webpage
		// We need the message id and task id to get the token
		// Plus the mode we are getting that it
		if (!WPString.isNullOrWhiteSpace(mode) && !WPString.isNullOrWhiteSpace(messageId) && !WPString.isNullOrWhiteSpace(taskId))
		{
			try
			{
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter(MESSAGE_ID, messageId));
				params.add(new Parameter(TASK_ID, taskId));
				WebPageService.getLoginToken(this.mode, params, true,
					new WebPageService.OnGetLoginTokenListener()
					{
						@Override
						public void onGetLoginToken(String token)
						{
							// parseLoginTokenResponse is expected to set baseUrl. If it stays
							// blank, the page is never built and the activity finishes instead.
							parseLoginTokenResponse(token);
							// Make sure the base url was made in parseLoginTokenResponse before using it
							if (!WPString.isNullOrWhiteSpace(baseUrl))
								buildWebView();
							else
								finishOnServerError();
						}

						@Override
						public void onNotGetLoginToken(
							WPCallInformation callInformation)
						{
							handleFailedTask(callInformation, true);
							
						}
				});
			}
			catch (IOException e)
			{
				// A failure to start the request goes through the same handler as a refused token.
				WPCallInformation callInfo = new WPCallInformation();
				callInfo.setException(e);
				this.handleFailedTask(callInfo, true);
			}
		}
		else
		{
			// Reached when the mode, message id or task id is blank.
			finishOnServerError();
		}
		
	}

	/**
	 * Sets the title of this activity
	 */
	@Override
	protected void setupBasicLayout()
	{
		this.setTitle(this.viewTitle);
	}
	
	/**
	 * Use to set the button code based on what mode was used
	 * @param mode, what api was used
	 * @return, the button code
	 */
	protected int getButtonCode(String mode)
	{
		// Modes are compared case-insensitively throughout this class.
		if (SCHEDULING_KEY.equalsIgnoreCase(mode))
			return 1;
		else if (QUESTIONNAIRE_KEY.equalsIgnoreCase(mode) || HISTORY_QUESTIONNAIRE_KEY.equalsIgnoreCase(mode))
			return 2;
		else
			return 0;
	}
	
	/**
	 * Sets the title of this activity
	 * @param mode, the mode used to call the webpage
	 * @return, the title as a string
	 */
	protected String getViewTitle(String mode)
	{
		// Unknown modes get an empty title.
		if (SCHEDULING_KEY.equalsIgnoreCase(mode))
			return CustomStrings.get(this, CustomStrings.StringType.SchedulingTitle);
		else if (QUESTIONNAIRE_KEY.equalsIgnoreCase(mode) || HISTORY_QUESTIONNAIRE_KEY.equalsIgnoreCase(mode))
			return CustomStrings.get(this, CustomStrings.StringType.Questionnaires);
		else
			return "";
	}


	/**
	 * Use to find out when a task is complete
	 */
	@Override
	protected void checkTaskStatus(String finalUrl)
	{
		// Scheduling counts as done only when workflowcomplete is exactly "1". The mode parameter
		// "apptmake" then picks the booked toast, and any other value the requested toast. Either
		// questionnaire mode is marked done on any final URL, and other modes never are.
		Uri callback = Uri.parse(finalUrl);
		if (this.mode.equalsIgnoreCase(SCHEDULING_KEY))
		{ 
			// Set the task to done
			String complete = callback.getQueryParameter("workflowcomplete");
			String option = callback.getQueryParameter("mode");
			if (complete != null && complete.equals("1"))
			{
				setTaskDone(true);
				if ("apptmake".equalsIgnoreCase(option))
					Toast.makeText(this, R.string.slotreview_scheduled, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, R.string.wp_webscheduling_requested, Toast.LENGTH_SHORT).show();
			}
		}
		else if (this.mode.equalsIgnoreCase(QUESTIONNAIRE_KEY) || this.mode.equalsIgnoreCase(HISTORY_QUESTIONNAIRE_KEY))
		{
			setTaskDone(true);
		}
	}

}
