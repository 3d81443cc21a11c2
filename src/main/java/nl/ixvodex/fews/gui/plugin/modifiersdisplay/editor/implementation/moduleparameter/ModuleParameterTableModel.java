/*
 * Table model over a String[][] in which column 0 is shown as a generated 1-based row number and
 * column 2 holds a priority stored as decimal text but shown rounded to an integer. Priority edits
 * and sorting change the array in place and fire a full data-changed event; no cell can be edited
 * through the table. When row numbers are hidden each view column index is one less than its array
 * index, and getData shows them for a moment to export every column.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter;

import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

public class ModuleParameterTableModel extends DefaultTableModel{

	private boolean showRowNumbers = true;
	private final String[][] data;
	private final String[] columnNames;
	
	public ModuleParameterTableModel(final String[][] data, final String[] columnNames){
		// The array is kept by reference, so priority changes and sorting also change the caller's
		// array.
		this.data = data;
		this.columnNames = columnNames;
	}
	
	@Override
	public int getColumnCount() {
		// Hiding row numbers removes one column, and view column c reads array column c+1.
		return showRowNumbers ? columnNames.length : columnNames.length -1;
	}

	@Override
	public int getRowCount() {
		if(data == null) return 0;
		return data.length; 
	}
	
	@Override
	public String getColumnName(final int columnIndex) {
		return showRowNumbers ? columnNames[columnIndex] : columnNames[columnIndex + 1];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(!showRowNumbers) columnIndex ++;
		// The row number comes from the row's position, so after sortPrio the rows are numbered 1
		// to n again; column 2 text "2.6" is shown as 3.
		if(columnIndex == 0) return Integer.toString(rowIndex +1);
		if(columnIndex == 2) return Math.round(Float.parseFloat(data[rowIndex][2]));
		return data[rowIndex][columnIndex];
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(int columnIndex) {
		if(!showRowNumbers) columnIndex ++;
		switch (columnIndex) {
			case 0: return String.class;
			case 1: return String.class;
			case 2: return Integer.class;
			default: return String.class ;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public String[][] getData(){
		boolean localShowRowNumbers = showRowNumbers;
		this.showRowNumbers = true;
		int rowCount = getRowCount();
		int colCount = getColumnCount();
		String[][] result = new String[rowCount][colCount];
		// Integer column values are normalized, so "3.0" is exported as "3"; other columns are
		// copied as stored.
		for(int row = 0; row < rowCount; row++)
			for(int col = 0; col < colCount; col++)
				if(getColumnClass(col) == Integer.class) result[row][col] = String.valueOf(Math.round(Float.parseFloat(data[row][col])));
				else result[row][col] = data[row][col];
		showRowNumberColumn(localShowRowNumbers);
		return result;
	}
	
	public void showRowNumberColumn(boolean showRowNumbers){
		this.showRowNumbers = showRowNumbers;
	}
	
	public void setPriority(final int fromRow, final int toRow, final int priority){
		// Priorities below 1 are ignored; otherwise rows fromRow to toRow, both inclusive, get the
		// new value.
		if(priority < 1) return;
		for(int row = fromRow; row <= toRow; row ++) data[row][2] = Integer.toString(priority);
		fireTableDataChanged();
	}
	
	public void adjustPriority(final int fromRow, final int toRow, final int step){
		if(!isValidPrioAdjust(fromRow, toRow, step)) return;
		adjustPrio(fromRow, toRow, step);
		fireTableDataChanged();
	}

	private void adjustPrio(int fromRow, int toRow, final int step) {
		for(int row = fromRow; row <= toRow; row ++)
			data[row][2] = Integer.toString(Math.round(Float.parseFloat(data[row][2])) + step);		
	}

	private boolean isValidPrioAdjust(final int fromRow, final int toRow, final int priorityAdjust) {
		if(fromRow < 0) return false;
		// Rejects the whole block if it is out of range or if any row would fall below 1: with
		// priorities 2 and 1 and step -1 the second would reach 0, so neither row changes.
		if(toRow > data.length-1) return false;
		for(int row = fromRow; row <= toRow; row ++)
			if(Math.round(Float.parseFloat(data[row][2])) + priorityAdjust < 1) return false;
		return true;
	}
 
	public void sortPrio() {
		// Sorts ascending by rounded priority; Arrays.sort on objects is stable, so rows with
		// equal priority keep their relative order.
		Arrays.sort(data, (a, b) -> Integer.valueOf(Math.round(Float.parseFloat(a[2]))).compareTo(Integer.valueOf(Math.round(Float.parseFloat(b[2])))));
		fireTableDataChanged();
	}

}
