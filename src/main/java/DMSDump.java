import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet DMSDump allows spying on the Java process in which it is
 * executing. An HTML display of the DMS instrumentation is returned
 * to the HTTP client; or Spy writes its HTML display to a file in the
 * web application's temporary folder.
 */
public class DMSDump extends HttpServlet
{
    /**
     * Respond to an HTTP get request.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
    {
        boolean pretty = true;
        String file;
	PrintWriter out = null;
	String param = req.getParameter ("pretty");
	if (param != null)
	    {
		if (! param.equalsIgnoreCase ("true"))
		    pretty = false;
	    }

	file = req.getParameter ("file");

	// Output goes to the out object, either in HTML or text format.
	res.setContentType ("text/html");
	out = res.getWriter ();
	out.println ("<HTML><HEAD><TITLE>");
	out.println ("DMS: Current Metric Values");
	out.println ("</TITLE></HEAD><BODY bgcolor=\"#FFFFFF\">");
	if (file != null)
            {
              Path dir = ((File) getServletContext().getAttribute
                          (ServletContext.TEMPDIR)).toPath().toRealPath();
              Path path = dir.resolve(file).normalize();
              if (! path.startsWith(dir))
                  throw new ServletException("DMS dump file outside " + dir + ": " + file);
              file = path.toString();
              out.println("<H2>DMS dump file: '" + escapeHtml(file) + "'");
              boolean comments = true;
              oracle.dms.spy.Spy.dump(file, pretty, comments);
            }
	else
	    {
		out.println ("<H1>DMS: Current Metric Values</H1><pre>");
		oracle.dms.spy.Spy.dump (out, pretty);
	    }
	out.println ("</pre></BODY></HTML>");
	out.close ();
    }

    /**
     * Escape the HTML special characters of a text.
     */
    private static String escapeHtml(String text)
    {
	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < text.length(); i++)
	    {
		char c = text.charAt(i);
		switch (c)
		    {
		    case '&': escaped.append("&amp;"); break;
		    case '<': escaped.append("&lt;"); break;
		    case '>': escaped.append("&gt;"); break;
		    case '"': escaped.append("&quot;"); break;
		    case '\'': escaped.append("&#39;"); break;
		    default: escaped.append(c);
		    }
	    }
	return escaped.toString();
    }
}
