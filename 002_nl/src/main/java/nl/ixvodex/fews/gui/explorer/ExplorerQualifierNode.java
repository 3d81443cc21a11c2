/*
 * Wraps one configured qualifier node as an entry of the explorer's checkbox tree, holding
 * explorer wrappers for its child nodes and for its own qualifiers and passing selection,
 * visibility, sorting and counting down to both, recursively. Visibility is a per-node flag that
 * makeVisibleIncludingParents raises when anything beneath it becomes visible, and
 * getUpdatedSortedTreeNode rebuilds the Swing subtree from visible entries only, so visibility and
 * sorting should be settled before rebuilding. The constructor hands one summed-group set to every
 * descendant, so summation toggled in any node is seen by the whole subtree, and getIcon reads
 * that set to choose the summation icon.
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
import nl.ixvodex.fews.system.data.config.region.Qualifier;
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

    public static final Clasz<ExplorerQualifierNode> clasz = Clasz.get(ExplorerQualifierNode[]::new);
    /**
     * Sentinel with an empty summed-group set; makeVisibleIncludingParents(infos, infoIndex) and
     * getMemorySize test identity against it.
     */
    public static final ExplorerQualifierNode NONE = new ExplorerQualifierNode(QualifierNode.NONE, LabelGenerator.DEFAULT, Collections.emptySet(), false);
    static final Icon SUMMATION_ICON = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif");

    private final QualifierNode qualifierNode;
    private final CheckBoxGroupTreeNode treeNode;
    private final ExplorerQualifierNodes childNodes;
    private final ExplorerQualifiers qualifiers;
    /**
     * Starts hidden, so a new node is left out of the rebuilt tree until something makes it
     * visible.
     */
    private boolean visible = false;
    /**
     * The same set instance is passed to every descendant, so an add or remove from any node is
     * seen by all of them.
     */
    private final Set<QualifierGroup> summedQualifierGroups ;


    public ExplorerQualifierNodes getChildNodes() {
        return childNodes;
    }

    public ExplorerQualifiers getQualifiers() {
        return qualifiers;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Builds the whole subtree eagerly; child nodes are always created with enableAll false, while
     * this node's own qualifiers use the given flag.
     */
    ExplorerQualifierNode(QualifierNode qualifierNode, LabelGenerator labelGenerator, Set<QualifierGroup> summedQualifierGroups, boolean enableAll) {
        Arguments.require.notNull(qualifierNode);
        this.qualifierNode = qualifierNode;
        this.treeNode = new CheckBoxGroupTreeNode(this);
        this.childNodes = new ExplorerQualifierNodes(qualifierNode.getChildNodes(), labelGenerator, summedQualifierGroups);
        this.qualifiers = ExplorerQualifiers.create(qualifierNode.getQualifiers(), ExplorerQualifier.NONE, labelGenerator, enableAll);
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

    public void select(Qualifiers qualifiers) {
        childNodes.select(qualifiers);
        this.qualifiers.select(qualifiers);
    }

    /**
     * Counts own and descendant qualifiers whether or not their nodes are visible.
     */
    int getEnabledQualifierCount() {
        return qualifiers.getEnabledCount() + childNodes.getEnableQualifierCount();
    }

    int getSelectedQualifierCount() {
        return qualifiers.getSelectedCount() + childNodes.getSelectedQualifierCount();
    }

    @Override
    public String toString() {
        return qualifierNode.getName();
    }

    public void sort(Comparator<ExplorerQualifier> comparator) {
        childNodes.sort(comparator);
        qualifiers.sort(comparator);
    }

    /**
     * Clears and refills the reused tree node: visible child nodes first, each rebuilt
     * recursively, then visible qualifiers, both in their current sorted order. A hidden child is
     * skipped together with its whole subtree.
     */
    DefaultMutableTreeNode getUpdatedSortedTreeNode() {
        treeNode.removeAllChildren();
        int nodeCount = childNodes.size();
        for(int i = 0; i < nodeCount; ++i) {
            ExplorerQualifierNode childNode = childNodes.get_2(i);
            if(childNode.visible)
                treeNode.add(childNode.getUpdatedSortedTreeNode());
        }
        int qualifierCount = qualifiers.size();
        for(int i = 0; i < qualifierCount; ++i) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if(qualifier.isVisible())
                treeNode.add(qualifier.getTreeNode());
        }
        return treeNode;
    }

    /**
     * Both find flags are passed as true; a HashSet removes duplicates, so the returned order
     * follows the set's iteration order, not the tree order. Hidden child nodes are skipped by
     * ExplorerQualifierNodes.find whatever the flags.
     */
    public Qualifiers getVisible() {
        final Set<Qualifier> qualifiers = new HashSet<Qualifier>();
        childNodes.find(qualifiers, true, true);
        this.qualifiers.find(qualifiers, true, true);
        return QualifierUtils.asList(qualifiers);
    }

    /**
     * Same collection as getVisible but with both flags false; hidden child nodes are still
     * skipped.
     */
    public Qualifiers getSelection() {
        final Set<Qualifier> qualifiers = new HashSet<Qualifier>();
        childNodes.find(qualifiers, false, false);
        this.qualifiers.find(qualifiers, false, false);
        return QualifierUtils.asList(qualifiers);
    }

    /**
     * Returns the shared QualifierGroups.NONE constant rather than a new empty list when nothing
     * is found.
     */
    QualifierGroups getSelectedSummedQualifierGroups() {
        Set<QualifierGroup> qualifierGroups = new HashSet<QualifierGroup>();
        findSelectedSummedQualifierNodes(qualifierGroups);
        if(qualifierGroups.isEmpty()) {
            return QualifierGroups.NONE;
        } else {
            return new UnmodifiableQualifierGroupList(QualifierGroup.clasz.newArrayFrom(qualifierGroups));
        }
    }

    /**
     * Child nodes are visited without a visibility check; own qualifiers are tested against this
     * node's shared summed set and hits go into the caller's set.
     */
    void findSelectedSummedQualifierNodes(Set<QualifierGroup> summedQualifierGroups) {
        childNodes.findSelectedSummedQualifierGroups(summedQualifierGroups);
        qualifiers.findSummedQualifierGroups(this.summedQualifierGroups, summedQualifierGroups);
    }

    /**
     * Passes true for the first find flag and false for the second, between getVisible and
     * getSelection.
     */
    Qualifiers getSelectionIncludingChildrenFromSelectedParents() {
        final Set<Qualifier> qualifiers = new HashSet<Qualifier>();
        childNodes.find(qualifiers, true, false);
        this.qualifiers.find(qualifiers, true, false);
        return QualifierUtils.asList(qualifiers);
    }

    public void forEach(Consumer<ExplorerQualifier> action) {
        qualifiers.forEach(action);
        childNodes.forEach(action);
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

    /**
     * Uses the non-short-circuit | so qualifiers are still updated when a child node already
     * reported a change. The flag is only ever raised here, never cleared.
     */
    boolean makeVisibleIncludingParents(long[] locationIdIntIds) {
        boolean change = childNodes.makeVisibleIncludingParents(locationIdIntIds) |
                         qualifiers.makeVisibleIncludingParents(locationIdIntIds);
        if(change)
            visible = true;
        return change;
    }

    boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos infos, int infoIndex) {
        // NONE has no real subtree, so it never reports a change or becomes visible.
        if(this == NONE)
            return false;
        boolean change = childNodes.makeVisibleIncludingParents(infos, infoIndex) |
                         qualifiers.makeVisibleIncludingParents(infos, infoIndex);
        if(change)
            visible = true;
        return change;
    }

    /**
     * Child nodes count only when they are visible and enabled; own qualifiers decide otherwise.
     */
    public boolean isEnabled() {
        if(childNodes.isAnyEnabled())
            return true;
        return qualifiers.isAnyEnabled();
    }

    /**
     * Children go first, so their flags are final before this node counts visible qualifiers. This
     * node is hidden when it holds at most one visible qualifier and nothing below it is selected;
     * for example one visible, unselected qualifier gives a count of 1 and the node is hidden.
     */
    void hideSingleChildNodes() {
        childNodes.hideSingleChildNodes();
        if(getVisibleQualifierCount() > 1)
            return;
        if(childNodes.getSelectedQualifierCount() > 0)
            return;
        if(qualifiers.getSelectedCount() > 0)
            return;
        visible = false;
    }

    /**
     * A hidden node contributes zero even if descendants still carry a visible flag.
     */
    int getVisibleQualifierCount() {
        if(!visible)
            return 0;
        return childNodes.getVisibleQualifierCount() + qualifiers.getVisibleCount();
    }

    /**
     * True only when every visible qualifier with a real group has that group in the summed set,
     * across visible child nodes, and at least one such grouped qualifier exists. Qualifiers whose
     * group is QualifierGroup.NONE are ignored, so a node holding only ungrouped qualifiers
     * returns false through isAnyGroupAvailable.
     */
    boolean isSumEnabledForAllQualifierGroups() {
        if(!childNodes.isSumEnabledForAllQualifierGroups())
            return false;
        int nQualifier = qualifiers.size();
        for(int i = 0; i < nQualifier; ++i) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if(qualifier.isVisible()) {
                QualifierGroup qualifierGroup = qualifier.getQualifier().getGroup();
                if(qualifierGroup != QualifierGroup.NONE && !summedQualifierGroups.contains(qualifierGroup))
                    return false;
            }
        }
        return isAnyGroupAvailable();
    }

    /**
     * Looks only at visible child nodes and visible qualifiers.
     */
    public boolean isAnyGroupAvailable() {
        if(childNodes.isAnyGroupAvailable())
            return true;
        int nQualifier = qualifiers.size();
        for(int i = 0; i < nQualifier; ++i) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if(qualifier.isVisible() && qualifier.getQualifier().getGroup()!=QualifierGroup.NONE)
                return true;
        }
        return false;
    }

    /**
     * Adds or removes the groups of visible qualifiers in the shared set; because the set is
     * shared, removing a group here also switches it off for other nodes holding qualifiers of
     * that group.
     */
    void setSumEnabledForAllQualifierGroups(boolean summationOn) {
        childNodes.setSumEnabledForAllForAllQualifierGroups(summationOn);
        int nQualifier = qualifiers.size();
        for(int i = 0; i < nQualifier; ++i) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if(qualifier.isVisible()) {
                QualifierGroup qualifierGroup = qualifier.getQualifier().getGroup();
                if(qualifierGroup != QualifierGroup.NONE)
                    if(summationOn)
                        summedQualifierGroups.add(qualifierGroup);
                    else
                        summedQualifierGroups.remove(qualifierGroup);
            }
        }
    }

    /**
     * Returns the summation icon when summation covers all visible groups; otherwise returns the
     * renderer's marker for its default icon.
     */
    @Override
    public Icon getIcon() {
        if(isSumEnabledForAllQualifierGroups())
            return SUMMATION_ICON;
        return CheckBoxTreeCellRenderer.USE_DEFAULT_ICON;
    }

    /**
     * Counts only the shallow size plus child nodes and qualifiers; the shared NONE reports zero.
     */
    @Override
    public long getMemorySize() {
        if(this == NONE)
            return 0L;
        return clasz.getShallowMemorySize() +
                childNodes.getMemorySize() +
                qualifiers.getMemorySize();
    }

    public String getSummedQualifierGroupsAsString() {
        // Group ids joined with ';' in the set's iteration order.
        return TextUtils.join(Clasz.strings.newArrayFromMapped(summedQualifierGroups, QualifierGroup::getId), ';');
    }
}
