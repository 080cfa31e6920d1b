/*
 * Shows the about screen: app version and build code, a button that opens
 * SHCTermsConditionsActivity, and a hidden gesture on the title that opens
 * DebugControllerActivity. setupBasicLayout finds the views and attaches both click listeners.
 * doLoad adds the buttons and the navigation drawer, and displayData fills the two text fields.
 * The instance-state hooks store nothing.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPSecrets;

import org.lanvedor.myhealth.activities.DebugControllerActivity;

public class SHCAboutActivity extends TitledMyChartActivity
{
	private TextView version;
	private TextView build;
	private View shcAboutTitle;
	private Button shctermsButton;
	private int resource;
	TermsConditions termsConditions;
	/**
	 * Start of the current tap window; 0 until the first tap.
	 */
	private long startMillis = 0;
	private int tapCount = 0;
	private boolean isDataLoaded;
	private boolean isNonConfigStateRestored;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doLoad()
	{
		super.doLoad();

		addButtons();

		shcNavDrawerSetUp();
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return termsConditions;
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
	protected void setupBasicLayout()
	{
		shc_enableHome();

		setTitle(R.string.menu_about);

		shctermsButton = (Button)findViewById(R.id.shctermsButton);
		version = (TextView)findViewById(R.id.shcVersion);
		build = (TextView)findViewById(R.id.shcBuild);
		shcAboutTitle = findViewById(R.id.shcaboutTitle);

		setListeners();
	}

	private void setListeners()
	{
		shctermsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchTermsConditions();
			}
		});

		// Four taps on the title within three seconds open the debug screen
		shcAboutTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long endTime = System.currentTimeMillis();

				// A tap within 3000 ms of the window start adds to the count; any other tap starts
				// a new window with itself as tap one. Example: taps at 0, 1000, 2000 and 2900 ms
				// reach four.
				if(!(startMillis == 0) && ((endTime - startMillis) <= 3000))
				{
					tapCount++;
				}
				else
				{
					startMillis = endTime;
					tapCount = 1;
				}

				// Fires only when the count equals 4, so a fifth tap inside the same window does
				// not launch again.
				if(tapCount == 4)
				{
					launchDebugActivity();
				}
			}
		});
	}

	private void launchDebugActivity()
	{
		Intent intent = new Intent(this, DebugControllerActivity.class);
		// CLEAR_TOP clears activities above an existing instance and brings it forward instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void displayData()
	{
		// Text is assembled from WPSecrets.getVersion and the application's version code.
		String sub = "Version: " + WPSecrets.getVersion();
		version.setText(sub);
		String build_sub = "Build: " + WPApplication.shc_appVersionCode;
		build.setText(build_sub);
	}

	@Override
	protected boolean isDataReady()
	{
		return isNonConfigStateRestored || isDataLoaded;
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	public int layoutID()
	{
		return R.layout.shc_about;
	}

	private void launchTermsConditions()
	{
		Intent intent = new Intent(this, SHCTermsConditionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
