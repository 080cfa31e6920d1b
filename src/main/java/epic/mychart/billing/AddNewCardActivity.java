/*
 * Runs the screen where a user enters a new payment card and hands the result back to the activity
 * that opened it. onCreateInitialize reads three intent extras: the allowed card brands, whether
 * the card may be saved, and whether the security code field is shown. setupBasicLayout then
 * builds the expiry spinners and attaches text, focus and editor listeners. Each edit re-runs the
 * field validators through canAddCard to enable or disable the add button. The card number watcher
 * reformats input into dash-separated groups of four, and getCardBrand guesses the brand from
 * length and prefix to highlight its icon. The add button builds a CreditCard, stores it as the
 * "newCard" extra on the launching intent, sets the result and finishes.
 */
package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPValidation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNewCardActivity extends TitledMyChartActivity
{
    /**
     * Enabled or disabled through enableAddCardButton, using canAddCard after each edit, spinner
     * change or editor action.
     */
    private Button addCard;
    /**
     * The launching intent, captured in setupBasicLayout and reused to carry the "newCard" extra
     * back with setResult.
     */
    Intent intent;
    /**
     * Read once, at construction, in the app's locale; it gives the month spinner's initial
     * selection and the first year offered.
     */
    private final Calendar calendar = Calendar.getInstance(WPLocale.getLocale());
    private EditText cardHolderName;
    private EditText cardNumber;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private EditText cvvText;
    private TextView cvvLabel;
    private CheckBox saveCheckBox;

    // Allowed card parameters
    public static final String ALLOWED_CARD_BRANDS = "AllowedCardBrands";// CardBrand Catagories
    /**
     * Extra key for a boolean; when the extra is absent, Bundle.getBoolean yields false, so the
     * save option stays hidden.
     */
    public static final String ALLOW_SAVING_CARD = "AllowedSavingCard"; // Display Save Card for Future
    /**
     * Extra key for a boolean; false, or absent, hides the security code label and field.
     */
    public static final String DISPLAY_CVV = "DisplayCVV"; // Display CVV field.

    // to store passed categories
    private ArrayList<WPCategory> allowedCardBrands;
    /**
     * Both flags stay false when the launching intent carries no extras, because only the non-null
     * bundle branch assigns them.
     */
    private boolean allowStoringCards;
    private boolean displayCvv;

    // Regex for different card brands
    private final Pattern REGEX_VISA_PATTERN = Pattern.compile("^4[0-9]{12}(?:[0-9]{3})?$");//Visa
    /**
     * Matches exactly 16 digits whose first two are 51 through 55.
     */
    private final Pattern REGEX_MASTERCARD_PATTERN = Pattern.compile("^5[1-5][0-9]{14}$");//MasterCard
    /**
     * Matches 16 digits beginning with 6011 or with 65 followed by any two digits.
     */
    private final Pattern REGEX_DISCOVER_PATTERN = Pattern.compile("^6(?:011|5[0-9]{2})[0-9]{12}$");//Discover
    /**
     * Matches 15 digits beginning with 34 or 37.
     */
    private final Pattern REGEX_AMERICANEXPRESS_PATTERN = Pattern.compile("^3[47][0-9]{13}$");//American Express
    /**
     * Matches 14 digits beginning with 300 to 305, 36 or 38; the visa pattern above accepts 13 or
     * 16 digits beginning with 4.
     */
    private final Pattern REGEX_DINERSCLUB_PATTERN = Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}$");//Diners Club

    /**
     * Calls the base initialisation first, then copies the three extras into fields that
     * setupBasicLayout and the validators read later.
     */
    @Override
    public void onCreateInitialize(Bundle instance) {
        super.onCreateInitialize(instance);

        // get the card brand categories
        Bundle bundle = getIntent().getExtras();
        // Assigning retrieved arrayList to data.
        if (bundle != null)
        {
            // A list of WPCategory entries; each entry's index or ID is compared with the numbers
            // returned by getCardBrand, where 1 to 5 name the brands handled in
            // getCardBrandImageView.
            allowedCardBrands =  bundle.getParcelableArrayList(ALLOWED_CARD_BRANDS);
            allowStoringCards = bundle.getBoolean(ALLOW_SAVING_CARD);
            displayCvv = bundle.getBoolean(DISPLAY_CVV);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.newcreditcard;
    }

    /**
     * Wires every view and listener; it relies on allowedCardBrands, displayCvv and
     * allowStoringCards having been set from the extras.
     */
    @Override
    protected void setupBasicLayout() {
        intent = getIntent();
        setTitle(CustomStrings.get(this, CustomStrings.StringType.BillingTitle));

        // Expiry Month spinner
        monthSpinner = (Spinner)findViewById(R.id.NewCard_ExpirationMonthSpinner);
        // Holds twelve labels, "01" through "12", so position 0 is January.
        ArrayList<String> months = new ArrayList<String>();

        for (int i = 1; i < 13; i += 1)
        {
            // Zero padding keeps labels two digits, for example 3 becomes "03", which fits the MM
            // part of the format parsed in validateExpiryDate.
            months.add(String.format("%02d", i));
        }

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        // Calendar.MONTH is zero-based, so it lines up with the list positions; for example, March
        // is 2, which selects "03".
        monthSpinner.setSelection(calendar.get(Calendar.MONTH));
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A selection change can turn an expired date into a valid one or back, so the
                // button state is recomputed.
                enableAddCardButton(canAddCard());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){ }
        });

        // Expiry year spinner
        yearSpinner = (Spinner)findViewById(R.id.NewCard_ExpirationYearSpinner);

        ArrayList<String> years = new ArrayList<>();
        // Field 1 is Calendar.YEAR; the loop offers the current year and the next nineteen, twenty
        // entries in all.
        int currentYear = calendar.get(1);
        for (int i = currentYear; i < currentYear + 20; i += 1)
        {
            years.add(Integer.toString(i));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(R.layout.shc_spinner_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                enableAddCardButton(canAddCard());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){ }
        });

        cardNumber = (EditText)findViewById(R.id.NewCard_txtCardNumber);

        cardHolderName = (EditText)findViewById(R.id.NewCard_txtCardHolderName);
        // ORs in word capitalisation so that the layout's other input type flags are kept.
        cardHolderName.setInputType(cardHolderName.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        cvvText = (EditText)findViewById(R.id.NewCard_Cvv);
        cvvLabel = (TextView)findViewById(R.id.NewCard_CvvLabel);

        // The transformation only masks the characters; validateCvv still checks their count
        // against the detected brand.
        if (displayCvv) {
            // Cover the input with asterisks
            cvvText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else
        {
            // hide CVVLayout
            cvvLabel.setVisibility(View.GONE);
            cvvText.setVisibility(View.GONE);
        }

        // Check box "Save card for future use
        saveCheckBox = ((CheckBox) findViewById(R.id.NewCard_SaveCardForFuture));
        // The save row and checkbox are made visible only here, and their click handling is
        // attached only when saving is allowed.
        if (allowStoringCards)
        {
            RelativeLayout clickableRelativeLayout = ((RelativeLayout) findViewById(R.id.NewCard_Save));
            clickableRelativeLayout.setClickable(true);
            clickableRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the checkbox, so the whole row acts as its
                    // touch target.
                    saveCheckBox.setChecked(!saveCheckBox.isChecked());
                }
            });
            clickableRelativeLayout.setVisibility(View.VISIBLE);
            saveCheckBox.setVisibility(View.VISIBLE);
        }

        // if allowed card Brands selected to be display appears dull
        setupAllowedCardBrands();

        // Submission path: the validators below run in sequence and stop at the first failure.
        addCard = (Button)findViewById(R.id.NewCard_AddButton);
        addCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //validate individual fields. If everything passes, create the card Object
                if(!validateCardHolderName(false) || !validateCard(false) || !validateExpiryDate(true))
                {
                    // Because || short-circuits, the expiry check, the only one called with
                    // showError true here, runs only after the name and number pass; it alone can
                    // raise an alert dialog.
                    return;
                }

                // Removes the dashes added by the number formatter, for example
                // "4111-1111-1111-1111" becomes the 16 plain digits.
                String preTrimmedCardNumber = cardNumber.getText().toString().replaceAll("-", "");
                String cardName = cardHolderName.getText().toString();
                String month = monthSpinner.getSelectedItem().toString();
                String year = yearSpinner.getSelectedItem().toString();

                // Called without showError, so a wrong security code length ends the click
                // silently with no card built.
                if(validateCvv(false))
                {
                    CreditCard creditCard = new CreditCard();
                    creditCard.setCardnumber(preTrimmedCardNumber);
                    creditCard.setCardHolderName(cardName);
                    creditCard.setExpirationMonth(month);
                    creditCard.setExpirationYear(year);
                    creditCard.setCvv(cvvText.getText().toString());
                    // Without permission to store, setSaveCard is not called, so the CreditCard
                    // keeps whatever default it has.
                    if (allowStoringCards)
                    {
                        creditCard.setSaveCard(saveCheckBox.isChecked());
                    }
                    // Sets the brand on the card only when the detected brand equals an allowed
                    // category's index; the boolean it returns is not used here.
                    selectCreditCardBrand(creditCard);

                    hideKeyboard();
                    // Puts the card on the same intent that launched this screen, which then goes
                    // back as the result data.
                    intent.putExtra("newCard", creditCard);
                    // The calling activity must read REQUEST_CODE_NEW_CARD_UPDATE_STATUS and the
                    // "newCard" extra.
                    setResult(Constants.REQUEST_CODE_NEW_CARD_UPDATE_STATUS, intent);
                    // Ends the screen right after the result is set, so the caller receives it
                    // when this activity closes.
                    finish();
                }
            }
        });

        cardHolderName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s)
            {
                // True only when the name is exactly one character long, so this marks the field
                // valid and clears any error on the first character typed; later states are
                // handled by the focus listener.
                if (cardHolderName.getText().toString().length() > 0 && cardHolderName.getText().toString().length() < 2)
                {
                    showStatusForInputField(cardHolderName, true);
                    cardHolderName.setError(null);
                }

                // Every name edit re-runs all validators, since the button depends on every field.
                enableAddCardButton(canAddCard());
            }
        });

        // Formatting and validation for the card number live in a separate method because its
        // watcher keeps its own state.
        addCardNumberListeners();

        //show error status on cardholdername field
        cardHolderName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                //if in focus check for empty fields and showerror by default
                if(hasFocus)
                {
                    // On gaining focus, an empty name gets the not-validated status but no error
                    // text, so the user is not scolded before typing.
                    if(WPString.isNullOrWhiteSpace(cardHolderName.getText().toString()))
                    {
                        showStatusForInputField(cardHolderName, false);
                    }
                }
                else if(!hasFocus)
                {
                    if(WPString.isNullOrWhiteSpace(cardHolderName.getText().toString()))
                    {
                        showStatusForInputField(cardHolderName, false);
                        // On losing focus, an empty name gets both the invalid status and the
                        // required-field error text.
                        cardHolderName.setError(getString(R.string.billing_newcardholdernamerequirederror));
                    }
                    else
                    {
                        showStatusForInputField(cardHolderName, true);
                        cardHolderName.setError(null);
                    }
                }
            }
        });

        // Only the security code field receives this listener, so only the branches that do not
        // check for the number or name view ids do work for it.
        cvvText.setOnEditorActionListener(new EmptyTextListener(cvvText));

        cvvText.addTextChangedListener(
                new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // The field is shown valid only when it is non-empty and its length fits
                        // the brand detected from the current card number.
                        if (cvvText.getText().toString().length() > 0 && validateCvv(false))
                        {
                            showStatusForInputField(cvvText, true);
                            cvvText.setError(null);
                        }
                        else
                        {
                            showStatusForInputField(cvvText, false);
                        }

                        enableAddCardButton(canAddCard());
                    }
                });

        // Mirrors the name field: an empty field gets only a status on focus, and on focus loss an
        // empty or wrong-length code also gets error text.
        cvvText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                //if field has focus and is empty then show error status
                if(hasFocus)
                {
                    if (WPString.isNullOrWhiteSpace(cvvText.getText().toString()))
                    {
                        showStatusForInputField(cvvText, false);
                    }
                }
                else // on focus lost, check if its empty or not valid
                {
                    // if empty or not valid then show error status
                    if (WPString.isNullOrWhiteSpace(cvvText.getText().toString()) || !validateCvv(false))
                    {
                        // This path is reached both for an empty field and for a code whose length
                        // does not match the card brand.
                        showStatusForInputField(cvvText, false);
                        cvvText.setError(getString(R.string.billing_securitycoderequired));
                    }
                }
            }
        });
    }

    /**
     * Displays allowed card brand which is dull if not allowed to selected
     */
    private void setupAllowedCardBrands()
    {
        // Shows an icon for each allowed brand that getCardBrandImageView knows and dims it to
        // alpha 128 of 255; validateCard later brightens the matching one.
        for (WPCategory c : allowedCardBrands)
        {
            int intIndex = (int)c.getIndex();
            ImageView wpImageView = getCardBrandImageView(intIndex);

            if (wpImageView != null)
            {
                wpImageView.setVisibility(View.VISIBLE);
                // Half opacity marks an icon as allowed but not yet matched by the typed number.
                WPAndroidAPI.setAlpha(wpImageView, 128);
            }
        }
    }

    /**
     * Gets different card brand icon
     * @param cardBrand index of card brand
     * @return suitable imageView.
     */
    private ImageView getCardBrandImageView(int cardBrand)
    {
        // Maps brand numbers 1 to 5 to their icon views; any other number returns null, and every
        // caller skips null.
        ImageView wpImageView;
        switch (cardBrand)
        {
            case 1: //Visa
                wpImageView = (ImageView) findViewById(R.id.AllowedCardBrand_Visa);
                break;
            case 2: //MasterCard
                wpImageView = (ImageView) findViewById(R.id.AllowedCardBrand_MasterCard);
                break;
            case 3: //American Express
                wpImageView = (ImageView) findViewById(R.id.AllowedCardBrand_AmericanExpress);
                break;
            case 4: //Discover
                wpImageView = (ImageView) findViewById(R.id.AllowedCardBrand_Discover);
                break;
            case 5: //Diners Card
                wpImageView = (ImageView) findViewById(R.id.AllowedCardBrand_DinersClub);
                break;
            default:
                wpImageView = null;
        }

        return wpImageView;
    }

    /** Sets the card brand which matches from the allowed card brand categories
     * @param paymentCard selected card
     */
    private boolean selectCreditCardBrand(CreditCard paymentCard)
    {
        // getCardBrand returns -1 for an unrecognised number, and the loop compares that value
        // with each category index.
        long cardBrand = getCardBrand(paymentCard.getCardnumber());

        boolean cardMatchedWithAllowedCategories = false;
        for (WPCategory c : allowedCardBrands)
        {
            // The first category whose index equals the detected brand wins; that category is
            // stored on the card.
            if(cardBrand == c.getIndex())
            {
                paymentCard.setBrand(c);
                cardMatchedWithAllowedCategories = true;
                break;
            }
        }

        return cardMatchedWithAllowedCategories;
    }

    /**
     * Sets card brand alpha according to entered card number.
     */
    private void setCardBrand(String cardNumber, int cardBrand)
    {

        // Here the brand number comes from Integer.parseInt(c.getID()), so an ID that is not a
        // decimal integer throws NumberFormatException.
        for (WPCategory c : allowedCardBrands)
        {
            int cardBrandId = Integer.parseInt(c.getID());
            ImageView wpImages = getCardBrandImageView(cardBrandId);

            if (wpImages != null)
            {
                // Only the detected brand gets full opacity, 255; for example, brand 3 brightens
                // the American Express icon and sets every other allowed icon to 128.
                if (cardBrandId == cardBrand)
                {
                    WPAndroidAPI.setAlpha(wpImages, 255);
                }
                else
                {
                    WPAndroidAPI.setAlpha(wpImages, 128);
                }
            }
        }
    }

    /**
     * Resets card brand alpha
     */
    private void clearCardBrand()
    {
        // Returns every allowed icon to half opacity; validateCard calls it on each failed check
        // so no icon stays highlighted for an invalid number.
        for (WPCategory c : allowedCardBrands)
        {
            int intIndex = (int)c.getIndex();
            ImageView wpImages = getCardBrandImageView(intIndex);
            if(wpImages != null)
            {
                WPAndroidAPI.setAlpha(wpImages, 128);
            }
        }
    }

    /**
     * Gets approximate payment card brand, which may or may not match the actual credit card brand, from given card number.
     */
    private int getCardBrand(String cardNumber)
    {
        // The starting value 1 is always overwritten, because every case of the switch below
        // assigns a result.
        int cardAdapterIndex = 1;
        // Dashes are stripped so the digit count and patterns see only digits, whether the input
        // came from the formatted field or not.
        String cardDigits = cardNumber.replaceAll("-", "");
        int cardLength = cardDigits.length();

        // The digit count picks which patterns are tried: 13 tries only Visa, 14 Diners Club, 15
        // American Express, and 16 tries Visa, MasterCard and Discover; any other length gives -1.
        switch (cardLength)
        {
            case 13:
                //Visa
                if (checkPatternMatch(REGEX_VISA_PATTERN, cardDigits))
                {
                    cardAdapterIndex = 1;
                }
                else
                {
                    //not valid
                    cardAdapterIndex = -1;
                }
                break;

            case 14:
                //basically only diners club
                if (checkPatternMatch(REGEX_DINERSCLUB_PATTERN, cardDigits))
                //Diners Club
                {
                    cardAdapterIndex = 5;
                }
                else
                {
                    cardAdapterIndex = -1;
                }

                break;

            case 15:
                if (checkPatternMatch(REGEX_AMERICANEXPRESS_PATTERN, cardDigits))
                //American Express
                {
                    cardAdapterIndex = 3;
                }
                else
                {
                    cardAdapterIndex = -1;
                }
                break;

            case 16:
                //Visa
                if (checkPatternMatch(REGEX_VISA_PATTERN, cardDigits))
                {
                    cardAdapterIndex = 1;
                }
                //Master
                else if (checkPatternMatch(REGEX_MASTERCARD_PATTERN, cardDigits))
                {
                    cardAdapterIndex = 2;
                }
                //Discover
                else if (checkPatternMatch(REGEX_DISCOVER_PATTERN, cardDigits))
                {
                    cardAdapterIndex = 4;
                }
                else
                {
                    cardAdapterIndex = -1;
                }
                break;

            default:
                cardAdapterIndex = -1;
                break;
        }

        return cardAdapterIndex;
    }

    /**
     * validates cardNumber with the given REGEX.
     */
    private boolean checkPatternMatch(Pattern cardNumberPattern, String cardNumber)
    {
        // matches() must consume the whole string, unlike find(), so trailing extra digits fail
        // the pattern.
        Matcher matcher = cardNumberPattern.matcher(cardNumber);
        return matcher.matches();
    }

    /**
     * Validates entered card Number and checks that its brand is allowed
     * @param showError true if error needs to be displayed
     */
    private boolean validateCard(boolean showError)
    {
        // Runs on every keystroke through canAddCard, so its icon updates track the typing; the
        // checks go in order: empty, then WPValidation.validateCardNumber, then whether the brand
        // is allowed.
        String creditCardNumber = cardNumber.getText().toString();

        if (creditCardNumber.length() == 0)
        {
            if (showError)
            {cardNumber.setError(getString(R.string.billing_newcardnumberrequired)); }
            clearCardBrand();
            return false;
        }

        // The raw text, still containing dashes, is passed to WPValidation; getCardBrand strips
        // the dashes itself.
        if (!WPValidation.validateCardNumber(creditCardNumber))
        {
            if (showError)
            {cardNumber.setError(getString(R.string.billing_newcardinvalidcarderror)); }
            clearCardBrand();
            return false;
        }

        int foundCardBrand = getCardBrand(creditCardNumber);
        boolean matchedCard = false;

        for (WPCategory c : allowedCardBrands)
        {
            // Compares against the category ID parsed as an integer; a number whose brand is -1
            // never matches a category whose ID is in the 1 to 5 range.
            int  cardBrandId = Integer.parseInt(c.getID());
            if(foundCardBrand == cardBrandId)
            {
                // Highlights the matched brand icon as a side effect of validation.
                setCardBrand(creditCardNumber, cardBrandId);
                matchedCard = true;
                break;
            }
        }

        // A number that passes the general check but is of a brand not in the allowed list is
        // still rejected.
        if(matchedCard == false)
        {
            if (showError)
            {cardNumber.setError(getString(R.string.billing_newcardinvalidbranderror));}
            clearCardBrand();
            return false;
        }
        return true;
    }

    /**
     * Passes unless WPString.isNullOrWhiteSpace reports the text as null or white space; no error
     * text is set from here.
     */
    private boolean validateCardHolderName(boolean showError)
    {
        String name = cardHolderName.getText().toString();

        return !WPString.isNullOrWhiteSpace(name);
    }

    /*
    Returns true if the create button should be enabled. False otherwise.
      */
    private boolean canAddCard()
    {
        // Short-circuit order means later validators, including validateCard with its icon side
        // effects, run only while earlier ones pass.
        return  validateCardHolderName(false) &&
                validateCard(false) &&
                validateCvv(false) &&
                validateExpiryDate(false);
    }

    private void enableAddCardButton(boolean enable)
    {
        // Delegates to WPUI, which applies the green button style in either its enabled or its
        // disabled state.
        WPUI.enableButton(addCard, enable, WPUI.ButtonType.Green);
    }

    /**
     * Checks only the length of the code: 4 characters when the card number is detected as
     * American Express (3), otherwise 3.
     */
    private boolean validateCvv(boolean showError)
    {
        boolean validate = false;
        String cvv = cvvText.getText().toString();

        // The brand comes from the card number field, so editing the number can change whether an
        // already entered code is valid.
        int foundCardBrand = getCardBrand(cardNumber.getText().toString());

        // For example, "1234" passes with an American Express number but fails with a Visa one; an
        // unrecognised number (-1) falls into the 3-character case.
        if (foundCardBrand == 3)//AmericanExpress
        {
            if (cvv.length() == 4)
            {
                validate = true;
            }
        }
        else
        {
            if (cvv.length() == 3)
            {
                validate = true;
            }
        }

        // With showError and displayCvv both true, the required-code error text is set whatever
        // the length check found.
        if(displayCvv)
        {
            if (showError)
            {cvvText.setError(getString(R.string.billing_securitycoderequired));}
        }

        return validate;
    }

    /**
     * Validates expiry date with current month, if not less then valid date else invalid.
     * @param showError true if error needs to be displayed
     */
    private boolean validateExpiryDate(boolean showError)
    {
        // Both values come from the spinners, so they are always a two-digit month and a
        // four-digit year from the lists built in setupBasicLayout.
        String expirtyMonth = monthSpinner.getSelectedItem().toString();
        String expirtyYear = yearSpinner.getSelectedItem().toString();

        String format = "MM/yyyy";
        // Locale.US fixes how the digits are parsed regardless of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Non-lenient parsing rejects out-of-range fields, such as a month of 13, with
        // ParseException instead of rolling them over.
        sdf.setLenient(false);
        try
        {
            // The parsed date is midnight on the first day of the chosen month.
            Date date = sdf.parse(expirtyMonth + "/" + expirtyYear);
            Calendar minimumValidDate = Calendar.getInstance(WPLocale.getLocale());
            // Example: on day 15 of month M the minimum is day 15 of M-1, so an expiry in M (its
            // first day) is after it and passes, while an expiry in M-1 (its first day) is not
            // after it and fails.
            minimumValidDate.add(Calendar.MONTH, -1);//Going back 1 month to avoid error in case of current month

            if (!date.after(minimumValidDate.getTime()))
            {
                if (showError)
                {displayOkAlert(R.string.billing_newcardexpirederror, R.string.dialog_title_we_are_sorry);}
                return false;
            }
        }
        catch (ParseException e)
        {
            // Reached when the text does not parse; with showError an alert is shown instead of a
            // field error.
            if (showError)
            {displayOkAlert(R.string.billing_newcardinvalidexperror, R.string.dialog_title_we_are_sorry); }
            return false;
        }

        return true;
    }

    /**
     * adds card number formating listeners
     */
    private void addCardNumberListeners()
    {
        // Guards against the layout lacking the number field; in that case neither formatting nor
        // focus handling is attached.
        if(cardNumber == null)
        {
            return;
        }

        cardNumber.addTextChangedListener(new TextWatcher()
        {
            // Set in beforeTextChanged and read in onTextChanged and findPosition for the same
            // edit, so it must be recomputed before each change.
            boolean isDashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // True only when a single character is removed (count 1, after 0) and that
                // character was a dash; for example, a backspace after "4111-" has start 4 and
                // charAt(4) is '-'.
                isDashDeleted = after < count && count == 1 && s.charAt(start + count - 1) == '-';
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();

                //The text is changing due to formatting.
                if (text.matches("^((?:(?:\\d{4}-){0,3}\\d{0,3})|(?:\\d{4}-){3}\\d{4})$"))
                {
                    return;
                }

                if (isDashDeleted)
                {
                    // When a dash was deleted, the digit before it is dropped too; for example,
                    // backspacing the dash of "4111-" gives s "4111" at start 4, and text becomes
                    // "411".
                    text = text.substring(0,start-1);
                    if(start < s.length())
                    {
                        text += s.subSequence(start, s.length());
                    }
                }

                //Remove non-digit characters
                text = text.replaceAll("\\D","");

                // Digits beyond the sixteenth are discarded.
                int numDigits = Math.min(text.length(), 16);

                StringBuilder textWithSpaces = new StringBuilder();

                //Insert a dash every 4 digits.
                int i = 4;
                // Adds each full group among the first three, each followed by a dash; for
                // example, four digits "4111" become "4111-", which puts the cursor past the dash.
                for (; i < 16; i+=4)
                {
                    if (numDigits > i - 1)
                    {
                        textWithSpaces.append(text.substring(i - 4, i));
                        textWithSpaces.append('-');
                    }
                }

                //All 16 digits are present, append the last group of 4.
                if (numDigits > 15)
                {
                    textWithSpaces.append(text.substring(12, 16));
                }

                else if (numDigits % 4 != 0)
                {
                    //Append the trailing digits that haven't been formatted.
                    textWithSpaces.append(text.substring((numDigits / 4) * 4, numDigits));
                }

                //Don't update the view unless there have been changes.
                if (!s.toString().equals(textWithSpaces.toString()))
                {
                    //Find the new position of the cursor.
                    int selectionStart = findPosition(start, before, count);

                    //Update the text and the cursor position.
                    cardNumber.setText(textWithSpaces);
                    // The cursor is restored explicitly because setText moves it.
                    cardNumber.setSelection(selectionStart);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs after the formatted setText above, so validation sees the dashed text.
                if (cardNumber.getText().toString().length() > 0 && validateCard(false))
                {
                    showStatusForInputField(cardNumber, true);
                    cardNumber.setError(null);
                }
                else
                {
                    showStatusForInputField(cardNumber, false);
                }

                enableAddCardButton(canAddCard());
            }

            /**
             * Calculates the new cursor position after dashes are inserted.
             */
            private int findPosition(int start, int before, int count)
            {
                // Starts at the end of the inserted text and then adds the dashes the insertion
                // crossed; for example, pasting 8 digits into an empty field gives 8 + max((1 + 8)
                // / 5, (0 + 8) / 5) = 9.
                int selectionStart = start + count;

                //correct selectionStart
                //correct for spaces before the insertion
                int spaceBefore1 = ((start + 1) % 5 + count) / 5;
                int spaceBefore2 = (start % 5 + count) / 5;
                selectionStart += Math.max(spaceBefore1, spaceBefore2);

                //if a dash was removed
                if (isDashDeleted) { selectionStart -= 1; }
                return selectionStart;
            }
        });

        // Number focus handling: an empty field on focus gets only a status, and on focus loss the
        // number is checked.
        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && WPString.isNullOrWhiteSpace(cardNumber.getText().toString()))
                {
                    showStatusForInputField(cardNumber, false);
                }

                if (!hasFocus)
                {
                    // check if empty or not valid
                    if (WPString.isNullOrWhiteSpace(cardNumber.getText().toString()))
                    {
                        cardNumber.setError(getString(R.string.billing_newcardnumberrequired));
                        // Changing cover to nothing
                        cardNumber.setTransformationMethod(null);

                        showStatusForInputField(cardNumber, false);
                    }
                    else if (!validateCard(false))
                    {
                        cardNumber.setError(getString(R.string.billing_newcardinvalidcarderror));
                        // Changing cover to nothing
                        cardNumber.setTransformationMethod(null);
                        showStatusForInputField(cardNumber, false);
                    }
                    else
                    {
                        cardNumber.setError(null);
                        showStatusForInputField(cardNumber, true);
                        // A valid number is masked once focus leaves the field.
                        cardNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                }

                // Runs on both gaining and losing focus.
                enableAddCardButton(canAddCard());
            }
        });
    }

    // calls billing util show status for input field
    private void showStatusForInputField(final EditText field,  boolean validated)
    {
        // Delegates to BillingUtils, which decides how the validated or not-validated status is
        // shown on the field.
        BillingUtils.showStatusForInputField(this, field, validated);
    }

    /**
     * Validates a field when the keyboard's search or done action, or a hardware Enter press, is
     * triggered; the constructor argument is not stored, so the view comes from onEditorAction's
     * v.
     */
    private class EmptyTextListener implements TextView.OnEditorActionListener
    {
        public EmptyTextListener(EditText v) { }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // First branch: a search or done action that arrives with a key event and without
            // Shift validates the number or name field with errors shown, and returns that result
            // as whether the event was consumed.
            if (((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)) && (event != null))
            {
                if(!event.isShiftPressed())
                {
                    if (v.getId()==R.id.NewCard_txtCardNumber)
                    {
                        return validateCard(true);
                    }
                    else if (v.getId()== R.id.NewCard_txtCardHolderName)
                    {
                        return validateCardHolderName(true);
                    }
                }
            }

            else if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                // Reached for a done action with no key event, the usual soft-keyboard case.
                if (v.getId() == R.id.NewCard_Cvv)
                {
                    validateCvv(true);
                }
            }
            else if((event!= null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() ==KeyEvent.KEYCODE_ENTER) && !event.isShiftPressed())
            {
                // A hardware Enter key-down without Shift, for any other action id, validates the
                // number or name field in the same way.
                if (v.getId()==R.id.NewCard_txtCardNumber)
                {
                    return validateCard(true);
                }
                else if (v.getId()== R.id.NewCard_txtCardHolderName)
                {
                    return validateCardHolderName(true);
                }
            }

            // The fall-through path updates the button and returns false, leaving the event
            // unconsumed so the default editor handling still runs.
            enableAddCardButton(canAddCard());
            return false;
        }
    }

    /**
     * The base class's state hooks are left empty, so this class saves no state of its own across
     * recreation; its fields are rebuilt from the intent extras and the layout.
     */
    @Override protected boolean unpackNonConfigurationInstance(Object data) { return false;}
    @Override protected Object packNonConfigurationInstance() {return null;}
    @Override protected void unpackInstanceState(Bundle instance) { }
    @Override protected void packInstanceState(Bundle instance) { }
    @Override protected void doLoad() { }
    @Override protected void displayData() { }
    @Override protected boolean isDataReady() {return true;} //No data to load
    @Override protected boolean isDataDisplayed() {return false;} //No data to load
}
