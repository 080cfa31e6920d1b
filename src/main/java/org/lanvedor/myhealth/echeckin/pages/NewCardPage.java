/*
 * Runs a workflow page that collects a new payment card: card number, security code, holder name,
 * expiry month and year, and a save-card switch. setupLayout must run before anything else,
 * because it binds the views, fills the spinners and attaches the listeners. Every edit or spinner
 * change calls validatePage, which marks the page Complete or Incomplete and stores its result.
 * getCardBrand works out a brand id from the leading digits on each card-number change, and it
 * also sets the Amex flag and the security-code length limit that isSecurityCodeValid relies on.
 * getNewCreditCard reads the stored result, so validatePage must have run at least once before it
 * is called.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import java.util.Locale;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class NewCardPage extends WorkflowPage
{
    /**
     * Read once, when the page is built, to get the current month and year for the spinners.
     * isExpiryDateValid takes its own fresh calendar instead.
     */
    private final Calendar calendar = Calendar.getInstance();
    private Spinner yearSpinner;
    private EditText et_securityCode;
    private EditText et_cardHolderName;
    private EditText et_cardNumber;
    private Spinner monthSpinner;
    private Switch saveCardSwitch;
    /**
     * Last result from validatePage. It stays null until the first validation, and
     * getNewCreditCard dereferences it.
     */
    ValidationResult pageValidationResult;
    /**
     * Rewritten by every getCardBrand call, so it reflects the most recently inspected number.
     * isSecurityCodeValid then uses it to choose between 3 and 4 code digits.
     */
    private boolean isCurrentCardAmex;
    private ArrayList<WPCategory> allowedCardBrands;
    private boolean isCurrentCardDiners;

    public NewCardPage(Context context, String mPageId)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_new_card_view, null));
        // Stored on the superclass field after the layout is inflated, so the workflow can
        // identify this page.
        super.mPageId = mPageId;
    }

    /**
     * The view fields are null until this runs. The holder name is prefilled before the text
     * watchers are attached, so the prefill itself does not start a validation.
     */
    public void setupLayout(ArrayList<WPCategory> allowedCardBrands)
    {
        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getResources().getString(R.string.shc_echeckinCoPayCreditCard), "");

        et_securityCode = (EditText) findViewById(R.id.shc_echeckinSecurityCode);
        et_cardHolderName = (EditText) findViewById(R.id.shc_echeckinCardHolderName);
        et_cardHolderName.setText(SHCApplication.getCurrentUserFirstName() + " " + SHCApplication.getCurrentUserLastName());
        et_cardNumber = (EditText) findViewById(R.id.shc_echeckinCardNumber);
        saveCardSwitch = (Switch) findViewById(R.id.saveCardSwitch);

        this.allowedCardBrands = allowedCardBrands;
        initializeSpinners();

        setTextWatcherListeners();
    }

    private void setTextWatcherListeners()
    {
        et_cardHolderName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });

        et_securityCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });

        et_cardNumber.addTextChangedListener(new TextWatcher()
        {
            // Set in beforeTextChanged and read in onTextChanged and findPosition of the same
            // edit. It records whether that edit removed exactly one dash.
            boolean isDashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                isDashDeleted = false;
                // When count is 1, the index start + count - 1 is just start, so this tests
                // whether the single character being removed is a dash.
                if (after < count && count == 1 && s.charAt(start + count - 1) == '-') //dash deleted
                {
                    isDashDeleted = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Calling setText below fires this watcher again. That nested call ends because
                // the formatted text then equals the built string, so no further setText happens.
                String enteredCardNumber = s.toString();

                // American Express: 4-6-5 grouping
                if (getCardBrand(enteredCardNumber) == 3)
                {
                    // When a dash is deleted, the digit just before it is removed as well, so
                    // backspace over a dash actually deletes a digit. For example, removing the
                    // dash in "4111-2" keeps "411" + "2", which gives the digits "4112".
                    if (isDashDeleted)
                    {
                        enteredCardNumber = enteredCardNumber.substring(0, start - 1);

                        if (start < s.length())
                        {
                            enteredCardNumber = enteredCardNumber + s.subSequence(start, s.length());
                        }
                    }

                    // Digits are regrouped with dashes before index 4 and index 10, for example
                    // "378282246310005" becomes "3782-822463-10005". This branch does not cap the
                    // number of digits.
                    String num = enteredCardNumber.replaceAll("\\D", "");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < num.length(); i++)
                    {
                        if (i == 4 || i == 10)
                        {
                            sb = sb.append('-');
                        }
                        sb = sb.append(num.charAt(i));
                    }

                    if (!(s.toString().equals(sb.toString())))
                    {
                        et_cardNumber.setText(sb);
                        // The cursor is moved to the end because the rebuilt text can be a
                        // different length from what was typed.
                        et_cardNumber.setSelection(sb.length());
                    }
                }
                // Diners Club: 4-5-... grouping
                else if (getCardBrand(enteredCardNumber) == 5)
                {
                    if (isDashDeleted)
                    {
                        enteredCardNumber = enteredCardNumber.substring(0, start - 1);

                        if (start < s.length())
                        {
                            enteredCardNumber = enteredCardNumber + s.subSequence(start, s.length());
                        }
                    }

                    // Digits are regrouped with dashes before index 4 and index 9, for example 14
                    // digits "30569309025904" become "3056-93090-25904".
                    String num = enteredCardNumber.replaceAll("\\D", "");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < num.length(); i++)
                    {
                        if (i == 4 || i == 9)
                        {
                            sb = sb.append('-');
                        }
                        sb = sb.append(num.charAt(i));
                    }

                    if (!(s.toString().equals(sb.toString())))
                    {
                        et_cardNumber.setText(sb);
                        et_cardNumber.setSelection(sb.length());
                    }
                }
                // Other brands: groups of four digits
                else if (!(enteredCardNumber.matches("^((?:(?:\\d{4}-){0,3}\\d{0,3})|(?:\\d{4}-){3}\\d{4})$")))
                {
                    if (isDashDeleted)
                    {
                        enteredCardNumber = enteredCardNumber.substring(0, start - 1);

                        if (start < s.length())
                        {
                            enteredCardNumber = enteredCardNumber + s.subSequence(start, s.length());
                        }
                    }

                    String num = enteredCardNumber.replaceAll("\\D", "");
                    // Digits past the sixteenth are dropped.
                    int maxSize = Math.min(num.length(), 16);
                    StringBuilder sb = new StringBuilder();
                    // Each complete block of four among the first 12 digits is written with a
                    // trailing dash. The final block is only added when all 16 digits are present,
                    // and otherwise any 1 to 3 leftover digits are appended.
                    for (int i = 4; i < 16; i += 4)
                    {
                        if (maxSize > i - 1)
                        {
                            sb.append(num.substring(i - 4, i));
                            sb.append('-');
                        }
                    }
                    if (maxSize > 15)
                    {
                        sb.append(num.substring(12, 16));
                    }
                    else if (maxSize % 4 != 0)
                    {
                        sb.append(num.substring(4 * (maxSize / 4), maxSize));
                    }
                    if (!(s.toString().equals(sb.toString())))
                    {
                        // The cursor position is computed from the edit offsets before setText, so
                        // that it can be placed after any dash that was inserted.
                        int pos = findPosition(start, before, count);

                        et_cardNumber.setText(sb);
                        et_cardNumber.setSelection(pos);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                validatePage();
            }

            // Cursor position after reformatting, accounting for inserted and deleted dashes
            private int findPosition(int start, int before, int count)
            {
                int dashDeleted = isDashDeleted ? 1 : 0;
                int pos = start + count + Math.max(((start + 1) % 5 + count) / 5, (start % 5 + count) / 5) - dashDeleted;
                return pos;
            }
        });
    }

    /**
     * Sets up the expiration month and year spinners; the month spinner
     * starts at the current month and the year spinner lists the next 20 years
     */
    public void initializeSpinners()
    {

        monthSpinner = (Spinner) findViewById(R.id.shc_ExpirationMonthSpinner);
        ArrayList<String> monthsList = new ArrayList<>();
        // The labels "01" to "12" sit at positions 0 to 11, so Calendar.MONTH, which counts from
        // zero, selects the current month directly.
        for (int i = 1; i < 13; i++)
        {
            monthsList.add(String.format("%02d", i));
        }

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, monthsList);
        monthAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(calendar.get(Calendar.MONTH));
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validatePage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        yearSpinner = (Spinner) findViewById(R.id.shc_ExpirationYearSpinner);
        ArrayList<String> yearList = new ArrayList<>();
        int thisYear = calendar.get(Calendar.YEAR);
        // Twenty years starting with the current one. Nothing sets a selection, so the spinner
        // shows position 0, the current year.
        for (int i = thisYear; i < thisYear + 20; i++)
        {
            yearList.add(Integer.toString(i));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validatePage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public CreditCard getNewCreditCard()
    {

        // This only checks the stored superclass result, not the page state set by the extra
        // checks in validatePage.
        if (!pageValidationResult.mPassed)
        {
            return null;
        }

        CreditCard newCard = new CreditCard();
        // The number is stored as displayed, with its dashes included.
        newCard.setCardnumber(et_cardNumber.getText().toString());
        newCard.setCvv(et_securityCode.getText().toString());
        newCard.setBrand(getCreditCardBrand(et_cardNumber.getText().toString()));
        newCard.setCardHolderName(et_cardHolderName.getText().toString());
        newCard.setExpirationMonth(monthSpinner.getSelectedItem().toString());
        newCard.setExpirationYear(yearSpinner.getSelectedItem().toString());
        newCard.setSaveCard(saveCardSwitch.isChecked());
        return newCard;
    }

    /***
     * Returns the allowed card brand matching the card number, or null if none matches
     */
    private WPCategory getCreditCardBrand(String cardNumber)
    {
        WPCategory cardBrand = null;
        long brandId = getCardBrand(cardNumber);
        // Matches the brand id against getIndex and takes the first match. If no allowed brand has
        // that index, the result is null. Calling getCardBrand here also resets the Amex flag and
        // the code length filter for this number.
        for (WPCategory category : allowedCardBrands)
        {
            if (brandId == category.getIndex())
            {
                cardBrand = category;
                break;
            }
        }

        return cardBrand;
    }

    @Override
    public ValidationResult validatePage()
    {
        // The superclass result is returned unchanged. The card checks below only decide the page
        // state. Because they are joined with &&, a failing check skips the later ones, so their
        // error styles are not refreshed.
        pageValidationResult = super.validatePage();
        if (pageValidationResult.mPassed && isCardNumberValid(true) && isSecurityCodeValid() && isExpiryDateValid())
        {
            setPageState(PageState.Complete);
        }
        else
        {
            setPageState(PageState.Incomplete);
        }
        return pageValidationResult;
    }

    private boolean isSecurityCodeValid()
    {
        // An empty holder name also fails here, and then the code field's style is left unchanged.
        if (et_securityCode.getText().toString() != null && !et_securityCode.getText().toString().equals("")
                && et_cardHolderName.getText().toString() != null && !et_cardHolderName.getText().toString().equals(""))
        {
            // American Express needs exactly 4 digits and every other brand needs exactly 3,
            // following the flag set by the last getCardBrand call.
            if ((isCurrentCardAmex && et_securityCode.getText().toString().length() == 4)
                    || (!isCurrentCardAmex && et_securityCode.getText().toString().length() == 3))
            {
                setSuccessStyle(et_securityCode);
                return true;
            }
            else
            {
                setErrorStyle(et_securityCode);
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    private boolean isCardNumberValid(boolean showAlert)
    {
        // The field starts in error style and only switches to success when an allowed brand
        // matches.
        setErrorStyle(et_cardNumber);

        String cardNumber = et_cardNumber.getText().toString();
        if (cardNumber.length() <= 0)
        {
            if (showAlert)
            {
                // The popup alert appears only when the field does not have focus. The inline
                // error is set either way.
                if (!et_cardNumber.hasFocus())
                    ((WorkflowActivity) getContext()).displayOkAlert(R.string.billing_newcardnumberrequired, R.string.shc_we_are_sorry);

                et_cardNumber.setError(getContext().getResources().getString(R.string.billing_newcardnumberrequired));
            }
            return false;
        }

        if (!WPValidation.validateCardNumber(cardNumber))
        {

            if (showAlert)
            {
                if (!et_cardNumber.hasFocus())
                    ((WorkflowActivity) getContext()).displayOkAlert(R.string.billing_newcardinvalidcarderror, R.string.shc_we_are_sorry);

                et_cardNumber.setError(getContext().getResources().getString(R.string.billing_newcardinvalidcarderror));
            }
            return false;
        }

        // In this check, brands are matched against the numeric value of getID, unlike
        // getCreditCardBrand, which matches against getIndex.
        int brandId = getCardBrand(cardNumber);
        for (WPCategory category : allowedCardBrands)
        {
            if (brandId == Integer.parseInt(category.getID()))
            {
                setSuccessStyle(et_cardNumber);
                return true;
            }
        }

        if (showAlert)
        {
            if (!et_cardNumber.hasFocus())
                ((WorkflowActivity) getContext()).displayOkAlert(R.string.billing_newcardinvalidcarderror, R.string.shc_we_are_sorry);

            et_cardNumber.setError(getContext().getResources().getString(R.string.billing_newcardinvalidbranderror));
        }
        return false;

    }

    private boolean isExpiryDateValid()
    {
        String month = monthSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();

        String format = "MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Strict parsing rejects impossible month values instead of rolling them over.
        sdf.setLenient(false);
        try
        {
            // The parsed date is midnight on the first day of the chosen month. The threshold is
            // the current moment moved back one month. For example, on the 15th, the threshold is
            // the 15th of last month: the first of this month is after it and passes, while the
            // first of last month is before it and fails.
            Date date = sdf.parse(month + "/" + year);
            Calendar previousToThisMonthCal = Calendar.getInstance(WPLocale.getLocale());
            previousToThisMonthCal.add(Calendar.MONTH, -1);
            return date.after(previousToThisMonthCal.getTime());
        }
        catch (ParseException e)
        {
            return false;
        }
    }

    /**
     * Determines the card brand id from the leading digits and limits the
     * security code length accordingly (4 for American Express, 3 otherwise)
     */
    private int getCardBrand(String cardNumberWithDashes)
    {
        // Returns -1 until more than two digits are present. Otherwise a leading 4 gives 1, 5
        // gives 2 and 6 gives 4. A leading 3 gives 3 when the second digit is 4 or 7, and 5 for
        // any other second digit.
        int brand = -1;
        int maxSize = 3;
        isCurrentCardAmex = false;
        isCurrentCardDiners = false;

        String cardNumberWithoutDashes = cardNumberWithDashes.replaceAll("-", "");
        int enteredNumberSize = cardNumberWithoutDashes.length();

        if (enteredNumberSize > 2)
        {
            char firstChar = cardNumberWithoutDashes.charAt(0);

            if (firstChar == '4')
                brand = 1;
            else if (firstChar == '5')
                brand = 2;
            else if (firstChar == '6')
                brand = 4;
            else if (firstChar == '3')
            {
                char secondChar = cardNumberWithoutDashes.charAt(1);

                if (secondChar == '4' || secondChar == '7')
                {
                    brand = 3;
                    isCurrentCardAmex = true;
                    maxSize = 4;

                }
                else
                {
                    brand = 5;
                    isCurrentCardDiners = true;

                }
            }
        }
        // The limit is applied on every call, so a code typed while the card counted as American
        // Express is cut back to 3 characters once the brand changes.
        et_securityCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
        return brand;
    }

}
