/*
 * Small dialog that asks for a delay in hours in a text field and hands it back in milliseconds.
 * OK parses the field, clears the cancel flag and disposes the dialog, while closing the window
 * sets the flag and disposes. After the dialog closes, the caller checks isCancelled() and, if it
 * is false, reads getMillis().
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

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class SetNextDueTimeDialog extends JDisposableDialog {
    private JTextField cmbHours;

    /**
     * Both fields keep their defaults, 0 and false, until OK or a window close sets them, so
     * getMillis() returns 0 before OK is pressed.
     */
    private double delayInHours;
    private boolean cancel;

    private ActionListener okButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {

            // The text is parsed using the decimal separator TextUtils reports, so input such as
            // 1.5 or 1,5 is read according to that separator.
            delayInHours = TextUtils.parseDouble(cmbHours.getText(), TextUtils.getDecimalSeparator());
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

    public SetNextDueTimeDialog(JDialog dialog, boolean modal, int dummy) {
        super(dialog, modal);
        init();
    }

    public SetNextDueTimeDialog(JDialog dialog, boolean modal) {
        super(dialog, modal);
        init();
    }

    private void init() {

        setTitle(Messages.get("SetTimesDialog.Title"));
        setIconImages(FewsIcons.getFewsIcons());

        JPanel panel = new JPanel();
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        panel.setLayout(layout);

        JLabel startLabel = MnemonicUtils.createLabel(Messages.get("SetTimesDialog.startLabel"));
        JLabel endLabel = MnemonicUtils.createLabel(Messages.get("SetTimesDialog.endLabel"));
        cmbHours = new JTextField("0");
        startLabel.setLabelFor(cmbHours);
        cmbHours.setPreferredSize(new Dimension(40, 20));
        panel.add(startLabel);
        panel.add(cmbHours);
        panel.add(endLabel);

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(okButtonActionListener);
        buttonPanel.addCancelButton(windowListener);

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(windowListener);
        setResizable(false);
        pack();
    }

    public boolean isCancelled() {
        return cancel;
    }

    public long getMillis() {
        // Hours are converted to milliseconds and the cast drops any fraction. For example, 1.5 h
        // gives 1.5 × 3,600,000 = 5,400,000 ms, and 0.0001 h gives 360 ms.
        return (long)(delayInHours*60*60*1000);
    }
}
