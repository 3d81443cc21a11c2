/*
 * Adapts an ordered list of SortedTableColumn objects to the Glazed Lists TableFormat contract, so
 * a column's index is simply its position in insertion order. The column count, header names and
 * cell values all come from that one list. Each column turns a row object into its cell value
 * through its own getValue. A column gets its header either directly or by key lookup in the task
 * run dialog's message bundle.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.gui.TableFormat;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.log4j.Logger;

public class ResultsTableFormat implements TableFormat {
	private static final Logger log = Logger.getLogger(ResultsTableFormat.class);
	private final List<SortedTableColumn> tableColumns = new ArrayList<SortedTableColumn>();
	

	/**
	 * @return List with all the table columns
	 */
	public List<SortedTableColumn> getTableColumns() {
		// Returns the field itself, so anything added to this list changes the table's column
		// count.
		return tableColumns;
	}

	
	/**
	 * @see ca.odell.glazedlists.gui.TableFormat#getColumnCount()
	 */
	public int getColumnCount() {
		return getTableColumns().size();
	}


	/**
	 * @see ca.odell.glazedlists.gui.TableFormat#getColumnName(int)
	 */
	public String getColumnName(int col) {
		// An index outside the list fails inside List.get itself; the null check only catches a
		// null column that was added.
		final SortedTableColumn column = getTableColumns().get(col);
		if (column == null) {
			throw new IllegalStateException("Invalid column index: " + col);
		}
		return column.getColumnName();
	}

	
	/**
	 * @see ca.odell.glazedlists.gui.TableFormat#getColumnValue(Object, int)
	 */
	public Object getColumnValue(final Object queryResult, final int columnIndex) {
		// Indexes at or past the column count are rejected here, e.g. with 3 columns, index 3
		// throws IllegalStateException.
		if (columnIndex >= getColumnCount()) {
			throw new IllegalStateException("Invalid column index: " + columnIndex);
		}
		
		final SortedTableColumn column = getTableColumns().get(columnIndex);
		if (column == null) {
			throw new IllegalStateException("Invalid column index, column is empty: " + columnIndex);
		}
		return column.getValue(queryResult);
	}

	
	/**
	 * @param column
	 */
	public void addSortedTableColumn(SortedTableColumn column) {
		getTableColumns().add(column);
	}
	
	
	public static abstract class SortedTableColumn {
		/**
		 * One bundle is shared by every column and loaded when the class initialises, using
		 * TaskRunDialog's package and the "TaskRunDialog" base name.
		 */
		private static Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
		private String columnName;
		
		/**
		 * Leaves columnName null until setColumnName is called.
		 */
		SortedTableColumn() {
		}
		
		
		/**
		 * @param columnKey
		 */
		SortedTableColumn(String columnKey) {
			// The header is the localized text for the key, not the key itself.
			setColumnName(messages.getString(columnKey));
		}
		

		public String getColumnName() {
			return columnName;
		}


		/**
		 * @param columnName
		 */
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		
		
		/**
		 * @param queryResult
		 * @return value
		 */
		public abstract Object getValue(final Object queryResult);
	}
}
