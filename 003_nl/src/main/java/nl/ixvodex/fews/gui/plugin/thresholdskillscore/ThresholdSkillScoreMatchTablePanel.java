/*
 * Swing panel that shows every threshold pair, matched or not, in a scrolling read-only table
 * backed by ThresholdSkillScoreMatchTableModel. Either constructor picks the row colours, from
 * predefined colours or from a configuration, and then calls initialize. That method builds the
 * scroll pane, then sets column widths, a cell renderer for each column and a header click
 * listener. Callers feed rows through setData, which stores them, fires a change and re-sorts by
 * the last chosen column. Clicking a header sorts by that column in the direction given by the
 * shared header renderer's state.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;

/** Panel container for table containing all matches and non-matches */
public class ThresholdSkillScoreMatchTablePanel extends JPanel {
	private JTable table;
	private ThresholdSkillScoreMatchTableModel tableModel;
	private DeprecatedSortButtonRenderer headerRenderer = new DeprecatedSortButtonRenderer();
	/**
	 * Localised headers in model column order. The array is per instance and is passed to the
	 * model by reference, so it must be changed before initialize runs.
	 */
	private String[] columnNames = {
		Messages.get("ThresholdSkillScoreDisplayTab1.Location"),
		Messages.get("ThresholdSkillScoreDisplayTab1.Threshold"),
		Messages.get("ThresholdSkillScoreDisplayTab1.ObsParameter"),
		Messages.get("ThresholdSkillScoreDisplayTab1.ObsEventTime"),
		Messages.get("ThresholdSkillScoreDisplayTab1.ForParameter"),
		Messages.get("ThresholdSkillScoreDisplayTab1.ForEventTime"),
		Messages.get("ThresholdSkillScoreDisplayTab1.Difference"),
		Messages.get("ThresholdSkillScoreDisplayTab1.ForecastT0")
	};

	public ThresholdSkillScoreMatchTablePanel(boolean forecastAvailableMatching, SimpleDateFormat dateFormat) {
		initialize(forecastAvailableMatching,
			dateFormat,
			PredefinedColor.THRESHOLD_SKILL_SCORE_MATCHING.getColor(),
			PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED.getColor(),
			PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_FORECAST.getColor(),
			PredefinedColor.THRESHOLD_SKILL_SCORE_MISSING_OBSERVED_NO_FALSE_ALARM.getColor());
	}

	public ThresholdSkillScoreMatchTablePanel(boolean forecastAvailableMatching,
	                                          SimpleDateFormat dateFormat,
	                                          ThresholdSkillScoreConfiguration configuration) {
		// In forecast-available matching, column 5 is headed as a dispatch time instead of a
		// forecast event time; the data in that column stays unchanged.
		if (forecastAvailableMatching) {
			columnNames[5] = Messages.get("ThresholdSkillScoreDisplayTab2.ForDispatchTime");
		}
		initialize(forecastAvailableMatching,
			dateFormat,
			configuration.getColorMatching(),
			configuration.getColorMissingObserved(),
			configuration.getColorMissingForecast(),
			configuration.getColorMissingObservedNoFalseAlarm());
	}


	/**
	 * Builds the panel and its underlying JTable
	 */
	private void initialize(boolean forecastAvailableMatching,
	                        SimpleDateFormat dateFormat,
	                        Color colorMatching,
	                        Color colorMissingObserved,
	                        Color colorMissingForecast,
	                        Color colorMissingObservedNoFalseAlarm) {
		// Checked before any Swing component is built, so a null format leaves the panel empty and
		// fails early.
		if (dateFormat == null) {
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		}
		init();
		initTable(forecastAvailableMatching,
			columnNames,
			dateFormat,
			colorMatching,
			colorMissingObserved,
			colorMissingForecast,
			colorMissingObservedNoFalseAlarm);
	}


	/**
	 * Creates the table inside a scroll pane.
	 */
	private void init() {
		setLayout(new BorderLayout());
		final JScrollPane pane = new JScrollPane();
		pane.setAutoscrolls(true);
		// Subclassed so cell tooltips use MultiLineToolTip and can span several lines.
		table = new JTable() {
			public JToolTip createToolTip() {
				return new MultiLineToolTip();
			}
		};
		pane.getViewport().add(table);
		add(pane, BorderLayout.CENTER);
	}

	private void initTable(boolean forecastAvailableMatching,
	                       String[] columnNames,
	                       SimpleDateFormat dateFormat,
	                       Color colorMatching,
	                       Color colorMissingObserved,
	                       Color colorMissingForecast,
	                       Color colorMissingObservedNoFalseAlarm) {
		// Auto-resize is off so the preferred widths set below are kept and the pane scrolls
		// horizontally. Header reordering is off, which keeps view and model column indexes equal
		// for the header listener.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		table.setShowGrid(false);
		// With the grid and spacing off, each renderer draws its own LinesBorder in the table's
		// grid colour instead.
		table.setIntercellSpacing(new Dimension(0, 0));
		tableModel = new ThresholdSkillScoreMatchTableModel(forecastAvailableMatching, columnNames);

		table.setModel(tableModel);
		final Color gridColor = table.getGridColor();
		final TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			// A new format is built for each column because every column gets its own renderer
			// instance.
			final DecimalFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
			final TableColumn column = columnModel.getColumn(i);
			column.setHeaderRenderer(headerRenderer);
			column.setMinWidth(20);
			column.setMaxWidth(300);
			// Location is widest (155), the parameter columns 2 and 4 take 100, difference takes
			// 80, and the time and threshold columns take 120.
			if (i == 0)
				column.setPreferredWidth(155);
			else if (i == 2 || i == 4)
				column.setPreferredWidth(100);
			else if (i == 6)
				column.setPreferredWidth(80);
			else
				column.setPreferredWidth(120);
			final Insets columnInsets;
			// The text columns for parameters and the numeric difference get a 3-pixel left inset
			// so their content does not touch the border.
			if (i == 2 || i == 4 || i == 6) {
				columnInsets = new Insets(0, 3, 0, 0);
			} else {
				columnInsets = new Insets(0, 0, 0, 0);
			}
			final ThresholdSkillScoreTableCellRendererMatch renderer = new ThresholdSkillScoreTableCellRendererMatch(
				dateFormat,
				decimalFormat,
				colorMatching,
				colorMissingObserved,
				colorMissingForecast,
				colorMissingObservedNoFalseAlarm);
			renderer.setColumnBorder(new LinesBorder(gridColor, columnInsets));
			column.setCellRenderer(renderer);
		}
		final JTableHeader tableHeader = table.getTableHeader();
		// The listener shares headerRenderer with every column, so its pressed, selected and state
		// values drive both the drawing and the sort direction.
		tableHeader.addMouseListener(new HeaderListener(this, tableHeader, headerRenderer));
	}

	/**
	 * Clears and updates table (no row data)
	 */
	public void clearTable() {
		// removeRows fires no event itself, so the table would keep showing the old rows without
		// this.
		tableModel.removeRows();
		tableModel.fireTableDataChanged();
	}

	/**
	 * Updates table data.
	 *
	 * @param pairs : the list of threshold pairs to be displayed
	 */
	public void setData(Object[] pairs) {
		tableModel.setRows(pairs);
		// Fires so the view picks up the new row count; sort() then reorders the rows by the
		// remembered column and fires again.
		tableModel.fireTableDataChanged();
		tableModel.sort();
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Listens for mouse clicks on column headers
	 * and sorts table content by the clicked column.
	 */
	class HeaderListener extends MouseAdapter {
		ThresholdSkillScoreMatchTablePanel tableContainer;
		JTableHeader header;
		DeprecatedSortButtonRenderer renderer;

		HeaderListener(ThresholdSkillScoreMatchTablePanel tableContainer, JTableHeader header, DeprecatedSortButtonRenderer renderer) {
			this.tableContainer = tableContainer;
			this.header = header;
			this.renderer = renderer;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The clicked view column is used for the header renderer's state and the converted
			// model index for sorting.
			final int columnIndex = header.columnAtPoint(e.getPoint());
			final int modelIndex = header.getTable().convertColumnIndexToModel(columnIndex);
			renderer.setPressedColumn(columnIndex);
			renderer.setSelectedColumn(columnIndex);
			header.repaint();
			// Any running edit is stopped before rows reorder, so no edited value lands on the
			// wrong row; the model's cells are not editable, so this path is normally idle.
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}

			final boolean ascent;
			// A renderer state of 1 means ascending; any other state, including an unclicked
			// column, sorts descending.
			if (1 == renderer.getState(columnIndex)) {
				ascent = true;
			} else {
				ascent = false;
			}
			((ThresholdSkillScoreMatchTableModel)header.getTable().getModel()).sortByColumn(modelIndex, ascent);
			// Clears the pressed look once the sort has finished and repaints so the header shows
			// the released button.
			renderer.setPressedColumn(-1);
			header.repaint();
		}
	}
}
