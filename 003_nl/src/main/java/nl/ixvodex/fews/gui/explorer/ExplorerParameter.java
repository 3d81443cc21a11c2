/*
 * Wraps a region Parameter as a check-box tree node that is its own user object, with per-node
 * state packed into one int of bit flags. Visibility, selection, enabled state and icon size
 * changes are each one bit. The label is rebuilt from the parameter through the LabelGenerator on
 * every call. Two comparators order nodes by creation index or by parameter name.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Comparator;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public final class ExplorerParameter extends CheckBoxGroupTreeNode implements IconProvider, Enabled, MemorySizeProvider {
    public static final Clasz<ExplorerParameter> clasz = Clasz.get(ExplorerParameter.class);
    /**
     * Bit values for flags; each is a distinct power of two so they combine freely. All start
     * cleared, so a new node is hidden, unselected and disabled.
     */
    private final static int VISIBLE_FLAG = 1;
    private final static int SELECTED_FLAG = 2;
    private final static int PERSISTENT_HIDDEN_FLAG = 4;
    private final static int ENABLED_FLAG = 8;
    private final static int ICON_WIDTH_CHANGED_FLAG = 16;
    private final static int ICON_HEIGHT_CHANGED_FLAG = 32;

    /**
     * Ascending by the index given at construction; equal indexes compare as equal.
     */
    static final Comparator<ExplorerParameter> ORIGINAL_ORDER_COMPARATOR = (p1, p2) -> p1.index == p2.index ? 0 : p1.index > p2.index ? 1 : -1;
    static final Comparator<ExplorerParameter> BY_NAME_COMPARATOR = Comparator.comparing(p -> p.parameter.getName());

    private final Parameter parameter;
    private final LabelGenerator labelGenerator;
    private final int index;

    private int flags = 0;
    private Icon icon = null;

    ExplorerParameter(final Parameter param, final int index, final LabelGenerator labelGenerator) {
        super(null);
        setUserObject(this);
        this.parameter = param;
        this.index = index;
        this.labelGenerator = labelGenerator;
    }

    /**
     * Visible only when the visible bit is set and the persistent-hidden bit is not, so
     * setVisible(true) cannot override setPersistentHidden(true).
     */
    public boolean isVisible() {
        return (flags & VISIBLE_FLAG) != 0 && (flags & PERSISTENT_HIDDEN_FLAG) == 0;
    }

    /**
     * After storing the bit, calls markThisAndParentsDirty on the parent when it is a
     * CheckBoxGroupTreeNode; with any other parent, or none, only the bit changes.
     */
    @Override
    public void setSelected(final boolean selected) {
        setFlag(SELECTED_FLAG, selected);
        if (!(parent instanceof CheckBoxGroupTreeNode)) return;
        ((CheckBoxGroupTreeNode)parent).markThisAndParentsDirty();
    }

    public boolean isSelected() {
        return (flags & SELECTED_FLAG) != 0;
    }

    void setPersistentHidden(final boolean hidden) {
        setFlag(PERSISTENT_HIDDEN_FLAG, hidden);
    }

    public String getId() {
        return parameter.getId();
    }

    public String toString() {
        return getLabel();
    }

    public String getLabel() {
        return labelGenerator.getLabel(parameter.getAttributes(), parameter.getId(), parameter.getName(), parameter.getDescription()).toString();
    }

    public void setVisible(final boolean visible) {
        setFlag(VISIBLE_FLAG, visible);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The size-changed bits are sticky: an icon added, removed, or differing in width or height
     * sets them until clearIconSizeChanged. E.g. replacing a 16x16 icon with a 16x24 one sets only
     * the height bit, and passing the same instance does nothing.
     */
    public void setIcon(final Icon icon) {
        if (this.icon == icon) return;
        if (this.icon == null || icon == null || icon.getIconWidth() != this.icon.getIconWidth())
            setFlag(ICON_WIDTH_CHANGED_FLAG, true);
        if (this.icon == null || icon == null || icon.getIconHeight() != this.icon.getIconHeight())
            setFlag(ICON_HEIGHT_CHANGED_FLAG, true);
        this.icon = icon;
    }

    public boolean isIconWidthChanged() {
        return (flags & ICON_WIDTH_CHANGED_FLAG) != 0;
    }

    public boolean isIconHeightChanged() {
        return (flags & ICON_HEIGHT_CHANGED_FLAG) != 0;
    }

    public void clearIconSizeChanged() {
        setFlag(ICON_WIDTH_CHANGED_FLAG, false);
        setFlag(ICON_HEIGHT_CHANGED_FLAG, false);
    }

    public Parameter getParameter() {
        return parameter;
    }

    public boolean isEnabled() {
        return (flags & ENABLED_FLAG) != 0;
    }

    public void setEnabled(final boolean enabled) {
        setFlag(ENABLED_FLAG, enabled);
    }

    /**
     * Gives the shallow size of this class's instances only, not counting the parameter, icon or
     * label generator they refer to.
     */
    public long getMemorySize() {
        return clasz.getShallowMemorySize();
    }

    /**
     * Sets or clears the given bits and leaves all other bits untouched.
     */
    private void setFlag(final int flag, final boolean value) {
        if (value) this.flags |= flag;
        else this.flags &= ~flag;
    }
}
