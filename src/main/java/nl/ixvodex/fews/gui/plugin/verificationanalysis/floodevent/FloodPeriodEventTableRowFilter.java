/*
 * Hides table rows whose value differs from the value chosen for any filtered column, with
 * toggleValue setting or clearing the single value per column.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import javax.swing.RowFilter;

public class FloodPeriodEventTableRowFilter extends RowFilter {
	private Object[] filters;

	public void setColumnCount(int count) {
		// Replaces the array, so all existing column filters are dropped.
		this.filters = new Object[count];
	}

	public FloodPeriodEventTableRowFilter(int columns) {
		this.filters = new Object[columns];
	}

	public boolean columnHasFilter(int columnIndex) {
		return this.filters[columnIndex] != null;
	}

	@Override
	public boolean include(Entry entry) {
		for (int i = 0; i < entry.getValueCount(); i++) {
			// A row passes only if every column with a filter value equals that value; columns
			// without one accept anything.
			if ((this.filters[i] != null) && (!this.filters[i].equals(entry.getValue(i))))
				return false;
		}
		return true;
	}

	public void toggleValue(int i, Object o) {
		// Calling twice with any value clears the filter, since a set filter is cleared regardless
		// of the argument.
		if (this.filters[i] == null)
			this.filters[i] = o;
		else
			this.filters[i] = null;
	}
}
