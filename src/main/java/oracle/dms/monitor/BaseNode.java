package oracle.dms.monitor;

import java.util.Vector;

/**
 * A node of a metric tree: a noun, which holds other nodes, or a leaf,
 * which is a metric with a value, a units label and a description.
 */
public class BaseNode
{
    private String m_name;
    private String m_type;
    private BaseNode m_parent;
    private Vector m_children = new Vector();
    private boolean m_leaf;
    private boolean m_dead = false;
    private boolean m_seen = false;
    private Object m_value = null;
    private String m_units = "";
    private String m_description = "";

    /**
     * Create a node: a leaf (a metric) or a noun of the given type.
     */
    public BaseNode (String name, String type, boolean leaf)
    {
	m_name = name;
	m_type = type;
	m_leaf = leaf;
    }

    /** Return the name of this node. */
    public String getName () { return m_name; }

    /** Rename this node. */
    public void setName (String name) { m_name = name; }

    /** Return the type of this noun, or null. */
    public String getType () { return m_type; }

    /** Return the parent of this node, or null for a root. */
    public BaseNode getParent () { return m_parent; }

    /** Return a copy of the children of this node, in order. */
    public Vector getChildren () { return (Vector) m_children.clone(); }

    /** Return true for a metric. */
    public boolean isLeaf () { return m_leaf; }

    /** Return true once the node is no longer reported. */
    public boolean isDead () { return m_dead; }

    /** Return the units label of this metric. */
    public String getUnitsLabel () { return m_units; }

    /** Return the description of this metric. */
    public String getDescription () { return m_description; }

    /**
     * Return the value of this metric.
     * @exception NoDataAvailableException while it has none
     */
    public Object getObjValue () throws NoDataAvailableException
    {
	if (m_value == null)
	    throw new NoDataAvailableException (toString());
	return m_value;
    }

    /**
     * Set the value, units and description of this metric.
     */
    public void setValue (Object value, String units, String description)
    {
	m_value = value;
	m_units = (units == null) ? "" : units;
	m_description = (description == null) ? "" : description;
    }

    /**
     * Return the child of that name, added if there is none, and mark it
     * as reported.
     */
    public synchronized BaseNode getChild (String name, String type, boolean leaf)
    {
	BaseNode child = findChild (name);
	if (child == null)
	    {
		child = new BaseNode (name, type, leaf);
		child.m_parent = this;
		m_children.addElement (child);
	    }
	child.m_seen = true;
	return child;
    }

    /**
     * Mark dead and drop the descendants that were not reported since the
     * last sweep.
     */
    public synchronized void sweep ()
    {
	for (int i = m_children.size() - 1; i >= 0; i--)
	    {
		BaseNode child = (BaseNode) m_children.elementAt (i);
		if (child.m_seen)
		    child.sweep();
		else
		    {
			m_children.removeElementAt (i);
			child.kill();
		    }
		child.m_seen = false;
	    }
    }

    private void kill ()
    {
	m_dead = true;
	for (int i = 0; i < m_children.size(); i++)
	    ((BaseNode) m_children.elementAt (i)).kill();
    }

    private BaseNode findChild (String name)
    {
	for (int i = 0; i < m_children.size(); i++)
	    {
		BaseNode child = (BaseNode) m_children.elementAt (i);
		if (child.m_name.equals (name))
		    return child;
	    }
	return null;
    }

    /**
     * Return the node at a path relative to this node, or null.
     */
    public BaseNode findDescendantByName (String path, char delim)
    {
	BaseNode node = this;
	int start = 0;
	while (node != null && start < path.length())
	    {
		int end = path.indexOf (delim, start);
		if (end < 0)
		    end = path.length();
		if (end > start)
		    node = node.findChild (path.substring (start, end));
		start = end + 1;
	    }
	return node;
    }

    /**
     * Add the metrics under this node to leaves, in order.
     */
    public void getLeafDescendants (Vector leaves)
    {
	Vector children = getChildren();
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode child = (BaseNode) children.elementAt (i);
		if (child.m_leaf)
		    leaves.addElement (child);
		else
		    child.getLeafDescendants (leaves);
	    }
    }

    /**
     * Return the nodes under this node, one line each by full path;
     * verbose adds the units and description of metrics.
     */
    public String listSubtree (boolean verbose, char delim)
    {
	StringBuffer list = new StringBuffer();
	Vector children = getChildren();
	for (int i = 0; i < children.size(); i++)
	    {
		BaseNode child = (BaseNode) children.elementAt (i);
		if (list.length() > 0)
		    list.append ('\n');
		list.append (child.toString (delim));
		if (verbose && child.m_leaf)
		    list.append ("  ").append (child.m_units)
			.append ("  ").append (child.m_description);
		if (!child.m_leaf && child.m_children.size() > 0)
		    list.append ('\n').append (child.listSubtree (verbose, delim));
	    }
	return list.toString();
    }

    /**
     * Return the full path of this node, each name after the delimiter.
     */
    public String toString (char delim)
    {
	if (m_parent == null)
	    return String.valueOf (delim);
	return (m_parent.m_parent == null ? "" : m_parent.toString (delim)) + delim + m_name;
    }

    /**
     * Return the full path of this node.
     */
    public String toString ()
    {
	return toString ('/');
    }
}
