/*
 * Shows one tab per CommandInput, each a CommandInputPanel, above OK and Cancel buttons.
 * setCommandInputs must be called before the dialog is shown, because setVisible reads the stored
 * list. OK runs validation on every input into one shared ValidationResult and closes only when it
 * is valid; otherwise the collected problems are shown and the dialog stays open. response stays
 * -1 unless OK, Cancel or an empty input list sets it.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.gui.validation.ValidationResultDialog;
import nl.ixvodex.fews.configeditor.validation.ValidationResult;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Generic Tabbed Editor implementation.
 */
public class TabbedEditorDialog extends JDialog {

    int response = -1;
    private JButton cancelButton;
    private JButton okButton;
    private JTabbedPane tabbedPane;
    /**
     * Set only by setCommandInputs; it is null until then, and both OK validation and setVisible
     * read it.
     */
    private List<CommandInput> commandInputs;

    public TabbedEditorDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    public int getResponse() {
        return response;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        cancelButton = new JButton();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The leading gap, preferred 493 and free to grow, pushes the buttons to the right edge,
        // while the tabbed pane spans the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(493, Short.MAX_VALUE)
                .add(okButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cancelButton)
                .addContainerGap())
            .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE)
        );

        layout.linkSize(new Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);

        // The tabbed pane takes all extra height; the button row keeps its preferred height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 403, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        response = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        ValidationResult validationResult = new ValidationResult();
        // Every input adds to the same result, so problems from all tabs are reported together
        // rather than stopping at the first.
        for (CommandInput commandInput : commandInputs) {
            commandInput.validate(validationResult);
        }
        if (validationResult.isValid()) {
            confirmAndClose();
        } else {
            // response is left unchanged and the dialog stays open so the user can correct the
            // inputs.
            ValidationResultDialog.showDialog(this, validationResult, "Form Validation Failed");
        }

    }

    private void confirmAndClose() {
        response = JOptionPane.OK_OPTION;
        dispose();
    }

    public void setCommandInputs(final List<CommandInput> commandList) {
        this.commandInputs = commandList;
        for (CommandInput input : commandList) {
            final Component component = new CommandInputPanel(input);
            // Each tab is titled with the input's title, has no icon, and uses the input's
            // description as its tooltip.
            tabbedPane.addTab(input.getTitle(), null, component, input.getDescription());
        }

    }

    @Override
    public void setVisible(boolean b) {
        // With no inputs there is nothing to edit, so the dialog records OK_OPTION and disposes
        // without appearing; this happens for either argument value.
        if (commandInputs.size() == 0) {
            confirmAndClose();
        } else {
            super.setVisible(b);
        }
    }
}
