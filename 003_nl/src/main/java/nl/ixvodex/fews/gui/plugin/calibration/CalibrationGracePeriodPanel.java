/*
 * Panel for entering a grace period as a multiplier in a number field plus a time unit from a
 * combo box. CalibrationUtil fills the box with units and later combines both inputs into a span.
 * setGracePeriodStep can preselect the unit from a model time step.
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
		super();
		this.setLayout(gridBagLayout);

		gracePeriodLbl.setText(CalibrationDialog.getLanguage().getString("CalibrationGracePeriodPanel.0"));
		gracePeriodFld = new NumberField(0, 0, 99999, 1);

		this.add(gracePeriodLbl,
				new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 0, 5), 0, 0));
		this.add(gracePeriodComboBox,
				new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 0, 5), 0, 0));

		this.add(gracePeriodFld,
			 	new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 0, 5), 0, 0));

		CalibrationUtil.displayTimeUnits( gracePeriodComboBox );
	}

	/**
	 * Looks the unit up by the selected entry's text; returns null when nothing is selected.
	 */
	public TimeUnit getGracePeriodTimeUnit()
	{
		if( gracePeriodComboBox.getSelectedIndex() > -1 )
		{
			return TimeUnit.get(gracePeriodComboBox.getSelectedItem().toString() );
		}
		return null;
	}

	public long getGracePeriod()
	{
		// The span comes from CalibrationUtil combining the selected unit and the field's value.
		return CalibrationUtil.createSpanFromUnitAndMultiplier( gracePeriodComboBox, gracePeriodFld );
	}

	public void setGracePeriodStep(TimeStep timeStep)
	{
		// Non-equidistant steps leave the current unit unchanged.
		if ( timeStep.isEquidistantMillis() )
		{
			// Picks a unit from the step's length in milliseconds via TimeUnit.getLargestUnit,
			// with HOUR as the second argument.
			final TimeUnit largestUnit = TimeUnit.getLargestUnit( timeStep.getStepMillis(), TimeUnit.HOUR );
			gracePeriodComboBox.setSelectedItem( largestUnit );
		}
	}
}
