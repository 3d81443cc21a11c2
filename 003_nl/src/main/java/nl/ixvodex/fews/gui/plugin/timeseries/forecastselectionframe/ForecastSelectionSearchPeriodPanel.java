/*
 * Search settings panel shown at the top of the forecast selection dialog. Its checkboxes switch
 * the period and the forecast count on or off, select whether historical runs are included and
 * whether a selection is kept when the dialog is cleared. The getters turn that state into search
 * arguments, with a zero count and Period.ANY_TIME meaning that no limit is given. The search
 * button only forwards its event to the listener the dialog registers, which then reads these
 * getters. Everything is laid out with a SpringLayout in four rows inside an inner panel.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ForecastSelectionSearchPeriodPanel extends JPanel  {

	/**
	 * Used both as the field's starting value and by the dialog for its first read, before this
	 * panel exists.
	 */
	private static final int defaultNrForecasts = 5;
	private ActionListener updateListActionListener = null;
	private NumberField nrForecasts;
	private JCheckBox periodCheckbox;
	private JCheckBox nrForecastCheckBox;
	private JDateChooser startPeriod;
	private JDateChooser endPeriod;

	/**
	 * Fixed preferred size applied to the search button.
	 */
	private final Dimension buttonSize = new Dimension(90, 27);
	private JCheckBox persistSelectionCheckBox;
	private JCheckBox includeHistoricalRunCheckBox;


	public boolean includeHistoricalRuns() {
		return includeHistoricalRunCheckBox.isSelected();
	}

	public boolean persistSelection() {
		return persistSelectionCheckBox.isSelected();
	}

	/**
	 * An unticked count checkbox yields 0 instead of the field's value, which the data reader
	 * receives as its count.
	 */
	public int getNrForecasts() {
		if (!nrForecastCheckBox.isSelected()) return 0;
		return nrForecasts.getIntNumber();
	}

	public static int getDefaultNrForecasts() {
		return defaultNrForecasts;
	}

	/**
	 * Writes through the field's model, so the field display follows the new value.
	 */
	public void setNrForecasts(int nrForecasts) {
		this.nrForecasts.getModel().setValue(nrForecasts);
	}

	/**
	 * An unticked period checkbox yields Period.ANY_TIME, so the typed start and end are ignored
	 * but kept for when it is ticked again.
	 */
	public Period getSearchPeriod() {
		if (!periodCheckbox.isSelected()) return Period.ANY_TIME;
		return new Period(startPeriod.getDate(), endPeriod.getDate());
	}

	public ForecastSelectionSearchPeriodPanel(FastDateFormat dateFormat, long currentTime, Period defaultPeriod) {
		initSwing(dateFormat, currentTime, defaultPeriod);
	}

	/**
	 * Must be set before the search button is pressed, because searchButtonActionListener calls it
	 * without a null check.
	 */
	public void setUpdateListActionListener(ActionListener updateListActionListener) {
		this.updateListActionListener = updateListActionListener;
	}

	/**
	 * Only enables or disables the date choosers; their dates are kept.
	 */
	private void periodCheckBoxActionListener(ActionEvent actionEvent) {
		startPeriod.setEnabled(periodCheckbox.isSelected());
		endPeriod.setEnabled(periodCheckbox.isSelected());
	}

	private void nrForecastCheckBoxActionListener(ActionEvent actionEvent) {
		nrForecasts.setEnabled(nrForecastCheckBox.isSelected());
	}

	private void searchButtonActionListener(ActionEvent actionEvent) {
		updateListActionListener.actionPerformed(actionEvent);
	}

	/**
	 * Both the period and count checkboxes start ticked, while the historical and persist
	 * checkboxes keep Swing's unticked default. The enable listeners react only to user actions,
	 * so the choosers and the field start enabled to match.
	 */
	private void initSwing(FastDateFormat dateFormat, long currentTime, Period defaultSearchPeriod) {
		periodCheckbox = new JCheckBox();
		includeHistoricalRunCheckBox = new JCheckBox();
		periodCheckbox.addActionListener(this::periodCheckBoxActionListener);
		nrForecastCheckBox = new JCheckBox();
		nrForecastCheckBox.addActionListener(this::nrForecastCheckBoxActionListener);
		persistSelectionCheckBox = new JCheckBox();
		periodCheckbox.setSelected(true);
		nrForecastCheckBox.setSelected(true);
		JLabel searchPeriodLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.searchPeriod"));
		JLabel searchPeriodStartLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.startTime"));
		JLabel searchPeriodEndLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.endTime"));
		JLabel nrForecastLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.nrRecentForecasts"));
		JButton searchButton = MnemonicUtils.createButton(Messages.get("ForecastSearchDialog.searchButton"));
		JLabel persistLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.persistSelection"));
		JLabel periodLabel = MnemonicUtils.createLabel(Messages.get("ForecastSearchDialog.includeHistoricalRun"));
		searchButton.addActionListener(this::searchButtonActionListener);
		// Starts at the default count of 5.
		nrForecasts = new NumberField(defaultNrForecasts, 1, 100, 1);
		searchButton.setPreferredSize(buttonSize);
		// Start and end choosers each get their own editor with a FIFTEEN_MINUTES time step model
		// and the given date format, and start at the default period's dates.
		SpinnerTimeStepDateModel startModel = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
		FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(startModel, dateFormat);
		// The chooser uses the date format's own pattern, so displayed and parsed dates follow the
		// dialog's format.
		startPeriod = new JDateChooser(null, null, dateFormat.toPattern(), startEditor) ;
		startPeriod.setDate(defaultSearchPeriod.getStartDate());
		SpinnerTimeStepDateModel endModel = new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES);
		FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(endModel, dateFormat);
		endPeriod = new JDateChooser(null, null, dateFormat.toPattern(), endEditor) ;
		endPeriod.setDate(defaultSearchPeriod.getEndDate());
		JPanel panel = new JPanel();
		SpringLayout springLayout = new SpringLayout();
		panel.setLayout(springLayout);
		// First row: period checkbox, its label, then start label, start chooser, end label and
		// end chooser, all aligned to the top of the period checkbox.
		springLayout.putConstraint(SpringLayout.WEST, periodCheckbox, 5,
				SpringLayout.WEST, panel);
		springLayout.putConstraint(SpringLayout.NORTH, periodCheckbox, 5,
				SpringLayout.NORTH, panel);
		springLayout.putConstraint(SpringLayout.WEST, searchPeriodLabel, 5,
				SpringLayout.EAST, periodCheckbox);
		springLayout.putConstraint(SpringLayout.NORTH, searchPeriodLabel, 5,
				SpringLayout.NORTH, periodCheckbox);
		// The start label begins right of the count label in the second row, so the start chooser
		// and the count field below it share a column.
		springLayout.putConstraint(SpringLayout.WEST, searchPeriodStartLabel, 5,
				SpringLayout.EAST, nrForecastLabel);
		springLayout.putConstraint(SpringLayout.NORTH, searchPeriodStartLabel, 5,
				SpringLayout.NORTH, periodCheckbox);
		springLayout.putConstraint(SpringLayout.WEST, startPeriod, 5,
				SpringLayout.EAST, searchPeriodStartLabel);
		springLayout.putConstraint(SpringLayout.NORTH, startPeriod, 5,
				SpringLayout.NORTH, periodCheckbox);
		springLayout.putConstraint(SpringLayout.WEST, searchPeriodEndLabel, 5,
				SpringLayout.EAST, startPeriod);
		springLayout.putConstraint(SpringLayout.NORTH, searchPeriodEndLabel, 5,
				SpringLayout.NORTH, periodCheckbox);
		springLayout.putConstraint(SpringLayout.WEST, endPeriod, 5,
				SpringLayout.EAST, searchPeriodEndLabel);
		springLayout.putConstraint(SpringLayout.NORTH, endPeriod, 5,
				SpringLayout.NORTH, periodCheckbox);
		springLayout.putConstraint(SpringLayout.WEST, searchPeriodLabel, 5,
				SpringLayout.EAST, periodCheckbox);
		springLayout.putConstraint(SpringLayout.NORTH, searchPeriodLabel, 5,
				SpringLayout.NORTH, periodCheckbox);
		// Second row: count checkbox and its label directly under the period checkbox.
		springLayout.putConstraint(SpringLayout.WEST, nrForecastCheckBox, 5,
				SpringLayout.WEST, panel);
		springLayout.putConstraint(SpringLayout.NORTH, nrForecastCheckBox, 5,
				SpringLayout.SOUTH, periodCheckbox);
		springLayout.putConstraint(SpringLayout.WEST, nrForecastLabel, 5,
				SpringLayout.EAST, nrForecastCheckBox);
		springLayout.putConstraint(SpringLayout.NORTH, nrForecastLabel, 5,
				SpringLayout.NORTH, nrForecastCheckBox);
		// The count field is placed after the start label's right edge, lining it up under the
		// start chooser.
		springLayout.putConstraint(SpringLayout.WEST, nrForecasts, 5,
				SpringLayout.EAST, searchPeriodStartLabel);
		springLayout.putConstraint(SpringLayout.NORTH, nrForecasts, 5,
				SpringLayout.NORTH, nrForecastCheckBox);
		// The search button sits at the right edge, its bottom aligned just above the bottom of
		// the persist checkbox in the last row.
		springLayout.putConstraint(SpringLayout.EAST, searchButton, -5,
				SpringLayout.EAST, panel);
		springLayout.putConstraint(SpringLayout.SOUTH, searchButton, -5,
				SpringLayout.SOUTH, persistSelectionCheckBox);

		// Third row: the historical-runs checkbox and its label under the count row.
		springLayout.putConstraint(SpringLayout.WEST, includeHistoricalRunCheckBox, 5,
				SpringLayout.WEST, panel);

		springLayout.putConstraint(SpringLayout.NORTH, includeHistoricalRunCheckBox, 5,
				SpringLayout.SOUTH, nrForecastCheckBox);

		springLayout.putConstraint(SpringLayout.WEST, periodLabel, 5,
				SpringLayout.EAST, includeHistoricalRunCheckBox);

		springLayout.putConstraint(SpringLayout.NORTH, periodLabel, 5,
				SpringLayout.NORTH, includeHistoricalRunCheckBox);

		// Fourth row: the persist checkbox and its label under the historical row.
		springLayout.putConstraint(SpringLayout.WEST, persistSelectionCheckBox, 5,
				SpringLayout.WEST, panel);
		springLayout.putConstraint(SpringLayout.NORTH, persistSelectionCheckBox, 5,
				SpringLayout.SOUTH, includeHistoricalRunCheckBox);

		springLayout.putConstraint(SpringLayout.WEST, persistLabel, 5,
				SpringLayout.EAST, persistSelectionCheckBox);
		springLayout.putConstraint(SpringLayout.NORTH, persistLabel, 5,
				SpringLayout.NORTH, persistSelectionCheckBox);
		// Every component named in the constraints is added here; SpringLayout places only
		// components that belong to the panel.
		panel.add(periodCheckbox);
		panel.add(searchPeriodLabel);
		panel.add(nrForecastCheckBox);
		panel.add(nrForecastLabel);
		panel.add(nrForecasts);
		panel.add(searchPeriodStartLabel);
		panel.add(startPeriod);
		panel.add(searchPeriodEndLabel);
		panel.add(endPeriod);
		panel.add(searchButton);
		panel.add(persistSelectionCheckBox);
		panel.add(persistLabel);

		panel.add(includeHistoricalRunCheckBox);
		panel.add(periodLabel);


		setLayout(new BorderLayout());
		// Fixed preferred height keeps the four rows visible when the dialog puts this panel in
		// its north slot.
		panel.setPreferredSize(new Dimension(200, 120));
		add(panel, BorderLayout.CENTER);
	}

}
