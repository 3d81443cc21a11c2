/*
 * Table model over a Glazed Lists sorted list that keeps a typed reference to that list, so
 * callers can reach its sorting through getSortedList.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

public class SortedListEventTableModel extends EventTableModel{
    private final SortedList sortedList;

    public SortedList getSortedList() {
        return sortedList;
    }

    @SuppressWarnings("unchecked")
    public SortedListEventTableModel(SortedList sortedList, TableFormat tableFormat) {
        // The sorted list is passed to the base class as a plain EventList, and the unchecked cast
        // is suppressed.
        super((EventList) sortedList, tableFormat);
        this.sortedList = sortedList;
    }
}
