/*
 * Monitors or lists metrics from the DMS metric tree on the command line. main parses options into
 * static fields and initialises Directory, plus TableAggregator with -aggregate. It then either
 * prints the subtree listing and exits, or resolves each named metric to leaf nodes in
 * s_metricsVect. Constructing a flexmon registers those nodes at the chosen interval, and
 * printMetricValues prints them, driven by the newData callback or, in aggregate mode, by main's
 * own polling loop. nodesUpdated drops nodes from the shared vector, and the process exits when
 * the count is used up or no nodes remain.
 */
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import oracle.dms.aggregator.Aggregator;
import oracle.dms.aggregator.TableAggregator;
import oracle.dms.monitor.BaseNode;
import oracle.dms.monitor.Directory;
import oracle.dms.monitor.InvalidQoS;
import oracle.dms.monitor.NoDataAvailableException;
import oracle.dms.monitor.QoS;
import oracle.dms.monitor.Subscriber;
import oracle.dms.monitor.Subscription;
import oracle.dms.monitor.SubscriptionListener;
import oracle.dms.monitor.TooManyMetrics;
import oracle.dms.spy.ConfigurationError;
import oracle.dms.spy.PublisherError;
import oracle.dms.util.DMSNLSupport;

/**
 * flexmon is a tool used to monitor or list metrics.
 * The '/' character is the metric name delimiter and
 * can be overridden.
 */

public class flexmon implements SubscriptionListener
{
  /**
   * Output styles held in s_outputStyle; VERBOSE is the default, and -terse or -shortNames may
   * replace it once.
   */
  private static final int TERSE = 0;
  private static final int SHORTNAME = 1;
  private static final int VERBOSE = 2;

  private static char s_delim = '/';
  private static int s_outputStyle = VERBOSE;
  /**
   * Polling interval in milliseconds; -interval takes seconds and main multiplies them by 1000.
   */
  private static int s_interval = 1000;
  /**
   * Number of printouts left; printMetricValues decrements it and exits at zero, so the default is
   * practically unbounded.
   */
  private static int s_count = Integer.MAX_VALUE;
  /**
   * Leaf nodes to monitor, filled by main without duplicates and shrunk by nodesUpdated.
   */
  private static Vector s_metricsVect = new Vector();
  private static boolean s_doAggregate = false;
  private static boolean s_doRollup = false;
  /**
   * Set only in aggregate mode; main's polling loop re-adds the nodes through it on every pass.
   */
  private static Subscriber s_subscriber = null;

  public flexmon() throws Exception
  {
    // Aggregate mode keeps the Subscriber for main's loop; otherwise the Subscription is not
    // stored, and data arrives only through the listener callbacks on this object.
    try {
      if (s_doAggregate) {
        s_subscriber = new Subscriber(s_metricsVect, new QoS(s_interval), this);
      } else {
        new Subscription(s_metricsVect, new QoS(s_interval), this);
      }
    } catch (InvalidQoS e) {
      // Both failures are reported here and rethrown, so main adds its own not-completed message
      // and exits with status 1.
      Object[] args = new Object[] { new Integer(s_interval) };
      System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
      System.err.println( DMSNLSupport.getMessage("FLEX_INVALIDQOS", args) );
      throw e;
    } catch (TooManyMetrics e) {
      Object[] args = new Object[] { new Integer(s_metricsVect.size()) };
      System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
      System.err.println( DMSNLSupport.getMessage("FLEX_TOOMANYMETRICS", args) );
      throw e;
    }
  }

  /**
   * main processes the command line arguments, connects to Directory
   * and then begins processing the command
   *
   */
  public static void main(String[] args)
  {
    Vector commands = new Vector();
    String delim = null;
    int doList = 0;
    String address = null;

    if (args.length < 1) {
      usage(1);
    }

    // Options match by prefix, so "-terse" and "-t" are the same. The "-g"/"-ag" test must come
    // before "-a", since "-aggregate" also starts with "-a" and would otherwise be taken as an
    // address.
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-l")) {
        doList = 1;
      } else if (args[i].startsWith("-g") || args[i].startsWith("-ag")) {
        s_doAggregate = true;
      } else if (args[i].startsWith("-r")) {
        s_doRollup = true;
      } else if (args[i].startsWith("-h")) {
        usage(0);
      } else if (args[i].startsWith("-c")) {
        try {
          // Reads the next argument as the value; a missing or non-numeric value, or one that is
          // zero or negative, ends in usage(1).
          s_count = new Integer(args[++i]).intValue();
          if (s_count <= 0) {
            usage(1);
          }
        } catch (NumberFormatException e) {
          usage(1);
        } catch (ArrayIndexOutOfBoundsException e) {
          usage(1);
        }
      } else if (args[i].startsWith("-i")) {
        try {
          // With "-interval 5" this gives 5000 ms; a product that overflows int to zero or below
          // is rejected by the next check.
          s_interval = 1000 * (new Integer(args[++i]).intValue());
          if (s_interval <= 0) {
            usage(1);
          }
        } catch (NumberFormatException e) {
          usage(1);
        } catch (ArrayIndexOutOfBoundsException e) {
          usage(1);
        }
      } else if (args[i].startsWith("-t")) {
        // Only one style flag is allowed: a second -t or -s finds the style already changed and
        // fails.
        if (s_outputStyle != VERBOSE) {
          usage(1);
        } else {
          s_outputStyle = TERSE;
        }
      } else if (args[i].startsWith("-s")) {
        if (s_outputStyle != VERBOSE) {
          usage(1);
        } else {
          s_outputStyle = SHORTNAME;
        }
      } else if (args[i].startsWith("-d")) {
        try {
          delim = args[++i];
        } catch (ArrayIndexOutOfBoundsException e) {
          usage(1);
        }
        if (delim.length() != 1) {
          usage(1);
        }
      } else if (args[i].startsWith("-a")) {
        try {
          if (address == null) {
            address = args[++i];
          } else {
            // Repeated -address values are joined with semicolons, e.g. "-a h1:9000 -a h2" gives
            // "h1:9000;h2".
            address += (";" + args[++i]);
          }
        } catch (ArrayIndexOutOfBoundsException e) {
          usage(1);
        }
      } else {
        // Any argument that matches no option is taken as a metric path.
        commands.addElement(args[i]);
      }
    }

    // Listing and monitoring exclude each other: -list must have no metric paths, and without
    // -list at least one is required.
    if ((doList == 0 && commands.size() == 0)
    ||  (doList == 1 && commands.size() != 0)) {
      usage(1);
    }

    if (delim != null) {
      s_delim = delim.charAt(0);
    }

    Properties props = null;
    // Properties are built only when an address was given, so -rollup has no effect on
    // initialisation without -address.
    if (address != null) {
      props = new Properties();
      props.put("oracle.dms.spy.addresses", address);
      if (s_doRollup) {
        props.put("oracle.dms.aggregate.rollup", "true");
      }
    }

    try {
      Directory.init("Flexmon", true, props);
      if (s_doAggregate) {
        TableAggregator.init();
      }
    } catch (PublisherError e) {
      System.err.println(e);
      System.exit(1);
      return;
    } catch (ConfigurationError e) {
      System.err.println(e);
      System.exit(1);
      return;
    }

    BaseNode tree = null;
    if (s_doAggregate) {
      // In aggregate mode the aggregator root is used, so listing and lookup go through it rather
      // than the Directory root node.
      tree = Aggregator.getRoot();
    } else {
      tree = Directory.getRootNode();
    }

    if (doList != 0) {
      // Non-terse listing passes true to listSubtree; -terse passes false.
      String listing = tree.listSubtree((s_outputStyle != TERSE), s_delim);
      System.out.println(listing);
      System.exit(0);
      return;
    }

    String path;
    BaseNode m;
    int sz = commands.size();
    for (int i = 0; i < sz; i++) {
      path = (String)commands.elementAt(i);
      // The first character of each path is its delimiter, so "/a/b" looks up "a/b" with '/',
      // regardless of -delim.
      m = tree.findDescendantByName(path.substring(1), path.charAt(0));
      if (m == null || m.isDead()) {
        Object[] msgArgs = new Object[] { path };
        System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
        System.err.println( DMSNLSupport.getMessage("FLEX_UNKOWN_METRIC", msgArgs) );
        System.exit(1);
        return;
      }
      // A non-leaf path stands for all its live leaf descendants; the contains checks keep a node
      // named twice, directly or through a parent, from being monitored twice.
      if (!m.isLeaf()) {
        Vector children = new Vector();
        m.getLeafDescendants(children);
        for (int j = children.size() - 1; j >= 0; j--) {
          BaseNode child = (BaseNode)children.elementAt(j);
          if (!child.isDead()) {
            if (!s_metricsVect.contains(child)) {
              s_metricsVect.addElement(child);
            }
          }
        }
      } else {
        if (!s_metricsVect.contains(m)) {
          s_metricsVect.addElement(m);
        }
      }
    }
    // Can be empty when every matched leaf was dead; then there is nothing to monitor and the exit
    // status is 0.
    if (s_metricsVect.size() <= 0) {
      System.exit(0);
      return;
    }
 
    try {
      new flexmon();
    } catch (Exception e) {
      Object[] msgArgs = new Object[] { e };
      System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
      System.err.println( DMSNLSupport.getMessage("FLEX_NOT_COMPLETED", msgArgs) );
      System.exit(1);
      return;
    }

    if (s_doAggregate) {
      // Aggregate mode polls in this thread: each pass re-adds the nodes, prints, then waits out
      // the rest of the interval.
      while (!Thread.interrupted()) {
        long start = System.currentTimeMillis();
        try {
          s_subscriber.addNodes(s_metricsVect);
        } catch (Exception e) {
          Object[] msgArgs = new Object[] { e };
          System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
          System.err.println( DMSNLSupport.getMessage("FLEX_NOT_COMPLETED", msgArgs) );
          System.exit(1);
          return;
        }

        printMetricValues();

        // E.g. with a 1000 ms interval and a 300 ms pass, it waits 700 ms; a pass longer than the
        // interval starts the next one at once.
        long remaining = s_interval - (System.currentTimeMillis() - start);
        if (remaining > 0) {
          try {
            synchronized (flexmon.class) {
              flexmon.class.wait(remaining);
            }
          } catch (InterruptedException e) {
            System.err.println(e);
            System.exit(1);
          }
        }
      }
    } else {
      try {
        // block forever; the subscription delivers data through newData
        synchronized (flexmon.class) {
          flexmon.class.wait();
        }
      } catch (InterruptedException e) {
        System.err.println(e);
        System.exit(1);
      }
    }
  }

  /**
   * Subscriber callback
   *
   */
  public void newData()
  {
    // Called by the subscription at each interval; printing here also counts down s_count.
    printMetricValues();
  }

  private static void printMetricValues()
  {
    BaseNode m = null;
    Object objValue;
    String units;
    
    if (s_outputStyle != TERSE) {
      System.out.println(new Date());
    }

    // A snapshot copy, so nodes removed by nodesUpdated while printing do not shift the indices
    // being read.
    Vector metrics = (Vector)s_metricsVect.clone();
    int sz = metrics.size();
    for (int i = 0; i < sz; i++) {
      try {
        m = (BaseNode)metrics.elementAt(i);
        objValue = m.getObjValue();
        units = m.getUnitsLabel();

        // Terse prints values on one line separated by spaces, ended by the println after the
        // loop; short names use the node name, verbose the full path built with s_delim.
        if (s_outputStyle == TERSE) {
          System.out.print(objValue + " ");
        } else if (s_outputStyle == SHORTNAME) {
          System.out.println(m.getName() + " " + objValue + " " + units);
        } else {
          System.out.println(m.toString(s_delim) + "  " + objValue + " " + units);
        }
      } catch (NoDataAvailableException e) {
        // A node without data is reported and skipped while the rest still print, and the pass
        // still counts toward s_count.
        Object[] args = new Object[] { m };
        System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
        System.err.println( DMSNLSupport.getMessage("FLEX_NODATAAVAILABLE", args) );
      }
    }
 
    if (s_outputStyle == TERSE) {
      System.out.println();
    }

    // With "-count 3" the third printout exits with status 0.
    if (--s_count <= 0) {
      System.exit(0);
    }
  }

  /**
   * Nodes reported as updated are removed from the monitored set, with an error message only for
   * those actually present; once none remain the process exits with status 0.
   */
  public void nodesUpdated(Vector nodes) {
    for (int i = 0; i < nodes.size(); i++) {
      BaseNode m = (BaseNode)nodes.elementAt(i);
      if (s_metricsVect.removeElement(m)) {
        Object[] args = new Object[] { m.toString() };
        System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
        System.err.println( DMSNLSupport.getMessage("FLEX_INVALID_NODES", args) );
      }
    }
    if (s_metricsVect.size() == 0) {
      System.exit(0);
    }
  }

  private static void error(String key)
  {
    System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
    System.err.println( DMSNLSupport.getString(key) );
  }

  private static void error(String key, Object[] args)
  {
    System.err.print( DMSNLSupport.getString("FLEX_ERROR") );
    System.err.println( DMSNLSupport.getMessage(key, args) );
  }

  private static void usage(int rc)
  {
    // Prints the usage text to standard output and exits with the given code: 0 for -h, 1 for bad
    // arguments.
    System.out.println("Usage: java flexmon [-terse] [-delim <c>] -list [-aggregate [-rollup]]\n                    [-address <host[:port[:numTargets]],\n                               host:startPort-endPort[:numTargets]>]\n       java flexmon [-delim <c>] [-interval <secs>] [-count <num>]\n                    [-shortNames | -terse] [-aggregate [-rollup]]\n                    [-address <host[:port[:numTargets]],\n                               host:startPort-endPort[:numTargets]>]\n                    <metric> <metric> ...");

    System.exit(rc);
  }
}
