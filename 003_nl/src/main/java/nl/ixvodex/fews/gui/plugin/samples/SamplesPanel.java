/*
 * Swing explorer panel that lists sample records for the SAMPLE time series sets in the explorer
 * selection, narrows them by a start date, an end date and an optional season, and shows the time
 * series infos of the selected samples in a lower info table. A background load thread polls
 * atomic dirty flags and reads samples and infos from the data store. A 100 ms Swing timer polls
 * the panel-dirty flags that thread sets and pushes the results into the table and the info panel
 * on the event thread. Listeners and user actions only set flags and interrupt the load thread, so
 * volatile fields and atomic flags are the hand-off between the two threads. setConfigFile has to
 * be called before run, because run reads the display config, builds the controls and starts the
 * timer and the thread; dispose stops both. Context menus filter columns, push the samples'
 * locations and parameters into the explorer, export sample series and, with editor permission,
 * mark sample values deleted.
 */
package nl.ixvodex.fews.gui.plugin.samples;

import com.toedter.calendar.JDateChooser;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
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
import nl.ixvodex.fews.castor.SampleDisplayComplexType;
import nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveExportFormats;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.FixedColumn;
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
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class SamplesPanel extends JPanel implements FewsExplorerPlugin,
		FewsExplorerSelectionConsumer, ConfigFileConsumer {
	private static final Logger log = LogManager.getLogger();
	private final SamplesModel model;
	private final JTable table;
	private final JScrollPane scrollPane;
	/**
	 * Row sorter whose row filter is taken from the filter tree dialog in run; sort() is called
	 * again after every filter change so the filter is reapplied.
	 */
	private final TableRowSorter<SamplesModel> sorter;

	private FewsEnvironment environment = null;

	private TableFilterTreeDialog filterTreeDialog = null;
    /**
     * Cleared by dispose; the load thread checks it after each Interruption and at the top of its
     * loop to decide whether to end.
     */
    private boolean alive = true;
    private TimeSeriesInfoTablePanel sampleValuesPanel = null;

	/**
	 * Written on the event thread and read by the load thread in loadTimeSeriesInfos; it is always
	 * replaced by a new array, never changed in place, so the volatile reference is what hands it
	 * over.
	 */
	private volatile Sample[] selectedSamples = Sample.clasz.emptyArray();
	/**
	 * Set by the load thread after loadSamples and consumed by the GUI timer, which then calls
	 * updateSamplePanel on the event thread.
	 */
	private final AtomicBoolean samplesPanelDirty = new AtomicBoolean(false);
	/**
	 * Set by the load thread after loadTimeSeriesInfos and consumed by the GUI timer, which then
	 * calls updateInfoPanel.
	 */
	private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
	/**
	 * Requests a reread of the sample list; set by data store changes, the Apply button, deletes
	 * and explorer selection changes, and consumed by the load thread. It starts true so the first
	 * loop pass loads.
	 */
	private final AtomicBoolean samplesDirty = new AtomicBoolean(true);
	/**
	 * Requests a reread of the infos for the selected samples; it starts true for the same reason
	 * as samplesDirty.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	/**
	 * True while the load thread is inside the sample or info step; the timer uses these to keep
	 * the wait cursor and to show progress.
	 */
	private volatile boolean loadingSamples = false;
	private volatile boolean loadingTimeSeriesInfos = false;
	/**
	 * Every sample read for the selected sets before time filtering; its length is the total count
	 * shown in the footer.
	 */
	private volatile Sample[] samples = Sample.clasz.emptyArray();
	/**
	 * Samples inside the date range and season; the table model is filled from this array, so
	 * model row indices index into it.
	 */
	private volatile Sample[] timeFilteredSamples = Sample.clasz.emptyArray();
	private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
	/**
	 * True when loadTimeSeriesInfos dropped info sets to stay under its 10000 limit; passed on to
	 * the info panel.
	 */
	private volatile boolean sampleValuesTruncatedForMemoryReasons = false;
	/**
	 * Distinct original locations and parameters of every info read, including dropped ones;
	 * pushed into the explorer by the select time series action.
	 */
	private Locations selectedSampleOriginalLocations = Location.NONE;
	private Parameters selectedSampleParameters = Parameter.NONE;
	/**
	 * SAMPLE-type sets from the explorer selection in complete forecast read mode; loadSamples
	 * reads headers for these.
	 */
	private volatile TimeSeriesSets selectedTimeSeriesSets = TimeSeriesSets.NONE;
	private volatile FewsExplorerSelection explorerSelection = null;
	private Timer refreshGuiTimer = null;
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus tableHeaderContextMenu = new JPopupMenuPlus();
	/**
	 * Created by the load thread and read by getProgress on the event thread, so it can still be
	 * null early on.
	 */
	private volatile TimeSeriesView timeSeriesView = null;
	/**
	 * Percentage of selected samples whose infos have been read, written by the load thread and
	 * shown by the timer.
	 */
	private volatile int loadSampleValuesProgress = 100;
	/**
	 * While set, selectionListener ignores events, so programmatic selection changes in
	 * updateSamplePanel and setLeadSelectionSample do not start reloads.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * Copied from the info panel's getCalculatedStatistics and handed to the view before each info
	 * read; loadSamples passes 0 instead.
	 */
	private final AtomicLong calculatedStatistics = new AtomicLong(0);
	/**
	 * Set by the blob change listener; the load thread consumes it and then checks whether the
	 * changes touch the current infos.
	 */
	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	/**
	 * Groups reported as changed since the last check; guarded by synchronizing on the set itself,
	 * since the listener and the load thread both use it.
	 */
	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
	/**
	 * Time of the last sample that was selected alone; updateSamplePanel selects the sample
	 * closest to it when no selected sample survives a reload.
	 */
	private long lastSelectedTime = System.currentTimeMillis();
	private ConfigFile configFile = null;
	/**
	 * One bit per module instance descriptor index; a set bit removes that module instance's
	 * headers before infos are read.
	 */
	private long[] hiddenModuleInstancesBitSet = null;
	private RegionConfig regionConfig = null;
	/**
	 * Set from the display config; editing and the delete item are enabled only when this is true
	 * and the user holds editorPermission.
	 */
	private boolean enableEditor = false;
	private JDateChooser endTimeChooser = null;
	private JDateChooser startTimeChooser = null;
	private JComboBox<ColoredSeason> dropDownMenu = null;
	/**
	 * Seasons from the display config; when there are none the season combo is hidden and only the
	 * date range filters.
	 */
	private ColoredSeason[] seasons = Clasz.get(ColoredSeason.class).emptyArray();
	/**
	 * Data store sample collection; deleted samples are made invisible through it.
	 */
	private Samples dataStoreSamples = null;
	private String editorPermission = null;
	/**
	 * Hidden by initContextMenu and shown in run only when editing is allowed.
	 */
	private JMenuItem deleteSampleMenuItem;

	/**
	 * Runs on the event thread every 100 ms. Nothing is done while the panel is off screen, so the
	 * flags stay set until it shows again; getAndSet consumes each flag so one load leads to one
	 * GUI update.
	 */
	private void refreshGuiTimerActionListener(ActionEvent e) {
		if (!isShowing()) return;
		if (samplesPanelDirty.getAndSet(false)) updateSamplePanel();
		if (infoTablePanelDirty.getAndSet(false)) updateInfoPanel();

		// The wait cursor is reset only when no load is pending or running.
		if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos && !samplesDirty.get() && !loadingSamples) {
			setCursor(null);
		}
		if (loadingSamples) updateFooter();
		if (loadingTimeSeriesInfos)
			sampleValuesPanel.setLoadProgress(loadSampleValuesProgress);
	}

	/**
	 * Called from the blob change listener; it only records the groups and raises the flag,
	 * leaving the dirtiness check to the load thread.
	 */
	private void timeSeriesChangeListener(TimeSeriesGroup[] groups) {
		synchronized (dirtyTimeSeries) {
			TimeSeriesSetGroupUtils.addAll(dirtyTimeSeries, groups);
		}
		timeSeriesBlobsChanged.set(true);
	}

	/**
	 * Uses the distinct locations and parameters gathered by the last info load, with no
	 * qualifiers.
	 */
	private void selectTimeSeriesActionListener(ActionEvent e) {
		explorerSelection.setSelection(null, selectedSampleOriginalLocations,
				selectedSampleParameters, Qualifier.NONE);
	}

	/**
	 * An open dialog is only repacked and recentred; a closed one is first rebuilt so its tree
	 * reflects the currently loaded rows.
	 */
	private void filterTreeExplorerActionListener(ActionEvent e) {
		if (filterTreeDialog.isVisible()) {
			filterTreeDialog.pack();
			WindowUtils.centerToOwner(filterTreeDialog);
		}
		else {
			filterTreeDialog.rebuild();
			filterTreeDialog.pack();
			filterTreeDialog.setVisible(true);
			WindowUtils.centerToOwner(filterTreeDialog);
		}
	}

	/**
	 * Marks both samples and infos dirty, resets the info progress and interrupts the load thread
	 * so any sleep or wait ends and the next loop pass rereads.
	 */
	private void samplesChangeListener(Samples samples) {
         timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);
		samplesDirty.set(true);
		ThreadUtils.interrupt(loadThread);
		updateFooter();
	}

	/**
	 * Refreshes only the model's locations and metadata schema; the sample list is not reread
	 * here.
	 */
	private void configChangeListener(Config config) {
		RegionConfig regionConfig = environment.getRegionConfig();
		model.setLocations(regionConfig.getLocations());
		model.setSchema(regionConfig.getSampleMetadataSchema());
	}

	/**
	 * Only double clicks act; rowAtPoint and columnAtPoint return -1 outside the table, which
	 * filterForValue ignores.
	 */
	private void mouseClickedListener(MouseEvent e) {
		if (e.getClickCount() != 2) return;
		Point p = e.getPoint();
		filterForValue(table.rowAtPoint(p), table.columnAtPoint(p));
	}

	/**
	 * Filters are keyed by model column, so each view column is mapped to its model index first;
	 * the sort afterwards reapplies the row filter and the footer shows the new counts.
	 */
	private void removeAllFiltersActionListener(ActionEvent e) {
		int columnCount = table.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			int modelIndex = table.getColumnModel().getColumn(i).getModelIndex();
			if (filterTreeDialog.isColumnFiltered(modelIndex)) filterTreeDialog.removeFilter(modelIndex);
		}
		sorter.sort();
		updateFooter();
	}

	private void removeFilterForColumnActionListener(ActionEvent e) {
		// A selected row and column are both required; only that column's filter is removed.
		if (table.getSelectedRow() == -1) return;

		int viewColumnIndex = table.getSelectedColumn();
		if (viewColumnIndex == -1) return;
		int modelIndex = table.getColumnModel().getColumn(viewColumnIndex).getModelIndex();

		if (filterTreeDialog.isColumnFiltered(modelIndex)) filterTreeDialog.removeFilter(modelIndex);
		sorter.sort();
		updateFooter();
	}

	/**
	 * After a confirmation listing the external ids, reads every series of the selected samples,
	 * stamps each value with the user's display name, marks it deleted, writes the arrays back and
	 * makes the samples invisible. Runs on the event thread. Failures are only logged, and
	 * samplesDirty is set either way so the load thread rereads the list.
	 */
	private void deleteSelectedSamplesActionListener(ActionEvent e) {
		// Local copy, because the field can be replaced by the event handlers while this runs.
		final Sample[] selectedSamples = this.selectedSamples;
		String ids = String.join(", ", Clasz.strings.newArrayFromMapped(selectedSamples, Sample::getExternalSampleId));
		final String question = "Are you sure you wish to delete samples with id: " + ids;
		if (JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(), question) != JOptionPane.YES_OPTION) return;
		final FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(10);
		try {
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			timeSeriesView.setRequiredSyncLevel(5);
			ObjectArrayUtils.forEach(selectedSamples, s -> timeSeriesHeaders.add(timeSeriesView.createTimeSeriesHeaders(s)));
			TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesHeaders);
			for (int i = 0; i < timeSeriesArrays.size(); i++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				for (int j = 0; j < timeSeriesArray.size(); j++) {
					timeSeriesArray.setUser(j, SystemUtils.getUserDisplayName());
					timeSeriesArray.markDeleted(j);
				}
			}
			timeSeriesView.write(timeSeriesArrays);
			ObjectArrayUtils.forEach(selectedSamples, s -> dataStoreSamples.makeInvisible(s));

		}
		catch (DataStoreException e2) {
			log.error(String.format("Error while deleting samples due to: %s", e2.getMessage()), e2);
		} finally {
			samplesDirty.set(true);
		}

	}

	/**
	 * Ignored while disableEvents is set. A selection equal element by element to the stored one
	 * does nothing, so restoring the same rows after a reload causes no new info read.
	 */
	private void selectionListener(ListSelectionEvent e) {
		if (disableEvents.isSet()) return;

		Sample[] s = getSelectedSamples();
		if (Arrays.equals(this.selectedSamples, s)) return;

		// Remembers the time only when exactly one sample was selected before the change.
		if (this.selectedSamples.length == 1) lastSelectedTime = this.selectedSamples[0].getTime();
		this.selectedSamples = s;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		timeSeriesInfosDirty.set(true);
		sampleValuesPanel.setLoadProgress(0);
		ThreadUtils.interrupt(loadThread);
	}

	/**
	 * The dialog's row filter is already installed in the sorter, so sorting again applies the
	 * changed filter.
	 */
	private void filterTreeChangeListener(TableFilterTreeDialog filterTreeDialog) {
		sorter.sort();
		updateFooter();
	}

	/**
	 * Changed visible columns may need other statistics, so the new value is stored and the infos
	 * are marked for reread.
	 */
	private void columnVisibilityChangeListener(TimeSeriesInfoTablePanel source) {
		calculatedStatistics.set(sampleValuesPanel.getCalculatedStatistics());
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * Snapshots the selection, shows a modal monitor ranged 0 to length-1 and exports on a new
	 * thread; progress i is reported as each sample is read.
	 */
	private void exportSamplesActionListener(ActionEvent e) {
		final Sample[] selectedSamples = this.selectedSamples;
		ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(this, "Load samples", "", 0, selectedSamples.length - 1);
		progressMonitor.setModal(true);
		progressMonitor.show();
		ThreadUtils.newThread(() -> exportSamples(selectedSamples, progressMonitor), "_InteractiveTimeSeriesExporter").start();
	}

	/**
	 * Exports every loaded sample, not only the time-filtered ones, through the header-based path.
	 */
	private void exportAllSamplesActionListener(ActionEvent e) {
		final Sample[] samples = this.samples;
		ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(this, "Load samples", "", 0, samples.length - 1);
		progressMonitor.setModal(true);
		progressMonitor.show();
		ThreadUtils.newThread(() -> exportSamplesByHeaders(samples, progressMonitor), "_InteractiveTimeSeriesExporter").start();

	}

	/**
	 * Reads each sample's series one at a time and drops empty arrays; cancelling returns before
	 * any export dialog. Export formats are then built from the default explorer config and the
	 * GUI export is given the collected arrays. Any exception is only logged.
	 */
	private void exportSamples(Sample[] selectedSamples, ProgressMonitorPlus progressMonitor) {
		try {
			TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class,
					selectedSamples.length * 10);
			for (int i = 0; i < selectedSamples.length; i++) {
				TimeSeriesArrays arrays = timeSeriesView
						.read(timeSeriesView.createTimeSeriesHeaders(selectedSamples[i]));
				arrays.removeEmpty();
				timeSeriesArrays.addAll(arrays);
				if (progressMonitor.isCanceled()) {
					return;
				}
				progressMonitor.setProgress(i);
			}
			progressMonitor.close();

			final ConfigFile explorerConfigFile = environment.getDataStore().getConfig().getSystemConfigFiles()
					.getDefaults().get(SystemConfigType.EXPLORER);
			final RegionConfig regionConfig = environment.getRegionConfig();
			final ExplorerComplexType explorerTypes = (ExplorerComplexType) explorerConfigFile
					.unmarshal(ExplorerComplexType.class);
			final InteractiveExportFormats exportFormats = InteractiveExportFormats.createFromCastor(
					explorerTypes.getInteractiveExportFormats(), environment.getRegionConfig().getFlagSourceColumns(),
					environment.getRegionConfig().getAttributeDefs(), explorerConfigFile);
			FewsGuiUtil.exportTimeSeriesFromGui(this, environment.getDataStore().getConfig(), regionConfig,
					timeSeriesArrays, false, true, FlagSourceColumn.NONE, exportFormats, null);
		}
		catch (Exception ex) {
			log.error("Error while running sample export: %s" , ex);
		}
	}

	/**
	 * Groups samples by location, reads one span per location from its earliest to its latest
	 * sample time, and narrows the result to headers for the exact sample times. The export gets
	 * those headers and a null array argument. A null header set means the user cancelled.
	 */
	private void exportSamplesByHeaders(Sample[] selectedSamples, ProgressMonitorPlus progressMonitor) {
		try {
			TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			Map<Location, List<Long>> samplesTimesMap = getSampleLocationTimesMap(selectedSamples, progressMonitor);
			FewsTimeSeriesHeaders headers = getHeadersForSampleLocationsAndTimes(selectedSamples, progressMonitor,
					timeSeriesView, samplesTimesMap);
			if (headers == null) return;
			FewsTimeSeriesHeaders filteredHeaders = getFilteredHeadersForSampleData(progressMonitor, timeSeriesView,
					samplesTimesMap, headers);
			progressMonitor.close();

			final ConfigFile explorerConfigFile = environment.getDataStore().getConfig().getSystemConfigFiles()
					.getDefaults().get(SystemConfigType.EXPLORER);
			final RegionConfig regionConfig = environment.getRegionConfig();
			final ExplorerComplexType explorerTypes = (ExplorerComplexType) explorerConfigFile
					.unmarshal(ExplorerComplexType.class);
			final InteractiveExportFormats exportFormats = InteractiveExportFormats.createFromCastor(
					explorerTypes.getInteractiveExportFormats(), environment.getRegionConfig().getFlagSourceColumns(),
					environment.getRegionConfig().getAttributeDefs(), explorerConfigFile);
			FewsGuiUtil.exportTimeSeriesFromGui(this, environment.getDataStore().getConfig(), regionConfig,
					null, false, true, FlagSourceColumn.NONE, exportFormats, filteredHeaders);
			log.info("Export of time series from GUI done.");
		}
		catch (Exception ex) {
			log.error("Error while running sample export: %s" , ex);
		}
	}

	/**
	 * Reads all arrays for the per-location spans and, for each value time that equals a sample
	 * time at that location, adds a copy of the header whose view period is that single instant.
	 * Example: samples at A at t1 and t3 and a series with values at t1, t2 and t3 give two
	 * headers, for t1 and t3. Progress counts arrays.
	 */
	private static FewsTimeSeriesHeaders getFilteredHeadersForSampleData(ProgressMonitorPlus progressMonitor,
			TimeSeriesView timeSeriesView, Map<Location, List<Long>> samplesTimesMap, FewsTimeSeriesHeaders headers)
			throws DataStoreException {
		progressMonitor.setProgress(0);
		progressMonitor.setNote("Reading data for time series");
		TimeSeriesArrays array = timeSeriesView.read(headers);
		progressMonitor.setMaximum(array.size());
		FewsTimeSeriesHeaders filteredHeaders = new FewsTimeSeriesHeaders(array.size());
		progressMonitor.setNote("Filtering data for samples");
		Index index = new Index();
		array.forEach(a -> {
			FewsTimeSeriesHeader header = a.getHeader();
			// The header's location has to be a key of the map built by getSampleLocationTimesMap.
			List<Long> times = samplesTimesMap.get(header.getLocation());
			for (int i = 0; i < a.size(); i++) {
				long time = a.getTime(i);
				if (times.contains(time)) {
					filteredHeaders.add(header.createCopyNewViewPeriod(Period.create(time)));
				}
			}
			progressMonitor.setProgress(index.next());
		});
		return filteredHeaders;
	}

	/**
	 * One header set per location over the period from its smallest to its largest sample time;
	 * the time lists are sorted in place. Progress is i*100/size, so the third of four locations
	 * reports 75. Returns null on cancel; an empty map gives empty headers without dividing.
	 */
	private static FewsTimeSeriesHeaders getHeadersForSampleLocationsAndTimes(Sample[] selectedSamples,
			ProgressMonitorPlus progressMonitor, TimeSeriesView timeSeriesView,
			Map<Location, List<Long>> samplesTimesMap) throws DataStoreException {
		final int samplesTimesMapSize = samplesTimesMap.size();
		progressMonitor.setMaximum(100);
		progressMonitor.setNote("Finding time series");
		int i = 0;
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(selectedSamples.length * 10);
		for (Map.Entry<Location, List<Long>> entry : samplesTimesMap.entrySet()){
			Location location = entry.getKey();
			List<Long> times = entry.getValue();
			Collections.sort(times);
			headers.add(timeSeriesView.createTimeSeriesHeaders(location, Period.create(times.get(0), times.get(times.size() - 1))));
			if (progressMonitor.isCanceled()) {
				return null;
			}
			i++;
			progressMonitor.setProgress(i * 100 / samplesTimesMapSize);
		}
		return headers;
	}

	/**
	 * Maps each sample's location, resolved from its location id, to its sample times, with
	 * duplicates kept. getOrDefault followed by putIfAbsent stores the new list only for the first
	 * sample at a location; later samples append to the stored list.
	 */
	private Map<Location, List<Long>> getSampleLocationTimesMap(Sample[] samples, ProgressMonitorPlus progressMonitor) {
		RegionLocations regionLocations = regionConfig.getLocations();

		progressMonitor.setNote("Collecting sample locations and times");
		Map<Location, List<Long>> samplesTimesMap = new HashMap<>();
		for (Sample s : samples) {
			Location location = regionLocations.get(s.getLocationId());
			List<Long> times = samplesTimesMap.getOrDefault(location, new ArrayList<>());
			times.add(s.getTime());
			samplesTimesMap.putIfAbsent(location, times);
		}
		return samplesTimesMap;
	}

	/**
	 * Selected rows are view indices, and sorting and filtering reorder them, so each is converted
	 * to a model index before the sample is fetched.
	 */
	private Sample[] getSelectedSamples() {
		assert ThreadUtils.isEventDispatchThread();

		int[] rows = table.getSelectedRows();
		if (rows.length == 0) return Sample.clasz.emptyArray();

		Sample[] s = new Sample[rows.length];
		for (int i = 0; i < s.length; i++) {
			int index = table.convertRowIndexToModel(rows[i]);
			s[i] = model.getSample(index);
		}
		return s;
	}

	/**
	 * The one load thread, created with the panel and started by run; interrupts wake it from its
	 * sleeps and waits.
	 */
	private final Thread loadThread = ThreadUtils.newThread(this::loadThreadRunnable, "_SamplePanel.loadThread");
	/**
	 * Waits for the runs' initial refresh, then loops: pauses while hidden or while repair and
	 * defrag runs, checks whether changed blobs affect the current infos, reloads samples and then
	 * infos when flagged, and sleeps 100 ms. An Interruption only restarts the pass unless alive
	 * is false. A DataStoreException ends the thread wrapped in a RuntimeException.
	 */
	private void loadThreadRunnable() {
		// Wait until the runs have finished their initial refresh
		Runs runs = environment.getDataStore().getRuns();
		while (!runs.isInitialRefreshFinished()) try {
			runs.waitForInitialRefresh();
		}
		catch (Interruption e) {
			if (!alive) return;
		}

		try {
			timeSeriesView = environment.createTimeSeriesView();
			timeSeriesView.setEmptyTimeSeriesVisible(false);

			timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());

			while (alive) {
				try {
					// Don't load when we're not visible
					while (!isShowing() || environment.isRepairAndDefragRunning())
						ThreadUtils.sleep(150);

					// While a local task runs the flag is not consumed, so changes are checked
					// once it ends.
					if (!environment.isLocalTaskRunning() && timeSeriesBlobsChanged.getAndSet(false)) {
						final IntSet moduleInstances;
						synchronized (dirtyTimeSeries) {
							moduleInstances = TimeSeriesSetGroupUtils.getIndices(dirtyTimeSeries);
							dirtyTimeSeries.clear();
						}
						// If the changed module instances touch the current infos, the infos are
						// marked for reread.
						if (timeSeriesView.isDirty(infos, moduleInstances, new IntSet(), new IntSet()))
							timeSeriesInfosDirty.set(true);
					}

					// Raised before the flag test so the timer shows progress; the finally resets
					// it even when an Interruption leaves the step.
					loadingSamples = true;
					try {
						if (samplesDirty.getAndSet(false))
							loadSamples(timeSeriesView);
					}
					finally {
						loadingSamples = false;
					}

					loadingTimeSeriesInfos = true;
					try {
						if (timeSeriesInfosDirty.getAndSet(false))
							loadTimeSeriesInfos(timeSeriesView);
					}
					finally {
						loadingTimeSeriesInfos = false;
					}

					ThreadUtils.sleep(100);
				}
				catch (Interruption e) {
					if (!alive) return;
				}
			}
		}
		catch (DataStoreException e1) {
			throw new RuntimeException(e1);
		}
	}

	/**
	 * The delete item starts hidden; run shows it only when editing is allowed.
	 */
	private void initContextMenu() {
		// Build popup menus
		contextMenu.setInvoker(table);
		contextMenu.registerAsContextMenu();
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.add(
				Messages.get("SamplePanel.SelectTimeSeries"),
				this::selectTimeSeriesActionListener);
		contextMenu.add(
				Messages.get("SamplePanel.FilterTree") + "...",
				this::filterTreeExplorerActionListener);
		contextMenu.add(Messages.get("SamplePanel.ExportTimeSeries"), this::exportSamplesActionListener);
		contextMenu.add(Messages.get("SamplePanel.ExportTimeSeriesOfAllSamples"), this::exportAllSamplesActionListener);
		contextMenu.add(Messages.get("SamplePanel.removeAllFilters"), this::removeAllFiltersActionListener);
		contextMenu.add(Messages.get("SamplePanel.removeFilterForColumn"), this::removeFilterForColumnActionListener);
		deleteSampleMenuItem = contextMenu.add(Messages.get("SamplePanel.deleteSelectedSamples"),
				this::deleteSelectedSamplesActionListener);
		deleteSampleMenuItem.setVisible(false);
	}

	private void initTableHeaderContextMenu() {
		// Build popup menus
		tableHeaderContextMenu.setInvoker(table.getTableHeader());
		tableHeaderContextMenu.registerAsContextMenu();
		tableHeaderContextMenu.setTextPrefixedWithNumber(false);
		tableHeaderContextMenu.add(Messages.get("SamplePanel.removeAllFilters"), this::removeAllFiltersActionListener);
		tableHeaderContextMenu.add(Messages.get("SamplePanel.removeFilterForColumn"), this::removeFilterForColumnActionListener);
	}

	/**
	 * Reads samples for the selected sets with statistics set to 0, then applies the time filter.
	 * The reading marks are paired in try/finally so finished is signalled even when the read
	 * throws; the panel flag is set only on success.
	 */
	private void loadSamples(TimeSeriesView timeSeriesView) throws DataStoreException {
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();

		timeSeriesView.setCalculatedStatistics(0);
		try {
			FewsTimeSeriesHeaders headers = timeSeriesView
					.createTimeSeriesHeaders(selectedTimeSeriesSets);
			samples = timeSeriesView.readSamples(headers);
			setTimeFilteredSamples(samples);

		}
		finally {
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
		samplesPanelDirty.set(true);
	}

	/**
	 * Keeps, in order, each sample whose time falls in any period from getPeriods. Called from the
	 * load thread through loadSamples and from setSelectedSamples.
	 */
	private void setTimeFilteredSamples(Sample[] samples) {
		ArrayList<Sample> filteredSamples = new ArrayList<>();
		Period[] commonPeriods = getPeriods((ColoredSeason)dropDownMenu.getSelectedItem());
		for(Sample s : samples){
			addSamplesWithinPeriods(s, filteredSamples, commonPeriods, s.getTime());
		}
		this.timeFilteredSamples = filteredSamples.toArray(new Sample[filteredSamples.size()]);
	}

	/**
	 * Returns at the first containing period, so overlapping periods do not add a sample twice.
	 */
	private static void addSamplesWithinPeriods(Sample sample, ArrayList<Sample> filteredSamples, Period[] commonPeriods,
			long sampleTime) {
		for(Period p: commonPeriods){
			if(p.contains(sampleTime)){
				filteredSamples.add(sample);
				return;
			}
		}
	}

	/**
	 * An empty start or end chooser falls back to the 1900 or 2100 bound. With no season chosen
	 * the single date period is returned; otherwise the season's common periods with it.
	 */
	private Period[] getPeriods(ColoredSeason filterSeason) {
		final Date startDate = startTimeChooser.getDate();
		final Date endDate = endTimeChooser.getDate();
		final Period filterPeriod = Period.create(startDate == null ? DateUtils.YEAR1900 : startDate.getTime(),
				endDate == null ? DateUtils.YEAR2100 : endDate.getTime());
		if(filterSeason==null)return new Period[]{filterPeriod};
		return filterSeason.getSeason().getCommonPeriods(filterPeriod);
	}

	/**
	 * For each selected sample, reads the infos of its headers after removing hidden module
	 * instances and gathers their distinct original locations and parameters. The per-sample info
	 * sets are kept while the running total stays at or below 10000. Example: sizes 6000, 3000 and
	 * 2000 keep the first two (9000) and drop the third (11000). Counting continues, so every
	 * later set is dropped too.
	 */
	private void loadTimeSeriesInfos(TimeSeriesView timeSeriesView) throws DataStoreException {
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();

		timeSeriesView.setCalculatedStatistics(calculatedStatistics.get());
		Set<Location> uniqueLocations = new HashSet<>();
		Set<Parameter> uniqueParameters = new HashSet<>();
		try {
			// Snapshot, because the event thread can replace selectedSamples during the read.
			Sample[] thisFilteredSamples = selectedSamples;
         final TimeSeriesInfos[] infos = new TimeSeriesInfos[thisFilteredSamples.length];
         // Limit to the first 10000 infos in order to prevent running out of memory

			int liveInfoIndex = 0;
			int liveInfoCount = 0;
			for (int i = 0; i < thisFilteredSamples.length; i++) {
				final FewsTimeSeriesHeaders thisHeaders = timeSeriesView.createTimeSeriesHeaders(thisFilteredSamples[i]);
				final TimeSeriesInfos thisInfos = timeSeriesView.readInfos(filterOutHiddenModuleInstances(thisHeaders));

				liveInfoCount += thisInfos.size();
				for (int j = 0, n = thisInfos.size(); j < n; j++) {
					TimeSeriesInfo timeSeriesInfoSet = thisInfos.get(j);
				    uniqueLocations.add(timeSeriesInfoSet.getOriginalLocation());
				    uniqueParameters.add(timeSeriesInfoSet.getParameter());
				}
				// Computed before the sample is counted, so four samples report 0, 25, 50 and 75
				// here.
				loadSampleValuesProgress = i * 100 / thisFilteredSamples.length;
				if(liveInfoCount <= 10000) infos[liveInfoIndex++] = thisInfos;
			}
			// True when fewer sets were kept than there are samples.
			sampleValuesTruncatedForMemoryReasons = liveInfoIndex < infos.length;
			this.infos = new TimeSeriesInfos(TimeSeriesInfos.clasz.resizeArray(infos, liveInfoIndex));

			selectedSampleOriginalLocations = LocationUtils.asList(uniqueLocations);
			selectedSampleParameters = ParameterUtils.asList(uniqueParameters);
		}
		finally {
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
		infoTablePanelDirty.set(true);
	}

	private FewsTimeSeriesHeaders filterOutHiddenModuleInstances(FewsTimeSeriesHeaders headers) {
		// When every word is zero no bit is set, so the headers are returned unchanged.
		if (LongArrayUtils.count(hiddenModuleInstancesBitSet, 0) == hiddenModuleInstancesBitSet.length) return headers;
		return headers.filterIfNeeded(
				h -> !BinaryUtils.isBitSet(hiddenModuleInstancesBitSet, ((FewsTimeSeriesHeader)h).getModuleInstanceDescriptor().getIndex()));
	}

	/**
	 * Toggles: an already filtered column loses its filter whatever cell was clicked; otherwise
	 * the column is filtered to the clicked value, read through view indices.
	 */
	private void filterForValue(int row, int col) {
		if (row == -1) return;
		if (col == -1) return;

		// Toggle filter for column. Filter is composed into row sorter
		int modelIndex = table.getColumnModel().getColumn(col).getModelIndex();
		if (filterTreeDialog.isColumnFiltered(modelIndex)) filterTreeDialog.removeFilter(modelIndex);
		else filterTreeDialog.setColumnFilter(modelIndex, table.getValueAt(row, col));
		sorter.sort();
		updateFooter();
	}

	/**
	 * Builds only the table, sorter and menus; everything that needs the environment is done in
	 * run.
	 */
	public SamplesPanel() {
		model = new SamplesModel();
		table = new JTable(model);
		table.setAutoCreateColumnsFromModel(false);
		table.setRowSelectionAllowed(true);
		// Row and column selection together give cell selection; the selected column is what the
		// remove-filter action and updateSamplePanel use.
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.setAutoCreateColumnsFromModel(true);
		table.addMouseListener(new MouseClickedAdapter(SamplesPanel.this::mouseClickedListener));
		table.getSelectionModel().addListSelectionListener(this::selectionListener);
		sorter = new TableRowSorter<>(model);
		table.setRowSorter(sorter);
		DataTipManager.get().register(table);

		scrollPane = new JScrollPane(table);
		scrollPane.setAutoscrolls(false);

		setLayout(new BorderLayout());
		initContextMenu();
		initTableHeaderContextMenu();
	}

	/**
	 * alive is cleared first so the load thread ends at its next Interruption check; listeners are
	 * removed before the panels and timer are disposed.
	 */
	@Override public void dispose() {
		alive = false;
		environment.getDataStore().removeListeners(this);
		if (sampleValuesPanel != null) sampleValuesPanel.dispose();
		if (filterTreeDialog != null) filterTreeDialog.dispose();
		if (refreshGuiTimer != null) refreshGuiTimer.stop();
		ThreadUtils.stop(loadThread);
	}

	/**
	 * Order matters: the region config is read before readConfig, which fills the seasons, editor
	 * flag, permission and hidden bit set used below. The filter dialog is created from the model
	 * before the sorter takes its row filter. The timer and load thread start last, and applying
	 * the selection then sets samplesDirty and interrupts the thread.
	 */
	@Override 
	public void run(FewsEnvironment environment, String args) throws Exception {
		this.environment = environment;

		// Load from datastore
		DataStore dataStore = environment.getDataStore();
		Config config = dataStore.getConfig();
		Samples samples = dataStore.getRuns().getSamples();
		dataStoreSamples = samples;
		regionConfig = environment.getRegionConfig();
		readConfig();

		// Initialize instance variables
		explorerSelection = environment.getSelection();
		selectedTimeSeriesSets = explorerSelection
				.getTimeSeriesSets(false, TimeSeriesValueType.SAMPLE)
				.createForReadWriteMode(
						TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);

		model.setLocations(regionConfig.getLocations());
		model.setSchema(regionConfig.getSampleMetadataSchema());

		filterTreeDialog = new TableFilterTreeDialog(
				WindowUtils.getContainingWindow(this), model);
		filterTreeDialog
				.addChangeListener(this::filterTreeChangeListener);
		sorter.setRowFilter(filterTreeDialog.getRowFilter());
		table.setDefaultRenderer(Comparable.class,
				new SamplesTableCellRenderer(filterTreeDialog));
		model.setDateFormat(environment.getDateFormat());

		// Register listeners
		samples.addChangeListener(this, this::samplesChangeListener);
		dataStore.getRuns().getTimeSeriesBlobs()
				.addChangeListener(this, this::timeSeriesChangeListener);
		config.addChangeListener(this, this::configChangeListener);

		// Default sort on the first and third column
		sorter.setSortKeys(
				Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING),
						new RowSorter.SortKey(2, SortOrder.ASCENDING)));

		sampleValuesPanel = new TimeSeriesInfoTablePanel(environment, "SamplePanel");
		sampleValuesPanel.makeSampleColumnsVisible();
		// Editing and the delete item need both the config flag and the configured permission.
		if (enableEditor && Permissions.getInstance().hasPermission(editorPermission)) {
			sampleValuesPanel.makeSampleValuesEditable();
			deleteSampleMenuItem.setVisible(true);
		}
		calculatedStatistics.set(sampleValuesPanel.getCalculatedStatistics());
		sampleValuesPanel
				.addColumnVisibilityChangeListener(this::columnVisibilityChangeListener);

		JPanel panel = new JPanel();
		initStartTimeChooser(environment);
		initEndTimeChooser(environment);
		panel.add(MnemonicUtils.createLabel(Messages.get("SamplePanel.startTime")));
		panel.add(startTimeChooser);
		panel.add(MnemonicUtils.createLabel(Messages.get("SamplePanel.endTime")));
		panel.add(endTimeChooser);
		// A combo built from a non-empty array selects its first item, so with seasons configured
		// a season filter applies from the start; with none it is hidden, getSelectedItem returns
		// null and only the date range filters.
		dropDownMenu = new JComboBox<>(seasons);
		if(seasons.length == 0){
			dropDownMenu.setVisible(false);
		}
		panel.add(dropDownMenu);
		// Apply only flags a reread; the load thread picks it up after its current sleep.
		final AbstractAction action = new AbstractAction(Messages.get("SamplePanel.apply")) {
			@Override public void actionPerformed(final ActionEvent e) {
				samplesDirty.set(true);
			}
		};
		panel.add(new JButton(action));
		add(panel, BorderLayout.NORTH);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				scrollPane, sampleValuesPanel);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(200);

		// Start gui and data threads
		refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
		refreshGuiTimer.start();
		loadThread.start();

		setFewsExplorerSelection(environment.getSelection());
	}

	/**
	 * Minute-step time spinner in the environment's date format, defaulting to the 1900 bound,
	 * widened to 250 pixels.
	 */
	private void initStartTimeChooser(final FewsEnvironment environment) {
		FewsSpinnerDateEditor timeSpinner = new FewsSpinnerDateEditor(
				new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE),
				environment.getDateFormat());
		startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), timeSpinner);
		startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		startTimeChooser.setDate(new Date(DateUtils.YEAR1900));
		Dimension dimension = startTimeChooser.getPreferredSize();
		startTimeChooser.setPreferredSize(new Dimension(250, (int)dimension.getHeight()));
	}

	/**
	 * Same as the start chooser, defaulting to the 2100 bound.
	 */
	private void initEndTimeChooser(final FewsEnvironment environment) {
		FewsSpinnerDateEditor timeSpinner = new FewsSpinnerDateEditor(
				new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE),
				environment.getDateFormat());
		endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), timeSpinner);
		endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		endTimeChooser.setDate(new Date(DateUtils.YEAR2100));
		Dimension dimension = endTimeChooser.getPreferredSize();
		endTimeChooser.setPreferredSize(new Dimension(250, (int)dimension.getHeight()));

	}

	/**
	 * The bit set is created, all clear and sized to the module instance count, before the config
	 * file check, so it exists even without a display config. Without a config file editing stays
	 * off and there are no seasons. Each configured season is drawn in black.
	 */
	private void readConfig() throws Exception {
		RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		hiddenModuleInstancesBitSet = BinaryUtils
				.createBitSet(moduleInstanceDescriptors.size(), null);
		if (configFile == null) return;
		final SampleDisplayComplexType ct = (SampleDisplayComplexType)configFile.unmarshal(SampleDisplayComplexType.class);
		enableEditor = ct.getEnableEditor();
		initPermissions(moduleInstanceDescriptors, ct);
		int length = ct.getSeasonCount();
		seasons = new ColoredSeason[length];
		for(int i=0; i<length; i++){
			seasons[i] = new ColoredSeason(CastorUtils.createSeasonFromCastor(ct.getSeason(i), configFile), Color.BLACK);
		}
	}

	/**
	 * Without a permissions block nothing is hidden and editorPermission stays null. Unknown
	 * module instance ids are logged as config errors; a module instance whose view permission the
	 * user lacks gets its bit set.
	 */
	private void initPermissions(final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
			final SampleDisplayComplexType ct) {
		SampleDisplayPermissionsComplexType permissions = ct.getPermissions();
		if (permissions == null) return;
		editorPermission = permissions.getEditorPermission();
		int count = permissions.getModuleInstanceCount();
		for (int i = 0; i < count; i++) {
			ModuleInstancePermissionComplexType miType = permissions.getModuleInstance(i);
			ModuleInstanceDescriptor mid = moduleInstanceDescriptors
					.get(miType.getId());
			if (mid == null) {
				log.error("Config.Error: Module instance "
								+ miType.getId() + " not found\n" + configFile);
			}
			else if (!Permissions.getInstance()
					.hasPermission(miType.getViewPermission())) {
				log.debug(
						"Module instance " + mid
								+ " is hidden because you don't have a permission for " +
								miType.getViewPermission());
				BinaryUtils.setBit(hiddenModuleInstancesBitSet,
						mid.getIndex()); // Hide this module instance
			}
		}
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override public void toFront() {
		// Not implemented
	}

	/**
	 * Recomputes the sample sets in the same way as run, flags a sample reread and wakes the load
	 * thread, then refreshes the info panel and footer with the current data.
	 */
	@Override
	public void setFewsExplorerSelection(FewsExplorerSelection selection) {
		explorerSelection = selection;
		selectedTimeSeriesSets = explorerSelection.getTimeSeriesSets(
				false, TimeSeriesValueType.SAMPLE).createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
		samplesDirty.set(true);
		ThreadUtils.interrupt(loadThread);
		updateInfoPanel();
		updateFooter();
	}

	private void updateInfoPanel() {
		sampleValuesPanel.makeSampleColumnsVisible();
		// The module instance column is shown only when there are infos and they do not share one
		// common module instance descriptor.
		sampleValuesPanel.setColumnVisible(FixedColumn.MODULE_INSTANCE, !infos.isEmpty() && infos.getCommonModuleInstanceDescriptor() == null);
		sampleValuesPanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, sampleValuesTruncatedForMemoryReasons);
	}

	/**
	 * Replaces the rows with timeFilteredSamples and keeps the user's state where possible:
	 * selected column, samples still present (by equals), lead row. If none survives, the visible
	 * sample closest to lastSelectedTime is selected. Each programmatic selection change runs
	 * under disableEvents. If the selection shrank or a closest sample was picked, selectedSamples
	 * is replaced and the infos are reloaded.
	 */
	private void updateSamplePanel() {
		assert ThreadUtils.isEventDispatchThread();

		// Save old selection
		int oldColumn = table.convertColumnIndexToModel(table.getSelectedColumn());
		Sample oldLeadSample = getLeadSelectionSample();

		// EventListener suppression 1
		try (AutoOff p = disableEvents.set()) {
			// Update with new data (the below apparently clears the selection)
			model.setSamples(timeFilteredSamples);
			updateFooter();
			if (filterTreeDialog.isVisible()) filterTreeDialog.rebuild();
		}

		// Restore old column selection
		int viewColumn = table.convertColumnIndexToView(oldColumn);
		try (AutoOff p = disableEvents.set()) {
			table.getColumnModel().getSelectionModel()
					.setSelectionInterval(viewColumn, viewColumn);
		}

		// Set selection from currently selected samples
		try (AutoOff p = disableEvents.set()) {
			table.getSelectionModel().clearSelection();
		}

		// One extra slot for a possible closest sample.
		Sample[] newSelectedSamples = new Sample[selectedSamples.length
				+ 1];
		int newSelectedSampleIndex = 0;

		for (Sample sample : selectedSamples) {
			int index = ObjectArrayUtils.indexOf(timeFilteredSamples, sample);
			if (index == -1) continue;

			int viewRow = table.convertRowIndexToView(index);
			try (AutoOff p = disableEvents.set()) {
				table.getSelectionModel().addSelectionInterval(viewRow,
						viewRow);
			}
			newSelectedSamples[newSelectedSampleIndex++] = sample;
		}

		// If no selected sample is left, select the displayed sample
		// closest to the last selected time
		boolean closestSelected = newSelectedSampleIndex == 0 && timeFilteredSamples.length > 0;
		if (closestSelected) {
			Sample closest = Sample.getClosestToTime(timeFilteredSamples,
					lastSelectedTime,
					index -> table.convertRowIndexToView(index) != -1);
			if (closest != null) {
				newSelectedSamples[newSelectedSampleIndex++] = closest;
				oldLeadSample = closest;
				int index = ObjectArrayUtils.indexOfReference(
						timeFilteredSamples, closest);

				if (index != -1) {
					int viewRow = table.convertRowIndexToView(index);
					try (AutoOff p = disableEvents.set()) {
						table.getSelectionModel().addSelectionInterval(viewRow,
								viewRow);
					}
				}
			}
		}

		// Reset old lead selection
		if (ObjectArrayUtils.indexOfReference(newSelectedSamples, 0,
				newSelectedSampleIndex, oldLeadSample) != -1) setLeadSelectionSample(oldLeadSample);

		// Equal lengths with no closest pick mean every selected sample survived, so the current
		// infos stay valid.
		if (newSelectedSampleIndex != selectedSamples.length
				|| closestSelected) {
			selectedSamples = Sample.clasz.resizeArray(
					newSelectedSamples, newSelectedSampleIndex);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			timeSeriesInfosDirty.set(true);
			sampleValuesPanel.setLoadProgress(0);
			sampleValuesPanel.repaint();
			ThreadUtils.interrupt(loadThread);
		}
	}

	/**
	 * Makes the given samples both the selection and the displayed rows, rebuilds the table,
	 * scrolls the lead row to the centre and forces an info reload. samples is untouched, so the
	 * total count stays. Must run on the event thread, as updateSamplePanel asserts.
	 */
	public void setSelectedSamples(Sample[] selectedSamples) {
		this.selectedSamples = selectedSamples;
		this.setTimeFilteredSamples(selectedSamples);
		updateSamplePanel();
		int col = table.getSelectedColumn();
		// Falls back to column 0 when no column is selected.
		col = col != -1 ? col : 0;
		JTableUtils
				.scrollRowToVisible(table, table.getSelectionModel().getLeadSelectionIndex(), col,
						VerticalAlignment.CENTER);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        sampleValuesPanel.setLoadProgress(0);
        sampleValuesPanel.repaint();
        ThreadUtils.interrupt(loadThread);
	}

	/**
	 * Returns null when there is no lead row.
	 */
	private Sample getLeadSelectionSample() {
		int row = table.getSelectionModel().getLeadSelectionIndex();
		if (row == -1) return null;
		int index = table.convertRowIndexToModel(row);
		return model.getSample(index);
	}

	/**
	 * Does nothing when the sample is not in the current rows or its row is filtered out.
	 */
	private void setLeadSelectionSample(Sample sample) {
		int index = ObjectArrayUtils.indexOf(timeFilteredSamples, sample);
		if (index == -1) return;
		int row = table.convertRowIndexToView(index);
		if (row == -1) return;

		try (AutoOff p = disableEvents.set()) {
			table.getSelectionModel().setLeadSelectionIndex(row);
		}

		JTableUtils.scrollRowToVisible(table, row, table.getSelectedColumn(),
				VerticalAlignment.CENTER);
	}

	/**
	 * While loading, shows only a percentage; otherwise the total and filtered counts, the
	 * filtered count being the visible rows. Example: 120 loaded samples with 30 passing the
	 * filter show total 120 and filtered 30.
	 */
	private void updateFooter() {
		int progress = getProgress();
		String filtered = progress == 100 ? Integer
				.toString(table.getRowCount()) : progress + "%";
		String caption = progress == 100 ? Messages
				.get("SamplePanel.TotalCount") + " " + samples.length + ", "
				+ Messages.get("SamplePanel.FilteredCount") + " " + filtered : Messages
						.get("SamplePanel.Samples") + " " + filtered;
		SwingUtils.setBorderTitle(scrollPane, caption, 6);
	}

	/**
	 * During a sample load returns the view's progress, or 100 before the view exists; otherwise 0
	 * while a reread is pending and 100 when none is.
	 */
	private int getProgress() {
		TimeSeriesView ts = timeSeriesView;
		if (loadingSamples)
			return ts != null ? ts.getProgress() : 100;
		return samplesDirty.get() ? 0 : 100;
	}

	/**
	 * Only takes effect if set before run, since readConfig reads it once there.
	 */
	@Override
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}
}
