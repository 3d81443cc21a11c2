/*
 * Shows a modal dialog that lists the messages of a failed validation. showDialog builds the
 * dialog, fills it through setValidationResult and then shows it; because the dialog is modal,
 * that last call blocks until the user closes it. The messages go into a list model that the
 * constructor attaches to the list, together with a renderer for ValidationMessage items. The OK
 * button and the window's close button both dispose the dialog.
 */
package nl.ixvodex.fews.configeditor.gui.validation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import nl.ixvodex.fews.configeditor.validation.ValidationMessage;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ValidationResultDialog extends JDialog {

    private static Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");

    private DefaultListModel listModel;
    private JPanel buttonPanel;
    private JLabel infoLabel;
    private JScrollPane jScrollPane1;
    private JList messageList;
    private JButton okButton;

    /**
     * The owning frame is looked up from parent so the dialog stays tied to it; the result must be
     * invalid, or setValidationResult throws before anything is shown.
     */
    public static void showDialog(Component parent, ValidationResult validationResult, String title) {
        ValidationResultDialog dialog =
                new ValidationResultDialog(JOptionPane.getFrameForComponent(parent), true);
        dialog.setValidationResult(validationResult);
        dialog.setLocationRelativeTo(parent);
        dialog.setTitle(title);
        dialog.setVisible(true);
    }

    private void setValidationResult(ValidationResult validationResult) {
        if (!validationResult.isValid()) {
            // Wrapping the text in html lets the label break the long sentence over several lines
            // at the label's width.
            infoLabel.setText("<html>Form Validation failed. Please review the validation messages below and correct any problems.</html>");
            infoLabel.setIcon(errorIcon);
            // Clears the model so that only this result's messages are listed, in the order
            // getMessages returns them.
            listModel.clear();
            for (ValidationMessage message : validationResult.getMessages()) {
                listModel.addElement(message);
            }
        }
        else {
            throw new UnsupportedOperationException("Current Implementation only for invalid validation results.");
        }
    }

    private ValidationResultDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first because it creates messageList, which the next lines
        // configure; making OK the default button lets Enter close the dialog.
        initComponents();
        listModel = new DefaultListModel();
        messageList.setModel(listModel);
        messageList.setCellRenderer(new ValidationMessageListCellRenderer());
        getRootPane().setDefaultButton(okButton);
    }

    private void initComponents() {
        infoLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        messageList = new JList();
        buttonPanel = new JPanel();
        okButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Placeholder text that setValidationResult replaces.
        infoLabel.setText("jLabel1");

        jScrollPane1.setViewportView(messageList);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the button panel spans the full width, while the label and scroll pane
        // share one column between container gaps and stretch with the dialog.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, buttonPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, infoLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically only the scroll pane grows, from a preferred height of 174; the label and
        // button panel keep their preferred heights.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(infoLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the dialog to the preferred sizes of its parts; this runs before
        // setValidationResult sets the real info text.
        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Releases the dialog's window; when the dialog was opened by showDialog, this ends the
        // blocking setVisible call.
        dispose();
    }
}
