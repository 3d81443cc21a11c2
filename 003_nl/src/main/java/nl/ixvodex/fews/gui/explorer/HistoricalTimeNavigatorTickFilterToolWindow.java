/*
 * Shows a check-box tree for filtering the change times of visible locations and map layers within
 * a period, and turns the ticked items into filter arrays. setLocations stores the locations and
 * period, works out which categories actually change in that period, rebuilds the tree through
 * refresh and recomputes the selected arrays. toTimes, getLocationsChangedAt and the two icon
 * methods then read those arrays together with the start and end check boxes. Ticking an item, or
 * a change in the map's visible layers, notifies the single optional action listener so the caller
 * can collect times again. A timer repaints the window when the map's layer icons change.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerGroup;
import nl.ixvodex.geomap.MapBeanUtils;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTreeUtils;

public class HistoricalTimeNavigatorTickFilterToolWindow extends JDisposableDialog {

    /**
     * Gets a new DefaultTreeModel on every refresh, so tree nodes are rebuilt rather than patched.
     */
    private final JCheckBoxTree tree = new JCheckBoxTree(null);
    /**
     * Keyed by object identity, so two group objects that are equal but distinct still get
     * separate nodes; cleared each time the map layer nodes are rebuilt.
     */
    private final Map<LayerGroup, CheckBoxGroupTreeNode> layerNodeMap = new IdentityHashMap<>(10);
    /**
     * Hidden because root visibility is switched off; each category node below it is attached only
     * while it has at least one child.
     */
    private final CheckBoxGroupTreeNode rootNode = new CheckBoxGroupTreeNode("root");
    private final CheckBoxGroupTreeNode mapLayersNode = new CheckBoxGroupTreeNode(Messages.get("TickFilter.MapLayerChanges"));
    private final CheckBoxGroupTreeNode visibilityNode = new CheckBoxGroupTreeNode(Messages.get("TickFilter.LocationStartAndEndTimes"));
    private final CheckBoxGroupTreeNode attributeDefsNode = new CheckBoxGroupTreeNode(Messages.get("TickFilter.LocationAttributeChanges"));
    private final CheckBoxGroupTreeNode locationRelationsNode = new CheckBoxGroupTreeNode(Messages.get("TickFilter.LocationRelationChanges"));
    /**
     * One wrapper per ShapeResourceLayer found on the map bean at construction; the tree reuses
     * these wrappers, so check states survive rebuilds.
     */
    private final SelectableWrapper<ShapeResourceLayer>[] mapLayerWrappers;
    /**
     * Label-only wrappers, ticked in the constructor, so start and end times count until the user
     * unticks them.
     */
    private final SelectableWrapper startVisibleWrapper;
    private final SelectableWrapper endVisibleWrapper;
    /**
     * addAttributeNodes looks wrappers up by def.getIndex(), which relies on that index matching
     * the position the def had in defs.get(i).
     */
    private final SelectableWrapper<AttributeDef>[] attributeDefWrappers;
    private final SelectableWrapper<LocationRelation>[] locationRelationWrappers;
    private final BufferedMapBeanx mapBean;
    private final AttributeDefs attributeDefs;
    private final LocationRelations locationRelations;

    /**
     * True when at least one visible location starts inside the period; decides whether the
     * start-times check box is shown.
     */
    private boolean startTimeAvailable = false;
    private boolean endTimeAvailable = false;
    /**
     * Set in setLocations; limits both the attribute nodes shown and the ticked defs kept by
     * updateSelectedArrays.
     */
    private AttributeDef[] timeDependentAttributeDefs = AttributeDef.clasz.emptyArray();
    private LocationRelation[] timeDependentLocationRelations = LocationRelation.clasz.emptyArray();
    /**
     * Snapshot of the ticked items, rebuilt by updateSelectedArrays and read by toTimes and the
     * filter methods.
     */
    private ShapeResourceLayer[] selectedMapLayers = ShapeResourceLayer.clasz.emptyArray();
    private AttributeDef[] selectedAttributeDefs = AttributeDef.clasz.emptyArray();
    private LocationRelation[] selectedLocationRelations = LocationRelation.clasz.emptyArray();
    /**
     * Last icons fetched from the map bean; the refresh timer compares against them to detect a
     * change.
     */
    private Icon[] mapLayerIcons = Clasz.icons.emptyArray();
    private ActionListener actionListener = null;
    /**
     * Starts as the Location.NONE sentinel; setLocations checks for it by identity to pack the
     * window only on the first real call.
     */
    private Locations visibleLocations = Location.NONE;
    private Period period = Period.ANY_TIME;
    /**
     * A Swing timer repeats by default, so this fires on the event thread every 100 ms from the
     * constructor until dispose stops it.
     */
    private final Timer refreshTimer = new Timer(100, this::refreshTimerActionListener);

    private void refreshTimerActionListener(final ActionEvent e) {
        // Skips all work while the window is hidden, and refetches icons and repaints only when
        // they have changed.
        if (!isShowing()) return;
        if (!MapBeanUtils.isIconDirty(mapLayerIcons, mapBean)) return;
        mapLayerIcons = MapBeanUtils.getIcons(mapBean);
        repaint();
    }

    public HistoricalTimeNavigatorTickFilterToolWindow(final Frame owner, final BufferedMapBeanx mapBean,
                                                       final AttributeDefs attributeDefs, final LocationRelations locationRelations) {
        super(owner);
        setTitle(Messages.get("FewsToolBar.FilterChangeEvents"));
        this.mapBean = mapBean;
        this.attributeDefs = attributeDefs;
        this.locationRelations = locationRelations;
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tree, null);
        add(scrollPane, BorderLayout.CENTER);
        mapLayerWrappers = createMapLayerWrappers(mapBean);
        startVisibleWrapper = new SelectableWrapper(Messages.get("TickFilter.StartTimes"));
        startVisibleWrapper.setSelected(true);
        endVisibleWrapper = new SelectableWrapper(Messages.get("TickFilter.EndTimes"));
        endVisibleWrapper.setSelected(true);
        attributeDefWrappers = createAttributeDefWrappers(attributeDefs);
        locationRelationWrappers = createLocationRelationWrappers(locationRelations);
        // The listener is registered under this window as key so dispose can remove it.
        mapBean.addVisibleLayersChangedListener(this, b -> visibleLayersChangedListener((BufferedMapBeanx) b));
        tree.setModel(new DefaultTreeModel(rootNode));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Each check change recomputes the selected arrays before telling the listener, so the
        // listener reads current filters.
        tree.addSelectionListener(c -> selectionListener((JCheckBoxTree) c));
        refreshTimer.start();
    }

    /**
     * The tree is rebuilt because addMapLayerNodes lists only visible layers, so a layer change
     * can add or remove nodes.
     */
    private void visibleLayersChangedListener(final BufferedMapBeanx b) {
        refresh();
        if (actionListener != null) actionListener.actionPerformed(null);
    }

    private static SelectableWrapper<ShapeResourceLayer>[] createMapLayerWrappers(final BufferedMapBeanx mapBean) {
        // Sized for every component, then trimmed: with 5 components of which 3 are
        // ShapeResourceLayers, count ends at 3 and the array is cut to 3.
        SelectableWrapper[] wrappers = new SelectableWrapper[mapBean.getComponentCount()];
        int count = 0;
        int i = mapBean.getComponentCount() - 1;
        // walk the layers from bottom to top
        while (true) {
            // Index 0 is the last one processed; the loop ends once it has been handled.
            if (i < 0) break;
            Layer layer = (Layer) mapBean.getComponent(i);
            if (layer instanceof ShapeResourceLayer) {
                ShapeResourceLayer resourceLayer = (ShapeResourceLayer) layer;
                wrappers[count++] = new SelectableWrapper<>(resourceLayer);
            }
            i--;
        }
        return SelectableWrapper.clasz.resizeArray(wrappers, count);
    }

    private static SelectableWrapper<AttributeDef>[] createAttributeDefWrappers(final AttributeDefs defs) {
        SelectableWrapper[] wrappers = new SelectableWrapper[defs.size()];
        for (int i = 0; i < wrappers.length; i++) wrappers[i] = new SelectableWrapper<>(defs.get(i));
        return wrappers;
    }

    private static SelectableWrapper<LocationRelation>[] createLocationRelationWrappers(final LocationRelations relations) {
        SelectableWrapper[] wrappers = new SelectableWrapper[relations.size()];
        for (int i = 0; i < wrappers.length; i++) wrappers[i] = new SelectableWrapper<>(relations.get(i));
        return wrappers;
    }

    private void selectionListener(final JCheckBoxTree tree) {
        updateSelectedArrays();
        if (actionListener != null) actionListener.actionPerformed(null);
    }

    /**
     * Each array is sized with countSelected and filled with copySelected. Attribute defs and
     * relations are then kept only if they are, by reference, in the current time-dependent
     * arrays, so an item ticked earlier but now absent from the tree does not filter. Map layers
     * are not filtered here; toTimes checks visibility and time dependence itself.
     */
    private void updateSelectedArrays() {
        selectedMapLayers = new ShapeResourceLayer[SelectableWrapper.countSelected(mapLayerWrappers)];
        SelectableWrapper.copySelected(mapLayerWrappers, selectedMapLayers);
        selectedAttributeDefs = new AttributeDef[SelectableWrapper.countSelected(attributeDefWrappers)];
        SelectableWrapper.copySelected(attributeDefWrappers, selectedAttributeDefs);
        // Example: ticked defs A and B with time-dependent defs B and C leaves only B.
        selectedAttributeDefs = AttributeDef.clasz.newArrayFromWhere(selectedAttributeDefs, def -> ObjectArrayUtils.containsReference(timeDependentAttributeDefs, def));
        selectedLocationRelations = new LocationRelation[SelectableWrapper.countSelected(locationRelationWrappers)];
        SelectableWrapper.copySelected(locationRelationWrappers, selectedLocationRelations);
        selectedLocationRelations = LocationRelation.clasz.newArrayFromWhere(selectedLocationRelations,
                relation -> ObjectArrayUtils.containsReference(timeDependentLocationRelations, relation));
    }

    /**
     * Only layers that are visible and time-dependent in the period get a node; a layer with a
     * group is nested under that group's node chain built by getNode.
     */
    private void addMapLayerNodes() {
        // Cleared because removeAllChildren below detaches the old group nodes, so getNode must
        // create them again.
        layerNodeMap.clear();
        mapLayersNode.removeAllChildren();
        for (SelectableWrapper wrapper : mapLayerWrappers) {
            ShapeResourceLayer layer = (ShapeResourceLayer) wrapper.get();
            if (layer.isVisible() && layer.isTimeDependent(period)) {
                LayerGroup group = layer.getGroup();
                (group == null ? mapLayersNode : getNode(group)).add(new CheckBoxTreeNode(wrapper));
            }
        }
        if (mapLayersNode.getChildCount() > 0) rootNode.add(mapLayersNode);
    }

    public void setLocations(final Locations visibleLocations, final Period period) {
        // Returns without recomputing when neither the locations nor the period changed; this
        // method never fires the action listener.
        if (visibleLocations.equals(this.visibleLocations) && period.equals(this.period)) return;
        // Checked before the field is overwritten so the first call can be detected.
        boolean wasEmpty = this.visibleLocations == Location.NONE;
        this.visibleLocations = visibleLocations;
        this.startTimeAvailable = LocationUtils.anyLocationStartsIn(visibleLocations, period);
        this.endTimeAvailable = LocationUtils.anyLocationEndsIn(visibleLocations, period);
        this.timeDependentAttributeDefs = LocationUtils.getTimeDependentAttributeDefs(visibleLocations, period, attributeDefs);
        this.timeDependentLocationRelations =
                LocationUtils.getTimeDependentLocationRelations(visibleLocations, period, locationRelations);
        // The period is stored before refresh because addMapLayerNodes tests layers against it.
        this.period = period;
        refresh();
        // The caller reads toTimes next, so the action listener is not fired here.
        updateSelectedArrays();
        if (wasEmpty) pack();
    }

    /**
     * The order of these calls sets the order of the category nodes under the root: map layers,
     * start and end times, attributes, relations.
     */
    public void refresh() {
        rootNode.removeAllChildren();
        addMapLayerNodes();
        addVisibilityNodes();
        addAttributeNodes();
        addRelatedLocationNodes();
        // A new model makes the tree redisplay the rebuilt structure, after which every node is
        // expanded.
        tree.setModel(new DefaultTreeModel(rootNode));
        JTreeUtils.expandAll(tree);
    }

    public void addVisibilityNodes() {
        visibilityNode.removeAllChildren();
        // Each check box appears only when some location starts or ends inside the period; the
        // wrapper keeps its state either way.
        if (startTimeAvailable) visibilityNode.add(new CheckBoxTreeNode(startVisibleWrapper));
        if (endTimeAvailable) visibilityNode.add(new CheckBoxTreeNode(endVisibleWrapper));
        if (visibilityNode.getChildCount() > 0) rootNode.add(visibilityNode);
    }

    public void addAttributeNodes() {
        attributeDefsNode.removeAllChildren();
        for (AttributeDef def : timeDependentAttributeDefs)
            attributeDefsNode.add(new CheckBoxTreeNode(attributeDefWrappers[def.getIndex()]));
        if (attributeDefsNode.getChildCount() > 0) rootNode.add(attributeDefsNode);
    }

    public void addRelatedLocationNodes() {
        locationRelationsNode.removeAllChildren();
        for (LocationRelation relation : timeDependentLocationRelations)
            locationRelationsNode.add(new CheckBoxTreeNode(locationRelationWrappers[relation.getIndex()]));
        if (locationRelationsNode.getChildCount() > 0) rootNode.add(locationRelationsNode);
    }

    /**
     * Finds or creates the node for a group, creating its ancestors first by recursion; a group
     * without a parent hangs under the map layers node. Example: group C whose parent P has no
     * parent gives P under the map layers node and C under P, both recorded in the map.
     */
    private CheckBoxGroupTreeNode getNode(final LayerGroup group) {
        CheckBoxGroupTreeNode node = layerNodeMap.get(group);
        if (node != null) return node;
        CheckBoxGroupTreeNode parentNode = group.getParent() == null ? mapLayersNode : getNode(group.getParent());
        CheckBoxGroupTreeNode newNode = new CheckBoxGroupTreeNode(group);
        parentNode.add(newNode);
        CollectionUtils.extend(layerNodeMap, group, newNode);
        return newNode;
    }

    @Override
    public void dispose() {
        // Stops the timer and unregisters the map listener before the dialog itself is disposed,
        // so neither keeps calling into this window.
        if (refreshTimer != null) refreshTimer.stop();
        mapBean.removeVisibleLayersChangedListener(this);
        super.dispose();
    }

    public void setActionListener(final ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Layers are checked again for visibility and time dependence because the selected array is
     * not rebuilt when layer visibility changes. Location times are gathered with the same start,
     * end, attribute and relation filters that the other query methods use.
     */
    public long[] toTimes() {
        TimeSet times = new TimeSet(10);
        for (ShapeResourceLayer layer : selectedMapLayers)
            if (layer.isVisible() && layer.isTimeDependent(period))
                layer.findVisibilityChangeTimes(period, times);
        visibleLocations.forEach(location -> location.findChangeTimes(period, startVisibleWrapper.isSelected(),
                endVisibleWrapper.isSelected(), selectedAttributeDefs, selectedLocationRelations, times));
        return times.toArray();
    }

    /**
     * Uses the same filters as toTimes, so a time returned there can be resolved back to the
     * locations that changed at it.
     */
    public Locations getLocationsChangedAt(final long time) {
        return LocationUtils.getLocationsChangedAt(visibleLocations, time, startVisibleWrapper.isSelected(),
                endVisibleWrapper.isSelected(), selectedAttributeDefs, selectedLocationRelations);
    }

    public Icon getHistoryBarTimeSeriesIcon(final Location location, final int width, final int height, final long time) {
        return FewsIcons.getHistoryBarTimeSeriesIcon(location, width, height, time, startVisibleWrapper.isSelected(),
                endVisibleWrapper.isSelected(), selectedAttributeDefs, selectedLocationRelations);
    }

    public int getHistoryBarIconImportanceLevel(final Location location, final long time) {
        return FewsIcons.getHistoryBarIconImportanceLevel(location, time, startVisibleWrapper.isSelected(),
                endVisibleWrapper.isSelected(), selectedAttributeDefs, selectedLocationRelations);
    }
}
