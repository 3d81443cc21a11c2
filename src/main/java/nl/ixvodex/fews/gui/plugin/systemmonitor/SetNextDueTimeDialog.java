/*
 * Modal-capable dialog that asks for a delay in hours and reports it back as milliseconds, or as a
 * count of repeat periods capped by a maximum number of runs. OK parses the text field and closes
 * the dialog, while the close button or Cancel sets the cancelled flag. Callers read isCancelled
 * and then getMillis or getNumberOfRuns after the dialog closes.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.util.swing.JButtonPanel;

public class SetNextDueTimeDialog extends JDialog
{
	private JTextField cmbHours;

	private double delayInHours;

	private boolean cancel;

	/**
	 * Static, so every instance shares it, and the constructor that takes a maximum overwrites it
	 * for all later dialogs.
	 */
	private static int maxNumberOfRuns = 0;

	private ActionListener okButtonActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Text that is not a number makes Double.valueOf throw NumberFormatException, so
			// cancel and delayInHours keep their values and the dialog stays open.
			delayInHours = Double.valueOf(cmbHours.getText());
			cancel = false;
			dispose();
		}
	};

	private WindowAdapter windowListener = new WindowAdapter()
	{
		public void windowClosing(WindowEvent e)
		{
			cancel = true;
			dispose();
		}
	};

	public SetNextDueTimeDialog(JDialog owner, boolean modal, int maxNrRuns)
	{
		super(owner, modal);
		maxNumberOfRuns = maxNrRuns;
		init();
	}

	public SetNextDueTimeDialog(JDialog owner, boolean modal)
	{
		super(owner, modal);
		init();
	}

	public SetNextDueTimeDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		init();
	}

	/**
	 * Maximum number of runs of the selected task's workflow; 0 (not configured) means no limit.
	 */
	public static void setMaxNumberOfRuns(int maxNrRuns)
	{
		maxNumberOfRuns = maxNrRuns;
	}

	private void init()
	{
		setTitle(SystemMonitorDialog.getLanguage().getString("SetTimesDialog.Title"));
		JPanel timePanel = new JPanel();
		FlowLayout mgr = new FlowLayout();
		mgr.setAlignment(FlowLayout.LEFT);
		timePanel.setLayout(mgr);
		JLabel startLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("SetTimesDialog.startLabel"));
		startLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("SetTimesDialog.startLabel"));

		JLabel endLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("SetTimesDialog.endLabel"));

		cmbHours = new JTextField("0");
		startLabel.setLabelFor(cmbHours);

		cmbHours.setPreferredSize(new Dimension(40, 20));

		timePanel.add(startLabel);
		timePanel.add(cmbHours);
		timePanel.add(endLabel);

		JButtonPanel okCancelButtonPanel = new JButtonPanel(getRootPane());
		okCancelButtonPanel.addOkButton(okButtonActionListener);
		okCancelButtonPanel.addCancelButton(windowListener);

		getContentPane().add(timePanel, BorderLayout.CENTER);
		getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);
		addWindowListener(windowListener);

		this.setResizable(false);
		pack();
	}


	public boolean isCancelled()
	{
		return cancel;
	}

	public long getMillis()
	{
		// Hours to milliseconds: 2.5 hours gives 2.5 × 3,600,000 = 9,000,000.
		return (long)( delayInHours * (3600 * 1000));
	}

	/**
	 * The delay as a number of repeat periods, rounded up (1.5 h with a repeat of 1 h gives 2), and
	 * at most the workflow's maximum number of runs when one is set.
	 */
	public int getNumberOfRuns(long repeatTimeMillis)
	{
		// A repeat time of zero or less gives 0 runs instead of dividing by zero. With the cap, a
		// 10 hour delay, a 1 hour repeat and a maximum of 4 gives 4.
		if (repeatTimeMillis <= 0) return 0;
		long runs = (long) Math.ceil((double) getMillis() / repeatTimeMillis);
		if (maxNumberOfRuns > 0 && runs > maxNumberOfRuns) runs = maxNumberOfRuns;
		return (int) runs;
	}
}
