/*
 * Hosts ESignDocumentFragment for pre-login e-sign document views. onCreate copies eight string
 * values from the launching intent's extras into a new argument bundle, under the same keys. It
 * then adds the fragment to R.id.fragment_holder. The base class's loading and state hooks are
 * no-ops, so the fragment does all the loading.
 */
package org.lanvedor.myhealth.documents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * ESignDocumentFragment embedded in a MyChartActivity for pre-login Esign document views
 */
public class PreLoginESignDocumentActivity extends PreLoginMyChartActivity {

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

		// Only the icon is hidden; the up button keeps whatever setting the base class applies.
		imgIcon.setVisibility(View.GONE);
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
	protected void unpackInstanceState(Bundle savedInstanceState) {
		// Left empty
	}

	@Override	
	protected void packInstanceState(Bundle outState) {
		// Left empty
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prelogin_about_activity);
		setTitle(getString(R.string.esign_document_review_and_sign_title));

		Intent intent = getIntent();
		// The extras bundle itself must exist, but any single key may be missing and is then
		// copied as null.
		if (intent.getExtras() == null ) {
			throw new IllegalStateException("PreLoginESignDocumentActivity is missing necessary arguments");
		}
		// getExtras().getString and getStringExtra read the same extras, so the two styles used
		// here behave alike.
		String docId = intent.getExtras().getString("doc_id");
		String env = intent.getStringExtra("env");
		String preloginToken = intent.getStringExtra("PRELOGIN_QNR_TOKEN_KEY");
		String csn = intent.getStringExtra("csn");
		String dob = intent.getStringExtra("dob");
		String zipCode = intent.getStringExtra("zipCode");
		String preferredName = intent.getStringExtra("preferredName");
		String fromActivity = intent.getExtras().getString("fromActivity");

		Bundle bundle = new Bundle();
		bundle.putString("doc_id", docId);
		bundle.putString("env", env);
		bundle.putString("PRELOGIN_QNR_TOKEN_KEY", preloginToken);
		bundle.putString("csn", csn);
		bundle.putString("dob", dob);
		bundle.putString("zipCode", zipCode);
		bundle.putString("preferredName", preferredName);
		bundle.putString("fromActivity", fromActivity);

		FragmentManager fm = this.getSupportFragmentManager();
		// On recreation the restored fragment keeps its own arguments, and the bundle built above
		// goes unused.
		if (fm.findFragmentById(R.id.fragment_holder) == null) {
			fm.beginTransaction()
					  .add(R.id.fragment_holder, ESignDocumentFragment.class, bundle)
					  .commit();
		}
	}
}
