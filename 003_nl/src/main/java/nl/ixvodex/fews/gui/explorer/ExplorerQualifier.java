/*
 * A check box tree node for one qualifier in the explorer. It builds its child qualifiers
 * recursively when constructed and keeps visibility, selection, a persistent hidden mark and icon
 * size change marks together in one int bit field. A qualifier counts as visible only when the
 * visible bit is set and the persistent hidden bit is clear. A selection change makes a
 * CheckBoxGroupTreeNode parent mark itself and its ancestors dirty. The static comparators put the
 * group's none qualifier first and then order by original index, by name or by label.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Set;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;

public class ExplorerQualifier extends CheckBoxTreeNode implements IconProvider, Enabled {

    public static final Clasz<ExplorerQualifier> clasz = Clasz.get(ExplorerQualifier.class);

    /**
     * Single bits of flags, combined freely: 0b101 means visible plus persistent hidden, for which
     * isVisible returns false.
     */
    private static final int VISIBLE_FLAG = 1;
    private static final int SELECTED_FLAG = 1 << 1;
    private static final int PERSISTENT_HIDDEN_FLAG = 1 << 2;
    private static final int ICON_WIDTH_CHANGED_FLAG = 1 << 3;
    private static final int ICON_HEIGHT_CHANGED_FLAG = 1 << 4;

    /**
     * Keeps the order in which qualifiers were created, apart from the none-of-group entry, which
     * goes first.
     */
    public static int byOriginalOrderComparator(ExplorerQualifier o1, ExplorerQualifier o2) {
        if (o1.qualifier.isNonOfGroup()) return -1;
        if (o2.qualifier.isNonOfGroup()) return 1;
        return Integer.compare(o1.index, o2.index);
    }

    /**
     * Order is: the none-of-group entry, then the ALL_WITHOUT_QUALIFIERS entry, then the rest by
     * String.compareTo on the names, which compares character values and so is case-sensitive.
     */
    public static int byNameComparator(ExplorerQualifier o1, ExplorerQualifier o2) {
        if (o1.qualifier.isNonOfGroup()) return -1; //"<none>" group should be the first in list.
        if (o2.qualifier.isNonOfGroup()) return 1;

        if (o1.qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS) return -1; //"-" node should be the first in child list.
        if (o2.qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS) return 1;

        return o1.qualifier.getName().compareTo(o2.qualifier.getName());
    }

    /**
     * getLabel is worked out on every comparison, so each sort asks the label generator again for
     * every compared pair.
     */
    public static int byLabelComparator(ExplorerQualifier o1, ExplorerQualifier o2) {
        if (o1.qualifier.isNonOfGroup()) return -1;
        if (o2.qualifier.isNonOfGroup()) return 1;
        return o1.getLabel().compareTo(o2.getLabel());
    }

    public final static ExplorerQualifier NONE = new ExplorerQualifier();

    private final Qualifier qualifier;
    private final ExplorerQualifier parentQualifier;
    private final ExplorerQualifiers childQualifiers;
    private final LabelGenerator labelGenerator;
    private final int index;

    /**
     * All bits start clear, so a new qualifier is hidden and unselected until setVisible(true) is
     * called.
     */
    private int flags = 0;
    private Icon icon = null;
    private boolean enabled = true;

    /**
     * NONE is its own parent, so getParentQualifier on it never returns null, and its index of -1
     * is not a real position.
     */
    private ExplorerQualifier() {
        super(null);
        // The user object is set after super(null) because a constructor cannot pass this to its
        // superclass constructor.
        setUserObject(this);
        qualifier = Qualifier.NONE;
        parentQualifier = this;
        index = -1;
        childQualifiers = ExplorerQualifiers.NONE;
        labelGenerator = LabelGenerator.DEFAULT;
    }

    public ExplorerQualifier(Qualifier qualifier, ExplorerQualifier parentQualifier, int index, LabelGenerator labelGenerator) {
        super(null);
        setUserObject(this);
        this.qualifier = qualifier;
        this.parentQualifier = parentQualifier;
        // The ALL_WITHOUT_QUALIFIERS entry gets no children; any other qualifier builds its
        // children from qualifier.getChildren(), with this instance as their parent.
        childQualifiers = qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS ?
            ExplorerQualifiers.NONE : ExplorerQualifiers.create(qualifier.getChildren(), this, labelGenerator, false, null);
        this.index = index;
        this.labelGenerator = labelGenerator;
    }

    public boolean isVisible() {
        return (flags & VISIBLE_FLAG) != 0 && (flags & PERSISTENT_HIDDEN_FLAG) == 0;
    }

    public void setSelected(boolean selected) {
        setFlag(SELECTED_FLAG, selected);
        // Only a CheckBoxGroupTreeNode parent is told; with any other parent, or none, only the
        // bit changes.
        if(!(parent instanceof CheckBoxGroupTreeNode)) return;
        ((CheckBoxGroupTreeNode)parent).markThisAndParentsDirty();
    }

    /**
     * Recurses through all child qualifiers, deselecting each one that is not visible.
     */
    public void deselectInvisible() {
        if (!isVisible()) setSelected(false);
        childQualifiers.deselectInvisible();
    }

    public void hideAll() {
        setVisible(false);
        childQualifiers.hideAll();
    }

    public boolean isSelected() {
        return (flags & SELECTED_FLAG) != 0;
    }

    public String getId() { return qualifier.getId(); }

    public String toString() { return getLabel(); }

    public void setVisible(boolean visible) {
        setFlag(VISIBLE_FLAG, visible);
    }

    public Icon getIcon() { return icon; }

    public void setIcon(Icon icon) {
        // Comparing references: setting the same Icon object again changes nothing.
        if(this.icon == icon) return;

        // A width or height mark is set when either icon is null or that dimension differs. Marks
        // stay set until clearIconSizeChanged, so several changes add up: going from 16x16 to
        // 16x24 sets only the height mark.
        if(this.icon == null || icon == null || icon.getIconWidth() != this.icon.getIconWidth()) setFlag(ICON_WIDTH_CHANGED_FLAG, true);
        if(this.icon == null || icon == null || icon.getIconHeight() != this.icon.getIconHeight()) setFlag(ICON_HEIGHT_CHANGED_FLAG, true);
        this.icon = icon;
    }

    public boolean isIconWidthChanged() { return (flags & ICON_WIDTH_CHANGED_FLAG) != 0; }

    public boolean isIconHeightChanged() { return (flags & ICON_HEIGHT_CHANGED_FLAG) != 0; }

    public void clearIconSizeChanged() {
        setFlag(ICON_WIDTH_CHANGED_FLAG, false);
        setFlag(ICON_HEIGHT_CHANGED_FLAG, false);
    }

    public Qualifier getQualifier() { return qualifier; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * ALL_WITHOUT_QUALIFIERS always shows "-". Without a label generator the plain name is used;
     * otherwise the generator's result, turned into a String.
     */
    public String getLabel() {
        return qualifier == Qualifier.ALL_WITHOUT_QUALIFIERS ? "-" :
               labelGenerator == null ? qualifier.getName() :
               labelGenerator.getLabel(
                   qualifier.getAttributes(),
                   qualifier.getId(), qualifier.getName(), qualifier.getDescription()).toString();
    }

    public ExplorerQualifier getParentQualifier() {
        return parentQualifier;
    }

    public ExplorerQualifiers getChildQualifiers() {
        return childQualifiers;
    }

    /**
     * An invisible qualifier is skipped with its whole subtree; otherwise its group is recorded
     * when it is among the selected groups, and the search goes on into the children.
     */
    void findSummedQualifierGroups(Set<QualifierGroup> selectedGroups, Set<QualifierGroup> foundGroups) {
        if (!isVisible()) return;
        if (selectedGroups.contains(qualifier.getGroup())) foundGroups.add(qualifier.getGroup());
        childQualifiers.findSummedQualifierGroups(selectedGroups, foundGroups);
    }

    /**
     * NONE counts as zero; other qualifiers add their shallow size to the size of their child
     * list.
     */
    public long getMemorySize() {
        return this == NONE ? 0L :
            clasz.getShallowMemorySize() +
            childQualifiers.getMemorySize();
    }

    /**
     * Sets or clears only the bits in mask and leaves all the other bits as they were.
     */
    private void setFlag(final int mask, final boolean b) {
        if(b) flags |= mask;
        else flags &= ~mask;
    }

}
