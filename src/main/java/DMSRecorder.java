import oracle.dms.spy.Publisher;
import oracle.dms.util.DMSProperties;

/**
 * The class DMSRecorder is a Publisher that periodically writes
 * a DMS dump file.
 */
public class DMSRecorder implements Publisher
{
    protected static final String DK = "oracle.dms.DMSRecorder.";

    // DMSRecorder configuration properties
    protected static final String DMSRECORDER_FILE_KEY     = (DK+"file"); 
    protected static final String DMSRECORDER_INTERVAL_KEY = (DK+"interval"); 
    protected static final String DMSRECORDER_PRETTY_KEY   = (DK+"pretty");
    protected static final String DMSRECORDER_APPEND_KEY   = (DK+"append");


    /**
     * Create a DMSRecorder that writes out the DMS contents 
     * at a specified interval
     */
    public DMSRecorder()
    {
      String file = DMSProperties.getProperty (DMSRECORDER_FILE_KEY, "dmsDump.txt");
      String intervalStr = DMSProperties.getProperty (DMSRECORDER_INTERVAL_KEY, "60");
      int interval = (new Integer(intervalStr)).intValue();
      String prettyStr = DMSProperties.getProperty (DMSRECORDER_PRETTY_KEY, "true");
      boolean pretty = (new Boolean(prettyStr)).booleanValue();
      String appendStr = DMSProperties.getProperty (DMSRECORDER_APPEND_KEY, "true");
      boolean append = (new Boolean(appendStr)).booleanValue();

      _theThread = new DMSRecorderThread(file,interval,pretty,append);
      _theThread.setDaemon(true);
      _theThread.start();
    }

    /**
     * Called at exit time
     */
    public void publisherExit()
    {
      try {
        _theThread.interrupt();
        _theThread.join();
      } catch (Exception dmse) {
        // Give up
      } 
    }

    private Thread _theThread;
}
