package oracle.dms.reporter;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dms.monitor.BaseNode;

/**
 * Reports metrics as PDML: nouns nested as in the tree, each metric
 * with its units, description and value as the request includes them.
 */
public class XMLHttpReporter extends Reporter
{
    /**
     * Create a reporter on the tree of a treelet.
     */
    public XMLHttpReporter (Treelet treelet, DMSRequest request, int deviceID, String treeName)
    {
	super (treelet, request, deviceID, treeName);
    }

    /**
     * Return the content type of the response.
     */
    public String getContentType ()
    {
	return "text/xml";
    }

    /**
     * Print the response.
     */
    public void printResponse (PrintWriter out) throws QueryMetricsException
    {
	BaseNode root = m_treelet.getRoot();
	Hashtable shown = select (root);
	out.println ("<?xml version=\"1.0\"?>");
	out.println (getHeader());
	print (out, root, shown, 1);
	out.println ("</" + getTag (root, 0) + ">");
    }

    /**
     * Return the opening element of the document.
     */
    String getHeader ()
    {
	return "<pdml name=\"" + escape (m_treeName) + "\" id=\"" + m_deviceID + "\">";
    }

    /**
     * Return the element name of a node at a depth.
     */
    String getTag (BaseNode node, int depth)
    {
	return (depth == 0) ? "pdml" : node.isLeaf() ? "metric" : "noun";
    }

    private void print (PrintWriter out, BaseNode node, Hashtable shown, int depth)
    {
	Vector children = node.getChildren();
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode child = (BaseNode) children.elementAt (i);
		if (!shown.containsKey (child))
		    continue;
		String tag = getTag (child, depth);
		out.print ("<" + tag + " name=\"" + escape (child.getName()) + "\"");
		if (!child.isLeaf())
		    {
			if (child.getType() != null)
			    out.print (" type=\"" + escape (child.getType()) + "\"");
			out.println (">");
			print (out, child, shown, depth + 1);
		    }
		else
		    {
			if (showUnits())
			    out.print (" units=\"" + escape (child.getUnitsLabel()) + "\"");
			if (showDescription())
			    out.print (" description=\"" + escape (child.getDescription()) + "\"");
			out.print (">");
			if (showValues())
			    out.print (value (child));
		    }
		out.println ("</" + tag + ">");
	    }
    }
}
