/*
 * Shows a left-aligned row of five What-If template buttons (create, save, delete, export and
 * import) and forwards each click to the controller given at construction. The panel keeps no
 * state beyond the buttons themselves. The surrounding view decides what is enabled or visible by
 * calling the setters, and setCreationMode switches the bar between browsing templates and editing
 * a new one.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.fews.gui.plugin.whatif.controller.IWhatIfTemplateController;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfEditorToolBar extends JPanel {

    private static final Logger log = LogManager.getLogger();

    /**
     * Minimum size for every button: 100 by 25, each passed through SwingUtils.scale before use.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(
            SwingUtils.scale(100),
            SwingUtils.scale(25));

    private final JButton createButton = new JButton(Messages.get("Buttons.create"));
    private final JButton saveButton = new JButton(Messages.get("Buttons.save"));
    private final JButton deleteButton = new JButton(Messages.get("Buttons.delete"));
    private final JButton exportButton = new JButton(Messages.get("Buttons.export"));
    private final JButton importButton;

    public WhatIfEditorToolBar(final IWhatIfTemplateController controller) {
        // Left alignment with horizontal and vertical gaps of 6, as in FlowLayout, applied through
        // WrappingLayout.
        setLayout(new WrappingLayout(FlowLayout.LEFT, 6, 6));

        createButton.setMinimumSize(BUTTON_SIZE);
        // Create, save, delete and export start disabled until the view enables them, so only
        // import can be used right away.
        createButton.setEnabled(false);
        createButton.addActionListener(e -> controller.startWhatIfCreateSession());

        deleteButton.setMinimumSize(BUTTON_SIZE);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(e -> controller.deleteWhatIf());

        saveButton.setMinimumSize(BUTTON_SIZE);
        saveButton.setEnabled(false);
        // Save ends the create session on the controller; it does not call a separate save action.
        saveButton.addActionListener(e -> controller.endWhatIfCreateSession());
        saveButton.setToolTipText(Messages.get("Buttons.save.description"));

        exportButton.setMinimumSize(BUTTON_SIZE);
        exportButton.setEnabled(false);
        exportButton.addActionListener(e -> controller.exportWhatIf());

        importButton = new JButton(Messages.get("Buttons.import"));
        importButton.setMinimumSize(BUTTON_SIZE);
        importButton.addActionListener(e -> controller.importWhatIf());

        // The add order sets the left-to-right order of the buttons.
        add(createButton);
        add(saveButton);
        add(deleteButton);
        add(exportButton);
        add(importButton);
    }

    /**
     * Changes only the label; the action listener stays the same, so a click still starts a create
     * session.
     */
    public void setCreateCopyButtonName(final String name) {
        createButton.setText(name);
    }

    public JButton getCreateButton() {
        return createButton;
    }

    public JButton getSaveButton() {
        return saveButton;
    }

    public void setCreateButtonEnabled(final boolean enabled) {
        createButton.setEnabled(enabled);
    }

    public void setExportButtonEnabled(final boolean enabled) {
        exportButton.setEnabled(enabled);
    }

    public void setSaveButtonEnabled(final boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public void setDeleteButtonEnabled(final boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    public void setImportButtonEnabled(final boolean enabled) {
        importButton.setEnabled(enabled);
    }

    /**
     * Changes create, save, delete and export only. The import button keeps its own state, which
     * changes only through setImportButtonEnabled.
     */
    public void setButtonsEnabled(final boolean enabled) {
        createButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
    }

    /**
     * In creation mode, create is disabled and save, delete and export are hidden. Leaving
     * creation mode re-enables create even after an earlier setCreateButtonEnabled(false), and it
     * does not reset the enabled state of the three hidden buttons, so callers must set those
     * again after switching.
     */
    public void setCreationMode(final boolean creationMode) {
        createButton.setEnabled(!creationMode);
        saveButton.setVisible(!creationMode);
        deleteButton.setVisible(!creationMode);
        exportButton.setVisible(!creationMode);
    }
}
