package oracle.dms.reporter;

import oracle.dms.aggregator.Aggregator;
import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.Subscriber;

/**
 * Reports the aggregator's tables as AGML: tables of rows of columns.
 */
public class TableXMLReporter extends XMLHttpReporter
{
    private static final String[] TAGS = {"agml", "table", "row", "column"};
    private String m_header;

    /**
     * Create a reporter on the tables, refreshed by subscriber, of the
     * aggregator served at host, port and mount.
     */
    public TableXMLReporter (DMSRequest request, Subscriber subscriber, String host, int port,
			     String mount, String name)
    {
	super (new AggreTreelet (Aggregator.getRoot(), subscriber), request, port, name);
	m_header = "<agml name=\"" + escape (name) + "\" host=\"" + escape (host)
	    + "\" port=\"" + port + "\" mount=\"" + escape (mount) + "\">";
    }

    String getHeader ()
    {
	return m_header;
    }

    String getTag (BaseNode node, int depth)
    {
	return TAGS[Math.min (depth, 3)];
    }
}
