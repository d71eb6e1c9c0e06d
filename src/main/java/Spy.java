import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dms.instrument.Noun;
import oracle.dms.reporter.DMSRequest;
import oracle.dms.reporter.PubTreelet;
import oracle.dms.reporter.QueryMetricsException;
import oracle.dms.reporter.RawHttpReporter;
import oracle.dms.reporter.Reporter;
import oracle.dms.reporter.XMLHttpReporter;
import oracle.dms.util.DMSNLSupport;
import oracle.dms.util.DMSUtil;

/**
 * The servlet Spy offers an HTML-page interface to view and control
 * DMS instrumentation.  This class is derived form HttpServlet, so
 * accepts HTTP requests.
 */
public class Spy extends HttpServlet
{
    /**
     * The init method invoked after servlet load.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        oracle.dms.spy.Spy.setName ("Servlet");
    }


    /**
     * Respond to an HTTP get request.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doPost (req, res);
    }


    /**
     * Respond to an HTTP post request.
     */
    public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Output stream to which response is written
        PrintWriter out = res.getWriter ();

        // Create and fill in a request object that we can pass around
        Reporter reporter = getReporter (req);

        // Set the response type based on the HTTP adapter being used
        res.setContentType (reporter.getContentType());
        
        // Print out the requested values
        try {
            reporter.printResponse (out);
            out.close ();
        } catch (QueryMetricsException qme) {
            throw new ServletException (qme.toString());
        }
    }


    /**
     * Return the servlet information.
     */
    public String getServletInfo() {
        return DMSNLSupport.getString ("SPY_INFO");
    }
    
    
    /**
     * Return a reporter for the current request.
     */
    private Reporter getReporter (HttpServletRequest req)
    {
        // Create and fill in a request object that we can pass around
        DMSRequest spyRequest = new DMSRequest();
        spyRequest.setNames (req.getParameterValues ("name"));
        spyRequest.setNounTypes (req.getParameterValues ("nountype"));
        spyRequest.setTypeFilter (req.getParameter ("typefilter"));
        spyRequest.setIncludeUnits (req.getParameter ("units"));
        spyRequest.setIncludeValues (req.getParameter ("value"));
        spyRequest.setIncludeDescription (req.getParameter ("description"));
        spyRequest.setLogLevel (req.getParameter ("logLevel"));
        spyRequest.setNewValue (req.getParameter ("newValue"));
        spyRequest.setFormat (req.getParameter ("format"));
        spyRequest.setOperation (req.getParameter ("operation"));
        spyRequest.setFirstRecordID (req.getParameter ("firstRecord"));

        // There are several possible parameter names
        String descendants = req.getParameter ("recurse");
        if (descendants == null)
            descendants =
                req.getParameter ("descendants");
        if (descendants == null)
            descendants =
                req.getParameter ("descendents");
        spyRequest.setIncludeDescendents (descendants);
        
        // Device id is the process id, tree name is the root noun's name
	int deviceID = DMSUtil.getProcessID();
        String treeName = Noun.getRoot().getName();

        // Plug in correct output selector
        Reporter reporter;
        if (spyRequest.isFormat ("XML") ||
	    spyRequest.isFormat ("PDML"))
        {
            // Create the communications layer based on format
            PubTreelet treelet = new PubTreelet();
            reporter = new XMLHttpReporter
                (treelet, spyRequest, deviceID, treeName);
        }
        else
        {
            // Create the communications layer based on format
            PubTreelet treelet = new PubTreelet();
            reporter = new RawHttpReporter
                (treelet, spyRequest, deviceID, treeName);
        }

        return reporter;
    }
}
