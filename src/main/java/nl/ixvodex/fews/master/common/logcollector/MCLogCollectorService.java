/*
 * Runs a log collector as a standalone process: main reads an XML config, sets up logging, and
 * either exits because a running external instance already answers at the address in the info
 * file, or starts an MCLogFileCollectorImpl web service. That service is loaded with report dirs
 * and commands, its address and PID are written to the info file, "Done" is printed, and the
 * thread then polls until the server stops. The static fields mcId, fssid and webService are
 * filled by main and read by the shutdown hook shutDown, which stops the service and removes the
 * info file. getWebServiceFromUpFile and getWebServiceId together let any process locate a running
 * instance and ask it for its id over XFire.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.logging.EventLogAppender;
import nl.ixvodex.fews.master.common.logging.LoggingConfigurator;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.common.util.jrestart.MCRestarter;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SyslogAppender;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * It contains a webservice that (when invoked) creates a zipfile with several reports. After that there will be a
 * lingering thread running.
 */
public class MCLogCollectorService {

    /**
     * OS detection is done once at class load; initSystemLogging uses it to choose between the
     * event log and syslog.
     */
    private static final String OS_NAME = System.getProperty("os.name");
    private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
    private static final boolean IS_LINUX = OS_NAME.startsWith("Linux");
    private static final Logger log = Logger.getLogger(MCLogCollectorService.class);
    private static final String PROP_MCID = "mcid";
    private static final String PROP_FSSID = "fssid";
    private static final String CMPT = "LogCollectorService";
    /**
     * Name of the info file in the home dir: its first line holds the web service address and its
     * second line the process id.
     */
    private static final String UPFILE = CMPT + ".info";
    /** The name of the pid file */
    public static final File pidFile = new File(MCDefs.getHomeDir(), UPFILE);

    /**
     * Printed to standard output once the service is running and the info file is written.
     */
    public static final String TAG = "Done";
    /**
     * These three fields are shared with shutDown, which runs on the shutdown hook thread, so they
     * are static rather than local to main.
     */
    private static String mcId;
    private static String fssid;
    private static MCLogFileCollectorImpl webService = null;

    /**
     * Only static members are used, so instances are not needed.
     */
    private MCLogCollectorService() {
    }

    /**
     * On Windows the event log appender is added only when the value equals "true", ignoring case.
     * On Linux a facility name is mapped by SyslogAppender; -1 means the name is unknown and
     * startup aborts. The canonical facility string is then turned into the EventLogAppender enum.
     * Other systems, or a missing value, add no system appender.
     */
    private static void initSystemLogging(final Element documentElement) {
        if (IS_MS_WINDOWS) {
            if ("true".equalsIgnoreCase(XMLUtils.getElementValue(documentElement, "", "logging.windowsEventLogEnabled.*"))) {
                LoggingConfigurator.addEventLogAppender();
            }
        } else if (IS_LINUX) {
            final String linuxSyslogFacility = XMLUtils.getElementValue(documentElement, "", "logging.linuxSyslogFacility.*");
            if (linuxSyslogFacility != null) {
                final int facility = SyslogAppender.getFacility(linuxSyslogFacility);
                if (facility == -1) {
                    log.error("Unsupported logging.linuxSyslogFacility " + linuxSyslogFacility);
                    throw new RuntimeException("Unsupported logging.linuxSyslogFacility " + linuxSyslogFacility);
                }
                LoggingConfigurator.addEventLogAppender();
                EventLogAppender.setFacility(EventLogAppender.Facility.valueOf(SyslogAppender.getFacilityString(facility)));
            }
        }
    }

    /**
     * Starts the log collector service with the given config file.
     */
    public static void main(final String[] args) {
        // Makes GMT the default zone for all date handling in this process.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        final boolean externalService;
        final String webServicePortStr;
        final Source source;
        EventLogAppender.setLoggingComponent("MCLogCollectorService");
        // Logging is configured before the argument check so that the fatal message below reaches
        // the configured log.
        initLogging();
        if (args.length != 1) {
            log.fatal("One argument expected ( = the configfile to read )");
            System.exit(1);
        }

        // Attach a shutdown handler that terminates the service when the JVM shuts down,
        // e.g. when the process is stopped by another process
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutDown(null)));

        Document config;
        Element documentElement;
        long sleepTime;
        try {
            // A relative path is resolved against the home dir, e.g. "mc.conf" becomes
            // <home>/mc.conf, not the working directory.
            File configFile = new File(args[0]);
            if (!configFile.isAbsolute()) {
                configFile = new File(MCDefs.getHomeDir(), args[0]);
            }
            log.debug("Trying to open config file " + configFile.getAbsolutePath());
            // The reader is closed by try-with-resources; an I/O failure becomes a
            // RuntimeException that ends main.
            try (FileReader reader = new FileReader(configFile)) {
                log.debug("Started parsing the config file");
                config = XMLUtils.parseXML(reader);
                log.debug("Finished parsing the config file");
            } catch (IOException e) {
                throw new RuntimeException("Couldn't open config file " + configFile.getAbsolutePath(), e);
            }
            // Only when this system property is set is a PID file written, named after the fully
            // qualified class name plus ".up". It is a different file from the pidFile field.
            if (System.getProperty("fews.master.writepidfile") != null) {
                final File pidFile = new File(MCDefs.getHomeDir(), MCLogCollectorService.class.getName() + ".up");
                log.debug("Trying to write PID file " + pidFile.getAbsolutePath());
                try {
                    MCRestarter.writePIDFile(pidFile);
                } catch (IOException e) {
                    throw new MCFatalException("Unable to create PID file " + pidFile.getAbsolutePath(), e);
                }
            }
            documentElement = config.getDocumentElement();
            // fssid is optional and may be null, while mcid is mandatory: getAttribute throws
            // MCFatalException when it is missing.
            fssid = XMLUtils.getAttribute(documentElement, PROP_FSSID);
            mcId = getAttribute(documentElement, PROP_MCID);
            EventLogAppender.setMcId(mcId);

            initSystemLogging(documentElement);

            // A present fssid makes this a proxy source (type "MCP"); otherwise it is a plain MC
            // source. getId below relies on that type.
            if (fssid != null) {
                EventLogAppender.setFssId(fssid);
                source = Source.newMCProxySource(mcId, fssid, CMPT);
            } else {
                source = Source.newMCSource(mcId, CMPT);
            }
            // When the port is absent, nothing is started and main ends after the info file is
            // deleted.
            webServicePortStr = XMLUtils.getAttribute(documentElement, "logcollectorservice.port");
            String logCollectorSleeptime = XMLUtils.getAttribute(documentElement, "logcollectorservice.sleeptime");
            if (logCollectorSleeptime != null) {
                // The setting is in seconds, e.g. "30" gives 30000 ms of sleep between liveness
                // checks.
                sleepTime = 1000 * Long.parseLong(logCollectorSleeptime);
            } else {
                sleepTime = 120000;// default 2 minutes
            }
            String externalServiceStr = XMLUtils.getAttribute(documentElement, "logcollectorservice.externalService");
            if (externalServiceStr != null) {
                externalService = Boolean.parseBoolean(externalServiceStr);
            } else {
                externalService = false; // default - internal
            }
        } catch (MCException e) {
            throw new RuntimeException("Error while reading configuration from config file:", e);
        }
        // For an external service with an existing info file, a running instance is probed. If it
        // returns a non-null id, main returns without starting a second one. An unreadable address
        // or an MCException from the probe is only logged, and startup continues.
        if (externalService && pidFile.exists()) {
            final WebServiceAddress webServiceAddress = getWebServiceFromUpFile();
            try {
                final String webServiceId = webServiceAddress == null ? null : getWebServiceId(webServiceAddress);
                if (webServiceId != null) {
                    log.info("LOG_COLLECTOR_SERVICE: " + webServiceAddress + " with id " + webServiceId + " is up and running.");
                    return; /* That's it */
                }
            } catch (MalformedURLException e) {
                log.debug("LOG_COLLECTOR_SERVICE: " + webServiceAddress + "  appears to be malformed");
            } catch (MCException e) {
                log.debug("LOG_COLLECTOR_SERVICE: " + webServiceAddress + " appears to be down");
            }
        }
        // Any stale info file is removed before a new service is started, so readers never see an
        // old address.
        pidFile.delete();

        if (webServicePortStr != null) {
            final int webServicePort = Integer.parseInt(webServicePortStr);
            try {
                final String host = XMLUtils.getAttribute(documentElement, "logcollectorservice.host");
                // The host may be null when the attribute is absent; the port comes from the
                // config.
                webService = new MCLogFileCollectorImpl(source, host, webServicePort);

                // The home dir is added to the zip only when no report element carries a
                // "nohomedir" instance.
                final Set<String> dirs = new LinkedHashSet<>();
                XMLUtils.getNodeInstances(documentElement, "logcollectorservice.report", "nohomedir", dirs);
                if (!dirs.iterator().hasNext()) {
                    webService.addDirToZip(MCDefs.getHomeDir());
                }

                // All "report" elements in the document are scanned, but only those whose parent
                // is named logcollectorservice (case-insensitive) count. Each needs a "dir"
                // attribute and may add a "prefix".
                final NodeList dirList = config.getElementsByTagName("report");
                final int n = dirList.getLength();
                for (int i = 0; i < n; i++) {
                    Node dirItem = dirList.item(i);
                    if (dirItem.getParentNode().getNodeName().equalsIgnoreCase("logcollectorservice")) {
                        final NamedNodeMap map = dirItem.getAttributes();
                        if (map != null) {
                            final Node dir = map.getNamedItem("dir");
                            if (dir != null) {
                                final Node prefix = map.getNamedItem("prefix");
                                if (prefix != null) {
                                    webService.addDirToZip(new File(dir.getNodeValue()), prefix.getNodeValue());
                                } else {
                                    webService.addDirToZip(new File(dir.getNodeValue()));
                                }
                            }
                        }
                    }
                }

                // A LinkedHashSet keeps the config order and drops duplicate command strings
                // before they are registered.
                final Set<String> commands = new LinkedHashSet<>();
                XMLUtils.getNodeInstances(documentElement, "logcollectorservice.report", "command", commands);
                commands.forEach(webService::addCommandToRun);

                // The info file is written only after all dirs and commands are registered, so an
                // instance found through it is fully set up.
                writeWebServiceUpFile(webService.getWebServiceAddress());

                System.out.println(TAG);
                // The main thread stays alive by polling every sleepTime ms. An interrupt of
                // Thread.sleep raises InterruptedException, which the catch below wraps, and the
                // finally block then stops the service; the tests stop main this way.
                while (webService.getServer().isStarted()) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception e) {
                throw new RuntimeException("Error while starting Logfile WebService:", e);
            } finally {
                // Stopping is best effort: any exception from stopService is swallowed so it
                // cannot hide the original failure.
                if (webService != null) {
                    try {
                        webService.stopService();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * The system properties must be set before LoggingConfigurator.configure reads them. They name
     * the default config on the classpath, an override file in the home dir and the log directory.
     */
    private static void initLogging() {
        final File currentDir = MCDefs.getHomeDir();
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/master/common/logcollector/DefaultLog4jConfig-MCLogCollectorService.xml");
        System.setProperty("log.config.file.path", currentDir.getPath() + File.separator + "Log4jConfig-MCLogCollectorService.xml");
        System.setProperty("log.file.path", currentDir.getPath());
        LoggingConfigurator.configure();
    }

    /**
     * Write the webservice proxy address to a file
     *
     * @param webservice address of the webservice
     */
    private static void writeWebServiceUpFile(final WebServiceAddress webservice) {
        try (final Writer fw = new FileWriter(pidFile, false); final PrintWriter pw = new PrintWriter(fw)) {
            pw.println(webservice);
            // The runtime name may have the form pid@host,
            // so split it and only write the first part
            final String PIDName = ManagementFactory.getRuntimeMXBean().getName();
            log.debug("ManagementFactory.getRuntimeMXBean().getName() returned as PID" + PIDName);
            // A runtime name such as "1234@host" yields the line "PID = 1234".
            final String[] splitName = PIDName.split("@");
            if (splitName.length > 0) {
                log.debug("Found PID = " + splitName[0]);
                pw.println("PID = " + splitName[0]);
            } else {
                log.warn("No PID found in Name string " + PIDName);
            }
        } catch (IOException e) {
            // A write failure is only logged, so main still prints the tag and runs without a
            // usable info file.
            log.error("Error writing webservice address to " + pidFile, e);
        }
    }

    /**
     * Only MC and MCP sources get an id; any other type returns null. An MC source gives its MCID;
     * an MCP source adds its FSSID, e.g. MCID "MC01" and FSSID "FSS02" give "MC01.FSS02".
     */
    public static String getId(final Source source) throws MCException {
        final String sourceType = source.getSourceType();
        if (!(sourceType.equals("MC") || sourceType.equals("MCP"))) {
            return null;
        }
        final StringBuilder s = new StringBuilder(10);
        s.append(source.getMCID());
        if (sourceType.equals("MCP")) {
            s.append('.').append(source.getFSSID());
        }
        return s.toString();
    }

    /**
     * Turns a missing attribute into an MCFatalException, for properties that must be present.
     */
    public static String getAttribute(final Element element, final String propertyName) throws MCException {
        final String res = XMLUtils.getAttribute(element, propertyName);
        if (res == null) {
            throw new MCFatalException("No such property: " + propertyName);
        }
        return res;
    }

    /** Get the webservice address object from the logservice.up file
     *
     * @return The Webserviceaddresss
     */
    public static WebServiceAddress getWebServiceFromUpFile() {
        // Returns null when no instance has written an info file.
        if (!pidFile.exists()) {
            return null;
        }
        final BufferedReader br;
        String webserviceUrl = null;
        try {
            // The file can disappear between the exists check and the open; that case also yields
            // null.
            br = new BufferedReader(new FileReader(pidFile));
        } catch (FileNotFoundException e1) {
            log.error("Unable to open upfile ", e1);
            return null;
        }
        try {
            // Only the first line, the address, is read. A null or empty line falls through to the
            // final null, as does an address that fails to parse or resolve.
            webserviceUrl = br.readLine();
            if (webserviceUrl != null && !webserviceUrl.isEmpty()) {
                try {
                    return new WebServiceAddress(webserviceUrl);
                } catch (MalformedURLException | UnknownHostException e) {
                    log.error("Error in webservice address (" + webserviceUrl + ")from logservice.up file", e);
                    return null;
                }
            }
        } catch (IOException e) {
            log.error("Error reading webservice address from logservice.up file", e);
        } finally {
            // The reader is closed on every path, including the early returns inside the try.
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /** Ask the webservice for its id (MCID)
     *
     * @param webServiceAddress The webserviceaddress
     * @return the id of the webservice
     * @throws MalformedURLException
     * @throws MCException
     */
    public static String getWebServiceId(WebServiceAddress webServiceAddress) throws MalformedURLException, MCException {
        // A null address is rejected up front; main avoids it by checking for null before calling.
        if (webServiceAddress == null) {
            throw new IllegalArgumentException("webServiceAddress == null");
        }
        // Builds a client-side XFire proxy for the MCLogFileCollector interface at the given
        // address. getId is then a remote call, so a failing remote call reaches the caller as an
        // exception.
        final ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        final Service service = serviceFactory.create(MCLogFileCollector.class);
        final XFireProxyFactory proxyFactory = new XFireProxyFactory();

        final MCLogFileCollector mcLogFileCollector =
                (MCLogFileCollector)proxyFactory.create(service, webServiceAddress.toString());
        return mcLogFileCollector.getId();
    }

    /**
     * Shutdown hook method
     * <p/>
     * Stops the webservice and deletes the up file.
     */
    public static void shutDown(String[] args) {
        // Called from the shutdown hook that main registers; args is not used. It stops the
        // service only if main created one, then removes the info file and warns when the delete
        // fails.
        final File currentDir = MCDefs.getHomeDir();
        if (fssid != null) {
            log.info(String.format("Shutdown hook called. Stopping MCLogCollectorService for MC %s and FSS %s in path %s", mcId, fssid, currentDir.getPath()));
        } else {
            log.info(String.format("Shutdown hook called. Stopping MCLogCollectorService for MC %s in path %s", mcId, currentDir.getPath()));
        }
        if (webService != null) {
            webService.stopService();
        }
        if (pidFile.exists()) {
            if (!pidFile.delete()) {
                log.warn(String.format("Failed to delete MCLogCollecterService info file %s!", pidFile.getAbsolutePath()));
            }
        }
    }
}
