/*
 * Wraps one parameter tree node for the explorer. Each instance builds child
 * ExplorerParameterNodes from the node's child nodes and an ExplorerParameters list from its own
 * parameters. Most operations (select, hide, sort, visit, find) are passed down to the child nodes
 * and to the parameters, so one call on the root reaches the whole tree. Visibility is kept per
 * node, and makeVisibleIncludingParents sets a node visible again when anything below it became
 * visible. getUpdatedSortedTreeNode rebuilds the Swing tree from the current order and visibility,
 * so it belongs after sort and visibility changes.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNode;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public class ExplorerParameterNode implements Enabled, MemorySizeProvider, None {

    public static final Clasz<ExplorerParameterNode> clasz = Clasz.get(ExplorerParameterNode.class);
    /**
     * Built with readonly false and a null RegionParameters; ExplorerParameters.create never reads
     * the region list when readonly is false, so the null is not dereferenced.
     */
    public static final ExplorerParameterNode NONE = new ExplorerParameterNode(ParameterNode.NONE, LabelGenerator.DEFAULT, false, null);

    private final ParameterNode parameterNode;
    private final CheckBoxGroupTreeNode treeNode;
    private final ExplorerParameterNodes childNodes;
    private final ExplorerParameters parameters;
    /**
     * Starts true; hideAll clears it, and makeVisibleIncludingParents is the only method here that
     * sets it true again.
     */
    private boolean visible = true;

    public ExplorerParameterNodes getChildNodes() {
        // The shared NONE instance reports the empty ExplorerParameterNodes.NONE instead of the
        // children it built from ParameterNode.NONE.
        return this == NONE ? ExplorerParameterNodes.NONE : childNodes;
    }

    public ExplorerParameters getParameters() {
        return parameters;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Child nodes are built by ExplorerParameterNodes with readonly false and no region
     * parameters, so readonly and regionParameters only affect this node's own parameter list and
     * never nodes further down.
     */
    public ExplorerParameterNode(ParameterNode parameterNode, LabelGenerator labelGenerator, boolean readonly, RegionParameters regionParameters) {
        Arguments.require.notNull(parameterNode);
        this.parameterNode = parameterNode;
        // The Swing node is created once and reused; getUpdatedSortedTreeNode empties and refills
        // it rather than creating a new one.
        this.treeNode = new CheckBoxGroupTreeNode(this);
        this.childNodes = new ExplorerParameterNodes(parameterNode.getChildNodes(), labelGenerator);
        this.parameters = ExplorerParameters.create(parameterNode.getParameters(), labelGenerator, readonly, regionParameters);
    }

    public void selectVisibleEnabled() {
        childNodes.selectVisibleEnabled();
        parameters.selectVisibleEnabled();
    }

    public void selectVisible() {
        childNodes.selectVisible();
        parameters.selectVisible();
    }

    /**
     * The same Parameters list goes to every level; at each level only parameters that are visible
     * and contained in it become selected, and all others keep their state.
     */
    public void select(final Parameters parameters) {
        childNodes.select(parameters);
        this.parameters.select(parameters);
    }

    @Override
    public String toString() {
        return parameterNode.getName();
    }

    public void sort(Comparator<ExplorerParameter> comparator) {
        childNodes.sort(comparator);
        parameters.sort(comparator);
    }

    public DefaultMutableTreeNode getUpdatedSortedTreeNode() {
        // Clearing first keeps repeated rebuilds from piling up duplicate children. Child nodes
        // are added before parameters, so sub-branches appear above the leaf parameters of this
        // node.
        treeNode.removeAllChildren();

        for (int i = 0, size = childNodes.size(); i < size; i++) {
            ExplorerParameterNode childNode = childNodes.get(i);
            // A hidden child node is skipped together with everything below it, whatever the
            // visibility of its own parameters.
            if (childNode.visible) treeNode.add(childNode.getUpdatedSortedTreeNode());
        }

        for (int i = 0, size = parameters.size(); i < size; i++) {
            ExplorerParameter parameter = parameters.get(i);
            if (parameter.isVisible()) treeNode.add(parameter);
        }
        return treeNode;
    }



    /**
     * Collects into a HashSet so a Parameter found at several places is returned once. Child node
     * visibility is not checked on this path, only parameter visibility, whereas getSelection
     * skips hidden child nodes entirely.
     */
    public Parameters getVisible() {
        Set<Parameter> visibleParameters = new HashSet<Parameter>();
        childNodes.findVisibleParameters(visibleParameters);
        parameters.findVisibleParameters(visibleParameters);
        return ParameterUtils.asList(visibleParameters);
    }

    /**
     * Only visible child nodes are descended into, and only parameters that are both visible and
     * selected are collected.
     */
    public Parameters getSelection() {
        Set<Parameter> selectedParameters = new HashSet<Parameter>();
        childNodes.findVisibleSelectedParameters(selectedParameters);
        parameters.findVisibleSelectedParameters(selectedParameters);
        return ParameterUtils.asList(selectedParameters);
    }

    public void deselectAll() {
        parameters.deselectAll();
        childNodes.deselectAll();
    }

    /**
     * Unlike deselectAll, this also changes this node's own state; the node stays hidden until a
     * makeVisibleIncludingParents call finds a matching parameter below it.
     */
    public void hideAll() {
        visible = false;
        childNodes.hideAll();
        parameters.hideAll();
    }

    public void deselectInvisible() {
        childNodes.deselectInvisible();
        parameters.deselectInvisible();
    }

    /**
     * The non-short-circuit | makes sure both the children and this node's parameters are updated
     * even when the first call already returned true. For example, a child returning true and the
     * parameters returning false still makes this node visible. Nothing is ever hidden here, so
     * hideAll has to run first for the result to reflect only the given bit set.
     */
    public boolean makeVisibleIncludingParents(long[] flags) {
        boolean visibilityChanged = childNodes.makeVisibleIncludingParents(flags)
            | parameters.makeVisible(flags);
        if (visibilityChanged) visible = true;
        return visibilityChanged;
    }

    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos aggregatedFlags, int flags) {
        // The shared NONE instance returns false at once, so its visible field is never changed by
        // this overload.
        if (this == NONE) return false;
        boolean visibilityChanged = childNodes.makeVisibleIncludingParents(aggregatedFlags, flags)
            | parameters.makeVisible(aggregatedFlags, flags);
        if (visibilityChanged) visible = true;
        return visibilityChanged;
    }

    /**
     * True when any descendant node or parameter is enabled; ExplorerParameters.isAnyEnabled
     * counts only parameters that are also visible.
     */
    public boolean isEnabled() {
        return childNodes.isAnyEnabled() || parameters.isAnyEnabled();
    }

    /**
     * Visits this node's own parameters first and then those of its child nodes, depth first.
     */
    public void forEach(final Consumer<ExplorerParameter> consumer) {
        parameters.forEach(consumer);
        childNodes.forEach(consumer);
    }

    public void forEachWhere(final Predicate<ExplorerParameter> predicate, final Consumer<ExplorerParameter> consumer) {
        parameters.forEachWhere(predicate, consumer);
        childNodes.forEachWhere(predicate, consumer);
    }

    @Override
    public long getMemorySize() {
        // NONE is shared and counted as zero; other nodes add their shallow size to the sizes of
        // their child list and parameter list.
        return this == NONE ? 0L :
            clasz.getShallowMemorySize() +
            childNodes.getMemorySize() +
            parameters.getMemorySize();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
