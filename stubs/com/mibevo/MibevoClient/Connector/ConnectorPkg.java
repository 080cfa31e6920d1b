// Stands in for the missing video SDK: the package-level set-up of the video library. The real one
// loads the native library; the stand-in needs none and only keeps the UI context.
package com.mibevo.MibevoClient.Connector;

public class ConnectorPkg {

    private static boolean initialized;
    private static Object applicationUIContext;

    public static synchronized boolean initialize() {
        initialized = true;
        return initialized;
    }

    /** The activity the conference shows in, or null when it goes away. */
    public static synchronized void setApplicationUIContext(Object context) {
        applicationUIContext = context;
    }
}
