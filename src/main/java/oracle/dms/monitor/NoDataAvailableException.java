package oracle.dms.monitor;

/**
 * Thrown when a metric has no value yet.
 */
public class NoDataAvailableException extends Exception
{
    /**
     * Create the exception with a message.
     */
    public NoDataAvailableException (String message)
    {
	super (message);
    }
}
