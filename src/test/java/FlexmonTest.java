/*
 * Checks flexmon's listing, monitoring, aggregation and error handling through its exit code and
 * output. In this JVM it also checks Directory.init's address parsing, TableAggregator's rollup
 * and data sharing between chained subscribers. The servers start once and are shared by all
 * tests. Tests run in name order, so whenTheServerStopsTheNodesGoDead, which kills the child,
 * comes last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;

import oracle.dms.aggregator.Aggregator;
import oracle.dms.aggregator.TableAggregator;
import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.Directory;
import oracle.dms.monitor.QoS;
import oracle.dms.monitor.Subscriber;
import oracle.dms.spy.ConfigurationError;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * flexmon in child JVMs, and the monitor and aggregator rules, against two servers on adjacent
 * ports: a child JVM on PORT and an embedded Jetty in this JVM on PORT + 1.
 */
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class FlexmonTest
{
    static int port;
    static Process child;
    static Server server;
    // Name under which the listings show this JVM's own metrics: "Servlet:" plus its process id.
    static String here = "Servlet:" + ProcessHandle.current ().pid ();
    static String addresses;
    static String local;

    @BeforeClass
    public static void start () throws Exception
    {
        // Binding port 0 picks a free port, and the socket closes at the end of the block so the
        // child JVM can bind it.
        try (ServerSocket s = new ServerSocket (0)) {
            port = s.getLocalPort ();
        }
        child = Webapp.serve (port);
        server = Webapp.start (port + 1);
        // The range of two ports reaches both servers, while local reaches only the Jetty in this
        // JVM.
        addresses = "localhost:" + port + "-" + (port + 1);
        local = "localhost:" + (port + 1);
    }

    @AfterClass
    public static void stop () throws Exception
    {
        child.destroy ();
        server.stop ();
    }

    @Test
    public void aggregateListsMonitorsAndRollsUp () throws Exception
    {
        String there = "Servlet:" + child.pid ();
        String list = Webapp.run ("flexmon", "-address", addresses, "-aggregate", "-list");
        assertTrue (list, list.startsWith ("0 /JVM\n") && list.contains ("/JVM/" + there + ":JVM/upTime  msecs")
            && list.contains ("/JVM/" + here + ":JVM/freeMemory  KB  Free memory of the JVM"));
        String rows = Webapp.run ("flexmon", "-address", addresses, "-rollup", "-aggregate", "-interval", "1",
                                  "-count", "2", "-shortNames", "/JVM/JVM");
        // With -count 2, splitting on the short-name line leaves three parts, one report per
        // interval.
        assertTrue (rows, rows.startsWith ("0 ") && rows.split ("\ntotalMemory \\d+ KB").length == 3);

        // With both addresses and rollup on, JVM/JVM/totalMemory must equal the sum of the two
        // targets' totalMemory values.
        Directory.init ("Servlet", true, props (addresses));
        TableAggregator.init ();
        long sum = 0;
        for (String t : new String[] {there, here})
            sum += (Long) Directory.getRootNode ().findDescendantByName (t + "/JVM/totalMemory", '/').getObjValue ();
        assertEquals (sum, Aggregator.getRoot ().findDescendantByName ("JVM/JVM/totalMemory", '/').getObjValue ());
    }

    @Test
    public void addressesAndErrors () throws Exception
    {
        for (String a : new String[] {"h:1:2:3", "h:1-2-3", "h:1:x"}) {
            try {
                Directory.init ("Servlet", true, props (a));
                // Reached only when init accepts the malformed address, which fails the test.
                assertTrue (a, false);
            } catch (ConfigurationError e) {
                assertTrue (e.getMessage ().contains (a));
            }
        }
        // Two addresses separated by ';' yield one child, so the unresolvable host adds no node.
        Directory.init ("Servlet", true, props (local + ":2;nohost.invalid"));
        assertEquals (1, Directory.getRootNode ().getChildren ().size ());

        // trim keeps the empty case from passing an empty argument; each bad combination must
        // print usage with exit code 1, while -h prints it with 0.
        for (String args : new String[] {"", "-count x /a", "-interval 0 /a", "-terse -shortNames /a", "-list /a"})
            assertTrue (args, Webapp.run (("flexmon " + args).trim ().split (" ")).startsWith ("1 Usage"));
        assertTrue (Webapp.run ("flexmon", "-h").startsWith ("0 Usage"));
        assertEquals ("1 flexmon error: unknown metric /nothing\n",
                      Webapp.run ("flexmon", "-address", addresses, "/nothing"));
        assertTrue (Webapp.run ("flexmon", "-address", "localhost:abc", "/x")
                    .startsWith ("1 oracle.dms.spy.ConfigurationError"));
    }

    @Test
    public void listShowsEveryNode () throws Exception
    {
        String list = Webapp.run ("flexmon", "-address", local, "-list");
        assertTrue (list, list.startsWith ("0 /" + here + "\n/" + here + "/JVM\n/" + here
                                           + "/JVM/freeMemory  KB  Free memory of the JVM\n"));
        // With -terse the listing line is only the path, and -delim puts '.' where '/' would be.
        String terse = Webapp.run ("flexmon", "-address", local, "-list", "-terse", "-delim", ".");
        assertTrue (terse, terse.contains ("\n." + here + ".JVM.upTime\n"));
    }

    @Test
    public void monitorPrintsEachInterval () throws Exception
    {
        long start = System.currentTimeMillis ();
        String out = Webapp.run ("flexmon", "-address", local, "-interval", "1", "-count", "3",
                                 "/" + here + "/JVM");
        // Three reports leave four parts, and reports one second apart span at least two seconds,
        // hence the 2000 ms floor.
        assertTrue (out, out.startsWith ("0 ") && out.split ("/" + here + "/JVM/upTime  \\d+ msecs").length == 4);
        assertTrue (System.currentTimeMillis () - start >= 2000);
        // A terse report of one metric is only its value, a space and a newline.
        assertTrue (Webapp.run ("flexmon", "-address", local, "-count", "1", "-terse",
                                "/" + here + "/JVM/upTime").matches ("0 \\d+ \n"));
    }

    @Test
    public void subscribersShareFreshData () throws Exception
    {
        Directory.init ("Servlet", true, props (local));
        BaseNode upTime = Directory.getRootNode ().findDescendantByName (here + "/JVM/upTime", '/');
        Object first = upTime.getObjValue ();
        // fast is chained to slow. After 20 ms, adding nodes to fast refreshes upTime; adding
        // nodes to slow 20 ms later must return that same value, so slow reuses what fast fetched.
        Subscriber slow = new Subscriber (null, new QoS (60000), null);
        Subscriber fast = new Subscriber (null, new QoS (60000), null, slow);
        Thread.sleep (20);
        fast.addNodes (new Vector ());
        Object second = upTime.getObjValue ();
        assertFalse (first.equals (second));
        Thread.sleep (20);
        slow.addNodes (new Vector ());
        assertEquals (second, upTime.getObjValue ());
    }

    @Test
    public void whenTheServerStopsTheNodesGoDead () throws Exception
    {
        String there = "/Servlet:" + child.pid () + "/JVM";
        // Without -count, flexmon keeps monitoring until the child dies after two seconds;
        // readAllBytes returns once flexmon closes its output.
        Process flexmon = Webapp.java ("target/classes", "flexmon", "-address", "localhost:" + port, "-terse", there)
            .start ();
        Thread.sleep (2000);
        child.destroy ();
        String out = new String (flexmon.getInputStream ().readAllBytes ());
        assertEquals (out, 0, flexmon.waitFor ());
        // flexmon must report four paths under the noun as gone and still exit 0.
        assertEquals (out, 4, out.split ("flexmon error: no longer available: " + there + "/").length - 1);
    }

    // Configuration for Directory.init: the addresses to watch, with aggregate rollup turned on.
    static Properties props (String addresses)
    {
        Properties props = new Properties ();
        props.put ("oracle.dms.spy.addresses", addresses);
        props.put ("oracle.dms.aggregate.rollup", "true");
        return props;
    }
}
