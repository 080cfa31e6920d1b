/*
 * Collects a credit card number in one text field, which is the page's only required input, and
 * reports the page to the workflow as Complete or Incomplete. setPageView inflates and pads the
 * layout, attaches a text watcher to the root layout, and registers a global layout listener only
 * while the root view is attached; that listener hides the navigation buttons while the keyboard
 * is open. onDataLoaded reads a card number from the extras bundle, strips spaces, marks the field
 * valid or in error by length, and revalidates. The constructor runs setPageView, so the view
 * fields are set before any other method can run.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * The page is its own global layout listener, so the same instance can be added to and removed
 * from the view tree observer.
 */
public class SHCNewAccountVerifyCreditCardPage extends WorkflowPage implements SHCTextWatcher.SHCTextWatcherListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;
    private EditText mCreditCardNumberEditText;
    private TextInputLayout mCreditCardNumberTil;
    private SHCTextWatcher mShcTextWatcher;
    /**
     * Set only in onDataLoaded from the bundle, never from what is typed into the field.
     */
    private String mCreditCardNumber;

    public SHCNewAccountVerifyCreditCardPage(Context context, String title, WorkflowHost host) {
        super(context, title, host);
        setPageView();
    }

    @Override
    public void setPageView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mRootView = inflater.inflate(R.layout.shc_new_account_credit_card_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        ViewGroup pageRoot = (ViewGroup) mRootView.findViewById(R.id.root_layout);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 31.6 becomes 32.
        int margin = (int) (getResources().getDimension(R.dimen.wp_general_margin_double) + 0.5);
        pageRoot.setPadding(margin, 0, margin, margin);
        // Focus moving to the page background hides the soft keyboard.
        pageRoot.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) getWorkflowHost().getHostActivity().hideKeyboard();
        });

        // The layout listener exists only while the view is in a window, so it is never left on an
        // observer after the page is detached.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCNewAccountVerifyCreditCardPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCNewAccountVerifyCreditCardPage.this);
            }
        });

        mCreditCardNumberEditText = (EditText) findViewById(R.id.credit_card_number);
        mCreditCardNumberTil = (TextInputLayout) findViewById(R.id.credit_card_number_layout);

        // Must run after the views are found, because the watcher is built on the root layout and
        // reports to this page.
        setupTextWatcher();
    }

    @Override
    public void onGlobalLayout() {
        // Hiding happens at once, but showing is posted to the main looper, so the buttons come
        // back on a later pass rather than inside this layout callback.
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {
            setNavigationButtonVisibility(false);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> setNavigationButtonVisibility(true));
        }
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> views = new ArrayList<>();
        views.add(mCreditCardNumberEditText);
        return views;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = super.validatePage();

        // A field error set in onDataLoaded keeps the page Incomplete even when base validation
        // passes.
        if (!validationResult.mPassed || mCreditCardNumberTil.getError() != null) {
            setPageState(PageState.Incomplete);
        } else {
            setPageState(PageState.Complete);
        }
        return validationResult;
    }

    @Override
    public void onDataLoaded(boolean success, Bundle dataExtras) {
        if (dataExtras != null) {
            // The bundle key is the text of a string resource, so sender and receiver must use the
            // same resource.
            mCreditCardNumber = dataExtras.getString(getResources().getString(R.string.credit_card_number));
            // A missing value becomes an empty string so the length check below is safe; e.g.
            // "4111 1111 1111 1111" becomes 16 characters.
            mCreditCardNumber = (mCreditCardNumber != null) ? mCreditCardNumber.replace(" ", "") : "";
            // Call formatter to format the card number
            SHCValidationUtil.formatCreditCardNumber(mCreditCardNumberEditText, mShcTextWatcher);
            // More than ten characters passes: 16 characters sets the success style, while
            // "1234567890" (10) sets the error text.
            if (mCreditCardNumber.length() > 10) {
                setSuccessStyle(mCreditCardNumberEditText);
                mCreditCardNumberTil.setError(null);
            } else {
                setErrorStyle(mCreditCardNumberEditText);
                mCreditCardNumberTil.setError(getResources().getString(R.string.invalidCreditCardError));
            }

            // Revalidating here lets the error just set move the page state to Incomplete.
            validatePage();
        }
    }

    private void setupTextWatcher() {
        //Input masks for the credit card
        mShcTextWatcher = new SHCTextWatcher((ViewGroup) findViewById(R.id.root_layout), this);
        mShcTextWatcher.monitorAllTextChanged();
    }

    /**
     * Returns the space-stripped number from the last onDataLoaded that had extras: null before
     * that, empty if the key was missing.
     */
    public String getCreditCardNumber() {
        return mCreditCardNumber;
    }
}
