package oracle.dms.spy;

/**
 * Thrown when a publisher cannot be started.
 */
public class PublisherError extends Error
{
    /**
     * Create the error with a message.
     */
    public PublisherError (String message)
    {
	super (message);
    }
}
