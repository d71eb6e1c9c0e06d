package oracle.dms.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The DMS configuration: the JVM's system properties over the optional
 * configuration file dms.properties on the class path.
 */
public class DMSProperties
{
    private static Properties s_file = null;

    /**
     * Return the configured value of a property, or null.
     */
    public static String getProperty (String key)
    {
	return getProperty (key, null);
    }

    /**
     * Return the configured value of a property, or the default.
     */
    public static String getProperty (String key, String defaultValue)
    {
	return System.getProperty (key, getFile().getProperty (key, defaultValue));
    }

    /**
     * Put every oracle.dms.* property of the configuration into props.
     */
    public static void append (Properties props)
    {
	Properties all = new Properties();
	all.putAll (getFile());
	all.putAll (System.getProperties());
	for (Enumeration e = all.propertyNames(); e.hasMoreElements();)
	    {
		String key = (String) e.nextElement();
		if (key.startsWith ("oracle.dms."))
		    props.put (key, all.getProperty (key));
	    }
    }

    private static synchronized Properties getFile ()
    {
	if (s_file == null)
	    {
		s_file = new Properties();
		InputStream in = DMSProperties.class.getResourceAsStream ("/dms.properties");
		try
		    {
			if (in != null)
			    {
				s_file.load (in);
				in.close();
			    }
		    }
		catch (java.io.IOException e)
		    {
			// No configuration file
		    }
	    }
	return s_file;
    }
}
