/*
 * Wraps a region QualifierNode as one node of a checkbox tree. The constructor builds the child
 * node and qualifier wrappers once; selection, visibility, sorting, counting and lookups then
 * recurse through them. A visible flag is raised by makeVisibleIncludingParents and cleared by
 * hideAll or hideSingleChildNodes, and getUpdatedSortedTreeNode rebuilds the Swing subtree from
 * visible members only. Summation is tracked as a set of qualifier groups, also passed to the
 * child collection, which the sum methods query and change and getIcon reflects.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierNode;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableQualifierGroupList;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;

public class ExplorerQualifierNode implements Enabled, IconProvider, MemorySizeProvider {

	public static final Clasz<ExplorerQualifierNode> clasz = Clasz.get(ExplorerQualifierNode.class);
	/**
	 * Sentinel node built on QualifierNode.NONE with an immutable empty group set; the data group
	 * overload of makeVisibleIncludingParents and getMemorySize compare against it by identity.
	 */
	public static final ExplorerQualifierNode NONE = new ExplorerQualifierNode(QualifierNode.NONE, LabelGenerator.DEFAULT, Collections.emptySet(), false);

	/**
	 * Icon returned by getIcon when summation is on for every group in this subtree.
	 */
	static final Icon SUMMATION_ICON = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif");

	private final QualifierNode qualifierNode;
	private final CheckBoxGroupTreeNode treeNode;
	private final ExplorerQualifierNodes childNodes;
	private final ExplorerQualifiers qualifiers;
	/**
	 * Starts hidden; it becomes true through setVisible or when a filter matches something below
	 * this node.
	 */
	private boolean visible = false;

	/**
	 * Groups whose qualifiers are summed; setSumEnabledForAllQualifierGroups adds and removes
	 * entries.
	 */
	private final Set<QualifierGroup> summedQualifierGroups;

	public ExplorerQualifierNodes getChildNodes() {
		return childNodes;
	}

	public ExplorerQualifiers getQualifiers() {
		return qualifiers;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	ExplorerQualifierNode(
			final QualifierNode qualifierNode,
			final LabelGenerator labelGenerator,
			final Set<QualifierGroup> summedQualifierGroups,
			final boolean includeHiddenModuleQualifiers
	) {
		Arguments.require.notNull(qualifierNode);

		this.qualifierNode = qualifierNode;
		// The tree node holds this wrapper as its user object; getUpdatedSortedTreeNode rebuilds
		// its children.
		this.treeNode = new CheckBoxGroupTreeNode(this);
		this.childNodes = new ExplorerQualifierNodes(qualifierNode.getChildNodes(), labelGenerator, summedQualifierGroups);
		this.qualifiers = ExplorerQualifiers.create(qualifierNode.getQualifiers(), ExplorerQualifier.NONE, labelGenerator, includeHiddenModuleQualifiers);
		this.summedQualifierGroups = summedQualifierGroups;
	}

	void selectVisibleEnabled() {
		childNodes.selectVisibleEnabled();
		qualifiers.selectVisibleEnabled();
	}

	void selectVisible() {
		childNodes.selectVisible();
		qualifiers.selectVisible();
	}

	public void select(final Qualifiers qualifiers) {
		childNodes.select(qualifiers);
		this.qualifiers.select(qualifiers);
	}

	int getEnabledQualifierCount() {
		// Counts recurse: this node's enabled qualifiers plus those of every child subtree.
		return qualifiers.getEnabledCount() + childNodes.getEnableQualifierCount();
	}

	int getSelectedQualifierCount() {
		return qualifiers.getSelectedCount() + childNodes.getSelectedQualifierCount();
	}

	@Override public String toString() {
		return qualifierNode.getName();
	}

	public void sort(final Comparator<ExplorerQualifier> comparator) {
		childNodes.sort(comparator);
		qualifiers.sort(comparator);
	}

	DefaultMutableTreeNode getUpdatedSortedTreeNode() {
		// Old children are removed first so that repeated calls do not stack duplicates; child
		// nodes go in before qualifiers, each in its current sorted order.
		treeNode.removeAllChildren();
		for (int i = 0, size = childNodes.size(); i < size; i++) {
			final ExplorerQualifierNode child = childNodes.get(i);
			// A hidden child node drops its whole subtree, even if qualifiers inside it are
			// visible.
			if (!child.visible) continue;
			treeNode.add(child.getUpdatedSortedTreeNode());
		}
		for (int i = 0, size = qualifiers.size(); i < size; i++) {
			final ExplorerQualifier qualifier = qualifiers.get(i);
			if (!qualifier.isVisible()) continue;
			treeNode.add(qualifier.getTreeNode());
		}
		return treeNode;
	}

	public Qualifiers getVisible() {
		// Raw set filled by find from this node and all descendants; a HashSet drops a qualifier
		// reached twice, and its iteration order is not defined.
		final Set qualifiers = new HashSet<>();
		childNodes.find(qualifiers, true, true);
		this.qualifiers.find(qualifiers, true, true);
		return QualifierUtils.asList(qualifiers);
	}

	/**
	 * getVisible, getSelection and getSelectionIncludingChildrenFromSelectedParents differ only in
	 * the two flags passed to find.
	 */
	public Qualifiers getSelection() {
		final Set qualifiers = new HashSet<>();
		childNodes.find(qualifiers, false, false);
		this.qualifiers.find(qualifiers, false, false);
		return QualifierUtils.asList(qualifiers);
	}

	QualifierGroups getSelectedSummedQualifierGroups() {
		final Set<QualifierGroup> result = new HashSet<>();
		findSelectedSummedQualifierNodes(result);
		// An empty result yields the shared QualifierGroups.NONE instead of a new empty list.
		return result.isEmpty() ? QualifierGroups.NONE :
				new UnmodifiableQualifierGroupList(QualifierGroup.clasz.newArrayFrom(result));
	}

	void findSelectedSummedQualifierNodes(final Set<QualifierGroup> result) {
		childNodes.findSelectedSummedQualifierGroups(result);
		// Children add their groups first; this node adds groups of its own qualifiers that are in
		// summedQualifierGroups.
		qualifiers.findSummedQualifierGroups(summedQualifierGroups, result);
	}

	Qualifiers getSelectionIncludingChildrenFromSelectedParents() {
		final Set qualifiers = new HashSet<>();
		childNodes.find(qualifiers, true, false);
		this.qualifiers.find(qualifiers, true, false);
		return QualifierUtils.asList(qualifiers);
	}

	public void forEach(Consumer<ExplorerQualifier> consumer) {
		qualifiers.forEach(consumer);
		childNodes.forEach(consumer);
	}

	public void deselectAll() {
		qualifiers.deselectAll();
		childNodes.deselectAll();
	}

	public void hideAll() {
		visible = false;
		childNodes.hideAll();
		qualifiers.hideAll();
	}

	public void deselectInvisible() {
		childNodes.deselectInvisible();
		qualifiers.deselectInvisible();
	}

	boolean makeVisibleIncludingParents(final long[] folderFilter) {
		// Non-short-circuit | so the qualifiers are updated even when the child nodes already
		// reported a change; with || they would be skipped.
		final boolean modified = childNodes.makeVisibleIncludingParents(folderFilter) |
				qualifiers.makeVisibleIncludingParents(folderFilter);
		if (modified) {
			// Visibility is only raised here, so each ancestor of a match becomes visible; hiding
			// is left to hideAll.
			visible = true;
		}
		return modified;
	}

	boolean makeVisibleIncludingParents(final AggregatedTimeSeriesInfos dataGroup, final int dataGroupIndex) {
		// The sentinel never becomes visible.
		if (this == NONE) {
			return false;
		}
		final boolean modified = childNodes.makeVisibleIncludingParents(dataGroup, dataGroupIndex) |
				qualifiers.makeVisibleIncludingParents(dataGroup, dataGroupIndex);
		if (modified) {
			visible = true;
		}
		return modified;
	}

	public boolean isEnabled() {
		if (childNodes.isAnyEnabled()) {
			return true;
		} else if (qualifiers.isAnyEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Children are trimmed first so their visibility is settled before counting. A node with at
	 * most one visible qualifier and nothing selected is hidden, e.g. one visible, unselected
	 * qualifier makes the count 1 and hides the node.
	 */
	void hideSingleChildNodes() {
		childNodes.hideSingleChildNodes();
		if (getVisibleQualifierCount() > 1) return;
		if (childNodes.getSelectedQualifierCount() > 0) return;
		if (qualifiers.getSelectedCount() > 0) return;
		visible = false;
	}

	int getVisibleQualifierCount() {
		if (!visible) return 0;
		return childNodes.getVisibleQualifierCount() + qualifiers.getVisibleCount();
	}

	/**
	 * True only if every visible, grouped qualifier here and below has its group in the set and at
	 * least one such qualifier exists; qualifiers in QualifierGroup.NONE are ignored.
	 */
	boolean isSumEnabledForAllQualifierGroups() {
		if (!childNodes.isSumEnabledForAllQualifierGroups()) return false;
		for (int i = 0, size = qualifiers.size(); i < size; i++) {
			final ExplorerQualifier qualifier = qualifiers.get(i);
			if (!qualifier.isVisible()) continue;
			final QualifierGroup group = qualifier.getQualifier().getGroup();
			if (group == QualifierGroup.NONE) continue;
			if (!summedQualifierGroups.contains(group)) return false;
		}
		return isAnyGroupAvailable();
	}

	public boolean isAnyGroupAvailable() {
		if (childNodes.isAnyGroupAvailable()) return true;
		for (int i = 0, size = qualifiers.size(); i < size; i++) {
			final ExplorerQualifier qualifier = qualifiers.get(i);
			if (!qualifier.isVisible()) continue;
			final QualifierGroup group = qualifier.getQualifier().getGroup();
			if (group != QualifierGroup.NONE) return true;
		}
		return false;
	}

	/**
	 * The set is keyed by group, so adding or removing a group also affects hidden qualifiers of
	 * that group.
	 */
	void setSumEnabledForAllQualifierGroups(final boolean value) {
		childNodes.setSumEnabledForAllForAllQualifierGroups(value);
		for (int i = 0, size = qualifiers.size(); i < size; i++) {
			final ExplorerQualifier qualifier = qualifiers.get(i);
			if (!qualifier.isVisible()) continue;
			final QualifierGroup group = qualifier.getQualifier().getGroup();
			if (group == QualifierGroup.NONE) continue;
			if (value) {
				summedQualifierGroups.add(group);
			} else {
				summedQualifierGroups.remove(group);
			}
		}
	}

	@Override public Icon getIcon() {
		if (isSumEnabledForAllQualifierGroups()) return ExplorerQualifierNode.SUMMATION_ICON;
		return CheckBoxTreeCellRenderer.USE_DEFAULT_ICON;
	}

	@Override public long getMemorySize() {
		// The sentinel reports zero.
		if (this == NONE) return 0;
		return clasz.getShallowMemorySize() + childNodes.getMemorySize() + qualifiers.getMemorySize();
	}

	public String getSummedQualifierGroupsAsString() {
		// Group ids joined by ';', e.g. groups with ids a and b give "a;b" in set iteration order.
		return TextUtils.join(Clasz.strings.newArrayFromMapped(summedQualifierGroups, (group)->((QualifierGroup) group).getId()), ';');
	}
}
