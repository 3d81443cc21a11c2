/*
 * Wraps one configured qualifier as a node of the explorer's checkbox tree and carries mutable
 * visible, selected, enabled and icon state for the UI. At construction each instance builds its
 * own child list from the qualifier's children, which gives a tree whose hide and deselect
 * operations recurse downward. Static comparators order qualifiers for display, and each one puts
 * a qualifier whose isNonOfGroup holds ahead of the rest.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Set;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconConsumer;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.swing.CheckBoxTreeNode;

public class ExplorerQualifier implements IconProvider, IconConsumer, Enabled, Selectable, MemorySizeProvider {
    public static final Clasz<ExplorerQualifier> clasz = Clasz.get(ExplorerQualifier.class);

    /**
     * Qualifiers whose isNonOfGroup holds sort first; the rest follow their construction index.
     */
    public static int byOriginalOrderComparator(ExplorerQualifier q1, ExplorerQualifier q2) {
        if (q1.qualifier.isNonOfGroup())
            return -1;
        if (q2.qualifier.isNonOfGroup())
            return 1;
        return Integer.compare(q1.index, q2.index);
    }

    /**
     * Sorts qualifiers whose isNonOfGroup holds first, then ALL_WITHOUT_QUALIFIERS, then the
     * others by name.
     */
    public static int byNameComparator(ExplorerQualifier q1, ExplorerQualifier q2) {
        if (q1.qualifier.isNonOfGroup())
            return -1;
        if (q2.qualifier.isNonOfGroup())
            return 1;
        if (q1.qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS)
            return -1;
        if (q2.qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS)
            return 1;
        return q1.qualifier.getName().compareTo(q2.qualifier.getName());
    }

    /**
     * Compares display labels, so the order depends on the label generator; ALL_WITHOUT_QUALIFIERS
     * sorts by its label "-".
     */
    public static int byLabelComparator(ExplorerQualifier q1, ExplorerQualifier q2) {
        if (q1.qualifier.isNonOfGroup())
            return -1;
        if (q2.qualifier.isNonOfGroup())
            return 1;
        return q1.getLabel().compareTo(q2.getLabel());
    }

    /**
     * Parent given to top-level qualifiers; the sentinel's own parent is itself.
     */
    public static final ExplorerQualifier NONE = new ExplorerQualifier();

    private final ExplorerQualifier parentQualifier;
    private final ExplorerQualifiers childQualifiers;

    private final LabelGenerator labelGenerator;
    private final CheckBoxTreeNode treeNode;
    private final int index;

    /**
     * New qualifiers start visible, unselected and enabled.
     */
    private boolean visible = true;
    private boolean selected = false;

    private Icon icon = null;
    private final Qualifier qualifier;
    private boolean enabled = true;

    /**
     * Builds the sentinel with itself as parent, index -1 and no children.
     */
    private ExplorerQualifier() {
        this.qualifier = Qualifier.NONE;
        parentQualifier = this;
        this.index = -1;
        this.childQualifiers = ExplorerQualifiers.NONE;
        treeNode = new CheckBoxTreeNode(this, false);
        this.labelGenerator = LabelGenerator.DEFAULT;
    }

    public ExplorerQualifier(Qualifier qualifier, ExplorerQualifier parentQualifier, int index, LabelGenerator labelGenerator) {
        this.qualifier = qualifier;
        this.parentQualifier = parentQualifier;
        // ALL_WITHOUT_QUALIFIERS never gets children. Every other qualifier builds its subtree
        // here, passing itself as the parent and asking for no invisible entries.
        this.childQualifiers = qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS ?
            ExplorerQualifiers.NONE :
            ExplorerQualifiers.create(qualifier.getChildren(), this, labelGenerator, false, null);
        this.index = index;
        this.treeNode = new CheckBoxTreeNode(this, false);
        this.labelGenerator = labelGenerator;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Clears selection only on hidden qualifiers, then recurses through the subtree.
     */
    public void deselectInvisible() {
        if (!visible)
            selected = false;
        childQualifiers.deselectInvisible();
    }

    public void hideAll() {
        this.visible = false;
        childQualifiers.hideAll();
    }

    public boolean isSelected() {
        return selected;
    }

    public String getId() {
        return qualifier.getId();
    }

    public String toString() {
        return getLabel();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

     public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * ALL_WITHOUT_QUALIFIERS always shows "-"; without a label generator the plain name is used.
     */
    public String getLabel() {
        if (qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS)
            return "-";
        return labelGenerator == null ? qualifier.getName() : labelGenerator.getLabel(qualifier.getAttributes(), qualifier.getId(), qualifier.getName());
    }

     public ExplorerQualifier getParentQualifier() {
        return parentQualifier;
    }

    public CheckBoxTreeNode getTreeNode() {
        return treeNode;
    }

    public ExplorerQualifiers getChildQualifiers() {
        return childQualifiers;
    }

    /**
     * Adds this qualifier's group to summedQualifiers when summedQualifierGroups contains it, then
     * recurses. A hidden qualifier ends the walk, so its descendants are skipped even if they are
     * visible.
     */
    void findSummedQualifierGroups(Set<QualifierGroup> summedQualifierGroups, Set<QualifierGroup> summedQualifiers) {
        if (!visible)
            return;
        if (summedQualifierGroups.contains(qualifier.getGroup()))
            summedQualifiers.add(qualifier.getGroup());
        childQualifiers.findSummedQualifierGroups(summedQualifierGroups, summedQualifiers);
    }

    @Override
    public long getMemorySize() {
        // The sentinel reports zero.
        if (this == NONE)
            return 0;
        return clasz.getShallowMemorySize() +
                //parentQualifier -> skip
                childQualifiers.getMemorySize();
    }
}
