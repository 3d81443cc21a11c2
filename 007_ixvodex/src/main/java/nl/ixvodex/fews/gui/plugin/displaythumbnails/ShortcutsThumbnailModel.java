/*
 * Keeps rendered chart thumbnails for the selected segment and lets the user step through them.
 * Change listeners on time series blobs, module run descriptors and modifier descriptors record
 * what changed. A 100 ms Swing timer turns those records, and changes to the primary dialog's
 * display time or zoom, into a render request. A background thread polls for that request and,
 * once the runs' initial refresh has finished, has a hidden drawing dialog render every plot of
 * the segment. Each rendered image is appended to a cache through a callback, which then notifies
 * listeners. The selected index and its parameters, locations and ensemble members are kept
 * together so a newly selected segment can land on the matching plot.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * dispose must be called to stop the polling thread and the timer and to drop the data store
 * listeners registered in the constructor.
 */
public class ShortcutsThumbnailModel implements Disposable, SegmentSelectionConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set by the timer or by setDimension and consumed by the polling thread with
	 * getAndSet(false), so several requests between two polls cause one render.
	 */
	private AtomicBoolean thumbnailsDirty = new AtomicBoolean(false);
	
	/**
	 * Loop condition of the polling thread; set true before the thread starts and false in
	 * dispose.
	 */
	private boolean alive;
	/**
	 * Sleeps 100 ms per pass; an interrupt during the sleep is rethrown as a RuntimeException,
	 * which ends the thread.
	 */
	private final Thread updateThumbnailsThread = new Thread("_updateThumbnailsThread") {
		public void run() {
			while (alive) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// The request flag is left untouched here, so a request made before the initial
				// refresh is served once it has finished.
				if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) {
					continue;
				}
				if (thumbnailsDirty.getAndSet(false)) {
					startLoadingThumbnails();
				}
			}
		}
	};
	private Component parent = null;
	/**
	 * Thumbnail size passed to the drawing dialog; 10 by 10 until setDimension is called.
	 */
	private Dimension buttonDimension = new Dimension(10, 10);

    private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();

    /**
     * -1 means no thumbnail selected; gotoPrevious does nothing at -1, while gotoNext moves from
     * -1 to 0 when any thumbnail exists.
     */
    private int selectedIndex = -1;
    /**
     * These three criteria describe the selected plot and let setSegment find the equivalent plot
     * in another segment.
     */
    private Locations selectedLocations = Location.NONE;
    private Parameters selectedParameters = Parameter.NONE;
    private EnsembleSelection selectedEnsembleMembers = EnsembleSelection.NONE;

	private final FewsEnvironment environment;
	private final Displays displays;
    /**
     * Hidden dialog that renders the thumbnails; replaced by each call to init.
     */
    private TimeSeriesDialog drawingDialog = null;
    /**
     * Appended to by the render callback and copied by getThumbnailComponents, hence the
     * synchronized wrapper.
     */
    private final List<ChartThumbnailComponent> cachedComponents = Collections.synchronizedList(new ArrayList<ChartThumbnailComponent>());
    /** dirty marker for time series or other modifier data */
    private final AtomicBoolean dirty = new AtomicBoolean(true);
    /**
     * Used as a concurrent set; checkTimeSeriesDirty swaps in an empty map and examines the old
     * one, so each change is examined at most once.
     */
    private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());
    /**
     * Raised by both change listeners after recording their data, cleared by checkTimeSeriesDirty.
     */
    private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
    private final DisplayGroups displayGroups;
    private SegmentNode segmentNode = null;

	/**
	 * Adds the changed groups to the current map; if checkTimeSeriesDirty swapped the map
	 * meanwhile, the groups may sit only in the map already taken, so the loop repeats on the new
	 * map. putIfAbsent makes the repeat harmless.
	 */
	private void timeSeriesChangeListener(final TimeSeriesGroup[] currentTimeSeries) {
        // add to dirty time series map
        while (true) {
            ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup> currentDirtyTimeSeries = dirtyTimeSeries.get();
            // Once the map's shallow size reaches 1048576 bytes (1 MiB), the groups of this call
            // are not recorded and all thumbnails are marked dirty instead. timeSeriesChanged is
            // still set below.
            if (MemorySizeUtils.getShallowSizeOf(currentDirtyTimeSeries) >= 1048576) {
                dirty.set(true);
            } else {
                for (TimeSeriesGroup ts : currentTimeSeries) {
                    currentDirtyTimeSeries.putIfAbsent(ts, ts);
                }
            }
            if (currentDirtyTimeSeries == dirtyTimeSeries.get()) {
                break;
            }
        }
		// Set only after the groups are in the map, so the checker never sees the flag without the
		// data.
		timeSeriesChanged.set(true); // marks changed
	}

    /**
     * Modifier changes are not matched against thumbnails; any such change marks every thumbnail
     * for rerendering.
     */
    private void updateModifiersData(final ModifierDescriptor[] modifierDescriptors) {
        dirty.set(true);
    }

    /**
     * Same swap-safe pattern as timeSeriesChangeListener, keyed by module instance id or prefixed
     * group id.
     */
    private void taskRunCurrentsChangeListener(final ModuleRunDescriptor[] moduleRunDescriptors) {
        // add to dirty module instances or prefixed groups maps
        while (true) {
            ConcurrentHashMap<String, String> dirtyModuleInstanceIdsOrPrefixedGroupIds0 = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
            for (ModuleRunDescriptor mrd : moduleRunDescriptors) {
                String moduleInstanceIdOrPrefixedGroupId = mrd.getModuleInstanceIdOrPrefixedGroupId();
                dirtyModuleInstanceIdsOrPrefixedGroupIds0.putIfAbsent(moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId);
            }
            if (dirtyModuleInstanceIdsOrPrefixedGroupIds0 == dirtyModuleInstanceIdsOrPrefixedGroupIds.get())
                break;
        }
        timeSeriesChanged.set(true); // marks changed
    }


    /**
     * Index -1 adds no image, so the cache holds one entry per rendered plot in callback order,
     * paired with the sets the drawing dialog shows at that moment.
     */
    private final TimeSeriesDialog.ThumbnailCallback thumbnailCallback = new TimeSeriesDialog.ThumbnailCallback() {
        public void plotCreated(SegmentNode segmentNode, int index, Image image) {
            if (index == -1) {
                return;
            }
            cachedComponents.add(new ChartThumbnailComponent(image, drawingDialog.getDisplayedTimeSeriesSets()));
        }

        // Listeners are told to refresh, then the current selection is reapplied so the selected
        // index survives the rebuild.
        public void finished(SegmentNode segmentNode) {
			fireRefreshThumbnails();
			fireSelectionChangeEvent(selectedIndex);
        }
    };

    private long displayTime = Long.MIN_VALUE;
    private Period zoomPeriod = Period.NEVER;

    /**
     * Runs on the Swing event thread every 100 ms. Changed data is checked before the visibility
     * test, so collected changes are consumed even while hidden.
     */
    private final ActionListener updateActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
			if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) {
				return;
			}
            try {
				checkTimeSeriesDirty();
               } catch (DataStoreException ex){
				   log.error(ex.getMessage(), ex);
			   }
            TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
            if (timeSeriesDialog != null) {
                // A different display time, for example after the user moves the time slider,
                // means all thumbnails show outdated data.
                if (displayTime != timeSeriesDialog.getDisplayTime()) {
                    displayTime = timeSeriesDialog.getDisplayTime();
					dirty.set(true);
				}
				if (!zoomPeriod.equals(timeSeriesDialog.getZoomedPeriod())) {
					zoomPeriod = timeSeriesDialog.getZoomedPeriod();
					dirty.set(true);
				}
            }
            
            // Returning here keeps dirty set, so pending updates are rendered once the parent is
            // shown.
            if (parent == null || !parent.isShowing()) {
            	return;
            }

            // Dirty is consumed only when a primary dialog exists; its toolbar state is copied
            // into the drawing dialog before the thread renders.
            if (timeSeriesDialog != null && dirty.getAndSet(false)) {
				drawingDialog.copyToolbarStatusFromDialog(timeSeriesDialog);
				thumbnailsDirty.set(true);
            }
        }
    };

    //called from updateActionListener
	private void checkTimeSeriesDirty() throws DataStoreException {
        if (!timeSeriesChanged.getAndSet(false)) {
            return;
        }
		Set<TimeSeriesGroup> dirtyTimeSeriesGroup = dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
        TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
        ConcurrentHashMap.KeySetView<String, String> dirtyModuleInstanceIdOrPrefixedGroupIds = dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(
                new ConcurrentHashMap<String, String>()).keySet();
        for (ChartThumbnailComponent e : getThumbnailComponents()) {
            if (timeSeriesView.isDirty(e.timeSeriesSets, dirtyTimeSeriesGroup, dirtyModuleInstanceIdOrPrefixedGroupIds)) {
				dirty.set(true);
                return;
            }
        }
    }

    /**
     * Swing timer firing every 100 ms; started by the constructor and stopped by dispose.
     */
    private final Timer updateTimer = new Timer(100, updateActionListener);

	/**
	 * init creates the drawing dialog before the timer and thread start, since both use it; alive
	 * is set before the thread starts so its loop does not exit at once.
	 */
	public ShortcutsThumbnailModel(final FewsEnvironment environment, final Displays displays) {
		if (environment == null) {
			throw new IllegalArgumentException("environment == null");
		}
		if (displays == null) {
			throw new IllegalArgumentException("displays == null");
		}
		this.environment = environment;
		this.displays = displays;
        this.displayGroups = DisplayGroups.getInstance(environment.getDataStore(), environment.getRegionConfig(), environment.getSystemTime(), environment.isShowLocationsOutsideVisibilityPeriod());
		init();
		final Runs runs = environment.getDataStore().getRuns();
        runs.getTimeSeriesBlobs().addChangeListener(this, blobs -> timeSeriesChangeListener((TimeSeriesGroup[]) blobs));
        // register on ModuleRunDescriptors - consider updating if time series in shown groups were modified
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this,
                currentDescriptors -> taskRunCurrentsChangeListener((ModuleRunDescriptor[]) currentDescriptors));
        // start timers
        alive = true;
        updateTimer.start();
        updateThumbnailsThread.start();
		runs.getModifierDescriptors().addChangeListener(this,
				modifierDescriptors -> updateModifiersData((ModifierDescriptor[]) modifierDescriptors));
	}

	/**
	 * Runs on the polling thread. The cache is cleared first; the primary dialog is fetched on the
	 * event thread, and without one the cache stays empty. Images arrive through
	 * thumbnailCallback.
	 */
	private void startLoadingThumbnails() {
		cachedComponents.clear();
		if (log.isDebugEnabled()) {
			log.debug("Start loading thumbnails node:" + segmentNode + " index:" + selectedIndex);
        }
		TimeSeriesDialog timeSeriesDialog = SwingUtils.invokeAndWait(() -> FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());

		if (timeSeriesDialog == null) {
			return;
		}
        drawingDialog.startCreateSegmentThumbnails(segmentNode, buttonDimension.width,
                buttonDimension.height, timeSeriesDialog.getDisplayTime(), timeSeriesDialog.getZoomedPeriod(),
                thumbnailCallback, timeSeriesDialog.isRelativeTimeManual());
	}

    public int getIndexSelectedComponent(){
        return selectedIndex;
    }

	private void fireRefreshThumbnails() {
		for (ThumbnailModelListener listener : listeners) {
			listener.refreshThumbnails();
		}
	}

	private void fireSelectionChangeEvent(final int indexCurrentSelectedComponent) {
        for (ThumbnailModelListener listener : listeners) {
            listener.selectionChanged(indexCurrentSelectedComponent);
        }
    }

    /**
     * Disposes any earlier drawing dialog and builds a fresh hidden one as a thumbnail factory. A
     * failure of run is rethrown as a RuntimeException.
     */
    public void init() {
        if (drawingDialog != null) {
            drawingDialog.dispose();
        }
        TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        if (timeSeriesDialog != null) {
            // Changes to the primary dialog's thumbnail settings mark the thumbnails dirty.
            timeSeriesDialog.addThumbnailSettingsChangeListener(value -> setShortcutsThumbnailModelDirty((Long) value));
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

    /**
     * The display time argument is not used; every call only marks the thumbnails dirty.
     */
    public void setShortcutsThumbnailModelDirty(final long newDisplayTime) {
        dirty.set(true);
    }

    /**
     * Returns an array copy, so callers can iterate while the render callback appends.
     */
    public ChartThumbnailComponent[] getThumbnailComponents(){
         return ChartThumbnailComponent.clasz.newArrayFrom(cachedComponents);
     }

	/**
	 * Returns false without changes when editing cannot be stopped. An index past the cache gets
	 * empty sets: with 2 thumbnails, index 5 clears the criteria but is still stored as selected.
	 */
	public boolean showComponent(final int index) {
		if (!environment.stopEditingInAllPanels()) {
			return false;
		}
        final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
		final TimeSeriesSets timeSeriesSets = index < thumbnailComponents.length ? thumbnailComponents[index].timeSeriesSets : TimeSeriesSets.NONE;
        selectedParameters = timeSeriesSets.getParameters();
        selectedLocations = timeSeriesSets.getLocations(Period.ANY_TIME);
        selectedEnsembleMembers = timeSeriesSets.getFirstEnsembleSelection();
		selectedIndex = index;
		final SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
		FewsInstance.getLauncher().updateSelectedPlotConsumers(segmentNode, index);

		// The primary dialog is brought forward only if no visible, unlocked, non-primary time
		// series dialog is docked in the document area.
		if (!isAnyUnlockedTimeSeriesDialogVisible()) {
			// bring the primary time series dialog to the front
			TimeSeriesDialog primaryTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
			displays.showComponent(primaryTimeSeriesDialog);
		}

		fireSelectionChangeEvent(index);
		return true;
    }

    private boolean isAnyUnlockedTimeSeriesDialogVisible() {
		// The raw cast only retypes the returned list so its elements can be tested as Components.
		List<Component> docDisplays = (List<Component>) (List) displays.getDisplays(DockLocation.DOCUMENT);
		for (Component docDisplay : docDisplays) {
			if (docDisplay instanceof TimeSeriesDialog) {
				TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog) docDisplay;
				if (!timeSeriesDialog.isPrimaryDialog() && !timeSeriesDialog.isLockedForChange() && timeSeriesDialog.isVisible()) {
					return true;
				}
			}
		}
		return false;
	}

    
    /**
     * The thread is stopped before the timer so no render starts after the drawing dialog is
     * disposed below.
     */
    public void dispose() {
		alive = false;
		ThreadUtils.stop(updateThumbnailsThread);
		updateTimer.stop();
		thumbnailsDirty.set(true);
		drawingDialog.dispose();
        listeners.clear();
		environment.getDataStore().removeListeners(this);
    }

	/**
	 * Builds four buttons in the order first, previous, next, last; the previous and next tooltips
	 * name their keyboard shortcuts.
	 */
	public List<Component> getCommands() {
		List<Component> commands = new ArrayList<Component>();
		final BufferedImageIcon firstIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class, "icons", "first.png");
		commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.FirstGraph"), firstIcon, new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				gotoFirst();
			}
		}));
		final BufferedImageIcon previousIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png");
		commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.PreviousGraph") + " (Shift+F3)", previousIcon, new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				gotoPrevious();
			}
		}));
		final BufferedImageIcon nextIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png");
		commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.NextGraph") + " (Shift+F4)", nextIcon, new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				gotoNext();
			}
		}));
		final BufferedImageIcon lastIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class, "icons", "last.png");
		commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.LastGraph"), lastIcon, new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				gotoLast();
			}
		}));
		return commands;    	
    }
    
	private static Component createButton(final String toolTipText, final ImageIcon icon, final ActionListener actionListener) {
		JButton button = new JButton();
		button.setToolTipText(toolTipText);
		button.setIcon(icon);
		button.addActionListener(actionListener);
		return button;
	}

	/**
	 * With 3 thumbnails and index 2, 2 >= 3 - 1 holds and nothing happens; at index 1 it shows
	 * index 2.
	 */
	public void gotoNext() {
		if (!environment.stopEditingInAllPanels()) {
			return;
		}
		final int currentIndex = selectedIndex;
		if (currentIndex >= (getThumbnailComponents().length - 1)) {
			return;
		}
		showComponent(currentIndex + 1);
	}

	/**
	 * Does nothing when the cache is empty; with 4 thumbnails it shows index 3.
	 */
	public void gotoLast() {
		if (!environment.stopEditingInAllPanels()) {
			return;
		}
		final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
        if (thumbnailComponents.length == 0) {
			return;
		}
		showComponent(thumbnailComponents.length - 1);
	}

	public void gotoFirst() {
		if (!environment.stopEditingInAllPanels()) {
			return;
		}
		if (getThumbnailComponents().length == 0) {
			return;
		}
		showComponent(0);
	}

	/**
	 * With 3 thumbnails and index 3, 3 > 3 fails and index 2 is shown; at index 5 it returns
	 * without a change.
	 */
	public void gotoPrevious() {
		if (!environment.stopEditingInAllPanels()) {
			return;
		}
		final int currentIndex = selectedIndex;
		final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
		if (currentIndex == -1) {
			return;
		}
		if (currentIndex == 0) {
			return;
		}
		if (currentIndex > (thumbnailComponents.length)) {
			return;
		}
		showComponent(currentIndex - 1);
	}

    /**
     * The new index is 0 when the topology says so, otherwise the plot matching the previous
     * criteria, clamped up to 0. The criteria are then reloaded from the plot at that index so the
     * next segment switch matches it, and dirty makes the timer request a rerender.
     */
    public void setSegment(SegmentNode segment) {
        this.segmentNode = segment;
        drawingDialog.setSegment(segment);

        selectedIndex = environment.getRegionConfig().getTopology().isSelectFirstPlotOnSelectionChange() ? 0 : Math.max(
                displayGroups.getPlotIndex(segment, selectedParameters, selectedLocations, selectedEnsembleMembers, selectedIndex), 0);
        FewsInstance.getLauncher().updateSelectedPlotConsumers(segment, selectedIndex);
        final DisplayGroups.GroupNode[] group = displayGroups.getDisplayGroups(segment);
        final DisplayGroups.PlotNode plotComponent = displayGroups.getPlotNode(group, selectedIndex);
        if (plotComponent != null) {
        final TimeSeriesSets group2 = plotComponent.getTimeSeriesSets();
        	selectedParameters = group2.getParameters();
        	selectedLocations = group2.getLocations(Period.ANY_TIME);
        	selectedEnsembleMembers = group2.getFirstEnsembleSelection();
        }
        dirty.set(true);
    }

	/**
	 * Reports the image's size as its own; Image returns -1 for a dimension not yet known.
	 */
	private static final class ChartThumbnailComponent extends JComponent {

		/**
		 * Used by getThumbnailComponents to copy the cache into a typed array.
		 */
		private static final Clasz<ChartThumbnailComponent> clasz = Clasz.get(ChartThumbnailComponent.class);
		private final TimeSeriesSets timeSeriesSets;
		private final Image image;

		private ChartThumbnailComponent(Image image, TimeSeriesSets timeSeriesSets) {
            this.image = image;
            this.timeSeriesSets = timeSeriesSets;
        }

		public int getHeight() {
			return image.getHeight(null);
		}

		public int getWidth() {
			return image.getWidth(null);
		}

		/**
		 * Draws the image at the origin without an observer.
		 */
		public void print(final Graphics g) {
			g.drawImage(image, 0, 0, null);
		}

	}

	public void addThumbnailModelListener(ThumbnailModelListener listener) {
		listeners.add(listener);
	}

	public void removeThumbnailModelListener(ThumbnailModelListener listener) {
		listeners.remove(listener);
	}

	public void setParentComponent(Component component) {
		parent = component;
	}

	/**
	 * Requests a rerender directly, without the timer's visibility and primary dialog checks.
	 */
	public void setDimension(Dimension d) {
		buttonDimension = d;
		thumbnailsDirty.set(true);
	}
}
