/*
 * Shows a dialog where the user edits a task's repeat interval in minutes and, if the task has a
 * bounded end, the time until which it repeats. The constructor stores the interval in
 * milliseconds and the end time, then builds the layout. OK converts the typed minutes back to
 * milliseconds and clears the cancel flag. The Cancel button and the window close box both set the
 * flag instead. After the dialog is disposed, callers read isCancelled, getTimeStep and
 * getRepeatUntilTime.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class EditTaskPropertiesDialog extends JDisposableDialog
{
	private JTextField          cmbStep;
	/**
	 * Set to false only by OK and to true only by Cancel or closing the window, so callers should
	 * check it before trusting getTimeStep.
	 */
	private boolean             cancel;
	private long                timeStep;
	private long				repeatUntilTime;
	private FastDateFormat dateFormat;
	DateField periodEndTextField;
	
	private void okButtonActionListener(ActionEvent e)
	{
		// Converts the typed minutes to milliseconds, e.g. "15" becomes 15 * 60 * 1000 = 900000.
		// Text that is not a whole number makes parseLong throw before cancel or dispose run, so
		// the dialog stays open.
		timeStep = Long.parseLong(cmbStep.getText()) * 60 * 1000;
		cancel = false;
		dispose();
	}
	
	private void windowClosingListener(WindowEvent e)
	{
		cancel = true;
		dispose();
	}
	
	public EditTaskPropertiesDialog(JDialog parent, boolean modal, long timeStep, long repeatUntilTime, FastDateFormat dateFormat)
	{
		super(parent, modal);
		this.timeStep = timeStep;
		this.repeatUntilTime = repeatUntilTime;
		this.dateFormat = dateFormat;
		init();
	}
	
	private void init()
	{
		setTitle(Messages.get("EditTaskPropertiesDialog.Title"));
		setIconImages(FewsIcons.getFewsIcons());
		JPanel  maindPanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		maindPanel.setLayout(gridBagLayout);
		JLabel    lblStart = MnemonicUtils.createLabel(Messages.get("EditTaskPropertiesDialog.startLabel"));
		JLabel lblEnd = MnemonicUtils.createLabel(Messages.get("EditTaskPropertiesDialog.endLabel"));
		// Shows the stored milliseconds as whole minutes using integer division, e.g. 3600000
		// gives "60" and 90000 gives "1", so any seconds part is dropped when OK is pressed.
		String start = Long.toString(timeStep/(60*1000));
		cmbStep = new JTextField(start);
		lblStart.setLabelFor(cmbStep);
		cmbStep.setPreferredSize(new Dimension(40, 20));
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipadx = 10;
		maindPanel.add(lblStart, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		maindPanel.add(cmbStep, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		maindPanel.add(lblEnd, gridBagConstraints);	
		// Long.MIN_VALUE and Long.MAX_VALUE mean the task has no bounded end. In that case no
		// end-date field is created, periodEndTextField stays null, and getRepeatUntilTime returns
		// the value passed in.
		if(repeatUntilTime != Long.MIN_VALUE && repeatUntilTime != Long.MAX_VALUE)
		{
			periodEndTextField = new DateField();
			periodEndTextField.setTime(repeatUntilTime);
			periodEndTextField.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
			periodEndTextField.setMinimumSize(new Dimension(63, 21));
			JLabel labelPeriod = new JLabel();
			MnemonicUtils.setTextAndMnemonic(labelPeriod, Messages.get("EditTaskPropertiesDialog.endScheduledTaskLabel"));
			labelPeriod.setLabelFor(periodEndTextField);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.ipady = 10;
			maindPanel.add(labelPeriod, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			// Lets the date field span grid columns 1 and 2, below the interval field and the end
			// label.
			gridBagConstraints.gridwidth=2;
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.ipady = 10;
			maindPanel.add(periodEndTextField, gridBagConstraints);
		}
		JButtonPanel    buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(this::okButtonActionListener);
		// Cancel goes through the same handler as the window close box, so both paths set cancel
		// and dispose the dialog.
		buttonPanel.addCancelButton(new WindowClosingAdapter(event -> windowClosingListener(((WindowEvent) event))));
		getContentPane().add(maindPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowClosingAdapter(event -> windowClosingListener(((WindowEvent) event))));		
		setResizable(false);
		pack();
		SwingUtils.ensureTitleFits(this);
	}
	
	public boolean isCancelled()
	{
		return this.cancel;
	}
	
	public long getTimeStep()
	{
		return this.timeStep;
	}
	
	/**
	 * Returns the edited date when the end field was shown, otherwise the unchanged constructor
	 * value.
	 */
	public long getRepeatUntilTime()
	{
		if(periodEndTextField != null)
		{
			return periodEndTextField.getTime();
		}
		return repeatUntilTime;
	}
	
}
