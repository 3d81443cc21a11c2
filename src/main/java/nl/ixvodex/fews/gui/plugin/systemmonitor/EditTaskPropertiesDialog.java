/*
 * A dialog that edits a time step, shown to the user in whole minutes and kept and returned in
 * milliseconds. After it closes, the caller reads isCancelled to tell OK from closing the window
 * and getTimeStep for the value.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.util.swing.JButtonPanel;

public class EditTaskPropertiesDialog extends JDialog {
    private JTextField cmbStep;
    private boolean cancel;
    /**
     * Holds milliseconds; OK overwrites it with the entered minutes converted back, and it keeps
     * the constructor's value otherwise.
     */
    private long timeStep;

    public EditTaskPropertiesDialog(JDialog owner, boolean modal, long timeStep) {
        super(owner, modal);
        this.timeStep = timeStep;
        init();
    }

    private void init() {
        setTitle(SystemMonitorDialog.getLanguage().getString("EditTaskPropertiesDialog.Title"));
        JPanel timePanel = new JPanel();
        FlowLayout mgr = new FlowLayout();
        mgr.setAlignment(FlowLayout.LEFT);
        timePanel.setLayout(mgr);
        JLabel startLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("EditTaskPropertiesDialog.startLabel"));
        startLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("EditTaskPropertiesDialog.startLabel"));
        JLabel endLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("EditTaskPropertiesDialog.endLabel"));

        // Integer division truncates to whole minutes: 3600000 ms shows as "60", and 90000 ms
        // shows as "1".
        String stepLabel = Long.toString(timeStep/(1000*60));
        this.cmbStep = new JTextField(stepLabel);
        this.cmbStep.setPreferredSize(new Dimension(40, 20));
        startLabel.setLabelFor(this.cmbStep);

        timePanel.add(startLabel);
        timePanel.add(this.cmbStep);
        timePanel.add(endLabel);

        JButtonPanel okCancelButtonPanel = new JButtonPanel(getRootPane());
        okCancelButtonPanel.addOkButton(this.okButtonActionListener);
        okCancelButtonPanel.addCancelButton(this.windowListener);

        getContentPane().add(timePanel, BorderLayout.CENTER);
        getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);
        // The same adapter serves the cancel button and the window's close box, so both mark the
        // dialog cancelled.
        addWindowListener(this.windowListener);
        setResizable(false);
        pack();
    }

    private ActionListener okButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Converts minutes back to milliseconds, so "60" becomes 3600000. Text that is not a
            // whole number makes Long.valueOf throw before anything is assigned, so the dialog
            // stays open with its old values.
            timeStep = 1000L*60*Long.valueOf(cmbStep.getText()).longValue();
            cancel = false;
            dispose();
        }
    };

    private WindowAdapter windowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            cancel = true;
            dispose();
        }
    };

    /**
     * Stays false if OK was used, and is also false before the dialog has been closed at all.
     */
    public boolean isCancelled() {
        return this.cancel;
    }

    public long getTimeStep() {
        return this.timeStep;
    }

}
