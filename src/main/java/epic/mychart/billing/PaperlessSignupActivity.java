/*
 * Lets the patient sign up for paperless billing statements. doLoad fetches the signup settings in
 * the background; its completion stores them in settings and calls displayData, which shows the
 * email and phone sections the settings allow and attaches their listeners. Each checkbox, focus
 * or click event reruns validateInputs to enable or disable the sign-up button. A valid click, or
 * the confirm dialog shown when the terms box is unchecked, calls signupForPaperless, which posts
 * an UpdatePaperlessStatusRequest. On success it returns RESULT_CODE_PAPERLESS_SIGNUP with the new
 * status ID and finishes.
 */
package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPValidation;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * A custom activity for signing up for paperless statements
 *
 */
public class PaperlessSignupActivity extends TitledMyChartActivity {

	/**
	 * The result code set when this activity has signed up for paperless. Check for it in
	 *  onActivityResult to see if this activity signed up for paperless or not.
	 */
	public static final int RESULT_CODE_PAPERLESS_SIGNUP = 100;
	
	/**
	 * Null until the settings task completes; validateInputs returns false and displayData skips
	 * the field setup while it is null.
	 */
	private PaperlessBillingSignupSettings settings;
	private Button signupButton;
	private EditText email, phone;
	private CheckBox emailNotify, textNotify, terms;
	private View loader;
	
	/**
	 * This flag and isDataDisplayed are what isDataReady and isDataDisplayed report to the base
	 * activity.
	 */
	private boolean isDataLoaded = false;
	private boolean isDataDisplayed = false;
	
	@Override
	protected void doLoad() {
		
		WPAsyncTask<PaperlessBillingSignupSettings> signupSettingsTask = new WPAsyncTask<PaperlessBillingSignupSettings>(this,
			new WPAsyncListener<PaperlessBillingSignupSettings>() {
				@Override
				public void onTaskCompleted(PaperlessBillingSignupSettings result) {
					// The result is stored before displayData runs, because displayData and the
					// listeners it adds read settings.
					settings = result;
					isDataLoaded = true;
					displayData();
				}
				@Override
				public void onTaskFailed(WPCallInformation result) {
					handleFailedTask(result, true);
				}
		});
		
		// The load runs without a progress dialog; the inflated loader view is shown instead until
		// displayData hides it.
		signupSettingsTask.setShowDialog(false);
		signupSettingsTask.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		signupSettingsTask.getObject("billing/paperless/signupsettings", null, PaperlessBillingSignupSettings.class, "PaperlessBillingSignupSettings", false);
	}

	@Override
	protected void setupBasicLayout() {

		// Only the loading container is kept, so that displayData can hide it once the settings
		// arrive.
		loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup)findViewById(R.id.PaperlessSignUp_Root))
				.findViewById(R.id.Loading_Container);
		
		setTitle(getString(R.string.paperlessbilling_title));
		
		email = (EditText)findViewById(R.id.PaperlessSignup_Email);
		phone = (EditText)findViewById(R.id.PaperlessSignup_PhoneNumber);
		emailNotify = (CheckBox)findViewById(R.id.PaperlessSignup_EmailNotify);
		textNotify = (CheckBox)findViewById(R.id.PaperlessSignup_TextNotify);
		terms = (CheckBox)findViewById(R.id.PaperlessBilling_TermsAndConditions);
		
		// Add the cbox listeners once, as opposed to dynamically each time
		emailNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Validation runs silently here, so ticking a box only enables or disables the
				// button and never raises alerts.
				enableSignupButton(validateInputs(false));
			}
		});
		
		textNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableSignupButton(validateInputs(false));
			}
		});
		
		terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableSignupButton(validateInputs(false));
			}
		});
		
		signupButton = (Button)findViewById(R.id.PaperlessSignup_SignupButton);
		signupButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view)
			{
				// Alerts are shown on click. If only the terms box is unchecked, the confirm
				// dialog's own button calls signupForPaperless, so the sign-up button is disabled
				// here either way.
				if (validateInputs(true))
				{
					signupForPaperless();
				}
				else
				{
					enableSignupButton(false);
				}
			}
		});
	}
	
	/**
	 * Sign up for paperless billing with the entered email (if email is allowed), phone (if phone is allowed), and
	 * notification preferences
	 */
	private void signupForPaperless()
	{	
		WPAsyncTask<String> signupTask = new WPAsyncTask<String>(this,
			new WPAsyncListener<String>() {
				
				@Override
				public void onTaskCompleted(String result) {
					// The reply is parsed only to read the new status; the caller gets both the
					// success flag and that status ID in the result intent.
					UpdatePaperlessStatusResponse response = WPXML.parseObject(result, "UpdatePaperlessStatusResponse", 
						UpdatePaperlessStatusResponse.class);
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("PaperlessSignupSuccess", true);
					returnIntent.putExtra("PaperlessStatus", response.getNewStatus().getID());
					
					setResult(RESULT_CODE_PAPERLESS_SIGNUP, returnIntent);
					finish();				
				}
				
				@Override
				public void onTaskFailed(WPCallInformation result) {
					handleFailedTask(result, true);
				}
		});
		
		// Unlike the settings load, the post shows a dialog while it runs.
		signupTask.setShowDialog(true);
		signupTask.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		
		try {
			WPXMLSerializer xml = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2012_Service);
			xml.startDocument();
			xml.startTag("UpdatePaperlessStatusRequest");
			// buildXMLBody writes the child elements, so it must be called between the start and
			// end tags of the request root.
			buildXMLBody(xml);
			xml.endTag("UpdatePaperlessStatusRequest");
			xml.endDocument();
			
			signupTask.post("billing/paperless/updatestatus", xml.toString(), false);
			
		} catch (Exception e) {
			WPCallInformation errorInfo = new WPCallInformation();
			errorInfo.setException(e);
			handleFailedTask(errorInfo, false);
		}
	}
	
	/**
	 * Called from displayData after settings exist; listeners are attached only to the fields that
	 * the settings allow.
	 */
	private void addListeners()
	{
		if (settings.isPhoneAllowed())
		{
			phone.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					// An inline error is cleared as soon as the field has text, but emptying the
					// field does not clear it.
					if (s.length() > 0)
					{
						phone.setError(null);
					}
				}
			});	
			
			phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Checking happens only when focus leaves a non-empty field, with required
					// false. A valid number is also rewritten in its formatted form.
					if (!hasFocus && phone.getText().length() > 0)
					{
						validatePhone(false, false);
						enableSignupButton(validateInputs(false));
					}
				}
			});
		}
		
		if (settings.isEmailAllowed())
		{
			email.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0)
					{
						email.setError(null);
					}
				}
			});
			
			email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus && email.getText().length() > 0)
					{
						validateEmail(false, false);
						enableSignupButton(validateInputs(false));
					}
				}
			});
		}
	}
	
	private void enableSignupButton(boolean isEnabled)
	{
		WPUI.enableButton(signupButton, isEnabled);
	}

	/**
	 * Builds the XML that will be sent to the MyChart server for paperless signup
	 */
	private void buildXMLBody(WPXMLSerializer xml)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		// Fields that the settings do not allow are sent as empty strings, not their current text.
		String emailAddress = "";
		if (settings.isEmailAllowed())
		{
			emailAddress = email.getText().toString();
		}
		
		String phoneNumber = "";
		if (settings.isPhoneAllowed())
		{
			phoneNumber = phone.getText().toString();
		}
			
		// When both channels are allowed, the checkboxes decide the flags in either branch.
		// Otherwise, if the tickler is required, the single allowed channel is set: phone-only
		// gives smsTickler true. If it is not required, an entered email gives emailTickler true
		// before a phone is considered. With neither channel allowed, or nothing entered, both
		// flags stay false.
		boolean emailTickler = false, smsTickler = false;
		if (settings.isTicklerSignUpRequired()) {
			if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
				emailTickler = emailNotify.isChecked();
				smsTickler = textNotify.isChecked();
			} else if (! settings.isEmailAllowed()) {
				if (settings.isPhoneAllowed()) {
					smsTickler = true;
				}
			} else { // only email is allowed.
				emailTickler = true;
			}
		} else { // Tickler signup done using email and SMS being entered in this screen.
			if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
				emailTickler = emailNotify.isChecked();
				smsTickler = textNotify.isChecked();
			} else if (emailAddress.length() > 0) {
				emailTickler = true;
			} else if (phoneNumber.length() > 0) {
				smsTickler = true;
			}
		}
		
		// The data is ready and just needs to be converted to XML
		xml.writeTag("NewStatus", PaperlessStatus.SignedUp.getID());
		// Both contact elements are always written, even when empty, and the new status is always
		// SignedUp.
		xml.writeTag("PatientEmail", emailAddress);
		xml.writeTag("PatientPhone", phoneNumber);
		xml.writeTag("SignUpForEmailTickler", Boolean.toString(emailTickler));
		xml.writeTag("SignUpForSmsTickler", Boolean.toString(smsTickler));
	}

	@Override
	protected void displayData() {
		// The loader is hidden and the terms and button are shown even when settings is null; the
		// email and phone sections then stay hidden.
		loader.setVisibility(View.GONE);
		LinearLayout terms = (LinearLayout)findViewById(R.id.PaperlessBilling_Terms);
		terms.setVisibility(View.VISIBLE);
		signupButton.setVisibility(View.VISIBLE);
		
		if (settings != null)
		{
			addListeners();
			
			if (settings.isEmailAllowed())
			{
				((LinearLayout)findViewById(R.id.PaperlessSignup_EmailSection)).setVisibility(LinearLayout.VISIBLE);
				// Prefilled values are validated silently at the end of this method to set the
				// initial button state.
				email.setText(settings.getPatientEmail());
			}
			
			if (settings.isPhoneAllowed())
			{
				((LinearLayout)findViewById(R.id.PaperlessSignup_PhoneSection)).setVisibility(LinearLayout.VISIBLE);
				phone.setText(settings.getPatientPhone());
				// Switches the field to a phone keypad.
				phone.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			
			// Determine if we need to display the checkboxes for email/text notifications
			if (settings.isEmailAllowed() && settings.isPhoneAllowed())
			{
				((RelativeLayout)findViewById(R.id.PaperlessSignup_NotificationPreference)).setVisibility(RelativeLayout.VISIBLE);
			}
			
			// Set only when settings exist, so a null result never reports the data as displayed.
			isDataDisplayed = true;
			enableSignupButton(validateInputs(false));
		}
	}
	
	/**
	 * Validates whether the user has inputted and checked all of the proper information
	 * before signing up for paperless
	 * @param showAlert Whether an alert should be displayed to the user in the event of a fail
	 * @return True for valid, false for invalid
	 */
	private boolean validateInputs(boolean showAlert)
	{
		// Checkbox listeners can fire before the settings load, and this guard keeps the button
		// disabled then.
		if (settings == null)
		{
			return false;
		}
		boolean shouldCheckEmail = false;
		boolean shouldCheckPhone = false; 
		
		// In the tickler-required case with both channels allowed, at least one field needs text
		// and at least one box must be ticked. A field is then checked as required if its box is
		// ticked or it has text. Example: email entered, phone empty, only the text box ticked
		// gives shouldCheckPhone true, so validatePhone(true) fails with the text notification
		// alert.
		if (settings.isTicklerSignUpRequired()) {
			int emailLength = email.getText().length();
			int phoneLength = phone.getText().length();
			if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
				if (emailLength <= 0 && phoneLength <= 0) {
					// Show an alert saying either email OR text must be specified, and then return false
					if (showAlert) {
						displayOkAlert(R.string.paperlessbilling_noemailandphone, R.string.shc_we_are_sorry);
					}
					return false;
				}
				boolean emailTicklerSignUp = emailNotify.isChecked();
				boolean smsTicklerSignUp = textNotify.isChecked();
				if (! emailTicklerSignUp && ! smsTicklerSignUp) {
					if (showAlert) {
						displayOkAlert(R.string.paperlessbilling_notificationpreference, R.string.shc_we_are_sorry);
					}
					return false;
				}
				if (emailTicklerSignUp || emailLength > 0) {
					shouldCheckEmail = true;
				}
				if (smsTicklerSignUp || phoneLength > 0) {
					shouldCheckPhone = true;
				}
			} else if (settings.isEmailAllowed()) {
				// With only one channel allowed, that field is required and no checkbox is
				// consulted.
				shouldCheckEmail = true;
			} else if (settings.isPhoneAllowed()) {
				shouldCheckPhone = true;
			}
		} else {
			// Only entered values are validated; both are checked before the terms
			boolean isEmailValid = settings.isEmailAllowed() && email.getText().length() > 0
					? validateEmail(true, showAlert) : true;
			boolean isPhoneValid = settings.isPhoneAllowed() && phone.getText().length() > 0
					? validatePhone(true, showAlert) : true;
			// Both validators run before the result is combined, so both fields can show inline
			// errors. This branch returns before the terms dialog, so an unchecked terms box just
			// yields false with no alert.
			return isEmailValid && isPhoneValid && terms.isChecked();
		}
		
		if (shouldCheckEmail && ! validateEmail(true, showAlert))
		{
			return false;
		}
		
		if (shouldCheckPhone && ! validatePhone(true, showAlert))
		{
			return false;
		}

		// Reached only in the tickler-required path, after the required fields have passed.
		if (!terms.isChecked())
		{
			if (showAlert)
			{
				// The terms were not checked, so ask the user if they would like to 
				//  sign up anyway
				
				SHCMessageDialog alertDialog = new SHCMessageDialog.Builder(this)
				.setTitle(getString(R.string.paperlessbilling_signuppopuptitle))
				.setMessage(getString(R.string.paperlessbilling_signupterms))
				.setDialogType(SHCMessageDialog.DialogType.Confirm)
				.create();
				
				// Create custom buttons for this alert
				MessageDlgButtonDescriptor buttonDescriptor = new MessageDlgButtonDescriptor();
				// The dialog's single primary button calls signupForPaperless directly, without
				// validating again, because every other check has already passed.
				buttonDescriptor.title = getString(R.string.paperlessbilling_signupbuttontitle);
				buttonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
				buttonDescriptor.listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						signupForPaperless();
					}
				};
				
				ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<MessageDlgButtonDescriptor>();
				buttonDescriptors.add(buttonDescriptor);
				
				alertDialog.getButtonListView().setAdapter(new PopupButtonListAdapter(this, alertDialog, buttonDescriptors));
				displayPopupMessage(alertDialog, false);
			}
			// False is returned even while the dialog is shown; the click handler then disables
			// the button, and the dialog alone can go on to sign up.
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Validates whether the inputted email address is valid
	 * @param required Whether an empty email address counts as invalid
	 * @param showError Whether error messages should be displayed
	 * @return True for valid, false otherwise
	 */
	private boolean validateEmail(boolean required, boolean showError)
	{
		// A non-empty invalid address always gets an inline error whatever showError says. An
		// empty address fails only when required, with an alert only if showError is true;
		// otherwise it counts as valid.
		String emailAddress = email.getText().toString();
		if (emailAddress.length() > 0)
		{
			if (!WPValidation.validateEmail(emailAddress))
			{
				// Invalid email
				email.setError(getString(R.string.paperlessbilling_invalidemail));
				return false;
			}
		}
		else if (required)
		{
			if (showError)
			{
				displayOkAlert(R.string.paperlessbilling_emailnotificationerror, R.string.shc_we_are_sorry);
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Validates whether the inputted phone number is valid
	 * @param required Whether an empty phone number counts as invalid
	 * @param showAlert Whether error messages should be displayed
	 * @return True for valid, false otherwise
	 */
	private boolean validatePhone(boolean required, boolean showAlert)
	{
		Editable phoneNumber = phone.getText();
		// Same rules as validateEmail: a non-empty invalid number always gets an inline error, and
		// an empty one fails only when required.
		if (phoneNumber.length() > 0)
		{
			if (!WPValidation.validatePhone(phoneNumber.toString()))
			{
				// Invalid phone number
				phone.setError(getString(R.string.paperlessbilling_invalidphonenumber));
				return false;
			}
			else
			{
				// Replacing the text also fires the text watcher, which only clears any error.
				phone.setText(WPAndroidAPI.formatNumber(phoneNumber));
			}
		}
		else if (required)
		{
			if (showAlert)
			{
				displayOkAlert(R.string.paperlessbilling_textnotificationerror, R.string.shc_we_are_sorry);
			}
			
			return false;
		}
		return true;
	}
	
	@Override
	protected Object packNonConfigurationInstance() {	
		// No state is handed across a configuration change.
		return null;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object data) {
		return false;
	}

	@Override
	protected boolean isDataDisplayed() {
		return isDataDisplayed;
	}

	@Override
	protected boolean isDataReady() {
		return isDataLoaded;
	}

	@Override
	protected int layoutID() {
		return R.layout.paperlesssignup;
	}

	/**
	 * Nothing is saved to the bundle or restored from it.
	 */
	@Override
	protected void packInstanceState(Bundle outState) 
	{
		
	}

	@Override
	protected void unpackInstanceState(Bundle savedState) 
	{
		
	}

}
