package oracle.dms.aggregator;

import oracle.dms.monitor.BaseNode;

/**
 * Holds the aggregator's tables.
 */
public class Aggregator
{
    static BaseNode s_root = null;

    /**
     * Return the root of the tables, /table/row/column; null before
     * TableAggregator.init().
     */
    public static BaseNode getRoot ()
    {
	return s_root;
    }
}
