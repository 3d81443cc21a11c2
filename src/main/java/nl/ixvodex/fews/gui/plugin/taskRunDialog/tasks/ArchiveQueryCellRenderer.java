/*
 * Renders the key/value rows of the archive query table, using the key in column 0 of each row to
 * choose its formatting and tooltip. On the start and end date rows, column 1 is formatted with
 * the environment's date format and its tooltip gets the date pattern. On the low and high integer
 * rows, column 1 gets an "Integer value" hint. A localized tooltip, looked up by a "ToolTip." key,
 * is combined with that hint where the row defines one.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.util.language.Messages;

public class ArchiveQueryCellRenderer extends DefaultTableCellRenderer
{
	private final Messages messages = Messages.initLanguage(TaskRunDialog.class.getPackage().getName(), "TaskRunDialog");
	private SimpleDateFormat dateTimeFormat = (SimpleDateFormat) TaskRunDialogFewsExplorerPlugin.getEnvironment()
		                                                             .getDateFormat();


	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The super call applies the selection and focus colours and border, and the text is then
		// replaced through setText below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		String valueText = value != null ? value.toString() : "";

		String toolTipText = null;
		String toolTipTextKey = null;

		Object key = table.getValueAt(row, 0);
		// Start date and start T0 rows share the start date tooltip key, and the end rows below do
		// the same with the end date key.
		if (key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_KEY)) ||
				key.equals(messages.getString(ArchiveQueryTableModel.STARTDATE_T0_KEY)))
		{
			toolTipTextKey = "ToolTip."+ ArchiveQueryTableModel.STARTDATE_KEY;
			if (column == 1)
			{
				if (value != null && !value.equals(""))
				{
					// DateFormat.format(Object) accepts only a Date or a Number and throws
					// IllegalArgumentException for anything else, so date rows must hold one of
					// those.
					valueText = dateTimeFormat.format(value);
				}
				toolTipText = dateTimeFormat.toPattern();
			}
		}

		else if (key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_KEY)) ||
				key.equals(messages.getString(ArchiveQueryTableModel.ENDDATE_T0_KEY)))
		{
			toolTipTextKey = "ToolTip."+ ArchiveQueryTableModel.ENDDATE_KEY;
			if (column == 1)
			{
				if (value != null && !value.equals(""))
				{
					valueText = dateTimeFormat.format(value);
				}
				toolTipText = dateTimeFormat.toPattern();
			}

		}
		else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDLOW_KEY)))
		{
			toolTipTextKey = "ToolTip."+ ArchiveQueryTableModel.SIMULATEDLOW_KEY;
			if (column == 1)
			{
				toolTipText = "Integer value";
			}
		}
		else if (key.equals(messages.getString(ArchiveQueryTableModel.SIMULATEDHIGH_KEY)))
		{
			// This row sets no tooltip key, so its column 1 tooltip is the bare "Integer value"
			// with no localized prefix; the external high row below works the same way.
			if (column == 1)
			{
				toolTipText = "Integer value";
			}
		}
		else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALLOW_KEY)))
		{
			toolTipTextKey =  "ToolTip."+ArchiveQueryTableModel.EXTERNALLOW_KEY;
			if (column == 1)
			{
				toolTipText = "Integer value";
			}
		}
		else if (key.equals(messages.getString(ArchiveQueryTableModel.EXTERNALHIGH_KEY)))
		{
			if (column == 1)
			{
				toolTipText = "Integer value";
			}
		}



		// A row with both a key and a hint gets "message (hint)". Column 0 of a keyed row gets
		// only the message, and a row without a key keeps the hint or null.
		if (toolTipTextKey != null)
		{
			if (toolTipText == null)
			{
				toolTipText = messages.getString(toolTipTextKey);
			}
			else
			{
				toolTipText = messages.getString(toolTipTextKey) + " (" + toolTipText + ")";
			}
		}
		setText(valueText);
		// A null tooltip removes any tooltip left on this shared renderer by an earlier cell.
		setToolTipText(toolTipText);
		return this;

	}
}
