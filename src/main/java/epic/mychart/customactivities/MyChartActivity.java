package epic.mychart.customactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.WPDialogFragment;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPNetwork;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.notification.NotificationManager;
import org.lanvedor.myhealth.permissions.PermissionsManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.xmlpull.v1.XmlPullParserException;

/**
 *	Base UI Activity
 */
public abstract class MyChartActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	protected ActionBar actionBar;
	protected ImageView imgIcon;
	protected SHCNavigationButtonFragment buttonFragment;
	protected TextView titleRightIcon;
	protected TextView txtTitle;
	/**
	 * The tag is built per instance from the runtime subclass name, so every subclass gets its own
	 * tag.
	 */
	public String TAG = "Clinic " + getClass().getSimpleName();
	private boolean isBasicLayoutSetUp;
	private View mLoadingSpinnerView;

	private WPDialogFragment progressDialog;
	private final AtomicInteger dialogCounter = new AtomicInteger(0);
	private SharedPreferences prefs = null;

	private BroadcastReceiver myHealthNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra key must match the sender's key. A missing notification, or one that opts
			// out of the banner, is ignored.
			MyHealthNotification notification = (MyHealthNotification) intent.getParcelableExtra("MyHealthNotification");
			if (notification != null && notification.shouldShowBanner())
			{
				notification.showInForeground(MyChartActivity.this);
			}
		}
	};

	public SHCApplication getSHCApplication()
	{
		return (SHCApplication) getApplication();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Application-wide values are set only while the app id is still empty, so later
		// activities in the same process skip this.
		if (WPApplication.getAppId().isEmpty())
		{
			WPApplication.setApplicationVariables(this);
		}
		// prefs stays null until onCreate runs, so getPreferences and getPrefEditor must not be
		// used before then.
		prefs = getSharedPreferences("sharedPrefs", Activity.MODE_PRIVATE);
		Storage.initStorage(this);
		setupActionBar();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Intercept any pending notifications.
		NotificationManager.getInstance().setPendingNotificationfromIntent(this, getIntent());
	}

	protected void setupActionBar()
	{
		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setCustomView(R.layout.wp_actionbar);
			txtTitle = new TextView(this);
			imgIcon = new ImageView(this);
			// The title and icon views come from the custom view set just above, so these lookups
			// must follow setCustomView. Without a support action bar txtTitle stays null, so both
			// setTitle overloads rely on one being present.
			txtTitle = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.ttf");
			txtTitle.setTypeface(font);
			imgIcon = actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
			// This lookup may find no view, which is why showDropdownIconInTitle checks for null.
			titleRightIcon = actionBar.getCustomView().findViewById(androidx.media.R.id.right_icon);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The action bar is hidden on every start unless a subclass overrides shouldShowActionBar
		// to return true.
		if (!shouldShowActionBar() && actionBar != null)
		{
			actionBar.hide();
		}
	}


	@Override
	public void setTitle(CharSequence charSequence)
	{
		super.setTitle(charSequence);
		txtTitle.setText(charSequence);
	}


	public void setTitle(final int hCSTitle)
	{
		super.setTitle(hCSTitle);
		txtTitle.setText(hCSTitle);
	}
	
	protected void setIcon(String urlPath)
	{
		// Session must hold "iLocalUserIndex" as an Integer, or this cast fails.
		Drawable photo = WPUI.getPatientImage(this, urlPath, WPUtil.getPatientName((Integer) Session.get("iLocalUserIndex")));
		imgIcon.setImageDrawable(photo);
	}

	// displays or hides the dropdown icon in the title
	public void showDropdownIconInTitle(boolean show)
	{
		if (titleRightIcon != null)
		{
			titleRightIcon.setText(String.valueOf('E'));
			titleRightIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter("org.taltara.myhealth.notification");
		// The receiver is live only between onResume and onPause, so banners appear only while
		// this activity is in the foreground. Registration and unregistration must stay paired.
		LocalBroadcastManager.getInstance(this).registerReceiver(myHealthNotificationReceiver, filter);
	}

	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myHealthNotificationReceiver);
		super.onPause();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The framework state is saved first, then the subclass adds its own entries to the same
		// bundle.
		packInstanceState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// The object returned here is what restoreState later passes to
		// unpackNonConfigurationInstance.
		return packNonConfigurationInstance();
	}

	protected void setupBottomNavigationButton(int containerResId, String tag)
	{
		setupBottomNavigationButton(containerResId, tag, null, true);
	}

	protected void setupBottomNavigationButton(int containerResId, String tag, boolean enabled)
	{
		setupBottomNavigationButton(containerResId, tag, null, enabled);
	}

	protected void setupBottomNavigationButton(int containerResId, String title, String tag)
	{
		setupBottomNavigationButton(containerResId, title, tag, true);
	}

	private void setupBottomNavigationButton(int containerResId, String title, String tag, boolean enabled)
	{
		// A fragment commit after the state is saved throws IllegalStateException. In that case
		// the button is silently not set up, and buttonFragment keeps its previous value.
		if (!getSupportFragmentManager().isStateSaved())
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment fragment = buttonFragment = SHCNavigationButtonFragment.newInstance(title, tag, enabled);
			// The fixed tag is how updateBottomNavigationButton finds this fragment. replace
			// removes whatever fragment the container held before.
			transaction.replace(containerResId, fragment, "shcNavigationButtonFragment");
			transaction.commit();
		}
	}

	protected void updateBottomNavigationButton(String tag, boolean enabled)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("shcNavigationButtonFragment");
		// The instanceof test also covers the case where no button was ever set up and the lookup
		// returned null.
		if (fragment instanceof SHCNavigationButtonFragment)
		{
			((SHCNavigationButtonFragment) fragment).setTitle(tag);
			((SHCNavigationButtonFragment) fragment).setEnabled(enabled);
		}
	}

	/**
	 * Loads required data dependencies for the activity and displays the data.
	 */
	protected void loadAndDisplayData()
	{
		// The layout is built once, on the first call. Later calls either reload, or redisplay
		// only when the data is ready but not yet shown, so displayData is not repeated
		// needlessly.
		if (isBasicLayoutSetUp)
		{
			if (isDataReady())
			{
				if (!isDataDisplayed())
				{
					displayData();
				}
			}
			else
			{
				doLoad();
			}
		}
		else
		{
			setupBasicLayout();
			// The flag is set before loading or displaying. If doLoad or displayData calls back
			// into this method, the basic layout is not built a second time.
			isBasicLayoutSetUp = true;
			if (isDataReady())
			{
				displayData();
			}
			else
			{
				doLoad();
			}
		}
	}

	/**
	 * Restores state from the activity instance state or the custom non configuration instance.
	 *
	 * @param savedInstanceState - The activities instance state.
	 */
	protected void restoreState(Bundle savedInstanceState)
	{
		// Restore state from the possible paused state.
		if (WPUtil.isSavedInstance(savedInstanceState, this))
		{
			unpackInstanceState(savedInstanceState);
		}
		// The non-configuration instance is unpacked on every call, after the bundle, so its
		// values win over anything the bundle restored. It is null when there is nothing retained.
		unpackNonConfigurationInstance(getLastCustomNonConfigurationInstance());
	}

	/**
	 * Displays a simple Yes/No Dialog by using the pre-defined Yes/No string resources
	 *
	 * @param descriptionTextResources The text to be displayed in the dialog
	 */
	protected void displayYesNoAlert(int descriptionTextResources)
	{
		displayYesNoAlert(descriptionTextResources, 0);
	}

	/**
	 * Displays a simple Yes/No Dialog by using the pre-defined Yes/No string resources
	 *
	 * @param descriptionTextResources The text resource to be displayed in the dialog
	 * @param titleTextResources       The title of dialog
	 */
	protected void displayYesNoAlert(int descriptionTextResources, int titleTextResources)
	{
		displayYesNoAlert(descriptionTextResources, titleTextResources, R.string.generic_yes, R.string.generic_no);
	}

	/**
	 * Displays a simple Yes/No Dialog. To provide formatted arguments for the string resource, pass the argumentValues
	 * to this method. For example, to display a message dialog with the string:
	 *
	 * <string name="some_string">Hello %1s, nice to see you.</string>
	 *
	 * You could call this function with:
	 * displayYesNoAlert(R.string.some_string, title, R.string.yes, R.string.no, "John")
	 *
	 * @param descriptionTextResources The text resource to be displayed in the dialog
	 * @param titleTextResources       The title of dialog
	 * @param yesTextResources         Text to be displayed on YES
	 * @param noTextResources          Text to be displayed on NO
	 * @param argumentValues           An optional list of formatting arguments.
	 */
	public void displayYesNoAlert(int descriptionTextResources, int titleTextResources, int yesTextResources, int noTextResources, Object... argumentValues)
	{
		displayYesNoAlert(descriptionTextResources, titleTextResources, yesTextResources, noTextResources, null, null, argumentValues);
	}

	/**
	 * Displays a simple Yes/No Dialog. To provide formatted arguments for the string resource, pass the argumentValues
	 * to this method. For example, to display a message dialog with the string:
	 *
	 * <string name="some_string">Hello %1s, nice to see you.</string>
	 *
	 * You could call this function with:
	 * displayYesNoAlert(R.string.some_string, title, R.string.yes, R.string.no,yesClickListener, noClickListener "John")
	 *
	 * @param descriptionTextResources The text resource to be displayed in the dialog
	 * @param titleTextResources       The title of dialog
	 * @param yesTextResources         Text to be displayed on YES
	 * @param noTextResources          Text to be displayed on NO
	 * @param yesClickLister           OnClick listener for Yes option
	 * @param noClickListener          OnClick Listener for No option
	 * @param argumentValues           An optional list of formatting arguments.
	 */
	public void displayYesNoAlert(int descriptionTextResources, int titleTextResources, int yesTextResources, int noTextResources, View.OnClickListener yesClickLister, View.OnClickListener noClickListener, Object... argumentValues)
	{
		// A title resource of 0 gives an empty title instead of a resource lookup.
		String title = (titleTextResources != 0) ? getResources().getString(titleTextResources) : "";
		final SHCMessageDialog dialog = new SHCMessageDialog.Builder(MyChartActivity.this).setTitle(title).setMessage(getResources().getString(descriptionTextResources, argumentValues)).setDialogType(SHCMessageDialog.DialogType.Confirm).create();
		MessageDlgButtonDescriptor buttonYes = new MessageDlgButtonDescriptor();
		buttonYes.title = getResources().getString(yesTextResources);
		buttonYes.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		// A null listener falls back to the yesClicked or noClicked hook that subclasses can
		// override.
		buttonYes.listener = view -> {
			if (yesClickLister == null)
			{
				yesClicked();
			}
			else
			{
				yesClickLister.onClick(view);
			}
		};
		MessageDlgButtonDescriptor buttonNo = new MessageDlgButtonDescriptor();
		buttonNo.title = getResources().getString(noTextResources);
		buttonNo.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
		buttonNo.listener = view -> {
			if (noClickListener == null)
			{
				noClicked();
			}
			else
			{
				noClickListener.onClick(view);
			}
		};
		// The order of the list sets the order of the buttons, with Yes placed before No.
		ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
		buttons.add(buttonYes);
		buttons.add(buttonNo);
		final PopupButtonListAdapter adapter = new PopupButtonListAdapter(MyChartActivity.this, dialog, buttons);
		dialog.getButtonListView().setAdapter(adapter);
		dialog.showWindow(getWindow().getDecorView());
	}

	/**
	 * default implementation for derived classes
	 */
	protected void yesClicked()
	{
	}

	/**
	 * default implementation for derived classes
	 */
	protected void noClicked()
	{
	}

	/**
	 * default implementation for derived classes
	 */
	protected void nothingClicked() { }

	public void displayErrorMessage(String message, String title, boolean finishOnDismiss)
	{
		displayMessage(message, title, finishOnDismiss, SHCMessageDialog.DialogType.ErrorDialog);
	}

	public void displayInfoMessage(String message, String title, boolean finishOnDismiss)
	{
		displayMessage(message, title, finishOnDismiss, SHCMessageDialog.DialogType.InfoDialog);
	}

	public void displaySuccessMessage(String message, String title, boolean finishOnDismiss)
	{
		displayMessage(message, title, finishOnDismiss, SHCMessageDialog.DialogType.Success);
	}

	public void displayMessage(String message, String title, boolean finishOnDismiss, SHCMessageDialog.DialogType type)
	{
		SHCMessageDialog popup = new SHCMessageDialog.Builder(this).
				setTitle(title).
				setMessage(message).
				setDialogType(type).
				create();
		displayPopupMessage(popup, finishOnDismiss);
	}

	public void displayMessageWithPhoneNumber(String title, String message, final String phoneNumber, SHCMessageDialog.DialogType type)
	{
		final SHCMessageDialog popup = new SHCMessageDialog.Builder(this).setTitle(title).setMessage(message).setDialogType(type).setTopic(SHDialogTopic.CALL).create();

		final MessageDlgButtonDescriptor call = new MessageDlgButtonDescriptor();
		call.title = phoneNumber;
		call.buttonType = MessageDlgButtonDescriptor.ActionButtonType.NavigationOut;
		call.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				WPUtil.makeCall(MyChartActivity.this, phoneNumber);
			}
		};
		ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
		buttons.add(call);
		final PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, popup, buttons);
		popup.getButtonListView().setAdapter(adapter);
		popup.showWindow(getWindow().getDecorView());
	}

	public void displayPopupMessage(final SHCMessageDialog popup, final boolean finishOnDismiss)
	{
		showPopup(popup, finishOnDismiss);
	}

	private void showPopup(final SHCMessageDialog popup, final boolean finishOnDismiss)
	{
		popup.setOnDismissListener(new SHCMessageDialog.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Exactly one outcome happens on dismiss: either the activity finishes, or the
				// windowMessageDismissed hook runs.
				if (finishOnDismiss)
				{
					MyChartActivity.this.finish();
				}
				else
				{
					MyChartActivity.this.windowMessageDismissed();
				}
			}
		});
		popup.showWindow(getWindow().getDecorView());
	}

	public void displayPopupMessageCallout(View view, SHCMessageDialog popup)
	{
		popup.setOnDismissListener(new SHCMessageDialog.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				MyChartActivity.this.popupDismissed();
			}
		});
		popup.showCallout(view);
	}

	/**
	 * Displays a simple Ok Dialog with a button "OK" with string resource
	 *
	 * @param message The resource string to be displayed on the dialog
	 * @see MyChartActivity#displayOkAlert(String, String, boolean)
	 */
	public void displayOkAlert(int message)
	{
		displayOkAlert(getResources().getString(message), "", false);
	}

	/**
	 * @see MyChartActivity#displayOkAlert(String, String, boolean)
	 */
	public void displayOkAlert(int message, int titleMessage)
	{
		displayOkAlert(getResources().getString(message), getResources().getString(titleMessage), false);
	}

	/**
	 * Display a message on the screen and finish the activity
	 *
	 * @param message The resource string to be displayed
	 * @param title   The title of dialog
	 */
	protected void displayOkAlertThenFinish(int message, int title)
	{
		displayOkAlert(getResources().getString(message), getResources().getString(title), true);
	}

	/**
	 * Display the dialog with a message and a title
	 * The dialog gets dismiss on clicking on the Ok button
	 *
	 * @param message   The resource string to be displayed
	 * @param title     The title of dialog
	 * @param isPopBack This is boolean state to indicate whether to finish the Activity or not
	 */
	public void displayOkAlert(int message, int title, boolean isPopBack, Object... argumentValues)
	{
		// A title of 0 becomes null, which the String overload treats as missing, so the
		// error-style dialog with the default title is shown.
		displayOkAlert(getString(message, argumentValues), (title != 0) ? getString(title) : null, isPopBack);
	}

	/**
	 * Display the dialog with a message and a title
	 * The dialog gets dismiss on clicking on the Ok button
	 *
	 * @param message   The resource string to be displayed
	 * @param title     The title of dialog
	 * @param isPopBack This is boolean state to indicate whether to finish the Activity or not
	 */
	public void displayOkAlert(String message, String title, boolean isPopBack)
	{
		// Without a title the message is shown as an error dialog under the default apology title.
		// With a title, the dialog keeps the builder's default type.
		if (WPString.isNullOrEmpty(title))
		{
			displayErrorMessage(message, getResources().getString(R.string.dialog_title_we_are_sorry), isPopBack);
		}
		else
		{
			SHCMessageDialog popup = new SHCMessageDialog.Builder(this).
					setTitle(title).
					setMessage(message).
					create();
			displayPopupMessage(popup, isPopBack);
		}
	}

	/**
	 * Displays a message that let's the user report an unexpected error.
     * @param message The resource string to be displayed on the dialog
	 * @param title   The title of dialog
	 * @param isPopBack This is boolean state to indicate whether to finish the Activity or not
     * @param callInformation WPCallInformation containing info about the error
	 */
	private void displayReportableAlert(int message, int title, boolean isPopBack, final WPCallInformation callInformation)
	{
		final SHCMessageDialog popup = new SHCMessageDialog.Builder(this).
				setTitle(getResources().getString(title)).
				setMessage(getResources().getString(message)).
				setDialogType(SHCMessageDialog.DialogType.ErrorDialog).
				create();
		MessageDlgButtonDescriptor sendDescriptor = new MessageDlgButtonDescriptor();
		sendDescriptor.title = getResources().getString(R.string.generic_send);
		sendDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;

		sendDescriptor.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				HashMap<String, Object> eventMap = new HashMap<>();
				// Only pressing Send logs the report. Dismissing the dialog sends nothing.
				eventMap.put("ERROR_REPORT", callInformation.sendReport());
				OrionApi.logEvent(OrionLogEventType.ERROR_REPORT, eventMap, null);
			}
		};

		ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
		buttons.add(sendDescriptor);
		final PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, popup, buttons);
		popup.getButtonListView().setAdapter(adapter);
		displayPopupMessage(popup, isPopBack);
	}

	/**
	 * Display the dialog with a message
	 * The dialog gets dismiss on clicking on the Ok button
	 *
	 * @see MyChartActivity#displayOkAlert(String, String, boolean)
	 */
	public void displayOkAlertThenFinish(int message)
	{
		// An empty argument array means the message resource is read without format arguments.
		displayOkAlert(message, R.string.dialog_title_warning, true, new Object[0]);
	}

	public void displayHttpErrorAlert(boolean finish, WPCallInformation callInformation, boolean useSpinner)
	{
		// If pop up for http error since there was maybe no internet connection, check for internet connection just
		// to be really sure.
		if (!WPNetwork.isConnectedToNetwork(this))
		{
			displayOkAlert(R.string.generic_httperror, R.string.generic_httperrortitle, finish);
		}
		else
		{
			// There was an http error yet the phone says there is internet connection therefore it is more than likely the server is down.
			checkNetworkStrength(R.string.generic_httperrorwithconnection, R.string.generic_httperrorwithconnectiontitle, finish, callInformation, useSpinner);
		}
	}

	/**
	 * Checks network connectivity by doing a simple download of the organization info with a timeout. If it fails,
	 * the user is notified that there is no connection; otherwise the given reportable error is displayed.
	 *
	 * @param finish If true the activity will be terminated after this dialog.
	 */
	private void checkNetworkStrength(final int errorMessage, final int errorTitle, final boolean finish, final WPCallInformation call, boolean useSpinner)
	{
		// Do a simple fetch of the org info within the stored ConnectionTestTimeout; if it succeeds it is a server
		// problem, else it is more than likely there is a bad connection.
		WPAsyncTask networkStrengthTester = new WPAsyncTask<>(this, new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String results) throws Throwable
			{
				displayReportableAlert(errorMessage, errorTitle, finish, call);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInformation) throws Throwable
			{
				displayOkAlert(R.string.generic_httperror, R.string.generic_httperrortitle, finish);
			}
		});
		// When useSpinner is true, the probe shows a progress indicator while it runs.
		networkStrengthTester.setShowDialog(useSpinner);
		// The timeout comes from the stored "ConnectionTestTimeout" value, and 500 is used when
		// none is stored.
		networkStrengthTester.getUrlWithTimeout("https://orginfo.example/orginfo.xml", Storage.getApplicationInteger("ConnectionTestTimeout", 500));
	}

	public void displayServerErrorAlert(boolean finish, WPCallInformation callInformation)
	{
		displayReportableAlert(R.string.generic_servererror, R.string.generic_servererrortitle, finish, callInformation);
	}

	public void displayDeviceErrorAlert(boolean finish, WPCallInformation callInformation)
	{
		displayReportableAlert(R.string.generic_deviceerror, R.string.generic_deviceerrortitle, finish, callInformation);
	}

	public void displayUnknownErrorAlert(boolean finish, WPCallInformation callInformation, boolean useSpinner)
	{
		checkNetworkStrength(R.string.generic_unknownerror, R.string.generic_unknownerrortitle, finish, callInformation, useSpinner);
	}

	public void displayBadSecurityAlert(boolean finish, WPCallInformation callInformation)
	{
		displayReportableAlert(R.string.generic_badsecurityerror, R.string.generic_badsecurityerrortitle, finish, callInformation);
	}

	/**
	 * Get preference editor
	 */
	protected SharedPreferences.Editor getPrefEditor()
	{
		return prefs.edit();
	}

	/**
	 * Get preference
	 */
	protected SharedPreferences getPreferences()
	{
		return prefs;
	}

	/**
	 * Shows a generic progress dialog built by WPDialogFragment. Nested calls are counted and the dialog is only
	 * shown for the first one.
	 */
	public void showDialog(String message, boolean useProgressIndicator, boolean bCancelable)
	{
		// One fragment serves all nested calls. Its message and progress indicator come from the
		// call that created it, and later nested calls only change whether it can be cancelled.
		if (progressDialog == null)
		{
			progressDialog = WPDialogFragment.newInstance(message, useProgressIndicator);
		}
		progressDialog.setCancelable(bCancelable);
		// Only the step from 0 to 1 shows the fragment. Deeper calls just count, so each one needs
		// a matching dismissDialog.
		if (dialogCounter.incrementAndGet() == 1)
		{
			progressDialog.show(getSupportFragmentManager(), "epic.mychart.android.customactiviies.MyChartActivity#progressDialog");
		}
	}

	/**
	 * Shows a cancelable generic progress dialog.
	 */
	public void showDialog(String message, boolean useProgressIndicator)
	{
		showDialog(message, useProgressIndicator, true);
	}

	/**
	 * Shows a cancelable generic progress dialog without a progress indicator.
	 */
	public void showDialog(String message)
	{
		showDialog(message, false);
	}

	/**
	 * Shows the generic progress dialog with a "Please Wait..." message.
	 */
	public void showLoadingDialog()
	{
		showDialog("Please Wait...");
	}

	/**
	 * The spinner view is inflated into the decor view only once, and later calls just toggle its
	 * visibility. Unlike showDialog it is not counted, so a single dismissSpinner hides it however
	 * many times it was shown.
	 */
	public void showSpinner()
	{
		if (mLoadingSpinnerView == null)
		{
			mLoadingSpinnerView = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup) getWindow().getDecorView().getRootView()).findViewById(R.id.Loading_Container);
		}

		if(mLoadingSpinnerView.getVisibility() != View.VISIBLE)
		{
			mLoadingSpinnerView.setVisibility(View.VISIBLE);
		}
	}

	public void dismissSpinner()
	{
		if(mLoadingSpinnerView != null && mLoadingSpinnerView.getVisibility() == View.VISIBLE)
		{
			mLoadingSpinnerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Finishes the activity when a dialog is cancelled.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling any dialog that uses this activity as its cancel listener closes the whole
		// activity.
		finish();
	}

	/**
	 * Dismisses the previous shown dialog, if there is one, if not this function does nothing
	 */
	public void dismissDialog()
	{
		// The counter counts showDialog calls not yet matched by a dismissDialog, and the dialog
		// closes only when it reaches zero. Example: two showDialog calls raise it to 2; the first
		// dismiss drops it to 1 and the dialog stays; the second drops it to 0 and closes it.
		int counter = dialogCounter.decrementAndGet();
		if (counter <= 0)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				// The fragment is dropped once it is dismissed, so the next first-level showDialog
				// builds a new one with its own message.
				progressDialog = null;
			}
		}
		// An unmatched dismiss drives the counter to -1, so it is put back to 0. Otherwise the
		// next showDialog would only reach 0 and would never show the dialog.
		if (counter < 0)
		{
			dialogCounter.set(0);
		}
	}

	/**
	 * Handles a failed task's exception by displaying a standard error message
	 *
	 * @param throwable The throwable that describes the error that occurred.
	 */
	public void handleThrowable(Throwable throwable, boolean quitActivity)
	{
		WPCallInformation callInfo = new WPCallInformation();
		callInfo.setException(throwable);
		handleFailedTask(callInfo, quitActivity);
	}

	/**
	 * Handles a failed task's callInformation by displaying a standard error message, depending on the cause of the
	 * failure
	 *
	 * @param callInformation The callInformation for the failed web call
	 */
	public void handleFailedTask(WPCallInformation callInformation, boolean quitActivity)
	{
		handleFailedTask(callInformation, quitActivity, false);
	}

	public void handleFailedTask(WPCallInformation callInformation, boolean quitActivity, boolean useSpinner)
	{
		// Exception calls may end up here, handle those
		if (callInformation.isException())
		{
			// Security is tested first, so a security failure gets the security alert even when
			// its exception also matches one of the broader type checks below.
			if (callInformation.isSecurityException())
			{
				displayBadSecurityAlert(quitActivity, callInformation);
			}
			else if (callInformation.getException() instanceof ClassCastException ||
					callInformation.getException() instanceof RuntimeException ||
					callInformation.getException() instanceof XmlPullParserException ||
					callInformation.getException() instanceof VirtualMachineError)
			{
				// This is an error that the device could not handle, let them know the service is not available on their device
				// and report the problem.
				displayDeviceErrorAlert(quitActivity, callInformation);
			}
			else if (callInformation.getException() instanceof IOException)
			{
				displayHttpErrorAlert(quitActivity, callInformation, useSpinner);
			}
			else
			{
				//There is something happening on the device we don't know about, report that service is not available currently and report it
				displayUnknownErrorAlert(quitActivity, callInformation, useSpinner);
			}
		}
		// Status codes for the call may end up here, handle those
		else
		{
			int statusCode = callInformation.getStatusCode();

			// Client and server error status codes
			if (statusCode >= 400 && statusCode < 600)
			{
				if (statusCode == 400)
				{
					displayDeviceErrorAlert(quitActivity, callInformation);
				}
				else if (statusCode == 401)
				{
					displayBadSecurityAlert(quitActivity, callInformation);
				}
				else if (statusCode >= 402 && statusCode < 500)
				{
					displayHttpErrorAlert(quitActivity, callInformation, useSpinner);
				}
				else if (statusCode >= 500 && statusCode < 600)
				{
					displayServerErrorAlert(quitActivity, callInformation);
				}
			}
			else
			{
				// There was an error that we don't know how to handle, just let the user know there is an unknown error
				displayUnknownErrorAlert(quitActivity, callInformation, useSpinner);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// default implementation
	}

	protected void popupDismissed()
	{
		// default implementation
	}

	protected void windowMessageDismissed()
	{
		//implement in subclass
	}

	@Override
	public void onRequestPermissionsResult(int requestCodes, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCodes, permissions, grantResults);
		// Results are passed on to PermissionsManager after the framework has handled them.
		PermissionsManager.handleResult(this, requestCodes, permissions, grantResults);
	}

	public void hideKeyboard()
	{
		Window window = getWindow();
		if (window != null)
		{
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The decor view's window token is used, so the keyboard is hidden whichever view has
			// focus.
			inputManager.hideSoftInputFromWindow(window.getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Should show action bar
	 *
	 * @return false by default; if you want to display the action bar, then override this method and return true
	 */
	protected boolean shouldShowActionBar()
	{
		return false;
	}

	/**
	 * Check if we have all the data required to display this activity
	 *
	 * @return true if data is ready to be displayed
	 */
	protected abstract boolean isDataReady();

	/**
	 * Check if the data is currently displayed; only called when isDataReady is true.
	 *
	 * @return true if the data is currently being displayed.
	 */
	protected abstract boolean isDataDisplayed();

	/**
	 * kick of a process to request data
	 */
	protected abstract void doLoad();

	/**
	 * displays the current data in the UI
	 */
	protected abstract void displayData();

	/**
	 * sets up any basic layouts for feedback while data is loading
	 */
	protected abstract void setupBasicLayout();

	/**
	 * Saves data to the given bundle so that it can be restored when the activities state is saved.
	 */
	protected abstract void packInstanceState(Bundle bundle);

	/**
	 * Unpacks state data from the given bundle and restores the activities saved state.
	 */
	protected abstract void unpackInstanceState(Bundle bundle);

	/**
	 * Saves data to an object which will be restored when the activity is recreated.
	 *
	 * @return The data to restore on recreation wrapped in a state activity custom non configuration instance
	 */
	protected abstract Object packNonConfigurationInstance();

	/**
	 * Unpacks state data from a given object and restores the activities state.
	 *
	 * @param nonConfig The last custom non configuration instance, may be null
	 * @return True if we restored any state data, false if we did not.
	 */
	protected abstract boolean unpackNonConfigurationInstance(Object nonConfig);

	/**
	 * The request code with which a screen starts the preferences screen for a result; screens
	 * that start it override this.
	 */
	protected int preferencesRequestCode() {
		return 0;
	}

}
