import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the webapp with its own web.xml in an embedded Jetty on a free port,
 * and requests to it.
 */
class Webapp
{
    static Server start () throws Exception
    {
        Server server = new Server (0);
        server.setHandler (new WebAppContext ("001_part/src/main/webapp", "/"));
        server.start ();
        return server;
    }

    static int port (Server server)
    {
        return ((ServerConnector) server.getConnectors ()[0]).getLocalPort ();
    }

    /** Returns the status line's code and the body of a GET. */
    static String get (Server server, String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)
            new URL ("http://localhost:" + port (server) + path).openConnection ();
        InputStream in = c.getResponseCode () < 400 ? c.getInputStream () : c.getErrorStream ();
        return c.getResponseCode () + " " + new Scanner (in, "UTF-8").useDelimiter ("\\A").next ();
    }
}
