/*
 * Holds the app's chosen display language and formatting locale, and the factories for number and
 * date formats that use it. setAll(server, resources) copies the server's options into Storage and
 * sets a flag. reset removes them. Both then call setAll(resources), which reads Storage again and
 * stores the results in static fields. All formatters read those fields through getLocale, so
 * formats created before a change keep the old locale.
 */
package epic.mychart.utilities;

import android.content.res.Configuration;
import android.content.res.Resources;

import epic.mychart.prelogin.WebServer;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The language the app shows and the locale it formats dates and numbers with.
 * <p>
 * A server (phonebook entry or branding) may name its allowed languages, a default language and a
 * formatter locale (options ALLOWEDLANGUAGES, DEFAULTLANGUAGE, FORMATTERLOCALE, as tags such as
 * "en-US" or "es_US", lists separated by commas). setAll(server, resources) stores them and applies
 * them; reset drops them and goes back to the device's language. The language is the device's when
 * the server allows it, else the server's default, else its first allowed language. The formatter
 * locale is the server's, else the language's.
 */
public abstract class WPLocale
{
    /** A tag: 2-3 letter language, optionally followed by a 2 letter or 3 digit region. */
    private static final Pattern LOCALE_TAG = Pattern.compile("([a-zA-Z]{2,3})(?:[-_]([a-zA-Z]{2}|[0-9]{3}))?");

    /**
     * Written only inside the synchronized setAll, and read without locking by the getters. Until
     * setAll first runs, the getters fall back to Locale.getDefault.
     */
    private static Locale languageLocale;
    private static Locale formatLocale;
    private static List<Locale> allowedLanguages = new ArrayList<>();

    //region Settings

    /**
     * Stores the server's language options and applies them.
     */
    public static void setAll(WebServer server, Resources resources)
    {
        // A missing option, or a null options map, is stored as "".
        HashMap<String, String> options = server.getArrayOfOptions();
        Storage.setApplicationString(Storage.PREF_ALLOWED_LANGUAGES, option(options, Constants.WS_OPTIONS_ALLOWEDLANGUAGES));
        Storage.setApplicationString(Storage.PREF_DEFAULT_LANGUAGE, option(options, Constants.WS_OPTIONS_DEFAULTLANGUAGE));
        Storage.setApplicationString(Storage.PREF_FORMATTER_LOCALE, option(options, Constants.WS_OPTIONS_FORMATTERLOCALE));
        // The flag marks the stored strings as valid; without it setAll(resources) ignores them.
        Storage.setApplicationBoolean(Storage.PREF_LOCALESET, true);
        setAll(resources);
    }

    /**
     * Drops any stored server language options and applies the device's language.
     */
    public static void reset(Resources resources)
    {
        Storage.removeApplicationSetting(Storage.PREF_LOCALESET);
        Storage.removeApplicationSetting(Storage.PREF_ALLOWED_LANGUAGES);
        Storage.removeApplicationSetting(Storage.PREF_DEFAULT_LANGUAGE);
        Storage.removeApplicationSetting(Storage.PREF_FORMATTER_LOCALE);
        setAll(resources);
    }

    /**
     * Works out the language and formatter locale from the stored options and the device's
     * language, and sets the language on the resources so strings load in it.
     */
    public static synchronized void setAll(Resources resources)
    {
        // When the flag is not set, the empty strings give an empty allowed list and null locales,
        // so only the device language decides.
        boolean isSet = Storage.getApplicationBoolean(Storage.PREF_LOCALESET, false);
        List<Locale> allowed = parseList(isSet ? Storage.getApplicationString(Storage.PREF_ALLOWED_LANGUAGES, "") : "");
        Locale defaultLanguage = parse(isSet ? Storage.getApplicationString(Storage.PREF_DEFAULT_LANGUAGE, "") : "");
        Locale formatter = parse(isSet ? Storage.getApplicationString(Storage.PREF_FORMATTER_LOCALE, "") : "");

        // The system resources are read rather than the app's, because an earlier call may already
        // have changed the app's configuration to another language.
        Locale device = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (device == null)
        {
            device = Locale.getDefault();
        }

        Locale language = chooseLanguage(device, allowed, defaultLanguage);
        // Example: language "es" with no region and device "es-MX" gives formatter es-MX. Language
        // "fr" on an en-US device stays plain fr.
        if (formatter == null)
        {
            if (!language.getCountry().isEmpty())
                formatter = language;
            else if (language.getLanguage().equals(device.getLanguage()) && !device.getCountry().isEmpty())
                formatter = device;
            else
                formatter = language;
        }

        allowedLanguages = allowed;
        languageLocale = language;
        formatLocale = formatter;

        if (resources != null)
        {
            Configuration configuration = resources.getConfiguration();
            // The configuration is only updated when the first locale differs, so repeated calls
            // with the same result change nothing.
            if (!language.equals(configuration.getLocales().get(0)))
            {
                // The current configuration is copied and then changed, rather than edited in
                // place.
                Configuration updated = new Configuration(configuration);
                updated.setLocale(language);
                resources.updateConfiguration(updated, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Example: allowed [en-US, es-US] and device es-MX have no exact match, but share a language,
     * giving es-US. Device fr-FR with no default gives en-US.
     */
    private static Locale chooseLanguage(Locale device, List<Locale> allowed, Locale defaultLanguage)
    {
        if (allowed.isEmpty())
            return defaultLanguage != null ? defaultLanguage : device;

        for (Locale locale : allowed)
        {
            if (locale.equals(device))
                return locale;
        }
        for (Locale locale : allowed)
        {
            if (locale.getLanguage().equals(device.getLanguage()))
                return locale;
        }
        return defaultLanguage != null ? defaultLanguage : allowed.get(0);
    }

    /**
     * The value is trimmed, so " es-US " matches like "es-US".
     */
    private static String option(HashMap<String, String> options, String key)
    {
        String value = options == null ? null : options.get(key);
        return value == null ? "" : value.trim();
    }

    /**
     * Commas, semicolons, pipes, carets and whitespace all separate tags. Invalid tags and the
     * empty token from "" or a leading separator are skipped, and duplicates are kept once.
     */
    private static List<Locale> parseList(String tags)
    {
        List<Locale> locales = new ArrayList<>();
        for (String tag : tags.split("[,;|^\\s]+"))
        {
            Locale locale = parse(tag);
            if (locale != null && !locales.contains(locale))
                locales.add(locale);
        }
        return locales;
    }

    /** @return the locale for a tag such as "en-US" or "es_MX", or null if it is not one */
    private static Locale parse(String tag)
    {
        // Examples: "es_mx" gives es-MX, "es-419" keeps the digit region, "en-US-x" does not match
        // and gives null.
        if (tag == null)
            return null;
        Matcher matcher = LOCALE_TAG.matcher(tag.trim());
        if (!matcher.matches())
            return null;
        String region = matcher.group(2);
        return new Locale(matcher.group(1).toLowerCase(Locale.US), region == null ? "" : region.toUpperCase(Locale.US));
    }

    //endregion

    //region Locales

    /** The locale dates and numbers are formatted with. */
    public static Locale getLocale()
    {
        // The field is read once into a local, so a concurrent setAll cannot make the null check
        // and the return see different values.
        Locale locale = formatLocale;
        return locale != null ? locale : Locale.getDefault();
    }

    /** The language the app's text is shown in. */
    public static Locale getLanguageLocale()
    {
        Locale locale = languageLocale;
        return locale != null ? locale : Locale.getDefault();
    }

    /** The formatter locale as a tag, e.g. "en-US". */
    public static String getFormatterLocale()
    {
        return getLanguageString(getLocale());
    }

    /** The current language as a tag for the server, e.g. "en-US". */
    public static String getLanguageString()
    {
        return getLanguageString(getLanguageLocale());
    }

    /** A locale as a tag for the server: language and region joined by "-", e.g. "es-US" or "fr". */
    public static String getLanguageString(Locale locale)
    {
        String country = locale.getCountry();
        // Example: Locale("es", "US") gives "es-US", and a locale with no region gives just "fr".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** True when the server allows the user more than one language. */
    public static boolean getMultipleLocalesAllowed()
    {
        // With no allowed list, or only one language, this is false.
        return allowedLanguages.size() > 1;
    }

    public static boolean isUSLocale()
    {
        return "US".equals(getLocale().getCountry());
    }

    public static boolean isArabicLocale()
    {
        return "ar".equals(getLocale().getLanguage());
    }

    //endregion

    //region Numbers

    public static NumberFormat getNumberFormat()
    {
        // A new format is created on each call, so a caller may change it freely.
        return NumberFormat.getNumberInstance(getLocale());
    }

    public static char getDecimalSeparator()
    {
        return DecimalFormatSymbols.getInstance(getLocale()).getDecimalSeparator();
    }

    /**
     * Parses a number typed in the formatter locale, e.g. "98,6" in de-DE or "1,234.5" in en-US.
     *
     * @throws ParseException if the text, apart from surrounding blanks, is not wholly a number
     */
    public static double parseDecimal(String text) throws ParseException
    {
        if (text == null)
            throw new ParseException("null", 0);

        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        // Parsing stops at the first character that is not part of a number. Example: "1,234.5" in
        // en-US ends at 7, the full length, and gives 1234.5.
        Number number = getNumberFormat().parse(trimmed, position);
        // Example: "12abc" ends at 2, not 5, so it throws rather than returning 12. The error
        // offset is the larger of errorIndex (-1 when unset) and the stop index.
        if (number == null || trimmed.isEmpty() || position.getIndex() != trimmed.length())
            throw new ParseException("Not a number: " + text, Math.max(position.getErrorIndex(), position.getIndex()));

        return number.doubleValue();
    }

    //endregion

    //region Dates (each call gives a new format, so callers may change its time zone)

    /** Short date, e.g. "1/31/26" in en-US. */
    public static DateFormat getDateFormat()
    {
        return DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    }

    /** Short time, e.g. "3:15 PM" in en-US; Arabic locales use a 24 hour clock. */
    public static DateFormat getTimeFormat()
    {
        // Example: 3:05 PM is shown as "15:05".
        if (isArabicLocale())
            return new SimpleDateFormat("H:mm", getLocale());
        return DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());
    }

    /** Short date and time. */
    public static DateFormat getDateTimeFormat()
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getLocale());
    }

    /** Long date, e.g. "January 31, 2026" in en-US. */
    public static DateFormat getLongFormat()
    {
        return DateFormat.getDateInstance(DateFormat.LONG, getLocale());
    }

    /** Full date, e.g. "Saturday, January 31, 2026" in en-US. */
    public static DateFormat getFullFormat()
    {
        return DateFormat.getDateInstance(DateFormat.FULL, getLocale());
    }

    //endregion
}
