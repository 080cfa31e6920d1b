/*
 * Initializes the native connector library at most once per process by keeping a static flag. If
 * initialization fails, it logs and throws a RuntimeException, and the flag stays false, so a
 * later call tries again.
 */
package epic.mychart.telemedicine.mibevo;

import android.util.Log;

import com.mibevo.MibevoClient.Connector.ConnectorPkg;

public class MibevoConnectorManager {
    private static final String TAG = MibevoConnectorManager.class.getSimpleName();
    /* Flag to indicate whether the connector has been initialized */
    private static boolean mConnectorInitialized = false;

    public static void initConnectorPkg() {
        if (!mConnectorInitialized) {
            if (ConnectorPkg.initialize()) { // Initialize library
                mConnectorInitialized = true;
            } else {
                Log.e(TAG, "ConnectorPkg.initialize() failed!");
                throw new RuntimeException();
            }
        }
    }
}
