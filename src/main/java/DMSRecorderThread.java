import java.io.File;
import java.io.IOException;

/**
 * The thread of a DMSRecorder: writes a DMS dump to its file at once and
 * then every interval seconds, replacing the previous dump unless it
 * appends, until it is interrupted.
 */
class DMSRecorderThread extends Thread
{
    DMSRecorderThread (String file, int interval, boolean pretty, boolean append)
    {
	super ("DMSRecorder");
	m_file = file;
	m_interval = interval;
	m_pretty = pretty;
	m_append = append;
    }

    /**
     * Write the dumps until interrupted.
     */
    public void run ()
    {
	try
	    {
		while (true)
		    {
			if (!m_append)
			    new File (m_file).delete();
			oracle.dms.spy.Spy.dump (m_file, m_pretty, true);
			Thread.sleep (m_interval * 1000L);
		    }
	    }
	catch (InterruptedException e)
	    {
		// Exit time
	    }
	catch (IOException e)
	    {
		System.err.println ("DMSRecorder: " + e);
	    }
    }

    private String m_file;
    private int m_interval;
    private boolean m_pretty;
    private boolean m_append;
}
