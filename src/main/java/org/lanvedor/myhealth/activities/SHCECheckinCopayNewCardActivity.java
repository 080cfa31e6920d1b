/*
 * Collects a new payment card for the eCheck-in copay screen: it formats the card number as it is
 * typed, checks the number, brand, security code and expiry, and returns the card to the calling
 * activity. onCreate wires the views and listeners and reads the allowed brands from the intent
 * extras. The card-number watcher calls validateCard and getCardBrand on each edit, while a shared
 * SHCTextWatcher watches the security code and holder name fields. Done is enabled only when the
 * mIsDataLoaded and isCardValid flags are both true. getCardBrand also updates the Amex and Diners
 * flags and the security code length filter, so later checks depend on it having run on the
 * current number.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import epic.mychart.android.library.R;
import epic.mychart.billing.CreditCard;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPValidation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCECheckinCopayNewCardActivity extends SHCECheckinBaseActivity implements SHCTextWatcher.SHCTextWatcherListener {
    /**
     * Intent extra key whose value is a parcelable list of WPCategory brands; validateCard and
     * getCreditCardBrand compare card brands against that list.
     */
    public static final String ALLOWED_CARD_BRANDS = "AllowedCardBrands";
    /**
     * Captured once when the activity is built; it supplies the current month and year that seed
     * both spinners.
     */
    private final Calendar calendar = Calendar.getInstance();
    private EditText cardNumber;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private EditText et_cardHolderName;
    private EditText et_securityCode;
    private Switch saveCardSwitch;

    /**
     * Set by validateSecurityCode when the code length fits the brand and the holder name is
     * non-empty; it is one of the two flags that gate Done.
     */
    private boolean mIsDataLoaded;
    /**
     * Written only by getCardBrand; these flags change the accepted full length of the formatted
     * number, and Amex also changes the expected security code length to 4.
     */
    private boolean isCurrentCardAmex;
    private boolean isCurrentCardDiners;
    /**
     * True only after validateCard finds the brand in the allowed list; every card-number edit
     * resets it to false.
     */
    private boolean isCardValid;

    private SHCTextWatcher shcTextWatcher;
    private ArrayList<WPCategory> allowedCardBrands;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(this, R.layout.shc_echeckincopayaddnewcard, null);
        setView(contentView);
        setupActionBar();
        setSHCActionBarTitle(getResources().getString(R.string.shc_echeckinCopayAddNewCardTitle));
        next_or_done.setText(getResources().getString(R.string.generic_done));
        frameLayout.setVisibility(View.VISIBLE);
        cardNumber = (EditText) findViewById(R.id.shc_echeckinCardNumber);
        line_one.setText(R.string.shc_echeckinCoPayCreditCard);
        line_two.setVisibility(View.GONE);
        initializeSpinners();
        addCardNumberListeners();
        Bundle extras = getIntent().getExtras();
        // The brand list must be read before any card-number edit, because validateCard and
        // getCreditCardBrand loop over it.
        allowedCardBrands = extras.getParcelableArrayList(ALLOWED_CARD_BRANDS);
        et_securityCode = (EditText) contentView.findViewById(R.id.shc_echeckinSecurityCode);
        et_cardHolderName = (EditText) contentView.findViewById(R.id.shc_echeckinCardHolderName);
        // The holder name defaults to the signed-in user's first and last name, joined by one
        // space.
        String cardHolderName = SHCApplication.getCurrentUserFirstName()+" "+SHCApplication.getCurrentUserLastName();
        et_cardHolderName.setText(cardHolderName);
        cardNumber.requestFocus();
        saveCardSwitch = (Switch)contentView.findViewById(R.id.saveCardSwitch);
        // Listeners are added after the holder name is prefilled, so that setText does not reach
        // the shared watcher.
        setTextWatcherListeners();
    }

    public void setTextWatcherListeners() {
        // One watcher instance is shared by both fields, and this activity is passed as its
        // listener.
        shcTextWatcher = SHCTextWatcher.getInstance((LinearLayout)findViewById(R.id.shc_echeckinCoPayNewCardLinearLayout),SHCECheckinCopayNewCardActivity.this);
        et_securityCode.addTextChangedListener(shcTextWatcher);
        et_cardHolderName.addTextChangedListener(shcTextWatcher);
    }

    public void initializeSpinners() {
        monthSpinner = (Spinner) findViewById(R.id.shc_ExpirationMonthSpinner);
        List<String> monthList = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            monthList.add(String.format("%02d", i));
        }
        // Calendar.MONTH is zero-based, so it is also the index into the "01".."12" list: in March
        // it is 2, which selects "03".
        int MONTH = calendar.get(Calendar.MONTH);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, monthList);
        monthAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(MONTH);
        // The listeners do nothing; onDoneClicked and validateExpiryDate read the selected items
        // directly.
        monthSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        yearSpinner = (Spinner) findViewById(R.id.shc_ExpirationYearSpinner);
        List<String> yearList = new ArrayList<>();
        // The list offers the current year and the next 19 years. With no explicit selection, the
        // spinner starts on the first item, the current year.
        final int numberOfYears = 20;
        int YEAR = calendar.get(Calendar.YEAR);
        for (int i = YEAR; i < YEAR + numberOfYears; i++) {
            yearList.add(Integer.toString(i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void addCardNumberListeners() {
        if (cardNumber == null) {
            return;
        }
        cardNumber.addTextChangedListener(new TextWatcher() {
            // true when the edit removes a single '-' separator
            boolean isDashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This is a one-character deletion (count 1, after 0) whose removed character, at
                // index start, is a dash.
                isDashDeleted = after < count && count == 1 && s.charAt(start + count - 1) == '-';
            }

            @Override
            public void onTextChanged(CharSequence source, int start, int before, int count) {
                // The security code is rechecked first, using the Amex flag left by the previous
                // edit, because the required code length depends on the brand.
                validateSecurityCode();
                String text = source.toString();
                setErrorStyle(cardNumber);
                isCardValid=false;
                // The lengths include the dashes: 16 digits in 4-4-4-4 make 19 characters, 15 Amex
                // digits in 4-6-5 make 17, and 14 Diners digits in 4-5-5 make 16.
                if(text.length() == 19 || ( isCurrentCardAmex && text.length() == 17) || (isCurrentCardDiners && text.length() == 16)) {
                    validateCard(true);
                } else {
                    next_or_done.setEnabled(false);
                }
                // brand 3: American Express, grouped 4-6-5
                if (getCardBrand(text) == 3) {
                    // When a dash was deleted, the digit before it is dropped too, or the reformat
                    // would just put the dash back. For example, deleting the dash in "1234-56"
                    // leaves source "123456" with start 4, and this yields "123" + "56".
                    if (isDashDeleted) {
                        text = text.substring(0, start - 1);
                        if (start < source.length()) {
                            text += source.subSequence(start, source.length());
                        }
                    }
                    // Non-digits are stripped and dashes reinserted before digit indexes 4 and 10,
                    // so 378282246310005 becomes 3782-822463-10005.
                    String cleanString = text.replaceAll("\\D", "");
                    StringBuilder formatted = new StringBuilder();
                    for (int i = 0; i < cleanString.length(); i++) {
                        if (i == 4 || i == 10) {
                            formatted.append('-');
                        }
                        formatted.append(cleanString.charAt(i));
                    }
                    // setText runs only when the text changes, because setText re-enters this
                    // watcher and the equality check ends that recursion. The cursor then moves to
                    // the end.
                    if (!source.toString().equals(formatted.toString())) {
                        cardNumber.setText(formatted);
                        cardNumber.setSelection(formatted.length());
                    }
                // brand 5: Diners Club
                } else if (getCardBrand(text) == 5) {
                    if (isDashDeleted) {
                        text = text.substring(0, start - 1);
                        if (start < source.length()) {
                            text += source.subSequence(start, source.length());
                        }
                    }
                    String cleanString = text.replaceAll("\\D", "");
                    StringBuilder formatted = new StringBuilder();
                    for (int i = 0; i < cleanString.length(); i++) {
                        // Dashes go before digit indexes 4 and 9, so 30569309025904 becomes
                        // 3056-93090-25904.
                        if (i == 4 || i == 9) {
                            formatted.append('-');
                        }
                        formatted.append(cleanString.charAt(i));
                    }
                    if (!source.toString().equals(formatted.toString())) {
                        cardNumber.setText(formatted);
                        cardNumber.setSelection(formatted.length());
                    }
                } else {
                    // already in 4-4-4-4 group form
                    if (text.matches("^((?:(?:\\d{4}-){0,3}\\d{0,3})|(?:\\d{4}-){3}\\d{4})$")) {
                        return;
                    }
                    if (isDashDeleted) {
                        text = text.substring(0, start - 1);
                        if (start < source.length()) {
                            text += source.subSequence(start, source.length());
                        }
                    }
                    String cleanString = text.replaceAll("\\D", "");
                    // At most 16 digits are kept; any extra digits are dropped.
                    int maxSize = 16;
                    int length = Math.min(cleanString.length(), maxSize);
                    StringBuilder formatted = new StringBuilder();
                    // Each complete 4-digit group, up to three, is appended with a trailing dash.
                    // The final group of a 16-digit number, or a partial leftover, follows below.
                    // For example, 1234567890 becomes "1234-5678-" plus "90".
                    for (int i = 4; i < maxSize && length > (i-1); i += 4) {
                        formatted.append(cleanString.substring(i - 4, i));
                        formatted.append('-');
                    }
                    if (length > 15) {
                        formatted.append(cleanString.substring(12, 16));
                    } else if (length % 4 != 0) {
                        formatted.append(cleanString.substring((length / 4) * 4, length));
                    }
                    if (!source.toString().equals(formatted.toString())) {
                        // The caret is placed from the edit position rather than the end, so an
                        // edit in the middle of the number keeps the caret near that edit.
                        int index = findPosition(start, before, count);
                        cardNumber.setText(formatted);
                        cardNumber.setSelection(index);
                    }
                }
            }

            // cursor position after reformatting, accounting for inserted or removed dashes
            private int findPosition(int start, int before, int count) {
                int dash = isDashDeleted ? 1 : 0;
                // For example, typing the fourth digit gives start 3 and count 1: max(4+1, 3+1)/5
                // = 1, so the result is 3+1+1 = 5, just past the dash in "1234-".
                return start + count + (Math.max((start + 1) % 5 + count, start % 5 + count) / 5) - dash;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The style, validity and Done are reset before the checks, so every failing path leaves Done
     * disabled. The method returns true only when WPValidation accepts the number and its brand is
     * allowed. The alert appears only when the field has lost focus, while the inline error is set
     * whenever promptUserForErrors is true.
     */
    private boolean validateCard(boolean promptUserForErrors) {
        setErrorStyle(cardNumber);
        isCardValid = false;
        next_or_done.setEnabled(false);
        String num = cardNumber.getText().toString();
        if (num.length() <= 0) {
            if (promptUserForErrors) {
                if (!cardNumber.hasFocus()) {
                    displayOkAlert(R.string.billing_newcardnumberrequired,R.string.shc_we_are_sorry);
                }

                cardNumber.setError(getString(R.string.billing_newcardnumberrequired));
            }

            return false;
        }

        if (!WPValidation.validateCardNumber(num)) {
            if (promptUserForErrors) {
                if (!cardNumber.hasFocus()) {
                    displayOkAlert(R.string.billing_newcardinvalidcarderror,R.string.shc_we_are_sorry);
                }

                cardNumber.setError(getString(R.string.billing_newcardinvalidcarderror));
            }

            return false;
        }
        int brand = getCardBrand(num);
        // Brand numbers are matched against allowed category IDs parsed with Integer.parseInt, so
        // the IDs must be numeric strings or the parse throws.
        for (WPCategory allowedCards : allowedCardBrands) {
            if (brand == Integer.parseInt(allowedCards.getID())) {
                isCardValid = true;
                if (mIsDataLoaded && isCardValid) {
                    next_or_done.setEnabled(true);
                }
                setSuccessStyle(cardNumber);
                return true;
            }
        }

        // This is reached for an unknown brand (-1) or a brand missing from the allowed list. The
        // alert shows the invalid-card text, while the inline error shows the brand text.
        if (promptUserForErrors) {
            if (!cardNumber.hasFocus()) {
                displayOkAlert(R.string.billing_newcardinvalidcarderror,R.string.shc_we_are_sorry);
            }
            cardNumber.setError(getString(R.string.billing_newcardinvalidbranderror));
        }
        return false;
    }

    // 1 Visa, 2 MasterCard, 3 Amex, 4 Discover, 5 Diners, -1 unknown; also sets the CVV length limit
    private int getCardBrand(String num) {
        String cardnumberdigits = num.replaceAll("-", "");
        int brand = -1;
        int cvvsize = 3;
        isCurrentCardAmex = false;
        isCurrentCardDiners = false;
        // The brand stays -1 until at least three digits are present, so "34" alone does not yet
        // set the Amex flag or a 4-digit code limit.
        if (cardnumberdigits.length() > 2) {
            char b0 = cardnumberdigits.charAt(0);
            switch (b0) {
                case '4':
                    brand = 1;
                    break;
                case '5':
                    brand = 2;
                    break;
                case '6':
                    brand = 4;
                    break;
                case '3':
                    char b1 = cardnumberdigits.charAt(1);
                    // A 34 or 37 prefix means Amex with a 4-digit code; every other prefix
                    // starting with 3 is treated as Diners with a 3-digit code.
                    if (b1 == '4' || b1 == '7') {
                        isCurrentCardAmex = true;
                        brand = 3;
                        cvvsize = 4;
                    } else {
                        isCurrentCardDiners = true;
                        brand = 5;
                    }
                    break;
                default:
                    brand = -1;
            }
        }
        // The length filter is replaced on every call, so the code field's limit always follows
        // the most recently inspected number.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.LengthFilter(cvvsize);
        et_securityCode.setFilters(inputFilters);
        return brand;
    }

    public boolean validateSecurityCode() {
        // If either the security code or the holder name is empty, this returns false without
        // changing mIsDataLoaded or either style.
        if (et_securityCode.getText().toString() != null && !et_securityCode.getText().toString().equals("") && et_cardHolderName.getText().toString() != null && !et_cardHolderName.getText().toString().equals("")) {
            if ((isCurrentCardAmex && et_securityCode.getText().toString().length() == 4) || (!isCurrentCardAmex && et_securityCode.getText().toString().length() == 3)) {
                mIsDataLoaded = true;
                setSuccessStyle(et_securityCode);
                return true;
            } else {
                mIsDataLoaded = false;
                setErrorStyle(et_securityCode);
            }
        }
        return false;
    }

    @Override
    public void onDataLoaded(boolean isValid, Bundle data) {
        // mIsDataLoaded is reassigned from the result, so an empty field also clears it, which
        // validateSecurityCode alone does not do.
        if(validateSecurityCode()) {
            mIsDataLoaded = true;
        } else {
            mIsDataLoaded = false;
        }
        if(mIsDataLoaded && isCardValid) {
            next_or_done.setEnabled(true);
        } else {
            next_or_done.setEnabled(false);
        }
    }

    @Override
    public void onDoneClicked(Context context) {
        hideKeyboard();
        CreditCard returnCard = new CreditCard();
        // The number is stored as typed, dashes included.
        returnCard.setCardnumber(cardNumber.getText().toString());
        returnCard.setCvv(et_securityCode.getText().toString());
        // getCreditCardBrand matches on getIndex, whereas validateCard matches on the parsed
        // getID. It returns null when no category matches.
        returnCard.setBrand(getCreditCardBrand(cardNumber.getText().toString()));
        returnCard.setCardHolderName(et_cardHolderName.getText().toString());
        returnCard.setExpirationMonth(monthSpinner.getSelectedItem().toString());
        returnCard.setExpirationYear(yearSpinner.getSelectedItem().toString());
        returnCard.setSaveCard(saveCardSwitch.isChecked());
        // The expiry is checked only after the card is built. On failure the user gets an alert
        // and the screen stays open.
        if (validateExpiryDate()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("NewCard", returnCard);
            // RESULT_FIRST_USER with the card under "NewCard" is what the caller receives.
            setResult(RESULT_FIRST_USER, resultIntent);
            finish();
            overridePendingTransition(R.anim.shc_slide_out_down, R.anim.shc_stay);
        } else {
            displayOkAlert(R.string.billing_newcardexpirederror,R.string.shc_we_are_sorry);
            return;
        }
    }

    private WPCategory getCreditCardBrand(String num) {
        int brand = getCardBrand(num);
        for (WPCategory card : allowedCardBrands) {
            if(brand==card.getIndex()) {
                return card;
            }
        }
        return null;
    }

    /**
     * A strict "MM/yyyy" parse gives the first day of the chosen month, which is compared with the
     * current time minus one month. So the current month passes, because its first day falls after
     * the same day last month, while last month fails.
     */
    private boolean validateExpiryDate() {
        String month = monthSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();
        SimpleDateFormat format = new SimpleDateFormat("MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date expiry = format.parse(month + "/" + year);
            Calendar cal = Calendar.getInstance(WPLocale.getLocale());
            cal.add(Calendar.MONTH, -1);
            Date now = cal.getTime();
            return expiry.after(now);
        } catch (ParseException ignored) {
            return false;
        }
    }
}
