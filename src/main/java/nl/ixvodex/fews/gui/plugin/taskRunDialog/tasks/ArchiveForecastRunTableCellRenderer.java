package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;

/**
 * Renders the forecast run table: time zero and dispatch time in the environment date format, and
 * every cell's full text as its tooltip, since descriptions are often wider than their column.
 */
public class ArchiveForecastRunTableCellRenderer extends DefaultTableCellRenderer
{
	private final DateFormat dateFormat = TaskRunDialogFewsExplorerPlugin.getEnvironment() == null ? null
			: TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = value == null ? "" : value.toString();
		// FormatedDate shows a fixed pattern; the environment's format takes its place here.
		if (value instanceof FormatedDate && dateFormat != null && ((FormatedDate) value).getDate() != null)
			text = dateFormat.format(((FormatedDate) value).getDate());
		setText(text);
		setToolTipText(text.length() == 0 ? null : text);
		return this;
	}
}
