/*
 * Modal-style editor in which the user picks a time shift from a TimeShiftPanel. OK reads the
 * shift in milliseconds and, when a base shift has been set, accepts it only if it is a whole
 * multiple of that base. An accepted value is stored and the dialog disposed; otherwise a warning
 * lists the required step. Cancel resets the shift to 0 and disposes. setBaseTimeShiftMillis has
 * to be called after construction because the panel is created by init().
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeShiftPanel;
import nl.ixvodex.util.TimeUnit;

public class TimeShiftEditorDialog extends JDialog {

	private static Messages messages = Messages.initLanguage(TimeShiftEditorDialog.class.getPackage().getName(), "messages");
	/**
	 * Result read through getTimeShiftMillis; stays 0 unless OK accepts a value, and Cancel sets
	 * it back to 0.
	 */
	private long timeShift = 0;
	private TimeShiftPanel timeShiftPanel;
	/**
	 * 0 means no base is set and every shift is accepted.
	 */
	private long baseTimeShift = 0;

	public TimeShiftEditorDialog(final Frame owner) {
		super(owner);
		init();
	}

	private void init() {
		setTitle(messages.getString("timeshift.editor"));
		setResizable(false);
		setContentPane(getJContentPane());
		pack();
	}

	private JPanel getJContentPane() {
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		jContentPane.add(getOptionsPanel(), BorderLayout.CENTER);
		return jContentPane;
	}

	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		buttonPanel.add(getHelpButton());
		return buttonPanel;
	}

	private JButton getOkButton() {
		JButton okButton;
		okButton = new JButton();
		okButton.setText(messages.getString("Global.OK"));
		okButton.addActionListener(new ActionListener(){
         public void actionPerformed(final ActionEvent e) {
        	 long shift = timeShiftPanel.getTimeShiftMillis();
        	 String message = checkValue(shift);
        	 if (message == null) {
        		 timeShift = shift;
        		 dispose();
        	 } else
        		 JOptionPane.showMessageDialog(TimeShiftEditorDialog.this,
        		     message,
        		     messages.getString("timeShift.incorrectSelection"),
        		     JOptionPane.WARNING_MESSAGE);
         }
		});
		return okButton;
	}

	/**
	 * Returns null when the shift is acceptable, else the warning text. With base 3600000, 7200000
	 * passes, while 5400000 leaves remainder 1800000 and is rejected. The message shows the base
	 * divided by its largest unit's millis, followed by that unit's name.
	 */
	private String checkValue(final long timeShift) {
		if (baseTimeShift == 0)
			return null;
		if (timeShift % baseTimeShift == 0)
			return null;
		TimeUnit largestUnit = TimeUnit.getLargestUnit(baseTimeShift, null);
		return messages.getString("timeShift.multipleOf") +
		    " " + (int)(baseTimeShift / largestUnit.getMillis()) +" " + largestUnit.getName();
	}

	private JButton getHelpButton() {
		JButton okButton;
		okButton = new JButton();
		okButton.setText(messages.getString("Global.Help"));
		okButton.addActionListener(FewsGuiUtil.createHelpTopicListener(
			this,
			4,
			"Shift Values in Time"));
		return okButton;
	}

	private JButton getCancelButton() {
		JButton cancelButton;
		cancelButton = new JButton();
		cancelButton.setText(messages.getString("Global.Cancel"));
		cancelButton.addActionListener(new ActionListener(){
         public void actionPerformed(final ActionEvent e) {
        	 timeShift = 0;
        	 dispose();
         }
		});
		return cancelButton;
	}

	private JPanel getOptionsPanel() {
		timeShiftPanel = new TimeShiftPanel(messages.getString("timeshift.label") + ":");
		return timeShiftPanel;
	}

	public long getTimeShiftMillis() {
		return timeShift;
	}

	/**
	 * When TimeUnit finds no largest unit, nothing is changed and the base stays as it was.
	 * Otherwise the panel is preset to the base expressed as a multiplier of that unit.
	 */
	public void setBaseTimeShiftMillis(final long timeShift) {
		TimeUnit largestUnit = TimeUnit.getLargestUnit(timeShift, null);
		if (largestUnit == null)
			return;
		baseTimeShift = timeShift;
		timeShiftPanel.setMultiplier((int)(timeShift / largestUnit.getMillis()));
		timeShiftPanel.setSelectedItem(largestUnit);
	}
}
