/*
 * Builds the event table's context menu with three filter actions, each bound to a key stroke.
 * Every action edits the shared EventTableFilter by model column index and then fires a data
 * change on the model, so the table applies the filter again and the renderers repaint the
 * filtered-column colour. init must be called once after construction to register the menu on the
 * table.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.eventtable;

import java.awt.event.ActionEvent;

import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;

public class EventTablePopupMenu {

    private JTablePlus tablePlus;
    private EventTableModel eventTableModel;
    private EventTableFilter eventTableFilter;

    public EventTablePopupMenu(JTablePlus tablePlus, EventTableModel eventTableModel, EventTableFilter eventTableFilter) {
        this.tablePlus = tablePlus;
        this.eventTableModel = eventTableModel;
        this.eventTableFilter = eventTableFilter;
    }


    private void filterForSelectionActionListener(ActionEvent e) {
        // The selected view column index is converted to the model index, which is used both to
        // read the model and as the filter slot.
        int columnIndex = tablePlus.getSelectedColumn();
        // Both a selected column and a selected row are needed; without either nothing changes.
        if (columnIndex == -1)
            return;
        int rowIndex = tablePlus.getSelectedRow();
        if (rowIndex == -1)
            return;
        rowIndex = tablePlus.convertRowIndexToModel(rowIndex);
        columnIndex = tablePlus.convertColumnIndexToModel(columnIndex);
        Object valueAt = eventTableModel.getValueAt(rowIndex, columnIndex);
        // The cell's current value becomes the required value; a null value, such as column 0 of
        // an event without attachments, leaves the column unfiltered.
        eventTableFilter.setFilter(columnIndex, valueAt);
        eventTableModel.fireTableDataChanged();
    }

    private void removeFilterActionListener(ActionEvent actionEvent) {
        int column = tablePlus.getSelectedColumn();
        if (column == -1)
            return;
        // Only the selected column matters here; the row selection is ignored.
        eventTableFilter.removeFilter(tablePlus.convertColumnIndexToModel(column));
        eventTableModel.fireTableDataChanged();
    }

    private void removeAllFiltersActionListener(ActionEvent actionEvent) {
        eventTableFilter.removeAllFilters();
        eventTableModel.fireTableDataChanged();
    }

    public void init() {
        final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(tablePlus);
        popupMenu.add(Messages.get("TableMenu.filterForSelection"), KeyStrokes.INSERT, false, this::filterForSelectionActionListener);
        popupMenu.add(Messages.get("TableMenu.removeFilterForColumn"), KeyStrokes.F3, false, this::removeFilterActionListener);
        popupMenu.add(Messages.get("TableMenu.removeAllFilters"), KeyStrokes.F6, false, this::removeAllFiltersActionListener);
        popupMenu.registerAsContextMenu();
    }
}
