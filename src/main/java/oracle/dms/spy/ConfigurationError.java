package oracle.dms.spy;

/**
 * Thrown when the DMS configuration is malformed.
 */
public class ConfigurationError extends Error
{
    /**
     * Create the error with a message.
     */
    public ConfigurationError (String message)
    {
	super (message);
    }
}
