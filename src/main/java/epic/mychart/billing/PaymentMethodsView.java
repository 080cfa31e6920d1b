package epic.mychart.billing;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.customviews.CustomSpinner;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.lanvedor.myhealth.billing.ExternalPaymentActivity;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.billing.OrionCardBrand;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionSavedPaymentMethod;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;

/**
 * Credit card/bank account payment methods view.
 */
public class PaymentMethodsView extends LinearLayout implements AdapterView.OnItemSelectedListener
{
    private CustomSpinner paymentMethodSpinner;
    private TextView txtCvvLabel;
    private EditText txtCvv;
    private Button addNewPaymentMethodButton;
    private PaymentMethodsViewListener mListener;

    /**
     * Position in availablePaymentMethods of the current choice, or -1 before anything is chosen.
     * It is also the key into newCards and newBankAccounts. Picking the 'add new' entry leaves it
     * unchanged, so a cancel can restore it.
     */
    private int selectedPaymentMethodIndex = -1;
    /**
     * Saved methods fill positions 0 to savedPaymentMethodsCount - 1, and methods added in this
     * session are appended after them. An index at or above this count therefore means a
     * session-added method: with 2 saved cards, a card added now sits at index 2.
     */
    private int savedPaymentMethodsCount;
    private String mCsn;

    private OrionSavedPaymentMethod savedCardsData;

    private ArrayList<OrionCreditCard> availablePaymentMethods;
    private PaymentMethodsSpinnerAdapter spinnerAdapter;

    /**
     * Keyed by the list position the added method was appended at; a position with no entry is a
     * saved method.
     */
    private final HashMap<Integer, CreditCard> newCards = new HashMap<>();
    private final HashMap<Integer, PaymentBankAccount> newBankAccounts = new HashMap<>();

    /**
     * Notified after a spinner selection, on every CVV text change and once at the end of
     * setupLayout.
     */
    public interface PaymentMethodsViewListener
    {
        void onPaymentMethodChanged();
    }

    public PaymentMethodsView(Context context)
    {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.billing_cards_accounts_view, this);
    }

    public PaymentMethodsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.billing_cards_accounts_view, this);
    }

    public PaymentMethodsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.billing_cards_accounts_view, this);
    }

    /**
     * Finds the views, wires up the listeners and displays the given payment methods
     */
    public void setupLayout(OrionSavedPaymentMethod orionSavedPaymentMethod, String csn, PaymentMethodsViewListener listener)
    {
        this.mCsn = csn;
        // The listener must be non-null: it is called without a check from the CVV watcher, from
        // onItemSelected and at the end of this method.
        this.mListener = listener;

        paymentMethodSpinner = (CustomSpinner) findViewById(R.id.BillPayment_cardsSpinner);
        txtCvvLabel = (TextView) findViewById(R.id.BillPayment_CvvLabel);
        txtCvv = (EditText) findViewById(R.id.BillPayment_txtCvv);

        txtCvv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mListener.onPaymentMethodChanged();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        txtCvv.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focusing an empty CVV field marks it invalid at once; a non-empty one keeps its
                // current status until validated.
                if (hasFocus && WPString.isNullOrWhiteSpace(txtCvv.getText().toString()))
                {
                    showStatusForInputField(txtCvv, false);
                }
            }
        });

        addNewPaymentMethodButton = (Button) findViewById(R.id.BillPayment_addNewButton);
        addNewPaymentMethodButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAddPaymentMethodClick();
            }
        });

        // Runs after the add button and CVV views are looked up, since displayData and
        // setCvvVisibility change their visibility.
        displayData(orionSavedPaymentMethod);

        // Registered only after displayData has filled availablePaymentMethods and spinnerAdapter,
        // which onItemSelected reads.
        paymentMethodSpinner.setOnItemSelectedEvenIfUnchangedListener(this);

        //hide the characters of cvv
        txtCvv.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Reports the initial state once, even if no selection or CVV event follows.
        mListener.onPaymentMethodChanged();
    }

    public void displayData(OrionSavedPaymentMethod orionSavedPaymentMethod)
    {
        this.savedCardsData = orionSavedPaymentMethod;

        // Fixes the boundary between saved and session-added methods; every call resets it to the
        // number of saved methods.
        savedPaymentMethodsCount = this.savedCardsData.getSavedPaymentMethods().length; // >0 means we have a previous payment method
        // Copied into an ArrayList because Arrays.asList is fixed-size and the refresh methods
        // append to this list.
        availablePaymentMethods = new ArrayList<>(Arrays.asList(this.savedCardsData.getSavedPaymentMethods()));
        if(savedPaymentMethodsCount > 0)
        {
            selectedPaymentMethodIndex = 0;
            spinnerAdapter = new PaymentMethodsSpinnerAdapter(availablePaymentMethods, this.getContext());

            paymentMethodSpinner.setAdapter(spinnerAdapter);


            spinnerAdapter.setSelectedItemIndex(selectedPaymentMethodIndex);
            paymentMethodSpinner.setSelection(selectedPaymentMethodIndex, true);


            paymentMethodSpinner.setVisibility(View.VISIBLE);            // If there are, we display it
            spinnerAdapter.notifyDataSetChanged();

            addNewPaymentMethodButton.setVisibility(View.GONE);          // and hide the 'Add new' button
        }
        else // else we don't display the spinner with no items and display the button instead
        {
            // A null adapter marks the empty state: getSelectedPaymentMethod returns null,
            // paymentMethodSelected returns false and the refresh methods build the adapter on the
            // first add.
            spinnerAdapter = null;
            paymentMethodSpinner.setVisibility(View.GONE);
            addNewPaymentMethodButton.setVisibility(View.VISIBLE);
        }

        setCvvVisibility();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // At this point we already have a list of available cards on the device, the list's size might be 0
        paymentMethodSpinner.getSelectedView();

        // A position one past the last method is treated as the 'add new' row.
        // selectedPaymentMethodIndex is left as it was, so cancelling the add flow restores the
        // prior choice.
        if (position == availablePaymentMethods.size()) // the item they selected is the 'add new' item
        {
            this.onAddPaymentMethodClick();
        }
        else // we have a card, record the selected index and update the icon
        {
            selectedPaymentMethodIndex = position;
            spinnerAdapter.setSelectedItemIndex(position);
        }

        // After the 'add new' row this recomputes from the unchanged previous index.
        setCvvVisibility();

        mListener.onPaymentMethodChanged();
    }

    private void setCvvVisibility()
    {
        OrionCreditCard selectedPaymentMethod = getSelectedPaymentMethod();
        // PAYMENT_METHOD_TYPE_CARD is a card and PAYMENT_METHOD_TYPE_BANKACCOUNT a bank account, as
        // set by the convert methods below. Only saved cards ask for a CVV.
        if (selectedPaymentMethod != null && selectedPaymentMethod.getPaymentMethodType() == PaymentMethodsSpinnerAdapter.PAYMENT_METHOD_TYPE_CARD)
        {
            if (selectedPaymentMethodIndex < savedPaymentMethodsCount) // item selected is a saved method, not one added in this session
            {
                txtCvvLabel.setVisibility(VISIBLE);
                txtCvv.setVisibility(VISIBLE);
                // Clearing means a code typed for one card never carries over to another. The
                // change can also reach the CVV watcher and so the listener.
                txtCvv.setText("");
            }
            else
            {
                // Session-added cards hide the CVV, and validateSecurityCode accepts them without
                // one.
                txtCvvLabel.setVisibility(GONE);
                txtCvv.setVisibility(GONE);
            }

        }
        else
        {
            txtCvvLabel.setVisibility(GONE);
            txtCvv.setVisibility(GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    public void onAddPaymentMethodClick()
    {
        // The payment data decides between the external payment activity and the native
        // card-or-account choice.
        if (savedCardsData.getPaymentData().isUseIFrame())
        {
            startExternalPaymentActivity();
        }
        else
        {
            showPaymentOptionDialog();
        }
    }

    // Dialog to ask user a payment option (between card and account)
    private void showPaymentOptionDialog()
    {
        final SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext())
                .setTitle("Payment Option")
                .showTitleImage(false)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        // Order matters: onItemClick maps position 0 to a card and any other position to a bank
        // account.
        String[] items = {"Credit Card", "Bank Account"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_1,
                items
        );

        ListView listItemView = dialog.getListItemView();
        listItemView.setAdapter(adapter);

        listItemView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dialog.dismiss();

                if (position == 0)
                {
                    startAddNewCardActivity();
                }
                else
                {
                    startAddNewAccountActivity();
                }
            }
        });

        // Whether an option was picked or the dialog was just closed, the spinner goes back to the
        // last real choice instead of resting on the 'add new' row.
        dialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Restore the previous selection
                paymentMethodSpinner.setSelection(selectedPaymentMethodIndex, true);
            }
        });

        dialog.showWindow(PaymentMethodsView.this);
    }

    private void startExternalPaymentActivity()
    {
        // Results return to the hosting activity under request codes
        // REQUEST_CODE_EXTERNAL_PAYMENT_UPDATE_STATUS (external payment),
        // REQUEST_CODE_NEW_CARD_UPDATE_STATUS (new card) and REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS
        // (new account). The cast requires the view's context to be a TitledMyChartActivity.
        Intent externalPaymentIntent = new Intent(getContext(), ExternalPaymentActivity.class);
        externalPaymentIntent.putExtra("extra_csn", mCsn);
        ((TitledMyChartActivity)getContext()).startActivityForResult(externalPaymentIntent, Constants.REQUEST_CODE_EXTERNAL_PAYMENT_UPDATE_STATUS);
    }

    private void startAddNewCardActivity()
    {
        Intent intent = new Intent(getContext(), AddNewCardActivity.class);
        intent.putExtra("DisplayCVV", true);
        intent.putExtra("AllowedSavingCard", savedCardsData.getPaymentData().isAllowSavingPaymentMethod());
        ArrayList<OrionCardBrand> allowedCardBrands = new ArrayList<>(Arrays.asList(savedCardsData.getAllowedCardBrands()));

        // Each allowed brand is passed as a WPCategory whose index is the brand index as text and
        // whose name is the icon alt text. The 5 is only the initial capacity.
        ArrayList<WPCategory> finalCardBrands = new ArrayList<>(5);
        for (OrionCardBrand orionCardBrand : allowedCardBrands)
        {
            WPCategory allowedBrand = new WPCategory();
            allowedBrand.setIndex(String.valueOf(orionCardBrand.getBrandIndex()));
            allowedBrand.setName(orionCardBrand.getIconAltText());

            finalCardBrands.add(allowedBrand);
        }

        intent.putParcelableArrayListExtra("AllowedCardBrands", finalCardBrands);
        ((TitledMyChartActivity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_NEW_CARD_UPDATE_STATUS);
    }

    private void startAddNewAccountActivity()
    {
        Intent intent = new Intent(getContext(), AddNewBankAccountActivity.class);
        ((TitledMyChartActivity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS);
    }

    public void refreshWithNewCreditCard(CreditCard inputCard)
    {
        // Receives the result of the add-card flow; null means it was cancelled. The card is
        // appended, so its index is at or above savedPaymentMethodsCount: isNewCard() becomes true
        // and no CVV is asked. With 2 saved methods the new card lands at index 2 and newCards
        // holds {2: card}.
        if (inputCard != null) // if we have an actual card, then we refresh the view with new content
        {
            OrionCreditCard newOrionCreditCard = convertNewCardIntoOrionCreditCard(inputCard); // converting the CC type from the parcel to the CC type for the view
            availablePaymentMethods.add(availablePaymentMethods.size(), newOrionCreditCard); // appending the parcel data to the array

            // A size of 1 here means the list was empty before, so the spinner was hidden and the
            // add button shown.
            if (availablePaymentMethods.size() == 1) // if this is the only payment method, show the spinner and select it
            {
                //refresh and select to the first index (ie, the only card available currently)
                paymentMethodSpinner.setVisibility(View.VISIBLE);
                paymentMethodSpinner.setSelection(0, true);

                addNewPaymentMethodButton.setVisibility(View.GONE);
                selectedPaymentMethodIndex = 0;
            }
            else
            {
                //refresh spinner and select it by default
                paymentMethodSpinner.setSelection(availablePaymentMethods.size() - 1, true);
                selectedPaymentMethodIndex = availablePaymentMethods.size() - 1;
            }

            // The adapter won't be initialized unless there was a card at the beginning, since we don't show it during
            // empty state, we need to do it here
            if(spinnerAdapter == null)
            {
                // The adapter wraps availablePaymentMethods itself, so appended items appear once
                // notifyDataSetChanged runs.
                this.spinnerAdapter = new PaymentMethodsSpinnerAdapter(availablePaymentMethods, this.getContext());
                paymentMethodSpinner.setAdapter(spinnerAdapter);
            }

            spinnerAdapter.setSelectedItemIndex(selectedPaymentMethodIndex);

            // Set new card
            newCards.put(selectedPaymentMethodIndex, inputCard);
            spinnerAdapter.notifyDataSetChanged();
            // Runs after the index is updated so the CVV row follows the new method.
            setCvvVisibility();
        }
        else
        {
            // If cancelled new card, reset the selection
            paymentMethodSpinner.setSelection(selectedPaymentMethodIndex, true);
        }
    }

    /**
     * @param inputAccount The new account user entered
     */
    public void refreshWithNewAccount(PaymentBankAccount inputAccount)
    {
        // Mirrors refreshWithNewCreditCard, but records the account in newBankAccounts instead of
        // newCards.
        if (inputAccount != null) // if we have an actual account, then we refresh the view with new content
        {
            OrionCreditCard newOrionCreditCard = convertNewAccountIntoOrionCreditCard(inputAccount); // converting the account type from the parcel to the CC type for the view
            availablePaymentMethods.add(availablePaymentMethods.size(), newOrionCreditCard); // appending the parcel data to the array

            if (availablePaymentMethods.size() == 1) // if this is the only payment method, show the spinner and select it
            {
                //refresh and select to the first index (ie, the only payment method available currently)
                paymentMethodSpinner.setVisibility(View.VISIBLE);
                addNewPaymentMethodButton.setVisibility(View.GONE);
                paymentMethodSpinner.setSelection(0, true);

                selectedPaymentMethodIndex = 0;
            }
            else
            {
                //refresh spinner and select it by default
                paymentMethodSpinner.setSelection(availablePaymentMethods.size() - 1, true);
                selectedPaymentMethodIndex = availablePaymentMethods.size() - 1;
            }

            // The adapter won't be initialized unless there was a card at the beginning, since we don't show it during
            // empty state, we need to do it here
            if(spinnerAdapter == null)
            {
                this.spinnerAdapter = new PaymentMethodsSpinnerAdapter(availablePaymentMethods, this.getContext());
                paymentMethodSpinner.setAdapter(spinnerAdapter);
            }

            spinnerAdapter.setSelectedItemIndex(selectedPaymentMethodIndex);

            // Set new Account
            newBankAccounts.put(selectedPaymentMethodIndex, inputAccount);
            spinnerAdapter.notifyDataSetChanged();

            setCvvVisibility();
        }
        else
        {
            // If cancelled new account, reset the selection
            paymentMethodSpinner.setSelection(selectedPaymentMethodIndex, true);
        }
    }

    private OrionCreditCard convertNewCardIntoOrionCreditCard(CreditCard inputCard)
    {
        OrionCreditCard newOrionCreditCard = new OrionCreditCard();
        newOrionCreditCard.setCardholderName(inputCard.getCardHolderName());
        newOrionCreditCard.setLastFourDigits(inputCard.getLastFourDigits());
        newOrionCreditCard.setExpMM(inputCard.getExpirationMonth());
        newOrionCreditCard.setExpYYYY(inputCard.getExpirationYear());
        newOrionCreditCard.setBrandTitle(inputCard.getBrand().getName());
        // validateSecurityCode compares this brand number with "3" to pick the code length.
        newOrionCreditCard.setBrandNumber(inputCard.getBrand().getID());
        // PAYMENT_METHOD_TYPE_CARD marks a card; setCvvVisibility, isPaymentMethodCreditCard and
        // validateSecurityCode test for it.
        newOrionCreditCard.setPaymentMethodType(PaymentMethodsSpinnerAdapter.PAYMENT_METHOD_TYPE_CARD);

        return newOrionCreditCard;
    }

    private OrionCreditCard convertNewAccountIntoOrionCreditCard(PaymentBankAccount newAccount)
    {
        OrionCreditCard newOrionCreditCard = new OrionCreditCard();
        newOrionCreditCard.setBankAccountName(newAccount.getAccountHolderFirstName() + " " + newAccount.getAccountHolderLastName());
        newOrionCreditCard.setLastFourDigits(newAccount.getLastFourDigits());
        newOrionCreditCard.setBankAccountTypeTitle(newAccount.getAccountTypeTitle());
        newOrionCreditCard.setBankAccountTypeNumberInt(newAccount.getAccountTypeNumber());
        // PAYMENT_METHOD_TYPE_BANKACCOUNT marks a bank account, which validateSecurityCode always
        // accepts.
        newOrionCreditCard.setPaymentMethodType(PaymentMethodsSpinnerAdapter.PAYMENT_METHOD_TYPE_BANKACCOUNT);

        return newOrionCreditCard;
    }

    public boolean paymentMethodSelected()
    {
        // True only once an adapter exists with at least one item and an index has been chosen.
        return spinnerAdapter != null && spinnerAdapter.getCount() > 0 && paymentMethodSpinner != null && selectedPaymentMethodIndex > -1;
    }

    public boolean isPaymentMethodCreditCard()
    {
        OrionCreditCard selectedPaymentMethod = getSelectedPaymentMethod();
        return selectedPaymentMethod != null && selectedPaymentMethod.getPaymentMethodType() == PaymentMethodsSpinnerAdapter.PAYMENT_METHOD_TYPE_CARD;
    }

    public boolean validateSecurityCode(boolean showError)
    {
        boolean valid = true;

        OrionCreditCard selectedPaymentMethod = getSelectedPaymentMethod();
        // A method must be selected before this is called: with no adapter,
        // getSelectedPaymentMethod returns null and this line throws.
        int paymentMethodType = selectedPaymentMethod.getPaymentMethodType();

        if(paymentMethodType == 1)
        {
            return true;
        }

        if (selectedPaymentMethodIndex >= savedPaymentMethodsCount)
        {
            return true;
        }

        String securityCode = txtCvv.getText().toString();
        if(securityCode.trim().equals(""))
        {
            // A blank code fails without setting an error message or a field status.
            return false;
        }

        // brand number 3 needs a 4-digit code, all others a 3-digit code
        String brandNumber = selectedPaymentMethod.getBrandNumber();
        // Only the length is compared: "1234" passes for brand 3, and "123" for the other brands.
        if(brandNumber.equals("3"))
        {
            valid = securityCode.length() == 4;
        }
        else
        {
            valid = securityCode.length() == 3;
        }

        showStatusForInputField(txtCvv, valid);

        if (!valid && showError)
        {
            txtCvv.setError(getContext().getString(R.string.billing_securitycoderequired));
        }
        else
        {
            txtCvv.setError(null);
        }

        return valid;
    }

    public CreditCard getNewCreditCard()
    {
        // Null unless the selected position holds a card added in this session.
        return  newCards.get(selectedPaymentMethodIndex);
    }

    public OrionCreditCard getSelectedPaymentMethod()
    {
        return spinnerAdapter != null ? spinnerAdapter.getItem(selectedPaymentMethodIndex) : null;
    }

    public PaymentBankAccount getNewAccount()
    {
        return newBankAccounts.get(selectedPaymentMethodIndex);
    }

    public String getSecurityCode()
    {
        return txtCvv.getText().toString();
    }

    public boolean isNewCard()
    {
        return newCards.containsKey(selectedPaymentMethodIndex);
    }

    public boolean isNewAccount()
    {
        return newBankAccounts.containsKey(selectedPaymentMethodIndex);
    }

    private void showStatusForInputField(EditText inputField, boolean valid)
    {
        BillingUtils.showStatusForInputField(this.getContext(), inputField, valid);
    }
}
