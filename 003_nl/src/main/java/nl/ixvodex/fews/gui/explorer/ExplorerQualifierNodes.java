/*
 * Holds the fixed array of child node wrappers for one explorer node, built once from a qualifier
 * node list, and passes most calls on to each child in array order. find, isAnyEnabled,
 * isAnyGroupAvailable and the summing checks consider only visible children. The enabled and
 * selected qualifier counts include hidden children.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierNode;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.UnmodifiableList;

public class ExplorerQualifierNodes implements MemorySizeProvider
{
	public static final Clasz<ExplorerQualifierNodes> clasz = Clasz.get(ExplorerQualifierNodes.class);

	private final ExplorerQualifierNode[] array;

	public ExplorerQualifierNodes(
		QualifierNodes qualifierNodes,
		LabelGenerator labelGenerator, 
		Set<QualifierGroup> summedQualifierGroups)
	{
		// Each child is created unselected with null region qualifiers and gets the same summed
		// group set argument, which each child in turn passes to its own children.
		array = ExplorerQualifierNode.clasz.newArrayFromMapped(
			(UnmodifiableList<QualifierNode>)qualifierNodes, 
			node -> new ExplorerQualifierNode(
				node, 
				labelGenerator, 
				summedQualifierGroups, 
				false,
				null));
	}

	public int size()
	{
		return array.length;
	}

	public ExplorerQualifierNode get(int index)
	{
		return array[index];
	}

	void find(Set<Qualifier> found, boolean selectedOnly, boolean visibleOnly) 
	{
		// A hidden child is skipped together with its whole subtree, whatever the flags say.
		for(ExplorerQualifierNode qualifierNode : array)
			if(qualifierNode.isVisible())
			{
				qualifierNode.getQualifiers().find(found, selectedOnly, visibleOnly);
				qualifierNode.getChildNodes().find(found, selectedOnly, visibleOnly);	
			}
	}
	
	void findSelectedSummedQualifierGroups(Set<QualifierGroup> found)
	{
		for(ExplorerQualifierNode qualifierNode : array)
			qualifierNode.findSelectedSummedQualifierNodes(found);
	}

	public void forEach(Consumer<ExplorerQualifier> action)
	{
		for(ExplorerQualifierNode node : array) node.forEach(action);
	}

	public void forEachWhere(final Predicate<ExplorerQualifier> predicate, final Consumer<ExplorerQualifier> action)
	{
		for(ExplorerQualifierNode node : array) node.forEachWhere(predicate, action);
	}

	public void deselectAll()
	{
		for(ExplorerQualifierNode node : array) node.deselectAll();
	}

	public void hideAll()
	{
		for(ExplorerQualifierNode node : array) node.hideAll();
	}

	public void deselectInvisible()
	{
		for(ExplorerQualifierNode node : array) node.deselectInvisible();
	}

	public void select(Qualifiers qualifierList)
	{
		for(ExplorerQualifierNode node : array) node.select(qualifierList);
	}

	public boolean makeVisibleIncludingParents(long[] expandedQualifierIds)
	{
		boolean changed = false;
		// Uses |= so every child is visited even after one reports a change; a short-circuiting
		// operator would leave later children hidden.
		for(ExplorerQualifierNode node : array) changed |= node.makeVisibleIncludingParents(expandedQualifierIds);
		return changed;
	}

	public boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos, int step)
	{
		boolean changed = false;
		for(ExplorerQualifierNode node : array) changed |= node.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, step);
		return changed;
	}

	public void sort(Comparator<ExplorerQualifier> treeQualifierCmp)
	{
		for(ExplorerQualifierNode node : array) node.sort(treeQualifierCmp);
	}

	public void selectVisibleEnabled()
	{
		for(ExplorerQualifierNode node : array) node.selectVisibleEnabled();
	}

	public void selectVisible()
	{
		for(ExplorerQualifierNode node : array) node.selectVisible();
	}

	public boolean isAnyEnabled()
	{
		// An empty array gives false. An enabled child counts only when it is also visible.
		if(array.length == 0) return false;
		for(ExplorerQualifierNode node : array)
			if(node.isVisible() && node.isEnabled())
				return true;
		return false;
	}

	public int getEnableQualifierCount()
	{
		// Hidden children are included, since visibility is not checked here.
		if(array.length == 0) return 0;
		int count = 0;
		for(ExplorerQualifierNode node : array)
			count += node.getEnabledQualifierCount();
		return count;
	}

	public int getSelectedQualifierCount()
	{
		if(array.length == 0) return 0;
		int count = 0;
		for(ExplorerQualifierNode node : array)
			count += node.getSelectedQualifierCount();
		return count;
	}

	public int getVisibleQualifierCount()
	{
		if(array.length == 0) return 0;
		int count = 0;
		for(ExplorerQualifierNode node : array)
			count += node.getVisibleQualifierCount();
		return count;
	}

	public void hideSingleChildNodes()
	{
		for(ExplorerQualifierNode node : array)
			node.hideSingleChildNodes();
	}

	public void setSumEnabledForAllForAllQualifierGroups(boolean sum)
	{
		for(ExplorerQualifierNode node : array)
			if(node.isVisible()) node.setSumEnabledForAllQualifierGroups(sum);
	}

	public boolean isSumEnabledForAllQualifierGroups()
	{
		// True for an empty array or when every child is hidden. ExplorerQualifierNode then also
		// requires isAnyGroupAvailable before it reports summing as enabled.
		for(ExplorerQualifierNode node : array)
			if(node.isVisible() && !node.isSumEnabledForAllQualifierGroups()) return false;
		return true;
	}

	public long getMemorySize()
	{
		// Shallow size of this holder plus whatever MemorySizeUtils reports for the child array.
		return clasz.getShallowMemorySize()+
		       MemorySizeUtils.sizeOf(array);
	}

	public boolean isAnyGroupAvailable()
	{
		// Only visible children can report an available group.
		for(ExplorerQualifierNode node : array)
			if(node.isVisible() && node.isAnyGroupAvailable())
				return true;
		return false;
	}
}
