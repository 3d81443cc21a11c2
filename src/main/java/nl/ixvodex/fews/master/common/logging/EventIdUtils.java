package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Level;

/**
 * Maps event codes and severity levels to numeric event ids read from mcEventCodeIds.properties
 * next to this class.
 */
public class EventIdUtils
{

    /**
     * Default value of event id to be used if not found in resource bundle.
     */
    public static final int MC_DEFAULT_EVENT_ID = 2900;

    /**
     * Loaded once when the class initialises. If reading fails it is null, and every lookup then
     * returns the default id.
     */
    private static final ResourceBundle EVENT_CODE_EVENT_IDS = getEventCodeIdsResourceBundle();

    private static ResourceBundle getEventCodeIdsResourceBundle()
    {
        try
        {
            final URL propertiesFile = EventIdUtils.class.getResource("mcEventCodeIds.properties");
            if (propertiesFile == null)
            {
                return null;
            }
            try (InputStream inputStream = propertiesFile.openStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);)
            {
                return new PropertyResourceBundle(bufferedInputStream);
            }
        }
        catch (IOException e){
            // No resource bundle available, so return null and handle appropriately elsewhere
            return null;
        }
    }

    private EventIdUtils()
    {
        // Utility class
    }

    /**
     * Hard coded preprocessing of divers event codes. workflow id's are variable and are replaced by a placeholder.
     * Merging of different error id's is done by putting code to process them here
     *
     * @param eventCode code to preprocess
     * @param level severity level, added as prefix to the event code
     * @return preprocessed eventCode.
     */
    private static String preprocessEventCode(String eventCode, final Level level)
    {
        // Workflow-specific suffixes collapse to one key, so all workflows share a single id per
        // event kind.
        if (eventCode.startsWith("TASKRUN:Complete."))
        {
            return "TASKRUN:Complete.<workflowId>";
        }
        else if (eventCode.startsWith("TASKRUN:Terminated."))
        {
            return "TASKRUN:Terminated.<workflowId>";
        }
        else if (eventCode.startsWith("TASKRUN:Failed."))
        {
            return "TASKRUN:Failed.<workflowId>";
        }
        else if (eventCode.startsWith("AllTaskRunsCompleted."))
        {
            return "AllTaskRunsCompleted.<workflowId>";
        }
        else if (eventCode.startsWith("AllTaskRunsDoneWithErrors."))
        {
            return "AllTaskRunsDoneWithErrors.<workflowId>";
        }

        // Any other code becomes the key unchanged, with its level prefix, for example Level.ERROR
        // with "X" gives "ERROR_X".
        return level + "_" + eventCode;
    }
    
    /**
     * Returns the event id to be used in MC based on the event code and level. Preprocessing is done of the
     * event code where diverse strings in the event code are replaced/merged based on hard coded rules.
     *
     * @param eventCode eventCode, used as key in resource bundle and preprocessed as described above
     * @param level severity level, to be added as prefix to event code before reading event id
     * @return event id (defaults to {@link #MC_DEFAULT_EVENT_ID} if no resource bundle available, no event code found or event
     * code not integer)
     */
    public static int getMCEventId(final String eventCode, final Level level)
    {
        // Resource bundle could not be read
        if (EVENT_CODE_EVENT_IDS == null)
        {
            return MC_DEFAULT_EVENT_ID;
        }

        final String preprocessedEventCode = preprocessEventCode(eventCode, level);

        // read eventId from the resource bundle
        try
        {
            // A missing key throws MissingResourceException, which the outer catch turns into the
            // default id.
            final String eventIdString = EVENT_CODE_EVENT_IDS.getString(preprocessedEventCode);

            if (eventIdString == null)
            {
                // No value for the key, so return default value
                return MC_DEFAULT_EVENT_ID;
            }

            try
            {
                // A value that is not a plain integer, such as "12a", empty, or one with trailing
                // spaces, falls back to the default id.
                return Integer.parseInt(eventIdString);
            }
            catch (NumberFormatException e)
            {
                // String could not be parsed to int, return default value
                return MC_DEFAULT_EVENT_ID;
            }
        }
        catch (MissingResourceException e)
        {
            // Key not found in resource bundle, so return default
            return MC_DEFAULT_EVENT_ID;
        }
    }
}
