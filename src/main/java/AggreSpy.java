/*
 * Serves DMS metric reports over HTTP. The first request sets up the shared static state through
 * initAggreSpy: host, port, mount path, the Directory and three chained subscribers. After that,
 * each request is wrapped in an AggreServletRequest, filled in by getRequest, and printed by the
 * reporter that getReporter picks from the format and refresh interval. For the "targetmetadata"
 * format, the table report is first buffered in memory, then parsed into TargetMetaData and
 * printed to the response. init and destroy keep a count of live instances so that the Directory
 * is shut down only when the last one goes.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dms.aggregator.TableAggregator;
import oracle.dms.aggregator.TargetMetaData;
import oracle.dms.aggregator.TargetMetaDataException;
import oracle.dms.monitor.Directory;
import oracle.dms.monitor.InvalidQoS;
import oracle.dms.monitor.QoS;
import oracle.dms.monitor.Subscriber;
import oracle.dms.monitor.TooManyMetrics;
import oracle.dms.reporter.AggreTreelet;
import oracle.dms.reporter.QueryMetricsException;
import oracle.dms.reporter.RawHttpReporter;
import oracle.dms.reporter.Reporter;
import oracle.dms.reporter.TableXMLReporter;
import oracle.dms.reporter.XMLHttpReporter;
import oracle.dms.util.DMSNLSupport;
import oracle.dms.util.DMSProperties;
import oracle.dms.util.DMSUtil;

/**
 * The servlet AggreSpy offers an HTML-page interface to view and
 * control AggreTreelet.  This class is derived form HttpServlet, so
 * accepts HTTP requests.
 */
public class AggreSpy extends HttpServlet
{
    /**
     * The init method invoked after servlet load.
     */
    public void init(ServletConfig config) throws ServletException
    {
	String numInstances;
	super.init(config);

	// The count is kept under the class lock, so only the first instance reads DMS_INSTANCES;
	// later instances return here and leave s_numTargets alone.
	synchronized (AggreSpy.class)
	    {
		// Don't overwrite server name configuration
		s_numAggreSpy++;
		if (s_numAggreSpy>1) return;
	    }

	// Allow configuration of how many aggreSpys
	numInstances = DMSProperties.getProperty (DMS_INSTANCES);
	if (numInstances != null)
	    {
		try {
		    int instances = Integer.parseInt(numInstances);

		    // Values of 2 or less keep the default of 2, and a value that is not a number is
		    // ignored. For example, "5" sets s_numTargets to 5, which initAggreSpy puts into the
		    // address list.
		    if (instances <= 2) return;

		    s_numTargets = instances;
		} catch (NumberFormatException e) {}
	    }
    }


    /**
     * Shutdown the Directory and provide a means for garbage
     * collection
     */
    public void destroy()
    {
	synchronized (AggreSpy.class)
	    {
		s_numAggreSpy--;
		// The Directory is shut down only when the count falls to zero, so it stays up while any
		// instance still exists.
		if (s_numAggreSpy>0) return;
	    }

	Directory.shutdown();
    }


    /**
     * Respond to an HTTP get request.
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
    {
	doPost (request, response);
    }


    /**
     * Respond to an HTTP post request.
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
    {
	PrintWriter out = response.getWriter();
	AggreServletRequest aggreRequest;
	boolean format;
	Reporter reporter;
	// This keeps the real response writer, because out may be swapped for an in-memory buffer
	// below.
	PrintWriter spoolWriter = out;
	StringWriter theData = null;
	TargetMetaData targetMetaData;

	// Force an initialization at raw request time
	if (s_fastSubscriber == null)
	    initAggreSpy (request);

	// initAggreSpy checks s_fastSubscriber again under its own lock, so requests that race past
	// the unlocked check above still initialize only once.
	aggreRequest = new AggreServletRequest (request);
	aggreRequest.setFormat (request.getParameter ("format"));

	format = false;

	// In metadata mode the report is captured into theData instead of being sent to the client.
	if (aggreRequest.isFormat (AggreServletRequest.TARGET_META_DATA))
	    {
		format = true;

		theData = new StringWriter ();

		out = new PrintWriter (theData);
	    }

	// Create and fill in a request object that we can pass around
	getRequest (aggreRequest, request, format/*any special interpretation*/);

	// Plug in correct output selector
	reporter = getReporter (aggreRequest, format/*XML Format*/);
	response.setContentType (reporter.getContentType());

	try
	    {
		reporter.printResponse (out);
	    }
	catch (QueryMetricsException qme)
	    {
		throw new ServletException (qme.toString());
	    }
	finally
	    {
		// Closing out also flushes the buffer in metadata mode, so theData is complete before it
		// is parsed below.
		out.close ();
	    }

	if (format)
	    {
		try
		    {
			// In metadata mode, getReporter always chooses TableXMLReporter, so the buffered text
			// is that reporter's output.
			targetMetaData = new TargetMetaData (new StringBufferInputStream (theData.toString()));
		    }
		catch (TargetMetaDataException tmde)
		    {
			throw new ServletException (tmde.toString());
		    }
		// In metadata mode, getRequest queries from "/" and ignores "name", so the request's names
		// take effect only here, when the metadata is printed.
		targetMetaData.printMetaData (spoolWriter,
					      request.getParameterValues ("name"));
		spoolWriter.close ();
	    }
    }


    /**
     * Return the servlet information.
     */
    public String getServletInfo()
    {
	return DMSNLSupport.getString ("AGGRE_INFO");
    }


    private static String s_serverHost = null;
    private static int s_serverPort;
    private static String s_serverMount = null;
    private static Subscriber s_fastSubscriber = null;
    private static Subscriber s_medmSubscriber = null;
    private static Subscriber s_slowSubscriber = null;
    private static int s_numTargets = 2;
    private static volatile int s_numAggreSpy = 0;

    private static synchronized void initAggreSpy (HttpServletRequest request)
	throws ServletException
    {
	Properties props;
	String addrList;
	// Only initialize the first time
	if (s_fastSubscriber != null) return;

	// Remember how the servlet was mounted
	s_serverHost = DMSUtil.getShortHostName (request.getServerName());
	s_serverPort = request.getServerPort();

	// The mount path is trimmed of a leading "/" and a trailing "/AggreSpy" (9 characters). For
	// example, "/dms/AggreSpy" becomes "dms".
	s_serverMount = request.getServletPath();
	if (s_serverMount.startsWith ("/"))
	    s_serverMount = s_serverMount.substring (1);

	if (s_serverMount.endsWith ("/AggreSpy"))
	    s_serverMount = s_serverMount.substring (0, s_serverMount.length() - 9);

	// This builds "host:port:targets", for example "myhost:7777:2", as the value of the spy
	// addresses property.
	addrList = new StringBuffer()
	    .append (s_serverHost)
	    .append (":")
	    .append (s_serverPort)
	    .append (":")
	    .append (s_numTargets)
	    .toString();

	//Initialize the Directory
	props = new Properties();
	props.put ("oracle.dms.spy.addresses", addrList);

	//Get any overriding properties from a configuration file.
	DMSProperties.append (props);
	// Overrides from DMSProperties are appended before init, so a configured address list can
	// replace the one built above.
	try
	    {
		Directory.init ("Servlet", true, props);
	    }
	catch (Exception e)
	    {
		throw new ServletException (e.toString());
	    }

	//Initialize the TableAggregator
	TableAggregator.init();


	// Three levels of subscriber: Fast, Medium and Slow
	try
	    {
		// The subscribers use periods of 405000, 45000 and 5000. Each one is handed the next
		// slower one as its last argument, so the slow subscriber must be created first and the
		// fast one last.
		s_slowSubscriber = new Subscriber (null,
						   new QoS (AggreSpy.REFRESH_INTERVAL *
							    AggreSpy.INTERVAL_RATIO *
							    AggreSpy.INTERVAL_RATIO),
						   null, null);

		s_medmSubscriber = new Subscriber (null,
						   new QoS (AggreSpy.REFRESH_INTERVAL *
							    AggreSpy.INTERVAL_RATIO),
						   null, s_slowSubscriber);

		s_fastSubscriber = new Subscriber (null,
						   new QoS (AggreSpy.REFRESH_INTERVAL),
						   null, s_medmSubscriber);
	    }
	catch (TooManyMetrics tmm)
	    {
	    }
	catch (InvalidQoS iq)
	    {
	    }
    }

    private void
	getRequest (AggreServletRequest aggreRequest,
		    HttpServletRequest request,
		    boolean format)
    {
	// Metadata mode ignores the query parameters and asks for the whole tree from "/", including
	// units, values and descriptions.
	if (format)
	    {
		aggreRequest.setNames (new String [] {"/"});
		aggreRequest.setIncludeUnits ("true");
		aggreRequest.setIncludeValues ("true");
		aggreRequest.setIncludeDescription ("true");
		aggreRequest.setOperation ("get");
		aggreRequest.setIncludeDescendents ("all");
	    }
	else
	    {
		String descendants;
		aggreRequest.setNames (request.getParameterValues ("name"));
		aggreRequest.setNounTypes (request.getParameterValues ("nountype"));
		aggreRequest.setTypeFilter (request.getParameter ("typefilter"));
		aggreRequest.setIncludeUnits (request.getParameter ("units"));
		aggreRequest.setIncludeValues (request.getParameter ("value"));
		aggreRequest.setIncludeDescription (request.getParameter ("description"));
		aggreRequest.setOperation (request.getParameter ("operation"));

		// There are several possible parameter names
		descendants = request.getParameter ("recurse");
		// The parameter names are tried in this order: "recurse", then "descendants", then
		// "descendents". The first one present wins.
		if (descendants == null)
		    descendants = request.getParameter ("descendants");

		if (descendants == null)
		    descendants = request.getParameter ("descendents");

		aggreRequest.setIncludeDescendents (descendants);
	    }

	// These three settings are read from the request in both modes.
	aggreRequest.setLogLevel (request.getParameter ("logLevel"));
	aggreRequest.setNewValue (request.getParameter ("newValue"));
	aggreRequest.setFirstRecordID (request.getParameter ("firstRecord"));
    }


    /**
     * Return reporter format based on user selection.
     */
    private Reporter getReporter (AggreServletRequest aggreRequest, boolean format)
    {
	Reporter reporter = null;
	int refresh;
	Subscriber subscriber;

	refresh = aggreRequest.getRefreshInterval ();
	// LONG maps to the slow subscriber and MEDIUM to the medium one. Anything else, including the
	// SHORT default, maps to the fast subscriber.
	if (refresh == AggreServletRequest.LONG)
	    subscriber = s_slowSubscriber;
	else if (refresh == AggreServletRequest.MEDIUM)
	    subscriber = s_medmSubscriber;
	else
	    subscriber = s_fastSubscriber;

	// Metadata mode, "agxml" and "agml" use the table XML reporter. Every other format goes
	// through an AggreTreelet over the Directory root, which feeds the XML reporter for "XML" or
	// "PDML" and the raw reporter otherwise.
	if (format ||
	    aggreRequest.isFormat (AggreServletRequest.AG_XML) ||
	    aggreRequest.isFormat (AggreServletRequest.AGML))
	    {
		reporter = new TableXMLReporter (aggreRequest, subscriber,
						 s_serverHost, s_serverPort,
						 s_serverMount,
						 "IAS");
	    }
	else
	    {
		// Create the communications layer based on format
		AggreTreelet treelet = new AggreTreelet (Directory.getRootNode(), subscriber);

		if (aggreRequest.isFormat ("XML") ||
		    aggreRequest.isFormat ("PDML"))
		    {
			reporter = new XMLHttpReporter (treelet, aggreRequest,
							s_serverPort,
							"IAS");
		    }
		else
		    reporter = new RawHttpReporter (treelet, aggreRequest,
						    s_serverPort,
						    "IAS");
	    }

	return reporter;
    }

    /**
     * These are the base refresh period and the factor between levels. AggreServletRequest uses
     * the same products as its thresholds.
     */
    static final int REFRESH_INTERVAL = 5000;
    static final int INTERVAL_RATIO = 9;

    // Definition for the alternate numInstances mechanism
    private static final String DMS_INSTANCES = "oracle.dms.instances";
}
