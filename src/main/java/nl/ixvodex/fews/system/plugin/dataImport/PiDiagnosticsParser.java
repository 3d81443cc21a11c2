package nl.ixvodex.fews.system.plugin.dataImport;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads PI diagnostics XML entry by entry and writes each message to log4j at a matching level.
 * Every entry is routed by its level to one helper. A helper prefixes the message with the event
 * code if there is one, or else with a fixed text. When no event code is given, error and fatal
 * messages also get the data file name on a new line. Fatal entries are logged at error level with
 * the error prefix.
 */
public class PiDiagnosticsParser implements XmlParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();

    private static final String debugPrefix = "GA.Execution.Model.Debug: ";
    private static final String infoPrefix = "GA.Execution.Model.Info: In adapter model: ";
    private static final String warnPrefix = "GA.Execution.Model.Warn: In adapter model: ";
    private static final String errorPrefix = "GA.Execution.Model.Error: In adapter model: ";
    /**
     * Fatal uses the same text as error because log4j output here has no separate fatal call.
     */
    private static final String fatalPrefix = errorPrefix;

    @Override
    public void parse(XMLStreamReader r, String dataFileName, TimeSeriesContentHandler contentHandler) throws Exception {

        // try-with-resources closes the diagnostics reader even when logging throws.
        try (PiDiagnosticsReader reader = new PiDiagnosticsReader(r)) {
            while (reader.next()) {
                final String message = reader.getMessage();
                final String eventCode = reader.getEventCode();
                switch (reader.getLevel()) {
                    case FATAL:
                        logFatalError(dataFileName, fatalPrefix, message, eventCode);
                        break;
                    case ERROR:
                        logError(dataFileName, errorPrefix, message, eventCode);
                        break;
                    case WARN:
                        logWarning(warnPrefix, message, eventCode);
                        break;
                    case INFO:
                        logInfo(infoPrefix, message, eventCode);
                        break;
                    case DEBUG:
                        logDebug(message, eventCode);
                        break;
                    case TRACE:
                        logTrace(message, eventCode);
                        break;
                }
            }
        }
        // Marks the end of the external module's messages in the debug log.
        if (log.isDebugEnabled()) log.debug("Stop writing logs of external module.");
    }

    /**
     * Trace is the only level with no fixed prefix, so a message without an event code is logged
     * unchanged.
     */
    private static void logTrace(final String message, final String eventCode) {
        // Each helper checks its level first so no string is built when the level is disabled.
        if (log.isTraceEnabled()) {
            if (eventCode != null)
                log.trace(eventCode + ": " + message);
            else
                log.trace(message);
        }
    }

    /**
     * Uses the debugPrefix constant directly instead of taking a prefix argument like the other
     * helpers.
     */
    private static void logDebug(final String message, final String eventCode) {
        if (log.isDebugEnabled()) {
            if (eventCode != null)
                log.debug(eventCode + ": " + message);
            else
                log.debug(debugPrefix + message);
        }
    }

    private static void logInfo(final String prefix, final String message, final String eventCode) {
        if (log.isInfoEnabled()) {
            if (eventCode != null)
                log.info(eventCode + ": " + message);
            else
                log.info(prefix + message);
        }
    }

    private static void logWarning(final String prefix, final String message, final String eventCode) {
        if (log.isWarnEnabled()) {
            if (eventCode != null)
                log.warn(eventCode + ": " + message);
            else
                log.warn(prefix + message);
        }
    }

    /**
     * The data file name is added only when there is no event code, e.g. "prefix" + "msg" +
     * newline + file name.
     */
    private static void logError(final String dataFileName, final String prefix,
                                 final String message, final String eventCode) {
        if (log.isErrorEnabled()) {
            if (eventCode != null)
                log.error(eventCode + ": " + message);
            else
                log.error(prefix + message + "\n" + dataFileName);
        }
    }

    /**
     * Produces the same output as logError, so fatal entries show up in the log as errors.
     */
    private static void logFatalError(final String dataFileName, final String prefix,
                                      final String message, final String eventCode) {
        if (log.isErrorEnabled()) {
            if (eventCode != null)
                log.error(eventCode + ": " + message);
            else
                log.error(prefix + message + "\n" + dataFileName);
        }
    }
}
