package oracle.dms.monitor;

import java.util.Vector;

/**
 * Told of the data of a subscription.
 */
public interface SubscriptionListener
{
    /**
     * Called when the subscription has refreshed its data.
     */
    public void newData ();

    /**
     * Called with the nodes of the subscription that are no longer reported.
     */
    public void nodesUpdated (Vector nodes);
}
