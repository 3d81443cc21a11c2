/*
 * Stacks three sub-panels vertically: workflow selection, time series selection, and the grace
 * period and cold state panel. Outside callers talk only to this panel, and each getter and setter
 * passes straight through to one sub-panel. Call initialize after construction, because it gives
 * each sub-panel its share of the region configuration. The dialog then reads selections back
 * through the getters.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationModelPanel extends JPanel
{

	private CalibrationWorkflowSelectionPanel workflowSelectionPanel;
	private CalibrationTimeseriesSelectionPanel timeseriesSelectionPanel;
	private CalibrationOtherSelectionPanel otherSelectionPanel;

	public CalibrationModelPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The sub-panels must exist before their titled borders are set; border titles are read from
	 * CalibrationDialog's language keys.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new VerticalFlowLayout());
		workflowSelectionPanel = new CalibrationWorkflowSelectionPanel();
		timeseriesSelectionPanel = new CalibrationTimeseriesSelectionPanel();
		otherSelectionPanel = new CalibrationOtherSelectionPanel();

		this.workflowSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(CalibrationDialog.getLanguage()
			.getString
			("CalibrationModelPanel.0")));
		this.timeseriesSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(CalibrationDialog.getLanguage()
			.getString
			("CalibrationModelPanel.1")));
		this.otherSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(CalibrationDialog.getLanguage().getString
			("CalibrationModelPanel.2")));
		this.add(workflowSelectionPanel, null);
		this.add(timeseriesSelectionPanel, null);
		this.add(otherSelectionPanel, null);
		// Fixes the preferred size at 850 by 520 pixels, whatever the sub-panels request.
		this.setPreferredSize(new Dimension(850, 520));
	}

	/**
	 * regionConfig is dereferenced for workflow descriptors, module instance descriptors and cold
	 * state groups, so it must be non-null. parameterPanel and both config file sets go only to
	 * the workflow selection panel.
	 */
	public void initialize(DataStore dataStore, RegionConfig regionConfig,
									ConfigFiles<WorkflowDescriptor> workflowFiles,
									ConfigFiles<ModuleInstanceDescriptor> modParFiles,
									SimpleDateFormat dateFormat,
									long systemTime,
									CalibrationParameterPanel parameterPanel){

		this.workflowSelectionPanel.initialize(dataStore, workflowFiles, regionConfig.getWorkflowDescriptors(),
			regionConfig.getModuleInstanceDescriptors(),
			modParFiles,
			parameterPanel
		);
		// The time series panel takes the whole regionConfig along with the date format and system
		// time.
		this.timeseriesSelectionPanel.initialize(dateFormat, systemTime, regionConfig);
		this.otherSelectionPanel.initialize(regionConfig.getColdModuleInstanceStateGroups());
	}

	public WorkflowDescriptor getSelectedWorkflowDescriptor()
	{
		return workflowSelectionPanel.getSelectedWorkflowDescriptor();
	}

	public ModuleInstanceDescriptor getSelectedModuleInstanceDescriptor()
	{
		return workflowSelectionPanel.getSelectedModuleInstanceDescriptor();
	}

	public CalibrationTimeseriesDefinitionData getObservedTmsDefinitionData()
	{
		return timeseriesSelectionPanel.getObservedTmsDefinitionData();
	}

	public CalibrationTimeseriesDefinitionData getSimulatedTmsDefinitionData()
	{
		return timeseriesSelectionPanel.getSimulatedTmsDefinitionData();
	}

	/**
	 * Yields null when no cold state type is selected or when duration is zero or negative.
	 */
	public ColdModuleInstanceStateSelection getColdState(long duration){
		return otherSelectionPanel.getColdState(duration);
	}

	/**
	 * The span is computed from the chosen grace period unit and the number typed beside it.
	 */
	public long getGracePeriod()
	{
		return otherSelectionPanel.getGracePeriod();
	}

	public TimeUnit getGracePeriodTimeUnit(){
		return otherSelectionPanel.getGracePeriodTimeUnit();
	}

	/**
	 * Selects by id string rather than by descriptor object.
	 */
	public void setWorkflowDesciptor(String workflowDescriptorId){
		workflowSelectionPanel.setWorkflowDescriptor(workflowDescriptorId);
	}

	public void setModuleInstanceDescriptors(String moduleInstanceDescriptorId){
		workflowSelectionPanel.setModuleInstanceDescriptors(moduleInstanceDescriptorId);
	}

	public void setObservedTmsDefinitionData(TimeSeriesSet timeSeriesSet){
		timeseriesSelectionPanel.setObservedTmsDefinitionData(timeSeriesSet);
	}


	public void setSimulatedTmsDefinitionData(TimeSeriesSet timeSeriesSet){
		timeseriesSelectionPanel.setSimulatedTmsDefinitionData(timeSeriesSet);
	}

	public void setStartDate(Date date){
		timeseriesSelectionPanel.setStartDate(date);
	}

	public void setEndDate(Date date){
		timeseriesSelectionPanel.setEndDate(date);
	}

	/**
	 * Sets the time series step; the grace period unit is set separately through
	 * setGracePeriodStep.
	 */
	public  void setTimeStep(TimeStep timeStep){
		timeseriesSelectionPanel.setTimeStep(timeStep);
	}

	/**
	 * Preselects the largest fitting grace period unit; non-equidistant steps change nothing.
	 */
	public void setGracePeriodStep(TimeStep timeStep){
		otherSelectionPanel.setGracePeriodStep(timeStep);
	}
}
