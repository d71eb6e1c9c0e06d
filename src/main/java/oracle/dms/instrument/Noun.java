package oracle.dms.instrument;

import java.lang.management.ManagementFactory;

import oracle.dms.monitor.BaseNode;

/**
 * A noun of this process's own metric tree. The tree holds the noun JVM
 * with the metrics of the running JVM.
 */
public class Noun extends BaseNode
{
    private static final Noun s_root = new Noun ("Process");

    private Noun (String name)
    {
	super (name, null, false);
    }

    /**
     * Return the root of this process's tree, its JVM metrics read now.
     */
    public static Noun getRoot ()
    {
	Runtime rt = Runtime.getRuntime();
	BaseNode jvm = s_root.getChild ("JVM", "JVM", false);
	jvm.getChild ("freeMemory", null, true).setValue
	    (Long.valueOf (rt.freeMemory() / 1024), "KB", "Free memory of the JVM");
	jvm.getChild ("totalMemory", null, true).setValue
	    (Long.valueOf (rt.totalMemory() / 1024), "KB", "Total memory of the JVM");
	jvm.getChild ("activeThreads", null, true).setValue
	    (Long.valueOf (Thread.activeCount()), "threads", "Active threads of the JVM");
	jvm.getChild ("upTime", null, true).setValue
	    (Long.valueOf (ManagementFactory.getRuntimeMXBean().getUptime()), "msecs",
	     "Time since the JVM started");
	return s_root;
    }
}
