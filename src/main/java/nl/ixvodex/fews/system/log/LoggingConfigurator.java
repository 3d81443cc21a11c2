/*
 * Configures log4j 1 from an XML file, falls back to a bundled default configuration when that
 * file is missing or fails to load, and then sends log4j 2 events into log4j 1 loggers. The public
 * configure sets a default log.file.path, runs the private configure, and then replaces the log4j
 * 2 appenders with a bridge. While parsing, the private configure swaps FileAppender class names
 * for FewsFileAppender. The log field is set only on the fallback path, which
 * writeDefaultLoggingConfigurationFile relies on.
 */
package nl.ixvodex.fews.system.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.w3c.dom.Document;

/**
 * Utility class for initialization of log4j.
 */
public class LoggingConfigurator
{
    /**
     * Stays null until the default configuration has loaded.
     */
    private static Logger log;

    public static final String DEFAULT_LOG_CONFIG_FILE_NAME = "Log4jConfig.xml";
    public static final String DEFAULT_LOG_CONFIG_FILE_URL = "nl/ixvodex/fews/system/log/DefaultLog4jConfig.xml";

    public static void configure()
    {
        // May be null; new File(null) then throws, which routes to the default configuration and
        // its "not specified" warning.
        String logConfigFilePath = System.getProperty("log.config.file.path");
        // An explicit log.file.path is kept; otherwise log.txt in the current directory is used.
        if (System.getProperty("log.file.path") == null)
        {
            String logFilePath = FileUtils.getCurrentDir().getPath() + File.separator + "log.txt";
            System.setProperty("log.file.path", logFilePath);
        }
        configure(logConfigFilePath);
        // The modules that log through log4j 2: their events go on to the log4j 1 logger of the
        // same name, so they reach log.txt and the log panels (as the forecasting shell hands log4j 1 on to log4j 2).
        LogUtils.removeAllAppenders();
        // Copies the log4j 1 root level by its name, so both frameworks filter at the same level.
        LogUtils.setRootLevel(org.apache.logging.log4j.Level.toLevel(Logger.getRootLogger().getLevel().toString()));
        // The bridge has no filter or layout; each event is passed on with its level converted by
        // name.
        LogUtils.addAppender(new AbstractAppender("log4j", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                Logger.getLogger(event.getLoggerName()).log(Level.toLevel(event.getLevel().name()), event.getMessage().getFormattedMessage(), event.getThrown());
            }
        });
    }

    private static void configure(String logConfigFilePath)
    {
        DOMConfigurator domConfigurator = new DOMConfigurator()
        {
            @Override
            protected String subst(String value)
            {
                // Applies to every substituted value, so any value equal to that exact class name
                // is redirected, not only appender class attributes.
                String res =  super.subst(value);
                if ("org.apache.log4j.FileAppender".equals(res))
                    return "nl.ixvodex.fews.system.log.FewsFileAppender";
                return res;
            }
        };
        try
        {
            // A missing file takes the same fallback path as a parse or configuration failure.
            if (!new File(logConfigFilePath).exists())
                throw new IOException("Cannot find provided log configuration file: " + logConfigFilePath);
            domConfigurator.doConfigure(logConfigFilePath, LogManager.getLoggerRepository());
        }
        catch(Exception e)
        {
            try
            {
                // The system property can replace the bundled resource path, which is resolved
                // through the system class loader.
                String configFileUrl = System.getProperty("default.log.config.file.url");
                if(configFileUrl == null)
                    configFileUrl = DEFAULT_LOG_CONFIG_FILE_URL;
                URL url = ClassLoader.getSystemResource(configFileUrl);
                if(url == null)
                {
                    System.err.println("Error: cannot get default log4j configuration from system resources: " + logConfigFilePath);
                    // Without any configuration, logging cannot start, so the JVM exits with
                    // status 1.
                    System.exit(1);
                }
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document document = docBuilder.parse(url.openStream());
                domConfigurator.doConfigure(document.getDocumentElement(), LogManager.getLoggerRepository());
                // Created only after doConfigure, so this logger uses the default configuration.
                log = Logger.getLogger(LoggingConfigurator.class); // log created after configuration
                if(logConfigFilePath != null)
                {
                    // Failures whose message mentions log4j.dtd are not reported as warnings.
                    if(!e.getLocalizedMessage().contains("log4j.dtd"))
                        log.warn("There was an error during logging configuration using file: " + logConfigFilePath, e);
                }
                else
                    log.warn("Logging configuration file is not specified.");

                log.warn("Using default logging configuration file.");
                // Saves the default configuration at the requested path; nothing is written when
                // the path is null.
                writeDefaultLoggingConfigurationFile(logConfigFilePath, url);
            }
            catch(Exception e2)
            {
                // Any failure while loading the default configuration also ends the process with
                // status 1.
                System.err.println("Error: fatal error during logging initialization!");
                e2.printStackTrace();
                System.exit(1);
            }
        }
    }

    private static void writeDefaultLoggingConfigurationFile(String logConfigFilePath, URL url) throws IOException
    {
        if(logConfigFilePath != null)
        {
            File f = new File(logConfigFilePath);
            // An existing file is never overwritten, even one that just failed to load.
            if(f.exists()) return;
            log.info("Writing default logging configuration file to " + logConfigFilePath + " ...");
            try (Writer fw = new OutputStreamWriter(new FileOutputStream(logConfigFilePath), StandardCharsets.UTF_8);
                 InputStream is = url.openStream();
                 Reader r = new InputStreamReader(is, StandardCharsets.UTF_8))
            {
                // The XML declaration and DOCTYPE are written first, and then the resource is
                // copied one character at a time.
                fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n\n");
                int c;
                while((c = r.read()) != -1) fw.write(c);
            }
        }
    }
}
