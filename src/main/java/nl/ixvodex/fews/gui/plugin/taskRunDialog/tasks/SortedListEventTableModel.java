package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

/**
 * {@link EventTableModel} that keeps a reference to the {@link SortedList} passed to the constructor, so it can be
 * retrieved directly.
 */
public class SortedListEventTableModel extends EventTableModel {
	/**
	 * Same instance that was passed to the superclass, so callers can reach the sorted list
	 * directly without going through the table model.
	 */
	private final SortedList sortedList;

	public SortedList getSortedList() {
		return sortedList;
	}

	public SortedListEventTableModel(SortedList eventList, TableFormat tableFormat) {
		super(eventList, tableFormat);
		sortedList = eventList;
	}
}
