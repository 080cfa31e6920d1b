/*
 * Text field with a live "N characters remaining" counter. setupLayout binds the views, caps input
 * with a LengthFilter, clears the text and installs a watcher that recomputes the count on every
 * change. The second variant also sets an optional hint, an optional gray hint color and a
 * callback after each change. One of the setupLayout variants must run before getInputText,
 * setInputText or resetInputText, because only they assign inputView.
 */
package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;

public class EditTextWithLimitView extends LinearLayout {

    private EditText inputView;
    private TextView maxCharsLabel;

    public EditTextWithLimitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shc_edittext_with_limit_view, this);
    }

    public EditTextWithLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shc_edittext_with_limit_view, this);
    }

    public EditTextWithLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.shc_edittext_with_limit_view, this);
    }

    /**
     * Init the text limit
     */
    public void setupLayout(int maxChars) {
        inputView = findViewById(R.id.text_input);
        maxCharsLabel = findViewById(R.id.max_character_hint);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is the limit minus the current length. For example, a limit of
                // 200 with 15 characters typed gives "185 characters remaining". The length filter
                // keeps typed text at or below the limit, so the count does not go negative.
                int leftChars = maxChars - s.length();
                String hint = leftChars + " characters remaining";
                maxCharsLabel.setText(hint);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputView.setText("");
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        // Sets the starting label explicitly; for a limit of 200 it reads "200 characters
        // remaining".
        maxCharsLabel.setText(Integer.toString(maxChars, 10) + " characters remaining");

    }

    /**
     * Init the text limit with a hint and a listener for changes
     */
    public void setupLayout(int maxChars, String hint, boolean setGrayHint, @Nullable final AfterTextChangedListener listener) {
        inputView = findViewById(R.id.text_input);
        maxCharsLabel = findViewById(R.id.max_character_hint);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int leftChars = maxChars - s.length();
                String hint = leftChars + " characters remaining";
                maxCharsLabel.setText(hint);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is optional; a null listener means no callback.
                if (listener != null) {
                    listener.onAfterTextChanged();
                }
            }
        });

        inputView.setText("");
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        maxCharsLabel.setText(Integer.toString(maxChars, 10) + " characters remaining");

        // The hint is applied only when non-empty, and the gray color only when there is a hint
        // and setGrayHint is true.
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
            if (setGrayHint) {
                // Set hint text to a light gray
                inputView.setHintTextColor(getContext().getColor(R.color.newHintGray));
            }
        }
    }

    /**
     * Get the string typed into the EditText
     */
    public String getInputText() {
        // Depends on setupLayout having assigned inputView.
        return inputView.getText().toString();
    }

    /**
     * Set the EditText string
     */
    public void setInputText(String text) {
        inputView.setText(text);
    }

    /**
     * Reset the EditText
     */
    public void resetInputText() {
        inputView.setText("");
    }

    /**
     * Called after every text change, including changes made by setInputText and resetInputText,
     * because the watcher also sees text set from code.
     */
    public interface AfterTextChangedListener {
        void onAfterTextChanged();
    }
}
