/*
 * Shows daily mean values of several time series as a table, with a bold title above, a fixed date
 * column on the left and a corner label holding the time zone ID. Each series takes two adjacent
 * columns, a formatted value and an integer percentage, and their headers are grouped under the
 * series' location name. update must run on the event dispatch thread each time the data changes:
 * it replaces the models of both tables and then rebuilds widths, header groups and renderers. The
 * data table and the date column share one selection model, so their rows select together. Ctrl+C
 * or the Copy menu item hands both tables to MeansTableClipboard.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/** GUI component presenting daily means time series. */
class MeansTableBean extends JPanel {

	private final JScrollPane tableScrollPane = new JScrollPane();
	private final JLabel cornerPanel = new JLabel();
	private final JLabel topLabel = new JLabel();

	private JTable timesColumn = null;
	private JTablePlus table = null;
	private TableOptions tableOptions = new DefaultTableOptions();
	/**
	 * Default format in the default time zone and locale; update shows its time zone ID in the
	 * corner and derives from it the day format used by the date column.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MMM-yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);

	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();

	MeansTableBean() {
		Arguments.require.notNull(tableOptions);
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		// Header creation is overridden so that groupHeaders can later cast the header to
		// GroupableTableHeader; the cell tooltip reports the row and the model column index, and
		// outside any cell it falls back to the default tooltip.
		table = new JTablePlus() {
			protected JTableHeader createDefaultTableHeader() {
				return new GroupableTableHeader(columnModel) {
					@Override public String getToolTipText(MouseEvent event) {
						return "header tool tip";
					}
				};
			}

			@Override public String getToolTipText(MouseEvent event) {
				int row = rowAtPoint(event.getPoint());
				if (row == -1)
					return super.getToolTipText(event);

				int column = columnAtPoint(event.getPoint());
				if (column == -1)
					return super.getToolTipText(event);

				return "row=" + row + "  col=" + getColumnModel().getColumn(column).getModelIndex();
			}
		};

		DataTipManager.get().register(table);

		tableScrollPane.getViewport().add(table, null);
		Font font = topLabel.getFont().deriveFont(Font.BOLD);
		topLabel.setFont(font);
		// BorderLayout stretches a north component to the full panel width, so only the 40 pixel
		// height has effect here.
		topLabel.setPreferredSize(new Dimension(1, 40));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(topLabel, BorderLayout.NORTH);
		add(tableScrollPane, BorderLayout.CENTER);

		// Reordering stays off because setColumnsWidth, groupHeaders and the clipboard header step
		// over view columns in value/percentage pairs, and those pairs must stay adjacent.
		table.getTableHeader().setReorderingAllowed(false);
		// With resizing off, columns keep the preferred widths set in setColumnsWidth and the
		// scroll pane scrolls horizontally instead of squeezing them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.requestFocusInWindow();

		timesColumn = new JTablePlus();
		timesColumn.setAutoscrolls(false);
		timesColumn.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// A shared selection keeps the selected date rows in step with the data rows, and both
		// cell renderers read this same model to choose their colours.
		timesColumn.setSelectionModel(table.getSelectionModel());

		cornerPanel.setHorizontalAlignment(SwingConstants.CENTER);
		// As the row header view, the date column scrolls vertically with the table but stays in
		// place when the table scrolls horizontally.
		tableScrollPane.setRowHeaderView(timesColumn);
		tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerPanel);

		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.add("Copy", "ctrl C", __ -> copyTable());
		contextMenu.setInvoker(table);
		contextMenu.registerAsContextMenu();
		table.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener(event)));
		// Focus that reaches the panel is passed on to the table, so the table's key listener gets
		// Ctrl+C.
		addFocusListener(new FocusGainedAdapter(__ -> table.requestFocusInWindow()));
	}

	void setTableOptions(TableOptions tableOptions) {
		this.tableOptions = tableOptions;
	}

	void setDateFormat(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	void update(TimeSeriesArrays arrays) {
		assert EventQueue.isDispatchThread();

		setIgnoreRepaint(true);

		// The unit comes from the first series only; with no series the title ends in "in "
		// followed by nothing.
		String unitString = arrays.isEmpty() ? "" : arrays.get(0).getHeader().getUnit();
		topLabel.setText("Daily mean flows in " + unitString);
		cornerPanel.setText(dateFormat.getTimeZone().getID());

		TableModel tableModel = new MeansTableModel(arrays, TimeSeriesDisplayOptions.NONE);
		table.setModel(tableModel);
		// Widths and header groups are applied after setModel because a new model makes the table
		// create new columns, which drops the earlier settings.
		setColumnsWidth(table);
		groupHeaders(table);

		MeansTableCellRenderer cellRenderer = new MeansTableCellRenderer(table.getSelectionModel());
		table.setDefaultRenderer(Object.class, cellRenderer);

		// One day format serves both the date model and its renderer, so the width measured by the
		// renderer fits the text the model produces.
		FastDateFormat dateFormatDay= ObjectiveAnalyzerUtil.getDateFormatDay(dateFormat);
		MeansTimesColumnModel timesColumnModel = new MeansTimesColumnModel((MeansTableModel)tableModel, dateFormatDay);
		timesColumn.setModel(timesColumnModel);
		MeansTimesColumnCellRenderer timesColumncellRenderer = new MeansTimesColumnCellRenderer(dateFormatDay, table.getSelectionModel());

		// Set the width for the times column
		TableColumn firstColumn = timesColumn.getColumnModel().getColumn(0);
		// The column is at least as wide as the corner label so the time zone ID above it fits;
		// the viewport gets one extra pixel beyond that width.
		timesColumncellRenderer.setWidth(Math.max(cornerPanel.getPreferredSize().width, timesColumncellRenderer.getWidth()));
		firstColumn.setCellRenderer(timesColumncellRenderer);
		Dimension preferredScrollableViewPortSize = timesColumn.getPreferredScrollableViewportSize();
		preferredScrollableViewPortSize.width = timesColumncellRenderer.getWidth() + 1;
		timesColumn.setPreferredScrollableViewportSize(preferredScrollableViewPortSize);
		// Equal row heights keep each date level with its data row.
		timesColumn.setRowHeight(table.getRowHeight());

		setIgnoreRepaint(false);
	}

	/**
	 * Steps in pairs and relies on the even column count that MeansTableModel gives (two per
	 * series): value columns get 55 pixels, percentage columns 35.
	 */
	private static void setColumnsWidth(JTable table) {
		TableColumnModel columnModel = table.getColumnModel();
		for (int c = 0; c < columnModel.getColumnCount(); c += 2) {
			columnModel.getColumn(c).setPreferredWidth(55);
			columnModel.getColumn(c + 1).setPreferredWidth(35);
		}
	}

	/**
	 * Each group is named by its pair's first column and holds both columns; for 3 series the 6
	 * columns form groups 0-1, 2-3 and 4-5.
	 */
	private static void groupHeaders(JTable table) {
		MeansTableModel tableModel = (MeansTableModel)table.getModel();

		TableColumnModel columnModel = table.getColumnModel();
		int groupCount = columnModel.getColumnCount() / 2;

		ColumnGroup[] group = new ColumnGroup[groupCount];
		int column = 0;
		for (int i = 0; i < groupCount; i++) {
			group[i] = new ColumnGroup(tableModel.getColumnGroupName(column));
			group[i].add(columnModel.getColumn(column++));
			group[i].add(columnModel.getColumn(column++));
		}

		GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader();
		for (int i = 0; i < groupCount; i++)
			header.addColumnGroup(group[i]);
	}

	private void keyPressedListener(KeyEvent event) {
		// The modifiers are compared exactly, so Ctrl+Shift+C or Ctrl+Alt+C does not copy.
		if (event.getModifiersEx() != KeyEvent.CTRL_DOWN_MASK)
			return;
		if (event.getKeyCode() != KeyEvent.VK_C)
			return;
		// Consuming the event keeps it from reaching the table's own key bindings, so only this
		// copy runs.
		event.consume();
		copyTable();
	}

	private void copyTable() {
		// The corner text, the time zone ID, becomes the first cell of the copied header line.
		new MeansTableClipboard(timesColumn, table, cornerPanel.getText()).copy();
	}
}
