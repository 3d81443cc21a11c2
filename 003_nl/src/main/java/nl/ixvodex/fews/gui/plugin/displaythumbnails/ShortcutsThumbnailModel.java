/*
 * Keeps a list of chart thumbnails for one segment and tells registered listeners when thumbnails
 * arrive or the selection moves. A hidden TimeSeriesDialog renders the thumbnails. A 100 ms Swing
 * update timer polls for changes. Data-store change listeners only record dirty groups and ids in
 * atomically swapped maps. Each tick drains those maps against the cached thumbnails, compares the
 * primary dialog's display time and zoom period, and, when the parent is showing, restarts a 100
 * ms delay timer that reloads every thumbnail. The navigation methods move the selected index and
 * bring the primary time series dialog forward.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class ShortcutsThumbnailModel implements Disposable, SegmentSelectionConsumer {
	private static final Logger log = Logger.getLogger(ShortcutsThumbnailModel.class);

	private Component parent = null;
	private Dimension buttonDimension = new Dimension(10, 10); // dummy size, setDimension later
	private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();
	/**
	 * -1 means nothing is selected; gotoPrevious stops on it and setSegment resets it to 0.
	 */
	private int selectedIndex = -1;

	private final FewsEnvironment environment;
	private final Displays displays;
	private TimeSeriesDialog drawingDialog = null;
	/**
	 * Cleared when a load starts and appended to by the thumbnail callback as each thumbnail
	 * finishes, so it can be partly filled while a load is running.
	 */
	private volatile List<ChartThumbnailComponent> cachedComponents = new ArrayList<ChartThumbnailComponent>();
	/**
	 * Starts true so the first tick with a showing parent and a primary dialog triggers a load.
	 */
	private AtomicBoolean dirty = new AtomicBoolean(true);
	/**
	 * The map is used as a set, with each group mapped to itself; holding it in a reference lets
	 * checkTimeSeriesDirty take the whole batch and leave an empty map for writers.
	 */
	private AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries
			= new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(
			new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
	private AtomicReference<ConcurrentHashMap<String, String>>
			dirtyModuleInstanceIdsOrPrefixedGroupIds
			= new AtomicReference<ConcurrentHashMap<String, String>>(
			new ConcurrentHashMap<String, String>());

	/**
	 * Set after each recorded batch so checkTimeSeriesDirty can return at once when no change
	 * events arrived.
	 */
	private AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);

	private SegmentNode segmentNode = null;
	private TimeSeriesDialog.ThumbnailCallback thumbnailCallback = new TimeSeriesDialog.ThumbnailCallback() {
		// Listeners are refreshed after every single thumbnail, so the view grows as loading
		// proceeds.
		public void loaded(ChartThumbnailComponent thumbnail) {
			cachedComponents.add(thumbnail);
			fireRefreshThumbnails();
		}

		public void finished() {
			// Re-fires the current index once loading ends so listeners can mark the selected
			// thumbnail among the now complete set.
			fireSelectionChangeEvent(selectedIndex);
		}
	};
	private ActionListener delayActionListener = new ActionListener() {
		// Stopping after the first firing makes this a one-shot timer; together with restart in
		// triggerThumbnailLoadingTimer, a burst of triggers within 100 ms leads to one load.
		public void actionPerformed(ActionEvent e) {
			startLoadingThumbnails();
			thumbnailLoadingDelayTimer.stop();
		}
	};
	private Timer
			thumbnailLoadingDelayTimer = new Timer(100, delayActionListener);

	private long displayTime = Long.MIN_VALUE;
	private Period zoomPeriod = Period.NEVER;

	private ActionListener updateActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Until the initial refresh of runs is done, nothing is checked and pending dirty
			// state stays as it is.
			if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) {
				return;
			}

			try {
				checkTimeSeriesDirty();
			} catch (DataStoreException e1) {
				log.error(e1.getMessage(), e1);
			}

			TimeSeriesDialog primaryTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
			if (primaryTimeSeriesDialog != null) {
				// displayTime starts at Long.MIN_VALUE, so the first comparison with a real
				// display time marks the model dirty.
				if (displayTime != primaryTimeSeriesDialog.getDisplayTime()) {
					displayTime = primaryTimeSeriesDialog.getDisplayTime();
					dirty.set(true);
				}
				if (!zoomPeriod.equals(primaryTimeSeriesDialog.getZoomedPeriod())) {
					zoomPeriod = primaryTimeSeriesDialog.getZoomedPeriod();
					dirty.set(true);
				}
			}
			// Changes are recorded even while hidden; dirty stays true until the parent shows, so
			// a hidden panel reloads when it becomes visible.
			if (parent == null || !parent.isShowing()) {
				return;
			}
			if (primaryTimeSeriesDialog != null) {
				// getAndSet(false) clears the flag in the same step it is read, so one change
				// triggers one load; without a primary dialog the flag stays set.
				if (dirty.getAndSet(false)) {
					drawingDialog.copyToolbarStatusFromDialog(primaryTimeSeriesDialog);
					triggerThumbnailLoadingTimer();
				}
			}
		}

	};
	private Timer updateTimer = new Timer(100, updateActionListener);

	private void timeSeriesChangeListener(TimeSeriesGroup[] timeSeriesGroups) {
		ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup> set;
		// If checkTimeSeriesDirty swaps the map while this loop writes, entries may land in the
		// drained map; the loop repeats until the reference is unchanged after writing.
		do {
			set = dirtyTimeSeries.get();
			// Adding stops once the map's shallow size reaches 1024 * 1024 bytes; the flag below
			// is still set for the batch.
			for (int i = 0; i < timeSeriesGroups.length && MemorySizeUtils.getShallowSizeOf(set) < 1024 * 1024; i++) {
				TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
				set.put(timeSeriesGroup, timeSeriesGroup);
			}
		} while (set != dirtyTimeSeries.get());
		timeSeriesChanged.set(true);
	}

	private void taskRunCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
		ConcurrentHashMap<String, String> set;
		do {
			set = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
			for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
				// Stored as both key and value, so the map acts as a set of ids.
				String id = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
				set.put(id, id);
			}
		} while (set != dirtyModuleInstanceIdsOrPrefixedGroupIds.get());
		timeSeriesChanged.set(true);
	}

	private void checkTimeSeriesDirty() throws DataStoreException {
		// The flag is cleared before the maps are drained, so an event arriving during the check
		// sets it again and is handled on the next tick.
		if (!timeSeriesChanged.getAndSet(false)) {
			return;
		}
		Set<TimeSeriesGroup> dirtyTimeSeriesGroups =
				dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
		TimeSeriesView timeSeriesView =
				environment.getDataStore().createTimeSeriesView(
						environment.getSystemActivityDescriptor(), environment.getSystemTime());
		Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds =
				this.dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(
						new ConcurrentHashMap<String, String>()).keySet();

		// The loop breaks at the first affected thumbnail because any match leads to a reload of
		// all of them.
		for (int i = 0, n = cachedComponents.size(); i < n; i++) {
			final ChartThumbnailComponent component = cachedComponents.get(i);
			if (timeSeriesView.isDirty(component.getBag(), dirtyTimeSeriesGroups,
					dirtyModuleInstanceIdsOrPrefixedGroupIds)) {
				dirty.set(true);
				break;
			}
		}
	}

	/**
	 * Rejects null arguments, builds the drawing dialog through init, registers data-store
	 * listeners with this as owner so dispose can remove them by owner, then starts polling.
	 */
	public ShortcutsThumbnailModel(FewsEnvironment environment, Displays displays) {
		if (environment == null) {
			throw new IllegalArgumentException("environment == null");
		}
		if (displays == null) {
			throw new IllegalArgumentException("displays == null");
		}
		this.environment = environment;
		this.displays = displays;

		init();

		final Runs runs = environment.getDataStore().getRuns();

		runs.getTimeSeriesBlobs().addChangeListener(this,
				objects -> timeSeriesChangeListener((TimeSeriesGroup[]) objects));
		runs.getModuleRunDescriptors().addCurrentsChangeListener(this,
				objects -> taskRunCurrentsChangeListener((ModuleRunDescriptor[]) objects));
		updateTimer.start();
	}

	private void startLoadingThumbnails() {
		// Listeners are not told about the clear; they see the new list when the first thumbnail
		// loads.
		cachedComponents.clear();
		if (log.isDebugEnabled()) {
			log.debug("Start loading thumbnails node:" + segmentNode + " index:" + selectedIndex);
		}
		TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
		// Without a primary dialog the list stays empty until a later load.
		if (timeSeriesDialog == null) return;

		drawingDialog.startCreateSegmentThumbnails(
				segmentNode, buttonDimension.width, buttonDimension.height,
				timeSeriesDialog.getDisplayTime(), timeSeriesDialog.getZoomedPeriod(), thumbnailCallback);
	}

	public int getIndexSelectedComponent() {
		return selectedIndex;
	}

	private void fireRefreshThumbnails() {
		for (ThumbnailModelListener listener : listeners) {
			listener.refreshThumbnails();
		}
	}

	private void fireSelectionChangeEvent(int index) {
		for (ThumbnailModelListener listener : listeners) {
			listener.selectionChanged(index);
		}
	}

	public void init() {
		// Disposes any previous drawing dialog before building a new hidden one in
		// thumbnail-factory mode; a failure in run is rethrown unchecked, so construction fails
		// with it.
		if (drawingDialog != null) {
			drawingDialog.dispose();
		}

		TimeSeriesDialog primaryTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
		if (primaryTimeSeriesDialog != null) {

			// A settings change in the primary dialog only marks the model dirty; the update timer
			// performs the reload.
			primaryTimeSeriesDialog.addThumbnailSettingsChangeListener(
					value -> setShortcutsThumbnailModelDirty((Long) value));
		}

		drawingDialog = new TimeSeriesDialog();
		drawingDialog.setThumbnailFactory(true);
		drawingDialog.setShortcutsButtonVisible(false);
		try {
			drawingDialog.run(environment, "chart");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		drawingDialog.setVisible(false);
	}

	public void setShortcutsThumbnailModelDirty(long time) {
		dirty.set(true);
	}

	public Component[] getThumbnailComponents() {
		// Returns an array copy taken at call time; the goto methods use its length for their
		// bounds.
		return cachedComponents.toArray(new Component[cachedComponents.size()]);
	}

	/**
	 * Returns false and leaves the selection unchanged when editing cannot be stopped. The index
	 * goes to plot consumers for the globally selected segment, not for segmentNode.
	 */
	public boolean showComponent(int index) {
		if (!environment.stopEditingInAllPanels()) return false;
		selectedIndex = index;
		SegmentNode selectedNode = environment.getSegmentSelection().getSelectedSegment();
		FewsInstance.getLauncher().updateSelectedPlotConsumers(selectedNode, index);

		if (!isAnyUnlockedTimeSeriesDialogVisible()) {
			displays.showComponent(FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());
		}
		fireSelectionChangeEvent(index);
		return true;
	}

	private boolean isAnyUnlockedTimeSeriesDialogVisible() {
		// Checks the document dock area for a TimeSeriesDialog that is visible, not primary and
		// not locked; if one exists, showComponent does not bring the primary dialog forward.
		final List<Component> list = displays.getDisplays(DockLocation.DOCUMENT);
		for (final Component display : list) {
			if (!(display instanceof TimeSeriesDialog)) continue;
			final TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog) display;
			if (timeSeriesDialog.isPrimaryDialog()) continue;
			if (timeSeriesDialog.isLockedForChange()) continue;
			if (!timeSeriesDialog.isVisible()) continue;
			return true;
		}
		return false;

	}

	public String getToolTipText(Component component) {
		return component.getName();
	}

	/**
	 * Timers stop first so no tick or delayed load runs against the disposed drawing dialog.
	 */
	public void dispose() {
		updateTimer.stop();
		thumbnailLoadingDelayTimer.stop();
		drawingDialog.dispose();
		listeners.clear();
		environment.getDataStore().removeListeners(this);
	}

	public List<Component> getCommands() {
		ArrayList<Component> list = new ArrayList<Component>();
		ImageIcon firstIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class, "icons", "first.png");
		list.add(createButton(Application.getLanguage().getString("FewsMenuBar.FirstGraph"), firstIcon, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoFirst();
			}
		}));
		ImageIcon previousIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png");
		list.add(createButton(Application.getLanguage().getString("FewsMenuBar.PreviousGraph") + " (Shift+F3)", previousIcon, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoPrevious();
			}
		}));
		ImageIcon nextIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png");
		list.add(createButton(Application.getLanguage().getString("FewsMenuBar.NextGraph") + " (Shift+F4)", nextIcon, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoNext();
			}
		}));
		ImageIcon lastIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class, "icons", "last.png");
		list.add(createButton(Application.getLanguage().getString("FewsMenuBar.LastGraph"), lastIcon, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoLast();
			}
		}));
		return list;
	}

	private static Component createButton(String toolTip, ImageIcon imageIcon, ActionListener listener) {
		JButton button = new JButton();
		button.setToolTipText(toolTip);
		button.setIcon(imageIcon);
		button.addActionListener(listener);
		return button;
	}

	public void gotoNext() {
		if (!environment.stopEditingInAllPanels()) return;
		int selectedIndex = this.selectedIndex;
		Component[] thumbnailComponents = getThumbnailComponents();
		// With 5 thumbnails, index 4 stops here (4 >= 4), while index -1 moves to 0.
		if (selectedIndex >= thumbnailComponents.length - 1) {
			return;
		}
		showComponent(selectedIndex + 1);
	}

	public void gotoLast() {
		if (!environment.stopEditingInAllPanels()) return;
		Component[] thumbnailComponents = getThumbnailComponents();
		if (thumbnailComponents.length == 0) {
			return;
		}
		showComponent(thumbnailComponents.length - 1);
	}

	public void gotoFirst() {
		if (!environment.stopEditingInAllPanels()) return;
		Component[] thumbnailComponents = getThumbnailComponents();
		if (thumbnailComponents.length == 0) {
			return;
		}
		showComponent(0);
	}

	public void gotoPrevious() {
		if (!environment.stopEditingInAllPanels()) return;
		int selectedIndex = this.selectedIndex;
		Component[] thumbnailComponents = getThumbnailComponents();
		if (selectedIndex == -1) {
			return;
		}
		if (selectedIndex == 0) {
			return;
		}
		// An index equal to the length passes this test, so with 3 thumbnails index 3 moves to 2.
		if (selectedIndex > thumbnailComponents.length) {
			return;
		}
		showComponent(selectedIndex - 1);
	}

	public void setSegment(SegmentNode segmentNode) {
		this.segmentNode = segmentNode;
		// Selection resets to 0 and dirty is set; the reload happens on a later update tick.
		drawingDialog.setSegment(segmentNode);
		this.dirty.set(true);
		this.selectedIndex = 0;
	}

	private void triggerThumbnailLoadingTimer() {
		// Restarting rather than starting again pushes the load back another 100 ms.
		if (thumbnailLoadingDelayTimer.isRunning()) {
			thumbnailLoadingDelayTimer.restart();
		} else {
			thumbnailLoadingDelayTimer.start();
		}
	}

	public void addThumbnailModelListener(ThumbnailModelListener listener) {
		listeners.add(listener);
	}

	public void removeThumbnailModelListener(ThumbnailModelListener listener) {
		listeners.remove(listener);
	}

	public void setParentComponent(Component parent) {
		this.parent = parent;
	}

	/**
	 * Triggers a load directly, without the dirty flag, so the thumbnails are re-rendered at the
	 * new width and height even if no data changed.
	 */
	public void setDimension(Dimension dimension) {
		buttonDimension = dimension;
		triggerThumbnailLoadingTimer();
	}
}
