package oracle.dms.spy;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dms.instrument.Noun;
import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.NoDataAvailableException;
import oracle.dms.util.DMSProperties;

/**
 * Names this process's metric tree, starts its publishers and dumps it.
 */
public class Spy
{
    private static boolean s_started = false;

    /**
     * Name this process's tree; the first call starts the publishers
     * listed in oracle.dms.publishers.
     * @exception PublisherError when a publisher cannot be created
     */
    public static void setName (String name)
    {
	Noun.getRoot().setName (name);
	synchronized (Spy.class)
	    {
		if (s_started) return;
		s_started = true;
	    }
	StringTokenizer names = new StringTokenizer
	    (DMSProperties.getProperty ("oracle.dms.publishers", ""), ",");
	while (names.hasMoreTokens())
	    {
		String className = names.nextToken().trim();
		final Publisher publisher;
		try
		    {
			publisher = (Publisher) Class.forName (className)
			    .getDeclaredConstructor().newInstance();
		    }
		catch (Exception e)
		    {
			throw new PublisherError (className + ": " + e);
		    }
		Runtime.getRuntime().addShutdownHook (new Thread() {
			public void run () { publisher.publisherExit(); }
		    });
	    }
    }

    /**
     * Print this process's tree: pretty, nouns on their own lines with
     * their metrics indented; else one line a metric with its full path.
     */
    public static void dump (PrintWriter out, boolean pretty)
    {
	Vector metrics = new Vector();
	Noun.getRoot().getLeafDescendants (metrics);
	BaseNode noun = null;
	for (int i = 0; i < metrics.size(); i++)
	    {
		BaseNode m = (BaseNode) metrics.elementAt (i);
		String value;
		try
		    {
			value = " " + m.getObjValue() + " " + m.getUnitsLabel();
		    }
		catch (NoDataAvailableException e)
		    {
			value = "";
		    }
		if (!pretty)
		    out.println (m.toString() + value);
		else
		    {
			if (m.getParent() != noun)
			    out.println ((noun = m.getParent()).toString());
			out.println ("    " + m.getName() + value);
		    }
	    }
	out.flush();
    }

    /**
     * Append a dump of this process's tree to a file, headed by a comment
     * line with the time when comments is true.
     */
    public static void dump (String file, boolean pretty, boolean comments)
	throws IOException
    {
	PrintWriter out = new PrintWriter (new FileWriter (file, true));
	if (comments)
	    out.println ("# DMS dump " + new Date());
	dump (out, pretty);
	out.close();
    }
}
