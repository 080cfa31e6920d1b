/*
 * Shows a patient's billing statements and opens a chosen one as a PDF. onCreate reads the
 * statement list, account ID, account type and the unviewable-statements flag from the intent
 * extras. setupBasicLayout then either picks the single statement directly or builds a clickable
 * list, and both paths reach LoadStatement. LoadStatement posts a request, writes the returned
 * blob to a randomly named PDF in the external temp directory, and hands the file to an outside
 * viewer through displayStatement. Once the viewer starts, updateStatementViewedStatus tells the
 * server, marks the statement viewed and records its bill number, and finish returns those bill
 * numbers to the caller.
 */
package epic.mychart.billing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/*
 * The RecentStatementActivity displays a recent statement to a user. The statement is a pdf and is opened in a pdf viewer. A list of
 * statements is displayed if there is more than one, and a note is shown if some statements cannot be viewed here.
 */
public class RecentStatementActivity extends TitledMyChartActivity
{
	//the str values of the files extension
	private static final String FILEEXTENSION = ".pdf";

	//fields for intent extras
	public static final String STATEMENTS = "Statements";
	public static final String ACCOUNTID = "AccountID";
	public static final String ACCOUNTIDTYPE = "AccountIdType";
	public static final String HASUNVIEWABLESTATMENTS = "HasUnviewableStatements";
	/**
	 * Result code set, with a StatementLoadFailed extra, when the only statement passed in fails
	 * to load.
	 */
	public static final int RESULT_CODE_STATEMENT_VIEWED_STATUS = 1;
	
	//list of statement information
	private ArrayList<Statement> statementList;
	
	//stores the statement that has been chosen for the user to view
	private Statement currentStatement;
	
	//variables for Billing Account ID and BillingAccount type
	private String billingAccountID;
	private BillSummary.BillingAccountType billingAccountType;
	
	//random ID used in the file name of the current statement's pdf
	private String currentStatementID;
	
	//path for externally store pdf files on device
	private File externalFilePath;	
	
	//Boolean to determine if there are statements that cannot be viewed here
	private boolean hasUnviewableStatements;

	//Security boolean for detail viewing on statements
	private boolean hasStatementDetailSecurity;
	
	//index of the selected statement
	private int statementIndex;
	
	//to tell if there is data to display yet
	private boolean isDataLoaded;

	//the adapter
	private RecentStatementListAdapter adapter;

	//The ID's that have been read
	private final Set<String> readIDs = new HashSet<>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The Statement objects in this list are the ones the adapter displays, so setViewed
			// on them changes what the list shows.
			statementList = extras.getParcelableArrayList(STATEMENTS);
			billingAccountID = extras.getString(ACCOUNTID);
			// The account type arrives as an int extra and is turned into its decimal string for
			// getEnum; an absent extra reads as 0, so getEnum receives "0". It is sent back to the
			// server as the enum's ordinal.
			billingAccountType = BillSummary.BillingAccountType.getEnum(Integer.toString(extras.getInt(ACCOUNTIDTYPE)));
			hasUnviewableStatements = extras.getBoolean(HASUNVIEWABLESTATMENTS);
		}
	}
	
	@Override
	protected int layoutID()
	{
		return R.layout.recentstatements;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object data)
	{
		// Nothing is carried across configuration changes or saved instance state in this
		// activity.
		return false;
	}
	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{

	}

	@Override
	protected void packInstanceState(Bundle outState)
	{

	}

	/**
	 * Function to be overridden that loads data depending on request or if previously saved
	 */
	@Override
	protected void doLoad()
	{
		//if we only have 1 non-web statement to view, load it up
		if (statementList.size() == 1 && !hasUnviewableStatements && hasStatementDetailSecurity)
		{
			//Make sure we have external storage
			if (!canWriteToStorage(true))
			{
				// doLoad fetches at once only on the single-statement path, where setupBasicLayout
				// has already set currentStatement. canWriteToStorage(true) has shown its error by
				// now, and returning here leaves isDataLoaded false.
				return;
			}

			//Load the statement
			LoadStatement(currentStatement);
		}

		//Loading (or lack thereof) complete
		isDataLoaded = true;
	}

	/**
	 * Function that ensures storage is available/writeable.
	 * @param finishOnError If true the activity will close with an error message, otherwise an error alert is shown.
	 * @return True if storage is available and writeable or false with an appropriate error displayed.
	 */
	private boolean canWriteToStorage(boolean finishOnError)
	{
		// Availability is tested before writability, so storage that is both missing and read-only
		// reports the no-storage message. doLoad passes true and LoadStatement passes false; the
		// flag only chooses which alert form is shown.
		boolean canRead = WPDeviceUtil.isExternalStorageAvailable();
		boolean canWrite = WPDeviceUtil.isExternalStorageWriteable();
		if (!canRead)
		{
			if (finishOnError)
			{
				displayOkAlertThenFinish(R.string.generic_nostorage);
			}
			else
			{
				displayOkAlert(R.string.generic_nostorage, R.string.shc_we_are_sorry);
			}
			return false;
		}
		else if (!canWrite)
		{
			if (finishOnError)
			{
				displayOkAlertThenFinish(R.string.generic_storagenotwritable);
			}
			else
			{
				displayOkAlert(R.string.generic_storagenotwritable, R.string.shc_we_are_sorry);
			}
			return false;
		}

		return true;
	}

	/*
	 * Function that sends a request to the server to retrieve a statements pdf based on the passed in statement
	 */
	private void LoadStatement(Statement statement)
	{
		//Make sure we can write to storage
		if (!canWriteToStorage(false))
		{
			// A list click reaches this method without going through doLoad, so storage is checked
			// here as well.
			return;
		}

		//async task to initiate call
		WPAsyncTask<String> wp = new WPAsyncTask<>(this, new WPAsyncListener<String>()
		{
			//function overridden from WPAsyncListener
			@Override
			public void onTaskCompleted(String response)
			{
				// Declared outside the try so the finally block can close it on every path,
				// including the early return below.
				FileOutputStream fileOutputStream = null;
				try
				{
					//If the external storage is not writable from when we checked before load, show an error
					if (!WPDeviceUtil.isExternalStorageWriteable())
					{
						Toast.makeText(RecentStatementActivity.this, R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
						// Storage can change while the request is in flight, so writability is
						// checked again before writing; this return still runs the finally block.
						return;
					}

					//Get the temp directory
					externalFilePath = WPDeviceUtil.getPublicExternalTempDirectory(RecentStatementActivity.this);

					//Make sure the directory exists before creating the pdf
					if (!externalFilePath.exists())
					{
						// The directory is created only if missing; nothing checks what mkdirs
						// returns.
						externalFilePath.mkdirs();
					}

					//The pdf file
					File pdf = new File(externalFilePath, "PDF_" + currentStatementID + FILEEXTENSION);

					//If the pdf does not exist, create it
					try
					{
						// createNewFile returns false when the file already exists. If it throws,
						// only a toast is shown and execution continues; opening the stream below
						// then reports any remaining problem through the generic Exception
						// handler.
						pdf.createNewFile();
					}
					catch (IOException e)
					{
						Toast.makeText(RecentStatementActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}

					try
					{
						// The file name uses currentStatementID, and displayStatement rebuilds the
						// same name to find this file, so the ID must not change between writing
						// and displaying.
						BillingStatementResponse statementResponse = WPXML.parseObject(response, "BillingStatementResponse", BillingStatementResponse.class);

						//basic stream writer to write to file
						fileOutputStream = new FileOutputStream(pdf);
						fileOutputStream.write(statementResponse.getBlob());
						fileOutputStream.flush();
						// isDataLoaded becomes true only after the bytes are flushed, just before
						// the viewer is launched.
						isDataLoaded = true;

						//Present the loaded pdf
						displayStatement();
					}
					catch(OutOfMemoryError e)
					{
						// OutOfMemoryError is an Error, not an Exception, so it needs its own
						// catch to show the memory alert instead of propagating.
						displayOkAlert(R.string.billing_insufficientmemoryerror, R.string.shc_we_are_sorry);
					}
					catch (Exception e)
					{
						displayOkAlert(R.string.billing_statementloadingerror, R.string.shc_we_are_sorry);
					}


				}
				finally
				{
					WPUtil.closeCloseable(fileOutputStream);
				}

			}

			@Override
			public void onTaskFailed(WPCallInformation callInfo)
			{
				// The caller is told through the StatementLoadFailed extra only when exactly one
				// statement was passed in. With a list, no result is set and handleFailedTask
				// receives false.
				if(statementList.size() == 1)
				{
					// set the result so the caller knows the statement failed to load
					Intent resultData = new Intent();
					resultData.putExtra("StatementLoadFailed", true);
					RecentStatementActivity.this.setResult(RESULT_CODE_STATEMENT_VIEWED_STATUS, resultData);

					handleFailedTask(callInfo, true);
				}
				else
				{
					handleFailedTask(callInfo, false);
				}
			}
		});

		//settings for the actual call
		wp.setShowDialog(true);
		wp.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		// The body carries the account ID, the account type ordinal and this statement's bill
		// number.
		String body = buildXMLBody(statement);
		wp.post("billing/statement", body, false);

	}

	/**
	 * Function that returns the proper XML request body
	 * @return the body
	 */
	private String buildXMLBody(Statement statement)
	{
		//namespace tag
		String body = WPXML.writeRoot("BillingStatementRequest", WPAsyncTask.Namespace.MyChart_2012_Service);
		//the ID of the billing account
		body += WPXML.writeTag("BillingAccountID", billingAccountID);
		//the billing account type
		body += WPXML.writeTag("BillingAccountType", Integer.toString(billingAccountType.ordinal()));
		//the bill number for the statement that we want to load
		body += WPXML.writeTag("BillNumber", statement.getBillNumber());
		//closing root tag
		body += "</BillingStatementRequest>";
		// The closing tag is appended by hand and must match the root name given to writeRoot.
		return body;
	}
	
	/**
	 * Function that updates the current statements viewed status
	 */
	private void updateStatementViewedStatus()
	{
		//async task to initiate call
		WPAsyncTask<String> wp = new WPAsyncTask<>(this, new WPAsyncListener<String>()
		{
			//function overridden from WPAsyncListener
			@Override
			public void onTaskCompleted(String response)
			{
				// Only status 1 counts as success. A missing or unparsable status leaves the
				// response at its default 0, and a failed call is ignored. statementIndex and
				// currentStatement are always set together, so the index and the bill number in
				// the request refer to the same statement.
				StatementViewedStatusResponse res = WPXML.parseObject(response, "UpdateStatementViewedStatusResponse", StatementViewedStatusResponse.class);

				//check for success
				if(res.getStatus() == 1)
				{
					//if successful, update the viewed status on the statement object, callling a notify on the adapter will update the icons
					statementList.get(statementIndex).setViewed(true);
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}

					//also add to the list of read id's
					readIDs.add(statementList.get(statementIndex).getBillNumber());

					//close activity if there is no list to view
					if (statementList.size() == 1 && !hasUnviewableStatements)
					{
						// When the activity opened straight to a single statement with no list and
						// no note, nothing is left to show, so it closes once the server confirms.
						// finish then returns the recorded bill number.
						finish();
					}
				}
			}

			@Override
			public void onTaskFailed(WPCallInformation callInfo)
			{
			}
		});

		//settings for the actual call
		wp.setShowDialog(false);
		wp.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		// The request carries the account ID, the current bill number as StatementRecordId, and
		// the account type ordinal.
		String body = WPXML.writeRoot("UpdateStatementViewedStatusRequest", WPAsyncTask.Namespace.MyChart_2012_Service);
		body += WPXML.writeTag("BillingAccountId", billingAccountID);
		body += WPXML.writeTag("StatementRecordId", currentStatement.getBillNumber());
		body += WPXML.writeTag("BillingAccountType", Integer.toString(billingAccountType.ordinal()));
		body += "</UpdateStatementViewedStatusRequest>";
		// This request is posted with setShowDialog(false) and runs after the PDF viewer has been
		// launched.
		wp.post("billing/statement/updateviewedstatus", body, false);
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	/**
	 * Function to be overridden and implemented
	 * 
	 * This function should set up the basic layout for the activity. Actual data requests are
	 * performed during load.
	 */
	@Override
	protected void setupBasicLayout()
	{
		//set the title
		setTitle(getString(R.string.billing_recentstatementstitle));

		// Detail access defaults to on. It is turned off only for PB accounts when the PBSTMTDTL
		// feature is not enabled, and that choice decides both the direct-open path and what the
		// adapter receives.
		hasStatementDetailSecurity = true;
		
		//check security if billing account type is PB
		if(billingAccountType == BillSummary.BillingAccountType.PB && !WPUtil.isFeatureEnabled("PBSTMTDTL"))
		{
			hasStatementDetailSecurity = false;
		}

		//check if there is only one statement and it is a pdf we will load the statement
		if (statementList.size() <= 1 && !hasUnviewableStatements && hasStatementDetailSecurity)
		{
			//used to determine what statement in the list the user has selected
			statementIndex = 0;
			// Single-statement path (size 0 or 1, no unviewable statements, detail allowed): no
			// list is built, adapter stays null, and doLoad fetches this statement.
			currentStatement = statementList.get(0);
			
			//random generated value for current statement ID
			Random rand = new Random();
			// nextInt() can be negative, so -1234 gives the file name PDF_-1234.pdf. The list path
			// uses nextInt(Integer.MAX_VALUE) instead, which gives 0 to 2147483646.
			currentStatementID = Integer.toString(rand.nextInt());
		}
		else //we have statements to display then display them
		{
			// Every other case shows the list, including a single statement when detail security
			// is off or web statements exist.
			displayStatementListAdapter(hasStatementDetailSecurity);
		}

		//if we have webview statements then display the following text
		if (hasUnviewableStatements)
		{
			// The note appears on either path whenever hasUnviewableStatements is set.
			TextView nonPDFTextView = (TextView)findViewById(R.id.RecentStatements_NonPDFAvailable);
			nonPDFTextView.setVisibility(View.VISIBLE);
			nonPDFTextView.setText(R.string.billing_morewebstatements);
		}
	}
	
	/**
	 * Function that sets up the list view to display the recent statements. Clicking a statement loads it.
	 */
	private void displayStatementListAdapter(boolean hasStatementDetailSecurity)
	{
		//pass list in
		adapter = new RecentStatementListAdapter(this, R.layout.recentstatementlistitem, statementList, hasStatementDetailSecurity);

		//default list adapter
		ListView statementList = (ListView)findViewById(R.id.RecentStatments_HeaderList);
		statementList.setAdapter(adapter);
		// Inside this listener, statementList would name the local ListView, so the Statement list
		// is reached through RecentStatementActivity.this.
		statementList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View parent, int position,	long id)
			{
				statementIndex = position;

				//get a new random value for the statement ID
				Random rand = new Random();
				// A new ID on every click gives each download its own file name, so a PDF written
				// for an earlier pick is not overwritten.
				currentStatementID = Integer.toString(rand.nextInt(Integer.MAX_VALUE));
				
				//current statement is set to the item just clicked
				currentStatement = RecentStatementActivity.this.statementList.get(position);
				
				LoadStatement(currentStatement);
			}
		});

		//Loading (or lack thereof) complete
		isDataLoaded = true;
	}

	/**
	 * Function that opens the downloaded statement pdf in a pdf viewer
	 */
	private void displayStatement()
	{
		//the pdf to be presented
		File pdf = new File(externalFilePath + "/PDF_" + currentStatementID + FILEEXTENSION);

		//need to present the user with the pdf
		if (pdf.exists())
		{
			// The path is rebuilt from externalFilePath and currentStatementID and matches the
			// name written in LoadStatement; if the file is absent, this method does nothing.
			Uri path = Uri.fromFile(pdf);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The viewed status is sent only after startActivity succeeds. If no app handles
			// application/pdf, the ActivityNotFoundException skips the update and shows the alert.
			try
			{
				//open up a pdf
				startActivity(intent);

				//update the viewed status on the server
				updateStatementViewedStatus();

			}
			catch(ActivityNotFoundException e)
			{
				displayOkAlert(R.string.billing_nopdfviewererror);
			}
		}
	}

	/**
	 * Function that determines whether or not data is 'ready',
	 * i.e., successfully loaded, parsed and fully set to be displayed. This
	 * is important as Android will occasionally provide false onResume() events due to
	 * memory conditions or changing preferences. If this call fails a new initialization
	 * and load will be performed with doLoad().
	 * @return True if data was successfully loaded and parsed, false otherwise.
	 */
	@Override
	protected boolean isDataReady()
	{
		//Already loaded or at least displaying an alert
		return isDataLoaded;
	}

	/**
	 * Function that populates the list with the Statement information
	 */
	@Override
	protected void displayData()
	{
		//if list is not empty we are displaying the list else we are displaying the statement
		if(statementList.size() > 0)
		{
			//display the adapter
			if(adapter != null)
			{
				// adapter is null on the single-statement path, so only the list case refreshes
				// here. An empty statement list goes to displayStatement, which acts only if a PDF
				// for currentStatementID already exists.
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			//display the statement
			displayStatement();
		}
	}

	@Override
	public void finish()
	{
		// The launching intent is reused as the result, with readIDs added as a String array; a
		// bill number viewed twice appears once because readIDs is a set.
		Intent resultIntent = getIntent();
		resultIntent.putExtra("readIDs", readIDs.toArray(new String[0]));
		// Every exit through finish reports RESULT_OK with the read bill numbers, whether or not
		// any statement was opened.
		setResult (RESULT_OK, resultIntent);

		super.finish();
	}
}
