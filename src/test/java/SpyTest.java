/*
 * Starts the webapp once with the DMSRecorder publisher configured through system properties. It
 * then checks Spy's HTML and PDML output and request rules, DMSDump's page and file output, and
 * the file the recorder writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-process jobs: Spy, DMSDump and the DMSRecorder publisher, through web.xml. */
public class SpyTest
{
    static Server server;
    static File recorded;

    @BeforeClass
    public static void start () throws Exception
    {
        recorded = File.createTempFile ("dmsrecorder", ".txt");
        // Set before the server starts; DMSProperties prefers system properties, so these settings
        // win over dms.properties.
        System.setProperty ("oracle.dms.publishers", "DMSRecorder");
        System.setProperty ("oracle.dms.DMSRecorder.file", recorded.getPath ());
        System.setProperty ("oracle.dms.DMSRecorder.interval", "1");
        System.setProperty ("oracle.dms.DMSRecorder.append", "false");
        server = Webapp.start ();
    }

    @AfterClass
    public static void stop () throws Exception
    {
        server.stop ();
    }

    @Test
    public void spyShowsTheJvmMetrics () throws Exception
    {
        String page = Webapp.get (server, "/dms/Spy");
        assertTrue (page, page.startsWith ("200 <HTML>"));
        for (String m : new String[] {"freeMemory", "totalMemory", "activeThreads", "upTime"})
            assertTrue (m, page.contains ("<TD>" + m + "</TD><TD>"));
        // select keeps only the named metric and the nouns from it up to the root, so totalMemory
        // must not appear.
        String xml = Webapp.get (server, "/dms/Spy?format=pdml&name=/JVM/freeMemory");
        assertTrue (xml, xml.matches ("(?s)200 <\\?xml.*<pdml name=\"Servlet\" id=\"\\d+\">\n"
            + "<noun name=\"JVM\" type=\"JVM\">\n<metric name=\"freeMemory\" units=\"KB\">\\d+</metric>.*"));
        assertFalse (xml.contains ("totalMemory"));
    }

    @Test
    public void spyRequestRules () throws Exception
    {
        // Descriptions show only when set to true, while units and values show unless set to
        // false, so the element has only a description.
        assertTrue (Webapp.get (server, "/dms/Spy?format=xml&description=true&units=false&value=false")
            .contains ("<metric name=\"upTime\" description=\"Time since the JVM started\"></metric>"));
        // The parent type JVM is in the noun types and starts with JV, so upTime passes both
        // checks; Other and X each drop it.
        assertTrue (Webapp.get (server, "/dms/Spy?nountype=JVM&typefilter=JV").contains ("upTime"));
        assertFalse (Webapp.get (server, "/dms/Spy?nountype=Other").contains ("upTime"));
        assertFalse (Webapp.get (server, "/dms/Spy?typefilter=X").contains ("upTime"));
        // From the root only leaf children are taken, and the root holds nouns, so upTime is gone.
        assertFalse (Webapp.get (server, "/dms/Spy?descendants=false").contains ("upTime"));
        // upTime is a leaf directly under /JVM, so it shows even when only leaf children are
        // taken.
        assertTrue (Webapp.get (server, "/dms/Spy?name=/JVM&recurse=false").contains ("upTime"));
        // An unknown name or operation makes select throw, which is answered with 500.
        assertTrue (Webapp.get (server, "/dms/Spy?name=/nothing").startsWith ("500"));
        assertTrue (Webapp.get (server, "/dms/Spy?operation=bogus").startsWith ("500"));
    }

    @Test
    public void dumpShowsAndWritesTheTree () throws Exception
    {
        assertTrue (Webapp.get (server, "/dms/DMSDump").contains ("/JVM\n    freeMemory "));
        assertTrue (Webapp.get (server, "/dms/DMSDump?pretty=false").contains ("\n/JVM/upTime "));
        String page = Webapp.get (server, "/dms/DMSDump?file=dmsdump.txt");
        // Takes the quoted path that follows "DMS dump file:" on the page.
        String file = page.replaceAll ("(?s).*DMS dump file: '([^']*)'.*", "$1");
        assertTrue (file, file.endsWith (File.separator + "dmsdump.txt"));
        String dump = new String (Files.readAllBytes (new File (file).toPath ()));
        assertTrue (dump, dump.matches ("(?s)# DMS dump .*\n/JVM\n    freeMemory \\d+ KB\n.*"));
        File outside = File.createTempFile ("dmsdump", ".txt");
        // Absolute paths and paths climbing out with ../ are refused with 500, and the file must
        // stay empty.
        assertTrue (Webapp.get (server, "/dms/DMSDump?file=" + outside).startsWith ("500"));
        assertTrue (Webapp.get (server, "/dms/DMSDump?file=../" + outside.getName ()).startsWith ("500"));
        assertEquals (0, outside.length ());
    }

    @Test
    public void recorderKeepsTheLatestDump () throws Exception
    {
        // With append false, the file must hold exactly one dump header; split leaves one more
        // part than there are headers.
        Thread.sleep (2500);
        String dump = new String (Files.readAllBytes (recorded.toPath ()));
        assertEquals (dump, 1, dump.split ("# DMS dump").length - 1);
        assertTrue (dump, dump.contains ("    upTime "));
    }
}
