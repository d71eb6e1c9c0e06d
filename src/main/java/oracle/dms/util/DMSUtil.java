package oracle.dms.util;

/**
 * Helpers about the host and the process.
 */
public class DMSUtil
{
    /**
     * Return a host name up to its first '.'; an IP address whole.
     */
    public static String getShortHostName (String name)
    {
	int dot = name.indexOf ('.');
	if (dot < 0 || name.indexOf (':') >= 0 || Character.isDigit (name.charAt (name.length() - 1)))
	    return name;
	return name.substring (0, dot);
    }

    /**
     * Return the id of this process.
     */
    public static int getProcessID ()
    {
	return (int) ProcessHandle.current().pid();
    }
}
