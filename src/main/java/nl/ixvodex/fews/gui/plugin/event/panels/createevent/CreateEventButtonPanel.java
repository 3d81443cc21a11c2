/*
 * Builds a toolbar of five event actions, each forwarding to one listener supplied by the owner
 * with its own command string: createEvent, updateEvent, attachFile, saveEvent or upload. Every
 * button starts disabled and the owner turns them on through the enable methods. The new and edit
 * buttons stay disabled for a panel built without create permission, while the other three follow
 * the caller unconditionally.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.util.swing.JToolBarPlus;

class CreateEventButtonPanel extends JPanel {
    /**
     * Receives every button press and must tell actions apart by getActionCommand, since each
     * forwarded event's source is the anonymous forwarding listener, not this panel.
     */
    private final ActionListener updateActionListener;
    private boolean createPermission = false;

    private final ActionListener createEventActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "createEvent"));
        }
    };

    private final ActionListener updateEventActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "updateEvent"));
        }
    };

    private final ActionListener uploadActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "upload"));
        }
    };

    private final ActionListener saveEventActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "saveEvent"));
        }
    };

    private final ActionListener attachFileActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateActionListener.actionPerformed(new ActionEvent(this, 0, "attachFile"));
        }
    };
    /**
     * Buttons on this toolbar are addressed by their listener object, so each listener field
     * doubles as its button's key in setEnabled.
     */
    private JToolBarPlus toolBar;

    CreateEventButtonPanel(ActionListener updateActionListener, boolean createPermission) {
        this.updateActionListener = updateActionListener;
        this.createPermission = createPermission;
        // The local variable shadows the field, but initToolBar assigns the field before returning
        // the same toolbar, so both refer to one object.
        JToolBarPlus toolBar = initToolBar();
        add(toolBar);
    }


    private JToolBarPlus initToolBar() {
        toolBar = new JToolBarPlus();
        // Icons named by file below are looked up under the "icons" resource relative to
        // ArchiveModulePanel.
        toolBar.setIconResource(ArchiveModulePanel.class, "icons");

        toolBar.add("event_add.png", Messages.get("ToolTip.add"), null, createEventActionListener);
        toolBar.add("event_edit.png", Messages.get("ToolTip.update"), null, updateEventActionListener);
        toolBar.add("attachment.png", Messages.get("ToolTip.attachFile"), null, attachFileActionListener);
        toolBar.add("save.png", Messages.get("ToolTip.save"), null, saveEventActionListener);
        toolBar.add("event_upload.png", Messages.get("ToolTip.upload"), null, uploadActionListener);

        // All five start disabled regardless of permission.
        toolBar.setEnabled(attachFileActionListener, false);
        toolBar.setEnabled(saveEventActionListener, false);
        toolBar.setEnabled(updateEventActionListener, false);
        toolBar.setEnabled(createEventActionListener, false);
        toolBar.setEnabled(uploadActionListener, false);

        return toolBar;
    }


    public void enableUploadButton(boolean enable) {
        toolBar.setEnabled(uploadActionListener, enable);
    }

    public void enableEditButton(boolean enable) {
        // Without create permission the call is ignored, so the button keeps the disabled state
        // set in initToolBar.
        if (!createPermission) return;
        toolBar.setEnabled(updateEventActionListener, enable);
    }

    public void enableNewButton(boolean enable) {
        if (!createPermission) return;
        toolBar.setEnabled(createEventActionListener, enable);
    }


    public void enableAttachFileButton(boolean enable) {
        toolBar.setEnabled(attachFileActionListener, enable);
    }

    public void enableSaveButton(boolean enable) {
        toolBar.setEnabled(saveEventActionListener, enable);
    }
}
