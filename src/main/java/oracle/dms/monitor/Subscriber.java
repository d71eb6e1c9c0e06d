package oracle.dms.monitor;

import java.util.Vector;

import oracle.dms.aggregator.Aggregator;
import oracle.dms.aggregator.TableAggregator;

/**
 * Keeps the data of its nodes no older than its interval: a refresh
 * fetches the metrics and rebuilds the aggregator's tables.
 */
public class Subscriber
{
    /** The most nodes a subscriber takes. */
    public static final int MAX_NODES = 1000;

    Vector m_nodes = new Vector();
    QoS m_qos;
    SubscriptionListener m_listener;
    private Subscriber m_next;
    private long m_refreshed = 0;

    /**
     * Create a subscriber to nodes, which may be null.
     * @exception TooManyMetrics when there are more than MAX_NODES
     */
    public Subscriber (Vector nodes, QoS qos, SubscriptionListener l) throws TooManyMetrics
    {
	this (nodes, qos, l, null);
    }

    /**
     * Create a subscriber whose refreshes are fresh for next too.
     * @exception TooManyMetrics when there are more than MAX_NODES
     */
    public Subscriber (Vector nodes, QoS qos, SubscriptionListener l, Subscriber next)
	throws TooManyMetrics
    {
	m_qos = qos;
	m_listener = l;
	m_next = next;
	add (nodes);
    }

    /**
     * Add nodes and refresh the data if it is older than the interval.
     * @exception TooManyMetrics when there are more than MAX_NODES
     */
    public synchronized void addNodes (Vector nodes) throws TooManyMetrics
    {
	add (nodes);
	if (System.currentTimeMillis() - m_refreshed >= m_qos.m_interval)
	    refresh();
    }

    private void add (Vector nodes) throws TooManyMetrics
    {
	Vector all = (Vector) m_nodes.clone();
	for (int i = 0; nodes != null && i < nodes.size(); i++)
	    if (!all.contains (nodes.elementAt (i)))
		all.addElement (nodes.elementAt (i));
	if (all.size() > MAX_NODES)
	    throw new TooManyMetrics ("Too many metrics: " + all.size());
	m_nodes = all;
    }

    /**
     * Fetch the data, then hand the nodes that went dead to the listener.
     */
    void refresh ()
    {
	long now = System.currentTimeMillis();
	synchronized (Directory.class)
	    {
		Directory.fetch();
		if (Aggregator.getRoot() != null)
		    TableAggregator.init();
	    }
	for (Subscriber s = this; s != null; s = s.m_next)
	    s.m_refreshed = now;
	Vector dead = new Vector();
	for (int i = 0; i < m_nodes.size(); i++)
	    if (((BaseNode) m_nodes.elementAt (i)).isDead())
		dead.addElement (m_nodes.elementAt (i));
	if (dead.size() > 0)
	    {
		m_nodes.removeAll (dead);
		if (m_listener != null)
		    m_listener.nodesUpdated (dead);
	    }
    }
}
