/*
 * Shows configured time series in a Swing tree table with one column per variable for each time
 * step, optionally grouped by a location attribute and coloured by threshold levels. run() reads
 * the tab configuration, registers data change listeners, puts an empty table in a scroll pane,
 * and starts a 100 ms GUI timer and a background load thread. The load thread polls every 500 ms;
 * when data, system time or the selected task run changed it reads every variable's set through a
 * new TimeSeriesView, rebuilds the threshold lookup maps and marks the table dirty. The timer then
 * rebuilds the whole table on the event thread, and dispose() stops both and removes the
 * listeners.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType;
import nl.ixvodex.fews.castor.TimeSeriesTableTabComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class TimeSeriesTableDisplayTab extends JPanel {
	public static final Clasz<TimeSeriesTableDisplayTab> clasz = Clasz.get(TimeSeriesTableDisplayTab.class);
	/**
	 * Default time zone and locale; used only by convertTimeToColumnHeaderString for the two-line
	 * column group headers.
	 */
	private static final FastDateFormat columnDayFormat = FastDateFormat.getInstance("dd/MM", TimeZone.getDefault(), Locale.getDefault(), null);
	private static final FastDateFormat columnTimeFormat = FastDateFormat.getInstance("HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);

	private final FewsEnvironment environment;
	private final TimeSeriesTableTabComplexType tabComplexType;
	private final Map<String, TimeSeriesSetComplexType> variableMap;
	private final ConfigFile configFile;
	private final RegionConfig regionConfig;
	private final TimeSeriesDisplayOptions displayOptions;
	/**
	 * Filled by readVariables; index i here matches variableIds[i], columnNames[i] and
	 * timeSeriesArraysPerVariable[i].
	 */
	private TimeSeriesSet[] timeSeriesSets = TimeSeriesSet.clasz.emptyArray();

	/**
	 * Volatile so the load thread sees the clear done by dispose on another thread.
	 */
	private volatile boolean alive = true;
	/**
	 * Written by the load thread and read by the GUI timer; the load thread replaces the whole
	 * array only after every set has been read.
	 */
	private TimeSeriesArrays[] timeSeriesArraysPerVariable = new TimeSeriesArrays[0];

	private JXTreeTable table = null;
	/**
	 * Starts at Long.MIN_VALUE so the first isLoadRequired call sees a different system time and
	 * triggers the first load.
	 */
	private long currentSystemTime = Long.MIN_VALUE;

	/**
	 * Swing Timer, so the listener runs on the event dispatch thread; started at the end of run().
	 */
	private final Timer refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
	/**
	 * Set by the load thread after each load and consumed with getAndSet(false) by the timer,
	 * giving one table rebuild per load.
	 */
	private final AtomicBoolean tableDirty = new AtomicBoolean(false);

	private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable, "_TimeSeriesTableDisplayTab.loadLoadTimeSeriesThread");
	private JScrollPane scrollPane = null;
	private ThresholdGroup thresholdGroup = null;
	/**
	 * Keyed by (column name, location label); the value and colour arrays for a key run in
	 * parallel, one entry per threshold level. Both stay null until updateContents runs, which
	 * always happens before tableDirty is first set and so before the highlighter is installed.
	 */
	private Map<CompoundKey<String, String>, float[]> allThresholdValues = null;
	private Map<CompoundKey<String, String>, Color[]> allThresholdColors = null;
	/**
	 * Changed from outside via setTaskRunDescriptor; lastUsedTaskRunDescriptor holds the one the
	 * last load used, so isLoadRequired can see a new selection.
	 */
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
	private TaskRunDescriptor lastUsedTaskRunDescriptor = TaskRunDescriptor.NONE;

	/**
	 * Default row order by location name; determineLocationOrderingAttribute replaces it when an
	 * ordering attribute is configured.
	 */
	private Comparator<TimeSeriesArray<FewsTimeSeriesHeader>> attributeTextComparator
			= Comparator.comparing(timeSeriesArray -> timeSeriesArray.getHeader().getLocationName());

	/**
	 * Null means no grouping, and getAttributeValueTimeSeriesMap then puts every series under one
	 * group keyed "".
	 */
	private AttributeDef groupingAttributeDef = null;
	private LabelGenerator labelGenerator = null;
	private String[] variableIds = Clasz.strings.emptyArray();
	private String[] columnNames = Clasz.strings.emptyArray();
	/**
	 * Set by dataChangeListener and cleared by isLoadRequired when it checks the view for dirty
	 * sets.
	 */
	private final AtomicBoolean dataIsUpdated = new AtomicBoolean(false);
	/**
	 * Registered on the time series blobs and the current runs of the data store, which tell no
	 * changed groups or module instances.
	 */
	private final ChangeListener dataChangeListener = () -> dataIsUpdated.set(true);
	/**
	 * Every column's set combined, so isLoadRequired can ask the view about all of them in one
	 * call.
	 */
	private TimeSeriesSets allTimeSeriesSetsCombined = TimeSeriesSets.NONE;

	/**
	 * Only stores its arguments; nothing is built or started until run() is called.
	 */
	TimeSeriesTableDisplayTab(FewsEnvironment environment, TimeSeriesTableTabComplexType tabComplexType, Map<String, TimeSeriesSetComplexType> variableMap, ConfigFile configFile) {
		this.environment = environment;
		this.regionConfig = environment.getRegionConfig();
		this.displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
		this.tabComplexType = tabComplexType;
		this.variableMap = Collections.unmodifiableMap(variableMap);
		this.configFile = configFile;
	}

	private void refreshGuiTimerActionListener(@SuppressWarnings("unused") ActionEvent event) {
		// The showing check comes before the dirty flag is consumed, so a load finished while the
		// tab was hidden still rebuilds the table once it is shown.
		if (!isShowing()) return;
		if (!tableDirty.getAndSet(false)) return;

		// The table is replaced by a new instance on every rebuild rather than updated in place,
		// so the old one is taken out of the viewport first.
		scrollPane.getViewport().remove(table);

		Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> attributeValueTimeSeriesMap =
				getAttributeValueTimeSeriesMap(timeSeriesArraysPerVariable, variableIds, groupingAttributeDef);
		long[] times = getTimes();

		table = new TimesSeriesTreeTable(displayOptions, attributeValueTimeSeriesMap, times, columnNames, attributeTextComparator, labelGenerator, currentSystemTime)
				.getTreeTable();

		GroupableTableHeader tableHeader = getGroupedTableHeader(times);
		table.setTableHeader(tableHeader);
		table.getTableHeader().setReorderingAllowed(false);
		// Expanding before packAll lets column widths take the child rows into account; the tree
		// is then collapsed again for display.
		table.expandAll();
		table.packAll();
		table.collapseAll();

		boolean hasThresholdColumnsEnabled = tabComplexType.getShowThresholdColors();
		TimeSeriesTableDisplayCellRenderer cellRenderer =
				new TimeSeriesTableDisplayCellRenderer(tabComplexType.getShowValues());

		// The highlighter does the threshold colouring, so it is added only when the tab is
		// configured to show threshold colours.
		if (hasThresholdColumnsEnabled)
			addBackgroundHighlighter();

		table.setDefaultRenderer(Object.class, cellRenderer);

		scrollPane.getViewport().add(table);
	}

	/**
	 * Returns the time steps of every loaded variable, or an empty array before the first load.
	 * LongArrayUtils.merge is called only when a variable's times differ from those gathered so
	 * far, which skips the work when every variable shares one set of time steps.
	 */
	private long[] getTimes() {
		if (timeSeriesArraysPerVariable.length == 0)
			return Clasz.longs.emptyArray();
		long[] times = timeSeriesArraysPerVariable[0].toAllTimesArray();
		for (int i = 1; i < timeSeriesArraysPerVariable.length; i++) {
			long[] newTimes = timeSeriesArraysPerVariable[i].toAllTimesArray();
			if (!Arrays.equals(times, newTimes))
				times = LongArrayUtils.merge(times, newTimes);
		}
		return times;
	}

	/**
	 * Column 0 holds the tree labels, and after it the columns run time-major: time i, variable j
	 * sits at index 1 + i * variableIds.length + j. With 3 variables, time 2 and variable 1 give
	 * index 8. Each time step gets one group with its variables. Once an index passes the column
	 * count, the header is returned without that unfinished group.
	 */
	private GroupableTableHeader getGroupedTableHeader(long[] times) {
		TableColumnModel cm = table.getColumnModel();
		GroupableTableHeader header = new GroupableTableHeader(cm);
		int nr = cm.getColumnCount();
		for (int i = 0; i < times.length; ++i) {
			ColumnGroup g = new ColumnGroup(convertTimeToColumnHeaderString(times[i]));
			for (int j = 0; j < variableIds.length; ++j) {
				int index = 1 + i * variableIds.length + j;
				if (index >= nr) return header;
				g.add(cm.getColumn(index));
			}
			header.addColumnGroup(g);
		}
		return header;
	}

	private void addBackgroundHighlighter() {
		HighlightPredicate predicate = this::highlightBackground;
		ColorHighlighter threshHighlighter = new ColorHighlighter(predicate, null, null);
		table.addHighlighter(threshHighlighter);
	}

	/**
	 * Always returns false, so the ColorHighlighter never applies its own null colours; the work
	 * is the side effect of setting the cell background. The threshold key is built from the
	 * column's header value and the row's column-0 label, so these must equal the column name and
	 * label that updateContents used. Non-numeric text gets a white background.
	 */
	private boolean highlightBackground(Component component, ComponentAdapter componentAdapter) {
		if (componentAdapter.column == 0)
			return false;
		Object value = componentAdapter.getValue();
		if (!(value instanceof String))
			return false;

		float floatValue;
		try {
			floatValue = Float.parseFloat((String) value);
		} catch (NumberFormatException e) {
			component.setBackground(Color.white);
			return false;
		}

		Object labelObj = componentAdapter.getValueAt(componentAdapter.row, 0);
		if (!(labelObj instanceof String)) {
			return false;
		}

		Object headerObj = table.getColumnModel().getColumn(componentAdapter.column).getHeaderValue();
		if (!(headerObj instanceof String))
			return false;

		CompoundKey<String, String> key = new CompoundKey<>((String) headerObj, (String) labelObj);

		float[] values = allThresholdValues.get(key);
		if (values == null)
			return false;
		// The last level whose value is at or below the cell value wins. With values [1.0, 2.0] a
		// cell of 1.5 takes colour 0 and 2.5 takes colour 1. NaN levels are skipped, and below
		// every level the cell stays white.
		Color color = Color.white;
		for (int i = 0; i < values.length; ++i) {
			float v = values[i];
			if (!Float.isNaN(v) && floatValue >= v)
				color = allThresholdColors.get(key)[i];
		}
		component.setBackground(color);
		return false;
	}

	/**
	 * Builds group text -> variable id -> series list, using LinkedHashMaps so groups and
	 * variables keep the order they were first added. Without a grouping attribute there is a
	 * single "" group holding every variable's full list. Unlike the threshold keys, this map uses
	 * variable ids, not column names.
	 */
	private Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> getAttributeValueTimeSeriesMap(
			TimeSeriesArrays[] timeSeriesArraysPerVariable, String[] variableIds, /*@Nullable*/ AttributeDef groupingAttributeDef) {

		Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> attributeValueTimeSeriesWigWamMap
				= new LinkedHashMap<>();
		if (timeSeriesArraysPerVariable.length == 0)
			return attributeValueTimeSeriesWigWamMap;

		if (groupingAttributeDef == null) {
			Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>> variableNameTimeSeriesMap = new LinkedHashMap<>();
			for (int i = 0; i < variableIds.length; i++)
				variableNameTimeSeriesMap.put(variableIds[i], Arrays.asList(timeSeriesArraysPerVariable[i].toArray()));

			attributeValueTimeSeriesWigWamMap.put("", variableNameTimeSeriesMap);

		} else
			groupTimeSeriesOverAttributeValues(timeSeriesArraysPerVariable, variableIds, groupingAttributeDef,
					attributeValueTimeSeriesWigWamMap);
		return attributeValueTimeSeriesWigWamMap;
	}

	/**
	 * A series whose location lacks the grouping attribute is left out. A location with several
	 * values for the attribute puts its series under each value. Attributes are read at the
	 * environment's current system time.
	 */
	private void groupTimeSeriesOverAttributeValues(
			TimeSeriesArrays[] timeSeriesArraysPerVariable, String[] variableIds, AttributeDef groupingAttributeDef,
			Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> attributeValueTimeSeriesWigWamMap) {

		for (int index = 0; index < timeSeriesArraysPerVariable.length; index++) {
			TimeSeriesArrays timeSeriesArrays = timeSeriesArraysPerVariable[index];
			String variableId = variableIds[index];
			for (int floId = 0, n = timeSeriesArrays.size(); floId < n; floId++) {
				TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(floId);
				Location location = timeSeriesArray.getHeader().getLocation();
				Attributes attributes = location.getAttributes(environment.getSystemTime());
				if (!attributes.isAvailable(groupingAttributeDef))
					continue;

				for (int attributeValueIndex = 0, attributeValueCount = attributes.getValueCount(TaskRunDescriptor.NONE, groupingAttributeDef);
				     attributeValueIndex < attributeValueCount; attributeValueIndex++) {
					String attributeValueText = attributes.getText(TaskRunDescriptor.NONE, groupingAttributeDef, attributeValueIndex);
					if (attributeValueText == null)
						continue;

					// Known group: append to its list for this variable, creating the list when
					// this is the variable's first series in that group.
					if (attributeValueTimeSeriesWigWamMap.containsKey(attributeValueText)) {
						attributeValueTimeSeriesWigWamMap.get(attributeValueText).computeIfAbsent(variableId, s -> new ArrayList<>())
								.add(timeSeriesArray);
						continue;
					}
					// First series for a new group value: start its variable map with a
					// one-element list.
					List<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArrayList = new ArrayList<>();
					timeSeriesArrayList.add(timeSeriesArray);
					Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>> variableNameTimeSeriesMap =
							new LinkedHashMap<>();
					variableNameTimeSeriesMap.put(variableId, timeSeriesArrayList);
					attributeValueTimeSeriesWigWamMap.put(attributeValueText, variableNameTimeSeriesMap);

				}
			}
		}
	}

	/**
	 * Polling loop on the load thread: nothing is read until the initial refresh of runs has
	 * finished, no repair and defrag is running and the panel is showing; otherwise it just sleeps
	 * 500 ms and checks again. An Interruption ends the loop only when alive is already false. Any
	 * other exception is rethrown wrapped and ends the thread.
	 */
	private void loadRunnable() {
		try {
			while (alive) {
				try {
					//check for pre-conditions and sleep some time if not ready
					if (environment.getDataStore().getRuns().isInitialRefreshFinished()
							&& !environment.isRepairAndDefragRunning()
							&& isShowing()) {
						TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
						if (isLoadRequired(timeSeriesView)) {
							// With a task run selected, the view is limited to the selected runs
							// and missing series of each kind are hidden.
							if (taskRunDescriptor != TaskRunDescriptor.NONE) {
								timeSeriesView.setTaskRunSelection(taskRunDescriptor);
								timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
								timeSeriesView.setThresholdsVisible(true);
								timeSeriesView.setMissingExternalForecastVisible(false);
								timeSeriesView.setMissingSimulatedHistoricalVisible(false);
								timeSeriesView.setMissingSimulatedForecastVisible(false);
							}
							// Recorded here so that later isLoadRequired calls see no change until
							// a different descriptor is set.
							lastUsedTaskRunDescriptor = taskRunDescriptor;
							if (environment.isShowLocationsOutsideVisibilityPeriod()) {
								timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
							}

							timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
							timeSeriesView.setRemoveDuplicateTimeSeries(true);
							timeSeriesView.setOverruleViewPeriodAlways(true);
							timeSeriesView.setThresholdsVisible(true);

							// Reads into a new array and publishes it only when complete, so the
							// timer never sees a partly filled array.
							TimeSeriesArrays[] newTimeSeriesArraysPerVariable = new TimeSeriesArrays[timeSeriesSets.length];
							for (int i = 0; i < timeSeriesSets.length; i++)
								newTimeSeriesArraysPerVariable[i] = timeSeriesView.read(timeSeriesSets[i]);
							timeSeriesArraysPerVariable = newTimeSeriesArraysPerVariable;

							// The threshold maps are built before the dirty flag is set, so the
							// rebuild this load triggers finds thresholds for the new series.
							updateContents();
							tableDirty.set(true);
						}
					}

				} catch (Interruption e) {
					if (!alive) {
						return;
					}
				}
				ThreadUtils.sleep(500);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds both maps in locals and assigns them only at the end, so the highlighter always sees
	 * a complete pair. Series whose header has no threshold value set get no entry and their cells
	 * are not coloured.
	 */
	private void updateContents() {
		Map<CompoundKey<String, String>, float[]> allThresholdValues = new HashMap<>();
		Map<CompoundKey<String, String>, Color[]> allThresholdColors = new HashMap<>();

		for (int column = 0; column < timeSeriesArraysPerVariable.length; ++column) {
			TimeSeriesArrays timeSeriesArrays = timeSeriesArraysPerVariable[column];
			String columnName = columnNames[column];
			for (int floId = 0, n = timeSeriesArrays.size(); floId < n; floId++) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(floId).getHeader();
				Location location = header.getLocation();
				String locationId = getLabel(header);

				CompoundKey<String, String> key = new CompoundKey<>(columnName, locationId);


				UnmodifiableThresholdGroupList thresholdGroupList =
						new UnmodifiableThresholdGroupList(thresholdGroup == null ? new ThresholdGroup[0] : new ThresholdGroup[]{thresholdGroup});
				ThresholdValueSet thresholds = header.getThresholdValueSet();
				if (thresholds == null)
					continue;

				putThresholdValuesAndColors(allThresholdValues, allThresholdColors, header, location, key, thresholdGroupList, thresholds);
			}
		}
		this.allThresholdValues = allThresholdValues;
		this.allThresholdColors = allThresholdColors;
	}


	/**
	 * Stores one value and one colour per threshold level, at the same index. A NaN level keeps a
	 * null colour, and highlightBackground never reads it because it skips NaN values. The colour
	 * is the level's up warning level colour, or white when threshold colours are off.
	 */
	private void putThresholdValuesAndColors(Map<CompoundKey<String, String>, float[]> allThresholdValues,
											 Map<CompoundKey<String, String>, Color[]> allThresholdColors,
											 FewsTimeSeriesHeader header, Location location,
											 CompoundKey<String, String> key, UnmodifiableThresholdGroupList thresholdGroupList,
											 ThresholdValueSet thresholds) {
		// The data store's threshold value sets hold resolved values already: one value per level.
		ThresholdValueSet timThresholds = thresholds;

		int timLevelCount = timThresholds.getLevelThresholdValuesCount();
		Color[] colorArray = new Color[timLevelCount];
		float[] valueArray = new float[timLevelCount];
		for (int threshIndex = 0; threshIndex < timLevelCount; ++threshIndex) {
			LevelThresholdValue thresh = timThresholds.getLevelThresholdValue(threshIndex);
			float v = thresh.getValue();
			valueArray[threshIndex] = v;
			if (Float.isNaN(v))
				continue;
			ThresholdWarningLevel twl = thresh.getLevelThreshold().getUpWarningLevel();
			colorArray[threshIndex] = (tabComplexType.getShowThresholdColors()) ? twl.getColor() : Color.WHITE;
		}
		allThresholdValues.put(key, valueArray);
		allThresholdColors.put(key, colorArray);
	}


	/**
	 * Consumes the data-changed flag even when the view reports nothing dirty. The view is checked
	 * with null keys because the listeners do not say what changed. A change of system time or
	 * task run also forces a load, and the new system time is stored as a side effect.
	 */
	private boolean isLoadRequired(TimeSeriesView timeSeriesView) {
		if (dataIsUpdated.getAndSet(false)) {
			// The data store's change listeners tell no changed groups: unknown (null) keys, so
			// the view reports the sets dirty.
			if (timeSeriesView.isDirty(allTimeSeriesSetsCombined, null, null, new IntSet()))
				return true;
		}

		if (currentSystemTime != environment.getSystemTime()
				|| lastUsedTaskRunDescriptor != taskRunDescriptor) {
			currentSystemTime = environment.getSystemTime();
			return true;
		}

		return false;
	}

	/**
	 * Must run once before the panel is used. The attribute and label steps come first because the
	 * comparator, label generator and column names are needed for the first table. Listeners are
	 * registered before the load thread starts so no change in between is missed. A configured
	 * attribute or variable id that does not exist stops setup with an exception.
	 */
	public void run() throws Exception {
		determineLocationOrderingAttribute();
		determineLocationGroupingAttribute();
		determineLocationLabelGenerator();

		String thresholdGroupIdId = tabComplexType.getThresholdGroupIdId();
		thresholdGroup = regionConfig.getThresholdGroups().get(thresholdGroupIdId);

		readVariables();

		setLayout(new BorderLayout());

		Runs runs = environment.getDataStore().getRuns();
		runs.getTimeSeriesBlobs().addChangeListener(dataChangeListener);

		runs.getModuleInstanceRunDescriptors().addCurrentsChangeListener(dataChangeListener);

		// Placeholder table with column names but no rows or times, so the tab shows something
		// before the first load finishes.
		table = new TimesSeriesTreeTable(
				displayOptions,
				Collections.emptyMap(),
				Clasz.longs.emptyArray(),
				columnNames,
				attributeTextComparator,
				labelGenerator,
				currentSystemTime
		).getTreeTable();

		TableColumnModel cm = table.getColumnModel();
		GroupableTableHeader tableHeader = new GroupableTableHeader(cm);
		table.setTableHeader(tableHeader);
		table.getTableHeader().setReorderingAllowed(false);
		scrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().add(table);
		// Small preferred viewport size so the scroll pane does not request the full table size
		// from its container.
		scrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
		add(scrollPane, BorderLayout.CENTER);
		refreshGuiTimer.start();
		loadThread.start();
	}


	/**
	 * Without a configured attribute the location-name comparator stays. Otherwise rows sort on
	 * the attribute's text, and locations without a value go last.
	 */
	private void determineLocationOrderingAttribute() throws Exception {
		String locationOrderingAttributeId = tabComplexType.getLocationOrderingAttributeId();
		if (locationOrderingAttributeId == null)
			return;

		AttributeDef locationOrderingAttribute = ObjectUtils.requireNonNull(regionConfig.getAttributeDefs().get(locationOrderingAttributeId),
				configFile.message("locationOrderingAttributeId %s does not exist", locationOrderingAttributeId));
		attributeTextComparator =
				(TimeSeriesArray<FewsTimeSeriesHeader> o1, TimeSeriesArray<FewsTimeSeriesHeader> o2) ->
						compareTimeSeriesArrayOnAttributeText(locationOrderingAttribute, o1, o2);
	}

	/**
	 * The grouping attribute is looked up once here; getAttributeValueTimeSeriesMap groups on it
	 * at every table rebuild.
	 */
	private void determineLocationGroupingAttribute() throws Exception {
		String locationGroupingAttributeId = tabComplexType.getLocationGroupingAttributeId();
		if (locationGroupingAttributeId == null)
			return;

		groupingAttributeDef = ObjectUtils.requireNonNull(
				regionConfig.getAttributeDefs().get(locationGroupingAttributeId),
				configFile.message("locationGroupingAttributeId %s does not exist", locationGroupingAttributeId));
	}

	/**
	 * Without a label attribute getLabel falls back to the location name.
	 */
	private void determineLocationLabelGenerator() throws Exception {
		String locationLabelAttributeId = tabComplexType.getLocationLabelAttributeId();
		if (locationLabelAttributeId == null)
			return;

		AttributeDef locationOrderingAttribute = ObjectUtils.requireNonNull(regionConfig.getAttributeDefs().get(locationLabelAttributeId),
				configFile.message("locationLabelAttributeId %s does not exist", locationLabelAttributeId));
		labelGenerator = new LabelGenerator(locationOrderingAttribute);
	}

	/**
	 * Each column's name defaults to its variable id when none is configured. A column referring
	 * to a variable not in variableMap raises an error built by configFile.message.
	 */
	private void readVariables() throws Exception {
		int nrColumns = tabComplexType.getColumnCount();

		timeSeriesSets = new TimeSeriesSet[nrColumns];
		variableIds = new String[nrColumns];
		columnNames = new String[nrColumns];

		for (int i = 0; i < nrColumns; ++i) {
			TimeSeriesTableDisplayColumnComplexType columnComplexType = tabComplexType.getColumn(i);
			String variableId = columnComplexType.getVariableId();
			variableIds[i] = variableId;
			columnNames[i] = columnComplexType.getName() != null ? columnComplexType.getName() : variableId;

			TimeSeriesSetComplexType variableTimeSeriesSet = ObjectUtils.requireNonNull(variableMap.get(variableId),
					configFile.message("Variable with id %s not known in", variableId));

			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableTimeSeriesSet,
					environment.getRegionConfig(), environment.getTimeZone(), configFile);
			timeSeriesSets[i] = timeSeriesSet;
		}
		allTimeSeriesSetsCombined = new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * Null text sorts after any value and two nulls are equal; other values compare as plain
	 * Strings, so the order is case-sensitive.
	 */
	private int compareTimeSeriesArrayOnAttributeText(AttributeDef locationOrderingAttribute,
													  TimeSeriesArray<FewsTimeSeriesHeader> o1,
													  TimeSeriesArray<FewsTimeSeriesHeader> o2) {
		String val1 = o1.getHeader().getLocation().getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, locationOrderingAttribute);
		String val2 = o2.getHeader().getLocation().getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, locationOrderingAttribute);
		if (val1 == null)
			return val2 == null ? 0 : +1;
		if (val2 == null)
			return -1;
		return val1.compareTo(val2);
	}

	/**
	 * Takes effect at the next poll of the load thread, where the difference from
	 * lastUsedTaskRunDescriptor forces a reload.
	 */
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}

	/**
	 * The load thread is interrupted and then leaves its loop once it sees alive false, at the
	 * latest on its next pass.
	 */
	public void dispose() {
		refreshGuiTimer.stop();

		ThreadUtils.interrupt(loadThread);
		alive = false;

		environment.getDataStore().getRuns().getTimeSeriesBlobs().removeChangeListener(dataChangeListener);
		environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(dataChangeListener);
	}

	/**
	 * HTML so the group header shows the day and month above the hour and minute.
	 */
	private static String convertTimeToColumnHeaderString(long timeMillis) {
		return "<html>" + columnDayFormat.format(timeMillis) + "<br/>"
				+ columnTimeFormat.format(timeMillis) + "</html>";
	}

	/**
	 * Uses the location name unless a label generator is configured, reading attributes at
	 * currentSystemTime. These labels are part of the threshold keys, so highlightBackground finds
	 * a cell's thresholds only when the table's first column shows the same text.
	 */
	private String getLabel(FewsTimeSeriesHeader timeSeries) {
		String locationName = timeSeries.getLocationName();
		if (labelGenerator == null) {
			return locationName;
		}
		return labelGenerator.getLabel(
				timeSeries.getLocation().getAttributes(currentSystemTime),
				timeSeries.getLocationId(),
				locationName,
				timeSeries.getLocationDescription()).toString();
	}
}
