package epic.mychart.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPString;
import epic.mychart.webapp.Parameter;

import java.util.ArrayList;
import java.util.Set;

/**
 * Uses to launch deep link activity for MyHealth and Epic-HTTP links.
 */
public class DeepLinkManager {
    /**
     * EpicHttp type deep linking feature.
     */
    public static final String EpicHttpUrlPrefix = "epichttp://";
    /**
     * processQueryParameters compares against this value to add the immunizations tab parameter.
     */
    public static final String EpicHttpImmunizations = EpicHttpUrlPrefix+"immunizations";

    /**
     * MyHealth type deep linking feature.
     */
    public static final String MyHealthUrlPrefix = "myhealth://";

    /**
     * The deep linking organization unique identifier.
     */
    public static final String H2G_ORGANIZATION_ID_KEY = "h2g_org_id";

    /**
     * The deep linking input url parameters.
     */
    public static final String QUERY_PARAMETERS = "queryparameters";

    /**
     * The status of the deep linking intent.
     */
    public enum DeepLinkLaunchResult
    {
        /**
         * Everything is successful
         */
        LaunchSuccess,
        /**
         * The named mode was not found, and you don't know why.
         */
        LaunchFailedUnknown,
        /**
         * The named mode was not supported by this app.
         */
        LaunchFailedUnsupported,
        /**
         * The named mode was found, but you don't have access to it.
         */
        LaunchFailedNoSecurity,
        /**
         * This URL isn't parsable.
         */
        LaunchFailedBadUrl,
        /**
         * An ID was provided, but the logged-in patient is not current.
         */
        LaunchFailedPatientNotCurrent,
        /**
         * An ID was provided, but the requested patient is not found.
         */
        LaunchFailedPatientNotFound
    }

    /**
     * The deep linking link type to MyChart feature.
     */
    public enum DeepLinkType
    {
        /**
         * Modes are matched case-insensitively, in declaration order. Keep each mode in only one
         * type, or the later type can never be reached by it.
         */
        LAB("labs") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.TestResultsList;
            }
        },
        APPOINTMENTS_LIST("recentappts", "recentvisits", "apptreview") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.AppointmentsList;
            }
        },
        /**
         * The target is chosen when this is called, so it follows the feature state at that
         * moment.
         */
        SCHEDULING("apptmake", "apptsched", "scheduling") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                // Determine which version of scheduling should actually be shown.
                if (WPBaseFeatureType.ScheduleAppointment.isFeatureEnabled())
                    return WPBaseFeatureType.ScheduleAppointment;
                else
                    return WPBaseFeatureType.WebScheduleAppointment;
            }
        },
        MEDICATIONS("medslist") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.MedicationsList;
            }
        },
        HEALTH_SUMMARY("snapshot", "immunizations") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.HealthSummary;
            }
        },
        QUESTIONNAIRES("questionnairelist") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.Questionnaires;
            }
        },
        INSURANCE("insurance") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.Insurance;
            }
        },
        BILLING("accountsummary") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.BillingAccountsList;
            }
        },
        /**
         * Returns ScheduleAppointment without the enabled check that SCHEDULING makes, so
         * doLaunchDeepLinkActivity decides from that feature's state alone.
         */
        FUTURE_APPOINTMENT("visitdetails") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.ScheduleAppointment;
            }
        },
        MESSAGES("messages") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.MessagesList;
            }
        },
        GET_MEDICAL_ADVICE("medadvice") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.GetMedicalAdvice;
            }
        },
        TERMS_AND_CONDITIONS("termpage") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.TermsAndConditions;
            }
        },
        TRACK_MY_HEALTH("pefltlst") {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                return WPBaseFeatureType.TrackMyHealth;
            }
        },
        /**
         * Has no modes, so getEnum returns it only as the fallback. getBaseFeatureTypeFromFeature
         * turns it into null, so unmatched modes end as LaunchFailedUnknown, not
         * LaunchFailedUnsupported.
         */
        UNSUPPORTED {
            @Override
            public WPBaseFeatureType getBaseFeature() {
                // There's no base feature for unsupported types.
                return WPBaseFeatureType.Unknown;
            }
        };

        private final String[] _modes;

        DeepLinkType(String... modes) {
            _modes = modes;
        }

        /**
         *
         * @param feature MyChart feature
         * @return The link type associated with the feature.
         */
        public static DeepLinkType getEnum(String feature)
        {
            for (DeepLinkType type : DeepLinkType.values()) {
                for (String value : type.getValues()) {
                    if (WPString.equalIgnoreCase(value, feature)) {
                        return type;
                    }
                }
            }
            return UNSUPPORTED;
        }

        /**
         *
         * @return The feature associate with the mode provided.
         */
        public abstract WPBaseFeatureType getBaseFeature();

        /**
         *
         * @return The mode names matched by this link type.
         */
        public String[] getValues() {
            return _modes;
        }
    }

    /**
     * Get intent and launch activity for sharing a myhealth deep link url.
     *
     * @param context Open activity context
     * @param url The url that was passed to open the activity through an intent.
     */
    public static void tryLaunchActivityForMyHealthDeepLink(Context context, String url) {
        // Launch the activity for the deep link url.
        DeepLinkLaunchResult result = launchActivityForMyHealthDeepLink(context, url);
        // On success nothing else happens.
        if (result == DeepLinkLaunchResult.LaunchSuccess) {
            return;
        }

        // Show an error message if something bad happens.
        String errorMessage = getErrorMessageForDeepLinkLaunchResult(context, result);
        // Failures whose message is empty, or whose context is not a MyChartActivity, end silently
        // with no dialog.
        if (WPString.isNullOrEmpty(errorMessage) || !(context instanceof MyChartActivity)) {
            return;
        }

        final String errorTitle = context.getString(R.string.wp_messagebody_unavailable_alert_title);
        MyChartActivity myContext = (MyChartActivity) context;
        myContext.displayErrorMessage(errorMessage, errorTitle, false);
    }

    /**
     * Handle myhealth:// deep links.
     *
     * Example of http link:  "myhealth://messages", "myhealth://appointments", "myhealth://apptreview"
     *
     * The http link is passed to the myhealth app and is launched with the url information.  This is the
     * link that is used when the deep link is shared with email or message.
     *
     * @param context Open activity context
     * @param url The url that was passed to open the activity through an intent.
     * @return The result of launching the deep link.
     */
    private static DeepLinkLaunchResult launchActivityForMyHealthDeepLink(Context context, String url) {
        // Locate the base feature type of the link.
        WPBaseFeatureType baseType = getBaseFeatureFromMyHealthHttpUrl(url);

        // Create an intent for the link that was used to open the activity.
        Intent intent = getIntentForEpicHttpDeepLink(context, baseType, url);
        // A null baseType yields a null intent. doLaunchDeepLinkActivity checks baseType first, so
        // the null intent is never used.
        return doLaunchDeepLinkActivity(context, baseType, intent);
    }

    /**
     * Handle epichttp:// deep links.
     *
     * Example of http link:  "epichttp://labs", "epichttp://appointments?dep=2001204"
     *
     * The http link is passed to the myhealth app and is launched with the url information.  This is the
     * link that is used when the deep link is shared with email or message.
     *
     * @param context Open activity context
     * @param url The url that was passed to open the activity through an intent.
     */
    public static void tryLaunchActivityForEpicHttpDeepLink(Context context, String url) {
        // Launch the activity for the deep link url.
        DeepLinkLaunchResult result = launchActivityForEpicHttpDeepLink(context, url);
        if (result == DeepLinkLaunchResult.LaunchSuccess) {
            return;
        }

        // Show an error message if something bad happens.
        String errorMessage = getErrorMessageForDeepLinkLaunchResult(context, result);
        if (WPString.isNullOrEmpty(errorMessage) || !(context instanceof MyChartActivity)) {
            return;
        }

        final String errorTitle = context.getString(R.string.wp_messagebody_unavailable_alert_title);
        MyChartActivity myContext = (MyChartActivity) context;
        myContext.displayErrorMessage(errorMessage, errorTitle, false);
    }

    /**
     * Handle epichttp:// deep links.
     *
     * Example of http link:  "epichttp://labs", "epichttp://appointments?dep=2001204"
     *
     * The http link is passed to the myhealth app and is launched with the url information.  This is the
     * link that is used when the deep link is shared with email or message.
     *
     * @param context Open activity context
     * @param url The url that was passed to open the activity through an intent.
     * @return The result of launching the deep link.
     */
    public static DeepLinkLaunchResult launchActivityForEpicHttpDeepLink(Context context, String url) {
        // Locate the base feature type of the link.
        WPBaseFeatureType baseType = getBaseFeatureFromEpicHttpUrl(url);

        // Create an intent for the link that was used to open the activity.
        Intent intent = getIntentForEpicHttpDeepLink(context, baseType, url);
        return doLaunchDeepLinkActivity(context, baseType, intent);
    }

    /**
     * Gets the feature type for a MyChart deep link url.
     *
     * @param url The url that was passed to open the activity through an intent.
     * @return The feature type, or null if the url can't be used.
     */
    private static WPBaseFeatureType getBaseFeatureFromMyHealthHttpUrl(String url) {
        // If the url is empty the there is no feature type.
        if (WPString.isNullOrEmpty(url)) {
            return null;
        }

        // If the user does not have an account then the user can not deep link into the app.
        if (!Session.exists("iLocalUserIndex")) {
            return null;
        }

        // Lowercase the url for ease of comparison.
        String lowerCaseUrl = WPString.usLowerCase(url);

        // Find the deep link url prefix.
        int index = lowerCaseUrl.indexOf(MyHealthUrlPrefix);
        if (index != 0) {
            return null;
        }

        // Obtain the deep link feature key word.
        index += MyHealthUrlPrefix.length();
        String feature = lowerCaseUrl.substring(index);

        // Remove extra characters.
        feature = feature.replace("/", "");

        return getBaseFeatureTypeFromFeature(feature);
    }

    /**
     * Gets the feature type for a MyChart deep link url.
     *
     * @param url The url that was passed to open the activity through an intent.
     * @return The feature type, or null if the url can't be used.
     */
    /*package*/ static WPBaseFeatureType getBaseFeatureFromEpicHttpUrl(String url) {
        // If the url is empty the there is no feature type.
        if (WPString.isNullOrEmpty(url)) {
            return null;
        }

        // If the user does not have an account then the user can not deep link into the app.
        if (!Session.exists("iLocalUserIndex")) {
            return null;
        }

        // Lowercase the url for ease of comparison.
        String lowerCaseUrl = WPString.usLowerCase(url);

        // Find the deep link url prefix.
        int index = lowerCaseUrl.indexOf(EpicHttpUrlPrefix);
        if (index != 0) {
            return null;
        }

        // Obtain the deep link feature key word.
        index += EpicHttpUrlPrefix.length();
        String feature = lowerCaseUrl.substring(index);

        // Remove extra characters.
        // Example:  labs, appointments[2009021], appointments?dep=2001204
        // After split array of size 1, [0] -> labs, [0] -> appointments, [0] -> appointments
        String[] tokens = feature.split("\\?");
        String[] featureToken = tokens[0].split("\\[");
        feature = featureToken[0];

        // Extra characters after key word.
        // Example:  snapshot%5BimmunizationSection%5D, immunizations[Immunization01]
        int begIndex = feature.indexOf("%5b");
        if (begIndex != -1) {
            feature = feature.substring(0, begIndex);
        }

        return getBaseFeatureTypeFromFeature(feature);
    }

    /**
     * Gets the feature type for a MyChart deep link url.
     *
     * @param feature MyChart feature
     * @return The feature associate with the link type.
     */
    /*package*/ static WPBaseFeatureType getBaseFeatureTypeFromFeature(String feature) {
        DeepLinkType type =  DeepLinkType.getEnum(feature);
        // Unmatched modes come back as null, which callers treat as an unusable link.
        return type == DeepLinkType.UNSUPPORTED ? null : type.getBaseFeature();
    }

    /**
     * Builds the intent for a deep link url.
     *
     * @param context Open activity context
     * @param url The url that was passed to open the activity through an intent.
     */
    private static Intent getIntentForEpicHttpDeepLink(Context context, WPBaseFeatureType baseType, String url) {
        // If there is not base feature type then there is nothing else we can do.
        if (baseType == null) {
            // Reaching past here means the URL was non-empty and matched a prefix, so
            // processQueryParameters gets a usable string.
            return null;
        }

        // This intent is adjusted later by modifyIntent just before launch.
        Intent intent = WPBaseFeatureType.getDefaultIntent(context, baseType);

        // Process any url input query parameters into the intent.
        processQueryParameters(url, intent);

        // Return the intent to the caller.
        return intent;
    }

    /**
     * Gets the query parameters from the deep link url, add input query parameters to the provided intent.
     *
     * Example of http link:  "epichttp://labs", "epichttp://appointments?dep=2001204"
     *
     * @param url The url that was passed to open the activity through an intent.
     * @param intent This is the intent for the deep link.
     */
    private static void processQueryParameters(String url, Intent intent) {
        // Get the input query parameters.
        Uri uri = Uri.parse(url);

        // Add the query parameter the list.
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        if (uri != null) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String param : queryParameterNames) {
                // The name set has no duplicates, and getQueryParameter returns the first decoded
                // value. A repeated parameter therefore keeps only its first value.
                parameters.add(new Parameter(param, uri.getQueryParameter(param)));
            }
        }

        // Some url are not keyword/value pairs, so a keyword/value is created for them.
        String lowerCaseUrl = WPString.usLowerCase(url);
        if (lowerCaseUrl.startsWith(EpicHttpImmunizations)) {
            parameters.add(new Parameter("tab", "immunizations"));
        }

        // Always set, even when the list is empty, so the receiving activity can rely on the extra
        // being present.
        intent.putParcelableArrayListExtra(QUERY_PARAMETERS, parameters);
    }

    /**
     * Launches the activity for a deep link.
     *
     * @param context Open activity context
     * @param baseType  Base feature type of the deep link link.
     * @param intent  Intent to launch the activity for the deep link.
     */
    private static DeepLinkLaunchResult doLaunchDeepLinkActivity(Context context, WPBaseFeatureType baseType, Intent intent) {
        // If there is not base feature type then there is nothing else we can do.
        if (baseType == null) {
            return DeepLinkLaunchResult.LaunchFailedUnknown;
        }

        // If the base feature type is unknown then the deep link has never been supported in this application.
        if (baseType == WPBaseFeatureType.Unknown) {
            return DeepLinkLaunchResult.LaunchFailedUnsupported;
        }

        // Disabled features can't be launched, except for the terms and conditions.
        if (!baseType.isFeatureEnabled() && baseType != WPBaseFeatureType.TermsAndConditions) {
            return DeepLinkLaunchResult.LaunchFailedNoSecurity;
        }

        // Modify the intent to launch to the desired target.
        baseType.modifyIntent(intent);

        // Do the actual launching of the activity for the deep link.
        context.startActivity(intent);
        return DeepLinkLaunchResult.LaunchSuccess;
    }

    /**
     * LaunchSuccess and the bad-URL and patient results map to "", which callers treat as "show
     * nothing". A null result throws at the switch.
     */
    public static String getErrorMessageForDeepLinkLaunchResult(Context context, DeepLinkLaunchResult result)
    {
        switch (result)
        {
            case LaunchFailedBadUrl:
                return "";
            case LaunchFailedNoSecurity:
                return context.getString(R.string.wp_deeplink_nosecurity);
            case LaunchFailedPatientNotCurrent:
                return "";
            case LaunchFailedUnknown:
            case LaunchFailedUnsupported:
                return context.getString(R.string.wp_deeplink_notsupported);
            default:
                return "";
        }
    }
}
