/*
 * Sets up log4j from an XML file named by the log.config.file.path system property. If that path
 * is null, the file is missing or configuring from it throws, it falls back to a bundled resource.
 * configure() first defaults log.file.path, then runs the private configure, then swaps the
 * repository's logger factory so that new loggers are WaterCoachLogger. The fallback also writes
 * the bundled configuration to the requested path when no file exists there. It exits the process
 * if the fallback itself fails.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.util.FileUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

/**
 * Wrapper that allow for overriding of config configuration with command line supplied system property.
 */
public class LoggingConfigurator {
    /**
     * Assigned only after the fallback configuration succeeds;
     * writeDefaultLoggingConfigurationFile is called only after that point, so its use of this
     * field finds a logger.
     */
    private static Logger log;    

    public static final String DEFAULT_LOG_CONFIG_FILE_NAME =  "Log4jConfig.xml";
    public static final String DEFAULT_LOG_CONFIG_FILE_URL = "nl/ixvodex/fews/system/log/DefaultLog4jConfig.xml";

    public static void configure() {
        String logConfigFilePath = System.getProperty("log.config.file.path");

        // log.file.path defaults to log.txt in the current directory before configuring, so a
        // configuration that refers to this property finds a value; a value set elsewhere is kept.
        if (System.getProperty("log.file.path") == null) {
            final String logFilePath = FileUtils.getCurrentDir().getPath() + File.separator + "log.txt";
            System.setProperty("log.file.path", logFilePath);
        }

        configure(logConfigFilePath);

        LoggerRepository loggerRepository = LogManager.getLoggerRepository();
        try {
            // Reflection sets the repository's defaultFactory field so that later getLogger calls
            // create WaterCoachLogger, while loggers already made during configuration keep their
            // class; if the field is absent or inaccessible, the default factory stays.
            Field field = loggerRepository.getClass().getDeclaredField("defaultFactory");
            field.setAccessible(true);
            LoggerFactory loggerFactory = new LoggerFactory() {
                public Logger makeNewLoggerInstance(String name) {
                    return new WaterCoachLogger(name);
                }
            };
            field.set(loggerRepository, loggerFactory);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private static void configure(String logConfigFilePath) {

        DOMConfigurator domConfigurator = new DOMConfigurator() {
            @Override
            protected String subst(String value) {
                String res = super.subst(value);
                return res;
            }
        };

        // A null path makes new File throw, and a missing file throws here; both cases, and any
        // exception from doConfigure, land in the fallback below.
        try {
            if (new File(logConfigFilePath).exists()) {
                domConfigurator.doConfigure(logConfigFilePath, LogManager.getLoggerRepository());
            } else {
                throw new IOException("Cannot find provided log configuration file: " + logConfigFilePath);
            }
        } catch (Exception e) {
            try {
                //first try the resource named by the system property,
                //then, if property is not set, the default class member
                String logConfigFileUrl = System.getProperty("default.log.config.file.url");
                if (logConfigFileUrl == null) {
                    logConfigFileUrl = DEFAULT_LOG_CONFIG_FILE_URL;
                }

                // The resource is looked up through the system class loader; if it is absent, the
                // process exits with status 1.
                URL url =  ClassLoader.getSystemResource(logConfigFileUrl);
                if (url == null) {
                    System.err.println("Error: cannot get default log4j configuration from system resources: " + logConfigFilePath);
                    System.exit(1);
                }

                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // External entities and external DTD loading are turned off, so the DOCTYPE naming
                // log4j.dtd need not resolve when the bundled file is parsed.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document document = docBuilder.parse(url.openStream());
                domConfigurator.doConfigure(document.getDocumentElement(), LogManager.getLoggerRepository());

                log = Logger.getLogger(LoggingConfigurator.class);
                if (logConfigFilePath != null) {
                    // Errors about a missing log4j.dtd are not reported.
                    if (! e.getLocalizedMessage().contains("log4j.dtd")) {
                        log.warn("There was an error during logging configuration using file: " + logConfigFilePath, e);
                    }
                } else {
                    log.warn("Logging configuration file is not specified.");
                }

                log.warn("Using default logging configuration file.");
                // Receives the original path, which may be null; in that case the method writes
                // nothing.
                writeDefaultLoggingConfigurationFile(logConfigFilePath, url);
            } catch (Exception e2) {
                System.err.println("Error: fatal error during logging initialization!");
                e2.printStackTrace();
                System.exit(1);
            }
        }
    }

    private static void writeDefaultLoggingConfigurationFile(String logConfigFilePath, URL url) throws IOException {
        if (logConfigFilePath != null) {
            // Write log config file if does not exist.
            File f = new File(logConfigFilePath);
            // An existing file, even one that failed to load, is never overwritten here.
            if (!f.exists()) {
                log.info("Writing default logging configuration file to " + logConfigFilePath + " ...");
                // Output is encoded as UTF-8, matching the encoding named in the header line.
                Writer fw = new OutputStreamWriter(new FileOutputStream(logConfigFilePath), "UTF-8");
                try {
                    // The header written here is followed by the resource copied character by character.
                    fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n\n");
                    InputStream is = url.openStream();                
                    try {
                        // Decoding the resource as UTF-8 keeps non-ASCII characters intact in the
                        // copy, and closing the stream in finally releases it even if a read
                        // fails.
                        Reader r = new InputStreamReader(is, "UTF-8");
                        int c;
                        while ((c = r.read()) != -1) {
                            fw.write(c);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    fw.close();
                }
            }
        }
    }

}
