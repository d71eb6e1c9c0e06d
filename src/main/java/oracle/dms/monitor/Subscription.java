package oracle.dms.monitor;

import java.util.Vector;

/**
 * A subscriber with its own thread: every interval it refreshes the data,
 * reports the dead nodes and tells its listener of the new data.
 */
public class Subscription extends Subscriber implements Runnable
{
    /**
     * Create a subscription to nodes and start its thread.
     * @exception TooManyMetrics when there are more than MAX_NODES
     */
    public Subscription (Vector nodes, QoS qos, SubscriptionListener l) throws TooManyMetrics
    {
	super (nodes, qos, l);
	Thread thread = new Thread (this, "Subscription");
	thread.setDaemon (true);
	Directory.s_threads.addElement (thread);
	thread.start();
    }

    /**
     * Refresh every interval until interrupted.
     */
    public void run ()
    {
	try
	    {
		while (true)
		    {
			refresh();
			if (m_listener != null)
			    m_listener.newData();
			Thread.sleep (m_qos.m_interval);
		    }
	    }
	catch (InterruptedException e)
	    {
		// Shut down
	    }
    }
}
