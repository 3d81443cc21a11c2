/*
 * Shows threshold events from a ThresholdEventsModel in a JTable inside a titled scroll pane, and
 * lets the user filter, sort, hide columns, acknowledge events, export to CSV and open a linked
 * time series chart. Context-menu items, double clicks and header clicks change filters or sort
 * order in the model. After a filter change, applyFilters, showHideColumns and updateFooter run in
 * that order so the shown columns and the border title match the model. Once the chart frame is
 * open, selectionListener pushes each new row selection to it, except while the AutoOff flag
 * disableEvents is set during programmatic selection. setThresholdEvents loads new events and then
 * restores the earlier row and column selection.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Owns the chart frame and the column dialog it creates; dispose releases both.
 */
public class ThresholdEventsTablePanel extends JPanel implements Disposable {
	/**
	 * User setting variable, in the THRESHOLD_EVENT_DISPLAY group, holding the ';'-joined local
	 * names of the columns the user checked.
	 */
	public static final String VISIBLE_COLUMNS = "visibleColumns";
	public static final String THRESHOLD_EVENT_DISPLAY = "ThresholdEventDisplay";
	private final FewsEnvironment environment;
	private final ThresholdEventsModel model;
	private final JTable table;
	private final JScrollPane scrollPane;
	private final JMenuItem toggleCurrentForecasts;
	/**
	 * One TableColumn per model column, indexed by model index, built once by createColumns and
	 * reused by showHideColumns, so a hidden column keeps its TableColumn object, and with it its
	 * width, when shown again.
	 */
	private TableColumn[] tableColumns;
	/**
	 * Frame hosting the chart; null until the chart is first opened, and isAlive tells whether it
	 * is still open.
	 */
	private FewsExplorerPluginFrame timeSeriesDialog = null;
	/**
	 * Cached lazily by getTimeSeriesView and reused for every chart selection.
	 */
	private TimeSeriesView timeSeriesView = null;
	private final TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
	/**
	 * Load percentage; below 100 the footer shows it instead of the event count.
	 */
	private int loadProgress = 100;
	/**
	 * When true, updateFooter shows "Too many rows" instead of the count; setLoadProgress clears
	 * it.
	 */
	private boolean truncatedForMemoryReasons = false;
	/**
	 * Set while the panel changes the selection itself, so selectionListener does not forward
	 * those changes to the chart.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * Configured view period relative to system time; null makes getConfiguredViewPeriod fall back
	 * to ten days either side.
	 */
	private final RelativePeriod configuredEventTimeViewPeriod;
	/**
	 * Period from the last applied event-time dialog; getMaximumPeriod uses it only while
	 * EVENT_TIME is filtered.
	 */
	private Period filterPeriod = null;

	/**
	 * Flipped by the F10 menu item and exposed through isOnlyApprovedForecastsVisible.
	 */
	private boolean onlyApprovedForecastsVisible = true;
	private JDialog showColumnsDialog;
	/**
	 * Check box list shown in showColumnsDialog; okActionListener saves its checked entries.
	 */
	private final JCheckBoxList columnsList;

	/**
	 * Filters on the cell at the first selected row and column; returns without change when either
	 * is missing.
	 */
	private void filterForSelectionActionListener() {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		int row = table.getSelectedRow();
		if (row == -1) return;
		filterForColumn(column, row);
	}

	/**
	 * Drops only the selected column's filter, then refreshes in the same order as
	 * filterForColumn.
	 */
	private void removeFilterForColumnActionListener() {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		model.removeFilterForColumn(column);
		model.applyFilters();
		showHideColumns();
		updateFooter();
	}

	private void removeAllFiltersActionListener() {
		model.removeAllFilters();
		model.applyFilters();
		showHideColumns();
		updateFooter();
	}

	/**
	 * Sorting does not change which columns are shown, so a repaint follows instead of
	 * showHideColumns.
	 */
	private void sortColumnActionListener() {
		Column column = getColumn(table.getSelectedColumn());
		if (column == null) return;
		model.sortColumn(column);
		table.repaint();
	}

	/**
	 * Model failures are rethrown unchecked; the repaint lets the cell renderer show the new
	 * acknowledgement state.
	 */
	private void acknowledgeForSelectionActionListener() {
		ThresholdEvent[] thresholdEvents = getSelectedThresholdEvents();
		if (thresholdEvents.length == 0) return;
		try {
			model.acknowledgeEvents(thresholdEvents);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		table.repaint();
	}

	private void unAcknowledgeForSelectionActionListener() {
		ThresholdEvent[] thresholdEvents = getSelectedThresholdEvents();
		if (thresholdEvents.length == 0) return;
		try {
			model.unAcknowledgeEvents(thresholdEvents);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		table.repaint();
	}

	/**
	 * Takes every event from model.getThresholdEvents rather than the selected rows.
	 */
	private void acknowledgeAllActionListener() {
		ThresholdEvent[] thresholdEvents = model.getThresholdEvents();
		if (thresholdEvents.length == 0) return;
		try {
			model.acknowledgeEvents(thresholdEvents);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		table.repaint();
	}

	/**
	 * Only one chart frame exists at a time: while it is alive this returns, and later selections
	 * reach it through selectionListener. The selection is set before run, so the chart opens
	 * showing it.
	 */
	private void showTimeSeriesDialogActionListener() {
		if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) return;
		TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
		if (timeSeriesSets.isEmpty()) return;
		if (!domainParametersEqualForAll(timeSeriesSets)) {
			JOptionPane.showMessageDialog(this, "All selected time series should share the same domain parameters");
			return;
		}
		TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog("Threshold Events viewer");
		timeSeriesDialog.initTimeDialog(environment);
		timeSeriesDialog.markAsNonDockableDialog();
		this.timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), timeSeriesDialog);
		setSelectionInTimeSeriesDialog(timeSeriesSets);
		try {
			this.timeSeriesDialog.run(environment, "chart");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares every set with the first; domain parameters A, A, B give false at index 2. An empty
	 * collection counts as equal.
	 */
	private static boolean domainParametersEqualForAll(TimeSeriesSets timeSeriesSets) {
		if (timeSeriesSets.isEmpty()) return true;
		Parameters domainParameters = timeSeriesSets.get(0).getDomainParameters();
		for (int i = 1; i < timeSeriesSets.size(); i++)
			if (!domainParameters.equals(timeSeriesSets.get(i).getDomainParameters())) return false;
		return true;
	}

	/**
	 * Only a CSV filter is offered, since the chooser's default filters are removed first. The
	 * last used directory is saved under Export/LastUsedExportDir, even when writing failed and an
	 * error message was shown.
	 */
	private void exportToCsvActionListener() {
		JFileChooser fileChooser = new FastFileChooser();
		if (UserSettings.variableExistsAndNotEmpty("Export", "LastUsedExportDir"))
			fileChooser.setCurrentDirectory(new File(UserSettings.getString("Export", "LastUsedExportDir")));
		FileFilter[] choosableFileFilters = fileChooser.getChoosableFileFilters();
		for (FileFilter filter : choosableFileFilters) fileChooser.removeChoosableFileFilter(filter);
		SimpleFileFilter csvFileFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
		fileChooser.addChoosableFileFilter(csvFileFilter);
		fileChooser.setFileFilter(csvFileFilter);
		if (fileChooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION) return;
		File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null) return;
		try {
			writeCsvFile(selectedFile);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getParent(), ExceptionUtils.getMessage(e));
		}
		UserSettings.setString("Export", "LastUsedExportDir", fileChooser.getCurrentDirectory().getPath());
	}

	/**
	 * A selection of more than one column limits output to those columns, and more than one
	 * selected row limits output to those rows; a single selected row or column counts as no
	 * limit. With 3 of 8 shown columns selected and one row selected, every row is written with 3
	 * values. commit runs only after the last line.
	 */
	private void writeCsvFile(File file) throws IOException {
		int selectedRowCount = table.getSelectedRowCount();
		int selectedColumnCount = table.getSelectedColumnCount();
		int columnCount = table.getColumnCount();
		try (Transaction transaction = new Transaction();
			 LineWriter lineWriter = new LineWriter(file, Charset.defaultCharset(), transaction)) {
			// Reused buffer for every line, sized to the columns that will be written.
			String[] values = new String[selectedColumnCount > 1 ? selectedColumnCount : columnCount];
			for (int i = 0, j = 0; i < columnCount; i++) {
				if (selectedColumnCount > 1 && !table.isColumnSelected(i)) continue;
				// The header names the model column behind each view column, since view order and
				// model order can differ.
				int columnIndex = table.convertColumnIndexToModel(i);
				values[j++] = model.getColumn(columnIndex).toString();
			}
			lineWriter.writeLine(values, ',', '"');
			int rowCount = table.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				if (selectedRowCount > 1 && !table.isRowSelected(i)) continue;
				for (int j = 0, k = 0; j < columnCount; j++) {
					if (selectedColumnCount > 1 && !table.isColumnSelected(j)) continue;
					// Reads by view index, so values follow the on-screen column order and columns
					// removed by showHideColumns are left out.
					Object value = table.getValueAt(i, j);
					values[k++] = value == null ? "" : value.toString();
				}
				lineWriter.writeLine(values, ',', '"');
			}
			transaction.commit();
		}
	}

	/**
	 * Only double clicks filter; clicks outside any row or column do nothing.
	 */
	private void timeSeriesTableMouseClickedListener(MouseEvent event) {
		if (event.getClickCount() != 2) return;
		Point point = event.getPoint();
		int viewColumnIndex = table.columnAtPoint(point);
		Column column = getColumn(viewColumnIndex);
		if (column == null) return;
		int viewRowIndex = table.rowAtPoint(point);
		if (viewRowIndex == -1) return;
		filterForColumn(column, viewRowIndex);
	}

	/**
	 * Toggles a filter on the column: an existing filter is removed; otherwise EVENT_TIME opens a
	 * period dialog, EVENT_VALUE opens a value dialog seeded from the clicked row, and any other
	 * column gets an EqualsFilter on the clicked cell. All paths except a null event value end
	 * with the shared refresh below.
	 */
	private void filterForColumn(Column column, int viewRowIndex) {
		boolean columnFiltered = model.isColumnFiltered(column);
		if (column == FixedColumn.EVENT_TIME) {
			if (columnFiltered) {
				model.removeFilterForColumn(FixedColumn.EVENT_TIME);
			} else {
				PeriodSelectionDialog periodDialog = new PeriodSelectionDialog(environment.getExplorerFrame(), true);
				periodDialog.setDateTimeFormat(environment.getDateFormat());
				// The dialog starts at the configured view period, ten days either side of system
				// time when none is configured.
				periodDialog.setPeriod(getConfiguredViewPeriod());
				periodDialog.setApplyListener(event1 -> {
					// Stored so getMaximumPeriod can zoom the chart to the filtered period.
					filterPeriod = periodDialog.getPeriod();
					model.filterFor(FixedColumn.EVENT_TIME, new EventTimeFilter(filterPeriod));
				});
				periodDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				periodDialog.setVisible(true);
			}
		} else if (column == FixedColumn.EVENT_VALUE) {
			if (columnFiltered) {
				model.removeFilterForColumn(FixedColumn.EVENT_VALUE);
			} else {
				ValueSelectionDialog valueDialog = new ValueSelectionDialog(environment.getExplorerFrame(), true);
				Object value = model.getValue(viewRowIndex, FixedColumn.EVENT_VALUE);
				// Without a value to seed the dialog, it returns before the refresh steps.
				if (value == null) return;
				valueDialog.setValue((Float)value);
				valueDialog.setApplyListener(event1 -> {
					model.filterFor(FixedColumn.EVENT_VALUE, new EventValueFilter(valueDialog.getOperator(),
																				  valueDialog.getValue()));
					model.applyFilters();
				});
				valueDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				valueDialog.setVisible(true);
			}
		} else {
			if (columnFiltered) {
				model.removeFilterForColumn(column);
			} else {
				// Double clicking a location cell, for example, keeps only rows whose value in
				// that column equals the clicked one.
				model.filterFor(column, new EqualsFilter(model.getValue(viewRowIndex, column)));
			}
		}
		// The column set is rebuilt because getNonEmptyVisibleColumns can change once rows are
		// filtered.
		model.applyFilters();
		showHideColumns();
		updateFooter();
	}

	/**
	 * Ctrl-click hides the clicked column; a plain click sorts on it.
	 */
	private void tableHeaderMouseClickedListener(MouseEvent event) {
		int viewColumnIndex = table.getColumnModel().getColumnIndexAtX(event.getX());
		Column column = getColumn(viewColumnIndex);
		if (column == null) return;
		if (event.isControlDown()) {
			model.hideColumn(column);
			showHideColumns();
		} else {
			model.sortColumn(column);
			table.repaint();
		}
	}

	private void selectionListener() {
		if (disableEvents.isSet()) return;
		// Nothing to update unless the chart frame is open.
		if (timeSeriesDialog == null || !timeSeriesDialog.isAlive()) return;
		TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
		if (timeSeriesSets != null) {
			setSelectionInTimeSeriesDialog(timeSeriesSets);
			((TimeSeriesDialog)timeSeriesDialog.getPluginPanel()).showSelectedTimeSeriesSets();
		}
	}

	/**
	 * Order matters: the model exists before the table, createColumns fills tableColumns before
	 * createShowColumnsDialog reads them, and columnsList exists before the dialog loads it.
	 * loadColumnVisibility also passes the saved set to the model before the first
	 * showHideColumns.
	 */
	ThresholdEventsTablePanel(FewsEnvironment environment, TimeSeriesSet[] timeSeriesSets) {
		this.environment = environment;
		this.configuredEventTimeViewPeriod = environment.getRegionConfig()
														.getThresholdValueSets()
														.getEventTimeViewPeriod();
		this.model = new ThresholdEventsModel(environment, timeSeriesSets);
		table = new JTable(model);
		// Off so JTable does not rebuild its columns on model changes; showHideColumns manages
		// them from tableColumns.
		table.setAutoCreateColumnsFromModel(false);
		table.setRowSelectionAllowed(true);
		// Both row and column selection are on, so a block of cells can be selected; export and
		// filtering use both axes.
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		DataTipManager.get().register(table);
		ThresholdEventsTableCellRenderer cellRenderer = new ThresholdEventsTableCellRenderer(model);
		table.setDefaultRenderer(Object.class, cellRenderer);
		table.addMouseListener(new MouseClickedAdapter(
				mouseEvent -> timeSeriesTableMouseClickedListener((MouseEvent)mouseEvent)));
		table.getSelectionModel().addListSelectionListener(event -> selectionListener());
		// Repaints the header when the column selection changes so the header renderer can redraw.
		table.getColumnModel()
			 .getSelectionModel()
			 .addListSelectionListener(event -> table.getTableHeader().repaint());
		table.getTableHeader()
			 .addMouseListener(new MouseClickedAdapter(
					 mouseEvent -> tableHeaderMouseClickedListener((MouseEvent)mouseEvent)));
		scrollPane = new JScrollPane(table);
		scrollPane.setAutoscrolls(false);

		JPopupMenuPlus contextMenu = new JPopupMenuPlus();
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.setInvoker(table);
		// Held in a field so toggleCurrentForecastActionListener can swap its text.
		toggleCurrentForecasts = MnemonicUtils.createMenuItem(Messages.get("ThresholdEventsLister.ShowAllForecasts"));
		contextMenu.add(Messages.get("ThresholdEventsLister.FilterForSelection"), KeyStrokes.INSERT,
						event -> filterForSelectionActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.RemoveFilterForColumn"), KeyStrokes.F3,
						event -> removeFilterForColumnActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.RemoveAllFilters"), KeyStrokes.F4,
						event -> removeAllFiltersActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.SortColumn"), KeyStrokes.F5,
						event -> sortColumnActionListener());
		contextMenu.add("Show / Hide Columns", null, event -> showColumnsDialog.setVisible(true));
		contextMenu.add(Messages.get("ThresholdEventsLister.AcknowledgeSelection"), KeyStrokes.F6,
						event -> acknowledgeForSelectionActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.AcknowledgeAll"), KeyStrokes.F7,
						event -> acknowledgeAllActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.UnAcknowledgeSelection"), KeyStrokes.F8,
						event -> unAcknowledgeForSelectionActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.ShowTimeSeriesDialog"), KeyStrokes.F9,
						event -> showTimeSeriesDialogActionListener());
		contextMenu.add(toggleCurrentForecasts, KeyStrokes.F10, null,
						event -> toggleCurrentForecastActionListener());
		contextMenu.add(Messages.get("ThresholdEventsLister.ExportToCsv"), KeyStrokes.F11,
						event -> exportToCsvActionListener());

		contextMenu.registerAsContextMenu();

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		table.getTableHeader()
			 .setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer()));
		// Must run before createShowColumnsDialog, which loops over tableColumns.
		createColumns();

		columnsList = new JCheckBoxList();
		showColumnsDialog = createShowColumnsDialog(loadColumnVisibility());
		showHideColumns();
	}

	/**
	 * An entry is checked when no setting is saved (visible null) or its column is in the saved
	 * set. getColumn(i) treats i as a view index and maps it to the model.
	 */
	public JDialog createShowColumnsDialog(Set<Column> visible) {
		JDialog dialog = new JDisposableDialog();
		dialog.setIconImages(FewsIcons.getFewsIcons());
		JPanel panel = new JPanel();

		DefaultListModel<CheckBoxListEntry> listModel = new DefaultListModel<>();
		for (int i = 0; i < tableColumns.length; i++) {
			Column column = getColumn(i);
			if (column != null) {
				String name = column.getLocalName();
				boolean enabled = visible == null || visible.contains(column);
				listModel.addElement(new CheckBoxListEntry(column, name, enabled));
			}
		}
		columnsList.setModel(listModel);
		panel.setLayout(new BorderLayout());
		panel.add(columnsList, BorderLayout.NORTH);
		dialog.add(panel);
		JButton button = new JButton("Ok");
		button.addActionListener(this::okActionListener);
		panel.add(button, BorderLayout.SOUTH);
		dialog.pack();
		return dialog;
	}

	/**
	 * Saves each checked entry's text, which is the column's local name, joined with ';', so
	 * checking A and B stores "A;B". Reloading passes the new set to the model before the columns
	 * are rebuilt.
	 */
	private void okActionListener(ActionEvent event) {
		List<?> items = columnsList.getCheckedItems();
		String[] ids = Clasz.strings.newArrayFromMapped(items, item -> ((AbstractButton) item).getText());
		UserSettings.setString(THRESHOLD_EVENT_DISPLAY, VISIBLE_COLUMNS, TextUtils.join(ids, ';'));
		loadColumnVisibility();
		showHideColumns();
		showColumnsDialog.setVisible(false);
	}

	/**
	 * The menu text names the mode the next click switches to.
	 */
	private void toggleCurrentForecastActionListener() {
		if (onlyApprovedForecastsVisible) {
			MnemonicUtils.setTextAndMnemonic(toggleCurrentForecasts,
											 Messages.get("ThresholdEventsLister.ShowCurrentForecasts"));
			onlyApprovedForecastsVisible = false;
		} else {
			MnemonicUtils.setTextAndMnemonic(toggleCurrentForecasts,
											 Messages.get("ThresholdEventsLister.ShowAllForecasts"));
			onlyApprovedForecastsVisible = true;
		}
	}

	/**
	 * Returns null when nothing is saved or the model throws IllegalArgumentException, and the
	 * dialog treats null as "all checked". Names the model does not know are skipped. The set
	 * found is also given to the model.
	 */
	private Set<Column> loadColumnVisibility() {
		String visibleColumns = UserSettings.getString(THRESHOLD_EVENT_DISPLAY, VISIBLE_COLUMNS, null);
		if (visibleColumns == null) return null;
		String[] columnIds = TextUtils.split(visibleColumns, ';');
		try {
			Set<Column> visible = new HashSet<>();
			for (String columnId : columnIds) {
				Column column = model.getColumnByLocalName(columnId);
				if (column != null) visible.add(column);
			}
			model.setVisibleColumns(visible);
			return visible;
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	/**
	 * Needs timeSeriesDialog set. The chart shows system time, zooms to getMaximumPeriod, and gets
	 * headers from the cached view, whose view mode it also takes.
	 */
	private void setSelectionInTimeSeriesDialog(TimeSeriesSets timeSeriesSets) {
		TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)this.timeSeriesDialog.getPluginPanel();
		timeSeriesDialog.setDisplayTime(environment.getSystemTime());
		timeSeriesDialog.setZoomedPeriod(getMaximumPeriod());
		try {
			timeSeriesDialog.setSelectedTimeSeriesHeaders(getTimeSeriesView().createTimeSeriesHeaders(timeSeriesSets));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		timeSeriesDialog.setViewMode(timeSeriesView.getViewMode());
	}

	/**
	 * Maps selected view indices to model columns; an index beyond the column model leaves a null
	 * entry.
	 */
	public Column[] getSelectedColumns() {
		int[] selectedColumns = table.getSelectedColumns();
		TableColumnModel tableColumnModel = table.getColumnModel();
		Column[] columns = new Column[selectedColumns.length];
		for (int i = 0; i < selectedColumns.length; i++) {
			int viewColumnIndex = selectedColumns[i];
			if (viewColumnIndex < tableColumnModel.getColumnCount()) {
				int columnIndex = tableColumnModel.getColumn(viewColumnIndex).getModelIndex();
				columns[i] = model.getColumn(columnIndex);
			}
		}
		return columns;
	}

	/**
	 * If any selected row has no event, the result is empty rather than partial; resizeArray trims
	 * the array to n.
	 */
	private ThresholdEvent[] getSelectedThresholdEvents() {
		int[] selectedRowIndices = table.getSelectedRows();
		if (selectedRowIndices.length == 0) return ThresholdEvent.clasz.emptyArray();
		ThresholdEvent[] thresholdEvents = new ThresholdEvent[selectedRowIndices.length];
		int n = 0;
		for (int rowIndex : selectedRowIndices) {
			ThresholdEvent thresholdEvent = model.getThresholdEvent(rowIndex);
			if (thresholdEvent == null) return ThresholdEvent.clasz.emptyArray();
			thresholdEvents[n++] = thresholdEvent;
		}
		return ThresholdEvent.clasz.resizeArray(thresholdEvents, n);
	}

	/**
	 * -1 (no column) gives null; other indices go from view to model.
	 */
	private Column getColumn(int viewColumnIndex) {
		if (viewColumnIndex == -1) return null;
		int columnIndex = table.convertColumnIndexToModel(viewColumnIndex);
		return model.getColumn(columnIndex);
	}

	/**
	 * Each TableColumn's model index equals its array index.
	 */
	private void createColumns() {
		tableColumns = new TableColumn[model.getColumnCount()];
		for (int i = 0; i < tableColumns.length; i++) tableColumns[i] = new TableColumn(i);
	}

	/**
	 * Restores the column selection by Column identity after the columns are rebuilt; columns the
	 * model no longer has are skipped.
	 */
	private void setSelectedColumns(Column[] columns) {
		ListSelectionModel model = table.getColumnModel().getSelectionModel();
		try (AutoOff autoOff = disableEvents.set()) {
			model.clearSelection();
			for (Column column : columns) {
				int columnIndex = this.model.indexOf(column);
				if (columnIndex == -1) continue;
				int viewColumnIndex = table.convertColumnIndexToView(columnIndex);
				model.addSelectionInterval(viewColumnIndex, viewColumnIndex);
			}
		}
	}

	/**
	 * The first event becomes the lead before all events are added; events no longer in the model
	 * are skipped.
	 */
	private void setSelectedRows(ThresholdEvent[] thresholdEvents) {
		ListSelectionModel model = table.getSelectionModel();
		try (AutoOff autoOff = disableEvents.set()) {
			model.clearSelection();
			if (thresholdEvents.length > 0) {
				int rowIndex = this.model.indexOf(thresholdEvents[0]);
				if (rowIndex != -1) model.setLeadSelectionIndex(rowIndex);
			}
			for (ThresholdEvent thresholdEvent : thresholdEvents) {
				int rowIndex = this.model.indexOf(thresholdEvent);
				if (rowIndex != -1) model.addSelectionInterval(rowIndex, rowIndex);
			}
		}
	}

	/**
	 * An unchanged value skips the footer update; a new value also clears the truncation flag.
	 */
	void setLoadProgress(int loadProgress) {
		if (this.loadProgress == loadProgress) return;
		this.loadProgress = loadProgress;
		truncatedForMemoryReasons = false;
		updateFooter();
	}

	/**
	 * While loading, 40 gives the localized Events label plus "40%"; at 100 the label is followed
	 * by the model's visible time series count.
	 */
	private void updateFooter() {
		if (truncatedForMemoryReasons) {
			SwingUtils.setBorderTitle(scrollPane, "Too many rows", 6);
			return;
		}
		String footer = loadProgress < 100
				? loadProgress + "%"
				: Integer.toString(model.getVisibleTimeSeriesCount());
		String title = Messages.get("ThresholdEventsLister.Events") + " " + footer;
		SwingUtils.setBorderTitle(scrollPane, title, 6);
	}

	/**
	 * Removes all view columns from last to first, then adds back, in model order, those in
	 * getNonEmptyVisibleColumns, matched by reference. Any order the user dragged is lost on each
	 * rebuild. Header values are cleared, leaving header text to the header renderer.
	 */
	private void showHideColumns() {
		for (int i = table.getColumnCount() - 1; i >= 0; i--) {
			table.removeColumn(table.getColumnModel().getColumn(i));
		}
		Column[] visibleColumns = model.getNonEmptyVisibleColumns();
		int columns = model.getColumnCount();
		for (int i = 0; i < columns; i++) {
			if (ObjectArrayUtils.containsReference(visibleColumns, model.getColumn(i))) {
				TableColumn tableColumn = tableColumns[i];
				tableColumn.setHeaderValue(null);
				table.addColumn(tableColumn);
			}
		}
	}

	/**
	 * Closes the chart frame and the column dialog if they were created.
	 */
	@Override
	public void dispose() {
		if (timeSeriesDialog != null) timeSeriesDialog.dispose();
		if (showColumnsDialog!= null) showColumnsDialog.dispose();
	}

	/**
	 * The filtered period while an event-time filter is active, otherwise the configured view
	 * period.
	 */
	Period getMaximumPeriod() {
		if (model.isColumnFiltered(FixedColumn.EVENT_TIME)) return filterPeriod;
		return getConfiguredViewPeriod();
	}

	/**
	 * Created on first use with the environment's display-unit setting and the
	 * CURRENT_AND_SELECTED_RUNS mode, then cached.
	 */
	private TimeSeriesView getTimeSeriesView() throws DataStoreException {
		TimeSeriesView timeSeriesView = this.timeSeriesView;
		if (timeSeriesView != null) return timeSeriesView;
		timeSeriesView = environment.createTimeSeriesView();
		timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		timeSeriesView.setViewMode(timeSeriesViewMode);
		this.timeSeriesView = timeSeriesView;
		return timeSeriesView;
	}

	/**
	 * The same array reference returns early, but loadProgress is set to 100 first without a
	 * footer update. Model loading runs with disableEvents set. The column selection is read
	 * before showHideColumns rebuilds the columns.
	 */
	public void setThresholdEvents(ThresholdEvent[] thresholdEvents, ThresholdEvent[] selectedThresholdEvents) {
		loadProgress = 100;
		if (model.getThresholdEvents() == thresholdEvents) return;
		// With no explicit selection passed in, the current selection is kept by reading it before
		// the new events are loaded.
		if (selectedThresholdEvents.length <= 0) selectedThresholdEvents = getSelectedThresholdEvents();
		try (AutoOff autoOff = disableEvents.set()) {
			model.setThresholdEvents(thresholdEvents, environment.isDisplayUnitsUsed());
		}
		Column[] selectedColumns = getSelectedColumns();
		showHideColumns();
		updateFooter();
		// Sorting comes before the selection is restored, so row indices from indexOf refer to the
		// sorted order.
		model.sort();
		setSelectedColumns(selectedColumns);
		setSelectedRows(selectedThresholdEvents);
		JTableUtils.scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
		// Puts the cached view back into the fixed mode after a reload.
		if (timeSeriesView != null) timeSeriesView.setViewMode(timeSeriesViewMode);
	}

	/**
	 * For each selected row, its sets are re-created for the location named in the LOCATION_ID
	 * column. The HashSet removes duplicates shared across rows. Rows returning the emptyArray
	 * instance are skipped, and when no row contributes the result is NONE.
	 */
	private TimeSeriesSets getSelectedTimeSeriesSets() {
		int[] selectedRowIndices = table.getSelectedRows();
		if (selectedRowIndices.length == 0) return TimeSeriesSets.NONE;
		HashSet<TimeSeriesSet> set = new HashSet<>(selectedRowIndices.length);
		int n = 0;
		for (int rowIndex : selectedRowIndices) {
			TimeSeriesSet[] timeSeriesSets = model.getTimeSeriesSets(rowIndex);
			if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) continue;
			String locationId = (String)model.getValueAt(
					rowIndex, model.indexOf(FixedColumn.LOCATION_ID));
			Location location = environment.getRegionConfig().getLocations().get(locationId);
			ObjectArrayUtils.forEach(timeSeriesSets,
									 timeSeriesSet -> set.add(timeSeriesSet.createForLocation(location)));
			n++;
		}
		if (n == 0) return TimeSeriesSets.NONE;
		return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFrom(set));
	}

	private Period getConfiguredViewPeriod() {
		if (configuredEventTimeViewPeriod != null)
			return configuredEventTimeViewPeriod.getPeriod(environment.getSystemTime());
		else {
			// 10 × 24 × 3,600,000 = 864,000,000 ms, so the fallback runs from ten days before to
			// ten days after system time.
			long tenDaysMS = 10 * 24 * 3600000L;
			return new RelativePeriod(-tenDaysMS, tenDaysMS).getPeriod(environment.getSystemTime());
		}
	}

	/**
	 * Read-only view of the flag set by the F10 toggle.
	 */
	boolean isOnlyApprovedForecastsVisible() {
		return onlyApprovedForecastsVisible;
	}
}
