package oracle.dms.reporter;

/**
 * What a request asks of a reporter, as the servlets set it.
 */
public class DMSRequest
{
    String[] m_names;
    String[] m_nounTypes;
    String m_typeFilter;
    String m_units;
    String m_values;
    String m_description;
    String m_descendants;
    String m_format;
    String m_operation;
    String m_logLevel;
    String m_newValue;
    String m_firstRecordID;

    /** Set the paths of the nodes to show; null for the root. */
    public void setNames (String[] names) { m_names = names; }

    /** Show only nouns of these types; null for all. */
    public void setNounTypes (String[] types) { m_nounTypes = types; }

    /** Show only nouns whose type starts with this; null for all. */
    public void setTypeFilter (String filter) { m_typeFilter = filter; }

    /** Show the units unless "false". */
    public void setIncludeUnits (String units) { m_units = units; }

    /** Show the values unless "false". */
    public void setIncludeValues (String values) { m_values = values; }

    /** Show the descriptions when "true". */
    public void setIncludeDescription (String description) { m_description = description; }

    /** Show the whole subtree of a named noun unless "false". */
    public void setIncludeDescendents (String descendants) { m_descendants = descendants; }

    /** Set the output format. */
    public void setFormat (String format) { m_format = format; }

    /** Set the operation: null or "get". */
    public void setOperation (String operation) { m_operation = operation; }

    /** Keep the log level. */
    public void setLogLevel (String logLevel) { m_logLevel = logLevel; }

    /** Keep the new value. */
    public void setNewValue (String newValue) { m_newValue = newValue; }

    /** Keep the first record id. */
    public void setFirstRecordID (String firstRecord) { m_firstRecordID = firstRecord; }

    /**
     * Return true when the format is f, ignoring case.
     */
    public boolean isFormat (String f)
    {
	return f.equalsIgnoreCase (m_format);
    }
}
