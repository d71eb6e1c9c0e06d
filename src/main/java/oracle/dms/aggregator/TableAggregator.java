package oracle.dms.aggregator;

import java.util.Hashtable;
import java.util.Vector;

import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.Directory;
import oracle.dms.monitor.NoDataAvailableException;

/**
 * Builds tables from the Directory's tree: a table for each noun type and
 * a row for each noun of each target; with oracle.dms.aggregate.rollup
 * true, a row for each noun path across the targets, numbers summed.
 */
public class TableAggregator
{
    /**
     * Build the tables, in place.
     */
    public static synchronized void init ()
    {
	if (Aggregator.s_root == null)
	    Aggregator.s_root = new BaseNode ("/", null, false);
	boolean rollup = "true".equalsIgnoreCase (Directory.getProperty ("oracle.dms.aggregate.rollup"));
	Hashtable sums = new Hashtable();
	Vector targets = Directory.getRootNode().getChildren();
	for (int i = 0; i < targets.size(); i++)
	    {
		BaseNode target = (BaseNode) targets.elementAt (i);
		add (target, rollup ? target.getName().length() + 2 : 1, sums);
	    }
	Aggregator.s_root.sweep();
    }

    private static void add (BaseNode noun, int skip, Hashtable sums)
    {
	Vector children = noun.getChildren();
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode m = (BaseNode) children.elementAt (i);
		if (!m.isLeaf())
		    {
			add (m, skip, sums);
			continue;
		    }
		BaseNode column = Aggregator.s_root.getChild (noun.getType(), null, false)
		    .getChild (noun.toString (':').substring (skip), null, false)
		    .getChild (m.getName(), null, true);
		Object value = null;
		try
		    {
			value = m.getObjValue();
		    }
		catch (NoDataAvailableException e)
		    {
			// A column without a value
		    }
		Object sum = sums.get (column);
		if (sum instanceof Long && value instanceof Long)
		    value = Long.valueOf (((Long) sum).longValue() + ((Long) value).longValue());
		else if (sum instanceof Number && value instanceof Number)
		    value = Double.valueOf (((Number) sum).doubleValue() + ((Number) value).doubleValue());
		if (value != null)
		    sums.put (column, value);
		column.setValue (value, m.getUnitsLabel(), m.getDescription());
	    }
    }
}
