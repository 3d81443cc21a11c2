/*
 * Lets the user type a lower and an upper bound for a value axis and returns them as a Range. The
 * caller constructs it with the current range, shows it, and then reads getRange. That gives a new
 * Range after a valid OK, null after Cancel, and the initial range if the window is closed with
 * neither button.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.NumberField;

import org.jfree.data.Range;

/**
 * Dialog to set the minimum and maximum value of a value axis.
 * If min value >= max value a warning is shown and the dialog stays open.
 *
 */
class ValueAxisRangeDialog extends JDisposableDialog {
    private final NumberField minNumberField;
    private final NumberField maxNumberField;
    /**
     * Starts as the initial range and is replaced only by the two button handlers.
     */
    private Range range;

    /**
     * Create new dialog
     * @param parent The parent frame
     * @param range The initial range
     */
    ValueAxisRangeDialog(JFrame parent, Range range) {
        super(parent, true);
        this.range = range;
        // Both fields start from the initial bounds and take the same remaining arguments.
        this.minNumberField = new NumberField(range.getLowerBound(), -999999.0, 999999.0, 1.0);
        this.maxNumberField = new NumberField(range.getUpperBound(), -999999.0, 999999.0, 1.0);

        init();

        this.pack();
        this.setResizable(true);
        // Centering is skipped when there is no parent to center on.
        if (parent != null)
            WindowUtils.centerToOwner(this);
    }


    private void init() {

        this.setTitle(Messages.get("ChartPanelPlus.ZoomToRange"));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final JPanel minMaxPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        minMaxPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("ChartPanelPlus.EnterMinMax")));
        minMaxPanel.add(new JLabel("min"));
        minMaxPanel.add(minNumberField);
        minMaxPanel.add(new JLabel("max"));
        minMaxPanel.add(maxNumberField);

        final JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
        buttonPanel.addOkButton(this::okButtonActionListener);
        buttonPanel.addCancelButton(this::cancelButtonActionListener);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(minMaxPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void cancelButtonActionListener(final ActionEvent e) {
        // Null tells the caller that no new range was chosen.
        range = null;
        this.dispose();
    }

    private void okButtonActionListener(final ActionEvent e) {
        double min = minNumberField.getDoubleNumber();
        double max = maxNumberField.getDoubleNumber();
        //Protect against invalid values
        if (min >= max) {
            JOptionPane.showMessageDialog(this.getOwner(), Messages.get("ChartPanelPlus.MinLessThanMax"), Messages.get("ChartPanelPlus.ZoomToRange"), JOptionPane.WARNING_MESSAGE);
        } else {
            range = new Range(min, max);
            this.dispose();
        }
    }

    /**
     * Return new  min, max range or null if cancelled
     */
    Range getRange() {
        // Read this after the dialog has closed, once a button handler has set the final value.
        return this.range;
    }
}
