/*
 * Holds a fixed array of ExplorerParameterNode built one per entry of a ParameterNodes, all
 * sharing one LabelGenerator. Each operation passes to every node in array order; nodes hold child
 * nodes and parameters, so calls recurse through the whole parameter tree. The find methods add
 * into a set owned by the caller, so results from several collections merge and duplicates
 * collapse. NONE is the empty collection and counts as zero in getMemorySize.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public class ExplorerParameterNodes implements MemorySizeProvider{
    public static final Clasz<ExplorerParameterNodes> clasz = Clasz.get(ExplorerParameterNodes.class);
    
    public static final ExplorerParameterNodes NONE = new ExplorerParameterNodes();

    private final ExplorerParameterNode[] array;

    /**
     * Index i of the input becomes index i here.
     */
    public ExplorerParameterNodes(final ParameterNodes parameterNodes, final LabelGenerator labelGenerator) {
        this.array = new ExplorerParameterNode[parameterNodes.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new ExplorerParameterNode(parameterNodes.get(i), labelGenerator);
    }

    public ExplorerParameterNodes() {
        this.array = ExplorerParameterNode.clasz.emptyArray();
    }

    public int  size() {
        return array.length;
    }

    public ExplorerParameterNode get(final int index) {
        return array[index];
    }

    /**
     * An invisible node is skipped with its whole subtree, child nodes and parameters alike.
     */
    public void findVisibleSelectedParameters(final Set<Parameter> parameters) {
        for (ExplorerParameterNode explorerParameterNode : array) {
            if(!explorerParameterNode.isVisible()) continue;
            explorerParameterNode.getChildNodes().findVisibleSelectedParameters(parameters);
            explorerParameterNode.getParameters().findVisibleSelectedParameters(parameters);
        }
    }

    /**
     * No visibility check at this level; every node's child nodes and parameters are searched.
     */
    public void findVisibleParameters(final Set<Parameter> parameters) {
        for (ExplorerParameterNode explorerParameterNode : array) {
            explorerParameterNode.getChildNodes().findVisibleParameters(parameters);
            explorerParameterNode.getParameters().findVisibleParameters(parameters);
        }
    }

    public void forEach(final Consumer<ExplorerParameter> consumer) {
        for (ExplorerParameterNode explorerParameterNode : array) explorerParameterNode.forEach(consumer);
    }

    public void deselectAll() {
        for (ExplorerParameterNode explorerParameterNode : array) explorerParameterNode.deselectAll();
    }


    public void hideAll() {
        for (ExplorerParameterNode explorerParameterNode : array) explorerParameterNode.hideAll();
    }

    public void deselectInvisible() {
        for (ExplorerParameterNode explorerParameterNode : array) explorerParameterNode.deselectInvisible();
    }

    public void select(final Parameters parameters) {
        for (ExplorerParameterNode explorerParameterNode : array) explorerParameterNode.select(parameters);
    }

    /**
     * Uses |= rather than ||, so every node is processed even after one reports a change; the
     * result is true if any node changed.
     */
    public boolean makeVisibleIncludingParents(final long[] parameterGroupPks) {
        boolean changed = false;
        for (ExplorerParameterNode explorerParameterNode : array)
            changed |=explorerParameterNode.makeVisibleIncludingParents(parameterGroupPks);
        return changed;
    }

    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos, int filterIndicator) {
        boolean changed = false;
        for (ExplorerParameterNode node : array)
            changed |=node.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, filterIndicator);
        return changed;
    }

    /**
     * Sorts inside each node; the order of this array stays the same.
     */
    public void sort(Comparator<ExplorerParameter> comparator) {
        for (ExplorerParameterNode node : array)
            node.sort(comparator);
    }

    public void selectVisibleEnabled() {
        for (ExplorerParameterNode node: array)
            node.selectVisibleEnabled();
    }

    public void selectVisible() {
        for (ExplorerParameterNode node : array)
            node.selectVisible();
    }

    /**
     * False for an empty collection; otherwise true as soon as one node is enabled.
     */
    public boolean isAnyEnabled() {
        if(array.length == 0) return false;
        for(ExplorerParameterNode node : array)
            if(node.isEnabled()) return true;
        return false;
    }

    public long getMemorySize() {
        // Own shallow size plus the sizes of all the nodes.
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf((MemorySizeProvider[]) array);
    }
}
