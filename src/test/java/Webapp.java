import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the webapp with its own web.xml in an embedded Jetty, requests to it,
 * and the command-line tools in child JVMs.
 */
class Webapp
{
    static Server start (int port) throws Exception
    {
        Server server = new Server (port);
        server.setHandler (new WebAppContext ("src/main/webapp", "/"));
        server.start ();
        return server;
    }

    static Server start () throws Exception
    {
        return start (0);
    }

    /** Serves the webapp on the port given, in a child JVM. */
    public static void main (String[] args) throws Exception
    {
        start (Integer.parseInt (args[0])).join ();
    }

    /** Starts main in a child JVM and waits until it answers. */
    static Process serve (int port) throws Exception
    {
        Process p = java (System.getProperty ("java.class.path"), "Webapp", "" + port)
            .redirectOutput (ProcessBuilder.Redirect.DISCARD).start ();
        while (!get (port, "/dms/Spy").startsWith ("200"))
            Thread.sleep (200);
        return p;
    }

    static int port (Server server)
    {
        return ((ServerConnector) server.getConnectors ()[0]).getLocalPort ();
    }

    static String get (Server server, String path) throws Exception
    {
        return get (port (server), path);
    }

    /** Returns the status code and the body of a GET, or "-1" when nothing answers. */
    static String get (int port, String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)
            new URL ("http://localhost:" + port + path).openConnection ();
        try {
            InputStream in = c.getResponseCode () < 400 ? c.getInputStream () : c.getErrorStream ();
            return c.getResponseCode () + " " + new String (in.readAllBytes ());
        } catch (java.net.ConnectException e) {
            return "-1";
        }
    }

    static ProcessBuilder java (String classPath, String... args)
    {
        List<String> cmd = new ArrayList<> (Arrays.asList
            (System.getProperty ("java.home") + "/bin/java", "-cp", classPath));
        cmd.addAll (Arrays.asList (args));
        return new ProcessBuilder (cmd).redirectErrorStream (true);
    }

    /** Runs a tool as a user does, on target/classes; returns its exit code and output. */
    static String run (String... args) throws Exception
    {
        Process p = java ("target/classes", args).start ();
        String out = new String (p.getInputStream ().readAllBytes ());
        return p.waitFor () + " " + out;
    }
}
