package nl.ixvodex.fews.system.workflowrunner;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowActivity;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

/**
 * Class that runs a workflow. It will first try a webservice call to a running region and will fall
 * back to starting the region and then run the workflow there.
 */
public class WorkflowRunner {
    /**
     * Logger shared by all runners; main makes its own local one after configuring logging.
     */
    private static final Logger log = Logger.getLogger(WorkflowRunner.class);

    private final int portNr;
    private final String regionPathOrName;
    private final String workflowId;
    private final String region;
    private final Date systemTime;

    public static final Messages MESSAGES = Messages.initLanguage(WorkflowRunner.class.getPackage().getName(), "messages");
    /**
     * SimpleDateFormat is not thread safe, so this shared instance is only reached through the
     * synchronized parseDate.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Constructs a new <code>WorkflowRunner</code> object.
     *
     * @param regionPathOrName the full region path or the region name
     * @param workflowId the workflow to run
     * @param portNr the portnumber to connect to if the gui is already running.
     * @param systemTime the timestamp (can be <code>null</code>, then the current time is used)
     */
    public WorkflowRunner(final String regionPathOrName, final String workflowId, final int portNr, final Date systemTime) {
        if (regionPathOrName == null) {
            throw new IllegalArgumentException("regionPathOrName is null");
        }
        if (workflowId == null) {
            throw new IllegalArgumentException("workflowId  is null");
        }
        // Checked here so the port can go straight into the localhost service URL built in
        // startInRunningRegion.
        if (portNr < 1 || portNr > 65535) {
            throw new IllegalArgumentException("Not a valid port number. Should be between 1 and 65535");
        }

        this.regionPathOrName = regionPathOrName;
        // The short region name is used only in log messages; the full path or name is what gets
        // passed on to start the region.
        region = getRegionName(regionPathOrName);
        this.workflowId = workflowId;
        this.portNr = portNr;
        // A null time is fixed once here, so every run attempt of this runner uses the same system
        // time.
        this.systemTime = systemTime == null ? new Date() : systemTime;
    }

    /**
     * Parses a String in the following format: yyyy-MM-dd HH:mm:ss. Synchronized because SimpleDateFormat is not thread save.
     * 
     * @param dateStr the dateString with the date/time
     * @return a <code>Date</code>.
     * @throws ParseException if the string could not be parsed in the proper format.
     */
    public static synchronized Date parseDate(String dateStr) throws ParseException {
        return dateFormat.parse(dateStr);
    }
    
    /**
     * A name without any separator is kept as is; otherwise the last path element is used, e.g.
     * "/data/fews/RegionA" gives "RegionA". File.getName only splits on the platform's own
     * separator.
     */
    private String getRegionName(final String pathOrName) {
        final boolean onlyName = pathOrName.indexOf('\\') == -1 && pathOrName.indexOf('/') == -1;
        return onlyName ? pathOrName : new File(pathOrName).getName();
    }

    /**
     * Try to run the workflow. First try a region that is already running. If that fails, run the workflow
     * in this java vm ('local' mode).
     *
     * @throws WorkflowRunnerException if something went wrong starting
     */
    public void runWorkflow() throws WorkflowRunnerException {

        // A reachable region ends the call here. An XFire failure, meaning no region answered on
        // the port, is logged and the workflow runs in this JVM instead.
        try {
            startInRunningRegion();
            return;
        } catch (XFireRuntimeException e) {
            log.info(MESSAGES.getString("could.not.start.workflow.on.running.region") + ExceptionUtils.getMessage(e), e);
        } catch (MalformedURLException e) {
        }
        startInOwnRegion();
    }

    /**
     * First tries to run in a running GUI. If that does not work, it starts the GUI and tries to run in that GUI.
     *
     * @throws WorkflowRunnerException if running the workflow failed.
     *
     */
    public void forceWorkflowRunInGui() throws WorkflowRunnerException {

        // After an XFire failure the GUI is started and the call is retried once. An
        // XFireRuntimeException from that retry is not caught here and leaves this method as is.
        try {
            startInRunningRegion();
            return;
        } catch (XFireRuntimeException e) {
            log.info(MESSAGES.getString("could.not.start.workflow.on.running.region") + ExceptionUtils.getMessage(e), e);
            startRegion();
            try {
                startInRunningRegion();
                return;
            } catch (MalformedURLException e1) {
            }
        } catch (MalformedURLException e) {
        }
        // Reached only after a MalformedURLException on the first or the retried call.
        throw new WorkflowRunnerException(MESSAGES.getString("could.not.start.workflow.because.region.is.not.running.and.cannot.be.started"));

    }

    /**
     * Tries to start workflow in running region by a xfire call to a regionName on a certain port.
     *
     * @throws org.codehaus.xfire.XFireRuntimeException if the runWorkflow call fails (most likely port of region name is wrong)
     * @throws java.net.MalformedURLException unlikely because locahost part of url is hardcoded
     */
    public void startInRunningRegion() throws XFireRuntimeException, MalformedURLException, WorkflowRunnerException {
        log.info(MessageFormat.format(MESSAGES.getString("start.workflow.0.in.running.region.1"), workflowId, region));
        // The service is always looked up on localhost; only the port comes from the caller.
        final URL url = new URL("http://localhost:" + portNr + "/FewsPiService");
        final FewsPiService service = getWebServiceProxy(url);
        final String taskRunId = service.runTask("workflowrunner", "Task1", workflowId, new Date(), systemTime, new Date(), null, null, "workflowrunner", "workflow starter by workflowrunner");
        // A null task run id means the region answered but started nothing; this is reported
        // rather than retried.
        if (taskRunId == null) {
            throw new WorkflowRunnerException("Workflow " + workflowId + " not started. Is the id spelled correctly?");
        }
        log.info(MessageFormat.format(MESSAGES.getString("workflow.0.1.started.in.running.region.2"), taskRunId, workflowId, regionPathOrName));
    }

    /**
     * Start the region. So it will be running.
     */
    public void startRegion() {
        log.info(MessageFormat.format(MESSAGES.getString("start.up.gui.for.region.0"), region));
        // forceWorkflowRunInGui retries the web service call as soon as this returns.
        Application.main(new String[]{regionPathOrName});
    }

    /**
     * Starts the workflow part of the region within this JVM.
     *
     * @throws WorkflowRunnerException if running the workflow failed
     */
    public void startInOwnRegion() throws WorkflowRunnerException {
        final DataStore dataStore;
        // Setup is wrapped on its own, so any failure before the DataStore exists is reported as
        // the region not starting rather than as a workflow error.
        try {
            log.info(MessageFormat.format(MESSAGES.getString("start.region.0.on.localhost"), region));
            // FewsInstance is initialised first; the data source, region dir and local data store
            // dir below are all read from it.
            FewsInstance.init(regionPathOrName, null, false);
            // as the forecasting shell does after its start: message bundles (chart and display texts of the modules) need it
            MessageResourceBundle.initLocale(false);
            final ExtendedDataSource dataSource = FewsInstance.createDataSource();
            FewsInstance.setLocalDatabase(dataSource);
            final File configDir = new File(FewsInstance.getRegionDir(), "Config");
            final File coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
            final File cacheDir = FewsInstance.getLocalDataStoreDir();
            final LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
            // The id manager is registered on FewsInstance and also handed to the DataStore, so
            // both use the same instance.
            FewsInstance.setLocalIntIdManager(localIntIdManager);
            dataStore = new DataStore(configDir, coldStateDir, dataSource, cacheDir, localIntIdManager);
            // registered as the shell does, so the FewsInstance shutdown hook closes the store (its tables' statements and caches)
            FewsInstance.setDataStore(dataStore);
        } catch (Exception e) {
            throw new WorkflowRunnerException(MessageFormat.format(MESSAGES.getString("cannot.start.region.0"), region), e);
        }
        try {
            log.info(MessageFormat.format(MESSAGES.getString("start.workflow.0.in.region.1"), workflowId, region));
            // Each local run adds a new SO system activity descriptor under which the workflow
            // activity runs.
            final SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
            final WorkflowActivity activity = new WorkflowActivity(dataStore, workflowId, systemTime.getTime(), descriptor);
            activity.run();
            log.info(MessageFormat.format(MESSAGES.getString("workflow.0.started.in.region.1"), workflowId, regionPathOrName));
        } catch (Exception e) {
            throw new WorkflowRunnerException("Error occured during workflow run", e);
        }
    }

    private FewsPiService getWebServiceProxy(URL url) throws MalformedURLException {
        ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        Service service = serviceFactory.create(FewsPiService.class);
        XFireProxyFactory proxyFactory = new XFireProxyFactory();
        final FewsPiService fewsPi = (FewsPiService) proxyFactory.create(service, url.toString());
        return fewsPi;
    }


    /**
     * Main usage.
     *
     * @param args parsed to identify task.
     */
    public static void main(String[] args) {
        // setting log4j config programmatically
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/system/workflowtestrun/Log4jConfig.xml");
        LoggingConfigurator.configure();
        final Logger log = Logger.getLogger(WorkflowRunner.class);
        // Either 3 arguments, or 5 when a system time is given; the date and the time come as two
        // arguments because the format contains a space.
        if (args.length != 3 && args.length != 5) {
            log.info(MESSAGES.getString("usage.workflowrunner.region.name.or.dir.pi.service.port.nr.workflowid.system.time"));
            log.info(MESSAGES.getString("system.time.format.yyyy.mm.dd.hh.m.ss"));
            System.exit(-1);
        }
        final String regionPathOrName = args[0];
        final String workflowId = args[1];
        int portNr = 0;
        try {
            portNr = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            log.error(MESSAGES.getString("invalid.portnr") + args[2]);
            System.exit(-1);
        }
        Date tzero = null;
        if (args.length == 5) {
            try {
                // Rejoined with a single space to match the "yyyy-MM-dd HH:mm:ss" pattern, e.g.
                // "2010-03-01" and "12:00:00".
                tzero = parseDate(args[3] + " " + args[4]);
            } catch (ParseException e) {
                log.error(MESSAGES.getString("invalid.system.time.format.yyyy.mm.dd.hh.mm.ss"));
                System.exit(-1);
            }
        }
        // A null tzero makes the constructor use the current time.
        final WorkflowRunner runner = new WorkflowRunner(regionPathOrName, workflowId, portNr, tzero);
        try {
            // The command line always takes the GUI route and never falls back to a run in this
            // JVM.
            runner.forceWorkflowRunInGui();
        } catch (WorkflowRunnerException e) {
            // A failure is only logged; main then returns normally.
            log.error(MessageFormat.format(MESSAGES.getString("cannot.start.workflow.0.in.region.1"), workflowId, regionPathOrName), e);
        }
    }
}
