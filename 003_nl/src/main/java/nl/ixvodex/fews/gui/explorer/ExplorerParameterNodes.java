/*
 * Holds the child nodes of one parameter tree node as a fixed array of ExplorerParameterNode,
 * built one for one from a ParameterNodes list in the same order. Almost every method forwards the
 * call to each element in turn, which is how ExplorerParameterNode operations spread recursively
 * through the tree. The visibility methods combine the elements' results with |= so every node is
 * still visited, and the caller learns whether anything changed. NONE is an empty instance made by
 * the no-argument constructor, on which every loop does nothing.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;

public class ExplorerParameterNodes implements MemorySizeProvider, None {

    public static final Clasz<ExplorerParameterNodes> clasz = Clasz.get(ExplorerParameterNodes.class);
    public static final ExplorerParameterNodes NONE = new ExplorerParameterNodes();
    private final ExplorerParameterNode[] array;

    /**
     * Every child is created with readonly false and a null RegionParameters, so temporary region
     * parameters are never added below the level where the caller supplied them.
     */
    public ExplorerParameterNodes(ParameterNodes nodes, LabelGenerator labelGenerator) {
        array = new ExplorerParameterNode[nodes.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = new ExplorerParameterNode(nodes.get(i), labelGenerator, false, null);
        }
    }

    /**
     * Gives a zero-length array, so size is 0 and isAnyEnabled is false.
     */
    public ExplorerParameterNodes() {
        array = ExplorerParameterNode.clasz.emptyArray();
    }

    public int size() { return array.length; }

    public ExplorerParameterNode get(int i) { return array[i]; }

    /**
     * An invisible node is skipped together with its whole subtree; inside a visible node, only
     * parameters that are visible and selected are added.
     */
    public void findVisibleSelectedParameters(Set<Parameter> selectedParameters) {
        for (final ExplorerParameterNode node : array) {
            if (node.isVisible()) {
                node.getChildNodes().findVisibleSelectedParameters(selectedParameters);
                node.getParameters().findVisibleSelectedParameters(selectedParameters);
            }
        }
    }

    /**
     * Node visibility is not tested here: every node is descended into, and only each parameter's
     * own visibility decides what is added.
     */
    public void findVisibleParameters(Set<Parameter> visibleParameters) {
        for (final ExplorerParameterNode node : array) {
            node.getChildNodes().findVisibleParameters(visibleParameters);
            node.getParameters().findVisibleParameters(visibleParameters);
        }
    }

    public void forEach(final Consumer<ExplorerParameter> consumer) {
        for (final ExplorerParameterNode node : array) node.forEach(consumer);
    }

    public void forEachWhere(final Predicate<ExplorerParameter> predicate, final Consumer<ExplorerParameter> consumer) {
        for (final ExplorerParameterNode node : array) node.forEachWhere(predicate, consumer);
    }

    public void deselectAll() {
        for (final ExplorerParameterNode node : array) node.deselectAll();
    }

    public void hideAll() {
        for (final ExplorerParameterNode node : array) node.hideAll();
    }

    public void deselectInvisible() {
        for (final ExplorerParameterNode node : array) node.deselectInvisible();
    }

    public void select(final Parameters parameters) {
        for (final ExplorerParameterNode node : array) node.select(parameters);
    }

    public boolean makeVisibleIncludingParents(final long[] flags) {
        boolean visibilityChanged = false;
        // |= does not short-circuit, so every node is made visible where it matches, even after an
        // earlier node already returned true.
        for (final ExplorerParameterNode node : array) visibilityChanged |= node.makeVisibleIncludingParents(flags);
        return visibilityChanged;
    }

    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos aggregatedFlags, int flags) {
        boolean visibilityChanged = false;
        // Same traversal as the bit set overload, but each node tests the aggregated flags against
        // the given mask.
        for (final ExplorerParameterNode node : array) visibilityChanged |= node.makeVisibleIncludingParents(aggregatedFlags, flags);
        return visibilityChanged;
    }

    public void sort(Comparator<ExplorerParameter> comparator) {
        // Sorts the parameter lists inside each node; the order of the nodes in this array is left
        // unchanged.
        for (ExplorerParameterNode node : array) node.sort(comparator);
    }

    public void selectVisibleEnabled() {
        for (final ExplorerParameterNode node : array) node.selectVisibleEnabled();
    }

    public void selectVisible() {
        for (final ExplorerParameterNode node : array) node.selectVisible();
    }

    /**
     * Returns true at the first enabled node; an enabled node needs at least one visible enabled
     * parameter somewhere below it.
     */
    public boolean isAnyEnabled() {
        if (array.length == 0) return false;
        for (final ExplorerParameterNode node : array) {
            if (node.isEnabled()) return true;
        }
        return false;
    }

    @Override
    public long getMemorySize() {
        // NONE is shared and counted as zero; otherwise the shallow size plus the size reported
        // for the element array.
        return this == NONE ? 0L :
            clasz.getShallowMemorySize() +
            MemorySizeUtils.sizeOf(array);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
