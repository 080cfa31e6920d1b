/*
 * Shows one test result in detail: it fetches the result by the id passed in the launching intent,
 * builds a column of titled sections and a footer from it, and can open a message composer about
 * the result. doLoad starts the fetch, and its completion stores the result in testDetail, sets
 * isDataLoaded and calls displayData unless the screen is already built. displayData builds the
 * views with setupDetailedLayout and then wires the compose button, so testDetail must be set
 * before either runs. Across recreation the fetched result is handed over through the
 * non-configuration instance and the displayed flag through the saved bundle, so isDataReady can
 * report readiness without a new fetch.
 */
package epic.mychart.testresults;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.messages.ComposeActivity;
import epic.mychart.messages.MessageRecipient;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Date;

public class TestResultDetailActivity extends TitledMyChartActivity
{
	private TestResultDetail testDetail;
	/**
	 * Read once when the activity is created; it decides which service call doLoad makes and is
	 * not read again later.
	 */
	private final boolean getAddenda = WPUtil.isFeatureAvailable2011(AuthenticateResponse.Available2011Features.Addenda);
	
	private View loader;
	/**
	 * Set only when the fetch completes; this is one of the two ways isDataReady can become true.
	 */
	private boolean isDataLoaded;
	
	/**
	 * Bundle key for the displayed flag in saved instance state.
	 */
	private static final String STATE_ISDATADISPLAYED = "idd";
	
	private boolean isDataDisplayed;
	/**
	 * Both restore flags must be true together for isDataReady to count restored state as ready;
	 * the non-config flag is set only when a non-null result was handed over.
	 */
	private boolean isInstanceStateRestored;
	private boolean isNonConfigStateRestored;
	
	/**
	 * Populates the activity
	 */
	@Override
	public void doLoad()
	{
		// Expects the launching intent to carry "id" and, for the older call, "dat"; the list
		// screen puts both.
		Bundle extras = getIntent().getExtras();
			
		String objectID = extras.getString("id");
		String dat = extras.getString("dat");
		
		WPAsyncTask<TestResultDetail> task = new WPAsyncTask<TestResultDetail>(TestResultDetailActivity.this, new WPAsyncListener<TestResultDetail>()
		{
			public void onTaskCompleted(TestResultDetail data)
			{
				// The result is stored before displayData, which reads it throughout; skipping
				// display when already shown avoids adding every section a second time.
				testDetail = data;
				isDataLoaded = true;
				if (!isDataDisplayed())
					displayData();
			}
			public void onTaskFailed(WPCallInformation callInfo)
			{
				handleFailedTask(callInfo, true);
			}
		});
		
		// With addenda available, the 2011 service namespace is used and only the id is sent;
		// otherwise the default namespace gets both the id and the "dat" value. Neither call shows
		// the task's own dialog, since the inline loader is already visible.
		if (getAddenda)
		{
			task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
			task.setShowDialog(false);
			task.getObject("testDetail", new String[] { objectID }, TestResultDetail.class, "TestDetail");
		}
		else
		{
			task.setShowDialog(false);
			task.getObject("testDetail", new String[] { objectID, dat }, TestResultDetail.class, "TestDetail");
		}
	}

	/**
	 * Saves whether the data is displayed into the given bundle
	 */
	protected void packInstanceState(Bundle stateBundle)
	{
		// Only the flag is saved here; the result itself travels through
		// packNonConfigurationInstance.
		stateBundle.putBoolean(STATE_ISDATADISPLAYED, isDataDisplayed);
	}
	
	/**
	 * Restores whether the data is displayed from the given bundle
	 */
	protected void unpackInstanceState(Bundle stateBundle)
	{
		isDataDisplayed = stateBundle.getBoolean(STATE_ISDATADISPLAYED);
		
		isInstanceStateRestored = true;
	}

	protected Object packNonConfigurationInstance()
	{
		// Hands the fetched result, or null if it has not arrived yet, to the next instance after
		// a configuration change.
		return testDetail;
	}

	protected boolean unpackNonConfigurationInstance(Object savedState)
	{
		testDetail = (TestResultDetail) savedState;
		// A null hand-over leaves the flag false, so isDataReady waits for a fresh fetch.
		if (testDetail != null)
			isNonConfigStateRestored = true;
		
		return isNonConfigStateRestored;
	}

	protected void setupBasicLayout()
	{
		setTitle(CustomStrings.get(this, CustomStrings.StringType.TestResultsTitle));
		// Inflates the loading view into the root layout and keeps its container, so
		// setupDetailedLayout can hide it once data arrives.
		loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup)findViewById(R.id.TestDetail_Root)).findViewById(R.id.Loading_Container);
	}

	protected void displayData()
	{
		setupDetailedLayout();
        setListeners();
        // Set last, so the flag is true only after views and listeners are in place;
        // packInstanceState saves it across recreation.
        isDataDisplayed = true;
	}

	protected boolean isDataDisplayed()
	{
		return isDataDisplayed;
	}

	protected boolean isDataReady()
	{
		// True when both the displayed flag and the result were restored after recreation, or when
		// a fetch finished in this instance.
		return (isInstanceStateRestored && isNonConfigStateRestored) || isDataLoaded;
	}

	protected int layoutID()
	{
		return R.layout.testdetail;
	}
	
	private void setListeners()
	{
		findViewById(R.id.TestDetail_Compose).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				launchMessage();
			}
		});
	}
	
	private void launchMessage()
	{
		// Needs testDetail set; the button that calls this is shown only when the recipient list
		// is not empty.
		ArrayList<MessageRecipient> recipients = testDetail.getRecipients().getObjectList();
		String testName = testDetail.getName();
		String testDate = WPDate.DateToString(this, testDetail.getResultDate());
		String subject = String.format(getString(R.string.testdetail_composesubject), testName);
		String body;
		String testTime = "";
		// Chooses among three body texts: an empty formatted date gives the no-date body, a null
		// result time gives the date-only body, and otherwise both date and time are filled in.
		// For example, a result with a date but a null time yields the date-only text with the
		// test name and date.
		if(testDate.length() == 0)
		{
			body = getString(R.string.testdetail_composebodynodate, testName);
		}
		else if(testDetail.getIsResultTimeNull())
		{
			body = getString(R.string.testdetail_composebodydateonly, testName, testDate);
		}
		else
		{
			testTime = WPDate.DateToString(this, testDetail.getResultDate(), WPDate.DateFormatType.TIME);
			body = getString(R.string.testdetail_composebody, testDetail.getName(), testDate, testTime);
		}

		// The extras carry the prefilled subject, body and recipients, with fromActivity marking
		// this screen as the source.
		Intent i = new Intent(this, ComposeActivity.class);
		i.putExtra("fromActivity", Constants.ACTIVITY_TEST_DETAILS);
		i.putExtra("extras_body", body);
		i.putExtra("extras_providers", recipients);
		i.putExtra("extras_subject", subject);
		startActivity(i);
	}
	
	private void setupDetailedLayout()
	{
		// Swaps the loading view for the content.
		findViewById(R.id.TestDetail_Parent).setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);

		findViewById(R.id.TestDetail_HeaderLayout);
		
		TextView title = (TextView)findViewById(R.id.TestDetail_Title);
		title.setText(testDetail.getName());
		title.setSelected(true);
		
		// Without a result date, the date field keeps whatever the layout gives it.
		if (testDetail.getResultDate() != null)
			((TextView)findViewById(R.id.TestDetail_Date)).setText(WPDate.DateToString(this, testDetail.getResultDate()));
		
		LayoutInflater inflater = getLayoutInflater();
		
		ViewGroup parent = (ViewGroup)findViewById(R.id.TestDetail_ParentLayout);
		
		// Becomes true once any section is added; the first section added gets setIsFirst, and if
		// none is added the no-information notice is shown. For example, with no extra data and no
		// comments but a non-empty result note, the note section is marked first.
		boolean moreShown = false;
		
		// The extra-data notice is added when the result is an ECG, has scans or has at least one
		// transcription; it only points to content not shown here. It is always the first possible
		// section, so it is marked first unconditionally.
		if (testDetail.isECG() || testDetail.hasScans() || (testDetail.getTranscriptions() != null && testDetail.getTranscriptions().getObjectList() != null && testDetail.getTranscriptions().getObjectList().size() > 0))
		{
			TestDetailSectionView moreSection = new TestDetailSectionView(this, getString(R.string.testdetail_moredatatitle));
			TextView moreView = (TextView)inflater.inflate(R.layout.testdetailssectiontext, moreSection, false);
			moreView.setText(R.string.testdetail_moredata);
			moreView.setTextColor(Color.BLACK);
			moreSection.setContents(moreView);
			parent.addView(moreSection);
			moreSection.setIsFirst();
			moreShown = true;
		}
		
		if (testDetail.hasComments())
		{
			TestDetailSectionView moreSection = new TestDetailSectionView(this, CustomStrings.get(this, CustomStrings.StringType.DoctorsCommentHeader));
			
			// Each comment gets its own row inside the single doctor's comment section.
			ArrayList<TestComment> comments = testDetail.getComments().getObjectList();
			
			for (TestComment comment : comments)
			{
				LinearLayout commentLayout = (LinearLayout)inflater.inflate(R.layout.testcomment, moreSection, false);
				TextView cmt = (TextView)commentLayout.findViewById(R.id.TestComment_Comment);
				cmt.setText(comment.getText());
				
				TextView viewedBy = (TextView)commentLayout.findViewById(R.id.TestComment_ViewedBy);
				Date viewedDate = comment.getViewedDate();
				// The viewed line, with date and time, appears only when the comment has a viewed
				// date and is hidden otherwise.
				if (viewedDate != null)
				{
					String viewedDateStr = WPDate.DateToString(this, viewedDate);
					String viewedTimeStr = WPDate.DateToString(this, viewedDate, WPDate.DateFormatType.TIME);
					viewedBy.setText(String.format(getString(R.string.testdetail_commmentviewed), viewedDateStr, viewedTimeStr));
					viewedBy.setTextColor(Color.BLACK);
					viewedBy.setVisibility(View.VISIBLE);
				}
				else
				{
					viewedBy.setVisibility(View.GONE);
				}
				
				moreSection.addViewToContents(commentLayout);
			}
			
			parent.addView(moreSection);
			if (!moreShown)
				moreSection.setIsFirst();
			moreShown = true;
		}

		if (testDetail.getResultNote().length() > 0)
		{
			TestDetailSectionView moreSection = new TestDetailSectionView(this, getString(R.string.testdetail_notetitle));
			TextView moreView = (TextView)inflater.inflate(R.layout.testdetailssectiontext, moreSection, false);
			moreView.setText(testDetail.getResultNote());
			moreSection.setContents(moreView);
			parent.addView(moreSection);
			if (!moreShown)
				moreSection.setIsFirst();
			moreShown = true;
		}
		
		// Components are shown as a table built from the component list rather than as text.
		if (testDetail.hasComponents())
		{
			TestDetailComponentTableView componentTable = new TestDetailComponentTableView(this, testDetail.getComponents());
			TestDetailSectionView componentSection = new TestDetailSectionView(this, getString(R.string.testdetail_componentstitle));
			componentSection.setContents(componentTable);
			parent.addView(componentSection);
			if (!moreShown)
				componentSection.setIsFirst();
			moreShown = true;
		}
		
		// The addenda section is added only for a non-null, non-empty list; each addendum shows
		// who signed it, with a date and time both formatted from its one date value, above its
		// text.
		if (testDetail.getAddenda() != null && testDetail.getAddenda().getObjectList() != null && testDetail.getAddenda().getObjectList().size() > 0)
		{
			TestDetailSectionView addendaSection = new TestDetailSectionView(this, getString(R.string.wp_testdetail_addendatitle));
			for (TestResultAddenda addenda : testDetail.getAddenda().getObjectList())
			{
				LinearLayout addendaLayout = (LinearLayout)inflater.inflate(R.layout.wp_testdetailaddenda, parent, false);
				
				TextView signedBy = (TextView)addendaLayout.findViewById(R.id.wp_TestAddenda_SignedBy);
				String addendaDate = WPDate.DateToString(this, addenda.getDateTime());
				String addendaTime = WPDate.DateToString(this, addenda.getDateTime(), WPDate.DateFormatType.TIME);
				signedBy.setText(getString(R.string.wp_testdetail_addendumsignedby, addenda.getSignedBy(), addendaDate, addendaTime));
				
				TextView addendaText = (TextView)addendaLayout.findViewById(R.id.wp_TestAddenda_Text);
				addendaText.setText(addenda.getText());
				
				addendaSection.addViewToContents(addendaLayout);
			}
			
			parent.addView(addendaSection);
			if (!moreShown)
				addendaSection.setIsFirst();
			moreShown = true;
		}
			
		// Narrative, impression and status each add a plain text section only when their string is
		// non-empty, in that order after the addenda.
		if (testDetail.getNarrative().length() > 0)
		{
			TestDetailSectionView narrativeSection = new TestDetailSectionView(this, getString(R.string.testdetail_narrativetitle));
			TextView narrative = (TextView)inflater.inflate(R.layout.testdetailssectiontext, narrativeSection, false);
			narrative.setText(testDetail.getNarrative());
			narrativeSection.setContents(narrative);
			parent.addView(narrativeSection);
			if (!moreShown)
				narrativeSection.setIsFirst();
			moreShown = true;
		}
		
		if (testDetail.getImpression().length() > 0)
		{
			TestDetailSectionView impressionSection = new TestDetailSectionView(this, getString(R.string.testdetail_impressiontitle));
			TextView impression = (TextView)inflater.inflate(R.layout.testdetailssectiontext, impressionSection, false);
			impression.setText(testDetail.getImpression());
			impressionSection.setContents(impression);
			parent.addView(impressionSection);
			if (!moreShown)
				impressionSection.setIsFirst();
			moreShown = true;
		}
		
		if (testDetail.getStatus().length() > 0)
		{
			TestDetailSectionView statusSection = new TestDetailSectionView(this, getString(R.string.testdetail_statustitle));
			TextView status = (TextView)inflater.inflate(R.layout.testdetailssectiontext, statusSection, false);
			status.setText(testDetail.getStatus());
			statusSection.setContents(status);
			parent.addView(statusSection);
			if (!moreShown)
				statusSection.setIsFirst();
			moreShown = true;
		}
		
		if (!moreShown)
			findViewById(R.id.TestDetail_NoInfo).setVisibility(View.VISIBLE);
		
		// Tracks whether the footer has anything in it; if neither an ordering provider nor the
		// compose button is shown, the whole footer is hidden.
		boolean textFieldsInFooter = false;
		String orderedBy = testDetail.getOrderedBy();
		if(orderedBy != null && orderedBy.length() > 0)
		{
			TextView orderedByProvider = (TextView)findViewById(R.id.TestDetail_OrderedByProvider);
			orderedByProvider.setText(orderedBy);
			textFieldsInFooter = true;
		}
		else
		{
			// With no ordering provider, both the label and the value are hidden.
			TextView orderedByProviderLabel = (TextView)findViewById(R.id.TestDetail_OrderedByProviderLabel);
			orderedByProviderLabel.setVisibility(View.GONE);
			TextView orderedByProvider = (TextView) findViewById(R.id.TestDetail_OrderedByProvider);
			orderedByProvider.setVisibility(View.GONE);
		}
		
		// The compose button appears only when the MEDICALADVICE feature is on and there is at
		// least one recipient, which launchMessage relies on.
		if(WPUtil.isFeatureEnabled("MEDICALADVICE") && testDetail.getRecipients().getObjectList().size() != 0)
		{
			View messageBtn = findViewById(R.id.TestDetail_Compose);
			messageBtn.setVisibility(View.VISIBLE);
			textFieldsInFooter = true;
		}
		if(!textFieldsInFooter)
			findViewById(R.id.wp_toolbarfooter).setVisibility(View.GONE);
	}
}
