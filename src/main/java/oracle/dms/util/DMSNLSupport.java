package oracle.dms.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the DMS messages, from the bundle oracle.dms.util.Messages.
 */
public class DMSNLSupport
{
    private static final ResourceBundle s_bundle =
	ResourceBundle.getBundle ("oracle.dms.util.Messages");

    /**
     * Return the text of a message.
     */
    public static String getString (String key)
    {
	return s_bundle.getString (key);
    }

    /**
     * Return the text of a message with its arguments filled in.
     */
    public static String getMessage (String key, Object[] args)
    {
	return MessageFormat.format (getString (key), args);
    }
}
