/*
 * Lets the user narrow a JTable by double-clicking cells: each model column holds at most one
 * equality filter, and this object is both the sorter's row filter and the state the cell renderer
 * reads. The constructor installs a single-key sorter, registers itself as that sorter's filter,
 * sets the highlighting renderer and adds the click listener, in that order. A double-click on a
 * cell in an unfiltered column keeps only rows whose value in that column equals the clicked
 * value. A double-click in an already filtered column clears that column's filter. include keeps a
 * row only if every active column filter accepts it.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class DoubleClickRowFilter extends RowFilter<TableModel, Integer> {

	private final JTable table;
	private final TableRowSorter<TableModel> sorter;


	private final RowFilter<TableModel, Integer>[] filters;

	public DoubleClickRowFilter(JTable table) {
		this.table = table;
		// Indexed by model column, so filters stay tied to their data when columns are reordered;
		// a null slot means that column is unfiltered.
		filters = new RowFilter[table.getModel().getColumnCount()];
		sorter = new TableRowSorter<>(table.getModel());
		sorter.setMaxSortKeys(1);
		table.setRowSorter(sorter);
		sorter.setRowFilter(this);
		table.setDefaultRenderer(Object.class, new FilterTableCellRenderer(this));

		table.addMouseListener( new MouseClickedAdapter( (MouseEvent e) -> tableMouseClickedListener(e)));
	}

	@Override public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
		for(RowFilter<TableModel, Integer> filter : filters)
			if(filter != null)
				if( !filter.include(entry) )
					return false;
		return true;
	}


	public void removeAllFilters() {
		java.util.Arrays.fill( filters, null);
		// The array is changed in place, so the filter is set again to make the sorter re-filter
		// and repaint.
		sorter.setRowFilter(this);
	}


	public boolean isColumnFiltered( int col)  {
		return filters[col] != null;
	}

	private void tableMouseClickedListener( MouseEvent e) {
		if( e.getClickCount() != 2) 
			return;

		int col = table.columnAtPoint(e.getPoint());
		if( col < 0)
			return;
		// Mouse coordinates give view indexes; filters and model lookups need model indexes.
		int modelColumnIndex = table.convertColumnIndexToModel( col);

		if (isColumnFiltered(modelColumnIndex))
			filters[modelColumnIndex] = null;
		else {
			int row = table.rowAtPoint( e.getPoint());
			if( row < 0)
				return;
			int modelRowIndex = table.convertRowIndexToModel( row);
			Object cellValue = table.getModel().getValueAt(modelRowIndex, modelColumnIndex);

			// The clicked value is captured once, so the filter keeps matching that value even if
			// the cell changes later; null matches only null via Objects.equals.
			filters[modelColumnIndex] = new RowFilter<>() {
				@Override public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
					Object val = entry.getValue(modelColumnIndex);
					return Objects.equals( val,  cellValue);
				}
			};
		}
		// Selection is cleared before re-filtering, so view row indexes that no longer match the
		// same rows don't stay selected.
		table.removeRowSelectionInterval(0, table.getRowCount()-1);
		sorter.setRowFilter(this);
	}

}
