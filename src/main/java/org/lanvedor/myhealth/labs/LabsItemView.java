/*
 * A selectable row for one ordered lab test: the factory inflates it and fills in the lab name,
 * the last-completed line and the ordering provider, and a tap on the row flips a check mark and
 * asks any attached listener to re-validate. validatePage reports failure while the row is
 * unselected, and getSelectedLabInformation returns a line of text only when it is selected; both
 * read state set by the tap handler and by initialize.
 */
package org.lanvedor.myhealth.labs;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.Date;

import org.lanvedor.myhealth.questionnaireviews.ValidationListener;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.taltara.myhealth.orionapi.model.OrionProvider;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

public class LabsItemView extends LinearLayout {
    String mOrderName;
    /**
     * Flipped by each tap; starts unselected.
     */
    boolean mIsSelected = false;
    /**
     * Filled as a side effect of getFormattedProviderName, so getSelectedLabInformation sees an
     * empty provider until initialize has run.
     */
    String mProviderName = "";
    protected ValidationListener validationListener = null;

    public LabsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.labs_item, this, true);

        LinearLayout labsItemRootLayout = findViewById(R.id.labsItemRootLayout);
        // The selection is toggled before validateOnInputChange so the listener sees the new
        // state.
        labsItemRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLabSelection();
                if (validationListener != null) {
                    validationListener.validateOnInputChange();
                }
            }
        });
    }

    public static LabsItemView buildLabsItemView(Context context, OrionOrderedLabTest orderedLabTest) {
        LabsItemView labsItemView = new LabsItemView(context, null);

        labsItemView.initialize(orderedLabTest);

        return labsItemView;
    }

    private void initialize(OrionOrderedLabTest orderedLabTest) {
        setLabName(orderedLabTest.getOrderName());
        setLastCompleted(orderedLabTest.getOrderDate(), orderedLabTest.isStandingOrder());
        setProviderName(getFormattedProviderName(orderedLabTest.getProvider()));
    }

    private void setLabName(String orderName) {
        mOrderName = orderName;

        TextView labNameView = findViewById(R.id.labName);
        labNameView.setText(mOrderName);
    }

    private void setLastCompleted(String orderTime, boolean isStandingOrder) {
        TextView lastCompleted = findViewById(R.id.lastCompleted);
        if (isStandingOrder) {
            // orderTime must be a decimal string of epoch milliseconds, otherwise Long.valueOf
            // throws NumberFormatException; the date appears in the device's short date format,
            // and non-standing orders hide the line entirely.
            Date lastCompletedDate = new Date(Long.valueOf(orderTime));
            lastCompleted.setText("Last completed " + DateFormat.getDateFormat(getContext()).format(lastCompletedDate.getTime()) + ". Go to a lab as directed.");
        } else {
            lastCompleted.setVisibility(View.GONE);
        }
    }

    private void setProviderName(String providerName) {
        TextView orderingProviderName = findViewById(R.id.orderingProviderName);
        orderingProviderName.setText(providerName);
    }

    private void toggleLabSelection() {
        mIsSelected = !mIsSelected;

        ImageView labSelectView = findViewById(R.id.labSelect);
        if (mIsSelected) {
            labSelectView.setImageResource(R.drawable.ic_multi_check_on);
        } else {
            labSelectView.setImageResource(R.drawable.ic_multi_check_off);
        }
    }

    public ValidationResult validatePage() {
        ValidationResult validationResult = new ValidationResult();

        if (!mIsSelected) {
            validationResult.mPassed = false;
        }

        return validationResult;
    }

    public String getSelectedLabInformation() {
        // Example: a selected item with order name X and provider Jane Doe, MD gives "X (Jane Doe,
        // MD)" plus a newline, so several selections can be joined line by line.
        return mIsSelected ? mOrderName + " (" + mProviderName + ")\n" : "";
    }

    private String getFormattedProviderName(OrionProvider provider) {

        // Example: name "DOE, JANE" becomes "Doe, Jane" after toCamelCase, then " Jane Doe" after
        // reorder, trimmed to "Jane Doe", and designation MD gives "Jane Doe, MD".
        mProviderName = reorder(toCamelCase(provider.getName())).trim() + ", " + provider.getDesignation();

        return mProviderName;
    }

    /**
     * Upper-cases the first character and each character right after a space, and lower-cases all
     * others; a comma does not start a word, so "DOE,JANE" gives "Doe,jane".
     */
    public String toCamelCase(final String init) {
        if (init.length() == 0) {
            return "";
        }
        final StringBuilder ret = new StringBuilder(init);
        String result = "" + Character.toUpperCase(ret.charAt(0));
        for (int i = 1; i < init.length(); i++) {
            char c = ret.charAt(i);
            if (ret.charAt(i - 1) == ' ') {
                result = result + Character.toUpperCase(c);
            } else {
                result = result + Character.toLowerCase(c);
            }
        }
        return result;
    }

    public String reorder(String s) {

        // Expects "last,first" and uses only the first two parts; with no comma, names[1] throws
        // ArrayIndexOutOfBoundsException. A space after the comma is kept, which is why the caller
        // trims.
        String[] names = s.split(",");
        String firstName = names[1];
        String lastName = names[0];
        return firstName + " " + lastName;
    }

    public ValidationListener getValidationListener() {
        return validationListener;
    }

    public void setValidationListener(ValidationListener listener) {
        validationListener = listener;
    }
}
