/*
 * Hosts WebAppointmentQuestionnairesFragment for one appointment, passing the CSN from the launch
 * Intent into the fragment's arguments. The data and state hooks are empty or return false or
 * null, so the activity itself holds no data.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

public class WebAppointmentQuestionnairesActivity extends TitledMyChartActivity
{
    /**
     * Creates an Intent to launch the Activity.
     * @param context The context from which the Activity should be started.
     * @param csn     The CSN of the appointment for which we need to view questionnaires.
     * @return The Intent to start the Activity.
     */
    public static Intent makeAppointmentQuestionnairesIntent(Context context, String csn)
    {
        // Returns null instead of an Intent when the context is null or the CSN is null or empty,
        // so callers must check before starting it.
        if (context == null || TextUtils.isEmpty(csn))
        {
            return null;
        }
        Intent newIntent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
        newIntent.putExtra("csn", csn);
        return newIntent;
    }

	@Override
	protected int layoutID()
	{
		return R.layout.documents_activity;
	}

	@Override
	protected void setupBasicLayout()
	{
        FragmentManager fm = getSupportFragmentManager();

        // Adds the fragment only when the holder is empty, because after recreation the fragment
        // manager restores the existing one and adding again would create a second copy.
        if (fm.findFragmentById(R.id.fragment_holder) == null) {
            Bundle args = new Bundle();
            Intent startingIntent = getIntent();
            // Without a launch Intent the fragment's arguments carry no csn key.
            if (startingIntent != null) {
                String csn = startingIntent.getStringExtra("csn");
                args.putString("csn", csn);
            }
            fm.beginTransaction()
                    .add(R.id.fragment_holder, WebAppointmentQuestionnairesFragment.class, args)
                    .commit();
        }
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
	protected void displayData()
	{
	}

	@Override
	protected void unpackInstanceState(Bundle state)
	{
	}

	@Override
	protected void packInstanceState(Bundle state)
	{
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object data)
	{
		return false;
	}
}
