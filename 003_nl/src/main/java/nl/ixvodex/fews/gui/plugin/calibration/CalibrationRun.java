/*
 * Drives an iterative calibration of a workflow's module parameters. getInstance picks the
 * concrete Runnable subclass from the method name. That subclass calls runWorkFlow with each
 * parameter set, reads the results back through setTimeSeriesArray, and uses
 * checkTerminationCriteria and checkForUserStopEvent to decide when to stop. Every run happens
 * under one what-if scenario with the calibration id, built or refreshed by
 * getWhatIfScenarioDescriptor. Progress is written to a summary file through one shared
 * PrintWriter and shown on the static dialog's status bar. The failed, completed, stopped and
 * stopped-initialization events each close that writer, so each of them ends the summary.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationData;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationDataSet;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.performanceindicator.ModulePerformanceIndicator;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract base whose subclasses supply run(); it holds the workflow, data store, scenario and
 * stop-criteria state that persists across calibration iterations.
 */
public abstract class CalibrationRun implements Runnable {
    private static final Logger log = LogManager.getLogger();

    private WorkflowDescriptor workflowDescriptor;
    /**
     * Used both as the date of the single task each run executes and as the reference time for
     * assessing performance.
     */
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;

    private DataStore dataStore;
    private final RegionConfig regionConfig;
    private CalibrationDataSet calibrationDataSet;
    private SystemActivityDescriptor systemActivityDescriptor;

    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    /**
     * When non-null, overrides the state selection of every task run created by runWorkFlow.
     */
    private ColdStateSelection coldState;
    /**
     * Stored by setIterations, compared against the maximum number of runs in
     * checkTerminationCriteria, and written to the summary on completion.
     */
    private int iterations;
    /**
     * Stays null until setCompletedEvent takes the data set's first entry or
     * setStoppedInitializationEvent takes the original calibration data.
     */
    private CalibrationData calibrationDataFinal;
    /**
     * The constructor looks this id up case-insensitively, and getWhatIfScenarioDescriptor uses it
     * as both ids of the scenario it builds.
     */
    private final String CALIBRATIONWHATIFSCENARIOID = "_Calibration";
    /**
     * Written by setCalibrationStop, possibly from another thread such as the dialog's, and polled
     * by checkForUserStopEvent; volatile makes the write visible to the thread running the
     * calibration.
     */
    private volatile boolean calibrationStop = false;
    private Set<CalibrationListener> calibrationListeners = new HashSet<CalibrationListener>();
    /**
     * Filled by the event methods with the iteration number (or a message) in slot 0 and the
     * message text in slot 1.
     */
    private String[] args = new String[2];
    public static final String NOTIFYUPDATE = "update";
    /**
     * Compared ignoring case in getInstance and returned as the only entry by
     * getAvalaibleCalibrationMethods.
     */
    public static final String CALIBRATIONSUPERDUDMETHOD = CalibrationMethodEnumStringType.SUPERDUD.toString();


    /**
     * Latest change values reported by the subclass, each compared with its stop-criteria
     * threshold; the performance value starts at 99999 in the constructor, so that test fails
     * unless the threshold is at least that large.
     */
    private double minimumChangeinPerformance;
    private double minimumChangeinParameterVector;
    /**
     * Falls back to a StringWriter when the summary file cannot be opened, so later println calls
     * still succeed but their text is kept only in memory.
     */
    private PrintWriter printWriter;

    /**
     * Static, so it is shared by every instance; getInstance assigns it only when the calibration
     * method matches, and the event methods check it for null before touching the UI.
     */
    private static CalibrationDialog dialog;

    /**
     * Returns a CalibrationRunDUD when calibrationMethodType equals CALIBRATIONSUPERDUDMETHOD in
     * any letter case; any other name returns null and leaves the static dialog unchanged.
     */
    public static CalibrationRun getInstance(String calibrationMethodType,
                                             DataStore dataStore,
                                             RegionConfig regionConfig,
                                             WorkflowDescriptor workflowDescriptor,
                                             ColdStateSelection coldStateSelection,
                                             LocalTaskDispatcher taskDispatcher,
                                             SystemActivityDescriptor systemActivityDescriptor,
                                             CalibrationDataSet calibrationDataSet,
                                             long timeZero,
                                             File summaryFile,
                                             CalibrationDialog calibrationDialog) {
        if (calibrationMethodType.equalsIgnoreCase(CALIBRATIONSUPERDUDMETHOD)) {
            // The dialog is stored before the run is constructed, so the new instance's event
            // methods already report to it.
            dialog = calibrationDialog;
            return new CalibrationRunDUD(dataStore,
                    regionConfig,
                    workflowDescriptor,
                    coldStateSelection,
                    taskDispatcher,
                    systemActivityDescriptor,
                    calibrationDataSet,
                    timeZero,
                    summaryFile);
        }
        return null;
    }

    /**
     * Copies the collaborators, looks up an existing calibration scenario, and starts a fresh
     * summary file; the stop-criteria fields get their initial values here.
     */
    protected CalibrationRun(DataStore dataStore,
                             RegionConfig regionConfig,
                             WorkflowDescriptor workflowDescriptor,
                             ColdStateSelection coldStateSelection,
                             LocalTaskDispatcher taskDispatcher,
                             SystemActivityDescriptor systemActivityDescriptor,
                             CalibrationDataSet calibrationDataSet,
                             long timeZero,
                             File summaryFile) {
        this.calibrationDataSet = calibrationDataSet;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.taskDispatcher = taskDispatcher;
        this.workflowDescriptor = workflowDescriptor;
        this.coldState = coldStateSelection;
        this.timeZero = timeZero;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        // May yield null when no scenario with the calibration id exists yet;
        // getWhatIfScenarioDescriptor then creates one on first use.
        this.whatIfScenarioDescriptor = this.whatIfScenarioDescriptors.getByUserDefinedIdIgnoreCase(CALIBRATIONWHATIFSCENARIOID);
        this.iterations = 0;
        this.minimumChangeinPerformance = 99999d;
        this.calibrationDataFinal = null;
        // A summary file left over from an earlier calibration is removed before a new writer is
        // opened on the same path.
        if (summaryFile.exists()) {
            summaryFile.delete();
        }

        // An open failure is logged rather than thrown, so construction still completes with the
        // in-memory fallback writer.
        try {
            this.printWriter = new PrintWriter(new BufferedWriter(new FileWriter(summaryFile)));
        } catch (Exception e) {
            log.error("Calibration summary file " + summaryFile + " cannot be written", e);
            this.printWriter = new PrintWriter(new StringWriter());
        }

    }

    /**
     * Flushes after every line, so the summary file on disk shows progress while the calibration
     * is still running.
     */
    protected void setMessage(String message) {

        printWriter.println(message);
        printWriter.flush();

    }

    /**
     * Terminal failure path: records the iteration and exception message, logs the full exception,
     * resets the dialog's listener and buttons, then closes the summary writer.
     */
    protected void setFailedEvent(int iteration, Exception ex) {
        args[0] = String.valueOf(iteration);

        args[1] = ExceptionUtils.getMessage(ex);
        printWriter.println(ExceptionUtils.getMessage(ex));

        final String statusText = "Calibration.Failed: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.5");
        log.error(statusText, ex);
        if (dialog != null) {
            dialog.setStatusBarText(statusText);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }

    /**
     * Same terminal handling as the exception variant, but the summary line gets a localized
     * prefix and the log entry carries no stack trace.
     */
    protected void setFailedEvent(int iteration, String errorMessage) {

        args[0] = String.valueOf(iteration);
        args[1] = errorMessage;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.0") + errorMessage);
        final String statusText = "Calibration.Failed: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.5");
        log.error(statusText);
        if (dialog != null) {
            dialog.setStatusBarText(statusText);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }

    /**
     * Takes the entry at index 0 of the calibration data set as the final result before the dialog
     * is asked to display results, then closes the writer.
     */
    protected void setCompletedEvent(String message) {
        this.calibrationDataFinal = calibrationDataSet.getCalibrationData(0);

        args[0] = String.valueOf(iterations);
        args[1] = message;

        // Writes a line made of localized text, the iteration count and the completion message,
        // e.g. the prefix, then "12", then the message, when iterations is 12.
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.1") + args[0] + CalibrationDialog.getLanguage().getString("CalibrationRun.2") + message);

        final String statusText = "Calibration.Completed: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.1");
        if (log.isDebugEnabled()) {
            log.debug(statusText);
        }
        if (dialog != null) {
            dialog.setStatusBarText(statusText);
            dialog.removeCalibrationListener();
            dialog.displayResults();

            dialog.updateButtons(false);
        }

        printWriter.close();

    }

    /**
     * Only marks the start of a running phase in the summary and the debug log; unlike the
     * terminal events it leaves the writer open and the dialog untouched.
     */
    protected void setRunningEvent() {
        printWriter.println(" ");
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.3"));
        printWriter.flush();

        if (log.isDebugEnabled()) {
            log.debug("Calibration.Running: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.2"));
        }

    }

    /**
     * Used when calibration stops during initialization: the original, unadjusted calibration data
     * becomes the final result, the dialog shows it, and the writer is closed.
     */
    protected void setStoppedInitializationEvent(String message) {
        this.calibrationDataFinal = getCalibrationDataSet().getOriginalCalibrationData();
        args[0] = message;
        printWriter.println(message);
        if (log.isDebugEnabled()) {
            log.debug("Calibration.Initialization.Stopped: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.3"));
        }

        if (dialog != null) {
            dialog.setStatusBarText("Calibration.Initialization.Stopped: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.3"));
            dialog.removeCalibrationListener();
            dialog.displayResults();
            dialog.updateButtons(false);
        }

        printWriter.close();
    }


    /**
     * Writes only fixed localized lines to the summary; the exception itself goes solely to the
     * error log before the dialog is reset and the writer closed.
     */
    protected void setWorkflowFailedEvent(int iteration, Exception ex) {
        args[0] = String.valueOf(iteration);
        args[1] = CalibrationDialog.getLanguage().getString("CalibrationRun.4") + CalibrationDialog.getLanguage().getString("CalibrationRun.5") + CalibrationDialog.getLanguage().getString("CalibrationRun.6");

        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.7"));
        printWriter.println(" ");
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.8"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.9"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.10"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.11"));
        final String statusText = "Calibration.Failed.WorkFlow: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.7");
        log.error(statusText, ex);
        if (dialog != null) {
            dialog.setStatusBarText(statusText);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();


    }

    /**
     * Clears both event arguments and stamps the summary with the time from
     * VirtualTime.currentTimeMillis; the writer stays open for the iterations that follow.
     */
    protected void setStartEvent() {
        args[0] = "";
        args[1] = "";
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.12") + new Date(VirtualTime.currentTimeMillis()));
        printWriter.flush();
        final String statusText = "Calibration.Started: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.0");
        if (log.isDebugEnabled()) {
            log.debug(statusText);

        }
        if (dialog != null) {
            dialog.setStatusBarText(statusText);
        }
    }

    protected CalibrationDataSet getCalibrationDataSet() {
        return this.calibrationDataSet;
    }

    /**
     * Every call also appends the new count to the summary, without flushing.
     */
    protected void setIterations(int iterations) {
        this.iterations = iterations;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.13") + iterations);
    }

    /**
     * Records the latest change in performance, which checkTerminationCriteria compares with the
     * configured minimum, and logs it to the summary.
     */
    protected void setMinimumChangeinPerformance(double minimumChangeinPerformance) {
        this.minimumChangeinPerformance = minimumChangeinPerformance;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.14") + minimumChangeinPerformance);
    }

    /**
     * Until this is first called the field holds Java's default 0.0, and that is the value
     * checkTerminationCriteria compares with the configured minimum.
     */
    protected void setMinimumChangeinParameterVector(double minimumChangeinParameterVector) {
        this.minimumChangeinParameterVector = minimumChangeinParameterVector;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.15") + minimumChangeinParameterVector);
    }

    public long getTimeZero() {
        return this.timeZero;
    }


    /**
     * Runs the workflow once with the given parameters and returns the descriptor of the finished
     * task run. It injects the parameters as overruling XML on the module's config file, writes
     * the adjustable values to the summary, and then executes a task built from the workflow, the
     * optional scenario and timeZero.
     */
    protected TaskRunDescriptor runWorkFlow(PiParameters piParameters,
                                            ConfigFile configFile,
                                            WhatIfScenarioDescriptor whatIfScenarioDescriptor)
            throws Exception, TaskDispatcherException, WorkflowException, DataStoreException {

        // The parameters are serialized to pi_parameters XML and set as overruling text, so the
        // task run sees these values instead of the file's stored content.
        configFile.setOverrulingText(PiCastorUtils.getXmlText(PiParameters.getCastorObject(piParameters), "Parameters", PiSchemaLocations.get("pi_parameters.xsd")));
        String[] names = piParameters.getAllowAdjustParameters();
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.16"));
        // Only the parameters flagged as adjustable are listed; each line is a localized prefix,
        // the name, a localized separator and the value.
        for (int i = 0; i < names.length; i++) {
            PiParameter piParameter = piParameters.getPiParameter(names[i]);
            String str = CalibrationDialog.getLanguage().getString("CalibrationRun.17") + piParameter.getName() + CalibrationDialog.getLanguage().getString("CalibrationRun.18") + piParameter.getValue();
            printWriter.println(str);
        }
        printWriter.flush();
        TaskProperties tempTaskProperties = createTaskProperties(whatIfScenarioDescriptor);

        if (tempTaskProperties != null) {
            if (coldState != null) {
                tempTaskProperties.setStateSelection(coldState);
            }
            // The task is created as an IFD activity using the client config file, with the cold
            // state applied first when one was given.
            TaskRun tempTaskRun =
                    taskDispatcher.createTaskRun(tempTaskProperties,
                            SystemActivityType.IFD,
                            regionConfig,
                            FewsInstance.getClientConfigFile());
            // run() is called directly, so this method blocks the calling thread until the
            // workflow finishes.
            tempTaskRun.run();
            TaskRunDescriptor taskRunDescriptor = tempTaskRun.getTaskRunDescriptor();
            // A run that produced no descriptor is turned into an exception, so callers never
            // receive null.
            if (taskRunDescriptor == null) {
                throw new Exception(CalibrationDialog.getLanguage().getString("CalibrationRun.21"));
            }

            return taskRunDescriptor;
        } else {
            throw new Exception(CalibrationDialog.getLanguage().getString("CalibrationRun.20"));
        }

    }


    /**
     * Builds a view that reads only the given task run, anchored at that run's time0, with the
     * view period derived from relativePeriod relative to time0 and always applied.
     */
    protected TimeSeriesView newTimeSeriesView(TaskRunDescriptor taskRunDescriptor, RelativePeriod relativePeriod) throws DataStoreException {
        long time0 = taskRunDescriptor.getTime0();
        final TimeSeriesView view2 = dataStore.createTimeSeriesView(
                systemActivityDescriptor, regionConfig, time0);
        view2.setOverrulingViewPeriod(relativePeriod.getPeriod(time0));
        view2.setOverruleViewPeriodAlways(true);
        view2.setTaskRunSelection(taskRunDescriptor);
        view2.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        return view2;
    }

    /**
     * Reads the calculated series from the run's view and stores its first array. The indicator
     * value comes either from the module performance indicator or, when an indicator series set is
     * configured, from that series.
     */
    protected void setTimeSeriesArray(CalibrationData calibrationData,
                                      TaskRunDescriptor taskRunDescriptor,
                                      RelativePeriod relativePeriod)
            throws Exception {

        TimeSeriesView view = newTimeSeriesView(taskRunDescriptor, relativePeriod);
        TimeSeriesArrays timeSeriesArrays = view.read(this.calibrationDataSet.getCalculatedTimeSeriesSet());
        // Only the first array of the calculated set is kept; any further arrays read by the view
        // are ignored here.
        calibrationData.setTimeSeriesArray(CalibrationDataSet.CALCULATEDSERIES, timeSeriesArrays.get(0));

        // Calculate performance indicator values.
        if (this.calibrationDataSet.getIndicatorTimeSeriesSet() == null) {
            // With no indicator series configured, the value is computed by comparing the
            // calculated arrays with the observed series and written to the summary.
            double indicatorValue = getModulePerformanceIndicator(timeSeriesArrays);
            calibrationData.setIndicatorValue(indicatorValue);
            setMessage(CalibrationDialog.getLanguage().getString("CalibrationRun.19") + indicatorValue);
            setMessage(" ");
        } else {
            TimeSeriesArrays performanceIndicator = view.read(this.calibrationDataSet.getIndicatorTimeSeriesSet());
            calibrationData.setTimeSeriesArray(CalibrationDataSet.PERFORMANCEINDEX, performanceIndicator.get(0));
            // The indicator value is the first value of the first indicator array; e.g. an
            // indicator series starting 0.42 gives 0.42.
            calibrationData.setIndicatorValue(performanceIndicator.get(0).getValue(0));
        }


    }

    protected ConfigFiles<ModuleInstanceDescriptor> getModuleParFiles() {
        return this.dataStore.getConfig().getModuleParFiles();
    }


    /**
     * Compares calculated arrays with the observed series under CALCULATEDSERIES and
     * OBSERVEDSERIES keys and returns the indicator assessed at timeZero.
     */
    protected double getModulePerformanceIndicator(TimeSeriesArrays calculatedTimeSeries) {
        if (this.calibrationDataSet.getPerformanceIndicatorDataSet() == null) {
            // With no performance indicator data set configured, the type is set to mean square
            // error before the data set is read on the next line.
            String performanceIndecatorType =  ModulePerformanceEnumStringType.MEANSQUAREERROR.toString();
            this.calibrationDataSet.setPerformanceIndicatorType(performanceIndecatorType);
        }
        ModulePerformanceIndicator calculatePerformanceIndicator = new ModulePerformanceIndicator(this.calibrationDataSet.getPerformanceIndicatorDataSet());
        HashMap<String, TimeSeriesArrays> map = new HashMap<String, TimeSeriesArrays>();
        map.put(CalibrationDataSet.CALCULATEDSERIES, calculatedTimeSeries);
        map.put(CalibrationDataSet.OBSERVEDSERIES, new TimeSeriesArrays(this.calibrationDataSet.getObservedTimeSeriesArray()));

        try {
            return calculatePerformanceIndicator.assessPerformance(map, timeZero);
        } catch (WorkflowPluginException e) {
            // The checked plugin exception is rethrown unchecked, so callers such as
            // setTimeSeriesArray do not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a scenario that overrides the calibrated module's parameter file with the original
     * version of that file, for the configured version. It then either registers that scenario or
     * rewrites the existing descriptor, so repeated calls keep reusing one calibration scenario.
     */
    protected WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() throws DataStoreException {
        //check if  whatIfScenarioDescriptor for Calibration exists
        WhatIfScenarioDataSet whatIfScenarioDataSet = new WhatIfScenarioDataSet(CALIBRATIONWHATIFSCENARIOID, CALIBRATIONWHATIFSCENARIOID, (String) null);
        String moduleInstanceId = this.calibrationDataSet.getModuleInstanceDescriptor().getName();
        String version = this.calibrationDataSet.getModuleParFileVersion();
        whatIfScenarioDataSet.addModuleParameterFile(moduleInstanceId,
                version,
                WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(dataStore.getConfig().getModuleParFiles(), moduleInstanceId, version));
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioDataSet.getWhatIfScenarioCastorObject());


        if (this.whatIfScenarioDescriptor == null) {

            // On first use the descriptor is registered with the session of the static dialog's
            // environment and cached in the field for later calls.
            this.whatIfScenarioDescriptor = whatIfScenarioDescriptors.add(dialog.getEnvironment().getSession(), whatIfScenario, false);
        } else { // then update existing whatIfDescriptor configuration
            this.whatIfScenarioDescriptor.setWhatIfXml(whatIfScenario);
        }
        return this.whatIfScenarioDescriptor;
    }


    /**
     * Returns false while no stop was requested. Once setCalibrationStop(true) was called, it
     * writes the stop notice, resets the dialog and closes the writer before returning true.
     */
    protected boolean checkForUserStopEvent() {
        if (this.calibrationStop == false) return false;
        else {
            printWriter.println(" ");
            printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.22"));
            final String statusText = "Calibration.Stopped: " + CalibrationDialog.getLanguage().getString("CalibrationEventType.4");
            if (log.isDebugEnabled()) {
                log.debug(statusText);

            }
            if (dialog != null) {
                dialog.setStatusBarText(statusText);
                dialog.removeCalibrationListener();
                dialog.updateButtons(false);

            }
            printWriter.close();
            return true;
        }
    }


    /**
     * Returns true as soon as any one of three tests passes, checked in this order: iteration
     * count, change in performance, change in parameter vector.
     */
    protected boolean checkTerminationCriteria(CalibrationData calibrationData) {

        // check maximum number Of iterations;
        if (this.iterations >= this.calibrationDataSet.getCalibrationStopCriteria().getMaxNumberofRuns()) {
            return true;
        }

        // check minimal change in performance;
        if (this.minimumChangeinPerformance <= this.calibrationDataSet.getCalibrationStopCriteria().getMinChangeinPerformance()) {
            return true;
        }

        // check minimal change in parameter vector;
        if (this.minimumChangeinParameterVector <= this.calibrationDataSet.getCalibrationStopCriteria().getMinChangeinParameterVector()) {
            return true;
        }

        // else return false;
        return false;

    }

    /**
     * With a scenario, the task uses it and is described as "CalibrationRun"; without one, only
     * the workflow is used. Either way the task gets normal priority and a single task at
     * timeZero.
     */
    private TaskProperties createTaskProperties(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        TaskProperties tempTaskProperties;
        if (whatIfScenarioDescriptor != null) {
            tempTaskProperties =
                    new TaskProperties(this.workflowDescriptor,
                            whatIfScenarioDescriptor);
            tempTaskProperties.setDescription("CalibrationRun");
        } else {
            tempTaskProperties =
                    new TaskProperties(this.workflowDescriptor);
        }
        tempTaskProperties.setForecastPriority(ForecastPriority.NORMAL);
        tempTaskProperties.setTaskType(new SingleTask(new Date(timeZero)));
        return tempTaskProperties;
    }

    /**
     * Returns a new one-element array each call, holding CALIBRATIONSUPERDUDMETHOD.
     */
    public String[] getAvalaibleCalibrationMethods() {
        String[] calibrationMethods = new String[1];
        calibrationMethods[0] = CalibrationRun.CALIBRATIONSUPERDUDMETHOD;
        return calibrationMethods;
    }

    public int getIterations() {
        return iterations;
    }

    public double getMinimumChangeinPerformance() {
        return minimumChangeinPerformance;
    }

    public double getMinimumChangeinParameterVector() {
        return minimumChangeinParameterVector;
    }

    /**
     * Null until the calibration completes or is stopped during initialization.
     */
    public CalibrationData getCalibrationDataFinal() {
        return this.calibrationDataFinal;
    }


    /**
     * Only sets the flag; the stop takes effect at the subclass's next checkForUserStopEvent call.
     */
    public void setCalibrationStop(boolean calibrationStop) {
        this.calibrationStop = calibrationStop;
    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps a single entry because
     * the listeners are held in a set.
     */
    public void addCalibrationListener(CalibrationListener calibrationListener) {
        if (calibrationListener == null) {
            return;
        }
        calibrationListeners.add(calibrationListener);

    }

    /**
     * Null arguments and listeners that are not registered are ignored.
     */
    public void removeCalibrationListeners(CalibrationListener calibrationListener) {
        if (calibrationListener == null) {
            return;
        }
        if (calibrationListeners == null) {
            return;
        }
        if (calibrationListeners.contains(calibrationListener)) {
            calibrationListeners.remove(calibrationListener);
        }
    }

    /**
     * A null event throws IllegalArgumentException. Listeners are called in the set's unspecified
     * order, and an exception from one listener stops delivery to the rest.
     */
    public void notifyCalibrationListeners(CalibrationEvent calibrationEvent) {
        if (calibrationEvent == null) {
            throw new IllegalArgumentException("CalibrationEvent  is null.");
        }

        if (calibrationListeners == null || calibrationListeners.isEmpty()) return;

        for (CalibrationListener calibrationListener : calibrationListeners) {
            calibrationListener.eventLogged(calibrationEvent);
        }

    }


}
