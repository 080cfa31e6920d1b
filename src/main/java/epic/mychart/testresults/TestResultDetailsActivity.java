package epic.mychart.testresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.messages.Message;

/**
 * This class is an activity to show results of a test.
 *
 * @see TestResultDetailsFragment
 */
@SuppressWarnings("unused")
public class TestResultDetailsActivity extends TitledMyChartActivity
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Overridden / Implemented Methods                                                ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onNewIntent(Intent intent)
    {
        // When an intent carrying reply data reaches this running activity, the message is
        // forwarded to the existing details fragment. It is dropped if there is no message or no
        // fragment.
        super.onNewIntent(intent);

        Message message = intent.getParcelableExtra("extras_reply_message_data");

        if(message != null)
        {
            FragmentManager manager = getSupportFragmentManager();
            // This tag must match the one used when the fragment is added in setupBasicLayout.
            TestResultDetailsFragment detailFrag = (TestResultDetailsFragment) manager.findFragmentByTag("TestResultDetailsFragment");

            if(detailFrag != null)
            {
                detailFrag.launchMessage(message);
            }
        }
    }

    @Override
    protected void displayData()
    {
        // Do nothing. Our TestResultDetailsFragment displays this data.
    }

    @Override
    protected boolean isDataReady()
    {
        // Always return false.
        return false;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        // Always return false.
        return false;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.testdetails;
    }

    @Override
    protected void setupBasicLayout()
    {
        // Enable the home button
        shc_enableHome();

        // Set the title.
        setTitle(getResources().getString(R.string.testresults_title));

        // Add the details fragment if it is not there yet.
        FragmentManager manager = getSupportFragmentManager();
        TestResultDetailsFragment detailFrag = (TestResultDetailsFragment) manager.findFragmentByTag("TestResultDetailsFragment");

        // The fragment manager restores the fragment after recreation, so a new one is created
        // only when the lookup finds none. Without this check a second copy would be added.
        if(detailFrag == null)
        {
            // Load the extras, set them as the fragment's arguments, and add the fragment.
            Bundle extras = getIntent().getExtras();
            detailFrag = new TestResultDetailsFragment();
            // All launch extras become the fragment's arguments. If the intent has no extras, the
            // arguments are null.
            detailFrag.setArguments(extras);

            manager.beginTransaction().add(R.id.fragment_container, detailFrag, "TestResultDetailsFragment").commit();
        }
    }

    @Override
    protected void packInstanceState(Bundle b)
    {
        // Do nothing. This is handled by TestResultDetailsFragment.
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        // Do nothing. This is handled by TestResultDetailsFragment.
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle b)
    {
        // Do nothing. This is handled by TestResultDetailsFragment.
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object o)
    {
        // Do nothing. This is handled by TestResultDetailsFragment.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /***       Callbacks                                                                       ***/
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the activity and consumes the event; any other item goes to the
        // superclass.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDestroy()
    {
        // The default is true, so badges are refreshed only when the launching intent explicitly
        // passed isRead as false.
        if (!getIntent().getBooleanExtra("isRead", true))
        {
            refreshBadgeNumbers();
        }

        super.onDestroy();
    }
}
