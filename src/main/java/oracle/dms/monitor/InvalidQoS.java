package oracle.dms.monitor;

/**
 * Thrown when a quality of service is not valid.
 */
public class InvalidQoS extends Exception
{
    /**
     * Create the exception with a message.
     */
    public InvalidQoS (String message)
    {
	super (message);
    }
}
