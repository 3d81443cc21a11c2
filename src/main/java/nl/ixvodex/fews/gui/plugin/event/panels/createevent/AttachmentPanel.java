/*
 * Lets the user edit the attachment list of one event in a dialog backed by AttachmentTableModel.
 * The table starts with the event's existing attachment names, the Add button appends files picked
 * from disk, and a single left click in the narrow second column deletes a row after confirmation.
 * Nothing touches the event until OK; then, only if the model recorded a change, the event's
 * attachments are rebuilt from the model and the event is written out with EventWriter. Cancel,
 * and OK without changes, just close the dialog.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class AttachmentPanel extends JDisposableDialog {
    private AttachmentTableModel attachmentTableModel;
    private final Event event;

    private final ActionListener okButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            // Loading existing names does not set the change flag, so opening and confirming an
            // untouched list writes nothing.
            if (!attachmentTableModel.isEventIsChanged()) {
                dispose();
                return;
            }

            final File attachmentDir = event.getAttachmentDirectory();
            // Files.createDirectory creates one level only and fails if the parent is missing; the
            // IOException is rethrown unchecked and dispose is never reached, so the dialog stays
            // open.
            if (!attachmentDir.exists()) {
                try {
                    Files.createDirectory(attachmentDir.toPath());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            try {
                // Clearing first means rows deleted in the table disappear from the event, because
                // only the remaining existing names are added back, followed by the newly picked
                // files.
                event.removeAttachments();
                for (int i =0; i < attachmentTableModel.existingAttachmentsCount(); i++) {
                    event.addExistingAttachment(attachmentTableModel.getExistingAttachment(i));
                }
                for(int i = 0; i < attachmentTableModel.newAttachmentsCount(); i++) {
                    ArchiveUtil.addAttachmentToEvent(attachmentTableModel.getNewAttachment(i), event);
                }
                // The event is flagged and then written; an IOException anywhere in this block is
                // rethrown unchecked and skips dispose.
                event.setChangedOrNew(true);
                EventWriter.write(event);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            dispose();
        }
    };
    private final ActionListener cancelButtonActionListener = ev -> dispose();

    private final ActionListener addAttachmentButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            final FastFileChooser openDialog = new FastFileChooser();
            // Several files may be picked at once; the model skips a file already in its new list,
            // so picking the same file twice adds one row.
            openDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            openDialog.setMultiSelectionEnabled(true);
            openDialog.setDialogTitle(Messages.get("AttachmentAddAttachmentPanel.title"));
            // The chooser is parented to the window containing the top window, not to this dialog.
            final Window containing = WindowUtils.getContainingWindow(WindowUtils.findTopWindow());
            if (openDialog.showDialog(containing, "OK") == JFileChooser.APPROVE_OPTION) {
                File[] selectedFiles = openDialog.getSelectedFiles();
                for (final File file : selectedFiles) {
                    attachmentTableModel.addNewAttachment(file);
                }
                // One more refresh after all files, although each addNewAttachment call has
                // already fired its own.
                attachmentTableModel.fireTableDataChanged();
            }
        }
    };
    private JTablePlus attachmentTable;


    /**
     * Only single clicks of the first mouse button pass; a click in column 1 asks for confirmation
     * and deletes the row under the pointer, clicks in column 0 do nothing.
     */
    private void tableMouseClickedListener(final MouseEvent evt) {

        if (evt.getButton() != MouseEvent.BUTTON1 || evt.getClickCount() > 1) {
            return;
        }
        final Point point = evt.getPoint();
        if (attachmentTable.columnAtPoint(point) == 1) // column deleting or row selecting
        {
            // OK_OPTION and YES_OPTION share the value 0, so answering Yes deletes.
            if (JOptionPane.showConfirmDialog(this, Messages.get("AttachmentPanel.deleteAttachment"),
                    "", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                int row = attachmentTable.rowAtPoint(point);
                // The model maps the row to an existing or a new attachment and sets its change
                // flag.
                attachmentTableModel.deleteAttachment(row);
                attachmentTable.repaint();

            }
        }
    }

    /**
     * Builds the table from the event before sizing to 500 by 200 and centring on the owner.
     */
    public AttachmentPanel(final Frame owner, final boolean modal, final Event event) {
        super(owner, Messages.get("AttachmentPanel.title"), modal);
        this.event = event;
        initGui(event);
        setSize(new Dimension(500, 200));
        WindowUtils.centerToOwner(this);
    }

    private void initGui(Event event) {
        setLayout(new BorderLayout());
        JButtonPanel buttonPanel = createButtonPanel();
        JScrollPane table = createTable(event);

        add(table, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private JButtonPanel createButtonPanel() {
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addButton(addAttachmentButtonActionListener, "Add");
        buttonPanel.addCancelButton(cancelButtonActionListener);
        buttonPanel.addOkButton(okButtonActionListener);
        return buttonPanel;
    }


    private JScrollPane createTable(Event event) {
        attachmentTable = new JTablePlus();
        AttachmentTableCellRenderer attachmentTableCellRenderer = new AttachmentTableCellRenderer();
        // Object.class is the fallback class for cell lookups, so this one renderer draws every
        // column.
        attachmentTable.setDefaultRenderer(Object.class, attachmentTableCellRenderer);
        attachmentTableModel = new AttachmentTableModel(event);
        // Existing names go in before the model is attached to the table, and without marking the
        // model changed.
        for (final String name : event.getAttachments()) {
            attachmentTableModel.addExistingAttachment(name);
        }

        attachmentTable.setModel(attachmentTableModel);
        final TableColumnModel columnModel = attachmentTable.getColumnModel();
        // Column 1 holds no values and is capped at 20 pixels, serving as the click target for
        // deletion.
        columnModel.getColumn(1).setPreferredWidth(20);
        columnModel.getColumn(1).setMaxWidth(20);

        attachmentTable.addMouseListener(new MouseClickedAdapter(e -> tableMouseClickedListener(e)));
        return new JScrollPane(attachmentTable);
    }
}
