/*
 * Fetches the terms-and-conditions HTML from a server and shows it in a WebView, with a
 * placeholder replaced by the names of the accessible patients. doLoad adds the buttons and the
 * navigation drawer, then starts the fetch. On success, formatTerms fills the placeholder and
 * displayData(String) loads the HTML; on failure, handleFailedTask handles the call information.
 * The no-argument displayData and the state hooks do nothing.
 */
package epic.mychart.prelogin;

import android.os.Bundle;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;

import java.util.List;

/**
 * Shows the terms and conditions, loaded from the server, in a WebView.
 */
public class SHCTermsConditionsActivity extends TitledMyChartActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void displayData()
	{

	}

	@Override
	protected boolean isDataReady()
	{
		return false;
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	@Override
	protected void packInstanceState(Bundle outState)
	{
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object nc)
	{
		return true;
	}

	@Override
	public int layoutID()
	{
		return R.layout.shc_termsconditions;
	}

	@Override
	protected void doLoad()
	{
		super.doLoad();

		addButtons();
		shcNavDrawerSetUp();

		getTermsFromServer();
	}

	@Override
	protected void setupBasicLayout()
	{
		shc_enableHome();

		setTitle(R.string.shc_termsconditions_button);
	}

	/**
	 * Build the HTML for the Terms and Conditions and display it in the WebView.
	 *
	 * @param terms
	 * the terms to display in the WebView
	 */
	protected void displayData(String terms)
	{
		// Turns every % not followed by two hex digits into %25 and leaves existing escapes alone.
		// Example: "50% off" becomes "50%25 off", while "%20" is unchanged.
		terms = terms.replaceAll("%(?![0-9a-fA-F]{2})", "%25");

		WebView wv = (WebView) this.findViewById(R.id.TermsConditions_Text);
		wv.loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null);
	}

	private void getTermsFromServer()
	{
		WPAsyncTask<String> task = new WPAsyncTask<>(this, new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String result)
			{
				String html = formatTerms(result);
				displayData(html);
			}

			@Override
			public void onTaskFailed(WPCallInformation ci)
			{
				handleFailedTask(ci, true);
			}
		});
		// The service namespace is set only when multiple locales are allowed.
		if (WPLocale.getMultipleLocalesAllowed())
		{
			task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
		}
		task.getUrl(new String[]{"https://portal.example/resources/html/terms.html"});
	}

	private String formatTerms(String terms)
	{
		@SuppressWarnings("unchecked")
		List<PatientAccess> accessList = (List<PatientAccess>) Session.get("keep_sPatientAccess");
		StringBuilder sb = new StringBuilder();
		final int listSize = accessList.size();

		// The size includes entry 0. Size 1 yields an empty string, size 2 one bold name, and size
		// 3 two bold names joined by the localized "and".
		switch (listSize)
		{
			case 1:
			{
				break;
			}
			case 2:
			{
				sb.append("<b>");
				sb.append(accessList.get(1).getName());
				sb.append("</b>");

				break;
			}
			case 3:
			{
				sb.append("<b>");
				sb.append(accessList.get(1).getName());
				sb.append("</b> ");
				sb.append(getString(R.string.general_and));
				sb.append(" <b>");
				sb.append(accessList.get(2).getName());
				sb.append("</b>");

				break;
			}
			default:
			{
				// Four or more entries put the separator between names, then the separator and
				// "and" before the last name. Example: size 4 gives A, B, and C, in bold, with the
				// configured separator.
				for (int i = 1; i < listSize; i++)
				{
					sb.append("<b>");
					sb.append(accessList.get(i).getName());
					sb.append("</b>");

					if (i == (listSize - 2))
					{
						sb.append(String.format("%s%s ",
								CustomStrings.get(this, CustomStrings.StringType.ListSeparatorPrimary),
								getString(R.string.general_and)));
					}
					else if (i != (listSize - 1))
					{
						sb.append(CustomStrings.get(this, CustomStrings.StringType.ListSeparatorPrimary));
					}
				}

				break;
			}
		}

		// \Q...\E makes the regex match the placeholder text literally.
		String toReplace = "\\Q@MYCHART@PATIENTLIST@\\E";
		terms = terms.replaceAll(toReplace, sb.toString());

		return terms;
	}
}
