/*
 * Base listener that carries the server-list row and its server from the start of a request to the
 * point where the result is handled.
 */
package epic.mychart.utilities;

import android.view.View;

import epic.mychart.prelogin.WebServer;

/**
 * A listener bound to one row of a server list: it keeps the row's view and the server the row
 * showed when the request started, so the result can be checked against what the row shows now.
 */
public abstract class WPAsyncListenerServerList<T> extends WPAsyncListener<T> {
    protected final View v;
    protected final WebServer server;

    /**
     * Both values are stored as given, with no null check. The fields are final, so a listener
     * always compares against the row and server it was created with.
     */
    public WPAsyncListenerServerList(View v, WebServer server) {
        this.v = v;
        this.server = server;
    }
}
