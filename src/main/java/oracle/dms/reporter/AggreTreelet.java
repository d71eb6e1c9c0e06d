package oracle.dms.reporter;

import java.util.Vector;

import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.Subscriber;
import oracle.dms.monitor.TooManyMetrics;

/**
 * A tree of the monitored processes' metrics, refreshed by a subscriber.
 */
public class AggreTreelet extends Treelet
{
    private BaseNode m_root;
    private Subscriber m_subscriber;

    /**
     * Create a treelet on root, kept fresh by subscriber.
     */
    public AggreTreelet (BaseNode root, Subscriber subscriber)
    {
	m_root = root;
	m_subscriber = subscriber;
    }

    /**
     * Return the root, after the subscriber has refreshed the data if it
     * is stale.
     */
    public BaseNode getRoot ()
    {
	try
	    {
		m_subscriber.addNodes (new Vector());
	    }
	catch (TooManyMetrics e)
	    {
		// No node is added
	    }
	return m_root;
    }
}
