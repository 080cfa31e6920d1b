/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network. A missing service or no active network both count as not connected.
 */
package epic.mychart.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public abstract class WPNetwork
{
    /**
     * @return the active network, or null when there is none
     */
    public static NetworkInfo getNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null here, which isConnectedToNetwork treats as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * @return true when a network is active and connected
     */
    public static boolean isConnectedToNetwork(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
