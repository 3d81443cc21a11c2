/*
 * Keeps a list of chart thumbnails for the selected segment and lets the user step through them. A
 * hidden TimeSeriesDialog renders the thumbnails. Data store listeners record changed time series
 * groups and module run ids in swappable concurrent maps. A 100 ms Swing timer compares those
 * records, and the primary dialog's display time and zoom period, against the cached thumbnails
 * and sets a dirty flag. While the parent is showing, it then raises a second flag. A background
 * thread polls that second flag and restarts thumbnail creation, whose callback fills the cache
 * and notifies listeners.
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

import nl.ixvodex.fews.gui.explorer.Application;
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
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;

/**
 * Registers its data store listeners with this object as the owner key, so dispose can drop them
 * all with removeListeners(this).
 */
public class ShortcutsThumbnailModel implements Disposable, SegmentSelectionConsumer {

    private static final Logger log = Logger.getLogger(ShortcutsThumbnailModel.class);
    /**
     * Hand-off from the timer, setDimension and dispose to the background thread; it is cleared
     * with getAndSet, so each set triggers at most one reload.
     */
    private AtomicBoolean thumbnailsDirty = new AtomicBoolean(false);
    /**
     * Loop condition of the background thread; set true in the constructor before the thread
     * starts and false in dispose.
     */
    private boolean alive;

    /**
     * Polls every 100 ms instead of blocking; an interrupt during the sleep becomes a
     * RuntimeException, which ends the thread.
     */
    private final Thread updateThumbnailsThread = new Thread("_updateThumbnailsThread") {
        public void run() {
            while (alive) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Until the runs' initial refresh is done, the flag is left untouched, so a reload
                // requested earlier waits here rather than being lost.
                if (!environment.getDataStore().getRuns().isInitialRefreshFinished())
                    continue;
                // Clearing before loading means a set made while a load is in progress causes one
                // more load on a later poll.
                if (!thumbnailsDirty.getAndSet(false)) continue;

                startLoadingThumbnails();
            }
        }
    };


    private Component parent = null;
    /**
     * Size passed as thumbnail width and height; the 10x10 default applies until setDimension is
     * called.
     */
    private Dimension buttonDimension = new Dimension(10,10);

    private final List<ThumbnailModelListener> listeners = new ArrayList<ThumbnailModelListener>();
    /**
     * -1 means nothing selected; from -1, gotoNext moves to index 0 when there is at least one
     * thumbnail, and gotoPrevious does nothing.
     */
    private int selectedIndex = -1;
    /**
     * Parameters and locations of the last shown thumbnail; setSegment uses them to find the
     * matching plot in a newly selected segment.
     */
    private Locations selectedLocations = Location.NONE;
    private Parameters selectedParameters = Parameter.NONE;
    private final FewsEnvironment environment;
    private final Displays displays;

    /**
     * Hidden renderer created by init; each call to init disposes the previous one.
     */
    private TimeSeriesDialog drawingDialog = null;
    /**
     * Synchronized because it is cleared from the background thread, appended to by the thumbnail
     * callback and copied by the timer on the Swing thread.
     */
    private final List<ChartThumbnailComponent> cachedComponents = Collections.synchronizedList(new ArrayList<ChartThumbnailComponent>());

    /**
     * Starts true, so the first timer tick that finds a primary dialog and a showing parent
     * requests a load.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(true);

    /**
     * Map used as a concurrent set; checkTimeSeriesDirty swaps in an empty map and takes the old
     * one as a whole.
     */
    private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());
    private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
    private final DisplayGroups displayGroups;
    private SegmentNode segmentNode = null;

    /**
     * If checkTimeSeriesDirty swaps the map during the loop, the loop runs again on the new map so
     * no group ends up only in a map that was already taken. Once the map's shallow size reaches 1
     * MiB, the remaining groups of that call are not added. The change flag is set only after the
     * map is updated, so the checker never sees the flag without the entries.
     */
    private void timeSeriesChangeListener(final TimeSeriesGroup[] timeSeriesGroups) {
        ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup> dirtyMap;
        do {
            dirtyMap = dirtyTimeSeries.get();
            for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
                // Limit this collection to 1M.
                if (MemorySizeUtils.getShallowSizeOf(dirtyMap) >= 1024 * 1024) break;
                dirtyMap.putIfAbsent(timeSeriesGroup, timeSeriesGroup);
            }
        } while (dirtyMap != dirtyTimeSeries.get());

        timeSeriesChanged.set(true);

    }

    /**
     * Any modifier change marks the whole thumbnail set for reload, without the per-series check.
     */
    private void updateModifiersData(final ModifierDescriptor[] modifierDescriptors) {
        dirty.set(true);
    }

    /**
     * Same swap-safe pattern as timeSeriesChangeListener, keyed on the module instance id or
     * prefixed group id, but without a size limit.
     */
    private void taskRunCurrentsChangeListener(final ModuleRunDescriptor[] moduleRunDescriptors) {

        ConcurrentHashMap<String, String> dirtyMap;
        do {
            dirtyMap = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();

            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                dirtyMap.putIfAbsent(moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId);
            }
        } while (dirtyMap != dirtyModuleInstanceIdsOrPrefixedGroupIds.get());

        timeSeriesChanged.set(true);
    }


    /**
     * plotCreated skips index -1 and appends in call order, pairing each image with the series
     * sets drawingDialog displays at that moment. finished tells listeners to redraw and then
     * re-sends the current selection.
     */
    private final TimeSeriesDialog.ThumbnailCallback thumbnailCallback = new TimeSeriesDialog.ThumbnailCallback() {
        public void plotCreated(SegmentNode node, int index, Image image) {
            if (index == -1) return;
            cachedComponents.add(new ChartThumbnailComponent(image, drawingDialog.getDisplayedTimeSeriesSets()));
        }

        public void finished(SegmentNode node) {
            fireRefreshThumbnails();
            fireSelectionChangeEvent(selectedIndex);
        }
    };

    /**
     * Initial values that the first tick compares with the primary dialog; if they differ, that
     * dialog's values are stored and dirty is set.
     */
    private long displayTime = Long.MIN_VALUE;
    private Period zoomPeriod = Period.NEVER;

    /**
     * Runs on the Swing thread every 100 ms.
     */
    private final ActionListener updateActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) return;

            try {
                checkTimeSeriesDirty();
            }
            catch (DataStoreException e1) {
                // A failed check still requests a reload rather than risk showing stale
                // thumbnails.
                log.error(e1.getMessage(), e1);
                dirty.set(true);
            }

            final TimeSeriesDialog primaryTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
            if (primaryTimeSeriesDialog != null) {
                if (displayTime != primaryTimeSeriesDialog.getDisplayTime()) {
                    displayTime = primaryTimeSeriesDialog.getDisplayTime();
                    dirty.set(true);
                }

                if (!zoomPeriod.equals(primaryTimeSeriesDialog.getZoomedPeriod())) {
                    zoomPeriod = primaryTimeSeriesDialog.getZoomedPeriod();
                    dirty.set(true);
                }
            }

            // Returning before dirty is consumed keeps a pending change until the parent becomes
            // visible; display time and zoom are still tracked above.
            if (parent == null || !parent.isShowing()) return;

            if (primaryTimeSeriesDialog != null && dirty.getAndSet(false)) {
                // Copies the primary dialog's toolbar state first, so the next load draws with the
                // same settings.
                drawingDialog.copyToolbarStatusFromDialog(primaryTimeSeriesDialog);
                thumbnailsDirty.set(true);
            }
        }
    };

    /**
     * The change flag is cleared before the maps are swapped, so a listener call arriving in
     * between sets it again and is checked on a later tick. The first cached thumbnail whose
     * series sets the view reports as affected sets dirty and stops the scan. With no cached
     * thumbnails, nothing is marked.
     */
    private void checkTimeSeriesDirty() throws DataStoreException {
        // Check if a time series or module was changed, if not return early.
        if (!timeSeriesChanged.getAndSet(false)) return;
        final Set<TimeSeriesGroup> changedTimeSeries = dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();

        final TimeSeriesView valueView = environment.createTimeSeriesView();
        final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = this.dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(new ConcurrentHashMap<String, String>()).keySet();
        final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
        for (final ChartThumbnailComponent thumbnailComponent : thumbnailComponents) {
            if (valueView.isDirty(thumbnailComponent.timeSeriesSets, changedTimeSeries, dirtyModuleInstanceIdsOrPrefixedGroupIds)) {
                dirty.set(true);
                return;
            }
        }
    }


    /**
     * Drives updateActionListener; started in the constructor and stopped in dispose.
     */
    private final Timer updateTimer = new Timer(100, updateActionListener);

    /**
     * Rejects null arguments with IllegalArgumentException. init runs first so drawingDialog
     * exists before the listeners, timer and thread that use it are started.
     */
    public ShortcutsThumbnailModel(final FewsEnvironment environment, final Displays displays) {
        if (environment == null) throw new IllegalArgumentException("environment == null");
        if (displays == null) throw new IllegalArgumentException("displays == null");
        this.environment = environment;
        this.displays = displays;
        displayGroups = DisplayGroups.getInstance(environment.getDataStore(), environment.getRegionConfig(), environment.getSystemTime(), environment.isShowLocationsOutsideVisibilityPeriod());

        init();
        final Runs runs = environment.getDataStore().getRuns();
        runs.getTimeSeriesBlobs().addChangeListener(
                this,
                value -> timeSeriesChangeListener((TimeSeriesGroup[]) value)
        );

        runs.getModuleRunDescriptors().addCurrentsChangeListener(
                this,
                value -> taskRunCurrentsChangeListener((ModuleRunDescriptor[]) value)
        );

        // Must be true before the thread starts, or its loop would exit at once.
        alive = true;
        updateTimer.start();
        updateThumbnailsThread.start();

        // Listen for changes to the modifiers descriptors.
        runs.getModifierDescriptors().addChangeListener(this, value -> updateModifiersData((ModifierDescriptor[]) value));
    }

    /**
     * Runs on the background thread. The cache is cleared first, so it stays empty if no primary
     * dialog exists. The primary dialog is fetched on the Swing thread through invokeAndWait, and
     * its display time, zoom period and relative time mode are used for the new thumbnails.
     */
    private void startLoadingThumbnails() {
        cachedComponents.clear();
        if (log.isDebugEnabled()) log.debug("Start loading thumbnails node:" + segmentNode + " index:" + selectedIndex);
        TimeSeriesDialog timeSeriesDialog = SwingUtils.invokeAndWait(() -> FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());

        if (timeSeriesDialog == null) return;

        drawingDialog.startCreateSegmentThumbnails(segmentNode,
                buttonDimension.width, buttonDimension.height,
                timeSeriesDialog.getDisplayTime(),
                timeSeriesDialog.getZoomedPeriod(),
                thumbnailCallback,
                timeSeriesDialog.isRelativeTimeManual()
        );
    }


    public int getIndexSelectedComponent() {
        return selectedIndex;
    }

    private void fireRefreshThumbnails() {
        for (ThumbnailModelListener listener : listeners) {
            listener.refreshThumbnails();
        }
    }

    private void fireSelectionChangeEvent(final int newIndex) {
        for (ThumbnailModelListener listener : listeners) {
            listener.selectionChanged(newIndex);
        }
    }

    /**
     * Each call disposes the previous renderer and adds another settings listener to the primary
     * dialog, if one exists. It then builds a hidden dialog in thumbnail-factory mode and wraps
     * any startup exception in a RuntimeException.
     */
    public void init() {
        if (drawingDialog != null) drawingDialog.dispose();
        final TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        if (timeSeriesDialog != null)
            timeSeriesDialog.addThumbnailSettingsChangeListener(
                    value -> setShortcutsThumbnailModelDirty((Long) value)
            );

        drawingDialog = new TimeSeriesDialog();
        drawingDialog.setThumbnailFactory(true);
        drawingDialog.setShortcutsButtonVisible(false);
        try {
            drawingDialog.run(environment, "chart");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        drawingDialog.setVisible(false);
    }

    
    public void setShortcutsThumbnailModelDirty(long latestDependentDataChangeTime) {
        dirty.set(true);
    }

    /**
     * Returns a snapshot array, so callers can iterate while the cache changes.
     */
    public ChartThumbnailComponent[] getThumbnailComponents() {
        return ChartThumbnailComponent.clasz.newArrayFrom(cachedComponents);
    }
    
    /**
     * Returns false without changing anything if editing cannot be stopped. An index beyond the
     * cache is still stored, with empty parameters and locations taken from TimeSeriesSets.NONE.
     * The primary dialog is brought forward only when no unlocked, visible, non-primary time
     * series dialog is docked in the document area.
     */
    public boolean showComponent(int componentIndex) {
        if (!environment.stopEditingInAllPanels()) return false;

        final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
        final TimeSeriesSets timeSeriesSets = componentIndex < thumbnailComponents.length ?
                thumbnailComponents[componentIndex].timeSeriesSets : TimeSeriesSets.NONE;

        selectedParameters = timeSeriesSets.getParameters();
        selectedLocations = timeSeriesSets.getLocations(Period.ANY_TIME);
        selectedIndex = componentIndex;

        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();

        FewsInstance.getLauncher().updateSelectedPlotConsumers(selectedSegment, componentIndex);

        if (!isAnyUnlockedTimeSeriesDialogVisible())
            displays.showComponent(FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());

        fireSelectionChangeEvent(selectedIndex);
        return true;
    }

    /**
     * Skips non-dialog components and primary, locked or hidden dialogs; the first remaining one
     * answers true.
     */
    private boolean isAnyUnlockedTimeSeriesDialogVisible() {
        for (Component component : displays.getDisplays(DockLocation.DOCUMENT)) {
            if (!(component instanceof TimeSeriesDialog)) continue;
            TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog) component;
            if (timeSeriesDialog.isPrimaryDialog()) continue;
            if (timeSeriesDialog.isLockedForChange()) continue;
            if (!timeSeriesDialog.isVisible()) continue;
            return true;
        }
        return false;
    }

    /**
     * The thread and timer are stopped before drawingDialog is disposed. removeListeners(this)
     * drops every data store listener registered with this object as owner.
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
     * Builds four navigation buttons in the order first, previous, next, last. The Shift+F3 and
     * Shift+F4 text is only appended to the tooltip; no key binding is set here.
     */
    public List<Component> getCommands() {
        ArrayList<Component> commands = new ArrayList<Component>();
        BufferedImageIcon firstIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class, "icons", "first.png");
        commands.add(createButton(Application.getLanguage().getString("FewsMenuBar.FirstGraph"), firstIcon, new ActionListener() {
            public void actionPerformed(ActionEvent e) { gotoFirst();}
        }));

        BufferedImageIcon previousIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png");
        commands.add(createButton(Application.getLanguage().getString("FewsMenuBar.PreviousGraph") + " (Shift+F3)",
                previousIcon,
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {gotoPrevious();}
                }
        ));

        BufferedImageIcon nextIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons","nextSegment.png");
        commands.add(createButton(Application.getLanguage().getString("FewsMenuBar.NextGraph") + " (Shift+F4)",
                        nextIcon,
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) { gotoNext();}
                        }));

        BufferedImageIcon lastIcon = IconUtils.getIcon(ShortcutsThumbnailModel.class,"icons", "last.png");
        commands.add(createButton(Application.getLanguage().getString("FewsMenuBar.LastGraph"),
                lastIcon,
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {gotoLast();}
                }));
        
        return commands;
    
    }

    /**
     * Creates an icon-only button whose text is shown only as a tooltip.
     */
    private static Component createButton(String text, ImageIcon icon, ActionListener actionListener) {
        JButton button = new JButton();
        button.setToolTipText(text);
        button.setIcon(icon);
        button.addActionListener(actionListener);
        return button;
    }

    /**
     * Stays on the last thumbnail: with 3 thumbnails, index 2 >= 2 returns, while index 1 moves to
     * 2.
     */
    public void gotoNext() {
        if (!environment.stopEditingInAllPanels()) return;

        final int currentIndex = selectedIndex;
        if (currentIndex >= getThumbnailComponents().length -1) return;

        showComponent(currentIndex+1);
    }

    /**
     * Does nothing when there are no thumbnails; otherwise selects length - 1.
     */
    public void gotoLast() {
        if (!environment.stopEditingInAllPanels()) return;

        final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
        if (thumbnailComponents.length == 0) return;
        showComponent(thumbnailComponents.length - 1);
    }

    /**
     * Does nothing when there are no thumbnails.
     */
    public void gotoFirst() {
        if (!environment.stopEditingInAllPanels()) return;

        if (getThumbnailComponents().length == 0) return;

        showComponent(0);
    }

    /**
     * An index equal to the length still passes the checks: with 3 thumbnails, index 3 selects 2,
     * while index 4 returns.
     */
    public void gotoPrevious() {
        if (!environment.stopEditingInAllPanels()) return;

        final int currentIndex = selectedIndex;
        final ChartThumbnailComponent[] thumbnailComponents = getThumbnailComponents();
        if (currentIndex == -1) return;
        if (currentIndex == 0) return;
        if (currentIndex > thumbnailComponents.length) return;

        showComponent(currentIndex-1);
    }

    /**
     * When the topology asks for it, the first plot is selected. Otherwise displayGroups looks up
     * the plot matching the remembered parameters and locations, with the old index passed along,
     * and a negative result is raised to 0. dirty makes the timer request new thumbnails.
     */
    public void setSegment(final SegmentNode node) {
        segmentNode = node;
        drawingDialog.setSegment(node);
        selectedIndex = (environment.getRegionConfig().getTopology().isSelectFirstPlotOnSelectionChange()) ? 0 : Math.max(displayGroups.getPlotIndex(node, selectedParameters, selectedLocations, selectedIndex), 0);

        FewsInstance.getLauncher().updateSelectedPlotConsumers(node, selectedIndex);
        dirty.set(true);
    }
    
        
    /**
     * Holds one rendered image with the series sets it shows; checkTimeSeriesDirty and
     * showComponent read those sets.
     */
    private final static class ChartThumbnailComponent extends JComponent {

        /**
         * Supplies the typed array factory used by getThumbnailComponents.
         */
        private final static Clasz<ChartThumbnailComponent> clasz = Clasz.get(i -> new ChartThumbnailComponent[i]);

        private final TimeSeriesSets timeSeriesSets;
        private final Image image;
        
        private ChartThumbnailComponent(Image image, TimeSeriesSets timeSeriesSets) {
            this.image = image;
            this.timeSeriesSets = timeSeriesSets;
        }
        
        /**
         * Size comes from the image; Image.getHeight returns -1 while the height is not yet known.
         */
        public int getHeight() {
            return image.getHeight(null);
        }
        
        public int getWidth() {
            return image.getWidth(null);
        }
        
        /**
         * Draws the stored image at the origin.
         */
        public void print(Graphics g) {
            g.drawImage(image, 0, 0, null);
        }
    }

    public void addThumbnailModelListener(ThumbnailModelListener listener) {
        listeners.add(listener);
    }

    public void removeThumbnailModelListener(ThumbnailModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reloads driven by the timer happen only while this component is showing.
     */
    public void setParentComponent(final Component parent) {
        this.parent = parent;
    }


    /**
     * Sets the reload flag directly, bypassing the timer's visibility check, so the next poll
     * redraws at the new size.
     */
    public void setDimension(final Dimension dimension) {
        buttonDimension = dimension;
        thumbnailsDirty.set(true);
    }
}
