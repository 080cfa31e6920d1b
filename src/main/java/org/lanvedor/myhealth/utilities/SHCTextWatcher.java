/*
 * Collects every EditText nested anywhere under a view group and, once attached as their text
 * watcher, re-validates all of them after each edit. The constructor walks the view tree once, so
 * fields added to it later are not seen. monitorAllTextChanged has to be called, or the watcher
 * added by hand, before any callback fires. Each afterTextChanged rebuilds the shared Bundle from
 * the current field texts and passes it, with a pass/fail flag, to the listener.
 */
package org.lanvedor.myhealth.utilities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SHCTextWatcher implements TextWatcher {

    private SHCTextWatcherListener shcTextWatcherListener;
    /**
     * Fields are in depth-first order of the view tree, which is also the order validateInput
     * visits them.
     */
    private List<EditText> editTextList = new ArrayList<>();
    /**
     * Keyed by content description, the same key validateInput uses, not by tag.
     */
    private Set<String> optionalEditTextSet = new HashSet<>();
    /**
     * One Bundle is reused for every callback, so the listener always receives the same object
     * with its contents updated in place.
     */
    private Bundle bundle = new Bundle();

    public SHCTextWatcher(ViewGroup viewGroup, SHCTextWatcherListener shcTextWatcherListener) {
        this.shcTextWatcherListener = shcTextWatcherListener;
        populateEditText(viewGroup);
    }

    /**
     * A watcher over the EditTexts under viewGroup; the caller adds it to the fields it watches.
     */
    public static SHCTextWatcher getInstance(ViewGroup viewGroup, SHCTextWatcherListener shcTextWatcherListener) {
        return new SHCTextWatcher(viewGroup, shcTextWatcherListener);
    }

    /*
    Adds on TextChanged listener to all edittext fields.
     */
    public void monitorAllTextChanged() {
        for (EditText editText : editTextList) {
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Matches by equals on the tag, returning the first field found or null; name must not be
     * null.
     */
    public EditText searchTagName(String name) {
        for (EditText editText : editTextList) {
            if (name.equals((String) editText.getTag())) {
                return editText;
            }
        }
        return null;
    }

    /**
     * Optional editText fields may stay empty without failing validation.
     * @param name content description of the optional field
     */
    public void addOptionalEditText(String name) {
        optionalEditTextSet.add(name);
    }

    /**
     * Recurses into child groups so fields inside nested layouts are included as well.
     */
    private void populateEditText(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof EditText) {
                editTextList.add((EditText) v);
            } else if (v instanceof ViewGroup) {
                populateEditText((ViewGroup) v);
            }
        }
    }

    /**
     * Fields sharing a content description write to one key, so the last non-empty one in tree
     * order wins.
     */
    private boolean validateInput() {
        boolean canProceed = true;
        for (EditText editText : editTextList) {
            // A field with no content description is stored under the empty-string key.
            String name = editText.getContentDescription() != null?editText.getContentDescription().toString():"";
            if (TextUtils.isEmpty(editText.getText())) {
                // Clearing a field removes its stale value, so the Bundle never holds text that is
                // no longer on screen.
                bundle.remove(name);
                if (!optionalEditTextSet.contains(name)) {
                    canProceed = false;
                }
            } else {
                bundle.putString(name, editText.getText().toString());
            }
        }

        return canProceed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //No behavior needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //No behavior needed
    }

    @Override
    public void afterTextChanged(Editable s) {
        shcTextWatcherListener.onDataLoaded(validateInput(), bundle);
    }

    public interface SHCTextWatcherListener {
        void onDataLoaded(boolean canProceed, Bundle bundle);
    }
}
