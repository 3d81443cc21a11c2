package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Background color of the last import time cell changes based on how long ago
 * the dataFeedId was last imported.
 */

public class ImportStatusTableCellRenderer implements TableCellRenderer {

	/**
	 * The color of the table cell if no failure nor warning.
	 */
	private static final Color defaultColor = Color.white;

	/**
	 * The JLabel to be used for display any cell.
	 */
	private JLabel label = new JLabel();

	private SimpleDateFormat dateFormat;

	private TimeThresholds defaultTimeThresholds;
	private HashMap extraTimeThresholds;

	/**
	 * Empty until the first load, so no row counts as never imported before then.
	 */
	private boolean[] neverImported = new boolean[0];
	/**
	 * @param dateFormat  table display format of the cell
	 * @param defaultTimeThresholds default threshold times for background color of cells in the
	 *                            column lastImportTime
	 * @param extraTimeThresholds threshold times for specific DataFeedIds of the background color in the
	 *                            column lastImportTime
	 */
	public ImportStatusTableCellRenderer(SimpleDateFormat dateFormat, TimeThresholds defaultTimeThresholds, HashMap extraTimeThresholds) {

		if (defaultTimeThresholds == null) {
			throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
		}

		if (extraTimeThresholds == null) {
			throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
		}

		if (dateFormat == null) {
			throw new IllegalArgumentException("Argument 'dateFormat' is null !");
		}

		this.dateFormat = dateFormat;
		this.defaultTimeThresholds = defaultTimeThresholds;
		this.extraTimeThresholds = extraTimeThresholds;

		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);

	}

	/**
	 * Implements the
	 * <code>TableCellRenderer</code>
	 *
	 * @param table    - the table in which the renderer is to be used
	 * @param value    - the value to be displayed
	 * @param selected - is the cell selected
	 * @param focused  - does the cell have focus
	 * @param rowNr    - the row of the table being rendered
	 * @param columNr  - the column of the table being rendered
	 * @return the component that will be used to display
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int rowNr, int columNr) {

		String text = "";
		Color color = null;
		Color warnColor = Color.RED;
		// Non-Date values get empty text and no threshold color.
		if (value != null && value instanceof Date) {
			Date date = (Date) value;
			text = dateFormat.format(date);
			// Age is measured against the wall clock, not time zero. Example: a feed imported 90
			// minutes ago gives timeAgo = 5,400,000 ms.
			long timeAgo = System.currentTimeMillis() - date.getTime();
			// model column 0 holds the dataFeedId
			int colIndx = table.convertColumnIndexToView(0);
			Object objDataFeedId = table.getValueAt(rowNr, colIndx);
			String dataFeedId = objDataFeedId.toString();
			// Per-feed thresholds, keyed by the displayed dataFeedId, take precedence over the
			// defaults.
			TimeThresholds timeThresholds = (TimeThresholds) extraTimeThresholds.get(dataFeedId);
			if (timeThresholds != null) {
				color = timeThresholds.getColor(timeAgo);
				warnColor = timeThresholds.getLastColor();
			} else {
				color = defaultTimeThresholds.getColor(timeAgo);
				warnColor = defaultTimeThresholds.getLastColor();
			}
		}

		SystemMonitorTableModel tableModel = (SystemMonitorTableModel) table.getModel();
		// rowNr is a view row after sorting; it is mapped back to the model row used to index
		// neverImported.
		int rowIndx = tableModel.getRowIndex(rowNr);
		// The length check covers paints where the flag array is shorter than the row index.
		if (rowIndx < neverImported.length && neverImported[rowIndx]) {
			// Never-imported rows get the last threshold color, or red when the cell holds no
			// Date.
			color = warnColor;
		}

		if (color != null){
			label.setBackground(color);
		} else {
			label.setBackground(defaultColor);
		}

		label.setText(text);

		// The same label is returned for every cell, so its text and background are reset on each
		// call.
		return label;
	}

	public void setNeverImported(boolean[] neverImported) {
		if(neverImported == null) {
			throw new IllegalArgumentException("neverImported == null");
		}
		this.neverImported = neverImported;
	}
}
