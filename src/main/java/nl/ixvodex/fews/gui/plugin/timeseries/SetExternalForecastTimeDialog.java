/*
 * Modal dialog that asks for a forecast time through a date chooser whose spinner is limited to
 * times of the given TimeStep. Callers set the initial time, show the dialog, then check
 * isOkButtonPressed before reading getForecastTime. The flag is cleared on every show, so it only
 * reflects the latest showing.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JLabel;

import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.timeseries.TimeStep;

public class SetExternalForecastTimeDialog extends JDisposableDialog {

	private final JDateChooser timeChooser;
	private boolean okButtonPressed = false;

	public SetExternalForecastTimeDialog(final Window owner,
										 final TimeStep timeStep,
										 final FastDateFormat dateFormat) {
		super(owner);
		setModal(true);
		setTitle("Save Forecast");
		// Hiding instead of disposing keeps the dialog reusable; closing from the window counts as
		// cancel because the flag stays false.
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// select time
		SpinnerTimeStepDateModel spinnerTimeStepDateModel = new SpinnerTimeStepDateModel(timeStep);
		FewsSpinnerDateEditor fewsSpinnerDateEditor = new FewsSpinnerDateEditor(spinnerTimeStepDateModel, dateFormat);
		timeChooser = new JDateChooser(null, null,
				dateFormat.toPattern(),
				fewsSpinnerDateEditor);


		// ok / cancel buttons
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(
				(ActionEvent event) -> {
					okButtonPressed = true;
					setVisible(false);
				});
		buttonPanel.addCancelButton(
				(ActionEvent event) -> setVisible(false)
		);


		setLayout(new BorderLayout());
		add(new JLabel("Select a (new) forecast time"), BorderLayout.NORTH);
		add(timeChooser, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			okButtonPressed = false;
		super.setVisible(visible);
	}

	/**
	 * True if okButton was pressed last time.
	 */
	public boolean isOkButtonPressed() {
		return okButtonPressed;
	}

	public long getForecastTime() {
		return timeChooser.getDate().getTime();
	}

	public void setForecastTime(final long forecastTime) {
		timeChooser.setDate(new Date(forecastTime));
	}

}
