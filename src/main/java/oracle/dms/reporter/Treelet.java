package oracle.dms.reporter;

import oracle.dms.monitor.BaseNode;

/**
 * The tree that a reporter reports on.
 */
public abstract class Treelet
{
    /**
     * Return the root of the tree, its data current.
     */
    public abstract BaseNode getRoot ();
}
