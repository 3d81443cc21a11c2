package nl.ixvodex.fews.system.log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;

/**
 * EventId utilities. Maps event codes and levels to client event identifiers.
 */
public final class EventIdUtils
{

    public static final int CLIENT_DEFAULT_EVENT_ID = 99;

    /**
     * Holder interface. The bundle is loaded on first access to EVENT_CODE_EVENT_IDS and only
     * once, relying on class initialisation for thread safety.
     */
    private interface ResourceBundleLoader
    {
        /**
         * Property file with the event codes as keys and the event identifiers as values.
         */
        ResourceBundle EVENT_CODE_EVENT_IDS = getEventCodeIdsResourceBundle();
    }

    /**
     * Returns null when the properties file cannot be read. getClientEventId then always returns
     * the default id.
     */
    private static ResourceBundle getEventCodeIdsResourceBundle()
    {
        if (EventIdUtils.class.getResource("clientEventCodeIds.properties") == null)
        {
            return null;
        }
        try (InputStream resourceAsStream = EventIdUtils.class
            .getResource("clientEventCodeIds.properties").openStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(resourceAsStream))
        {
            return new PropertyResourceBundle(bufferedInputStream);
        }
        catch (final IOException ioe)
        {
            return null;
        }
    }

    private EventIdUtils()
    {
    }

    private static String preprocessEventCode(final String eventCode, final Level level)
    {
        // Keys have the form level_code. For example, ERROR and "Login.failed" give
        // "ERROR_Login.failed".
        return level + "_" + eventCode;
    }

    /**
     * Returns the client event identifier for the specified event code and {@link Level}.
     *
     * @param eventCode the event code to look for.
     * @param level the level to look for.
     * @return the client event identifier.
     */
    public static int getClientEventId(final String eventCode, final Level level)
    {
        if (ResourceBundleLoader.EVENT_CODE_EVENT_IDS == null)
        {
            // Unavailable file. Default.
            return CLIENT_DEFAULT_EVENT_ID;
        }
        else
        {
            final String key = preprocessEventCode(eventCode, level);
            try
            {
                final String value = ResourceBundleLoader.EVENT_CODE_EVENT_IDS.getString(key);
                try
                {
                    // A non-numeric value falls back to the default id instead of failing the log
                    // call.
                    return Integer.parseInt(value);
                }
                catch (final NumberFormatException nfe)
                {
                    return CLIENT_DEFAULT_EVENT_ID;
                }
            }
            catch (final MissingResourceException mre)
            {
                // Key was unavailable. Default value.
                return CLIENT_DEFAULT_EVENT_ID;
            }

        }
    }
}
