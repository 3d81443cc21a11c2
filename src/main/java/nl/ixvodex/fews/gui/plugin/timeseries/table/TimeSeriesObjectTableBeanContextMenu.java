/*
 * Provides the right-click menu and keyboard shortcuts for one object table: selection helpers and
 * clipboard copies of the selected cells. init must run before any action, because it stores the
 * table, the separate chainage table, the corner text, the listeners and the arrays, and it
 * registers the items. The arrays must be in the same order as the table's model columns. A copy
 * builds tab-separated text with one line per selected row. It can add a header line of captions
 * from the listeners and a leading chainage cell on each row.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesObjectTableBeanContextMenu
{
	private JTable table = null;
	/**
	 * One-column table whose column 0 holds each row's chainage label, read for each selected row.
	 */
	private JTable chainageColumn = null;
	private String cornerText = null;
	private TableListeners listeners = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private JPopupMenuPlus contextMenu = new JPopupMenuPlus();

	/**
	 * Loaded once for all menus, from the package of TimeSeriesTableBeanContextMenu.
	 */
	private static Messages messages = Messages.initLanguage(TimeSeriesTableBeanContextMenu.class.getPackage().getName(), "messages");

	public void init(JRootPane rootPane, TimeSeriesArrays timeSeriesArrays, JTable table, JTable chainageColumn, String cornerText,
		TableListeners listeners)
	{
		this.timeSeriesArrays = timeSeriesArrays;
		this.table = table;
		this.chainageColumn = chainageColumn;
		this.cornerText = cornerText;
		this.listeners = listeners;

		contextMenu.setInvoker(rootPane);
		contextMenu.setIconResource(getClass(), "icons");
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.registerAsContextMenu();
		contextMenu.add(messages.getString("select.all"), "ctrl A", selectAllActionListener);
		contextMenu.add(messages.getString("select.column"), "ctrl SPACE", selectColumnActionListener);
		contextMenu.add(messages.getString("select.row"), "shift SPACE", selectRowActionListener);
		contextMenu.addSeparator();
		contextMenu.add(messages.getString("expand.selection"), "ctrl E", expandSelectionActionListener);
		contextMenu.addSeparator();
		contextMenu.add(messages.getString("copy"), "ctrl C", "copy.gif", copyActionListener);
		contextMenu.add(messages.getString("copy.values.only"), "ctrl shift C", copyValuesOnlyActionListener);
		contextMenu.add(messages.getString("copy.chainage.only"), copyChainageOnlyActionListener);
		contextMenu.add(messages.getString("copy.headers.only"), copyHeadersOnlyActionListener);
	}

	// =================================================================
	// MENU ACTION LISTENERS

	private ActionListener selectAllActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent e)
		{
			table.selectAll();
		}
	};

	private ActionListener selectColumnActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent e)
		{
			// check if at least 1 row exists
			if (table.getRowCount() == 0)
				return;
			// Selecting every row turns the currently selected columns into whole columns.
			table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
		}
	};

	private ActionListener selectRowActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent e)
		{
			// check if at least 1 timeSeries exist
			if (table.getColumnCount() == 0)
				return;
			// Selecting every column in the column model turns the selected rows into whole rows.
			table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
		}
	};

	/**
	 * Continues the pattern of the selected rows down to the end of the table by repeating the
	 * gaps between them. For example, rows 2 and 4 in a 10-row table give steps of 2 and the rows
	 * 2, 4, 6, 8; the next row, 10, is past the end, so the array is trimmed to 4 entries. A
	 * single selected row steps by 1, so row 3 of 10 yields rows 3 to 9.
	 */
	private ActionListener expandSelectionActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent e)
		{
			if (table.getColumnCount() == 0)
				return;

			final int[] selectedRows = table.getSelectedRows();
			if (selectedRows.length == 0)
				return;
			int[] newSelectedRows = new int[table.getRowCount()];

			int lastRow = selectedRows[0];
			newSelectedRows[0] = lastRow;
			for (int i = 1; i < newSelectedRows.length; i++)
			{
				// index cycles through the original selection, and at index 0 the last original
				// gap is reused, so rows 1, 2, 5 give steps of 1, 3, 3, 1, 3, 3 and so on.
				final int index = i % selectedRows.length;
				int step;
				if (index > 0)
					step = selectedRows[index] - selectedRows[index - 1];
				else if (selectedRows.length > 1)
					step = selectedRows[selectedRows.length - 1] - selectedRows[selectedRows.length - 2];
				else
					step = 1;

				final int row = lastRow + step;
				if (row >= table.getRowCount())
				{
					// Trims to the i rows filled so far.
					newSelectedRows = IntArrayUtils.resize(newSelectedRows, i);
					break;
				}

				newSelectedRows[i] = row;
				lastRow = row;
			}

			setSelectedIndices(table.getSelectionModel(), newSelectedRows);
		}
	};

	private ActionListener copyActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent event)
		{
			copySelectionToClipboard(true, true);
		}
	};

	private ActionListener copyValuesOnlyActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent event)
		{
			copySelectionToClipboard(false, false);
		}
	};

	private ActionListener copyChainageOnlyActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent event)
		{
			copySelectionToClipboard(true, false);
		}
	};

	private ActionListener copyHeadersOnlyActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent event)
		{
			copySelectionToClipboard(false, true);
		}
	};

	/**
	 * The flags give four modes. (true,true) copies the corner text, the captions, and chainage
	 * plus values. (false,false) copies values only. (true,false) copies chainage then values,
	 * with no header. (false,true) copies the header line of captions only.
	 */
	private void copySelectionToClipboard(final boolean copyChainage, final boolean copyHeaders)
	{
		final StringBuffer res = new StringBuffer();
		final int[] selectedRows = table.getSelectedRows();
		final int[] selectedColumns = table.getSelectedColumns();

		if (copyHeaders)
		{
			if (copyChainage)
				res.append(cornerText);

			final TableColumnModel columnModel = table.getColumnModel();

			for (int i = 0; i < selectedColumns.length; i++)
			{
				// A tab goes before every field except the first; when chainage is copied, the
				// corner text is the first field.
				if (i > 0 || copyChainage)
					res.append('\t');
				// The view index is mapped to the model index so reordered columns still find
				// their series, since model column i shows series i of the arrays.
				final int realIndex = columnModel.getColumn(selectedColumns[i]).getModelIndex();

				final TimeSeriesArray array = timeSeriesArrays.get(realIndex);
				String caption = listeners.fireGetColumnCaption(array);
				// CR becomes LF and LF becomes the platform separator; captions containing a tab
				// or separator are quoted so they stay one field.
				caption = caption.replace('\r', '\n');
				caption = TextUtils.replaceAll(caption, "\n", TextUtils.LINE_SEPARATOR);

				if (caption.indexOf('\t') != -1 || caption.indexOf(TextUtils.LINE_SEPARATOR) != -1)
					caption = '"' + caption +'"';
				res.append(caption);
			}
		}

		// headers only: no rows to copy
		if (copyHeaders && !copyChainage)
		{
			ClipboardUtils.setText(res.toString());
			return;
		}

		for (int i = 0; i < selectedRows.length; i++)
		{
			// Rows are separated by "\n", and the first row also needs one when a header line
			// precedes it.
			if (i > 0 || copyHeaders)
				res.append("\n");

			final int row = selectedRows[i];
			if (copyChainage)
				res.append(chainageColumn.getValueAt(row, 0));

			for (int j = 0; j < selectedColumns.length; j++)
			{
				if (j > 0 || copyChainage)
					res.append('\t');
				final int col = selectedColumns[j];
				res.append(table.getValueAt(row, col));
			}
		}

		ClipboardUtils.setText(res.toString());
	}

	/**
	 * Rebuilds the selection from an ascending index list, adding one interval per run of
	 * consecutive indices; for example, 2, 3, 4, 7 gives [2,4] and [7,7]. The list must hold at
	 * least one index.
	 */
	private void setSelectedIndices(ListSelectionModel selectionModel, int[] selectedIndices)
	{
		selectionModel.clearSelection();
		int startIndex = selectedIndices[0];
		int previousIndex = startIndex;
		for (int i = 1; i < selectedIndices.length; i++)
		{
			final int index = selectedIndices[i];
			if (index > previousIndex + 1)
			{
				selectionModel.addSelectionInterval(startIndex, previousIndex);
				startIndex = index;
			}
			previousIndex = index;
		}
		selectionModel.addSelectionInterval(startIndex, previousIndex);
	}

	public void show(Component component, int x, int y)
	{
		contextMenu.show(component, x, y);
	}

	public void setPopupLocation(int x, int y)
	{
		contextMenu.setPopupLocation(x, y);
	}
}
