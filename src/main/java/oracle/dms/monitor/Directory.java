package oracle.dms.monitor;

import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.dms.spy.ConfigurationError;
import oracle.dms.spy.Spy;
import oracle.dms.util.DMSProperties;

/**
 * The metrics of other processes, fetched over HTTP from their Spy
 * servlets: under the root, a target node for each process that answers.
 */
public class Directory
{
    private static final String ADDRESSES = "oracle.dms.spy.addresses";
    private static BaseNode s_root = new BaseNode ("/", null, false);
    private static Properties s_props = new Properties();
    private static Vector s_urls = new Vector();
    static Vector s_threads = new Vector();

    /**
     * Name this process's tree, read the addresses to watch, each
     * host[:port[:numTargets]] or host:startPort-endPort[:numTargets],
     * from props or the configuration, and fetch their metrics.
     * @exception ConfigurationError when an address is malformed
     */
    public static void init (String name, boolean flag, Properties props)
    {
	Spy.setName (name);
	s_props = (props == null) ? new Properties() : props;
	String addresses = s_props.getProperty (ADDRESSES);
	if (addresses == null)
	    addresses = DMSProperties.getProperty (ADDRESSES, "localhost");
	Vector urls = new Vector();
	StringTokenizer st = new StringTokenizer (addresses, ";");
	while (st.hasMoreTokens())
	    {
		String address = st.nextToken().trim();
		String[] parts = address.split (":");
		String[] ports = (parts.length > 1 ? parts[1] : "8080").split ("-");
		try
		    {
			if (parts.length > 3 || ports.length > 2)
			    throw new NumberFormatException();
			int targets = (parts.length > 2) ? Integer.parseInt (parts[2]) : 1;
			for (int port = Integer.parseInt (ports[0]);
			     port <= Integer.parseInt (ports[ports.length - 1]); port++)
			    for (int i = 0; i < targets; i++)
				urls.addElement (new URL ("http://" + parts[0] + ":" + port
							  + "/dms/Spy?format=xml&description=true"));
		    }
		catch (Exception e)
		    {
			throw new ConfigurationError ("Malformed address: " + address);
		    }
	    }
	s_urls = urls;
	fetch();
    }

    /**
     * Return the value of a property that init was given.
     */
    public static String getProperty (String key)
    {
	return s_props.getProperty (key);
    }

    /**
     * Return the root of the targets' tree.
     */
    public static BaseNode getRootNode ()
    {
	return s_root;
    }

    /**
     * Stop the subscriptions and clear the tree.
     */
    public static synchronized void shutdown ()
    {
	for (int i = 0; i < s_threads.size(); i++)
	    ((Thread) s_threads.elementAt (i)).interrupt();
	s_threads.removeAllElements();
	s_root.sweep();
    }

    /**
     * Fetch the metrics of every address into the tree, in place; the
     * nodes no longer reported go dead.
     */
    static synchronized void fetch ()
    {
	for (int i = 0; i < s_urls.size(); i++)
	    {
		try
		    {
			Element pdml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			    .parse (((URL) s_urls.elementAt (i)).openStream()).getDocumentElement();
			add (s_root.getChild (pdml.getAttribute ("name") + ":"
					      + pdml.getAttribute ("id"), null, false), pdml);
		    }
		catch (Exception e)
		    {
			// An address that does not answer adds nothing
		    }
	    }
	s_root.sweep();
    }

    private static void add (BaseNode node, Element element)
    {
	NodeList children = element.getChildNodes();
	for (int i = 0; i < children.getLength(); i++)
	    {
		if (children.item (i).getNodeType() != Node.ELEMENT_NODE)
		    continue;
		Element e = (Element) children.item (i);
		if (e.getTagName().equals ("noun"))
		    add (node.getChild (e.getAttribute ("name"), e.getAttribute ("type"), false), e);
		else
		    node.getChild (e.getAttribute ("name"), null, true).setValue
			(parse (e.getTextContent()), e.getAttribute ("units"),
			 e.getAttribute ("description"));
	    }
    }

    private static Object parse (String text)
    {
	if (text.length() == 0)
	    return null;
	try
	    {
		return Long.valueOf (text);
	    }
	catch (NumberFormatException e)
	    {
		try
		    {
			return Double.valueOf (text);
		    }
		catch (NumberFormatException e2)
		    {
			return text;
		    }
	    }
    }
}
