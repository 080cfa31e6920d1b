package epic.mychart.utilities;

import android.os.Handler;
import android.os.SystemClock;

import epic.mychart.customactivities.PostLoginMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.open.IWPOnAuthorized;
import epic.mychart.open.IWPTimeOutListener;

/**
 * Handles timing out the user's session and renewing the ticket.
 * <p>
 * Note: stopTimer(activity) only stops the timer when called with the activity that started it;
 * stopTimer() stops it regardless.
 */
public final class DeviceTimer
{
    // region Constants

    /**
     * The interval in milliseconds of the callback cycle that checks for device timeout and ticket age.
     * 
     */
    static private final long CALLBACK_INTERVAL = 30000;

    // endregion

    // region Fields

    /**
     * The device-timeout value, in milliseconds, used for the user logged in at this time. [read/write]
     */
    static private long deviceTimeout;

    /**
     * The ticket-timeout value, in milliseconds. [read/write]
     * <p>
     * Note: A new ticket is requested once half of this period has passed.
     */
    static private long ticketTimeout;

    /**
     * The timer handler used to manage timing out the user session.
     */
    static private Handler timerHandler = new Handler();

    /**
     * The activity that started the timer; it is logged out when the device times out.
     */
    static private PostLoginMyChartActivity topActivity;

    /**
     * The elapsed real time of the last activity, in milliseconds, or -1 if not set. [read/write]
     */
    static private long activityTimestamp = -1;

    /**
     * The listener notified when the device times out.
     */
    static private IWPTimeOutListener timeOutListener = null;

    static private final Runnable deviceTimerChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (isDeviceTimedOut())
            {
                /// kick out from the app if the user has not responded
                try {
                    topActivity.doLogout(false);
                } catch (Exception e) {
                    // the app is already logged out or something. just go...
                }

                if (timeOutListener != null)
                    timeOutListener.didTimeOut();
            }
            else
            if (isTicketGettingOld())
            {
                /// renew the ticket
                requestNewTicket(timeOutListener);
            }

            // unconditionally re-run the checker after the defined interval
            timerHandler.removeCallbacks(deviceTimerChecker);
            timerHandler.postDelayed(deviceTimerChecker, CALLBACK_INTERVAL);
        }
    };

    // endregion

    // region Accessors

    /**
     * Prevents instantiating a new Timer object.
     */
    private DeviceTimer()
    {
    }

    // endregion

    // region Device timer

    /**
     * Tests whether the device timeout interval has passed.
     *
     * @return true if the remaining time to device timeout is negative.
     */
    static public final boolean isDeviceTimedOut()
    {
        return millisToDeviceTimeout() < 0;
    }


    /**
     * Gets the positive remaining time to device timeout, in milliseconds.
     *
     * @return The remaining milliseconds before time out; defaults to -1 if nothing is set.
     */
    static public long millisToDeviceTimeout()
    {
        long msRunning = millisRunning();
        if (msRunning == -1) return -1;

        return deviceTimeout - msRunning;
    }


    /**
     * Gets the positive milliseconds running since last activity.
     * @return The milliseconds since last activity; returns -1 if no activity time is available.
     */
    static private long millisRunning()
    {
        // get the time of last activity in real time
        long ms = millisLastActivity();
        if (ms == -1) return -1;

        // subtract the last activity time from the current system time and return
        return (SystemClock.elapsedRealtime() - ms);
    }


    /**
     * Gets the activity timestamp either from the local field, or from storage.
     * @return The milliseconds of the time of the last activity.
     */
    static private long millisLastActivity()
    {
        // if the local time was set, return that, else return the stored device timestamp
        return activityTimestamp >= 0 ? activityTimestamp : Storage.getDeviceTimestamp();
    }


    /**
     * Marks the device as timed out by clearing all the timestamps.
     */
    static public final void setDeviceTimedOut()
    {
        clearAllTimeStamps();
    }

    // endregion

    // region Ticket timer

    /**
     * Tests whether the ticket should be renewed.
     *
     * @return true if the ticket age is unknown or more than half of the ticket timeout.
     */
    static public boolean isTicketGettingOld()
    {
        long msTicketAge = millisTicketAge();

        // return true if the age is not-available yet, or we are past halfway in age
        // return false if the age has not passed halfway yet
        return msTicketAge == -1 || msTicketAge > ticketTimeout / 2;
    }


    /**
     * Gets the positive remaining time to ticket timeout, in milliseconds.
     *
     * @return The remaining milliseconds before time out; defaults to -1 if nothing is set.
     */
    static public long millisToTicketExpiration()
    {
        long msTicketAge = millisTicketAge();
        if (msTicketAge == -1) return -1;

        return ticketTimeout - msTicketAge;
    }


    /**
     * Gets the positive milliseconds since last ticket request.
     * @return The milliseconds since the last ticket; returns -1 if no ticket time is stored.
     */
    static private long millisTicketAge()
    {
        // get the time of last ticket
        long ms = millisLastTicket();
        if (ms == -1) return -1;

        // subtract the last ticket time from the current system time and return
        return (SystemClock.elapsedRealtime() - ms);
    }


    /**
     * Gets the ticket timestamp from storage.
     * @return The milliseconds of the time of the last ticket reception.
     */
    static private long millisLastTicket()
    {
        // return the time of the last ticket reception
        return Storage.getTicketTimestamp();
    }


    /**
     * Requests a new ticket and updates the ticket timestamp on success.
     *
     * @param listener Notified whether a new ticket was received; may be null.
     */
    static public final void requestNewTicket(final IWPOnAuthorized listener)
    {
        // ask for a new ticket using immediate call
        new WPAsyncTask<String>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String results)
            {
                // update the stored timestamp of the ticket
                setTicketTimestamp();

                // report success to the coordinate that subscribed
                if (listener != null)
                    listener.didGetNewTicket(true);
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInfo)
            {
                // report failure to the coordinate that subscribed
                if (listener != null)
                    listener.didGetNewTicket(false);
            }

        }).get("updateTicket", false);
    }

    // endregion

    // region Timestamp setters and clearers

    /**
     * Sets the device timestamp to the current milliseconds on this device and clears the activity timestamp.
     */
    static public final void setDeviceTimestamp()
    {
        Storage.setDeviceTimestamp(SystemClock.elapsedRealtime());
        // refresh activity stamp
        clearActivityTimestamp();
    }


    /**
     * Sets the ticket timestamp to the current milliseconds on this device.
     */
    static public final void setTicketTimestamp()
    {
        Storage.setTicketTimestamp(SystemClock.elapsedRealtime());
    }


    /**
     * Sets the activity timestamp to the current milliseconds on this device.
     */
    static public final void setActivityTimestamp()
    {
        activityTimestamp = SystemClock.elapsedRealtime();
    }


    /**
     * Clears the device timestamp value in the storage.
     */
    static public final void clearDeviceTimestamp()
    {
        Storage.setDeviceTimestamp(-1);
    }


    /**
     * Clears the ticket timestamp value in the storage.
     */
    static public final void clearTicketTimestamp()
    {
        Storage.setTicketTimestamp(-1);
    }


    /**
     * Clears the device activity timestamp, and clears the accompanied device and ticket timestamps.
     */
    static public final void clearAllTimeStamps()
    {
        // clear all the timestamps for our logged-out state
        clearActivityTimestamp();
        clearDeviceTimestamp();
        clearTicketTimestamp();
    }

    // endregion

    // region Activity timer handlers

    /**
     * Starts the timer and associates the given activity.
     * @param activity The activity that is allowed to stop this timer.
     */
    static public final void startTimer(PostLoginMyChartActivity activity)
    {
        // remember the starting activity
        setTopActivity(activity);

        // clear the stored value from last stopped activity on this timer
        clearActivityTimestamp();

        // record the start of the session in storage
        setDeviceTimestamp();

        // run the check right away; it reschedules itself
        deviceTimerChecker.run();
    }


    /**
     * Stops the activity timer, given the activity was the same one that started it.
     * @param activity The activity to compare against the one that started the timer.
     */
    static public final void stopTimer(PostLoginMyChartActivity activity)
    {
        // ensure the same activity that started the timer is calling this
        if (topActivity == activity)
        {
            //stop the handler
            timerHandler.removeCallbacks(deviceTimerChecker);

            //forget the activity
            setTopActivity(null);
        }
    }


    /**
     * Stops the timer forcefully, regardless of which activity started it.
     */
    static public final void stopTimer()
    {
        //stop the handler
        timerHandler.removeCallbacks(deviceTimerChecker);

        //forget the activity
        setTopActivity(null);
    }


    /**
     * Clears the local activity timestamp for this session.
     */
    static public final void clearActivityTimestamp()
    {
        // -1 means unset, so the stored device timestamp is used instead
        activityTimestamp = -1;
    }

    // endregion

    // region Auto generated accessors

    static public long getDeviceTimeout()
    {
        return deviceTimeout;
    }

    static public void setDeviceTimeout(long deviceTimeout)
    {
        // cache the timeout period value
        DeviceTimer.deviceTimeout = deviceTimeout;
    }

    static public void setTicketTimeout(long ticketTimeout)
    {
        // cache the timeout period value
        DeviceTimer.ticketTimeout = ticketTimeout;
    }

    static public void setTimeOutListener(IWPTimeOutListener timeOutListener)
    {
        // store the listener externally
        DeviceTimer.timeOutListener = timeOutListener;
    }

    static public final void setTopActivity(PostLoginMyChartActivity topActivity)
    {
        DeviceTimer.topActivity = topActivity;
    }

    // endregion
}
