/*
 * Part of the explorer window, in two halves. The Swing half builds the location, parameter,
 * qualifier and filter trees with their hyperlink tooltips, wires mouse handling on the map bean,
 * and builds the task-run popup menu. The loader half runs on a dedicated thread and recomputes
 * the time series infos behind the icons. It either updates only the dirty locations, parameters
 * and qualifiers, or reads everything again, and it can also read a database status snapshot. The
 * loader publishes its results through volatile fields and consumes the AtomicBoolean "added"
 * flags with getAndSet. It also uses the per-filter overruling start and end times, which are
 * resolved against systemTime.
 */
package nl.ixvodex.fews.gui.explorer;
import com.sun.management.OperatingSystemMXBean;
import com.xduke.xswing.DataTipManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.BlankIcon;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();

	/**
	 * When true, the loader uses Period.ANY_TIME for geometry and relations instead of the single
	 * displayTime instant.
	 */
	private boolean showLocationsOutsideVisibilityPeriod;

	private FewsExplorerEnvironment environment;
	private RegionConfig activeRegionConfig = null;
	/**
	 * Switches loadTimeSeriesInfos to the status snapshot path: snapshot pre-check, Period.NEVER
	 * view period, no task-run selection and always a full read.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;
	/**
	 * Written only by detectScheduledTaskSuspendsSoon, and left unchanged when that warning is
	 * disabled.
	 */
	private boolean scheduledTaskSuspendsSoon = false;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	/**
	 * Volatile because the loader thread assigns a new reference here while other threads may read
	 * it; it is reset to NONE when free memory is short.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Appended to every full read and to the snapshot result; its size is also the missed count at
	 * which the early snapshot return is accepted.
	 */
	private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Cleared together with timeSeriesInfos whenever the loader drops the old infos to free memory
	 * before a new read.
	 */
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile boolean locationHistoryBarVisible = false;
	private final JScrollPane locationScrollPane = new JScrollPane();
	private LayerPanel layerPanel = null;
	private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
	/**
	 * Row whose location tooltip was last shown, or -1 for none; getLocationRow reads and updates
	 * it to keep a tooltip open while the pointer moves onto it.
	 */
	private int lastLocationToolTipRow = -1;
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
	private JCheckBoxTree locationTree = null;
	private JPopupMenuPlus mapContextMenu = null;
	private JList<ExplorerTaskRun> taskRunList = null;
	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();


	/**
	 * Indexed by Filter.getIndex(); a filter only gets an overruling period when both this array
	 * and the end-times array hold a value at its index.
	 */
	private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);

	/**
	 * Each flag is cleared with getAndSet in loadTimeSeriesInfos, so a raised flag can force a
	 * full reload at most once.
	 */
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

	private long displayTime;
	/**
	 * Base time for overruling filter periods; Long.MIN_VALUE until a value is assigned.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	/**
	 * loadTimeSeriesInfos asserts it runs on this thread, so the time series infos are only
	 * rebuilt here.
	 */
	private final Thread loadTimeSeriesInfosThread = ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");


	/**
	 * A left click asks the helper for a shape layer and feature under the pointer and selects it
	 * in the layer panel, if both exist. A right click shows the map context menu at the click
	 * point, so mapContextMenu must be built by then.
	 */
	private void mouseClickedHandler(final MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			Box layerBox = TabularConfigFilesUtils.selectShapeLayerFromMouseClick(e, bufferedMapBean, environment);
			if (layerBox != null && layerPanel != null) {
				layerPanel.setSelectedShapeLayer(
						(ShapeResourceLayer) layerBox.getObject0(), (Integer) layerBox.getObject1());
			}
		}

		if (SwingUtilities.isRightMouseButton(e)) {
			mapContextMenu.show(bufferedMapBean, e.getX(), e.getY());
		}
	}

	/**
	 * Sets the flag when any scheduled task suspends between now and now plus the warning window.
	 * For example, a window of 3600000 ms at system time T checks the period [T, T+3600000]. The
	 * local systemTime shadows the field of the same name.
	 */
	private void detectScheduledTaskSuspendsSoon() {
		TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
		long showWarningWhenTaskSuspendsWithinMillis = environment.getShowWarningWhenTaskSuspendsWithinMillis();
		// Long.MAX_VALUE means the warning is disabled; the method returns before computing a
		// period, which avoids adding it to the system time.
		if (showWarningWhenTaskSuspendsWithinMillis == Long.MAX_VALUE) return;
		long systemTime = environment.getSystemTime();
		scheduledTaskSuspendsSoon = taskDescriptors.anyScheduledTaskSuspendsInPeriod(
				Period.create(systemTime, systemTime + showWarningWhenTaskSuspendsWithinMillis));
	}

	/**
	 * Static and stateless: a checkbox-free tree whose open and closed icons are 2-pixel
	 * transparent blanks, so nodes show no folder glyph.
	 */
	private static JCheckBoxTree buildFilterDataViewerTree(final JScrollPane scrollPane) {
		JCheckBoxTree filterTree = new JCheckBoxTree();
		filterTree.setCheckBoxesVisible(false);
		addDataViewerTreeSettings(filterTree, scrollPane);
		filterTree.setOpenIcon(new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 2));
		filterTree.setClosedIcon(new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 2));
		return filterTree;
	}

	/**
	 * All nodes in this tree are expected to hold an ExplorerLocation; the tooltip text provider
	 * casts the user object unconditionally.
	 */
	private JCheckBoxTree buildLocationDataViewerTree(final JScrollPane scrollPane) {
		JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		tree.setToolTipLocationProvider(e -> {
			final int row = getLocationRow(e);

			// No row under or near the pointer means no tooltip.
			if (row == -1) {
				return null;
			}

			final Rectangle bounds = tree.getPathBounds(tree.getPathForRow(row));

			if (bounds == null) {
				return null;
			}

			final int y;
			// When the row is wider than the visible viewport, the tooltip goes below the row's
			// bottom edge; otherwise it aligns with the row's top.
			if (bounds.getWidth() > locationScrollPane.getViewportBorderBounds().getWidth()) {
				y = bounds.y + bounds.height;
			} else {
				y = bounds.y;
			}

			final int x = calculateTooltipXPosition();
			return new Point(x, y);
		});

		tree.setToolTipProvider(() -> hyperlinkToolTip);

		tree.setToolTipTextProvider(event -> {
			int row;

			row = getLocationRow(event);
			if (row == -1) {
				return null;
			}
			TreePath treePath = tree.getPathForRow(row);
			assert treePath != null;

			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			assert treeNode != null;
			ExplorerLocation explorerLocation = (ExplorerLocation) treeNode.getUserObject();
			assert explorerLocation != null;

			return getLocationToolTipText(explorerLocation.getLocation(), explorerLocation.getFirstParameterTimeSeriesInfo());
		});
		// We need to define a tool tip text to get tooltips to work...
		tree.setToolTipText("dummy");
		// Checkbox visibility is a per-user setting that defaults to hidden for locations.
		boolean checkBoxesVisible = UserSettings.getBoolean("CheckBoxSelection", "locationTree", false);
		tree.setCheckBoxesVisible(checkBoxesVisible);
		addDataViewerTreeSettings(tree, scrollPane);
		return tree;
	}

	/**
	 * Returns the row to show a location tooltip for, and records it in lastLocationToolTipRow as
	 * a side effect; both location tooltip providers call it. The previous row stays sticky when
	 * the tooltip has a scroll bar or HTML and the closest row lies from lastRow to lastRow+4. In
	 * addition, the pointer must be over no row or within 25 px of the viewport's right edge. For
	 * example, with a last row of 10, a closest row of 12 and the pointer over empty space, it
	 * returns 10. Otherwise the row under the cursor, possibly -1, becomes the new last row.
	 */
	private int getLocationRow(MouseEvent event) {
		Point point = event.getPoint();

		int row = locationTree.getClosestRowForLocation(point.x, point.y);
		// The closest row is -1 only when the tree has no rows at all.
		if (row == -1) return -1;
		int rowUnderCursor = locationTree.getRowForLocation(point.x, point.y);
		int relativeX = point.x;
		boolean onTooltip = hyperlinkToolTip.isScrollBarVisibleOrContainsHtml() && lastLocationToolTipRow != -1 && lastLocationToolTipRow <= row &&
				row <= lastLocationToolTipRow + 4 && (rowUnderCursor == -1 || relativeX > locationScrollPane.getViewportBorderBounds().width - 25);
		if (onTooltip) {
			row = lastLocationToolTipRow;
		} else {
			lastLocationToolTipRow = rowUnderCursor;
			row = rowUnderCursor;
		}
		return row;
	}

	/**
	 * Checkboxes default to visible only when the region config defines parameter nodes; the user
	 * setting "parameterTree" overrides that default.
	 */
	private JCheckBoxTree buildParameterDataViewerTree(final JScrollPane scrollPane) {
		final JCheckBoxTree parameterTree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		boolean defaultCheckBoxesVisible = environment.getRegionConfig().getParameters().getNodes() != ParameterNodes.NONE;
		boolean checkBoxesVisible = UserSettings.getBoolean("CheckBoxSelection", "parameterTree", defaultCheckBoxesVisible);

		parameterTree.setToolTipText("toolTip");
		parameterTree.setToolTipProvider(() -> hyperlinkToolTip);

		parameterTree.setToolTipTextProvider(event -> {
			int row;

			Point point = event.getPoint();
			row = parameterTree.getRowForLocation(point.x, point.y);

			if (row == -1) {
				return null;
			}
			TreePath treePath = parameterTree.getPathForRow(row);
			assert treePath != null;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			assert node != null;

			Object userObject = node.getUserObject();
			// Group nodes get no tooltip; any other user object is assumed to be an
			// ExplorerParameter.
			if (userObject instanceof ExplorerParameterNode) return null;

			ExplorerParameter explorerParameter = ((ExplorerParameter) userObject);
			assert explorerParameter != null;


			return getParameterToolTipText(explorerParameter.getParameter());
		});
		parameterTree.setCheckBoxesVisible(checkBoxesVisible);
		addDataViewerTreeSettings(parameterTree, scrollPane);
		return parameterTree;
	}

	/**
	 * Mirrors the parameter tree: group nodes get no tooltip, and checkbox visibility defaults to
	 * whether qualifier nodes are configured.
	 */
	private JCheckBoxTree buildQualifierDataViewerTree(final JScrollPane scrollPane) {
		final JCheckBoxTree qualifierTree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		qualifierTree.setToolTipText("toolTip");
		qualifierTree.setToolTipProvider(() -> hyperlinkToolTip);

		qualifierTree.setToolTipTextProvider(event -> {
			int row;

			Point point = event.getPoint();
			row = qualifierTree.getRowForLocation(point.x, point.y);

			if (row == -1) {
				return null;
			}
			TreePath treePath = qualifierTree.getPathForRow(row);
			assert treePath != null;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			assert node != null;

			Object userObject = node.getUserObject();
			// ExplorerQualifierNode entries are groups; every other node must hold an
			// ExplorerQualifier or the cast fails.
			if (userObject instanceof ExplorerQualifierNode) return null;

			ExplorerQualifier explorerQualifier = (ExplorerQualifier) userObject;

			assert explorerQualifier != null;

			String descriptionToolTip = getQualifierToolTipText(explorerQualifier.getQualifier());
			return descriptionToolTip;
		});

		qualifierTree.setCheckBoxesVisible(
				UserSettings.getBoolean("CheckBoxSelection", "qualifierTree", environment.getRegionConfig().getQualifiers().getNodes() != QualifierNodes.NONE)
		);
		addDataViewerTreeSettings(qualifierTree, scrollPane);
		return qualifierTree;
	}

	/**
	 * Shared setup for every data viewer tree: it places the tree in the scroll pane's viewport,
	 * adds incremental search, hides the root and registers data tips. The cast requires the
	 * installed tree UI to extend BasicTreeUI.
	 */
	private static void addDataViewerTreeSettings(final JTree tree, final JScrollPane scrollPane) {
		scrollPane.getViewport().add(tree, null);
		tree.setExpandsSelectedPaths(true);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		((BasicTreeUI) tree.getUI()).setRightChildIndent(8);
		DataTipManager.get().register(tree);
		JTreeUtils.initRowHeight(tree);
	}

	/**
	 * Double buffering is turned off on the component itself, and it is made non-focusable. Move,
	 * click and release events are routed to separate handlers through single-event adapters.
	 */
	private void initBufferedMapBean() {
		bufferedMapBean.setDoubleBuffered(false);
		bufferedMapBean.setAutoscrolls(true);
		bufferedMapBean.setOpaque(true);

		bufferedMapBean.addMouseMotionListener(new MouseMovedAdapter(
				event -> bufferedMapBeanMouseMovedListener((MouseEvent) event)
		));

		bufferedMapBean.addMouseListener(new MouseClickedAdapter(
				event -> bufferedMapBeanMouseClickedListener((MouseEvent) event)
		));
		bufferedMapBean.addMouseListener(new MouseReleasedAdapter(
				event -> bufferedMapBeanMouseReleasedListener((MouseEvent) event)
		));

		bufferedMapBean.setFocusable(false);

	}

	/**
	 * Adds "remove selected" above "remove all" and attaches the menu to taskRunList, which must
	 * be created before this runs.
	 */
	private void initTaskRunListPopupMenu() {
		JMenuItem removeAllMenuItem = new JMenuItem();
		MnemonicUtils.setTextAndMnemonic(removeAllMenuItem, Messages.get("FewsExplorer.32"));
		// Called after setTextAndMnemonic, so this explicit mnemonic replaces any mnemonic taken
		// from the message text.
		removeAllMenuItem.setMnemonic('r');
		removeAllMenuItem.addActionListener(new ActionListenerDecorator(this::removeAllTaskRuns));
		JMenuItem removeMenuItem = new JMenuItem();
		MnemonicUtils.setTextAndMnemonic(removeMenuItem, Messages.get("FewsExplorer.RemoveSelected"));
		removeMenuItem.setMnemonic('s');
		removeMenuItem.addActionListener(new ActionListenerDecorator(this::removeSelectedTaskRuns));
		taskRunPopupMenu.add(removeMenuItem);
		taskRunPopupMenu.add(removeAllMenuItem);

		taskRunList.add(taskRunPopupMenu);
	}

	/**
	 * Puts the location tooltip on whichever side of the location list has more room. If the
	 * scroll pane's origin in window coordinates lies right of the content pane's middle, the
	 * tooltip goes to the left at minus its own width. Before the tooltip has a width, it uses
	 * minus 1.5 times the viewport width instead. Otherwise it starts at the scroll pane's x plus
	 * its viewport width. Example: content width 1000, pane origin at 600 and tooltip width 300
	 * give -300.
	 */
	private int calculateTooltipXPosition() {
		int locationsSide = locationScrollPane.getX() + locationScrollPane.getViewportBorderBounds().width;
		Point locationsSideInWindow = SwingUtilities.convertPoint(locationScrollPane, 0, 0, null);
		double xHalfInWindow = getContentPane().getWidth() / 2.0;

		int tooltipX;
		if (locationsSideInWindow.getX() > xHalfInWindow) {
			if (hyperlinkToolTip.getWidth() > 0) {
				tooltipX = hyperlinkToolTip.getWidth() * -1;
			} else {
				tooltipX = (int) (-1.5 * locationScrollPane.getViewportBorderBounds().getWidth());
			}
		} else {
			tooltipX = locationsSide;
		}

		return tooltipX;
	}


	/**
	 * Rebuilds timeSeriesInfos on the loader thread. A null dirtyLocations, or any of several
	 * conditions below, forces a full read instead of an incremental update of the dirty sets.
	 */
	private void loadTimeSeriesInfos(
			IntSet dirtyLocations, IntSet dirtyParameters, IntSet dirtyQualifiers) {
		assert Thread.currentThread() == loadTimeSeriesInfosThread;
		assert !locationHistoryBarVisible;
		try {
			ElapsedTime elapsedTime = ElapsedTime.start();
			OperatingSystemMXBean bean =
					(OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
			// Process CPU time at the start, used at the end to report CPU use as a percentage of
			// the elapsed wall time.
			long startBean = bean.getProcessCpuTime();

			// Filled in by readSnapshot; readTime stays Long.MIN_VALUE when no snapshot was read.
			IntegerOutput readCount   = Output.of(0);
			IntegerOutput missedCount = Output.of(0);
			IntegerOutput availableCount = Output.of(0);
			LongOutput readTime = Output.of(Long.MIN_VALUE);
			LongOutput readSize = Output.of(0L);

			// Snapshot pre-check, which starts from the previous infos. If a snapshot was read,
			// nothing was skipped and only the temporary filter infos were missing, that result is
			// kept and the full view read below is skipped.
			if (databaseTimeSeriesSnapshotUsed && !timeSeriesInfos.isNone()) {
				TimeSeriesInfo[] previousInfos = TimeSeriesInfo.clasz.newArrayFrom(timeSeriesInfos);
				long freeMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
				// Drops the current infos when free heap is under 50 MiB or under five times their
				// size, so they can be collected before a new read. For example, 20 MiB of infos
				// with 90 MiB free gives 90 < 100, so they are dropped.
				if (freeMemory < 50 * 1024 * 1024 || freeMemory < 5 * timeSeriesInfos.getMemorySize()) {
					timeSeriesInfos = TimeSeriesInfos.NONE;
					selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
				}
				timeSeriesInfos = TimeSeriesStatusSnapshotUtils.readSnapshot(environment.getDataStore(), activeRegionConfig, previousInfos,
						readTime, readCount, missedCount, availableCount, readSize);
				if (readTime.get() != Long.MIN_VALUE && readCount.get() == 0 && missedCount.get() == temporaryFilterTimeSeriesInfos.size()) {
					log.info("Reading time series info snapshot for %s finished in %s." +
							" available:%s skipped:%s missing:%s size:%s",
							environment.getDateFormat().duplicate().format(readTime.get()),
							elapsedTime, availableCount, readCount, missedCount, ByteSize.toStringLazy(readSize.get()));
					return;
				}
			}

			TimeSeriesView timeSeriesView = environment.createTimeSeriesView(displayTime);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			// With a snapshot no view period applies; otherwise each filter can have its own
			// overruling period from getOverrulingFilterPeriod.
			if (databaseTimeSeriesSnapshotUsed)
				timeSeriesView.setOverrulingViewPeriod(Period.NEVER);
			else
				timeSeriesView.setOverrulingViewPeriodPerFilter(this::getOverrulingFilterPeriod);
			Period geometryAndRelationPeriod = showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME :
					Period.create(displayTime);
			timeSeriesView.setGeometryAndRelationPeriod(geometryAndRelationPeriod);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			timeSeriesView.setMissingSampleVisible(false);
			timeSeriesView.setOverlayIconsForMissingViewPeriodVisible(false);
			// When no visible filter needs validation icons, only SIMPLE statistics are
			// calculated, and external validation infos are not read.
			boolean validationIconsVisibleForAny = filters.getVisible().isValidationIconsVisibleForAny();
			if (!validationIconsVisibleForAny)
				timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.SIMPLE);

			if (!databaseTimeSeriesSnapshotUsed)
				timeSeriesView.setExternalTableValidationTimeSeriesInfosReadEnabled(validationIconsVisibleForAny);

			if (!databaseTimeSeriesSnapshotUsed)
				timeSeriesView.setTaskRunSelection(taskRuns.getTaskRunDescriptors());

			timeSeriesView.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);

			// Only the visible filters accepted by the predicate are read; the dirty-location
			// checks below also test this reduced set.
			Filters remainingFilter =
					filters.getVisible().remain(filter -> _lambda$loadTimeSeriesInfos$30((Filter) filter));
			if (databaseTimeSeriesSnapshotUsed)
				timeSeriesView.setCalculatedStatistics(0L);
			else if (timeSeriesInfos == TimeSeriesInfos.NONE) {
				loadTimeSeriesInfosBackup(timeSeriesView, remainingFilter);
				dirtyLocations = null;
			}

			if( databaseTimeSeriesSnapshotUsed)
				dirtyLocations = null;
			// getAndSet runs before the && test, so each flag is cleared even when the remaining
			// filters contain nothing of that kind.
			if (timeSeriesAdded.getAndSet(false) && remainingFilter.containsAnyConstraintBasedFilter())
				dirtyLocations = null;
			if (ensembleTimeSeriesAdded.getAndSet(false) && remainingFilter.containsAnyEnsembleTimeSeriesSet())
				dirtyLocations = null;
			if (sampleTimeSeriesAdded.getAndSet(false) && remainingFilter.containsSample())
				dirtyLocations = null;

			TimeSeriesInfos newTimeSeriesInfos = null;
			int updateCount = 0;
			// The incremental update needs both a surviving dirty set and existing infos;
			// updateCount is then the number of infos actually changed.
			if (dirtyLocations != null)
				if (timeSeriesInfos != TimeSeriesInfos.NONE) {
					newTimeSeriesInfos = timeSeriesView.updateDirtyInfos(timeSeriesInfos, dirtyLocations,
							dirtyParameters, dirtyQualifiers);
					updateCount = timeSeriesView.getUpdatedInfosCount();
				}
			// Full read path: everything the filters select plus the temporary filter infos, with
			// updateCount equal to the total size.
			if (newTimeSeriesInfos == null) {
				long freeMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
				if (freeMemory < 50 * 1024 * 1024 || freeMemory < 5 * timeSeriesInfos.getMemorySize()) {
					timeSeriesInfos = TimeSeriesInfos.NONE;
					selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
				}
				newTimeSeriesInfos = timeSeriesView.readInfos(remainingFilter)
						.add(temporaryFilterTimeSeriesInfos);
				updateCount = newTimeSeriesInfos.size();
			}

			// With a snapshot, the freshly computed infos serve only as input for reading the
			// snapshot, and the snapshot result plus the temporary infos is published.
			if( databaseTimeSeriesSnapshotUsed) {
				TimeSeriesInfo[] infos = TimeSeriesInfo.clasz.newArrayFrom(newTimeSeriesInfos);
				newTimeSeriesInfos = null;
				timeSeriesInfos = TimeSeriesStatusSnapshotUtils.readSnapshot(environment.getDataStore(), activeRegionConfig, infos,
						readTime, readCount, missedCount, availableCount, readSize)
						.add(temporaryFilterTimeSeriesInfos);
				if (readTime.get() != Long.MIN_VALUE)
					log.info("Reading time series info snapshot for %s finished in %s." +
									" available:%s skipped:%s missing:%s size:%s",
							environment.getDateFormat().duplicate().format(readTime.get()),
							elapsedTime, availableCount, readCount, missedCount, ByteSize.toStringLazy(readSize.get()));
			} else
				timeSeriesInfos = newTimeSeriesInfos;

			// Can exceed 100 on several cores; for example, 2e9 ns of CPU over 1e9 ns elapsed
			// gives 200.
			int cpu = MathUtils.round((double)(bean.getProcessCpuTime() - startBean) / elapsedTime.toNanos() * 100);
			long memorySize = timeSeriesInfos.getMemorySize();
			String s = String.format("%d icons updated in %s, cpu %d%%, %s memory used by icons", updateCount, elapsedTime,
					cpu, ByteSize.toStringLazy(memorySize));
			// Logged at info only for full, non-snapshot reloads that took over 5 s or hold over
			// 50 MiB; all other runs log at debug.
			if (dirtyLocations == null && !databaseTimeSeriesSnapshotUsed && (elapsedTime.toMillis() > 5000 || memorySize > 50*1024*1024))
				log.info(s);
			else
				log.debug(s);
		} catch (DataStoreException e) {
			// On a data store failure the fields keep whatever was last assigned, which can be
			// NONE if the memory check already cleared them.
			log.error(e);
		}
	}

	/**
	 * Returns null, meaning no overrule for this filter, unless both a start and an end time are
	 * stored at the filter's index. Each bound is systemTime plus the multiplier times its time
	 * unit's maximum milliseconds. For example, a multiplier of -3 with a unit maximum of M gives
	 * systemTime - 3M.
	 */
	private Period getOverrulingFilterPeriod(Filter filter) {
		RelativeTime start = overrulingFilterStartTimes.get(filter.getIndex());
		RelativeTime end = overrulingFilterEndTimes.get(filter.getIndex());
		if (start == null || end == null) return null;
		return Period.create(
				systemTime + start.getMultiplier() * start.getTimeUnit().getMaximumMillis(),
				systemTime + end.getMultiplier() * end.getTimeUnit().getMaximumMillis());
	}

}
