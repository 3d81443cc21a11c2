package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Lets the user pick a time zero and request a refreshed hydrograph forecast. Refresh has no
 * effect until setEnvironment supplies the dialog.
 */
public class CorrelationForecastInputPanel extends JPanel
{
	/**
	 * My simple date and time formatter.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

	/**
	 * My time zero text field.
	 */
	private DateField toTextField = new DateField();

	/**
	 * A nice label for the time zero.
	 */
	private JLabel timeZeroLabel = new JLabel(
			CorrelationDialog.getLanguage().getString(
					"CorrelationForecastInputPanel.0" ) );

	/**
	 * My update button.
	 */
	private JButton evaluateButton = new JButton(
			CorrelationDialog.getLanguage().getString( "Global.Refresh" ) );

	/**
	 * My parent correlation dialog
	 */
	private CorrelationDialog parentDialog = null;

	/**
	 * Constructor
	 */
	public CorrelationForecastInputPanel()
	{
		// A layout failure is only printed, so the panel is still constructed, possibly without
		// its children.
		try
		{
			jbInit();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	void jbInit()
	throws Exception
	{
		SpringLayout layout = new SpringLayout();

		this.setLayout( layout );

		this.add( timeZeroLabel );
		this.add( toTextField );
		this.add( evaluateButton );

		// Set-up the constraints
		layout.putConstraint( "West", timeZeroLabel, 5, "West", this );
		layout.putConstraint( "North", timeZeroLabel, 5, "North", this );

		// The field is chained 5 pixels to the right of the label, so a wider translated label
		// pushes the field right.
		layout.putConstraint( "West", toTextField, 5, "East", timeZeroLabel );
		layout.putConstraint( "North", toTextField, 5, "North", this );

		// The negative offset puts the button's right edge 10 pixels inside the panel's right
		// edge.
		layout.putConstraint( "East", evaluateButton, -10, "East", this );
		layout.putConstraint( "North", evaluateButton, 5, "North", this );

		// Set codes
		timeZeroLabel.setDisplayedMnemonic( CorrelationDialog.getLanguage().
				getMnemonic( "CorrelationForecastInputPanel.0" ) );
		// Links the label's mnemonic to the time field, so the shortcut moves focus there.
		timeZeroLabel.setLabelFor( toTextField );

		// Set date format codes
		customize( dateFormat, SimpleEquidistantTimeStep.FIFTEEN_MINUTES );

		// Set the mnemonic for the evaluate button
		evaluateButton.setMnemonic( CorrelationDialog.getLanguage()
				.getMnemonic( "Global.Refresh" ) );
		// Add the evaluate listener
		evaluateButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						CorrelationForecastInputPanel.this.evaluateButtonActionPerformed();
					}
				} );
	}

	/**
	 * Perform the action to evaluate the hydrograph forecast and show the results
	 * in the main dialog
	 */
	private void evaluateButtonActionPerformed()
	{
		// A refresh pressed before setEnvironment is silently ignored.
		if( parentDialog != null )
		{
			parentDialog.evaluateAndShowHydrographForecast();
		}
	}

	/**
	 * Set my reference to the correlation dialog
	 * @param dlg: my correlation dialog
	 */
	public void setEnvironment( CorrelationDialog dlg )
	{
		this.parentDialog = dlg;
	}

	public void setTimeZero( long time )
	{
		toTextField.setTime( time );
	}

	public long getTimeZero()
	{
		return toTextField.getTime();
	}
	
	/**
	 * Applies the date format and time step to the time zero field.
	 */
	public void customize(SimpleDateFormat format, TimeStep timeStep)
	{
		// Both arguments are checked before either reaches the field, so a half-applied
		// customization cannot happen.
		if (format == null)
			throw new NullPointerException("Argument 'format' missing");
		if (timeStep == null)
			throw new NullPointerException("Argument 'timeStep' missing");
		
		toTextField.customize(format, timeStep);
	}
}
