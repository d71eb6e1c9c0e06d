/*
 * Writes this reporter's tree as an HTML page. The tree comes from the treelet's getRoot, and
 * select picks which nodes go in the page. print then walks the tree from the root down, one
 * section per noun. Each section holds a table of that noun's shown metrics, and the sections of
 * its shown child nouns follow it in child order.
 */
package oracle.dms.reporter;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dms.monitor.BaseNode;

/**
 * Reports metrics as an HTML page: a table of metrics for each noun.
 */
public class RawHttpReporter extends Reporter
{
    /**
     * Create a reporter on the tree of a treelet.
     */
    public RawHttpReporter (Treelet treelet, DMSRequest request, int deviceID, String treeName)
    {
	super (treelet, request, deviceID, treeName);
    }

    /**
     * Return the content type of the response.
     */
    public String getContentType ()
    {
	return "text/html";
    }

    /**
     * Print the response.
     */
    public void printResponse (PrintWriter out) throws QueryMetricsException
    {
	// The root is fetched once and passed to both select and print, so the selection and the
	// printed page use the same tree.
	BaseNode root = m_treelet.getRoot();
	Hashtable shown = select (root);
	String title = "DMS: " + escape (m_treeName) + " (" + m_deviceID + ")";
	out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY bgcolor=\"#FFFFFF\">");
	out.println ("<H1>" + title + "</H1>");
	print (out, root, shown);
	out.println ("</BODY></HTML>");
    }

    private void print (PrintWriter out, BaseNode noun, Hashtable shown)
    {
	Vector children = noun.getChildren();
	boolean table = false;
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode m = (BaseNode) children.elementAt (i);
		if (!m.isLeaf() || !shown.containsKey (m))
		    continue;
		// The heading and header row are written only on the first shown metric, so a noun with no
		// shown metrics prints nothing of its own.
		if (!table)
		    {
			out.println ("<H3>" + escape (noun.toString())
				     + (noun.getType() == null ? "" : " [" + escape (noun.getType()) + "]")
				     + "</H3><TABLE border=\"1\">");
			out.println (getRow ("TH", "Name", "Value", "Units", "Description"));
			table = true;
		    }
		out.println (getRow ("TD", escape (m.getName()), value (m),
				     escape (m.getUnitsLabel()), escape (m.getDescription())));
	    }
	if (table)
	    out.println ("</TABLE>");
	// Child nouns are printed after the table is closed, so their sections follow it rather than
	// nest inside it.
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode child = (BaseNode) children.elementAt (i);
		if (!child.isLeaf() && shown.containsKey (child))
		    print (out, child, shown);
	    }
    }

    private String getRow (String cell, String name, String value, String units, String description)
    {
	// The name cell is always written. The other cells follow the same show flags for the header
	// and data rows, so the columns line up.
	StringBuffer row = new StringBuffer ("<TR><" + cell + ">" + name + "</" + cell + ">");
	if (showValues())
	    row.append ("<" + cell + ">" + value + "</" + cell + ">");
	if (showUnits())
	    row.append ("<" + cell + ">" + units + "</" + cell + ">");
	if (showDescription())
	    row.append ("<" + cell + ">" + description + "</" + cell + ">");
	return row.append ("</TR>").toString();
    }
}
