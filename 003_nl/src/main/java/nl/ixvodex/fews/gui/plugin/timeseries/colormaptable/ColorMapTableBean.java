/*
 * Shows a set of scalar time series as colour-coded, read-only tables, one table per resolved
 * time-series group. updateTimeSeriesArrays checks the input on the event thread, stores it and
 * calls rebuild. rebuild groups the arrays, then for each group builds a value table backed by a
 * ColorMapTableModel and a one-column row-header table backed by a ColorMapTableRowHeaderModel
 * over that same model. Value tables stack in tablesPanel, which becomes the scroll pane's
 * viewport, and row-header tables stack in tablesRowHeaderPanel, which becomes its row header
 * view. Nothing can be edited or selected through the interface methods.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.colormaptable;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesDisplayTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ColorMapTableBean extends JPanel implements TimeSeriesDisplayTableBean {
	/**
	 * Holds one sub-panel per group, each with a value table and its column header.
	 */
	private final JPanel tablesPanel;
	/**
	 * Holds the matching row-header sub-panels, built in the same loop pass and with the same
	 * layout settings as tablesPanel, so the nth block here sits beside the nth value table.
	 */
	private final JPanel tablesRowHeaderPanel;
	/**
	 * Its class breaks set the cell colours. The setter does not rebuild, so new options show only
	 * after the next updateTimeSeriesArrays or rebuild.
	 */
	private TableOptions tableOptions = new DefaultTableOptions();
	/**
	 * Passed to the row-header model to format forecast times. Like the options, a new format
	 * shows only after a rebuild.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
	/**
	 * Stays null until updateTimeSeriesArrays runs, and rebuild reads its size, so that call must
	 * come first.
	 */
	private TimeSeriesArrays timeSeriesArrays = null;

	public ColorMapTableBean() {
		// rebuild places the single scroll pane in the CENTER of this layout.
		super.setLayout(new BorderLayout(10, 10));
		tablesPanel = new JPanel(new VerticalFlowLayout(0,5,30,true,false));
		tablesRowHeaderPanel = new JPanel(new VerticalFlowLayout(0, 5,30,true,false));
	}

	public void setTableOptions(final TableOptions tableOptions) {
		this.tableOptions = tableOptions;
	}

	public void setDateFormat(final FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Must run on the event dispatch thread. The display period is not consulted; each model takes
	 * its columns over Period.ANY_TIME.
	 */
	public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final Period displayPeriod) {
		assert EventQueue.isDispatchThread();
		if (timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");
		// An empty set skips the type check and rebuilds into an empty scroll pane.
		if (!timeSeriesArrays.isEmpty() && timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR) throw new IllegalArgumentException("!timeSeriesArrays.isEmpty()" + "&& timeSeriesArrays.getCommonType() " + "!= TimeSeriesArray.Type.SCALAR");

		this.timeSeriesArrays = timeSeriesArrays;
		rebuild();
	}

	public TimeSeriesArrays getTimeSeriesArrays() {
		assert EventQueue.isDispatchThread();
		return timeSeriesArrays;
	}

    /**
     * This method and getChangedTimeSeriesArrays return the same stored arrays, since the tables
     * never change a value.
     */
    public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
        assert EventQueue.isDispatchThread();
        return timeSeriesArrays;
    }

    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        assert EventQueue.isDispatchThread();
        return timeSeriesArrays;
    }

	/**
	 * The editing, selection and context-menu hooks below do nothing. isEditing always reports
	 * false, stopCellEditing always succeeds and the selection is always NONE.
	 */
	public void initContextMenu() {
	}

	public void setStartEditActionListener(final ActionListener action) {
	}

	public boolean isEditing() {
		return false;
	}

	public boolean stopCellEditing() {
		return true;
	}

	public void setDatumLocal(final boolean datumLocal) {
	}

	public TimeSeriesTableSelection getSelection() {
		return TimeSeriesTableSelection.NONE;
	}

	public void setSelection(final TimeSeriesTableSelection timeSeriesTableSelection, final VerticalAlignment verticalAlignment) {
	}

	public void forgetChanges() {
	}

	public void rebuild() {
		// Clearing first keeps repeated rebuilds from stacking old tables and scroll panes under
		// new ones.
		super.removeAll();
		tablesPanel.removeAll();
		tablesRowHeaderPanel.removeAll();
		// Arrays whose header has no resolved group are absent from the map, so they get no table.
		final MultiHashMap<TimeSeriesGroup, TimeSeriesArray> groupsTimeSeriesHashMap = groupTimeSeriesArrays(timeSeriesArrays);
		JTablePlus myTableRowHeader = null;
		for (TimeSeriesGroup timeSeriesGroup : (Set<TimeSeriesGroup>) groupsTimeSeriesHashMap.keySet()) {
			final Collection<TimeSeriesArray> timeSeriesArraysPerGroup = groupsTimeSeriesHashMap.values(timeSeriesGroup);
			// Each model is given only its own group's arrays, so each table has one row per
			// series in that group.
			final TimeSeriesArray[] timeSeriesArrayes = timeSeriesArraysPerGroup.toArray(new TimeSeriesArray[timeSeriesArraysPerGroup.size()]);
			final JTablePlus table = createTable();
			final ColorMapTableModel model = new ColorMapTableModel(new TimeSeriesArrays(timeSeriesArrayes), tableOptions);
			table.setModel(model);
			final TableColumnModel columnModel = table.getColumnModel();
			final int columnCount = columnModel.getColumnCount();
			// The same fixed width for width, min and max stops the user from resizing a column.
			// Because createTable turns auto-resize off, a table with many time columns scrolls
			// horizontally instead of squeezing.
			for (int i = 0; i < columnCount; i++) {
				columnModel.getColumn(i).setWidth(80);
				columnModel.getColumn(i).setMaxWidth(80);
				columnModel.getColumn(i).setMinWidth(80);
			}
			// A new value renderer is built per table. Null class breaks give uncoloured cells.
			final ColorMapTableValueCellRenderer myValueCellRenderer = new ColorMapTableValueCellRenderer(tableOptions.getClassBreaks());
			table.setDefaultRenderer(Object.class, myValueCellRenderer);
			table.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

			// Wraps the look-and-feel header renderer, so its border is kept while the custom
			// renderer draws a date and time caption for each column.
			TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
			TableCellRenderer columnHeaderRenderer = new ColorMapTableHeaderRenderer(defaultHeaderRenderer, dateFormat, model, "");
			table.getTableHeader().setDefaultRenderer(columnHeaderRenderer);

			// The row height comes from the value table, passed through SwingUtils.scale, so the
			// row-header rows can line up with the value rows.
			myTableRowHeader = createTableRowHeader(table.getRowHeight());
			final ColorMapTableRowHeaderModel rowHeaderModel = new ColorMapTableRowHeaderModel(model, dateFormat);
			myTableRowHeader.setModel(rowHeaderModel);
			TableCellRenderer defaultRowHeaderRendere = myTableRowHeader.getTableHeader().getDefaultRenderer();
			// rowHeaderModel is not a ColorMapTableModel, so this renderer shows the fixed
			// caption: the table title built from the first series of the group.
			TableCellRenderer rowHeaderRenderer = new ColorMapTableHeaderRenderer(defaultRowHeaderRendere, dateFormat, rowHeaderModel, model.getTableTitle());
			myTableRowHeader.getTableHeader().setDefaultRenderer(rowHeaderRenderer);
			final JPanel panel = new JPanel(new VerticalFlowLayout(0, 5, 2, true, false));
			// The tables sit outside their own scroll panes, and JTable places its header only
			// inside one, so the header is added here as an ordinary component.
			panel.add(table.getTableHeader());
			panel.add(table);
			tablesPanel.add(panel);
			final JPanel rowHeaderPanel = new JPanel(new VerticalFlowLayout(0, 5, 2, true, false));
			rowHeaderPanel.add(myTableRowHeader.getTableHeader());
			rowHeaderPanel.add(myTableRowHeader);
			tablesRowHeaderPanel.add(rowHeaderPanel);
		}
		// The variable holds the row header built last, so only that one gets the 200 px preferred
		// width. It is null when there are no groups.
		if (myTableRowHeader != null) {
			myTableRowHeader.getColumnModel().getColumn(0).setPreferredWidth(200);
		}
		final JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A row header view scrolls vertically with the viewport but stays fixed horizontally, so
		// the forecast-time labels stay visible while the time columns scroll.
		tableScrollPane.setRowHeaderView(tablesRowHeaderPanel);
		tableScrollPane.getViewport().add(tablesPanel, null);
		super.add(tableScrollPane, BorderLayout.CENTER);
		// The child components were replaced after the panel may already be on screen, so layout
		// and painting have to be requested again.
		revalidate();
		repaint();
	}

	private static JTablePlus createTable() {
		JTablePlus table = new JTablePlus();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		return  table;
	}

	/**
	 * AUTO_RESIZE_ALL_COLUMNS lets the single column fill the row-header table's width.
	 */
	private static JTablePlus createTableRowHeader(int rowHeight) {
		JTablePlus table = new JTablePlus();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoscrolls(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setRowHeight(SwingUtils.scale(rowHeight));
		return  table;
	}

	/**
	 * For example, series A and B in group G1 and series C with no resolved group give one key,
	 * G1, holding A and B. C is dropped. Every header must be a FewsTimeSeriesHeader or the cast
	 * fails.
	 */
	private static MultiHashMap<TimeSeriesGroup, TimeSeriesArray> groupTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) {
		final MultiHashMap<TimeSeriesGroup, TimeSeriesArray> groupsTimeSeries = new MultiHashMap<TimeSeriesGroup, TimeSeriesArray>(timeSeriesArrays.size());
		for (int i = 0 , n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			final TimeSeriesGroup timeSeriesGroup = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getResolvedTimeSeriesGroup();
			if (timeSeriesGroup != null) {
				groupsTimeSeries.add(timeSeriesGroup, timeSeriesArray);
			}
		}
		return groupsTimeSeries;
	}
}
