/*
 * Renders each archive query cell as text, formatting date rows in column 1 with the environment
 * date format and adding a tooltip chosen by the row's key in column 0. The tooltip is the
 * localized "ToolTip.<key>" text, with a format hint such as the date pattern or "Integer value"
 * in parentheses for the value column.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.util.language.Messages;

/** The renderer used to show the text or date value in the value column of the ArchiveQueryTableModel.
 * Fields of this table are shown with a tooltip depending on the column and the key of the row
 */
public class ArchiveQueryCellRenderer extends DefaultTableCellRenderer
{
	private final Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
	/**
	 * Taken once at construction, so later changes to the environment format do not reach this
	 * renderer.
	 */
	private SimpleDateFormat dateTimeFormat = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat() ;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call applies selection colours, border and font; the text and tooltip are
		// overwritten below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String valueText;
		if (value != null) {
			valueText = value.toString();
		} else {
			valueText = "";
		}

		String toolTipText = null;
		String toolTipTextKey = null;
		Object key = table.getValueAt(row, 0);
		// A start date and its T0 variant share the start-date tooltip key.
		if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_KEY))
			|| key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_T0_KEY))) {
			toolTipTextKey = "ToolTip." + ArchiveQueryTableModel.STARTDATE_KEY;
			if (column == 1) {
				// SimpleDateFormat.format accepts only a Date or a Number here and throws
				// IllegalArgumentException for other objects.
				if (value != null && !value.equals("")) { // only execute if a date is present
					valueText = dateTimeFormat.format(value);
				}
				// For example, a row whose tooltip text is "Start" ends up with "Start (yyyy-MM-dd
				// HH:mm)" for such a pattern.
				toolTipText = dateTimeFormat.toPattern();
			}
		} else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_KEY))
			|| key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_T0_KEY))) {
			toolTipTextKey = "ToolTip." + ArchiveQueryTableModel.ENDDATE_KEY;
			if (column == 1) {
				if (value != null && !value.equals("")) { // only execute if a date is present
					valueText = dateTimeFormat.format(value);
				}
				toolTipText = dateTimeFormat.toPattern();
			}
		} else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDLOW_KEY))) {
			toolTipTextKey = "ToolTip." + ArchiveQueryTableModel.SIMULATEDLOW_KEY;
			if (column == 1) {
				toolTipText = "Integer value";
			}
		} else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDHIGH_KEY))) {
			// This row sets no tooltip key, so column 0 gets no tooltip and column 1 shows just
			// "Integer value".
			if (column == 1) {
				toolTipText = "Integer value";
			}
		} else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALLOW_KEY))) {
			toolTipTextKey = "ToolTip." + ArchiveQueryTableModel.EXTERNALLOW_KEY;
			if (column == 1) {
				toolTipText = "Integer value";
			}
		} else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALHIGH_KEY))) {
			if (column == 1) {
				toolTipText = "Integer value";
			}
		}
		if(toolTipTextKey != null)
		{
			if(toolTipText == null)
				toolTipText = messages.getString(toolTipTextKey);
			else
				toolTipText = messages.getString(toolTipTextKey) + " (" + toolTipText + ")";
		}
		setText(valueText);
		// A null tooltip also clears one left from a previous cell, since the same renderer
		// component paints every cell.
		setToolTipText(toolTipText);
		return this;
	}
}
