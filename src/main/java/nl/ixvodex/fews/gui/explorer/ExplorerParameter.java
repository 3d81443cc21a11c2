/*
 * Wraps a Parameter with view state (visibility, selection, enabled flag and icon) and one leaf
 * tree node whose user object is this wrapper. A tree built from that node shows toString as the
 * label. The label is built from the parameter's id and/or name, cached, and rebuilt after either
 * visibility setter changes it.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.TextUtils;

public class ExplorerParameter implements IconProvider, Enabled {
    private boolean visible = true;
    private boolean selected = false;
    private Icon icon = null;
    private Parameter parameter;
    private boolean enabled = false;
    private boolean idVisible = false;
    private boolean nameVisible = true;
    private transient String toString = null;
    /**
     * Created once with allowsChildren false. ExplorerParameterNode adds this same node to its
     * tree on every rebuild.
     */
    private final DefaultMutableTreeNode treeNode;

    public ExplorerParameter(final Parameter parameter) {
        this.parameter = parameter;
        treeNode = new DefaultMutableTreeNode(this, false);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelected(boolean newSelected) {
        selected = newSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getKey() {
        return parameter.getId();
    }

    /**
     * Joins the visible parts with ';'. Example: with id "Q" and name "Discharge" both shown, the
     * label is "Q;Discharge". With the default settings it is just "Discharge".
     */
    @Override
    public String toString() {
        if (toString == null) {
            final ArrayList list = new ArrayList(4);
            if (idVisible) list.add(parameter.getId());
            if (nameVisible) list.add(parameter.getName());
            toString = TextUtils.join(list.toArray(), ';');
        }
        return toString;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(final Icon anIcon) {
        icon = anIcon;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The copy shares the Parameter and icon objects and gets its own tree node. idVisible and
     * nameVisible are not copied, so the copy labels by name only.
     */
    public ExplorerParameter copy() {
        final ExplorerParameter par = new ExplorerParameter(parameter);
        par.visible = visible;
        par.selected = selected;
        par.icon = icon;
        par.enabled = enabled;
        return par;
    }

    public boolean isIdVisible() {
        return idVisible;
    }

    public void setIdVisible(boolean aIdVisible) {
        idVisible = aIdVisible;
        toString = null;
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean aNameVisible) {
        nameVisible = aNameVisible;
        toString = null;
    }

    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }
}
