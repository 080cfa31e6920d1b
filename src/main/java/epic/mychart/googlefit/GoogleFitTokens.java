/*
 * Holds the tokens from the OAuth exchange as an immutable value. The fields are set once in a
 * constructor and only read afterwards.
 */
package epic.mychart.googlefit;

/**
 * The OAuth tokens of a Google account: the refresh token (kept by the background job), the access
 * token and its lifetime in seconds.
 */
final class GoogleFitTokens
{
    private final String _refreshToken;
    private final String _accessToken;
    private final long _accessTokenExpireIn;

    /**
     * Used when only an access token is known. The refresh token is then an empty string, not
     * null.
     */
    GoogleFitTokens(String accessToken, long accessTokenExpireIn)
    {
        this("", accessToken, accessTokenExpireIn);
    }

    GoogleFitTokens(String refreshToken, String accessToken, long accessTokenExpireIn)
    {
        _refreshToken = refreshToken;
        _accessToken = accessToken;
        _accessTokenExpireIn = accessTokenExpireIn;
    }

    String getRefreshToken()
    {
        return _refreshToken;
    }

    String getAccessToken()
    {
        return _accessToken;
    }

    long getAccessTokenExpireIn()
    {
        return _accessTokenExpireIn;
    }
}
