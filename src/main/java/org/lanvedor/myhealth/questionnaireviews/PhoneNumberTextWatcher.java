package org.lanvedor.myhealth.questionnaireviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the field as ddd-ddd-dddd while the user types or deletes one character, then asks the
 * page to revalidate.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private static final String TAG = "PhoneNumberTextWatcher";
    private EditText editText;
    PhoneView parent;

    public PhoneNumberTextWatcher(PhoneView parentLayout, EditText editText) {
        parent = parentLayout;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    /* This conditional checks if the change to the edit text was a deletion or addition
         *  of a character. Because the code to add the dash modifies the edit text, this
         *  on text changed method is called multiple times for each key the user types,
         *  which is why this conditional is necessary
         */

        if (before == 0 && count == 1) {

            // Single-character insert. Dashes are stripped and rebuilt from the digits, e.g.
            // typing 4 after "123" gives "123-4".
            int cursorPosition = start;
            String phoneNumber = s.toString();
            String areaCode, prefix, lineNumber;
            areaCode = prefix = lineNumber = "";

            //Remove any existing dashes
            if (phoneNumber != null && phoneNumber.length() > 0) {
                phoneNumber = phoneNumber.replace("-", "");
                //Get the first 3 digits to be used as the areacode
                if (phoneNumber.length() >= 3) {
                    areaCode = phoneNumber.substring(0, 3);

                } else if (phoneNumber.length() < 3) {
                    // With fewer than 3 digits, all of them form the area code and no dash is
                    // added.
                    areaCode = phoneNumber.substring(0, phoneNumber.length());
                }

                //Get the next 3 digits to be used as the prefix
                if (phoneNumber.length() >= 6) {
                    prefix = phoneNumber.substring(3, 6);
                    // The line number takes every remaining digit with no length cap, e.g. 11
                    // digits give "123-456-78901".
                    lineNumber = phoneNumber.substring(6, phoneNumber.length());
                } else if (phoneNumber.length() > 3 && phoneNumber.length() < 6) {
                    prefix = phoneNumber.substring(3, phoneNumber.length());
                }

                //Append the prefix and areacode with a dash
                StringBuffer buffer = new StringBuffer();

                if (areaCode != null && areaCode.length() > 0) {
                    buffer.append(areaCode);
                }

                if (prefix != null && prefix.length() > 0) {
                    buffer.append("-");
                    buffer.append(prefix);
                }

                if (lineNumber != null && lineNumber.length() > 0) {
                    buffer.append("-");
                    buffer.append(lineNumber);
                }

                //set the final text and the cursor position
                editText.removeTextChangedListener(this);
                // The watcher was removed just before this, so setText does not call back into
                // onTextChanged. It is added again below.
                editText.setText(buffer.toString());
                // Typing at position 3 or 7 puts a new dash in front of the typed character, so
                // the cursor skips both. For example, "123" plus "4" typed at 3 gives "123-4" with
                // the cursor at 5.
                if (start == 3 || start == 7) {
                    cursorPosition += 2;
                } else {
                    cursorPosition += 1;
                }
                // EditText.setSelection throws past the end of the text, so the cursor is clamped
                // to the text length.
                if (cursorPosition <= editText.getText().toString().length()) {
                    editText.setSelection(cursorPosition);
                } else {
                    editText.setSelection(editText.getText().toString().length());
                }
                editText.addTextChangedListener(this);
            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }

        if (before == 1 && count == 0) {

            // Single-character delete. Positions 3 and 7 hold the dashes in formatted text.
            int cursorPosition = start;
            String phoneNumber = s.toString();
            String areaCode, prefix, lineNumber;
            areaCode = prefix = lineNumber = "";

            //Remove any existing dashes
            if (phoneNumber != null && phoneNumber.length() > 0) {
                phoneNumber = phoneNumber.replace("-", "");
                // Deleting a dash alone would be undone when the dashes are rebuilt, so the digit
                // before it is removed as well. For example, "123-456-7" with the dash at 7
                // deleted gives digits "1234567", index 5 removed, then "123-457".
                if (start == 3)
                    phoneNumber = removeCharAt(phoneNumber, start - 1, s.toString().length() - 1);
                else if (start == 7)
                    phoneNumber = removeCharAt(phoneNumber, start - 2, s.toString().length() - 2);

                //Get the first 3 digits to be used as the areacode
                if (phoneNumber.length() >= 3) {
                    areaCode = phoneNumber.substring(0, 3);

                } else if (phoneNumber.length() < 3) {
                    areaCode = phoneNumber.substring(0, phoneNumber.length());
                }

                //Get the next 3 digits to be used as the prefix
                if (phoneNumber.length() >= 6) {
                    prefix = phoneNumber.substring(3, 6);
                    lineNumber = phoneNumber.substring(6, phoneNumber.length());
                } else if (phoneNumber.length() > 3 && phoneNumber.length() < 6) {
                    prefix = phoneNumber.substring(3, phoneNumber.length());
                }

                //Append the prefix and areacode with a dash
                StringBuffer buffer = new StringBuffer();

                if (areaCode != null && areaCode.length() > 0) {
                    buffer.append(areaCode);
                }

                if (prefix != null && prefix.length() > 0) {
                    buffer.append("-");
                    buffer.append(prefix);
                }

                if (lineNumber != null && lineNumber.length() > 0) {
                    buffer.append("-");
                    buffer.append(lineNumber);
                }

                //set the final text and the cursor position
                editText.removeTextChangedListener(this);
                editText.setText(buffer.toString());

                // Moves back one more place for the extra digit removed with the dash.
                if (start == 3 || start == 7) {
                    cursorPosition -= 1;
                }

                if (cursorPosition <= editText.getText().toString().length()) {
                    editText.setSelection(cursorPosition);
                } else {
                    editText.setSelection(editText.getText().toString().length());
                }

                editText.addTextChangedListener(this);

            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        parent.getValidationListener().validateOnInputChange();
    }

    /**
     * Returns s without the character at pos. Text after pos is kept only when lengthOfString >
     * pos, e.g. ("1234", 2, 3) gives "124". pos must lie within s.
     */
    public static String removeCharAt(String s, int pos, int lengthOfString) {
        String newS = "";
        if (lengthOfString > pos) {
            newS = s.substring(pos + 1);
        }
        return s.substring(0, pos) + newS;
    }
}
