package oracle.dms.reporter;

import oracle.dms.instrument.Noun;
import oracle.dms.monitor.BaseNode;

/**
 * The tree of this process's own metrics.
 */
public class PubTreelet extends Treelet
{
    /**
     * Return the root of this process's tree.
     */
    public BaseNode getRoot ()
    {
	return Noun.getRoot();
    }
}
