/*
 * Table model that exposes an array of events as rows, with one column per event property plus
 * icon columns for attachments and deletion. Renderers and the popup menu call getEvent with a
 * model row to reach the underlying event, and setEvents swaps the array and notifies listeners so
 * sorting and filtering run again. The column count depends on showDeleteButton, so column 8
 * exists only while that flag is true.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.eventtable;

import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.util.IconUtils;

public class EventTableModel extends AbstractTableModel {

    /**
     * Icons are single shared instances; columns 0 and 8 return these same objects, so a filter on
     * those columns matches by ImageIcon identity.
     */
    private final ImageIcon attachmentIcon = (ImageIcon) IconUtils.getIcon(ArchiveModulePanel.class,
            "icons", "attachment_table.png");
    private final ImageIcon deleteIcon = (ImageIcon) IconUtils.getIcon(ArchiveModulePanel.class,
            "icons", "delete.png");
    private final ImageIcon disableDeleteIcon = (ImageIcon) IconUtils.getIcon(ArchiveModulePanel.class,
            "icons", "delete-disabled.png");
    private final Areas areas;
    private Event[] events;
    /**
     * Chooses which icon column 8 shows; it does not hide the column.
     */
    private boolean deleteEventPermission = false;

    private boolean showDeleteButton = false;

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }


    /**
     * A null array is allowed and gives zero rows.
     */
    public void setEvents(Event[] events) {
        this.events = events;
        fireTableDataChanged();
    }

    public EventTableModel(Event[] events, boolean deleteEventPermission, Areas areas) {
        this.events = events;
        this.deleteEventPermission = deleteEventPermission;
        this.areas = areas;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Date for columns 3 to 5 lets a standard row sorter compare them
        // chronologically rather than as text.
        if(columnIndex == 3 || columnIndex == 4 || columnIndex == 5){
            return Date.class;
        }
        return Object.class;
    }

    @Override
    public int getRowCount() {
        if (events == null)
            return 0;
        return events.length;
    }

    @Override
    public int getColumnCount() {
        return showDeleteButton ?9 :8 ;
    }

    /**
     * Takes a model row index; callers convert view rows first, as the renderers do.
     */
    public Event getEvent(int row) {
        return events[row];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        final Event event = events[rowIndex];

        switch (columnIndex) {
            case 0:
                // Null rather than an icon when the event has no attachments, so the cell stays
                // blank.
                return (event.getAttachments() == null || event.getAttachments().length == 0) ? null : attachmentIcon;
            case 1:
                return event.getName();
            case 2:
                return event.getDescription();
            case 3:
                // Column 3 holds the event's modification time, under the creation time header.
                long creationTime = event.getModificationTime();
                return new Date(creationTime);
            case 4:
                long startTime = event.getStartTime();
                return new Date(startTime);
            case 5:
                long endTime = event.getEndTime();
                return new Date(endTime);
            case 6:
                final String areaId = event.getAreaId();
                // An area id unknown to areas yields null and an empty cell.
                final Area area = areas.getArea(areaId);
                if(area == null){
                    return null;
                }
                return area.getAreaName();
            case 7:
                return event.getArchiveEventTypeId();
            case 8:
                // Without delete permission the disabled icon is shown instead.
                return deleteEventPermission ? deleteIcon :disableDeleteIcon;
        }

        // Any column index outside 0 to 8 gives an empty string.
        return "";

    }

    @Override
    public String getColumnName(int column) {

        // The icon columns 0 and 8 fall through to an empty header.
        switch (column) {
            case 1:
                return Messages.get("Global.Name");
            case 2:
                return Messages.get("Global.Description");
            case 3:
                return Messages.get("Global.CreationTime");
            case 4:
                return Messages.get("Global.StartTime");
            case 5:
                return Messages.get("Global.EndTime");
            case 6:
                return Messages.get("Global.Area");
            case 7:
                return Messages.get("Global.EventTypes");
        }

        return "";
    }
}
