/*
 * Sets up log4j for the process. configure defaults the log.file.path property, then tries the
 * file named by log.config.file.path under a file watch; on any failure it loads a default XML
 * configuration from the classpath. It then writes that default to the given path if no file
 * exists there, and installs a default uncaught-exception handler. addEventLogAppender attaches at
 * most one EventLogAppender to the root logger.
 */
package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.util.ThrowableUtils;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoggingConfigurator {

    /**
     * Assigned only after configuration succeeds, so it is null until configure has run.
     */
    private static org.apache.log4j.Logger log;

    public static final String DEFAULT_LOG_CONFIG_FILE_NAME = "Log4jConfig.xml";
    public static final String DEFAULT_LOG_CONFIG_FILE_URL = "nl/ixvodex/fews/master/common/logging/DefaultLog4jConfig.xml";

    public static void addEventLogAppender() {
        // Built before the duplicate check, so the constructor's side effects happen even when no
        // appender is added.
        final EventLogAppender eventLogAppender = new EventLogAppender();
        final org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
        final Enumeration<?> appenders = rootLogger.getAllAppenders();
        while ( appenders.hasMoreElements() ) {
            final Object appender = appenders.nextElement();
            // Matches on exact class, so a subclass instance would not count as already present.
            if (appender != null && appender.getClass() == EventLogAppender.class) {
                return;
            }
        }
        rootLogger.addAppender( eventLogAppender );
    }

    public static void configure() {

        final String logConfigFilePath = System.getProperty("log.config.file.path");

        if (System.getProperty("log.file.path") == null) {
            // Set before configuration is read, so it is in place whenever that configuration uses
            // it; the default is log.txt in the working directory.
            String logFilePath = getCurrentDir().getPath() + File.separator + "log.txt";
            System.setProperty("log.file.path", logFilePath);
        }

        try {
            configure(logConfigFilePath);

        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Any of the three checked failures from the fallback path becomes an unchecked
            // exception, and the handler below is then not installed.
            throw new RuntimeException("Error configuring log4j" + e.getMessage(), e);
        }

        // Installed only after configure, so the log field it uses has been assigned.
        setDefaultUncaughtExceptionHandler();

    }

    private static void setDefaultUncaughtExceptionHandler() {

        // log uncaught exceptions of all threads
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e == null)
                    log.warn("Unexpected error " + t.getName());
                else
                    log.warn("Unexpected error " + t.getName() + " " + e.getMessage(), ThrowableUtils.getDeepestCause(e));

            }
        });
    }

    private static void configure(String logConfigFilePath) throws IOException, SAXException,
            ParserConfigurationException {
        try {
            //try providing the log configuration file from configured path
            if (!new File(logConfigFilePath).exists()) {
                throw new IOException("Cannot find provided log configuration file: " + logConfigFilePath);
            }
            // configureAndWatch also keeps checking the file for changes and reloads it when it
            // changes.
            DOMConfigurator.configureAndWatch(logConfigFilePath);
            log = org.apache.log4j.Logger.getLogger(LoggingConfigurator.class);
        } catch (Exception e) {

            //reconfigure logging with the default configuration file from the classpath
            String fileName = System.getProperty("default.log.config.file.url");
            if (fileName == null) {
               fileName = DEFAULT_LOG_CONFIG_FILE_URL;
            }

            // Looked up through the system class loader, so the resource must be visible on that
            // class path.
            URL url = ClassLoader.getSystemResource(fileName);

            if (url != null) {
                // reconfigure log4j
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(url.openStream());
                DOMConfigurator.configure(doc.getDocumentElement());

                log = org.apache.log4j.Logger.getLogger(LoggingConfigurator.class);

                if (logConfigFilePath != null) {
                    // Failures whose message mentions log4j.dtd get no warning.
                    if ( !e.getLocalizedMessage().contains( "log4j.dtd" ) ) {
                        log.warn("There was an error during logging configuration using file: " + logConfigFilePath, e);
                    }
                } else {
                    log.warn("Logging configuration file is not specified.");
                }
                log.warn("Using default logging configuration file.");

                // Called only on the fallback path, so a working configuration file is never
                // touched.
                writeDefaultLoggingConfigurationFile(logConfigFilePath, url);
            } else {
                throw new IllegalStateException("Error: cannot get default log4j configuration from system resources: " + logConfigFilePath);
            }
        }
    }

    private static void writeDefaultLoggingConfigurationFile(String logConfigFilePath, URL url) throws IOException {
        if (logConfigFilePath != null) {
            File f = new File(logConfigFilePath);
            if (!f.exists()) { //never overwrite
                log.info("Writing default logging configuration file to " + logConfigFilePath + " ...");

                StringWriter s = new StringWriter();
                try (InputStream is = url.openStream()) {
                    try (BufferedInputStream b = new BufferedInputStream(is)) {
                        int c;
                        // Each byte goes into the StringWriter as a char from 0 to 255, and
                        // writeBytes below writes back the low 8 bits of each char, so the bytes
                        // come out unchanged.
                        while ((c = b.read()) != -1)
                            s.write(c);
                    }
                }

                String text = s.toString();
                try (FileOutputStream fileOutputStream = new FileOutputStream(logConfigFilePath)) {
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                        try (DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream)) {
                            // Without a DTD reference, an XML declaration and a DOCTYPE pointing
                            // at log4j.dtd are written ahead of the copied text.
                            if (!text.contains("log4j.dtd")) {
                                //add DOCTYPE in case it was not provided with file:
                                dataOutputStream.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n\n");
                            }
                            dataOutputStream.writeBytes(text);
                        }
                    }
                }
            }
        }
    }

    private static File getCurrentDir() {
        // A relative file resolves against the working directory, so its parent is that directory;
        // the file itself need not exist.
        return new File("x").getAbsoluteFile().getParentFile();
    }
}
