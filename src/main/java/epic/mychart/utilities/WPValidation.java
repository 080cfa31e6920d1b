/*
 * Static checks of form input: a card number by its digit count and the Luhn sum, an email address
 * by the platform's email pattern after trimming, and a phone number by its allowed characters and
 * digit count. Each method returns false on null instead of throwing, and the methods share no
 * state.
 */
package epic.mychart.utilities;

import android.util.Patterns;

/**
 * Checks of what the user types into forms.
 */
public abstract class WPValidation
{
    /**
     * A card number is valid when, ignoring spaces and dashes, it has 12 to 19 digits and passes
     * the Luhn check.
     */
    public static boolean validateCardNumber(String cardNumber)
    {
        if (cardNumber == null)
            return false;

        // Spaces and dashes are stripped first, so "4111-1111 1111 1111" is checked as 16 digits.
        String digits = cardNumber.replaceAll("[\\s-]", "");
        if (!digits.matches("[0-9]{12,19}"))
            return false;

        // Luhn: from the right, every second digit is doubled (minus 9 if over 9); the sum must
        // be a multiple of 10.
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--)
        {
            int digit = digits.charAt(i) - '0';
            if (doubleIt)
            {
                digit *= 2;
                // Subtracting 9 gives the sum of the two digits, for example 7 doubled is 14,
                // which becomes 5.
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * An email address is valid when it has the form name@domain.tld.
     */
    public static boolean validateEmail(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A phone number is valid when it holds only digits, spaces and the characters + - . ( ),
     * with 10 digits, or 11 starting with the country code 1.
     */
    public static boolean validatePhone(String phone)
    {
        // The pattern allows at most one plus sign, and only at the start.
        if (phone == null || !phone.trim().matches("\\+?[0-9 ().-]+"))
            return false;

        String digits = phone.replaceAll("[^0-9]", "");
        // For example "+1 (555) 123-4567" leaves 15551234567, which has 11 digits and starts with
        // 1, so it is valid.
        return digits.length() == 10 || (digits.length() == 11 && digits.charAt(0) == '1');
    }
}
