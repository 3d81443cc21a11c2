/*
 * Places the grace period panel and the cold state panel side by side in a one-row GridLayout with
 * a 10 pixel gap. It forwards initialization, reads and the grace period step to them.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridLayout;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

//Panel voor definieren van deze parameters
public class CalibrationOtherSelectionPanel extends JPanel
{
	/**
	 * leftPanel handles the grace period and rightPanel the cold states; both exist from
	 * construction, so the forwarding methods need no null checks.
	 */
	private CalibrationGracePeriodPanel leftPanel = new CalibrationGracePeriodPanel();
	private CalibrationColdStatePanel rightPanel = new CalibrationColdStatePanel();

	public CalibrationOtherSelectionPanel()
	{
		super();
		GridLayout gridLayout = new GridLayout();
		this.setLayout( gridLayout );
		rightPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
				CalibrationDialog.getLanguage().getString("CalibrationOtherSelectionPanel.0")));
		// Changing the gap after setLayout still applies because the panel holds this same layout
		// object.
		gridLayout.setHgap(10);

		leftPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
				CalibrationDialog.getLanguage().getString("CalibrationOtherSelectionPanel.1")));

		this.add( leftPanel, null);
		this.add( rightPanel, null);
	}

	public void initialize( ColdStateGroups stateGroups )
	{
		rightPanel.initialize( stateGroups );
	}

	public ColdStateSelection getColdState(long span)
	{
		return rightPanel.getColdState(span);
	}

	public long getGracePeriod( )
	{
		return leftPanel.getGracePeriod();
	}

	public TimeUnit getGracePeriodTimeUnit()
	{
		return leftPanel.getGracePeriodTimeUnit();
	}

	public void setGracePeriodStep(TimeStep timeStep)
	{
		leftPanel.setGracePeriodStep( timeStep );
	}
}
