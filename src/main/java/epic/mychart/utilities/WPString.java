package epic.mychart.utilities;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * A collection of string methods 
 */
public abstract class WPString
{
	/**
	 * Returns true if the string contains only whitespace or is null.
	 * @param str The string to test
	 * @return A boolean depending on whitespace/null
	 */
	public static boolean isNullOrWhiteSpace(CharSequence str)
	{
		// String.trim() strips every character up to U+0020, so control characters count as blank
		// here, but a non-breaking space does not.
		return isNullOrEmpty(str) || str.toString().trim().length() == 0;
	}
	
	/**
	 * Returns true if the string is null or empty.
	 * @param str The string to test
	 * @return A boolean depending on null/emptiness
	 */
	public static boolean isNullOrEmpty(CharSequence str)
	{
		return str == null || str.length() == 0;
	}
	
	/**
	 * Returns the string, but null -> empty and all characters are lowercase.
	 * @param s The string to convert
	 * @return Lowercase string
	 */
	public static String usLowerCase(String s)
	{
		// Locale.US keeps the result independent of the device locale, so a Turkish locale cannot
		// turn "I" into a dotless i.
		return (s == null) ? "" : s.toLowerCase(Locale.US);
	}
	
	/**
	 * Returns the string, but null -> empty and all characters are uppercase.
	 * @param s The string to convert
	 * @return Uppercase string
	 */
	public static String usUpperCase(String s)
	{
		return (s == null) ? "" : s.toUpperCase(Locale.US);
	}
	
	/**
	 * Takes care of fixing newlines in a string
	 * @param str The input string
	 * @return A string with the correct newlines
	 */
	public static String fixNewLines(String str)
	{
		// Every CR is dropped, so "\r\n" becomes "\n", but a lone "\r" disappears instead of
		// becoming a newline. Null and empty both give "".
		if(!isNullOrEmpty(str))
			return str.replace("\r", "");
		return "";
	}
	
	/**
	 * Separates the supplied string into a list at every run of non-word characters.
	 * @param inString The string of tokenized words
	 * @return A list of the string 
	 */
	public static String[] splitByWhiteSpace(String inString)
	{
		// \W is any character outside [a-zA-Z_0-9], so accented letters also split words. A
		// leading separator yields an empty first element, e.g. " hi there" gives ["", "hi",
		// "there"]. Null input throws.
		return inString.split("\\W+");
	}
	
	/**
	 * Filters the array of words by the supplied string array, ignoring case.
	 * @param searchList The list of words to search through
	 * @param terms The list of search terms
	 * @return True if every term matched a word, and false if not
	 */
	public static boolean filter(ArrayList<String> searchList, String[] terms)
	{
		// Each term needs to appear as a substring of at least one word, compared in US upper
		// case. No terms gives true, an empty list with any term gives false, and a null word
		// throws.
		for(String term : terms)
		{
			boolean foundMatch = false;
			// The check to make sure we found a match
			term = term.toUpperCase(Locale.US);
			for(String searchedWord : searchList)
			{
				searchedWord = searchedWord.toUpperCase(Locale.US);
				if(searchedWord.contains(term)){
					foundMatch = true;
					break;
				}
			}
			if(!foundMatch)
				return false;
		}
		return true;
	}
	
	
	/**
	 * Returns a part of the original string consisting entirely of digits and a decimal.  
	 * Leading and trailing zeros are removed.
	 * @param str The decimal valued string of characters
	 * @return The leading number of the string, or "0" if there is none
	 */
	public static String cachePlus(String str)
	{
		if(isNullOrWhiteSpace(str))
			return "0";
		// (?s) lets the trailing .* cross newlines. Leading zeros are skipped, the digits and
		// optional dot are kept, everything after is dropped, and then trailing fractional zeros
		// and a dangling dot are removed,
		// e.g. "007.500kg" gives "7.5". Input not starting with a zero, digit or dot after leading
		// zeros, such as " 5", gives "0".
		String retVal = str.replaceAll("(?s)^0*(\\d*\\.?\\d*)[^\\d]*.*$", "$1").replaceAll("(\\.\\d*?)0+$", "$1").replaceAll("\\.$", "");
		if(isNullOrWhiteSpace(retVal))
			return "0";
		else if (retVal.equals("."))
			return "0";
		return retVal; 
	}

	/**
	 * Removes all newlines besides double newlines.  They make paragraphs, everything else should be spaces.
	 * @param origNote The original note string
	 * @return The note with all of the extra newlines replaced with spaces, preserving paragraphs
	 */
	public static String preserveDoubleNewlinesOnly(String origNote){
		// A newline is replaced only when neither neighbour is a newline, so runs of two or more
		// survive intact. A CR before a newline is not a newline, so "\r\n" becomes "\r ". Run
		// fixNewLines first when CRs may be present. Null throws.
		return origNote.replaceAll("(?<!\\n)\\n(?!\\n)", " ");
	}

	/**
	 * Makes sure the first character is capitalized.
	 * @param preCap the original string
	 * @return capitalized string, empty if the string is blank, null if it is null
	 */
	public static String trimAndCapitalize(String preCap) {
		if (preCap == null) {
			return null;
		}
		String strToDisplay;
		// The trimmed length only decides blank versus non-blank. A non-blank result keeps the
		// original surrounding whitespace, and only charAt(0) of the untrimmed text is uppercased.
		if (preCap.trim().length() != 0) {
			if (preCap.trim().length() == 1) {
				strToDisplay = Character.toString(Character.toUpperCase(preCap.charAt(0)));
			} else {
				strToDisplay = Character.toUpperCase(preCap.charAt(0)) + preCap.substring(1);
			}
		} else {
			strToDisplay = "";
		}
		return strToDisplay;
	}

	/**
	 * Similar to {@link String#equalsIgnoreCase(String)} but handles null cases.
	 * @param first First string to compare
	 * @param second Second string to compare
	 * @return true if both strings are null or are case-insensitively the same
	 */
	public static boolean equalIgnoreCase(String first, String second) {
		// Null equals only null. A non-null first argument against a null second gives false.
		if (first == null) return second == null;

		return first.equalsIgnoreCase(second);
	}

	/** Given a possibly-null string, return the string with whitespace trimmed if it is nonnull; otherwise returns the empty string. */
	public static String trimmedString(String string) {
		// Whitespace-only input maps to "", the same as null.
		if (isNullOrWhiteSpace(string)) return "";
		else return string.trim();
	}

	/**
	 * Returns the bytes for a string encoded with UTF-8. Returns {@code null} if the string cannot
	 * be converted to UTF-8 encoded bytes.
	 * @param chars The characters to encode.
	 */
	public static byte[] getBytes(CharSequence chars) throws CharacterCodingException {
		// A fresh encoder per call, because a CharsetEncoder holds state and must not be shared
		// across threads. For UTF-8, canEncode fails only on malformed input such as an unpaired
		// surrogate.
		CharsetEncoder encoder = WPAndroidAPI.UTF_8.newEncoder();

		if (!encoder.canEncode(chars)) {
			return null;
		}

		ByteBuffer buffer = encoder.encode(CharBuffer.wrap(chars));
		// The backing array can be longer than the encoded output, so only the first limit() bytes
		// are meaningful.
		int size = buffer.limit();
		return WPAndroidAPI.copyOf(buffer.array(), size);
	}
	

	/**
	 * Uppercase the first letter of each word longer than two characters,
	 * lowercase the rest of letters in each word.
	 *
	 * @return String with words in the correct case.
	 */
	public static String capitalizeWords(String words) {
		// Splitting on a single whitespace character turns each extra space into an empty word,
		// which becomes one space, so inner runs keep their length. Tabs and newlines become
		// spaces, and the result always ends with a space, e.g. "an OLD oak" gives "an Old Oak ".
		// This uses the default locale, unlike the US-locale helpers above.
		String capitalizedString = "";
		if (words != null && words.length() != 0) {
			for (String word : words.split("\\s")) {
				if (word.length() == 0) {
					capitalizedString += " ";
				} else if (word.length() <= 2) {
					capitalizedString += word.toLowerCase() + " ";
				} else {
					capitalizedString += word.substring(0,1).toUpperCase()
										  + word.substring(1).toLowerCase() + " ";
				}
			}
		}

		return capitalizedString;
	}

	/**
	 * Combines a collection of strings together into a single string.
	 * @param array The strings to combine.
	 * @param separator A separator (or delimiter) string to insert between each element of the array.
	 * @return The final string containing all of the strings with separators.
	 */
	public static String combine(Collection<String> array, String separator)
	{
		// Null or empty collection gives "". A null item is appended as the text "null".
		if(array == null || array.isEmpty()) return "";

		// Joining with no separator is not possible: null or "" becomes a single space.
		if(isNullOrEmpty(separator)) separator = " ";

		StringBuilder finalCombinedStr = new StringBuilder();
		boolean isFirst = true;
		for(String item : array)
		{
			if(isFirst)
			{
				isFirst = false;
			}
			else
			{
				finalCombinedStr.append(separator);
			}

			finalCombinedStr.append(item);
		}

		return finalCombinedStr.toString();
	}
}
