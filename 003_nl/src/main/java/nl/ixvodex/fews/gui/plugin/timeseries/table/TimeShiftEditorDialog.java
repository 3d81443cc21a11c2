/*
 * Lets the user choose a time shift as a multiplier of a time unit in a TimeShiftPanel and hands
 * the accepted shift, in milliseconds, back through getTimeShiftMillis. The constructor builds the
 * panel, so setBaseTimeShiftMillis may be called after construction to preset the panel and to
 * require multiples of a base step. OK checks the panel value against that base step, and it
 * stores the value and closes only when the check passes. Cancel stores zero and closes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

/**
 * Editor dialog for shifting values in time.
 */
public class TimeShiftEditorDialog extends JDisposableDialog {

    /**
     * Result read by the caller once the dialog closes: an accepted shift after OK, zero after
     * Cancel, and zero if neither button has been pressed.
     */
    private long timeShift = 0;
    private TimeShiftPanel timeShiftPanel;
    /**
     * Step that accepted shifts must be a multiple of; zero means any shift is allowed. Only
     * setBaseTimeShiftMillis sets it.
     */
    private long baseTimeShift = 0;

    public TimeShiftEditorDialog(Frame parent) {
        super(parent);
        init();
    }

    private void init() {
        setTitle(Messages.get("timeshift.editor"));

        setResizable(false);
        setContentPane(getJContentPane());
        pack();
    }

    /**
     * Building the options panel here assigns timeShiftPanel, which the OK handler and
     * setBaseTimeShiftMillis both depend on.
     */
    private JPanel getJContentPane() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(getButtonPanel(), BorderLayout.SOUTH);
        contentPane.add(getOptionsPanel(), BorderLayout.CENTER);
        return contentPane;
    }

    private JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(getOkButton());
        buttonPanel.add(getCancelButton());
        buttonPanel.add(getHelpButton());
        return buttonPanel;
    }

    private JButton getOkButton() {
        JButton okButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(okButton, Messages.get("Global.OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The field is only set once validation accepts the value, so a rejected value is
                // never held here.
                long value = timeShiftPanel.getTimeShiftMillis();

                // A null message means the value passed; any other result is the text to show the
                // user.
                String sMessage = checkValue(value);
                if (sMessage == null) {
                    timeShift = value;
                    dispose();
                }
                else {
                    JOptionPane.showMessageDialog(
                            TimeShiftEditorDialog.this,
                            sMessage,
                            Messages.get("timeShift.incorrectSelection"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        return okButton;
    }

    /**
     * Returns null when timeShift is a whole multiple of baseTimeShift, and otherwise a message
     * naming the base step. Example: with a base of 6 hours (21,600,000 ms), 12 hours passes
     * because 43,200,000 % 21,600,000 == 0, while 9 hours fails. Negative multiples also pass.
     */
    private String checkValue(long timeShift) {
        if (baseTimeShift == 0) {
            // General option, no specific limitations
            return null;
        }
        else {
            if ((timeShift % baseTimeShift) == 0) {
                return null;
            }
            else {
                // Expresses the base step in its largest dividing unit. If that unit is the hour,
                // a 6-hour base is reported as 6 followed by the hour unit's name.
                TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(baseTimeShift, null);
                return Messages.get("timeShift.multipleOf") + " "
                        + String.valueOf(baseTimeShift / largestTimeUnit.getMillis())
                        + " " + largestTimeUnit.getName();
            }
        }
    }

    private JButton getHelpButton() {
        JButton helpButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(helpButton, Messages.get("Global.Help"));
        helpButton.addActionListener(FewsGuiUtil.createHelpTopicListener(
                this, 4, "Shift Values in Time"));
        return helpButton;
    }

    private JButton getCancelButton() {
        JButton cancelButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("Global.Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Zero tells the caller that no shift should be applied.
                timeShift = 0;
                dispose();
            }
        });
        return cancelButton;
    }

    private JPanel getOptionsPanel() {
        timeShiftPanel = new TimeShiftPanel(Messages.get("timeshift.label") + ":");

        return timeShiftPanel;
    }

    public long getTimeShiftMillis() {
        return timeShift;
    }

    /**
     * Presets the panel to the base step and turns on multiple-of validation. If
     * TimeUnit.getLargestUnit finds no unit, the method returns early, so both the panel and the
     * previous base are left unchanged.
     */
    public void setBaseTimeShiftMillis(long baseTimeShift) {
        // initialize with largest time unit dividing given shift
        TimeUnit timeUnit = TimeUnit.getLargestUnit(baseTimeShift, null);
        if (timeUnit == null) {
            return;
        }

        this.baseTimeShift = baseTimeShift;
        // The quotient is exact because the unit divides the base step. It is narrowed to int to
        // match the multiplier field.
        timeShiftPanel.setMultiplier((int)(baseTimeShift / timeUnit.getMillis()));
        timeShiftPanel.setSelectedItem(timeUnit);
    }
}
