/*
 * Shows flood locations in a top table and, below it, the single-time-step series of the selected
 * locations, with an optional second table of connected series matched through an attribute. After
 * run(), a background thread polls every 100 ms, rereads both time series sets when a reload is
 * needed, and raises tableDirty. A 100 ms Swing timer on the event thread then rebuilds the
 * location counts and both lower tables, or only the parts a changed selection affects. The two
 * threads share the array fields and the AtomicBoolean flags, and dispose stops the timer, the
 * listener and the thread.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.Messages;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDataTabConfiguration;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.VATDataTabLocation;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Constructing it loads nothing: run() must be called to start loading and refreshing, and
 * dispose() to end both.
 */
public class FloodLocationDataTabSplitPane extends JSplitPane implements Disposable {

	/**
	 * Volatile so the load thread sees dispose's false; both load loops test it on every pass.
	 */
	private volatile boolean alive;
	/**
	 * Created with the pane but only started in run(); a Thread can be started once, so run() must
	 * not be called twice.
	 */
	private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable,
			"_FloodLocationDataTab.loadLoadTimeSeriesThread");

	/**
	 * javax.swing.Timer fires on the event dispatch thread, so every table update made from this
	 * listener runs there.
	 */
	private final Timer refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
	/**
	 * Raised by the load thread after new arrays are stored, by setIfdLocations and by
	 * setTableDirty; the timer consumes it with getAndSet, so each raise causes one rebuild.
	 */
	private final AtomicBoolean tableDirty = new AtomicBoolean();
	/**
	 * Forces a reload on the next load loop pass regardless of system time; set initially, by a
	 * period change and by Apply.
	 */
	private final AtomicBoolean dataDirty = new AtomicBoolean(true);

	private final TimeSeriesSet timeSeriesSet;
	private final TimeSeriesSet connectedTimeSeriesSet;
	/**
	 * Holds either the main set alone or both sets, depending on whether a connected set is
	 * configured; it is what isLoadRequired asks the view about.
	 */
	private final TimeSeriesSets setsForDirtyTimeSeriesChecking;

	private final FewsEnvironment environment;

	/**
	 * Written by setPeriod; read by the load thread when it builds a view and by showAllTimeSeries
	 * for the zoom.
	 */
	private Period period;
	private AttributeDef matchingAttributeDef = null;

	/**
	 * Both arrays are replaced whole by the load thread and read on the event thread; readers copy
	 * the field to a local, so one pass works on a single array. They start empty, so a refresh
	 * before the first load shows empty tables.
	 */
	private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
	private TimeSeriesArrays<FewsTimeSeriesHeader> connectedTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);

	/**
	 * Starts below any real system time, so the first time check after dataDirty records the
	 * environment's time.
	 */
	private long currentSystemTime = Long.MIN_VALUE;

	// table components
	private Locations ifdLocations = Location.NONE;
	private final FloodLocationDataTabLocationTableModel floodLocationTableModel;
	private FloodLocationDataTabTimeSeriesTableModel timeSeriesTableModel;
	private FloodLocationDataTabTimeSeriesTableModel connectedTimeSeriesTableModel;
	private final JTable locationsTable;

	private JTable timeSeriesTable;
	/**
	 * Kept sorted by isLocationSelectionUpdated, so comparing two selections does not depend on
	 * row order; empty until the user selects rows.
	 */
	private Location[] selectedLocations = Location.clasz.emptyArray();
	/**
	 * Holds the forecast times of the selected time series rows in view order, not sorted, so a
	 * reordering of the same rows also counts as a change.
	 */
	private long[] selectedForecastTimes = Clasz.longs.emptyArray();

	private final TimeSeriesSets tsdTimeSeriesSets;
	private final FloodLocationValuePropertyCountColumn[] countColumns;
	private final FloodLocationValuePropertyMaxColumn[] maxColumns;
	private final VerificationAnalysisDisplay.FilterSelection[] filterSelections;

	// for keeping track of dirty time series
	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<TimeSeriesGroup>();
	/**
	 * Set by the blob listener and cleared only in isLoadRequired, after the system time has
	 * changed.
	 */
	private final AtomicBoolean dataIsUpdated = new AtomicBoolean(false);


	/**
	 * Reads the tab configuration, builds both tables and registers the blob listener last. It
	 * throws when a configured matching attribute id is not among the region's attribute
	 * definitions.
	 */
	public FloodLocationDataTabSplitPane(final FewsEnvironment environment,
			final VerificationAnalysisDataTabConfiguration dataTabConfiguration) throws Exception {
		final DataStore dataStore = environment.getDataStore();
		// This system time sets the initial period and the view handed to the time series table
		// models; later loads build fresh views.
		final long systemTime = environment.getSystemTime();
		final TimeSeriesView view = environment.createTimeSeriesView(systemTime);
		this.environment = environment;
		// 30 days before the system time
		this.period = Period.create(systemTime - 2592000000L, systemTime);

		timeSeriesSet = dataTabConfiguration.getTimeSeriesSet();
		connectedTimeSeriesSet = dataTabConfiguration.getConnectedTimeSeriesSet();
		setsForDirtyTimeSeriesChecking = connectedTimeSeriesSet == null ?
				new TimeSeriesSets(timeSeriesSet) :
				new TimeSeriesSets(new TimeSeriesSet[]{timeSeriesSet, connectedTimeSeriesSet});

		final String matchingAttributeId = dataTabConfiguration.getMatchingAttributeId();
		// Without a matching attribute the connected table is never filled, because
		// updateConnectedTimeSeriesArrays returns at once.
		if (matchingAttributeId != null) {
			matchingAttributeDef = environment.getRegionConfig().getAttributeDefs().get(matchingAttributeId);
			if (matchingAttributeDef == null) {
				throw new Exception("Matching attribute with id " + matchingAttributeId + " does not exist.");
			}
		}

		this.filterSelections = dataTabConfiguration.getFilterAttributeDef();

		final VerificationAnalysisDisplayDataColumn[] valuePropertyColumns = dataTabConfiguration.getValuePropertyColumns();
		final String title = dataTabConfiguration.getName();
		tsdTimeSeriesSets = dataTabConfiguration.getTsdTimeSeriesSets();
		countColumns = dataTabConfiguration.getCountColumns();
		maxColumns = dataTabConfiguration.getMaxColumns();

		this.floodLocationTableModel = new FloodLocationDataTabLocationTableModel(title, countColumns, maxColumns);
		this.locationsTable = new JTable(floodLocationTableModel);

		// With a sorter the view row order differs from the model, so every selection index is
		// converted between view and model below.
		TableRowSorter<TableModel> sorter = new TableRowSorter<>(locationsTable.getModel());
		this.locationsTable.setRowSorter(sorter);

		initGui(dataTabConfiguration, view, valuePropertyColumns);

		// The time series blobs tell no changed groups: a plain listener, removed again by dispose.
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
	}

	/**
	 * Only raises a flag, so whatever thread the data store notifies on does no table work; the
	 * load thread acts on it later.
	 */
	private final ChangeListener timeSeriesBlobsChangeListener = () -> dataIsUpdated.set(true);

	/**
	 * Adds the context menu only when there are sets for the time series dialog, then lays out
	 * either two panes or a top pane over a nested split of two time series tables.
	 */
	private void initGui(final VerificationAnalysisDataTabConfiguration dataTabConfiguration, final TimeSeriesView view, 
			final VerificationAnalysisDisplayDataColumn[] valuePropertyColumns) {
		if (!tsdTimeSeriesSets.isEmpty()) {
			final JPopupMenuPlus menu = new JPopupMenuPlus();
			menu.setTextPrefixedWithNumber(false);
			menu.setInvoker(locationsTable);
			menu.add(Messages.get("FloodLocationTableContextMenu.ShowTimeSeriesDialog"), KeyStrokes.F10, false, this::showAllTimeSeries);
			menu.registerAsContextMenu();
		}

		final JPanel locationsPanel = new JPanel(new BorderLayout());

		// 20 and 30 are the ScrollPaneConstants values for as-needed vertical and horizontal
		// scroll bars.
		final JScrollPane locationsScrollPane = new JScrollPane(20, 30);
		locationsScrollPane.getViewport().add(locationsTable);
		locationsScrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
		locationsPanel.add(locationsScrollPane, BorderLayout.CENTER);

		setOrientation(VERTICAL_SPLIT);
		setBorder(null);
		setOneTouchExpandable(true);
		setDividerSize(10);
		// Shared by both time series models; it only sets dataDirty, so the load thread rereads
		// both sets on its next pass.
		final AbstractAction applyButtonAction = new AbstractAction("Apply") {
			@Override
			public void actionPerformed(ActionEvent e) {
				dataDirty.set(true);
			}
		};
		timeSeriesTableModel = new FloodLocationDataTabTimeSeriesTableModel(valuePropertyColumns, view, dataTabConfiguration.getDateFormat(), applyButtonAction);
		timeSeriesTable = new JTable(timeSeriesTableModel);
		JPanel timeSeriesPanel = createTimeSeriesTablePanel(dataTabConfiguration.getDateFormat(),
				valuePropertyColumns, this.timeSeriesTable);

		add(locationsPanel, TOP);
		// With no connected set the two panes share extra space evenly. Otherwise the locations
		// get 0.3 of it, and the nested split divides the rest evenly between the two time series
		// tables.
		if (connectedTimeSeriesSet == null) {
			setResizeWeight(0.5);
			add(timeSeriesPanel, BOTTOM);
		}
		else {
			VerificationAnalysisDisplayDataColumn[] connectedValuePropertyColumns = dataTabConfiguration.getConnectedValuePropertyColumns();
			connectedTimeSeriesTableModel = new FloodLocationDataTabTimeSeriesTableModel(connectedValuePropertyColumns, view, dataTabConfiguration.getDateFormat(), applyButtonAction);
			JTable connectedTimeSeriesTable = new JTable(connectedTimeSeriesTableModel);
			JPanel connectedTimeSeriesPanel = createTimeSeriesTablePanel(dataTabConfiguration.getDateFormat(),
					connectedValuePropertyColumns, connectedTimeSeriesTable);

			final JSplitPane nestedSplitPane = new JSplitPane(VERTICAL_SPLIT);
			nestedSplitPane.add(timeSeriesPanel, TOP);
			nestedSplitPane.add(connectedTimeSeriesPanel, BOTTOM);
			nestedSplitPane.setResizeWeight(0.5);

			setResizeWeight(0.3);
			add(nestedSplitPane, BOTTOM);
		}
	}

	/**
	 * Column settings are taken by index from columns, so the array needs at least as many entries
	 * as the model has columns. Read-only columns without enumeration values get a plain renderer.
	 * Columns with enumeration values get the enumeration editor, and the remaining editable
	 * columns get the free editor.
	 */
	private static JPanel createTimeSeriesTablePanel(FastDateFormat dateFormat, 
			VerificationAnalysisDisplayDataColumn[] columns, JTable timeSeriesTable) {
		final JPanel timeSeriesPanel = new JPanel(new BorderLayout());
		// Auto resize is off so the configured preferred widths stay as set and a horizontal
		// scroll bar appears instead.
		timeSeriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		timeSeriesTable.setRowSorter(new TableRowSorter<>(timeSeriesTable.getModel()));

		final TableColumnModel columnModel = timeSeriesTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			final TableColumn tableColumn = columnModel.getColumn(i);
			final VerificationAnalysisDisplayDataColumn column = columns[i];
			tableColumn.setPreferredWidth(column.getColumnWidth());

			final String[] enumerationValues = column.getEnumerationValues();
			if ((enumerationValues == null || enumerationValues.length == 0) && !column.isEditable()) {
				tableColumn.setCellRenderer(new FloodLocationNonEditablePropertyCellRenderer(dateFormat));
			}
			else {
				if (enumerationValues != null && enumerationValues.length != 0) {
					tableColumn.setCellEditor(new FloodLocationForecastValuePropertyEnumerationCellEditor(enumerationValues));
					tableColumn.setCellRenderer(new FloodLocationForecastValuePropertyCellRenderer(true, dateFormat));
				}
				else {
					tableColumn.setCellEditor(new FloodLocationForecastValuePropertyCellEditor());
					tableColumn.setCellRenderer(new FloodLocationForecastValuePropertyCellRenderer(false, dateFormat));
				}
			}
		}

		final JScrollPane timeSeriesScrollPane = new JScrollPane(20, 30);
		timeSeriesScrollPane.getViewport().add(timeSeriesTable);
		timeSeriesScrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
		timeSeriesPanel.add(timeSeriesScrollPane, BorderLayout.CENTER);
		return timeSeriesPanel;
	}

	/**
	 * A new period takes effect only through a reload, which dataDirty forces on the load thread's
	 * next pass once the pane is showing.
	 */
	public void setPeriod(final Period period) {
		this.period = period;
		dataDirty.set(true);
	}

	/**
	 * Hidden panes skip the tick. A full rebuild takes precedence; otherwise a new location
	 * selection refreshes both lower tables, otherwise a new forecast time selection refreshes
	 * only the connected table. Each check stores the new selection as a side effect, so when
	 * locations change, forecast times are compared on a later tick.
	 */
	private void refreshGuiTimerActionListener(final ActionEvent e) {
		if (!isShowing()) return;

		if (tableDirty.getAndSet(false)) updateContents();
		else if (isLocationSelectionUpdated()) {
			updateTimeSeriesContents();
			updateConnectedTimeSeriesArrays();
		}
		else if (isSelectedTimeSeriesUpdated()) updateConnectedTimeSeriesArrays();
	}

	/**
	 * First waits until the data store's initial refresh is finished, no repair or defrag runs and
	 * the pane is showing. Then it checks every 100 ms whether to reload.
	 */
	private void loadRunnable() {
		try {
			while (alive && (!environment.getDataStore().getRuns().isInitialRefreshFinished() ||  environment.isRepairAndDefragRunning() || !isShowing())) {
				ThreadUtils.sleep(100);
			}
			while (alive) {
				try {
					ThreadUtils.sleep(100);
					// The view passed to isLoadRequired is only used for the dirty check; a second
					// view is built for reading.
					if (!isLoadRequired(getTimeSeriesView())) continue;
					final TimeSeriesView view = getTimeSeriesView();
					// Both arrays are stored before tableDirty is raised, so the timer's rebuild
					// reads the new data.
					timeSeriesArrays = readArrays(view, timeSeriesSet);
					if (connectedTimeSeriesSet != null)
						connectedTimeSeriesArrays = readArrays(view, connectedTimeSeriesSet);
					tableDirty.set(true);
				}
				catch (final Interruption e) {
					// An interruption while still alive is ignored; after dispose it ends the
					// loop.
					if (alive) continue;
					break;
				}
			}
		}
		catch (final Interruption e) {
			// the startup wait was interrupted by dispose
		}
		catch (final Exception e) {
			// Any other failure ends the load thread, rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the set, drops series without values and splits the rest into one series per time
	 * step.
	 */
	private static TimeSeriesArrays<FewsTimeSeriesHeader> readArrays(final TimeSeriesView view, final TimeSeriesSet timeSeriesSet)
			throws DataStoreException {
		final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries =
				view.read(timeSeriesSet);
		timeSeries.removeEmpty();
		return getSplitTimeSeriesArrays(timeSeries);
	}

	/**
	 * A series with one time step is kept as it is; one with n steps becomes n single-step series.
	 * For example, a forecast with values at three times yields three arrays, each with the same
	 * header and one value. Each time step therefore becomes its own table row.
	 */
	private static TimeSeriesArrays<FewsTimeSeriesHeader> getSplitTimeSeriesArrays(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries) {
		final TimeSeriesArrays<FewsTimeSeriesHeader> splitResult = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, timeSeries.size());
		for (int i = 0; i < timeSeries.size(); i++) {
			TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeries.get(i);
			if (ts.size() == 1)
				splitResult.add(ts);
			else {
				for (int j = 0; j < ts.size(); j++) {
					// A period of a single time, so the sub-array holds exactly step j.
					TimeSeriesArray<FewsTimeSeriesHeader> sts = ts.subArray(Period.create(ts.getTime(j)));
					splitResult.add(sts);
				}
			}
		}
		return splitResult;
	}

	/**
	 * Builds a view that finds every forecast within the current period rather than only the
	 * latest one.
	 */
	private TimeSeriesView getTimeSeriesView() throws DataStoreException {
		final TimeSeriesView view = environment.createTimeSeriesView();
		if (environment.isShowLocationsOutsideVisibilityPeriod()) {
			view.setGeometryAndRelationPeriod(Period.ANY_TIME);
		}
		// Integer.MAX_VALUE puts no limit on the number of forecasts found in the search period.
		view.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
		view.setForecastSearchPeriods(new Period[]{period});
		view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		view.setRemoveDuplicateTimeSeries(true);
		view.setOverruleViewPeriodAlways(true);
		view.setThresholdsVisible(true);
		return view;
	}

	/**
	 * Returns false while hidden without consuming dataDirty, so a pending reload waits until the
	 * pane is showing. Apart from a forced reload, a reload needs a changed system time and a blob
	 * change. If the system time has not changed, dataIsUpdated stays set for a later check.
	 */
	private boolean isLoadRequired(TimeSeriesView view) {
		if (!isShowing()) return false;
		if (dataDirty.getAndSet(false)) return true;
		if (currentSystemTime == environment.getSystemTime()) return false;
		currentSystemTime = environment.getSystemTime();
		if (!dataIsUpdated.getAndSet(false))
			return false; //no checking for dirty when nothing has been updated

		// The dirty groups are copied and cleared under the same lock the listener adds under, so
		// groups reported after the copy stay for the next check.
		// The data store's change listeners tell no changed groups: unknown (null) keys, so the
		// view reports the sets dirty.
		return view.isDirty(setsForDirtyTimeSeriesChecking , 
				null,
				null, new IntSet());
	}

	/**
	 * Runs from the context menu or F10. Each dialog set is narrowed to the selected locations,
	 * read through a view for the current period and shown in the primary or first time series
	 * dialog, zoomed to the period. Nothing happens when no dialog exists.
	 */
	private void showAllTimeSeries(final ActionEvent e) {
		final TimeSeriesDialog dialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
		if (dialog == null) return;

		final TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[tsdTimeSeriesSets.size()];
		for (int i = 0; i < tsdTimeSeriesSets.size(); i++) {
			timeSeriesSets[i] = tsdTimeSeriesSets.get(i).createForLocations(LocationUtils.asList(selectedLocations));
		}
		try {
			final TimeSeriesSets timeSeriesSetList = new TimeSeriesSets(timeSeriesSets);
			dialog.setSelectedTimeSeries(
					getTimeSeriesView().read(timeSeriesSetList));
			dialog.setSelection(timeSeriesSetList, null, null, null);
			dialog.showSelectedTimeSeriesSets();
			dialog.setZoomedPeriod(period);
		}
		catch (final DataStoreException throwable) {
			throw new RuntimeException(throwable.getMessage(), throwable);
		}
	}

	/**
	 * Must run on the event dispatch thread. It folds the loaded single-step series into one row
	 * per location, with its count and max columns, then replaces the location rows. It restores
	 * both selections and refreshes the lower tables from the stored selections.
	 */
	private void updateContents() {
		assert ThreadUtils.isEventDispatchThread();

		final Map<String, VATDataTabLocation> locationMap = new HashMap<String, VATDataTabLocation>();
		final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = this.timeSeriesArrays;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
			final Location location = timeSeriesArray.getHeader().getLocation();
			if (isSkipLocation(location)) continue;

			final String locationId = location.getId();
			// The first series of a location creates its entry, and putIfAbsent below stores it;
			// later series of that location get the stored entry, and the unused default is
			// dropped.
			final VATDataTabLocation locationCounts = locationMap.getOrDefault(locationId,
					new VATDataTabLocation(location, countColumns.length, maxColumns.length));
			locationCounts.addTimeSeries(timeSeriesArray);

			// After splitting, each array holds one time step, so the properties of step 0 are the
			// properties of that row.
			final Properties properties = timeSeriesArray.isEmpty() ? Properties.NONE : timeSeriesArray.getProperties(0);
			for (int ci = 0; ci < countColumns.length; ci++) {
				final FloodLocationValuePropertyCountColumn column = countColumns[ci];
				if (TextUtils.equals(PropertyUtils.getPropertyAsString(properties, column.getId()), column.getValue())) {
					locationCounts.increaseCount(ci);
				}
			}

			// values is ordered from highest to lowest, and a smaller index wins. With values
			// {high, medium, low} and current max medium (1), a next value high (0) replaces it,
			// while low (2) leaves it. An unknown current value is replaced by any known one, and
			// unknown next values are ignored.
			for (int ci = 0; ci < maxColumns.length; ci++) {
				final String currentMax = locationCounts.getCurrentMax(ci);
				final FloodLocationValuePropertyMaxColumn column = maxColumns[ci];
				final String[] values = column.getValues();
				int currentMaxIndex = StringArrayUtils.indexOf(values, currentMax);
				if (currentMaxIndex == 0) continue; // current max is max possible
				final String nextValue = PropertyUtils.getPropertyAsString(properties, column.getId());
				final int newMaxIndex = StringArrayUtils.indexOf(values, nextValue);
				if (newMaxIndex == -1) continue;
				if (currentMaxIndex == -1 || currentMaxIndex > newMaxIndex)
					locationCounts.setMax(ci, nextValue);
			}

			locationMap.putIfAbsent(locationId, locationCounts);
		}
		// Rows come in HashMap order; the row sorter decides what the user sees.
		final ArrayList<VATDataTabLocation> floodLocations = new ArrayList<VATDataTabLocation>(locationMap.values());
		floodLocationTableModel.setLocations(floodLocations);

		// Selections are restored from the stored arrays, not from the table, so rows that no
		// longer exist simply drop out.
		reselectLocations();
		updateTimeSeriesContents();
		reselectTimeSeries();
		updateConnectedTimeSeriesArrays();
	}

	/**
	 * Matches stored forecast times against the new model; a time that is no longer present is
	 * skipped.
	 */
	private void reselectTimeSeries() {
		for (long forecastTime : selectedForecastTimes) {
			final int i = timeSeriesTableModel.indexOf(forecastTime);
			if (i == -1) continue;
			final int vi = timeSeriesTable.convertRowIndexToView(i);
			timeSeriesTable.getSelectionModel().addSelectionInterval(vi, vi);
		}
	}

	private void reselectLocations() {
		for (Location location : selectedLocations) {
			final int i = floodLocationTableModel.indexOf(location);
			if (i == -1) continue;
			final int vi = locationsTable.convertRowIndexToView(i);
			locationsTable.getSelectionModel().addSelectionInterval(vi, vi);
		}
	}

	/**
	 * Never skips when no filters are configured or no IFD locations are set. For each filter it
	 * takes the IFD locations whose matching attribute equals the configured value. If any of them
	 * has a selected-attribute value equal to one of this location's filter-attribute values, the
	 * location is kept. For example, an IFD location with selected values {A, B} keeps a location
	 * with filter value B but skips one with only C. If no IFD location matched at all, found
	 * stays false and nothing is skipped.
	 */
	private boolean isSkipLocation(Location location) {
		if (filterSelections.length == 0) return false;
		if (ifdLocations.isEmpty()) return false;
		Attributes attributes = location.getAttributes(environment.getSystemTime());
		boolean found = false;
		for (VerificationAnalysisDisplay.FilterSelection filterSelection : filterSelections) {
			AttributeDef matchingAttrDef = filterSelection.getMatchingAttributeDef();
			String matchingAttrDefVal = filterSelection.getMatchingAttributeValue();
			AttributeDef selectedAttrDef = filterSelection.getSelectedAttributeDef();
			AttributeDef filterAttrDef = filterSelection.getFilterAttributeDef();

			for (int j = 0; j < ifdLocations.size(); j++) {
				Location ifdLoc = ifdLocations.get(j);
				// Null entries in the IFD location list are passed over.
				if (ifdLoc == null) continue;

				Attributes ifdAttributes = ifdLoc.getAttributes(environment.getSystemTime());
				final String matchingAttributeValue = ifdAttributes.getText(TaskRunDescriptor.NONE, matchingAttrDef);
				if (matchingAttributeValue == null 
						|| !TextUtils.equals(matchingAttrDefVal, matchingAttributeValue)) 
					continue;

				found = true;
				int selectedAttributeValueCount = ifdAttributes.getValueCount(TaskRunDescriptor.NONE, selectedAttrDef);
				for (int q = 0; q < selectedAttributeValueCount; q++) {
					final String selectedAttributeValue = ifdAttributes.getText(TaskRunDescriptor.NONE, selectedAttrDef, q);
					int currentAttributeValueCount = attributes.getValueCount(TaskRunDescriptor.NONE, filterAttrDef);
					for (int w = 0; w < currentAttributeValueCount; w++) {
						String currentAttributeValue = attributes.getText(TaskRunDescriptor.NONE, filterAttrDef, w);
						if (TextUtils.equals(selectedAttributeValue, currentAttributeValue))
							return false;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Keeps only the series whose location is among the selected locations; with no selection the
	 * table becomes empty.
	 */
	private void updateTimeSeriesContents() {
		final TimeSeriesArrays<FewsTimeSeriesHeader> filteredArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
		final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = this.timeSeriesArrays;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
			final Location location = timeSeriesArray.getHeader().getLocation();
			if (ObjectArrayUtils.contains(selectedLocations, location)) {
				filteredArrays.add(timeSeriesArray);
			}
		}

		timeSeriesTableModel.setTimeSeriesArrays(filteredArrays);
	}

	/**
	 * A connected series is shown when its location's matching attribute text equals that of a
	 * selected location. When time series rows are selected, its forecast time must also be one of
	 * theirs; with none selected, every forecast time of the matched locations is shown.
	 */
	private void updateConnectedTimeSeriesArrays() {
		if (matchingAttributeDef == null || connectedTimeSeriesTableModel == null) return;

		final String[] matchingIds = new String[selectedLocations.length];
		for (int i = 0; i < selectedLocations.length; i++) {
			matchingIds[i] = selectedLocations[i].getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, matchingAttributeDef);
		}

		final TimeSeriesArrays<FewsTimeSeriesHeader> connectedArrays = connectedTimeSeriesArrays;
		final TimeSeriesArrays<FewsTimeSeriesHeader> filteredArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
		for (int i = 0; i < connectedArrays.size(); i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> tsArray = connectedArrays.get(i);
			final String locationId = tsArray.getHeader().getLocation().getAttributes(
					environment.getSystemTime()).getText(TaskRunDescriptor.NONE, matchingAttributeDef);
			if (StringArrayUtils.contains(matchingIds, locationId)
					&& (selectedForecastTimes.length == 0 || LongArrayUtils.contains(selectedForecastTimes, tsArray.getForecastTime())))
				filteredArrays.add(tsArray);
		}

		connectedTimeSeriesTableModel.setTimeSeriesArrays(filteredArrays);
	}

	/**
	 * Reads the table selection, converts view rows to model rows and sorts the locations so they
	 * can be compared with the stored array. It replaces selectedLocations only when they differ.
	 */
	private boolean isLocationSelectionUpdated() {
		final int[] locationSelection = locationsTable.getSelectedRows();
		final ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
		for (int i : locationSelection) {
			final int mi = locationsTable.convertRowIndexToModel(i);
			final VATDataTabLocation floodLocation = floodLocationTableModel.getLocation(mi);
			builder.add(floodLocation.getLocation());
		}

		final Location[] locations = builder.build();
		// Arrays.sort uses the locations' natural ordering, so the same set of rows always gives
		// the same array.
		Arrays.sort(locations);

		if (locations.length == selectedLocations.length
				&& ObjectArrayUtils.equals(locations, 0, locations.length, selectedLocations, 0, selectedLocations.length)) {
			return false;
		}

		selectedLocations = locations;
		return true;
	}

	private boolean isSelectedTimeSeriesUpdated() {
		// Without a connected table the forecast time selection has nothing to drive, so
		// selectedForecastTimes stays as it is.
		if (connectedTimeSeriesTableModel == null) return  false;

		final long[] forecastTimes = getSelectedForecastTimes();
		if (selectedForecastTimes.length == forecastTimes.length
				&& Arrays.equals(selectedForecastTimes, 0, selectedForecastTimes.length, forecastTimes, 0, forecastTimes.length)) {
			return false;
		}

		selectedForecastTimes = forecastTimes;
		return true;
	}

	/**
	 * Returns the forecast time of each selected row in view order; several steps of one forecast
	 * give the same time more than once.
	 */
	private long[] getSelectedForecastTimes() {
		int[] selectedRows = timeSeriesTable.getSelectedRows();
		int selectedTimeSeries= selectedRows.length;
		if (selectedTimeSeries == 0)
			return Clasz.longs.emptyArray();

		long[] forecastTimes = new long[selectedTimeSeries];
		for (int i = 0; i < selectedRows.length; i++) {
			final int mi = timeSeriesTable.convertRowIndexToModel(selectedRows[i]);

			forecastTimes[i] = timeSeriesTableModel.getTimeSeriesArray(mi).getForecastTime();
		}
		return forecastTimes;
	}

	/**
	 * Sets alive before starting the thread, so its loops do not exit at once.
	 */
	public void run() {
		alive = true;
		refreshGuiTimer.start();
		loadThread.start();
	}

	/**
	 * The timer is stopped first so no refresh runs during shutdown. After the listener is
	 * removed, alive is cleared before the thread is stopped, so an Interruption raised in the
	 * load loop ends it instead of continuing.
	 */
	@Override
	public void dispose() {
		refreshGuiTimer.stop();
		environment.getDataStore().getRuns().getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
		alive = false;
		ThreadUtils.stop(new Thread[]{loadThread});
	}

	/**
	 * The new IFD locations change which locations isSkipLocation drops; the table is rebuilt from
	 * the loaded arrays on the next tick, without a reload.
	 */
	public void setIfdLocations(final Locations locations) {
		ifdLocations = locations;
		tableDirty.set(true);
	}

	/**
	 * Rebuilds the tables from the already loaded arrays on the next timer tick, without reading
	 * the data store.
	 */
	public void setTableDirty() {
		tableDirty.set(true);
	}

}
