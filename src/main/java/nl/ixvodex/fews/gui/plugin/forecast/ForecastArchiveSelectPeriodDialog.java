/*
 * Lets the user pick a start and end time as a Period. init builds two date choosers with
 * five-minute spinner editors, prefilled from the given period, and then centres and shows the
 * dialog. OK stores the new period and OK_OPTION, Cancel stores CANCEL_OPTION, and the caller
 * reads getOption and getPeriod afterwards.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ForecastArchiveSelectPeriodDialog extends JDisposableDialog
{
	private SimpleDateFormat dateFormat;
	private FewsEnvironment environment;
	/**
	 * Stays CLOSED_OPTION, with period still null, if the dialog is closed without pressing either
	 * button.
	 */
	private int option = JOptionPane.CLOSED_OPTION;
	private Period period;

	public ForecastArchiveSelectPeriodDialog(Frame parent, boolean modal, FewsEnvironment environment)
	{
		super(parent, modal);
		// The environment's format must be a SimpleDateFormat, because its pattern is needed for
		// the choosers; any other DateFormat throws a ClassCastException.
		this.dateFormat = (SimpleDateFormat) environment.getDateFormat();
		this.environment = environment;
	}

	public int getOption()
	{
		return option;
	}

	public Period getPeriod()
	{
		return period;
	}

	/**
	 * Must be called after the constructor; it builds the whole content and finishes by centering
	 * and showing the dialog.
	 */
	public void init(Period period)
	{
		setTitle(Messages.get("ForecastArchiveSelectPeriodDialog.Title"));
		final SimpleEquidistantTimeStep step = SimpleEquidistantTimeStep.FIVE_MINUTES;
		final FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), dateFormat);
		final FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(step), dateFormat);
		// The same pattern is given to the chooser and its spinner editor so both show dates
		// alike.
		JDateChooser endTime = new JDateChooser(null, null, dateFormat.toPattern(), endEditor);
		endTime.setDateFormatString(dateFormat.toPattern());
		endTime.setDate(period.getEndDate());

		JDateChooser startTime = new JDateChooser(null, null, dateFormat.toPattern(), startEditor);
		startTime.setDateFormatString(dateFormat.toPattern());
		startTime.setDate(period.getStartDate());

		JLabel startTimeLabel = MnemonicUtils.createLabel(Messages.get("ForecastArchiveSelectPeriodDialog.StartTime"));
		JLabel endTimeLabel = MnemonicUtils.createLabel(Messages.get("ForecastArchiveSelectPeriodDialog.EndTime"));
		JPanel timePanl = new JPanel();
		timePanl.setLayout(new FlowLayout());
		timePanl.add(startTimeLabel);
		timePanl.add(startTime);
		timePanl.add(endTimeLabel);
		timePanl.add(endTime);
		setLayout(new java.awt.BorderLayout());
		add(timePanl, BorderLayout.CENTER);
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(e ->
		{
			option = JOptionPane.OK_OPTION;
			// Builds the period from the two chosen dates in epoch milliseconds, start first.
			this.period = new Period(startTime.getDate().getTime(), endTime.getDate().getTime());
			dispose();
		});
		buttonPanel.addCancelButton(e ->
		{
			option = JOptionPane.CANCEL_OPTION;
			dispose();
		});
		add(buttonPanel, BorderLayout.SOUTH);
		// Showing happens last, after all components and buttons have been added.
		FewsDialogUtil.centerAndShow(this);
	}
}
