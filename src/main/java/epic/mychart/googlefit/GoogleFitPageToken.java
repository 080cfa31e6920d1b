/*
 * Keeps Google Fit page tokens in application Storage, one key per link and row type. A sync reads
 * them to ask only for changes and saves new ones after a successful post.
 */
package epic.mychart.googlefit;

import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPString;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores, per link and row type, the page token from which the next sync asks Google Fit for the
 * data point changes. A row type without a token is fetched as a whole date range.
 */
final class GoogleFitPageToken
{
    private GoogleFitPageToken()
    {
    }

    /**
     * The stored tokens of the given row types; types without one are left out.
     */
    static Map<Integer, String> getPageTokenPairs(String linkId, int[] rowTypes)
    {
        Map<Integer, String> pairs = new HashMap<>();
        if (rowTypes == null)
        {
            return pairs;
        }
        for (int rowType : rowTypes)
        {
            // A missing key reads as "", so that row type is left out and fetched as a whole
            // range.
            String token = Storage.getApplicationString(getKey(linkId, rowType), "");
            if (!WPString.isNullOrWhiteSpace(token))
            {
                pairs.put(rowType, token);
            }
        }
        return pairs;
    }

    static void setPageToken(String linkId, int rowType, String pageToken)
    {
        if (WPString.isNullOrWhiteSpace(pageToken))
        {
            // A blank token removes the key, which puts that row type back to range fetching.
            Storage.removeApplicationSetting(getKey(linkId, rowType));
        }
        else
        {
            Storage.setApplicationString(getKey(linkId, rowType), pageToken);
        }
    }

    /**
     * The token of a first fetch: the current time in nanoseconds, so that the next sync asks for
     * the points added from now on.
     */
    static String getInitPageToken()
    {
        // Appending six zeros turns milliseconds into nanoseconds: 1234 ms gives "1234000000".
        return System.currentTimeMillis() + "000000";
    }

    private static String getKey(String linkId, int rowType)
    {
        // The link and type are joined with no separator: link "L" and type 12 give "Page
        // TokenL12".
        return "Page Token" + linkId + rowType;
    }
}
