/*
 * Wraps one qualifier hierarchy node for the explorer tree. The constructor recursively builds
 * wrappers for the child nodes and for the node's own qualifiers, and the node keeps a visible
 * flag and a set of summed qualifier groups. Most operations fan out to the child nodes and the
 * qualifiers, so selection, visibility, counting and searching act on the whole subtree.
 * makeVisibleIncludingParents raises visibility, hideSingleChildNodes can prune it, and
 * getUpdatedSortedTreeNode then rebuilds the Swing check-box subtree from what is visible. The
 * summed group set decides the node icon and which selected groups are reported as summed.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierNode;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableQualifierGroupList;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;

public class ExplorerQualifierNode implements Enabled, IconProvider, MemorySizeProvider, None
{
	public static final Clasz<ExplorerQualifierNode> clasz = Clasz.get(ExplorerQualifierNode.class);
	/**
	 * Sentinel built with an empty group set and null region qualifiers; isNone, getMemorySize and
	 * the aggregated makeVisibleIncludingParents overload compare against it by identity.
	 */
	public static final ExplorerQualifierNode NONE = new ExplorerQualifierNode(QualifierNode.NONE, LabelGenerator.DEFAULT, Collections.<QualifierGroup>emptySet(), false, null);
	private final Icon summationIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif");

	private final QualifierNode qualifierNode;
	private final CheckBoxGroupTreeNode treeNode;
	private final ExplorerQualifierNodes childNodes;
	private final ExplorerQualifiers qualifiers;
	/**
	 * Starts hidden. Only makeVisibleIncludingParents sets it to true, and hideAll or
	 * hideSingleChildNodes clear it. A hidden node is skipped by tree building and by find, and it
	 * reports zero visible qualifiers.
	 */
	private boolean visible = false;
	private final Set<QualifierGroup> summedQualifierGroups;

	public ExplorerQualifierNodes getChildNodes()
	{
		return childNodes;
	}

	public ExplorerQualifiers getQualifiers()
	{
		return qualifiers;
	}

	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }

	ExplorerQualifierNode(
		QualifierNode qualifierNode,
		LabelGenerator labelGenerator,
		Set<QualifierGroup> summedQualifierGroups,
		boolean selected,
		RegionQualifiers regionQualifiers)
	{
		Arguments.require.notNull(qualifierNode);

		this.qualifierNode = qualifierNode;
		this.treeNode = new CheckBoxGroupTreeNode(this);

		// Children get the same label generator and summed group set argument, and are created
		// unselected with null region qualifiers (see ExplorerQualifierNodes).
		childNodes = new ExplorerQualifierNodes(qualifierNode.getChildNodes(), labelGenerator, summedQualifierGroups);
		qualifiers = ExplorerQualifiers.create(
			qualifierNode.getQualifiers(),
			ExplorerQualifier.NONE,
			labelGenerator,
			selected,
			regionQualifiers);
		this.summedQualifierGroups = ObjectUtils.unsafe(summedQualifierGroups);
	}

	void selectVisibleEnabled() {
		childNodes.selectVisibleEnabled();
		qualifiers.selectVisibleEnabled();
	}

	void selectVisible() {
		childNodes.selectVisible();
		qualifiers.selectVisible();
	}

	public void select(Qualifiers qualifiers) {
		childNodes.select(qualifiers);
		this.qualifiers.select(qualifiers);
	}
	
	int getEnabledQualifierCount()
	{
		// The child count includes hidden child nodes, because ExplorerQualifierNodes does not
		// check visibility when summing enabled counts.
		return qualifiers.getEnabledCount() + childNodes.getEnableQualifierCount();
	}
	
	int getSelectedQualifierCount()
	{
		return qualifiers.getSelectedCount() + childNodes.getSelectedQualifierCount();
	}

	@Override
	public String toString()
	{
		return qualifierNode.getName();
	}

	public void sort(Comparator<ExplorerQualifier> treeQualifierCmp)
	{
		childNodes.sort(treeQualifierCmp);
		qualifiers.sort(treeQualifierCmp);
	}

	DefaultMutableTreeNode getUpdatedSortedTreeNode()
	{
		// Clearing first keeps repeated calls from adding duplicates. Visible child nodes, each
		// rebuilt recursively, go before visible qualifiers, and each group keeps the order left
		// by the last sort.
		treeNode.removeAllChildren();
		for(int i = 0, n = childNodes.size(); i != n; ++i)
		{
			ExplorerQualifierNode child = childNodes.get(i);
			if(child.visible)
				this.treeNode.add(child.getUpdatedSortedTreeNode());
		}
		for(int i = 0, n = qualifiers.size(); i != n; ++i)
		{
			ExplorerQualifier qualifier = qualifiers.get(i);
			if(qualifier.isVisible())
				this.treeNode.add(qualifier);
		}
		return treeNode;
	}

	public Qualifiers getVisible() 
	{
		// The HashSet drops qualifiers reached twice, so the result does not follow tree order.
		// Both find flags are passed as true, and hidden child nodes are skipped with their whole
		// subtree.
		Set<Qualifier> found = new HashSet<Qualifier>(); 
		childNodes.find(found, true, true);
		qualifiers.find(found, true, true);
		return QualifierUtils.asList(found);
	}

	public Qualifiers getSelection() 
	{
		Set<Qualifier> found = new HashSet<Qualifier>(); 
		// Same walk as getVisible but with both flags false; only visible child nodes are still
		// descended into.
		childNodes.find(found, false, false);
		qualifiers.find(found, false, false);
		return QualifierUtils.asList(found);
	}
	
	QualifierGroups getSelectedSummedQualifierGroups()
	{
		Set<QualifierGroup> found = new HashSet<QualifierGroup>();
		findSelectedSummedQualifierNodes(found);
		// An empty result yields the QualifierGroups.NONE constant rather than a new empty list.
		if(found.isEmpty()) return QualifierGroups.NONE;
		return new UnmodifiableQualifierGroupList(QualifierGroup.clasz.newArrayFrom(found));
	}

	void findSelectedSummedQualifierNodes(Set<QualifierGroup> found)
	{
		childNodes.findSelectedSummedQualifierGroups(found);
		qualifiers.findSummedQualifierGroups(summedQualifierGroups, found);
	}
	
	Qualifiers getSelectionIncludingChildrenFromSelectedParents()
	{
		Set<Qualifier> found = new HashSet<Qualifier>(); 
		// selectedOnly is true and visibleOnly is false, unlike both getVisible and getSelection.
		childNodes.find(found, true, false);
		qualifiers.find(found, true, false);
		return QualifierUtils.asList(found);
	}

	public void forEach(Consumer<ExplorerQualifier> consumer)
	{
		qualifiers.forEach(consumer);
		childNodes.forEach(consumer);
	}
	
	public void forEachWhere(final Predicate<ExplorerQualifier> predicate, final Consumer<ExplorerQualifier> action)
	{
		qualifiers.forEachWhere(predicate, action);
		childNodes.forEachWhere(predicate, action);
	}

	public void deselectAll()
	{
		qualifiers.deselectAll();
		childNodes.deselectAll();
	}

	public void hideAll()
	{
		visible = false;
		childNodes.hideAll();
		qualifiers.hideAll();
	}

	public void deselectInvisible()
	{
		childNodes.deselectInvisible();
		qualifiers.deselectInvisible();
	}

	boolean makeVisibleIncludingParents(long[] expandedQualifierIds)
	{
		boolean changedChild = false;
		// Uses |= rather than || so that qualifiers are still visited after the children report a
		// change. Visibility only ever turns on here, so a node becomes shown when anything below
		// it changed.
		changedChild |= childNodes.makeVisibleIncludingParents(expandedQualifierIds);
		changedChild |= qualifiers.makeVisibleIncludingParents(expandedQualifierIds);
		if(changedChild) visible = true;
		return changedChild;
	}

	boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos, int n)
	{
		// The sentinel never becomes visible through this overload.
		if(this == NONE) return false;
		boolean changedChild = false;
		changedChild |= childNodes.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, n);
		changedChild |= qualifiers.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, n);
		if(changedChild) visible = true;
		return changedChild;
	}

	public boolean isEnabled() 
	{
		// The child check counts only visible child nodes that are enabled.
		if(childNodes.isAnyEnabled()) return true;
		return qualifiers.isAnyEnabled();
	}

	void hideSingleChildNodes()
	{
		// Children are pruned first, so their visibility is settled before this node's visible
		// count is taken. Example: a visible node with one visible qualifier and nothing selected
		// below ends up hidden, while the same node with that qualifier selected stays visible.
		childNodes.hideSingleChildNodes();
		if(getVisibleQualifierCount() > 1) return;
		if(childNodes.getSelectedQualifierCount() > 0) return;
		if(qualifiers.getSelectedCount() > 0) return;
		visible = false;
	}

	int getVisibleQualifierCount()
	{
		if(!visible) return 0;
		return childNodes.getVisibleQualifierCount()+qualifiers.getVisibleCount();
	}

	boolean isSumEnabledForAllQualifierGroups()
	{
		if(!childNodes.isSumEnabledForAllQualifierGroups()) return false;
		for(int i = 0, n = qualifiers.size(); i != n; ++i)
		{
			ExplorerQualifier qualifier = qualifiers.get(i);
			if(!qualifier.isVisible()) continue;
			QualifierGroup group = qualifier.getQualifier().getGroup();
			// Ungrouped qualifiers never block the result; any grouped visible qualifier whose
			// group is not summed does.
			if(group != QualifierGroup.NONE && !summedQualifierGroups.contains(group)) return false;
		}
		// Requires at least one grouped visible qualifier, so a node with only ungrouped
		// qualifiers returns false and keeps the default icon.
		return isAnyGroupAvailable();
	}

	public boolean isAnyGroupAvailable()
	{
		if(childNodes.isAnyGroupAvailable()) return true;
		for(int i = 0, n = qualifiers.size(); i != n; ++i)
		{
			ExplorerQualifier qualifier = qualifiers.get(i);
			if(qualifier.isVisible() && qualifier.getQualifier().getGroup() != QualifierGroup.NONE) return true;
		}
		return false;
	}

	void setSumEnabledForAllQualifierGroups(boolean enable)
	{
		childNodes.setSumEnabledForAllForAllQualifierGroups(enable);
		for(int i = 0, n = qualifiers.size(); i != n; ++i)
		{
			ExplorerQualifier qualifier = qualifiers.get(i);
			// Hidden qualifiers leave the set untouched, and the children only change their
			// visible nodes.
			if(!qualifier.isVisible()) continue;
			QualifierGroup group = qualifier.getQualifier().getGroup();
			if(group != QualifierGroup.NONE)
				if(enable) summedQualifierGroups.add(group);
				else summedQualifierGroups.remove(group);
		}
	}

	public Icon getIcon()
	{
		if(isSumEnabledForAllQualifierGroups()) return summationIcon;
		return CheckBoxTreeCellRenderer.USE_DEFAULT_ICON;
	}

	public long getMemorySize()
	{
		// The sentinel reports zero.
		if(this == NONE) return 0;
		return clasz.getShallowMemorySize()+
			childNodes.getMemorySize()+
			qualifiers.getMemorySize();
	}

	public String getSummedQualifierGroupsAsString()
	{
		// Group ids are joined with ';' in the set's iteration order.
		return TextUtils.join(Clasz.strings.newArrayFromMapped(summedQualifierGroups, group -> group.getId()), ';');
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
