/*
 * A Swing tabbed pane with four calibration tabs: the model to calibrate, the model parameters,
 * the run options and the results. Its getters and setters forward each value to the panel that
 * holds it. Tab titles come from CalibrationDialog's language resource. The model and run panels
 * sit in borderless scroll panes, and the parameter and results panels are added directly.
 * initialize reads the module parameter and workflow files from the data store config; it
 * initializes the parameter panel first and then hands that same panel to the model panel.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationTabbedPane extends JTabbedPane {

    /**
     * The four panels are created with the pane and live as long as it; the methods below delegate
     * to them without checks of their own.
     */
    private CalibrationModelPanel modelPanel = new CalibrationModelPanel();
    private CalibrationParameterPanel parameterPanel = new CalibrationParameterPanel();
    private CalibrationRunPanel runPanel = new CalibrationRunPanel();
    private CalibrationViewPanel viewPanel = new CalibrationViewPanel();

    public CalibrationTabbedPane() {
        JScrollPane modelScrollPane = new JScrollPane(modelPanel);
        // Removing the border keeps the scroll pane from drawing a second frame inside the tab.
        modelScrollPane.setBorder(null);
        add(modelScrollPane, CalibrationDialog.getLanguage().getString("Global.ModelToCalibrate"));
        add(parameterPanel, CalibrationDialog.getLanguage().getString("Global.ModelParameters"));
        JScrollPane runScrollPane = new JScrollPane(runPanel);
        runScrollPane.setBorder(null);
        add(runScrollPane, CalibrationDialog.getLanguage().getString("Global.RunOptions"));
        add(viewPanel, CalibrationDialog.getLanguage().getString("Global.Results"));
    }

    public void initialize(final DataStore dataStore, final RegionConfig regionConfig,
                           final SimpleDateFormat dateFormat, final long systemTime) {
        ConfigFiles<ModuleInstanceDescriptor> moduleParFiles = dataStore.getConfig().getModuleParFiles();
        ConfigFiles<WorkflowDescriptor> workflowFiles = dataStore.getConfig().getWorkflowFiles();
        parameterPanel.initialize(moduleParFiles);
        // dateFormat and systemTime reach only the model panel; it also gets the already
        // initialized parameter panel.
        modelPanel.initialize(dataStore,regionConfig, workflowFiles, moduleParFiles, dateFormat ,systemTime, parameterPanel);
    }

    /**
     * Sets up the results chart with its time zero, system time, view period and format; new data
     * for that chart goes through updateChart.
     */
    public void displayChart (long timeZero, long systemTime, Period chartViewPeriod, DateFormat dateFormat, TimeSeriesArrays timeSeriesArrays)  {
        viewPanel.initialize(timeZero, systemTime, chartViewPeriod, dateFormat, timeSeriesArrays);
    }

    public void updateChart(TimeSeriesArrays timeSeriesArrays) {
        viewPanel.updateChart(timeSeriesArrays);
    }

    /**
     * Reads the parameter file version held by the parameter tab.
     */
    public String getModelParFileVersion() {
        return parameterPanel.getModuleParFileVersion();
    }

    public void setModelParFileVersion(String moduleParFileVersion) {
        parameterPanel.setModuleParFileVersion(moduleParFileVersion);
    }

    public PiParameters getParameters()  {
        return parameterPanel.getParameters();
    }

    /**
     * Reports whether the parameter panel allows the parameters to be changed.
     */
    public boolean isParametersAllowChanged () {
        return parameterPanel.isParametersAllowChanged();
    }

    public void setParameters(final PiParameters piParameters)  {
        parameterPanel.setParameters(piParameters);
    }

    /**
     * isNew is passed through unchanged to the parameter panel.
     */
    public void setParameters(final PiParameters piParameters, final boolean isNew)  {
        parameterPanel.setParameters(piParameters, isNew);
    }

    /**
     * Current selections on the model tab.
     */
    public WorkflowDescriptor getSelectedWorkflowDescriptor() {
        return modelPanel.getSelectedWorkflowDescriptor();
    }

    public ModuleInstanceDescriptor getSelectedModuleInstanceDescriptor() {
        return modelPanel.getSelectedModuleInstanceDescriptor();
    }

    public CalibrationTimeseriesDefinitionData getObservedTmsDefinitionData() {
        return modelPanel.getObservedTmsDefinitionData();
    }

    /**
     * duration is forwarded to the model panel, which builds the cold state selection.
     */
    public ColdModuleInstanceStateSelection getColdState(long duration) {
        return modelPanel.getColdState(duration);
    }

    /**
     * The grace period value and its unit are read separately from the model tab, so a caller
     * needs both.
     */
    public long getGracePeriod() {
        return modelPanel.getGracePeriod();
    }
    public TimeUnit getGracePeriodTimeUnit() {
        return modelPanel.getGracePeriodTimeUnit();
    }

    public CalibrationTimeseriesDefinitionData getSimulatedTmsDefinitionData() {
        return modelPanel.getSimulatedTmsDefinitionData();
    }

    /**
     * Takes a workflow descriptor id, not a descriptor object.
     */
    public void setWorkflowDesciptor(String workflowDescriptorId) {
        modelPanel.setWorkflowDesciptor(workflowDescriptorId);
    }

    /**
     * Takes a single module instance descriptor id despite the plural name.
     */
    public void setModuleInstanceDescriptors(String moduleInstanceDescriptorId) {
        modelPanel.setModuleInstanceDescriptors(moduleInstanceDescriptorId);
    }

    public void setObservedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        modelPanel.setObservedTmsDefinitionData(timeSeriesSet);
    }
    
    public void setSimulatedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        modelPanel.setSimulatedTmsDefinitionData(timeSeriesSet);
    }

    /**
     * Dates and time steps are all forwarded to the model tab.
     */
    public void setStartDate(Date date) {
       modelPanel.setStartDate( date);
    }
    
    public void setEndDate(Date date) {
        modelPanel.setEndDate( date);
    }
    public void setTimeStep(TimeStep timeStep) {
        modelPanel.setTimeStep( timeStep);
    }
    public void setGracePeriodStep(TimeStep timeStep) {
        modelPanel.setGracePeriodStep( timeStep);
    }


    /**
     * Iteration count as set on the run options tab, unlike updateNumberOfIterations, which writes
     * to the results tab.
     */
    public int getNumberOfIterations() {
        return runPanel.getNumberOfIterations();
    }

    public void setNumberOfIterations(int iterations) {
         runPanel.setNumberOfIterations(iterations);
    }

    public String getPerformanceIndicator() {
        return runPanel.getPerformanceIndicator();
    }

    public double getChangeInPerformance() {
        return runPanel.getChangeInPerformance();
    }

    public void setChangeInPerformance(double value) {
        runPanel.setChangeInPerformance(value);
    }

    public double getChangeInParameterVector() {
        return runPanel.getChangeInParameterVector();
    }

    public void setChangeInParameterVector(double value) {
        runPanel.setChangeInParameterVector(value);
    }

    /**
     * Forwards to the run panel's setPerformanceIndicatorMethod.
     */
    public void setPerformanceIndicator (String performanceIndicatorType) {
        runPanel.setPerformanceIndicatorMethod(performanceIndicatorType);
    }

    public void setCalibrationMethod (String calibrationMethod) {
        runPanel.setCalibrationMethod(calibrationMethod);
    }

    /**
     * Shows the iteration count on the results tab; the run option value is left as it is.
     */
    public void updateNumberOfIterations(int iterations) {

        viewPanel.setNumberOfIterations(iterations);

    }

    /**
     * Shows the latest performance index on the results tab.
     */
    public void updatePerformanceIndex(double performanceIndex) {

        viewPanel.setPerformanceIndex(performanceIndex);
        
    }

    /**
     * Empties the results tab.
     */
    public void clearViewPanel() {
        viewPanel.clear();

    }

}
