package oracle.dms.aggregator;

/**
 * Thrown when target meta data cannot be read.
 */
public class TargetMetaDataException extends Exception
{
    /**
     * Create the exception with a message.
     */
    public TargetMetaDataException (String message)
    {
	super (message);
    }
}
