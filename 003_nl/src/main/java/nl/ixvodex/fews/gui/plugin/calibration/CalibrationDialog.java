/*
 * Collects calibration settings from a tabbed pane, checks them, builds a calibration data set and
 * starts a calibration run on its own thread, then shows progress and results when the run calls
 * back through CalibrationListener. run must be called first: it turns away sessions that are not
 * of type SO, keeps the environment's data store, system time, session and date format, builds the
 * pane, toolbar and status bar, and shows the dialog. After that the Run, Stop, Report, Load and
 * Save buttons drive everything. Each Run replaces the shared calibrationRun and
 * calibrationDataSet fields, which the result display methods then read. Settings are saved to and
 * loaded from one XML file with Castor, and the log file handed to the run is what Report
 * displays.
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.castor.CalibrationSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationData;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationDataSet;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationStopCriteria;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class CalibrationDialog extends FewsPanel implements FewsExplorerPlugin, CalibrationListener {
    /**
     * Key of the one custom status bar field; jbInitStatusBar registers it and setStatusBarText
     * writes to it.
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
     * Filled by run from the environment and passed to the tabbed pane when it is initialized.
     */
    private long systemTime = 0;
    private DataStore dataStore = null;
    private SystemActivityDescriptor systemActivityDescriptor = null;
    /**
     * Path of the single XML file that both Load and Save use; it is a file, not a folder, under
     * the region's Export directory.
     */
    private String folderName = FewsInstance.getRegionDir() + "/Export/CalibrationDisplayExport.XML";
    private FastDateFormat dateFormat;

    private CalibrationRun calibrationRun = null;
    private CalibrationDataSet calibrationDataSet = null;
    /**
     * Handed to each CalibrationRun and read back by the Report button; it lives in the region
     * directory, so every instance uses the same file.
     */
    private File logFile = new File(FewsInstance.getRegionDir(), "calibration.log");
    /**
     * Static, so all instances share one message bundle; getLanguage fills it lazily if it is
     * still null.
     */
    private static Messages messages = null;
    private FewsEnvironment environment;

    /**
     * DONOTHING as the close action, together with the dispose override, keeps the window open
     * while a run is active.
     */
    public CalibrationDialog(String title) {
        super(title, FewsDialog.CloseAction.DONOTHING);
        initLanguage();
    }

    public CalibrationDialog() {
        this("");
    }

    /**
     * Must run before calibrationTabbedPane.initialize, because the pane is created here; the
     * toolbar and status bar are built here too, so getCommandRow and getStatusBar return null
     * until run has succeeded.
     */
    private void init() {
        contentPanel.setLayout(new BorderLayout());
        calibrationTabbedPane = new CalibrationTabbedPane();
        contentPanel.add(calibrationTabbedPane, BorderLayout.CENTER);
        jbInitToolbar();
        jbInitStatusBar();
        setTitle(getLanguage().getString("Global.CalibrationDialog"));
    }

    /**
     * Delegates straight to run.
     */
    public void runFromTestEnvironment(FewsEnvironment environment, String regionId, TimeSeriesArray observedArray) {
        run(environment, regionId);
    }

    @Override
    public void run(FewsEnvironment environment, String regionId) {
        // Only an SO session can calibrate; any other session type gets a message and the dialog
        // is disposed without init being called.
        if (environment == null)  {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }
        if (environment.getSession().getType() == SystemActivityType.SO) {
            this.environment = environment;
            this.dataStore = environment.getDataStore();
            this.systemTime = environment.getSystemTime();
            this.systemActivityDescriptor = environment.getSession();
            this.dateFormat = environment.getDateFormat();

            // These checks come after the fields are assigned and before init, so a missing store
            // or session stops setup before any widgets are built.
            if (this.dataStore == null) throw new IllegalArgumentException("dataStore is null !");
            if (this.systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor is null !");
            init();
            calibrationTabbedPane.initialize(dataStore, environment.getRegionConfig(),
                    environment.getDateFormat(), systemTime);
            showDialog();

        } else {
            JOptionPane.showMessageDialog(this, "Calibration run is possible only on the StandAlone System !",
                    "CalibrationDialog", JOptionPane.INFORMATION_MESSAGE);
            // At this point the toolbar has not been built and runButton is still enabled by
            // default, so the dispose override lets the close go through.
            dispose();
        }
    }

    @Override
    public JComponent getGUI() {
        return contentPanel;
    }

    @Override
    public ActionListener createHelpTopicListener() {
        // The number and topic name are passed through unchanged to the help lookup.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this),
                14, "Calibration Display");
    }

    @Override
    public JToolBar getCommandRow() {
        return toolBar;
    }

    @Override
    public JButton getDefaultButton() {
        // No default button, so Enter does not start a run.
        return null;
    }

    @Override
    public JComponent getStatusBar() {
		return statusBar;
	}

    private void jbInitStatusBar() {
		statusBar = super.getStandardStatusBar();
		// The blank text only reserves the field's initial width.
		statusBar.addField("                    ", STATUSBAR_FIELD1);
	}

    /**
     * Each button gets its label and mnemonic from the message bundle under the same key, and its
     * handler as a method reference.
     */
    private void jbInitToolbar() {
        runButton.setText(getLanguage().getString("Global.Run"));
        runButton.setMnemonic(getLanguage().getMnemonic("Global.Run"));
        runButton.setBounds(new Rectangle(370, 506, 168, 23));
        runButton.addActionListener(this::runButtonActionPerformed);

        reportButton.setText(getLanguage().getString("Global.ShowReport"));
        reportButton.setMnemonic(getLanguage().getMnemonic("Global.ShowReport"));
        reportButton.setBounds(new Rectangle(370, 506, 168, 23));
        reportButton.addActionListener(this::reportButtonActionPerformed);

        savePreferencesButton.setText(getLanguage().getString("Global.Save"));
        savePreferencesButton.setMnemonic(getLanguage().getMnemonic("Global.Save"));
        savePreferencesButton.setBounds(new Rectangle(370, 506, 400, 23));
        savePreferencesButton.addActionListener(this::savePreferencesButtonActionPerformed);

        loadPreferencesButton.setText(getLanguage().getString("Global.Load"));
        loadPreferencesButton.setMnemonic(getLanguage().getMnemonic("Global.Load"));
        loadPreferencesButton.setBounds(new Rectangle(370, 506, 400, 23));
        loadPreferencesButton.addActionListener(this::loadPreferencesButtonActionPerformed);

        stopButton.setText(getLanguage().getString("Global.Stop"));
        stopButton.setMnemonic(getLanguage().getMnemonic("Global.Stop"));
        stopButton.setBounds(new Rectangle(370, 506, 400, 23));
        stopButton.addActionListener(this::stopButtonActionPerformed);

        // updateButtons(false) puts the idle state in place, and then reportButton is switched off
        // again, so Report stays disabled until updateButtons is called once more.
        updateButtons(false);
        // The order of this list is the order in which the buttons appear on the command row.
        List buttons = new ArrayList();
        reportButton.setEnabled(false);
        buttons.add(reportButton);
        buttons.add(runButton);
        buttons.add(stopButton);
        buttons.add(loadPreferencesButton);
        buttons.add(savePreferencesButton);
        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    private void stopButtonActionPerformed(ActionEvent actionEvent) {
        // Only raises the run's stop flag; it does nothing if no run has been created, including
        // the moment after Run clears the field.
        if (calibrationRun != null) calibrationRun.setCalibrationStop(true);
    }

    private void loadPreferencesButtonActionPerformed(ActionEvent actionEvent) {
        loadUserPreferences();
	}

    private void savePreferencesButtonActionPerformed(ActionEvent actionEvent) {
        saveUserPreferences();
	}

    /**
     * Does nothing if the log file does not exist yet.
     */
    private void reportButtonActionPerformed(ActionEvent actionEvent) {
        if (logFile.exists()) {
            FewsInfoDialog fewsInfoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this), getTitle(), true);
            fewsInfoDialog.setInfoLabel(getLanguage().getString("Global.CalibrationReport"));
            String inputLine = null;
            StringBuffer sb = new StringBuffer();
            try {
               BufferedReader in = new BufferedReader(new FileReader(logFile));
               try {
                   while ((inputLine = in.readLine()) != null) sb.append(inputLine+TextUtils.LINE_SEPARATOR);
               } finally {
                   in.close();
               }
            } catch (Exception e) {
               // Any read error ends the handler without a message or a dialog.
               return;
            }

            fewsInfoDialog.setInfoText(sb.toString());
            fewsInfoDialog.showDialog();
        }
    }

    private void runButtonActionPerformed(ActionEvent actionEvent) {
        // Cleared first so that Stop and the result display see no run until the new one has been
        // built and checked.
        calibrationRun = null;
        WorkflowDescriptor workflowDescriptor = this.calibrationTabbedPane.getSelectedWorkflowDescriptor();
        CalibrationTimeseriesDefinitionData obsTmsDefinitionData = this.calibrationTabbedPane.getObservedTmsDefinitionData();
        if (obsTmsDefinitionData == null) return;
        CalibrationTimeseriesDefinitionData simTmsDefinitionData = this.calibrationTabbedPane.getSimulatedTmsDefinitionData();
        if (simTmsDefinitionData == null) return;
        // The cold state is picked from the duration of the observed series' relative period.
        ColdStateSelection coldStateSelection = this.calibrationTabbedPane.getColdState(obsTmsDefinitionData.getRelativePeriod().getDuration());
        if (!validateCalibrationInput1(workflowDescriptor, coldStateSelection, obsTmsDefinitionData, simTmsDefinitionData)) return;
        long gplength = this.calibrationTabbedPane.getGracePeriod();

        // applyGracePeriod returns an empty string on success; any other text is shown to the user
        // and the run is cancelled. The observed definition is adjusted before the simulated one.
        String message = obsTmsDefinitionData.applyGracePeriod(gplength, this.calibrationTabbedPane.getGracePeriodTimeUnit());
        if (!message.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(this, message, this.getLanguage().getString("Global.CalibrationDialog"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        message = simTmsDefinitionData.applyGracePeriod(gplength, this.calibrationTabbedPane.getGracePeriodTimeUnit());
        if (!message.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(this, message, this.getLanguage().getString("Global.CalibrationDialog"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Returns null when validateCalibrationInput2 fails, and in that case the user has already
        // seen a dialog.
        this.calibrationDataSet = createCalibrationDataSet(obsTmsDefinitionData, simTmsDefinitionData);
        if (this.calibrationDataSet == null) return;
        calibrationTabbedPane.clearViewPanel();
        // The chart is cleared and redrawn over the observed period, counted from the observed
        // time zero, before the run starts, so updates during the run land on a fresh chart.
        calibrationTabbedPane.displayChart(obsTmsDefinitionData.getTimeZero(), environment.getSystemTime(),
                obsTmsDefinitionData.getRelativePeriod().getPeriod(obsTmsDefinitionData.getTimeZero()), dateFormat, null);
        // getInstance picks the run implementation by method constant; a null result means the
        // combination is not supported.
        this.calibrationRun = CalibrationRun.getInstance(CalibrationRun.CALIBRATIONSUPERDUDMETHOD,
            dataStore, environment.getRegionConfig(), workflowDescriptor, coldStateSelection,
            environment.getLocalTaskDispatcher(), systemActivityDescriptor,
            calibrationDataSet, obsTmsDefinitionData.getTimeZero(), logFile, this);
        if (this.calibrationRun == null) {
            JOptionPane.showMessageDialog(this, "No calibration run possible ! Please adjust first  CalibrationRun <-> CalibrationDialog !",
                this.getLanguage().getString("Global.CalibrationDialog"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Registering before the thread starts means no "update" event can be missed.
        this.calibrationRun.addCalibrationListener(this);
        // Disables everything but Stop; because runButton is now disabled, dispose is ignored
        // until updateButtons(false) is called.
        updateButtons(true);
        // Running on a separate thread keeps the Swing event thread free, so Stop can still be
        // clicked during a long run.
        Thread t1 = ThreadUtils.newThread(this.calibrationRun, "_Calibration Run");
        t1.start();
    }

    /**
     * Called for each "update" event. It shows the iteration count, plus the indicator and series
     * of the data set's first calibration data entry; it returns silently if that entry is null.
     */
    private void displayIntermediateResults() {
        if (calibrationRun == null) {
            JOptionPane.showMessageDialog(CalibrationDialog.this, "Calibration failed, calibrationRun object is null !",
                    this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int runs = calibrationRun.getIterations();
        calibrationTabbedPane.updateNumberOfIterations(runs);
        CalibrationData calibrationData = calibrationDataSet.getCalibrationData(0);
        if (calibrationData == null) return;

        calibrationTabbedPane.updatePerformanceIndex(calibrationData.getIndicatorValue());
        displayTimeseries(calibrationData);
    }

    /**
     * Final counterpart of displayIntermediateResults: it takes the run's final calibration data
     * instead of entry 0, and also writes the final parameters back into the pane when the run
     * provides them.
     */
    void displayResults() {
        if (calibrationRun == null) {
            JOptionPane.showMessageDialog(CalibrationDialog. this, "Calibration failed, calibrationRun object is null !",
                    this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int runs = calibrationRun.getIterations();
        calibrationTabbedPane.updateNumberOfIterations(runs);
        CalibrationData calibrationData =  calibrationRun.getCalibrationDataFinal();
        if (calibrationData == null) {
            JOptionPane.showMessageDialog(CalibrationDialog. this, "Calibration failed, calibrationData object is null !",
                    this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PiParameters piParameters = calibrationData.getPiParameters();

        calibrationTabbedPane.updatePerformanceIndex(calibrationData.getIndicatorValue());
        // Null parameters leave the pane's parameter table as it is, while the indicator and chart
        // are still updated.
        if (piParameters != null) calibrationTabbedPane.setParameters(piParameters);
        displayTimeseries(calibrationData);
    }

    /**
     * A no-op when no run has been created.
     */
    void removeCalibrationListener() {
        if (this.calibrationRun == null) return;
        this.calibrationRun.removeCalibrationListeners(this);
    }

    /**
     * Collects the names of missing inputs into one message. The validate results of both
     * definitions are appended as they are, so a definition is taken as valid when it returns an
     * empty string. For example, with no workflow and two valid definitions the user sees
     * "workflowDescriptor " and false is returned.
     */
    private boolean validateCalibrationInput1(WorkflowDescriptor workflowDescriptor,  ColdStateSelection coldStateSelection, 
                                              CalibrationTimeseriesDefinitionData obsTmsDefinitionData, CalibrationTimeseriesDefinitionData simTmsDefinitionData) {
        boolean flag = true;
        StringBuffer stringBuffer = new StringBuffer();
        if (workflowDescriptor == null) stringBuffer.append("workflowDescriptor ");
        stringBuffer.append(obsTmsDefinitionData.validate());
        stringBuffer.append(simTmsDefinitionData.validate());

        if (stringBuffer.length() > 0 ) {
            JOptionPane.showMessageDialog(this, "The following calibration input data are not initialized:\n"+stringBuffer,
                    this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
            flag = false;
        }
       return flag;
    }

    /**
     * Can show two dialogs in one call: one when no parameter is marked allow-changed, and one
     * listing missing inputs. The allow-changed check only runs when piParameters is present.
     */
    private boolean validateCalibrationInput2(ModuleInstanceDescriptor moduleInstanceDescriptor,
                                              String moduleParFileVersion, PiParameters piParameters) {
        boolean flag = true;
        StringBuffer stringBuffer = new StringBuffer();
        if (moduleInstanceDescriptor == null) stringBuffer.append("moduleInstanceDescriptor ");
        if (moduleParFileVersion == null) stringBuffer.append("moduleParFileVersion ");
        if (piParameters == null) stringBuffer.append("piParameters ");
        else {
            if (!this.calibrationTabbedPane.isParametersAllowChanged()) {
               JOptionPane.showMessageDialog(this, "Set 'Allow-changed' on true at least for one parameter.",
                                this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
               flag = false;
            }
        }
        if (stringBuffer.length() > 0 ) {
            JOptionPane.showMessageDialog(this, "The following calibration input data are not initialized:\n"+stringBuffer,
                    this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
            flag = false;
        }
       return flag;
    }

    /**
     * Returns null if validateCalibrationInput2 fails. Otherwise it fills a new data set with both
     * time series sets, the module instance, the parameter file version, the indicator type and
     * stop criteria read from the pane: maximum runs, minimum change in performance and minimum
     * change in the parameter vector.
     */
    private CalibrationDataSet createCalibrationDataSet(CalibrationTimeseriesDefinitionData obsTmsDefinitionData, 
                                                        CalibrationTimeseriesDefinitionData simTmsDefinitionData) {

        ModuleInstanceDescriptor moduleInstanceDescriptor = this.calibrationTabbedPane.getSelectedModuleInstanceDescriptor();
        String moduleParFileVersion = this.calibrationTabbedPane.getModelParFileVersion();
        PiParameters piParameters = this.calibrationTabbedPane.getParameters();
        if (!validateCalibrationInput2(moduleInstanceDescriptor, moduleParFileVersion, piParameters)) return null;

        // Observed series are set up as external historical and simulated ones as simulated
        // historical; the names "observed" and "simulated" label the two sets.
        TimeSeriesSet observedTimeSeriesSet = createTimeSeriesSet("observed", TimeSeriesType.EXTERNAL_HISTORICAL, obsTmsDefinitionData);
        TimeSeriesSet simulatedTimeSeriesSet = createTimeSeriesSet("simulated", TimeSeriesType.SIMULATED_HISTORICAL, simTmsDefinitionData);

        CalibrationDataSet calibrationDataSet = new CalibrationDataSet(piParameters);
        calibrationDataSet.setCalculatedTimeSeriesSet(simulatedTimeSeriesSet);
        calibrationDataSet.setObservedTimeSeriesSet(observedTimeSeriesSet);
        calibrationDataSet.setModuleInstanceDescriptor(moduleInstanceDescriptor);
        calibrationDataSet.setModuleParFileVersion(moduleParFileVersion);

        CalibrationStopCriteria calibrationStopCriteria = new CalibrationStopCriteria();
        calibrationStopCriteria.setMaxNumberofRuns(calibrationTabbedPane.getNumberOfIterations());
        calibrationStopCriteria.setMinChangeinPerformance(calibrationTabbedPane.getChangeInPerformance());
        calibrationStopCriteria.setMinChangeinParameterVector(calibrationTabbedPane.getChangeInParameterVector());
        calibrationDataSet.setPerformanceIndicatorType(calibrationTabbedPane.getPerformanceIndicator());
        calibrationDataSet.setCalibrationStopCriteria(calibrationStopCriteria);
        return calibrationDataSet;
      }

    /**
     * Builds a scalar set from the definition's module instance, parameter, qualifiers, location,
     * time step, aggregation, cycle and relative period. Editable by all task runs. Depends on
     * environment, so run must have been called first.
     */
    private TimeSeriesSet createTimeSeriesSet(String name, TimeSeriesType timeSeriesType, 
                                              CalibrationTimeseriesDefinitionData tmsDefinitionData) {
        return new TimeSeriesSet(name, tmsDefinitionData.getModuleInstanceDescriptor(), 
                                 TimeSeriesValueType.SCALAR, tmsDefinitionData.getParameter(), 
                                 tmsDefinitionData.getQualifierSet(), tmsDefinitionData.getLocation(),
                                 timeSeriesType, tmsDefinitionData.getTimeStep(), tmsDefinitionData.getAggregationPeriod(),
                                 tmsDefinitionData.getCycle(), tmsDefinitionData.getRelativePeriod(),
                                 TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS, environment.getRegionConfig().getTimeSeriesSetBuilderFactory().create());

    }

    private void displayTimeseries(CalibrationData calibrationData) {
        try {
            TimeSeriesArray obsTimeSeriesArray = calibrationDataSet.getObservedTimeSeriesArray();
            TimeSeriesArray calTimeSeriesArray = calibrationData.getTimeSeriesArray(CalibrationDataSet.CALCULATEDSERIES);
            // The observed array comes first and the calculated array is appended after it, so the
            // chart receives both series in that order.
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(obsTimeSeriesArray);
            timeSeriesArrays.addAll(new TimeSeriesArrays(calTimeSeriesArray));
            calibrationTabbedPane.updateChart(timeSeriesArrays);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void loadUserPreferences( ) {
        importCalibrationSets(folderName);
    }

    /**
     * Returns without saving when either time series definition is missing.
     */
    private void saveUserPreferences( ) {
        CalibrationTimeseriesDefinitionData obsTmsDefinitionData = this.calibrationTabbedPane.getObservedTmsDefinitionData();
        if (obsTmsDefinitionData == null) return;
        CalibrationTimeseriesDefinitionData simTmsDefinitionData = this.calibrationTabbedPane.getSimulatedTmsDefinitionData();
        if (simTmsDefinitionData == null) return;
        TimeSeriesSet observedTimeSeriesSet = createTimeSeriesSet("observed", TimeSeriesType.EXTERNAL_HISTORICAL, obsTmsDefinitionData);
        TimeSeriesSet simulatedTimeSeriesSet = createTimeSeriesSet("simulated", TimeSeriesType.SIMULATED_HISTORICAL, simTmsDefinitionData);
        saveCalibrationSet(folderName, observedTimeSeriesSet, simulatedTimeSeriesSet);
    }

    private void importCalibrationSets(String fileFullName) {
        // A path that does not exist is ignored without a message.
        if (fileFullName == null) return;
        File file = new File(fileFullName);
        CalibrationSet calibrationSet = null;
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    Unmarshaller unmarshaller = new Unmarshaller(CalibrationSetComplexType.class);
                    InputSource source = new InputSource(reader);
                    // Setting the system id to the file path gives SAX a base for resolving
                    // relative references and for naming the file in parser errors.
                    source.setSystemId(file.toString());
                    CalibrationSetComplexType calibrationSetCastorObject =
                            (CalibrationSetComplexType)unmarshaller.unmarshal(source);
                    calibrationSet = CalibrationSet.createFromCastor(calibrationSetCastorObject);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // Any read or parse failure stops the import before any pane field has been
                // changed.
                JOptionPane.showMessageDialog(this, "Cannot Import " + fileFullName,
                        this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
                return; 
            }
            // Stop criteria, indicator and method are applied first, then workflow, module
            // instance and parameter file version, so the descriptors are chosen before the time
            // series definitions that depend on them.
            calibrationTabbedPane.setNumberOfIterations(calibrationSet.getStopCriteria().getMaxNumberofRuns());
            calibrationTabbedPane.setChangeInPerformance(calibrationSet.getStopCriteria().getMinChangeinPerformance());
            calibrationTabbedPane.setChangeInParameterVector(calibrationSet.getStopCriteria().getMinChangeinParameterVector());
            calibrationTabbedPane.setPerformanceIndicator(calibrationSet.getPerformanceIndicatorType());
            calibrationTabbedPane.setCalibrationMethod(calibrationSet.getCalibrationMethod());

            calibrationTabbedPane.setWorkflowDescriptor(calibrationSet.getWorkFlowDescriptorId());
            calibrationTabbedPane.setModuleInstanceDescriptors(calibrationSet.getModuleInstanceDescriptorId());
            calibrationTabbedPane.setModelParFileVersion(calibrationSet.getModuleParameterFileVersion());

            try {
                // Both sets are rebuilt against the current region config in GMT. The observed
                // set's time step is used for both the time step and the grace period step.
                TimeSeriesSet obsVector = TimeSeriesSet.createFromCastor(calibrationSet.getObservedTimeSeriesSet(),  environment.getRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);
                calibrationTabbedPane.setObservedTmsDefinitionData(obsVector);
                calibrationTabbedPane.setSimulatedTmsDefinitionData(TimeSeriesSet.createFromCastor(calibrationSet.getSimulatedTimeSeriesSet(), environment.getRegionConfig(),  TimeZoneUtils.GMT, ConfigFile.NONE));
                calibrationTabbedPane.setTimeStep(obsVector.getTimeStep());
                calibrationTabbedPane.setGracePeriodStep(obsVector.getTimeStep());
            } catch (Exception e) {
                // If this fails, the settings above stay applied but the start and end dates are
                // not set.
                JOptionPane.showMessageDialog(this, "Read TimeSeriesSet ",
                        this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            calibrationTabbedPane.setStartDate(calibrationSet.getStartDate());
            calibrationTabbedPane.setEndDate(calibrationSet.getEndDate());
        }
    }

    /**
     * Writes nothing unless both a workflow and a module instance are selected. An existing file
     * is deleted first, and the FileWriter then creates it again.
     */
    private void saveCalibrationSet(String exportFolderName, TimeSeriesSet obsTimeSeriesSet, TimeSeriesSet simTimeSeriesSet) {
        if (exportFolderName == null) return;
        if (this.calibrationTabbedPane.getSelectedWorkflowDescriptor() == null
                || this.calibrationTabbedPane.getSelectedModuleInstanceDescriptor() == null) return;
        File file = new File(exportFolderName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // Only this creation failure is shown to the user; write failures further down are
                // thrown as RuntimeException.
                JOptionPane.showMessageDialog(this, "Cannot create " + file.getAbsolutePath(),
                        this.getLanguage().getString("Global.Calibration"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } else file.delete();

        ModuleInstanceDescriptor moduleInstanceDescriptor = this.calibrationTabbedPane.getSelectedModuleInstanceDescriptor();
        String moduleParFileVersion = this.calibrationTabbedPane.getModelParFileVersion();
        WorkflowDescriptor workflowDescriptor = this.calibrationTabbedPane.getSelectedWorkflowDescriptor();
        CalibrationTimeseriesDefinitionData obsTmsDefinitionData = this.calibrationTabbedPane.getObservedTmsDefinitionData();
        // The saved period is the observed relative period resolved at the observed time zero.
        Period period = obsTmsDefinitionData.getRelativePeriod().getPeriod(obsTmsDefinitionData.getTimeZero());
        CalibrationStopCriteria calibrationStopCriteria = new CalibrationStopCriteria();
        calibrationStopCriteria.setMaxNumberofRuns(calibrationTabbedPane.getNumberOfIterations());
        calibrationStopCriteria.setMinChangeinPerformance(calibrationTabbedPane.getChangeInPerformance());
        calibrationStopCriteria.setMinChangeinParameterVector(calibrationTabbedPane.getChangeInParameterVector());
        String performanceIndicator = calibrationTabbedPane.getPerformanceIndicator();

        // Every saved set is named "new" and records the same method constant that Run uses.
        CalibrationSet cs = new CalibrationSet("new", workflowDescriptor.getName(), workflowDescriptor.getDescription(), workflowDescriptor.getId(),
                moduleInstanceDescriptor.getId(), moduleParFileVersion, period, CalibrationRun.CALIBRATIONSUPERDUDMETHOD,
                calibrationStopCriteria, performanceIndicator, 
                obsTimeSeriesSet, simTimeSeriesSet);

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try {
                // The root element is "calibrationSet" and the schema name is "calibration.xsd".
                CastorUtils.marshal(out, "calibrationSet", cs.getCalibrationSetCastorObject(),  "calibrationSet", "calibration.xsd");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void eventLogged(CalibrationEvent calibrationEvent) {
        // Only events whose message is "update", in any letter case, trigger a refresh; other
        // events are ignored.
        if (calibrationEvent != null) {
            if (calibrationEvent.getMessage().equalsIgnoreCase("update")) displayIntermediateResults();
        }
    }

    /**
     * isActive true means a run is going: only Stop is enabled. False makes Stop the only disabled
     * button.
     */
    public void updateButtons(boolean isActive) {
        savePreferencesButton.setEnabled(!isActive);
        loadPreferencesButton.setEnabled(!isActive);
        stopButton.setEnabled(isActive);
        runButton.setEnabled(!isActive);
        reportButton.setEnabled(!isActive);
    }
    
    public void setStatusBarText(String text) {
        statusBar.setText(text, STATUSBAR_FIELD1);
    }

    @Override
    public void dispose() {
       // Closing is ignored while runButton is disabled, that is, from updateButtons(true) until
       // updateButtons(false).
       if (runButton.isEnabled())  super.dispose();
    }

    /**
     * Loads the "messages" bundle for this class's package and replaces the shared static bundle.
     */
    private static void initLanguage() {
        messages = Messages.initLanguage(CalibrationDialog.class.getPackage().getName(), "messages");
    }

    public static Messages getLanguage() {
        if(messages == null)
            initLanguage();
        return messages;
    }

    /**
     * Null until run has been called with an SO session.
     */
    public FewsEnvironment getEnvironment() {
        return environment;
    }

}
