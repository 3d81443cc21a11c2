/*
 * Sets up log4j at startup. configure first defaults log.file.path to log.txt in the current
 * directory. It then loads the XML configuration named by log.config.file.path through a
 * DOMConfigurator that swaps the stock file, rolling and console appenders, and an older
 * LogEntriesTableLogAppender class name, for this program's classes. If that fails it falls back
 * to a default configuration resource and may write that resource out as the configuration file.
 * Finally it caps org.apache.http at ERROR and, by reflection, makes the repository create
 * FewsLogger for loggers created after that; loggers that already exist keep their class.
 */
package nl.ixvodex.fews.system.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoggingConfigurator {
//-------------------------Private Static Fields-------------------------//
    private static Logger log;
    private static final String DEFAULT_LOG_CONFIG_FILE_URL = "nl/ixvodex/fews/system/log/DefaultLog4jConfig.xml";

//-------------------------Public Static Methods-------------------------//
    public static void addEventLogAppender() {
        EventLogAppender.createAppender();

        // Created before the check, and thrown away if the root logger already has one.
        final EventLogAppender eventLogAppender = new EventLogAppender();
        final Logger rootLogger = Logger.getRootLogger();

        @SuppressWarnings("unchecked") final Enumeration<Appender> appenders = rootLogger.getAllAppenders();
        if (appenders == null)
            return;

        for (; appenders.hasMoreElements(); ) {
            final Appender appender = appenders.nextElement();
            if (appender == null)
                continue;

            // Compares the exact class, so an appender of a subclass does not stop a second one
            // being added.
            if (appender.getClass() == EventLogAppender.class)
                return;
        }

        rootLogger.addAppender(eventLogAppender);
    }

    public static void configure() {
        final String logConfigFilePath = System.getProperty("log.config.file.path");

        // Set before the configuration is loaded, so ${log.file.path} in the XML resolves to this
        // path.
        if (System.getProperty("log.file.path") == null) {
            final String logFilePath = FileUtils.getCurrentDir().getPath() + File.separator + "log.txt";
            System.setProperty("log.file.path", logFilePath);
        }
        configure(logConfigFilePath);

        // Created before the factory swap below, so this logger is a plain Logger, not a
        // FewsLogger.
        final Logger maxLogger = Logger.getLogger("org.apache.http");
        maxLogger.setLevel(Level.ERROR);

        LoggerRepository loggerRepository = LogManager.getLoggerRepository();
        try {
            // Replaces the repository's private defaultFactory field; if the field is missing or
            // cannot be set, the failure is ignored and new loggers stay plain Loggers.
            Field field = loggerRepository.getClass().getDeclaredField("defaultFactory");
            field.setAccessible(true);
            final LoggerFactory loggerFactory = new LoggerFactory() {
                public Logger makeNewLoggerInstance(final String name) {
                    return new FewsLogger(name);
                }
            };
            field.set(loggerRepository, loggerFactory);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

    }

    private static void configure(final String logConfigFilePath) {
        final DOMConfigurator domConfigurator = new DOMConfigurator() {
            // log4j passes attribute values such as appender class names through subst, so a stock
            // class name in the XML becomes this program's subclass.
            protected String subst(final String value) {
                final String res = super.subst(value);
                if ("org.apache.log4j.FileAppender".equals(res))
                    return FewsFileAppender.class.getName();
                if ("org.apache.log4j.RollingFileAppender".equals(res))
                    return FewsRollingFileAppender.class.getName();
                if ("org.apache.log4j.ConsoleAppender".equals(res))
                    return FewsConsoleAppender.class.getName();
                if ("nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender".equals(res))
                    return LogEntriesTableLogAppender.class.getName();
                return res;
            }
        };
        try {

            // A null path makes new File throw NullPointerException, which the catch below handles
            // like a missing file by using the default configuration.
            if (new File(logConfigFilePath).exists()) {
                domConfigurator.doConfigure(logConfigFilePath, LogManager.getLoggerRepository());
            } else {
                throw new IOException("Cannot find log configuration file: " + logConfigFilePath);
            }

        } catch (final Exception e) {
            try {
                // default.log.config.file.url, when set, replaces the built-in resource path.
                final String configFileUrl = System.getProperty("default.log.config.file.url");
                final URL url = ClassLoader.getSystemResource(configFileUrl != null ? configFileUrl : DEFAULT_LOG_CONFIG_FILE_URL);

                // With no default resource found, the process exits with status 1.
                if (url == null) {
                    System.err.println("Error: cannot get default log4j configuration from system resources: " + logConfigFilePath);
                    System.exit(1);
                }

                final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                try (InputStream stream = url.openStream()) {
                    final Document document = docBuilder.parse(stream);
                    final Element documentElement = document.getDocumentElement();
                    domConfigurator.doConfigure(documentElement, LogManager.getLoggerRepository());
                }

                log = Logger.getLogger(LoggingConfigurator.class);
                // Logged after the default configuration is loaded, so the warning goes to the
                // appenders that configuration defines.
                log.warn(e.getMessage() + ".  Using default logging configuration file.", e);

                // Skipped when snapshotDir is set.
                if (System.getProperty("snapshotDir") == null) {
                    writeDefaultLoggingConfigurationFile(logConfigFilePath, url);
                }
            } catch (final Exception e2) {
                // Any failure while loading the default configuration or writing it out also ends
                // the process with status 1.
                System.err.println("Error: fatal error during logging initialization!");
                e2.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Writes only when the path is non-null and no file exists there yet, so an existing file is
     * never overwritten.
     */
    private static void writeDefaultLoggingConfigurationFile(final String logConfigFilePath, final URL url) throws IOException {
        if (logConfigFilePath != null) {
            final File f = new File(logConfigFilePath);
            if (!f.exists()) {
                if (log.isDebugEnabled())
                    log.debug("Writing default logging configuration file to " + logConfigFilePath + " ...");

                try (FileWriter fw = new FileWriter(logConfigFilePath)) {
                    int i;
                    // An XML declaration and DOCTYPE are written ahead of the resource content.
                    fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n\n");
                    try (InputStream is = url.openStream()) {
                        // Copies the resource one byte at a time, writing each byte as a char.
                        while ((i = is.read()) != -1)
                            fw.write(i);
                    }
                }
            }
        }
    }
}
