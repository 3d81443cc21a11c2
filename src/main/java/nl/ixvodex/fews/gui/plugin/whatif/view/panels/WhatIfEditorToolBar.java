/*
 * Toolbar of Create, Apply and Delete buttons, each forwarding its click to the template
 * controller: Create starts a create session, Apply ends it, and Delete deletes the what-if. All
 * three start disabled, and owners enable them later through the setters, one at a time or all
 * together. A left-aligned wrapping layout with 6 pixel gaps lets the row wrap when space is
 * narrow.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.fews.gui.plugin.whatif.controller.IWhatIfTemplateController;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfEditorToolBar extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Only the minimum size is set, so the preferred size still comes from each button's text.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(100, 25);

    private final JButton createButton = new JButton(Messages.get("Buttons.create"));
    private final JButton saveButton = new JButton(Messages.get("Buttons.apply"));
    private final JButton deleteButton = new JButton(Messages.get("Buttons.delete"));

    public WhatIfEditorToolBar(IWhatIfTemplateController controller) {
        setLayout(new WrappingLayout(FlowLayout.LEFT, 6, 6));
        createButton.setMinimumSize(BUTTON_SIZE);
        createButton.setEnabled(false);
        createButton.addActionListener(event -> controller.startWhatIfCreateSession());
        deleteButton.setMinimumSize(BUTTON_SIZE);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(event -> controller.deleteWhatIf());
        saveButton.setMinimumSize(BUTTON_SIZE);
        saveButton.setEnabled(false);
        // The Apply button, held as saveButton, ends the create session rather than calling a
        // separate save.
        saveButton.addActionListener(event -> controller.endWhatIfCreateSession());
        add(createButton);
        add(saveButton);
        add(deleteButton);
    }

    /**
     * Changes only the label, for example to a copy caption; the action stays
     * startWhatIfCreateSession.
     */
    public void setCreateCopyButtonName(String name) {
        createButton.setText(name);
    }

    public JButton getCreateButton() {
        return createButton;
    }

    public JButton getSaveButton() {
        return saveButton;
    }

    public void setCreateButtonEnabled(boolean status) {
        createButton.setEnabled(status);
    }

    public void setSaveButtonEnabled(boolean status) {
        saveButton.setEnabled(status);
    }

    public void setDeleteButtonEnabled(boolean status) {
        deleteButton.setEnabled(status);
    }

    /**
     * Sets all three buttons to the same state at once, overriding any individual settings.
     */
    public void setButtonsEnabled(boolean status) {
		createButton.setEnabled(status);
		saveButton.setEnabled(status);
		deleteButton.setEnabled(status);
	}
}
