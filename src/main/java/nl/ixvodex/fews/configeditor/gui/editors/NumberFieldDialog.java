/*
 * Shows a caller-supplied NumberField in a dialog under an information icon and message, with OK
 * and Cancel buttons. The buttons record JOptionPane.OK_OPTION or CANCEL_OPTION in response and
 * dispose the dialog; closing the window disposes it without changing response, so it stays -1.
 * The caller reads getResponse, and the value through getNumberField, after the dialog closes; for
 * a modal dialog that is once setVisible returns.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import nl.ixvodex.util.swing.NumberField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

@SuppressWarnings("unchecked")
public class NumberFieldDialog extends JDialog {

    int response = -1;
    private NumberField numberField;
    private JButton cancelButton;
    private JLabel infoLabel;
    private JSeparator jSeparator1;
    private JButton okButton;

    public NumberFieldDialog(final Frame parent, final boolean modal, final NumberField numberField, final String message) {
        super(parent, modal);
        // The field must be stored before initComponents, which reads it through getNumberField to
        // place it in the layout.
        this.numberField = numberField;
        initComponents();
        // Made the default button so pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(parent);
        setMessage(message);

    }

    public int getResponse() {
        return response;
    }

    public NumberField getNumberField() {
        return numberField;
    }

    /**
     * Repacking resizes the dialog to fit the new text, which may be longer than the text set
     * during construction.
     */
    public void setMessage(final String text) {
        infoLabel.setText(text);
        pack();
    }

    private void initComponents() {
        infoLabel = new JLabel();
        // This local shadows the field but holds the same object, taken from the constructor
        // argument.
        final NumberField numberField = getNumberField();
        jSeparator1 = new JSeparator();
        cancelButton = new JButton();
        okButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        infoLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        infoLabel.setText("jLabel1");

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the number field keeps a fixed preferred width of 62, the label and
        // separator stretch, and the buttons sit at the trailing edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(numberField, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                                .add(infoLabel, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(okButton)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cancelButton)))
                        .addContainerGap()));

        // Linking the sizes gives OK and Cancel the same width, that of the wider button.
        layout.linkSize(new Component[]{cancelButton, okButton}, GroupLayout.HORIZONTAL);

        // Vertically the separator is fixed at 10 pixels and the trailing container gap absorbs
        // any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(infoLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(cancelButton)
                                .add(okButton))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pack();
    }

    private void cancelButtonActionPerformed(final ActionEvent evt) {
        response = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    private void okButtonActionPerformed(final ActionEvent evt) {
        response = JOptionPane.OK_OPTION;
        dispose();
    }

}
