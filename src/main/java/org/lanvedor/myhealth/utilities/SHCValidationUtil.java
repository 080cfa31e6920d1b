/*
 * Static checks and formatters for zip codes, US phone numbers, e-mail addresses, passwords and
 * card numbers. The EditText formatters detach the given watcher, rewrite the text, put the cursor
 * at the end and reattach the watcher, returning whether the text changed. The password check runs
 * its rules in a fixed order and returns the first one that fails. That result maps to a localized
 * message through the application context.
 */
package org.lanvedor.myhealth.utilities;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import epic.mychart.android.library.R;

import java.util.regex.Pattern;

import org.lanvedor.myhealth.SHCApplication;

/**
 * This class contains helper methods that are used to validate and
 * format user inputs throughout the app.
 */
public final class SHCValidationUtil {

    private SHCValidationUtil(){}

    /**
     * Accepts five digits with an optional dash and four digits, so "12345" and "12345-6789" pass
     * while "1234" or an empty string fail.
     */
    public static boolean isValidZip(String zip) {
        Pattern pattern = Pattern.compile("[0-9]{5}(-[0-9]{4})?$");
        return !TextUtils.isEmpty(zip) && pattern.matcher(zip).matches();
    }

    /**
     * normalizeNumber drops the formatting characters, so "(555) 123-4567" becomes "5551234567"
     * and passes. "+1 555 123 4567" keeps the plus and country code, gives 12 characters and
     * fails.
     */
    public static boolean isValidUsPhone(String phoneNumber) {
        String formatted = PhoneNumberUtils.normalizeNumber(phoneNumber);
        return formatted.length() == 10;
    }

    /**
     * Checks that all following conditions are met:
     * 1. There must be a single @ sign
     * 2. allowable characters on either side of the @ sign.
     * 3. At least one . after the @ sign
     * @return true if pattern matches provided pattern.
     */
    public static boolean isValidEMail(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // A limit of 3 is enough to tell one '@' from several. "a@b@c" gives three parts and is
        // rejected before the regex runs.
        String[] words = input.split("@", 3);
        if (words.length != 2) {
            return false;
        }

        String lhs = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+$&,:;=?#|'<>.^*()%!-{}]{1,64}";
        String rhs = "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}";
        String domain = "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        String pattern = lhs + "\\@" + rhs + domain;

        Pattern emailPattern = Pattern.compile(pattern);
        return emailPattern.matcher(input).matches();
    }

    public enum SHCValidPasswordResponse {
        PasswordTooShort, PasswordTooLong, PasswordMustContainNumber, PasswordMustContainChar,
        PasswordContainsNotAllowedCharacters, PasswordCannotFormatLikeEmail,
        NewPasswordCannotMatchCurrent, PasswordIsValid
    }

    public static SHCValidPasswordResponse isValidPassword(String password) {
        return isValidPassword(password, "");
    }

    /**
     * Password Requirements:
     *  8-20 characters
     *  Must not contain disallowed characters
     *  Must contain at least one letter and one number
     *  Must not be formatted like an e-mail or match the current password
     */
    public static SHCValidPasswordResponse isValidPassword(String password, String currentPassword) {
        // Order decides which error is reported. "abc" is TooShort, "abcdefgh" fails only on the
        // number rule, and "abc&1234" reports disallowed characters even though it has a letter
        // and digit.
        if (password == null || password.length() < 8) {
            return SHCValidPasswordResponse.PasswordTooShort;
        }

        if (password.length() > 20) {
            return SHCValidPasswordResponse.PasswordTooLong;
        }

        if (containsNotAllowedCharacters(password)) {
            return SHCValidPasswordResponse.PasswordContainsNotAllowedCharacters;
        }

        if (!isCharPresent(password)) {
            return SHCValidPasswordResponse.PasswordMustContainChar;
        }

        if (!isNumberPresent(password)) {
            return SHCValidPasswordResponse.PasswordMustContainNumber;
        }

        if (isValidEMail(password)) {
            return SHCValidPasswordResponse.PasswordCannotFormatLikeEmail;
        }

        // With the one-argument overload the current password is "", which can never equal a
        // password that got past the length checks.
        if (password.equals(currentPassword)) {
            return SHCValidPasswordResponse.NewPasswordCannotMatchCurrent;
        }

        return SHCValidPasswordResponse.PasswordIsValid;
    }

    /**
     * Returns null for PasswordIsValid, so callers can treat a non-null result as an error to
     * show.
     */
    public static String getPasswordErrorString(SHCValidPasswordResponse passwordResponse) {
        switch (passwordResponse) {
            case PasswordTooShort:
                return SHCApplication.getContext().getString(R.string.passwordTooShort);
            case PasswordTooLong:
                return SHCApplication.getContext().getString(R.string.passwordTooLong);
            case PasswordMustContainNumber:
                return SHCApplication.getContext().getString(R.string.passwordMustHaveNumber);
            case PasswordMustContainChar:
                return SHCApplication.getContext().getString(R.string.passwordMustHaveChar);
            case PasswordContainsNotAllowedCharacters:
                return SHCApplication.getContext().getString(R.string.passwordMustNotHaveDisallowedCharacters);
            case PasswordCannotFormatLikeEmail:
                return SHCApplication.getContext().getString(R.string.passwordFormattedLikeEMail);
            case NewPasswordCannotMatchCurrent:
                return SHCApplication.getContext().getString(R.string.newPasswordCannotMatchCurrent);
            case PasswordIsValid:
            default:
                return null;
        }
    }

    /**
     * Formats an EditText to display a US phone number.
     */
    public static boolean formatPhoneNumber(EditText editText, TextWatcher textWatcher) {
        String curText = editText.getText().toString();
        String formatted = PhoneNumberUtils.normalizeNumber(curText);

        // remove textWatcher, to prevent loop
        editText.removeTextChangedListener(textWatcher);

        // add desired formatting
        if (formatted.length() > 3 && formatted.length() <= 10) {
            // With 10 digits "5551234567" becomes "555-123-4567", and 7 digits "5551234" become
            // "555-123-4". Five digits "55512" give "555-12". Three or fewer digits, or more than
            // ten, stay as bare normalized text.
            if (formatted.length() >= 7) {
                formatted = formatted.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");
            } else {
                formatted = formatted.replaceFirst("(\\d{3})(\\d+)", "$1-$2");
            }
        }

        // only set text if we're different
        if (!formatted.equals(curText)) {
            editText.setText(formatted);
            // Moves the cursor to the end, since the rewritten text may be longer or shorter than
            // what was typed.
            editText.setSelection(formatted.length());
        }

        editText.addTextChangedListener(textWatcher);

        // True tells the caller this call already rewrote the field.
        return !formatted.equals(curText);
    }

    /**
     * Same grouping as the EditText version, applied to a plain string.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String formatted = PhoneNumberUtils.normalizeNumber(phoneNumber);

        // add desired formatting
        if (formatted.length() > 3 && formatted.length() <= 10) {
            if (formatted.length() >= 7) {
                formatted = formatted.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");
            } else {
                formatted = formatted.replaceFirst("(\\d{3})(\\d+)", "$1-$2");
            }
        }

        return formatted;
    }

    /**
     * Formats an EditText to display a US zip code.
     */
    public static boolean formatZipCode(EditText editText, TextWatcher textWatcher) {
        String curText = editText.getText().toString();
        // Normalizing strips an earlier dash, so re-formatting "12345-6789" reproduces the same
        // text rather than adding a second dash.
        String formatted = PhoneNumberUtils.normalizeNumber(curText);

        // remove textWatcher, to prevent loop
        editText.removeTextChangedListener(textWatcher);

        // add desired formatting
        if (formatted.length() > 5) {
            // No upper length limit applies, so "1234567890" becomes "12345-67890".
            formatted = formatted.replaceFirst("(\\d{5})(\\d+)", "$1-$2");
        }

        // only set text if we're different
        if (!formatted.equals(curText)) {
            editText.setText(formatted);
            editText.setSelection(formatted.length());
        }

        editText.addTextChangedListener(textWatcher);

        return !formatted.equals(curText);
    }

    public static boolean formatCreditCardNumber(EditText editText, TextWatcher textWatcher) {
        String curText = editText.getText().toString();
        // Spaces are removed and one is inserted after each four characters that are not at the
        // end. "1234567890" becomes "1234 5678 90", and "12345678" gets no trailing space.
        String formatted = curText.replace(" ", "").replaceAll(".{4}(?!$)", "$0 ");

        // Only set text if we're different
        if (!formatted.equals(curText)) {
            // Unlike the phone and zip formatters, the watcher is detached only when the text
            // actually changes.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(textWatcher);
        }
        return !formatted.equals(curText);
    }

    private static boolean isCharPresent(String password) {
        String charPatternString = ".*[a-zA-Z].*";
        Pattern charPattern = Pattern.compile(charPatternString);
        return charPattern.matcher(password).matches();
    }

    private static boolean isNumberPresent(String password) {
        String numberPatternString = ".*[0-9].*";
        Pattern numberPattern = Pattern.compile(numberPatternString);
        return numberPattern.matcher(password).matches();
    }

    private static boolean containsNotAllowedCharacters(String password) {
        // Rejects ampersand, angle brackets, single quote and double quote anywhere in the
        // password.
        String notAllowedCharactersPatternString = ".*[&<>\'\"].*";
        Pattern notAllowedCharactersPattern = Pattern.compile(notAllowedCharactersPatternString);
        return notAllowedCharactersPattern.matcher(password).matches();
    }
}
