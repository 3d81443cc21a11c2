/*
 * Holds a fixed array of child ExplorerParameterNode groups, built in the order of a
 * ParameterNodes list, and sends each operation to every child. Through ExplorerParameterNode this
 * recursion covers the whole group tree depth-first. The no-argument constructor gives an empty
 * array and is used for NONE.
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

@SuppressWarnings({"UtilityClass", "FinalClass"})
public class ExplorerParameterNodes implements MemorySizeProvider {
    public static final Clasz<ExplorerParameterNodes> clasz = Clasz.get(ExplorerParameterNodes.class);
    public static final ExplorerParameterNodes NONE = new ExplorerParameterNodes();

    // Built once in the constructor and never resized.
    private final ExplorerParameterNode[] array;

    public ExplorerParameterNodes(ParameterNodes parameterNodes, LabelGenerator generator) {
        array = new ExplorerParameterNode[parameterNodes.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new ExplorerParameterNode(parameterNodes.get(i), generator, false, null);
    }

    public ExplorerParameterNodes() {
        array = ExplorerParameterNode.clasz.emptyArray();
    }

    public int size() {
        return array.length;
    }

    public ExplorerParameterNode get(int i) {
        return array[i];
    }

    // A hidden child is skipped together with its whole subtree.
    public void findVisibleSelectedParameters(Set<Parameter> set) {
        for (ExplorerParameterNode childNode : array) {
            if (childNode.isVisible()) {
                childNode.getChildNodes().findVisibleSelectedParameters(set);
                childNode.getParameters().findVisibleSelectedParameters(set);
            }
        }
    }

    // Unlike findVisibleSelectedParameters, this recurses into every child regardless of the
    // child's own visible flag.
    public void findVisibleParameters(Set<Parameter> set) {
        for (ExplorerParameterNode childNode : array) {
            childNode.getChildNodes().findVisibleParameters(set);
            childNode.getParameters().findVisibleParameters(set);
        }
    }

    public void forEach(Consumer<ExplorerParameter> consumer) {
        for (ExplorerParameterNode node : array)
            node.forEach(consumer);
    }

    public void deselectAll() {
        for (ExplorerParameterNode node : array)
            node.deselectAll();
    }

    public void hideAll() {
        for (ExplorerParameterNode node : array)
            node.hideAll();
    }

    public void deselectInvisible() {
        for (ExplorerParameterNode node : array)
            node.deselectInvisible();
    }

    public void select(Parameters parameters) {
        for (ExplorerParameterNode node : array)
            node.select(parameters);
    }

    public boolean makeVisibleIncludingParents(long[] keyGoupIds) {
        boolean changed = false;
        for (ExplorerParameterNode node : array)
            changed |= node.makeVisibleIncludingParents(keyGoupIds);
        return changed;
    }

    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos infos, int infoIndex) {
        boolean changed = false;
        for (ExplorerParameterNode node : array)
            changed |= node.makeVisibleIncludingParents(infos, infoIndex);
        return changed;
    }

    public void sort(Comparator<ExplorerParameter> comparator) {
        for (ExplorerParameterNode node : array)
            node.sort(comparator);
    }

    public void selectVisibleEnabled() {
        for (ExplorerParameterNode node : array)
            node.selectVisibleEnabled();
    }

    public void selectVisible() {
        for (ExplorerParameterNode node : array)
            node.selectVisible();
    }

    public boolean isAnyEnabled() {
        // An empty collection is never enabled; otherwise the first enabled child settles it.
        if (array.length == 0)
            return false;
        for (ExplorerParameterNode node : array)
            if (node.isEnabled())
                return true;
        return false;
    }

    public long getMemorySize() {
        // The shared NONE sentinel counts as 0; otherwise the shallow size plus the array.
        return this == NONE ? 0 : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array);
    }
}
