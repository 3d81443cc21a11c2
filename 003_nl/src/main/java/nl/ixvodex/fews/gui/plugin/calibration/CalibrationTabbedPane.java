/*
 * Builds the calibration window's four tabs and forwards every call to the panel behind the
 * matching tab, so callers deal with one component instead of four. The tabs, in order, are the
 * model selection, the model parameters, the run options and the results; the first and third are
 * wrapped in borderless scroll panes. Initialization goes through the parameter panel first and
 * then the model panel, which is given a reference to the parameter panel. Results are shown by
 * first calling displayChart to set up the results tab and then calling updateChart,
 * updateNumberOfIterations and updatePerformanceIndex as new values arrive.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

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
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationTabbedPane extends JTabbedPane {

    /**
     * The four tab panels are created with the pane and live as long as it does; every public
     * method below reaches exactly one of them.
     */
    private CalibrationModelPanel modelPanel = new CalibrationModelPanel();
    private CalibrationParameterPanel parameterPanel = new CalibrationParameterPanel();
    private CalibrationRunPanel runPanel = new CalibrationRunPanel();
    private CalibrationViewPanel viewPanel = new CalibrationViewPanel();

    public CalibrationTabbedPane() {
        super();

        // The scroll pane border is removed so the scrolled tab looks the same as the unscrolled
        // ones; add places tabs left to right in call order.
        JScrollPane scrollPane = new JScrollPane(modelPanel);
        scrollPane.setBorder(null);
        add(scrollPane, CalibrationDialog.getLanguage().getString("Global.ModelToCalibrate"));
        add(parameterPanel, CalibrationDialog.getLanguage().getString("Global.ModelParameters"));
        JScrollPane scrollPane2 = new JScrollPane(runPanel);
        scrollPane2.setBorder(null);
        add(scrollPane2, CalibrationDialog.getLanguage().getString("Global.RunOptions"));
        add(viewPanel, CalibrationDialog.getLanguage().getString("Global.Results"));
    }

    /**
     * The module parameter files are read from the data store's configuration once and passed to
     * both panels. The parameter panel is initialized first because the model panel receives it as
     * an argument.
     */
    public void initialize(DataStore dataStore, RegionConfig regionConfig, FastDateFormat fastDateFormat, long systemTime) {
        ConfigFiles configFiles = dataStore.getConfig().getModuleParFiles();
        parameterPanel.initialize(configFiles);
        modelPanel.initialize(dataStore, regionConfig, configFiles, fastDateFormat, systemTime, parameterPanel);
    }

    /**
     * Re-initializes the results tab with the time window and forecast period; use it to start a
     * new chart, and updateChart to replace only the series afterwards.
     */
    public void displayChart(long t0, long t1, Period forecastPeriod, FastDateFormat fastDateFormat, TimeSeriesArrays timeSeriesArrays) {
        viewPanel.initialize(t0, t1, forecastPeriod, fastDateFormat, timeSeriesArrays);
    }

    public void updateChart(TimeSeriesArrays timeSeriesArrays) {
        viewPanel.updateChart(timeSeriesArrays);
    }

    /**
     * Parameter getters and setters all go to the model parameters tab. The two-argument
     * setParameters also passes the flag that isParametersAllowChanged later reports.
     */
    public String getModelParFileVersion() {
        return parameterPanel.getModuleParFileVersion();
    }

    public void setModelParFileVersion(String version) {
        parameterPanel.setModuleParFileVersion(version);
    }

    public PiParameters getParameters() {
        return parameterPanel.getParameters();
    }

    public boolean isParametersAllowChanged() {
        return parameterPanel.isParametersAllowChanged();
    }

    public void setParameters(PiParameters parameters) {
        parameterPanel.setParameters(parameters);
    }

    public void setParameters(PiParameters parameters, boolean allowChanged) {
        parameterPanel.setParameters(parameters, allowChanged);
    }

    /**
     * Getters and setters for the workflow, module instance, time series, period, time step and
     * grace period all go to the model selection tab.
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
     * The caller's system time is passed through so the model tab can resolve the cold state for
     * that moment.
     */
    public ColdStateSelection getColdState(long systemTime) {
        return modelPanel.getColdState(systemTime);
    }

    public long getGracePeriod() {
        return modelPanel.getGracePeriod();
    }

    public TimeUnit getGracePeriodTimeUnit() {
        return modelPanel.getGracePeriodTimeUnit();
    }

    public CalibrationTimeseriesDefinitionData getSimulatedTmsDefinitionData() {
        return modelPanel.getSimulatedTmsDefinitionData();
    }

    public void setWorkflowDescriptor(String workflowDescriptor) {
        modelPanel.setWorkflowDescriptor(workflowDescriptor);
    }

    public void setModuleInstanceDescriptors(String id) {
        modelPanel.setModuleInstanceDescriptors(id);
    }

    public void setObservedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        modelPanel.setObservedTmsDefinitionData(timeSeriesSet);
    }

    public void setSimulatedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        modelPanel.setSimulatedTmsDefinitionData(timeSeriesSet);
    }

    public void setStartDate(Date startDate) {
        modelPanel.setStartDate(startDate);
    }

    public void setEndDate(Date endDate) {
        modelPanel.setEndDate(endDate);
    }

    public void setTimeStep(TimeStep modelTimeStep) {
        modelPanel.setTimeStep(modelTimeStep);
    }

    public void setGracePeriodStep(TimeStep modelGracePeriodStep) {
        modelPanel.setGracePeriodStep(modelGracePeriodStep);
    }

    /**
     * Iteration count and stopping criteria are read from and written to the run options tab.
     */
    public int getNumberOfIterations() {
        return runPanel.getNumberOfIterations();
    }

    public void setNumberOfIterations(int i) {
        runPanel.setNumberOfIterations(i);
    }

    public String getPerformanceIndicator() {
        return runPanel.getPerformanceIndicator();
    }

    public double getChangeInPerformance() {
        return runPanel.getChangeInPerformance();
    }

    public void setChangeInPerformance(double d) {
        runPanel.setChangeInPerformance(d);
    }

    public double getChangeInParameterVector() {
        return runPanel.getChangeInParameterVector();
    }

    public void setChangeInParameterVector(double d) {
        runPanel.setChangeInParameterVector(d);
    }

    /**
     * The public name differs from the run panel method it calls, setPerformanceIndicatorMethod;
     * the getter above reads the value back with getPerformanceIndicator.
     */
    public void setPerformanceIndicator(String description) {
        runPanel.setPerformanceIndicatorMethod(description);
    }

    public void setCalibrationMethod(String description) {
        runPanel.setCalibrationMethod(description);
    }

    /**
     * Unlike setNumberOfIterations, which sets the run options tab, this method and
     * updatePerformanceIndex write to the results tab.
     */
    public void updateNumberOfIterations(int i) {
        viewPanel.setNumberOfIterations(i);
    }

    public void updatePerformanceIndex(double d) {
        viewPanel.setPerformanceIndex(d);
    }

    /**
     * Empties the results tab; displayChart is needed again before new series can be shown.
     */
    public void clearViewPanel(){
        viewPanel.clear();
    }
}
