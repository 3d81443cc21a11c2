/*
 * Records the display text of the cell a table starts editing, formatting date columns with the
 * current DateFormat, so the caller can read it through getSelectedText; no editing component is
 * returned.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import nl.ixvodex.util.Arguments;

public class ForecastTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private DateFormat dateFormat = null;
	private String cellValue;

	public ForecastTableCellEditor(final DateFormat dateFormat) throws IllegalArgumentException
	{
		Arguments.require.notNull(dateFormat);
		this.dateFormat = dateFormat;
		this.cellValue = null;
	}

	/**
	 * Only captures the text; the null return means no editor component is placed in the cell.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex)
	{
		cellValue = getCellValue(table,value,colIndex);
		return null;
	}
	private String getCellValue(JTable table, Object value, final int colIndex)
	{
		if (value == null)
			return null;
		// Check if this is a date column (rather than a string column)
		TableColumn modelColumn = table.getColumnModel().getColumn(colIndex);
		int modelColumnIndex = modelColumn.getModelIndex();
		if (modelColumnIndex == ForecastTableModel.COLUMN_DISPATCH_TIME
				|| modelColumnIndex == ForecastTableModel.COLUMN_T0)
		{
			return dateFormat.format(value);
		}
		return String.valueOf(value);
	}

	public Object getCellEditorValue()
	{
		return null;
	}
	/**
	 * Returns the text from the most recent getTableCellEditorComponent call, or null before any
	 * call or when that cell's value was null.
	 */
	public String getSelectedText()
	{
		return cellValue;
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}
}
