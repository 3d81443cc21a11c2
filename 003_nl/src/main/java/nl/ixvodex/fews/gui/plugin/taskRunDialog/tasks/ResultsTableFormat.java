/*
 * Supplies a Glazed Lists TableFormat whose columns are kept in an ordered list of
 * SortedTableColumn objects. Column count, names and cell values are all looked up by position in
 * that list. Columns are added with addSortedTableColumn or through the live list that
 * getTableColumns returns, and each subclass decides how to read its value from a row element.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.gui.TableFormat;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResultsTableFormat implements TableFormat {

	private static final Logger log = LogManager.getLogger();

	private final List<SortedTableColumn> tableColumns = new ArrayList<SortedTableColumn>();

	public List<SortedTableColumn> getTableColumns() {
		return tableColumns;
	}

	public int getColumnCount() {
		return this.getTableColumns().size();
	}

	/**
	 * An index past the end makes list.get throw IndexOutOfBoundsException before the null check,
	 * so the IllegalStateException covers only a null entry.
	 */
	public String getColumnName(int columnIndex) {
		SortedTableColumn dataColumn = getTableColumns().get(columnIndex);

		if (dataColumn != null) {
			return dataColumn.getColumnName();
		} else {
			throw new IllegalStateException("Invalid column index: " + columnIndex);
		}
	}

	public Object getColumnValue(Object element, int columnIndex) {
		// The upper bound is checked first, so a too-large index gives IllegalStateException; a
		// negative index still reaches list.get.
		if (columnIndex < getColumnCount()) {
			SortedTableColumn dataColumn = getTableColumns().get(columnIndex);
			if (dataColumn != null) {
				return dataColumn.getValue(element);
			} else {
				throw new IllegalStateException("Invalid column index, column is empty: " + columnIndex);
			}
		} else {
			throw new IllegalStateException("Invalid column index: " + columnIndex);
		}
	}

	public void addSortedTableColumn(SortedTableColumn column) {
		getTableColumns().add(column);
	}
	
	public static abstract class SortedTableColumn {
		private String columnName;

		SortedTableColumn() {
		}

		/**
		 * The argument is a message key resolved through Messages.get; the no-argument constructor
		 * leaves the name null until setColumnName is called.
		 */
		SortedTableColumn(String columnName) {
			this.setColumnName(Messages.get(columnName));
		}

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public abstract Object getValue(Object element);
	}
}
