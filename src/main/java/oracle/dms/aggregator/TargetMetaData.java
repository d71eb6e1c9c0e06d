package oracle.dms.aggregator;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The meta data of the aggregator's tables, read from AGML: each table's
 * columns with their units and descriptions.
 */
public class TargetMetaData
{
    private Element m_agml;

    /**
     * Read the meta data from AGML.
     * @exception TargetMetaDataException when the input is not AGML
     */
    public TargetMetaData (InputStream in) throws TargetMetaDataException
    {
	try
	    {
		m_agml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		    .parse (in).getDocumentElement();
	    }
	catch (Exception e)
	    {
		throw new TargetMetaDataException (e.toString());
	    }
	if (!m_agml.getTagName().equals ("agml"))
	    throw new TargetMetaDataException ("Not AGML: " + m_agml.getTagName());
    }

    /**
     * Print the tables, all when tables is null, else the named ones, each
     * with its columns' names, units and descriptions.
     */
    public void printMetaData (PrintWriter out, String[] tables)
    {
	NodeList list = m_agml.getElementsByTagName ("table");
	for (int i = 0; i < list.getLength(); i++)
	    {
		Element table = (Element) list.item (i);
		if (tables != null && !Arrays.asList (tables).contains (table.getAttribute ("name")))
		    continue;
		out.println ("Table: " + table.getAttribute ("name"));
		Hashtable seen = new Hashtable();
		NodeList columns = table.getElementsByTagName ("column");
		for (int j = 0; j < columns.getLength(); j++)
		    {
			Element c = (Element) columns.item (j);
			if (seen.put (c.getAttribute ("name"), c) == null)
			    out.println ("    " + c.getAttribute ("name") + "  " + c.getAttribute ("units")
					 + "  " + c.getAttribute ("description"));
		    }
	    }
	out.flush();
    }
}
