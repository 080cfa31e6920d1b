/*
 * Placeholder written by helper h4 so that StubServers compiles; the helper that owns this
 * replacement (OrionService) replaces this file with the real service.
 */
package replacement;

import com.sun.net.httpserver.HttpServer;

public final class OrionService {

    private OrionService() {
    }

    public static void register(HttpServer server) {
        // Placeholder: no paths yet.
    }
}
