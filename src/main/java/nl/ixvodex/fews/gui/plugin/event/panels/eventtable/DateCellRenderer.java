/*
 * Renders the date cells of the event table as text in a given date format, with a background
 * colour chosen per cell. It reads the row's event from the table's EventTableModel and asks the
 * shared EventTableFilter whether the cell's column is filtered, so both must be the same
 * instances the table uses.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.eventtable;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.common.colors.PredefinedColor;

public class DateCellRenderer extends DefaultTableCellRenderer {

    private final EventTableFilter eventTableFilter;
    private SimpleDateFormat simpleDateFormat = null;

    public DateCellRenderer(SimpleDateFormat simpleDateFormat, EventTableFilter eventTableFilter) {
        this.simpleDateFormat = simpleDateFormat;
        this.eventTableFilter = eventTableFilter;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        EventTableModel eventTableModel = (EventTableModel) table.getModel();
        int modelRow = table.convertRowIndexToModel(row);
        final Event event = eventTableModel.getEvent(modelRow);

        Date dateValue = (Date) value;

        // A filtered column wins over the event state; otherwise new or changed events get a
        // different colour from the rest. The background is set before the super call because the
        // default renderer applies it to unselected cells.
        if (eventTableFilter.columnHasFilter(table.convertColumnIndexToModel(column)))
            setBackground(PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor());
        else if (event.isChangedOrNewEvent())
            setBackground(PredefinedColor.TABLE_CELL_CHANGED_AND_UNCOMMITTED.getColor());
        else
            setBackground(PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor());

        // Passing the formatted string instead of the Date keeps the label from showing
        // Date.toString().
        String labelText = simpleDateFormat.format(dateValue);
        return super.getTableCellRendererComponent(table, labelText, isSelected, hasFocus, row, column);
    }

}
