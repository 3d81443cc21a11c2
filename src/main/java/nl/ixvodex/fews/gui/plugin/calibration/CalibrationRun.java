/*
 * Drives a model calibration. Each trial run writes adjusted module parameters as XML that
 * overrules the module par file, runs the workflow as one local task at a fixed time zero, and
 * then reads the run's calculated series back to score it with a performance indicator. A subclass
 * implements run() and calls these helpers in its loop. It checks the user stop flag and the
 * termination criteria, and it ends by calling one of the terminal event methods. Progress goes to
 * a per-run log file through a shared PrintWriter, and status goes to a static dialog that
 * getInstance stores. Each terminal event closes that writer, so after one fires the run should
 * write nothing more.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.fews.adapter.calibration.CalibrationData;
import nl.ixvodex.fews.adapter.calibration.CalibrationDataSet;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersWriter;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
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

import org.apache.log4j.Logger;

/**
 * Base class for calibration runs. It:
 * 1)Updates model parameters via the module par files.
 * 2)Runs the workflow as a single task.
 * 3)Once the task has completed assesses the model performance.
 */
public abstract class CalibrationRun implements Runnable {
    /**
     * Error and debug output goes here, apart from the user-facing calibration log written through
     * printWriter.
     */
    private static final Logger log = Logger.getLogger(CalibrationRun.class);

    private WorkflowDescriptor workflowDescriptor;
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    private DataStore dataStore;
    private CalibrationDataSet calibrationDataSet;
    private SystemActivityDescriptor systemActivityDescriptor;
    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Looked up by the calibration scenario id in the constructor and may be null then.
     * getWhatIfScenarioDescriptor creates it when missing and afterwards only replaces its XML, so
     * each trial reuses one scenario.
     */
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private ColdModuleInstanceStateSelection coldState;
    /**
     * Count of completed calibration runs as reported by the subclass. checkTerminationCriteria
     * compares it with the maximum number of runs.
     */
    private int iterations;
    /**
     * Stays null until setCompletedEvent or setStoppedInitializationEvent picks the result to
     * show.
     */
    private CalibrationData calibrationDataFinal;
    private final String CALIBRATIONWHATIFSCENARIOID = "_Calibration";
    /**
     * Volatile because setCalibrationStop is called from outside the calibration loop, for example
     * a dialog button, while checkForUserStopEvent polls it in the running thread.
     */
    private volatile boolean calibrationStop = false;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and notification order is
     * unspecified.
     */
    private Set calibrationListeners = new HashSet();
    private String[] args = new String[2];
    public static String NOTIFYUPDATE = "update";
    public static String CALIBRATIONSUPERDUDMETHOD = CalibrationMethodEnumStringType.SUPERDUD.toString();
    private double minimumChangeinPerformance;
    private double minimumChangeinParameterVector;
    private PrintWriter printWriter;


    /**
     * Static, so every CalibrationRun shares the dialog last given to getInstance. Event methods
     * skip all dialog updates while it is null.
     */
    private static CalibrationDialog dialog;

    public static CalibrationRun getInstance(String calibrationType, 
    						  DataStore dataStore,
                              WorkflowDescriptor workflowDescriptor,
    						  ColdModuleInstanceStateSelection coldState,
                              LocalTaskDispatcher taskDispatcher,
                              SystemActivityDescriptor systemActivityDescriptor,
                              CalibrationDataSet calibrationDataSet,
                              long time0,
                              File logFile,
                              CalibrationDialog calibrationDialog) {

    	// The method name is compared without case, so "superdud" also matches. Any other value
    	// gives null and leaves the static dialog unchanged, so callers must check for null.
    	if (calibrationType.equalsIgnoreCase(CALIBRATIONSUPERDUDMETHOD)) {
    	    dialog = calibrationDialog;
            return new CalibrationRunDUD(dataStore, workflowDescriptor, coldState, taskDispatcher, systemActivityDescriptor,
                                         calibrationDataSet, time0, logFile);
        }
    return null;
    }


    /**
     * Constructor for calibration run
     */
    
    protected CalibrationRun(DataStore dataStore,
                             WorkflowDescriptor workflowDescriptor,
       					     ColdModuleInstanceStateSelection coldState,	                          
                             LocalTaskDispatcher taskDispatcher,
                             SystemActivityDescriptor systemActivityDescriptor,
                             CalibrationDataSet calibrationDataSet,
                             long time0,
                             File logFile)  {

        this.calibrationDataSet = calibrationDataSet;
        this.dataStore = dataStore;
        this.taskDispatcher = taskDispatcher;
        this.workflowDescriptor = workflowDescriptor;
        this.coldState = coldState;
        this.timeZero = time0;
        this.systemActivityDescriptor = systemActivityDescriptor;
        // The calibration scenario may not exist yet, in which case the descriptor stays null
        // until getWhatIfScenarioDescriptor adds it.
        this.whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(CALIBRATIONWHATIFSCENARIOID);
        this.iterations = 0;
        this.minimumChangeinPerformance = 99999.00;  // Set high so does not trigger stop as per class termination criteria
        this.calibrationDataFinal = null;
        // Deleting the old file means each calibration starts a fresh log rather than appending to
        // a previous one.
        if (logFile.exists()) {
            logFile.delete();
        }           
        try{
    		this.printWriter =  new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
    		
    		
    	} catch (Exception e) {
    		log.error("Calibration log file could not be opened: " + logFile, e);
    		// If the file cannot be opened, output goes to an in-memory writer instead.
    		// printWriter is then never null, and every later println call works without a null
    		// check.
    		this.printWriter = new PrintWriter(new CharArrayWriter());
    	}
    }

    public abstract void run();


    //Methods to log file messages and notify event listeners

    protected void setMessage(String msg) {
        // Flushes after each message so the log file shows progress while the calibration is still
        // running.
        printWriter.println(msg);
        printWriter.flush();
    }

    /**
     * Terminal failure for an exception. It logs, resets the dialog, and closes printWriter, so
     * the caller should end its loop after this.
     */
    protected void setFailedEvent(int iterations, Exception e) {
        args[0] = String.valueOf(iterations);
        args[1] = ExceptionUtils.getMessage(e);
        printWriter.println(ExceptionUtils.getMessage(e));
        String msg = "Calibration.Failed: "+  CalibrationDialog.getLanguage().getString("CalibrationEventType.5");
        log.error(msg,e);
        if (dialog != null) {
            dialog.setStatusBarText(msg);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();        
    }

    /**
     * Same terminal handling as the exception variant, but for a plain message. Nothing goes to
     * log4j except the fixed status text.
     */
    protected void setFailedEvent(int iterations, String msg) {
        args[0] = String.valueOf(iterations);
        args[1] = msg;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.0")+msg);
        String msg1 = "Calibration.Failed: "+  CalibrationDialog.getLanguage().getString("CalibrationEventType.5");
        log.error(msg1);
        if (dialog != null) {
            dialog.setStatusBarText(msg1);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }

    protected void setCompletedEvent(String msg) {
        // Takes the entry at index 0 of the data set as the final result. The subclass must leave
        // the chosen parameter set in that slot before calling this.
        calibrationDataFinal = calibrationDataSet.getCalibrationData(0);
        args[0] = String.valueOf(iterations);
        args[1] = msg;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.1")+
        	args[0] + CalibrationDialog.getLanguage().getString("CalibrationRun.2") +msg);
        String msg1 = "Calibration.Completed: "+  CalibrationDialog.getLanguage().getString("CalibrationEventType.1");
        if (log.isDebugEnabled()) {
            log.debug(msg1);
        }
        if (dialog != null) {
            dialog.setStatusBarText(msg1);
            dialog.removeCalibrationListener();
            dialog.displayResults();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }

    /**
     * Only appends a heading to the log and does not touch the dialog, so it can be called at the
     * start of every trial.
     */
    protected void setRunningEvent() {
    	printWriter.println(" ");
    	printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.3"));
        printWriter.flush();
        if (log.isDebugEnabled()) {
            log.debug("Calibrarion.Running: "+CalibrationDialog.getLanguage().getString("CalibrationEventType.2"));
        }
    }

     protected void setStoppedInitializationEvent(String msg) {
        // A stop during initialization reports the original parameters as the result, because no
        // trial outcome is available.
        calibrationDataFinal = this.getCalibrationDataSet().getOriginalCalibrationData();
        args[0] = msg;
        printWriter.println(msg);
        String msg1 = "Calibration.Stopped.Initialization: "+ CalibrationDialog.getLanguage().getString("CalibrationEventType.3");
        if (log.isDebugEnabled()) {
            log.debug(msg1);
        }
        if (dialog != null) {
            dialog.setStatusBarText(msg1);
            dialog.removeCalibrationListener();
            dialog.displayResults();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }


    /**
     * Terminal failure used when the workflow itself fails rather than the calibration logic. It
     * writes several localized help lines to the log before closing it.
     */
    protected void setWorkflowFailedEvent(int iterations, Exception e) {
        args[0] = String.valueOf(iterations);
        args[1] = CalibrationDialog.getLanguage().getString("CalibrationRun.4")+CalibrationDialog.getLanguage().getString("CalibrationRun.5")+ CalibrationDialog.getLanguage().getString("CalibrationRun.6");
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.7"));
        printWriter.println(" ");
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.8"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.9"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.10"));
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.11"));
        String msg = "Calibration.Failed.WorkFlow: "+CalibrationDialog.getLanguage().getString("CalibrationEventType.7");
        log.error(msg,e);
        if (dialog != null) {
            dialog.setStatusBarText(msg);
            dialog.removeCalibrationListener();
            dialog.updateButtons(false);
        }
        printWriter.close();
    }

    /**
     * Clears the shared args array and stamps the log with the start time. The writer stays open
     * because the run continues after this.
     */
    protected void setStartEvent() {
        args[0] = "";
        args[1] = "";
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.12")+new Date());
        printWriter.flush();
        String msg = "Calibrarion.Started: "+CalibrationDialog.getLanguage().getString("CalibrationEventType.0");
        if (log.isDebugEnabled()) {
            log.debug(msg);
        }
        if (dialog != null) {
            dialog.setStatusBarText(msg);
        }
    }

    /**
     * Accessor method for the calibration data set.
     * @return CalibrationDataSet.
     */

    protected CalibrationDataSet getCalibrationDataSet() {
        return calibrationDataSet;    
    }

    /**
     * Also echoes the value to the log, so each call records the current iteration count.
     */
    protected void setIterations(int iterations) {
        this.iterations = iterations;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.13")+iterations);
    }

    /**
     * Replaces the 99999 start value. checkTerminationCriteria stops once this drops to or below
     * the configured minimum change in performance.
     */
    protected void setMinimumChangeinPerformance(double minChange) {
        this.minimumChangeinPerformance = minChange;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.14")+minChange);
    }

    protected void setMinimumChangeinParameterVector(double minimumChangeinParameterVector) {
        this.minimumChangeinParameterVector = minimumChangeinParameterVector;
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.15")+minimumChangeinParameterVector);
    }

    public long getTimeZero() {
        return timeZero;
    }

    /**
     * Runs one trial synchronously in the calling thread. It serializes the parameters to XML,
     * installs that as overruling text on the module par file, logs every adjustable parameter,
     * and runs the workflow through the local dispatcher. The returned descriptor identifies that
     * run's output for newTimeSeriesView. It throws if task properties or the run descriptor come
     * back null.
     */
    protected TaskRunDescriptor runWorkFlow(PiParameters piParameters,
                                       ConfigFile moduleParFile,
                                       WhatIfScenarioDescriptor whatIfScenarioDescriptor)
        throws Exception, TaskDispatcherException, WorkflowException, DataStoreException
    {

        //First create text XML from Module par fiile
        String xmlText = PiParametersWriter.write(new CharArrayWriter(), piParameters);

        //Overrule the module par file with the modified xml text.
        moduleParFile.setOverrulingText(xmlText);

        // Only parameters flagged as adjustable are logged, for example a name and its value for
        // each.
        String[] allowAdjustParameters = piParameters.getAllowAdjustParameters();
        printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.16"));
    	for (int i=0;i<allowAdjustParameters.length;i++) {
    		String allowAdjustParameter = allowAdjustParameters[i];
            PiParameter piParameter = piParameters.getPiParameter(allowAdjustParameter);
                String msg =  CalibrationDialog.getLanguage().getString("CalibrationRun.17")+piParameter.getName()+
                        CalibrationDialog.getLanguage().getString("CalibrationRun.18")+piParameter.getValue();
                printWriter.println(msg);
    	}
    	printWriter.flush();

        TaskProperties taskProperties = createTaskProperties(whatIfScenarioDescriptor);

        if (taskProperties != null) {
            // A cold state selection, when given, makes every trial start from the same initial
            // state. That keeps the trials comparable.
            if (coldState !=null) {
                taskProperties.setStateSelection(coldState);
            }
            TaskRun taskRun = taskDispatcher.createTaskRun(taskProperties);
            // run() is called directly, not dispatched, so this method blocks until the task
            // finishes.
            taskRun.run();
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            if (taskRunDescriptor == null) {
                throw (new Exception( CalibrationDialog.getLanguage().getString("CalibrationRun.21")));
            } else {
                return taskRunDescriptor;
            }
        } else {
            throw (new Exception( CalibrationDialog.getLanguage().getString("CalibrationRun.20")));
        }
    }

    /**
     * The view uses the completed run's own time0 as system time. Its period is the relative
     * period resolved against that time and forced on all reads. SELECTED_RUNS limits reads to the
     * given task run, so series from other trials are not mixed in.
     */
    protected TimeSeriesView newTimeSeriesView(TaskRunDescriptor completedTaskRunDescriptor, RelativePeriod relativePeriod)
                                                 throws DataStoreException {
        long systemTime = completedTaskRunDescriptor.getTime0();
        TimeSeriesView res = dataStore.createTimeSeriesView(systemActivityDescriptor,systemTime);
        //Set the view period to be the same as that for the calibration.
        res.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
        res.setOverruleViewPeriodAlways(true);
        res.setTaskRunSelection(completedTaskRunDescriptor);
        res.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        return res;
    }

    /**
     * Scores one trial. The first calculated array is stored on the data. If no indicator time
     * series set is configured, the score is computed from the calculated and observed series.
     * Otherwise it is the first value of the first indicator array the workflow produced.
     */
    protected void setTimeSeriesArray(CalibrationData data,
                                      TaskRunDescriptor taskRunDescriptor,
                                      RelativePeriod relativePeriod) throws DataStoreException {

    	TimeSeriesView timeSeriesView = newTimeSeriesView(taskRunDescriptor,relativePeriod);
        // Only the first array of the read result is kept below, so the calculated set is expected
        // to yield one series.
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(calibrationDataSet.getCalculatedTimeSeriesSet());
        
        data.setTimeSeriesArray(CalibrationDataSet.CALCULATEDSERIES, timeSeriesArrays.get(0));

        if (calibrationDataSet.getIndicatorTimeSeriesSet() == null) {
            // Compute the indicator from the calculated and observed series
            double value = getModulePerformanceIndicator(timeSeriesArrays);
            data.setIndicatorValue(value);
            setMessage( CalibrationDialog.getLanguage().getString("CalibrationRun.19")+value);
            setMessage(" ");

        } else {
            //Read the performance indicator from the indicator time series set
            timeSeriesArrays = timeSeriesView.read(calibrationDataSet.getIndicatorTimeSeriesSet());
            data.setTimeSeriesArray(CalibrationDataSet.PERFORMANCEINDEX, timeSeriesArrays.get(0));
            data.setIndicatorValue(timeSeriesArrays.get(0).getValue(0));

        }
	
    }

    protected ConfigFiles<ModuleInstanceDescriptor> getModuleParFiles() {
        return dataStore.getConfig().getModuleParFiles();
    }


    /**
     * Falls back to mean square error when no indicator is configured. The data set is mutated so
     * later calls reuse that choice. Calculated and observed series are passed under the data
     * set's keys, and timeZero is the calibration's time, not the run's. Plugin failures become a
     * RuntimeException, because they mean a configuration fault rather than a bad trial.
     */
    protected double getModulePerformanceIndicator(TimeSeriesArrays timeSeriesArrays)  {
        if (calibrationDataSet.getPerformanceIndicatorDataSet() == null) {
            calibrationDataSet.setPerformanceIndicatorType(ModulePerformanceEnumStringType.MEANSQUAREERROR.toString());
        }

        ModulePerformanceIndicator performanceIndicator
            = new ModulePerformanceIndicator(calibrationDataSet.getPerformanceIndicatorDataSet());
        HashMap seriesIn = new HashMap();
	
        seriesIn.put(CalibrationDataSet.CALCULATEDSERIES,timeSeriesArrays);
        seriesIn.put(CalibrationDataSet.OBSERVEDSERIES, new TimeSeriesArrays(calibrationDataSet.getObservedTimeSeriesArray()));

        try {
            double value = performanceIndicator.assessPerformance(seriesIn, timeZero);
            return value;
        } catch (WorkflowPluginException e) {
            // There is a problem with the plugin class and should throw an error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the calibration what if scenario descriptor, creating it if it does not exist yet
     *
     * @return WhatIfScenarioDescriptor
     * @throws DataStoreException
     */
    protected WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() throws DataStoreException {
        // Id and name are both the calibration scenario id, so the scenario is always stored under
        // the same key that the constructor looks up.
        WhatIfScenarioDataSet whatIfScenarioDataSet = new WhatIfScenarioDataSet(CALIBRATIONWHATIFSCENARIOID, CALIBRATIONWHATIFSCENARIOID,(String)null);        
        ModuleInstanceDescriptor moduleInstanceDescriptor = calibrationDataSet.getModuleInstanceDescriptor();
        String moduleParFileName = moduleInstanceDescriptor.getId();
        String moduleParFileVersion = calibrationDataSet.getModuleParFileVersion();
        ConfigFiles<ModuleInstanceDescriptor> parFiles = dataStore.getConfig().getModuleParFiles();

        // The scenario records both the requested par file version and its original version, so
        // the workflow can resolve the overruled module parameter file.
        String orginalVersion = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(parFiles, moduleParFileName, moduleParFileVersion);

        whatIfScenarioDataSet.addModuleParameterFile(moduleParFileName, moduleParFileVersion, orginalVersion);

        WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenarioDataSet.getWhatIfScenarioCastorObject();
        String id = whatIfScenarioComplexType.getId();
        String description = whatIfScenarioComplexType.getName();
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);

        // The first call registers a new descriptor and keeps it in the field. Later calls only
        // refresh its XML, so no duplicate scenarios are added.
        if (whatIfScenarioDescriptor == null) {
            whatIfScenarioDescriptor = whatIfScenarioDescriptors.add(id, description, whatIfScenario);
        } else {
            whatIfScenarioDescriptor.setWhatIfXml(whatIfScenario);
        }
        return  whatIfScenarioDescriptor;
    }

    /**
     * Returns false while no stop was requested. Once requested, it logs the stop, resets the
     * dialog, and closes printWriter, then returns true, so the caller must leave its loop at
     * once.
     */
    protected boolean checkForUserStopEvent() {
        if (!calibrationStop) {
            return false;
        } else {
            printWriter.println(" ");
            printWriter.println(CalibrationDialog.getLanguage().getString("CalibrationRun.22"));
            String msg = "Calibrarion.Stopped: "+  CalibrationDialog.getLanguage().getString("CalibrationEventType.4");
            if (log.isDebugEnabled()) {
                log.debug(msg);
            }
            if (dialog != null) {
                dialog.setStatusBarText(msg);
                dialog.removeCalibrationListener();
                dialog.updateButtons(false);
            }
            printWriter.close();
            return true;
        }
    }

    /**
     * Any one criterion is enough to stop. For example, with a maximum of 50 runs, the 50th
     * iteration stops regardless of the other two. A minimum change in performance still at 99999
     * passes the second test unless the configured threshold is that large.
     */
    protected boolean checkTerminationCriteria(CalibrationData newData) {
    	if (iterations >= calibrationDataSet.getCalibrationStopCriteria().getMaxNumberofRuns()) {
    	    return true;
    	}
    	if (this.minimumChangeinPerformance <= calibrationDataSet.getCalibrationStopCriteria().getMinChangeinPerformance()) {
    	    return true;
    	}
        if (minimumChangeinParameterVector <= calibrationDataSet.getCalibrationStopCriteria().getMinChangeinParameterVector()) {
            return true;
        }
    	return false;
    }

   
    
 /**
   * Create the task properties for a single task of the workflow
   * @param whatIfScenarioDescriptor what-if scenario to run with, or null
   * @return complete task properties
   */
    private TaskProperties createTaskProperties(WhatIfScenarioDescriptor whatIfScenarioDescriptor)  {
        TaskProperties currenttaskProperties;
        if (whatIfScenarioDescriptor != null) {
            currenttaskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
            String forecastDesc = "CalibrationRun";
            currenttaskProperties.setDescription(forecastDesc);
        } else {
            currenttaskProperties = new TaskProperties(workflowDescriptor);
        }
        currenttaskProperties.setForecastPriority(ForecastPriority.NORMAL);
        SingleTask singleTaskType = new SingleTask(new Date(timeZero));
        currenttaskProperties.setTaskType(singleTaskType);
        
        return currenttaskProperties;
    }

    /**
     * Lists just the one method that getInstance can build.
     */
    public String[] getAvalaibleCalibrationMethods() {
     String[] strings = new String[1];
     strings[0] = CALIBRATIONSUPERDUDMETHOD;
     return strings;
   }

   //Public methods to get parameter data.

    public int getIterations() {
        return iterations;
    }

    public double getMinimumChangeinPerformance() {
        return this.minimumChangeinPerformance;
    }

    public double getMinimumChangeinParameterVector() {
        return minimumChangeinParameterVector;
    }

    public  CalibrationData getCalibrationDataFinal() {
        return this.calibrationDataFinal;
    }

    // Methods to populate CalibrationListeners and send data to them

    public void setCalibrationStop(boolean calibrationStop) {
        this.calibrationStop = calibrationStop;
    }

    public void addCalibrationListener(CalibrationListener calibrationListener) {
        // A null listener is ignored rather than rejected.
        if (calibrationListener == null) return;
            calibrationListeners.add(calibrationListener);
    }

   /**
    * Guards against null input and removes the listener only if present, so removing an unknown
    * listener is a no-op.
    */
   public void removeCalibrationListeners(CalibrationListener calibrationListener) {
        if (calibrationListener == null) return;
        if (calibrationListeners == null) return;
        if (calibrationListeners.contains(calibrationListener)) {
            calibrationListeners.remove(calibrationListener);
        }
    }

    /**
     * A null event is rejected with IllegalArgumentException even when there are no listeners.
     * Listeners are then called in set iteration order in the calling thread.
     */
    public void notifyCalibrationListeners(CalibrationEvent event) {
        if ( event == null) {
            throw new IllegalArgumentException("CalibrationEvent  is null.");
        }
        if ((calibrationListeners == null)  || (calibrationListeners.isEmpty())) {
            return;
        } else {
            Iterator iter = calibrationListeners.iterator();
            CalibrationListener calibrationListener;
            while (iter.hasNext()) {
                calibrationListener =(CalibrationListener) iter.next();
                calibrationListener.eventLogged(event);
            }
        }
    }


}
