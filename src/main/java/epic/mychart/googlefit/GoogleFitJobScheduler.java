/*
 * Keeps the Google Fit connection as the extras of one periodic JobScheduler job and runs the sync
 * from them. setupJobScheduler stores or replaces the job and cancelJobScheduler removes it. The
 * query methods read the pending job's extras, so a missing job means no one is connected. On each
 * run, SyncJobService decodes the extras, fetches readings through FetchGoogleFitDataTask and
 * posts them through GoogleFitService. Depending on the result, it then saves the new page tokens,
 * cancels the job or asks for a retry.
 */
package epic.mychart.googlefit;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import epic.mychart.general.CustomStrings;
import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The periodic background job that syncs Google Fit readings to the server. The scheduled job's
 * extras (written by GoogleFitLinksFragment) are the state of the connection: which patient is
 * signed in, the link, the refresh token, the enabled and disabled rows and the Wi-Fi setting.
 * Cancelling the job disconnects.
 */
public class GoogleFitJobScheduler
{
    /**
     * Every key carries the class prefix so it cannot clash with other keys. KEY_SKIP_INITIAL_SYNC
     * is kept in Storage, not in the job extras.
     */
    private static final String PREFIX = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#";
    private static final String KEY_SERVER_URL = PREFIX + "serverurl";
    private static final String KEY_LINK_ID = PREFIX + "linkedid";
    private static final String KEY_MULTI_ROW = PREFIX + "multirow";
    private static final String KEY_REFRESH_TOKEN = PREFIX + "refreshtoken";
    private static final String KEY_CLIENT_ID = PREFIX + "clientid";
    private static final String KEY_CLIENT_SECRET = PREFIX + "clientsecret";
    private static final String KEY_MAX_SYNC_DAYS = PREFIX + "maxsyncdays";
    private static final String KEY_ENABLED_ROWS = PREFIX + "enabledrows";
    private static final String KEY_DISABLED_ROWS = PREFIX + "disabledrows";
    private static final String KEY_WIFI_ONLY = PREFIX + "wifionly";
    private static final String KEY_DECIMALS = PREFIX + "decimals";
    private static final String KEY_UNIT = PREFIX + "unit";
    private static final String KEY_ORG_ID = PREFIX + "orgid";
    private static final String KEY_WPR_ID = PREFIX + "wprid";
    private static final String KEY_SKIP_INITIAL_SYNC = PREFIX + "skipinitialsync";

    /**
     * One fixed id, so scheduling again replaces the job, and cancel and getPendingJob find it.
     */
    private static final int JOB_ID = 0x6F17;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, so the system runs the job at most once in each
     * four-hour period.
     */
    private static final long SYNC_INTERVAL_MILLIS = 4 * 60 * 60 * 1000L;

    private final Context _context;
    private final JobScheduler _jobScheduler;

    public GoogleFitJobScheduler(Context context)
    {
        // Keeping the application context means a long-lived scheduler holds no screen.
        _context = context.getApplicationContext();
        _jobScheduler = (JobScheduler) _context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Schedules (or replaces) the periodic sync with these extras.
     */
    public void setupJobScheduler(boolean wifiOnly, PersistableBundle extras)
    {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(_context, SyncJobService.class))
                .setRequiredNetworkType(wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(SYNC_INTERVAL_MILLIS)
                .setExtras(extras)
                .build();
        _jobScheduler.schedule(job);
    }

    public void cancelJobScheduler()
    {
        _jobScheduler.cancel(JOB_ID);
    }

    private PersistableBundle getExtras()
    {
        // The pending job is the only store of the connection, so null here means no one on this
        // device is connected.
        JobInfo job = _jobScheduler.getPendingJob(JOB_ID);
        return job == null ? null : job.getExtras();
    }

    /**
     * Some patient of this device is connected to Google Fit.
     */
    public boolean hasSomePatientSignedIn()
    {
        return getExtras() != null;
    }

    /**
     * The patient shown now (same organization, same WPR id) is the one connected.
     */
    public boolean hasCurrentPatientSignedIn()
    {
        PersistableBundle extras = getExtras();
        // Both the organization and the WPR id must match, so another patient on the same device
        // does not see this link.
        return extras != null
                && Objects.equals(extras.getString(KEY_ORG_ID), CustomStrings.getOrgID())
                && Objects.equals(extras.getString(KEY_WPR_ID), Session.getWprId());
    }

    /**
     * The link id of the current patient's connection, "" when the current patient is not connected.
     */
    public String getLinkId()
    {
        // Another patient's link id is never handed out; an empty string is returned instead.
        return hasCurrentPatientSignedIn() ? getExtras().getString(KEY_LINK_ID, "") : "";
    }

    public String getRefreshToken()
    {
        return hasCurrentPatientSignedIn() ? getExtras().getString(KEY_REFRESH_TOKEN, "") : "";
    }

    public boolean isWifiOnly()
    {
        PersistableBundle extras = getExtras();
        // Stored as an int, where only 1 means Wi-Fi only. A missing job or key reads as false.
        return extras != null && extras.getInt(KEY_WIFI_ONLY, 0) == 1;
    }

    public int[] getEnabledRowTypes()
    {
        PersistableBundle extras = getExtras();
        // Null both when no job is scheduled and when the extras hold no array.
        return extras == null ? null : extras.getIntArray(KEY_ENABLED_ROWS);
    }

    public int[] getDisabledRowTypes()
    {
        PersistableBundle extras = getExtras();
        return extras == null ? null : extras.getIntArray(KEY_DISABLED_ROWS);
    }

    /**
     * Runs one background sync from the job's extras: reads the enabled rows from Google Fit and
     * posts them to the server of the link.
     */
    public static class SyncJobService extends JobService
    {
        @Override
        public boolean onStartJob(final JobParameters params)
        {
            // The job can start in a process where no screen has run, so Storage is set up before
            // it is read.
            Storage.initStorage(this);
            // A link made on the links screen is synced there first.
            if (Storage.getApplicationBoolean(KEY_SKIP_INITIAL_SYNC, false))
            {
                // Clearing the flag skips only the first run after a link. Returning false ends
                // this run with nothing pending.
                Storage.setApplicationBoolean(KEY_SKIP_INITIAL_SYNC, false);
                return false;
            }

            final PersistableBundle extras = params.getExtras();
            final String linkId = extras.getString(KEY_LINK_ID, "");
            int[] enabledRows = extras.getIntArray(KEY_ENABLED_ROWS);
            // Without a link id or enabled rows there is nothing to sync. The job stays scheduled
            // for the next period.
            if (WPString.isNullOrWhiteSpace(linkId) || enabledRows == null)
            {
                return false;
            }

            final Map<Integer, Integer> decimals = new HashMap<>();
            int[] decimalPairs = extras.getIntArray(KEY_DECIMALS);
            // Decimals are stored flat as row type and places pairs: [5, 1, 7, 0] gives {5→1,
            // 7→0}. A trailing odd value is ignored because of the i + 1 bound.
            for (int i = 0; decimalPairs != null && i + 1 < decimalPairs.length; i += 2)
            {
                decimals.put(decimalPairs[i], decimalPairs[i + 1]);
            }
            Map<Integer, String> units = new HashMap<>();
            // Units come as one string of type:unit pairs: "5:kg:7:cm" gives {5→kg, 7→cm}. A pair
            // with a non-numeric type is dropped, and an empty string gives no units.
            String[] unitParts = extras.getString(KEY_UNIT, "").split(":");
            for (int i = 0; i + 1 < unitParts.length; i += 2)
            {
                try
                {
                    units.put(Integer.parseInt(unitParts[i]), unitParts[i + 1]);
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            StringBuilder enabledRowNames = new StringBuilder();
            // Joins the names of the enabled row types with ", " for the server call.
            for (int row : enabledRows)
            {
                if (enabledRowNames.length() > 0)
                {
                    enabledRowNames.append(", ");
                }
                enabledRowNames.append(FlowsheetDataType.toDataType(row).name());
            }
            final String enabledRowsText = enabledRowNames.toString();

            // The fetch runs asynchronously, and the job stays open until one of the listener
            // paths calls jobFinished.
            new FetchGoogleFitDataTask(this, linkId, extras.getString(KEY_REFRESH_TOKEN, ""), extras.getString(KEY_CLIENT_ID, ""),
                    extras.getString(KEY_CLIENT_SECRET, ""), extras.getInt(KEY_MAX_SYNC_DAYS, 0), enabledRows, units,
                    new FetchGoogleFitDataTask.IOnFetchGoogleFitDataListener()
                    {
                        @Override
                        public void onNoData()
                        {
                            // No new readings, so the run is done and is not retried.
                            jobFinished(params, false);
                        }

                        @Override
                        public void onDataFetched(List<FlowsheetReading> readings, final Map<Integer, String> pageTokenMap)
                        {
                            GoogleFitService.addGoogleFitReadings(extras.getString(KEY_SERVER_URL), ThisDevice.id(), linkId,
                                    extras.getInt(KEY_MULTI_ROW, 0) == 1, decimals, readings, extras.getInt(KEY_WIFI_ONLY, 0) == 1,
                                    enabledRowsText, false, new GoogleFitService.IOnAddGoogleFitReadingsListener()
                                    {
                                        @Override
                                        public void onFinished(GoogleFitSyncResult result)
                                        {
                                            // Page tokens are saved only after the server has
                                            // accepted the readings, so a failed post fetches the
                                            // same changes again on the next run.
                                            if (result == GoogleFitSyncResult.SUCCESS)
                                            {
                                                for (Map.Entry<Integer, String> entry : pageTokenMap.entrySet())
                                                {
                                                    GoogleFitPageToken.setPageToken(linkId, entry.getKey(), entry.getValue());
                                                }
                                            }
                                            else if (result == GoogleFitSyncResult.DISCONNECTED)
                                            {
                                                // The server reports the link gone, so the periodic
                                                // job is cancelled, which disconnects this device.
                                                new GoogleFitJobScheduler(SyncJobService.this).cancelJobScheduler();
                                            }
                                            // Only a timeout asks the system to reschedule this
                                            // run; other results wait for the next period.
                                            jobFinished(params, result == GoogleFitSyncResult.TIMEOUT);
                                        }
                                    });
                        }
                    }).execute();
            // True tells the system the work goes on in the background until jobFinished is
            // called.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params)
        {
            // True asks the system to run an interrupted job again later.
            return true;
        }
    }
}
