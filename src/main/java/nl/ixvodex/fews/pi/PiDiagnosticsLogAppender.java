package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/**
 * Log appender that turns the log events of a module adapter run into the lines of its PI
 * diagnostics file. start adds it to the root logger for events from the given level on; close
 * removes it again and writes the file.
 */
public final class PiDiagnosticsLogAppender extends AbstractAppender {
    private static PiDiagnosticsLogAppender instance = null;
    private static Level previousRootLevel = null;
    private final PiDiagnostics diagnostics;

    private PiDiagnosticsLogAppender(PiDiagnostics diagnostics) {
        super("PiDiagnostics", null, null, true, Property.EMPTY_ARRAY);
        this.diagnostics = diagnostics;
    }

    /**
     * A null level logs from info on. A running appender is closed first.
     */
    public static synchronized void start(File diagnosticsFile, PiLogLevel logLevel) throws IOException {
        if (instance != null) close();
        instance = new PiDiagnosticsLogAppender(new PiDiagnostics(diagnosticsFile));
        instance.start();
        Level level = PiLogLevel.get(logLevel == null ? PiLogLevel.INFO : logLevel);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        // The root level filters before any appender, so it must let the requested level through.
        if (root.getLevel().intLevel() < level.intLevel()) {
            previousRootLevel = root.getLevel();
            root.setLevel(level);
        }
        root.addAppender(instance, level, null);
        context.updateLoggers();
    }

    @Override
    public void append(LogEvent event) {
        String message = event.getMessage().getFormattedMessage();
        if (event.getThrown() != null) message = ExceptionUtils.getMessage(message, event.getThrown());
        switch (PiLogLevel.get(event.getLevel())) {
            case FATAL:
                diagnostics.fatal(message);
                break;
            case ERROR:
                diagnostics.error(message);
                break;
            case WARN:
                diagnostics.warn(message);
                break;
            case INFO:
                diagnostics.info(message);
                break;
            default:
                diagnostics.debug(message);
        }
    }

    /**
     * Does nothing when the appender was not started.
     */
    public static synchronized void close() throws IOException {
        if (instance == null) return;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        root.removeAppender(instance.getName());
        if (previousRootLevel != null) root.setLevel(previousRootLevel);
        previousRootLevel = null;
        context.updateLoggers();
        instance.stop();
        PiDiagnostics diagnostics = instance.diagnostics;
        instance = null;
        diagnostics.write();
    }
}
