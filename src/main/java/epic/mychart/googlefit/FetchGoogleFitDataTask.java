/*
 * Pulls health readings from Google Fit on a background thread and turns them into flowsheet
 * readings for a listener. doInBackground sets a window reaching _maxSyncDays back from now, drops
 * diastolic when systolic is also enabled, loads the stored page tokens, and calls
 * fetchGoogleFitData once for each distinct REST request content. fetchGoogleFitData gets an
 * access token (cached or refreshed), downloads the data, parses its points, merges step count and
 * distance into daily sums, and records the next page tokens in _pageTokenMap and the newest
 * reading time in Storage. onPostExecute then passes the readings and the token map to the
 * listener, or reports that there is no data.
 */
package epic.mychart.googlefit;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

/**
 * A Class to fetch data from Google Fit asynchronously.
 */
class FetchGoogleFitDataTask extends AsyncTask<Void, Void, List<FlowsheetReading>> {

    private Context _context;
    private String _linkId;
    private String _refreshToken;
    private String _clientId;
    private String _clientSecret;
    /**
     * Number of days before now where the fetch window starts.
     */
    private int _maxSyncDays;
    /**
     * FlowsheetDataType values to fetch; null or empty makes doInBackground return null.
     */
    private int[] _enabledRowTypes;
    /**
     * Unit strings keyed by FlowsheetDataType value, passed to googleFitToCache; copied with
     * putAll, so later changes to the caller's map do not reach this task.
     */
    private final Map<Integer, String> _unitMap = new HashMap<>();
    /**
     * Filled during the fetch with the next page token for each type, or the initial token when
     * none was stored, and handed to the listener in onPostExecute.
     */
    private final Map<Integer, String> _pageTokenMap = new HashMap<>();
    private IOnFetchGoogleFitDataListener _listener;

    /**
     * Callback interface to report the result of the fetch.
     */
    interface IOnFetchGoogleFitDataListener {

        /**
         * Called when there is no new data to be fetched.
         */
        void onNoData();

        /**
         * Called when data have been fetched.
         */
        void onDataFetched(List<FlowsheetReading> readings, Map<Integer, String> pageTokenMap);
    }

    FetchGoogleFitDataTask(Context context, String linkId, String refreshToken, String clientId, String clientSecret, int maxSyncDays,
                     int[] enabledRowTypes, Map<Integer, String> unitMap, IOnFetchGoogleFitDataListener listener) {
        super();
        _context = context;
        _linkId = linkId;
        _refreshToken = refreshToken;
        _clientId = clientId;
        _clientSecret = clientSecret;
        _maxSyncDays = maxSyncDays;
        _enabledRowTypes = enabledRowTypes;
        _unitMap.clear();
        if (unitMap != null) {
            _unitMap.putAll(unitMap);
        }
        _pageTokenMap.clear();
        _listener = listener;
        // Storage is initialized before doInBackground reads and writes the retry flags and the
        // last-reading and last-sync times.
        Storage.initStorage(_context);
    }

    @Override
    protected List<FlowsheetReading> doInBackground(Void... params) {
        // Without a link id, a refresh token or any enabled type, nothing is fetched and the last
        // sync time is left unchanged; onPostExecute treats the null like an empty list.
        if (WPString.isNullOrWhiteSpace(_linkId) || WPString.isNullOrWhiteSpace(_refreshToken)
                || _enabledRowTypes == null || _enabledRowTypes.length == 0) {
            return null;
        }
        List<FlowsheetReading> fetchResults = new ArrayList<>();
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // With _maxSyncDays of 7, the window starts 7 days before now at the same time of day.
        calendar.add(Calendar.DAY_OF_MONTH, -_maxSyncDays);
        Date startTime = calendar.getTime();
        // When systolic is also enabled, diastolic is not fetched on its own; its readings come
        // out of the systolic request.
        int[] filteredRowTypes = filterBloodPressure(_enabledRowTypes);
        // Row types with no stored token get null here, which fetchGoogleFitData treats as a first
        // fetch.
        Map<Integer, String> pageTokenMap = GoogleFitPageToken.getPageTokenPairs(_linkId, filteredRowTypes);
        // Keyed by request content, so two row types that share one request are fetched only once,
        // by whichever comes first in the set's order.
        Set<String> processedTypes = new HashSet<>();
        for (int id : filteredRowTypes) {
            FlowsheetDataType type = FlowsheetDataType.toDataType(id);
            String typeContent = type.getGoogleFitRestRequestContent();
            if (processedTypes.contains(typeContent)) {
                // prevent fetching duplicate data
                continue;
            }
            processedTypes.add(typeContent);
            fetchResults.addAll(fetchGoogleFitData(startTime, endTime, id, pageTokenMap.get(id)));
        }
        // Written after every type has been tried, even when some fetches failed or returned
        // nothing.
        setLastSyncTime(_linkId, Calendar.getInstance(WPLocale.getLocale()).getTimeInMillis());
        return fetchResults;
    }

    @Override
    protected void onPostExecute(List<FlowsheetReading> fetchResults) {
        if (fetchResults == null || fetchResults.isEmpty()) {
            _listener.onNoData();
        } else {
            _listener.onDataFetched(fetchResults, _pageTokenMap);
        }
    }

    // When there is both systolic and diastolic, ignore one.
    private int[] filterBloodPressure(int[] rowTypes) {
        // The set also drops duplicate ids; the returned array follows HashSet order, not input
        // order.
        Set<Integer> rowTypeSet = new HashSet<>();
        for (int id : rowTypes) {
            rowTypeSet.add(id);
        }
        if (rowTypeSet.contains(FlowsheetDataType.DIASTOLIC.getValue()) && rowTypeSet.contains(FlowsheetDataType.SYSTOLIC.getValue())) {
            // Leave one in order not to fetch data twice.
            rowTypeSet.remove(FlowsheetDataType.DIASTOLIC.getValue());
        }
        int[] filteredRowTypes = new int[rowTypeSet.size()];
        int counter = 0;
        for (int id : rowTypeSet) {
            filteredRowTypes[counter++] = id;
        }

        return filteredRowTypes;
    }

    /**
     * The cached value has the form "token&&&expiryMillis" and is used only while the current time
     * is at or before that expiry. A wrong part count or an unparsable expiry falls through to a
     * refresh. A refreshed token is cached only when its lifetime is positive. An empty result
     * means no token could be obtained.
     */
    private String retrieveAccessToken() {
        String accessToken = "";
        String cached = ThisDevice.readGoogleFitAccessToken(_linkId);
        if (!WPString.isNullOrWhiteSpace(cached)) {
            String[] parts = cached.split("&&&");
            if (parts.length == 2) {
                try {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long validUntil = Long.parseLong(parts[1]);
                    if (currentTime <= validUntil) {
                        accessToken = parts[0];
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        if (WPString.isNullOrWhiteSpace(accessToken)) {
            GoogleFitTokens tokens = GoogleFitDataFetcher.fetchAccessToken(_clientId, _clientSecret, _refreshToken);
            accessToken = tokens.getAccessToken();
            if (!WPString.isNullOrWhiteSpace(accessToken) && tokens.getAccessTokenExpireIn() > 0) {
                GoogleFitService.writeGoogleFitAccessToken(_context, _linkId, accessToken, tokens.getAccessTokenExpireIn());
            }
        }

        return accessToken;
    }

    /**
     * Seconds are always zeroed and milliseconds are kept. With adjustToMinute set, hour and
     * minute are also zeroed, so a point taken at 14:37:52 is dated 00:00 that day instead of
     * 14:37:00. Only readings without that flag keep the origin data source id.
     */
    private FlowsheetReading newFlowsheetReading(int typeId, long taken, String origin, boolean adjustToMinute) {
        FlowsheetReading result  = new FlowsheetReading();
        result.setExternalSource(FlowsheetReadingExternalSource.GOOGLE_FIT);
        result.setDataType(typeId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taken);
        if (adjustToMinute) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        }
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        result.setInstantTaken(calendar.getTime());

        result.setRowValueType(FlowsheetRowValueType.NUMERIC);
        if (!adjustToMinute && !WPString.isNullOrWhiteSpace(origin)) {
            result.setOriginDataSourceId(WPString.trimmedString(origin));
        }

        return result;
    }

    /**
     * Returns the readings for one type between startTime and endTime, or only the changes after
     * pageToken when one is given. It returns an empty list when the type has no Google Fit value
     * type or no access token is available.
     */
    private List<FlowsheetReading> fetchGoogleFitData(Date startTime, Date endTime, int typeId, String pageToken) {
        List<FlowsheetReading> result = new ArrayList<>();
        FlowsheetDataType type = FlowsheetDataType.toDataType(typeId);
        if (type.getGoogleFitValueType() == null) {
            return result;
        }
        String typeString = type.name();
        String accessToken = retrieveAccessToken();
        if (WPString.isNullOrWhiteSpace(accessToken)) {
            postAuthFailNotification(typeString);
            return result;
        }
        MyHealthDebugLog.getInstance().debugTrackMyHealth("fetchGoogleFitData() type: " + typeString
                + ", from " + startTime + " ~ " + endTime);

        // On a first fetch for a type, the initial page token is recorded so that the next sync
        // can ask for changes only; an entry set earlier in this run is kept.
        if (WPString.isNullOrWhiteSpace(pageToken) && !_pageTokenMap.containsKey(typeId)) {
            _pageTokenMap.put(typeId, GoogleFitPageToken.getInitPageToken());
        }

        // Per-link, per-type flag in Storage: the first auth failure sets it, a second one in a
        // row clears it and posts the failure, and any non-empty response clears it.
        String retries = _linkId + typeId + "RandomFail";
        String fetchedData = "";
        try {
            fetchedData = GoogleFitDataFetcher.fetchGoogleFitData(accessToken, startTime, endTime, typeId, pageToken);
        } catch (GoogleAuthException gae) {
            // Only report the failure when it happens twice in a row.
            if (Storage.getApplicationBoolean(retries, false)) {
                Storage.setApplicationBoolean(retries, false);
                postAuthFailNotification(typeString);
            } else {
                Storage.setApplicationBoolean(retries, true);
            }
        } catch (Exception e) {
            // Other failures yield no data.
        }
        // After a failure or an empty response, the last reading time is not updated.
        if (WPString.isNullOrWhiteSpace(fetchedData)) {
            return result;
        }
        Storage.setApplicationBoolean(retries, false);

        boolean aggregateSum = (type == FlowsheetDataType.DISTANCE_WALKING_RUNNING);
        boolean addAcrossDays = (type == FlowsheetDataType.STEP_COUNT);
        boolean isSystolic = (type == FlowsheetDataType.SYSTOLIC);

        // Starts from the stored value and rises to the newest point kept, so the saved value
        // never falls below the one stored before this call.
        long lastTime = getLastReadingTime(_linkId, typeId);
        // Sentinels for the time span of paged distance or step points; sumTagEndTime above zero
        // later shows that at least one such point was seen.
        long sumTagStartTime = Long.MAX_VALUE;
        long sumTagEndTime = 0;

        try {
            JSONObject json = new JSONObject(fetchedData);
            if (json.has("nextPageToken")) {
                // update next page token
                String nextPageToken = json.getString("nextPageToken");
                if (!WPString.isNullOrWhiteSpace(nextPageToken)) {
                    _pageTokenMap.put(typeId, nextPageToken);
                }
            }

            JSONArray dataArray = null;
            int length = 0;
            // Either array name is accepted; with neither, an empty list returns and the last
            // reading time is not saved.
            if (json.has("point")) {
                dataArray = json.getJSONArray("point");
                length = dataArray.length();
            } else if (json.has("insertedDataPoint")) {
                dataArray = json.getJSONArray("insertedDataPoint");
                length = dataArray.length();
            }
            if (dataArray == null) {
                return result;
            }

            // The last reading added to the result (or summed into).
            FlowsheetReading reading = null;

            for (int i = 0; i < length; ++i) {
                JSONObject obj = dataArray.getJSONObject(i);
                // Dropping the last six digits turns nanoseconds into milliseconds, so
                // "1700000000123456789" becomes 1700000000123; strings of six characters or fewer
                // are skipped.
                String endTimeString = obj.getString("endTimeNanos");
                if (endTimeString.length() <= 6) {
                    continue;
                }
                long taken = Long.parseLong(endTimeString.substring(0, endTimeString.length() - 6));
                // skip data before startTime.
                if (taken < startTime.getTime()) {
                    continue;
                }
                lastTime = Math.max(lastTime, taken);
                // With a page token, distance and step points are not converted; only their time
                // span is noted so that whole days can be fetched again below.
                if ((aggregateSum || addAcrossDays) && !WPString.isNullOrWhiteSpace(pageToken)) {
                    // check how much time span the request covers,
                    // only remember the start/end time.
                    sumTagStartTime = Math.min(sumTagStartTime, taken);
                    sumTagEndTime = Math.max(sumTagEndTime, taken);
                    continue;
                }

                JSONArray valueArray = obj.getJSONArray("value");
                int valueLength = valueArray.length();
                if (valueLength <= 0) {
                    continue;
                }
                // Diastolic fetched on its own takes the second entry of a blood pressure point.
                JSONObject value = valueArray.getJSONObject(type == FlowsheetDataType.DIASTOLIC ? 1 : 0);
                String originId = obj.getString("originDataSourceId");

                // Holds the last reading added or summed into, so same-day points can be merged
                // into it.
                FlowsheetReading previous = reading;
                // For step count and distance, the daily flag dates the reading at the start of
                // its day and drops the origin id.
                reading = newFlowsheetReading(typeId, taken, originId, (aggregateSum || addAcrossDays));
                if (type.getGoogleFitValueType() == GoogleFitValueType.INTEGER_VALUE) {
                    int val = value.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                    // The converted value is cast to int, which drops any fraction.
                    val = (int) type.googleFitToCache(val, _unitMap.get(type.getValue()));
                    reading.setNumericValue(val);

                    // Sum up the step count within a day.
                    if (addAcrossDays && previous != null && isSameDay(previous, reading)) {
                        previous.setNumericValue(previous.getNumericValue() + reading.getNumericValue());
                        reading = previous;
                    } else {
                        result.add(reading);
                    }
                } else if (type.getGoogleFitValueType() == GoogleFitValueType.FLOAT_POINT_VALUE) {
                    double val = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                    String unit = _unitMap.get(type.getValue());
                    reading.setNumericValue(type.googleFitToCache(val, unit));
                    // Sum up the distance within a day.
                    if (aggregateSum && previous != null && isSameDay(previous, reading)) {
                        previous.setNumericValue(previous.getNumericValue() + reading.getNumericValue());
                    } else {
                        result.add(reading);
                        previous = reading;
                    }

                    // A systolic point's second value is added as its own diastolic reading, with
                    // the same time and origin but converted by DIASTOLIC using systolic's unit.
                    if (isSystolic) {
                        value = valueArray.getJSONObject(1);
                        val = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());

                        double diastolicValue = FlowsheetDataType.DIASTOLIC.googleFitToCache(val, unit);
                        FlowsheetReading diastolic = newFlowsheetReading(
                                FlowsheetDataType.DIASTOLIC.getValue(), taken, originId, false);
                        diastolic.setNumericValue(diastolicValue);
                        result.add(diastolic);
                    }
                    // Resets reading to the systolic or summed reading, never the diastolic one.
                    reading = previous;
                } else {
                    // Other value types produce no reading.
                    reading = previous;
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, readings parsed so far are returned and both the refetch and the
            // last-reading-time update are skipped.
            return result;
        }

        // For distance or step count fetched by page token, fetch the whole days
        // covered again so that the daily sums are complete.
        if ((aggregateSum || addAcrossDays) && sumTagEndTime > 0) {
            Date fetchStart = WPDate.getBeginningOfDay(new Date(sumTagStartTime));
            Date fetchEnd = WPDate.getEndOfDay(new Date(sumTagEndTime));
            result.addAll(fetchGoogleFitData(fetchStart, fetchEnd, typeId, ""));
        }
        // Set lastTime to prevent repeated reading.
        setLastReadingTime(_linkId, typeId, lastTime);

        return result;
    }

    private boolean isSameDay(FlowsheetReading reading1, FlowsheetReading reading2) {
        // Compares the instants of the two readings, which the daily flag has already moved to the
        // start of the day.
        return WPDate.isSameDay(reading1.getInstantTaken(), reading2.getInstantTaken());
    }

    private void postAuthFailNotification(String type) {
        MyHealthDebugLog.getInstance().debugTrackMyHealth("fetchGoogleFitData() type: " + type + " failed!");

        // Besides logging, cancels the scheduled Google Fit job.
        new GoogleFitJobScheduler(_context).cancelJobScheduler();
    }

    static long getLastReadingTime(String link, int rowType) {
        // Time in milliseconds of the newest reading kept, or 0 when none has been stored.
        return Storage.getApplicationLong(getLastReadingTimeKey(link, rowType), 0);
    }

    private void setLastReadingTime(String link, int rowType, long time) {
        Storage.setApplicationLong(getLastReadingTimeKey(link, rowType), time);
    }

    private static String getLastReadingTimeKey(String link,int rowType) {
        // Link "A1" with row type 3 gives "Last ReadingA13".
        return "Last Reading" + link + rowType;
    }

    static long getLastSyncTime(String link) {
        // Milliseconds at the end of the last doInBackground that got past the input check, or 0
        // when none has run for this link.
        return Storage.getApplicationLong(getLastSyncTimeKey(link), 0);
    }

    private void setLastSyncTime(String link, long time) {
        Storage.setApplicationLong(getLastSyncTimeKey(link), time);
    }

    private static String getLastSyncTimeKey(String link) {
        return "Last Sync" + link;
    }

}
