/*
 * Wraps an HttpServletRequest as a DMSRequest and turns its "interval" parameter into one of three
 * refresh levels (LONG, MEDIUM or SHORT), which AggreSpy uses to pick the subscriber that serves a
 * report.
 */
import javax.servlet.http.HttpServletRequest;

import oracle.dms.reporter.DMSRequest;

class AggreServletRequest extends DMSRequest
{

    /**
     * AggreServletRequest constructor.
     */
    AggreServletRequest(HttpServletRequest request)
    {
	m_request = request;
    }

    /**
     * Return the refresh interval (Long, Medium or Short);
     * specified as an HTTP parameter, with default of Short.
     * @return the refresh interval
     */
    public int getRefreshInterval ()
    {
	String value;
	int result;

	value = m_request.getParameter ("interval");
	if (value == null) return SHORT;

	if (value.equalsIgnoreCase ("long")) return(LONG);
	if (value.equalsIgnoreCase ("medium")) return(MEDIUM);
	if (value.equalsIgnoreCase ("short")) return(SHORT);

	try
	    {
		result = Integer.parseInt (value);
	    }
	catch (NumberFormatException e)
	    {
		return SHORT;
	    }

	// A number is measured against the same periods AggreSpy gives its subscribers. The LONG
	// threshold is 5000*9*9 = 405000 and the MEDIUM threshold is 5000*9 = 45000, so "60000" gives
	// MEDIUM and "1000" gives SHORT.
	if (result >= AggreSpy.REFRESH_INTERVAL * AggreSpy.INTERVAL_RATIO * AggreSpy.INTERVAL_RATIO)
	    return(LONG);
	if (result >= AggreSpy.REFRESH_INTERVAL * AggreSpy.INTERVAL_RATIO)
	    return(MEDIUM);
	return(SHORT);
    }

    HttpServletRequest m_request;
    public static final String AGML = "agml";
    public static final String AG_XML = "agxml";
    public static final String TARGET_META_DATA = "targetmetadata";
    public static final int LONG = 1;
    public static final int MEDIUM = 2;
    public static final int SHORT = 3;
}
