/*
 * Keeps a session alive during a video visit: the service runs in the foreground with a
 * notification that reopens MibevoVisitActivity, and a repeating handler task refreshes the device
 * timestamp and asks for a new ticket once DeviceTimer reports it is getting old. onCreate builds
 * the channel and schedules the first run, onStartCommand goes foreground, and onDestroy ends the
 * loop.
 */
package epic.mychart.telemedicine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import epic.mychart.android.library.R;
import epic.mychart.telemedicine.mibevo.MibevoVisitActivity;
import epic.mychart.utilities.DeviceTimer;

public class StayLoggedInService extends Service
{
    private static final String VIDEO_NOTIFICATION_CHANNEL_ID = "video_notification_channel_id";
    private static final String VIDEO_NOTIFICATION_CHANNEL_NAME = "Video visit notification";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The channel this notification needs is created in onCreate, which runs before the first
        // onStartCommand; START_NOT_STICKY means the system does not recreate the service after
        // killing it.
        startForeground(R.id.VideoCallNotification, buildNotification());
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        createNotificationChannel();
        // A timeout of 600 gives a refresh every 300 in the same units; a result of zero or less
        // leaves the loop unscheduled.
        timeout = DeviceTimer.getDeviceTimeout() / 2; // half of the timeout
        if(timeout > 0)
        {
            handler.postDelayed(runnable, timeout);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The runnable reposts itself, so removing it here is the only thing that stops the loop.
        handler.removeCallbacks(runnable);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private void createNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            NotificationChannel channel = new NotificationChannel(VIDEO_NOTIFICATION_CHANNEL_ID, VIDEO_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification()
    {
        Intent notificationIntent = new Intent(this, MibevoVisitActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // activity.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, VIDEO_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.launchericon)
            .setContentTitle(getResources().getString(R.string.app_name))
            .setContentText(getResources().getString(R.string.video_visit_notification_msg))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build();
    }

    /**
     * Bound to the looper of the thread that constructs the service, so every run happens on that
     * thread.
     */
    private final Handler handler = new Handler();
    private long timeout = 0;
    private final Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Refresh the device timestamp
            DeviceTimer.setDeviceTimestamp();
            // See if the ticket needs to be renewed
            if (DeviceTimer.isTicketGettingOld())
            {
                DeviceTimer.requestNewTicket(null);
            }
            // Reuses the interval computed in onCreate, so runs repeat until onDestroy removes
            // them.
            handler.postDelayed(this, timeout);
        }
    };
}
