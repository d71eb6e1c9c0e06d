package oracle.dms.monitor;

/**
 * The quality of service of a subscriber: how often its data is refreshed.
 */
public class QoS
{
    int m_interval;

    /**
     * Create a quality of service.
     * @exception InvalidQoS when the interval is not positive
     */
    public QoS (int intervalMillis) throws InvalidQoS
    {
	if (intervalMillis <= 0)
	    throw new InvalidQoS ("Invalid interval: " + intervalMillis);
	m_interval = intervalMillis;
    }
}
