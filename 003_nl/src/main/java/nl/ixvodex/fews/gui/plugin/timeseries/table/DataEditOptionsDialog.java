/*
 * Lets the user enter a positive whole-number gap size and records whether OK or Cancel closed the
 * dialog. The constructors build the panels lazily through the get methods and then put the
 * starting gap into the text field. From then on, every edit of the field re-parses it into intGap
 * and enables OK only for a number above zero. Callers read isOkPressed, isCancelPressed and
 * getIntGap after the dialog has been disposed.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

/**
 * Dialog to set the maximum gap size used when filling missing and unreliable values.
 */
public class DataEditOptionsDialog extends JDisposableDialog {
    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel optionsPanel = null;
    private JLabel intGapLabel = null;
    private JTextField intGapTextField = null;

    /**
     * Starting gap for the no-argument constructor. The second constructor overwrites it, and so
     * does each successful parse of the field.
     */
    private int intGap = 80;
    /**
     * Set to true only by the OK button, so any other way of closing leaves it false.
     */
    private boolean okPressed = false;
    /**
     * This flag starts as true, so closing the dialog without a button also reads as cancelled;
     * the OK button resets it.
     */
    private boolean cancelPressed = true;

    /**
     * This is the default constructor
     */
    public DataEditOptionsDialog() {
        super();
        initialize();
    }

    /**
     * Creates the dialog with an owner and an initial gap size
     *
     * @param owner Dialog parent owner
     */
    public DataEditOptionsDialog(Frame owner, int intGap) {
        super(owner);
        // Assigned before initialize so that the text field is filled with this value rather than
        // the default 80.
        this.intGap = intGap;
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Fixed size of 220 by 100 pixels, which stays in force because resizing is turned off
        // below.
        this.setSize(220, 100);
        this.setTitle(Messages.get("fill.missings.and.unreliables.set.max.fill.gap"));
        this.setContentPane(getJContentPane());
        this.setResizable(false);
        // Setting the text fires the document listener, so updateIntGap checks the starting value
        // at once and may disable OK. This works because getJContentPane has already created
        // okButton, which updateIntGap dereferences.
        intGapTextField.setText("" + intGap);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getOptionsPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            GridBagConstraints cancelGridBagConstraints = new GridBagConstraints();
            GridBagConstraints runningModelGridBagConstraints = new GridBagConstraints();
            // OK goes first into the first grid cell with one extra pixel of internal width;
            // Cancel is placed explicitly in column 1 to its right.
            runningModelGridBagConstraints.ipadx = 1;
            runningModelGridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
            cancelGridBagConstraints.gridx = 1;
            cancelGridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
            cancelGridBagConstraints.gridy = 0;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getOkButton(), runningModelGridBagConstraints);
            buttonPanel.add(getCancelButton(), cancelGridBagConstraints);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     *
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            MnemonicUtils.setTextAndMnemonic(okButton, Messages.get("Global.OK"));
            okButton.addActionListener(new ActionListener() {

                /**
                 * Invoked when an action occurs.
                 *
                 * @param e ActionEvent
                 */
                public void actionPerformed(ActionEvent e) {
                    // Both flags are written so that a caller checking either one sees that OK was
                    // chosen.
                    okPressed = true;
                    cancelPressed = false;
                    dispose();
                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     *
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("Global.Cancel"));
            cancelButton.addActionListener(new ActionListener() {

                /**
                 * Invoked when an action occurs.
                 *
                 * @param e ActionEvent
                 */
                public void actionPerformed(ActionEvent e) {
                    // Leaves okPressed false, so isOkPressed stays false after a cancel.
                    cancelPressed = true;
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes optionsPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getOptionsPanel() {
        if (optionsPanel == null) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // Only the text field gets weightx 1 and horizontal fill, so it takes all spare width
            // while the label in column 0 keeps its natural size.
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
            gridBagConstraints.gridx = 1;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
            gridBagConstraints1.gridy = 0;
            intGapLabel = new JLabel();
            MnemonicUtils.setTextAndMnemonic(intGapLabel, Messages.get("gap.size") + ":");
            optionsPanel = new JPanel();
            optionsPanel.setLayout(new GridBagLayout());
            optionsPanel.add(intGapLabel, gridBagConstraints1);
            optionsPanel.add(getIntGapTextField(), gridBagConstraints);
        }
        return optionsPanel;
    }

    /**
     * This method initializes intGapTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getIntGapTextField() {
        if (intGapTextField == null) {
            intGapTextField = new JTextField();
            intGapTextField.getDocument().addDocumentListener(new DocumentListener() {
                // All three document events lead to the same re-validation, so typing, deleting
                // and setText each keep intGap and the OK button's state current.
                public void changedUpdate(DocumentEvent arg0) {
                    updateIntGap();
                }

                public void insertUpdate(DocumentEvent arg0) {
                    updateIntGap();
                }

                public void removeUpdate(DocumentEvent arg0) {
                    updateIntGap();
                }
            });
        }
        return intGapTextField;
    }

    /**
     * Parses the field into intGap and enables OK only for values above zero. For example, "0" or
     * "-5" is stored but disables OK. Text that does not parse, such as "12a" or an empty field,
     * leaves intGap at its last parsed value and also disables OK.
     */
    private void updateIntGap() {
        try {
            intGap = Integer.parseInt(intGapTextField.getText());
            okButton.setEnabled(intGap > 0);
        } catch (NumberFormatException ignore) {
            okButton.setEnabled(false);
        }
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    public boolean isCancelPressed() {
        return cancelPressed;
    }

    /**
     * Returns the last value that parsed, which may be zero or negative if the dialog was
     * cancelled while such a value was typed.
     */
    public int getIntGap() {
        return intGap;
    }

}
