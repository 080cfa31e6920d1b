/*
 * Collects a new bank account and returns it to the launching activity as a PaymentBankAccount.
 * The form asks for holder names, a routing number, an account number typed twice, checking or
 * savings, and whether to save the account. setupBasicLayout wires every view. Each text field
 * gets a watcher that re-runs isInputValid to turn the Add button on or off, plus a focus listener
 * that marks the field and sets its error text. isInputValid joins the name, account-match and
 * routing-checksum checks, and the Add click checks it again before it packs the account and
 * finishes.
 */
package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;

import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;

/**
 * The form's state lives in its views plus isTypeChecking. Nothing is loaded, and nothing is
 * packed into the instance bundle by the overrides below.
 */
public class AddNewBankAccountActivity extends TitledMyChartActivity {


    /**
     * Starts unchecked in setupBasicLayout. Its value becomes the last constructor argument of the
     * PaymentBankAccount.
     */
    CheckBox mSaveAccountButton;
    EditText firstName;
    EditText lastName;
    EditText routingNumber;
    EditText accountNumber;
    EditText accountNumberConfirm;
    private RadioGroup mTypesGroup;
    /**
     * Starts true, so the account is sent as Checking unless the savings radio button is chosen.
     * It picks both the type label and the type code, 1 for checking and 2 for savings.
     */
    private boolean isTypeChecking = true;
    Button addAccountButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after super.onCreate, from the configurable billing string rather than
        // a fixed resource.
        setTitle(CustomStrings.get(this, CustomStrings.StringType.BillingTitle));
    }

    @Override
    protected void setupBasicLayout() {
        // Every view field is assigned here before any watcher can fire. isInputValid reads all
        // five EditText fields, so they must all be set before the user edits any of them.
        mSaveAccountButton = (CheckBox) findViewById(R.id.newaccount_save_checkbox);
        mSaveAccountButton.setChecked(false);
        RelativeLayout saveAccount =(RelativeLayout) findViewById(R.id.NewAccount_Save);
        // Tapping anywhere on the surrounding row flips the checkbox, so the whole row acts as its
        // toggle.
        saveAccount.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                mSaveAccountButton.setChecked(!mSaveAccountButton.isChecked());
            }
        });

        mTypesGroup = (RadioGroup) findViewById(R.id.rg_account_types);
        // Any id other than the two known buttons leaves isTypeChecking unchanged.
        mTypesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == R.id.checking_button) {
                    isTypeChecking = true;
                } else if (checkedId == R.id.savings_button) {
                    isTypeChecking = false;
                }

            }
        });

        addAccountButton = (Button) findViewById(R.id.newaccount_addButton);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is already disabled while the input is invalid. The check is repeated
                // here so that a click on an invalid form does nothing.
                if(isInputValid()) {
                    // Names, account number and routing number are trimmed. For example, an
                    // account typed as " 12345 " is sent as "12345", the same form
                    // validateAccountNumber compares.
                    PaymentBankAccount accountToAdd = new PaymentBankAccount(firstName.getText().toString().trim(),
                            lastName.getText().toString().trim(),
                            "",
                            isTypeChecking ? "Checking" : "Savings",
                            isTypeChecking ? 1 : 2,
                            accountNumber.getText().toString().trim(),
                            routingNumber.getText().toString().trim(),
                            mSaveAccountButton.isChecked());

                    // The keyboard is hidden before finish so it does not linger over the previous
                    // screen.
                    hideKeyboard();
                    // The new account goes back on the launching intent under the key "newAccount"
                    // with REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS. A caller that matches on
                    // either must change along with them.
                    Intent i = getIntent();
                    i.putExtra("newAccount", accountToAdd);
                    setResult(Constants.REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS, i);
                    finish();
                }

            }
        });
        setupNamesInput();
        setupRoutingInput();
        setupAccountNumberInput();
        // The button starts disabled because all the fields have just been cleared, so
        // isInputValid would be false.
        enableAddAccountButton(false);
    }

    private void setupNamesInput() {
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        // The text is cleared before the watchers are attached, so this reset does not trigger
        // enableAddAccountButton or the field status updates.
        firstName.setText("");
        lastName.setText("");
        firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button state is recomputed on every edit of the first name, since a name
                // alone cannot make the form valid but clearing it can make it invalid.
                enableAddAccountButton(isInputValid());
                // This holds only when the field has exactly one character. Typing the first
                // letter into a blank field marks it valid and removes the "required" error set on
                // focus loss. Later characters leave the marking as it is.
                if(firstName.getText().toString().length() > 0 && firstName.getText().toString().length() < 2) {
                    showStatusForInputField(firstName, true);
                    firstName.setError(null);
                }
            }
        });
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableAddAccountButton(isInputValid());
                // Same single-character rule as the first name: the first typed letter clears the
                // last name's "required" error.
                if(lastName.getText().toString().length() > 0 && lastName.getText().toString().length() < 2) {
                    showStatusForInputField(lastName, true);
                    lastName.setError(null);
                }
            }
        });
        firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus, a blank or whitespace-only name gets an invalid mark and error
                // text, and a filled name is cleared of both. On gaining focus, a blank field is
                // only marked invalid, with no error text yet.
                if(!b) {
                    if(WPString.isNullOrWhiteSpace(firstName.getText().toString())) {
                        showStatusForInputField(firstName, false);
                        firstName.setError("First name is required");
                    } else {
                        showStatusForInputField(firstName, true);
                        firstName.setError(null);
                    }
                } else {
                    if(WPString.isNullOrWhiteSpace(firstName.getText().toString())) {
                        showStatusForInputField(firstName, false);
                    }
                }
            }
        });

        lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Mirrors the first-name focus rule: error text only when focus leaves a blank
                // field.
                if(!b) {
                    if(WPString.isNullOrWhiteSpace(lastName.getText().toString())) {
                        showStatusForInputField(lastName, false);
                        lastName.setError("Last name is required");
                    } else {
                        showStatusForInputField(lastName, true);
                        lastName.setError(null);
                    }
                } else {
                    if(WPString.isNullOrWhiteSpace(lastName.getText().toString())) {
                        showStatusForInputField(lastName, false);
                    }
                }
            }
        });
    }

    private void setupRoutingInput() {
        routingNumber = (EditText) findViewById(R.id.routing_number);
        routingNumber.setText("");
        routingNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the name fields, the routing field's mark follows the full checksum on
                // every keystroke. A partial entry such as "12345" shows as invalid while it is
                // typed, and error text appears only when focus leaves.
                boolean isValid = validateRoutingNumber(false);
                showStatusForInputField(routingNumber, isValid);
                enableAddAccountButton(isInputValid());
            }
        });

        routingNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The mark is refreshed on both gaining and losing focus, but error text is set or
                // cleared only when focus is lost.
                boolean isValid = validateRoutingNumber(false);
                showStatusForInputField(routingNumber, isValid);
                if(b == false) {
                    if(!isValid) {
                        routingNumber.setError("Routing number is not valid");
                    } else {
                        routingNumber.setError(null);
                    }
                }
            }
        });
    }

    private void setupAccountNumberInput() {
        accountNumber = (EditText) findViewById(R.id.account_number);
        accountNumberConfirm = (EditText) findViewById(R.id.confirm_account_number);
        accountNumber.setText("");
        accountNumberConfirm.setText("");

        accountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing the first account field does not update the confirm field's mark or
                // error. Those change only when the confirm field is edited or its focus changes,
                // even though the button state here does account for the match.
                enableAddAccountButton(isInputValid());
                if(accountNumber.getText().toString().length() > 0 && accountNumber.getText().toString().length() < 2) {
                    showStatusForInputField(accountNumber, true);
                    accountNumber.setError(null);
                }
            }
        });

        accountNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The mark reflects only whether the field is blank, not whether it matches the
                // confirmation.
                if(WPString.isNullOrWhiteSpace(accountNumber.getText().toString())) {
                    showStatusForInputField(accountNumber, false);
                } else {
                    showStatusForInputField(accountNumber, true);
                }
                if(!b) {
                    if (WPString.isNullOrWhiteSpace(accountNumber.getText().toString())) {
                        accountNumber.setError("Account number is required");

                    } else {
                        accountNumber.setError(null);
                    }
                }
            }
        });
        // Called after both account fields are looked up, since it installs callbacks on each of
        // them.
        disableCopyPasteActions();
        accountNumberConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // validateAccountNumber also returns false when either field is blank. So clearing
                // the confirm field shows the "do not match" text as well.
                boolean isValid = validateAccountNumber(false);
                showStatusForInputField(accountNumberConfirm, isValid);
                if(isValid) {
                    accountNumberConfirm.setError(null);
                    showStatusForInputField(accountNumberConfirm, true);
                } else {
                    accountNumberConfirm.setError("Account numbers do not match");
                }
                // The button is updated last, after the confirm field's mark and error text have
                // been set.
                enableAddAccountButton(isInputValid());
            }
        });

        accountNumberConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                boolean isValid = validateAccountNumber(false);
                showStatusForInputField(accountNumberConfirm, isValid);
                if(!b) {
                    if(!isValid) {
                        accountNumberConfirm.setError("Account numbers do not match");
                    } else {
                        accountNumberConfirm.setError(null);
                    }
                }
            }
        });
    }

    private void disableCopyPasteActions() {
        // Returning false from onCreateActionMode cancels the text-selection action mode, so no
        // cut, copy or paste menu appears. Together with the long-click and selectable settings,
        // the confirm field cannot be filled by copying from the first field through that menu.
        accountNumber.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        accountNumber.setLongClickable(false);
        accountNumber.setTextIsSelectable(false);

        accountNumberConfirm.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        accountNumberConfirm.setLongClickable(false);
        accountNumberConfirm.setTextIsSelectable(false);
    }

    /**
     * The checks are called with false, so this never shows a dialog and is cheap enough to run on
     * every keystroke. It returns at the first failed check: names, then the account-number match,
     * then the routing number.
     */
    private boolean isInputValid() {
        if(!validateAccountHolderName()) {
            return false;
        }
        if(!validateAccountNumber(false)) {
            return false;
        }

        if(!validateRoutingNumber(false)) {
            return false;
        }

        return true;
    }

    private boolean validateAccountHolderName() {
        // A field with only spaces counts as empty here, the same rule the focus listeners use for
        // their "required" errors.
        if(WPString.isNullOrWhiteSpace(firstName.getText().toString()) ||
                WPString.isNullOrWhiteSpace(lastName.getText().toString())) {
           return false;
        }
        return true;
    }

    /**
     * The alert appears only when showErrorDialog is true. Every call in this class passes false,
     * so a mismatch only returns false.
     */
    private boolean validateAccountNumber(boolean showErrorDialog) {

        // Blank fields are rejected before comparing. Otherwise two whitespace-only entries would
        // both trim to "" and count as a match.
        if(WPString.isNullOrWhiteSpace(accountNumber.getText().toString()) ||
                WPString.isNullOrWhiteSpace(accountNumberConfirm.getText().toString())) {
            return false;
        }
        String account = accountNumber.getText().toString().trim();
        String accountConfirmed = accountNumberConfirm.getText().toString().trim();
        // The comparison is exact after trimming. For example, "12345" and " 12345" match, but
        // "12345" and "012345" do not.
        if(!account.equals(accountConfirmed)) {
            if(showErrorDialog) {
                displayOkAlert(R.string.billing_newaccount_numbersmismatch_error,R.string.dialog_title_we_are_sorry);
            }
            return false;
        }

        return true;
    }

    private boolean validateRoutingNumber(boolean showErrorDialog) {
        boolean isValid = true;
        String routingNumberText;
        // Length is measured after trimming, so " 123456789 " passes as nine characters while
        // "12345678" fails.
        if( WPString.isNullOrWhiteSpace(routingNumber.getText().toString())) {
            isValid = false;
        } else if(routingNumber.getText().toString().trim().length() != 9) {
            isValid = false;
        }
        // Any length other than nine is rejected here, so the checksum below reads every
        // character.
        if(isValid) {
            // Weighted 3-7-1 checksum over the first nine digits
            routingNumberText = routingNumber.getText().toString().trim();
            int count = 0;
            for (int i = 0; i < 3;i++) {
                // Each group of three digits adds 3 times its first digit, 7 times its second and
                // 1 times its third. For "111000025", the groups give 3+7+1=11, 0 and 0+14+5=19,
                // for a total of 30.
                count += 3 * Integer.parseInt(routingNumberText.charAt(3 * i) + "");
                count += 7 * Integer.parseInt(routingNumberText.charAt(3 * i +1) + "");
                count += Integer.parseInt(routingNumberText.charAt(3 * i +2) + "");
            }
            // A total that is a multiple of ten passes, as 30 does in the example above. A total
            // of zero is rejected separately, because "000000000" sums to 0, and 0 % 10 is 0, so
            // it would otherwise pass.
            if(count == 0 ||(count%10 != 0)) {
                isValid = false;
            }
        }

        return isValid;
    }

    private void showStatusForInputField(EditText inputField, boolean status) {
        // All field marking goes through BillingUtils with this activity as context.
        BillingUtils.showStatusForInputField(this, inputField, status);
    }
    private void enableAddAccountButton(boolean enable) {
        // Enabling and disabling always use the green button style, so the button keeps that
        // styling in both states.
        WPUI.enableButton(addAccountButton, enable, WPUI.ButtonType.Green);
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataDisplayed() {
        // Reports that no data is shown. The form has nothing to load, and doLoad and displayData
        // are empty.
        return false;
    }

    @Override
    protected boolean isDataReady() {
        // Always true, since the form needs no data before it can be used.
        return true;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected int layoutID() {
        // Setting up the views depends on the ids defined in this layout. Renaming an id there
        // requires the matching change in setupBasicLayout and the setup methods.
        return R.layout.billing_add_new_bank_account;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // No object is kept across configuration changes, and unpackNonConfigurationInstance
        // reports that nothing was restored.
        return null;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object storedInstance) {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }
}
