package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * Read-only cell editor for forecast tables.
 */

public class ForecastTableCellEditor
	extends AbstractCellEditor
	implements TableCellEditor
{

	private DateFormat dateFormat = null;
	private boolean showExpired;
	/**
	 * editor shows most of the data. Used to render selected data also.
	 */
	private JTextField textField = new JTextField();
	/**
	 * used to check if click count of event is enough to start editing.
	 */
	private final static int clickCountToStart = 1;

	/**
	 * constructor
	 * @param dateFormat date format
	 * @param showExpired if true, expired task runs are shown in red.
	 * @throws IllegalArgumentException
	 */
	public ForecastTableCellEditor(DateFormat dateFormat, boolean showExpired)
		throws IllegalArgumentException
	{
		if (dateFormat == null)
		{
			throw new IllegalArgumentException("ForecastTableCellEditor: Argument 'dateFormat' is null.");
		}
		this.dateFormat = dateFormat;
		this.showExpired = showExpired;
		textField.setEditable(false);
		textField.setBorder(null);
		textField.setOpaque(false);
	}
	/**
	 * constructor. Uses showExpired = false and only expects dateFormat as arg.
	 * @param dateFormat date format
	 */
	public ForecastTableCellEditor(DateFormat dateFormat)
		throws IllegalArgumentException
	{
		this(dateFormat, false);
	}
	/**
	 * @return value of specified cell.
	 */
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column)
	{
		// A new field is made on every call, so getSelectedText reports the field returned most
		// recently. The setup in the constructor only applies until the first call.
		textField = new JTextField();
		textField.setEditable(false);
		textField.setBorder(null);
		textField.setOpaque(false);
		textField.setBackground(Color.WHITE);
		textField.setForeground(UIManager.getColor("List.foreground"));
		// Columns are matched by model index, so date formatting still applies after columns are
		// dragged to other positions.
		if (value != null)
		{
			// dates
			if ((table.getColumnModel().getColumn(column).getModelIndex() == ForecastTableModel.COLUMN_T0) ||
				(table.getColumnModel().getColumn(column).getModelIndex() == ForecastTableModel.COLUMN_DISPATCH_TIME))
			{
				textField.setText(dateFormat.format(value));
			}
			else // rest of columns
			{
				textField.setText(String.valueOf(value));
			}
			// The table model must be a ForecastTableModel. row is a view row, and getTaskRun maps
			// it through the sort indexes, so the tooltip and colour belong to the row shown.
			ForecastTableModel tableModel = (ForecastTableModel)table.getModel();
			ForecastTaskRun taskRun = (ForecastTaskRun)tableModel.getTaskRun(row);
			// set the tooltip
			textField.setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));
			// mark expired task runs red when expired runs are shown
			if (showExpired && taskRun.hasExpired())
			{
				textField.setForeground(Color.RED);
			}
		}
		else // rendering a null value
		{
			// A null value is shown as the literal text "null".
			textField.setText("null");
			// set null tooltip
			textField.setToolTipText(null);
		}
		return textField;
	}
	/**
	 * Not used.
	 * @return null
	 */
	public Object getCellEditorValue()
	{
		// JTable passes this null to setValueAt when editing stops. ForecastTableModel does not
		// override setValueAt, so nothing is stored.
		return null;
	}
	/**
	 * Used to set interval of clicks that is required to start editing.
	 * @param anEvent mouse event
	 * @return true if click count matches predetermined clickCountToStart
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
		{
			// With a threshold of 1, every mouse click starts editing; keyboard and other events
			// never do.
			return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
		}
		return false;
	}

	/**
	 * @return selected text
	 */
	public String getSelectedText()
	{
		return textField.getSelectedText();
	}

	/**
	 * @param dateFormat new date fromat
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public void setShowExpired(boolean showExpired)
	{
		this.showExpired = showExpired;
	}
}
