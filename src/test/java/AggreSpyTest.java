/*
 * Drives AggreSpy in an embedded server set up by the webapp's web.xml and checks its HTML, PDML,
 * AGML and target metadata output against this JVM's own metrics. It then feeds the served AGML to
 * tarmeta in a child JVM. A second test checks how the interval parameter picks one of three
 * subscribers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import oracle.dms.monitor.Directory;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

/** AggreSpy through web.xml watching its own server, and tarmeta on the AGML it serves. */
public class AggreSpyTest
{
    @Test
    public void aggreSpyAndTarmetaShowTheTargets () throws Exception
    {
        Server server = Webapp.start ();
        String target = "Servlet:" + ProcessHandle.current ().pid ();
        String page = Webapp.get (server, "/dms/AggreSpy");
        assertTrue (page, page.contains ("<H1>DMS: IAS (" + Webapp.port (server) + ")</H1>\n<H3>/" + target
                                         + "/JVM [JVM]</H3>") && page.contains ("<TD>upTime</TD>"));
        String pdml = Webapp.get (server, "/dms/AggreSpy?format=xml&interval=long");
        assertTrue (pdml, pdml.contains ("<pdml name=\"IAS\" id=\"" + Webapp.port (server) + "\">\n<noun name=\""
                                         + target + "\">\n<noun name=\"JVM\" type=\"JVM\">"));
        // A second identical request must give the same PDML.
        assertEquals (pdml, Webapp.get (server, "/dms/AggreSpy?format=xml&interval=long"));
        String agml = Webapp.get (server, "/dms/AggreSpy?format=agml&description=true");
        assertTrue (agml, agml.matches ("(?s)200 <\\?xml version=\"1.0\"\\?>\n<agml name=\"IAS\" host=\"localhost\" port=\"\\d+\" "
            + "mount=\"dms\">\n<table name=\"JVM\">\n<row name=\"" + target + ":JVM\">\n<column name=\"freeMemory\" "
            + "units=\"KB\" description=\"Free memory of the JVM\">\\d+</column>.*"));
        String meta = Webapp.get (server, "/dms/AggreSpy?format=targetmetadata&name=JVM");
        assertTrue (meta, meta.startsWith ("200 Table: JVM\n    freeMemory  KB  Free memory of the JVM\n"));
        // An unknown table name still answers 200, but with an empty body.
        assertEquals ("200 ", Webapp.get (server, "/dms/AggreSpy?format=targetmetadata&name=Other"));
        server.stop ();
        // Stopping the server must leave the directory root with no children.
        assertEquals (0, Directory.getRootNode ().getChildren ().size ());

        File file = File.createTempFile ("agml", ".xml");
        // substring(4) drops the "200 " status prefix so tarmeta reads plain AGML, and its output
        // must match the served metadata body with exit code 0.
        Files.write (file.toPath (), agml.substring (4).getBytes ());
        assertEquals ("0 " + meta.substring (4), Webapp.run ("tarmeta", file.getPath (), "JVM"));
        assertTrue (Webapp.run ("tarmeta").startsWith ("1 Usage: java tarmeta"));
        assertTrue (Webapp.run ("tarmeta", file + ".none").startsWith ("1 java.io.FileNotFoundException"));
        assertEquals ("1 oracle.dms.aggregator.TargetMetaDataException: Not AGML: project\n",
                      Webapp.run ("tarmeta", "pom.xml"));
    }

    @Test
    public void refreshIntervalPicksTheSubscriber ()
    {
        // Per these pairs, long maps to 1, medium in any case to 2, and short, unknown or missing
        // text to 3; numbers split at 405000 and 45000, so 45000 gives 2 and 44999 gives 3.
        String[] values = {null, "long", "Medium", "short", "x", "405000", "45000", "44999"};
        int[] expected = {3, 1, 2, 3, 3, 1, 2, 3};
        for (int i = 0; i < values.length; i++) {
            final String value = values[i];
            // The proxy answers every method call with value, so whichever parameter the request
            // reads carries it.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance (getClass ().getClassLoader (),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> value);
            assertEquals (value, expected[i], new AggreServletRequest (request).getRefreshInterval ());
        }
    }
}
