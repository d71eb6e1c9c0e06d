package oracle.dms.monitor;

/**
 * Thrown when a subscriber is given more nodes than it takes.
 */
public class TooManyMetrics extends Exception
{
    /**
     * Create the exception with a message.
     */
    public TooManyMetrics (String message)
    {
	super (message);
    }
}
