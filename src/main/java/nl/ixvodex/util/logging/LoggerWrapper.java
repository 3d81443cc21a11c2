package nl.ixvodex.util.logging;

import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

/**
 * A log4j logger handed out in place of the logger it wraps; FastLayout skips its frames when it
 * looks for the caller.
 */
public class LoggerWrapper extends ExtendedLoggerWrapper {

    public LoggerWrapper(ExtendedLogger logger) {
        super(logger, logger.getName(), logger.getMessageFactory());
    }

    public ExtendedLogger getLogger() {
        return logger;
    }
}
