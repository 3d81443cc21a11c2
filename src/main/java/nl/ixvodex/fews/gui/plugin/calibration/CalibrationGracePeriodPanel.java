/*
 * Builds a grace period from a time unit chosen in a combo box and a multiplier typed into a
 * NumberField. The label text comes from CalibrationDialog's language resource, and
 * CalibrationUtil fills the unit list. getGracePeriod hands both widgets to CalibrationUtil to
 * compute the span. setGracePeriodStep can preselect a unit that fits a time step.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationGracePeriodPanel extends JPanel
{
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JLabel gracePeriodLbl = new JLabel();
	private JComboBox gracePeriodComboBox = new JComboBox();
	private NumberField gracePeriodFld;

	public CalibrationGracePeriodPanel()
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
	void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout);
		gracePeriodLbl.setText(CalibrationDialog.getLanguage().getString("CalibrationGracePeriodPanel.0"));

		gracePeriodFld = new NumberField(0, 0, 99999, 1);
		this.add(gracePeriodLbl,                        new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		this.add(gracePeriodComboBox,                   new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		this.add(gracePeriodFld,                        new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		// Runs after the widgets are added; getGracePeriodTimeUnit relies on each item's toString
		// being a name that TimeUnit.get accepts.
		CalibrationUtil.displayTimeUnits(gracePeriodComboBox);
	}

	/**
	 * Returns null while no unit is selected; otherwise it resolves the selected item's text
	 * through TimeUnit.get.
	 */
	public TimeUnit getGracePeriodTimeUnit()
	{
		int selIndex = gracePeriodComboBox.getSelectedIndex();
		if(selIndex > -1)
			return TimeUnit.get(gracePeriodComboBox.getSelectedItem().toString());
		return null;
	}

	public long getGracePeriod(){
		return CalibrationUtil.createSpanFromUnitAndMultiplier(gracePeriodComboBox, gracePeriodFld);
	}

	/**
	 * Steps that are not equidistant in milliseconds leave the selection untouched. If the
	 * returned unit is not among the items, a non-editable combo box keeps its current selection.
	 */
	public void setGracePeriodStep(TimeStep timeStep){
		if(timeStep.isEquidistantMillis()){
			TimeUnit largestUnit = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
			gracePeriodComboBox.setSelectedItem(largestUnit);
		}
	}

}
