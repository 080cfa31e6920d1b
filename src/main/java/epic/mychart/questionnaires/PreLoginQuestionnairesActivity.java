/*
 * Reads a token and an optional environment from the data URI that launched the activity, using
 * "prod" when the env parameter is missing or empty. It passes both to
 * PreLoginQuestionnairesFragment as fragment arguments under two fixed keys that the fragment
 * reads back. The fragment is added only when the holder is empty, so a recreated activity keeps
 * the fragment the FragmentManager restored. The base-class loading and state hooks hold no data
 * here. The action bar has no icon or up arrow, and its one menu item closes the activity.
 */
package epic.mychart.questionnaires;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * Activity for showing questionnaires within pre login
 */
public class PreLoginQuestionnairesActivity extends PreLoginMyChartActivity {

    @Override
    protected boolean shouldShowActionBar() {
        // The action bar is kept so that the finish-later item from onCreateOptionsMenu has a
        // place to appear.
        return true;
    }

    @Override
    protected void setupBasicLayout() {
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Nothing is carried across a configuration change by the activity itself; the fragment
        // keeps its own arguments.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object cachedInstance) {
        return false;
    }

    @Override
    protected void packInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected void unpackInstanceState(@NonNull Bundle inState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();

        // The token is passed on as read, even when absent, while the environment falls back: a
        // URI with only token=abc gives "prod", and one with env=test gives "test".
        String token = data.getQueryParameter("token");
        String envParam = data.getQueryParameter("env");
        String environment = !TextUtils.isEmpty(envParam) ? envParam : "prod";

        Log.d("appLinks", "env: "+environment);

        setContentView(R.layout.documents_activity);
        setTitle("Questionnaires");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a rotation or restore, the FragmentManager has already re-added the fragment, so
        // the null check below prevents a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_holder);

        // These key strings must match the ones read in
        // PreLoginQuestionnairesFragment.onViewCreated, which takes the values only when both are
        // non-empty.
        String TOKEN_KEY = "PRELOGIN_QNR_TOKEN_KEY";
        String ENVIRONMENT_KEY = "PRELOGIN_QNR_ENVIRONMENT_KEY";
        if (fragment == null) {
            Bundle arguments = new Bundle();
            arguments.putString(TOKEN_KEY, token);
            arguments.putString(ENVIRONMENT_KEY, environment);

            fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, PreLoginQuestionnairesFragment.class, arguments)
                    .commit();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        imgIcon.setVisibility(View.GONE);
        // With the up arrow off, the finish-later menu item is the only way out the action bar
        // offers.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wp_webview_finishlater, menu);
        // An icon resource of 0 removes the icon, so the item shows as its text title.
        menu.findItem(R.id.wp_webview_finishlater).setIcon(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == R.id.wp_webview_finishlater) {
            // Finish later just closes the activity; nothing is saved or sent here.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
