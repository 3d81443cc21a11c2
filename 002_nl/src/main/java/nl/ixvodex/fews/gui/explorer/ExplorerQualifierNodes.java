/*
 * Holds a fixed array of explorer nodes, one per configured child node, and fans each operation
 * out to every element, combining booleans with or and counts by summing. find, isAnyEnabled,
 * setSumEnabledForAllForAllQualifierGroups, isSumEnabledForAllQualifierGroups and
 * isAnyGroupAvailable skip hidden nodes, while select, deselect, sort, hide and the counting
 * methods visit every node. Recursion runs back through ExplorerQualifierNode, which calls into
 * its own instance of this class for its children.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public class ExplorerQualifierNodes implements MemorySizeProvider {

    public static final Clasz<ExplorerQualifierNodes> clasz = Clasz.get(ExplorerQualifierNodes[]::new);
    private final ExplorerQualifierNode[] array;

    /**
     * Every child gets the same label generator and the same summed-group set instance, and is
     * created with enableAll false.
     */
    public ExplorerQualifierNodes(QualifierNodes qualifierNodes, LabelGenerator labelGenerator, Set<QualifierGroup> summedQualifierGroups) {
        array = new ExplorerQualifierNode[qualifierNodes.size()];
        for(int i = 0; i < array.length; ++i)
            array[i] = new ExplorerQualifierNode(qualifierNodes.get(i), labelGenerator, summedQualifierGroups, false);
    }

    public int size() {
        return array.length;
    }

    public ExplorerQualifierNode get_2(int index) {
        return array[index];
    }

    /**
     * A hidden node is skipped together with its whole subtree; a visible node adds its own
     * qualifiers and then recurses into its children.
     */
    void find(Set<Qualifier> qualifiers, boolean selectedOnly, boolean visibleOnly) {
        for(ExplorerQualifierNode qualifierNode : array)
            if (qualifierNode.isVisible()) {
                qualifierNode.getQualifiers().find(qualifiers, selectedOnly, visibleOnly);
                qualifierNode.getChildNodes().find(qualifiers, selectedOnly, visibleOnly);
            }
    }

    /**
     * No visibility check here, so groups from hidden nodes can still be collected.
     */
    void findSelectedSummedQualifierGroups(Set<QualifierGroup> qualifierGroups) {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.findSelectedSummedQualifierNodes(qualifierGroups);
    }

    public void forEach(Consumer<ExplorerQualifier> action) {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.forEach(action);
    }

    public void deselectAll() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.deselectAll();
    }

    public void hideAll() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.hideAll();
    }

    public void deselectInvisible() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.deselectInvisible();
    }

    public void select(Qualifiers qualifiers) {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.select(qualifiers);
    }

    /**
     * Uses |= so every node is updated even after one has reported a change.
     */
    public boolean makeVisibleIncludingParents(long[] locationIdIntIds) {
        boolean change = false;
        for(ExplorerQualifierNode qualifierNode : array)
            change |= qualifierNode.makeVisibleIncludingParents(locationIdIntIds);
        return change;
    }

    /**
     * Same as the location variant: every node is visited and any change makes the result true.
     */
    public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos infos, int infoIndex) {
        boolean change = false;
        for(ExplorerQualifierNode qualifierNode : array)
            change |= qualifierNode.makeVisibleIncludingParents(infos, infoIndex);
        return change;
    }

    public void sort(Comparator<ExplorerQualifier> comparator) {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.sort(comparator);
    }

    public void selectVisibleEnabled() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.selectVisibleEnabled();
    }

    public void selectVisible() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.selectVisible();
    }

    /**
     * A node counts only when it is both visible and enabled.
     */
    public boolean isAnyEnabled() {
        if(array.length==0)
            return false;
        for(ExplorerQualifierNode qualifierNode : array)
            if (qualifierNode.isVisible() && qualifierNode.isEnabled())
                return true;
        return false;
    }

    /**
     * Sums over all nodes, hidden ones included.
     */
    public int getEnableQualifierCount() {
        if(array.length==0)
            return 0;
        int count = 0;
        for(ExplorerQualifierNode qualifierNode : array)
            count += qualifierNode.getEnabledQualifierCount();
        return count;
    }

    public int getSelectedQualifierCount() {
        if(array.length==0)
            return 0;
        int count = 0;
        for(ExplorerQualifierNode qualifierNode : array)
            count += qualifierNode.getSelectedQualifierCount();
        return count;
    }

    /**
     * Hidden nodes add zero through their own visibility check.
     */
    public int getVisibleQualifierCount() {
        if(array.length == 0)
            return 0;
        int count = 0;
        for(ExplorerQualifierNode qualifierNode : array)
            count += qualifierNode.getVisibleQualifierCount();
        return count;
    }

    public void hideSingleChildNodes() {
        for(ExplorerQualifierNode qualifierNode : array)
            qualifierNode.hideSingleChildNodes();
    }

    /**
     * Hidden nodes are skipped, so groups that occur only in them are neither added nor removed.
     */
    public void setSumEnabledForAllForAllQualifierGroups(boolean summationOn) {
        for(ExplorerQualifierNode qualifierNode : array)
            if (qualifierNode.isVisible())
                qualifierNode.setSumEnabledForAllQualifierGroups(summationOn);
    }

    /**
     * True when there are no nodes or none is visible; the caller then depends on
     * isAnyGroupAvailable to reject an empty result.
     */
    public boolean isSumEnabledForAllQualifierGroups() {
        for(ExplorerQualifierNode qualifierNode : array)
            if (qualifierNode.isVisible() && !qualifierNode.isSumEnabledForAllQualifierGroups())
                return false;
        return true;
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(array);
    }

    public boolean isAnyGroupAvailable() {
        for(ExplorerQualifierNode qualifierNode : array)
            if (qualifierNode.isVisible() && qualifierNode.isAnyGroupAvailable())
                return true;
        return false;
    }
}
