/*
 * Builds the calibration panel that an explorer host opens through run(), and lets a user drive a
 * model calibration from it. run() accepts only a SystemActivityType.SO session; it stores the
 * environment's data store, time zero and date format, builds the tabbed pane, toolbar and status
 * bar, and shows the panel. The Run button reads the workflow, cold state, observed and simulated
 * series definitions, parameters and stop criteria from the tabbed pane, checks them, and packs
 * them into a CalibrationDataSet. It then starts a CalibrationRun on a low-priority thread, whose
 * update events come back through eventLogged to refresh the iteration count, performance index
 * and chart. Load and Save exchange the pane's settings with one XML file through Castor, and the
 * report button shows calibration.log from the region directory.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.adapter.calibration.CalibrationData;
import nl.ixvodex.fews.adapter.calibration.CalibrationDataSet;
import nl.ixvodex.fews.adapter.calibration.CalibrationStopCriteria;
import nl.ixvodex.fews.castor.CalibrationSetComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Acts as the explorer plugin (entry point run) and as the listener for its own calibration runs;
 * most fields stay unset until run() has accepted the environment and built the components.
 */
public class CalibrationDialog extends FewsPanel implements FewsExplorerPlugin, CalibrationListener {
    /**
     * Key of the one extra status bar field added in jbInitStatusBar; setStatusBarText writes to
     * the same key, so both must use this constant.
     */
    private static String STATUSBAR_FIELD1 = "1";

    private JPanel contentPanel = new JPanel();

    private JToolBar toolBar;
    FewsStatusBar statusBar;

    private JButton runButton = new JButton();

    private JButton savePreferencesButton = new JButton();
    private JButton loadPreferencesButton = new JButton();

    private JButton stopButton = new JButton();

    private JButton reportButton = new JButton();

    private CalibrationTabbedPane calibrationTabbedPane;

    /**
     * Time zero of the environment, copied in run() and passed to the tabbed pane on
     * initialization.
     */
    private long systemTime = 0;
    private DataStore dataStore = null;
    private SystemActivityDescriptor systemActivityDescriptor = null;
    /**
     * Path of the XML file used by both Load and Save; it is fixed when the panel is constructed,
     * from the region directory at that moment.
     */
    private String folderName = FewsInstance.getRegionDir() + "/Export/CalibrationDisplayExport.XML";

    private SimpleDateFormat dateFormat;

    /**
     * Current run, set back to null at the start of every Run press; while it is null the Stop
     * button and removeCalibrationListener do nothing.
     */
    private CalibrationRun calibrationRun = null;
    /**
     * Data set of the last started run; intermediate display reads its observed series and its
     * entry at index 0.
     */
    private CalibrationDataSet calibrationDataSet = null;

    /**
     * Log file handed to CalibrationRun and read back in full by the report button.
     */
    private File logFile = new File(FewsInstance.getRegionDir(), "calibration.log");
    /**
     * Shared by all instances and loaded on first use; getLanguage reloads it while it is still
     * null.
     */
    private static Messages messages = null;
    private FewsEnvironment environment;

    /**
     * A failure to load the messages is only printed, so messages stays null and getLanguage tries
     * again on its first call.
     */
    public CalibrationDialog(final String title) {
        super(title, FewsDialog.CloseAction.DONOTHING);
        try {
            initLanguage();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Create the Dialog
     */
    public CalibrationDialog() {
        this("");
    }

    /**
     * Initialize the Dialog
     *
     * @throws Exception
     */

    private void jbInit() throws Exception {
        // Creates the tabbed pane that every later method uses; until run() calls this,
        // calibrationTabbedPane is null.
        contentPanel.setLayout(new BorderLayout());

        calibrationTabbedPane = new CalibrationTabbedPane();
        contentPanel.add(calibrationTabbedPane, BorderLayout.CENTER);

        // Toolbar and status bar both read labels from getLanguage, and setTitle comes last with
        // the same message source.
        jbInitToolbar();

        jbInitStatusBar();

        setTitle(getLanguage().getString("Global.CalibrationDialog"));
    }

    /**
     * Entry point for test setups; it goes through the same checks and setup as run, with the same
     * environment and arguments.
     */
    public void runFromTestEnvironment(final FewsEnvironment environment, final String arguments, final TimeSeriesArray testTimeSeriesFloatArray) {
        run(environment, arguments);
    }

    @Override
    public void run(final FewsEnvironment environment, final String arguments) {
        if (environment == null) {
            throw
                    new IllegalArgumentException("Argument 'environment' is null.");
        }
        // Only a SystemActivityType.SO activity gets the panel; any other type shows an
        // information message and closes again.
        if (environment.getSystemActivityDescriptor().getType() == SystemActivityType.SO) {
            this.environment = environment;
            dataStore = environment.getDataStore();
            systemTime = environment.getTimeZero();
            systemActivityDescriptor = environment.getSystemActivityDescriptor();
            // The cast throws ClassCastException if the environment supplies a DateFormat that is
            // not a SimpleDateFormat.
            dateFormat = (SimpleDateFormat) environment.getDateFormat();
            // The null checks come after the fields are assigned, so a failing environment still
            // leaves these fields overwritten.
            if (dataStore == null) {
                throw
                        new IllegalArgumentException("dataStore is null !");
            }
            if (systemActivityDescriptor == null) {
                throw new IllegalArgumentException("systemActivityDescriptor is null !");
            }

            try {
                // Checked exceptions from building the components are rethrown unchecked, so the
                // host sees the failure instead of an empty panel.
                jbInit();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
            // Must follow jbInit, because the tabbed pane is created there; it receives the
            // default region configuration and the time zero captured above.
            calibrationTabbedPane.initialize(dataStore, dataStore.getConfig().getDefaultRegionConfig(), (SimpleDateFormat) environment.getDateFormat(), systemTime);
            showDialog();
        } else {
            JOptionPane.showMessageDialog(
                    this,
                    "Calibration run is possible only on the StandAlone System !", // message
                    "CalibrationDialog", // the title of the dialog
                    JOptionPane.INFORMATION_MESSAGE);
            // Here the Run button is still a fresh JButton, enabled by default, so the guarded
            // dispose below passes through to the superclass.
            dispose();
        }
    }

    @Override
    public JComponent getGUI() {
        return contentPanel;
    }

    @Override
    public ActionListener createHelpTopicListener() {
        // Builds the help listener for the window that contains this panel, with a fixed topic
        // number and the display title.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this),
                14, "Calibration Display");
    }

    @Override
    public JToolBar getCommandRow() {
        return toolBar;
    }

    @Override
    public JButton getDefaultButton() {
        // No default button, so pressing Enter triggers no toolbar action.
        return null;
    }

    @Override
    public JComponent getStatusBar() {
        return statusBar;
    }

    private void jbInitStatusBar() {
        statusBar = super.getStandardStatusBar();
        // Registers the extra field with blank text under STATUSBAR_FIELD1, ready for
        // setStatusBarText.
        statusBar.addField("                    ", STATUSBAR_FIELD1);
    }

    private void jbInitToolbar() {

        // Each button takes its label and mnemonic from the same message key, so a translation
        // changes both together.
        runButton.setText(getLanguage().getString("Global.Run"));
        runButton.setMnemonic(getLanguage().getMnemonic("Global.Run"));
        runButton.setBounds(new Rectangle(370, 506, 168, 23));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                runButtonActionPerformed();
            }
        });
        reportButton.setText(getLanguage().getString("Global.ShowReport"));
        reportButton.setMnemonic(getLanguage().getMnemonic("Global.ShowReport"));
        reportButton.setBounds(new Rectangle(370, 506, 168, 23));
        reportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                reportButtonActionPerformed();
            }
        });
        savePreferencesButton.setText(getLanguage().getString("Global.Save"));
        savePreferencesButton.setMnemonic(getLanguage().getMnemonic("Global.Save"));
        savePreferencesButton.setBounds(new Rectangle(370, 506, 400, 23));
        savePreferencesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                savePreferencesButtonActionPerformed();
            }
        });
        loadPreferencesButton.setText(getLanguage().getString("Global.Load"));
        loadPreferencesButton.setMnemonic(getLanguage().getMnemonic("Global.Load"));
        loadPreferencesButton.setBounds(new Rectangle(370, 506, 400, 23));

        loadPreferencesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                loadPreferencesButtonActionPerformed();
            }
        });

        stopButton.setText(getLanguage().getString("Global.Stop"));
        stopButton.setMnemonic(getLanguage().getMnemonic("Global.Stop"));
        stopButton.setBounds(new Rectangle(370, 506, 400, 23));
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                stopButtonActionPerformed();
            }
        });

        // Puts the buttons into the idle state: run, load, save and report enabled, stop disabled.
        updateButtons(false);

        List buttons = new ArrayList();
        // Overrides the idle state for the report button only, so it stays disabled until
        // updateButtons is called again.
        reportButton.setEnabled(false);
        buttons.add(reportButton);
        buttons.add(runButton);
        buttons.add(stopButton);
        buttons.add(loadPreferencesButton);
        buttons.add(savePreferencesButton);

        // The buttons are handed over in the list's order: report, run, stop, load, save.
        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    private void stopButtonActionPerformed() {
        if (calibrationRun != null) {
            // Only raises the stop flag on the run; the buttons stay in the running state until
            // the run's end is reflected through updateButtons.
            calibrationRun.setCalibrationStop(true);
        }
    }

    private void loadPreferencesButtonActionPerformed() {
        loadUserPreferences();
    }

    private void savePreferencesButtonActionPerformed() {
        saveUserPreferences();
    }

    private void reportButtonActionPerformed() {
        // Nothing happens when the log file does not exist yet, for example before the first run.
        if (logFile.exists()) {

            FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this), getTitle(), true);
            dlg.setInfoLabel(getLanguage().getString("Global.CalibrationReport"));
            String aLine = null;
            StringBuffer s = new StringBuffer();

            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
                try {
                    while ((aLine = bufferedReader.readLine()) != null) {
                        // Each line is stored with the platform line separator, so the dialog
                        // shows the log line by line as in the file.
                        s.append(aLine + TextUtils.LINE_SEPARATOR);
                    }
                } finally {
                    bufferedReader.close();
                }
            } catch (final Exception e) {
                // Any read failure ends the method quietly, without showing a partial report.
                return;
            }
            dlg.setInfoText(s.toString());
            dlg.showDialog();

        }
    }

    /*
    *  Calibration START here
    */

    private void runButtonActionPerformed() {
        // Cleared before validation, so any early return below leaves no run for Stop or
        // removeCalibrationListener to act on.
        calibrationRun = null;

        WorkflowDescriptor workflowDescriptor = calibrationTabbedPane.getSelectedWorkflowDescriptor();

        CalibrationTimeseriesDefinitionData observedTmsDefinitionData = calibrationTabbedPane.getObservedTmsDefinitionData();
        // A missing observed or simulated definition ends the action here without a message of its
        // own.
        if (observedTmsDefinitionData == null)
            return;

        CalibrationTimeseriesDefinitionData simulatedTmsDefinitionData = calibrationTabbedPane.getSimulatedTmsDefinitionData();
        if (simulatedTmsDefinitionData == null)
            return;

        // The cold state is chosen by the duration of the observed definition's relative period.
        ColdModuleInstanceStateSelection coldState = calibrationTabbedPane.getColdState(observedTmsDefinitionData.getRelativePeriod().getDuration());

        if (!this.validateCalibrationInput1(workflowDescriptor, coldState, observedTmsDefinitionData, simulatedTmsDefinitionData)) {
            return;
        }
        long gracePeriod = calibrationTabbedPane.getGracePeriod();
        // applyGracePeriod returns an empty string on success; any other text is shown and the run
        // is not started. The observed definition is adjusted before the simulated one is checked.
        String msg = observedTmsDefinitionData.applyGracePeriod(gracePeriod, calibrationTabbedPane.getGracePeriodTimeUnit());
        if (!msg.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(this, msg, getLanguage().getString("Global.CalibrationDialog"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        msg = simulatedTmsDefinitionData.applyGracePeriod(gracePeriod, calibrationTabbedPane.getGracePeriodTimeUnit());
        if (!msg.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(this, msg, getLanguage().getString("Global.CalibrationDialog"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // A null data set means validateCalibrationInput2 has already told the user what is
        // missing.
        calibrationDataSet = this.createCalibrationDataSet(observedTmsDefinitionData, simulatedTmsDefinitionData);
        if (calibrationDataSet == null) return;

        calibrationTabbedPane.clearViewPanel();
        // The chart is reset and given the observed time zero, the environment's time zero and the
        // observed period anchored at the observed time zero.
        calibrationTabbedPane.displayChart(observedTmsDefinitionData.getTimeZero(), environment.getTimeZero(),
                observedTmsDefinitionData.getRelativePeriod().getPeriod(observedTmsDefinitionData.getTimeZero()), this.dateFormat, null);

        // The run is created for the fixed calibration method constant, with this panel as the
        // receiver of its events.
        calibrationRun = CalibrationRun.getInstance(CalibrationRun.CALIBRATIONSUPERDUDMETHOD, this.dataStore,
                workflowDescriptor, coldState, environment.getLocalTaskDispatcher(), this.systemActivityDescriptor, calibrationDataSet,
                observedTmsDefinitionData.getTimeZero(), this.logFile, this);

        if (calibrationRun == null) {
            JOptionPane.showMessageDialog(
                    this,
                    "No calibration run possible ! Please adjust first  CalibrationRun <-> CalibrationDialog !",
                    getLanguage().getString("Global.CalibrationDialog"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        calibrationRun.addCalibrationListener(this);
        // The running state is set before the thread starts, which disables Run against a second
        // concurrent run and makes dispose ignore close requests.
        updateButtons(true);
        Thread thread = new Thread(calibrationRun, "Calibration Run");
        // Minimum priority leaves the event thread and other work ahead of the calibration loop.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    } // end runButtonActionPerformed

    /*
   *  Display the intermediate results
   */
    private void displayIntermediateResults() {
        if (this.calibrationRun == null) {
            JOptionPane.showMessageDialog(this, "Calibration failed, calibrationRun object is null !",
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The iteration count is read from the live run, while the performance and series come
        // from the data set's first entry.
        int numIter = calibrationRun.getIterations();
        calibrationTabbedPane.updateNumberOfIterations(numIter);

        CalibrationData calibrationData = this.calibrationDataSet.getCalibrationData(0);
        // Without a first entry nothing else is updated, but the iteration count set just above
        // stays visible.
        if (calibrationData == null) return;

        calibrationTabbedPane.updatePerformanceIndex(calibrationData.getIndicatorValue());
        displayTimeseries(calibrationData);
    }

    /**
     * Shows the final result: iterations, performance index, the final parameters written back
     * into the pane when present, and the final simulated series against the observed one.
     */
    void displayResults() {
        if (this.calibrationRun == null) {
            JOptionPane.showMessageDialog(this, "Calibration failed, calibrationRun object is null !",
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int numIter = calibrationRun.getIterations();
        calibrationTabbedPane.updateNumberOfIterations(numIter);

        CalibrationData calibrationData = this.calibrationRun.getCalibrationDataFinal();
        if (calibrationData == null) {
            JOptionPane.showMessageDialog(this, "Calibration failed, calibrationData object is null !",
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PiParameters piParameters = calibrationData.getPiParameters();
        calibrationTabbedPane.updatePerformanceIndex(calibrationData.getIndicatorValue());
        if (piParameters != null) {
            calibrationTabbedPane.setParameters(piParameters);
        }
        displayTimeseries(calibrationData);
    }

    void removeCalibrationListener() {
        // Safe to call when no run exists, such as after a Run press that stopped at validation.
        if (calibrationRun == null) return;

        calibrationRun.removeCalibrationListeners(this);
    }

    /**
     * Collects the names of missing items into one message; validate() on each definition
     * contributes text only when it finds a problem. Example: a null workflow with two valid
     * definitions yields "workflowDescriptor " and a false result.
     */
    private boolean validateCalibrationInput1(WorkflowDescriptor workflowDescriptor, ColdModuleInstanceStateSelection coldState, CalibrationTimeseriesDefinitionData observedTmsDefinitionData, CalibrationTimeseriesDefinitionData simulatedTmsDefinitionData) {
        boolean done = true;
        StringBuffer msg = new StringBuffer();

        if (workflowDescriptor == null) {
            msg.append("workflowDescriptor ");
        }

        msg.append(observedTmsDefinitionData.validate());
        msg.append(simulatedTmsDefinitionData.validate());

        if (msg.length() > 0) {

            JOptionPane.showMessageDialog(
                    this,
                    "The following calibration input data are not initialized:\n" + msg, // message
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            done = false;
        }
        return done;
    }

    /**
     * Checks the module, parameter file version and parameters. Existing parameters with none
     * marked "Allow-changed" give their own dialog; if a name is also missing, a second dialog
     * follows, and both cases return false.
     */
    private boolean validateCalibrationInput2(ModuleInstanceDescriptor moduleInstanceDescriptor, String moduleParFileVersion, PiParameters piParameters) {
        boolean done = true;
        StringBuffer msg = new StringBuffer();
        if (moduleInstanceDescriptor == null) {
            msg.append("moduleInstanceDescriptor ");
        }

        if (moduleParFileVersion == null) {
            msg.append("moduleParFileVersion ");
        }

        if (piParameters == null) {
            msg.append("piParameters ");
        } else {
            if (!this.calibrationTabbedPane.isParametersAllowChanged()) {
                JOptionPane.showMessageDialog(
                        this,
                        "Set 'Allow-changed' on true at least for one parameter.",
                        getLanguage().getString("Global.Calibration"), // Title
                        JOptionPane.INFORMATION_MESSAGE);
                done = false;
            }
        }

        if (msg.length() > 0) {
            JOptionPane.showMessageDialog(
                    this,
                    "The following calibration input data are not initialized:\n" + msg, // message
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            done = false;
        }
        return done;
    }

    /**
     * Combines the pane's module, parameter version, parameters and stop criteria with the two
     * series definitions; returns null when validateCalibrationInput2 fails.
     */
    private CalibrationDataSet createCalibrationDataSet(CalibrationTimeseriesDefinitionData observedTmsDefinitionData, CalibrationTimeseriesDefinitionData simulatedTmsDefinitionData) {
        ModuleInstanceDescriptor moduleInstanceDescriptor = this.calibrationTabbedPane.getSelectedModuleInstanceDescriptor();
        String moduleParFileVersion = calibrationTabbedPane.getModelParFileVersion();

        PiParameters piParameters = this.calibrationTabbedPane.getParameters();

        if (!this.validateCalibrationInput2(moduleInstanceDescriptor, moduleParFileVersion, piParameters)) {
            return null;
        }
        // Observed series are stored as external historical and simulated ones as simulated
        // historical; saveUserPreferences builds them the same way.
        TimeSeriesSet observedTimeSeriesSet = this.createTimeSeriesSet("observed", TimeSeriesType.EXTERNAL_HISTORICAL, observedTmsDefinitionData);
        TimeSeriesSet calculatedTimeSeriesSet = this.createTimeSeriesSet("simulated", TimeSeriesType.SIMULATED_HISTORICAL, simulatedTmsDefinitionData);

        CalibrationDataSet calibrationDataSet = new CalibrationDataSet(piParameters);
        calibrationDataSet.setCalculatedTimeSeriesSet(calculatedTimeSeriesSet);
        calibrationDataSet.setObservedTimeSeriesSet(observedTimeSeriesSet);
        calibrationDataSet.setModuleInstanceDescriptor(moduleInstanceDescriptor);
        calibrationDataSet.setModuleParFileVersion(moduleParFileVersion);

        // Stop criteria: maximum number of runs, minimum change in performance and minimum change
        // in the parameter vector, all read from the pane.
        CalibrationStopCriteria stopCriteria = new CalibrationStopCriteria();
        stopCriteria.setMaxNumberofRuns(calibrationTabbedPane.getNumberOfIterations());
        stopCriteria.setMinChangeinPerformance(calibrationTabbedPane.getChangeInPerformance());
        stopCriteria.setMinChangeinParameterVector(calibrationTabbedPane.getChangeInParameterVector());
        calibrationDataSet.setPerformanceIndicatorType(calibrationTabbedPane.getPerformanceIndicator());
        calibrationDataSet.setCalibrationStopCriteria(stopCriteria);
        return calibrationDataSet;
    }

    private TimeSeriesSet createTimeSeriesSet(String desc, TimeSeriesType timeSeriesType, CalibrationTimeseriesDefinitionData tmsDefData) {
        // Copies module instance, parameter, qualifiers, location list, time step, aggregation,
        // cycle and relative period from the definition into a scalar set that all task runs may
        // edit.
        TimeSeriesSet timeSeriesSet = new TimeSeriesSet(desc, tmsDefData.getModuleInstanceDescriptor(), TimeSeriesValueType.SCALAR, tmsDefData.getParameter(), tmsDefData.getQualifierSet(), tmsDefData.getLocation().asList(),
                timeSeriesType, tmsDefData.getTimeStep(), tmsDefData.getAggregationPeriod(), tmsDefData.getCycle(), tmsDefData.getRelativePeriod(), TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);
        return timeSeriesSet;
    }

    private void displayTimeseries(CalibrationData calibrationData) {
        // Any failure while building or drawing the series is only printed, so the chart keeps its
        // previous content.
        try {
            TimeSeriesArray observedTmsFloatArray = this.calibrationDataSet.getObservedTimeSeriesArray();
            TimeSeriesArray simulatedTmsFloatArray = calibrationData.getTimeSeriesArray(CalibrationDataSet.CALCULATEDSERIES);

            // The observed arrays come first and the simulated arrays are appended after them
            // before the chart is updated.
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(observedTmsFloatArray);
            TimeSeriesArrays simTmsSeriesArrays = new TimeSeriesArrays(simulatedTmsFloatArray);
            timeSeriesArrays.addAll(simTmsSeriesArrays);
            calibrationTabbedPane.updateChart(timeSeriesArrays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    *  Internal I/O
    */

    private void loadUserPreferences() {
        // go and read the file "CalibrationDisplayExport.xml"
        importCalibrationSets(folderName);
    }

    private void saveUserPreferences() {
        // Saving needs the same inputs as a run: both series definitions, the workflow and the
        // module instance; a missing definition ends the action without a message of its own.
        CalibrationTimeseriesDefinitionData observedTmsDefinitionData = calibrationTabbedPane.getObservedTmsDefinitionData();
        if (observedTmsDefinitionData == null)
            return;
        CalibrationTimeseriesDefinitionData simulatedTmsDefinitionData = calibrationTabbedPane.getSimulatedTmsDefinitionData();
        if (simulatedTmsDefinitionData == null)
            return;
        if (calibrationTabbedPane.getSelectedWorkflowDescriptor() == null || calibrationTabbedPane.getSelectedModuleInstanceDescriptor() == null) {
            JOptionPane.showMessageDialog(this, "The following calibration input data are not initialized:\nworkflowDescriptor moduleInstanceDescriptor", // message
                    getLanguage().getString("Global.Calibration"), // Title
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TimeSeriesSet observedTimeSeriesSet = createTimeSeriesSet("observed", TimeSeriesType.EXTERNAL_HISTORICAL, observedTmsDefinitionData);
        TimeSeriesSet calculatedTimeSeriesSet = createTimeSeriesSet("simulated", TimeSeriesType.SIMULATED_HISTORICAL, simulatedTmsDefinitionData);
        saveCalibrationSet(folderName, observedTimeSeriesSet, calculatedTimeSeriesSet);
    }

    /**
     * Nothing happens when the file does not exist; a read or parse failure shows "Cannot Import"
     * and leaves the pane unchanged.
     */
    private void importCalibrationSets(String folderText) {
        if (folderText == null) return;

        java.io.File file = new java.io.File(folderText);
        if (file.exists()) {
            CalibrationSet calibrationSet;

            try {
                // Castor unmarshals the XML into the generated complex type, which CalibrationSet
                // then converts; the system id lets relative references resolve against the file's
                // location.
                Unmarshaller unmarshaller = new Unmarshaller(CalibrationSetComplexType.class);
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    InputSource is = new InputSource(reader);
                    is.setSystemId(file.toString());
                    CalibrationSetComplexType calibrationComplexType = (CalibrationSetComplexType) unmarshaller.unmarshal(is);
                    calibrationSet = CalibrationSet.createFromCastor(calibrationComplexType);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Cannot Import " + folderText, // message
                        getLanguage().getString("Global.Calibration"), // Title
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            /*
            *   Set the calibrationTabbedPane
            */
            calibrationTabbedPane.setNumberOfIterations(calibrationSet.getStopCriteria().getMaxNumberofRuns());
            calibrationTabbedPane.setChangeInPerformance(calibrationSet.getStopCriteria().getMinChangeinPerformance());
            calibrationTabbedPane.setChangeInParameterVector(calibrationSet.getStopCriteria().getMinChangeinParameterVector());
            calibrationTabbedPane.setPerformanceIndicator(calibrationSet.getPerformanceIndicatorType());

            calibrationTabbedPane.setCalibrationMethod(calibrationSet.getCalibrationMethod());

            calibrationTabbedPane.setWorkflowDesciptor(calibrationSet.getWorkFlowDescriptorId());
            calibrationTabbedPane.setModuleInstanceDescriptors(calibrationSet.getModuleInstanceDescriptorId());
            calibrationTabbedPane.setModelParFileVersion(calibrationSet.getModuleParameterFileVersion());

            try {
                // The series sets are rebuilt against the default region configuration in GMT; the
                // observed set's time step also sets the time step and the grace-period step.
                TimeSeriesSet obsTimeSeriesSet = TimeSeriesSet.createFromCastor(calibrationSet.getObservedTimeSeriesSet(), this.dataStore.getConfig().getDefaultRegionConfig(), DateUtils.GMT);
                calibrationTabbedPane.setObservedTmsDefinitionData(obsTimeSeriesSet);

                calibrationTabbedPane.setSimulatedTmsDefinitionData(TimeSeriesSet.createFromCastor(calibrationSet.getSimulatedTimeSeriesSet(), this.dataStore.getConfig().getDefaultRegionConfig(), DateUtils.GMT));

                calibrationTabbedPane.setTimeStep(obsTimeSeriesSet.getTimeStep());
                calibrationTabbedPane.setGracePeriodStep(obsTimeSeriesSet.getTimeStep());

            } catch (ValidationException e) {
                // On a validation error the fields set above stay applied, but the start and end
                // dates are not.
                JOptionPane.showMessageDialog(this, "Read TimeSeriesSet ", // message
                        getLanguage().getString("Global.Calibration"), // Title
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            calibrationTabbedPane.setStartDate(calibrationSet.getStartDate());
            calibrationTabbedPane.setEndDate(calibrationSet.getEndDate());

        }
    }

    /**
     * Writes the pane's settings, with the two given series sets, to the XML file at folderText,
     * replacing its previous content.
     */
    private void saveCalibrationSet(String folderText, TimeSeriesSet observedTimeSeriesSet, TimeSeriesSet calculatedTimeSeriesSet) {
        if (folderText == null) return;

        java.io.File folder = new java.io.File(folderText);

        // A missing file is created first; an existing one is deleted, and the FileWriter below
        // creates it again.
        if (!folder.exists()) {
            try {
                folder.createNewFile();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot create " + folder.getAbsolutePath(), // message
                        getLanguage().getString("Global.Calibration"), // Title
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } else {
            folder.delete();
        }

        ModuleInstanceDescriptor moduleInstanceDescriptor = this.calibrationTabbedPane.getSelectedModuleInstanceDescriptor();
        String moduleParFileVersion = calibrationTabbedPane.getModelParFileVersion();

        // workflow, and tms's the same as before
        WorkflowDescriptor workflowDescriptor = this.calibrationTabbedPane.getSelectedWorkflowDescriptor();
        CalibrationTimeseriesDefinitionData observedTmsDefinitionData = calibrationTabbedPane.getObservedTmsDefinitionData();
        // Same period as the run uses for the chart: the observed relative period anchored at the
        // observed time zero.
        Period period = observedTmsDefinitionData.getRelativePeriod().getPeriod(observedTmsDefinitionData.getTimeZero());
        CalibrationStopCriteria stopCriteria = new CalibrationStopCriteria();
        stopCriteria.setMaxNumberofRuns(calibrationTabbedPane.getNumberOfIterations());
        stopCriteria.setMinChangeinPerformance(calibrationTabbedPane.getChangeInPerformance());
        stopCriteria.setMinChangeinParameterVector(calibrationTabbedPane.getChangeInParameterVector());
        String performanceIndicatorType = calibrationTabbedPane.getPerformanceIndicator();

        // saveUserPreferences is the only caller and has already checked that the workflow and
        // module descriptors are non-null, so the id and name reads here find objects.
        CalibrationSet calibrationSet = new CalibrationSet("new", workflowDescriptor.getName(), workflowDescriptor.getDescription(),
                workflowDescriptor.getId(), moduleInstanceDescriptor.getId(), moduleParFileVersion,
                period,
                CalibrationRun.CALIBRATIONSUPERDUDMETHOD, stopCriteria, performanceIndicatorType, observedTimeSeriesSet,
                calculatedTimeSeriesSet);

        try {
            // Marshal failures are rethrown unchecked; the XML root is named "calibrationSet" and
            // refers to calibration.xsd.
            CastorUtils.marshal(new BufferedWriter(new FileWriter(folder)), "calibrationSet", calibrationSet.getCalibrationSetCastorObject(), "calibrationSet", "calibration.xsd");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
   *  CalibrationListener interface
   */
    @Override
    public void eventLogged(CalibrationEvent calibrationEvent) {
        // Null events, and events whose message is not NOTIFYUPDATE in a case-insensitive match,
        // are ignored.
        if (calibrationEvent != null) {
            if (calibrationEvent.getMessage().equalsIgnoreCase(CalibrationRun.NOTIFYUPDATE)) {
                displayIntermediateResults();
            }
        }
    }

    /**
     * One flag drives all five buttons: while running only Stop is enabled, and when idle every
     * other button is enabled and Stop is disabled.
     */
    public void updateButtons(boolean running) {
        this.savePreferencesButton.setEnabled(!running);
        this.loadPreferencesButton.setEnabled(!running);
        this.stopButton.setEnabled(running);
        this.runButton.setEnabled(!running);
        this.reportButton.setEnabled(!running);
    }

    public void setStatusBarText(String msg) {
        // Depends on jbInitStatusBar having run; before run() has built the components, statusBar
        // is null.
        statusBar.setText(msg, STATUSBAR_FIELD1);
    }

    /*
    * Dispose this dialog, but only while no calibration is running.
    */

    @Override
    public void dispose() {
        // The Run button's enabled state, cleared by updateButtons(true), is the only running
        // indicator checked here.
        if (runButton.isEnabled())
            super.dispose();
    }

    private static void initLanguage() {
        // Loads the "messages" bundle for this class's package.
        messages = Messages.initLanguage(CalibrationDialog.class.getPackage().getName(), "messages");
    }

    public static Messages getLanguage() {
        // Lazy load, so the static getLanguage works before any instance exists and after a failed
        // load in the constructor.
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }
}
