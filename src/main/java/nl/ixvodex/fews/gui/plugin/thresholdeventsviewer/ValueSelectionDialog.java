/*
 * Small dialog that asks for a comparison operator ('=', '>' or '<') and a number. OK calls the
 * apply listener and closes with isCanceled false. Cancel or closing the window closes with
 * isCanceled true. Apply calls the listener without closing, so a caller can read getOperator and
 * getValue while the dialog stays open.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class ValueSelectionDialog extends JDisposableDialog {

    /**
     * Optional listener. apply invokes it with this dialog as the event source and "apply" as the
     * command.
     */
    private ActionListener applyListener = null;
    private NumberField valueField = null;
    private JComboBox<Character> operatorComboBox = null;
    /**
     * Starts true, so any way of closing other than OK reports canceled.
     */
    private boolean canceled = true;

    public ValueSelectionDialog(Frame frame, boolean modal) {
        super(frame, modal);
        init();
    }

    /**
     * apply always returns true, so OK closes the dialog whenever the listener returns normally.
     * If the listener throws, canceled stays true and the dialog stays open.
     */
    private void okButtonActionListener(ActionEvent event) {
        if (!apply()) return;
        canceled = false;
        dispose();
    }

    /**
     * Shared by the window-close adapter and the Cancel button.
     */
    private void windowClosingAndCancelButtonListener(WindowEvent event) {
        canceled = true;
        dispose();
    }

    private boolean apply() {
        if (applyListener != null) {
            applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
        }
        return true;
    }

    private void windowClosingListener(WindowEvent event) {
        canceled = true;
        dispose();
    }

    private void init() {
        setTitle(Messages.get("ValueSelectionDialog.Title"));
        // Closing goes through the listeners, so canceled is set before the dialog is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this::windowClosingAndCancelButtonListener));

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(getSelectionPanel(), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        JButtonPanel standardButtonPanel = new JButtonPanel(getRootPane());
        standardButtonPanel.addOkButton(this::okButtonActionListener);
        standardButtonPanel.addCancelButton(new WindowClosingAdapter(this::windowClosingAndCancelButtonListener));
        standardButtonPanel.addApplyButton(event -> apply());
        standardButtonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        contentPanel.add(standardButtonPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this::windowClosingListener));

        setResizable(false);
        // Packing before centring makes the owner-centred position use the final size.
        pack();
        WindowUtils.centerToOwner(this);
    }

    private JPanel getSelectionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JLabel topLabel = MnemonicUtils.createLabel(Messages.get("ValueSelectionDialog.SelectValue"));
        topLabel.setBorder(new EmptyBorder(5, 5, 0, 5));

        JLabel operatorLabel = MnemonicUtils.createLabel(Messages.get("ValueSelectionDialog.Value"));
        valueField = new NumberField();
        // The three offered operators; index 0 makes '=' the default.
        operatorComboBox = new JComboBox<>(new Character[]{'=', '>', '<'});
        operatorComboBox.setSelectedIndex(0);
        // The Value label's mnemonic moves focus to the operator box, not to the number field.
        operatorLabel.setLabelFor(operatorComboBox);

        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        // A single row of label, operator box and number field. Only the number field stretches
        // horizontally; the others keep their preferred size at the line end of their cells.
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        valuePanel.add(operatorLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        valuePanel.add(operatorComboBox, constraints);
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        valuePanel.add(valueField, constraints);

        panel.add(SwingUtils.alignVertical(topLabel, valuePanel), BorderLayout.CENTER);
        return panel;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Narrows the field's double to float, so precision beyond float's is lost.
     */
    public float getValue() {
        return (float)valueField.getDoubleNumber();
    }

    public void setValue(float value) {
        valueField.setValue(value);
    }

    /**
     * The combo box is not made editable, so the selection is always one of the three offered
     * characters.
     */
    public char getOperator() {
        return (Character)operatorComboBox.getSelectedItem();
    }

    public ActionListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }
}
