/*
 * Modal dialog that asks how a what-if should be deleted, offering three mutually exclusive
 * options plus Delete and Cancel buttons. The dialog does not act on the choice itself. A caller
 * registers a listener through addDeleteButtonActionListener and, when it fires, reads the option
 * through the three query methods. Because the dialog is application modal, showing it blocks the
 * caller, so the listener has to be registered before the dialog is made visible.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.panels;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;

public class DeleteWhatIfChoicePanel extends JDisposableDialog {
    private final JRadioButton preserveWhatIfDenifition = new JRadioButton(
            Messages.get("DeleteOptions.preserveWhatIfDefinition"));
    private final JRadioButton deleteEntireWhatIf = new JRadioButton(
            Messages.get("DeleteOptions.deleteEntireWhatIf"));
    private final JRadioButton preserveModifiers = new JRadioButton(Messages.get("DeleteOptions.preserveModifiers"));
    private final JButton deleteButton = new JButton(Messages.get("Buttons.delete"));

    public DeleteWhatIfChoicePanel(Window owner) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(Messages.get("Title.deleteWhatIfChoice"));
        getContentPane().setLayout(new BorderLayout());
        JPanel checkboxPanel = createCheckboxPanel();
        getContentPane().add(checkboxPanel, BorderLayout.CENTER);
        JPanel buttonPanel = createButtonPanel();
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Packing first gives the dialog its final size, which centering needs.
        pack();
        WindowUtils.centerToOwner(this);
    }

    private JPanel createButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(deleteButton);
        JButton cancelButton = new JButton(Messages.get("Buttons.cancel"));
        buttonPanel.add(cancelButton);
        // Cancel only disposes the dialog and never fires the delete listeners.
        cancelButton.addActionListener(event -> dispose());
        return buttonPanel;
    }

    private JPanel createCheckboxPanel() {
        final JPanel checkboxPanel = new JPanel();
        // The group lets one option be selected at a time; the order in which buttons join the
        // group does not affect the display order set below.
        final ButtonGroup options = new ButtonGroup();
        options.add(preserveModifiers);
        options.add(preserveWhatIfDenifition);
        options.add(deleteEntireWhatIf);

        checkboxPanel.setLayout(new GridLayout(3, 1));
        checkboxPanel.add(deleteEntireWhatIf);
        checkboxPanel.add(preserveWhatIfDenifition);
        checkboxPanel.add(preserveModifiers);

        // Selecting a default means exactly one of the three query methods returns true, even if
        // the user changes nothing.
        deleteEntireWhatIf.setSelected(true);
        return checkboxPanel;
    }

    /**
     * The delete button does not close the dialog, so the listener has to dispose it if that is
     * wanted.
     */
    public void addDeleteButtonActionListener(ActionListener listener) {
        deleteButton.addActionListener(listener);
    }

    public boolean isDeleteEntireWhatIf() {
        return deleteEntireWhatIf.isSelected();
    }

    public boolean isPreserveModifiersSelected() {
        return preserveModifiers.isSelected();
    }

    public boolean isPreserveWhatIfDefinitionSelected() {
        return preserveWhatIfDenifition.isSelected();
    }
}
