/*
 * Holds an event's attachment list for a two-column table whose rows first cover the existing
 * attachment names, then files newly chosen on disk. Adding a new file or deleting any row sets a
 * change flag that the dialog checks before writing; adding existing names does not. Only column 0
 * carries text; the second column stays empty.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.archive.util.events.Event;

public class AttachmentTableModel extends AbstractTableModel {
    private final ArrayList<String> existingAttachments = new ArrayList<>();
    private final ArrayList<File> newAttachments = new ArrayList<>();
    private final Event event;
    private boolean eventIsChanged = false;

    public boolean isEventIsChanged() {
        return eventIsChanged;
    }

    /**
     * Rows past the existing names map into the new files; e.g. with 2 existing and 3 new, row 3
     * removes new file 1. The row must be below getRowCount or ArrayList.remove throws.
     */
    public void deleteAttachment(int row) {
        eventIsChanged = true;
        if (row < existingAttachments.size()) {
            existingAttachments.remove(row);
            fireTableDataChanged();
        } else {
            int index = row - existingAttachments.size();
            newAttachments.remove(index);
            fireTableDataChanged();
        }
    }

    public AttachmentTableModel(Event event) {
        this.event = event;
    }

    public String getExistingAttachment(int index) {
        return existingAttachments.get(index);
    }

    public int existingAttachmentsCount() {
        return existingAttachments.size();
    }

    public File getNewAttachment(int index) {
        return newAttachments.get(index);
    }

    public int newAttachmentsCount() {
        return newAttachments.size();
    }


    public void addExistingAttachment(String name) {
        existingAttachments.add(name);
        fireTableDataChanged();
    }

    public void addNewAttachment(File file) {
        // File equality decides duplicates, so the same file picked again is ignored and does not
        // mark a change.
        if (newAttachments.contains(file)) {
            return;
        }
        eventIsChanged = true;
        newAttachments.add(file);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return existingAttachments.size() + newAttachments.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            if (rowIndex < existingAttachments.size()) {
                // Every occurrence of the event id is removed and then the first remaining
                // character is dropped; e.g. a name made of the id, one separator and "a.txt"
                // shows as "a.txt". A name that becomes empty after the removal makes substring
                // throw.
                return existingAttachments.get(rowIndex).replace(event.getId(), "").substring(1);
            } else {
                int index = rowIndex - existingAttachments.size();
                return newAttachments.get(index).getName();
            }
        }
        // Column 1, and any other column, yields null.
        return null;

    }


    public String getColumnName(int column) {
        if (column == 0) {
            return "attachment";
        }
        return null;
    }
}
