/*
 * Loads the patient's address, mobile phone, e-mails and county from the server, fills the form
 * with them, and lets the user edit them during check-in before sending them back. On create, the
 * activity binds the fields and starts the fetch; fillData runs in the fetch callback and converts
 * the server's state code to a full name. As fields change, onDataLoaded copies their text into
 * the string fields, validates the focused zip or phone field, and toggles the done button. The
 * state field is filled only from a dialog built from statesList. Done runs
 * updatePatientDemographics, which rebuilds the phone array, sends the copied values, and on
 * success marks the demographics step complete.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.lanvedor.myhealth.utilities.CheckinEngine;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;

/**
 * Passed as the listener to the shared SHCTextWatcher in setTextWatcherListener, alongside the
 * check-in base behaviour.
 */
public class SHCECheckinDemographicsActivity extends SHCECheckinBaseActivity implements
		SHCTextWatcher.SHCTextWatcherListener {
	
	/**
	 * Bound in onCreate right after the layout is set; every listener and callback below reads
	 * them.
	 */
	private EditText et_addressLine1;
	private EditText et_addressLine2;
	private EditText et_city;
	private EditText et_state;
	private EditText et_zipCode;
	private EditText et_mobilePhone;
	
	/**
	 * Copies of the field text taken in onDataLoaded and sent by updatePatientDemographics. state
	 * holds the two-letter code from stateMap, or null when the field text is not a full state
	 * name. country is not reassigned in this class, so it is sent as an empty string.
	 */
	String addressLine1;
	String addressLine2;
	String city = "";
	String state;
	String zipCode;
	String mobilePhone;
	/**
	 * Taken from the loaded address in fillData. It is upper-cased, or replaced by an empty
	 * string, just before sending.
	 */
	String county;
	String country = "";
	/**
	 * Filled from the loaded address in fillData and sent back with the update without changes.
	 */
	List<String> userEMailList = new ArrayList<String>();
	private SHCTextWatcher shcTextWatcher;
	/**
	 * Each flag is updated only while its field has focus, so it keeps its last result after focus
	 * moves elsewhere.
	 */
	boolean isZipValid;
	boolean isPhoneValid;
	/**
	 * mPhoneArray keeps the phones as loaded; updatedPhoneArray is rebuilt from it by updatePhone
	 * on each submit.
	 */
	JSONArray updatedPhoneArray;
	OrionPatientPhone [] mPhoneArray;
	/**
	 * statesList gives the dialog its alphabetical order; stateMap maps each full name to its
	 * code, for example "Texas" to "TX".
	 */
	List<String> statesList;
	private HashMap<String, String> stateMap;
	private AlertDialog stateDialog;
	/**
	 * Guards against opening a second dialog, since both the Enter key on city and a touch on the
	 * state field can open one.
	 */
	private boolean isStateDialogShown = false;
	private final String EMPTY_STRING = "";
	
	// Log Tag
	private final String TAG = "ECheckinDemographics";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, or they would find
		// nothing.
		setView(View.inflate(this, R.layout.shc_echeckincontactinfo, null));
		setupActionBar();
		//Set Progress Indicator.
		getProgressIndicator(CheckinEngine.getCheckinEngineInstance().getTotalStepsCount(), 
				CheckinEngine.getCheckinEngineInstance().getCurrentStepCount());
		//Set the action bar title.
		setSHCActionBarTitle(getResources().getString(R.string.shc_echeckinTitle));
		//Instruction lines.
		line_one.setText(R.string.shc_echeckinDemographicsLine1);
		// The second instruction line reuses a string resource from another screen.
		line_two.setText(R.string.shc_forgot_text_two);
		line_one.setVisibility(View.VISIBLE);
		line_two.setVisibility(View.VISIBLE);
		
		//Intialize Edit texts.
		et_addressLine1 = (EditText) findViewById(R.id.shc_EcheckinAddressLine1);
		et_addressLine2 = (EditText) findViewById(R.id.shc_EcheckinAddressLine2);
		et_city = (EditText) findViewById(R.id.shc_EcheckinCity);
		et_state = (EditText) findViewById(R.id.shc_EcheckinState);
		et_zipCode = (EditText) findViewById(R.id.shc_EcheckinZipCode);
		et_mobilePhone = (EditText) findViewById(R.id.shc_EcheckinMobile);
		
		// Get Patient Details for patient id

		getPatientDemographics();
		
		// Format the phone number and call phone number format function.
		phoneNumberFormatterListener();
		
		// Set the text watchersListener
		setTextWatcherListener();
		
		//getting states
		populateStateMap();
		
		//Set the initial variables.
		isZipValid = true;
		// Both flags start true, so a form loaded with valid data can enable done without the user
		// first focusing these fields.
		isPhoneValid = true;
		
		// The key code is checked without the action, so this runs for both key down and key up.
		// The isStateDialogShown guard keeps that from opening two dialogs. Returning true
		// consumes Enter, so focus does not move on.
		et_city.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					final InputMethodManager inputManager = (InputMethodManager) 
									getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (!isStateDialogShown)
						showStateDialog();
					return true;
				} 
				return false;
			}
		});		
		
		// Setting TYPE_NULL stops the soft keyboard from typing into the state field, so its value
		// can only come from the dialog. Returning false lets the normal touch handling run as
		// well.
		et_state.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					et_city.clearFocus();
					final InputMethodManager inputManager = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					et_state.setInputType(InputType.TYPE_NULL);
					if (!isStateDialogShown)
						showStateDialog();
				} 
				return false;
			}
		});
	}

	/**
	 * Register the edit text as textWatcherListener.
	 */
	public void setTextWatcherListener() {
		// One watcher instance, built with the layout and this activity, is attached to all six
		// fields, so any edit reaches the same listener.
		LinearLayout ll_base = (LinearLayout) findViewById(R.id.shc_echeckinDemographicslayout);
		shcTextWatcher = SHCTextWatcher.getInstance(ll_base, this);
		et_addressLine1.addTextChangedListener(shcTextWatcher);
		et_addressLine2.addTextChangedListener(shcTextWatcher);
		et_city.addTextChangedListener(shcTextWatcher);
		et_state.addTextChangedListener(shcTextWatcher);
		et_zipCode.addTextChangedListener(shcTextWatcher);
		et_mobilePhone.addTextChangedListener(shcTextWatcher);
			
	}

	/**
	 * Format the phone number into XXX-XXX-XXXX
	 */
	public void phoneNumberFormatterListener() {

		// This adds dashes while the user types. Typing "415" gives length 3, so the text becomes
		// "415-". Typing on to "415-555" gives length 7, so it becomes "415-555-". Four more
		// digits then give the 12-character form that onDataLoaded accepts.
		et_mobilePhone.addTextChangedListener(new TextWatcher() {
			int keyDel;

			@Override
			public void afterTextChanged(Editable arg0) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				// A new key listener is set on every change. It records a Delete press so the next
				// change skips formatting; otherwise, deleting back to length 3 or 7 would add the
				// dash again at once.
				et_mobilePhone.setOnKeyListener(new View.OnKeyListener() {			
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							keyDel = 1;
						}
						return false;
					}
				});
				if (keyDel == 0) {
					switch (et_mobilePhone.getText().length()) {
					case 3:
						// setText calls this watcher again at length 4, which matches no case, so
						// it does not repeat. setSelection moves the cursor back to the end,
						// because setText resets it.
						et_mobilePhone.setText(et_mobilePhone.getText() + "-");
						et_mobilePhone.setSelection(et_mobilePhone.getText().length());
						break;
					case 7:
						et_mobilePhone.setText(et_mobilePhone.getText() + "-");
						et_mobilePhone.setSelection(et_mobilePhone.getText().length());
						break;
					}
				} 
				else {
					// The deletion's skip is used up here, so the next typed character is
					// formatted again.
					keyDel = 0; 
				}
			}
		});
	}
	
	/**
	 * Gets the patient demographics. <br/>
	 * API :- PatientDemographics 
	 */
	private void getPatientDemographics() {
		// The loading dialog is dismissed first in the callback, whatever the outcome.
		showLoadingDialog();
		
		OrionApi.getPatientDemographics(new OrionCompletionHandler() {
			
			@Override
			public void onOrionCallCompleted(OrionAPIResult results) {
				dismissDialog();
				// On success, the form is filled and then animated in. A connection error that is
				// not an API error and an API error each get their own message; neither fills the
				// form.
				if (results.getConnectionError() == null){
					fillData(results.responseObject.getResponse(new OrionECheckinDemographicsResponseWrapper()));
					animateFrameRightToLeft(frameLayout);
				}
				else if (!results.getConnectionError().isApiError())
					handleError(SHCECheckinDemographicsActivity.this, getString(R.string.shc_echeckingetDemographicsError), results, false);
				else
					handleError(SHCECheckinDemographicsActivity.this, getString(R.string.shc_echeckinAPIError), results, false);
			}
		});
	}
	
	/**
	 * Populate the demographics data in UI.
	 * @param orionCheckinDemographics OrionECheckinDemographicsResponseWrapper
	 * object withh most of the patient demographic information.
	 */
	private void fillData(OrionECheckinDemographicsResponseWrapper orionCheckinDemographics) {
		// The done button is enabled as soon as data loads, before onDataLoaded has checked the
		// fields.
		next_or_done.setEnabled(true);
		
		OrionPatientDemographics orionPatientDemographics = orionCheckinDemographics.getOrionPatientDemographics();
		et_city.setText(orionPatientDemographics.getOrionAddress().getCity());
		// The server's state is passed through getState with false, so a code such as "CA" is
		// shown as "California". A value matching no entry shows as an empty field.
		et_state.setText(getState(orionPatientDemographics.getOrionAddress().getState().toString(), false));
		et_zipCode.setText(orionPatientDemographics.getOrionAddress().getZip());
		String [] addressLine = orionPatientDemographics.getOrionAddress().getAddressLines();
		// Only the first two address lines are shown; any further lines are ignored.
		if(addressLine != null && addressLine.length > 0) {
			et_addressLine1.setText(addressLine[0]);
			if(addressLine.length > 1)
				et_addressLine2.setText(addressLine[1]);			
		}
		
		String [] email = orionPatientDemographics.getOrionAddress().getEmail();
		if(email != null) {
			for (String s:email) {
				userEMailList.add(s.toString());
			}
		}
		
		county = orionPatientDemographics.getOrionAddress().getCounty();
		// Only the first phone whose type is "Mobile", in any letter case, is shown. The full
		// array is kept so updatePhone can send the other phones back.
		mPhoneArray = orionPatientDemographics.getOrionAddress().getPhoneArray();
		if(mPhoneArray != null) {
			for(OrionPatientPhone phone:mPhoneArray) {
				if("Mobile".equalsIgnoreCase(phone.getPhoneType())) {
					et_mobilePhone.setText(phone.getPhoneNumber());
					break;
				}
			}
		}
	}

	@Override
	public void onDataLoaded(boolean isComplete, Bundle indexState) {
		// These copies are what updatePatientDemographics sends later, so they reflect the fields
		// as of the last change.
		addressLine1 = et_addressLine1.getText().toString();
		addressLine2 = et_addressLine2.getText().toString();
		city = et_city.getText().toString();
		// stateMap is keyed by full name, so "California" gives "CA". Text that is not a full name
		// gives null, and the check below then disables done.
		state = stateMap.get(et_state.getText().toString());
		zipCode = et_zipCode.getText().toString();
		mobilePhone = et_mobilePhone.getText().toString();
		// Validate the zip code and phone number and display border red for focussed edit text ( if invalid )
		if (et_zipCode.hasFocus()) {
			if (SHCValidationUtil.isValidZip(et_zipCode.getText().toString())) {
				setSuccessStyle(et_zipCode);
				isZipValid = true;
			}
			else {
				errorView.setText(R.string.shc_echeckinInvalidZip);
				setErrorStyle(et_zipCode);
				isZipValid = false;
			}			
		}
		
		if (et_mobilePhone.hasFocus()) {
			if (et_mobilePhone.getText() != null) {
				// Only the length is checked. Twelve characters matches "XXX-XXX-XXXX" as built by
				// the formatter.
				if ((et_mobilePhone.getText().toString().length() == 12)) {
					setSuccessStyle(et_mobilePhone);
					isPhoneValid = true;
				}
				else {
					errorView.setText(R.string.shc_echeckinInvalidPhone);
					setErrorStyle(et_mobilePhone);
					isPhoneValid = false;
				}
			}
		}		
		
		//Enable/Disable done button based on the form reaching it's completion state.
		if((!(EMPTY_STRING.equals(addressLine1))) && (!(EMPTY_STRING.equals(city))) && 
				(state != null) && (!(EMPTY_STRING.equals(state))) && (!(EMPTY_STRING.equals(zipCode))) &&
				(!(EMPTY_STRING.equals(mobilePhone))) && isZipValid && isPhoneValid) {
			next_or_done.setEnabled(true);
		}
		else next_or_done.setEnabled(false);
	}
	
	/**
	 * Dislays the list of US states in a dialog
	 * that can be selected from
	 */
	private void showStateDialog() {
		
		// The current field text is normalised to a full name, and its position in statesList
		// becomes the checked, scrolled-to row.
		int selectedItem = 0;
		if (et_state.getText() != null) {
			String currState = getState(et_state.getText().toString(), false);
			selectedItem = statesList.indexOf(currState);
		}
		
		final AlertDialog.Builder stateBuilder = new AlertDialog.Builder(this);
		stateBuilder.setInverseBackgroundForced(true);
		// The dialog cannot be cancelled, so it closes only through an item tap or the close
		// button. Both reset isStateDialogShown, so the dialog can be reopened.
		stateBuilder.setCancelable(false);
		stateDialog = stateBuilder.create();
		LayoutInflater stateInflater = stateDialog.getLayoutInflater();
		View dialog = stateInflater.inflate(R.layout.shc_echeckinstatelist, null);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_list_item_single_choice,
	            android.R.id.text1, statesList);
		ListView stateListView = (ListView) dialog.findViewById(R.id.listOfStates);
		stateListView.setAdapter(adapter);
		stateListView.setItemChecked(selectedItem, true);
		stateListView.setSelection(selectedItem);
		stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, final View v, int position, long id) {
					isStateDialogShown=false;
					// getState with false returns the same full name. The field shows the full
					// name, which onDataLoaded later maps to the code.
					String stateName = statesList.get(position);
					stateName = getState(stateName, false);
					et_state.setText(stateName);
					stateDialog.dismiss();
				}
			
			});
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.stateDialogCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isStateDialogShown = false;
				stateDialog.dismiss();
			}
		});
		
		stateDialog.setView(dialog);
		stateDialog.setOwnerActivity(this);
		// The flag is set before show, so touches arriving while the dialog opens do not build
		// another one.
		isStateDialogShown = true;
		stateDialog.show();
	}
	
	/**
	 * Update the patient demographics details.
	 * API :- UpdatePatientDemographics.
	 */
	private void updatePatientDemographics() {
		List<String> addressList = new ArrayList<String>();
		addressList.add(addressLine1);
		addressList.add(addressLine2);
		
		// This must run before the request below so updatedPhoneArray reflects the current mobile
		// field.
		updatePhone();

		// For example, "marin" is sent as "MARIN"; a null county is sent as an empty string.
		if(county != null && !"".equals(county))
			county = county.toUpperCase();
		else
			county = "";
		
		showLoadingDialog();
		// On success, the demographics step is moved from in progress to completed. Errors are
		// handled with the same messages as loading.
		OrionApi.updatePatientDemographics(addressList, null, null, city, county, 
				state, country, zipCode, updatedPhoneArray, userEMailList, new OrionCompletionHandler() {
			
			@Override
			public void onOrionCallCompleted(OrionAPIResult results) {
				dismissDialog();
				if (results.getConnectionError() == null)
					updateECheckinStatus(SHCECheckinDemographicsActivity.this, 
							CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus(),
							CheckinEngine.SHCECheckinSteps.SHCECheckInDemographics.geteCheckInStepID(),
							CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), CheckinEngine.SHCECheckinSteps.SHCECheckInDemographics);
				else if (!results.getConnectionError().isApiError())
					handleError(SHCECheckinDemographicsActivity.this, getString(R.string.shc_echeckingetDemographicsError), results, false);
				else
					handleError(SHCECheckinDemographicsActivity.this, getString(R.string.shc_echeckinAPIError), results, false);
			}
		});
	}
	
	/**
	 * Update the patient Phone details.
	 */
	private void updatePhone () {
		// Copies every existing phone and replaces only the number of the Mobile entry with the
		// field value. If the patient has phones but none is Mobile, a Mobile entry is added.
		// With no phones, a single Mobile entry is sent.
		updatedPhoneArray = new JSONArray();
		// A JSONException is ignored, and whatever was added to the array before it is still sent.
		try {
			if(mPhoneArray != null && mPhoneArray.length > 0) {
				boolean hasMobile = false;
				for(OrionPatientPhone phone:mPhoneArray) {
					JSONObject jsonPhone = new JSONObject();
					jsonPhone.put("phoneType", phone.getPhoneType());
					jsonPhone.put("phoneNumber", phone.getPhoneNumber());
					
					// The second put replaces the loaded number. For example, [Home 111, Mobile
					// 222] with the field "415-555-0100" becomes [Home 111, Mobile 415-555-0100].
					if("Mobile".equalsIgnoreCase(phone.getPhoneType())) {
						jsonPhone.put("phoneNumber", et_mobilePhone.getText().toString());
						hasMobile = true;
					}
					updatedPhoneArray.put(jsonPhone);
				}
				if(!hasMobile) {
					JSONObject jsonMobile = new JSONObject();
					jsonMobile.put("phoneNumber", et_mobilePhone.getText().toString());
					jsonMobile.put("phoneType", "Mobile");
					updatedPhoneArray.put(jsonMobile);
				}
			}
			else {
				JSONObject jsonPhone = new JSONObject();
				jsonPhone.put("phoneNumber", et_mobilePhone.getText().toString());
				jsonPhone.put("phoneType", "Mobile");
				updatedPhoneArray.put(jsonPhone);
			}
		}
		catch (JSONException e) {
		}
	}

	@Override
	public void onDoneClicked(Context context) {
		// This sends the values last copied in onDataLoaded.
		updatePatientDemographics();
	}
	
	@Override
	public void onCancelClicked(Context context) {
		// The screen closes without sending any changes.
		this.finish();
	}
	
	/***
	 * Populates the list and map of US states
	 * to be used by the State Dialog and the Address/state EditText thereafter
	 */
	private void populateStateMap() {
		// Both structures are rebuilt together so each list entry has a code in the map. The
		// HashMap has no order, so the dialog takes its order from the list.
		statesList = new ArrayList<String>();
		stateMap = new HashMap<String,String>();
		 //US States Map
		stateMap.put("Alabama", "AL");
		statesList.add("Alabama");
		stateMap.put("Alaska","AK");
		statesList.add("Alaska");
		stateMap.put("Arizona", "AZ");
		statesList.add("Arizona");
		stateMap.put("Arkansas", "AR");
		statesList.add("Arkansas");
		stateMap.put("California", "CA");
		statesList.add("California");
		stateMap.put("Colorado", "CO");
		statesList.add("Colorado");
		stateMap.put("Connecticut", "CT");
		statesList.add("Connecticut");
		stateMap.put("Delaware","DE");
		statesList.add("Delaware");
		stateMap.put("Florida", "FL");
		statesList.add("Florida");
		stateMap.put("Georgia", "GA");
		statesList.add("Georgia");
		stateMap.put("Hawaii", "HI");
		statesList.add("Hawaii");
		stateMap.put("Idaho", "ID");
		statesList.add("Idaho");
		stateMap.put("Illinois", "IL");
		statesList.add("Illinois");
		stateMap.put("Indiana", "IN");
		statesList.add("Indiana");
		stateMap.put("Iowa", "IA");
		statesList.add("Iowa");
		stateMap.put("Kansas", "KS");
		statesList.add("Kansas");
		stateMap.put("Kentucky", "KY");
		statesList.add("Kentucky");
		stateMap.put("Louisiana", "LA");
		statesList.add("Louisiana");
		stateMap.put("Maine","ME");
		statesList.add("Maine");
		stateMap.put("Maryland","MD");
		statesList.add("Maryland");
		stateMap.put("Massachusetts", "MA");
		statesList.add("Massachusetts");
		stateMap.put("Michigan","MI");
		statesList.add("Michigan");
		stateMap.put("Minnesota","MN");
		statesList.add("Minnesota");
		stateMap.put("Mississippi", "MS");
		statesList.add("Mississippi");
		stateMap.put("Missouri","MO");
		statesList.add("Missouri");
		stateMap.put("Montana", "MT");
		statesList.add("Montana");
		stateMap.put("Nebraska","NE");
		statesList.add("Nebraska");
		stateMap.put("Nevada", "NV");
		statesList.add("Nevada");
		stateMap.put("New Hampshire","NH");
		statesList.add("New Hampshire");
		stateMap.put("New Jersey","NJ");
		statesList.add("New Jersey");
		stateMap.put("New Mexico", "NM");
		statesList.add("New Mexico");
		stateMap.put("New York", "NY");
		statesList.add("New York");
		stateMap.put("North Carolina","NC");
		statesList.add("North Carolina");
		stateMap.put("North Dakota","ND");
		statesList.add("North Dakota");
		stateMap.put("Ohio","OH");
		statesList.add("Ohio");
		stateMap.put("Oklahoma", "OK");
		statesList.add("Oklahoma");
		stateMap.put("Oregon", "OR");
		statesList.add("Oregon");
		stateMap.put("Pennsylvania","PA");
		statesList.add("Pennsylvania");
		stateMap.put("Rhode Island","RI");
		statesList.add("Rhode Island");
		stateMap.put("South Carolina","SC");
		statesList.add("South Carolina");
		stateMap.put("South Dakota","SD");
		statesList.add("South Dakota");
		stateMap.put("Tennessee", "TN");
		statesList.add("Tennessee");
		stateMap.put("Texas","TX");
		statesList.add("Texas");
		stateMap.put("Utah","UT");
		statesList.add("Utah");
		stateMap.put("Vermont","VT");
		statesList.add("Vermont");
		stateMap.put("Virginia","VA");
		statesList.add("Virginia");
		stateMap.put("Washington","WA");
		statesList.add("Washington");
		stateMap.put("West Virginia","WV");
		statesList.add("West Virginia");
		stateMap.put("Wisconsin", "WI");
		statesList.add("Wisconsin");
		stateMap.put("Wyoming", "WY");
		statesList.add("Wyoming");
	}
	
	/***
	 * Returns the state full-name if boolean unabbrev = false
	 * and the abbreviated name if true
	 */
	private String getState(String name, boolean unabbrev) {
		// Returns an empty string when no entry matches, for example for an empty field.
		String stateName = EMPTY_STRING;
		for(Map.Entry<String, String> entry:stateMap.entrySet()) {
			// On a full-name match, the loop stops: "Utah" with false gives "Utah", and with true
			// gives "UT".
			if (entry.getKey().equals(name)) {
				stateName = unabbrev ? entry.getValue().toString() : entry.getKey().toString();
				break;
			}
			// A code match, such as "UT", records the full name "Utah" but does not stop the loop.
			// Since the codes are distinct, no later entry can overwrite it, so the result is the
			// same.
			if(name.equals(entry.getValue()))
				stateName = entry.getKey().toString();
		}
		return stateName;
	}

}
