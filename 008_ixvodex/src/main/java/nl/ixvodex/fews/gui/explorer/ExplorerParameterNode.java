/*
 * Wraps a ParameterNode as one checkable group in the explorer's parameter tree. The constructor
 * builds its child groups and its own parameters from the ParameterNode, plus a
 * CheckBoxGroupTreeNode that holds this object. Selecting, hiding, sorting, visibility and enabled
 * checks recurse by passing the call to both collections, so they run over the whole subtree. A
 * group becomes visible again whenever something below it does. NONE is an empty sentinel.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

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
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

@SuppressWarnings({"UtilityClass", "FinalClass"})
public class ExplorerParameterNode implements Enabled, MemorySizeProvider {
    public static final Clasz<ExplorerParameterNode> clasz = Clasz.get(ExplorerParameterNode.class);

    // Sentinel built from ParameterNode.NONE; getChildNodes, makeVisibleIncludingParents and
    // getMemorySize treat it specially.
    public static final ExplorerParameterNode NONE = new ExplorerParameterNode(ParameterNode.NONE, LabelGenerator.DEFAULT, false, null);

    private final ParameterNode parameterNode;
    private final CheckBoxGroupTreeNode treeNode;
    private final ExplorerParameterNodes childNodes;
    private final ExplorerParameters parameters;
    // Starts true; hideAll clears it, and makeVisibleIncludingParents sets it when a descendant
    // changes.
    private boolean visible = true;

    public ExplorerParameterNodes getChildNodes() {
        // NONE hands out the shared empty collection instead of its own.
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

    public ExplorerParameterNode(ParameterNode parameterNode, LabelGenerator generator, boolean acceptNestedNone,
                                 RegionParameters additionalChildParameters) {
        Arguments.require.notNull(parameterNode);
        this.parameterNode = parameterNode;
        this.treeNode = new CheckBoxGroupTreeNode(this);
        // Child groups get acceptNestedNone false and no additional parameters; only this node's
        // own parameters use the caller's values.
        this.childNodes = new ExplorerParameterNodes(parameterNode.getChildNodes(), generator);
        this.parameters = ExplorerParameters.create(parameterNode.getParameters(), generator, acceptNestedNone, additionalChildParameters);
    }

    public void selectVisibleEnabled() {
        this.childNodes.selectVisibleEnabled();
        this.parameters.selectVisibleEnabled();
    }

    public void selectVisible() {
        childNodes.selectVisible();
        parameters.selectVisible();
    }

    public void select(Parameters parameters) {
        childNodes.select(parameters);
        this.parameters.select(parameters);
    }

    public String toString() {
        return parameterNode.getName();
    }

    public void sort(Comparator<ExplorerParameter> comparator) {
        childNodes.sort(comparator);
        parameters.sort(comparator);
    }

    // Rebuilds the children on every call: visible child groups first, recursively, then visible
    // parameters, each in the current sort order. The same treeNode instance is returned each
    // time.
    public DefaultMutableTreeNode getUpdatedSortedTreeNode() {
        treeNode.removeAllChildren();

        for (int i = 0, ii = childNodes.size(); i < ii; i++) {
            ExplorerParameterNode node = childNodes.get(i);
            if (node.visible)
                treeNode.add(node.getUpdatedSortedTreeNode());
        }

        for (int i = 0, ii = parameters.size(); i < ii; i++) {
            ExplorerParameter parameter = parameters.get(i);
            if (parameter.isVisible())
                treeNode.add(parameter.getTreeNode());
        }
        return treeNode;
    }

    // A HashSet merges parameters that appear in several groups, so the result has no duplicates.
    public Parameters getVisible() {
        Set<Parameter> set = new HashSet<Parameter>();
        childNodes.findVisibleParameters(set);
        parameters.findVisibleParameters(set);
        return ParameterUtils.asList(set);
    }

    // Like getVisible, but only selected parameters, and only from visible child groups.
    public Parameters getSelection() {
        Set<Parameter> set = new HashSet<Parameter>();
        childNodes.findVisibleSelectedParameters(set);
        parameters.findVisibleSelectedParameters(set);
        return ParameterUtils.asList(set);
    }

    public void deselectAll() {
        parameters.deselectAll();
        childNodes.deselectAll();
    }

    public void hideAll() {
        visible = false;
        childNodes.hideAll();
        parameters.hideAll();
    }

    public void deselectInvisible() {
        childNodes.deselectInvisible();
        parameters.deselectInvisible();
    }

    public boolean makeVisibleIncludingParents(long[] keyGoupIds) {
        // The non-short-circuit | makes sure the parameters are updated even when a child group
        // already reported a change.
        boolean changed = childNodes.makeVisibleIncludingParents(keyGoupIds) | parameters.makeVisible(keyGoupIds);
        if (changed)
            visible = true;
        return changed;
    }

    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos infos, int index) {
        // The sentinel never becomes visible.
        if (this == NONE)
            return false;
        boolean changed = childNodes.makeVisibleIncludingParents(infos, index) | parameters.makeVisible(infos, index);
        if (changed)
            visible = true;
        return changed;
    }

    // Enabled when any descendant group or parameter is enabled; an empty node is not enabled.
    public boolean isEnabled() {
        return childNodes.isAnyEnabled() || parameters.isAnyEnabled();
    }

    public void forEach(Consumer<ExplorerParameter> consumer) {
        parameters.forEach(consumer);
        childNodes.forEach(consumer);
    }

    public long getMemorySize() {
        // NONE counts as 0 because it is shared; other nodes add their shallow size to both
        // collections.
        return this == NONE ? 0 : clasz.getShallowMemorySize() + childNodes.getMemorySize() + parameters.getMemorySize();
    }
}
