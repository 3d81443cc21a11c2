/*
 * Part of the FEWS Explorer main frame that keeps the status bar, the qualifier tree icons, the
 * task run icons and the map layer visibility in step with the Explorer options and the
 * environment state. configureStatusBar builds the status bar fields under string keys ("1" to
 * "9", "archive", "snapshot", "download", "memory"). updateStatusBar, driven by
 * updateStatusBarTimerActionListener, then only rewrites text, colours, icons, tooltips and
 * progress on those keys. updateQualifierIcons narrows the filter time series to the selected task
 * runs, aggregates their qualifiers, applies the visibility menu options, and then sizes the tree
 * rows and icons. The volatile fields are read fresh on each access, whichever thread wrote them
 * last.
 */
package nl.ixvodex.fews.gui.explorer;
import com.sun.management.OperatingSystemMXBean;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenuItem;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.DownloadQueue;
import nl.ixvodex.geomap.NorthArrowLayer;
import nl.ixvodex.geomap.ScaleBarLayer;
import nl.ixvodex.netcdf.NetcdfVariableSectionReference;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

/**
 * GUI-applicatie FEWS Explorer
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	/** Settings-onderdeel van de applicatie-omgeving */
	private FewsExplorerEnvironment environment;

	/** Flag die instelt wanneer een event wel opgevangen maar niet afgehandeld moet worden */
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Null until a region is set; updateQualifierIcons dereferences it without a check, so it must
	 * be set before that method runs.
	 */
	private RegionConfig activeRegionConfig = null;

	/**
	 * Lower bound for qualifier icon width and height, scaled from 16 pixels; with a scale factor
	 * of 1.5 both become 24.
	 */
	private Dimension largestThresholdIconSize = new Dimension(SwingUtils.scale(16), SwingUtils.scale(16));

	/**
	 * Null until set; both configureStatusBar and updateStatusBar dereference it for the
	 * acknowledgement icon and the snapshot file, so it must be set before either runs.
	 */
	private ExplorerComplexType activeExplorerConfig = null;

	/** True als een database-snapshot van tijdseries is gebruikt */
	private boolean databaseTimeSeriesSnapshotUsed = false;

	/** True als de actieve taak binnenkort zal eindigen */
	private boolean scheduledTaskSuspendsSoon = false;

	/** Parameter- en qualifierknopen */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;

	/** Geaggregeerde metadata van tijdseries in actieve filters */
	private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
	/** Geselecteerde elementen en alle elementen */
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	/**
	 * Decides which status bar fields configureStatusBar adds and updateStatusBar refreshes;
	 * updateStatusBar also writes the current systemTime back into it.
	 */
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	/**
	 * Volatile, so updateQualifierIcons, which runs on the event thread, reads the latest assigned
	 * set.
	 */
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

	/**
	 * One-shot trigger read by the status bar timer; it starts false, so the timer does nothing
	 * with it until it is set to true.
	 */
	private AtomicBoolean addWebServiceClients = new AtomicBoolean(false);

	/** True wanneer Docking mode actief is, False bij elementen in een aparte frame */
	protected final boolean docking;

	// kaartlagen
	final BufferedMapBeanx bufferedMapBean = (BufferedMapBeanx) disposables.add(
			new BufferedMapBeanx()
	);

	/** qualifiers gegroepeerd overzicht */
	private JCheckBoxTree qualifierTree = null;

	/** Menu-items die bepalen welke qualifiers zichtbaar zijn */
	private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
	private JMenuItem qualifierSomewhereAvailableMenuItem = null;
	private JMenuItem qualifierOnlyDoubtfulAndUnreliableMenuItem = null;

	/** Statusbalk */
	private final FewsStatusBar statusBar = new FewsStatusBar(true) ;

	/**
	 * Long.MIN_VALUE until assigned; formatted into status bar field "2" on every refresh.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	/**
	 * A non-null name is what isArchiveConnected reports as connected.
	 */
	private volatile String archiveName = null;
	private volatile boolean archiveCatalogueIsRunning = false;

	/**
	 * Aggregeert de qualifiers van de geselecteerde tijdseries en werkt de zichtbaarheid en iconen van de
	 * qualifierboom bij.
	 */
	private void updateQualifierIcons(boolean reloadTree) {
		// The method rebuilds and resizes a Swing tree, so it must run on the event dispatch
		// thread.
		assert ThreadUtils.isEventDispatchThread();

		// Copy the volatile field once, so the whole method works on one consistent set; narrowing
		// to a subset below leaves the field itself untouched.
		TimeSeriesInfos selectedFiltersTimeSeriesInfos = this.selectedFiltersTimeSeriesInfos;
		if (taskRuns.getSelectedCount() > 0) {
			selectedFiltersTimeSeriesInfos = selectedFiltersTimeSeriesInfos
					.getSubSet(taskRuns.getSelection().getTaskRunDescriptors());
		}

		final RegionQualifiers qualifiers = activeRegionConfig.getQualifiers();

		final int qualifierSetCount = qualifiers.getQualifierSetCount();
		// Derived from the group count and the qualifier set count; with 2 groups and 4 sets it is
		// -3 - 2 - 4 = -9.
		final int qualifierSetsToDisplayCount = -3 - qualifiers.getGroups().size() - qualifierSetCount;

		// aggregeer de qualifiers van de geselecteerde tijdseries
		aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(
				qualifierSetsToDisplayCount, qualifiers.size() - 1, qualifierSetCount, this.aggregatedTimeSeriesInfos
		);
		// Counts qualifiers only for series that match the current location selection and
		// parameter selection; the previous aggregation instance was handed to create together
		// with the counts.
		aggregatedTimeSeriesInfos.aggregateQualifiers(
				selectedFiltersTimeSeriesInfos,
				getLocationSelection(),
				this.parameters.getSelection(),
				this.activeRegionConfig.getQualifiers(),
				qualifierSetCount
		);

		// toon alleen de qualifiers die aan de gekozen menu-opties voldoen
		if (qualifierCurrentlyAvailableMenuItem.isSelected() || qualifierSomewhereAvailableMenuItem.isSelected() || qualifierOnlyDoubtfulAndUnreliableMenuItem.isSelected()) {
			// Runs only when at least one visibility menu option is selected; each qualifier first
			// passes through _lambda$updateQualifierIcons$49, and then the flags are applied.
			this.qualifiers.forEach(qualifier -> _lambda$updateQualifierIcons$49((ExplorerQualifier) qualifier));
			// The selected options are OR-ed together; with all three selected the result is 2 |
			// 0x10000 | 0x60 = 0x10062.
			int flags = 0;
			if (qualifierCurrentlyAvailableMenuItem.isSelected()) {
				flags |= 2;
			}
			if (qualifierSomewhereAvailableMenuItem.isSelected()) {
				flags |= 0x10000;
			}
			if (qualifierOnlyDoubtfulAndUnreliableMenuItem.isSelected()) {
				flags |= 0x60;
			}
			// Visible qualifiers keep their parent nodes visible, and single-child nodes are then
			// hidden. Visibility has changed, so the tree must be reloaded even when the caller
			// passed false.
			this.qualifiers.makeVisibleIncludingParents(this.aggregatedTimeSeriesInfos, flags);
			this.qualifiers.hideSingleChildNodes();
			reloadTree = true;
		}

		if (reloadTree) {
			loadQualifierTree();
		}

		// With no visible qualifier, the row height and icons are left as they were.
		if (this.qualifiers.getVisibleQualifierCount() == 0) {
			return;
		}

		// drempelwaarde-overlay niet tonen in de qualifierboom
		final int optionFlags = getIconOptions()
				& ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
		final Dimension diagramIconSize = FewsIcons.getLargestValidationIconSize();
		// Width is the larger of the threshold and validation icon widths. Height is the largest
		// of the default row height and three icon heights. For example, a row of 20, threshold
		// 16, validation 18 and statistics 16 gives 20.
		final int iconWidth = Math.max(largestThresholdIconSize.width, diagramIconSize.width);
		final int iconHeight = MathUtils.max(
				JTreeUtils.getDefaultRowHeight(),
				largestThresholdIconSize.height,
				diagramIconSize.height,
				IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.svg").getIconHeight()
		);
		// All rows get the same height, so the tallest icon fits in every row.
		qualifierTree.setRowHeight(iconHeight);
		// Only visible qualifiers get new icons, built by _lambda$updateQualifierIcons$50 from the
		// option flags without the threshold overlay and the common dimensions.
		this.qualifiers.forEachWhere(
				qualifier -> ((ExplorerQualifier) qualifier).isVisible(),
				qualifier -> _lambda$updateQualifierIcons$50(optionFlags, iconWidth, iconHeight, (ExplorerQualifier) qualifier)
		);

		// The second argument is false when the tree was just reloaded and true when only icons
		// changed.
		JTreeUtils.updateIconDimensions(qualifierTree, !reloadTree);

		// Size-change markers are cleared only after updateIconDimensions has run, and only on
		// visible qualifiers.
		this.qualifiers.forEachWhere(qualifier -> ((ExplorerQualifier) qualifier).isVisible(),
									qualifier -> ((ExplorerQualifier) qualifier).clearIconSizeChanged());
	}

	/**
	 * Werk de iconen van de taakruns bij aan de hand van het aantal actuele modulruns
	 */
	private void updateTaskRunIcons() {
		// Every task run in taskRuns gets a new icon, not only the selected ones. Each icon
		// depends on its descriptor and on how many current module runs it has.
		final ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
		for (final Iterator it = taskRuns.iterator(); it.hasNext(); ) {
			final ExplorerTaskRun run = (ExplorerTaskRun) it.next();
			final TaskRunDescriptor taskRunDescriptor = run.getTaskRunDescriptor();
			run.setIcon(FewsIcons.getForecastIcon(
					taskRunDescriptor,
					moduleRunDescriptors.getCurrentModuleRuns(
							taskRunDescriptor
					).size()
			));
		}
	}



	/** Stel statusbalk in om aan de hand van waardes van Exploreropties te worden weergegeven */
	private void configureStatusBar() {
		// Builds the status bar from scratch; updateStatusBar relies on the keys added here and
		// only updates them.
		assert ThreadUtils.isEventDispatchThread();
		// Existing fields are removed first, so calling this again after an option change does not
		// duplicate fields.
		statusBar.removeFields();

		if (explorerOptions.isUserName()) {
			final String userDisplayName = SystemUtils.getUserDisplayName();
			// The group name is appended in parentheses only when a group exists and the
			// user-group option is on; otherwise only the display name is shown.
			if (environment.getFirstUserGroupName() != null && explorerOptions.isUserGroup()) {
				statusBar.addField(userDisplayName + " (" + environment.getFirstUserGroupName() + ")", "1");
			} else {
				statusBar.addField(userDisplayName, "1");
			}
			statusBar.setToolTip(SystemUtils.getUserEmailAddress(), "1");
		}

		// Display the currentSystemTime in the status bar
		if (environment.isAdjustSystemTimeAutomatically() &&
				environment.getSelectableTimeZones().length <= 1) {
			statusBar.addField(Messages.get("FewsExplorer.34") + " " +
					environment.getStatusBarSystemTimeDateFormat().format(systemTime),
					"2"
			);
		} else { // if !automatically OR multiple selectable time zones => allow changes
			statusBar.addField(Messages.get("FewsExplorer.34") + " " +
					environment.getStatusBarSystemTimeDateFormat().format(systemTime),
					"2",
					new MouseClickedAdapter(event -> currentSystemTimeStatusBarMouseClickedListener((MouseEvent)event))
			);
		}

		if (environment.isAllowSystemTimePausing()) {
			// Adds a pause/play toggle to field "2"; its initial state and tooltip follow whether
			// system time adjustment is paused now.
			statusBar.setToggleButtonActionListener(
					this::pauseSystemTimeActionListener,
					IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "pause.svg"),       // nl/ixvodex/fews/util/swing/icons
					IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.svg"), // nl/ixvodex/fews/util/swing/icons
					environment.isSystemTimePaused(),
					"2"
			);
			statusBar.setButtonToolTip(
					environment.isSystemTimePaused() ? Messages.get("FewsExplorer.StartAdjustingT0") :
							Messages.get("FewsExplorer.PauseAdjustingT0"),
					"2"
			);
		}

		// Display the System time GMT in the status bar
		if (explorerOptions.isTimeGMT()) {
			statusBar.addField(environment.getStatusBarGmtDateFormat().format(VirtualTime.currentTimeMillis()),
					"3"
			);
		}

		// Display the System time local in the status bar
		if (explorerOptions.isTimeCurrent()) {
			statusBar.addField(environment.getStatusBarLocalDateFormat().format(VirtualTime.currentTimeMillis()),
					"4"
			);
		}
		if (explorerOptions.isTimeLastRefresh() && environment.getSynchronizer() != null) {
			final long lastSuccessfulSynchronizationStartTime =
					environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
			// Long.MIN_VALUE means no synchronization has succeeded yet, so a fixed message is
			// shown instead of a time.
			if (lastSuccessfulSynchronizationStartTime
					== Long.MIN_VALUE) {
				statusBar.addField(Messages.get("FewsExplorer.36"), "5");
			} else {
				statusBar.addField(
						Messages.get("FewsExplorer.35") +
								environment.getStatusBarSystemTimeDateFormat().format(lastSuccessfulSynchronizationStartTime),
						"5"
				);
			}
		}

		// voeg notificatie van afwezigheid archief toe aan de statusbalk
		if (!environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().isNone()) {
			// Starts with the logged-off colour; updateStatusBar replaces colour, text and tooltip
			// on every tick.
			statusBar.addField(getArchiveName(), "archive");
			statusBar.setBackground(FewsPredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor(), "archive");
		}

		// voeg notificatie bij gebruik snapshot toe aan statusbalk
		if (environment.loadSnapshotAllowed()) {
			statusBar.addField(Messages.get("FewsExplorer.StatusBarSnapshotFieldName"), "snapshot");
			statusBar.setBackground(FewsPredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");
		}

		if (explorerOptions.isStatusOfSystem()) {
			statusBar.addField(
					environment.determineStatusBarState().getText(TextUtils.defaultIfNull(environment.getSession().getMcId(), "")),
					"6"
			);
		}

		if (explorerOptions.isMouseCoordinates()) {
			// Fields added with a number instead of text start without text.
			statusBar.addField(25, "7");
		}
		// Fields "8" and "9" are always added; "8" gets the acknowledgement icon at once, and "9"
		// gets an icon only while the scheduled task is about to end.
		statusBar.addField(6, "8");
		statusBar.setIcon(
				FewsGuiUtil.getAcknowledgementIcon(environment.getUnacknLogLevel(), environment.getUnacknManualLogLevel(), activeExplorerConfig.getShowIconForUnacknowledgedWarnings()),
				"8"
		);

		statusBar.addField(6, "9");
		if (scheduledTaskSuspendsSoon) {
			statusBar.setIcon(FewsGuiUtil.getEndScheduledTaskWarningIcon(), "9");
		}

		if (explorerOptions.isDownloadSpeed()) {
			statusBar.addField(15, "download");
		}

		// Add the memory usage to the status bar
		if (explorerOptions.isMemoryUsage()) {
			// Double-clicking the memory field triggers garbageCollectMouseClickedListener.
			statusBar.addField(7, "memory", new MouseClickedAdapter(event -> garbageCollectMouseClickedListener((MouseEvent) event)));
		}

		statusBar.setFocusable(false);
	}

	/** Past geselecteerde opties uit Explorer-instellingen toe op kaartlagen */
	private void applyExplorerOptionsToLayers() {
		// Before the frame is visible, any thread may call this; once it is visible, only the
		// event thread may.
		assert !isVisible() || ThreadUtils.isEventDispatchThread();
		bufferedMapBean.getLayer(ScaleBarLayer.class).setVisible(explorerOptions.isScaleBar());
		bufferedMapBean.getLayer(NorthArrowLayer.class).setVisible(explorerOptions.isNorthArrow());
		bufferedMapBean.setLabelsVisible(explorerOptions.isMapLabels());
	}

	/**
	 * Past zo nodig de systeemtijd aan, werkt de statusbalk bij en voegt eenmalig web service clients toe
	 */
	private void updateStatusBarTimerActionListener(final ActionEvent event) {
		// Ticks that arrive while events are disabled are ignored entirely.
		if (disableEvents.isSet()) {
			return;
		}
		// A frame that is not on screen skips time adjustment and status bar work.
		if (!isShowing()) {
			return;
		}
		// System time is adjusted only when automatic adjustment is on, not paused, and no repair
		// and defragmentation is running.
		if (environment.isAdjustSystemTimeAutomatically() && !environment.isSystemTimePaused() && !environment.isRepairAndDefragRunning()) {
			autoAdjustSystemTime();
		}
		updateStatusBar();

		// getAndSet(false) lets only one tick add the plugins, and only when the webServicePort
		// system property is present; in docking mode the layout is reloaded so the new plugins
		// get placed.
		if (System.getProperty("webServicePort") != null && addWebServiceClients.getAndSet(false)) {
			addExplorerPlugins(Predicate.all(), true);
			if (docking) {
				loadActiveLayout();
			}
		}
	}

	/**
	 * Only double clicks count. The method clears the shape soft-memory cache (when that factory
	 * exists) and all caches, then requests garbage collection twice.
	 */
	private static void garbageCollectMouseClickedListener(MouseEvent event) {
		if (event.getClickCount() != 2) {
			return;
		}

		final CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
		if (cachedShapesResourceFactory != null) {
			cachedShapesResourceFactory.clearSoftMemoryCache();
		}

		CacheUtils.clearAll();
		System.gc();
		System.gc();
	}


	/**
	 * Refreshes text, colours, icons and progress of fields already created by configureStatusBar;
	 * it creates no fields.
	 */
	private void updateStatusBar() {
		final FastDateFormat statusBarSystemTimeDateFormat = environment.getStatusBarSystemTimeDateFormat();
		statusBar.setText(Messages.get("FewsExplorer.34") + " " + statusBarSystemTimeDateFormat.format(systemTime),
				"2"
		);
		// The background of field "2" is recomputed on every refresh, so it follows the current
		// time state.
		statusBar.setBackground(getStatusBarSystemTimeBackgroundColor(), "2");

		// de tijdvelden worden altijd bijgewerkt, ook als ze niet getoond worden
		final long currentTimeMillis = VirtualTime.currentTimeMillis();
		statusBar.setText(environment.getStatusBarGmtDateFormat().format(currentTimeMillis), "3");
		statusBar.setText(environment.getStatusBarLocalDateFormat().format(currentTimeMillis), "4");

		if (explorerOptions.isTimeLastRefresh() && environment.getSynchronizer() != null) {
			final long lastSuccessfulSynchronizationStartTime =
					environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
			if (lastSuccessfulSynchronizationStartTime
					== Long.MIN_VALUE) {
				statusBar.setText(Messages.get("FewsExplorer.36"), "5");
			} else {
				statusBar.setText(
						Messages.get("FewsExplorer.35") +
								environment.getStatusBarSystemTimeDateFormat().format(lastSuccessfulSynchronizationStartTime),
						"5"
				);
			}
		}

		if (explorerOptions.isStatusOfSystem()) {
			final FewsExplorerEnvironment.StatusBarState state = environment.determineStatusBarState();
			statusBar.setText(state.getText(TextUtils.defaultIfNull(environment.getSession().getMcId(), "")), "6");
			statusBar.setBackground(state.getColor(), "6");
			// The rolling barrel state gets a fixed tooltip; every other state supplies its own
			// from the session's McId.
			if (state == FewsExplorerEnvironment.StatusBarState.ROLLING_BARREL) {
				statusBar.setToolTip(Messages.get("FewsExplorer.RollingBarrelToolTip"), "6");
			} else {
				statusBar.setToolTip(state.getToolTip(environment.getSession().getMcId()), "6");
			}
		}

		if (explorerOptions.isDownloadSpeed()) {
			double downloadProgress = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
			// A database read progress of 1.0 means that read is finished, so the progress of
			// Floats is shown instead; if that is also 1.0, the bar is hidden below.
			if (downloadProgress == 1.0) {
				downloadProgress = Floats.getProgress();
			}

			final ElapsedTime databaseReadStartElapsedTime =
					environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadStartElapsedTime();
			// Speeds are averaged over the time since the database read started, or over 1000 ms
			// when no read start is known; a read that started 4 s ago gives a 4000 ms window.
			final long averageWindowMillis =
					databaseReadStartElapsedTime == null ? 1000 : databaseReadStartElapsedTime.toMillis();

			// Total throughput is the sum of four monitors: the data source, the download queue,
			// file reads and NetCDF section reads.
			double numBytesPerSecond = environment.getDataSource().getAverageBytesPerSecond(averageWindowMillis) +
					DownloadQueue.getAverageBytesPerSecond(averageWindowMillis) +
					FileUtils.getSpeedMonitor().getAverageBytesPerSecond(averageWindowMillis) +
					NetcdfVariableSectionReference.SPEED_MONITOR.getAverageBytesPerSecond(averageWindowMillis);

			if (environment.getDataSource().getOpenConnectionCount() > 0) {
				// While any connection is open, the speed is at least 100 * 1024 * 1024 / 1000 =
				// 104857.6 bytes/s, about 0.1 MB/s.
				numBytesPerSecond = Math.max(numBytesPerSecond, 100 * 1024 * 1024 / 1000.0);
			}

			if (downloadProgress == 1.0) {
				downloadProgress = 0.0; // voortgang voltooid: verberg de voortgangsbalk
			}
			// For example, 500 bytes/s during an unfinished read becomes 102400 bytes/s, shown as
			// 0.1 MB/s.
			if (downloadProgress != 0 && numBytesPerSecond > 0 && numBytesPerSecond < 1024) {
				numBytesPerSecond = 100 * 1024; // toon tijdens het lezen altijd een zichtbare snelheid
			}
			// Bytes per second are turned into MB with one decimal; 2621440 bytes/s gives 2.5 MB/s
			// with the locale's decimal separator.
			final String downloadSpeed =
					TextUtils.format((float) numBytesPerSecond / (1024 * 1024), TextUtils.getDecimalSeparator(), 1,
							1, new char[8]
					) + " MB/s";
			statusBar.setProgress(downloadProgress, FewsPredefinedColor.STATUS_BAR_PROGRESS.getColor(), "download");
			statusBar.setText(downloadSpeed, "download");
		}

		statusBar.setIcon(
				FewsGuiUtil.getAcknowledgementIcon(environment.getUnacknLogLevel(), environment.getUnacknManualLogLevel(), activeExplorerConfig.getShowIconForUnacknowledgedWarnings()),
				"8"
		);
		// Passing null removes the warning icon once the scheduled task no longer ends soon.
		statusBar.setIcon(scheduledTaskSuspendsSoon ? FewsGuiUtil.getEndScheduledTaskWarningIcon() : null,
				"9"
		);

		popupNotificationLogEntry();

		if (explorerOptions.isMemoryUsage()) {
			final MemoryMXBean mxBean = ManagementFactory.getMemoryMXBean();
			long usedMemory, maxMemory;

			// Committed virtual memory comes from the com.sun OperatingSystemMXBean; the cast
			// assumes that JVM implementation.
			long committedVirtualMemorySize =
					((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
							.getCommittedVirtualMemorySize();

			final MemoryUsage heapMemoryUsage = SystemUtils.getHeapMemoryUsage();

			// geheugen buiten heap en non-heap
			long otherMemory =
					committedVirtualMemorySize - mxBean.getNonHeapMemoryUsage().getCommitted() - heapMemoryUsage.getCommitted();

			// onbetrouwbare waarde: gebruik een vaste schatting
			if ((SystemUtils.IS_LINUX && otherMemory > 4L * 1024 * 1024 * 1024) || otherMemory < 0) {
				otherMemory = environment.getDataSource() instanceof FirebirdExtendedDataSource
						? 300L * 1024 * 1024
						: 150L * 1024 * 1024;
				committedVirtualMemorySize =
						otherMemory + mxBean.getNonHeapMemoryUsage().getCommitted() + heapMemoryUsage.getCommitted();
			}

			final long nonHeapMemoryUsageUsed = mxBean.getNonHeapMemoryUsage().getUsed();
			final long heapMemoryUsageUsed = MemoryManager.getUsedMemoryAfterLastGC();

			// Example: heap used 1024 MiB, non-heap 200 MiB, other 150 MiB and HEAP_SIZE 4096 MiB
			// give used 1374 MiB and max 4446 MiB. That is about 0.31, so the normal colour is
			// used; above 0.9 the warning colour is used.
			usedMemory = heapMemoryUsageUsed + nonHeapMemoryUsageUsed + otherMemory;
			maxMemory = MemoryManager.HEAP_SIZE + nonHeapMemoryUsageUsed + otherMemory;

			final double percentage = (double) usedMemory / maxMemory;
			final Color color = percentage > 0.9 ? FewsPredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor() :
					FewsPredefinedColor.STATUS_BAR_CAPACITY.getColor();
			statusBar.setText(ByteSize.toString(usedMemory), "memory");
			statusBar.setProgress(percentage, color, "memory");

			// The tooltip shows whole megabytes, truncated by integer division.
			statusBar.setToolTip(
					String.format("Used: %d MB Allocated: %d MB Max: %d MB Heap: %d MB",
							usedMemory / (1024 * 1024), committedVirtualMemorySize / (1024 * 1024),
							maxMemory / (1024 * 1024), heapMemoryUsageUsed / (1024 * 1024)
					), "memory"
			);
		}

		//update archivengegevens
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			// The archive field is refreshed only when an archive is configured, matching the
			// field created in configureStatusBar.
			statusBar.setBackground(getStatusBarArchiveBackgroundColor(), "archive"); //status kan veranderen
			statusBar.setText(getArchiveName(), "archive");
			statusBar.setToolTip(getStatusBarArchiveToolTip(), "archive");
		}

		if (environment.loadSnapshotAllowed()) {
			// When a newer snapshot than the configured download file is available, the field
			// switches to the update colour. The tooltip then names the parent directory of that
			// file.
			final boolean newerFdbAvailable = FewsGuiUtil.isNewerFdbAvailable(
					activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());

			statusBar.setBackground(newerFdbAvailable ? FewsPredefinedColor.STATUS_BAR_SNAPSHOT_UPDATE.getColor() :
					FewsPredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");

			String msg = newerFdbAvailable ? MessageFormat.format(Messages.get("FewsExplorer.StatusBarSnapshotUpdateToolTip"),
					new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()) :
					MessageFormat.format(Messages.get("FewsExplorer.StatusBarSnapshotToolTip"),
							new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent());
			statusBar.setToolTip(msg, "snapshot");
		}

		// explorerOptions receives the same systemTime that field "2" just displayed.
		explorerOptions.setCurrentSystemTime(systemTime);
	}

	boolean isArchiveConnected() {
		// Connected means an archive name is known; a null name means not connected.
		return archiveName != null;
	}

	boolean isArchiveCatalogueRunning() {
		return archiveCatalogueIsRunning;
	}

	boolean isDatabaseTimeSeriesSnapshotUsed() {
		return databaseTimeSeriesSnapshotUsed;
	}
}
