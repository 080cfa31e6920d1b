/*
 * Hosts the pre-login documents verification screen. It reads a token and an environment from the
 * launching intent's data URI and passes them to a PreLoginVerificationFragment placed in
 * R.id.fragment_holder. The base class's loading, display and state-packing hooks are no-ops, so
 * the fragment does all the data handling. Back press, the finish-later menu item and any other
 * caller all close the screen through the overridden finish(), which records a quitting flag in
 * Session first.
 */
package org.lanvedor.myhealth.documents;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.utilities.Session;

/**
 * Activity which hosts the documents verification flow when accessed from a pre-login context.
 */
public class PreLoginDocumentsActivity extends PreLoginMyChartActivity {
  @Override
  protected void setupBasicLayout() {
    // Left empty
  }

  @Override
  protected void doLoad() {
    // Left empty
  }

  @Override
  protected void displayData() {
    // Left empty
  }

  @Override
  protected boolean isDataReady() {
    // Left empty
    return false;
  }

  @Override
  protected boolean isDataDisplayed() {
    // Left empty
    return false;
  }

  @Override
  protected void setupActionBar() {
    super.setupActionBar();

    // Setup custom action bar
    imgIcon.setVisibility(View.GONE);
    // Without the up arrow, the screen is left only by back press, the finish-later menu item or a
    // direct finish() call.
    actionBar.setDisplayHomeAsUpEnabled(false);
  }

  @Override
  protected boolean shouldShowActionBar() {
    return true;
  }

  @Override
  protected Object packNonConfigurationInstance() {
    // Left empty
    return null;
  }

  @Override
  protected boolean unpackNonConfigurationInstance(Object o) {
    // Left empty
    return false;
  }

  @Override
  protected void unpackInstanceState(Bundle inState) {
    // Left empty
  }

  @Override
  protected void packInstanceState(Bundle inState) {
    // Left empty
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The data URI is required, and a launch without one fails at once with IllegalStateException.
    Uri data = getIntent().getData();
    if (data == null) {
      throw new IllegalStateException("PreLoginDocumentsActivity is missing necessary arguments");
    }
    // A missing token query parameter yields null, which is passed on to the fragment as is.
    String token = data.getQueryParameter("token");
    String env = data.getQueryParameter("env");
    // Both an absent parameter (null) and an empty one such as "?env=" fall back to "prod", so the
    // fragment always receives a non-empty environment.
    if (TextUtils.isEmpty(env)){
      env = "prod"; // default to prod if nothing passed in
    }

    setContentView(R.layout.prelogin_about_activity);
    setTitle(getString(R.string.prelogin_documents_activity_title));

    FragmentManager fm = getSupportFragmentManager();
    // After a configuration change the fragment manager restores the existing fragment, so adding
    // only when the holder is empty avoids a second verification fragment.
    if (fm.findFragmentById(R.id.fragment_holder) == null) {
      Bundle bundle = new Bundle();
      bundle.putString("PRELOGIN_QNR_ENVIRONMENT_KEY", env);
      bundle.putString("PRELOGIN_QNR_TOKEN_KEY", token);

      fm.beginTransaction()
              .add(R.id.fragment_holder, PreLoginVerificationFragment.class, bundle)
              .commit();
    }

    // Back press simply finishes this activity
    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        // This goes through the overridden finish(), so back press also sets the quitting flag.
        finish();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The finish-later item from this menu is handled in onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.wp_webview_finishlater, menu);

    // Make sure the menu item's icon isn't showing in the action bar
    MenuItem menuItem = menu.findItem(R.id.wp_webview_finishlater);
    menuItem.setIcon(0);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.wp_webview_finishlater) {
      finish();

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish() {
    // The flag is stored before the activity closes, for every path that ends in finish().
    Session.add("extras_quittingapp", true);

    super.finish();
  }
}
