/*
 * Handles the menu actions for the explorer's location, parameter and qualifier check-box trees,
 * and runs two background loops that keep time series information and the system time up to date.
 * Most action listeners return at once while disableEvents is set. Location selection changes end
 * in afterOnlyLocationSelectionChanged, and parameter selection changes end in
 * updateSelectedParameters; both refresh icons, the map and the explorer selection. The time
 * series loop polls every 100 ms, drains the synchronized dirty sets and reloads infos when a
 * dirty flag is set. It then sets selectedFiltersTimeSeriesInfosDirty, which the icon timer
 * listener consumes to call updateUI.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.TreeSelectionOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    private FewsExplorerEnvironment environment;
    /**
     * While set, every action listener that checks it returns at once, so selection changes made
     * by code do not feed back into the listeners.
     */
    private final AutoOff disableEvents = new AutoOff();
    /**
     * Read by the time series loop for the temporary filters, module instance descriptors and
     * products it needs to resolve ids.
     */
    private RegionConfig activeRegionConfig = null;
    /**
     * When true, the time series loop reads the snapshot modification time on every pass and marks
     * the infos dirty whenever that time changes.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;

    /**
     * Replaced as a whole by the background loop; volatile so other threads see the new reference
     * without locking.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Starts true so the first active pass of the time series loop does a full load.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * When set, the loop reads only the temporary filters' infos and merges them into
     * timeSeriesInfos.
     */
    private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);
    /**
     * This and the next two sets are filled elsewhere and drained by the loop, each under a lock
     * on the set itself, into index sets for a partial reload.
     */
    private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
    private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();
    private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<>();

    /**
     * Hand-off from the background loop to updateIconsTimerActionListener, which clears it and
     * calls updateUI.
     */
    private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);
    private boolean reloadLocationTree = true;
    private boolean locationsInMapExtentDirty = true;
    /**
     * Makes the timer listener call updateFewsExplorerSelection only once, after the first infos
     * arrive.
     */
    private boolean initialUpdateFewsExplorerSelectionFired = false;
    /**
     * While true, the time series loop skips its passes.
     */
    private volatile boolean locationHistoryBarVisible = false;

    private JPanel dataViewerPanel;
    private final JScrollPane filterScrollPane = new JScrollPane();
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
    private JMenuItem locationTreeShowAllLocationsMenuItem = null;
    private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
    private JMenuItem parameterCurrentlyAvailableMenuItem = null;
    private JMenuItem parameterSomewhereAvailableMenuItem = null;

    /**
     * Toggled between original order and name order by sortParametersByNameActionListener.
     */
    private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
    /**
     * Name order when no label attributes are picked, label order otherwise.
     */
    private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

    private final FewsStatusBar statusBar = new FewsStatusBar(true);

    /**
     * Starts true so the first pass drains any dirty ids that were queued before the loop became
     * active.
     */
    private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
    private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

    /**
     * True only while a full load runs, that is, when no time series set group ids limit the
     * reload.
     */
    private volatile boolean loadingTimeSeriesInfos = false;
    /**
     * Both background loops stay idle while this is true.
     */
    private volatile boolean initializing = true;
    private long displayTime;

    /**
     * Holds the attribute definitions picked in the qualifier label dialog.
     */
    private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    /**
     * Set by the pause toggle and consumed by updateSystemTimeToLastForecastTimeRunnable.
     */
    private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

    private void selectAllLocationsActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // The always-valid constraint matches every location, and true includes leaf nodes as
        // well.
        selectLocations(Constraint.ALWAYS_VALID_CONSTRAINT.cast(), true);
    }

    private void showOnlySelectedLocationsActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // For visible locations, hides those with no selected self or child. When check boxes are
        // hidden, a location with a selected parent also stays shown. For example, an unselected
        // child under a selected parent is hidden with check boxes on and kept with them off.
        locations.forEachWhere(ExplorerLocation::isVisible,
                l -> l.setPersistentHidden(!l.isThisOrAnyChildSelected()
                        && (locationTree.isCheckBoxesVisible() || !l.isThisOrParentSelected())));
        // The two location menu items act as an exclusive pair, so their states are set together.
        locationTreeShowAllLocationsMenuItem.setSelected(false);
        locationTreeShowOnlySelectedLocationsMenuItem.setSelected(true);
        updateUI();
    }

    private void showOnlySelectedParametersActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // The selection-based filter replaces both availability filters, so their menu items are
        // cleared.
        parameterCurrentlyAvailableMenuItem.setSelected(false);
        parameterSomewhereAvailableMenuItem.setSelected(false);
        // The selection is read once, before hiding starts, so every parameter is tested against
        // the same set.
        Parameters selectedParameters = parameters.getSelection();
        parameters.forEachWhere(ExplorerParameter::isVisible,
                p -> p.setPersistentHidden(!selectedParameters.contains(p.getParameter())));
        updateUI();
    }

    private void showAllLocationsActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // Clears the hidden flag on every location, not only the visible ones.
        locations.forEach(l -> l.setPersistentHidden(false));
        locationTreeShowAllLocationsMenuItem.setSelected(true);
        locationTreeShowOnlySelectedLocationsMenuItem.setSelected(false);
        updateUI();
    }
    
    private void hideUnselectedOutsideMapMenuItemToggleListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // Stored in user settings, so the choice persists across sessions.
        UserSettings.setBoolean("HideUnselectedOutsideMap", "locationTree", locationTreeHideUnselectedOutsideMapMenuItem.isSelected());
        updateUI();
    }

    private void showAllParametersActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        parameters.forEach(p -> p.setPersistentHidden(false));
        updateUI();
    }

    private void expandLocationsSelectionActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        TreeSelectionOptionPane pane = new TreeSelectionOptionPane(filterScrollPane, locationTree, true, 
                Messages.get("Global.SelectionInfo"), Messages.get("Global.ExpandSelection"));
        // If the pane returns false, the tree selection and the views are left as they are.
        if (!pane.openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) return;
        locationTree.updateSelection();
        afterOnlyLocationSelectionChanged();
    }

    private void afterOnlyLocationSelectionChanged() {
        int selectionSize = getLocationSelection().size();
        // A wait cursor is shown for an empty selection or one with more than 10 locations. With 5
        // locations there is no wait cursor; with 0 or 11 there is.
        boolean waitCursor = selectionSize == 0 || selectionSize > 10;
        if (waitCursor) {
            locationTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            bufferedMapBean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        updateParameterIcons(false);
        updateQualifierIcons(false);
        updateSelectedPolygonsAndLines();
        updateMapIcons();
        CheckBoxGroupTreeNode root = (CheckBoxGroupTreeNode) locationTree.getModel().getRoot();
        // With the outside-map hiding on, a visible location count that differs from the tree's
        // root child count means the tree is stale. For example, 40 visible locations against 35
        // rows forces a reload.
        if (locationTreeHideUnselectedOutsideMapMenuItem.isSelected() && locations.getVisibleLocationCount(true) != root.getChildCount()) {
            reloadLocationTree = true;
            loadLocationTreeWhenNeeded();
        }
        updateFewsExplorerSelection();
        updateSavedSelectionsComboBox();
        panToSelection(1000);
        // Reset the cursors only if they were changed above.
        if (!waitCursor) return;
        locationTree.setCursor(null);
        bufferedMapBean.setCursor(null);
    }

    private void shrinkLocationsSelectionActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        TreeSelectionOptionPane pane = new TreeSelectionOptionPane(filterScrollPane, locationTree, true,
                Messages.get("Global.SelectionInfo"), Messages.get("Global.ShrinkSelection"));
        if (!pane.openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) return;
        locationTree.updateSelection();
        afterOnlyLocationSelectionChanged();
    }

    private void locationConfigDiffModeMenuItemActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        updateUI();
    }

    private void configCacheStartedListener(ConfigFile file) {
        // Calls from other threads are ignored, so the cursor is changed only on the event
        // dispatch thread.
        if (!ThreadUtils.isEventDispatchThread()) return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    private void configCacheFinishedListener(ConfigFile file) {
        if (!ThreadUtils.isEventDispatchThread()) return;
        setCursor(null);
    }

    private void selectLocations(Constraint<Location> locationConstraint, boolean includeLeafNodes) {
        // Marks the map's shape locations dirty, clears the selection, then selects the locations
        // that meet the constraint at displayTime.
        bufferedMapBean.markShapeLocationsDirty();
        locations.deselectAll();
        locations.select(locationConstraint, displayTime, includeLeafNodes);
        // Without check boxes, a selected parent stands for its children, so the children are
        // deselected.
        if (!locationTree.isCheckBoxesVisible()) locations.deselectChildrenWhenParentIsSelected();
        locationTree.updateSelection();
        afterOnlyLocationSelectionChanged();
    }

    private void sortQualifiersActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        Set<AttributeDef> selectableAttributeDefs = getAttributeDefs();
        // The dialog offers the attributes under the clicked tree node and starts with the current
        // label attributes.
        ListSelectionDialog dialog = new ListSelectionDialog(App.getMainWindow(), "Label Picker", selectableAttributeDefs, qualifierLabelGenerator.getAttributeDefs());
        dialog.setVisible(true);
        if (dialog.isCanceled()) return;
        AttributeDef[] selectedAttributeDefs = dialog.getSelectedAttributes();
        // An empty pick reverts to name order; any picked attribute switches to label order.
        if (selectedAttributeDefs.length == 0) qualifiersSortOption = ExplorerQualifier::byNameComparator;
        else qualifiersSortOption = ExplorerQualifier::byLabelComparator;
        qualifierLabelGenerator.setAttributeDefs(selectedAttributeDefs);
        qualifiers.sort(qualifiersSortOption);
        // The tree is rebuilt so that it shows the new order.
        loadQualifierTree();
    }
    
    private Set<AttributeDef> getAttributeDefs() {
        Set<AttributeDef> set = new HashSet<>();
        // Uses the position of the last context-menu click. Row -1, a click beside every row,
        // falls back to the attributes of all qualifiers.
        int row = qualifierTree.getRowForLocation(qualifierTreeContextMenu.getLastX(), qualifierTreeContextMenu.getLastY());
        if (row == -1) return getAllAvailableAttributeDefs(set);
        TreePath path = qualifierTree.getPathForRow(row);
        assert path != null;
        Object userObject = path.getLastPathComponent();
        // A group node gives the attributes of every qualifier below it. A leaf gives those of all
        // its siblings through its parent, or only its own when it has no parent.
        if (userObject instanceof CheckBoxGroupTreeNode) {
            addAllTreeNodeQualifierAttributes(set, (CheckBoxGroupTreeNode) userObject);
        } else {
            CheckBoxTreeNode n = (CheckBoxTreeNode) userObject;
            CheckBoxGroupTreeNode parent = (CheckBoxGroupTreeNode) n.getParent();
            if (parent != null) addAllTreeNodeQualifierAttributes(set, parent);
            else addAllExplorerQualifierAttributes(set, n);
        }
        return set;
    }

    private Set<AttributeDef> getAllAvailableAttributeDefs(Set<AttributeDef> set) {
        // Collects recursively from the child nodes, then adds the root's own qualifiers.
        ExplorerQualifiers nodeQualifiers = qualifiers.getQualifiers();
        addAllQualifierAttributesFromNode(set, qualifiers);
        addQualifierAttributes(set, nodeQualifiers);
        return set;
    }

    /**
     * Recurses depth-first. Any child that is not a CheckBoxTreeNode is cast to a group node.
     */
    private static void addAllTreeNodeQualifierAttributes(Set<AttributeDef> set, CheckBoxGroupTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode c = node.getChildAt(i);
            if (c instanceof CheckBoxTreeNode)
                addAllExplorerQualifierAttributes(set, (CheckBoxTreeNode) c);
            else
                addAllTreeNodeQualifierAttributes(set, (CheckBoxGroupTreeNode) c);
        }
    }

    private static void addAllExplorerQualifierAttributes(Set<AttributeDef> set, CheckBoxTreeNode n) {
        ExplorerQualifier q = (ExplorerQualifier) n.getUserObject();
        q.getQualifier().getAttributes().collectDefs(set);
    }

    /**
     * Depth-first walk that adds each child node's qualifiers before descending into that child.
     */
    private static void addAllQualifierAttributesFromNode(Set<AttributeDef> set, ExplorerQualifierNode node) {
        ExplorerQualifierNodes nodes = node.getChildNodes();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            ExplorerQualifierNode n = nodes.get(i);
            addQualifierAttributes(set, n.getQualifiers());
            addAllQualifierAttributesFromNode(set, n);
        }
    }

    private static void addQualifierAttributes(Set<AttributeDef> set, ExplorerQualifiers list) {
        int nodeQualifiersSize = list.size();
        for (int i = 0; i < nodeQualifiersSize; i++) {
            ExplorerQualifier nodeQualifier = list.get(i);
            nodeQualifier.getQualifier().getAttributes().collectDefs(set);
        }
    }

    private void sortParametersByNameActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        // Each call flips between name order and original order.
        if (parametersSortOption == ExplorerParameter.BY_NAME_COMPARATOR) parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
        else parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;
        parameters.sort(parametersSortOption);
        loadParameterTree();
    }

    private void expandParametersSelectionActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        TreeSelectionOptionPane pane = new TreeSelectionOptionPane(filterScrollPane, parameterTree, true,
                Messages.get("Global.SelectionInfo"), Messages.get("Global.ExpandSelection"));
        if (!pane.openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) return;
        // False keeps the selection that the pane just applied instead of resetting it to the
        // visible enabled parameters.
        updateSelectedParameters(false);
    }
    
    private void shrinkParametersSelectionActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        TreeSelectionOptionPane pane = new TreeSelectionOptionPane(filterScrollPane, parameterTree, true,
                Messages.get("Global.SelectionInfo"), Messages.get("Global.ShrinkSelection"));
        if (!pane.openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) return;
        updateSelectedParameters(false);
    }

    private void selectAllParametersActionListener(ActionEvent event) {
        if (disableEvents.isSet()) return;
        updateSelectedParameters(true);
    }

    private void updateSelectedParameters(boolean visibleEnabled) {
        bufferedMapBean.markShapeLocationsDirty();
        // True replaces the current selection with all visible, enabled parameters.
        if (visibleEnabled) {
            parameters.deselectAll();
            parameters.selectVisibleEnabled();
        }
        parameterTree.updateSelection();
        // The parameter choice changes which locations have data, so location icons, map icons,
        // the in-extent set and the location tree are all refreshed.
        updateLocationIcons();
        updateMapIcons();
        updateLocationsInMapExtent();
        updateLocationTree();
        locationTree.repaint();
        updateFewsExplorerSelection();
    }

    private void loadTimeSeriesInfosRunnable() {
        try {
            // Blocks until the runs have finished their first refresh.
            environment.getDataStore().getRuns().waitForInitialRefresh();
            // Long.MIN_VALUE as the start value makes the first snapshot time that is read count
            // as a change.
            long lastDatabaseTimeSeriesSnapshotId = Long.MIN_VALUE;
            while (!Thread.currentThread().isInterrupted()) {
                ThreadUtils.sleep(100);
                // Skips the pass while initializing, while neither the data viewer panel nor the
                // map is showing, during repair and defrag, or while the location history bar is
                // visible.
                if (initializing || !dataViewerPanel.isShowing() && !bufferedMapBean.isShowing() || environment.isRepairAndDefragRunning() || locationHistoryBarVisible) continue;
                if (databaseTimeSeriesSnapshotUsed) {
                    try {
                        long tssid = TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(environment.getDataSource().getLocal());
                        if (tssid != lastDatabaseTimeSeriesSnapshotId) {
                            lastDatabaseTimeSeriesSnapshotId = tssid;
                            timeSeriesInfosDirty.set(true);
                        }
                    } catch (Exception e) {
                        // On a failed read, logs the error and waits 60 s before polling again.
                        log.error(e);
                        ThreadUtils.sleep(60000);
                    }
                }
                // getAndSet consumes the flag atomically, so a request that arrives during the
                // read triggers another pass.
                if (temporaryFilterTimeSeriesInfosDirty.getAndSet(false)) {
                    final TimeSeriesView timeSeriesView = environment.createTimeSeriesView(displayTime);
                    timeSeriesView.setTemporaryAlwaysVisible(true);
                    temporaryFilterTimeSeriesInfos = timeSeriesView.readInfos(activeRegionConfig.getFilters().remain(Filter::isTemporary));
                    // Old temporary infos are removed before the fresh ones are added, so none of
                    // them is counted twice.
                    timeSeriesInfos = timeSeriesInfos.removeTemporary().add(temporaryFilterTimeSeriesInfos);
                    selectedFiltersTimeSeriesInfosDirty.set(true);
                }

                IntSet tsSetGroupIds = null;
                IntSet moduleInstanceDescriptorIds = null;
                IntSet externalForecastProductIds = null;

                // Dirty ids are drained only when no local task runs and the blobs-changed flag is
                // consumed.
                if (!environment.isLocalTaskRunning() && timeSeriesBlobsChanged.getAndSet(false)) {
                    synchronized (dirtyTimeSeries) {
                        tsSetGroupIds = TimeSeriesSetGroupUtils.getIndices(dirtyTimeSeries);
                        dirtyTimeSeries.clear();
                    }
                    synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
                        moduleInstanceDescriptorIds = ModuleInstanceUtils.getIndices(dirtyModuleInstanceIdsOrPrefixedGroupIds, activeRegionConfig.getModuleInstanceDescriptors());
                        dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
                    }
                    synchronized (dirtyExternalForecastProductIds) {
                        externalForecastProductIds = ProductUtils.getIndices(dirtyExternalForecastProductIds, activeRegionConfig.getProducts());
                        dirtyExternalForecastProductIds.clear();
                    }
                    // new changes came in so read all time series info's
                    if (timeSeriesInfosDirty.getAndSet(true)) tsSetGroupIds = moduleInstanceDescriptorIds = externalForecastProductIds = null;
                }

                // Nothing is dirty, so go on to the next pass.
                if (!timeSeriesInfosDirty.getAndSet(false)) continue;

                loadingTimeSeriesInfos = tsSetGroupIds == null;
                // The mark is bracketed by try/finally, so reading is marked finished even when
                // the load throws.
                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
                try {
                    loadTimeSeriesInfos(tsSetGroupIds, moduleInstanceDescriptorIds, externalForecastProductIds);
                } finally {
                    environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
                }
                loadingTimeSeriesInfos = false;
                // Hands the new infos to the icon timer listener.
                selectedFiltersTimeSeriesInfosDirty.set(true);
            }
        } catch (Exception e) {
            // Any exception here ends the loop for good, and the icons stop refreshing.
            log.error("Refreshing icons stopped, exception occurred: %s", e);
        }
   }

    /**
     * Polls once a second and runs the detection only when the pause toggle has marked it dirty.
     */
    private void updateSystemTimeToLastForecastTimeRunnable() {
        try {
            environment.getDataStore().getRuns().waitForInitialRefresh();
            while (!Thread.currentThread().isInterrupted()) {
                ThreadUtils.sleep(1000);
                if (initializing || environment.isRepairAndDefragRunning() || !systemTimeToLastForecastTimeDirty.getAndSet(false)) continue;
                environment.detectUpdateSystemTimeToLastForecastTimeRequired();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void pauseSystemTimeActionListener(ActionEvent event) {
        // Events that do not come from a toggle button are ignored.
        if (!(event.getSource() instanceof JToggleButton)) return;
        environment.setSystemTimePaused(((JToggleButton) event.getSource()).isSelected());
        // The tooltip offers the opposite of the current state. The "2" names the status bar
        // button it applies to.
        statusBar.setButtonToolTip(environment.isSystemTimePaused() ? Messages.get("FewsExplorer.StartAdjustingT0") : Messages.get("FewsExplorer.PauseAdjustingT0"), "2");
        systemTimeToLastForecastTimeDirty.set(true);
    }

    private void updateIconsTimerActionListener(ActionEvent event) {
        if (locationTreeHideUnselectedOutsideMapMenuItem.isSelected()) {
            // The map extent update waits until panning or zooming stops, and the flag stays set
            // until then.
            if (locationsInMapExtentDirty && !bufferedMapBean.isPanningOrZooming()) {
                updateLocationsInMapExtent();
                loadLocationTreeWhenNeeded();
            }
        }
        // Consumes the hand-off flag set by the time series loop.
        if (selectedFiltersTimeSeriesInfosDirty.getAndSet(false)) {
            updateUI();
            if (!initialUpdateFewsExplorerSelectionFired) {
                initialUpdateFewsExplorerSelectionFired = true;
                updateFewsExplorerSelection();
            }
        }
    }
}
