package oracle.dms.spy;

/**
 * A publisher of DMS metrics, listed in the property oracle.dms.publishers
 * and created at the start by its no-argument constructor.
 */
public interface Publisher
{
    /**
     * Called at exit time.
     */
    public void publisherExit ();
}
