/*
 * Runs as an explorer plugin that reads a web-service configuration and starts a
 * FewsWebServiceImpl, whose callbacks dispatch forecast workflows and block until they finish. run
 * must come first: it unmarshals the config, checks the input and output XML paths, stores the
 * timeout in timeOutMillis and only then creates the service. That timeout is shared with
 * workflowRunner, which the service calls per request: it checks the workflow id, builds
 * TaskProperties through createTaskProperties, dispatches the task and polls the data store until
 * the run completes or time runs out.
 */
package nl.ixvodex.fews.gui.plugin.webservice;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.castor.WebServiceComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.webservice.FewsWebServiceImpl;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebService implements FewsExplorerPlugin, ConfigFileConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Set either through setConfigFile or, if still null when run starts, looked up from the
     * display config id.
     */
    private ConfigFile configFile = null;
    private FewsEnvironment environment = null;
    private FewsWebServiceImpl fewsWebService = null;

    /**
     * Written by run and read by workflowRunner for both wait phases; 300 configured seconds
     * become 300000 ms.
     */
    private long timeOutMillis;


    @Override
    public void run(final FewsEnvironment environment, String displayConfigId) throws Exception {
        this.environment = environment;
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, displayConfigId, getClass());
        }

        // Every later setting in run (paths, port, timeout) comes from this unmarshalled object.
        WebServiceComplexType wsf = (WebServiceComplexType)configFile.unmarshal(WebServiceComplexType.class);

        File inputFile = new File(wsf.getInputPiTimeSeriesFile());
        // Output paths go through the same check, so a non-xml or directory path fails run before
        // the service exists.
        checkFile(inputFile);

        File[] outputFiles = new File[wsf.getOutputPiTimeSeriesFileCount()];
        for (int i = 0, outputPiTimeSeriesFileCount = wsf.getOutputPiTimeSeriesFileCount(); i < outputPiTimeSeriesFileCount; i++) {
            File file = new File(wsf.getOutputPiTimeSeriesFile(i));
            checkFile(file);
            outputFiles[i] = file;
        }

        int wsPort = wsf.getPort();
        timeOutMillis = wsf.getTimeOutSeconds()*1000L;
        // The service is built last, so isAlive reports true only after every path check passed.
        fewsWebService = new FewsWebServiceImpl(inputFile, outputFiles, wsPort, workflowRunner);
    }

    /**
     * Accepts only paths ending in xml, in any case, that are not directories, creating missing
     * parent directories. A file is then created if absent and deleted again, so after success
     * nothing exists at the path, including any file that was there before.
     */
    private void checkFile(File inputFile) throws Exception {
        if (!"xml".equalsIgnoreCase(FileUtils.getFileExt(inputFile))) throw new Exception("Specify xml file instead of " + inputFile);
        if (inputFile.isDirectory()) throw new Exception("Specify xml file instead of directory " + inputFile);
        if (!inputFile.getAbsoluteFile().getParentFile().exists() && !inputFile.getAbsoluteFile().getParentFile().mkdirs())
            throw new Exception("Can not create dir " + inputFile.getAbsoluteFile().getParentFile());
        if (!inputFile.exists()) {
            try {
                inputFile.createNewFile();
            } catch (IOException e) {
                throw new Exception("Can not create file " + inputFile, e);
            }
        }
        inputFile.delete();
        // Fails if the file could not be removed from the path.
        if (inputFile.exists()) throw new Exception("Can not delete file " + inputFile);
    }

    @Override
    public boolean isAlive() {
        // fewsWebService stays null until the final line of run, so any earlier exception leaves
        // the plugin reported as not alive.
        return fewsWebService != null;
    }

    @Override
    public void toFront() {
    }

    @Override
    public void dispose() {
        // Relies on run having created the service; fewsWebService is null before that.
        fewsWebService.dispose();
    }

    /**
     * Invoked by the web service per request and blocks the calling thread until the dispatched
     * run completes or the timeout passes.
     */
    private final FewsWebServiceImpl.WorkflowRunner workflowRunner = new FewsWebServiceImpl.WorkflowRunner() {
        @Override
        public void run(String userId, String workflowId, Date forecastTime0, Date forecastStartDateTime, Date forecastEndDateTime) throws Exception {
            // An id not present among the region's workflow descriptors is rejected before
            // anything is dispatched.
            if (environment.getRegionConfig().getWorkflowDescriptors().get(workflowId) == null)
                throw new Exception("Web service invoked with undefined workflow id " + workflowId + " from " + userId);

            TaskProperties taskProperties = createTaskProperties(userId, workflowId, forecastTime0, forecastStartDateTime, forecastEndDateTime);
            final TaskDescriptor descr = environment.getTaskDispatcher().dispatch(taskProperties, null, environment.getRegionConfig());

            TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
            // One start time covers both waits, so time spent waiting for the descriptor counts
            // against the same limit as waiting for completion.
            final long startTime = System.currentTimeMillis();

            // Wait for task Descriptions to become available
            for (; ; ) {
                // Polled every 2 seconds until the dispatched task shows up as a run descriptor.
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.getFirst(descr);
                if (taskRunDescriptor != null) {
                    // Wait for task to completion
                    do {
                        if (taskRunDescriptor.getStatus().isCompleted()) {
                            return;
                        }
                        // Once the descriptor exists, its status is checked every 500 ms.
                        Thread.sleep(500);
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (elapsed >= timeOutMillis) {
                            throw new Exception("Time out: elapsed time of " + timeOutMillis/1000L + " seconds exceeded");
                        }
                    } while (true);
                }
                Thread.sleep(2000);
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= timeOutMillis) {
                    throw new Exception("Time out: elapsed time of " + timeOutMillis/1000L + " seconds exceeded");
                }
            }
        }
    };

    private TaskProperties createTaskProperties(String userId, String workflowId, Date forecastTime0, Date forecastStartDateTime, Date forecastEndDateTime) {
        if (log.isDebugEnabled()) {
            log.debug("cold state / overruling start time " + forecastTime0);
        }
        if (log.isDebugEnabled()) {
            log.debug("forecastStartDateTime " + forecastTime0);
        }
        if (log.isDebugEnabled()) {
            log.debug("forecastTime0 " + forecastStartDateTime);
        }
        if (log.isDebugEnabled()) {
            log.debug("forecastEndDateTime " + forecastEndDateTime);
        }
        // A zero (epoch) date means no start time was sent; the environment's system time is used
        // instead.
        if (forecastStartDateTime.getTime() == 0) forecastStartDateTime = new Date(environment.getSystemTime());
        TaskProperties taskProperties = new TaskProperties(workflowId);
        taskProperties.setMakeForecastCurrent(true);
        taskProperties.setForecastPriority(ForecastPriority.HIGH);
        taskProperties.setDescription("Webservice call by " + userId);
        taskProperties.setTaskType(new SingleTask(forecastStartDateTime));
        taskProperties.setUserId(userId);

        // A zero time0 leaves the state selection unset.
        if (forecastTime0.getTime() != 0) {
            // The offset is time0 minus start when time0 is earlier, else 0; time0 two days before
            // start gives -172800000 ms.
            long warmStateTime = (forecastTime0.getTime() < forecastStartDateTime.getTime()) ? (forecastTime0.getTime() - forecastStartDateTime.getTime()) : 0;
            // Offsets further back than 100 days (-8640000000 ms) are clamped to that limit.
            if (warmStateTime < -100 * 24 * 3600 * 1000L) {
                warmStateTime = -100 * 24 * 3600 * 1000L;
                log.warn("update period limited to 100 days");
            }
            if (log.isDebugEnabled())
                log.debug("Using relative WarmState Time " + new Date(warmStateTime));
            // Start and end of the warm-state search period are both set to the same relative
            // offset.
            RelativePeriod relativePeriod = new RelativePeriod(warmStateTime, warmStateTime);
            taskProperties.setStateSelection(new WarmStateSelection(relativePeriod));

        }
        if (forecastStartDateTime.getTime() != 0) {
            // Length is end minus start, or 0 if end is not after start; an end five days after
            // start gives 432000000 ms.
            long length = (forecastEndDateTime.getTime() > forecastStartDateTime.getTime()) ? forecastEndDateTime.getTime() - forecastStartDateTime.getTime() : 0;
            if (length > (long) 100 * 24 * 3600 * 1000) {
                length = 100 * 24 * 3600 * 1000L;
                log.warn("Forecast period based on time0 and end time more than 100 days, limited forecast period to 100 days");
            }
            if (log.isDebugEnabled())
                log.debug("Setting forecast length to " + length + " (=" + length / (1000 * 60) + " minutes).");
            taskProperties.setForecastLength(length);
        }
        return taskProperties;
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }
}
