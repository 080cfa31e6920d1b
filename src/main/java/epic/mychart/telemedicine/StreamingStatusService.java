/*
 * Sends a video stream status to the server: each start reads the status, key and dat extras and
 * posts them to Telemedicine/SetStreamingStatus in the background, then stops for that start id.
 */
package epic.mychart.telemedicine;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

public class StreamingStatusService extends Service
{
    public static final String EXTRAS_STREAMINGSTATUS = "streamingstatusvalue";
    public static final String EXTRAS_STREAMINGKEY = "streamingstatusvideokey";
    public static final String EXTRAS_STREAMINGDAT = "streamingstatusdat";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        super.onStartCommand(intent, flags, startId);
        Bundle extras = intent.getExtras();
        // getInt yields 0 when the extra is absent; the value is posted as decimal text, e.g. 2
        // becomes "2".
        int value = extras.getInt(EXTRAS_STREAMINGSTATUS);
        String dat = extras.getString(EXTRAS_STREAMINGDAT);
        String key = extras.getString(EXTRAS_STREAMINGKEY);

        // Completion and failure only stop this start of the service, and no dialog is shown.
        WPAsyncTask task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // stopSelf(startId) stops the service only if startId is the latest start, so an
                // earlier post finishing does not cut off a later one.
                StreamingStatusService.this.stopSelf(startId);
            }
            @Override
            public void onTaskFailed(WPCallInformation callInformation) throws Throwable
            {
                StreamingStatusService.this.stopSelf(startId);
            }
        });
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2013_Service);
        task.post("Telemedicine/SetStreamingStatus", WPTelemedicineUtils.streamingStatusXML(dat, key, Integer.toString(value)), true);

        // If the process dies before stopSelf, the intent is redelivered and the post is retried.
        return START_REDELIVER_INTENT;
    }
}
