/*
 * Shows the samples of the explorer's selected sample time series sets in a sortable, filterable
 * table, with the time series infos of the selected samples in a panel split below it. Loading is
 * done by one low-priority background thread that loops, consumes atomic dirty flags set by data
 * store listeners and by selection changes, and publishes its results in volatile fields. The
 * thread then raises GUI dirty flags, which a 100 ms Swing timer consumes on the event dispatch
 * thread to refresh the table and the info panel. Listeners interrupt the thread to cut its sleep
 * short. setConfigFile must come before run, run must come before any listener fires, and dispose
 * clears the alive flag so the thread returns on its next interruption.
 */
package nl.ixvodex.fews.gui.plugin.samples;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType;
import nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType;
import nl.ixvodex.fews.castor.SampleDisplayComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveExportFormats;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoModel;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/*
 * Explorer plugin showing the samples in a filterable table,
 * with the time series values of the selected samples below it.
 */
public class SamplesPanel extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer, ConfigFileConsumer {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Localized strings from the "messages" bundle of this package, used for the context menu
	 * entries and the footer title.
	 */
	public static final Messages MESSAGES = Messages.initLanguage(SamplesPanel.class.getPackage().getName(), "messages");

	/**
	 * Holds the loaded samples; the sorter reorders and filters rows, so view rows must be
	 * converted with convertRowIndexToModel before calling getSample.
	 */
	private final SamplesModel model;
	private final JTable table;
	private final JScrollPane scrollPane;
	/**
	 * Uses the filter tree dialog's row filter; sort is called again whenever a filter changes so
	 * the visible rows follow it.
	 */
	private final TableRowSorter<SamplesModel> sorter;

	private FewsEnvironment environment = null;
	private TableFilterTreeDialog filterTreeDialog = null;
	/**
	 * Cleared by dispose; the load thread reads it only after catching an Interruption, and
	 * returns when it is false.
	 */
	private boolean alive = true;
	/**
	 * Created in run, so every listener that touches it depends on run having been called first.
	 */
	private TimeSeriesInfoTablePanel sampleValuesPanel = null;
	/**
	 * Written on the event dispatch thread and read by the load thread, which copies the reference
	 * into a local before iterating.
	 */
	private volatile Sample[] selectedSamples = Sample.clasz.emptyArray();

	//set when the GUI or the loaded data has to be refreshed, reset when done
	private final AtomicBoolean samplesPanelDirty = new AtomicBoolean(false);
	private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
	/**
	 * Both load flags start true so the first pass of the load thread loads the samples and then
	 * the infos.
	 */
	private final AtomicBoolean samplesDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	/**
	 * Set by the load thread around each load step and read by the timer and getProgress to show
	 * progress and to keep the wait cursor.
	 */
	private volatile boolean loadingSamples = false;
	private volatile boolean loadingTimeSeriesInfos = false;

	/**
	 * Result of loadSamples, written by the load thread and put into the model by
	 * updateSamplePanel.
	 */
	private volatile Sample[] samples = Sample.clasz.emptyArray();
	private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
	/**
	 * True when loadTimeSeriesInfos dropped samples because the info count passed its limit;
	 * passed on to the info panel.
	 */
	private volatile boolean sampleValuesTruncatedForMemoryReasons = false;
	/**
	 * Collected from every info read for the selected samples; the "select time series" menu
	 * action sends them to the explorer selection.
	 */
	private Locations selectedSampleOriginalLocations = Location.NONE;
	private Parameters selectedSampleParameters = Parameter.NONE;
	/**
	 * Input of loadSamples, derived from the explorer selection for sample value types in complete
	 * forecast read mode.
	 */
	private volatile TimeSeriesSets selectedTimeSeriesSets = TimeSeriesSets.NONE;
	private volatile FewsExplorerSelection explorerSelection = null;
	private Timer refreshGuiTimer = null;	// runs every 100 ms to update the GUI
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
	private volatile TimeSeriesView timeSeriesView = null;
	/**
	 * Percentage from 0 to 100 written during loadTimeSeriesInfos; the timer pushes it to the info
	 * panel while infos load.
	 */
	private volatile int loadSampleValuesProgress = 100;
	/**
	 * While set, selectionListener ignores selection events, so selection changes made by code do
	 * not start another info load.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * Copied from the info panel's column settings and passed to the view before infos are read.
	 */
	private final AtomicLong calculatedStatistics = new AtomicLong(0);
	/**
	 * Starts true so the first pass of the load thread checks the dirty series.
	 */
	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	/**
	 * Map used as a concurrent set of changed sample series; the load thread swaps in a fresh map
	 * and consumes the old one's keys.
	 */
	private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries =
			new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<>());
	/**
	 * Time of the last sample that was selected on its own; used to pick the closest visible
	 * sample when a reload loses the selection.
	 */
	private long lastSelectedTime = System.currentTimeMillis();

	private ConfigFile configFile = null;
	/**
	 * One bit per module instance descriptor index, a set bit meaning hidden; built by
	 * initPermissions.
	 */
	private long[] hiddenModuleInstancesBitSet = null;
	private RegionConfig regionConfig = null;

	/**
	 * Created with the panel but started only at the end of run, after environment and listeners
	 * are set.
	 */
	private final Thread loadThread = new Thread(this::loadThreadRunnable, "_SamplePanel.loadThread");

	/**
	 * Skips all work while the panel is not showing; the flags stay set, so the updates happen
	 * once it is shown again. getAndSet consumes each request, and a flag raised again during an
	 * update is kept for the next tick.
	 */
	private void refreshGuiTimerActionListener(ActionEvent event) {
		if (!isShowing()) return;

		if (samplesPanelDirty.getAndSet(false)) updateSamplePanel();
		if (infoTablePanelDirty.getAndSet(false)) updateInfoPanel();

		// The wait cursor set by selection changes is cleared only when no load is pending or
		// running.
		if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos && !samplesDirty.get() && !loadingSamples)
			setCursor(null);
		if (loadingSamples) updateFooter();
		if (loadingTimeSeriesInfos) sampleValuesPanel.setLoadProgress(loadSampleValuesProgress);
	}

	/**
	 * Runs for every change of time series blobs; only series of the sample value type are kept.
	 */
	private void timeSeriesChangeListener(TimeSeriesGroup[] changedSelectedTimeSeries) {
		ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup> keys;
		//retry when the load thread swapped the map in the meantime
		do {
			keys = dirtyTimeSeries.get();
			for (final TimeSeriesGroup changed : changedSelectedTimeSeries) {
				if (changed.getValueType() != TimeSeriesValueType.SAMPLE) continue;
				//stop collecting above 1 MB, the load thread then treats everything as dirty
				if (MemorySizeUtils.getShallowSizeOf(keys) >= 1024 * 1024) break;
				keys.putIfAbsent(changed, changed);
			}
		}
		while (keys != dirtyTimeSeries.get());
		// Set after the loop, so the load thread never sees the flag before the entries are in the
		// map.
		timeSeriesBlobsChanged.set(true);
	}

	private void selectTimeSeriesActionListener(ActionEvent event) {
		// The first argument is null; only the locations and parameters of the loaded infos are
		// passed.
		explorerSelection.setSelection(null, selectedSampleOriginalLocations,
				selectedSampleParameters, Qualifier.NONE);
	}

	private void filterTreeExplorerActionListener(ActionEvent event) {
		// An open dialog is only packed and centered again; a closed one is rebuilt from the model
		// before it is shown.
		if (filterTreeDialog.isVisible()) {
			filterTreeDialog.pack();
			WindowUtils.centerToOwner(filterTreeDialog);
		} else {
			filterTreeDialog.rebuild();
			filterTreeDialog.pack();
			filterTreeDialog.setVisible(true);
			WindowUtils.centerToOwner(filterTreeDialog);
		}
	}

	/**
	 * New or changed samples make both the sample list and the infos stale; the interrupt wakes
	 * the load thread from its sleep.
	 */
	private void samplesChangeListener(Samples changedSelectedSamples) {
		timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);

		samplesDirty.set(true);
		loadThread.interrupt();

		updateFooter();
	}

	/**
	 * Updates only the model's locations and metadata schema from the environment's region config.
	 */
	private void configChangeListener(Config changedConfig) {
		RegionConfig regionConfig = environment.getRegionConfig();
		model.setLocations(regionConfig.getLocations());
		model.setSchema(regionConfig.getSampleMetadataSchema());
	}

	private void mouseClickedListener(MouseEvent event) {
		// Only a double click toggles the filter for the value in the clicked cell.
		if (event.getClickCount() != 2) return;
		final Point clicked = event.getPoint();
		final int viewRow = table.rowAtPoint(clicked);
		final int viewColumn = table.columnAtPoint(clicked);
		filterForValue(viewRow, viewColumn);
	}

	// region main table with samples ********************************************************************

	private void selectionListener(ListSelectionEvent event) {
		if (disableEvents.isSet()) return;
		Sample[] newSelectedSamples = getSelectedSamples();
		// Arrays.equals compares element by element, so repeated events for an unchanged selection
		// do not reload the infos.
		if (Arrays.equals(selectedSamples, newSelectedSamples)) return;
		// Remembers the time of the previous selection when it held one sample, e.g. a sample at
		// time T selected alone and then another chosen gives lastSelectedTime T.
		if (selectedSamples.length == 1) lastSelectedTime = selectedSamples[0].getTime();
		selectedSamples = newSelectedSamples;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);
		loadThread.interrupt();
	}

	private void filterTreeChangeListener(TableFilterTreeDialog changedFilterTree) {
		// Sorting applies the changed row filter; the footer then shows the new visible row count.
		sorter.sort();
		updateFooter();
	}

	private void columnVisibilityChangeListener(TimeSeriesInfoTablePanel changedSampleValuesPanel) {
		// Different columns can need different statistics, so the infos are read again; without an
		// interrupt the load thread picks this up within its 100 ms sleep.
		calculatedStatistics.set(sampleValuesPanel.getCalculatedStatistics());
		timeSeriesInfosDirty.set(true);
	}

	private void exportSamplesActionListener(final ActionEvent event) {
		// Takes a snapshot of the selection so later selection changes do not affect the running
		// export; the progress range matches the loop index s.
		final Sample[] selectedSamples = this.selectedSamples;
		final ProgressMonitorPlus waitingDialog = new ProgressMonitorPlus(this, "Load samples",
				"", 0, selectedSamples.length - 1);
		waitingDialog.setModal(true);
		waitingDialog.show();
		new Thread(() -> exportSamples(selectedSamples, waitingDialog), "_InteractiveTimeSeriesExporter").start();
	}

	/**
	 * Runs on its own thread, reading the complete time series of each sample and checking for
	 * cancel after each one; a cancel returns without exporting. Any exception is logged, closes
	 * the dialog and is shown to the user.
	 */
	private void exportSamples(Sample[] selectedSamples, ProgressMonitorPlus waitingDialog) {
		try {
			TimeSeriesView view = environment.createTimeSeriesView();
			// Initial size taken from the sample count.
			TimeSeriesArrays headers = new TimeSeriesArrays(FewsTimeSeriesHeader.class, selectedSamples.length * 10);
			for (int s = 0; s < selectedSamples.length; s++) {
				headers.addAll(view.read(view.createTimeSeriesHeaders(selectedSamples[s])));
				if (waitingDialog.isCanceled()) return;
				waitingDialog.setProgress(s);
			}
			waitingDialog.close();
			ConfigFile explorerConfigFile = environment.getDataStore().getConfig()
					.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			RegionConfig config = environment.getRegionConfig();
			InteractiveExportFormats formats = InteractiveExportFormats.createFromCastor(
					explorerConfigFile.unmarshal(ExplorerComplexType.class).getInteractiveExportFormats(),
					environment.getRegionConfig().getFlagSourceColumns(),
					environment.getRegionConfig().getAttributeDefs(), explorerConfigFile);
			FewsGuiUtil.exportTimeSeriesFromGui(null, getParent(), environment.getDataStore().getConfig(), headers);
		} catch (Exception e) {
			log.error("Error while running sample export: " + ExceptionUtils.getMessage(e), e);
			waitingDialog.close();
			JOptionPane.showMessageDialog(getParent(), "Error while running sample export: " + ExceptionUtils.getMessage(e),
					"Export", JOptionPane.ERROR_MESSAGE);
		}
	}

	private Sample[] getSelectedSamples() {
		// Reads the selection model, so it must run on the event dispatch thread.
		assert ThreadUtils.isEventDispatchThread();
		final int[] selectedViewRows = table.getSelectedRows();
		// No selected rows gives an empty array.
		if (selectedViewRows.length == 0) return Sample.clasz.emptyArray();
		final Sample[] selectedSamples = new Sample[selectedViewRows.length];
		for (int i = 0; i < selectedSamples.length; i++) {
			// View rows differ from model rows when the sorter filters or reorders.
			final int modelRow = table.convertRowIndexToModel(selectedViewRows[i]);
			selectedSamples[i] = model.getSample(modelRow);
		}
		return selectedSamples;
	}

	/**
	 * Waits for the initial refresh of runs; interruptions during that wait are ignored unless the
	 * panel was disposed. The view is created on this thread and used only here, apart from the
	 * progress read by getProgress.
	 */
	private void loadThreadRunnable() {
		final Runs runs = environment.getDataStore().getRuns();
		while (!runs.isInitialRefreshFinished()) {
			try {
				runs.waitForInitialRefresh();
			} catch (Interruption interruption) {
				if (!alive) return; // panel disposed
			}
		}

		try {
			timeSeriesView = environment.createTimeSeriesView();
			timeSeriesView.setEmptyTimeSeriesVisible(false);
			timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			while (true) {
				try {
					// Polls every 150 ms while the panel is hidden or a repair and defrag runs, so
					// no reads happen then.
					while (!isShowing() || environment.isRepairAndDefragRunning()) {
						ThreadUtils.sleep(150);
					}
					// While a local task runs the flag is not consumed, so the check is made on a
					// later pass.
					if (!environment.isLocalTaskRunning() && timeSeriesBlobsChanged.getAndSet(false)) {
						// After the swap the listener adds to the new map, so no change is lost
						// between passes.
						Set<TimeSeriesGroup> changedSelectedTimeSeries = dirtyTimeSeries.getAndSet(new ConcurrentHashMap<>()).keySet();
						// Past the size threshold every info is treated as dirty; otherwise the
						// view decides whether the current infos are affected.
						if (MemorySizeUtils.getShallowSizeOf(changedSelectedTimeSeries) >= 1024 * 1024 ||
										timeSeriesView.isDirty(infos, changedSelectedTimeSeries,
														Collections.emptySet())) {
							timeSeriesInfosDirty.set(true);
						}
					}
					loadingSamples = true;
					try {
						// The flag is cleared before loading, so a change arriving during the load
						// sets it again and causes another load on the next pass.
						if (samplesDirty.getAndSet(false)) {
							loadSamples(timeSeriesView);
						}
					} finally {
						loadingSamples = false;
					}
					loadingTimeSeriesInfos = true;
					try {
						if (timeSeriesInfosDirty.getAndSet(false)) {
							loadTimeSeriesInfos(timeSeriesView);
						}
					} finally {
						loadingTimeSeriesInfos = false;
					}
					// Listeners interrupt this sleep; the Interruption is caught below and the
					// loop continues unless the panel was disposed.
					ThreadUtils.sleep(100);
				} catch (Interruption interruption) {
					if ( !alive ) return; // panel disposed
				}
			}
		} catch (DataStoreException ex) {
			throw new RuntimeException(ex);
		}
	}

	private void initContextMenu() {
		// The menu opens as the table's context menu; its entries act on the current selection.
		contextMenu.setInvoker(table);
		contextMenu.registerAsContextMenu();
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.add(MESSAGES.getString("SamplePanel.SelectTimeSeries"), this::selectTimeSeriesActionListener);
		contextMenu.add(MESSAGES.getString("SamplePanel.FilterTree") + "...", this::filterTreeExplorerActionListener);
		contextMenu.add(MESSAGES.getString("SamplePanel.ExportTimeSeries"), this::exportSamplesActionListener);
	}

	/**
	 * The read is bracketed by markDatabaseReading and markDatabaseReadingFinished, the finish
	 * being in finally so it also runs on failure. Statistics are set to 0 for reading samples;
	 * infos use the panel's setting.
	 */
	private void loadSamples(final TimeSeriesView view) throws DataStoreException {
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
		view.setCalculatedStatistics(0);
		try {
			samples = view.readSamples(view.createTimeSeriesHeaders(selectedTimeSeriesSets));
		} finally {
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
		// Tells the timer to put the new samples into the table on the event dispatch thread.
		samplesPanelDirty.set(true);
	}

	/**
	 * Reads the infos of each selected sample, leaving out hidden module instances, and collects
	 * locations and parameters from all of them. Samples are kept while the running info count
	 * stays at or below 10000; e.g. 6000, 3000 and 2000 infos give totals 6000, 9000 and 11000, so
	 * the third sample is dropped and the truncated flag is set.
	 */
	private void loadTimeSeriesInfos(final TimeSeriesView view) throws DataStoreException {
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
		view.setCalculatedStatistics(calculatedStatistics.get());
		Set<Location> originalLocations = new HashSet<>();
		Set<Parameter> parameters = new HashSet<>();
		try {
			Sample[] selectedSamples = this.selectedSamples;
			TimeSeriesInfos[] sampleInfos = new TimeSeriesInfos[selectedSamples.length];
			int sampleInfosCount = 0;
			int infosCount = 0;
			for (int s = 0; s < selectedSamples.length; s++) {
				FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(selectedSamples[s]);
				TimeSeriesInfos si = view.readInfos(filterOutHiddenModuleInstances(headers));
				infosCount += si.size();
				for (int n = 0, size = si.size(); n < size; n++) {
					TimeSeriesInfo info = si.get(n);
					originalLocations.add(info.getOriginalLocation());
					parameters.add(info.getParameter());
				}
				// Gives 0, 33 and 66 for three samples; the value is reported only while loading,
				// so it never has to reach 100 here.
				loadSampleValuesProgress = 100 * s / selectedSamples.length;
				if (infosCount <= 10000) sampleInfos[sampleInfosCount++] = si;
			}
			sampleValuesTruncatedForMemoryReasons = sampleInfosCount < sampleInfos.length;
			// The array is cut to the kept samples before the infos are combined.
			infos = new TimeSeriesInfos(TimeSeriesInfos.clasz.resizeArray(sampleInfos, sampleInfosCount));
			this.selectedSampleOriginalLocations = LocationUtils.asList(originalLocations);
			this.selectedSampleParameters = ParameterUtils.asList(parameters);
		} finally {
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
		infoTablePanelDirty.set(true);
	}

	/**
	 * Needs initPermissions to have built the bit set. When every word of it is zero nothing is
	 * hidden and the headers are returned unchanged.
	 */
	private FewsTimeSeriesHeaders filterOutHiddenModuleInstances(FewsTimeSeriesHeaders headers) {
		if (LongArrayUtils.count(hiddenModuleInstancesBitSet, 0) == hiddenModuleInstancesBitSet.length) return headers;
		return headers.filterIfNeeded(header -> !BinaryUtils.isBitSet(hiddenModuleInstancesBitSet, header.getModuleInstanceDescriptor().getIndex()));
	}

	private void filterForValue(int row, int col) {
		// -1 means the click was outside any row or column.
		if (row == -1) return;
		if (col == -1) return;
		// The filter dialog works with model columns, so the view column is converted first.
		int columnIndex = table.getColumnModel().getColumn(col).getModelIndex();
		if (filterTreeDialog.isColumnFiltered(columnIndex))
			filterTreeDialog.removeFilter(columnIndex);
		else
			filterTreeDialog.setColumnFilter(columnIndex, table.getValueAt(row, col));
		sorter.sort();
		updateFooter();
	}

	public SamplesPanel() {
		model = new SamplesModel();
		table = new JTable(model);
		JTableUtils.initRowHeight(table);
		table.setAutoCreateColumnsFromModel(false);
		table.setRowSelectionAllowed(true);
		// Row and column selection together give a selected column, which updateSamplePanel stores
		// and restores.
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.setAutoCreateColumnsFromModel(true);

		table.addMouseListener(new MouseClickedAdapter(event -> mouseClickedListener(event)));
		table.getSelectionModel().addListSelectionListener(this::selectionListener);
		sorter = new TableRowSorter<>(model);
		table.setRowSorter(sorter);

		DataTipManager.get().register(table);

		scrollPane = new JScrollPane(table);
		scrollPane.setAutoscrolls(false);

		// The split pane with the table and the info panel is added in run.
		setLayout(new BorderLayout());

		initContextMenu();
	}

	@Override
	public void dispose() {
		// Cleared first so the load thread returns when ThreadUtils.stop interrupts it.
		alive = false;
		environment.getDataStore().removeListeners(this);
		if (sampleValuesPanel != null) {
			sampleValuesPanel.dispose();
		}
		if (filterTreeDialog != null) {
			filterTreeDialog.dispose();
		}
		if (refreshGuiTimer != null) {
			refreshGuiTimer.stop();
		}
		ThreadUtils.stop(loadThread);
	}


	//**********************************************************************************************


	@Override
	public void run(FewsEnvironment environment, String argument) {
		this.environment = environment;
		DataStore dataStore = environment.getDataStore();
		Config config = dataStore.getConfig();
		Samples samples = dataStore.getRuns().getSamples();
		regionConfig = environment.getRegionConfig();
		try {
			// Reads the config file given earlier to setConfigFile.
			initPermissions();
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		explorerSelection = environment.getSelection();
		selectedTimeSeriesSets = explorerSelection.getTimeSeriesSets(
				false, TimeSeriesValueType.SAMPLE).createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);

		model.setLocations(regionConfig.getLocations());
		model.setSchema(regionConfig.getSampleMetadataSchema());
		filterTreeDialog = new TableFilterTreeDialog(WindowUtils.getContainingWindow(this), model);
		filterTreeDialog.addChangeListener(object -> filterTreeChangeListener(object));
		// Rows not accepted by the filter tree are hidden from the table.
		sorter.setRowFilter(filterTreeDialog.getRowFilter());

		table.setDefaultRenderer(Comparable.class, new SamplesTableCellRenderer(filterTreeDialog));
		model.setDateFormat(FastDateFormat.get(environment.getDateFormat()));

		samples.addChangeListener(this, object -> samplesChangeListener(object));
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, object -> timeSeriesChangeListener(object));
		config.addChangeListener(this, object -> configChangeListener(object));

		// Sorts ascending on model columns 0 and 2.
		sorter.setSortKeys(Arrays.asList(
				new RowSorter.SortKey(0, SortOrder.ASCENDING),
				new RowSorter.SortKey(2, SortOrder.ASCENDING)
		));

		sampleValuesPanel = new TimeSeriesInfoTablePanel(environment, "SamplePanel");
		sampleValuesPanel.makeSampleColumnsVisible();

		calculatedStatistics.set(sampleValuesPanel.getCalculatedStatistics());
		sampleValuesPanel.addColumnVisibilityChangeListener(object -> columnVisibilityChangeListener(object));

		setFewsExplorerSelection(environment.getSelection());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, sampleValuesPanel);
		add(splitPane, BorderLayout.CENTER);

		splitPane.setDividerLocation(200);
		refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
		refreshGuiTimer.start();
		// One below Thread.NORM_PRIORITY, which is 5.
		loadThread.setPriority(4);
		loadThread.start();
	}

	/**
	 * The bit set is sized to the descriptor count with no bit set; without a config file nothing
	 * is hidden. Each listed module instance is hidden when the user lacks its view permission,
	 * and an unknown id is logged and skipped.
	 */
	private void initPermissions() throws DataStoreException {
		RegionModuleInstanceDescriptors descriptors = regionConfig.getModuleInstanceDescriptors();
		hiddenModuleInstancesBitSet = BinaryUtils.createBitSet(descriptors.size(), null);
		ConfigFile configFile = this.configFile;
		if (configFile == null) return;
		SampleDisplayComplexType sampleDisplay = configFile.unmarshal(SampleDisplayComplexType.class);
		SampleDisplayPermissionsComplexType permissions = sampleDisplay.getPermissions();
		for (int i = 0, size = permissions.getModuleInstanceCount(); i < size; i++) {
			ModuleInstancePermissionComplexType moduleInstance = permissions.getModuleInstance(i);
			ModuleInstanceDescriptor descriptor = descriptors.get(moduleInstance.getId());
			if (descriptor == null) {
				log.error("Config.Error: Module instance " + moduleInstance.getId() + " not found\n" + configFile);
				continue;
			}
			String viewPermission = moduleInstance.getViewPermission();
			if (!Permissions.getInstance().hasPermission(viewPermission)) {
				log.debug("Module instance " + descriptor + " is hidden because you don't have a permission for " +
						viewPermission);
				BinaryUtils.setBit(hiddenModuleInstancesBitSet, descriptor.getIndex());
			}
		}
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
		// do nothing
	}

	@Override
	public void setFewsExplorerSelection(FewsExplorerSelection explorerSelection) {
		this.explorerSelection = explorerSelection;
		selectedTimeSeriesSets = explorerSelection.getTimeSeriesSets(
				false, TimeSeriesValueType.SAMPLE).createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
		samplesDirty.set(true);
		loadThread.interrupt();
		updateInfoPanel();
		updateFooter();
	}

	//**********************************************************************************************

	private void updateInfoPanel() {
		sampleValuesPanel.makeSampleColumnsVisible();
		sampleValuesPanel.setColumnVisible(TimeSeriesInfoModel.Column.moduleInstance,
				!infos.isEmpty() && infos.getCommonModuleInstanceDescriptor() == null);
		sampleValuesPanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, sampleValuesTruncatedForMemoryReasons);
	}

	/**
	 * Replacing the samples changes row indexes, so the selected model column and lead sample are
	 * stored first and restored afterwards with events disabled. The index in the samples array is
	 * used as the model row.
	 */
	private void updateSamplePanel() {
		assert ThreadUtils.isEventDispatchThread();
		final Sample[] samples = this.samples;
		// store current selection
		final int selectedModelColumn = table.convertColumnIndexToModel(table.getSelectedColumn());
		{
			Sample leadSelectionSample = getLeadSelectionSample();
			//set samples and update GUI elements like filter tree
			//it changes many indexes, including row
			try (AutoOff ignore = this.disableEvents.set()) {
				this.model.setSamples(samples);
				updateFooter();
				if (filterTreeDialog.isVisible()) filterTreeDialog.rebuild();
			}
			//restore selection column
			final int selectedViewColumn = table.convertColumnIndexToView(selectedModelColumn);

			try (AutoOff ignore = this.disableEvents.set()) {
				table.getColumnModel().getSelectionModel().setSelectionInterval(
						selectedViewColumn, selectedViewColumn);
			}

			//restore selection rows
			try (AutoOff ignore = this.disableEvents.set()) {
				table.getSelectionModel().clearSelection();
			}

			//restore selection
			Sample[] selectedSamples = new Sample[this.selectedSamples.length + 1];
			int nSelectedSamples = 0;
			for (final Sample selectedSample : this.selectedSamples) {
				//selectedSample may be gone from the reloaded samples
				int index = ObjectArrayUtils.indexOf(samples, selectedSample);
				if (index != -1) {
					int viewRow = table.convertRowIndexToView(index);
					try (AutoOff ignore = this.disableEvents.set()) {
						table.getSelectionModel().addSelectionInterval(viewRow, viewRow);
					}
					selectedSamples[nSelectedSamples++] = selectedSample;
				}
			}

			//if nothing is selected, select the visible sample closest to the last selected time
			boolean needSelectClosest = nSelectedSamples == 0 && samples.length > 0;
			if (needSelectClosest) {
				// Only samples whose row is visible in the view can be chosen.
				Sample closest = Sample.getClosestToTime(samples, lastSelectedTime, row -> table.convertRowIndexToView(row) != -1);
				if (closest != null) {
					selectedSamples[nSelectedSamples++] = closest;
					leadSelectionSample = closest;
					int index = ObjectArrayUtils.indexOfReference(samples, closest);
					int viewRow = table.convertRowIndexToView(index);
					try (AutoOff ignore = this.disableEvents.set()) {
						table.getSelectionModel().addSelectionInterval(viewRow, viewRow);
					}
				}
			}

			//restore lead
			if (ObjectArrayUtils.indexOfReference(selectedSamples, 0, nSelectedSamples, leadSelectionSample) != -1)
				setLeadSelectionSample(leadSelectionSample);

			//selection unchanged
			if (nSelectedSamples == this.selectedSamples.length && !needSelectClosest) return;
			this.selectedSamples = Sample.clasz.resizeArray(selectedSamples, nSelectedSamples);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);
		sampleValuesPanel.repaint();
		loadThread.interrupt();
	}

	/**
	 * Selects the given samples in the table, scrolls the lead row to the center and reloads the
	 * infos even when updateSamplePanel returned early.
	 */
	public void setSelectedSamples(Sample[] selectedSamples) {
		this.selectedSamples = selectedSamples;
		updateSamplePanel();
		int selectedViewColumn = table.getSelectedColumn();
		// Without a selected column the scroll uses the first column.
		if (selectedViewColumn == -1) selectedViewColumn = 0;
		JTableUtils.scrollRowToVisible(table, table.getSelectionModel().getLeadSelectionIndex(),
				selectedViewColumn, VerticalAlignment.CENTER);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);
		sampleValuesPanel.repaint();
		loadThread.interrupt();
	}

	private Sample getLeadSelectionSample() {
		int viewRow = table.getSelectionModel().getLeadSelectionIndex();
		if (viewRow == -1) return null;
		int modelRow = table.convertRowIndexToModel(viewRow);
		return model.getSample(modelRow);
	}

	/**
	 * Finds the first model row whose sample equals the given one; nothing happens when there is
	 * none or its row is filtered out of the view.
	 */
	private void setLeadSelectionSample(Sample leadSelectionSample) {
		int row = -1;
		for (int i = 0, n = model.getRowCount(); i < n && row == -1; i++) {
			if (leadSelectionSample.equals(model.getSample(i))) row = i;
		}
		if (row == -1) return;
		row = table.convertRowIndexToView(row);
		if (row == -1) return;
		try (AutoOff ignore = this.disableEvents.set()) {
			table.getSelectionModel().setLeadSelectionIndex(row);
		}
		JTableUtils.scrollRowToVisible(table, row, table.getSelectedColumn(), VerticalAlignment.CENTER);
	}

	private void updateFooter() {
		int progress = getProgress();
		// When loading is done the title shows the visible row count, e.g. "Samples 42", otherwise
		// a percentage such as "Samples 40%".
		String progressString = progress == 100 ? Integer.toString(table.getRowCount()) : progress + "%";
		SwingUtils.setBorderTitle(scrollPane, MESSAGES.getString("SamplePanel.Samples") + " " + progressString, 6);
	}

	/**
	 * While samples load the view's progress is used, or 100 before the view exists; pending
	 * samples give 0, everything else 100.
	 */
	private int getProgress() {
		TimeSeriesView view = timeSeriesView;
		if (loadingSamples) {
			return view != null ? view.getProgress() : 100;
		} else if (samplesDirty.get()) {
			return 0;
		}
		return 100;
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		// Only stored; initPermissions reads it in run, so a call after run does not change the
		// hidden module instances.
		this.configFile = configFile;
	}
}
