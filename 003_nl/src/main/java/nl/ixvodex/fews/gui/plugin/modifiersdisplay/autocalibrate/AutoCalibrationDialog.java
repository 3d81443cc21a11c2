/*
 * Runs an automatic calibration of a segment's workflow with OpenDA, which runs as a separate Java
 * process, and writes the calibrated values back into the parameter settings. The constructor
 * collects observed and simulated time series filters from the modifier types, and run() starts a
 * background thread that builds the time series view before the dialog can be used.
 * autoCalibrate() prepares the OpenDA run directory and hands the work to a worker thread in
 * delegateToOpenDA. That thread writes the configuration files, runs the workflow once and exports
 * observed and simulated series to NetCDF. It then trades parameter files, result files and signal
 * files with OpenDA until the process ends. The worker thread waits on volatile flags that the
 * dispatcher's task-run-finished listener sets, so each workflow run is fully finished before the
 * next step.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.autocalibrate;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AutoCalibrationTimeSeriesProvider;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.netcdf.NetcdfScalarTimeSeriesSerializer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoCalibrationDialog extends JDisposableDialog
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Main class started in the separate OpenDA process by getOpenDAProcess.
     */
    public static final String MAIN_CLASS_NAME = "org.openda.application.OpenDaApplication";
    /**
     * Matches only the literal text "Cost"; processFinalModelParameters replaces its first
     * occurrence in the iterations CSV with "RMSE".
     */
    public static final Pattern COST_PATTERN = Pattern.compile("Cost");

    private final FewsEnvironment environment;
        /**
         * Only added to the form when initGui finds no jar file for FewsInstance; otherwise it
         * stays unselected, so OpenDA is always started as a process.
         */
        private JCheckBox debugOpenDACheckBox;
    private JTextField numberOfComplexesInput;
    private JTextField maxEvaluationsInput;
    private JTextField iterationsForMinImprovementInput;
    private JTextField minImprovementPercentageInput;
    private final ActionListener saveModifierActionListener;
    private final ActionListener autoCalibrationStartActionListener;
    private final ActionListener autoCalibrationFinishActionListener;
    private final TimeSeriesFilters observedFilters;
    private final TimeSeriesFilters simulationFilters;
    /**
     * Must be set through setSegmentNode before autoCalibrate runs, because its workflow
     * descriptor and display groups drive the whole calibration.
     */
    private SegmentNode segmentNode = null;
    /**
     * Written by the task-run listener on the dispatcher's thread and polled by the worker thread,
     * so volatile is needed for the waiting loops to see the change.
     */
    private volatile boolean calibrationTaskFinished = false;
    private volatile boolean calibrationTaskSuccessful = false;
    private JDateChooser workflowStartChooser;
    /**
     * Parameters being calibrated, in the same order as the lines of the model parameter files;
     * index i in a file maps to element i here.
     */
    private AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = null;
    private TimeSeriesView timeSeriesView = null;
    /**
     * Created here but only started by run(), and a Thread can be started once, so run() checks
     * its state first.
     */
    private final Thread initTimeSeriesViewThread = ThreadUtils.newThread(this::initTimeSeriesViewRunnable, "_OpenDACalibrationPanel.initTimeSeriesViewThread");
    /**
     * The exchange and signal files below stay null until initFiles sets them at the start of each
     * calibration.
     */
    private File fewsSigFile = null;
    private File externalSigFile = null;
    private File finalModelParFile = null;
    private JDateChooser calibrationPeriodEndChooser;
    private JDateChooser calibrationPeriodStartChooser;
    private File modelParFile = null;
    private File odaFile = null;
    private File modelResultsFile = null;
    private File openDABinDir = null;
    private File openDARunDir = null;
    private File openDALogFile = null;
    private File openDAIterationsFile = null;
    /**
     * Set by the init thread and read on the event thread by autoCalibrate, hence volatile.
     */
    private volatile boolean timeSeriesViewInitialized = false;
    /**
     * One-element array shared with the caller, so the caller can see the worker thread this
     * dialog starts and a new dialog can refuse to start while it lives.
     */
    private Thread[] autoCalibrationThreadPlaceholder = null;
    private TimeSeriesSets observedSets = null;
    private TimeSeriesSets simulationSets = null;
    /**
     * Set by the task-run listener before the finished flag, so the worker thread can delete the
     * matching temporary run after each OpenDA iteration.
     */
    private TaskRunDescriptor lastTaskRunDescriptor = null;
    /**
     * Filled by resolveCalibrationTimeSeries and inserted into the observation uncertainties
     * template.
     */
    private String observedParameterId = null;

    private void initTimeSeriesViewRunnable()
    {
        try {
            initTimeSeriesView();
        }
        catch(Exception ex){
            // Wrapped because a Runnable cannot throw checked exceptions; the exception ends the
            // init thread, so the view then never becomes initialized.
            throw new RuntimeException(ex);
        }
    }

    private void initTimeSeriesView() throws DataStoreException
    {
        // Polls every 500 ms until a view can be made: only when the data store has finished its
        // first refresh, no repair or defragmentation is running and the dialog is on screen.
        while (!timeSeriesViewInitialized) {
            try {
                if(environment.getDataStore().getRuns().isInitialRefreshFinished() && !environment.isRepairAndDefragRunning() && isShowing()) {
                    timeSeriesView = environment.createTimeSeriesView();
                    timeSeriesView.setOverruleViewPeriodAlways(true);
                    timeSeriesView.setRemoveDuplicateTimeSeries(true);
                    timeSeriesViewInitialized = true;
                }
            }
            catch (Interruption interruption) {
                // An interruption only skips this attempt; the loop retries after the sleep.
                log.debug(String.format("Init time series view interrupted by %s", interruption.getMessage()), interruption);
            }
            // Also runs once after success, so the thread ends about 500 ms after the flag is set.
            ThreadUtils.sleep(500);
        }
    }

    public AutoCalibrationDialog(Window window, String title, FewsEnvironment environment, ActionListener saveModifierActionListener,
                                 ActionListener autoCalibrationFinishActionListener, Set<String> modifierTypeNames, Thread[] autoCalibrationThreadPlaceholder,
                                 ActionListener autoCalibrationStartActionListener)
    {
        super(window, title, Dialog.ModalityType.MODELESS);
        // The placeholder must be non-null and hold exactly one slot, because autoCalibrate reads
        // and writes element 0.
        Arguments.require.notNullAndLengthOf(1, autoCalibrationThreadPlaceholder);
        this.environment = environment;
        this.saveModifierActionListener = saveModifierActionListener;
        this.autoCalibrationStartActionListener = autoCalibrationStartActionListener;
        this.autoCalibrationFinishActionListener = autoCalibrationFinishActionListener;
        this.autoCalibrationThreadPlaceholder = ObjectUtils.unsafe(autoCalibrationThreadPlaceholder);
        
        ModifierTypes modifierTypes = environment.getRegionConfig().getModifierTypes();

        ArrayBuilder<TimeSeriesFilter> observedBuffer = TimeSeriesFilter.clasz.newArrayBuilder();
        ArrayBuilder<TimeSeriesFilter> simulationBuffer = TimeSeriesFilter.clasz.newArrayBuilder();
        // Only modifier types that provide auto calibration time series and have an observed
        // filter count; others are skipped silently.
        for (String modifierTypeName : modifierTypeNames) {
            ModifierType modifierType = modifierTypes.getModifierType(modifierTypeName);
            if (!(modifierType instanceof AutoCalibrationTimeSeriesProvider)) {
                continue;
            }
            AutoCalibrationTimeSeriesProvider autoCalibrationTimeSeriesProvider = (AutoCalibrationTimeSeriesProvider) modifierType;

            TimeSeriesFilter observedTimeSeriesFilter = autoCalibrationTimeSeriesProvider.provideAutoCalibrationObservedTimeSeries();
            if (observedTimeSeriesFilter == null) {
                continue;
            }
            observedBuffer.add(observedTimeSeriesFilter);
            // Added in the same step as the observed filter, so the two filter arrays stay
            // index-aligned.
            simulationBuffer.add(autoCalibrationTimeSeriesProvider.provideAutoCalibrationSimulationTimeSeries());
        }
        this.observedFilters = new TimeSeriesFilters(observedBuffer.build());
        this.simulationFilters = new TimeSeriesFilters(simulationBuffer.build());
        setLayout(new BorderLayout());
        // Closing only hides the dialog, so its fields and the init thread survive and run() can
        // show it again; settings are saved in dispose.
        setDefaultCloseOperation( HIDE_ON_CLOSE );
        initGui(environment);
    }

    public void run()
    {
        // The init thread can be started only once. Once it has been started, later calls skip
        // it.
        if (!timeSeriesViewInitialized && initTimeSeriesViewThread.getState() == Thread.State.NEW) {
            initTimeSeriesViewThread.start();
        }

        setVisible(true);

    }

    private void initGui(FewsEnvironment environment)
    {
        FastDateFormat dateFormat = environment.getDateFormat();
        long systemTime = environment.getSystemTime();
        JLabel workfowStartLabel = new JLabel("Workflow start time:");
        workflowStartChooser = createDateChooser(dateFormat);
        // The default start is one year before system time, using the minimum length of a year in
        // milliseconds.
        long defaultWorkflowStartTime = systemTime - TimeUnit.YEAR.getMinimumMillis();
        // Values saved by dispose under the "AutoCalibration" group override these defaults on the
        // next opening.
        long workflowStartTime = UserSettings.getTime("AutoCalibration", "workflowStartTime", defaultWorkflowStartTime);
        workflowStartChooser.setDate(new Date(workflowStartTime));


        JLabel calibrationPeriodStartLabel = new JLabel("Calibration start time:");
        calibrationPeriodStartChooser = createDateChooser(dateFormat);
        long defaultCalibrationStartTime = systemTime - TimeUnit.YEAR.getMinimumMillis();
        long calibrationPeriodStart = UserSettings.getTime("AutoCalibration", "calibrationStartTime", defaultCalibrationStartTime);
        calibrationPeriodStartChooser.setDate(new Date(calibrationPeriodStart));

        JLabel calibrationPeriodEndLabel = new JLabel("Calibration end time:");
        calibrationPeriodEndChooser = createDateChooser(dateFormat);
        long defaultCalibrationEndTime = systemTime;
        long calibrationPeriodEnd = UserSettings.getTime("AutoCalibration", "calibrationEndTime", defaultCalibrationEndTime);
        calibrationPeriodEndChooser.setDate(new Date(calibrationPeriodEnd));

        debugOpenDACheckBox = new JCheckBox();

        JLabel minImprovementPercentageLabel = new JLabel("Min improvement percentage");
        minImprovementPercentageInput = new JTextField();
        // Defaults when nothing is stored: 1 percent minimum improvement, 5 shuffling loops, 1
        // complex and 50 evaluations.
        double minImprovementPercentage = UserSettings.getDouble("AutoCalibration", "minImprovementPercentage", 1);
        minImprovementPercentageInput.setText(String.valueOf(minImprovementPercentage));

        JLabel maxIterationsForMinImprovementLabel = new JLabel("Shuffling Loops for min Improvement");
        iterationsForMinImprovementInput = new JTextField();
        int iterationsForMinImprovement = UserSettings.getInt("AutoCalibration", "iterationsForMinImprovement", 5);
        iterationsForMinImprovementInput.setText(String.valueOf(iterationsForMinImprovement));

        JLabel numberOfComplexesLabel = new JLabel("Number of complexes");
        numberOfComplexesInput = new JTextField();
        int numberOfComplexes = UserSettings.getInt("AutoCalibration", "numberOfComplexes", 1);
        numberOfComplexesInput.setText(String.valueOf(numberOfComplexes));

        JLabel maxEvaluationsLabel = new JLabel("Maximum number of evaluations");
        maxEvaluationsInput = new JTextField();
        int maxEvaluations = UserSettings.getInt("AutoCalibration", "maxEvaluations", 50);
        maxEvaluationsInput.setText(String.valueOf(maxEvaluations));

        // When no jar file is found for FewsInstance, the extra OpenDA Debug row is shown.
        boolean isDebug = SystemUtils.getJarFile(FewsInstance.class) == null;

        // Labels are added in the same order as the inputs below, so each label sits next to its
        // field; a new row needs an entry in both builders.
        ArrayBuilder<Component> labelBuilder = new ArrayBuilder<Component>(Clasz.get(Component.class));
        labelBuilder.add(workfowStartLabel);
        labelBuilder.add(calibrationPeriodStartLabel);
        labelBuilder.add(calibrationPeriodEndLabel);
        labelBuilder.add(minImprovementPercentageLabel);
        labelBuilder.add(maxIterationsForMinImprovementLabel);
        labelBuilder.add(numberOfComplexesLabel);
        labelBuilder.add(maxEvaluationsLabel);
        if (isDebug) {
            labelBuilder.add(new JLabel("OpenDA Debug"));
        }

        ArrayBuilder<Component> inputBuilder = new ArrayBuilder<Component>(Clasz.get(Component.class));
        inputBuilder.add(workflowStartChooser);
        inputBuilder.add(calibrationPeriodStartChooser);
        inputBuilder.add(calibrationPeriodEndChooser);
        inputBuilder.add(minImprovementPercentageInput);
        inputBuilder.add(iterationsForMinImprovementInput);
        inputBuilder.add(numberOfComplexesInput);
        inputBuilder.add(maxEvaluationsInput);
        if (isDebug) {
            inputBuilder.add(debugOpenDACheckBox);
        }

        JPanel inputPanel = SwingUtils.alignLabelsAndInputs(labelBuilder.build(), inputBuilder.build());
        inputPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        // Auto calibrate starts the worker thread and hides the dialog; cancel only hides it,
        // keeping all entered values.
        buttonPanel.addButton(a -> autoCalibrate(), "Auto calibrate");
        buttonPanel.addCancelButton(a -> setVisible(false));
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        add (inputPanel, BorderLayout.CENTER);
        add (buttonPanel, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    private static JDateChooser createDateChooser (FastDateFormat dateFormat)
    {
        // The same pattern is passed to the constructor and set again below, so both the text
        // field and the spinner editor use the environment's date format.
        JDateChooser dateChooser = new JDateChooser(null, null, dateFormat.toPattern(),
                new FewsSpinnerDateEditor(new SpinnerDateModel(), dateFormat));
        dateChooser.setDateFormatString(dateFormat.toPattern());
        return dateChooser;
    }

    private void autoCalibrate()
    {
        // Only one calibration may run at a time, because all runs share one exchange directory
        // and one placeholder slot.
        if (autoCalibrationThreadPlaceholder[0] != null && autoCalibrationThreadPlaceholder[0].isAlive()) {
            JOptionPane.showMessageDialog(this, "Can not start new auto calibration when previous is still running.");
            return;
        }

        // All series reads go through the view, which the init thread may not have built yet.
        if (!timeSeriesViewInitialized) {
            JOptionPane.showMessageDialog(this, "Can not start auto calibration before the time series view is initialized.");
            return;
        }

        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();

        log.info(String.format("Auto Calibrating %s", workflowDescriptor.getName()));

        long systemTime = environment.getSystemTime();
        // The calibration end date is passed as the task time of the workflow.
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor, calibrationPeriodEndChooser.getDate().getTime());
        long workflowStartTime = workflowStartChooser.getDate().getTime();
        // Every run starts from the "Default" cold state at the chosen workflow start time; the
        // same selection is reused for each OpenDA iteration.
        ColdStateSelection coldStateSelection = new ColdStateSelection("Default", workflowStartTime, false);
        taskProperties.setStateSelection(coldStateSelection);

        LocalTaskDispatcher taskDispatcher = environment.getLocalTaskDispatcher();

        try {
            // Fails before any thread is started, so a file error leaves no half-started run.
            initFiles();
        }
        catch (IOException e) {
            log.error(String.format("Failed to run auto calibration because of exception in setting up files for OpenDA run dir due to %s", e.getMessage()), e);
            return;
        }

        // Copied into a local so the worker thread keeps the array that was current on the click.
        AutoCalibrationParameterSettings[] parameterSettings = this.autoCalibrationParameterSettings;
        // The translator reads the text fields only when the SCE template is filled, on the worker
        // thread.
        Translator translator = getTranslator(parameterSettings);

        if (autoCalibrationThreadPlaceholder[0] != null) {
            ThreadUtils.stop(autoCalibrationThreadPlaceholder[0]);
        }

        // unload the OpenDA classes from the class loader
        try {
            // A failure here aborts the start and logs the bin directory.
            BinDirClassLoader.close(openDABinDir);
        }
        catch (Exception e) {
            log.error(String.format("Failed to unload OpenDA from bin dir %s due to %s", openDABinDir, e.getMessage()), e);
            return;
        }

        // start a new thread to run the workflow
        autoCalibrationThreadPlaceholder[0] = ThreadUtils.newThread("_runCalibrationWorkflow",
                () -> delegateToOpenDA(workflowDescriptor, systemTime, taskProperties, coldStateSelection, taskDispatcher, parameterSettings, translator));
        autoCalibrationThreadPlaceholder[0].start();

        // close auto calibration dialog
        setVisible(false);
    }

    private void delegateToOpenDA(WorkflowDescriptor workflowDescriptor,
                                  long systemTime,
                                  TaskProperties taskProperties,
                                  ColdStateSelection coldStateSelection,
                                  LocalTaskDispatcher taskDispatcher,
                                  AutoCalibrationParameterSettings[] parameterSettings,
                                  Translator translator)
    {

        try {
            // Called with a null event on the worker thread, not on the event thread.
            autoCalibrationStartActionListener.actionPerformed(null);
            // Switched off again in the finally block, whether the run succeeds, returns early or
            // fails.
            environment.getSegmentSelection().setAutoCalibrationMode(true);

            // Without exactly one observed and one simulated series there is nothing to calibrate;
            // the finally block still resets the mode and notifies the finish listener.
            if (!resolveCalibrationTimeSeries(systemTime)) {return;}
            String openDAVersion = getOpenDAVersion();
            log.info(String.format("Starting auto calibration with OpenDA version %s", openDAVersion));
            long startTime = System.currentTimeMillis();

            // SCE.xml gets the algorithm settings and parameter bounds, and
            // observationUncertainties.xml gets the observed parameter id; each is a template from
            // this package's resources.
            writeSCEFile(openDARunDir, translator);
            writeObservationUncertaintiesXml(openDARunDir, getObservationUncertaintiesTranslator());
            // calibrate.xml is stored as calibrate.oda, which is the file odaFile points to and
            // the argument OpenDA is started with.
            writeStaticOpenDAConfigFile(openDARunDir, "calibrate.oda", "calibrate.xml" );
            writeStaticOpenDAConfigFile(openDARunDir, "ExternalFileModelFactory.xml", "ExternalFileModelFactory.xml" );
            writeStaticOpenDAConfigFile(openDARunDir, "stochObsConfig.xml", "stochObsConfig.xml" );
            // Starts the parameter file with the current values, one per line in settings order.
            writeModelParFile(modelParFile, parameterSettings);

            // The save listener is called before the first run, as it is before each later run.
            saveModifierActionListener.actionPerformed(null);
            // Baseline run whose simulated output is exported below as the first results.nc.
            runWorkflow(workflowDescriptor, taskProperties, taskDispatcher);
            // Both files go to the run directory; results.nc is the same file as modelResultsFile,
            // which each iteration replaces.
            exportTimeSeriesAsNetcdfScalar(openDARunDir, observedSets, "observed.nc");
            exportTimeSeriesAsNetcdfScalar(openDARunDir, simulationSets, "results.nc");

            // A true result means an old final parameter file could not be deleted, so the run
            // stops before OpenDA is started.
            if (checkPreviousFinalParFile()) {return;}

            JavaProcess javaProcess = null;
            try {
                boolean isDebug = debugOpenDACheckBox.isSelected();

                // In debug mode no process is started here and javaProcess stays null.
                if (!isDebug) {
                    javaProcess = getOpenDAProcess(openDABinDir, odaFile);
                }

                loopOverIntermediateOpenDAGeneratedParameters(workflowDescriptor, coldStateSelection, taskDispatcher, modelParFile,
                        modelResultsFile, parameterSettings, simulationSets, javaProcess, isDebug, saveModifierActionListener);

                // Reached when the exchange loop ends: the final parameters are applied and the
                // workflow runs once more.
                processFinalResults(workflowDescriptor, coldStateSelection, taskDispatcher, parameterSettings, javaProcess, saveModifierActionListener);
            }
            finally {
                // Destroys the OpenDA process on both success and failure, so no process outlives
                // the calibration.
                if (javaProcess != null) {
                    javaProcess.destroy();
                }
            }

            long runTime = System.currentTimeMillis() - startTime;
            log.info(String.format("$$$----Auto calibration finished in %s ----$$$", TimeSpan.formatTimeSpan(runTime)));
        }
        catch (Exception e) {
            // Errors are logged and not rethrown, because nothing above this thread could handle
            // them.
            log.error(String.format("Auto calibration failed due to %s", e.getMessage()), e);
        } finally {
            environment.getSegmentSelection().setAutoCalibrationMode(false);

            // The finish listener runs on the Swing event thread, unlike the start listener.
            SwingUtilities.invokeLater(() ->
                    autoCalibrationFinishActionListener.actionPerformed(null)
            );
        }
    }

    private boolean resolveCalibrationTimeSeries(long systemTime) throws DataStoreException {
        DataStore dataStore = environment.getDataStore();
        // Builds the period relative to system time; with system time T, start T minus one year
        // and end T, the offsets are minus one year in milliseconds and zero.
        RelativePeriod relativePeriod
                = RelativePeriod.create(calibrationPeriodStartChooser.getDate().getTime() - systemTime, calibrationPeriodEndChooser.getDate().getTime() - systemTime);
        TimeSeriesSets timeSeriesSets = ModifiersUtil.getDisplayGroupsTimeSeriesSets(segmentNode, dataStore, environment.getRegionConfig(),
                systemTime, false, environment.isShowLocationsOutsideVisibilityPeriod());
        // Filters the segment's display group series with the filters from the constructor, then
        // limits them to the calibration period.
        observedSets = ModifiersUtil.filterTimeSeriesSets(timeSeriesSets, systemTime, observedFilters).createForRelativeViewPeriod(relativePeriod);
        simulationSets = ModifiersUtil.filterTimeSeriesSets(timeSeriesSets, systemTime, simulationFilters).createForRelativeViewPeriod(relativePeriod);
        TimeSeriesArrays observed = logAndGetTimeSeries(observedSets, "observed");
        TimeSeriesArrays simulated = logAndGetTimeSeries(simulationSets, "simulated");
        // Needs exactly one series on each side; two observed series, or none, logs the error and
        // returns false.
        if (observed.size() == 1 && simulated.size() == 1) {
            // The observed header is cast to FewsTimeSeriesHeader to get the parameter id for the
            // uncertainties template.
            FewsTimeSeriesHeader o = (FewsTimeSeriesHeader) observed.get(0).getHeader();
            observedParameterId = o.getParameterId();
        } else {
            log.error("Not exactly one observed or one simulated time series was found. " +
                    "Please review the time series definitions in all the Auto Calibration modifiers in the ModifierTypes file " +
                    "so only one observed and one simulated time series will be found." );
            return false;
        }
        return true;
    }

    private static void writeStaticOpenDAConfigFile(File openDARunDir, String toFileName, String fromFileName) throws IOException {
        // Loads the resource relative to this class's package and decodes it with the platform
        // default charset.
        try (InputStream inputStream = AutoCalibrationDialog.class.getResourceAsStream(fromFileName)) {
            String contentStr = new String(inputStream.readAllBytes());
            FileUtils.writeText(new File(openDARunDir, toFileName), contentStr);
        }
    }

    /**
     * Returns true when the caller must stop, that is when an old final file exists and cannot be
     * deleted; a missing file or a successful delete gives false.
     */
    private boolean checkPreviousFinalParFile()
    {
        // An old final file must be gone before OpenDA starts, or processFinalResults could apply
        // stale values.
        if( finalModelParFile.exists() )
        {
            if( !finalModelParFile.delete() )
            {
                log.error( String.format( "Failed to start auto calibration  becasue unable to delete previous final parameters file: %s", finalModelParFile));
                return true;
            }
        }
        return false;
    }

    private void initFiles() throws IOException {
        // Everything lives under Modules/OpenDA in the region directory: bin holds the OpenDA
        // jars, and runDir holds the configuration and the exchangeDir.
        File regionDir = FewsInstance.getRegionDir();
        File modulesDir = new File(regionDir, "Modules");
        File openDAModuleDir = new File(modulesDir, "OpenDA");
        openDABinDir = new File(openDAModuleDir, "bin");
        openDARunDir = new File(openDAModuleDir, "runDir");
        File openDAExchangeDir = new File(openDARunDir, "exchangeDir");
        if(openDAExchangeDir.exists() )
        {
            // The exchange directory is emptied first, so no signal or parameter file from an
            // earlier run can start the handshake early.
            FileUtils.delete( openDAExchangeDir.listFiles() );
        }
        if( openDARunDir.exists() )
        {
            // Only plain files are removed from the run directory, so the exchangeDir subdirectory
            // and anything else nested stay.
            FileUtils.delete( openDARunDir.listFiles( File::isFile ) );
        }
        // Both directories are created if missing, since the writers assume they exist.
        FileUtils.ensureDirExists(openDARunDir);
        FileUtils.ensureDirExists(openDAExchangeDir);

        modelParFile = new File(openDAExchangeDir, "modelParFile.txt");
        finalModelParFile = new File(openDAExchangeDir, "finalModelParFile.txt");
        // FewsCanRun.sig is created by OpenDA when new parameters are ready; OpenDACanRun.sig is
        // created here when new results are ready.
        fewsSigFile = new File(openDAExchangeDir, "FewsCanRun.sig");
        externalSigFile = new File(openDAExchangeDir, "OpenDACanRun.sig");
        odaFile = new File(openDARunDir, "calibrate.oda");

        openDALogFile = new File( openDARunDir, "openda_log.m" );
        openDAIterationsFile = new File(openDARunDir, "iterations.csv");
        modelResultsFile = new File( openDARunDir, "results.nc" );
    }

    /**
     * Reads the Version attribute of openda_core.jar's manifest; it is only logged, and an IO
     * error gives an empty string.
     */
    private String getOpenDAVersion()
    {
        File oda_coreFile = new File(openDABinDir, "openda_core.jar");
        try (JarFile jarFile = new JarFile( oda_coreFile )) {
            return jarFile.getManifest().getMainAttributes().getValue("Version");
        } catch (IOException e) {
            log.error(String.format("Unable to determine OpenDA version due to %s", e.getMessage()), e);
            return "";
        }
    }

    private void processFinalResults(WorkflowDescriptor workflowDescriptor, ColdStateSelection coldStateSelection, LocalTaskDispatcher taskDispatcher, AutoCalibrationParameterSettings[] parameterSettings, JavaProcess javaProcess, ActionListener actionListener) throws Exception {
        // A non-zero exit code stops here, logging the process exception when there is one and the
        // code otherwise.
        int exitValue = javaProcess.exitValue();
        if( exitValue != 0 )
        {
            Exception exitException= javaProcess.getException();
            if( exitException != null )
            {
                log.error( String.format( "OpenDA failed due to %s", exitException.getMessage() ), exitException );
            }
            else
            {
                log.error( String.format( "OpenDA failed with exit code %d", exitValue ) );
            }
            return;
        }
        log.info( "OpenDA finished successfully." );


        // Without a final parameter file the values from the last iteration stay in the settings,
        // and only a warning is logged.
        if(! finalModelParFile.exists() )
        {
            // The log is only read when it is below 1,048,576 bytes (1 MiB); larger logs get the
            // generic warning.
            if( openDALogFile.length() < 1048576 )
            {
                if( FileUtils.readText(openDALogFile).contains("Error running algorithm step"))
                {
                    log.warn( String.format( "OpenDA failed due to an error, please see OpenDA logging: %s", openDALogFile ));
                }
                else
                {
                    log.warn( String.format("OpenDA could not find a minimum cost function for the parameters included in the optimization. " +
                            "The last set of parameters tested is used as the final set." +
                            "%nMore detailed technical information can be found in the OpenDA logging: %s",openDALogFile) );
                }
            }
            else
            {
                log.warn( String.format( "No final parameters found, please see OpenDA logging: %s", openDALogFile ));
            }

            return;
        }

        // The final values are applied, the modifier is saved through the listener, and the
        // workflow runs once more so its output matches them.
        processFinalModelParameters(parameterSettings);
        actionListener.actionPerformed(null);
        runWorkflowWithOpenDAGeneratedParameters(workflowDescriptor, coldStateSelection, taskDispatcher);
    }

    /**
     * Logs one line per series read through the view; an empty result is logged as an error and
     * returned, and the caller's size check then fails.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> logAndGetTimeSeries(TimeSeriesSets timeSeriesSets, String name) throws DataStoreException {
        TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries = this.timeSeriesView.read(timeSeriesSets);

        if(timeSeries.isEmpty()){
            log.error(String.format("No %s time series found for auto calibration",name));
            return timeSeries;
        }

        for (int i = 0; i < timeSeries.size(); i++) {
            FewsTimeSeriesHeader header = timeSeries.get(i).getHeader();

            // Pieces that are missing are skipped, so a header without qualifiers still gives one
            // readable line.
            StringJoiner stringJoiner = StringJoiner.newSkipMissing(" ");
            stringJoiner.add(String.format("Location: %s;  ", header.getLocationId()));
            stringJoiner.add(String.format("Parameter: %s;  ", header.getParameterId()));
            stringJoiner.add(String.format("Qualifiers: %s;  ", header.getQualifierSet()));
            stringJoiner.add(String.format("TimeStep: %s;  ", header.getTimeStep()));
            stringJoiner.add(String.format("Module Instance: %s;  ", header.getModuleInstanceId()));

            log.info(String.format("Used %s time series for auto calibration: %s",name, stringJoiner));
        }

        return timeSeries;
    }

    private void processFinalModelParameters(AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException {
        log.info(String.format("reading %s", finalModelParFile));
        // The iterations CSV is read before the parameters, so its "value[i]" column names can be
        // renamed as each final value is read.
        String iterationsCsv = COST_PATTERN.matcher(FileUtils.readText(this.openDAIterationsFile)).replaceFirst("RMSE");
        // Each non-empty line holds one value in settings order; the file must not have more lines
        // than there are settings.
        try(LineReader modelParLineReader = new LineReader(finalModelParFile, Charset.defaultCharset())) {
            modelParLineReader.setSkipEmptyLines(true);
            String parameterAsString = modelParLineReader.readLine();
            int i = 0;
            while (parameterAsString != null) {
                double parameterAsDouble = Double.parseDouble(parameterAsString);
                // Truncates toward zero to five decimals: 1.2345678 times 100000 is 123456.78,
                // cast to 123456, divided back gives 1.23456.
                double parameterAsTruncatedDouble = ((int) (parameterAsDouble * 100000)) / 100000.0;

                // Escaped brackets make it match the literal "value[0]" for i = 0; only the first
                // match in the CSV is renamed.
                String regex = "value" + "\\[" + i + "\\]";
                AutoCalibrationParameterSettings autoCalibrationParameterSetting = autoCalibrationParameterSettings[i++];
                // The display name joins parameter name and location id with an underscore, which
                // also names the CSV column.
                String displayableParametrer = autoCalibrationParameterSetting.getParameterName() + "_" + autoCalibrationParameterSetting.getLocationId();
                iterationsCsv = iterationsCsv.replaceFirst(regex, displayableParametrer);
                log.info(String.format("Setting final value for %s to %s", displayableParametrer, parameterAsTruncatedDouble));
                autoCalibrationParameterSetting.setValue(parameterAsTruncatedDouble);

                parameterAsString = modelParLineReader.readLine();
            }
        }

        // The renamed CSV is written beside the original, so iterations.csv is kept unchanged.
        FileUtils.writeText(new File(openDARunDir, "RMSE_Iterations.csv"), iterationsCsv);
    }

    /**
     * Runs the file handshake with OpenDA: wait for FewsCanRun.sig, read the parameters, run the
     * workflow, replace results.nc, then create OpenDACanRun.sig. When the process is gone, every
     * return path except the delete-retry limit leaves the loop. In debug mode the process checks
     * are skipped, so the loop ends only through that limit or an exception.
     */
    private void loopOverIntermediateOpenDAGeneratedParameters(WorkflowDescriptor workflowDescriptor, ColdStateSelection coldStateSelection, LocalTaskDispatcher taskDispatcher, File modelParFile, File modelResultsFile, AutoCalibrationParameterSettings[] autoCalibrationParameterSettings, TimeSeriesSets simulationSets, JavaProcess javaProcess, boolean isDebug, ActionListener actionListener) throws Exception {
        int iteration = 0;
        while (isDebug || javaProcess.isAlive()) {
            log.info("openda still alive");

            // Polls every 100 ms; if the process ends meanwhile, the loop is left without running
            // the workflow again.
            while(!fewsSigFile.exists()){
                if (isDebug || javaProcess.isAlive()) {
                    ThreadUtils.sleep(100);
                }
                else {
                    return;
                }
            }

            if(fewsSigFile.exists())
            {
                log.info("FewsCanRun.sig found");
                // Deleting the signal acknowledges it, so the next wait blocks until OpenDA writes
                // a new one; a failed delete is retried without pause while the process lives.
                boolean fewsSigFileDeleted = fewsSigFile.delete();
                while( !fewsSigFileDeleted )
                {
                    if( isDebug || javaProcess.isAlive() )
                    {
                        fewsSigFileDeleted = fewsSigFile.delete();
                    }
                    else
                    {
                        return;
                    }
                }
            }

            // Intermediate values are used unrounded, unlike the final values.
            readModelParFile(modelParFile, autoCalibrationParameterSettings);
            actionListener.actionPerformed(null);

            log.info(String.format("Starting run number %d", ++iteration));
            runWorkflowWithOpenDAGeneratedParameters(workflowDescriptor, coldStateSelection, taskDispatcher);

            if(modelResultsFile.exists()){


                // Retries the delete with a growing pause of 100 times the counter: 100, 200 and
                // so on up to 1000 ms, about 5.5 s in all; then the counter reaches 11 and the
                // loop gives up with an error.
                boolean modelResultsFileDeleted = modelResultsFile.delete();
                int counter = 1;
                while(!modelResultsFileDeleted && modelResultsFile.exists()) {
                    if(counter > 10) {
                        log.error(String.format("Can not delete %s", modelResultsFile));
                        return;
                    }

                    if (isDebug || javaProcess.isAlive()) {
                        ThreadUtils.sleep(100 * counter++);
                        modelResultsFileDeleted = modelResultsFile.delete();
                    }
                    else {
                        return;
                    }
                }
                log.debug("Model results file deleted");
            }

            // The fresh simulated series come from the run just finished and are written as the
            // new results.nc for OpenDA to read.
            TimeSeriesArrays timeSeries = this.timeSeriesView.read(simulationSets);

            NetcdfScalarTimeSeriesSerializer netcdfScalarTimeSeriesSerializer = new NetcdfScalarTimeSeriesSerializer();
            FileUtils.write(modelResultsFile, new SimpleTimeSeriesContent(timeSeries), netcdfScalarTimeSeriesSerializer);

            // Removes the temporary run that the listener recorded for this iteration from the
            // data store.
            TaskRunDescriptorSelection taskRunDescriptorToDelete = TaskRunDescriptorSelection.asSelection(lastTaskRunDescriptor);
            environment.getDataStore().getRuns().getTaskRunDescriptors().deleteTemporaryRuns(taskRunDescriptorToDelete);

            // Creating this file tells OpenDA that results are ready; the flag logged is false if
            // the file already existed.
            boolean newFile = externalSigFile.createNewFile();
            log.debug(String.format("OpenDA can run file created: %s", newFile));
        }
    }

    /**
     * Runs the workflow with the current modifier values, built fresh each time from the
     * calibration end date and the cold state, and blocks until the listener reports the run
     * finished; a failed run throws and ends the calibration.
     */
    private void runWorkflowWithOpenDAGeneratedParameters(WorkflowDescriptor workflowDescriptor, ColdStateSelection coldStateSelection, LocalTaskDispatcher taskDispatcher) throws Exception {
        try {
            // Both flags are reset before dispatch, so a true left over from the previous run
            // cannot end the wait at once.
            this.calibrationTaskFinished = false;
            this.calibrationTaskSuccessful = false;
            TaskProperties taskProperties = new TaskProperties(workflowDescriptor, calibrationPeriodEndChooser.getDate().getTime());
            taskProperties.setStateSelection(coldStateSelection);
            TaskDescriptor taskDescriptor = taskDispatcher.dispatch(taskProperties, SystemActivityType.IFD, environment.getRegionConfig());
            // Registered with this dialog as owner, so removeListeners(this) below can remove it;
            // the listener ignores runs of other tasks.
            taskDispatcher.addTaskRunFinishedListener(this, taskRun -> taskRunFinishedListener(taskRun, taskDescriptor));
        } catch (TaskDispatcherException e) {
            throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed due to " + e.getMessage(), e);
        }

        // There is no timeout; the wait lasts until the listener sets the flag.
        while (!calibrationTaskFinished) {
            ThreadUtils.sleep(100);
        }
        log.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$----Calibration task finished ----$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

        taskDispatcher.removeListeners(this);

        if (!calibrationTaskSuccessful) {
            throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed, auto calibration stopped.");
        }
    }

    /**
     * Sets the values in file order, one per non-empty line; the file must not have more lines
     * than there are settings.
     */
    private static void readModelParFile(File modelParFile, AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException {
        log.info(String.format("reading %s", modelParFile));
        try(LineReader modelParLineReader = new LineReader(modelParFile, Charset.defaultCharset())){
            modelParLineReader.setSkipEmptyLines(true);
            String parameterAsString = modelParLineReader.readLine();
            int i = 0;
            while (parameterAsString != null) {
                double parameterAsDouble = Double.parseDouble(parameterAsString);
                autoCalibrationParameterSettings[i++].setValue(parameterAsDouble);
                parameterAsString = modelParLineReader.readLine();
            }
        }
    }

    /**
     * Wraps any start failure in an exception naming the class, the argument and the bin
     * directory.
     */
    private static JavaProcess getOpenDAProcess(File binDir, File odaFile) throws Exception {
        String className = MAIN_CLASS_NAME;
        String[] arguments = new String[] {odaFile.getPath()};
        try {
            return JavaProcess.exec(binDir, className, arguments, 10);
        } catch (Exception e) {
            throw new Exception("Running OpenDA class " + className + " with argument "
                    + arguments[0] + " from bin dir " +  binDir + " failed due to " + e.getMessage(), e);
        }
    }

    private void exportTimeSeriesAsNetcdfScalar(File directory, TimeSeriesSets timeSeriesSets, String fileName) throws Exception {
        TimeSeriesArrays timeSeries = this.timeSeriesView.read(timeSeriesSets);

        // An empty export is an error, which ends the calibration through delegateToOpenDA's catch
        // block.
        if(timeSeries.isEmpty()){
            throw new Exception("No auto calibration time series found to export for " + fileName + ". " +
                    "Please check whether the auto calibration time series are present in the Displays Groups for this node. " );
        }

        NetcdfScalarTimeSeriesSerializer netcdfScalarTimeSeriesSerializer = new NetcdfScalarTimeSeriesSerializer();
        SimpleTimeSeriesContent timeSeriesContent = new SimpleTimeSeriesContent(timeSeries);
        File outFile = new File(directory, fileName);
        FileUtils.write(outFile, timeSeriesContent, netcdfScalarTimeSeriesSerializer);
        log.info(String.format("Exported: %s",outFile));
    }

    /**
     * Same dispatch and wait as runWorkflowWithOpenDAGeneratedParameters, but with the task
     * properties built in autoCalibrate; used for the baseline run.
     */
    private void runWorkflow(WorkflowDescriptor workflowDescriptor, TaskProperties taskProperties, LocalTaskDispatcher taskDispatcher) throws Exception {

        try {
            this.calibrationTaskFinished = false;
            this.calibrationTaskSuccessful = false;
            TaskDescriptor taskDescriptor = taskDispatcher.dispatch(taskProperties, SystemActivityType.IFD, environment.getRegionConfig());
            taskDispatcher.addTaskRunFinishedListener(this, taskRun -> taskRunFinishedListener(taskRun, taskDescriptor) );
        } catch (TaskDispatcherException e) {
            throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed due to " + e.getMessage(), e);
        }

        while(!calibrationTaskFinished){
            ThreadUtils.sleep(100);
        }

        log.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$----Calibration workflow finished ----$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

        taskDispatcher.removeListeners(this);

        if (!calibrationTaskSuccessful) {
            throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed, auto calibration stopped.");
        }
    }

    /**
     * Writes one value per line in settings order, the same order readModelParFile expects.
     */
    private static void writeModelParFile(File modelParFile, AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException {
        try(LineWriter modelParFileWriter = new LineWriter(modelParFile, Charset.defaultCharset()))
        {
            for(AutoCalibrationParameterSettings parameterSetting : autoCalibrationParameterSettings)
            {
                // String.valueOf gives text such as "0.5" that Double.parseDouble reads back to
                // the same value.
                modelParFileWriter.writeLine( String.valueOf(parameterSetting.getValue()) );
            }
        }
    }

    private static void writeSCEFile(File directory, Translator translator) throws Exception {
        try (InputStream inputStream = AutoCalibrationDialog.class.getResourceAsStream("SCE_template.xml")) {
            String contentStr = new String(inputStream.readAllBytes());
            // Replaces each tag between '@' characters with the translator's result, such as
            // @NUMBER_OF_COMPLEXES@ with the text in that field.
            contentStr = TextUtils.replaceTags(contentStr, '@', '@', translator);
            FileUtils.writeText(new File(directory, "SCE.xml"), contentStr);
        } catch (IOException|ParseException e) {
            // Both exception types are wrapped in a plain Exception, which the worker thread logs
            // as a failed calibration.
            throw new Exception(e.getMessage(),e);
        }
    }

    private static void writeObservationUncertaintiesXml(File directory, Translator translator) throws Exception {
        try (InputStream inputStream = AutoCalibrationDialog.class.getResourceAsStream("observationUncertainties_template.xml")) {
            String contentStr = new String(inputStream.readAllBytes());
            contentStr = TextUtils.replaceTags(contentStr, '@', '@', translator);
            FileUtils.writeText(new File(directory, "observationUncertainties.xml"), contentStr);
        } catch (IOException|ParseException e) {
            throw new Exception(e.getMessage(),e);
        }
    }


    /**
     * Maps template tag names to values: the four algorithm settings come unchecked from the text
     * fields, and the bounds become bracketed lists in settings order.
     */
    private Translator getTranslator(AutoCalibrationParameterSettings[] autoCalibrationParameterSettings)
    {
        return text -> {
            String result;
            switch(text)
                {
                case "NUMBER_OF_COMPLEXES":
                    result = numberOfComplexesInput.getText();
                    log.info(String.format("Number of complexes: %s", result));
                    return result;
                case "MAX_ITERATIONS":
                    result = maxEvaluationsInput.getText();
                    log.info(String.format("Max evaluations: %s", result));
                    return result;
                case "MAX_ITERATIONS_FOR_MIN_IMPROVEMENT":
                    result = iterationsForMinImprovementInput.getText();
                    log.info(String.format("Max iterations for min improvement: %s", result));
                    return result;
                case "MIN_IMPROVEMENT_PERCENTAGE":
                    result = minImprovementPercentageInput.getText();
                    log.info(String.format("Min improvement percentage: %s", result));
                    return result;
                case "PARAMETER_RANGE_MIN":
                    // Two settings with lower bounds 0.1 and 2.0 give "[0.1,2.0]".
                    result = "[" + TextUtils.join(autoCalibrationParameterSettings, p -> String.valueOf(p.getParseLowerBoundary()), ',', '\0') + "]";
                    log.info(String.format("Parameter lower bounds: %s", result));
                    return result;

                case "PARAMETER_RANGE_MAX":
                    result =  "[" + TextUtils.join(autoCalibrationParameterSettings, p -> String.valueOf(p.getParseUpperBoundary()), ',', '\0') + "]";
                    log.info(String.format("Parameter upper bounds: %s", result));
                    return result;
            }
            // An unknown tag returns its own name, so the text is kept in the output.
            return text;
        };
    }

    private Translator getObservationUncertaintiesTranslator()
    {
        return text -> {
            String result;
            switch(text)
            {
                case "OBSERVED_PARAMETER_ID":
                    // Set by resolveCalibrationTimeSeries, which runs before this template is
                    // written.
                    result = observedParameterId;
                    return result;
            }
            return text;
        };
    }

    /**
     * Reacts only to runs of the given task; runs of other tasks finishing meanwhile are ignored.
     */
    private void taskRunFinishedListener(TaskRun taskRun, TaskDescriptor taskDescriptor ) {

        TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
        if (!taskRunDescriptor.getTaskDescriptor().equals(taskDescriptor)) return;

        // Status and descriptor are written before the volatile finished flag, so the polling
        // thread sees both once it sees the flag.
        this.calibrationTaskSuccessful = taskRunDescriptor.getStatus().isFullySuccessful();
        this.lastTaskRunDescriptor = taskRunDescriptor;
        this.calibrationTaskFinished =true;
        log.info(String.format("Task run finished %s", taskDescriptor));

        // After each finished run, invisible modifier descriptors at synch level 98 are removed.
        deleteUncommittedInvisibleMods(environment.getDataStore().getRuns().getModifierDescriptors().getBySynchLevel(98));
    }

    /**
     * Only descriptors that are not visible are deleted; a data store error is logged and the
     * calibration goes on.
     */
    private void deleteUncommittedInvisibleMods(ModifierDescriptor[] modifierDescriptors) {

        ArrayBuilder<ModifierDescriptor> modifierDescriptorsToDelete = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            if(!modifierDescriptor.isVisible()){
                modifierDescriptorsToDelete.add(modifierDescriptor);
            }
        }

        try {
            environment.getDataStore().getRuns().delete(modifierDescriptorsToDelete.build());
        }
        catch (DataStoreException e) {
            log.error(e);
        }
    }

    public void setSegmentNode(SegmentNode segmentNode) {
        this.segmentNode = segmentNode;
    }

    public void setAutoCalibrationParameterSettings(AutoCalibrationParameterSettings[] parameterSettings) {
        // Must be set before autoCalibrate, which copies this field into a local for the worker
        // thread.
        this.autoCalibrationParameterSettings = ObjectUtils.unsafe(parameterSettings);
    }

    @Override
    public void dispose()
    {
        // Saves the dates and numbers under the same keys initGui reads, so the next dialog starts
        // with them.
        UserSettings.setTime("AutoCalibration", "workflowStartTime", workflowStartChooser.getDate().getTime());
        UserSettings.setTime("AutoCalibration", "calibrationStartTime", calibrationPeriodStartChooser.getDate().getTime());
        UserSettings.setTime("AutoCalibration", "calibrationEndTime", calibrationPeriodEndChooser.getDate().getTime());
        storeInt("numberOfComplexes", numberOfComplexesInput);
        storeInt("iterationsForMinImprovement", iterationsForMinImprovementInput);
        storeDouble("minImprovementPercentage", minImprovementPercentageInput);
        storeInt("maxEvaluations", maxEvaluationsInput);
        super.dispose();
    }

    /**
     * Text that does not parse as an integer is not stored, so the stored value, if any, stays
     * unchanged.
     */
    private static void storeInt(String key, JTextField input) {
        try {
            UserSettings.setInt("AutoCalibration", key, Integer.parseInt(input.getText()));
        } catch (NumberFormatException e) {
            log.warn(String.format("Setting %s not stored, invalid value: %s", key, input.getText()));
        }
    }

    /**
     * Same rule as storeInt, for decimal values such as the minimum improvement percentage.
     */
    private static void storeDouble(String key, JTextField input) {
        try {
            UserSettings.setDouble("AutoCalibration", key, Double.parseDouble(input.getText()));
        } catch (NumberFormatException e) {
            log.warn(String.format("Setting %s not stored, invalid value: %s", key, input.getText()));
        }
    }
}
