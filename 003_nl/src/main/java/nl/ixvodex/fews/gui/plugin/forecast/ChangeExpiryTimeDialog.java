/*
 * Modal dialog that lets the user pick a new expiry time for a forecast, starting from its current
 * expiry time. The constructor builds the layout once. showDialog blocks while the dialog is
 * visible, because the dialog is modal, and returns the value that apply or cancel left in
 * returnValue. The date chooser steps through times by the given time step and uses the given date
 * format. A result of null means the user cancelled or closed the dialog without applying.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.toedter.calendar.JDateChooser;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class ChangeExpiryTimeDialog extends JDisposableDialog {

    /**
     * Created in createGUI and read by getNewExpiryTime when Apply is pressed.
     */
    private JDateChooser dateTimeChooser = null;
    /**
     * Result handed back by showDialog: epoch milliseconds on apply, null otherwise.
     */
    private Long returnValue = null;

    /**
     * The third argument to super makes the dialog modal, which showDialog relies on to block
     * until the user answers.
     */
    public ChangeExpiryTimeDialog(Dialog parent, TimeStep timeStep, FastDateFormat dateFormat, long expiryTime) {
        super(parent, Messages.get("ChangeExpiryTimeDialog.ChangeExpiryTime"), true);
        setIconImage(IconUtils.getIcon(ChangeExpiryTimeDialog.class, "icons", "fewslogo.png").getImage());
        createGUI(timeStep, dateFormat, expiryTime);
        setLocationRelativeTo(parent);
    }

    public Long showDialog() {
        // Reset before showing so a reused dialog never returns the answer from an earlier
        // showing; closing the window without Apply leaves it null.
        returnValue = null;
        setVisible(true);
        return returnValue;
    }

    /**
     * Stores the chosen time first, then hides the dialog, which releases the blocked showDialog
     * call.
     */
    private void apply() {
        returnValue = Long.valueOf(getNewExpiryTime());
        setVisible(false);
    }

    /**
     * Clears the result and hides the dialog, so showDialog returns null.
     */
    private void cancel() {
        returnValue = null;
        setVisible(false);
    }

    /**
     * Reads the chooser's current date as epoch milliseconds.
     */
    private long getNewExpiryTime() {
        Date date = dateTimeChooser.getDate();
        return date.getTime();
    }

    /**
     * Lays out a label with the current expiry time, the date chooser, and right-aligned Apply and
     * Cancel buttons.
     */
    private void createGUI(TimeStep timeStep, FastDateFormat dateFormat, long expiryTime) {
    	// create main panel
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.PAGE_AXIS));


    	// create date time panel
        JPanel dateTimePanel = new JPanel();
        dateTimePanel.setLayout(new BoxLayout(dateTimePanel, BoxLayout.LINE_AXIS));
        dateTimePanel.setBorder(new EmptyBorder(15, 10, 10, 10));

        // The label shows the current expiry time in the same format the chooser uses, e.g. "from
        // <old time> to" before the chooser.
        JLabel label = MnemonicUtils.createLabel(Messages.get("ChangeExpiryTimeDialog.ChangeExpiryTimeFrom") + "  " + dateFormat.format(expiryTime) + "  " + Messages.get("ChangeExpiryTimeDialog.To") + "  ");
        label.setHorizontalAlignment(JLabel.LEFT);
        dateTimePanel.add(label);

        // The spinner model uses the given time step to advance through times, and the editor
        // shows them in the given date format.
        FewsSpinnerDateEditor spinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
        // Starts the chooser at the current expiry time and uses the format's pattern for its text
        // field.
        dateTimeChooser = new JDateChooser(null, new Date(expiryTime), dateFormat.toPattern(), spinnerDateEditor);
        dateTimePanel.add(dateTimeChooser);

        dialogPanel.add(dateTimePanel);


    	// create button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JButton okButton = MnemonicUtils.createButton(Messages.get("ChangeExpiryTimeDialog.Apply"));
        // Button actions go through ActionListenerDecorator before reaching apply and cancel.
        okButton.addActionListener(new ActionListenerDecorator(event -> apply()));
        buttonPanel.add(okButton);

        JButton cancelButton = MnemonicUtils.createButton(Messages.get("ChangeExpiryTimeDialog.Cancel"));
        cancelButton.addActionListener(new ActionListenerDecorator(event -> cancel()));
        buttonPanel.add(cancelButton);

        dialogPanel.add(buttonPanel);


        getContentPane().add(dialogPanel);
        // pack sizes the dialog to its contents before it is fixed at that size.
        pack();
        setResizable(false);
    }

}
