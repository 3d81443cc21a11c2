/*
 * Groups three calibration sub-panels in a vertical column: workflow and module instance choice,
 * observed and simulated time series definitions, and grace period plus cold state settings. The
 * panel keeps no state of its own, and every getter and setter forwards to one of the sub-panels.
 * The constructor only builds and titles them, and initialize then loads them with configuration.
 * After that the setters can preset values and the getters read the user's choices.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationModelPanel extends JPanel
{
	/**
	 * Each sub-panel is created once in the constructor and kept for the panel's lifetime; nothing
	 * shown reassigns these fields afterwards.
	 */
	private CalibrationWorkflowSelectionPanel workflowSelectionPanel;
	private CalibrationTimeseriesSelectionPanel timeseriesSelectionPanel;
	private CalibrationOtherSelectionPanel otherSelectionPanel;

	public CalibrationModelPanel()
	{
		this.setLayout( new VerticalFlowLayout() );

		workflowSelectionPanel = new  CalibrationWorkflowSelectionPanel();
		timeseriesSelectionPanel = new CalibrationTimeseriesSelectionPanel();
		otherSelectionPanel = new CalibrationOtherSelectionPanel();

		// Border titles come from the dialog's language resources under fixed keys.
		workflowSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(
			CalibrationDialog.getLanguage().getString("CalibrationModelPanel.0")));
		timeseriesSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(
			CalibrationDialog.getLanguage().getString("CalibrationModelPanel.1")));
		otherSelectionPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(
			CalibrationDialog.getLanguage().getString("CalibrationModelPanel.2")));

		this.add( workflowSelectionPanel, null);
		this.add( timeseriesSelectionPanel, null);
		this.add( otherSelectionPanel, null );

		// Fixed preferred size of 850 by 520 pixels, which a containing dialog can use when
		// packing.
		this.setPreferredSize( new Dimension( 850, 520 ) );
	}

	/**
	 * Loads configuration into the sub-panels. regionConfig is dereferenced for its cold state
	 * groups, so it must not be null. The parameter panel is handed only to the workflow
	 * sub-panel.
	 */
	public void initialize( DataStore dataStore, RegionConfig regionConfig,
							ConfigFiles<ModuleInstanceDescriptor> moduleInstanceDescriptors,
							FastDateFormat fastDateFormat, long defaultTimeZoneOffset, CalibrationParameterPanel parameterPanel )
	{
		workflowSelectionPanel.initialize( dataStore, regionConfig, moduleInstanceDescriptors, parameterPanel );
		timeseriesSelectionPanel.initialize( fastDateFormat, defaultTimeZoneOffset, regionConfig );
		otherSelectionPanel.initialize( regionConfig.getColdStateGroups() );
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
	 * The span passes through CalibrationOtherSelectionPanel to the cold state panel, where only a
	 * positive span yields a selection; otherwise the result is null.
	 */
	public ColdStateSelection getColdState(long span )
	{
		return otherSelectionPanel.getColdState(span);
	}

	/**
	 * Grace period span built from the chosen unit and multiplier.
	 */
	public long getGracePeriod()
	{

		return otherSelectionPanel.getGracePeriod( );
	}

	public TimeUnit getGracePeriodTimeUnit()
	{
		return otherSelectionPanel.getGracePeriodTimeUnit();
	}

	/**
	 * Selects the workflow by name; the workflow sub-panel does the matching.
	 */
	public void setWorkflowDescriptor( String workflowDescriptorName )
	{
		workflowSelectionPanel.setWorkflowDescriptor( workflowDescriptorName );
	}

	public void setModuleInstanceDescriptors(String moduleInstanceDescriptors)
	{
		workflowSelectionPanel.setModuleInstanceDescriptors( moduleInstanceDescriptors );
	}

	public void setObservedTmsDefinitionData( TimeSeriesSet timeSeriesSet )
	{
		timeseriesSelectionPanel.setObservedTmsDefinitionData( timeSeriesSet );
	}

	public void setSimulatedTmsDefinitionData( TimeSeriesSet timeSeriesSet )
	{
		timeseriesSelectionPanel.setSimulatedTmsDefinitionData( timeSeriesSet );
	}

	public void setStartDate( Date startDate )
	{
		timeseriesSelectionPanel.setStartDate( startDate );
	}

	public void setEndDate( Date endDate )
	{
		timeseriesSelectionPanel.setEndDate(endDate);
	}

	public void setTimeStep( TimeStep timeStep )
	{
		timeseriesSelectionPanel.setTimeStep( timeStep );
	}

	/**
	 * Only equidistant steps change the preselected grace period unit.
	 */
	public void setGracePeriodStep(TimeStep timeStep)
	{
		otherSelectionPanel.setGracePeriodStep( timeStep );
	}
}
