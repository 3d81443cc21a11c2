/*
 * Models one grouping node in the explorer's qualifier tree. It holds nested child nodes plus a
 * list of qualifiers, and it forwards selection, visibility, sorting and counting calls to both.
 * Nodes start hidden and become visible only when a mask or time series flags reveal something
 * beneath them; hideSingleChildNodes can hide them again. getUpdatedSortedTreeNode then rebuilds
 * the Swing checkbox tree from what is visible, in current list order, so sorting and visibility
 * changes should come before it. A set of summed qualifier groups records which groups are summed
 * and decides the summation icon.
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
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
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
     * Shared empty node with an immutable empty summed-group set; several methods return early
     * when called on it.
     */
    public static final ExplorerQualifierNode NONE = new ExplorerQualifierNode(QualifierNode.NONE, LabelGenerator.DEFAULT, Collections.emptySet(), false, null);
    static final Icon SUMMATION_ICON = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif");

    private final QualifierNode qualifierNode;
    private final CheckBoxGroupTreeNode treeNode;
    private final ExplorerQualifierNodes childNodes;
    private final ExplorerQualifiers qualifiers;
    /**
     * Starts hidden until makeVisibleIncludingParents finds a match beneath this node.
     */
    private       boolean             visible = false;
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

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Builds the subtree eagerly: child nodes from the qualifier node's children, and a qualifier
     * list whose entries get ExplorerQualifier.NONE as parent. The summedQualifierGroups set is
     * stored as given, and the same instance is handed to the child nodes.
     */
    ExplorerQualifierNode(QualifierNode qualifierNode,
                          LabelGenerator labelGenerator,
                          Set<QualifierGroup> summedQualifierGroups,
                          boolean includeInvisible, RegionQualifiers regionQualifiers) {
        Arguments.require.notNull(qualifierNode);

        this.qualifierNode = qualifierNode;
        this.treeNode = new CheckBoxGroupTreeNode(this);
        this.childNodes = new ExplorerQualifierNodes(qualifierNode.getChildNodes(), labelGenerator, summedQualifierGroups);
        this.qualifiers = ExplorerQualifiers.create(qualifierNode.getQualifiers(), ExplorerQualifier.NONE, labelGenerator, includeInvisible, regionQualifiers);
        this.summedQualifierGroups = summedQualifierGroups;
    }

    // selection

    void selectVisibleEnabled() {
        childNodes.selectVisibleEnabled();
        qualifiers.selectVisibleEnabled();
    }

    void selectVisible() {
        childNodes.selectVisible();
        qualifiers.selectVisible();
    }

    public void select(Qualifiers selection) {
        childNodes.select(selection);
        qualifiers.select(selection);
    }

    int getEnabledQualifierCount() {
        return qualifiers.getEnabledCount() +
               childNodes.getEnableQualifierCount();
    }

    int getSelectedQualifierCount() {
        return qualifiers.getSelectedCount() +
               childNodes.getSelectedQualifierCount();
    }

    public String toString() {
        return qualifierNode.getName();
    }

    public void sort(Comparator<ExplorerQualifier> comparator) {
        childNodes.sort(comparator);
        qualifiers.sort(comparator);
    }

    /**
     * Clears and refills the Swing node in current list order. Visible child nodes come first,
     * each rebuilt recursively, and the nodes of visible qualifiers follow; hidden branches are
     * left out entirely.
     */
    DefaultMutableTreeNode getUpdatedSortedTreeNode() {
        treeNode.removeAllChildren();
        for (int i = 0, size = childNodes.size(); i < size; i++) {
            ExplorerQualifierNode childNode = childNodes.get(i);
            if (childNode.visible)
                treeNode.add(childNode.getUpdatedSortedTreeNode());
        }
        for (int i = 0, size = qualifiers.size(); i < size; i++) {
            ExplorerQualifier explorerQualifier = qualifiers.get(i);
            if (explorerQualifier.isVisible())
                treeNode.add(explorerQualifier.getTreeNode());
        }
        return treeNode;
    }

    public Qualifiers getVisible() {
        Set<Qualifier> qualifiers = new HashSet<>();
        childNodes.find(qualifiers, true, true);
        this.qualifiers.find(qualifiers, true, true);
        return QualifierUtils.asList(qualifiers);
    }

    public Qualifiers getSelection() {
        Set<Qualifier> qualifiers = new HashSet<>();
        childNodes.find(qualifiers, false, false);
        this.qualifiers.find(qualifiers, false, false);
        return QualifierUtils.asList(qualifiers);
    }

    /**
     * Returns QualifierGroups.NONE instead of an empty list when no group is found.
     */
    QualifierGroups getSelectedSummedQualifierGroups() {
        Set<QualifierGroup> groups = new HashSet<>();
        findSelectedSummedQualifierNodes(groups);
        if (groups.isEmpty())
            return QualifierGroups.NONE;
        return new UnmodifiableQualifierGroupList(QualifierGroup.clasz.newArrayFrom(groups));
    }

    void findSelectedSummedQualifierNodes(Set<QualifierGroup> groups) {
        childNodes.findSelectedSummedQualifierGroups(groups);
        // Qualifiers contribute groups that are in this node's summed set, found through visible
        // qualifiers only.
        qualifiers.findSummedQualifierGroups(summedQualifierGroups, groups);
    }

    Qualifiers getSelectionIncludingChildrenFromSelectedParents() {
        Set<Qualifier> qualifiers = new HashSet<>();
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
        this.visible = false;
        childNodes.hideAll();
        qualifiers.hideAll();
    }

    public void deselectInvisible() {
        childNodes.deselectInvisible();
        qualifiers.deselectInvisible();
    }

    boolean makeVisibleIncludingParents(long[] mask) {
        // The non-short-circuit | makes sure both children and qualifiers are processed even after
        // the first reports a change. Any change below marks this node visible, so revealing a
        // qualifier also reveals every enclosing node as the recursion unwinds.
        boolean changed = childNodes.makeVisibleIncludingParents(mask) |
                          qualifiers.makeVisibleIncludingParents(mask);
        if (changed)
            visible = true;
        return changed;
    }

    @SuppressWarnings("ConstantConditions")
    boolean makeVisibleIncludingParents(AggregatedTimeSeriesInfos info, int mask) {
        if (this == NONE)
            return false;
        boolean changed = childNodes.makeVisibleIncludingParents(info, mask) |
                 qualifiers.makeVisibleIncludingParents(info, mask);
        if (changed)
            visible = true;
        return changed;
    }

    public boolean isEnabled() {
        if (childNodes.isAnyEnabled())
            return true;
        return qualifiers.isAnyEnabled();
    }

    /**
     * Works bottom-up: child nodes are pruned first. Then this node is hidden if it shows at most
     * one qualifier and nothing beneath it is selected. For example, a node whose only visible
     * content is one unselected qualifier becomes hidden.
     */
    void hideSingleChildNodes() {
        childNodes.hideSingleChildNodes();
        if (getVisibleQualifierCount() > 1)
            return;
        if (childNodes.getSelectedQualifierCount() > 0)
            return;
        if (qualifiers.getSelectedCount() > 0)
            return;
        visible = false;
    }

    int getVisibleQualifierCount() {
        // A hidden node reports zero whatever lies beneath it, and hideSingleChildNodes relies on
        // this.
        if (!visible)
            return 0;
        return childNodes.getVisibleQualifierCount() +
               qualifiers.getVisibleCount();
    }

    /**
     * True only when the child nodes agree, every visible grouped qualifier here has its group in
     * the summed set, and at least one group is available. Example: visible qualifiers in groups A
     * and B with summed set {A} give false; adding B makes it true.
     */
    boolean isSumEnabledForAllQualifierGroups() {
        if (!childNodes.isSumEnabledForAllQualifierGroups())
            return false;
        int size = qualifiers.size();
        for (int i = 0; i < size; i++) {
            ExplorerQualifier qualifier1 = qualifiers.get(i);
            if (qualifier1.isVisible()) {
                QualifierGroup qualifierGroup = qualifier1.getQualifier().getGroup();
                if (qualifierGroup != QualifierGroup.NONE && !summedQualifierGroups.contains(qualifierGroup))
                    return false;
            }
        }
        return isAnyGroupAvailable();
    }

    /**
     * Looks for a visible qualifier with a group other than QualifierGroup.NONE, in the child
     * nodes first and then here.
     */
    public boolean isAnyGroupAvailable() {
        if (childNodes.isAnyGroupAvailable())
            return true;
        int size = qualifiers.size();
        for (int i = 0; i < size; i++) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if (qualifier.isVisible() && qualifier.getQualifier().getGroup() != QualifierGroup.NONE)
                return true;
        }
        return false;
    }

    /**
     * Updates the child nodes first, then adds or removes the groups of this node's visible
     * grouped qualifiers in the summed set; groups of hidden qualifiers are left unchanged.
     */
    void setSumEnabledForAllQualifierGroups(boolean enable) {
        childNodes.setSumEnabledForAllForAllQualifierGroups(enable);
        int size = qualifiers.size();
        for (int i = 0; i < size; i++) {
            ExplorerQualifier qualifier = qualifiers.get(i);
            if (qualifier.isVisible()) {
                QualifierGroup qualifierGroup = qualifier.getQualifier().getGroup();
                if (qualifierGroup != QualifierGroup.NONE)
                    if (enable)
                        summedQualifierGroups.add(qualifierGroup);
                    else
                        summedQualifierGroups.remove(qualifierGroup);
            }
        }
    }

    public Icon getIcon() {
        // Walks the subtree on every call to decide between the summation icon and the renderer's
        // default.
        return isSumEnabledForAllQualifierGroups() ? SUMMATION_ICON : CheckBoxTreeCellRenderer.USE_DEFAULT_ICON;
    }

    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;
        return clasz.getShallowMemorySize() +
                childNodes.getMemorySize() +
                qualifiers.getMemorySize();
    }

    public String getSummedQualifierGroupsAsString() {
        // Group ids joined by ';', in the set's iteration order.
        return TextUtils.join(Clasz.strings.newArrayFromMapped(summedQualifierGroups, QualifierGroup::getId), ';');
    }
}
