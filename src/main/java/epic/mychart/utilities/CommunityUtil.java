package epic.mychart.utilities;

/**
 * String keys and numeric status codes used for Community linking.
 */
public final class CommunityUtil
{

    /**
     * The text of these keys is the identifier itself. Senders and receivers must use the same
     * string, so changing it breaks the match.
     */
    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";

    public final static String COMMUNITY_ONBOARDING_TITLE = "epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE";
    public final static String COMMUNITY_ONBOARDING_SUBTITLE = "epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE";

    /**
     * Defines a contract for all the possible statuses of the Community Link process.
     */
    public enum CommunityLinkStatus {
        /**
         * No status currently available.
         */
        Blank(0),

        /**
         * The request was successful.
         */
        Success(1),
        /**
         * A session token has been requested.
         */
        SessionTokenRequested(2),
        /**
         * Set upon a successful session token request
         */
        SessionTokenObtained(3),
        /**
         * Set when the session token request failed
         */
        SessionTokenFailed(4),
        /**
         * Set when the ticket has been obtained.
         */
        TicketObtained(5),

        /**
         * Set when the ticket request fails.
         */
        TicketFailed(6),
        /**
         * Set when user data requests fail
         */
        DataRequestFailed(7),
        /**
         * Data is missing because the account is inactive
         */
        MissingDataDueToInactiveAccount(1000);

        /**
         * The numeric codes are not ordinals. MissingDataDueToInactiveAccount is 1000, so stored
         * values must go through getValue and getEnum, never ordinal().
         */
        private int _value;

        private CommunityLinkStatus(int value)
        {
            _value = value;
        }

        /**
         * Returns the enum type based on the passed in value.
         * @param value The int value representing enum type.
         * @return A new {@link CommunityLinkStatus} type paired to given int value. If non-paired int value was given,
         * getEnum will return a {@link CommunityLinkStatus#Blank}.
         */
        public static CommunityLinkStatus getEnum(int value)
        {
            // Linear scan over all constants. Any unknown code, including one added elsewhere but
            // not here, maps to Blank instead of throwing.
            for (CommunityLinkStatus status : CommunityLinkStatus.values())
            {
                if (status._value == value) return status;
            }
            return Blank;
        }

        /**
         * @return The set int value this enum has been initialized with.
         */
        public int getValue()
        {
            return _value;
        }
    }

    public enum CommunityConsentStatus
    {
        /**
         * <p>No status was set.</p>
         */
        NoStatus (0),

        /**
         * <p>Status set if the Community integration is not active.</p>
         */
        CommunityInactive(1),

        /**
         * <p>Status that should be set if the user would like to be prompted for connecting to Communities.</p>
         */
        Prompt(2),

        /**
         * <p>Status that should be set if the user has consented to have their information shared with communities.</p>
         */
        CommunityActive(3);

        /**
         * Codes are explicit, so reordering the constants keeps stored values stable.
         */
        private int _value;

        private CommunityConsentStatus(int value)
        {
            _value = value;
        }

        /**
         * <p>Returns the enum type based on the passed in value.</p>
         * @param value The int value representing enum type.
         * @return A new {@link CommunityConsentStatus} type paired to given int value. If non-paired int value was given,
         * getEnum will return {@link CommunityConsentStatus#NoStatus} status.
         */
        public static CommunityUtil.CommunityConsentStatus getEnum(int value)
        {
            // An unmatched code falls back to NoStatus, the same as 0.
            for (CommunityUtil.CommunityConsentStatus status : CommunityUtil.CommunityConsentStatus.values())
            {
                if (status.getValue() == value) return status;
            }
            return NoStatus;
        }

        /**
         * @return The set int value this enum has been initialized with.
         */
        public int getValue()
        {
            return _value;
        }
    }
}
