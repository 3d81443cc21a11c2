/*
 * Shows the grace period panel and the cold state panel side by side, with separate etched titled
 * borders. It passes the cold state calls to the right panel and the grace period calls to the
 * left panel. Only the cold state panel needs initialize, because the grace period panel fills its
 * unit list when it is built.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridLayout;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationOtherSelectionPanel extends JPanel
{
	private CalibrationGracePeriodPanel leftPanel;
	private CalibrationColdStatePanel rightPanel;

	public CalibrationOtherSelectionPanel()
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

	private void jbInit() throws Exception
	{
		leftPanel   = new CalibrationGracePeriodPanel();
		rightPanel  = new CalibrationColdStatePanel();

		// A no-argument GridLayout uses one row, so the two sub-panels get equal-width columns.
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);

		this.rightPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString
			("CalibrationOtherSelectionPanel.0")));
		// Setting the gap after setLayout still works because the panel keeps using the same
		// layout object.
		gridLayout.setHgap(10);
		this.leftPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString
			("CalibrationOtherSelectionPanel.1")));
		this.add(leftPanel, null);
		this.add(rightPanel, null);
	}

	/**
	 * The grace period panel has no initialize step and is left as built.
	 */
	public void initialize(ColdModuleInstanceStateGroups coldStateGroups)
	{
		rightPanel.initialize(coldStateGroups);
	}

	public ColdModuleInstanceStateSelection getColdState(long duration){
		return rightPanel.getColdState(duration);
	}

	public long getGracePeriod(){
		return leftPanel.getGracePeriod();
	}

	public TimeUnit getGracePeriodTimeUnit()
	{
		return leftPanel.getGracePeriodTimeUnit();
	}

	public void setGracePeriodStep(TimeStep timeStep){
		leftPanel.setGracePeriodStep(timeStep);
	}
}
