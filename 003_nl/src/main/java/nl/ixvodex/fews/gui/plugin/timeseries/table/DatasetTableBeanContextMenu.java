/*
 * A popup menu for a JTable that offers selection commands and copies the selected cells to the
 * clipboard as tab-separated text. init must run before any command is used, because it supplies
 * the table and the caption listeners. The listener fields are filled when the object is
 * constructed, so they already exist when init adds them as menu items. Every copy command goes
 * through copySelectionToClipboard, which asks getRowText for an optional caption line and then
 * one block per selected row. Expand selection repeats the gaps between the selected rows down the
 * table and applies the result through setSelectedIndices.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;

public class DatasetTableBeanContextMenu extends JPopupMenuPlus {
	private JTable table = null;
	private DatasetTableBeanListeners listeners = null;
	/**
	 * Numbers get at least three and at most five decimals: 1.5 becomes "1.500" and 2.1234567
	 * becomes "2.12346".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.000##");

	/**
	 * The table stays null until this runs, so every menu action depends on init having been
	 * called first.
	 */
	public void init(JRootPane invoker, JTable table,
			DatasetTableBeanListeners listeners) {
		this.table = table;
		this.listeners = listeners;

		setInvoker(invoker);
		setIconResource(getClass(), "icons");
		setTextPrefixedWithNumber(false);
		registerAsContextMenu();

		add(Messages.get("select.all"), KeyStrokes.CTRL_A, selectAllActionListener);
		add(Messages.get("select.column"), KeyStrokes.CTRL_SPACE, selectColumnActionListener);
		add(Messages.get("select.row"), KeyStrokes.SHIFT_SPACE, selectRowActionListener);
		addSeparator();
		add(Messages.get("expand.selection"), KeyStrokes.CTRL_E, expandSelectionActionListener);
		addSeparator();
		add(Messages.get("copy"), KeyStrokes.CTRL_C, "copy.gif", copyActionListener);
		add(Messages.get("copy.values.only"), KeyStrokes.CTRL_SHIFT_C, copyValuesOnlyActionListener);
		add(Messages.get("copy.headers.only"), copyHeadersOnlyActionListener);
	}

	private ActionListener selectAllActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			table.selectAll();
		}
	};

	private ActionListener selectColumnActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// With no rows the interval would be 0..-1, so nothing is changed; otherwise all rows
			// are selected and the column selection is kept, which selects the whole of each
			// selected column.
			if (table.getRowCount() == 0) {
				return;
			}
			table.getSelectionModel().setSelectionInterval(0,
					table.getRowCount() - 1);
		}
	};

	private ActionListener selectRowActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// This mirrors select column: all columns are selected and the row selection is kept,
			// which selects whole rows.
			if (table.getColumnCount() == 0) {
				return;
			}
			table.getColumnModel().getSelectionModel().setSelectionInterval(0,
					table.getColumnCount() - 1);
		}
	};

	private ActionListener expandSelectionActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (table.getColumnCount() == 0) {
				return;
			}
			
			// getSelectedRows returns ascending view indices, so every gap computed below is
			// positive.
			int[] selected = table.getSelectedRows();
			if (selected.length == 0) {
				return;
			}
			int n = table.getRowCount();
			// The array is sized for the worst case of one entry per table row and is cut short
			// once the next row would fall past the end.
			int[] selection = new int[n];
			int lastRow;
			selection[0] = lastRow = selected[0];

			// The gaps of the original selection are reused in a cycle. For example, rows {2,5} in
			// a 20-row table have a gap of 3, giving 2,5,8,11,14,17; the next step, 20, stops the
			// loop. A single selected row uses a gap of 1 and so selects it and every row below
			// it.
			for (int i = 1; i < selection.length; i++) {
				int interval;
				int k = i % selected.length;
				if (k > 0) {
					interval = selected[k] - selected[k - 1];
				} else if (selected.length > 1) {
					interval = selected[selected.length - 1]
							- selected[selected.length - 2];
				} else {
					interval = 1;
				}
				int currentRow = lastRow + interval;
				if (currentRow >= table.getRowCount()) {
					// Shrinks the array to the i entries filled so far, so no zero entries reach
					// the selection model.
					selection = Clasz.ints.resizeArray(selection, i);
					break;
				}
				lastRow = selection[i] = currentRow;
			}
			setSelectedIndices(table.getSelectionModel(), selection);
		}
	};

	private ActionListener copyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			copySelectionToClipboard(true, true);
		}
	};

	private ActionListener copyValuesOnlyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			copySelectionToClipboard(true, false);
		}
	};

	private ActionListener copyHeadersOnlyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			copySelectionToClipboard(false, true);
		}
	};

	private void copySelectionToClipboard(boolean includeValues,
			boolean includeHeaders) {

		StringBuffer buffer = new StringBuffer();
		
		if (includeHeaders) {
			// The caption line is built by the same routine as a value row, and the row argument
			// is ignored when captions are requested.
			buffer.append(getRowText(0, true)); // column headers
		}
		
		// Headers only stops here, so only the caption line is copied.
		if (!includeValues) {
			ClipboardUtils.setText(buffer.toString());
			return;
		}

		int[] selection = table.getSelectedRows();
		for (int row : selection) {
			buffer.append(getRowText(row, false));
		}
		ClipboardUtils.setText(buffer.toString());
	}

	/* Returns the selected cells of the row, or the column captions,
	 * as tab separated text; multi-line values are spread over several lines.
	 */
	private String getRowText(int row, boolean showColumnCaptions) {

		TableColumnModel columnModel = table.getColumnModel();
		int[] columns = table.getSelectedColumns();
		// Each entry holds the lines of one cell, kept as a String[], because a multi-line cell
		// spreads over several output lines.
		Object[] values = new Object[columns.length];
		int nmaxValueLines = 1;

		int n = 0;
		for (int column : columns) {
			TableColumn tableColumn = columnModel.getColumn(column);
			int modelIndex = tableColumn.getModelIndex();

			Object value = null;
			if (showColumnCaptions) {
				// A null caption from the listeners falls through to the null branch and becomes
				// an empty field.
				value = listeners.fireGetColumnCaption( table.getColumnName(column), -1);
			} else {
				value = table.getValueAt(row, column);
			}

			if (value == null) {
				values[n] = new String[] { "" };
			} else {
				if (value instanceof Number) {
					String s = decimalFormat.format((Number) value);
					values[n] = new String[] {s};
				} else {
					// Text is trimmed, carriage returns are turned into line feeds and the result
					// is split into lines, each quoted. For example, "a\nb" becomes "\"a\"" and
					// "\"b\"".
					String string = value.toString().trim(); 
					string = string.replace('\r', '\n');
					String[] strings = string.split("\n");
					for (int i = 0; i < strings.length; i++) {
						strings[i] = "\""+strings[i]+"\"";
					}
					values[n] = strings;
				}
			}
			int nvalues = ((String[]) values[n]).length;
			if (nvalues > nmaxValueLines) {
				nmaxValueLines = nvalues;
			}
			n++;
		}
		
		StringBuffer buffer = new StringBuffer();
		// Writes as many lines as the tallest cell needs, and shorter cells leave their field
		// empty. With "a\nb" next to 3.0 the output is "\"a\"<tab>3.000<tab>" and then
		// "\"b\"<tab><tab>"; every field, including the last, ends in a tab.
		for (int i=0; i<nmaxValueLines; i++) {
			for (Object objectValue : values) {
				String[] value = (String[]) objectValue;
				if (i < value.length) {
					buffer.append(value[i]);
				}
				buffer.append('\t');
			}
			buffer.append(TextUtils.LINE_SEPARATOR);
		}
		return buffer.toString();
	}

	/**
	 * Requires a non-empty array in ascending order. For example, 2,3,4,7 becomes the intervals
	 * 2..4 and 7..7.
	 */
	private void setSelectedIndices(ListSelectionModel selectionModel, int[] selection) {
		selectionModel.clearSelection();
		// select each run of consecutive indices as one interval
		int low = selection[0];
		int previous = low;
		int current;
		for (int i = 1; i < selection.length; i++) {
			current = selection[i];
			if (current > previous + 1) {
				selectionModel.addSelectionInterval(low, previous);
				low = current;
			}
			previous = current;
		}
		selectionModel.addSelectionInterval(low, previous);
	}
}
