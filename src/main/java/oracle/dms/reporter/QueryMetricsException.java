package oracle.dms.reporter;

/**
 * Thrown when a request asks for what the tree does not hold.
 */
public class QueryMetricsException extends Exception
{
    /**
     * Create the exception with a message.
     */
    public QueryMetricsException (String message)
    {
	super (message);
    }
}
