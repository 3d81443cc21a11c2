/*
 * Keeps one log collector web service available for this configuration. doRun loops until asked to
 * stop: it reads a running service's address from the up file, accepts it only if that service
 * reports the same id as this configuration, and otherwise, unless the service is declared
 * external, launches MCLogCollectorService in a child JVM and reads the address it publishes.
 * Whatever address is found goes to the subclass's recordWebService each cycle, after which the
 * loop idles and sends a heartbeat. setConfigFile must be called before a child can be started.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCCallBack;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.StreamConnector;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFireRuntimeException;

public abstract class MCLogFileCollectorLauncher extends MCCallBack {
    private static final Logger log = Logger.getLogger(MCLogFileCollectorLauncher.class);
    private final RequestContext context;
    private final Interval sleepTime;
    // id of configuration. So we can find out if the webservice that we found for this configuration is of us or from another configuration
    private final String id;
    private final boolean externalService;
    private WebServiceAddress webService;
    private String configFile;

    /**
     * The sleep time property is given in seconds, e.g. "30" gives 30000 ms; without it each cycle
     * waits 120000 ms. externalService is true only when its property parses as true.
     */
    public MCLogFileCollectorLauncher(MCCallBack theGuarantor, RequestContext theContext) throws MCException {
        super(theGuarantor);
        context = theContext;
        id = MCLogCollectorService.getId(context.getSource());

        String timeString = context.getOptionalProperty("logcollectorservice.sleeptime");
        if (timeString != null) {
            // A non-numeric value makes parseLong throw, so construction fails.
            sleepTime = new Interval(1000 * Long.parseLong(timeString));
        } else {
            sleepTime = new Interval(120000L);
        }

        String managedServiceString = context.getOptionalProperty("logcollectorservice.externalService");
        externalService = (managedServiceString != null && Boolean.parseBoolean(managedServiceString));

        webService = null;
        configFile = null;
    }

    /**
     * Called on each cycle in which a service was found or started, with its type already set to
     * this source's type.
     */
    public abstract void recordWebService(WebServiceAddress webServiceAddress) throws MCException;

    @Override
    public void doReportException(MCException theException) throws MCException {
        context.getLogger().logFatalError(
                0, "LOG_COLLECTOR_SERVICE:McLogFileCollectorLauncherFailed",
                "Could not launch MCLogFileCollector : " + theException.getDebugTrace());
    }

    /**
     * Check if a webservice for this configuration exists and record it.
     * <p/>
     * When none is found and starting one is allowed, a new webservice is started.
     */
    @Override
    public void doRun() throws MCException {
        try {
            nl.ixvodex.fews.master.common.logging.Logger logger = context.getLogger();
            WebServiceAddress currentWebService, tryWebService;
            // webService still holds the previous cycle's result here, so the messages guarded by
            // webService == null appear only on the first cycle or after a cycle without a
            // service.
            while (!isRequestedToStop()) {
                // URL of a running webservice. note: It may not belong to our configuration/source
                tryWebService = null;

                // url of service found or started for this configuration
                currentWebService = null;

                // a webservice may be running. See if we can find it
                if (MCLogCollectorService.pidFile.exists()) {
                    tryWebService = MCLogCollectorService.getWebServiceFromUpFile();
                    if (webService == null && logger.isDebugEnabled()) {
                        logger.logDebug(0, "LOG_COLLECTOR_SERVICE:Check", "Found file " + MCLogCollectorService.pidFile +
                                                                          ". Will see if " + tryWebService + " is still alive");
                    }
                }

                if (isWebServiceUp(tryWebService)) {
                    // a webservice for our configuration is running. Use it
                    currentWebService = tryWebService;


                    if (webService == null) {
                        logger.logInfo(0, "LOG_COLLECTOR_SERVICE:Check", tryWebService + " is still alive");
                    }
                } else if (!externalService) {
                    // no webservice from our config found, and startup of our own webservice is allowed.
                    if (logger.isDebugEnabled()) {
                        logger.logDebug(0, "LOG_COLLECTOR_SERVICE:Starting", "Starting new logCollectorService");
                    }
                    // Reached only when no matching service answered and the service is not
                    // external; with externalService true, a missing service leaves
                    // currentWebService null for this cycle.
                    currentWebService = startWebService();
                    if (currentWebService != null)
                        logger.logInfo(0, "LOG_COLLECTOR_SERVICE:Started", "Started logCollectorService on  " + currentWebService);
                    else
                        logger.logWarning(0, "LOG_COLLECTOR_SERVICE:Failed", "Failed to start logCollectorService");
                }

                if (currentWebService != null) {
                    currentWebService.setType(context.getSource().getSourceType());
                    recordWebService(currentWebService);
                }

                // Stores null when nothing was found, which turns the first-cycle messages back
                // on.
                webService = currentWebService;
                idle(sleepTime);
                context.doHeartbeat();
            }
        } catch (MCException me) {
            // MCExceptions pass through unchanged; any other exception is wrapped in an
            // MCFatalException, ending the loop.
            throw me;
        } catch (Exception e) {
            throw new MCFatalException("Error while running Logfile WebService Launcher:", e);
        }
    }

    public WebServiceAddress getWebService() {
        return webService;
    }

    public void setConfigFile(String theConfigFile) {
        configFile = theConfigFile;
    }

    public RequestContext getContext() {
        return context;
    }

    /**
     * Check if a webservice is still functioning and
     * if the webservice address id is the same as our own local id (to prevent taking a webservice address of another source)
     */
    public boolean isWebServiceUp(WebServiceAddress webServiceAddress) throws MCException {
        if (webServiceAddress == null) {
            return false;
        }
        nl.ixvodex.fews.master.common.logging.Logger logger = context.getLogger();
        try {
            // Asks the remote service for its id. A runtime error from the XFire call is taken to
            // mean the service is down, and a malformed URL also counts as not up. A service that
            // answers with a different id belongs to another configuration and is rejected too.
            String serviceId = MCLogCollectorService.getWebServiceId(webServiceAddress);
            if (id.equals(serviceId)) {
                return true;
            } else if (logger.isDebugEnabled()) {
                logger.logDebug(0, "LOG_COLLECTOR_SERVICE:Check", webServiceAddress + " is up but IDs differ " + id + " != " + serviceId);
            }
        } catch (XFireRuntimeException e) {
            log.info(e);
            if (logger.isDebugEnabled()) {
                logger.logDebug(0, "LOG_COLLECTOR_SERVICE:Down", webServiceAddress + " appears to be down");
            }
        } catch (MalformedURLException e) {
            log.info(e);
            logger.logInfo(0, "LOG_COLLECTOR_SERVICE:Down", webServiceAddress + "  appears to be malformed");
        }
        return false;
    }

    /**
     * Launches MCLogCollectorService with this JVM's java executable, classpath and NFFS_HOME,
     * asking it to write its pid file, then blocks reading the child's stdout until a line
     * starting with "Done"; only then is the address read from the up file. Returns null without a
     * config file, on IOException, or when stdout ends without "Done".
     */
    private WebServiceAddress startWebService() {
        if (configFile == null) {
            log.error("Error starting process for MCLogCollectorService. Configfile not initialised");
            return null;
        }

        Process process;
        String line;
        WebServiceAddress startedWebService = null;
        ArrayList<String> cmdarraylist = new ArrayList<String>();
        cmdarraylist.add(System.getProperty("java.home") + File.separatorChar + "bin" + File.separatorChar + "java");
        // call the JVM with JVM option -XX:-UseSplitVerifier when teamcity coverage is used
        String teamCity = System.getProperty("teamcity.coverage.runner");
        if (teamCity != null && !teamCity.isEmpty()) {
            cmdarraylist.add("-XX:-UseSplitVerifier");
        }
        cmdarraylist.add("-cp");
        cmdarraylist.add(System.getProperty("java.class.path"));
        cmdarraylist.add("-DNFFS_HOME=" + System.getProperty("NFFS_HOME"));
        cmdarraylist.add("-Dfews.master.writepidfile=true");
        cmdarraylist.add("nl.ixvodex.fews.master.common.logcollector.MCLogCollectorService");
        cmdarraylist.add(configFile);

        String[] cmdarray = new String[cmdarraylist.size()];
        cmdarray = cmdarraylist.toArray(cmdarray);

        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder();
            for (String aCmdarray : cmdarray) {
                s.append(aCmdarray);
                s.append(" ");
            }
            log.debug("Going to execute command: " + s.toString());
        }


        try {
            // run the logCollectorWebservice
            process = Runtime.getRuntime().exec(cmdarray);

            // Stderr is pumped on its own thread from the start, so the child cannot stall on a
            // full error pipe while stdout is read here.
            StreamConnector outStream = new StreamConnector("ErrorStream - MCLogFileCollector", process.getErrorStream(), System.err);
            outStream.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (null != (line = br.readLine())) {
                // Child output before the "Done" line is echoed to this process's stdout.
                System.out.println(line);
                if (line.length() > 0 && line.startsWith("Done")) {
                    startedWebService = MCLogCollectorService.getWebServiceFromUpFile();
                    break;
                }
            }
            // After "Done", the rest of stdout is handed to a connector thread, so the child can
            // keep writing output after this method returns.
            outStream = new StreamConnector("InputStream - MCLogFileCollector", process.getInputStream(), System.out);
            outStream.start();
        } catch (IOException e) {
            log.error("Error starting process for MCLogCollectorService", e);
            return startedWebService;
        }
        return startedWebService;
    }
}
