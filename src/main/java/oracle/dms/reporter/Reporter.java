package oracle.dms.reporter;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.NoDataAvailableException;

/**
 * Prints the response to a request for metrics.
 */
public abstract class Reporter
{
    Treelet m_treelet;
    DMSRequest m_request;
    int m_deviceID;
    String m_treeName;

    Reporter (Treelet treelet, DMSRequest request, int deviceID, String treeName)
    {
	m_treelet = treelet;
	m_request = request;
	m_deviceID = deviceID;
	m_treeName = treeName;
    }

    /**
     * Return the content type of the response.
     */
    public abstract String getContentType ();

    /**
     * Print the response.
     * @exception QueryMetricsException when the request cannot be answered
     */
    public abstract void printResponse (PrintWriter out) throws QueryMetricsException;

    /**
     * Return the nodes under root that the request shows: its metrics and
     * the nouns above them.
     */
    Hashtable select (BaseNode root) throws QueryMetricsException
    {
	DMSRequest r = m_request;
	if (r.m_operation != null && !r.m_operation.equalsIgnoreCase ("get"))
	    throw new QueryMetricsException ("Unknown operation: " + r.m_operation);
	String[] names = (r.m_names == null) ? new String[] {"/"} : r.m_names;
	Hashtable shown = new Hashtable();
	for (int i = 0; i < names.length; i++)
	    {
		BaseNode node = root.findDescendantByName (names[i], '/');
		if (node == null)
		    throw new QueryMetricsException ("Unknown name: " + names[i]);
		Vector metrics = new Vector();
		if (node.isLeaf())
		    metrics.addElement (node);
		else if (!"false".equalsIgnoreCase (r.m_descendants))
		    node.getLeafDescendants (metrics);
		else
		    {
			Vector children = node.getChildren();
			for (int j = 0; j < children.size(); j++)
			    if (((BaseNode) children.elementAt (j)).isLeaf())
				metrics.addElement (children.elementAt (j));
		    }
		for (int j = 0; j < metrics.size(); j++)
		    {
			BaseNode m = (BaseNode) metrics.elementAt (j);
			String type = m.getParent().getType();
			if (r.m_nounTypes != null && !Arrays.asList (r.m_nounTypes).contains (type))
			    continue;
			if (r.m_typeFilter != null && (type == null || !type.startsWith (r.m_typeFilter)))
			    continue;
			for (BaseNode n = m; n != root; n = n.getParent())
			    shown.put (n, n);
		    }
	    }
	return shown;
    }

    /** Return true when the request shows units. */
    boolean showUnits () { return !"false".equalsIgnoreCase (m_request.m_units); }

    /** Return true when the request shows values. */
    boolean showValues () { return !"false".equalsIgnoreCase (m_request.m_values); }

    /** Return true when the request shows descriptions. */
    boolean showDescription () { return "true".equalsIgnoreCase (m_request.m_description); }

    /**
     * Return the value of a metric as escaped text, empty while it has none.
     */
    static String value (BaseNode m)
    {
	try
	    {
		return escape (m.getObjValue());
	    }
	catch (NoDataAvailableException e)
	    {
		return "";
	    }
    }

    /**
     * Escape the HTML and XML special characters of a text.
     */
    static String escape (Object text)
    {
	StringBuffer escaped = new StringBuffer();
	String s = String.valueOf (text);
	for (int i = 0; i < s.length(); i++)
	    {
		char c = s.charAt (i);
		switch (c)
		    {
		    case '&': escaped.append ("&amp;"); break;
		    case '<': escaped.append ("&lt;"); break;
		    case '>': escaped.append ("&gt;"); break;
		    case '"': escaped.append ("&quot;"); break;
		    default: escaped.append (c);
		    }
	    }
	return escaped.toString();
    }
}
